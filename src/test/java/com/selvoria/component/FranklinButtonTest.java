/*
 * Inflates the task row layout under the app theme and clicks its FranklinButton three times,
 * recording each status the listener reports. It reads the icon colour by drawing the button's
 * drawable onto a Canvas that captures the Paint passed to drawText.
 */
package com.selvoria.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.cylavik.R;
import com.selvoria.component.franklinbutton.FranklinButton;
import com.selvoria.component.franklinbutton.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The task row's check box steps GOAL, DONE, FAIL and back to GOAL, one step per click, its icon in the status colour. */
@RunWith(RobolectricTestRunner.class)
public class FranklinButtonTest {
    @Test
    public void clickCyclesStatus() {
        View row = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.row_task_item, null);
        FranklinButton button = row.findViewById(R.id.task_check_box);
        final List<TaskStatus> seen = new ArrayList<>();
        button.setStatusChangeListener(new FranklinButton.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(View v, TaskStatus s) {
                seen.add(s);
            }
        });
        for (int i = 0; i < 3; i++) {
            button.performClick();
            // Advances the looper clock by 500 ms so delayed work from a click runs before the
            // next click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(Arrays.asList(TaskStatus.DONE, TaskStatus.FAIL, TaskStatus.GOAL), seen);
        // Back at GOAL, the icon is darker gray.
        assertEquals(ContextCompat.getColor(row.getContext(), R.color.utils_darker_gray_more), iconColor(button));
        button.setStatus(TaskStatus.FAIL);
        // setStatus alone, with no click, recolours the icon lighter gray for FAIL.
        assertEquals(ContextCompat.getColor(row.getContext(), R.color.utils_lighter_gray), iconColor(button));
    }

    /** The colour the icon is painted in. */
    private static int iconColor(FranklinButton button) {
        final int[] color = new int[1];
        // Only drawText is captured; if the drawable never draws text, the result stays 0.
        button.getDrawable().draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                color[0] = paint.getColor();
            }
        });
        return color[0];
    }
}
