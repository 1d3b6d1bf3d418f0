// Stand-in for xUtils3's ColumnConverter: how a field type is read from and written to a column.
package org.xutils.db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {
    T getFieldValue(Cursor cursor, int index);

    Object fieldValue2DbValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
