/*
 * Runs a repeating upload loop on the main thread's Handler. Each tick reads the uploadable
 * patients from PatientModelDB and marks each as uploading. It then sends the photo files through
 * HttpUtil, rewrites those photo paths with the returned names and posts the patient data. A
 * confirmed save deletes the local row, and a reported failure writes back the state the row had
 * before. State 1 is the mark that getUploadList excludes, so later ticks skip a record while its
 * callbacks are pending. Nothing is sent while ConstantUtil.user is null.
 */
package cn.lorvebex.obstructivesleepapneachildren.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轮询服务: 每5秒把本地保存的患者(照片和信息)上传到服务器, 成功后删除本地记录
 */
public class SynchrodataService extends Service {
    private static final long PERIOD = 5000;
    /**
     * Main looper, so synchrodata and its database calls run on the UI thread; the task reposts
     * itself after each run, giving one run every 5000 ms while the service lives.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            synchrodata();
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start commands from stacking several loops; each start
        // instead restarts the 5 s wait.
        handler.removeCallbacks(task);
        handler.postDelayed(task, PERIOD);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    private void synchrodata() {
        RegisterUser user = ConstantUtil.user;
        if (user == null) {
            return;
        }
        // 未锁定且不在上传中的记录, 先标记为上传中(1)
        for (Patient patient : PatientModelDB.getUploadList(this)) {
            int state = patient.getSalitState();
            // The old state is kept so a failed upload can put it back, and a later tick retries
            // the record.
            PatientModelDB.setState(this, patient.getSqlitId(), 1);
            uploadFiles(patient, state, user);
        }
    }

    // 上传本地照片文件, 用返回的文件名替换路径
    private void uploadFiles(final Patient patient, final int state, final RegisterUser user) {
        final List<Map<String, Object>> pictures = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (Map<String, Object> picture : patient.getPictureMaps()) {
            Object path = picture.get("path");
            // Entries with no path, or with a path that is not an existing file, are left out of
            // the upload and keep their path.
            if (path != null && new File(path.toString()).isFile()) {
                // pictures and files grow together, so index i of the returned names belongs to
                // pictures.get(i).
                pictures.add(picture);
                files.add(new File(path.toString()));
            }
        }
        if (files.isEmpty()) {
            send(patient, state, user);
            return;
        }
        HttpUtil.uploadFiles(this, files, String.valueOf(user.getUserOrganizationId()), patient.getUuid(), new HttpUtil.CallBackSynchrodataFile() {
            @Override
            public void onSuccess(List<String> names) {
                // A missing list or a count other than the number of files sent counts as failure:
                // 3 files and 2 names restore the old state without sending the data.
                if (names == null || names.size() != pictures.size()) {
                    onFail();
                    return;
                }
                for (int i = 0; i < names.size(); i++) {
                    pictures.get(i).put("path", names.get(i));
                }
                send(patient, state, user);
            }

            @Override
            public void onFail() {
                PatientModelDB.setState(SynchrodataService.this, patient.getSqlitId(), state);
            }
        });
    }

    private void send(final Patient patient, final int state, RegisterUser user) {
        // An oid of null or 0 means the record has no server id yet, so the user becomes its
        // registering user; the modifying user is set on every send.
        if (patient.getOid() == null || patient.getOid() == 0) {
            patient.setRegisterUser(user);
        }
        patient.setModifiedUser(user);
        HttpUtil.synchrodata(this, patient, new HttpUtil.CallBackSynchrodataData() {
            @Override
            public void onSuccess() {
                // Only a confirmed save removes the local row; until then the row stays in the
                // table for a later tick.
                PatientModelDB.delete(SynchrodataService.this, patient.getSqlitId());
            }

            @Override
            public void onFail() {
                PatientModelDB.setState(SynchrodataService.this, patient.getSqlitId(), state);
            }
        });
    }
}
