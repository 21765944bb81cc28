/*
 * Checks the external storage read permission for a fragment and, when it is missing, chooses how
 * to ask: a direct request the first time, a dialog pointing to the app's settings screen after
 * that, or a rationale dialog whose button repeats the request. ensureReadPermission returns true
 * only when the permission is already granted. Otherwise it returns false, and any grant arrives
 * later through the fragment's permission result. Dialogs are built on MyApplicationUtils'
 * currentActivity, which must be set before calling.
 */
package com.quavozo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.quavozo.R;

public final class StoragePermissionHelper {

    public enum StoragePermission {

        /**
         * toString returns the manifest permission string, which is what the permission calls
         * below are given.
         */
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, 0),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);

        private String permissionName;
        private int code;

        StoragePermission(String permissionName, int code) {

            this.permissionName = permissionName;
            this.code = code;
        }

        @Override
        public String toString() {
            return permissionName;
        }
    }

    /**
     * Passed to requestPermissions and handed back with the result, so the fragment's handler must
     * match on it.
     */
    public static int readRequestCode = 1;
    public static int writeRequestCode = 1;

    public Fragment fragment;
    public Context context;

    Activity activity;
    int rootLayoutId;

    private StoragePermissionHelper(Activity a, Fragment f) {
        // The permission check uses the application context, while dialogs use currentActivity
        // rather than this activity.
        this.context = a.getApplicationContext();
        this.fragment = f;
        this.activity = a;
        this.rootLayoutId = R.id.layout_root_custom_scan;
    }

    public static StoragePermissionHelper create(Activity a, Fragment f) {
        return new StoragePermissionHelper(a, f);
    }

    public Boolean ensureReadPermission() {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user has chosen not to be asked again; the stored first-time flag tells these cases
        // apart.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, StoragePermission.READ_EXTERNAL_STORAGE.toString()) != PackageManager.PERMISSION_GRANTED) {
            if (!android.support.v13.app.FragmentCompat.shouldShowRequestPermissionRationale(fragment, StoragePermission.READ_EXTERNAL_STORAGE.toString())) {
                SharedPreferences settings = SettingsManager.getInstance().getPrefs(context);
                // Defaults to true, so a fresh install takes the direct request path.
                if (settings.getBoolean(context.getString(R.string.isFirstTimeReadStoragePermission), true)) {
                    // You can directly ask for the permission.
                    android.support.v13.app.FragmentCompat.requestPermissions(fragment,
                            new String[]{StoragePermission.READ_EXTERNAL_STORAGE.toString()},
                            readRequestCode);

                    // Cleared as soon as the request is made, so every later denial without a
                    // rationale leads to the settings dialog.
                    SettingsManager.getInstance().putBoolean(context, context.getString(R.string.isFirstTimeReadStoragePermission), false);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyApplicationUtils.getInstance().currentActivity);
                    builder.setTitle(R.string.request_permission).setMessage(R.string.grant_from_settings);
                    builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens the app's details screen in system settings, where the user
                            // can grant the permission by hand.
                            i.setData(Uri.fromParts(context.getString(R.string.pa), MyApplicationUtils.getInstance().currentActivity.getPackageName(), null));
                            MyApplicationUtils.getInstance().currentActivity.startActivityForResult(i, 1);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            } else {
                // The rationale case: the user has denied before, so a toast and a dialog explain
                // the need, and Grant requests it again.
                Toast.makeText(context, R.string.cannot_scan_file, Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyApplicationUtils.getInstance().currentActivity);
                builder.setTitle(R.string.request_permission).setMessage(R.string.grant_permission);
                builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        android.support.v13.app.FragmentCompat.requestPermissions(fragment,
                                new String[]{StoragePermission.READ_EXTERNAL_STORAGE.toString()},
                                readRequestCode);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                // Returns false at once; the dialog's outcome does not change this result.
                return false;
            }
            return false;
        } else {
            return true;
        }
    }

}
