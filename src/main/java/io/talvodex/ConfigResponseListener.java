/*
 * Turns a config reply into a callback call. It checks the header through the fetcher, logs the
 * failure or the pretty-printed body, and passes the callback a ConfigResponse built from the root
 * together with the header error, if any.
 */
package io.talvodex;

import com.android.volley.Response;

import io.talvodex.utils.JsonUtils;

import org.json.JSONObject;

class ConfigResponseListener implements Response.Listener<JSONObject> {
    final ConfigFetcher fetcher;
    final ConfigCallback callback;

    ConfigResponseListener(ConfigFetcher fetcher, ConfigCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject root) {
        ConfigError error = fetcher.parseHeader(root);
        // Built before the error check, so the callback gets a response object even when error is
        // set.
        ConfigResponse response = new ConfigResponse(root);

        if (error != null) {
            Logger.logError("getConfig failed: " + error);

        } else {
            response = new ConfigResponse(root);
            Logger.debug("getConfig success: " + JsonUtils.toPrettyString(root));
        }

        callback.onConfigResponse(response, error);
    }

}
