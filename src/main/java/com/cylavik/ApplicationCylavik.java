/*
 * Sets up process-wide services when the app process starts and exposes them through a static
 * instance. onCreate wraps each initialization step in a named one-count latch: date/time library,
 * Realm, Volley queue and database helper, version upgrade, and global settings. It runs the steps
 * in list order and loops until every latch reaches zero. It then posts alarm scheduling and an
 * optional database backup to run later. Analytics trackers are created lazily and cached per
 * TrackerName.
 */
package com.cylavik;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import co.balrampandey.logy.Logy;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.alarm.ObAlarmManager;
import com.cylavik.database.DatabaseHelper;
import com.cylavik.database.Migration;
import com.cylavik.provider.TaskProviderHelper;
import com.cylavik.util.GlobalSettings;
import com.cylavik.widget.TaskWidgetProvider;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Main Application where all components and requirement got initialized and initiated
 */
public final class ApplicationCylavik extends MultiDexApplication {
    private static final String PROPERTY_ID = "UA-00000000-0";

    /**
     * Assigned by the "Else" step in onCreate, so getDbHelper returns null if called before that
     * step runs.
     */
    private DatabaseHelper dbHelper;

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled by getTracker, holding at most one Tracker per TrackerName.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private RequestQueue mRequestQueue;

    /**
     * Assigned at the very start of onCreate, before any step runs, so code called from those
     * steps can already use getInstance.
     */
    private static ApplicationCylavik sInstance;

    public static synchronized ApplicationCylavik getInstance() {
        return sInstance;
    }

    /**
     * Creates a tracker on first request and returns the cached one after that; synchronized so
     * two callers cannot both create one for the same key. APP_TRACKER uses the property id,
     * GLOBAL_TRACKER the global_tracker XML, and any other value the ecommerce_tracker XML.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        final ApplicationCylavik application = this;
        sInstance = this;
        super.onCreate();

        final Context context = application;
        // Runs before the initialization steps, so Crashlytics is already active while they
        // execute.
        Fabric.with(this, new Crashlytics());

        // Logging is on only in debug builds; BuildConfig.DEBUG is false in this release build.
        Logy.setEnable(BuildConfig.DEBUG);

        // Each step is a latch with count one, so its single countDown call marks it finished.
        ArrayList<CountDownLatchThread> initializer = new ArrayList<>();
        CountDownLatchThread wt;

        wt = new CountDownLatchThread("JodaTimer", 1) {
            @Override
            public void run() {
                JodaTimeAndroid.init(application);
                countDown();
            }
        };
        initializer.add(wt);

        // Migrates any existing Realm file to schema version 1 before making this config the
        // default, so later users of the default configuration open an already migrated file.
        wt = new CountDownLatchThread("Realm initialize", 1) {
            @Override
            public void run() {
                Realm.init(application);
                final RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(1).build();
                try {
                    Realm.migrateRealm(config, new Migration());
                } catch (FileNotFoundException e) {
                    // If the Realm file doesn't exist, just ignore.
                    Logy.i("POMOSYNC_LOG", "If the Realm file doesn't exist, just ignore.");
                }
                Realm.setDefaultConfiguration(config);
                countDown();
            }
        };
        initializer.add(wt);

        wt = new CountDownLatchThread("Else", 1) {
            @Override
            public void run() {
                // Create the Volley request queue
                mRequestQueue = Volley.newRequestQueue(context);

                // Initialize TaskProviderHelper
                new TaskProviderHelper(application);

                // Initialize DatabaseHelper
                dbHelper = new DatabaseHelper(application);
                // Released as soon as dbHelper is assigned; the select 1 query after it only
                // forces SQLite to open the database.
                countDown();

                // Load SQLite
                dbHelper.getReadableDatabase().rawQuery("select 1", null).close();
            }
        };
        initializer.add(wt);


        wt = new CountDownLatchThread("call application.onUpgrade", 1) {
            @Override
            public void run() {
                // Call the Application onUpgrade
                onUpgrade();
                countDown();
            }
        };
        initializer.add(wt);

        wt = new CountDownLatchThread("GlobalSettings", 1) {
            @Override
            public void run() {
                // Make sure the global settings is initialized
                new GlobalSettings(context);
                countDown();
            }
        };
        initializer.add(wt);

        // Run all thread for initialization
        for (CountDownLatchThread thread : initializer) {
            // run() is called directly, not on new threads, so each step runs synchronously on
            // this thread in list order, and an exception from a step propagates out of onCreate.
            thread.run();
        }

        // Check all initialization process is finished
        boolean initializing = true;
        // Each pass waits up to 10 ms on any latch still above zero and logs its name; the loop
        // ends only after a pass finds every count at zero.
        while (initializing) {
            initializing = false;
            for (CountDownLatchThread thread : initializer) {
                if (thread.getCount() > 0) {
                    try {
                        thread.await(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Logy.e("POMOSYNC_LOG", "Initialize error " + e);
                    }
                    Logy.i("POMOSYNC_LOG", "Wait for " + thread.getName());
                    initializing = true;
                }
            }
        }

        // The Handler binds to this thread's looper, so alarm setup and the optional backup run
        // after onCreate returns instead of delaying it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Init alarm manager and schedule alarms
                ObAlarmManager.getInstance()
                        .init(context)
                        .schedule(context);

                // Backup DB if necessary
                if (getResources().getBoolean(R.bool.dbBackupEnabled)) {
                    DatabaseHelper.backup();
                }
            }
        });

    }

    /**
     * Compares the version stored under old_version with the installed versionCode, runs the
     * upgrade steps, then stores the new code. A missing key defaults to 122, so a fresh install
     * takes the below-123 path; with versionCode 131 it stores 131 and later launches skip that
     * path. If the package lookup fails it returns before storing, so the upgrade is tried again
     * on the next launch.
     */
    private void onUpgrade() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int oldVersion = sharedPreferences.getInt("old_version", 122);

        int newVersion;
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            newVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logy.e("POMOSYNC_LOG", "PackageManager.NameNotFoundException " + packageName);
            return;
        }

        onUpgrade(oldVersion, newVersion);

        sharedPreferences.edit().putInt("old_version", newVersion).apply();
    }

    /**
     * Below version 123 it writes widget defaults (transparency 75, light theme) and broadcasts
     * ACTION_APPWIDGET_UPDATE carrying the ids of every placed TaskWidgetProvider widget.
     */
    private void onUpgrade(int oldVersion, int newVersion) {
        if (oldVersion < 123) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit()
                    .putInt("widget_transparency", 75)
                    .putBoolean("widget_theme_light", true)
                    .apply();
            Intent intent = new Intent(this, TaskWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            Context context = getApplicationContext();
            ComponentName componentName = new ComponentName(context, TaskWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int ids[] = appWidgetManager.getAppWidgetIds(componentName);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        }
    }

    /**
     * A CountDownLatch that is also a Runnable, with a name used in log messages; it is not a
     * Thread, so calling run() starts no thread.
     */
    private static abstract class CountDownLatchThread extends CountDownLatch implements Runnable {
        String name;
        CountDownLatchThread(String name, int count) {
            super(count);
            this.name = name;
        }
        String getName() {
            return name;
        }
    }

}
