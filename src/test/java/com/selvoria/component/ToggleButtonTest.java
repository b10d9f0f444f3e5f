/*
 * Inflates the task edit layout and works on its alarm ToggleButton. A change listener records
 * each status it reports, and colours are read from the icon and label TextViews inside the
 * button. The second click runs with an OnClickListener that returns the status it is passed.
 */
package com.selvoria.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylavik.R;
import com.selvoria.component.togglebutton.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A click flips the status and recolours the icon, unless the click listener keeps the old status; an unchecked label takes the unchecked colour. */
@RunWith(RobolectricTestRunner.class)
public class ToggleButtonTest {
    @Test
    public void clickFlipsStatusUnlessListenerKeepsIt() {
        View edit = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.activity_task_edit, null);
        ToggleButton alarm = edit.findViewById(R.id.button_alarm);
        final List<Boolean> changes = new ArrayList<>();
        alarm.setOnChangeListener(new ToggleButton.OnChangeListener() {
            @Override
            public void onChange(ToggleButton view, boolean status) {
                changes.add(status);
            }
        });
        TextView icon = alarm.findViewById(R.id.icon);
        // The button starts unchecked, so this is the unchecked colour.
        int uncheckedColor = icon.getCurrentTextColor();
        assertEquals(uncheckedColor, ((TextView) alarm.findViewById(R.id.label)).getCurrentTextColor());
        alarm.performClick();
        assertTrue(alarm.getStatus());
        assertNotEquals(uncheckedColor, icon.getCurrentTextColor());

        alarm.setOnClickListener(new ToggleButton.OnClickListener() {
            @Override
            public boolean onClick(ToggleButton view, boolean status) {
                // The status stays true after this click, so the value passed is the current one,
                // and returning it keeps the status.
                return status;
            }
        });
        alarm.performClick();
        assertTrue(alarm.getStatus());
        // Only the first click was reported, as true; the kept status fires no change.
        assertEquals(1, changes.size());
        assertTrue(changes.get(0));
    }
}
