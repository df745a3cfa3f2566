package com.garlemex.sdk.network.request.event;

/**
 * SDK-side error kinds, each pairing a code with a default message. The codes are distinct, so
 * fromErrorCode matches at most one constant.
 */
public enum ErrorType {

    PARSING_RESPONSE_FAILURE            (4000, "Unable to parse the request response to a known object"),
    USER_ID_NOT_FOUND                   (4001, "Unable to get the current user id"),
    REQUEST_FAILURE                     (4002, "Message request failed"),
    UNEXPECTED_RESULT                   (4003, "Unexpected result for request"),
    ACCESS_TOKEN_RETRIEVAL_FAILURE      (4004, "Failed to receive access token"),
    OAUTH_FAILURE                       (4005, "Your access token is not valid anymore, or the user's credentials are invalid"),
    MISSING_PERMISSION                  (4006, "Permission is missing"),
    NO_CONNECTION_FOR_REQUEST           (4007, "Connection to server impossible due to network conditions"),
    UNKNOWN_FAILURE                     (-1,  "Unknown failure");

    public final int errorCode;
    public final String message;

    private ErrorType(final int errorCode, final String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Transforms this ErrorType to a DeezerError
     * @return the newly created DeezerError
     */
    public final DeezerError toError() {
        return toError((Exception) null);
    }

    public final DeezerError toError(final Exception cause) {
        return new DeezerError(message, "", errorCode, cause);
    }

    /**
     * Keeps this type's code but replaces the default message with the given one, and attaches no
     * cause.
     */
    public final DeezerError toError(final String message) {
        return new DeezerError(message, "", errorCode);
    }

    /**
     * Create the ErrorType instance matching the input code.
     * If the input code doesn't match any error code, UNKNOWN_FAILURE is returned
     * @param errorCode The error code associated with the expected ErrorType
     * @return the corresponding ErrorType (or UNKNOWN_FAILURE)
     */
    public static ErrorType fromErrorCode(final int errorCode) {
        // Scans every constant in order. A code of -1 also resolves to UNKNOWN_FAILURE by direct
        // match.
        for (ErrorType type: ErrorType.values()) {
            if (type.errorCode == errorCode) {
                return type;
            }
        }
        return UNKNOWN_FAILURE;
    }
}
