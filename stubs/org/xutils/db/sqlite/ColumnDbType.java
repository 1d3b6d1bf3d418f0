// Stand-in for xUtils3's ColumnDbType: the SQLite type of a column.
package org.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
