/*
 * Activity base for the app's screens, with two helpers that subclasses call from onCreate: one
 * switches the status bar to dark icons, and one makes the navigation_back view finish the screen.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity;

import android.app.Activity;
import android.view.View;

import cn.lorvebex.obstructivesleepapneachildren.R;

public class BaseActivity extends Activity {
    /**
     * 状态栏使用深色图标
     */
    protected void statusBarIsBlack() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 返回按钮关闭当前页面
     */
    protected void initNavigationBack() {
        // Needs a layout that contains navigation_back, so call this after setContentView.
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
