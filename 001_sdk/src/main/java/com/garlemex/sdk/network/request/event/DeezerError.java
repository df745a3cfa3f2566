/*
 * Represents an error as an exception that carries, besides its message and optional cause, a type
 * string and an integer code. The shorter constructors all chain into the four-argument one, and
 * toString, hashCode and equals work from the code, type and message, leaving the cause out.
 */
package com.garlemex.sdk.network.request.event;

/**
 * This class represents a Deezer error.
 * <p>
 * It contains the message, type and code of the error, that can be used to know how to manage
 * the error.
 */
public class DeezerError extends Exception {

    private final int errorCode;

    private final String errorType;

    /**
     * Defaults the type to an empty string and the code to 0, with no cause.
     */
    public DeezerError(final String msg) {
        this(msg, "", 0);
    }

    public DeezerError(final String msg, final String type, final int code) {
        this(msg, type, code, null);
    }

    public DeezerError(final String msg, final Throwable cause) {
        this(msg, "", 0, cause);
    }

    public DeezerError(final String msg, final String type, final int code,
                       final Throwable cause) {
        super(msg, cause);
        errorType = type;
        errorCode = code;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        // For new DeezerError("Oops") this yields the class name followed by ": msg=Oops, type=,
        // code=0".
        return new StringBuilder(this.getClass().getName()).append(": msg=")
                .append(this.getMessage()).append(", type=")
                .append(this.errorType).append(", code=").append(this.errorCode)
                .toString();
    }

    @Override
    public int hashCode() {
        // Folds code, type and message with the factor 31, counting a null as 0, so errors that
        // are equal also hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + errorCode;
        result = prime * result
                + ((this.errorType == null) ? 0 : this.errorType.hashCode());
        return prime
                * result
                + ((this.getMessage() == null) ? 0 : this.getMessage()
                .hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means an OAuthException never equals a DeezerError with the same
        // fields.
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }
        final DeezerError other = (DeezerError) obj;
        if (this.errorCode != other.errorCode) {
            return false;
        }
        // A null type matches only another null type; the message below follows the same rule.
        if (this.errorType == null) {
            if (other.errorType != null) {
                return false;
            }
        } else if (!this.errorType.equals(other.errorType)) {
            return false;
        }
        if (this.getMessage() == null) {
            if (other.getMessage() != null) {
                return false;
            }
        } else if (!this.getMessage().equals(other.getMessage())) {
            return false;
        }
        return true;
    }

}
