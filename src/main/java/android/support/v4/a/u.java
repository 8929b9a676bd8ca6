/*
 * Abstract helper whose concrete methods walk Android view trees alongside abstract operations on
 * untyped Objects that subclasses supply. It gathers views pre-order into a name map or
 * breadth-first into a list, and reads and writes a per-view string through p.e and p.a. Some
 * methods change those strings at once and then pass y.a a Runnable that writes saved or mapped
 * values back, using the same lists and map the caller passed in.
 */
package android.support.v4.a;

import android.graphics.Rect;
import android.support.v4.h.p;
import android.support.v4.h.q;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class u
{
  // Collects the transition names of the views and clears them on the views.
  ArrayList<String> a(ArrayList<View> views)
  {
    ArrayList<String> names = new ArrayList<>();
    int count = views.size();
    for (int j = 0; j < count; j++)
    {
      View view = views.get(j);
      names.add(p.e(view));
      p.a(view, null);
    }
    return names;
  }
  
  public abstract void a(Object transition, View view);
  
  public abstract void a(Object transition, View view, ArrayList<View> views);
  
  /**
   * A view that is not VISIBLE is skipped along with its whole subtree. If two views carry the
   * same name, the one visited later replaces the earlier entry.
   */
  void a(Map<String, View> namedViews, View view)
  {
    if (view.getVisibility() == View.VISIBLE)
    {
      String name = p.e(view);
      if (name != null) {
        namedViews.put(name, view);
      }
      if (view instanceof ViewGroup)
      {
        ViewGroup group = (ViewGroup)view;
        int count = group.getChildCount();
        for (int j = 0; j < count; j++) {
          a(namedViews, group.getChildAt(j));
        }
      }
    }
  }
  
  /**
   * Reverse lookup: returns the key of the first entry, in the map's iteration order, whose value
   * equals the argument, or null if none does. The argument must not be null, because equals is
   * called on it. Example: {a=x, b=y} with y gives b.
   */
  static String a(Map<String, String> map, String value)
  {
    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, String> entry = iterator.next();
      if (value.equals(entry.getValue())) {
        return entry.getKey();
      }
    }
    return null;
  }
  
  protected void a(View view, Rect bounds)
  {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    // A view at screen point (10, 20) that is 100 wide and 50 high gives left 10, top 20, right
    // 110, bottom 70.
    bounds.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
  }
  
  public abstract boolean a(Object transition);
  
  void a(View view, final ArrayList<View> views, final Map<String, String> nameOverrides)
  {
    y.a(view, new Runnable()
    {
      public void run()
      {
        int count = views.size();
        for (int j = 0; j < count; j++)
        {
          View current = views.get(j);
          String name = p.e(current);
          if (name != null)
          {
            // Each non-null string becomes the key whose value equals it, or null when no value
            // matches.
            p.a(current, u.a(nameOverrides, name));
          }
        }
      }
    });
  }
  
  void a(ViewGroup sceneRoot, final ArrayList<View> views, final Map<String, String> nameOverrides)
  {
    y.a(sceneRoot, new Runnable()
    {
      public void run()
      {
        int count = views.size();
        for (int j = 0; j < count; j++)
        {
          View current = views.get(j);
          String name = p.e(current);
          // Forward lookup with no null check: a null string is also passed to get, and a string
          // that is not a key becomes null.
          p.a(current, nameOverrides.get(name));
        }
      }
    });
  }
  
  // Adds the view and all of its descendants that are not among the first entries already.
  protected static void a(List<View> views, View view)
  {
    // Entries before start were already present, and new views are checked for duplicates, by
    // reference, only against them.
    int start = views.size();
    if (!a(views, view, start))
    {
      views.add(view);
      // The bound is re-read on each pass, so children appended here are visited too, giving a
      // breadth-first walk. Example: [A] plus group G with children B and A gives [A, G, B].
      for (int j = start; j < views.size(); j++)
      {
        View current = views.get(j);
        if (current instanceof ViewGroup)
        {
          ViewGroup group = (ViewGroup)current;
          int count = group.getChildCount();
          for (int m = 0; m < count; m++)
          {
            View child = group.getChildAt(m);
            if (!a(views, child, start)) {
              views.add(child);
            }
          }
        }
      }
    }
  }
  
  public abstract void a(Object transition, Object enterTransition, ArrayList<View> enteringViews, Object exitTransition, ArrayList<View> exitingViews, Object sharedElementTransition, ArrayList<View> sharedElements);
  
  public abstract Object a(Object transition1, Object transition2, Object transition3);
  
  protected static boolean a(List list)
  {
    return (list == null) || (list.isEmpty());
  }
  
  public abstract Object b(Object transition);
  
  private static boolean a(List<View> views, View view, int limit)
  {
    boolean found = false;
    // Compares by reference and looks only at the first limit entries.
    for (int i = 0; i < limit; i++) {
      if (views.get(i) == view) {
        found = true;
      }
    }
    return found;
  }
  
  public abstract Object c(Object transition);
  
  public abstract void b(Object transition, View view);
  
  public abstract void a(ViewGroup sceneRoot, Object transition);
  
  // Collects the visible leaf views, or whole transition groups, below the view.
  void a(ArrayList<View> views, View view)
  {
    if (view.getVisibility() == View.VISIBLE)
    {
      if (view instanceof ViewGroup)
      {
        ViewGroup group = (ViewGroup)view;
        // A group for which q.a returns true is added as one entry and its children are not
        // visited; other groups are only descended into.
        if (q.a(group)) {
          views.add(group);
        } else {
          for (int i = 0; i < group.getChildCount(); i++) {
            a(views, group.getChildAt(i));
          }
        }
      }
      else
      {
        views.add(view);
      }
    }
  }
  
  public abstract void a(Object transition, Rect epicenter);
  
  public abstract void a(Object transition, ArrayList<View> views);
  
  public abstract void a(Object transition, ArrayList<View> oldTargets, ArrayList<View> newTargets);
  
  public abstract Object b(Object transition1, Object transition2, Object transition3);
  
  public abstract void b(Object transition, View view, ArrayList<View> views);
  
  public abstract void b(Object transition, ArrayList<View> oldTargets, ArrayList<View> newTargets);
  
  // Moves the transition names of the first views to the matching second views until the next draw.
  void a(View view, final ArrayList<View> sharedViewsOut, final ArrayList<View> sharedViewsIn, final ArrayList<String> inNames, Map<String, String> nameOverrides)
  {
    // Views are paired by index, so sharedViewsOut and inNames must hold at least as many entries
    // as sharedViewsIn.
    final int count = sharedViewsIn.size();
    final ArrayList<String> outNames = new ArrayList<>();
    for (int j = 0; j < count; j++)
    {
      View outView = sharedViewsOut.get(j);
      String name = p.e(outView);
      // Saved before the clear below, so the Runnable can give each out view its original string
      // back.
      outNames.add(name);
      if (name != null)
      {
        p.a(outView, null);
        String inName = nameOverrides.get(name);
        int k = 0;
        // Gives the out view's string to the first in view whose inNames entry equals this
        // string's override. Example: string a, override a->b, inNames [c, b] moves a to the view
        // at index 1.
        while (k < count)
        {
          if (inName.equals(inNames.get(k)))
          {
            p.a(sharedViewsIn.get(k), name);
            break;
          }
          k++;
        }
      }
    }
    y.a(view, new Runnable()
    {
      public void run()
      {
        for (int j = 0; j < count; j++)
        {
          // In views get their inNames entries back and out views their saved strings, nulls
          // included.
          p.a(sharedViewsIn.get(j), inNames.get(j));
          p.a(sharedViewsOut.get(j), outNames.get(j));
        }
      }
    });
  }
  
  public abstract void c(Object transition, View view);
}
