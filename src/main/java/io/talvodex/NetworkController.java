package io.talvodex;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import io.talvodex.utils.JSONUtilities;
import io.talvodex.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for handling all HTTP requests.
 *
 */
class NetworkController {


    private static final String LOG_TAG  = "TalvodexSDK.Network";

    /**
     * An interface specifying a configuration response callback method, which will be invoked once
     * configuration was loaded / error occurred.
     *
     */
    public interface ConfigResponseListener {
        void onConfigResponse(ConfigResponse configResponse, NetworkError error);
    }

    /**
     * An interface specifying a status polling callback method, which will be invoked when poll
     * result is ready / error occurred.
     *
     */
    public interface StatusPollResponseListener {
        void onStatusResponse(boolean shouldUpdate, NetworkError error);
    }

    /**
     * Each request keeps its own header map, which is returned as-is whenever Volley asks for
     * headers.
     */
    public class NNJsonObjectRequest extends JsonObjectRequest {

        private Map<String, String> mHeaders = new HashMap<>();

        public NNJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errListener) {
            super(method, url, jsonRequest, listener, errListener);
        }

        public NNJsonObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        /**
         * Null names or values are rejected, so addTalvodexHeaders throws when devKey or appId is
         * null.
         */
        public void addHeader(String header, String value) throws NullPointerException {
            if (header == null) throw new NullPointerException("Header must not be null");
            if (value == null) throw new NullPointerException("Value must not be null");

            mHeaders.put(header, value);
        }

