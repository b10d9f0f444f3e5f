/*
 * Shows tasks one year at a time in a ViewPager driven by a year adapter that also listens to its
 * own page changes. Each calendar change reported by the adapter redraws the current year and the
 * labels for the years on either side. Those side labels double as navigation, sharing the click
 * listeners of the left and right buttons. Year tasks can only be one-off: asking for a repeat
 * task throws, and asking for a habit shows a message and returns null.
 */
package com.cylavik.activity.home.fragments.reviews;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.interfaces.IDateIndicator;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.home.interfaces.IHomeFragment;
import com.cylavik.activity.home.interfaces.ITaskEditable;
import com.cylavik.adapter.listener.ICalendarChangeListener;
import com.cylavik.adapter.pager.YearChoosePagerAdapter;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemYear;
import com.cylavik.enums.DisplayOption;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FragmentYear extends Fragment
        implements ITaskEditable, IFragmentOnResume {

	private IHomeFragment home;

    /**
     * Formats only the four-digit year; it is static, so every instance shares one formatter.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy", Locale.US);

    private IDateIndicator dateIndicator;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
            Tracker tracker = ApplicationCylavik.getInstance().getTracker(
                   ApplicationCylavik.TrackerName.APP_TRACKER);
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The host must implement IHomeFragment, or attaching throws ClassCastException.
		home = (IHomeFragment) context;		
	}

	@Override
    public void onResume() {
		super.onResume();
		
		home.acceptTaskEditable(this);

        home.setToolbarTitle(R.string.task_list_title_year);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View fragment = inflater.inflate(
				R.layout.activity_pager_year, container, false);

		ViewPager pager = (ViewPager) fragment
				.findViewById(R.id.year_chooser_pager);

        // Today with the time cleared seeds both the adapter and the first labels.
        final Calendar cal = DateUtils.getClearedToday();
		YearChoosePagerAdapter yearChooser = new YearChoosePagerAdapter(
				getLoaderManager(), inflater, cal);

        yearChooser.setCalendarChangeListner(new ICalendarChangeListener() {
            @Override
            public void onUpdateCalendar(Calendar cal) {
                updateNavText(getView(), cal);
            }
        });
        // Uses the local view because getView() is still null during onCreateView.
        updateNavText(fragment, cal);

		pager.setAdapter(yearChooser);
		pager.setCurrentItem(Integer.MAX_VALUE / 2);
		pager.addOnPageChangeListener(yearChooser);
		pager.setOffscreenPageLimit(1);
		// After this point, createTask and getEditData read the selected date from the adapter.
		dateIndicator = yearChooser;


		PagerNavButtonListner leftButtonListner = new PagerNavButtonListner(pager, -1);

		fragment.findViewById(R.id.button_nav_left)
				.setOnClickListener(leftButtonListner);
        // The previous-year label is clickable too and pages left just like the button.
        fragment.findViewById(R.id.year_prev)
                .setOnClickListener(leftButtonListner);

		PagerNavButtonListner rightButtonListner = new PagerNavButtonListner(pager, 1);

		fragment.findViewById(R.id.button_nav_right)
				.setOnClickListener(rightButtonListner);
        fragment.findViewById(R.id.year_next)
                .setOnClickListener(rightButtonListner);
		return fragment;
	}

    private void updateNavText(View rootView, Calendar cal) {
        TextView yearTv = (TextView) rootView.findViewById(R.id.year);
        yearTv.setText(dateFormat.format(cal.getTime()));

        // Moves cal in place: for year Y it shows Y, then Y + 1, then Y - 1, so cal is left one
        // year back at Y - 1.
        cal.add(Calendar.YEAR, 1);
        TextView nextTv = (TextView) rootView.findViewById(R.id.year_next);
        nextTv.setText(dateFormat.format(cal.getTime()));

        cal.add(Calendar.YEAR, -2);
        TextView prevTv = (TextView) rootView.findViewById(R.id.year_prev);
        prevTv.setText(dateFormat.format(cal.getTime()));
    }
	
	// TaskEditable Impl //

	@Override
    public TaskBase createTask(boolean isHabit) {
        if(!isHabit) {
            return new TaskItemYear(dateIndicator.getSelectedDate().getTime());
        } else {
            // Repeat tasks are not supported for years, so callers may only ask with isHabit set
            // to false.
            throw new RuntimeException("Year task can't create repeat task");
        }
	}

	@Override
    public RepeatInfo createHabit(TaskBase t) {
		Toast.makeText(getContext(), getString(R.string.year_habit_not_allowed),
				Toast.LENGTH_SHORT).show();
		// Returns null after the message, so callers have to handle a missing RepeatInfo.
		return null;
	}

	@Override
    public Calendar getEditData() {
		return dateIndicator.getSelectedDate();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, DisplayOption.GO_BUTTONS.ordinal(), Menu.NONE, "Main");
        IconicFontDrawable drawable = new IconicFontDrawable(getContext(), IconicIcon.ion_ios_keypad);
        drawable.setIconColor(ContextCompat.getColor(getContext(), android.R.color.white));
        drawable.setSize(Utils.convertDpToPx(getContext(), 21));
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(drawable);
    }

    @Override
    public void onFragmentResume() {
        // Sets the title only; no adapter refresh happens here, matching onResume.
        home.setToolbarTitle(R.string.task_list_title_year);
    }
}
