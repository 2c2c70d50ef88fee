package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView drawn through its image matrix: a double tap zooms in twofold or back to the fit, a
 * drag pans and a pinch scales. setImageBitmap keeps the current matrix, so bitmaps of one size can
 * be swapped while touches are mapped through getImageMatrix().
 */
public class ZoomImageView extends ImageView {
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean fitPending = false;
    private float fitScale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Shows bitmap through matrix, or fitted and centred in the view when matrix is null and reset
     * is true. A fit asked for before layout is made once the view has its size.
     */
    public void showBitmap(Bitmap bitmap, boolean reset, Matrix matrix) {
        setImageBitmap(bitmap);
        if (matrix != null) {
            setImageMatrix(matrix);
        } else if (reset) {
            fitToView();
        }
    }

    protected void fitToView() {
        fitPending = true;
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitPending = false;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fitScale = getScale(matrix);
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (fitPending) {
            fitToView();
        }
    }

    /**
     * The current zoom: the horizontal scale of the image matrix.
     */
    public float getScale() {
        return getScale(getImageMatrix());
    }

    private static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void postMatrix(Matrix change) {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postConcat(change);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (getScale() > fitScale * 1.01f) {
                fitToView();
            } else {
                Matrix zoom = new Matrix();
                zoom.setScale(2f, 2f, e.getX(), e.getY());
                postMatrix(zoom);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Matrix pan = new Matrix();
            pan.setTranslate(-distanceX, -distanceY);
            postMatrix(pan);
            return true;
        }
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Matrix scale = new Matrix();
            scale.setScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            postMatrix(scale);
            return true;
        }
    }
}
