package com.cynotro.beauty.youcambeautymakeup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Small photos for the tests, written as the camera or the gallery would leave them, and the
 * touches and looks of the views that show them.
 */
public class TestSupport {

    public static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    /** What the view draws on screen. */
    public static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drawn along row y of the shown photo, from x1 to x2 in the photo's pixels. */
    public static void stroke(ImageView view, float y, float x1, float x2) {
        float[] point = {x1, y};
        view.getImageMatrix().mapPoints(point);
        touch(view, MotionEvent.ACTION_DOWN, point[0], point[1]);
        for (float x = x1; x <= x2; x += 2) {
            point = new float[]{x, y};
            view.getImageMatrix().mapPoints(point);
            touch(view, MotionEvent.ACTION_MOVE, point[0], point[1]);
        }
        touch(view, MotionEvent.ACTION_UP, point[0], point[1]);
    }

    public static Bitmap noise(int width, int height) {
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        return bitmap;
    }

    public static File write(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 100, out);
        out.close();
        return file;
    }
}
