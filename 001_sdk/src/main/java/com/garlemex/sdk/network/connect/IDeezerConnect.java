package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;

import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.network.request.event.RequestListener;

import java.io.IOException;
import java.net.MalformedURLException;

public interface IDeezerConnect {
    /**
     * In DeezerConnect, nothing happens without the INTERNET permission. Otherwise the login
     * dialog opens and its outcome reaches the listener.
     */
    void authorize(Activity activity, String[] permissions, DialogListener dialogListener);

    /**
     * Drops the in-memory session, so isSessionValid returns false.
     */
    void logout(Context context);

    /**
     * Executes a deezer request to the API and return result synchronously
     *
     * @param deezerRequest the request to be executed
     * @return the requested oauth protected deezer resource response
     * @throws java.net.MalformedURLException if the deezer service URL is malformed
     * @throws IOException if an error occurs during the request make
     * @throws OAuthException if an oauth exception occurs (client or server problem or oauth token not
     *                        valid)
     * @throws DeezerError if an error occurs during the request
     */
    String requestSync(DeezerRequest deezerRequest) throws MalformedURLException, IOException, DeezerError,
            OAuthException;

    /**
     * Runs the request on another thread. In DeezerConnect the result or error reaches the
     * listener on the main thread, tagged with the request id.
     */
    void requestAsync(DeezerRequest request, RequestListener listener);

    /**
     * True only with a non-empty token whose expiry is 0 or still in the future.
     */
    boolean isSessionValid();

    /**
     * Retrieve the access token for this session.
     *
     * @return the access token
     */
    String getAccessToken();

    /**
     * Retrieve the radio token for this app.
     *
     * @return the radio token
     */
    String getRadioToken();

    /**
     * Retrieve the access expiration time for this session.
     *
     * @return the access expiration time, in milliseconds since January 1, 1970 UTC.
     */
    long getAccessExpires();

    /**
     * Retrieve the application id for this session.
     *
     * @return the application id
     */
    String getAppId();

    /**
     * Null until a context has been supplied.
     */
    String getImei();
}
