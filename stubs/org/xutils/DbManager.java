// Stand-in for xUtils3's DbManager (the library is not served): stores objects of @Table classes in one SQLite
// database, a row per object and a column per @Column field; the @Column(isId = true) field takes the row id.
// Field types: String, int, long, boolean, or any type with a registered ColumnConverter.
package org.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbManager {
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    public DbManager(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public <T> Selector<T> selector(Class<T> type) {
        return new Selector<>(type);
    }

    public final class Selector<T> {
        private final Class<T> type;

        Selector(Class<T> type) {
            this.type = type;
        }

        /** Every stored row, or null when there is none. */
        public List<T> findAll() throws DbException {
            try {
                List<T> rows = new ArrayList<>();
                try (Cursor cursor = db.query(table(type), null, null, null, null, null, null)) {
                    while (cursor.moveToNext()) {
                        T row = type.getDeclaredConstructor().newInstance();
                        for (Field field : columns(type)) {
                            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                            if (index >= 0 && !cursor.isNull(index)) {
                                field.set(row, read(field.getType(), cursor, index));
                            }
                        }
                        rows.add(row);
                    }
                }
                return rows.isEmpty() ? null : rows;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }

    /** Inserts the object as a new row and sets its id field to the new row id. */
    public void saveBindingId(Object entity) throws DbException {
        try {
            Field id = idField(entity.getClass());
            long rowId = db.insert(table(entity.getClass()), null, values(entity, false));
            if (id.getType() == int.class) {
                id.setInt(entity, (int) rowId);
            } else {
                id.setLong(entity, rowId);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Inserts or replaces the object (each one of a list); an object without an id gets one. */
    public void saveOrUpdate(Object entity) throws DbException {
        if (entity instanceof List) {
            for (Object item : (List<?>) entity) {
                saveOrUpdate(item);
            }
            return;
        }
        try {
            if (((Number) idField(entity.getClass()).get(entity)).longValue() == 0) {
                saveBindingId(entity);
            } else {
                db.insertWithOnConflict(table(entity.getClass()), null, values(entity, true), SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity) throws DbException {
        try {
            db.update(table(entity.getClass()), values(entity, false), idColumn(entity.getClass()) + " = ?", idArgs(entity));
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            db.delete(table(entity.getClass()), idColumn(entity.getClass()) + " = ?", idArgs(entity));
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private String[] idArgs(Object entity) throws ReflectiveOperationException {
        return new String[]{String.valueOf(idField(entity.getClass()).get(entity))};
    }

    /** The table's name, creating the table on first use. */
    private synchronized String table(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
            String sep = "";
            for (Field field : columns(type)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(sep).append('"').append(column.name()).append("\" ")
                        .append(column.isId() ? "INTEGER PRIMARY KEY AUTOINCREMENT" : dbType(field.getType()));
                sep = ", ";
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.getAnnotation(Column.class).isId()) {
                return field;
            }
        }
        throw new IllegalArgumentException("no id column in " + type);
    }

    private static String idColumn(Class<?> type) {
        return idField(type).getAnnotation(Column.class).name();
    }

    private static ContentValues values(Object entity, boolean withId) throws ReflectiveOperationException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            Column column = field.getAnnotation(Column.class);
            if (column.isId() && !withId) {
                continue;
            }
            Object value = field.get(entity);
            ColumnConverter converter = ColumnConverterFactory.getColumnConverter(field.getType());
            if (value == null) {
                values.putNull(column.name());
            } else if (converter != null) {
                value = converter.fieldValue2DbValue(value);
                values.put(column.name(), value == null ? null : value.toString());
            } else if (value instanceof Boolean) {
                values.put(column.name(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(column.name(), ((Number) value).longValue());
            } else {
                values.put(column.name(), value.toString());
            }
        }
        return values;
    }

    private static Object read(Class<?> type, Cursor cursor, int index) {
        ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter != null) {
            return converter.getFieldValue(cursor, index);
        } else if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return cursor.getString(index);
    }

    private static String dbType(Class<?> type) {
        ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter != null) {
            return converter.getColumnDbType().name();
        }
        return type == int.class || type == long.class || type == boolean.class ? "INTEGER" : "TEXT";
    }
}
