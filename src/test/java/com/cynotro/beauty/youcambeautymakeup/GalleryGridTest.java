/*
 * Checks that the images the share screen saves are exactly the ones the gallery grid shows. Each
 * save starts from a noise bitmap of its own size (30x20 and 12x20), so images are compared by
 * width x height.
 */
package com.cynotro.beauty.youcambeautymakeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.cynotro.beauty.youcambeautymakeup.act.BeautyShareActivity;
import com.cynotro.beauty.youcambeautymakeup.imageedit.Gallery_GridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import unnamed.FileConstants;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    @Test
    public void gridShowsTheImagesThatShareSaved() {
        Set<String> saved = new HashSet<>();
        for (int width : new int[]{30, 12}) {
            FileConstants.sharedBitmap = TestSupport.noise(width, 20);
            Robolectric.buildActivity(BeautyShareActivity.class).setup().get().findViewById(R.id.iv_save).performClick();
            saved.add(width + "x20");
            // Robolectric's clock stands still unless advanced, so without this both saves would
            // run at the same instant.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }

        Gallery_GridActivity gallery = Robolectric.buildActivity(Gallery_GridActivity.class).setup().get();
        // Runs whatever the gallery posted to the main thread during setup before the grid's
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(2, grid.getChildCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Bitmap cell = TestSupport.shown(grid.getChildAt(i));
            shown.add(cell.getWidth() + "x" + cell.getHeight());
        }
        // Sets are compared, so the order of the cells does not matter.
        assertEquals(saved, shown);
    }
}
