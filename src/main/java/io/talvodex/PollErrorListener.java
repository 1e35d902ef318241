/*
 * Handles a failed status poll. It clears the polling flag, then either passes a JSON error body
 * to the poll response listener or reports the Volley error with shouldUpdate false.
 */
package io.talvodex;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.talvodex.utils.MiscUtils;

import org.json.JSONObject;

class PollErrorListener implements Response.ErrorListener {

    final ConfigFetcher fetcher;
    final Response.Listener listener;
    final StatusCallback callback;

    PollErrorListener(ConfigFetcher fetcher, Response.Listener listener, StatusCallback callback) {
        this.fetcher = fetcher;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Cleared first so a later pollStatus call is accepted however the rest of this method
        // goes.
        fetcher.polling = false;
        String error = MiscUtils.describeResponse(volleyError.networkResponse);
        // Uses the banner form, so this message shows whenever level is not NONE, even with debug
        // off.
        Logger.logErrorBlock("Polling status failed: " + error);

        final JSONObject errorBody = fetcher.parseErrorBody(volleyError);
        if (errorBody != null) {
            listener.onResponse(errorBody);
        } else {
            callback.onStatusResponse(false, new ConfigError(volleyError));
        }
    }
}
