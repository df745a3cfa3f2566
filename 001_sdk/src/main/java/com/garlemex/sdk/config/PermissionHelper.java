package com.garlemex.sdk.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Utility methods to assert we have all required permissions to perform operations in the SDK
 *
 */
public final class PermissionHelper {

  /**
   * Checks if a given permission is granted and prompt user if not
   * @param context the android context
   * @param packageName the permission name
   * @return <code>true</code> if the permission is granted
   *
   */
  public static boolean checkPermission(Context context, String packageName) {
    // checkCallingOrSelfPermission passes if either the calling process or this process holds the
    // permission.
    boolean permissionGranted =
        context.checkCallingOrSelfPermission(packageName) == PackageManager.PERMISSION_GRANTED;
    if (!permissionGranted) {
      // Showing the dialog does not wait for the user; false is still returned straight away.
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("Missing permission");
      builder.setMessage(String.format(Locale.US,
          "An action cannot be performed because the application is missing the following permission : %s",
          packageName));
      builder.create().show();
    }
    return permissionGranted;
  }

}
