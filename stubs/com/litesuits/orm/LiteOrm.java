// Stands in for LiteOrm (com.litesuits.orm): stores annotated objects in SQLite, one table a class.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiteOrm {

    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, Entity> entities = new HashMap<>();

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        Entity entity = entity(claxx);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(entity.table, null, null, null, null, null, null)) {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T object = constructor.newInstance();
                for (Field field : entity.fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0) {
                        field.set(object, read(cursor, index, field.getType()));
                    }
                }
                list.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't build " + claxx.getName(), e);
        }
        return list;
    }

    public synchronized long queryCount(Class<?> claxx) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), entity(claxx).table);
    }

    /** Inserts, or replaces the row with the same key; the row id, -1 on failure. */
    public synchronized long save(Object object) {
        return insert(object, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Inserts a new row; -1 when it fails (e.g. the key is taken). */
    public synchronized long insert(Object object) {
        return insert(object, SQLiteDatabase.CONFLICT_NONE);
    }

    /** Updates the row with the object's key; the number of rows changed. */
    public synchronized int update(Object object) {
        Entity entity = entity(object.getClass());
        ContentValues values = values(entity, object, true);
        values.remove(columnName(entity.key));
        Object key = get(entity.key, object);
        return helper.getWritableDatabase().update(entity.table, values,
                columnName(entity.key) + "=?", new String[]{String.valueOf(toSql(key))});
    }

    public synchronized int deleteAll(Class<?> claxx) {
        return helper.getWritableDatabase().delete(entity(claxx).table, "1", null);
    }

    private long insert(Object object, int conflict) {
        Entity entity = entity(object.getClass());
        ContentValues values = values(entity, object, false);
        boolean generated = entity.autoIncrement && isUnset(get(entity.key, object));
        if (generated) {
            values.remove(columnName(entity.key));
        }
        long rowId;
        try {
            rowId = helper.getWritableDatabase().insertWithOnConflict(entity.table, null, values, conflict);
        } catch (android.database.SQLException e) {
            rowId = -1;
        }
        if (generated && rowId != -1) {
            setKey(entity.key, object, rowId);
        }
        return rowId;
    }

    /** The table of the class, created on first use. */
    private Entity entity(Class<?> claxx) {
        Entity entity = entities.get(claxx);
        if (entity != null) {
            return entity;
        }
        entity = new Entity();
        Table table = claxx.getAnnotation(Table.class);
        entity.table = table != null ? table.value() : claxx.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(entity.table)).append(" (");
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Fields of any other type, such as a Serializable object, get no column in this
                // stub, while LiteOrm stores Serializable fields as blobs.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || field.isSynthetic() || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                if (!entity.fields.isEmpty()) {
                    sql.append(", ");
                }
                entity.fields.add(field);
                sql.append(quote(columnName(field))).append(' ').append(sqlType(field.getType()));
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                if (key != null && entity.key == null) {
                    entity.key = field;
                    entity.autoIncrement = key.value() == AssignType.AUTO_INCREMENT;
                    sql.append(entity.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                if (field.getAnnotation(NotNull.class) != null) {
                    sql.append(" NOT NULL");
                }
                Default def = field.getAnnotation(Default.class);
                if (def != null) {
                    sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(def.value()));
                }
            }
        }
        if (entity.key == null) {
            throw new IllegalArgumentException(claxx.getName() + " has no @PrimaryKey field");
        }
        // Only CREATE TABLE IF NOT EXISTS runs here, so a field added to a class whose table
        // already exists gets no column in this stub and query leaves it unset; LiteOrm itself
        // adds missing columns to an existing table.
        helper.getWritableDatabase().execSQL(sql.append(')').toString());
        entities.put(claxx, entity);
        return entity;
    }

    private static ContentValues values(Entity entity, Object object, boolean withNulls) {
        ContentValues values = new ContentValues();
        for (Field field : entity.fields) {
            Object value = toSql(get(field, object));
            String column = columnName(field);
            if (value == null) {
                // Left out on insert, so the column's default applies.
                if (withNulls) values.putNull(column);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    private static Object toSql(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? 1L : 0L;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Character) return value.toString();
        return value;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return type.isPrimitive() ? (type == boolean.class ? Boolean.FALSE : toType(0L, type)) : null;
        }
        if (type == String.class) return cursor.getString(index);
        if (type == byte[].class) return cursor.getBlob(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getLong(index) != 0;
        if (type == char.class || type == Character.class) return cursor.getString(index).charAt(0);
        if (type == float.class || type == Float.class) return (float) cursor.getDouble(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return toType(cursor.getLong(index), type);
    }

    private static Object toType(long value, Class<?> type) {
        if (type == int.class || type == Integer.class) return (int) value;
        if (type == short.class || type == Short.class) return (short) value;
        if (type == byte.class || type == Byte.class) return (byte) value;
        if (type == float.class) return (float) value;
        if (type == double.class) return (double) value;
        if (type == char.class) return (char) value;
        return value;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) return "TEXT";
        if (type == byte[].class) return "BLOB";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class) return "INTEGER";
        return null;
    }

    private static boolean isUnset(Object key) {
        return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
    }

    private static void setKey(Field key, Object object, long rowId) {
        try {
            Class<?> type = key.getType();
            key.set(object, type == String.class ? String.valueOf(rowId) : toType(rowId, type));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.value() : field.getName();
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static class Entity {
        String table;
        final List<Field> fields = new ArrayList<>();
        Field key;
        boolean autoIncrement;
    }
}
