/*
 * Exercises the entry points of BeautyMainActivity. The camera button needs CAMERA and then
 * READ_EXTERNAL_STORAGE before it starts a capture. The gallery button starts an ACTION_PICK whose
 * Uri must be resolved to a path through FakeMediaStore, and the preview button needs storage
 * before it opens the gallery grid. An accepted photo ends in a MainEditor intent with an
 * imagePath extra, while a rejected pick shows a toast instead. The last test checks what
 * destroying the activity removes from disk and from the media store.
 */
package com.cynotro.beauty.youcambeautymakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cynotro.beauty.youcambeautymakeup.act.BeautyMainActivity;
import com.cynotro.beauty.youcambeautymakeup.imageedit.Gallery_GridActivity;
import com.cynotro.beauty.youcambeautymakeup.util.MainEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.FileConstants;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity, already
     * created, started and resumed by setup().
     */
    private final ActivityController<BeautyMainActivity> controller = Robolectric.buildActivity(BeautyMainActivity.class).setup();
    private final BeautyMainActivity main = controller.get();

    /**
     * Answers the last permission request: the request code must match, the permission is granted
     * in the shadow application, and a result of 0 (PERMISSION_GRANTED) is delivered by hand.
     */
    private void grant(String permission, int requestCode) {
        assertEquals(requestCode, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{0});
    }

    /**
     * Consumes the next started activity, expects it to be the editor, and returns the path it was
     * given.
     */
    private String editorPath() {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainEditor.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("imagePath");
    }

    /**
     * The pick result carries only a data Uri, so the activity must turn it into a path itself.
     */
    private void pick(String picked) {
        main.findViewById(R.id.img_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
    }

    @Test
    public void cameraPhotoOpensEditorAfterBothGrants() throws Exception {
        main.findViewById(R.id.img_camera).performClick();
        // The order matters: the storage request with code 20 is checked only after the camera
        // request with code 10 is answered.
        grant(CAMERA, 10);
        grant(STORAGE, 20);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        // The capture uses request code 15 and names its own output Uri. The test writes a JPEG
        // there in place of a camera.
        assertEquals(15, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestSupport.write(new File(output.getPath()), TestSupport.noise(8, 8), Bitmap.CompressFormat.JPEG);

        // No data Intent comes back, so the editor path must come from the EXTRA_OUTPUT Uri.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), editorPath());
    }

    @Test
    public void galleryPickOpensEditorWithTheDataPath() throws Exception {
        String png = TestSupport.write(new File(Environment.getExternalStorageDirectory(), "pick.png"),
                TestSupport.noise(8, 8), Bitmap.CompressFormat.PNG).getPath();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Id 7 in the picked Uri resolves to this PNG through the store's _data column.
        FakeMediaStore.register().rows.put(7L, png);
        pick("content://media/external/images/media/7");
        assertEquals(png, editorPath());
    }

    @Test
    public void unsupportedPicksShowToastAndOpenNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        FakeMediaStore store = FakeMediaStore.register();
        // Row 7 points at a GIF and row 8 has no path; both must be refused like the other two
        // picks.
        store.rows.put(7L, "/sdcard/anim.gif");
        store.rows.put(8L, null);
        // Row 9 does not exist, and no provider serves "elsewhere".
        for (String picked : new String[]{"content://media/external/images/media/7", "content://media/external/images/media/8",
                "content://media/external/images/media/9", "content://elsewhere/images/1"}) {
            // Cleared on each round, so the toast checked is the one from this pick.
            ShadowToast.reset();
            pick(picked);
            assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
            // The pick is still the newest activity started: no editor followed it.
            assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void previewOpensGalleryGridAfterStorageGrant() {
        main.findViewById(R.id.imagemyimg).performClick();
        // Request code 30 is the storage request made by the preview button.
        grant(STORAGE, 30);
        assertEquals(Gallery_GridActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyDeletesCacheFolderTempFileAndTheirMediaRows() throws Exception {
        // Three files that destroy must clean up: one under the save folder, known as an image
        // row; one under the output folder, known only as a "file" row; and the temp capture file.
        File indexed = TestSupport.write(new File(FileConstants.saveFolder, "temp.png"), TestSupport.noise(4, 4), Bitmap.CompressFormat.PNG);
        File notAnImageRow = TestSupport.write(new File(FileConstants.OUTPUT_FOLDER, "1.png"), TestSupport.noise(4, 4), Bitmap.CompressFormat.PNG);
        File temp = TestSupport.write(new File(FileConstants.tempFilePath), TestSupport.noise(4, 4), Bitmap.CompressFormat.JPEG);
        FakeMediaStore store = FakeMediaStore.register();
        store.rows.put(1L, indexed.getPath());
        // Row 2 sits in otherFiles, so only a delete through a "file" Uri can clear it.
        store.otherFiles.put(2L, notAnImageRow.getPath());

        controller.pause().stop().destroy();
        // The whole cache folder must be gone, not just emptied.
        assertFalse(new File(FileConstants.cacheDirPath).exists());
        assertFalse(temp.exists());
        assertTrue(store.rows.isEmpty());
        assertTrue(store.otherFiles.isEmpty());
    }
}
