package com.garlemex.sdk.network.live.event;

/**
 * Errors related to specific Live Events, most of the errors implying that the Live Service can't work anymore.
 */
public final class LiveException extends Exception {
    
    public enum ErrorType {
        ERROR_NEED_API_AUTH, CONNECTION_LOST, UNABLE_TO_CONNECT, UNKNOWN_ERROR;
    }
    
    //Attributes.
    private final ErrorType type;

    /**
     * The cause is always null. The public constructor ignores its byte argument, which only sets
     * it apart from this signature.
     */
    private LiveException(ErrorType type, String message) {
        super(message, null);
        this.type = type;
    }

    public LiveException(ErrorType type, String message, byte unused) {
        this(type, message);
    }
    
    /**
     * Gives the error type require the Manager to make the programmer understand the nature of the error.
     * @return the error type
     */
    public ErrorType getType(){
        return type;
    }

    public String toString() {
        return "LiveException [type=" + type + ", getMessage()=" + getMessage() + "]";
    }

    /**
     * The hash uses only the type, while equality also compares messages. Equal exceptions
     * therefore always share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;    
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LiveException other = (LiveException) obj;
        if (type != other.type) {
            return false;
        }
        if (getMessage() == null) {
            if (other.getMessage() != null) {
                return false;
            }
        } else if (!getMessage().equals(other.getMessage())) {
            return false;
        }
        return true;
    }



    
}
