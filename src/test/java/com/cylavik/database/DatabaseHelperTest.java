/*
 * Tests the app's SQLite helper. Opening a fresh database seeds the Realm categories, and
 * onUpgrade from older versions adds columns and rebuilds categories from old preference values.
 * categories() flattens the Realm rows so a whole category table compares as one string.
 */
package com.cylavik.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.cylavik.ApplicationCylavik;
import com.cylavik.model.vo.CategoryInfoVO;

import io.realm.Realm;
import io.realm.Sort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final ApplicationCylavik app = ApplicationCylavik.getInstance();

    private static String categories() {
        StringBuilder sb = new StringBuilder();
        for (CategoryInfoVO vo : Realm.getDefaultInstance().where(CategoryInfoVO.class).findAllSorted("order", Sort.ASCENDING)) {
            // Each entry is order, id, label and + for enabled or - for disabled, so "12Work+," is
            // order 1, id 2, Work, enabled.
            sb.append(vo.getOrder()).append(vo.getCategoryId()).append(vo.getLabel()).append(vo.isEnabled() ? "+," : "-,");
        }
        return sb.toString();
    }

    private static String row(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = DatabaseUtils.dumpCurrentRowToString(c).replaceAll("\\s+", "");
        c.close();
        return s;
    }

    @Test
    public void createSeedsCategoriesFromTheArrays() {
        // Opening the database runs creation, which seeds the categories.
        app.getDbHelper().getReadableDatabase();
        assertEquals("01No category+,12Work+,23Personal+,34Health+,45Study+,56Family+,", categories());
        CategoryInfoVO family = Realm.getDefaultInstance().where(CategoryInfoVO.class).equalTo("categoryId", 6).findFirst();
        assertEquals(Color.parseColor("#9C27B0"), family.getColor());
    }

    @Test
    public void upgradeFromOldVersionsAddsColumnsAndMendsCategories() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(CategoryInfoVO.class);
        realm.commitTransaction();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("category_labels", "[\"\",\"Job\"]").putInt("display_category", 6).commit();
        // An in-memory database with the old tables, so onUpgrade can run on it directly.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE taskitem(id INTEGER PRIMARY KEY, category INTEGER)");
        db.execSQL("CREATE TABLE task_item_repeat(id INTEGER PRIMARY KEY)");
        db.execSQL("INSERT INTO taskitem(category) VALUES(15)");
        db.execSQL("INSERT INTO task_item_repeat(id) VALUES(1)");

        app.getDbHelper().onUpgrade(db, 1, 12);
        // The dump has whitespace stripped; added columns show their defaults and the old category
        // 15 is kept.
        assertEquals("0{id=1category=15alarm=-1display_order=0status_date=0status_time=0}",
                row(db, "SELECT * FROM taskitem"));
        assertEquals("0{id=1alarm_once=-1}", row(db, "SELECT * FROM task_item_repeat"));
        // The saved label Job takes id 2, the empty label becomes No category, and categories past
        // the saved list come back disabled.
        assertEquals("01No category+,12Job+,23Personal-,34Health-,45Study-,56Family-,", categories());

        app.getDbHelper().onUpgrade(db, 9, 12);
        // Upgrading from version 9 turns the stored category 15 into 1.
        assertEquals("0{category=1}", row(db, "SELECT category FROM taskitem"));
        // Every category id moves up by one while the order values stay as they were.
        assertEquals("02No category+,13Job+,24Personal-,35Health-,46Study-,57Family-,", categories());
    }
}
