/*
 * Builds content URIs for TaskProvider, hands the query ones to ProviderResult, and turns saves of
 * tasks, repeat rules and per-date repeat rows into ContentResolver insert or update calls.
 * Segment order in each URI matches what the provider reads: list URIs end in type/start/end, and
 * write URIs end in the row id. One instance is created with a Context and is reached afterwards
 * through getInstance.
 */
package com.cylavik.provider;

import android.content.Context;
import android.net.Uri;

import com.cylavik.database.TaskFactory;
import com.cylavik.database.model.RepeatInfo;
import com.cylavik.database.model.TaskBase;
import com.cylavik.enums.TaskType;
import com.cylavik.util.DateUtils;

import java.util.Calendar;

public class TaskProviderHelper {
    /**
     * Set by the constructor. getInstance returns null until an instance exists, and a second
     * construction throws RuntimeException.
     */
    private static TaskProviderHelper sInstance;

    private Context mContext;

    public TaskProviderHelper(Context context) {
        if (sInstance != null) {
            throw new RuntimeException("TaskProviderHelper already initiated");
        }
        sInstance = this;
        mContext = context;
    }

    public static TaskProviderHelper getInstance() {
        return sInstance;
    }

    /**
     * Single-day form: the same calendar serves as both the start and the end of the range.
     */
    public ProviderResult getTaskByCalendar(Calendar calendar, TaskType taskType) {
        return getTaskByCalendar(calendar, calendar, taskType);
    }

    /**
     * Segments follow the layout the provider reads from the end: the task type ordinal, then
     * start and end as DateUtils.dateToDbInt values. Projection, selection and sort stay null
     * because the TASKS path builds its own.
     */
    public ProviderResult getTaskByCalendar(Calendar calStart, Calendar calEnd, TaskType taskType) {
        final Uri.Builder uriBuilder = new Uri.Builder()
                                            .scheme(TaskProvider.SCHEME)
                                            .authority(TaskProvider.AUTHORITY)
                                            .appendPath(ProviderPaths.fromTaskType(taskType))
                                            .appendPath(Integer.toString(taskType.ordinal()))
                                            .appendPath(Integer.toString(DateUtils.dateToDbInt(calStart)))
                                            .appendPath(Integer.toString(DateUtils.dateToDbInt(calEnd)));

        final Uri uri = uriBuilder.build();

        return new ProviderResult(mContext, uri, null, null, null, null);
    }

    /**
     * The provider's TASK_INFO query ignores the id in the path, so the hashid selection does the
     * filtering.
     */
    public ProviderResult getTaskByHasid(long hashid) {
        final Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(ProviderPaths.TASK_INFO.path)
                .appendEncodedPath(Long.toString(hashid));

        final String selection = "hashid = ?";
        final String[] selectionArgs = {Long.toString(hashid)};
        return new ProviderResult(mContext, uriBuilder.build(), null, selection, selectionArgs, null);
    }

    public ProviderResult getRepeatInfoByHashId(long hashid) {
        final Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(ProviderPaths.REPEAT_INFO.path)
                .appendPath(Long.toString(hashid));

        final String selection = "hashid = ?";
        final String[] selectionArgs = {Long.toString(hashid)};
        return new ProviderResult(mContext, uriBuilder.build(), null, selection, selectionArgs, null);
    }

    /**
     * Widens date to the whole period of taskType through DateUtils.startOf and endOf. The type
     * segment is the non-repeat type's ordinal because the provider compares it with T.type. The
     * selection starts with AND because the provider appends it right after its generated
     * conditions, and its one argument follows the three date bindings.
     */
    public ProviderResult getRepeatTaskByHashId(TaskType taskType, Calendar date, long hasdId) {
        Calendar calStart = DateUtils.startOf(taskType, date);
        Calendar calEnd = DateUtils.endOf(taskType, date);
        String dateStart = Integer.toString(DateUtils.dateToDbInt(calStart));
        String dateEnd = Integer.toString(DateUtils.dateToDbInt(calEnd));

        final Uri uri = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(ProviderPaths.REPEAT_TASKS.path)
                .appendPath(String.valueOf(taskType.getNonRepeatType().ordinal()))
                .appendPath(dateStart)
                .appendPath(dateEnd)
                .build();

        final String selection = " AND T.hashid = ? ";
        final String[] selectionArgs = {Long.toString(hasdId)};
        return new ProviderResult(mContext, uri, null, selection, selectionArgs, null);
    }

