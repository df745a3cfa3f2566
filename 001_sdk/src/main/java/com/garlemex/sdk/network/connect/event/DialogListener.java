package com.garlemex.sdk.network.connect.event;

import android.os.Bundle;

/**
 * Receives the outcome of the login dialog.
 */
public interface DialogListener {

    /**
     * The login succeeded.
     *
     * @param values the parameters of the redirect URL (access_token, expires, ...)
     */
    void onComplete(Bundle values);

    /**
     * The login failed (DialogError, DeezerError, OAuthException).
     *
     * @param exception the failure
     */
    void onException(Exception exception);

    /**
     * The user closed the dialog.
     */
    void onCancel();
}
