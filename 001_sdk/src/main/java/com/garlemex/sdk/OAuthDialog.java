/*
 * Shows a full-screen dialog whose WebView loads an authorization URL and reports the outcome to a
 * DialogListener. onCreate builds a progress dialog, a hidden close button and a hidden WebView.
 * The WebView client calls setLoading(true) when a page starts and setLoading(false) when it
 * finishes, and the false call reveals the web content and the close button. Navigations matching
 * fixed prefixes load normally. Any other URL is intercepted: one under both the base URL and the
 * redirect path is parsed and delivered as a completion or an error, and anything else becomes an
 * exception. Each intercepted URL or load error also dismisses the dialog.
 */
package com.garlemex.sdk;

import static com.garlemex.sdk.network.request.event.ErrorType.OAUTH_FAILURE;
import static com.garlemex.sdk.network.request.event.ErrorType.UNKNOWN_FAILURE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlemex.sdk.network.connect.event.DialogError;
import com.garlemex.sdk.network.connect.event.DialogListener;

/**
 * Specific Dialog to show authorization inside our own application
 *
 */
final class OAuthDialog extends Dialog implements LoginDialog {

    private static final android.widget.FrameLayout.LayoutParams fullScreenParams = new
            FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private final DialogListener listener;
    private final String url;
    private final String redirectUri;
    private final String redirectPath;
    private final Activity activity;
    private final OAuthWebViewClient webViewClient = new OAuthWebViewClient();
    private WebView webView;
    private ImageView closeButton;
    private FrameLayout contentFrame;
    private ProgressDialog progressDialog;

    /**
     * setLoading(false) sets this before closing the progress dialog, so that dialog's dismiss
     * listener can tell the programmatic close from a user dismissal, which cancels the whole
     * flow.
     */
    private boolean dismissedProgrammatically;

    public OAuthDialog(Activity ac, String url, String redirectPath, DialogListener
            listener) {
        super(ac, 16973840);
        activity = ac;
        this.url = url;
        this.listener = listener;
        // Every intercepted URL must start with this base URL, and redirectPath is then checked as
        // a second, separate prefix.
        redirectUri = com.garlemex.sdk.network.utils.NetworkUtils.getBaseUrl();
        this.redirectPath = redirectPath;
    }

