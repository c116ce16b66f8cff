/*
 * Keeps patients written on the device as Gson JSON rows in one SQLite table, with an upload state
 * and an edit lock in their own columns. Every public static method is synchronized on the class,
 * so the screens and the upload service reach the table one call at a time through one shared
 * helper. Reads turn each row back into a Patient and copy the row id and state onto it. Saves,
 * deletes, state changes and locks find the row again by that id, so callers must keep the Patient
 * they read.
 */
package cn.lorvebex.obstructivesleepapneachildren.sqlit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lorvebex.obstructivesleepapneachildren.model.Patient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的患者(json), state: 上传状态, locked: 1 正在编辑, 不上传
 */
public class PatientModelDB extends SQLiteOpenHelper {
    private static final String TABLE = "patient";
    private static PatientModelDB helper;
    private static Context helperContext;

    private PatientModelDB(Context context) {
        super(context, "patient.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // locked defaults to 0, so a new row can be uploaded unless lock is called on it.
        db.execSQL("create table patient (id integer primary key autoincrement, json text, state integer, locked integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 每个应用一个共享的helper
    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is made whenever the application context differs from the cached one;
        // otherwise every call reuses the same helper and its connection.
        if (helper == null || helperContext != app) {
            helper = new PatientModelDB(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    // 新的在前
    public static synchronized List<Patient> getPatientList(Context context) {
        return query(context, null, null);
    }

    // 未锁定且不在上传中的
    public static synchronized List<Patient> getUploadList(Context context) {
        return query(context, "locked = ? and state <> ?", new String[]{"0", "1"});
    }

    private static List<Patient> query(Context context, String where, String[] args) {
        List<Patient> list = new ArrayList<>();
        // Sorted by id descending; the column indexes 0, 1 and 2 read in the loop follow the order
        // of the three names listed here.
        Cursor cursor = db(context).query(TABLE, new String[]{"id", "json", "state"}, where, args, null, null, "id desc");
        while (cursor.moveToNext()) {
            Patient patient = Patient.toBean(cursor.getString(1));
            // Row id and state come from the columns and override whatever the stored JSON held
            // for them.
            patient.setSqlitId(cursor.getLong(0));
            patient.setSalitState(cursor.getInt(2));
            list.add(patient);
        }
        cursor.close();
        return list;
    }

    // sqlitId > 0 时更新该行(行已不在时新增), 否则新增并记下新id
    public static synchronized void savePatient(Context context, Patient patient) {
        ContentValues values = new ContentValues();
        values.put("json", new Gson().toJson(patient));
        values.put("state", patient.getSalitState());
        SQLiteDatabase db = db(context);
        // An update that hits no row, such as sqlitId 7 after the upload service deleted row 7,
        // falls through to an insert, so the edit comes back as a new local record. An insert sets
        // locked to 0, while an update leaves the lock as it was.
        if (patient.getSqlitId() <= 0 || db.update(TABLE, values, "id = ?", args(patient.getSqlitId())) == 0) {
            values.put("locked", 0);
            patient.setSqlitId(db.insert(TABLE, null, values));
        }
    }

    // 删除一次检查, 只有一次时删除整行
    public static synchronized List<Patient> deletePatient(Context context, Patient patient, int section02Index) {
        // A patient with zero or one check loses the whole row; otherwise only the check at
        // section02Index is removed and the rest is saved over the same row. The returned list is
        // read again after the change.
        if (patient.getSection02().size() <= 1) {
            delete(context, patient.getSqlitId());
        } else {
            patient.getSection02().remove(section02Index);
            savePatient(context, patient);
        }
        return getPatientList(context);
    }

    public static synchronized void delete(Context context, long sqlitId) {
        db(context).delete(TABLE, "id = ?", args(sqlitId));
    }

    public static synchronized void setState(Context context, long sqlitId, int state) {
        update(context, "state", state, "id = ?", args(sqlitId));
    }

    public static synchronized void lock(Context context, long sqlitId) {
        update(context, "locked", 1, "id = ?", args(sqlitId));
    }

    public static synchronized void unlock(Context context) {
        // No where clause, so the lock is cleared on every row.
        update(context, "locked", 0, null, null);
    }

    public static synchronized void unlock(Context context, long sqlitId) {
        update(context, "locked", 0, "id = ?", args(sqlitId));
    }

    private static void update(Context context, String column, int value, String where, String[] args) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db(context).update(TABLE, values, where, args);
    }

    private static String[] args(long sqlitId) {
        return new String[]{String.valueOf(sqlitId)};
    }
}
