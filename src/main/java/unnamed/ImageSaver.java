package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /**
     * Writes bitmap as a PNG named by the current milliseconds into folder and returns its path.
     * The path is returned even if writing fails.
     */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) {
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
