/*
 * Helpers that drive app screens under Robolectric. open builds an activity from its launcher
 * intent. waitFor polls the main looper while background replies arrive. The other helpers scroll
 * lists, trigger pull-to-refresh and read what views show. waitFor is the shared loop:
 * scrollToTheEnd and the tests' own conditions run inside it, so each poll both moves the UI and
 * checks the result.
 */
package com.zalsalin.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens a launcher entry as the home screen does, and lists what its screen shows. */
public final class Launcher {

    private Launcher() {
    }

    /** Resolves the MAIN/LAUNCHER entry of the given class through the package manager and starts it. */
    public static Activity open(String className) throws ClassNotFoundException {
        // Marks the advertising-id service action as unbindable, so a bind to it fails at once
        // instead of waiting on a service that isn't there.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Limiting the query to the app's own package keeps entries of other packages out. The
        // match below compares fully qualified class names.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(className)) {
                // Copying the MAIN action and LAUNCHER category into the explicit intent gives the
                // activity the same intent a home-screen launch would.
                Intent intent = new Intent(main).setClassName(info.activityInfo.packageName, className);
                // setup() drives the activity through create, start and resume and makes it
                // visible before it is returned.
                return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
            }
        }
        // Thrown when the class has no launcher filter, even if it is a declared activity.
        throw new IllegalArgumentException("no launcher entry " + className);
    }

    /** Runs the main looper until the condition holds: background tasks and HTTP replies post their results there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep each gives the 10 s in the message. The condition is
        // checked after each idle, so a condition that already holds still costs one idle.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives HTTP threads time to post their replies while the looper is not
            // being idled.
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** True once the list's endless scrolling has met an empty page, on which the app removes its scroll listener. */
    public static boolean pagingDone(Activity activity, int listId) {
        // Reads AbsListView's private field by name. It is also null for a list that never had a
        // scroll listener, so that case counts as done.
        return ReflectionHelpers.getField(activity.findViewById(listId), "mOnScrollListener") == null;
    }

    /** Scrolls the list to its end until the app meets an empty page. */
    public static void scrollToTheEnd(Activity activity, int listId) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(listId);
        waitFor(() -> {
            // Selecting the last row on every poll is what makes the list ask for the next page.
            list.setSelection(list.getCount() - 1);
            return pagingDone(activity, listId);
        });
    }

    /** Calls the layout's refresh listener, as the end of a pull from the top does. */
    public static void refresh(View layout) {
        // Calls SwipyRefreshLayout's private listener directly, so the layout's own refreshing
        // flag is not set. Tests that check that flag call setRefreshing(true) first.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    /** Scrolls the list to the adapter position (header views not counted) and returns the row the list shows for it. */
    public static View row(ListView list, int position) {
        // Example: with one header view, adapter position 1 is list index 2.
        int index = position + list.getHeaderViewsCount();
        // Up to 10 tries. Each idles 100 ms of looper time so the list can lay out the selected
        // row.
        for (int i = 0; i < 10; i++) {
            list.setSelection(index);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Children are only the laid-out rows, so the child index is the list index minus the
            // first visible position. null means the row is not laid out yet.
            View row = list.getChildAt(index - list.getFirstVisiblePosition());
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + position);
    }

    /** The text of the TextView with the given id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with the given id under root. */
    public static String text(View root, int id) {
        // Throws NullPointerException when no view has the id, and ClassCastException when the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root whose text is the given one, or null. */
    public static View withText(View root, String text) {
        // The view itself is checked before its children, so the result is the first match in
        // depth-first pre-order. The comparison is exact and case-sensitive.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ids and texts of the visible views, one line each. */
    public static List<String> visibleViews(View view) {
        List<String> lines = new ArrayList<>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // Hidden or zero-width views are skipped along with all their children, so a screen that
        // has not been laid out yet yields nothing.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // Ids with no resource entry are written as # followed by the number.
                name = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither an id nor text add no line, but their children are still walked. A
        // line holds the simple class name, the entry name and, if present, the text in quotes.
        if (!name.isEmpty() || !text.isEmpty()) {
            lines.add(view.getClass().getSimpleName() + " " + name + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
