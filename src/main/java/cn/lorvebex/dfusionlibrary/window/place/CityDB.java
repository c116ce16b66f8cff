/*
 * Gives read access to a SQLite database of places that ships inside the app's assets. The first
 * getInstance call runs openCityDB, which copies the asset into the package's data folder if it is
 * absent and then opens it. Queries on the city table return rows as CityModel objects built by
 * toModel. getHotCitys takes level-1 rows with four fixed codes, and getCitys filters by level and
 * an optional code prefix. getNativePlace reuses getCitys to list level-1 names with two
 * characters removed.
 */
package cn.lorvebex.dfusionlibrary.window.place;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库操作
 */
public class CityDB {
    private static final String CITY_TABLE_NAME = "city";
    private static final String CITY_DB_NAME = "city.db";
    private static CityDB cityDB;


    private SQLiteDatabase db;


    /**
     * Being synchronized guards the first copy and open. Only the first call's package name picks
     * the file, and later calls return the same instance.
     */
    public synchronized static CityDB getInstance(Context context, String packageName) {
        if (cityDB == null) {
            cityDB = openCityDB(context, packageName);
        }
        return cityDB;
    }

    public List<CityModel> getHotCitys() {
        List<CityModel> list = new ArrayList<CityModel>();
        String sql = SqlitSQLString.getSQLForSelect(
                CITY_TABLE_NAME, "level = 1 and code in(11,12,13,31)");
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(toModel(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * The level is appended as text, so parentCode "44" with level 2 builds the condition level =
     * 2 and code like '44%', which is a prefix match on code.
     */
    public List<CityModel> getCitys(String parentCode, Integer level) {
        List<CityModel> list = new ArrayList<CityModel>();
        String where = "level = " + level;
        // A null or empty parentCode adds no code filter, so every row at that level is returned.
        if (parentCode != null && parentCode.length() > 0) {
            // 转义单引号，避免SQL注入
            where += " and code like '" + parentCode.replace("'", "''") + "%'";
        }
        String sql = SqlitSQLString.getSQLForSelect(CITY_TABLE_NAME, where);
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(toModel(cursor));
        }
        cursor.close();
        return list;
    }

    public List<String> getNativePlace() {
        // The empty string skips the prefix filter, so this takes every level-1 row.
        List<CityModel> list = getCitys("", 1);
        List<String> names = new ArrayList<String>();
        for (CityModel city : list) {
            // replace removes every occurrence of 省 and 市, not just a trailing one, so 广东省 becomes
            // 广东 and 北京市 becomes 北京.
            names.add(city.getName().replace("省", "").replace("市", ""));
        }
        return names;
    }


    /**
     * The cursor must already sit on a row, and its code, level and name columns are read into a
     * new model.
     */
    private CityModel toModel(Cursor cursor) {
        String code = SqlitTable.valueString(cursor, "code");
        Integer level = SqlitTable.valueInteger(cursor, "level");
        String name = SqlitTable.valueString(cursor, "name");
        return new CityModel(code, level, name);
    }


    //将构造方法私有化
    private CityDB(Context context, String path) {
        db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
    }

    // 打开数据库 通过package区分每个app数据库存储位置
    private static CityDB openCityDB(Context context, String packageName) {
        // If the data directory is /data, package a.b gives the path /data/data/a.b/city.db, so
        // each app keeps its own copy.
        String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + File.separator + packageName
                + File.separator + CITY_DB_NAME;

        File file = new File(path);
        if (!file.exists()) {    // 看看数据库在不在指定目录
            InputStream inputStream;
            try {
                // If the asset is missing, this throws IOException and the catch block ends the
                // process.
                inputStream = context.getAssets().open(CITY_DB_NAME);   // 打开地址文件数据库
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                    outputStream.flush();
                }
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written copy is removed, so the next start copies it again.
                file.delete();
                // Status 1 ends the process instead of returning an instance whose database file
                // was never copied.
                System.exit(1);
            }
        }

        return new CityDB(context, path);
    }
}
