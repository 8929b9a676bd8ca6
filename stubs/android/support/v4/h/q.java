/* Stand-in for the support library's view-group helper: hands on to the framework's ViewGroup. */
package android.support.v4.h;

import android.view.ViewGroup;

public class q {

    /** Whether the group moves as one in a transition. */
    public static boolean a(ViewGroup group) {
        return group.isTransitionGroup();
    }
}