    /**
     * Gets the listener.
     *
     * @return the listener
     */
    public DialogListener getListener() {
        return listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        contentFrame = (FrameLayout) findViewById(android.R.id.content);
        // Without the content frame there is nowhere to attach views, so setup stops here and
        // progressDialog stays null, which turns setLoading into a no-op.
        if (contentFrame == null) return;

        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal not made by setLoading, such as the back key on the progress dialog,
                // closes this dialog and is reported as a cancel.
                if (!dismissedProgrammatically) {
                    dismiss();
                    listener.onCancel();
                }
            }
        });

        Drawable closeDrawable;
        // Context.getDrawable(int) is only available from Lollipop, so older versions go through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            closeDrawable = getContext().getDrawable(R.drawable._dz_dialog_close);
        } else {
            closeDrawable = getContext().getResources().getDrawable(R.drawable._dz_dialog_close);
        }
        // Falls back to an empty shape so closeButton.getDrawable() below is never null.
        if (closeDrawable == null) {
            closeDrawable = new ShapeDrawable();
        }

        closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(closeDrawable);
        // The button stays hidden until setLoading(false) runs after the first page finishes.
        closeButton.setVisibility(View.INVISIBLE);

        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Never allow mixed content: an insecure resource could read the credentials
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Loading starts before the view is attached, and onPageStarted in the client shows the
        // progress dialog meanwhile.
        webView.loadUrl(url);
        webView.setLayoutParams(fullScreenParams);
        webView.setVisibility(View.INVISIBLE);

        contentFrame.addView(webView);

        // Half the close icon's width becomes the WebView's margin on every side, so a 48-pixel
        // icon leaves a 24-pixel border for the button, which is added afterwards and so drawn
        // above the WebView.
        final int closeButtonSize = closeButton.getDrawable().getIntrinsicWidth() / 2;
        // The cast holds because the params just set are FrameLayout.LayoutParams, a
        // MarginLayoutParams subclass.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView
                .getLayoutParams();
        params.bottomMargin = closeButtonSize;
        params.topMargin = closeButtonSize;
        params.leftMargin = closeButtonSize;
        params.rightMargin = closeButtonSize;

        webView.setLayoutParams(params);

        contentFrame.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Cancelling this dialog itself, for example with the back key, reports onCancel to the
        // listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    @Override
    public void dismiss() {
        // Passing false here closes the progress dialog through the programmatic path, so its
        // dismiss listener does not report a second cancel.
        setLoading(false);
        super.dismiss();
    }

    /**
     * If set to true, show a loading dialog.
     */
    void setLoading(boolean loading) {
        // progressDialog is null when onCreate has not run or stopped early.
        if (progressDialog == null)
            return;

        if (loading) {
            progressDialog.show();
        } else {
            // Any exception from closing the progress dialog is ignored so the views below are
            // still revealed.
            try {
                dismissedProgrammatically = true;
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            // This runs on every page finish and attaches the same click behaviour to the close
            // button each time.
            if (contentFrame != null && webView != null && closeButton != null) {
                contentFrame.setBackgroundColor(Color.TRANSPARENT);
                webView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onCancel();
                    }
                });
            }
        }
    }

    private final class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load the URL itself, and returning true means it
            // was handled here and is never loaded.
            if (url.startsWith("https://connect.garlemex.com/")) {
                // Let the webView display it
                return false;
            }

            // A fixed list of external login page prefixes is also allowed to load inside the
            // WebView.
            if (url.startsWith("https://www.facebook.com/") ||
                    url.startsWith("https://m.facebook.com/") ||
                    url.startsWith("https://lm.facebook.com/") ||
                    url.startsWith("http://www.garlemex.com/facebook.php?") ||
                    url.startsWith("https://www.garlemex.com/facebook.php?") ||
                    url.startsWith("http://www.garlemex.com/lightbox/facebook") ||
                    url.startsWith("https://www.garlemex.com/lightbox/facebook")) {

                // Let the webView open the Facebook Authentication page.
                return false;
            }
            // The base URL is checked before the redirect path, so a URL outside both allowlists
            // and the base URL is reported as "Unexpected URL".
            if (!url.startsWith(redirectUri)) {
                getListener().onException(new DialogError("Unexpected URL", -1, url));
                dismiss();
                return true;
            }
            // This is a startsWith on the whole URL, so redirectPath must hold the full prefix
            // including scheme and host, not a bare path.
            if (!url.startsWith(redirectPath)) {
                getListener().onException(new DialogError("Invalid Oauth URL", -1, url));
                dismiss();
                return true;
            }
            Bundle values = com.garlemex.sdk.network.utils.NetworkUtils.parseUrlParams(url);

            // The keys error, error_type and error_reason are tried in that order, and the first
            // non-null one wins; a redirect carrying only error_reason=user_denied ends as
            // UNKNOWN_FAILURE with "user_denied".
            String error = values.getString("error");
            if (error == null) {
                error = values.getString("error_type");
            }

            if (error == null) {
                error = values.getString("error_reason");
            }

            // With no error key at all, the whole parameter bundle goes to onComplete.
            if (error == null) {
                getListener().onComplete(values);
            } else if ("access_denied".equals(error) || "OAuthAccessDeniedException".equals(error)) {
                getListener().onException(OAUTH_FAILURE.toError());
            } else {
                getListener().onException(UNKNOWN_FAILURE.toError(error));
            }

            // Every redirect URL reaching here returns true, so the WebView never loads it.
            dismiss();
            return true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.w("OAuthDlg", "onReceivedError : " + errorCode + " / " + description);

            // Ignore some error codes
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                // Unsupported-scheme errors leave the dialog open and make no listener call.
                return;
            }

            getListener().onException(new DialogError(description, errorCode, failingUrl));
            dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.w("OAuthDlg", "onReceivedSslError : " + error);
            // The default WebViewClient handling cancels the load; the primary error code is then
            // formatted into the ssl_error_message string for the listener.
            super.onReceivedSslError(view, handler, error);

            getListener().onException(new DialogError(String.format(view.getResources()
                    .getString(R.string.ssl_error_message), error.getPrimaryError()), WebViewClient
                    .ERROR_FAILED_SSL_HANDSHAKE, error.getUrl()));
            dismiss();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the progress dialog, and each finish hides it and reveals the
            // content.
            setLoading(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setLoading(false);
            super.onPageFinished(view, url);
        }

    }

}
