/*
 * Saves tasks and habits through TaskProviderHelper and reads them back per day, week, month or
 * year, comparing lists of titles or statuses. Tasks go in through upsertTask and come back
 * through getTaskByCalendar. Habits are a TaskItemRepeat linked to a RepeatInfo by hash id, and
 * come back through getRepeatTaskListByCalendar. Small helpers build midnight calendars, store
 * records and flatten provider results to titles. The showDelayTask preference decides whether
 * open tasks from earlier periods come back. The last tests also query and insert through the
 * ContentResolver and check DateUtils day-number arithmetic.
 */
package com.cylavik.provider;

import static com.cylavik.enums.RepeatMethod.*;
import static com.cylavik.enums.TaskType.*;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItemRepeat;
import com.cylavik.enums.RepeatMethod;
import com.cylavik.enums.TaskType;
import com.cylavik.enums.WeekFlag;
import com.cylavik.util.DateUtils;
import com.selvoria.component.franklinbutton.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

/** Tasks and habits saved through TaskProviderHelper and read back through TaskProvider. */
@RunWith(RobolectricTestRunner.class)
public class TaskProviderTest {
    private final TaskProviderHelper h = TaskProviderHelper.getInstance();

    static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day, so equal arguments give equal instants at
        // midnight and later millisecond comparisons hold.
        c.clear();
        // The month argument is 1-based and Calendar's is 0-based, so day(2030, 6, 12) is 12 June
        // 2030.
        c.set(y, m - 1, d);
        return c;
    }

    static Calendar plus(Calendar c, int days) {
        // Works on a clone so the caller's calendar is untouched; add rolls over month ends, e.g.
        // plus(day(2030, 6, 30), 1) is 1 July.
        Calendar r = (Calendar) c.clone();
        r.add(Calendar.DAY_OF_MONTH, days);
        return r;
    }

    private static List<String> titles(ProviderResult r) {
        List<String> l = new ArrayList<>();
        // Titles keep the order buildTaskList gives, so assertions also check ordering.
        for (TaskBase t : r.buildTaskList()) l.add(t.getTitle());
        return l;
    }

    private List<String> tasks(TaskType t, Calendar c) {
        // The query spans DateUtils.startOf to endOf for type t around c, so any task dated inside
        // that period is found.
        return titles(h.getTaskByCalendar(DateUtils.startOf(t, c), DateUtils.endOf(t, c), t));
    }

    private TaskBase task(TaskType type, Calendar c, String title) {
        TaskBase t = TaskFactory.create(type, c.getTime());
        t.setTitle(title);
        // The id returned by upsertTask is set back on the object, so later updateTask calls on it
        // carry the stored id.
        t.setId(h.upsertTask(t));
        return t;
    }

    private void showDelay(boolean on) {
        // commit() writes synchronously, so the very next query already sees the flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showDelayTask", on).commit();
    }

    /** Stored as Home.finishEditHabit stores what FragmentHabitEdit built. */
    private void habit(String title, Calendar start, TaskType type, int step, RepeatMethod m,
                       Calendar until, WeekFlag... days) {
        // The task row takes the ordinal of the non-repeat counterpart of type; the repeat type
        // itself lives only in the RepeatInfo.
        TaskItemRepeat t = new TaskItemRepeat(type.getNonRepeatType().ordinal(), start.getTime());
        t.setTitle(title);
        RepeatInfo ri = new RepeatInfo(t);
        ri.setType(type);
        ri.setStep(step);
        ri.setRepeatMethod(m);
        if (until != null) ri.setUntilDate(until);
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence noneOf when
        // no week days are given.
        ri.setFlag(days.length == 0 ? EnumSet.noneOf(WeekFlag.class) : EnumSet.copyOf(asList(days)));
        // The RepeatInfo is upserted first, and only then is its hash id recorded on the task and
        // the task saved.
        h.upsertRepeatInfo(ri);
        t.setRepeatInfoId(ri.getHashId());
        h.upsertTask(t);
    }

    private List<TaskBase> habits(Calendar c) {
        return h.getRepeatTaskListByCalendar(c, c, TYPE_DAY_REPEAT).buildTaskList();
    }

    /** Of the n days (weeks, months by type) from "from", the offsets of those the habit shows in. */
    private List<Integer> shownOn(String title, TaskType type, Calendar from, int n) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Calendar c = (Calendar) from.clone();
            // getCalendarDiffType picks the field to step, so i counts days, weeks or months, each
            // time from a fresh clone of from.
            c.add(type.getCalendarDiffType(), i);
            ProviderResult r = h.getRepeatTaskListByCalendar(DateUtils.startOf(type, c), DateUtils.endOf(type, c), type);
            if (titles(r).contains(title)) l.add(i);
        }
        return l;
    }

    @Test
    public void taskComesBackInItsPeriodOnly() {
        // Open tasks would otherwise also show in later periods as delayed, and the check one day
        // after each period's end would fail.
        showDelay(false);
        Calendar d = day(2030, 6, 12);
        TaskType[] types = {TYPE_DAY, TYPE_WEEK, TYPE_MONTH, TYPE_YEAR};
        for (TaskType t : types) task(t, d, t.name());
        for (TaskType t : types) {
            assertEquals(singletonList(t.name()), tasks(t, d));
            // One day before startOf and one after endOf; for TYPE_DAY these are 11 and 13 June.
            assertEquals(emptyList(), tasks(t, plus(DateUtils.startOf(t, d), -1)));
            assertEquals(emptyList(), tasks(t, plus(DateUtils.endOf(t, d), 1)));
        }
    }

    @Test
    public void delayedOpenTaskFollowsSettingAndLateDoneShowsInItsRange() {
        Calendar d = day(2030, 6, 12);
        task(TYPE_DAY, d, "open");
        TaskBase done = task(TYPE_DAY, d, "done");
        done.setStatus(TaskStatus.DONE);
        h.updateTask(done, d);
        // No preference has been written yet, so by default the open task still shows three days
        // later, while the task marked DONE on its own day does not.
        assertEquals(singletonList("open"), tasks(TYPE_DAY, plus(d, 3)));
        showDelay(false);
        assertEquals(emptyList(), tasks(TYPE_DAY, plus(d, 3)));

        TaskBase late = task(TYPE_WEEK, d, "late");
        late.setStatus(TaskStatus.DONE);
        // updateTask receives the day the status changed: six days after the Wednesday of 12 June
        // falls in the following week.
        h.updateTask(late, plus(d, 6));
        assertEquals(singletonList("late"), tasks(TYPE_WEEK, plus(d, 6)));
        // A week after being finished, the late task is gone, since delayed tasks are now hidden.
        assertEquals(emptyList(), tasks(TYPE_WEEK, plus(d, 13)));
    }

    @Test
    public void habitsOccurOnTheirDays() {
        Calendar mon = day(2030, 6, 3), sun = day(2030, 6, 2), nov15 = day(2030, 11, 15);
        habit("d2", mon, TYPE_DAY_REPEAT_DAILY, 2, METHOD_INFINITE, null);
        habit("w2", sun, TYPE_DAY_REPEAT_WEEKLY, 2, METHOD_INFINITE, null, WeekFlag.MONDAY, WeekFlag.WEDNESDAY);
        habit("m1", nov15, TYPE_DAY_REPEAT_MONTHLY, 1, METHOD_INFINITE, null);
        habit("m2", nov15, TYPE_DAY_REPEAT_MONTHLY, 2, METHOD_INFINITE, null);
        habit("n3", mon, TYPE_DAY_REPEAT_DAILY, 1, METHOD_NTIMES, plus(mon, 2));
        habit("u", mon, TYPE_DAY_REPEAT_DAILY, 2, METHOD_UNTIL, plus(mon, 4));
        habit("wk", mon, TYPE_WEEK_REPEAT, 2, METHOD_INFINITE, null);
        habit("m5", nov15, TYPE_MONTH_REPEAT, 5, METHOD_INFINITE, null);

        // Counting from Saturday 1 June, every second day from 3 June gives 3, 5, 7 and 9 June;
        // offsets 0 and 1 fall before the start.
        assertEquals(asList(2, 4, 6, 8), shownOn("d2", TYPE_DAY_REPEAT, plus(mon, -2), 10));
        // Every other week from 2 June, on Mondays and Wednesdays: 3 and 5 June, then 17 and 19
        // June, skipping the week of 10 June.
        assertEquals(asList(1, 3, 15, 17), shownOn("w2", TYPE_DAY_REPEAT, sun, 22));
        // From 14 November, offset 31 is 15 December (November has 30 days) and 62 is 15 January.
        assertEquals(asList(1, 31, 62), shownOn("m1", TYPE_DAY_REPEAT, plus(nov15, -1), 64));
        // Every second month skips 15 December.
        assertEquals(asList(1, 62), shownOn("m2", TYPE_DAY_REPEAT, plus(nov15, -1), 64));
        assertEquals(asList(0, 1, 2), shownOn("n3", TYPE_DAY_REPEAT, mon, 6));
        // Every second day until 7 June: 3, 5 and 7 June, so the until day itself is included.
        assertEquals(asList(0, 2, 4), shownOn("u", TYPE_DAY_REPEAT, mon, 8));
        // Steps by week from the week holding 2 June: the weeks of 2, 16 and 30 June.
        assertEquals(asList(0, 2, 4), shownOn("wk", TYPE_WEEK_REPEAT, sun, 5));
        // November 2030, April 2031 and September 2031, every fifth month.
        assertEquals(asList(0, 5, 10), shownOn("m5", TYPE_MONTH_REPEAT, nov15, 13));
    }

    @Test
    public void occurrenceStatusIsStoredForItsDayOnly() {
        Calendar d = day(2030, 6, 3);
        habit("h", d, TYPE_DAY_REPEAT_DAILY, 1, METHOD_INFINITE, null);
        // The occurrence for d is built from the habit with its default status.
        TaskBase t = habits(d).get(0);
        t.setStatus(TaskStatus.DONE);
        h.upsertRepeatTask(t);
        String n = Integer.toString(DateUtils.dateToDbInt(d));
        // The same day number is used as start and end, the URI of a one-day range of repeats.
        String notified = "content://" + TaskProvider.AUTHORITY + "/repeats/" + n + "/" + n;
        boolean seen = false;
        for (ShadowContentResolver.NotifiedUri u : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris()) {
            // |= makes any single matching notification among all recorded ones enough.
            seen |= u.uri.toString().equals(notified);
        }
        assertTrue(seen);
        assertEquals(TaskStatus.DONE, habits(d).get(0).getStatus());
        // Two separate reads must compare equal element by element.
        assertEquals(habits(d), habits(d));
        t.setStatus(TaskStatus.FAIL);
        h.upsertRepeatTask(t);
        assertEquals(TaskStatus.FAIL, habits(d).get(0).getStatus());
        // The next day keeps the default GOAL, so the stored status belongs to d only.
        assertEquals(TaskStatus.GOAL, habits(plus(d, 1)).get(0).getStatus());
    }

    @Test
    public void readsCompareEqualAndQueriesTakeASortOrder() {
        Calendar d = day(2030, 6, 3);
        TaskBase t = task(TYPE_DAY, d, "untitled note");
        assertEquals(h.getTaskByCalendar(d, TYPE_DAY).buildTaskList(), h.getTaskByCalendar(d, TYPE_DAY).buildTaskList());
        // checkDelay is true for a year task both in the year after and in the year before 2030.
        assertTrue(task(TYPE_YEAR, day(2031, 1, 1), "next year").checkDelay(d, TYPE_YEAR));
        assertTrue(task(TYPE_YEAR, day(2029, 1, 1), "last year").checkDelay(d, TYPE_YEAR));
        habit("h", d, TYPE_DAY_REPEAT_DAILY, 1, METHOD_INFINITE, null);

        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        String n = Integer.toString(DateUtils.dateToDbInt(d));
        // Empty selection args and a "title" sort order; the one row is the habit added for d.
        Cursor c = cr.query(Uri.parse("content://" + TaskProvider.AUTHORITY + "/repeats/0/" + n + "/" + n), null, null, new String[0], "title");
        assertEquals(1, c.getCount());
        c.close();
        Uri inserted = cr.insert(Uri.parse("content://" + TaskProvider.AUTHORITY + "/tasks/0"), TaskFactory.createContentValues(t));
        assertEquals("tasks", inserted.getPathSegments().get(0));
        inserted = cr.insert(Uri.parse("content://" + TaskProvider.AUTHORITY + "/repeats/0"), TaskFactory.createContentValues(new RepeatInfo(t)));
        assertEquals("repeats", inserted.getPathSegments().get(0));
    }

    @Test
    public void dayNumberWeeksRunSundayToSaturdayAndInvert() {
        int sat = DateUtils.dateToDbInt(day(2030, 6, 15));
        assertEquals(sat + 1, DateUtils.dateToDbInt(day(2030, 6, 16)));
        // Read as week index (n + 5) / 7, Saturday's index plus one equals Sunday's, so Saturday
        // closes a week.
        assertEquals((sat + 5) / 7 + 1, (sat + 6) / 7);
        // Sunday (sat + 1) and the next Saturday (sat + 7) share an index, so a week runs Sunday
        // to Saturday.
        assertEquals((sat + 6) / 7, (sat + 12) / 7);
        for (Calendar c : asList(day(1999, 12, 31), day(2031, 1, 15))) {
            // Round trip for a date before 2000 and one after 2030; equal millis require
            // dbIntToCalendar to return midnight as day() does.
            assertEquals(c.getTimeInMillis(), DateUtils.dbIntToCalendar(DateUtils.dateToDbInt(c)).getTimeInMillis());
        }
    }
}
