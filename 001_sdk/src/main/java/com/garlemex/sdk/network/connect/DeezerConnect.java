/*
 * Manages an authenticated session against a remote API. The constructor builds a user-agent
 * string and reads device and package identifiers. authorize opens an OAuth web dialog whose
 * result passes through LoginListener into setSession and setAccessExpires. requestSync adds the
 * output format, device id, SDK tag and either the access token or the radio token before sending
 * the call through HttpRequester. requestAsync runs requestSync on a fresh thread and posts a
 * Delivery to a main-looper handler, so listener callbacks run on the main thread. accessToken and
 * accessExpires are the shared session state read by isSessionValid and reset by logout.
 */
package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.garlemex.sdk.config.ConnectConfig;
import com.garlemex.sdk.config.ProductionConfig;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.garlemex.sdk.network.utils.HttpRequester;
import com.garlemex.sdk.network.utils.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class DeezerConnect implements IDeezerConnect {

    /**
     * Package-private so OAuthDialog can read it: URLs starting with this prefix load inside the
     * web view instead of being treated as a redirect.
     */
    static final String AUTHORIZED_DOMAIN = "https://connect.garlemex.com/";
    /**
     * Goes into the user agent and, prefixed with "android-v", into the sdk parameter of each
     * request.
     */
    public static final String SDK_VERSION = "";

    private final String userAgent;
    private final String appId;
    /** The OAuth, API and live base URLs. */
    private final ConnectConfig config;
    /**
     * Set only through setSession or logout; a null or empty value makes isSessionValid false
     * whatever accessExpires holds.
     */
    private String accessToken;
    /**
     * MD5 of the application package name, computed only when a context is given; requestSync
     * sends it in place of the access token while no valid session exists.
     */
    private String radioToken;
    /**
     * Encodes three states: -1 means no usable expiry (session invalid), 0 means the token never
     * expires, and any positive value is an absolute epoch time in milliseconds.
     */
    private long accessExpires = -1;
    /**
     * Filled from NetworkUtils.getDeviceId in the constructor and again by every setSession call;
     * stays null if neither ran with a context.
     */
    private String imei;
    /** Delivery mechanism for results of asynchronous request to observers **/
    private final Handler handler;

    /**
     * Built once with the user agent, so every request from this session sends the same
     * User-Agent.
     */
    HttpRequester requester;

    public static final String PARAM_OUTPUT = "output";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_REQUEST_METHOD = "request_method";
    public static final String PARAM_SDK = "sdk";
    /**
     * Also the key read from the OAuth redirect values and the preference key used by
     * SessionStore.
     */
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_RADIO_TOKEN = "radio_token";

    /**
     * Without a context the locale comes from Locale.getDefault, the device type is "Unknown" on
     * API 14 and above, and imei and radioToken stay null.
     */
    public DeezerConnect(final String appId) {
        this(null, appId);
    }

    public DeezerConnect(final Context applicationContext, final String appId) {
        this(applicationContext, appId, new ProductionConfig());
    }

    /**
     * Rejects a null or empty appId with IllegalArgumentException before any field is set; config
     * is stored as given.
     */
    public DeezerConnect(final Context applicationContext, final String appId, final ConnectConfig config) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException(
                    "Valid apiKey and appId are needed to connect to Deezer services. "
                            + "Please register yourself as a Deezer dev at http://www.garlemex.com/fr/developers/myapps");
        }

        this.appId = appId;
        this.config = config;
        Locale current;
        if (applicationContext != null) {
            current = applicationContext.getResources().getConfiguration().locale;
        } else {
            current = Locale.getDefault();
        }
        String deviceLocale = current.getLanguage();
        // Above API 13 the smallest screen width decides, so 720dp gives "Tablet" and 360dp gives
        // "Mobile"; on API 11 to 13 the result is always "Tablet", and below that always "Mobile".
        String deviceType = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2
                ? (applicationContext == null ? "Unknown" : (applicationContext.getResources()
                        .getConfiguration().smallestScreenWidthDp >= 600 ? "Tablet" : "Mobile"))
                : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? "Tablet" : "Mobile");
        String androidRelease = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Locale.US keeps the format stable whatever the device locale; the result reads like
        // "DeezerSDK/<version> (Android; 8.0; Mobile; en; app:<appId>) <manufacturer> <model>".
        this.userAgent = String.format(Locale.US, "DeezerSDK/%s (Android; %s; %s; %s; app:%s) %s %s", SDK_VERSION, androidRelease,
                deviceType, deviceLocale, this.appId, manufacturer, model);

        // Binding to the main looper makes deliveries run on the UI thread, whichever thread
        // called requestAsync.
        this.handler = new ResultHandler(Looper.getMainLooper());

        requester = new HttpRequester(userAgent);

        if (applicationContext != null) {
            this.imei = NetworkUtils.getDeviceId(applicationContext);
            // If hashing fails, radioToken falls back to null, which requestSync then sends as the
            // radio token.
            try {
                this.radioToken = NetworkUtils.md5(applicationContext.getPackageName());
            } catch (final UnsupportedEncodingException e) {
                this.radioToken = null;
            } catch (final NoSuchAlgorithmException e) {
                this.radioToken = null;
            }
        }
    }

    @Override
    public void authorize(final Activity activity, final String[] permissions, final DialogListener listener) {

        if (!com.garlemex.sdk.config.PermissionHelper.checkPermission(activity, "android.permission.INTERNET")) {
            return;
        }
        CookieSyncManager.createInstance(activity);
        LoginListener loginListener = new LoginListener(this, listener, activity);
        // The same value is sent as the package parameter and handed to the dialog as the redirect
        // prefix that marks a finished login.
        final String expectedPath = NetworkUtils.getSuccessUrl(activity);
        Bundle params = new Bundle();
        if (permissions.length > 0) {
            params.putString("scope", TextUtils.join(",", permissions));
        }

        params.putString("display", "touch");
        params.putString("package", expectedPath);
        params.putString("response_type", "token");
        params.putString("app_id", appId);
        if (isSessionValid()) {
            params.putString(PARAM_ACCESS_TOKEN, getAccessToken());
        }
        final String url = config.getOauthUrl() + "?" + NetworkUtils.toQueryString(params);
        // here we check if it is possible to access internet to be able to show the authentication dialog
        // else we don't do anything
        if (com.garlemex.sdk.config.PermissionHelper.checkPermission(activity, "android.permission.INTERNET")) {
            new OAuthDialog(activity, url, expectedPath, loginListener).show();
        }
    }

    @Override
    public void logout(final Context context) {
        NetworkUtils.clearCookies(context);
        accessToken = null;
        accessExpires = -1;
    }

    /**
     * Wraps the caller's listener so the token and expiry are stored on the session before success
     * is reported; cancel and exception pass straight through.
     */
    static final class LoginListener implements DialogListener {
        private final DialogListener listener;
        private final DeezerConnect session;
        private final Activity activity;

        public LoginListener(final DeezerConnect session, final DialogListener listener, final Activity activity) {
            this.listener = listener;
            this.session = session;
            this.activity = activity;
        }

        @Override
        public final void onComplete(final Bundle values) {
            // Persists the cookies the web view received during login.
            CookieSyncManager.getInstance().sync();
            session.setSession(activity, values.getString(PARAM_ACCESS_TOKEN));
            // If "expires" is missing or invalid, accessExpires keeps its earlier value: on a
            // fresh instance that is -1, so isSessionValid fails and onException is reported; "0"
            // yields a never-expiring, valid session.
            session.setAccessExpires(values.getString("expires"));
            if (session.isSessionValid()) {
                listener.onComplete(values);
            } else {
                listener.onException(new DeezerError("Failed to receive access token"));
            }
        }

        @Override
        public final void onException(final Exception exception) {
            listener.onException(exception);
        }

        @Override
        public final void onCancel() {
            listener.onCancel();
        }
    }


    @Override
    public String requestSync(final DeezerRequest deezerRequest) throws IOException, DeezerError {
        if(deezerRequest == null){
            return null;
        }
        Bundle params = deezerRequest.getParams();
        String method = deezerRequest.getHttpMethod();

        if (params.getString(PARAM_OUTPUT) == null) {
            params.putString(PARAM_OUTPUT, "json");
        }
        if (params.getString(PARAM_IMEI) == null && this.imei != null) {
            params.putString(PARAM_IMEI, this.imei);
        }

        // The access token and radio token are mutually exclusive here: only one of the two keys
        // is added per call.
        if (isSessionValid()) {
            params.putString(PARAM_ACCESS_TOKEN, getAccessToken());
        } else {
            params.putString(PARAM_RADIO_TOKEN, getRadioToken());
        }

        // POST and DELETE are also declared in the request_method parameter; GET adds nothing.
        if ("POST".equals(method) || "DELETE".equals(method)) {
            params.putString(PARAM_REQUEST_METHOD, method);
        }
        String sdkVersion = "android-v" + SDK_VERSION;
        params.putString(PARAM_SDK, sdkVersion);
        // The endpoint is the config's API base plus "2.0/" plus the request's service path.
        String url = NetworkUtils.buildUrl(config.getApiUrl() + "2.0/",
                deezerRequest.getDeezerServicePath(), params);

        String result = requester.request(url, deezerRequest.getHttpMethod(), params);
        // checkResponse runs only for JSON output, so a caller who asked for another format gets
        // the raw body unchecked.
        if ("json".equals(params.getString(PARAM_OUTPUT))) {
                NetworkUtils.checkResponse(result);
        }
        return result;
    }

    @Override
    public void requestAsync(final DeezerRequest request, final RequestListener listener) {
        new Thread("AsyncDeezerRequest") {

            @Override
            public void run() {
                Object id = request.getId();
                try {
                    String result = DeezerConnect.this.requestSync(request);
                    final SuccessDelivery delivery = new SuccessDelivery(result, id, listener);
                    DeezerConnect.this.handler.obtainMessage(ResultHandler.MSG_SUCCESS, delivery).sendToTarget();
                } catch (final Exception e) {
                    final ErrorDelivery delivery = new ErrorDelivery(e, id, listener);
                    DeezerConnect.this.handler.obtainMessage(ResultHandler.MSG_ERROR, delivery).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public boolean isSessionValid() {
        if (TextUtils.isEmpty(getAccessToken())) {
            return false;
        } else if (getAccessExpires() == -1) {
            return false;
        } else if (getAccessExpires() == 0) {
            return true;
        } else {
            return System.currentTimeMillis() < getAccessExpires();
        }
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getRadioToken() {
        return radioToken;
    }

    @Override
    public long getAccessExpires() {
        return accessExpires;
    }

    /**
     * Used by provider to restore values of a previous session.
     *
     * @param context     Application context
     * @param accessToken the access_token string
     */
    final void setSession(final Context context, final String accessToken) {
        this.imei = NetworkUtils.getDeviceId(context);
        this.accessToken = accessToken;
    }

    /**
     * Used by provider to restore values of a previous session.
     *
     * @param accessExpires date at which the session won't be valid anymore (in milliseconds)
     */
    final void setAccessExpires(final long accessExpires) {
        this.accessExpires = accessExpires;
    }

    /**
     * Used by provider to restore values of a previous session.
     *
     * @param expiresIn seconds from the time access_token was received until it will expire
     */
    final void setAccessExpires(final String expiresIn) {
        if (TextUtils.isEmpty(expiresIn)) {
            return;
        }
        try {
            int expires = Integer.parseInt(expiresIn);
            if (expires > 0) {
                // The 1000L literal makes the multiplication long, so large second counts do not
                // overflow int.
                this.accessExpires = System.currentTimeMillis() + (expires * 1000L);
            } else if (expires == 0) {
                this.accessExpires = 0;
            }
        } catch (NumberFormatException ex) {
            // nop illegal value...
        }
    }

    /**
     * @return the base URLs this session uses
     */
    public ConnectConfig getConfig() {
        return config;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getImei() {
        return imei;
    }

    /**
     * This class represents a result that will be delivered later to the observer, using
     * {@link ResultHandler}.
     */
    private abstract class Delivery {

        /**
         * Request id
         */
        protected final Object id;
        /** Request observer that should receive the delivery */
        protected final RequestListener listener;

        Delivery(final Object id, final RequestListener listener) {
            this.id = id;
            this.listener = listener;
        }

        /**
         * Called by ResultHandler on the main thread; each subclass forwards to one listener
         * method.
         */
        abstract void deliver();
    }

    /**
     * This implementation of {@link Delivery} delivers success result to a request observer
     */
    private final class SuccessDelivery extends Delivery {

        /**
         * Request result
         */
        private String response;

        /**
         * Creates Delivery to deliver the result of a request to observers
         *
         * @param result the result
         * @param id     the id
         * @param listener request observer
         */
        public SuccessDelivery(final String result, final Object id, final RequestListener listener) {
            super(id, listener);
            this.response = result;
        }

        @Override
        final void deliver() {
            listener.onComplete(response, id);
        }
    }

    /**
     * This implementation of {@link Delivery} delivers the result of the request as an error by
     * invoking the corresponding method on observers
     */
    private final class ErrorDelivery extends Delivery {

        /**
         * Request error
         */
        private Exception exception;

        /**
         * Creates Delivery to deliver the result of a request as an error
         *
         * @param e  the error
         * @param id the id
         * @param listener observer
         */
        public ErrorDelivery(final Exception e, final Object id, final RequestListener listener) {
            super(id, listener);
            this.exception = e;
        }

        @Override
        final void deliver() {
            listener.onException(exception, id);
        }
    }

    /**
     * Static handler class used to deliver request results/responses.
     * Delivery mechanism is done using delivery objects.
     */
    private static final class ResultHandler extends Handler {

        /**
         * Message codes for success and error; handleMessage does not read them and dispatches by
         * the Delivery object's own type.
         */
        public static final int MSG_SUCCESS = 1;
        public static final int MSG_ERROR = 2;

        /**
         * Builds a new Handler to handle reception of delivery objects
         * @param looper the Looper to associate this handler to
         */
        public ResultHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message message) {
            Object result = message.obj;
            // Messages whose obj is not a Delivery are silently dropped.
            if (result instanceof Delivery) {
                Delivery delivery = (Delivery) result;
                delivery.deliver();
            }
        }
    }
}
