package com.cynotro.beauty.youcambeautymakeup.imageedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.TouchImageViewBase;

/**
 * A zoom view with two modes: in IMAGE mode touches pan and zoom, in DRAW mode they are left to the
 * tool that listens to the view.
 */
public class ImageViewTouchAndDraw extends TouchImageViewBase {

    public enum DrawMode {
        IMAGE, DRAW
    }

    private DrawMode drawMode = DrawMode.DRAW;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return drawMode == DrawMode.IMAGE && super.onTouchEvent(event);
    }
}
