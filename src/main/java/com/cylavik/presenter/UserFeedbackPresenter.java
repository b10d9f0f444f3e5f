/*
 * Records on which days the home screen is opened and works out whether a review prompt is due.
 * Each day is stored as an integer, and the list is kept as JSON text in the private
 * "user_feedback" preferences. onCreateHome reads the list in a background task, checks whether
 * the five days before today are all present, adds today, trims the list and saves it.
 * showFeedback offers three choices. Two of them set a do-not-disturb flag, and once it is set the
 * tracking stops.
 */
package com.cylavik.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import co.balrampandey.logy.Logy;

import com.cylavik.R;
import com.cylavik.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserFeedbackPresenter {

    private static final int REVIEW_CONTINUOUS = 5;

    private static final String PREFS_NAME = "user_feedback";
    private static final String PREFS_DO_NOT_DISTURB = "doNotDisturb";
    private static final String PREFS_USE_DATES = "continuousUse";

    /**
     * The Activity is captured by the task and used both for preferences in the background and for
     * the dialog on the main thread.
     */
    public void onCreateHome(final Activity home) {
        new AsyncTask<Void, Void, Boolean>() {
            // Runs off the main thread. When do-not-disturb is set, nothing is read or written and
            // the result stays false.
            @Override
            protected Boolean doInBackground(Void[] p) {
                boolean needFeedback = false;

                SharedPreferences prefs = home.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                //can disturb
                if (!shouldNotDisturb(prefs)) {
                    List<Integer> useDates = loadArray(prefs, PREFS_USE_DATES);

                    // The check runs before today is added, so only the previous days count toward
                    // the streak.
                    int todayInt = DateUtils.dateToDbInt(DateUtils.getClearedToday());
                    //need feedback?
                    needFeedback = checkContinuousDate(useDates, todayInt, REVIEW_CONTINUOUS);
                    //save new date
                    boolean changed = false;
                    // Repeat opens on the same day add nothing, and then the list is neither
                    // trimmed nor saved.
                    if (!useDates.contains(todayInt)) {
                        changed = true;
                        useDates.add(todayInt);
                    }
                    boolean cutted = false;
                    // Trimming is only needed after an append, because the list only ever grows by
                    // one entry.
                    if (changed) {
                        cutted = cutLate(useDates, REVIEW_CONTINUOUS);
                    }
                    if (changed || cutted) {
                        //save
                        SharedPreferences.Editor editor = prefs.edit();
                        saveArray(editor, PREFS_USE_DATES, useDates);
                        editor.apply();
                    }
                }
                return needFeedback;
            }

            // Runs on the main thread, where a dialog may be shown.
            @Override
            protected void onPostExecute(Boolean needFeedback) {
                super.onPostExecute(needFeedback);
                if (needFeedback && false) {
                    showFeedback(home);
                }
            }
        }.execute();
    }

    /**
     * Drops the oldest entries so that at most `continuous` remain, judged by insertion order,
     * which is chronological here. Example: 7 entries with continuous 5 clears indices 0 and 1 and
     * returns true. With 5 or fewer entries it returns false and leaves the list unchanged.
     */
    boolean cutLate(List<Integer> useDates, int continuous) {
        boolean cutted = false;
        int listSize = useDates.size();
        if (listSize > continuous) {
            cutted = true;
            // keep only the last "continuous" dates
            useDates.subList(0, listSize - continuous).clear();
        }
        return cutted;
    }

    /**
     * True only if every one of the `continuous` day values just before todayInt is present.
     * Example: todayInt 100 and continuous 5 require 99, 98, 97, 96 and 95. Today itself is not
     * needed. Day values are treated as consecutive integers, and an empty list always gives
     * false.
     */
    boolean checkContinuousDate(List<Integer> values, int todayInt, int continuous) {
        List<Integer> continuousList = new ArrayList<>();

        for (int i = 0; i < continuous; i++) {
            continuousList.add(todayInt - i - 1);
        }

        return values.containsAll(continuousList);
    }


    /**
     * The indices in the click handler follow the order in which the adapter items are added, so
     * the switch cases must be reordered along with them.
     */
    private void showFeedback(final Activity context) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(R.string.review_request_title);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(context.getString(R.string.sure_i_will));
        arrayAdapter.add(context.getString(R.string.maybe_next_time));
        arrayAdapter.add(context.getString(R.string.no_thanks));

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: //sure
                                Toast.makeText(context, R.string.five_starts_please, Toast.LENGTH_LONG).show();
                                saveDoNotDisturb(context);
                                gotoReviewPage(context);
                                break;
                            // Leaves the flag unset, so the prompt may appear again on a later
                            // streak.
                            case 1: //maybe next time
                                break;
                            case 2: //do not remind
                                saveDoNotDisturb(context);
                                break;
                        }
                    }
                });
        builderSingle.show();
    }

    /**
     * Builds a store URI from this app's package name and opens it with a view intent.
     */
    private void gotoReviewPage(Context context) {
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(marketUri));
    }

    private void saveDoNotDisturb(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_DO_NOT_DISTURB, true);
        editor.apply();
    }

    private boolean shouldNotDisturb(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return shouldNotDisturb(prefs);
    }

    private boolean shouldNotDisturb(SharedPreferences prefs) {
        return prefs.getBoolean(PREFS_DO_NOT_DISTURB, false);
    }

    /**
     * Serialises the list as a JSON array string under the given key.
     */
    private void saveArray(SharedPreferences.Editor editor, String key, List<Integer> values) {
        JSONArray jsonArray = new JSONArray();
        for (Integer value : values) {
            jsonArray.put(value.intValue());
        }
        editor.putString(key, jsonArray.toString());
        editor.commit();
    }

    /**
     * A missing key reads as "[]" and gives an empty list. If parsing fails, the error is logged
     * and any values read before the failure are returned.
     */
    private List<Integer> loadArray(SharedPreferences prefs, String key) {
        List<Integer> values = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                int value = jsonArray.getInt(i);
                values.add(value);
            }
        } catch (Exception e) {
            Logy.e("POMOSYNC_LOG", "Can't load continuous");
        }
        return values;
    }
}
