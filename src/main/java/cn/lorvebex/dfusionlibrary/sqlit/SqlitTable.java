/*
 * Reads one column of the cursor's current row by name. getColumnIndexOrThrow throws
 * IllegalArgumentException for an unknown column, and the isNull check keeps a NULL from reading
 * as 0 in valueInteger.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.database.Cursor;

/**
 * 按列名读取游标的值, 空列得到 null
 */
public class SqlitTable {

    public static String valueString(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static Integer valueInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
