/*
 * Bottom-window activity that lets the user pick a date and returns it as text. show passes the
 * starting date as epoch milliseconds in an extra. initView finds the DatePicker and keeps the
 * launch intent, initData moves the picker to that date or to now, and initEvent wires cancel and
 * OK. OK goes through the base onForwardClick, and setResult formats the picker's year, month and
 * day under RESULT_DATE_DETAIL.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择，返回 "yyyy-MM-dd"
 */
public class DatePickerWindow extends BaseBottomWindow {
    public static final String RESULT_DATE_DETAIL = "RESULT_DATE_DETAIL";
    private static final String INTENT_DATE = "INTENT_DATE";
    private DatePicker picker;

    /**
     * date 为 null 时打开今天
     */
    public static void show(Activity act, Date date, int requestCode) {
        Intent intent = new Intent(act, DatePickerWindow.class);
        if (date != null)
            intent.putExtra(INTENT_DATE, date.getTime());
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * mode 不影响选择方式，与上面相同
     */
    public static void show(Activity act, Date date, int mode, int requestCode) {
        show(act, date, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dfusion_window_picker);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.dfusion_picker_title)).setText(R.string.dfusion_date_title);
        picker = findViewById(R.id.dfusion_picker_date);
        picker.setVisibility(View.VISIBLE);
        // Stored in the inherited intent field, which initData reads, so initView must run first.
        intent = getIntent();
    }

    @Override
    public void initData() {
        super.initData();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(intent.getLongExtra(INTENT_DATE, c.getTimeInMillis()));
        // Calendar gives a 0-based month, which DatePicker.updateDate also expects, so no
        // adjustment is needed here.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(R.id.dfusion_picker_cancel, v -> finish());
        findViewById(R.id.dfusion_picker_ok, this::onForwardClick);
    }

    @Override
    protected void setResult() {
        // 让正在输入的数字生效
        picker.clearFocus();
        // getMonth is 0-based, hence the +1: month index 0 with day 5 becomes "01" and "05".
        // Locale.US keeps the digits ASCII whatever the device locale.
        String date = String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
        setResult(RESULT_OK, new Intent().putExtra(RESULT_DATE_DETAIL, date));
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
