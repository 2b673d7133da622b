/*
 * Lazily created singleton for runtime permissions: it checks whether a permission is granted and
 * requests one from a fragment or an activity. Requests are made only on Android M (API 23) and
 * later; on older versions the request methods do nothing, since permissions there are granted at
 * install time.
 */
package lime.taxi.key.lib.ngui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import lime.taxi.key.lib.ngui.BaseFragment;
import lime.taxi.key.lib.ngui.ClientApplication;

public class PermissionHelper {

    /**
     * Initialized when the instance is created, so ClientApplication must already exist at the
     * first getInstance call.
     */
    private Context appContext = ClientApplication.getInstance().getApplicationContext();

/** ************************************* STATIC ******************************************* */

    private static PermissionHelper instance;

    /**
     * The first call creates the instance and later calls return the same one.
     */
    public static PermissionHelper getInstance() {
        if(instance == null) {
            instance = new PermissionHelper();
        }

        return instance;
    }

/** ************************************* PERMISSIONS ***************************************** */

    public boolean isPermissionGranted(Context context, String permission) {
        // Compares the check result with PERMISSION_GRANTED, so both denied results give false.
        return android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(BaseFragment baseFragment, String permission, int requestCode) {
       // The result arrives in the fragment's onRequestPermissionsResult with the given
       // requestCode.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
           baseFragment.requestPermissions(new String[]{permission}, requestCode);
    }

    public void requestPermission(Activity act, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            act.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
