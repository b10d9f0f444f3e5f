/*
 * Robolectric tests of Home as the launcher starts it. Each test first stores tasks through
 * TaskProviderHelper, launches Home with start(), and reads the page on screen of a ViewPager with
 * page(), texts() and collect(). Loaders query on their own threads, so every action is followed
 * by await(), which runs the main looper in small steps until a condition holds or the rounds run
 * out. Assertions repeat the condition afterwards, so a timeout still fails. DeviceResolver widens
 * content-change notifications to child URIs, and Calendars answers calendar queries for the
 * schedule test.
 */
package com.cylavik.activity.home;

import static com.cylavik.enums.TaskType.*;
import static com.selvoria.component.franklinbutton.TaskStatus.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.activity.home.enums.ReviewType;
import com.cylavik.activity.home.fragments.focus.FragmentFocus;
import com.cylavik.activity.home.fragments.reviews.*;
import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.*;
import com.cylavik.enums.*;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.*;
import com.selvoria.component.franklinbutton.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** Home as the launcher starts it, with tasks stored beforehand as the editors store them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.DeviceResolver.class)
public class HomeTest {
    /** As on a device, a change notified for a URI also reaches the observers of URIs below it. */
    @Implements(ContentResolver.class)
    public static class DeviceResolver extends ShadowContentResolver {
        /**
         * Every URI ever registered, shared by all resolvers and threads; notifyChange scans it
         * for URIs below the notified one.
         */
        private static final Set<Uri> observed = ConcurrentHashMap.newKeySet();

        @Implementation
        protected void registerContentObserver(Uri uri, boolean below, ContentObserver o, int user) {
            // Registers as usual, then remembers the URI for the widening in notifyChange.
            super.registerContentObserver(uri, below, o, user);
            observed.add(uri);
        }

        @Implementation
        protected void notifyChange(Uri uri, ContentObserver from, int flags) {
            super.notifyChange(uri, from, flags);
            for (Uri u : observed) {
                // After normal delivery, observers of a URI starting with the notified URI plus a
                // slash are told as well, with their own URI: a notify of .../tasks reaches an
                // observer of .../tasks/5 but not one of .../tasks2.
                if (u.toString().startsWith(uri + "/")) {
                    for (ContentObserver o : getContentObservers(u)) o.dispatchChange(false, u);
                }
            }
        }
    }

    private final TaskProviderHelper h = TaskProviderHelper.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();

    static Calendar day(int plus) {
        // Today at cleared time, moved by plus days; plus may be negative.
        Calendar c = DateUtils.getClearedToday();
        c.add(Calendar.DATE, plus);
        return c;
    }

    private TaskBase task(TaskType type, Calendar c, String title, TaskStatus s) {
        TaskBase t = TaskFactory.create(type, c.getTime());
        t.setTitle(title);
        t.setStatus(s);
        // The returned id is set back so the task can be changed and stored again, as the category
        // test does.
        t.setId(h.upsertTask(t));
        return t;
    }

    private TaskBase task(int plus, String title, TaskStatus s) {
        return task(TYPE_DAY, day(plus), title, s);
    }

    /** A daily habit from today, stored as Home.finishEditHabit stores it. */
    private void habit() {
        // Always titled H and starting today; two calls store two such habits.
        TaskItemRepeat t = new TaskItemRepeat(TYPE_DAY.ordinal(), day(0).getTime());
        t.setTitle("H");
        RepeatInfo ri = new RepeatInfo(t);
        ri.setType(TYPE_DAY_REPEAT_DAILY);
        h.upsertRepeatInfo(ri);
        t.setRepeatInfoId(ri.getHashId());
        h.upsertTask(t);
    }

    private Home home;