    /**
     * The empty selection and sort order are skipped by the provider's emptiness checks, which
     * leaves only its generated conditions and fixed sort.
     */
    public ProviderResult getRepeatTaskListByCalendar(Calendar calStart, Calendar calEnd, TaskType taskType) {
        String dateStart = Integer.toString(DateUtils.dateToDbInt(calStart));
        String dateEnd = Integer.toString(DateUtils.dateToDbInt(calEnd));

        final Uri uri = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(ProviderPaths.fromTaskType(taskType))
                .appendPath(String.valueOf(taskType.getNonRepeatType().ordinal()))
                .appendPath(dateStart)
                .appendPath(dateEnd)
                .build();

        final String[] selectionArgs = new String[0];

        return new ProviderResult(mContext, uri, null, "", selectionArgs, "");
    }

    /**
     * Uses the update path that ProviderPaths gives for the task's type.
     */
    public long upsertTask(TaskBase taskBase) {
        return upsertTask(taskBase, ProviderPaths.updatePath(taskBase.getType()));
    }

    /**
     * An id of 0 marks an unsaved task: it is inserted, and the new id is read from the last
     * segment of the returned URI. Otherwise the id in the URI drives the provider's ID = ?
     * clause. Unlike upsertRepeatTask, this method does not write the new id back onto taskBase.
     */
    public long upsertTask(TaskBase taskBase, ProviderPaths providerPath) {
        final Uri uri = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(providerPath.path)
                .appendPath(Long.toString(taskBase.getId()))
                .build();

        long savedId;

        if (taskBase.getId() == 0) {
            Uri resultUri = mContext.getContentResolver().insert(uri, TaskFactory.createContentValues(taskBase));
            savedId = Long.parseLong(resultUri.getLastPathSegment());
        }
        else {
            mContext.getContentResolver().update(uri, TaskFactory.updateConventValues(taskBase), null, null);
            savedId = taskBase.getId();
        }
        return savedId;
    }

    /**
     * Always an update, keyed by the task's current id, with values built for the given status
     * date; the id is returned unchanged.
     */
    public long updateTask(TaskBase taskBase, Calendar statusDate) {
        final Uri uri = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(ProviderPaths.updatePath(taskBase.getType()).path)
                .appendPath(Long.toString(taskBase.getId()))
                .build();

        mContext.getContentResolver().update(uri, TaskFactory.updateConventValues(taskBase, statusDate), null, null);

        return taskBase.getId();
    }

    /**
     * Applies the same insert-or-update rule as upsertTask to the repeatinfo table.
     */
    public long upsertRepeatInfo(RepeatInfo ri) {
        final Uri uri = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(ProviderPaths.REPEAT_INFO.path)
                .appendPath(Long.toString(ri.getId()))
                .build();

        long savedId;
        if (ri.getId() == 0) {
            Uri resultUri = mContext.getContentResolver().insert(uri, TaskFactory.createContentValues(ri));
            savedId = Long.parseLong(resultUri.getLastPathSegment());
        }
        else {

            mContext.getContentResolver().update(uri, TaskFactory.updateContentValues(ri), null, null);
            savedId = ri.getId();
        }
        return savedId;
    }

    /**
     * Saves a per-date row in task_item_repeat. After an insert the new id is stored on taskBase,
     * so a later call with the same object updates that row instead of inserting another.
     */
    public long upsertRepeatTask(TaskBase taskBase) {
        final Uri uri = new Uri.Builder()
                .scheme(TaskProvider.SCHEME)
                .authority(TaskProvider.AUTHORITY)
                .appendPath(ProviderPaths.REPEAPT_TASK_ONCE.path)
                .appendPath(Long.toString(taskBase.getId()))
                .build();

        long savedId;
        if (taskBase.getId() == 0) {
            Uri resultUri = mContext.getContentResolver().insert(uri, TaskFactory.createRepeatContentValues(taskBase));
            savedId = Long.parseLong(resultUri.getLastPathSegment());
            taskBase.setId(savedId);
        } else {
            mContext.getContentResolver().update(uri, TaskFactory.updateRepeatConventValues(taskBase), null, null);
            savedId = taskBase.getId();
        }

        return savedId;
    }
}
