/*
 * Tests the teeth-whitening tool on a uniform yellowish 64x64 photo. A stroke on the top view
 * whitens the pixels along its path, the eraser restores the original under a later stroke, and in
 * zoom mode a stroke pans both image views instead. Done must write FileConstants.SAVE_PATH +
 * "temp.png" and return it with result code 500, and back must cancel. Whitening is judged by
 * brightness and yellowness scores rather than exact colors.
 */
package com.cynotro.beauty.youcambeautymakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.widget.ImageView;

import com.cynotro.beauty.youcambeautymakeup.act.BeautyTeethEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.FileConstants;

@RunWith(RobolectricTestRunner.class)
public class TeethToolTest {
    private static final int YELLOWISH = Color.rgb(200, 180, 90);

    private static BeautyTeethEditorActivity open() throws Exception {
        Bitmap teeth = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        teeth.eraseColor(YELLOWISH);
        String path = TestSupport.write(new File(Environment.getExternalStorageDirectory(), "teeth.png"),
                teeth, Bitmap.CompressFormat.PNG).getPath();
        return Robolectric.buildActivity(BeautyTeethEditorActivity.class, new Intent().putExtra("imagePath", path)).setup().get();
    }

    /**
     * Mean of red and green minus blue. For YELLOWISH (200,180,90) this gives 190 - 90 = 100; pure
     * white gives 0.
     */
    private static int yellow(int color) {
        return (Color.red(color) + Color.green(color)) / 2 - Color.blue(color);
    }

    /**
     * Sum of the channels: 470 for YELLOWISH and 765 for white.
     */
    private static int light(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void strokeRevealsWhitenedTeethAndDoneSavesThem() throws Exception {
        BeautyTeethEditorActivity tool = open();
        // Strokes along row 32 from x 12 to 52, given in photo pixels, which TestSupport maps to
        // view coordinates.
        TestSupport.stroke((ImageView) tool.findViewById(R.id.whittenimg1), 32, 12, 52);
        tool.findViewById(R.id.whittenteeth_done_btn).performClick();

        assertEquals(500, shadowOf(tool).getResultCode());
        assertEquals(FileConstants.SAVE_PATH + "temp.png", shadowOf(tool).getResultIntent().getData().getPath());
        Bitmap saved = BitmapFactory.decodeFile(FileConstants.SAVE_PATH + "temp.png");
        // x 20..43 lies inside the 12..52 stroke, so pixels near the stroke's ends are left out.
        // Row 4 is far from the stroke and must stay exactly as it was.
        for (int x = 20; x < 44; x++) {
            int whitened = saved.getPixel(x, 32);
            // With YELLOWISH's scores, these asserts require brightness above 500 and yellowness
            // below 80.
            assertTrue(light(whitened) > light(YELLOWISH) + 30);
            assertTrue(yellow(whitened) < yellow(YELLOWISH) - 20);
            assertEquals(YELLOWISH, saved.getPixel(x, 4));
        }
    }

    @Test
    public void eraseRevealsTheOriginalAndZoomPansBothLayers() throws Exception {
        BeautyTeethEditorActivity tool = open();
        ImageView drawLayer = tool.findViewById(R.id.whittenimg1);
        TestSupport.stroke(drawLayer, 32, 12, 52);
        // After the eraser button, this second stroke covers only x 30..34 of the whitened row.
        tool.findViewById(R.id.whitten_button_erasor_img).performClick();
        TestSupport.stroke(drawLayer, 32, 30, 34);

        // In zoom mode, the stroke below must change the image matrix instead of painting.
        tool.findViewById(R.id.whitten_button_zoom_img).performClick();
        Matrix before = new Matrix(drawLayer.getImageMatrix());
        TestSupport.stroke(drawLayer, 10, 10, 40);
        assertFalse(drawLayer.getImageMatrix().equals(before));
        // Both views must end up with the same matrix after the pan, so they stay aligned.
        assertEquals(drawLayer.getImageMatrix(), ((ImageView) tool.findViewById(R.id.whittenimg)).getImageMatrix());

        tool.findViewById(R.id.whittenteeth_done_btn).performClick();
        Bitmap saved = BitmapFactory.decodeFile(FileConstants.SAVE_PATH + "temp.png");
        // x 32 was erased, so the saved pixel must be exactly the original, while x 17 was only
        // whitened.
        assertEquals(YELLOWISH, saved.getPixel(32, 32));
        assertTrue(light(saved.getPixel(17, 32)) > light(YELLOWISH) + 30);
    }

    @Test
    public void backCancels() throws Exception {
        BeautyTeethEditorActivity tool = open();
        // Back must set RESULT_CANCELED and finish the tool.
        tool.findViewById(R.id.imageViewback).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
        assertTrue(tool.isFinishing());
    }
}
