/*
 * Shows a start page of cards and buttons: the focus card plus the year, month, week and day
 * buttons. Each click replaces the review screen on the back stack with the fragment for the
 * matching ReviewType, adds it under the name "review", remembers the choice in the global
 * settings and adjusts the activity's floating action buttons for that type. This page adds no
 * action items of its own and resets the toolbar title on each resume.
 */
package com.cylavik.activity.home.fragments.reviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.Home;
import com.cylavik.activity.home.enums.ReviewType;
import com.cylavik.activity.home.factory.FragmentFactory;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.util.GlobalSettings;

public class FragmentButtons extends Fragment implements View.OnClickListener, IFragmentOnResume {

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// The options menu is enabled only so that onCreateOptionsMenu can clear action items left
		// by another fragment.
		setHasOptionsMenu(true);

        if (GlobalSettings.getInstance().checkTrackerEnabled()) {
			Tracker tracker = ApplicationCylavik.getInstance()
					.getTracker(ApplicationCylavik.TrackerName.APP_TRACKER);
			tracker.setScreenName(getClass().getName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Home.getHomeInterface().setToolbarTitle(R.string.app_name);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_buttons, container, false);

		// All five views share this fragment as their listener, and onClick tells them apart by
		// view id through ReviewType.fromId.
		v.findViewById(R.id.card_view_focus).setOnClickListener(this);
		v.findViewById(R.id.button_year).setOnClickListener(this);
		v.findViewById(R.id.button_month).setOnClickListener(this);

		v.findViewById(R.id.button_week).setOnClickListener(this);

		v.findViewById(R.id.button_day).setOnClickListener(this);

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	}


	@Override
	public void onClick(View view) {

		FragmentManager fm = getActivity().getSupportFragmentManager();

		// The name of the back-stack entry at index 1 is used with POP_BACK_STACK_INCLUSIVE, which
		// pops every state above and including the newest entry that has that name.
		FragmentManager.BackStackEntry backstack = fm.getBackStackEntryAt(1);

		if (backstack != null) {
			String name = backstack.getName();

			fm.popBackStack(name,
					android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		ReviewType type = ReviewType.fromId(view.getId());

		FragmentTransaction transaction = fm.beginTransaction();

		FragmentFactory fragmentFactory = new FragmentFactory();

		Fragment frg = fragmentFactory.createFragment(type);

		transaction.add(R.id.fragment_container, frg);
		// Naming the entry "review" gives later clicks a name to pop back through.
		transaction.addToBackStack("review");
		transaction.commit();

		// The last review type the user opened is stored in the global settings.
		GlobalSettings.getInstance().setLastViewReview(type);

        onAddReviewFragment(type);
	}



	@Override
	public void onFragmentResume() {
	}

    public void onAddReviewFragment(ReviewType type) {
        FloatingActionButton fabTask = (FloatingActionButton) getActivity().findViewById(R.id.fab_menu_add);
        FloatingActionButton fabRepeat = (FloatingActionButton) getActivity().findViewById(R.id.fab_menu_repeat);
        FloatingActionButton fabCalendar = (FloatingActionButton) getActivity().findViewById(R.id.fab_menu_calendar);

        // INVISIBLE hides a button but keeps its space, while GONE also removes it from layout.
        // MONTH and WEEK hide task and repeat and remove calendar, YEAR hides task and removes the
        // other two, DAY hides all three, and HOME leaves them unchanged.
        switch (type)
        {
            case MONTH:
            case WEEK:
                fabTask.setVisibility(View.INVISIBLE);
                fabRepeat.setVisibility(View.INVISIBLE);
                fabCalendar.setVisibility(View.GONE);
                break;
            case YEAR:
                fabTask.setVisibility(View.INVISIBLE);
                fabRepeat.setVisibility(View.GONE);
                fabCalendar.setVisibility(View.GONE);
                break;
            case HOME:
                break;
            case DAY:
                fabTask.setVisibility(View.INVISIBLE);
                fabRepeat.setVisibility(View.INVISIBLE);
                fabCalendar.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

}
