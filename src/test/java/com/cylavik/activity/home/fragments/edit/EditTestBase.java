/*
 * Drives the Home activity in Robolectric UI tests. start() launches it the way the launcher does
 * and keeps the activity and its controller in fields, so it must run before any helper that reads
 * home. The action helpers click views, FABs and menu items, answer dialogs and pick categories,
 * and each one ends with idle(), so work a click posts to the main looper has run before the next
 * step reads the screen. picker() pulls the private listener out of a date or time dialog fragment
 * so a test can call it directly. rows(), titles() and tapRow() read the Day review's pager pages
 * by their position on screen.
 */
package com.cylavik.activity.home.fragments.edit;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.util.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts Home as the launcher does and works its screens, lists and dialogs. */
abstract class EditTestBase {
    /**
     * Reference day for all date arithmetic; it is computed once per test instance, so derived
     * dates stay fixed for the whole test.
     */
    final Calendar today = DateUtils.getClearedToday();
    Home home;
    ActivityController<Home> controller;

    Calendar plus(int days) {
        // Works on a clone so today itself is never shifted; plus(9) gives nine days ahead and
        // plus(-1) yesterday, and Calendar.add rolls over month and year ends.
        Calendar c = (Calendar) today.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    void start() {
        // MAIN plus LAUNCHER makes Home start as if tapped in the launcher.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cylavik", Home.class.getName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist on return.
        controller = Robolectric.buildActivity(Home.class, i).setup();
        home = controller.get();
        idle();
    }

    static void idle() {
        // Advances the paused looper's clock by 20 ms to run short delayed posts; the real sleep
        // then lets background threads progress, and the last idle runs whatever they posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        // Polls at most 100 rounds, about 2 s of real sleep; it returns quietly if the condition
        // never holds, so callers still assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) idle();
    }

    void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Looks the id up in the whole activity, not inside an editor view.
     */
    void fab(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    void menu(int id) {
        // Callers pass either a DisplayOption ordinal or android.R.id.home as the item id.
        shadowOf(home).clickMenuItem(id);
        idle();
    }

    View editor(String tag) {
        // Throws a NullPointerException if no fragment carries the tag.
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the text, with no idle, so listeners that run on a post act on the next helper's
     * idle.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Confirms the latest AlertDialog (yes) or picks its list row. */
    static void answer(int row) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative row means the positive button; otherwise the row index is passed as both
        // position and id.
        if (row < 0) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else d.getListView().performItemClick(null, row, row);
        idle();
    }

    /** Picks the row of the category dialog; gives the id of its category. */
    static long category(int row) {
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.drawer_category))
                .getChildAt(row).performClick();
        idle();
        // Returns the id of the row-th category in Realm's unsorted findAll result, so it names
        // the clicked category only while the dialog lists categories in that same order.
        return Realm.getDefaultInstance().where(CategoryInfoVO.class).findAll().get(row).getCategoryId();
    }

    /** The listener a date/time picker shown under tag calls on done; the picker is closed. */
    @SuppressWarnings("unchecked")
    <T> T picker(String tag, String field) throws Exception {
        android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment)
                home.getSupportFragmentManager().findFragmentByTag(tag);
        Field f = d.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // The fragment is dismissed before the field is read; the listener object stays reachable
        // through the field.
        d.dismiss();
        // The cast is unchecked, so a wrong type only fails at the caller's assignment.
        return (T) f.get(d);
    }

    /** Rows of the list listId on the Day review's page offset days from the shown one. */
    List<View> rows(int listId, int offset) {
        ViewPager p = home.findViewById(R.id.date_pager);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < p.getChildCount(); i++) {
            View page = p.getChildAt(i);
            // A page is kept only when its left edge, relative to the scroll, lies offset page
            // widths away: with width 480 and scrollX 480, the page at left 960 is offset 1.
            if (page.getLeft() - p.getScrollX() != offset * p.getWidth()) continue;
            RecyclerView list = page.findViewById(listId);
            // A list that is not VISIBLE adds no rows, so a hidden list reads as empty.
            if (list.getVisibility() == View.VISIBLE) for (int j = 0; j < list.getChildCount(); j++) out.add(list.getChildAt(j));
        }
        return out;
    }

    List<String> titles(int listId, int offset) {
        List<String> out = new ArrayList<>();
        for (View r : rows(listId, offset)) out.add(text(r, R.id.task_title));
        return out;
    }

    void tapRow(int listId, String title) {
        // Clicks every row on the shown page whose title matches; with no match nothing is clicked
        // but the idle still runs.
        for (View r : rows(listId, 0)) if (title.equals(text(r, R.id.task_title))) r.performClick();
        idle();
    }
}