        public void addTalvodexHeaders(String devKey, String appId) {
            // The auth header carries the same fixed value on every request.
            addHeader(HTTP_HEADER_AUTH, "YOUR_TALVODEX_AUTH");
            addHeader(HTTP_HEADER_DEV_KEY, devKey);
            addHeader(HTTP_HEADER_APP_ID, appId);
        }
    }

    private static final String HTTP_HEADER_AUTH = "x-talvodex-auth";
    private static final String HTTP_HEADER_DEV_KEY = "x-talvodex-devKey";
    private static final String HTTP_HEADER_APP_ID = "x-talvodex-appId";

    private RequestQueue mRequestQueue;
    private String mDevKey;
    private String mAppId;
    private boolean mPollingStatus = false;

    /**
     * NetworkController constructor.
     *
     * @param context A Context instance for Volley request queue creation
     * @param devKey Talvodex developer key
     * @param appId Talvodex application ID
     */
    public NetworkController(Context context, String devKey, String appId) {
        mDevKey = devKey;
        mAppId = appId;

        // VolleyLog settings are static, so they apply to every Volley queue in the process.
        VolleyLog.DEBUG = false;
        VolleyLog.setTag("TalvodexVolley");
        // Each controller owns a separate request queue.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Perform configuration pull.
     *
     * @param postBody Post body JSON
     * @param callback Method implementation that would be invoked with result
     * @return void
     */
    public void getConfig(JSONObject postBody, final ConfigResponseListener callback) {
        String url = Constants.getConfigUrl();
        Logger.debug("Getting Config: " + url);

        // Response listener
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObj) {
                Logger.debug("getConfig response: " + JSONUtilities.prettyPrint(responseObj));

                // Parse response error
                NetworkError retError = getNetworkErrorFromResponse(responseObj);
                // The callback always receives the parsed response along with any error, so
                // listeners must check the error first.
                ConfigResponse configResponse = new ConfigResponse(responseObj);
                if (retError != null) {
                    Logger.logError("getConfig failed: " + retError);
                }
                else {
                    configResponse = new ConfigResponse(responseObj);
                }

                // Call method implementation
                callback.onConfigResponse(configResponse, retError);
            }
        };

        // Error listener
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("getConfig failed: " + Utilities.networkResponseDescription(error.networkResponse));
                JSONObject json = getErrorResponseJson(error);
                if (json != null) {
                    // A failed HTTP status with a JSON body goes through the success path, so a
                    // server error described in the body's header reaches the callback as a server
                    // error rather than a transport failure.
                    responseListener.onResponse(json);
                }
                else {
                    // Call method implementation
                    callback.onConfigResponse(null, new NetworkError(error));
                }
            }
        };

        // Build request
        NNJsonObjectRequest request = new NNJsonObjectRequest(
                Request.Method.POST,
                url,
                postBody,
                responseListener,
                errorListener
        );
        request.addTalvodexHeaders(mDevKey, mAppId);
        Logger.debug("Loading Config POST:\n" + JSONUtilities.prettyPrint(postBody));

        // Add request to queue
        mRequestQueue.add(request);
    }

    /**
     * Perform configuration status polling.
     *
     * @param udid UDID
     * @param statusListener Method implementation that would be invoked with result
     * @return void
     */
    public void pollStatus(String udid, final StatusPollResponseListener statusListener) {
        // Only one poll is in flight at a time. A call made while one is pending returns without
        // ever invoking its listener.
        if (mPollingStatus) {
            // Don't make duplicate requests
            return;
        }
        else {
            mPollingStatus = true;
        }

        String url = Constants.getStatusPollingUrl(udid);
        Logger.debug("Polling status " + url);

        // Response listener
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObj) {
                // The flag is cleared before the callback, so the listener may start the next poll
                // from inside it.
                mPollingStatus = false;

                Logger.debug("Polling status response: " + JSONUtilities.prettyPrint(responseObj));

                NetworkError netErr = getNetworkErrorFromResponse(responseObj);
                boolean shouldUpdate = false;
                // shouldUpdate stays false on any error or when the "response" object is missing.
                if (netErr == null) {
                    JSONObject response = responseObj.optJSONObject("response");
                    if (response != null) {
                        shouldUpdate = response.optBoolean("shouldUpdate");
                    }
                }


                // Call method implementation
                statusListener.onStatusResponse(shouldUpdate, netErr);
            }
        };

        // Error listener
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPollingStatus = false;

                // Like the other error lines, this shows only with debug logging on.
                Logger.logError("Polling status failed: " + Utilities.networkResponseDescription(error.networkResponse));
                JSONObject errResponse = getErrorResponseJson(error);
                if (errResponse != null) {
                    // mPollingStatus is already cleared here. Clearing it again in onResponse has
                    // no further effect.
                    responseListener.onResponse(errResponse);
                }
                else {
                    statusListener.onStatusResponse(false, new NetworkError(error));
                }

            }
        };

        // Build request
        NNJsonObjectRequest request = new NNJsonObjectRequest(
                url,
                responseListener,
                errListener
        );
        request.addTalvodexHeaders(mDevKey, mAppId);

        // Add request to queue
        mRequestQueue.add(request);
    }

    /**
     * Returns null when there is no response, no body, or a body that is not valid JSON. Parse
     * errors are swallowed. The bytes are decoded with the platform default charset, which is
     * UTF-8 on Android.
     */
    private JSONObject getErrorResponseJson(VolleyError error) {
        JSONObject json = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String jsonStr;
            try {
                jsonStr = new String(error.networkResponse.data);
                json = new JSONObject(jsonStr);
            } catch (JSONException e) { }
        }
        return json;
    }

    /**
     * Build and return NetworkError instance from response JSON (if applicable)
     * @param response Response JSON
     * @return NetworkError instance, or null if no error found in response
     */
    private NetworkError getNetworkErrorFromResponse(JSONObject response) {
        NetworkError retError = null;
        // A missing or JSON-null "header" counts as an empty response. A header that is present
        // but has no internalError yields null, which callers treat as success.
        if (response == null || response.isNull("header")) {
            // Server didn't return a response
            retError = NetworkError.emptyResponseError();
        }
        else {
            JSONObject headerObj = response.optJSONObject("header");
            if (headerObj != null) {
                ResponseHeader header = new ResponseHeader(headerObj);
                if (header.getInternalServerError() != null) {
                    // Wrap the internal server error
                    retError = new NetworkError(header.getInternalServerError());
                }
            }
        }

        return retError;
    }
}
