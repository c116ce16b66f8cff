/*
 * Launches the system camera once, takes the thumbnail bitmap it hands back, writes it as a JPEG
 * into the app's own files directory and finishes with that file's absolute path under RESULT_URL.
 * The caller starts this activity for a result. A cancelled shot, a missing bitmap or a failed
 * write all end as RESULT_CANCELED.
 */
package cn.lorvebex.dfusionlibrary.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 调用系统相机拍照，保存为 JPEG，返回文件路径；取消时 RESULT_CANCELED
 */
public class CameraActivity extends Activity {
    public static final String RESULT_URL = "cameraactivity.result.intent.url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The camera is started only when savedInstanceState is null, so recreating the activity
        // while the camera is open does not launch it a second time.
        super.onCreate(savedInstanceState);
        // 不给 EXTRA_OUTPUT，相机在 "data" 里返回缩略图
        if (savedInstanceState == null)
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        // Cancelled is set first, so every path that does not reach the OK result below, including
        // an IOException, returns cancelled.
        setResult(RESULT_CANCELED);
        if (bitmap != null) {
            // External app storage can be unavailable and give null, and the internal files
            // directory is used then; createTempFile picks a unique IMG_ name there.
            File dir = getExternalFilesDir(null);
            if (dir == null)
                dir = getFilesDir();
            try {
                File file = File.createTempFile("IMG_", ".jpg", dir);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra(RESULT_URL, file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
