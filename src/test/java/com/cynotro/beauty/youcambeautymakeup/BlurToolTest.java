/*
 * Robolectric tests of the blur tool on a 64 by 64 image of vertical stripes, each 4 pixels wide
 * and alternating black and white. Any blur shows up as a grey strictly between 0 and 255, and
 * untouched pixels must match the input exactly. The tests stroke the overlay, switch to the
 * eraser or zoom, move the seek bar, and check the result code together with saveFolder +
 * "temp.png".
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
import android.widget.SeekBar;

import com.cynotro.beauty.youcambeautymakeup.act.BeautyBlureditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.FileConstants;

@RunWith(RobolectricTestRunner.class)
public class BlurToolTest {
    private final Bitmap stripes = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    private String path;

    private BeautyBlureditorActivity open() throws Exception {
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // x / 4 % 2 alternates every 4 columns. Columns 0 to 3 are black and 4 to 7 are
                // white; for example, x = 5 gives 1 % 2 = 1, which is white.
                stripes.setPixel(x, y, x / 4 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        // The image is written as a lossless PNG, so pixels outside the stroke can be compared
        // exactly after the round trip.
        path = TestSupport.write(new File(Environment.getExternalStorageDirectory(), "stripes.png"),
                stripes, Bitmap.CompressFormat.PNG).getPath();
        return Robolectric.buildActivity(BeautyBlureditorActivity.class, new Intent().putExtra("imagePath", path)).setup().get();
    }

    @Test
    public void strokeRevealsTheBlurAndDoneSavesIt() throws Exception {
        BeautyBlureditorActivity tool = open();
        TestSupport.stroke((ImageView) tool.findViewById(R.id.blur_image1), 32, 12, 52);
        tool.findViewById(R.id.blur_done_btn).performClick();

        assertEquals(400, shadowOf(tool).getResultCode());
        assertEquals(FileConstants.saveFolder + "temp.png", shadowOf(tool).getResultIntent().getData().getPath());
        Bitmap saved = BitmapFactory.decodeFile(FileConstants.saveFolder + "temp.png");
        // The checks use x 20 to 43, well inside the stroke on row 32, so the soft ends of the
        // stroke do not affect them. The range 60 to 195 means black and white were mixed. Row 4
        // is never touched and must match the stripes exactly.
        for (int x = 20; x < 44; x++) {
            int grey = Color.red(saved.getPixel(x, 32));
            assertTrue("blurred at " + x + ": " + grey, grey > 60 && grey < 195);
            assertEquals(stripes.getPixel(x, 4), saved.getPixel(x, 4));
        }
    }

    @Test
    public void eraserRevealsTheOriginalAndZoomPansBothLayers() throws Exception {
        BeautyBlureditorActivity tool = open();
        ImageView overlay = tool.findViewById(R.id.blur_image1);
        TestSupport.stroke(overlay, 32, 12, 52);
        tool.findViewById(R.id.blur_eraser).performClick();
        // The second, shorter stroke erases around x 30 to 34. Pixel (32, 32) must therefore be
        // the original stripe, while x = 17 lies outside the erased part and stays blurred.
        TestSupport.stroke(overlay, 32, 30, 34);

        tool.findViewById(R.id.blur_zoom).performClick();
        // A copy keeps the values from before the drag to compare against.
        Matrix before = new Matrix(overlay.getImageMatrix());
        TestSupport.stroke(overlay, 10, 10, 40);
        assertFalse(overlay.getImageMatrix().equals(before));
        // Both layers must end up with equal matrices; otherwise the blur would no longer line up
        // with the photo underneath.
        assertEquals(overlay.getImageMatrix(), ((ImageView) tool.findViewById(R.id.blur_image)).getImageMatrix());

        tool.findViewById(R.id.blur_done_btn).performClick();
        Bitmap saved = BitmapFactory.decodeFile(FileConstants.saveFolder + "temp.png");
        assertEquals(stripes.getPixel(32, 32), saved.getPixel(32, 32));
        int grey = Color.red(saved.getPixel(17, 32));
        assertTrue("still blurred: " + grey, grey > 60 && grey < 195);
    }

    @Test
    public void doneWithoutTouchCancelsWithTheInputPath() throws Exception {
        BeautyBlureditorActivity tool = open();
        tool.findViewById(R.id.blur_done_btn).performClick();
        // Done without any stroke returns RESULT_CANCELED together with the input path. MainEditor
        // accepts only 300, 400 or 500, so it keeps its current photo.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
        assertEquals(path, shadowOf(tool).getResultIntent().getData().getPath());
    }

    @Test
    public void releasingTheSeekBarBlursAgainWithItsRadius() throws Exception {
        BeautyBlureditorActivity tool = open();
        ImageView blurLayer = tool.findViewById(R.id.blur_image);
        // This layer shows the blur made at the seek bar's starting radius, which the comment
        // below gives as 70.
        Bitmap radius70 = TestSupport.shown(blurLayer);
        SeekBar seekBar = tool.findViewById(R.id.blur_seekbar);
        seekBar.setProgress(1);
        // setProgress from code does not start or stop tracking, so the test calls the stop
        // callback itself to trigger the new blur.
        tool.onStopTrackingTouch(seekBar);
        Bitmap radius1 = TestSupport.shown(blurLayer);
        assertFalse(radius1.sameAs(radius70));
        // A radius of 1 keeps the stripes apart; 70 spreads them into one grey.
        assertTrue(Color.red(radius1.getPixel(1, 32)) < Color.red(radius1.getPixel(5, 32)) - 60);
        assertTrue(Math.abs(Color.red(radius70.getPixel(1, 32)) - Color.red(radius70.getPixel(5, 32))) < 30);
    }
}
