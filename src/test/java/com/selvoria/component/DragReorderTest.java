/*
 * Saves two tasks dated now and opens TaskListReorder for that instant through the TaskTimeMillis
 * extra. It then replays a drag as raw motion events aimed at the first row's handle. The main
 * looper is idled after every event so work the list posts runs. Titles are read back by adapter
 * position to see the new order.
 */
package com.selvoria.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.activity.item.TaskListReorder;
import com.cylavik.database.model.TaskItem;
import com.cylavik.provider.TaskProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Dragging a row by its handle on the reorder screen moves the task one place down. */
@RunWith(RobolectricTestRunner.class)
public class DragReorderTest {
    @Test
    public void dragMovesRowDown() {
        Date now = new Date();
        // Saved in order a then b; the first assertion confirms a starts on top.
        for (String title : new String[]{"a", "b"}) {
            TaskItem t = new TaskItem(now);
            t.setTitle(title);
            TaskProviderHelper.getInstance().upsertTask(t);
        }
        TaskListReorder screen = Robolectric.buildActivity(TaskListReorder.class,
                new Intent().putExtra("TaskTimeMillis", now.getTime())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.note_recycler_view);
        assertEquals("a", title(list, 0));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View handle = row.findViewById(R.id.handle_view);
        // x is half-way across the handle from its left edge; y is the first row's vertical
        // middle.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        touch(list, t0, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 3; i++) {
            // Three moves of half a row each: y + h/2, y + h, then y + 1.5h, over the middle of
            // the second row.
            touch(list, t0, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * i / 2f);
        }
        touch(list, t0, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f);
        assertEquals("b", title(list, 0));
        assertEquals("a", title(list, 1));
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // Every event of the gesture shares the down time; metaState is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.task_title)).getText().toString();
    }
}
