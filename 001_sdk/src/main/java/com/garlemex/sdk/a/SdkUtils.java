package com.garlemex.sdk.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Various utilities useful throughout the code.
 *
 */
public final class SdkUtils {

    /* UTF-8 charset. */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Builds the Deezer SDK User-Agent string.
     *
     * @param context used to read locale info. If {@code null} the default locale will be used.
     * @param appId the App ID of the client app
     * @return a User-Agent string with some info about the client.
     */
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    public static String buildUserAgent(final Context context, final String appId) {
        final String userAgentFormat =
            "DeezerSDK/%s (Android; %s; %s; %s; app:%s) %s %s";

        // 1. OS Version
        final String version = Build.VERSION.RELEASE;
        // 2. form factor
        final String ui;
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            final boolean isTablet = context != null
                    && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
            ui = (context == null)
                    ? "Unknown"
                    : isTablet ? "Tablet" : "Mobile";
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ui = "Tablet";
        } else {
            ui = "Mobile";
        }
        // 3. Language
        final Locale locale;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        } else {
            locale = Locale.getDefault();
        }
        final String lang = locale.getLanguage();
        // 4. SDK version
        final String sdkVersion = "";

        return String.format(Locale.US, userAgentFormat,
                sdkVersion,
                version,
                ui,
                lang,
                appId,
                Build.MANUFACTURER,
                Build.MODEL
                );
    }

    /**
     * Checks that the caller has been granted a permission
     * If not, opens an alert dialog informing the user
     *
     * @param context the {@link Context} to current context
     * @param permission the permission to test
     * @return true if the permission is granted, false otherwise
     */
    public static boolean checkPermission(final Context context, final String permission) {
        final boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager
                .PERMISSION_GRANTED;

        if (!granted) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Missing permission");
            builder.setMessage(String.format(Locale.US,
                    "An action cannot be performed because the application is missing the " +
                    "following permission : %s", permission));

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        return granted;
    }

}
