/*
 * Calls the helpers that u passes on to an anonymous subclass with no-op overrides, using real
 * Robolectric views. The tests build small trees with view and group, then check collecting and
 * clearing names, finding named visible views, on-screen bounds, which views count as
 * transitioning, and names swapped until the next pre-draw.
 */
package android.support.v4.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionHelpersTest {
    Activity activity = Robolectric.setupActivity(Activity.class);

    /** The caller's part: a subclass whose transitions do nothing. */
    u helper = new u() {
        public void a(Object transition, View view) {}
        public void a(Object transition, View view, ArrayList<View> views) {}
        public boolean a(Object transition) { return false; }
        public void a(Object transition, Object enter, ArrayList<View> entering, Object exit, ArrayList<View> exiting, Object shared, ArrayList<View> sharedElements) {}
        public Object a(Object transition1, Object transition2, Object transition3) { return null; }
        public Object b(Object transition) { return null; }
        public Object c(Object transition) { return null; }
        public void b(Object transition, View view) {}
        public void a(ViewGroup sceneRoot, Object transition) {}
        public void a(Object transition, Rect epicenter) {}
        public void a(Object transition, ArrayList<View> views) {}
        public void a(Object transition, ArrayList<View> oldTargets, ArrayList<View> newTargets) {}
        public Object b(Object transition1, Object transition2, Object transition3) { return null; }
        public void b(Object transition, View view, ArrayList<View> views) {}
        public void b(Object transition, ArrayList<View> oldTargets, ArrayList<View> newTargets) {}
        public void c(Object transition, View view) {}
    };

    View view(String name) {
        View view = new View(activity);
        view.setTransitionName(name);
        return view;
    }

    FrameLayout group(View... children) {
        FrameLayout group = new FrameLayout(activity);
        for (View child : children) group.addView(child);
        return group;
    }

    @Test
    public void namesAreCollectedAndClearedFoundAmongVisibleViewsAndLookedUp() {
        View named = view("a");
        // Expected to return the names in list order, with null kept for the unnamed view, and to
        // clear the named view's name, as the next line checks.
        assertEquals(Arrays.asList("a", null), helper.a(new ArrayList<>(Arrays.asList(named, view(null)))));
        assertNull(named.getTransitionName());

        // INVISIBLE on the parent hides its named child, so only "shown" is expected; the root
        // itself has no name, hence exactly one entry.
        FrameLayout hidden = group(view("inside"));
        hidden.setVisibility(View.INVISIBLE);
        FrameLayout root = group(view("shown"), hidden);
        Map<String, View> found = new HashMap<>();
        helper.a(found, root);
        assertEquals(root.getChildAt(0), found.get("shown"));
        assertEquals(1, found.size());

        Map<String, String> overrides = new HashMap<>();
        overrides.put("out", "in");
        // The lookup goes from value to key: "in" is the value stored under "out", so it yields
        // "out", and a value no entry holds yields null.
        assertEquals("out", u.a(overrides, "in"));
        assertNull(u.a(overrides, "none"));
    }

    @Test
    public void boundsAreOnTheScreen() {
        View child = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 50);
        params.setMargins(20, 40, 0, 0);
        FrameLayout content = group();
        content.addView(child, params);
        activity.setContentView(content);
        // Measured and laid out by hand so the child has its size and position before the bounds
        // are read.
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 320, 400);

        int[] origin = new int[2];
        content.getLocationOnScreen(origin);
        Rect bounds = new Rect();
        helper.a(child, bounds);
        // Margins 20,40 and size 100x50 give 20,40 to 120,90 inside the root; adding the root's
        // screen origin means the helper is expected to report screen coordinates.
        assertEquals(new Rect(origin[0] + 20, origin[1] + 40, origin[0] + 120, origin[1] + 90), bounds);
    }

    @Test
    public void transitioningViewsKeepGroupsWholeAndCaptureAddsDescendantsOnce() {
        View leaf = view(null), inner = view(null), hidden = view(null);
        hidden.setVisibility(View.GONE);
        FrameLayout transitionGroup = group(view(null));
        transitionGroup.setTransitionGroup(true);
        ArrayList<View> views = new ArrayList<>();
        // Expected in tree order: leaf, then the transition group whole without its child, then
        // inner in place of its plain parent group; the GONE view is left out.
        helper.a(views, group(leaf, transitionGroup, group(inner), hidden));
        assertEquals(Arrays.asList(leaf, transitionGroup, inner), views);

        View a = view(null), b = view(null), d = view(null), e = view(null);
        FrameLayout c = group(d, e);
        List<View> captured = new ArrayList<>(Arrays.asList(a, b));
        // The repeated call must add nothing: the first appends c and then its children d and e,
        // and the second finds them already present.
        u.a(captured, c);
        u.a(captured, c);
        assertEquals(Arrays.asList(a, b, c, d, e), captured);
    }

    @Test
    public void namesMoveToTheIncomingViewsUntilTheNextPreDraw() {
        View out = view("x"), in = view("y");
        // out's name "x" is expected to move onto in, the incoming view listed against name "y",
        // while out is left unnamed.
        helper.a(out, new ArrayList<>(Arrays.asList(out)), new ArrayList<>(Arrays.asList(in)),
                new ArrayList<>(Arrays.asList("y")), Collections.singletonMap("x", "y"));
        assertNull(out.getTransitionName());
        assertEquals("x", in.getTransitionName());

        out.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals("x", out.getTransitionName());
        assertEquals("y", in.getTransitionName());
        // A name set after the first pre-draw survives the second, so the restore is expected to
        // run only once.
        out.setTransitionName("z");
        out.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals("z", out.getTransitionName());

        Map<String, String> overrides = Collections.singletonMap("key", "value");
        View byValue = view("value"), byKey = view("key");
        FrameLayout root = group();
        // Casting to View picks the other overload, since Java chooses by static type; after one
        // pre-draw, byValue is expected to carry the map's key and byKey its value.
        helper.a((View) root, new ArrayList<>(Arrays.asList(byValue)), overrides);
        helper.a(root, new ArrayList<>(Arrays.asList(byKey)), overrides);
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals("key", byValue.getTransitionName());
        assertEquals("value", byKey.getTransitionName());
    }
}
