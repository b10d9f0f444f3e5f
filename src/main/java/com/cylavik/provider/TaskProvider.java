/*
 * Serves task data from a SQLite database through a content provider, sending each URI by its
 * matched path to a query, insert or update on the taskitem, repeatinfo or task_item_repeat
 * tables. Lists of one-off tasks are filtered by a date range taken from the last three path
 * segments, together with user settings. Repeating tasks are expanded for one date by joining
 * taskitem with its repeatinfo row and any per-date row, and appendRepeatOnceSelection decides in
 * SQL whether the recurrence falls in the range. Both list queries keep only category ids read
 * from Realm by getEnabledCategories. Writes stamp created_at and notify the URIs that list
 * cursors watch, so those cursors reload.
 */
package com.cylavik.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cylavik.ApplicationCylavik;
import com.cylavik.enums.TaskType;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.util.DateUtils;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TaskProvider extends ContentProvider {

    public static final String SCHEME = "content";
    public static final String AUTHORITY = "com.cylavik.provider.task";

    /**
     * Columns returned by the taskitem queries; id is aliased to _id, the column name that Android
     * cursor adapters require.
     */
    private static final String[] TASK_PROJECTION = {
        "id _id",
        "created_at",
        "updated_at",
        "hashid",
        "deleted",
        "title",
        "note",
        "status",
        "type",
        "alarm",
        "category",
        "repeatinfo",
        "date",
        "display_order",
        "status_date",
        "status_time"
    };

    /**
     * Default column list for the repeat-task join: T is taskitem, RI is its repeatinfo row and TR
     * is the per-date row from task_item_repeat. The two ? placeholders here and the one in the TR
     * subquery are all bound to the same date, so their order in the final SQL does not matter.
     * When TR has no row for that date, the CASE columns fall back to the current time in
     * milliseconds, the parent's hashId and status 1. RI.repeat_type is selected twice, once as
     * type and once as repeat_type.
     */
    private static final String[] REPEAT_TASK_PROJECTION = {
        "T.id _id",
        "T.date date",
        "T.hashId hashId",
        "T.deleted deleted",
        "T.title title",
        "T.note note",
        "T.alarm alarm",
        "T.category category",
        "T.repeatinfo repeatinfo",
        "T.display_order display_order",
        "RI.id _repeatinfo_id",
        "RI.repeat_type type",
        "RI.hashId repeatinfo_hash_id",
        "RI.repeat_type repeat_type",
        "RI.step step",
        "RI.day_step day_step",
        "RI.repeat_method repeat_method",
        "RI.ntimes ntimes",
        "RI.daysofweek daysofweek",
        "RI.start_date start_date",
        "RI.end_date end_date",
        "RI.calendar calendar",
        "TR.id _repeattask_id",
        "? repeattask_date",
        "CASE WHEN TR.created_at IS NULL THEN strftime('%s', 'now') * 1000 ELSE TR.created_at END created_at",
        "CASE WHEN TR.updated_at IS NULL THEN strftime('%s', 'now') * 1000 ELSE TR.updated_at END updated_at",
        "TR.hashId repeattask_hashid",
        "CASE WHEN TR.parentsid IS NULL THEN T.hashId ELSE TR.parentsid END parentsid",
        "CASE WHEN TR.status_once IS NULL THEN 1 ELSE TR.status_once END status",
        "? status_date",
    };

    /**
     * Bare authority URI with no path segments.
     */
    public static final Uri CONTENT_URI = new Uri.Builder()
            .scheme(SCHEME)
            .authority(TaskProvider.AUTHORITY)
            .build();

    /**
     * Maps each registered path pattern to the ordinal of its ProviderPaths constant; query,
     * insert, update and getType turn the match result back into the constant with fromInt.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, ProviderPaths.TASKS.matcherPath, ProviderPaths.TASKS.ordinal());
        uriMatcher.addURI(AUTHORITY, ProviderPaths.TASK_INFO.matcherPath, ProviderPaths.TASK_INFO.ordinal());

        uriMatcher.addURI(AUTHORITY, ProviderPaths.REPEAT_TASKS.matcherPath, ProviderPaths.REPEAT_TASKS.ordinal());
        uriMatcher.addURI(AUTHORITY, ProviderPaths.REPEAT_INFO.matcherPath, ProviderPaths.REPEAT_INFO.ordinal());

        uriMatcher.addURI(AUTHORITY, ProviderPaths.REPEAPT_TASK_ONCE.matcherPath, ProviderPaths.REPEAPT_TASK_ONCE.ordinal());
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return AUTHORITY + '/' + ProviderPaths.fromInt(uriMatcher.match(uri)).name();
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Returns null for REPEAPT_TASK_ONCE and for the default case, because those branches leave c
     * unset.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        ProviderPaths uriType = ProviderPaths.fromInt(uriMatcher.match(uri));
        switch(uriType) {
            case TASKS:
                // The URI is read from its end as type/start/end, as
                // TaskProviderHelper.getTaskByCalendar builds it; earlier segments are not used
                // here.
                final List<String> urlParams = uri.getPathSegments();
                final String dateEnd = urlParams.get(urlParams.size() - 1);
                final String dateStart = urlParams.get(urlParams.size() - 2);
                final String taskType = urlParams.get(urlParams.size() - 3);

                // Bound in order to the five ? below: the range checks on date, then the range
                // checks on status_date, then type.
                final String selectionArgsStr[] = {dateStart, dateEnd, dateStart, dateEnd, taskType};

                final StringBuilder selectionStrBuilder = new StringBuilder();
                selectionStrBuilder.append("(");
                // A task is kept if its date lies in the range, or if it got a status inside the
                // range after its own date.
                selectionStrBuilder.append("(? <= date AND date <= ?) ")
                                   .append("OR (? <= status_date AND status_date <= ? AND date < status_date) ");
                final GlobalSettings settings = GlobalSettings.getInstance();
                // Overdue tasks with status 0 or 1 dated before the range end are added either
                // always or only when the range contains today, depending on the settings. dateEnd
                // is parsed to an int here, so a non-numeric segment throws NumberFormatException.
                if (settings.getSettingShowDelayTask()) {
                    selectionStrBuilder.append("OR (status IN (0, 1) AND date < ").append(Integer.parseInt(dateEnd)).append(")");
                }
                else if (settings.getSettingShowDelayOnToday()) {
                    int today = DateUtils.dateToDbInt(DateUtils.getClearedToday());
                    if (Integer.parseInt(dateStart) <= today && today <= Integer.parseInt(dateEnd) ) {
                        selectionStrBuilder.append("OR (status IN (0, 1) AND date < ").append(Integer.parseInt(dateEnd)).append(")");
                    }
                }
                selectionStrBuilder.append(")");

                // The OR group above is ANDed with fixed filters that drop deleted rows and any
                // row with a repeatInfo reference, which leaves repeating tasks to the
                // REPEAT_TASKS path.
                selectionStrBuilder.append("AND type = ? ");
                selectionStrBuilder.append("AND deleted = 0 ");
                selectionStrBuilder.append("AND (repeatInfo IS NULL OR repeatInfo = 0) ");
                // Category ids are written into the SQL text rather than bound, and they are read
                // from Realm again on every query.
                selectionStrBuilder.append("AND category IN (").append(TextUtils.join(",", getEnabledCategories())).append(")");

                final StringBuilder ordersStrBuilder = new StringBuilder();

                // Sort keys are optionally status first, then display_order, date, category and
                // title; the caller's sortOrder is not used on this path.
                if (GlobalSettings.getInstance().getSettingCollectDoneDown()) {
                    ordersStrBuilder.append("status, ");
                }
                ordersStrBuilder.append("display_order DESC, ");
                ordersStrBuilder.append("date");

                // If we are showing previous delayed tasks first, order the dates by ascending order
                if (GlobalSettings.getInstance().getDelayTaskFirst()) {
                    ordersStrBuilder.append(" ASC");
                }
                else {
                    ordersStrBuilder.append(" DESC");
                }

                ordersStrBuilder.append(", category DESC, title");

                // The caller's projection and selection are not used here either; TASK_PROJECTION
                // and the built selection take their place.
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("taskitem");

                String selectionString = selectionStrBuilder.toString();
                String orderString = ordersStrBuilder.toString();
                c = queryBuilder.query(
                        getReadable(),
                        TASK_PROJECTION,
                        selectionString,
                        selectionArgsStr,
                        null,
                        null,
                        orderString
                );
                // Registering the request URI lets the notifyChange on the bare TASKS path, sent
                // by insert and update, reach this cursor.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case TASK_INFO:
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("taskitem");
                // Uses the caller's selection and arguments as given. The id in the path is not
                // applied, so TaskProviderHelper filters by hashid instead.
                c = queryBuilder.query(getReadable(), TASK_PROJECTION, selection, selectionArgs, null, null, sortOrder);

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case REPEAT_INFO:
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("repeatinfo");
                // TODO: projection check
                c = queryBuilder.query(getReadable(), null, selection, selectionArgs, null, null, sortOrder);

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case REPEAT_TASKS:
                // Segments are read from the end as type/start/end, matching
                // TaskProviderHelper.getRepeatTaskByHashId and getRepeatTaskListByCalendar.
                final List<String> urlRepeatParams = uri.getPathSegments();
                final String end = urlRepeatParams.get(urlRepeatParams.size() - 1);
                final String start = urlRepeatParams.get(urlRepeatParams.size() - 2);
                final String type = urlRepeatParams.get(urlRepeatParams.size() - 3);
                // repeatDate is the last segment, the same value as end, and it is the date bound
                // to every placeholder of the default query.
                final String repeatDate = uri.getLastPathSegment();

                final StringBuilder sql = new StringBuilder("SELECT ");
                // A caller projection replaces REPEAT_TASK_PROJECTION entirely.
                if (projection == null) {
                    sql.append(TextUtils.join(",", REPEAT_TASK_PROJECTION));
                }
                else {
                    sql.append(TextUtils.join(",", projection));
                }
                sql.append("\n");

                sql.append(" FROM taskitem AS T ");
                sql.append("LEFT OUTER JOIN repeatinfo AS RI ON T.repeatinfo = RI.hashId ");
                // The subquery keeps only the task_item_repeat rows for the requested date, so the
                // TR columns are null for a task with no row on that date.
                sql.append("LEFT OUTER JOIN (SELECT * FROM TASK_ITEM_REPEAT where status_date = ?) AS TR ON T.hashId = TR.parentsid ");
                sql.append("\n");

                sql.append("WHERE ");
                // appendRepeatOnceSelection ends with a closing parenthesis and no connector, so a
                // caller selection must begin with AND or OR, as the helper's " AND T.hashid = ? "
                // does.
                appendRepeatOnceSelection(sql, type, start, end);

                if (selection != null && ! selection.isEmpty()) {
                    sql.append(selection).append(" ");
                }

                // Caller sort keys, if any, take precedence over the fixed ones.
                sql.append(" ORDER BY ");
                if (!TextUtils.isEmpty(sortOrder)) {
                    sql.append(sortOrder).append(",");
                }
                sql.append(" display_order DESC, category DESC, title");

                final String sqlString = sql.toString();

                // With the default projection, the three copies of repeatDate fill the two
                // placeholders in the columns and the one in the subquery. All of these come
                // before the caller's selection in the SQL, so the caller's arguments are placed
                // after them.
                String[] allSelectionArgs = Utils.concat(new String[]{repeatDate, repeatDate, repeatDate}, selectionArgs);
                c = getReadable().rawQuery(sqlString, allSelectionArgs);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case REPEAPT_TASK_ONCE:
                break;
            default:
                break;
        }
        return c;
    }

    /**
     * Appends the WHERE body that keeps a repeating task only if it is undeleted on both sides,
     * has the given type, starts by dateEnd, is in an enabled category, and matches one of three
     * groups of repeat_type values for the period. type, dateStart and dateEnd also go into the
     * text verbatim or through Integer.parseInt, so they must be numeric.
     */
    private StringBuilder appendRepeatOnceSelection(StringBuilder selection, String type, String dateStart, String dateEnd) {
        selection.append("T.repeatInfo != 0 ");
        selection.append(" AND T.deleted = 0 ");
        selection.append(" AND T.type = ").append(Integer.parseInt(type));
        selection.append(" AND RI.deleted = 0 ");
        selection.append(" AND RI.hashid = T.repeatinfo ");
        selection.append(" AND RI.start_date <= ").append(Integer.parseInt(dateEnd));
        selection.append(" AND T.category IN (").append(TextUtils.join(",", getEnabledCategories())).append(")");
        selection.append(" AND ");
        selection.append("\n");

        // The calendar for dateStart supplies the weekday, day of month, year and month used in
        // the checks below.
        final Calendar calStart = DateUtils.dbIntToCalendar(Integer.parseInt(dateStart));

        // Bit of the start day in the daysofweek mask
        final int dayOfWeek = 1 << (calStart.get(Calendar.DAY_OF_WEEK) - 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek is 1 on Sunday and 64
        // on Saturday, and it is tested against daysofweek with &.
        selection.append(" (");
        selection.append(" (");
            // First group, week-interval repeats: (d + 5) / 7 is a week index, so day values 9 and
            // 2 give indexes 2 and 1, a difference of 1, which passes only when day_step divides
            // it.
            selection.append("RI.repeat_type IN (1, 7) AND ");
            // In every group, repeat_method = 0 lifts the end_date bound.
            selection.append("(repeat_method = 0 OR ").append(dateStart).append(" <= end_date) AND \n");
            selection.append("(((").append(dateStart).append(" + 5) / 7)")
                     .append(" - ").append("((start_date + 5) / 7)) % day_step = 0");
        selection.append(")\nOR\n(");

            // Second group, month-interval repeats: calStart's month index is YEAR * 12 + MONTH +
            // 1 because MONTH is zero-based, and calendar is read as year * 10000 + month * 100 +
            // day. If the start month is 14 months after calendar's month and day_step is 7, then
            // 14 % 7 = 0 and the task matches.
            selection.append("RI.repeat_type IN (2, 8) AND ");
            selection.append("(repeat_method = 0 OR ").append(dateEnd).append(" <= end_date) AND \n");
            selection.append("((").append(calStart.get(Calendar.YEAR) * 12 + calStart.get(Calendar.MONTH) + 1).append(" - calendar / 10000 * 12 - calendar % 10000 / 100) % day_step) = 0");
        selection.append(")\nOR\n(");
        // Third group, split by TaskType ordinals. Daily repeats need the day difference from
        // start_date to be a multiple of day_step. Weekly ones need the start weekday's bit in
        // daysofweek plus the week-index rule. Monthly ones need calendar's day of month to equal
        // the start day and the month difference to be a multiple of day_step.
        selection.append("RI.repeat_type IN (0, 4, 5, 6, 9) AND ");
        selection.append("(repeat_method = 0 OR ").append(dateEnd).append(" <= end_date) AND (\n");
            selection.append("(RI.repeat_type = ").append(TaskType.TYPE_DAY_REPEAT_DAILY.ordinal()).append(" AND (").append(dateStart).append(" - start_date) % day_step = 0) OR \n");
            selection.append("(RI.repeat_type = ").append(TaskType.TYPE_DAY_REPEAT_WEEKLY.ordinal()).append(" AND daysofweek & ").append(dayOfWeek).append(" > 0").append(" AND (((").append(dateStart).append(" + 5) / 7)").append(" - ").append("((start_date + 5) / 7)) % day_step = 0) OR \n");
            selection.append("(RI.repeat_type = ").append(TaskType.TYPE_DAY_REPEAT_MONTHLY.ordinal()).append(" AND calendar % 100 = ").append(calStart.get(Calendar.DAY_OF_MONTH)).append(" AND (((").append(calStart.get(Calendar.YEAR)).append(" - calendar / 10000) * 12 + (").append((calStart.get(Calendar.MONTH) + 1)).append(" - calendar % 10000 / 100)) % day_step) = 0)\n");
        // These three parentheses close, in order, the daily/weekly/monthly OR, the third group,
        // and the outer OR over all groups.
        selection.append(")");
        selection.append(")");
        selection.append(")");
        return selection;
    }

    /**
     * Each supported path stamps created_at, inserts into its table and returns a URI whose last
     * segment is the new row id, which TaskProviderHelper parses back with Long.parseLong.
     * SQLiteDatabase.insert gives -1 on failure, and that value is placed in the URI unchanged.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ProviderPaths uriType = ProviderPaths.fromInt(uriMatcher.match(uri));
        Uri notifyUri;

        switch(uriType) {
            case TASK_INFO:
                values.put("created_at", System.currentTimeMillis());
                final long id = getWritable().insert("taskitem", null, values);
                final Uri insertedUri = new Uri.Builder()
                        .scheme(SCHEME)
                        .authority(AUTHORITY)
                        .appendPath(ProviderPaths.TASK_INFO.path)
                        .appendPath(Long.toString(id))
                        .build();

                // Notifying the bare TASKS path also reaches cursors registered on longer URIs
                // beneath it, so open date-range lists reload.
                notifyUri = new Uri.Builder()
                        .scheme(SCHEME).authority(AUTHORITY).appendPath(ProviderPaths.TASKS.path).build();

                this.getContext().getContentResolver().notifyChange(notifyUri, null);
                return insertedUri;
            case REPEAT_INFO: {
                values.put("created_at", System.currentTimeMillis());
                final long repeatInfoId = getWritable().insert("repeatinfo", null, values);

                final Uri insertUri = new Uri.Builder()
                        .scheme(SCHEME)
                        .authority(AUTHORITY)
                        .appendPath(ProviderPaths.REPEAT_INFO.path)
                        .appendPath(Long.toString(repeatInfoId))
                        .build();

                // For repeatinfo, only the new row's own URI is notified.
                this.getContext().getContentResolver().notifyChange(insertUri, null);
                return insertUri;
            }
            case REPEAPT_TASK_ONCE:

                values.put("created_at", System.currentTimeMillis());
                final long repeatOnceId = getWritable().insert("task_item_repeat", null, values);

                Uri.withAppendedPath(uri, values.getAsString("status_date"));
                // The parent item needs to be rebinded, notify to taks query to rebind
                final int date = values.getAsInteger("status_date");

                // values must hold status_date: getAsInteger returns null when the key is missing,
                // and unboxing that into int throws. The REPEAT_TASKS/date/date URI for that date
                // is notified.
                final Uri insertUri = new Uri.Builder()
                        .scheme(SCHEME)
                        .authority(AUTHORITY)
                        .appendPath(ProviderPaths.REPEAT_TASKS.path)
                        .appendPath(Integer.toString(date))
                        .appendPath(Integer.toString(date))
                        .build();
                this.getContext().getContentResolver().notifyChange(insertUri, null);

                // The returned URI puts the new row id last, and upsertRepeatTask reads it back as
                // the saved id.
                final Uri origin = new Uri.Builder()
                        .scheme(SCHEME)
                        .authority(AUTHORITY)
                        .appendPath(ProviderPaths.REPEAT_TASKS.path)
                        .appendPath(Integer.toString(date))
                        .appendPath(Integer.toString(date))
                        .appendPath(Long.toString(repeatOnceId))
                        .build();

                return origin;

            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    /**
     * Narrows every update to the row whose ID equals the last path segment. For example,
     * selection "status = ?" with args {"1"} and a URI ending in 5 reaches the table as "(status =
     * ?) AND ID = ?" with {"1", "5"}. After the table-specific branch, the request URI itself is
     * also notified.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        final StringBuilder selectionBuilder = new StringBuilder();
        if (selection != null && !selection.isEmpty()) {
            selectionBuilder.append("(").append(selection).append(") AND ");
        }
        selection = selectionBuilder.append("ID = ?").toString();

        final String[] extraSelectionArgs = {uri.getLastPathSegment()};
        if (selectionArgs == null) {
            selectionArgs = extraSelectionArgs;
        }
        else {
            selectionArgs = Utils.concat(selectionArgs, extraSelectionArgs);
        }

        int count;
        final ProviderPaths uriType = ProviderPaths.fromInt(uriMatcher.match(uri));
        switch(uriType) {
            // Task edits also notify the bare TASKS path, so open date-range lists reload.
            case TASK_INFO:
                count = getWritable().update("taskitem", values, selection, selectionArgs);
                final Uri notifyUri = new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).appendPath(ProviderPaths.TASKS.path).build();
                this.getContext().getContentResolver().notifyChange(notifyUri, null);
                break;
            case REPEAT_INFO:
                count = getWritable().update("repeatinfo", values, selection, selectionArgs);
                break;
            case REPEAPT_TASK_ONCE:
                count = getWritable().update("task_item_repeat", values, selection, selectionArgs);
                // As in insert, values must carry status_date, and the REPEAT_TASKS/date/date URI
                // for that date is notified.
                final int date = values.getAsInteger("status_date");

                final Uri origin = new Uri.Builder()
                        .scheme(SCHEME)
                        .authority(AUTHORITY)
                        .appendPath(ProviderPaths.REPEAT_TASKS.path)
                        .appendPath(Integer.toString(date))
                        .appendPath(Integer.toString(date))
                    .build();
                this.getContext().getContentResolver().notifyChange(origin, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        this.getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Both accessors fetch the database from the application's helper on each call instead of
     * keeping a reference.
     */
    private SQLiteDatabase getReadable() {
        final ApplicationCylavik app = ApplicationCylavik.getInstance();
        return app.getDbHelper().getReadableDatabase();
    }

    private SQLiteDatabase getWritable() {
        final ApplicationCylavik app = ApplicationCylavik.getInstance();
        return app.getDbHelper().getWritableDatabase();
    }

    /**
     * Collects the ids of the CategoryInfoVO records whose enabled flag is true, opening and
     * closing its own default Realm on each call. The latch is counted down inside the transaction
     * body and awaited before the Realm is closed. An interrupt is only logged, and the list is
     * then returned as filled so far.
     */
    public List<Integer> getEnabledCategories() {

        final Realm realm = Realm.getDefaultInstance();
        final List<Integer> categoriesArr = new ArrayList<>();

        final CountDownLatch latch = new CountDownLatch(1);

        // Get all the enabled categories
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<CategoryInfoVO> enabledCategoryList = realm.where(CategoryInfoVO.class)
                        .equalTo("enabled", true)
                        .findAll();

                for (CategoryInfoVO infoVO : enabledCategoryList) {
                    categoriesArr.add(infoVO.getCategoryId());
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        realm.close();

        return categoriesArr;
    }
}
