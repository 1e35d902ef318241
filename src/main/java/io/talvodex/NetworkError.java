package io.talvodex;

import com.android.volley.VolleyError;

/**
 * Wraps a message, a Volley transport failure or a server-reported error. internalServerError is
 * set only by the constructors that receive one.
 */
class NetworkError extends TalvodexError {

    private static final String EMPTY_RESPONSE = "Could not receive response from server";
    private static final String INVALID_RESPONSE_FORMAT = "Unexpected response from server";

    private final InternalServerError internalServerError;

    /**
     * Construct a NetworkError object with an error message.
     * @param message - An error description
     */
    public NetworkError(String message) {
        this(message, null);
    }

    /**
     * Construct a NetworkError object with an error message and an InternalServerError object.
     * @param message - An error description
     * @param serverError - Internal server error description
     */
    public NetworkError(String message, InternalServerError serverError) {
        super(message);
        this.internalServerError = serverError;
    }

    /**
     * Transport failures never carry a server error.
     */
    public NetworkError(final VolleyError error) {
        super(error);

        this.internalServerError = null;
    }

    /**
     * Construct a NetworkError object with an InternalServerError object.
     * @param internalError - Internal server error object
     */
    public NetworkError(InternalServerError internalError) {
        // internalError must not be null. The message is its description, which is "" when the
        // server omitted it.
        super(internalError.getErrorDescription());
        this.internalServerError = internalError;
    }

    /**
     * Get a NetworkError instance which describes an invalid response
     * (for example, an empty response).
     *
     * @return A NetworkError instance
     */
    public static NetworkError emptyResponseError() {
        // Used when the response or its header is missing.
        return new NetworkError(EMPTY_RESPONSE);
    }

    /**
     * Get a NetworkError instance which describes an invalid format response
     *
     * @return A NetworkError instance
     */
    public static NetworkError invalidFormatResponseError() {
        return new NetworkError(INVALID_RESPONSE_FORMAT);
    }
}
