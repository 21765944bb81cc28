// Stand-in for support-v13's FragmentCompat (android.support.b.a.a) used by StoragePermissionHelper;
// it hands on to the framework Fragment's permission methods.
package android.support.b.a;

import android.app.Fragment;

public class a {
    /** Fragment.shouldShowRequestPermissionRationale. */
    public static boolean a(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    /** Fragment.requestPermissions. */
    public static void a(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
