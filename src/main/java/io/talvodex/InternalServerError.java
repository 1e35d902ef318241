/*
 * Immutable holder for a server error's status code, description and developer stack, built either
 * from a response JSON object or from explicit values.
 */
package io.talvodex;

import org.json.JSONObject;

/**
 * A wrapper object for internal server errors
 *
 */
class InternalServerError extends BaseModel {

    private final int statusCode;
    private final String errorDescription;
    private final String devStack;


    /**
     * Missing keys do not throw: optInt gives 0 and optString gives an empty string.
     */
    public InternalServerError(JSONObject obj) {
        statusCode = obj.optInt("statusCode");
        errorDescription = obj.optString("description");
        devStack = obj.optString("dev_stack");
    }

    public InternalServerError(int statusCode, String errorDescription, String devStack) {
        this.statusCode = statusCode;
        this.errorDescription = errorDescription;
        this.devStack = devStack;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getDevStack() {
        return devStack;
    }
}
