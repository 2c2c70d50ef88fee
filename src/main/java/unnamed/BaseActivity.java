package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens, so that they have the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