    private void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cylavik", Home.class.getName());
        // Resumed by setup(), then the looper runs a fixed while so the first loads arrive.
        home = Robolectric.buildActivity(Home.class, launcher).setup().get();
        await(null);
    }

    /** Runs the main looper until the condition holds (loaders query on their own threads), or a while. */
    static void await(Callable<Boolean> done) {
        try {
            // With no condition, 20 rounds of 50 ms looper time and a 10 ms sleep; with one, up to
            // 400 rounds, stopping once it returns true. Running out does not fail by itself.
            for (int i = 0; done == null ? i < 20 : i < 400 && !done.call(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep becomes a test failure.
            throw new AssertionError(e);
        }
    }

    /** The page of the current item: pages lie a width apart from the start item at 0. */
    private View page(int pagerId) {
        ViewPager p = home.findViewById(pagerId);
        for (int i = 0; i < p.getChildCount(); i++) {
            View v = p.getChildAt(i);
            // Example: with width 1080 and current item Integer.MAX_VALUE / 2 + 1, the page on
            // screen has left 1080; pages still attached beside it are not returned.
            if (v.getLeft() == (p.getCurrentItem() - Integer.MAX_VALUE / 2) * p.getWidth()) return v;
        }
        throw new AssertionError("no page on screen");
    }

    /** Texts of the shown views with this id in a list of the page on screen. */
    private List<String> texts(int pagerId, int listId, int id) {
        List<String> l = new ArrayList<>();
        collect(page(pagerId).findViewById(listId), id, l);
        return l;
    }

    private static void collect(View v, int id, List<String> l) {
        // A GONE or INVISIBLE view is skipped with its whole subtree, so hidden sections such as a
        // switched-off schedule add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any view with the id must be a TextView.
        if (v.getId() == id) l.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, l);
        }
    }

    private List<String> dayTasks() {
        return texts(R.id.date_pager, R.id.daily_task_list, R.id.task_title);
    }

    private Fragment shown() {
        // The fragment in the main container tells which review is shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startsOnDayWithSeededCategories() {
        start();
        // Start-up creates the database helper, shows the day review, fills the drawer with the
        // legacy category labels and schedules at least one alarm.
        assertNotNull(ApplicationCylavik.getInstance().getDbHelper());
        assertTrue(shown() instanceof FragmentToday);
        List<String> labels = new ArrayList<>();
        collect(home.findViewById(R.id.drawer_category), R.id.text, labels);
        assertEquals(asList(app.getResources().getStringArray(R.array.category_description_legacy_2_1)), labels);
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // No calendar permission: no schedule section.
        assertEquals(View.GONE, page(R.id.date_pager).findViewById(R.id.schedule_list_header).getVisibility());
    }

    @Test
    public void chooserSwitchesReviewsAndRemembersTheChoice() {
        start();
        int[] buttons = {R.id.card_view_focus, R.id.button_week, R.id.button_month, R.id.button_year};
        Class<?>[] shown = {FragmentFocus.class, FragmentWeek.class, FragmentMonth.class, FragmentYear.class};
        // One round past the buttons: rounds 0 to 3 tap focus, week, month and year, and round 4
        // presses back from the chooser, which returns to the year review shown last, hence min(i,
        // 3).
        for (int i = 0; i <= buttons.length; i++) {
            shadowOf(home).clickMenuItem(DisplayOption.GO_BUTTONS.ordinal());
            await(null);
            assertTrue(shown() instanceof FragmentButtons);
            if (i < buttons.length) home.findViewById(buttons[i]).performClick();
            else home.onBackPressed();
            await(null);
            assertEquals(shown[Math.min(i, 3)], shown().getClass());
        }
        assertFalse(home.isFinishing());
        // Back from a review, not the chooser, closes Home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // A new GlobalSettings is made and Home started again, and it opens on the year review
        // chosen before.
        new GlobalSettings(app);
        start();
        assertTrue(shown() instanceof FragmentYear);
    }

    @Test
    public void dayReviewListsTheShownDayAndMoves() {
        task(0, "D0", DONE);
        task(1, "D1", DONE);
        task(8, "D8", DONE);
        // The offset of the Sunday after the Sunday-to-Saturday week holding day(8): if today is
        // Monday, day(8) is a Tuesday, weekday 3, giving 13, a Sunday.
        int sunday = 16 - day(8).get(Calendar.DAY_OF_WEEK);
        task(sunday, "Sun", DONE);
        habit();
        start();
        // The stored day task and the daily habit show in separate lists of today's page.
        assertEquals(singletonList("D0"), dayTasks());
        assertEquals(singletonList("H"), texts(R.id.date_pager, R.id.repeat_task_list, R.id.task_title));
        ViewPager days = home.findViewById(R.id.date_pager), weeks = home.findViewById(R.id.week_pager);
        days.setCurrentItem(days.getCurrentItem() + 1);
        await(() -> dayTasks().equals(singletonList("D1")));
        assertEquals(singletonList("D1"), dayTasks());
        // The page of the day before today was torn down with its loaders.
        assertNull(home.getSupportLoaderManager().getLoader(100000 + DateUtils.dateToDbInt(day(-1))));
        assertNull(home.getSupportLoaderManager().getLoader(200000 + DateUtils.dateToDbInt(day(-1))));
        // One week forward on the strip moves the shown day by seven, from day 1 to day 8, where
        // the daily habit shows again.
        weeks.setCurrentItem(weeks.getCurrentItem() + 1);
        await(() -> dayTasks().equals(singletonList("D8")));
        assertEquals(singletonList("D8"), dayTasks());
        assertEquals(singletonList("H"), texts(R.id.date_pager, R.id.repeat_task_list, R.id.task_title));
        // Saturday tapped on the strip, then one day on: the strip turns to the next week once.
        page(R.id.week_pager).findViewById(R.id.day_title_7_sat).performClick();
        days.setCurrentItem(days.getCurrentItem() + 1);
        await(() -> dayTasks().equals(singletonList("Sun")));
        assertEquals(singletonList("Sun"), dayTasks());
        // The week index counts Sunday-started weeks from today's week: with today Monday (2) and
        // sunday 13, (13 - 1 + 2) / 7 = 2 weeks past the start item.
        assertEquals(Integer.MAX_VALUE / 2 + (sunday - 1 + day(0).get(Calendar.DAY_OF_WEEK)) / 7, weeks.getCurrentItem());
    }

    @Test
    public void weekMonthYearReviewsPageWithTheirArrowsAndListTheirPeriod() {
        ReviewType[] reviews = {ReviewType.WEEK, ReviewType.MONTH, ReviewType.YEAR};
        int[] fields = {Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
        int[] pagers = {R.id.week_chooser_pager, R.id.month_chooser_pager, R.id.year_chooser_pager};
        int[] lists = {R.id.weekly_task_list, R.id.monthly_task_list, R.id.yearly_task_list};
        int[] labels = {R.id.week_of_year, R.id.month, R.id.year};
        // Each round stores a task in the current and in the next period of its type, makes that
        // review the remembered one and starts a new Home; the other types' tasks stay out of the
        // list checked.
        for (int i = 0; i < 3; i++) {
            Calendar next = day(0);
            next.add(fields[i], 1);
            task(reviews[i].getTaskType(), day(0), "now", DONE);
            task(reviews[i].getTaskType(), next, "next" + i, DONE);
            GlobalSettings.getInstance().setLastViewReview(reviews[i]);
            start();
            final int pager = pagers[i], list = lists[i];
            final List<String> want = singletonList("next" + i);
            assertEquals(singletonList("now"), texts(pager, list, R.id.task_title));
            // The next period's title is read before the tap: for weeks it is built from the week
            // number, for month and year it is the text of month_next or year_next.
            String label = i == 0 ? "Week " + next.get(Calendar.WEEK_OF_YEAR)
                    : ((TextView) home.findViewById(i == 1 ? R.id.month_next : R.id.year_next)).getText().toString();
            // The right arrow pages the chooser to the next period, whose list and title are then
            // checked.
            home.findViewById(R.id.button_nav_right).performClick();
            await(() -> texts(pager, list, R.id.task_title).equals(want));
            assertEquals(want, texts(pager, list, R.id.task_title));
            assertEquals(label, ((TextView) home.findViewById(labels[i])).getText().toString());
        }
    }

    @Test
    public void dayListRowsStayARowApartInsideTheListAfterPaging() {
        habit();
        habit();
        start();
        ViewPager days = home.findViewById(R.id.date_pager);
        // Eight pages forward and eight back return to the start page, so the rows checked are
        // those laid out after paging.
        for (int i = 0; i < 16; i++) {
            days.setCurrentItem(days.getCurrentItem() + (i < 8 ? 1 : -1));
            await(null);
        }
        final ViewGroup list = page(R.id.date_pager).findViewById(R.id.repeat_task_list);
        await(() -> list.getChildCount() == 2);
        // Rows must lie exactly one task_item_height apart, and the second must end within the
        // list's height.
        int row = (int) app.getResources().getDimension(R.dimen.task_item_height);
        assertEquals(2, list.getChildCount());
        assertEquals(row, list.getChildAt(1).getTop() - list.getChildAt(0).getTop());
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
    }

    @Test
    public void checkBoxCyclesTheStoredStatusAndADelayedTaskShowsItsDelay() {
        // Stored two days back and still a GOAL, so today's list shows it with a delay of +2.
        final TaskBase late = task(-2, "Late", GOAL);
        habit();
        start();
        assertEquals(singletonList("+2"), texts(R.id.date_pager, R.id.daily_task_list, R.id.task_delay));
        final View page = page(R.id.date_pager);
        // Each click advances the stored status GOAL to DONE to FAIL and back to GOAL.
        for (final TaskStatus s : asList(DONE, FAIL, GOAL)) {
            page.findViewById(R.id.daily_task_list).findViewById(R.id.task_check_box).performClick();
            // The stored change reloads the list, which rebinds the row before the next click.
            await(() -> status(late) == s && !home.getSupportLoaderManager().hasRunningLoaders());
            assertEquals(s, status(late));
            await(null);
        }
        // The habit's box in the repeat list stores DONE for today's occurrence.
        page.findViewById(R.id.repeat_task_list).findViewById(R.id.task_check_box).performClick();
        await(() -> habitStatus() == DONE);
        assertEquals(DONE, habitStatus());
    }

    private TaskStatus status(TaskBase t) {
        // Reads the task back from storage by hash id, not from the copy the test holds.
        return h.getTaskByHasid(t.getHashId()).buildTask().getStatus();
    }

    private TaskStatus habitStatus() {
        // The first repeat task of today; this test stores one habit, so index 0 is that habit.
        return h.getRepeatTaskListByCalendar(day(0), day(0), TYPE_DAY_REPEAT).buildTaskList().get(0).getStatus();
    }

    @Test
    public void tickingACategoryOffInTheDrawerHidesItsTasks() {
        task(0, "A", GOAL);
        TaskBase b = task(0, "B", GOAL);
        // B moves to category 2 and is stored again under its set id, so the same row changes.
        b.setCategory(2);
        h.upsertTask(b);
        start();
        assertEquals(asList("B", "A"), dayTasks());
        ViewGroup drawer = home.findViewById(R.id.drawer_category);
        // Unticking drawer row 1 leaves only A, so that row belongs to category 2.
        drawer.getChildAt(1).findViewById(R.id.category_selected).performClick();
        await(() -> dayTasks().equals(singletonList("A")));
        assertEquals(singletonList("A"), dayTasks());
    }

    /** Stands in for the device calendar: one timed event in any range asked for. */
    public static class Calendars extends ContentProvider {
        /**
         * Registered under the calendar authority by the schedule test; only query returns
         * anything.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // Five values, so MatrixCursor accepts the row only when the query asks for five
            // columns: 7L, Meeting, today's cleared time, an hour later, and 0.
            c.addRow(new Object[]{7L, "Meeting", day(0).getTimeInMillis(), day(0).getTimeInMillis() + 3600000L, 0});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void scheduleListShowsTheDaysEventsAndTheFabInsertsTheNextHour() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        ResolveInfo editor = new ResolveInfo();
        editor.activityInfo = new ActivityInfo();
        editor.activityInfo.applicationInfo = new ApplicationInfo();
        editor.activityInfo.packageName = editor.activityInfo.applicationInfo.packageName = editor.activityInfo.name = "cal";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI), editor);
        start();
        assertEquals(singletonList("Meeting"), texts(R.id.date_pager, R.id.daily_schedule_list, R.id.schedule_title));
        // Turning displayDaySchedule off in the shared preferences hides the schedule list at
        // once, with no await.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("displayDaySchedule", false).commit();
        assertEquals(View.GONE, page(R.id.date_pager).findViewById(R.id.daily_schedule_list).getVisibility());

        ViewPager days = home.findViewById(R.id.date_pager);
        days.setCurrentItem(days.getCurrentItem() + 1);
        await(null);
        Calendar begin = day(1);
        // Tomorrow at the hour after the current one, minutes cleared; at 23:xx the hour becomes 0
        // and stays on day 1, so the event begins at tomorrow's midnight.
        begin.set(Calendar.HOUR_OF_DAY, (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
        home.findViewById(R.id.fab_menu_calendar).performClick();
        Intent insert = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // Begin and end travel as long extras one hour apart.
        assertEquals(begin.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(begin.getTimeInMillis() + 3600000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void drawerButtonsStartTheirIntents() {
        // After start, the activities launched during start-up are drained, so each later read
        // returns only a button's intent.
        start();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The drawer buttons are siblings of the category list in its parent.
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.drawer_category).getParent();
        int[] labels = {R.string.drawer_help_translate, R.string.drawer_feedback, R.string.drawer_send_debug_info, R.string.drawer_about};
        String mail = "mailto:feedback@mail.example";
        String[] data = {"https://crowdin.com/project/sample-planner", mail, mail, "http://www.facebook.com/sampledeveloper"};
        for (int i = 0; i < labels.length; i++) {
            // Clicks each child TextView whose text equals the label.
            for (int j = 0; j < menu.getChildCount(); j++) {
                View b = menu.getChildAt(j);
                if (b instanceof TextView && ((TextView) b).getText().equals(app.getString(labels[i]))) b.performClick();
            }
            Intent sent = shadowOf(home).getNextStartedActivity();
            // Mail entries send SENDTO and the others VIEW; the data is compared after URI
            // decoding.
            assertEquals(data[i] == mail ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, sent.getAction());
            assertEquals(data[i], Uri.decode(sent.getDataString()));
        }
    }
}
