// Stands in for the jacky library's database class (com.jacky.table.DbHelper; callers also named it DbManager or
// the obfuscated `c`): a small SQLite layer for beans marked with @Table and @Column. Values always go in as
// parameters; inserts and saves replace a row whose primary key already exists.
package com.jacky.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbHelper {
    private static final String DEFAULT_NAME = "evidence.db";
    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();

    private SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<>();

    /** Opens nothing yet; {@link #init} opens the app's database. */
    public DbHelper() {
    }

    /** Opens (or creates) the database file {@code name} of this app. */
    public DbHelper(Context context, String name) {
        db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    /** Opens the app's database and makes sure a table exists for each class. */
    public synchronized void init(Context context, Class<?>... classes) {
        if (db == null) {
            db = context.getApplicationContext().openOrCreateDatabase(DEFAULT_NAME, Context.MODE_PRIVATE, null);
        }
        for (Class<?> clazz : classes) {
            ensureTable(clazz);
        }
    }

    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table == null ? clazz.getSimpleName() : table.name();
    }

    // ---- writes ----

    /** Inserts each bean, replacing a row with the same primary key. */
    public void insert(Object... beans) {
        if (beans == null) return;
        db.beginTransaction();
        try {
            for (Object bean : beans) {
                if (bean == null) continue;
                ensureTable(bean.getClass());
                db.insertWithOnConflict(getTableName(bean.getClass()), null, toValues(bean),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertAll(Collection<?> beans) {
        if (beans != null) insert(beans.toArray());
    }

    /** Inserts or replaces each bean. */
    public void save(Object... beans) {
        insert(beans);
    }

    /** Updates each bean's row found by its primary key. */
    public int update(Object... beans) {
        int count = 0;
        if (beans == null) return 0;
        for (Object bean : beans) {
            if (bean == null) continue;
            Class<?> clazz = bean.getClass();
            ensureTable(clazz);
            Field key = primaryKey(clazz);
            count += db.update(getTableName(clazz), toValues(bean), columnName(key) + "=?",
                    new String[]{String.valueOf(read(key, bean))});
        }
        return count;
    }

    public int update(Class<?> clazz, ContentValues values, String where, String[] whereArgs) {
        ensureTable(clazz);
        return db.update(getTableName(clazz), values, where, whereArgs);
    }

    /** Deletes the rows whose primary key is one of {@code ids}. */
    public int delete(Class<?> clazz, String[] ids) {
        ensureTable(clazz);
        int count = 0;
        if (ids == null) return 0;
        String where = columnName(primaryKey(clazz)) + "=?";
        for (String id : ids) {
            count += db.delete(getTableName(clazz), where, new String[]{id});
        }
        return count;
    }

    public int delete(Class<?> clazz, String where, String[] whereArgs) {
        ensureTable(clazz);
        return db.delete(getTableName(clazz), where, whereArgs);
    }

    // ---- reads ----

    public <T> T findById(Class<T> clazz, String id) {
        List<T> list = query(clazz, columnName(primaryKey(clazz)) + "=?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Rows matching {@code where} (which may end with an "order by" clause); null or empty means all rows. */
    public <T> List<T> query(Class<T> clazz, String where, String[] whereArgs) {
        ensureTable(clazz);
        String sql = "SELECT * FROM " + getTableName(clazz);
        if (!TextUtils.isEmpty(where)) {
            sql += where.trim().toLowerCase().startsWith("order by") ? " " + where : " WHERE " + where;
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, whereArgs);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> List<T> queryAll(Class<T> clazz) {
        return query(clazz, null, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    // ---- tables, transactions ----

    public boolean tableExists(Class<?> clazz) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{getTableName(clazz)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void dropTable(Class<?> clazz) {
        String name = getTableName(clazz);
        db.execSQL("DROP TABLE IF EXISTS " + name);
        synchronized (createdTables) {
            createdTables.remove(name);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        if (db != null) db.close();
        db = null;
    }

    // ---- mapping ----

    private void ensureTable(Class<?> clazz) {
        String name = getTableName(clazz);
        synchronized (createdTables) {
            if (createdTables.contains(name)) return;
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            List<Field> fields = columns(clazz);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                if (i > 0) sb.append(", ");
                sb.append(columnName(field)).append(' ').append(sqlType(field.getType()));
                if (field.getAnnotation(Column.class).primaryKey()) sb.append(" PRIMARY KEY");
            }
            db.execSQL(sb.append(')').toString());
            createdTables.add(name);
        }
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = COLUMNS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getAnnotation(Column.class) == null || Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            COLUMNS.put(clazz, fields);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : columns(clazz)) {
            if (field.getAnnotation(Column.class).primaryKey()) return field;
        }
        throw new IllegalArgumentException(clazz.getName() + " has no primary key column");
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        return "INTEGER";
    }

    private static Object read(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues toValues(Object bean) {
        ContentValues values = new ContentValues();
        for (Field field : columns(bean.getClass())) {
            String name = columnName(field);
            Object value = read(field, bean);
            if (value == null) values.putNull(name);
            else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
            else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
                values.put(name, ((Number) value).longValue());
            else if (value instanceof Number) values.put(name, ((Number) value).doubleValue());
            else values.put(name, value.toString());
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> clazz, Cursor cursor) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : columns(clazz)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0) continue;
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) field.set(bean, null);
                } else if (type == String.class) field.set(bean, cursor.getString(index));
                else if (type == int.class || type == Integer.class) field.set(bean, cursor.getInt(index));
                else if (type == long.class || type == Long.class) field.set(bean, cursor.getLong(index));
                else if (type == boolean.class || type == Boolean.class) field.set(bean, cursor.getInt(index) != 0);
                else if (type == short.class || type == Short.class) field.set(bean, cursor.getShort(index));
                else if (type == double.class || type == Double.class) field.set(bean, cursor.getDouble(index));
                else if (type == float.class || type == Float.class) field.set(bean, cursor.getFloat(index));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + clazz.getName(), e);
        }
    }
}
