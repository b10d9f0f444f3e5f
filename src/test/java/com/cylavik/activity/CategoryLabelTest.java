package com.cylavik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.item.TaskCategoryDialog;
import com.cylavik.activity.settings.CategoryLabelEdit;
import com.cylavik.enums.DisplayOption;
import com.cylavik.model.vo.CategoryInfoVO;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryLabelTest {

    private static ColorItem colorItem(View v) {
        if (v instanceof ColorItem) return (ColorItem) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ColorItem c = colorItem(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    private static String labels(RecyclerView list, int textId) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            l.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return l.toString();
    }

    @Test
    public void editedCategoriesAreStoredAndShown() {
        Home home = Ui.home();
        home.onButtonEditCategoryLabel(null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        CategoryLabelEdit edit = Robolectric.buildActivity(CategoryLabelEdit.class, started.intent).setup().get();
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        assertEquals(6, list.getChildCount());
        View first = list.getChildAt(0), row1 = list.getChildAt(1), row2 = list.getChildAt(2);
        assertEquals(View.GONE, first.findViewById(R.id.button_trash).getVisibility());
        assertFalse(first.findViewById(R.id.edit_label).isEnabled());

        ((EditText) row1.findViewById(R.id.edit_label)).setText("Job");
        row1.findViewById(R.id.category_selected).performClick();
        row2.findViewById(R.id.buton_icon).performClick();
        Ui.idle();
        DialogFragment spectrum = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog_color");
        colorItem(spectrum.getDialog().getWindow().getDecorView()).performClick();
        Ui.idle();
        list.getChildAt(3).findViewById(R.id.button_trash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(5, list.getAdapter().getItemCount());
        shadowOf(edit).clickMenuItem(DisplayOption.ADD.ordinal());
        Ui.idle();
        shadowOf(edit).clickMenuItem(DisplayOption.SAVE.ordinal());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        List<CategoryInfoVO> stored = Realm.getDefaultInstance().where(CategoryInfoVO.class).findAll();
        assertEquals(6, stored.size());
        assertEquals("Job", stored.get(1).getLabel());
        assertFalse(stored.get(1).isEnabled());
        assertEquals(home.getResources().getIntArray(R.array.task_category_color_more)[0], stored.get(2).getColor());
        assertEquals("New Item", stored.get(5).getLabel());
        assertEquals(7, stored.get(5).getCategoryId());
        assertEquals(5, stored.get(5).getOrder());

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        Ui.idle();
        String shown = labels((RecyclerView) home.findViewById(R.id.drawer_category), R.id.text);
        assertTrue(shown, shown.startsWith("[No category, Job, ") && shown.endsWith(", New Item]"));
        TaskCategoryDialog dialog = new TaskCategoryDialog(home);
        dialog.show();
        Ui.idle();
        assertEquals(shown, labels((RecyclerView) dialog.findViewById(R.id.drawer_category), R.id.text));

        edit = Robolectric.buildActivity(CategoryLabelEdit.class, started.intent).setup().get();
        list = edit.findViewById(R.id.recyclerView);
        ((EditText) list.getChildAt(1).findViewById(R.id.edit_label)).setText("Other");
        shadowOf(edit).clickMenuItem(DisplayOption.CANCEL.ordinal());
        assertFalse(edit.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        assertEquals("Job", Realm.getDefaultInstance().where(CategoryInfoVO.class).findAll().get(1).getLabel());
    }
}
