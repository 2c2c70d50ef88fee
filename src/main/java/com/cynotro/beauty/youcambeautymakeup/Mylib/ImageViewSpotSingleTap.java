package com.cynotro.beauty.youcambeautymakeup.Mylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynotro.beauty.youcambeautymakeup.imageedit.ImageViewTouchAndDraw;

import java.util.ArrayList;

import unnamed.DisplayScaleType;

/**
 * The blemish tool's photo view. In DRAW mode a tap is reported in the photo's pixels; in IMAGE
 * mode touches pan and zoom. Blemish patches are drawn over the photo, each centred on its tap.
 */
public class ImageViewSpotSingleTap extends ImageViewTouchAndDraw {

    public interface OnSpotTapListener {
        void onSpotTap(float[] spot, float hf);
    }

    private OnSpotTapListener tapListener;
    /** While 0, taps are not reported. */
    private int brushSize = 0;
    private boolean patchesApplied = false;
    private ArrayList<Point> points = new ArrayList<>();
    private ArrayList<Bitmap> patchBitmaps = new ArrayList<>();
    /** Shown instead of the edited photo while not null. */
    private Bitmap original;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTapListener(OnSpotTapListener listener) {
        tapListener = listener;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setDisplayType(DisplayScaleType.DisplayType displayType) {
        if (displayType == DisplayScaleType.DisplayType.FIT_TO_SCREEN) {
            fitToView();
        }
    }

    /**
     * Keeps the patches and redraws. Applied patches are already part of the photo and are not drawn
     * again over it.
     */
    public void setPatches(boolean applied, ArrayList<Path> paths, ArrayList<Point> points,
                           ArrayList<Bitmap> patchBitmaps, ArrayList<Integer> brushSizes) {
        this.patchesApplied = applied;
        this.points = points;
        this.patchBitmaps = patchBitmaps;
        invalidate();
    }

    /**
     * Draws the patches into the shown photo, so that a snapshot of the view holds them.
     */
    public void applyPatches() {
        Bitmap photo = ((BitmapDrawable) getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        drawPatches(new Canvas(photo));
        setImageBitmap(photo);
    }

    public void showOriginal(boolean show, Bitmap bitmap) {
        original = show ? bitmap : null;
        invalidate();
    }

    private void drawPatches(Canvas canvas) {
        for (int i = 0; i < patchBitmaps.size(); i++) {
            Bitmap patch = patchBitmaps.get(i);
            Point point = points.get(i);
            canvas.drawBitmap(patch, point.x - patch.getWidth() / 2f, point.y - patch.getHeight() / 2f, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (original != null) {
            canvas.drawBitmap(original, getImageMatrix(), null);
            return;
        }
        super.onDraw(canvas);
        if (!patchesApplied) {
            canvas.save();
            canvas.concat(getImageMatrix());
            drawPatches(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawMode() == DrawMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && brushSize > 0 && tapListener != null) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            float[] spot = {event.getX(), event.getY()};
            inverse.mapPoints(spot);
            tapListener.onSpotTap(spot, getScale());
        }
        return true;
    }
}
