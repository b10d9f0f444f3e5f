/*
 * When the broadcast arrives, it stores the current moment as the widget display date through
 * GlobalSettings, logs the intent action with that date, and then asks TaskWidgetProvider to
 * refresh the list widget.
 */
package com.cylavik.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cylavik.util.GlobalSettings;

import java.text.DateFormat;
import java.util.Calendar;

public class DateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Reset the widget display date to now and update the widget

        Calendar cal = Calendar.getInstance();
        // Depends on a GlobalSettings having been constructed in this process, since getInstance
        // can return null; the stored value is the full current timestamp, not a cleared day
        // start.
        GlobalSettings.getInstance().setWidgetDisplayCalendar(cal);

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Log.i("POMOSYNC_LOG", "DateChangeReceiver " + intent.getAction() +
                " " + df.format(cal.getTime()));
        // Runs after the date is stored, because StackRemoteViewsFactory reads the display date
        // from GlobalSettings when it rebuilds its list.
        TaskWidgetProvider.updateListWidget(context);
    }
}
