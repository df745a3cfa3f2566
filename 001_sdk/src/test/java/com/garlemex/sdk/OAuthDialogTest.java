/*
 * Robolectric test that opens the sign-in dialog in a test activity and checks that its web view
 * never allows mixed content, so an HTTPS page cannot load plain HTTP resources.
 */
package com.garlemex.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthDialogTest {

    @Test
    public void theSignInPageLoadsNoInsecureResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthDialog dialog = new OAuthDialog(activity, "https://connect.garlemex.com/oauth", "dzconnect://app/success", null);
        dialog.show();
        // The web view is read as the first child of the dialog's content frame, so moving it
        // elsewhere breaks this lookup.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }
}
