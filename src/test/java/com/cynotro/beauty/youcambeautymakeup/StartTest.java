/*
 * Follows the app from its launcher entry. The manifest's launch activity must be
 * BeautyStartActivity, and its start button must open BeautyMainActivity. Back on the main screen
 * must start BeautyStartActivity again, not merely finish.
 */
package com.cynotro.beauty.youcambeautymakeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cynotro.beauty.youcambeautymakeup.act.BeautyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToMainScreenAndBackReturns() throws Exception {
        // Takes the launch Intent from the package manager, so the test follows the manifest
        // instead of naming the first screen itself.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(BeautyStartActivity.class, start.getClass());

        start.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BeautyMainActivity.class.getName(), next.getComponent().getClassName());

        BeautyMainActivity main = Robolectric.buildActivity(BeautyMainActivity.class, next).setup().get();
        // The check is on the next started activity, so a back press that only finished would fail
        // it.
        main.onBackPressed();
        assertEquals(BeautyStartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
