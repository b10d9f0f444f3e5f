/*
 * Runs the planner's main screen: a drawer listing categories read from Realm, a floating action
 * menu driven by FabPresenter, and one fragment container onto which review and edit fragments are
 * stacked. The launching intent's action picks the first fragment. The widget actions "task_add"
 * and "task_edit" open an editor directly, and any other launch reopens the last viewed review.
 * Editors report back through the IHomeFragment callbacks, which save through TaskProviderHelper,
 * reschedule alarms and refresh the list widget. A back stack listener keeps the drawer icon and
 * FAB menu in step with the stack depth, and a preference listener passes widget settings on to
 * the widget provider.
 */
package com.cylavik.activity.home;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.cylavik.BuildConfig;
import com.cylavik.R;
import com.cylavik.activity.home.enums.ReviewType;
import com.cylavik.activity.home.factory.FragmentFactory;
import com.cylavik.activity.home.fragments.edit.FragmentHabitEdit;
import com.cylavik.activity.home.fragments.edit.FragmentTaskEdit;
import com.cylavik.activity.home.interfaces.IFragmentOnResume;
import com.cylavik.activity.home.interfaces.IHomeFragment;
import com.cylavik.activity.home.interfaces.ITaskEditable;
import com.cylavik.activity.home.interfaces.ITaskEditor;
import com.cylavik.activity.settings.CategoryLabelEdit;
import com.cylavik.activity.settings.ConfigurationActivity;
import com.cylavik.alarm.ObAlarmManager;
import com.cylavik.category.adapter.DrawerCategoryListRecylerAdapter;
import com.cylavik.database.DatabaseHelper;
import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.database.model.TaskItem;
import com.cylavik.enums.DisplayOption;
import com.cylavik.enums.EditFinishStatus;
import com.cylavik.enums.TaskType;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.presenter.FabPresenter;
import com.cylavik.presenter.UserFeedbackPresenter;
import com.cylavik.provider.CalendarProvider;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.ListHeightUtils;
import com.cylavik.widget.TaskWidgetProvider;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class Home extends AppCompatActivity implements IHomeFragment,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fills the drawer list; onActivityResult gives it a fresh query after the category label
     * editor returns OK.
     */
    private DrawerCategoryListRecylerAdapter categoryListAdapter;
    // The drawer's categories are read through this instance, so it stays open until onDestroy.
    private Realm realm;
    /**
     * Whether this toggle's drawer indicator is enabled also decides how onOptionsItemSelected
     * routes the home button.
     */
    private ActionBarDrawerToggle dtToggle;
    private FragmentFactory fragmentFactory;
    /**
     * Holds the editor started most recently; only the cancel confirmation in
     * onOptionsItemSelected uses it, and it keeps pointing at that editor after the editor is
     * popped.
     */
    private ITaskEditor taskEditor;
    /**
     * Assigned only once the FAB views are found in onCreate; addFragment and both startEdit
     * methods call it, so they must not run before that point.
     */
    private FabPresenter fabPresenter;

    /**
     * Set to the newest Home in onCreate, so code that has no activity reference can reach the
     * current screen through getHomeInterface.
     */
    private static IHomeFragment homeInterface;

    public static IHomeFragment getHomeInterface() {
        return homeInterface;
    }

    /**
     * When a widget add or edit launch empties the stack, the activity finishes instead of showing
     * an empty container. Otherwise the fragment now on top gets onFragmentResume, so a review
     * that a pop reveals can refresh itself.
     */
    private android.support.v4.app.FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            String action = getIntent().getAction();
            String[] backEnableActions = {"com.cylavik.action.task_add", "com.cylavik.action.task_edit"};
            // Example: launched with task_edit, the only entry is the editor; popping it gives a
            // count of 0, so finish() runs.
            if(backStackEntryCount ==0 && Arrays.asList(backEnableActions).contains(action)){
               finish();
            } else {
                IFragmentOnResume fragResume = (IFragmentOnResume) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragResume != null)
                    fragResume.onFragmentResume();

                // Example: a normal launch with a review plus an editor gives a count of 2 and an
                // up arrow. Popping the editor gives 1, which restores the drawer icon and shows
                // the FAB menu. Widget launches never restore them.
                if(backStackEntryCount <=1 && !Arrays.asList(backEnableActions).contains(action)){
                    dtToggle.setDrawerIndicatorEnabled(true);
                    fabPresenter.showMenu();
                } else {
                    dtToggle.setDrawerIndicatorEnabled(false);
                }
            }
        }
    };

    private UserFeedbackPresenter feedbackPresenter = new UserFeedbackPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Set before any fragment is created, so fragments attached during this call can already
        // find this activity through getHomeInterface.
        homeInterface = this;
        fragmentFactory = new FragmentFactory();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        initActionBar(toolbar);
        initDrawer();

        FloatingActionButton fabTask = (FloatingActionButton) findViewById(R.id.fab_menu_add);
        fabTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabPresenter.onButtonAdd();
            }
        });

        FloatingActionButton fabRepeat = (FloatingActionButton) findViewById(R.id.fab_menu_repeat);
        fabRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabPresenter.onButtonHabit();
            }
        });

        FloatingActionButton fabCalendar = (FloatingActionButton) findViewById(R.id.fab_menu_calendar);
        fabCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabPresenter.onButtonSchedule();
            }
        });
        FloatingActionMenu fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        // Each FAB click above forwards to this presenter, which also gets the menu and all three
        // buttons so it can show or hide them by mode.
        fabPresenter = new FabPresenter(this,this,fabMenu,fabTask,fabRepeat,fabCalendar);

        // A widget add builds a new item and then overwrites its date with the day the widget is
        // showing. It opens without animation because it is the first screen.
        if("com.cylavik.action.task_add".equals(getIntent().getAction())){
            TaskBase t = new TaskItem(DateUtils.getClearedToday().getTime());
            t.setDate(GlobalSettings.getInstance().getWidgetDisplayCalendar().getTime());
            startEditTask(t, false);
        } else if("com.cylavik.action.task_edit".equals(getIntent().getAction())){
            TaskBase task = getEditTask(getIntent());
            // The flag defaults to true, so an intent without it is treated as a habit edit.
            boolean isRepeat = getIntent().getBooleanExtra(TaskWidgetProvider.EXTRA_IS_REPEAT,true);
            if(isRepeat){
                Cursor c = TaskProviderHelper.getInstance().getRepeatInfoByHashId(task.getRepeatInfoId()).buildCursor();
                // With no cursor for the repeat info, no editor is started and the container stays
                // empty.
                if(c!= null) {
                    final RepeatInfo rInfo = TaskFactory.createRepeatInfo(c);
                    c.close();
                    startEditHabit(task, rInfo, false);
                }
            } else {
                    startEditTask(task, false);
            }
        } else {
            // Only an empty stack gets a review, so a recreated activity whose fragments the
            // manager restored does not get a second one on top.
            if(getSupportFragmentManager().getBackStackEntryCount()==0)
                addFragment(GlobalSettings.getInstance().getLastViewReview());
        }

        /* Requesting permission */
        new CalendarProvider(this).requestPermission(this);
        // Registers this activity, so onSharedPreferenceChanged below sees every default
        // preference change.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        feedbackPresenter.onCreateHome(this);
    }

    /**
     * Uses the focused view's window token; when nothing has focus the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks the task up by the id extra, which is 0 when absent. When the provider gives no
     * cursor, it falls back to a new day-type task for today.
     */
    private TaskBase getEditTask(Intent intent){
        long taskTime =intent.getLongExtra(TaskWidgetProvider.EXTRA_TASK_TIME,0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(taskTime);

        long taskId =intent.getLongExtra(TaskWidgetProvider.EXTRA_TASK_ID,0);
        Cursor c = TaskProviderHelper.getInstance().getTaskByHasid(taskId).buildCursor();
        TaskBase base;
        if(c!= null) {
            base = TaskFactory.createTaskItem(c);
            c.close();
        } else {
            base = TaskType.TYPE_DAY.createTask(DateUtils.getClearedToday().getTime());
        }
        return base;
    }

    private void initDrawer() {
        RecyclerView categoryListView = (RecyclerView) findViewById(R.id.drawer_category);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        categoryListView.setLayoutManager(layoutManager);
        // The row dimension is handed to ListHeightUtils.setStaticHeight below, and
        // onActivityResult repeats that step after reloading the categories.
        categoryListView.setHasFixedSize(true);
        categoryListView.setItemAnimator(new DefaultItemAnimator());

        categoryListAdapter = new DrawerCategoryListRecylerAdapter(this, categoryListView);
        categoryListView.setAdapter(categoryListAdapter);

        realm = Realm.getDefaultInstance();
        // Loads every CategoryInfoVO with no filter or sort; the results belong to this realm, so
        // they stay usable only until onDestroy closes it.
        RealmResults<CategoryInfoVO> categories = realm.where(CategoryInfoVO.class).findAll();
        categoryListAdapter.setItems(categories);

        int height = (int)getResources().getDimension(R.dimen.row_category_item);
        ListHeightUtils.setStaticHeight(categoryListView, height, 0);
    }

    /**
     * The back stack listener is registered here, so this must run before the first fragment
     * transaction in onCreate.
     */
    private void initActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);

        // content initialization
        final DrawerLayout dlDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        dtToggle = new ActionBarDrawerToggle(this, dlDrawer, R.string.app_name, R.string.app_name);
        dlDrawer.addDrawerListener(dtToggle);

        ActionBar actionBar = getSupportActionBar();
        // Fails at once, because the home-as-up setting and the drawer toggle both need an action
        // bar.
        if(actionBar == null)
            throw new IllegalStateException("ActionBar not exists");

        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore, so the toggle icon matches whether the drawer is open.
        dtToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in initDrawer, after which the adapter's category results can no
        // longer be read.
        realm.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // The hardware menu key toggles the drawer and reports the key as handled.
            case KeyEvent.KEYCODE_MENU:
                DrawerLayout dlDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (dlDrawer.isDrawerOpen(Gravity.START))
                    dlDrawer.closeDrawer(Gravity.START);
                else
                    dlDrawer.openDrawer(Gravity.START);

                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Menu item ids are compared with DisplayOption ordinals, so fragments must build their
        // menu items with those ordinals as ids.
        if (item.getItemId() == DisplayOption.CANCEL.ordinal()) {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
            // Cancel asks first. On yes, the last editor is told to cancel and then the stack is
            // popped; on no, nothing happens.
            alert_confirm.setMessage(getString(R.string.cancle_confirm)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(taskEditor!=null) {
                        taskEditor.finishWithCancel();
                    }
                    onBackMenuButton();
                }
            }).setNegativeButton(android.R.string.no, null);
            final AlertDialog alert = alert_confirm.create();
            alert.show();
        } else if(item.getItemId() == DisplayOption.GO_BUTTONS.ordinal()) {
            // Stacks the home review with the slide animation on top of what is showing, then lets
            // the presenter switch the FAB to menu mode.
            addFragment(ReviewType.HOME, true);
            fabPresenter.onButtonMenu();
        } else if (item.getItemId() == DisplayOption.SAVE.ordinal()){
            onBackMenuButton();
        } else if (!dtToggle.isDrawerIndicatorEnabled() || !dtToggle.onOptionsItemSelected(item)) {
            if (item.getItemId() == DisplayOption.LEFT.ordinal() || item.getItemId() == DisplayOption.RIGHT.ordinal() || item.getItemId() == DisplayOption.TODAY.ordinal()) {
                result = false;
            } else {
                onBackMenuButton();
            }
        } else {
            // The toggle consumed the home item here, and the drawer is also opened explicitly.
            DrawerLayout dlDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            dlDrawer.openDrawer(Gravity.START);
        }
        return result;
    }

    /**
     * Hides the keyboard first, so it does not stay over the screen that the pop reveals.
     */
    private void onBackMenuButton() {
        hideKeyboard();
        onBackPressed();
    }

    public void addFragment(ReviewType type){
        addFragment(type, false);
    }

    /**
     * Review fragments are added on top rather than replacing the one below, tagged with the enum
     * name. The animation slides in from the left on enter, holds for exit and pop-enter, and
     * slides out to the right on pop.
     */
    public void addFragment(ReviewType type, boolean animate){
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        if(animate)
            transaction.setCustomAnimations(R.anim.anim_enter_slide_in_left, R.anim.anim_hold, R.anim.anim_hold, R.anim.anim_enter_slide_out_right);
        fabPresenter.onAddReviewFragment(type);
        Fragment fragment = fragmentFactory.createFragment(type);
        transaction.add(R.id.fragment_container, fragment,type.name());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onButtonEditCategoryLabel(View v){
        Intent i = new Intent(this, CategoryLabelEdit.class);
        // Request code 6 is the one onActivityResult checks to reload the drawer; code 8 from the
        // settings screen is not handled there.
        startActivityForResult(i, 6);
    }

    public void onButtonSettingsGeneral(View v){
        Intent i = new Intent(this, ConfigurationActivity.class);
        startActivityForResult(i,8);
    }

    public void onButtonHelpTranslate(View v){
        String url = "https://crowdin.com/project/sample-planner";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After the label editor returns OK, the drawer gets a fresh query, a data change notice
        // and a new height, as in initDrawer.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            RecyclerView categoryListView = (RecyclerView) findViewById(R.id.drawer_category);

            RealmResults<CategoryInfoVO> categories = realm.where(CategoryInfoVO.class).findAll();
            categoryListAdapter.setItems(categories);
            categoryListAdapter.notifyDataSetChanged();

            int height = (int) getResources().getDimension(R.dimen.row_category_item);
            ListHeightUtils.setStaticHeight(categoryListView, height,0);
        }
    }

    public void onButtonFeedback(View v){
        // Opens a mail composer whose body carries the app version and whether calendar permission
        // is granted.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", "feedback@mail.example", null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"[TODO] FEEDBACK");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,String.format("Version : %s, Calendar permission : %b", BuildConfig.VERSION_NAME, new CalendarProvider(this).hasCalendarPermission()));
        startActivity(emailIntent);
    }

    public void onButtonSendDebugInfo(View v){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", "feedback@mail.example", null));
        // DatabaseHelper.backup() runs before the file named sync_db at the external storage root
        // is attached as the mail stream.
        DatabaseHelper.backup();
        File filelocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "sync_db");
        Uri path = Uri.fromFile(filelocation);

        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[TODO] DEBUG INFO");

        Calendar today = DateUtils.getClearedToday();
        // The body also carries today's date as DateUtils' database integer.
        int dbDateToday = DateUtils.dateToDbInt(today.getTime());

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,String.format(Locale.KOREA,"Version : %s, Calendar permission : %b, Date : %d", BuildConfig.VERSION_NAME, new CalendarProvider(this).hasCalendarPermission(), dbDateToday));
        startActivity(emailIntent);
    }

    public void onButtonAbout(View v){
        String url = "http://www.facebook.com/sampledeveloper";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * With one entry or none the root review is showing, so back finishes the activity instead of
     * popping into an empty container. Example: review plus editor gives 2, so the editor is
     * popped; then 1 finishes.
     */
    public void onBackPressed(){
        if(getSupportFragmentManager().getBackStackEntryCount()<=1)
            finish();
        else
            super.onBackPressed();
    }

    @Override
    public void acceptTaskEditable(ITaskEditable fragment) {
       // Hands the editable fragment to the presenter, which uses it as the caller for FAB edit
       // actions.
       fabPresenter.setTaskEditCaller(fragment);
    }

    @Override
    public void setToolbarTitle(int resId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resId);
    }

    @Override
    public void setToolbarTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void startEditTask(TaskBase task,boolean withAnimation) {
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        if(withAnimation)
            transaction.setCustomAnimations(R.anim.anim_enter_slide_in_left, R.anim.anim_hold, R.anim.anim_hold,R.anim.anim_enter_slide_out_right);

        FragmentTaskEdit fragment = new FragmentTaskEdit();
        taskEditor = fragment;
        fragment.init(task);
        transaction.add(R.id.fragment_container,fragment,"edit");
        transaction.addToBackStack(null);
        transaction.commit();
        fabPresenter.onEditTask();
    }

    @Override
    public void startEditHabit(TaskBase task, RepeatInfo repeatInfo, boolean withAnimation) {
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        if(withAnimation)
            transaction.setCustomAnimations(R.anim.anim_enter_slide_in_left, R.anim.anim_hold, R.anim.anim_hold,R.anim.anim_enter_slide_out_right);

        FragmentHabitEdit fragment = new FragmentHabitEdit();
        taskEditor = fragment;
        fragment.init(repeatInfo,task);
        transaction.add(R.id.fragment_container,fragment,"habit");
        transaction.addToBackStack(null);
        transaction.commit();
        fabPresenter.onEditHabit();
    }

    @Override
    public void finishEditTask(EditFinishStatus status, TaskBase task) {
            if(status == EditFinishStatus.DONE){
                long id = TaskProviderHelper.getInstance().upsertTask(task);
                task.setId(id);
                ObAlarmManager.getInstance().schedule(this);
            }
            if(status!=EditFinishStatus.CANCEL)
                TaskWidgetProvider.updateListWidget(getBaseContext());
    }

    @Override
    public void finishEditHabit(EditFinishStatus status, TaskBase task, RepeatInfo repeatInfo) {

        if(status == EditFinishStatus.DONE){
            repeatInfo.setId(TaskProviderHelper.getInstance().upsertRepeatInfo(repeatInfo));
            task.setRepeatInfoId(repeatInfo.getHashId());
            task.setId(TaskProviderHelper.getInstance().upsertTask(task));
            ObAlarmManager.getInstance().schedule(this);
        } else if(status == EditFinishStatus.DELETE){
            TaskProviderHelper.getInstance().upsertRepeatInfo(repeatInfo);
        }

        if(status!=EditFinishStatus.CANCEL)
            TaskWidgetProvider.updateListWidget(getBaseContext());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("displayDaySchedule".equals(key)){
            CalendarProvider provider = new CalendarProvider(this);
            boolean displayCalendar = sharedPreferences.getBoolean(key, false);
            if(displayCalendar)
                provider.requestPermission(this);
        }
        else if("widget_transparency".equals(key) ||
                "widget_theme_light".equals(key) ||
                "widget_control_header".equals(key) ||
                "highlightDelayTask".equals(key)) {
            // For widget appearance keys, the first broadcast carries every current widget id, and
            // the second is sent to the provider with no ids.
            Intent intent = new Intent(this, TaskWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(new ComponentName(getApplication(), TaskWidgetProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
            Intent i = new Intent(this, TaskWidgetProvider.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            sendBroadcast(i);
        }
    }
}
