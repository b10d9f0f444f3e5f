/*
 * Reads two cursors of today's day tasks, one before a task is saved and one after. It then checks
 * that RecyclerViewEmptySupport swaps visibility between itself and its empty view as the adapter
 * is set, the cursor swapped and the empty view replaced.
 */
package com.selvoria.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.cylavik.adapter.recycler.TaskListCursorAdapter;
import com.cylavik.database.model.TaskItem;
import com.cylavik.enums.TaskType;
import com.cylavik.provider.TaskProviderHelper;
import com.selvoria.component.recyclerView.RecyclerViewEmptySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** A task list shows its empty view while it has no adapter or no rows, and the list otherwise. */
@RunWith(RobolectricTestRunner.class)
public class EmptyListTest {
    @Test
    public void emptyViewFollowsItemCount() {
        Context c = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        // Queried before any task is saved, so it holds no rows.
        Cursor none = TaskProviderHelper.getInstance().getTaskByCalendar(today, TaskType.TYPE_DAY).buildCursor();
        TaskProviderHelper.getInstance().upsertTask(new TaskItem(today.getTime()));
        Cursor one = TaskProviderHelper.getInstance().getTaskByCalendar(today, TaskType.TYPE_DAY).buildCursor();

        RecyclerViewEmptySupport list = new RecyclerViewEmptySupport(c);
        View empty = new View(c);
        list.setEmptyView(empty);
        // With no adapter yet, the empty view shows.
        assertShown(list, empty, true);
        TaskListCursorAdapter adapter = new TaskListCursorAdapter(c, none, today, TaskType.TYPE_DAY);
        list.setAdapter(adapter);
        assertShown(list, empty, true);
        // The cursor handed back by swapCursor is still open.
        assertFalse(adapter.swapCursor(one).isClosed());
        assertShown(list, empty, false);
        View later = new View(c);
        list.setEmptyView(later);
        // A replacement empty view is hidden at once because the list already has rows.
        assertShown(list, later, false);
        // A null cursor counts as no rows.
        adapter.swapCursor(null);
        assertShown(list, later, true);
    }

    private static void assertShown(View list, View empty, boolean isEmpty) {
        assertEquals(isEmpty ? View.VISIBLE : View.GONE, empty.getVisibility());
        assertEquals(isEmpty ? View.GONE : View.VISIBLE, list.getVisibility());
    }
}
