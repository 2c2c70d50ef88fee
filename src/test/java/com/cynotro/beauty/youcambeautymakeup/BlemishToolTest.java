/*
 * Robolectric tests that drive the blemish tool through its views and check auto denoising, manual
 * patches, the zoom toggle, the before/after compare, undo, and the result of Done. Most tests
 * write a 48 by 48 noise PNG to external storage and pass its path in the "imagePath" extra.
 * Assertions compare whole rendered bitmaps or single pixels at the tap point (24, 24).
 */
package com.cynotro.beauty.youcambeautymakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cynotro.beauty.youcambeautymakeup.act.AutoBeautyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.FileConstants;

@RunWith(RobolectricTestRunner.class)
public class BlemishToolTest {

    private static AutoBeautyActivity open(String path) {
        return Robolectric.buildActivity(AutoBeautyActivity.class, new Intent().putExtra("imagePath", path)).setup().get();
    }

    private static AutoBeautyActivity openNoisyPhoto() throws Exception {
        return open(TestSupport.write(new File(Environment.getExternalStorageDirectory(), "face.png"),
                TestSupport.noise(48, 48), Bitmap.CompressFormat.PNG).getPath());
    }

    @Test
    public void autoDenoisesManualPatchesAtTapsUndoCompareAndDoneReturnsTheSavedPhoto() throws Exception {
        // Runs AsyncTask background work on the calling thread, so the auto denoise started by the
        // click completes before the click returns; the idle below then runs what it posted to the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AutoBeautyActivity tool = openNoisyPhoto();
        View photo = tool.findViewById(R.id.faceDetection);
        Bitmap noisy = TestSupport.shown(photo);
        tool.findViewById(R.id.txtAuto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The auto result must differ from the noisy input; the test does not check how it
        // differs.
        assertFalse(TestSupport.shown(photo).sameAs(noisy));

        tool.findViewById(R.id.txtManual).performClick();
        Bitmap denoised = TestSupport.render(photo);
        // The first click turns zoom on and the tap is expected to add no patch; the second click
        // turns zoom off again.
        tool.findViewById(R.id.zoomView).performClick();
        TestSupport.touch(photo, MotionEvent.ACTION_DOWN, 24, 24);
        assertTrue("zoom on: a tap adds no patch", TestSupport.render(photo).sameAs(denoised));
        tool.findViewById(R.id.zoomView).performClick();
        TestSupport.touch(photo, MotionEvent.ACTION_DOWN, 24, 24);
        Bitmap patched = TestSupport.render(photo);
        // Only the pixel at the tap is compared, because a patch changes that area and nothing
        // else is asserted.
        assertNotEquals(denoised.getPixel(24, 24), patched.getPixel(24, 24));

        View compare = tool.findViewById(R.id.beforeAfterLayout);
        // Compare works only while pressed. DOWN must show the original noisy photo rather than
        // the denoised one, and UP must bring back the patched view.
        TestSupport.touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(TestSupport.render(photo).sameAs(noisy));
        TestSupport.touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(TestSupport.render(photo).sameAs(patched));

        tool.findViewById(R.id.undoLayout).performClick();
        // Undo removes the single patch and restores exactly the denoised render.
        assertTrue(TestSupport.render(photo).sameAs(denoised));

        // Calls the tap callback directly with photo coordinates (24, 24) and a scale of 1. This
        // adds back the same patch, so the saved file can be compared with the earlier patched
        // render.
        tool.onSpotTap(new float[]{24, 24}, 1f);
        tool.findViewById(R.id.blemishDone).performClick();
        // 300 is the result code that MainEditor accepts from this tool.
        assertEquals(300, shadowOf(tool).getResultCode());
        File saved = new File(shadowOf(tool).getResultIntent().getData().getPath());
        assertEquals(new File(FileConstants.OUTPUT_FOLDER), saved.getParentFile());
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(patched));
        assertTrue(tool.isFinishing());
    }

    @Test
    public void tapOutsideThePhotoAddsNoPatchAndLaterPatchesLandAtTheirTaps() throws Exception {
        AutoBeautyActivity tool = openNoisyPhoto();
        View photo = tool.findViewById(R.id.faceDetection);
        tool.findViewById(R.id.txtManual).performClick();
        Bitmap before = TestSupport.render(photo);
        // x = -30 lies left of the 48-pixel-wide photo, so this tap must leave the render
        // unchanged.
        tool.onSpotTap(new float[]{-30, 10}, 1f);
        assertTrue(TestSupport.render(photo).sameAs(before));
        tool.onSpotTap(new float[]{24, 24}, 1f);
        assertNotEquals(before.getPixel(24, 24), TestSupport.render(photo).getPixel(24, 24));
    }

    @Test
    public void doneThatCannotWriteThePhotoReturnsNoResult() throws Exception {
        // The folder's path is fixed for the whole run, so earlier tests may have left it.
        File folder = new File(FileConstants.OUTPUT_FOLDER);
        // The parent folder must exist, or createNewFile below would throw instead of creating the
        // blocking file.
        folder.getParentFile().mkdirs();
        // File.delete fails on a non-empty directory, so any files left inside are removed first.
        for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
            old.delete();
        }
        folder.delete();
        // A plain file where the output folder should be makes the save fail, whether the tool
        // creates folders or not.
        assertTrue("a file holds the folder's name", folder.createNewFile());
        AutoBeautyActivity tool = openNoisyPhoto();
        tool.findViewById(R.id.blemishDone).performClick();
        // The file is deleted before the result assertions, so later tests get a clean path even
        // if those assertions fail.
        assertTrue(folder.delete());
        // A failed save must set no result and keep the tool open.
        assertNull(shadowOf(tool).getResultIntent());
        assertFalse(tool.isFinishing());
    }

    @Test
    public void pathThatNamesNoImageShowsToastAndFinishes() {
        AutoBeautyActivity tool = open(new File(Environment.getExternalStorageDirectory(), "missing.png").getPath());
        // The expected toast text ends with a space, and the comparison is exact.
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(tool.isFinishing());
    }
}
