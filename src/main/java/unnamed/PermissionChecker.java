package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    /**
     * Returns 0 (PERMISSION_GRANTED) when the app holds the permission.
     */
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
