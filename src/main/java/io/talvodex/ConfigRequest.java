/*
 * A Volley JSON request whose headers come from its own map, filled through putHeader. The first
 * constructor takes an explicit method and body (POST for config); the second sends a GET with no
 * body (status polls).
 */
package io.talvodex;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigRequest extends JsonObjectRequest {
    /**
     * The map getHeaders hands to Volley, so every putHeader call must happen before the request
     * is queued.
     */
    private Map<String, String> headers = new HashMap<>();
    final ConfigFetcher fetcher;

    public ConfigRequest(ConfigFetcher fetcher, int method, String url,
                         JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.fetcher = fetcher;
    }

    public ConfigRequest(ConfigFetcher fetcher, String url,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        this.fetcher = fetcher;
    }

    /**
     * Returns the map itself, so the debug log in fetchConfig and the network send see the same
     * entries.
     */
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Rejects null keys and values by throwing NullPointerException; a repeated key replaces the
     * earlier value.
     */
    public void putHeader(String key, String value) {
        if (key == null) {
            throw new NullPointerException("Header must not be null");
        }

        if (value == null) {
            throw new NullPointerException("Value must not be null");
        }

        headers.put(key, value);
    }

    /**
     * A null devKey or appId throws here, before the request reaches the queue.
     */
    public void addAuthHeaders(String devKey, String appId) {
        putHeader("x-talvodex-auth", "YOUR_AUTH_TOKEN");
        putHeader("x-talvodex-devKey", devKey);
        putHeader("x-talvodex-appId", appId);
    }
}
