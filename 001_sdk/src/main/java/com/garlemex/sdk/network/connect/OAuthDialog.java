package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.LinearLayout;

import com.garlemex.sdk.network.connect.event.DialogError;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.network.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen dialog that shows the OAuth page in a WebView. Each handled redirect gives the
 * listener one outcome: completion, an exception or a cancel. The web view and close button stay
 * hidden until the first page finishes loading.
 */
public final class OAuthDialog extends Dialog {

    private static final FrameLayout.LayoutParams FULL_SIZE_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    /**
     * Protocol of the redirection uri
     */
    private final String protocolPrefix;
    /**
     * Path of the redirection uri
     */
    private final String expectedPath;
    /** Authorization URL */
    private final String authUrl;
    /** In charge of sending result to observers */
    private final DialogListener listener;
    /** In charge of handling notification received while loading the url */
    private final OAuthWebViewClient webViewClient = new OAuthWebViewClient();

    /** Container of all views of the auth dialog */
    private FrameLayout contentFrame;
    /** View for the auth dialog */
    private WebView webView;
    /** Progress bar to be shown while loading */
    private ProgressDialog progressDialog;
    /** Close icon */
    private ImageView closeButton;
    /** Mean to check if we can close the loading dialog (true after initial loading) */
    private boolean loadingHidden;
    /** App activity context */
    private final Activity activity;

    public OAuthDialog(Activity activity, String authUrl, String expectedPath, DialogListener listener) {
        // The translucent, title-less theme lets the dialog cover the activity while only the
        // padded web view and close button are drawn.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.authUrl = authUrl;
        this.listener = listener;
        this.protocolPrefix = NetworkUtils.getBaseUrl();
        this.expectedPath = expectedPath;
    }

    /**
     * Returns the dialog listener
     * @return the dialog listener
     */
    final DialogListener getListener() {
        return listener;
    }

    /**
     * Update view for loading state
     * 
     * @param loading loading state
     */
    final void setLoading(boolean loading) {
        if (loading) {
            progressDialog.show();
        } else {
            try {
                // Set before the progress dialog is dismissed, so its dismiss listener sees a
                // programmatic close and does not report a cancel. It is never reset. After the
                // first page has loaded, closing a later progress dialog no longer cancels the
                // login.
                loadingHidden = true;
                // A failure here is ignored, so the web view and close button are still revealed.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            contentFrame.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the cancel listener, so the cancel is reported here
                    // explicitly.
                    OAuthDialog.this.dismiss();
                    listener.onCancel();
                }
            });
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup content of the dialogs
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentFrame = new FrameLayout(getContext());

