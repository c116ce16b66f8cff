/*
 * Builds select-all statements by plain concatenation, inserting the where text as given, e.g.
 * table user with id = 3 gives "select * from user where id = 3".
 */
package cn.lorvebex.dfusionlibrary.sqlit;

/**
 * 拼接查询语句
 */
public class SqlitSQLString {

    public static String getSQLForSelect(String table) {
        return "select * from " + table;
    }

    public static String getSQLForSelect(String table, String where) {
        return getSQLForSelect(table) + " where " + where;
    }
}
