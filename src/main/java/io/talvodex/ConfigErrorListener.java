/*
 * Handles a failed config request and logs the network response first. If the error body parses as
 * JSON, it is handed to the success listener, so the header is checked as on a normal reply.
 * Otherwise the callback gets a null response and the wrapped Volley error.
 */
package io.talvodex;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.talvodex.utils.MiscUtils;

import org.json.JSONObject;

class ConfigErrorListener implements Response.ErrorListener {

    final ConfigFetcher fetcher;
    final Response.Listener listener;
    final ConfigCallback callback;

    ConfigErrorListener(ConfigFetcher fetcher, Response.Listener listener, ConfigCallback callback) {
        this.fetcher = fetcher;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String error = MiscUtils.describeResponse(volleyError.networkResponse);
        Logger.logError("getConfig failed: " + error);

        // An HTTP error status can still carry a JSON body with a header. Routing it through
        // listener lets parseHeader surface the server's internalError instead of a bare network
        // error.
        final JSONObject errorBody = fetcher.parseErrorBody(volleyError);
        if (errorBody != null) {
            listener.onResponse(errorBody);
        } else {
            callback.onConfigResponse(null, new ConfigError(volleyError));
        }
    }
}