        // setup loading state
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                // This only matters while the first page is loading. Dismissing the spinner then,
                // for example with the back key, closes the whole auth dialog and reports a
                // cancel.
                if (!loadingHidden) {
                    OAuthDialog.this.dismiss();
                    listener.onCancel();
                }
            }
        });

        // close icon
        Drawable closeIconDrawable = initializeCloseIcon();

        closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(closeIconDrawable);
        // Hidden until setLoading(false), so a half-loaded page never shows behind the spinner.
        closeButton.setVisibility(View.INVISIBLE);

        // new setup the web view
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_NEVER_ALLOW exists only from API 21. Older releases keep their default
            // behaviour.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Loading starts before the view is attached. onPageStarted shows the progress dialog
        // right away.
        webView.loadUrl(authUrl);
        webView.setLayoutParams(FULL_SIZE_PARAMS);
        webView.setVisibility(View.INVISIBLE);

        // Now bring them together
        ViewGroup.LayoutParams contentLayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Half the icon width, so the close button in the frame's top-left corner overlaps the web
        // view's corner. A 40px icon gives 20px padding on every side. The fallback ShapeDrawable
        // has intrinsic width -1, which gives 0.
        int margin = closeButton.getDrawable().getIntrinsicWidth() / 2;
        LinearLayout webViewContainer = new LinearLayout(getContext());
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(webView);
        contentFrame.addView(webViewContainer);
        contentFrame.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(contentFrame, contentLayout);

        OnCancelListener cancelListener = new OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                listener.onCancel();
            }
        };
        // The back key cancels the dialog. This forwards that cancel to the listener.
        this.setOnCancelListener(cancelListener);
    }

    /**
     * This method searches for a resource named <code>_dz_dialog_close</code> in the resources of the host application's
     * res folder. If it can not find such a resource it looks for for the same source in its own resource folder using
     * the correct dpi.
     * If there is no such resource it automaticly creates a close icon and uses this.
     *
     * @return the drawable for <code>_dz_dialog_close</code>
     */
    private Drawable initializeCloseIcon() {
        Drawable icon;
        // getIdentifier returns 0 when the host app has no drawable of that name.
        int resourceId = getContext().getResources().getIdentifier("_dz_dialog_close", "drawable",
                getContext().getPackageName());
        icon = (resourceId == 0) ? null : getContext().getResources().getDrawable(resourceId);
        if (icon == null) {
            InputStream is = null;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Density 1.0 gives 160 (mdpi), 1.5 gives 240 (hdpi) and 2.0 gives 320 (xhdpi). Above
            // 320 no suffix is added and plain "close.png" is used.
            int dpi = (int) Math.round(160 * displayMetrics.density);

            String name = "close";
            if (dpi <= 120) {
                name += "-ldpi";
            } else if (dpi <= 160) {
                name += "-mdpi";
            } else if (dpi <= 240) {
                name += "-hdpi";
            } else if (dpi <= 320) {
                name += "-xhdpi";
            }
            name += ".png";
            is = OAuthDialog.class.getResourceAsStream(name);
            icon = (is == null) ? null : new BitmapDrawable(getContext().getResources(), is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // The icon is already decoded.
                }
            }
        }
        if (icon == null) {
            // Last resort, so the caller always receives a non-null drawable.
            icon = new ShapeDrawable();
        }
        return icon;
    }

    @Override
    public final void dismiss() {
        // Runs first so loadingHidden is true before the progress dialog closes. Otherwise its
        // dismiss listener would call dismiss() again and report a cancel.
        setLoading(false);
        super.dismiss();
    }

    /**
     * Class for handling interaction with the WebView.
     */
    private final class OAuthWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // if the url is allowed we do not interfere => we load the url in the webview
            // currently the only authorized domains for web view are authentication provider
            // to specify an url it must starts with "https://connect.garlemex.com/"
            if (url.startsWith(DeezerConnect.AUTHORIZED_DOMAIN)) {
                // Returning false lets the WebView load the page itself.
                return false;
            }
            // only URLs starting with protocolPrefix can be the redirection
            else if (!url.startsWith(protocolPrefix)) {
                // A URL outside the auth domain that is not the redirect is reported as an error.
                // It is then offered to another app, and the dialog closes.
                DialogError error = new DialogError("Unexpected URL", -1, url);
                getListener().onException(error);

                try {
                    // If no app matches, the URL is dropped after the error report.
                    Intent ourPackage = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(ourPackage);
                } catch (final ActivityNotFoundException ex) {
                    // No applications can handle it, ignore
                }

                dismiss();
                return true;
            } else if (!url.startsWith(expectedPath)) {
                // The scheme matches but the path does not, so the URL is rejected without parsing
                // its parameters.
                DialogError error = new DialogError("Invalid Oauth URL", -1, url);
                getListener().onException(error);
                dismiss();
                return true;
            }
            // Error keys are checked in the order error, error_type, error_reason, and the first
            // present one decides the outcome. The bundle reaches onComplete only when all three
            // are absent.
            Bundle values = NetworkUtils.parseUrlParams(url);
            String error = values.getString("error");
            if (error == null) {
                error = values.getString("error_type");
            }
            if (error == null) {
                error = values.getString("error_reason");
            }
            if (error == null) {
                getListener().onComplete(values);
            } else if ("access_denied".equals(error) || "OAuthAccessDeniedException".equals(error)) {
                getListener().onException(new OAuthException());
            } else {
                getListener().onException(new DeezerError(error));
            }
            dismiss();
            // Every redirect branch closes the dialog and returns true, so the WebView never loads
            // the redirect URL itself.
            return true;
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w("OAuthDlg", "onReceivedError : " + errorCode + " / " + description);
            // Do not handle unsupported scheme errors
            if (errorCode == -10) {
                // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME. Such failures leave the dialog
                // open and notify no one.
                return;
            }
            listener.onException(new DialogError(description, errorCode, failingUrl));
            dismiss();
        }

        @Override
        public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            Log.w("OAuthDlg", "onReceivedSslError : " + error);
            // Cancelling stops the load instead of proceeding past the certificate problem.
            handler.cancel();
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // The spinner is shown on every navigation, not only the first.
            setLoading(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            setLoading(false);
            super.onPageFinished(view, url);
        }
    }
}
