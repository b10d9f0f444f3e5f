/*
 * Lists the device calendar's events for one day and lets the user open or delete them. The events
 * are loaded once in the constructor through CalendarEventProvider. All-day and timed events use
 * separate view types, so the time line is shown or hidden when a holder is created rather than on
 * each bind. A tap opens the event in whatever app can edit calendar events. A long press asks for
 * confirmation and then deletes the event through the calendar content provider.
 */
package com.cylavik.adapter.recycler;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.adapter.listener.IOnScheduleItemActionListener;
import com.cylavik.provider.calendar.CalendarEvent;
import com.cylavik.provider.calendar.CalendarEventProvider;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ListItemViewHolder> {


    /**
     * Set once in the constructor; empty when calendar read permission was not granted at that
     * time.
     */
    private List<CalendarEvent> eventList;
    private Context mContext;

    /**
     * Permission is checked before querying so the adapter starts empty instead of reading without
     * access; a permission granted later only takes effect in a new adapter.
     */
    public ScheduleListAdapter(Context context, DateTime dateTime) {
        mContext = context;
        CalendarEventProvider dbProvider = new CalendarEventProvider(context);
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            eventList = dbProvider.getEvents(dateTime);
        } else {
            eventList = new ArrayList<>();
        }
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_schedule_item, viewGroup, false);
        return new ListItemViewHolder(itemView, ViewType.fromInt(viewType));
    }

    /**
     * Returns the enum ordinal, which onCreateViewHolder turns back into a ViewType; for example
     * an all-day event gives 0, allday_event.
     */
    @Override
    public int getItemViewType(int position) {
        CalendarEvent event = this.eventList.get(position);
        return event.isAllDay() ? ViewType.allday_event.ordinal() : ViewType.timed_event.ordinal();
    }

    @Override
    public int getItemCount() {
        return this.eventList.size();
    }

    /**
     * The calendar event id doubles as the item id; RecyclerView relies on it only when stable ids
     * are turned on.
     */
    @Override
    public long getItemId(int position) {
        return this.eventList.get(position).getEventId();
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder viewHolder, int position) {
        final CalendarEvent instance = this.eventList.get(position);

        // Timed events show start and end as 24-hour times, for example 09:05 ~ 10:30; all-day
        // rows skip this because their time view is gone.
        if (!instance.isAllDay()) {

            DateTime startDate = new DateTime(instance.getStartDate());
            DateTime endDate = new DateTime(instance.getEndDate());
            DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
            viewHolder.dateTime.setText(String.format("%s ~ %s", fmt.print(startDate), fmt.print(endDate)));
        }
        viewHolder.label.setText(instance.getTitle());
        viewHolder.bindAction(instance, new IOnScheduleItemActionListener() {
            @Override
            public void onClickEvent(CalendarEvent event) {
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getEventId());
                Intent calIntent = new Intent(Intent.ACTION_EDIT, uri);
                calIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // resolveActivity returns null when no installed app handles the edit intent, and
                // startActivity is skipped then instead of failing.
                ComponentName editCalIntentName = calIntent.resolveActivity(mContext.getPackageManager());
                if (editCalIntentName != null) {
                    mContext.startActivity(calIntent);
                }
            }

            @Override
            public boolean onLongClickEvent(final CalendarEvent item) {
                new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.DELETE_CALENDAR_EVENT_TITLE)
                        .setMessage(R.string.DELETE_CALENDAR_EVENT_DESC)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, item.getEventId());
                                // Deletes by the event's id URI; rows stay in eventList until a
                                // new adapter loads the events.
                                mContext.getContentResolver().delete(uri, null, null);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                return true;
            }
        });

    }

    static final class ListItemViewHolder extends RecyclerView.ViewHolder {


        View itemView;
        TextView label;
        TextView dateTime;

        /**
         * A holder keeps its view type for life, so the time line's visibility only needs to be
         * set here once.
         */
        ListItemViewHolder(View itemView, ViewType type) {
            super(itemView);
            this.itemView = itemView;
            this.label = itemView.findViewById(R.id.schedule_title);
            this.dateTime = itemView.findViewById(R.id.schedule_time);
            if (type == ViewType.allday_event) {
                dateTime.setVisibility(View.GONE);
            } else {
                dateTime.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Called on every bind, replacing both listeners so a recycled holder acts on its new
         * event.
         */
        void bindAction(final CalendarEvent instance, final IOnScheduleItemActionListener iOnScheduleItemActionListener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iOnScheduleItemActionListener.onClickEvent(instance);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return iOnScheduleItemActionListener.onLongClickEvent(instance);
                }
            });
        }


    }

    /**
     * Constant order matters: getItemViewType sends ordinals and fromInt indexes values() with
     * them, so an int outside 0 or 1 throws.
     */
    private enum ViewType {
        allday_event,
        timed_event;

        static ViewType fromInt(int order) {
            return values()[order];
        }
    }


}
