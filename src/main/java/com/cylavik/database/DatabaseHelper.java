/*
 * Opens and migrates the SQLite database "sync_db" and keeps the Realm category records in step
 * with it. onCreate builds the task, repeat-task and repeat-info tables and seeds one Realm
 * category per legacy label. onUpgrade runs numbered steps chosen by the old version, mixing SQL
 * column additions with Realm rewrites of category ids and order. The class also holds a static
 * background Handler that run() posts to, and a backup routine that copies the database file to
 * external storage.
 */
package com.cylavik.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cylavik.R;
import com.cylavik.model.vo.CategoryInfoVO;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

import static com.cylavik.database.DatabaseKeywords.*;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade picks its steps by comparing the stored version with fixed numbers, so raising
     * this value needs a matching step there.
     */
    private static final int DATABASE_VERSION = 12;

	private static final String DATABASE_NAME = "sync_db";
	/**
	 * Shared by every instance: each constructor starts a new HandlerThread and replaces this
	 * handler, and run() needs a helper to have been constructed first.
	 */
	private static Handler dbHandler;
	private Context mContext;
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		HandlerThread ht = new HandlerThread("DB_SYNC");
		ht.start();
		dbHandler = new Handler(ht.getLooper());
		mContext = context;
	}

	public static void run(Runnable r) {
		dbHandler.post(r);
	}
	/**
	 * The copy happens only when external storage is writable; any failure, including a missing
	 * source file, is logged and swallowed.
	 */
	public static void backup() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				// The path is resolved against the data directory, and the copy keeps the
				// database's own name at the root of external storage.
				String currentDBPath = "//data//com.cylavik//databases//"
						+ DATABASE_NAME;
				String backupDBPath = "sync_db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
					 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					dst.transferFrom(src, 0, src.size());
				}
			}
		} catch (Exception e) {
			Log.e("POMOSYNC_LOG", "File backup occur!");
		}
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three tables are created first, then the Realm categories are seeded; the seeding
        // writes to Realm, not to db.
        createTaskTable(db);
        createRepeatTaskTable(db);
        createRepeatInfoTable(db);
        createRealmCategory();
    }

    private void createRepeatTaskTable(SQLiteDatabase db){

        // SQLite accepts any type name here; under its affinity rules LONG and STRING get NUMERIC
        // affinity and BOOLEAN stores integers.
        db.execSQL("CREATE TABLE "
                + TABLE_TASK_ITEM_REPEAT + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_CREATED_AT + " LONG, " +
                COLUMN_UPDATED_AT + " LONG," +
                COLUMN_HASH_ID + " INTEGER," +
                COLUMN_DELETE + " BOOLEAN," +
                COLUMN_PARENT_HASHID + " INTEGER," +
                COLUMN_STATUS_DATE + " INTEGER," +
                COLUMN_DELETE_ONCE + " INTEGER," +
                COLUMN_NOTE + " STRING," +
                COLUMN_ALARM_ONCE + " INTEGER," +
                COLUMN_CATEGORY_ONCE + " INTEGER," +
                COLUMN_STATUS_ONCE + " INTEGER" +
                ")");
    }

    private void createRepeatInfoTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE "
                + "repeatinfo" + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_CREATED_AT + " LONG, " +
                COLUMN_UPDATED_AT + " LONG," +
                COLUMN_HASH_ID + " INTEGER," +
                COLUMN_DELETE + " BOOLEAN," +
                COLUMN_REPEAT_TYPE + " INTEGER, " +
                COLUMN_STEP + " INTEGER," +
                COLUMN_REPEAT_STEP + " INTEGER," +
                COLUMN_REPEAT_METHOD + " INTEGER, " +
                COLUMN_N_TIMES + " INTEGER," +
                COLUMN_DAYS_OF_WEEK_FLAG + " INTEGER, " +
                COLUMN_START_DATE + " INTEGER," +
                COLUMN_UNTIL_DATE + " INTEGER, " +
                COLUMN_CALENDAR_DATE + " INTEGER" +
                ")");
    }

    private void createTaskTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE "
                + "taskitem" + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_CREATED_AT + " LONG, " +
                COLUMN_UPDATED_AT + " LONG," +
                COLUMN_HASH_ID + " INTEGER," +
                COLUMN_DELETE + " BOOLEAN," +
                COLUMN_TITLE + " TEXT," +
                COLUMN_NOTE + " TEXT," +
                COLUMN_STATUS + " INTEGER," +
                COLUMN_TYPE + " INTEGER," +
                COLUMN_ALARM + " INTEGER," +
                COLUMN_CATEGORY + " INTEGER," +
                COLUMN_REPEAT_INFO + " INTEGER," +
                COLUMN_DISPLAY_ORDER + " INTEGER," +
                COLUMN_STATUS_DATE + " INTEGER," +
                COLUMN_STATUS_TIME + " LONG," +
                COLUMN_DATE + " LONG" +
                ")");
    }

    private void createRealmCategory(){
        String[] categoryLabels = mContext.getResources().getStringArray(R.array.category_description_legacy_2_1);
        int[] categoryColors = mContext.getResources().getIntArray(R.array.task_category_color_legacy_2_1);
        // Integer.MAX_VALUE has bits 0 through 30 set, so every seeded category whose bit (index
        // plus one) falls in that range starts enabled.
        initCategory(categoryLabels, categoryColors, Integer.MAX_VALUE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 1) {
            db.execSQL("ALTER TABLE "
                    + "taskitem"
                    + " ADD COLUMN "
                    + COLUMN_ALARM
                    + " INTEGER default '"
                    + "-1"
                    + "'");
        }

        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE "
                    + TABLE_TASK_ITEM_REPEAT
                    + " ADD COLUMN "
                    + COLUMN_ALARM_ONCE
                    + " INTEGER default '"
                    + "-1"
                    + "'");
        }

        if (oldVersion <= 3) {
            db.execSQL("ALTER TABLE "
                    + "taskitem"
                    + " ADD COLUMN "
                    + COLUMN_DISPLAY_ORDER
                    + " INTEGER default '"
                    + "0"
                    + "'");
        }

        // Each ALTER is wrapped so that a failing one, such as for a column that already exists,
        // is logged and skipped instead of ending the upgrade.
        if (oldVersion <= 6) {
            try{
                db.execSQL("ALTER TABLE "
                        + "taskitem"
                        + " ADD COLUMN "
                        + COLUMN_STATUS_DATE
                        + " INTEGER default '"
                        + "0"
                        + "'");
            }catch (SQLiteException e){
                Log.i("POMOSYNC_LOG", "Ignore the recovered mistake.");
            }
            try{
                db.execSQL("ALTER TABLE "
                        + "taskitem"
                        + " ADD COLUMN "
                        + COLUMN_STATUS_TIME
                        + " LONG default '"
                        + "0"
                        + "'");
            }catch (SQLiteException e){
                Log.i("POMOSYNC_LOG", "Ignore the recovered mistake.");
            }
        }

        if (oldVersion <= 7){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String[] categoryLabels = mContext.getResources().getStringArray(R.array.category_description_legacy_2_1);
            // Saved labels are a JSON array; each non-empty entry replaces the default label at
            // the same index, and null or empty entries keep the default.
            String savedLabels = prefs.getString("category_labels", null);
            if (savedLabels != null) {
                try {
                    JSONArray jsonArray = new JSONArray(savedLabels);
                    for(int i = 0; i < jsonArray.length(); i++){
                        String label = jsonArray.isNull(i) ? null : jsonArray.getString(i);
                        if(label!=null && !label.isEmpty()){
                            categoryLabels[i] = label;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            int[] categoryColors = mContext.getResources().getIntArray(R.array.task_category_color_legacy_2_1);
            // The saved bit mask decides which rebuilt categories start enabled; without a saved
            // value every category is enabled.
            int displayCateValue = prefs.getInt("display_category", Integer.MAX_VALUE);
            initCategory(categoryLabels, categoryColors, displayCateValue);

        }

        // Runs only for version 9: ids 0 to 9 move up by one, for example 3 becomes 4 and 9
        // becomes 10, while 10 and above stay.
        if (oldVersion == 9){
            // shift category ids below 10 up by one
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<CategoryInfoVO> categoryInfoVOs = realm.where(CategoryInfoVO.class).findAll();
            for (CategoryInfoVO vo : categoryInfoVOs) {
                if(vo.getCategoryId() < 10) {
                    vo.setCategoryId(vo.getCategoryId() + 1);
                }
            }
            realm.commitTransaction();
            realm.close();
        }

        // conditional execute for Category category error
        if (7 < oldVersion && oldVersion < 11) {
            String TABLE_NAME = "taskitem";
            String DEFAULT_ID = "1";

            try {
                db.execSQL("update " + TABLE_NAME + " set " + COLUMN_CATEGORY + " = " +
                        DEFAULT_ID + " where " + COLUMN_CATEGORY + " > 10 OR " + COLUMN_CATEGORY + " < 0;");
            } catch (SQLiteException e) {
                Log.i("POMOSYNC_LOG", "Ignore the recovered mistake.");
            }

            Realm realm = Realm.getDefaultInstance();

            RealmResults<CategoryInfoVO> categoryInfoVOs =
                    realm.where(CategoryInfoVO.class)
                            .greaterThan("categoryId", 10)
                            .or()
                            .lessThan("categoryId", 0)
                            .findAll();

            realm.beginTransaction();
            // Backwards, so a live result that drops an updated category shifts no unvisited one.
            for (int i = categoryInfoVOs.size() - 1; i >= 0; i--) {
                // Ids follow result position, so three out-of-range categories get 7, 8 and 9.
                categoryInfoVOs.get(i).setCategoryId(i + 7);
            }
            realm.commitTransaction();
            realm.close();
        }

        // Orders are rewritten as 0 to n-1 in their current ascending order, so gaps and
        // duplicates disappear; for example 0, 5, 5, 9 becomes 0, 1, 2, 3.
        if (oldVersion < 12) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<CategoryInfoVO> categoryInfoVOs = realm.where(CategoryInfoVO.class).findAllSorted("order", Sort.ASCENDING);
            for (int i = 0; i < categoryInfoVOs.size(); i++) {
                categoryInfoVOs.get(i).setOrder(i);
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Creates one category per label, with id i+1, the colour at i+1 and order i. categoryColors
     * must hold at least one more entry than categoryLabels. A category is enabled when bit i+1 of
     * displayCateValue is set; for example 6 (binary 110) enables the first two.
     */
    private void initCategory(final String[] categoryLabels, final int[] categoryColors,
                              final int displayCateValue){
        Realm realm = Realm.getDefaultInstance();
        final CountDownLatch latch = new CountDownLatch(1);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < categoryLabels.length; i++) {
                    CategoryInfoVO vo = realm.createObject(CategoryInfoVO.class);
                    vo.setCategoryId(i+1);  // the id for default category start from 1
                    vo.setColor(categoryColors[i+1]);  //the color should be offset by 1
                    vo.setLabel(categoryLabels[i]);
                    vo.setOrder(i);
                    vo.setEnabled((displayCateValue & (1 << (i + 1))) != 0);
                }
                latch.countDown();
            }
        });
        try {
            // An interrupted wait becomes a RuntimeException, which fails the create or upgrade
            // that called this.
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException("Category init fail", e);
        }
        realm.close();
    }

    /**
     * Rebuilds a table keeping only the named columns: rename it to tableName_old, create it again
     * with createTableCmd, copy the listed columns across, then drop the old copy. createTableCmd
     * must recreate tableName with every listed column.
     */
    private void remainColumns(SQLiteDatabase db, String createTableCmd, String tableName, String[] colsToRemain) throws SQLException {
        String columnsSeperated = TextUtils.join(",", colsToRemain);

        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
        db.execSQL(createTableCmd);
        db.execSQL("INSERT INTO " + tableName + "(" + columnsSeperated + ") SELECT "
                + columnsSeperated + " FROM " + tableName + "_old;");
        db.execSQL("DROP TABLE " + tableName + "_old;");
    }
}
