/*
 * Finds the percentile band a child's height or weight falls into, reading the thresholds from a
 * bundled SQLite file. The first getInstance call copies that file out of the assets if needed and
 * opens it; the single instance is then shared by every caller. Both public lookups run the same
 * band search and differ only in the type column they ask for. Missing, unparsable or unmatched
 * input gives an empty string rather than an exception.
 */
package cn.lorvebex.obstructivesleepapneachildren.sqlit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 中国0~18岁儿童身高、体重百分位数(2009), 按性别和整岁
 */
public class HeightWeightPercentileDB {
    private static final String DB_NAME = "height_weight_percentile.db";
    private static final String[] BANDS = {"<P3", "P3~P10", "P10~P25", "P25~P50", "P50~P75", "P75~P90", "P90~P97", ">P97"};
    private static HeightWeightPercentileDB instance;

    private SQLiteDatabase db;

    public synchronized static HeightWeightPercentileDB getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = open(context, packageName);
        }
        return instance;
    }

    public String getHeightPercenttile(String gender, String age, String height) {
        return getBand("height", gender, age, height);
    }

    public String getWeightPercenttile(String gender, String age, String weight) {
        return getBand("weight", gender, age, weight);
    }

    // 值所在的百分位区间, 输入缺失或无数据时为""
    private String getBand(String type, String gender, String age, String value) {
        double number;
        int year;
        try {
            number = Double.parseDouble(value.trim());
            // Age must be a whole number of years: "5" works, while "5.5", or a null value or age,
            // ends in the catch and gives "".
            year = Integer.parseInt(age.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return "";
        }
        if (gender == null) {
            return "";
        }
        Cursor cursor = db.rawQuery("select p3, p10, p25, p50, p75, p90, p97 from percentile where type = ? and gender = ? and age = ?",
                new String[]{type, gender, String.valueOf(year)});
        String band = "";
        if (cursor.moveToFirst()) {
            int n = 0;
            // n counts how many of the seven thresholds p3 to p97 the value reaches and indexes
            // BANDS: below p3 gives 0 ("<P3"), a value equal to p50 passes four and gives
            // "P50~P75", and one at or above p97 gives 7 (">P97").
            while (n < 7 && number >= cursor.getDouble(n)) {
                n++;
            }
            // With no row for this type, gender and age the band stays "".
            band = BANDS[n];
        }
        cursor.close();
        return band;
    }

    private HeightWeightPercentileDB(Context context, String path) {
        db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
    }

    // 与CityDB相同: 不存在时从assets复制到应用目录
    private static HeightWeightPercentileDB open(Context context, String packageName) {
        // The path is built from the data directory and the package name; the exists check means
        // the assets copy is made only when that file is missing, so later starts reuse it.
        String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + File.separator + packageName
                + File.separator + DB_NAME;
        File file = new File(path);
        if (!file.exists()) {
            try {
                InputStream inputStream = context.getAssets().open(DB_NAME);
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written copy is removed, so the next start copies it again.
                file.delete();
                // After a failed copy the process ends, since no usable table would be left to
                // open.
                System.exit(1);
            }
        }
        return new HeightWeightPercentileDB(context, path);
    }
}
