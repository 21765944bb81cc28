// Stand-in for support-v13's FragmentCompat (android.support.v13.app.FragmentCompat) used by
// StoragePermissionHelper; it hands on to the framework Fragment's permission methods.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
