/*
 * Stand-in for the support library's AppCompatActivity, under its obfuscated member names: an
 * Activity whose g() hands on to the framework's ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    public a g() {
        return new a(getActionBar());
    }

    /** Stand-in for the support ActionBar. */
    public static class a {
        private final ActionBar actionBar;

        a(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        /** Shows the up arrow. */
        public void a(boolean showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
