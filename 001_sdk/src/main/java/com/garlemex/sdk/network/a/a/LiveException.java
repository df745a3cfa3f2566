/*
 * A checked exception that carries an ErrorType along with its message. The no-argument form
 * yields UNKNOWN_ERROR with a fixed message, and the public three-argument form sets any type.
 * Equality compares class, type and message, while the hash uses only the type, so equal
 * exceptions always hash alike.
 */
package com.garlemex.sdk.network.a.a;

/**
 * Defines exceptions that may be raised during the operation of the {@link com.garlemex.sdk.network.a.b.WSLiveManager}.
 *
 */
public final class LiveException extends Exception {

    public static enum ErrorType {
        ERROR_NEED_API_AUTH,
        CONNECTION_LOST,
        UNABLE_TO_CONNECT,
        UNKNOWN_ERROR
    }

    private final ErrorType type;

    private LiveException(ErrorType errorType, String message) {
        // The null second argument attaches no cause, so getCause() stays null.
        super(message, null);
        this.type = errorType;
    }

    /**
     * Creates an exception of the given type; the last argument is ignored.
     */
    public LiveException(ErrorType errorType, String message, byte unused) {
        this(errorType, message);
    }

    public LiveException() {
        this(ErrorType.UNKNOWN_ERROR, "Live Websocket Error");
    }

    public final ErrorType getType() {
        return this.type;
    }


    @Override
    public final String toString() {
        return "LiveException [type=" + this.type
                + ", getMessage()=" + this.getMessage()
                + "]";
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((this.type == null) ? 0 : this.type.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final LiveException other = (LiveException) obj;
        if (this.type != other.type) {
            return false;
        }
        // A null message equals only another null message: two nulls pass both checks and fall
        // through to true.
        if (this.getMessage() == null && other.getMessage() != null) {
            return false;
        }
        if (this.getMessage() != null
                && !this.getMessage().equals(other.getMessage())) {
            return false;
        }
        return true;
    }
}
