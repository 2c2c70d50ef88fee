package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

/**
 * Applies a colour filter on the CPU by drawing the image through it.
 */
public class FilterProcessor {
    private ColorFilter filter;
    private Bitmap output;

    public FilterProcessor(Context context) {
    }

    public void setFilter(ColorFilter filter) {
        this.filter = filter;
    }

    /**
     * Prepares an output bitmap of the image's size.
     */
    public void setImage(Bitmap image) {
        output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public Bitmap getFilteredBitmap(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
