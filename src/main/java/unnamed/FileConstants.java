package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * The tools' working files live in a hidden cache folder under external storage, apart from the
 * share screen's public folder; the main screen deletes that folder when it is destroyed.
 */
public class FileConstants {
    public static final String cacheDirPath = Environment.getExternalStorageDirectory().getPath() + "/.beautycache";
    public static final String tempFilePath = cacheDirPath + "/temp.jpg";
    /** Where the blemish tool saves its results. */
    public static final String OUTPUT_FOLDER = cacheDirPath + "/blemish";
    /** Where the blur tool saves temp.png. */
    public static final String saveFolder = cacheDirPath + "/blur/";
    /** Where the teeth tool saves temp.png. */
    public static final String SAVE_PATH = cacheDirPath + "/teeth/";
    /** The photo that the editor hands to the share screen. */
    public static Bitmap sharedBitmap;
}
