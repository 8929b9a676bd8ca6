/* Stand-in for the support library's view helper: hands on to the framework's View. */
package android.support.v4.h;

import android.view.View;

public class p {

    public static String e(View view) {
        return view.getTransitionName();
    }

    public static void a(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
