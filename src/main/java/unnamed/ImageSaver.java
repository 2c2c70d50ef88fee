package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /**
     * Writes bitmap as a PNG named by the current milliseconds into folder and returns its path.
     * The path is returned even if writing fails; the failed file is then deleted.
     */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) {
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!written) {
                throw new IOException("Could not write " + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file.getPath();
    }
}
