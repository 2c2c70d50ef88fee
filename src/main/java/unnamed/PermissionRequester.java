package unnamed;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionRequester {

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under requestCode.
     */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
