// Stand-in for LitePal (org.litepal), which no registry here serves; written from the app's calls.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the stored models. A model's table is named after its class and has one column per
 * non-static, non-transient field of a plain type (String, numbers, boolean), plus the row id
 * "id", which a long or int field named id also carries. Conditions are given as
 * "column = ? and ...", followed by the values bound to the question marks.
 */
public class DataSupport {

    /**
     * One thread for all asynchronous work, so it runs in the order it was asked for.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "litepal-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Fields of other types, such as Date, byte arrays, char or short, are neither stored nor read
     * here. LitePal stores those and maps fields that hold other models as associations.
     */
    private static final List<Class<?>> COLUMN_TYPES = Arrays.<Class<?>>asList(String.class,
            int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class,
            float.class, Float.class, double.class, Double.class);

    /**
     * Row id of this object once saved or read back; 0 before.
     */
    private transient long rowId;

    /**
     * Inserts this object, or updates the row with its id when it has one.
     */
    public boolean save() {
        // An error from creating the table or reading a field throws out of save here, while
        // LitePal's save catches errors and returns false; in this stub, false comes only from
        // insert returning -1.
        Class<?> type = getClass();
        SQLiteDatabase db = table(type);
        ContentValues values = new ContentValues();
        for (Field field : columns(type)) {
            put(values, field.getName(), get(field, this));
        }
        Field idField = idField(type);
        Number idValue = idField != null ? (Number) get(idField, this) : rowId;
        long id = idValue != null ? idValue.longValue() : 0;
        String table = quote(type.getSimpleName());
        if (id > 0) {
            // A saved object only updates its row: one deleted meanwhile stays deleted.
            db.update(table, values, "id = ?", new String[]{String.valueOf(id)});
            rowId = id;
            return true;
        }
        long newId = db.insert(table, null, values);
        if (newId == -1) {
            return false;
        }
        setId(this, newId);
        return true;
    }

    public static FindMultiTask findAllAsync(Class<?> modelClass) {
        return where().findAsync(modelClass);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(new String[0], column);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions, null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return where().findFirst(modelClass);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return DatabaseUtils.queryNumEntries(table(modelClass), quote(modelClass.getSimpleName()),
                clause(conditions), values(conditions)) > 0;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return table(modelClass).delete(quote(modelClass.getSimpleName()), clause(conditions), values(conditions));
    }

    public static UpdateOrDeleteTask deleteAllAsync(final Class<?> modelClass, final String... conditions) {
        return new UpdateOrDeleteTask(new Callable<Integer>() {
            @Override
            public Integer call() {
                return deleteAll(modelClass, conditions);
            }
        });
    }

    static <T> List<T> query(Class<T> type, String[] conditions, String orderBy, String limit) {
        Cursor cursor = table(type).query(quote(type.getSimpleName()), null, clause(conditions),
                values(conditions), null, null, orderBy, limit);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(read(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    static <R> Future<R> submit(Callable<R> work) {
        return WORKER.submit(work);
    }

    /**
     * Posts the action to the main thread once the work submitted before it is done: the worker
     * runs one task at a time, in order.
     */
    static void onMain(final Runnable action) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(action);
            }
        });
    }

    static <R> R await(Future<R> work) {
        try {
            return work.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    /**
     * The database, with the model's table created if it is not there yet.
     */
    private static SQLiteDatabase table(Class<?> type) {
        // Each model's table is made on first use with CREATE TABLE IF NOT EXISTS and is never
        // altered, so a field added to a model later gets no column in an existing table. LitePal
        // instead builds its tables from litepal.xml and upgrades them when the version there
        // rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(type.getSimpleName())).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> t = field.getType();
            sql.append(", ").append(quote(field.getName())).append(t == String.class ? " TEXT"
                    : t == float.class || t == Float.class || t == double.class || t == Double.class
                    ? " REAL" : " INTEGER");
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && COLUMN_TYPES.contains(field.getType()) && !isId(field)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Class<?> c = type; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isId(field)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static boolean isId(Field field) {
        Class<?> t = field.getType();
        return field.getName().equals("id") && !Modifier.isStatic(field.getModifiers())
                && (t == long.class || t == Long.class || t == int.class || t == Integer.class);
    }

    private static <T> T read(Cursor cursor, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0 && !cursor.isNull(index)) {
                    Class<?> t = field.getType();
                    field.set(model, t == String.class ? cursor.getString(index)
                            : t == int.class || t == Integer.class ? (Object) cursor.getInt(index)
                            : t == long.class || t == Long.class ? (Object) cursor.getLong(index)
                            : t == boolean.class || t == Boolean.class ? (Object) (cursor.getInt(index) != 0)
                            : t == float.class || t == Float.class ? (Object) cursor.getFloat(index)
                            : (Object) cursor.getDouble(index));
                }
            }
            if (model instanceof DataSupport) {
                setId((DataSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + type.getName() + " from a row", e);
        }
    }

    private static void setId(DataSupport model, long id) {
        model.rowId = id;
        Field idField = idField(model.getClass());
        if (idField != null) {
            Class<?> t = idField.getType();
            try {
                idField.set(model, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        String key = quote(column);
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] values(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
