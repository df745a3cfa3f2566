package com.garlemex.sdk.network.request;

import android.os.AsyncTask;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.RequestListener;

/**
 * Class extending AsyncTask in order to give the ability to send asynchronously a
 * {@link com.garlemex.sdk.network.request.DeezerRequest} and receive it's result throughout
 * a {@link RequestListener}.
 *
 */
public final class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, String> {

    /**
     * The {@link com.garlemex.sdk.network.connect.DeezerConnect} link with current session object.
     */
    private final DeezerConnect deezerConnect;

    /**
     * A {@link com.garlemex.sdk.network.request.event.RequestListener} object that listen
     * {@link com.garlemex.sdk.network.request.DeezerRequest} results.
     */
    private final RequestListener listener;

    /**
     * Cached DeezerRequest identifier, for error reporting purpose.
     */
    private Object requestId;

    /**
     * Cached exception thrown during Request for error reporting purpose.
     */
    private Exception exception;

    /**
     * Constructor from a {@link com.garlemex.sdk.network.connect.DeezerConnect} and a
     * {@link com.garlemex.sdk.network.request.event.RequestListener}.
     *
     * @param dcSession A {@link DeezerConnect} object that owns current Deezer session.
     * @param listener  A {@link RequestListener} object that listen Deezer Requests.
     */
    public AsyncDeezerTask(final DeezerConnect dcSession, final RequestListener listener) {
        this.deezerConnect = dcSession;
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String doInBackground(final DeezerRequest... request) {
	    // AsyncTask passes its arguments as varargs. Exactly one non-null request is accepted.
	    // Anything else throws here on the worker thread, and the listener is not called.
	    if (request == null || request.length != 1 || request[0] == null) {
		    throw new IllegalArgumentException("AsyncDeezerTask executes " +
				    "only one request, and doesn't support null requests.");
	    }

	    final DeezerRequest myRequest = request[0];
	    final String result;

	    // The id is read before the network call, so onException can still say which request
	    // failed.
	    requestId = myRequest.getId();
	    // Cleared on each run, because onPostExecute uses a null exception to mean success.
	    exception = null;

	    try {
		    result = deezerConnect.requestSync(myRequest);
	    } catch (Exception e) {
		    // Any failure from requestSync is kept instead of thrown, so it reaches the listener
		    // on the UI thread.
		    this.exception = e;
		    return null;
	    }

	    return result;

    }

    /**
     * {@inheritDoc}
     * <p>This method is called on UI Thread, returned value will be available
     * in event listener callback method.</p>
     */
    @Override
    public final void onPostExecute(final String result) {
	    // Only the exception decides the branch. A null result with no exception still goes to
	    // onComplete.
	    if (exception == null) {
		    listener.onComplete(result, requestId);
	    } else {
		    listener.onException(exception, requestId);
	    }
    }
}
