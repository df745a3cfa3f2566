package com.garlemex.sdk.network.request.event;

/**
 * OAuthException is a special DeezerError that describes an OAuth exception, caused by an
 * invalid access token or invalid user credentials.
 */
public class OAuthException extends DeezerError {

    /**
     * The type "" and code 0 come from the DeezerError message-only constructor.
     */
    public OAuthException() {
        this("Your access token is not valid anymore, "
                + "or the user's credentials are invalid.");
    }

    public OAuthException(String msg) {
        super(msg);
    }

}
