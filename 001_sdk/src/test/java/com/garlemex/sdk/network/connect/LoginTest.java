/*
 * Drives the OAuth login dialog: authorize opens a dialog whose WebView loads the authorize page,
 * and each test hands that view's WebViewClient a redirect URL to see what the DialogListener
 * receives. The listener appends each outcome (a Bundle, an exception or "cancel") to outcomes in
 * call order, so tests read outcomes by index. Successful logins are then checked for session
 * state, SessionStore persistence and logout. Refused, foreign or malformed redirects, an unusable
 * expiry and a missing INTERNET permission are checked to leave no session.
 */
package com.garlemex.sdk.network.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garlemex.sdk.network.connect.event.DialogError;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Redirect prefix the client accepts; the first test also finds it sent as the package
     * parameter of the authorize page.
     */
    private static final String SUCCESS = "dzconnect://com.garlemex.sdk/success";

    private Activity activity;
    private DeezerConnect connect;
    private final List<Object> outcomes = new ArrayList<>();
    private final DialogListener listener = new DialogListener() {
        @Override
        public void onComplete(Bundle values) {
            outcomes.add(values);
        }

        @Override
        public void onException(Exception exception) {
            outcomes.add(exception);
        }

        @Override
        public void onCancel() {
            outcomes.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // INTERNET is granted here because without it authorize opens no login dialog, as the last
        // test shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ApiServer api = new ApiServer();
        // The server is stopped at once; only the URLs from its config are used.
        api.stop();
        connect = new DeezerConnect(activity.getApplicationContext(), "app1", api.config(null));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the dialog and hands its web view the URL the OAuth server redirects to. */
    private WebView loginAndRedirect(String redirect) {
        connect.authorize(activity, new String[] {"basic_access", "offline_access"}, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        // Calling shouldOverrideUrlLoading directly plays the part of the redirect, and the dialog
        // must be closed afterwards whatever the outcome.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        assertFalse(dialog.isShowing());
        return webView;
    }

    @Test
    public void loginStoresSessionThatSurvivesARestart() {
        // expires is in seconds while getAccessExpires is an absolute time in milliseconds: 3600
        // becomes now plus 3,600,000 ms, and the 10-second window below allows for time spent in
        // the test.
        WebView webView = loginAndRedirect(SUCCESS + "#access_token=tok123&expires=3600");
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // The loaded URL must end with oauth/auth.php followed by its own query, which carries
        // app_id, the comma-joined scopes and the success URL.
        assertTrue(loaded.toString().endsWith("oauth/auth.php?" + loaded.getEncodedQuery()));
        assertEquals("app1", loaded.getQueryParameter("app_id"));
        assertEquals("basic_access,offline_access", loaded.getQueryParameter("scope"));
        assertEquals(SUCCESS, loaded.getQueryParameter("package"));
        assertEquals("tok123", ((Bundle) outcomes.get(0)).getString("access_token"));
        assertTrue(connect.isSessionValid());
        long expires = connect.getAccessExpires() - System.currentTimeMillis();
        assertTrue(expires > 3590000 && expires <= 3600000);

        Context context = activity.getApplicationContext();
        assertTrue(new SessionStore().save(connect, context));
        // A new connection given only a context and the app id gets the saved token back through
        // restore.
        DeezerConnect restarted = new DeezerConnect(context, "app1");
        assertTrue(new SessionStore().restore(restarted, context));
        assertEquals("tok123", restarted.getAccessToken());

        restarted.logout(context);
        assertFalse(restarted.isSessionValid());
        assertNull(restarted.getAccessToken());
    }

    @Test
    public void refusedAndUnexpectedRedirectsFail() {
        // Each call on the same connection adds one outcome: error_reason gives OAuthException,
        // error gives a plain DeezerError, an https page gives "Unexpected URL", and a dzconnect
        // URL on another host gives "Invalid Oauth URL".
        loginAndRedirect(SUCCESS + "?error_reason=access_denied");
        loginAndRedirect(SUCCESS + "?error=server_down");
        loginAndRedirect("https://elsewhere.example/page");
        loginAndRedirect("dzconnect://other.app/success#access_token=t&expires=60");
        assertTrue(outcomes.get(0) instanceof OAuthException);
        assertEquals(DeezerError.class, outcomes.get(1).getClass());
        assertEquals("Unexpected URL", ((DialogError) outcomes.get(2)).getMessage());
        assertEquals("Invalid Oauth URL", ((DialogError) outcomes.get(3)).getMessage());
        assertFalse(connect.isSessionValid());
    }

    @Test
    public void tokenWithoutUsableExpiryIsNoSession() {
        // A token with no expires, or with a negative one, is reported as a DeezerError, and no
        // session is set.
        loginAndRedirect(SUCCESS + "#access_token=tok123");
        loginAndRedirect(SUCCESS + "#access_token=tok123&expires=-5");
        assertEquals("Failed to receive access token", ((DeezerError) outcomes.get(0)).getMessage());
        assertEquals("Failed to receive access token", ((DeezerError) outcomes.get(1)).getMessage());
        assertFalse(connect.isSessionValid());
    }

    @Test
    public void savedSessionPastItsExpiryIsNotRestored() {
        Context context = activity.getApplicationContext();
        // The token is written straight into the "deezer-session" preferences with expires_in one
        // second in the past, so restore refuses it; LiveTest's session helper writes 0 there and
        // restore accepts that.
        context.getSharedPreferences("deezer-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "old").putLong("expires_in", System.currentTimeMillis() - 1000).commit();
        assertFalse(new SessionStore().restore(connect, context));
        assertTrue(new SessionStore().clear(context));
    }

    @Test
    public void withoutInternetPermissionNothingOpens() {
        // With INTERNET denied, authorize shows a dialog of some other kind instead of OAuthDialog
        // and calls no listener method.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        connect.authorize(activity, new String[0], listener);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown == null || shown instanceof OAuthDialog);
        assertTrue(outcomes.isEmpty());
    }
}
