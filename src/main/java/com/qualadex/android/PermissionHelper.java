/*
 * Checks and requests Android runtime permissions for a shared static list of permission names,
 * and reports their grant state. checkRuntimePermissions asks the system only for the permissions
 * not yet granted. The system later returns the results, which handleResults walks through by
 * index.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public abstract class PermissionHelper {

    public static final String PREFS_CHECKED_PERMISSIONS = "prefs_checked_permissions";
    private final static int RUNTIME_PERMISSION_REQUEST_CODE = 72;
    /**
     * All three public methods read this list, testing each name through hasGrantedPermission.
     */
    private static ArrayList<String> sPermissions = new ArrayList<>();

    public static void checkRuntimePermissions(@NonNull final Activity activity) {
        Debug.v();

        ArrayList<String> ungrantedPermissions = new ArrayList<>();

        // Check each permission to see if it has been granted.
        for (String permission : sPermissions) {
            if (!hasGrantedPermission(activity, permission)) {
                ungrantedPermissions.add(permission);
            }
        }

        // When every permission is already granted no request is made, so no dialog appears and no
        // result follows.
        if (ungrantedPermissions.size() > 0) {
            // Request only the ungranted permissions.
            ActivityCompat.requestPermissions(activity, ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), RUNTIME_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Builds text with <br> separators, for example "Permissions: <br> android.permission.CAMERA:
     * Granted" for one granted entry.
     */
    public static String getUserPermissionsSettings(@NonNull Context context) {
        StringBuilder stringBuilder = new StringBuilder("Permissions: ");
        for (String permission : sPermissions) {
            stringBuilder.append(String.format("<br> %s: %s", permission, hasGrantedPermission(context, permission) ? "Granted" : "Not Granted"));
        }
        return stringBuilder.toString();
    }

    /**
     * permissions and grantResults are read as parallel arrays indexed together. An empty
     * grantResults, as when a request is interrupted, does nothing.
     */
    public static void handleResults(String[] permissions, int[] grantResults) {
        // Loop through each permission and act on the result.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Debug.v("Permission granted.");
                switch (permissions[i]) {
                    default:
                        break;
                }
            } else {
                Debug.v("Permission denied.");
            }
        }
    }

    public static boolean hasGrantedPermission(@Nullable Context context, @Nullable String permission) {
        // A null context or permission short-circuits to false without calling ContextCompat.
        boolean granted = context != null && permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Debug.v("permission: %s, granted: %b", permission, granted);
        return granted;
    }
}
