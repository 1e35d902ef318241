/*
 * Reads a reply's header object. Missing string fields become empty strings and a missing status
 * code becomes 0. An error entry is kept as an ErrorResponse.
 */
package io.talvodex;

import org.json.JSONObject;

class ResponseHeader extends TalvodexModel {

    private final String trxId;
    private final int statusCode;
    private final String statusMessage;
    private final ErrorResponse internalError;

    public ResponseHeader(JSONObject json) {
        trxId = json.optString("trxId");
        statusCode = json.optInt("statusCode");
        statusMessage = json.optString("statusMessage");

        // isNull is true for a missing key as well as a JSON null. A non-object value reaches
        // ErrorResponse as null, because optJSONObject returns null for it.
        if (!json.isNull("internalError")) {
            internalError = new ErrorResponse(json.optJSONObject("internalError"));
        } else {
            internalError = null;
        }
    }

    public ErrorResponse getInternalError() {
        return internalError;
    }
}
