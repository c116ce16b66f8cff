/*
 * Gives read access to a SQLite database of nationality names that ships inside the app's assets.
 * The first getInstance call runs openDB, which copies the asset into the package's data folder if
 * no copy is there yet and then opens it. That one instance is kept in a static field. getNames
 * queries the national table through it and collects the name column of each returned row.
 */
package cn.lorvebex.dfusionlibrary.window.nationality;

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

public class NationalityDB {

    private static final String TABLE_NAME = "national";
    private static final String DB_NAME = "national.db";
    private static NationalityDB nationalityDB;


    private SQLiteDatabase db;

    /**
     * Being synchronized stops two first callers from both copying and opening the file. Only the
     * first call's context and package name are used, and later arguments are ignored.
     */
    public synchronized static NationalityDB getInstance(Context context, String packageName) {
        if (nationalityDB == null) {
            nationalityDB = openDB(context,packageName);
        }
        return nationalityDB;
    }

    public List<String> getNames() {
        List<String> nations = new ArrayList<String>();
        String sql = SqlitSQLString.getSQLForSelect(TABLE_NAME);
        // An empty result gives an empty list, not null, and the cursor is closed once the loop
        // has read every row.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            nations.add(SqlitTable.valueString(cursor, "name"));
        }
        cursor.close();
        return nations;
    }

    //将构造方法私有化
    private NationalityDB(Context context, String path) {
        db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
    }

    // 打开数据库
    private static NationalityDB openDB(Context context, String packageName) {
        // If the data directory is /data, package a.b gives the path /data/data/a.b/national.db.
        String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + File.separator + packageName
                + File.separator + DB_NAME;

        File file = new File(path);
        if (!file.exists()) {    // 看看数据库在不在指定目录
            InputStream inputStream;
            try {
                // If the asset is missing, this throws IOException and the catch block below ends
                // the process.
                inputStream = context.getAssets().open(DB_NAME);   // 从assets复制数据库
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
                // Exiting with status 1 stops the whole process, so no caller ever gets an
                // instance without an open database.
                System.exit(1);
            }
        }

        // At this point the file either existed already or was just copied, so
        // openOrCreateDatabase opens the bundled data.
        return new NationalityDB(context, path);
    }
}
