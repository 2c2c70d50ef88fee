package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * The zoom view under the name that the teeth tool uses.
 */
public class TouchImageViewBase extends ZoomImageView {

    public TouchImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayBitmap(Bitmap bitmap, boolean reset, Matrix matrix) {
        showBitmap(bitmap, reset, matrix);
    }
}
