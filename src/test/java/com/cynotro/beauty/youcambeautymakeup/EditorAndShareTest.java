/*
 * Runs MainEditor and BeautyShareActivity under Robolectric. Each tool button must start its tool
 * with the current photo's path. A tool result with result code 400 must replace the shown photo,
 * and a cancelled result must leave it as it is. Next must hand the shown bitmap to the share
 * screen through the static FileConstants.sharedBitmap, which share() also sets directly. Save and
 * share are checked by decoding the files they write.
 */
package com.cynotro.beauty.youcambeautymakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.cynotro.beauty.youcambeautymakeup.act.BeautyBlureditorActivity;
import com.cynotro.beauty.youcambeautymakeup.act.BeautyShareActivity;
import com.cynotro.beauty.youcambeautymakeup.act.BeautyTeethEditorActivity;
import com.cynotro.beauty.youcambeautymakeup.util.MainEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.FileConstants;

@RunWith(RobolectricTestRunner.class)
public class EditorAndShareTest {

    /**
     * Writes a size-by-size PNG of seeded noise under the emulated external storage root. The two
     * photos differ in size (8 and 6), so a bitmap's width tells which file is shown.
     */
    private static File photo(String name, int size) throws Exception {
        return TestSupport.write(new File(Environment.getExternalStorageDirectory(), name),
                TestSupport.noise(size, size), Bitmap.CompressFormat.PNG);
    }

    /**
     * Clicks a tool button and checks that the newest activity started for a result is the
     * expected tool. It only peeks, so the caller still consumes that start. It returns the
     * imagePath extra the editor passed on.
     */
    private static String open(MainEditor editor, int button, Class<?> tool) {
        editor.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).peekNextStartedActivityForResult();
        assertEquals(tool.getName(), started.intent.getComponent().getClassName());
        return started.intent.getStringExtra("imagePath");
    }

    @Test
    public void toolResultBecomesThePhotoThatNextHandsToShare() throws Exception {
        File original = photo("original.png", 8);
        File blurred = photo("blurred.png", 6);
        MainEditor editor = Robolectric.buildActivity(MainEditor.class,
                new Intent().putExtra("imagePath", original.getPath())).setup().get();

        assertEquals(original.getPath(), open(editor, R.id.btn_blur, BeautyBlureditorActivity.class));
        ShadowActivity.IntentForResult blur = shadowOf(editor).getNextStartedActivityForResult();
        // Result code 400 with the blurred file's Uri must swap the shown photo, so its width goes
        // from 8 to 6.
        shadowOf(editor).receiveResult(blur.intent, 400, new Intent().setData(Uri.fromFile(blurred)));
        assertEquals(6, TestSupport.shown(editor.findViewById(R.id.editor_image)).getWidth());

        // The next tool must receive the blurred file, so the path the editor hands on follows the
        // last applied result.
        assertEquals(blurred.getPath(), open(editor, R.id.btn_whiten, BeautyTeethEditorActivity.class));
        ShadowActivity.IntentForResult teeth = shadowOf(editor).getNextStartedActivityForResult();
        // This cancelled result carries the original's Uri, yet the final width of 6 shows it was
        // not applied.
        shadowOf(editor).receiveResult(teeth.intent, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(original)));

        editor.findViewById(R.id.btn_next).performClick();
        assertEquals(BeautyShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // assertSame, not equals: the share screen must get the very bitmap object the editor
        // shows.
        assertSame(TestSupport.shown(editor.findViewById(R.id.editor_image)), FileConstants.sharedBitmap);
        assertEquals(6, FileConstants.sharedBitmap.getWidth());
    }

    /**
     * The 20x20 ARGB_8888 bitmap starts fully transparent, so its only opaque pixels are the red
     * block at x 5..9, y 3..6. That block is 5 wide and 4 tall, the size the save test expects.
     */
    private static BeautyShareActivity share() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int y = 3; y <= 6; y++) {
            for (int x = 5; x <= 9; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        // No Intent extra is passed, so the bitmap reaches BeautyShareActivity only through this
        // static field.
        FileConstants.sharedBitmap = bitmap;
        return Robolectric.buildActivity(BeautyShareActivity.class).setup().get();
    }

    @Test
    public void saveWritesPngCroppedToItsOpaquePart() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "BeautyEditor");
        // A plain file takes the output folder's name, so the first save cannot use that folder;
        // no toast and saved still false are expected.
        assertTrue(folder.createNewFile());
        BeautyShareActivity share = share();
        share.findViewById(R.id.iv_save).performClick();
        assertNull("a file holds the folder's name: nothing is saved", ShadowToast.getTextOfLatestToast());
        assertFalse(share.saved);

        // Once the blocking file is gone, the same activity must save on the next click.
        assertTrue(folder.delete());
        share.findViewById(R.id.iv_save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // 5x4 is the opaque block's extent, and pixel (0,0) of the crop is source pixel (5,3),
        // which is red.
        assertEquals(5, png.getWidth());
        assertEquals(4, png.getHeight());
        assertEquals(Color.RED, png.getPixel(0, 0));
    }

    @Test
    public void shareSendsTheCachedPngThroughTheFileProvider() {
        BeautyShareActivity share = share();
        share.findViewById(R.id.iv_share).performClick();
        // Share writes the whole uncropped bitmap to the app cache: width 20, against 5 for the
        // saved file.
        File cached = new File(share.getCacheDir(), "BeautyEditor/image.png");
        assertEquals(20, BitmapFactory.decodeFile(cached.getPath()).getWidth());

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // A content Uri under the package's own authority shows that the file goes out through a
        // FileProvider and not as a file Uri.
        assertEquals(share.getPackageName(), stream.getAuthority());
    }
}
