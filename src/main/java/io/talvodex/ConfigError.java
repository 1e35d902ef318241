/*
 * Carries a config or status failure as an unchecked Error. It can hold the server's
 * ErrorResponse, or wrap a transport failure as its cause.
 */
package io.talvodex;

import com.android.volley.VolleyError;

class ConfigError extends Error {
    private final ErrorResponse internalError;

    public ConfigError(String content) {
        this(content, null);
    }

    public ConfigError(String message, ErrorResponse cause) {
        super(message);
        internalError = cause;
    }

    /**
     * Wraps the transport failure as the cause and keeps no ErrorResponse.
     */
    public ConfigError(VolleyError volleyError) {
        super(volleyError);
        internalError = null;
    }

    /**
     * Takes its message from getDescription, so responseError must not be null.
     */
    public ConfigError(ErrorResponse responseError) {
        super(responseError.getDescription());
        internalError = responseError;
    }

    public static ConfigError noResponseError() {
        return new ConfigError("Could not receive response from server");
    }
}
