/*
 * Receives the result of a config fetch: the parsed response, an error, or both when the server
 * reported a header error.
 */
package io.talvodex;

public interface ConfigCallback {
    void onConfigResponse(ConfigResponse configResponse, ConfigError error);
}
