/*
 * Base activity for windows shown at the bottom of the screen at full width. Subclasses call
 * initView after setContentView to place the window and set context, then fill in initData and
 * initEvent. onForwardClick asks the subclass for its result through setResult() and finishes.
 */
package cn.lorvebex.dfusionlibrary.window.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕底部、全宽的窗口（主题 BottomWindow）。子类在 setContentView 之后依次调用 initView/initData/initEvent
 */
public abstract class BaseBottomWindow extends Activity {
    protected Context context;
    protected Intent intent;

    public void initView() {
        context = this;
        // 浮动窗口在 setContentView 时被设为包裹内容，所以在这里放到底部并撑满宽度
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void initData() {
    }

    public void initEvent() {
    }

    public abstract Activity getActivity();

    /**
     * 把结果放入 setResult(int, Intent)
     */
    protected abstract void setResult();

    /**
     * 确定：返回结果并关闭
     */
    public void onForwardClick(View v) {
        setResult();
        finish();
    }

    public View findViewById(int id, View.OnClickListener l) {
        View view = findViewById(id);
        // The id must exist in the current content view, since the view is used without a null
        // check.
        view.setOnClickListener(l);
        return view;
    }
}
