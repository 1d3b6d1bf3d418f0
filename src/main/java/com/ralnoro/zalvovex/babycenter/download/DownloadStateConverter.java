package com.ralnoro.zalvovex.babycenter.download;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

/** Stores a DownloadState as its value. */
public class DownloadStateConverter implements ColumnConverter<DownloadState> {
    @Override
    public DownloadState getFieldValue(Cursor cursor, int index) {
        return DownloadState.valueOf(cursor.getInt(index));
    }

    @Override
    public Object fieldValue2DbValue(DownloadState fieldValue) {
        return fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
