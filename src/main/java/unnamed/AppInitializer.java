package unnamed;

import android.content.Context;

import java.io.File;

public class AppInitializer {

    /**
     * Creates the folders that the tools save into.
     */
    public static void init(Context context) {
        new File(FileConstants.OUTPUT_FOLDER).mkdirs();
        new File(FileConstants.saveFolder).mkdirs();
        new File(FileConstants.SAVE_PATH).mkdirs();
    }
}
