/*
 * Stand-in for xUtils' DbUtils (thirdpart.xutils): keeps plain Java objects in a SQLite database
 * (xUtils.db in the app's database folder), one table per class, named after the class with '.'
 * turned into '_'. The columns are the object's fields, except static and transient ones: int,
 * long, boolean, double, float (and their boxes), String and enums (kept by name). The field named
 * "id" (int or long) is the row's key; an object whose id is 0 is not yet saved. Only the calls the
 * app's DownloadManager makes are here.
 */
package thirdpart.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import thirdpart.xutils.exception.DbException;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(DB_NAME).getAbsolutePath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        return db;
    }

    /** Every saved object of the class, in the order they were first saved. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        List<T> result = new ArrayList<>();
        try {
            // The table is created here if it is missing, so a class that was never saved gives an
            // empty list. xUtils 2's findAll returns null when the table does not exist.
            createTable(entityType);
            List<Field> fields = columns(entityType);
            Cursor cursor = database.query(table(entityType), null, null, null, null, null, ID);
            try {
                while (cursor.moveToNext()) {
                    T entity = entityType.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    /** Inserts the object as a new row and sets its id to the row's key. */
    public synchronized void saveBindingId(Object entity) throws DbException {
        try {
            createTable(entity.getClass());
            ContentValues values = values(entity);
            values.remove(ID);
            long id = database.insertOrThrow(table(entity.getClass()), null, values);
            Field idField = idField(entity.getClass());
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(entity, (int) id);
            } else {
                idField.set(entity, id);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the object when its id is 0, else writes its row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            if (idOf(entity) == 0) {
                saveBindingId(entity);
            } else {
                createTable(entity.getClass());
                database.insertWithOnConflict(table(entity.getClass()), null, values(entity), SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        // Every call here runs in one transaction. xUtils 2 opens a transaction for these calls
        // only after configureAllowTransaction(true).
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Deletes the object's row (an unsaved object has none). */
    public synchronized void delete(Object entity) throws DbException {
        try {
            createTable(entity.getClass());
            database.delete(table(entity.getClass()), ID + " = ?", new String[]{String.valueOf(idOf(entity))});
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private void createTable(Class<?> type) throws ReflectiveOperationException {
        if (tables.contains(type)) {
            return;
        }
        idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type))
                .append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            if (!field.getName().equals(ID)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
        }
        database.execSQL(sql.append(")").toString());
        tables.add(type);
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws NoSuchFieldException {
        for (Field field : columns(type)) {
            if (field.getName().equals(ID)) {
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
                    return field;
                }
            }
        }
        throw new NoSuchFieldException("no int or long id field in " + type.getName());
    }

    private static long idOf(Object entity) throws ReflectiveOperationException {
        Object id = idField(entity.getClass()).get(entity);
        return id == null ? 0 : ((Number) id).longValue();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == String.class || t.isEnum()) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            Object value = field.get(entity);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Enum) {
                values.put(name, ((Enum<?>) value).name());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        if (t.isEnum()) {
            return Enum.valueOf((Class<Enum>) t, cursor.getString(index));
        }
        return cursor.getString(index);
    }
}
