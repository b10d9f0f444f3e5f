/*
 * Stand-in for Realm's object store (realm-android-library is native Android code that cannot
 * load on this JVM host). The objects of each class are kept in memory; each committed
 * transaction writes them as JSON to a file under the app's files folder, read back on the next
 * start of the app.
 */
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static File directory;
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;

    private final File file;
    private final long schemaVersion;
    /** The stored file's content; a class's array is replaced when the class is written back. */
    private final JSONObject stored;
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        file = file(configuration);
        schemaVersion = configuration.getSchemaVersion();
        stored = file.exists() ? read(file) : new JSONObject();
    }

    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
        defaultInstance = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        defaultInstance = null;
    }

    /**
     * One instance is shared by all threads here; real Realm hands out reference-counted instances
     * confined to the calling thread.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new Realm(defaultConfiguration);
        }
        return defaultInstance;
    }

    /** Runs the migration from the stored schema version up to the configuration's one. */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration)
            throws FileNotFoundException {
        File file = file(configuration);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        JSONObject root = read(file);
        long oldVersion = root.optLong("schemaVersion");
        if (oldVersion < configuration.getSchemaVersion()) {
            migration.migrate(new DynamicRealm(root), oldVersion, configuration.getSchemaVersion());
            write(file, root, configuration.getSchemaVersion());
        }
    }

    /** Every caller shares the one in-memory store here, so closing an instance releases nothing. */
    public void close() {
    }

    /**
     * Empty here, so writes need no open transaction; real Realm throws IllegalStateException when
     * objects are created or changed outside one.
     */
    public synchronized void beginTransaction() {
    }

    /**
     * Writes back every class loaded so far, changed or not; real Realm throws when no transaction
     * is open.
     */
    public synchronized void commitTransaction() {
        try {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                JSONArray array = new JSONArray();
                for (RealmObject object : entry.getValue()) {
                    JSONObject json = new JSONObject();
                    for (Field field : fields(entry.getKey())) {
                        Object value = field.get(object);
                        json.put(field.getName(), value == null ? JSONObject.NULL : value);
                    }
                    array.put(json);
                }
                stored.put(entry.getKey().getSimpleName(), array);
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        write(file, stored, schemaVersion);
    }

    public synchronized void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        objectsOf(clazz).add(object);
        return object;
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        objectsOf(clazz).clear();
    }

    /** Adds a managed copy of each object. */
    public synchronized <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objectList) {
        // Always appends a new copy here, so saving the same object twice stores two; real Realm
        // instead updates the stored object that has the same primary key.
        List<E> copies = new ArrayList<>();
        try {
            for (E source : objectList) {
                @SuppressWarnings("unchecked")
                Class<E> clazz = (Class<E>) source.getClass();
                E copy = newInstance(clazz);
                for (Field field : fields(clazz)) {
                    field.set(copy, field.get(source));
                }
                objectsOf(clazz).add(copy);
                copies.add(copy);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copies;
    }

    /** The managed objects of a class, read from the stored file the first time it is asked for. */
    synchronized List<RealmObject> objectsOf(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            JSONArray array = stored.optJSONArray(clazz.getSimpleName());
            try {
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    RealmObject object = newInstance(clazz);
                    for (Field field : fields(clazz)) {
                        if (json.has(field.getName()) && !json.isNull(field.getName())) {
                            field.set(object, fromJson(field.getType(), json.get(field.getName())));
                        }
                    }
                    list.add(object);
                }
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalStateException(e);
            }
            objects.put(clazz, list);
        }
        return list;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object fieldValue(RealmObject object, String name) {
        try {
            for (Field field : fields(object.getClass())) {
                if (field.getName().equals(name)) {
                    return field.get(object);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("Field not found: " + name);
    }

    private static Object fromJson(Class<?> type, Object value) {
        Number number = value instanceof Number ? (Number) value : null;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<?> clazz) {
        try {
            return (E) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static File file(RealmConfiguration configuration) {
        return new File(directory, configuration.getRealmFileName());
    }

    private static JSONObject read(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, JSONObject root, long schemaVersion) {
        try {
            root.put("schemaVersion", schemaVersion);
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
