/*
 * Sends config and status requests to the server on one Volley queue and provides the parsing
 * shared by their listeners. fetchConfig POSTs the udid body; the response and error listeners
 * both end in the ConfigCallback. pollStatus sends a GET and sets the polling flag, which
 * PollResponseListener and PollErrorListener clear when the request finishes. parseHeader turns a
 * reply's header into a ConfigError or null. parseErrorBody recovers a JSON body from a failed
 * request so that it can go through the same path.
 */
package io.talvodex;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import io.talvodex.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigFetcher {
    private String devKey;
    private String appId;
    private RequestQueue requestQueue;

    /**
     * Shared with the poll listeners: it is set before a status request is queued and cleared by
     * whichever listener runs, so at most one poll is in flight.
     */
    boolean polling = false;

    public ConfigFetcher(Context context, String devKey, String appId) {
        this.devKey = devKey;
        this.appId = appId;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Try to get the config from the talvodex server
     *
     * @param body     The body containing the udid
     * @param callback receives the parsed config or the error
     */
    public void fetchConfig(JSONObject body, ConfigCallback callback) {

        final String url = TalvodexUrls.getConfigUrl();
        Logger.debug("Getting Config: " + url);

        // Loading the config
        ConfigResponseListener listener = new ConfigResponseListener(this, callback);
        // The error listener holds the success listener so that JSON error bodies are passed on to
        // it, not reported as bare failures.
        ConfigErrorListener failListener = new ConfigErrorListener(this, listener, callback);

        ConfigRequest request = new ConfigRequest(this, Request.Method.POST, url, body, listener, failListener);
        // The headers must be in place before the request is queued, because Volley reads them
        // through getHeaders when it sends the request.
        request.addAuthHeaders(devKey, appId);

        Logger.debug("Loading Config POST:\n"+ JsonUtils.toPrettyString(body) + "\nHeaders:\n"+JsonUtils.toJsonString(request.getHeaders()));

        // Adding the request to the queue
        requestQueue.add(request);
    }

    public void pollStatus(String udid, StatusCallback callback) {
        // A second call while a poll is pending is dropped without calling its callback.
        if (polling) {
            return;
        }

        polling = true;
        String url = TalvodexUrls.getStatusUrl(udid);
        Logger.debug("Polling status " + url);

        PollResponseListener responseListener = new PollResponseListener(this, callback);
        PollErrorListener failListener = new PollErrorListener(this, responseListener, callback);

        ConfigRequest request = new ConfigRequest(this, url, responseListener, failListener);
        request.addAuthHeaders(devKey, appId);

        requestQueue.add(request);
    }

    /**
     * Returns null when the header holds no internalError; a missing root or header gives the "no
     * response" error.
     */
    ConfigError parseHeader(JSONObject root) {
        ConfigError error = null;

        // isNull is true both for a missing "header" key and for an explicit JSON null.
        if (root == null || root.isNull("header")) {
            error = ConfigError.noResponseError();

        } else {
            final JSONObject headerJson = root.optJSONObject("header");

            // A header that is present but not a JSON object yields no error, so the reply is
            // treated as successful.
            if (headerJson != null) {
                ResponseHeader header = new ResponseHeader(headerJson);
                ErrorResponse responseError = header.getInternalError();
                if (responseError != null) {
                    error = new ConfigError(responseError);
                }
            }
        }

        return error;
    }

    /**
     * Returns null when there is no response or data, or when the body is not a JSON object; the
     * bytes are decoded with the platform default charset.
     */
    JSONObject parseErrorBody(VolleyError error) {
        JSONObject parsedBody = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                final String body = new String(error.networkResponse.data);
                parsedBody = new JSONObject(body);
            } catch (JSONException e) {
            }
        }

        return parsedBody;
    }

}
