/*
 * Stand-in for the support library's one-shot pre-draw listener: runs the Runnable once at the
 * view's next pre-draw, then removes itself.
 */
package android.support.v4.a;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The listener removes itself before running the Runnable, so it runs once even if the Runnable
 * causes another draw; returning true lets the current draw go ahead.
 */
class y implements ViewTreeObserver.OnPreDrawListener {
    private final View view;
    private final Runnable runnable;

    private y(View view, Runnable runnable) {
        this.view = view;
        this.runnable = runnable;
    }

    static y a(View view, Runnable runnable) {
        y listener = new y(view, runnable);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        return listener;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        runnable.run();
        return true;
    }
}
