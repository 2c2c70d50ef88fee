package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class MediaStoreCleaner {

    /**
     * Deletes the media-store rows whose _data is path. The Files table, which holds every media
     * type, exists from Honeycomb on; before that only the images table is searched.
     */
    public void remove(Context context, String path, int sdk) {
        Uri table = sdk >= Build.VERSION_CODES.HONEYCOMB
                ? MediaStore.Files.getContentUri("external")
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
    }
}
