/*
 * Launch screen that only forwards the user: onCreate inflates the start layout, and a click on
 * its button starts BeautyMainActivity on top of this activity.
 */
package com.cynotro.beauty.youcambeautymakeup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynotro.beauty.youcambeautymakeup.act.BeautyMainActivity;

/**
 * The launcher: its start button opens the main screen.
 */
public class BeautyStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_start).setOnClickListener(new StartClickListener());
    }

    /**
     * The listener is an inner class so it can use BeautyStartActivity.this as the Intent's
     * context. This activity is never finished, so it stays on the back stack.
     */
    class StartClickListener implements View.OnClickListener {

        public void onClick(View view) {
            startActivity(new Intent(BeautyStartActivity.this, BeautyMainActivity.class));
        }
    }
}
