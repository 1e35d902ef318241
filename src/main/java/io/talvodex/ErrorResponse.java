/*
 * Holds a server error object. Status code, description and dev_stack are read with opt getters,
 * so missing keys give 0 or an empty string.
 */
package io.talvodex;

import org.json.JSONObject;

class ErrorResponse extends TalvodexModel {

    private final int statusCode;
    private final String description;
    private final String devStack;

    public ErrorResponse(JSONObject error) {
        statusCode = error.optInt("statusCode");
        description = error.optString("description");
        devStack = error.optString("dev_stack");
    }

    public String getDescription() {
        return description;
    }

}
