/*
 * Settings screen with three rows routed through one onClick. The email row shows a dialog, the
 * cache row asks for confirmation before emptying the app cache directory, and the account row
 * asks before logging out. Logging out clears ConstantUtil.user, sets
 * ConstantUtil.thisActivityClose, opens LoginActivity and finishes this screen.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.util.AlertUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsBlack();
        setContentView(R.layout.activity_setting);
        initNavigationBack();
        findViewById(R.id.setting_email).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_change_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_email://联系邮箱
                AlertUtil.showEmail(this);
                break;
            case R.id.setting_clear_cache://清理缓存
                AlertUtil.showClearCatch(this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        deleteContents(getCacheDir());
                    }
                });
                break;
            case R.id.setting_change_account://切换账号
                AlertUtil.loginChange(this, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        ConstantUtil.user = null;
                        // 主界面回到前台时关闭自己
                        ConstantUtil.thisActivityClose = true;
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Empties dir recursively but keeps dir itself. Each subdirectory is emptied before its own
     * delete, because File.delete fails on a non-empty directory. listFiles returns null when dir
     * is not a directory or cannot be read, which ends that branch. Failed deletes are ignored.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
