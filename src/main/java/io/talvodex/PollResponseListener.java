/*
 * Handles a status poll reply. It clears the polling flag, checks the header, and reports
 * shouldUpdate from the "response" object only when the header carries no error.
 */
package io.talvodex;

import com.android.volley.Response;

import io.talvodex.utils.JsonUtils;

import org.json.JSONObject;

class PollResponseListener implements Response.Listener<JSONObject> {
    final ConfigFetcher fetcher;
    final StatusCallback callback;

    PollResponseListener(ConfigFetcher fetcher, StatusCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject root) {
        // Must be reset here, or every later pollStatus call would return early.
        fetcher.polling = false;
        Logger.debug("Polling status response: " + JsonUtils.toPrettyString(root));

        ConfigError error = fetcher.parseHeader(root);
        boolean shouldUpdate = false;
        if (error == null) {
            final JSONObject statusResp = root.optJSONObject("response");
            if (statusResp != null) {
                // optBoolean gives false when the key is missing or not a boolean; for example,
                // {"response":{}} reports false.
                shouldUpdate = statusResp.optBoolean("shouldUpdate");
            }
        }

        callback.onStatusResponse(shouldUpdate, error);
    }
}
