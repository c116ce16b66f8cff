/*
 * A bottom-sheet activity for recording a diagnosis: a caller opens it with show(), passing a
 * previously saved string, which is split into preset checkbox options and free text; setResult
 * joins the checked options and the typed text back into one string under RESULT_VALUE. onCreate
 * runs initView, initData and initEvent in that order, because initData reads the launch intent
 * that initView stores. The value format uses ";" between groups and "," within a group.
 */
package cn.lorvebex.obstructivesleepapneachildren.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.widget.choice.CheckBoxGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.MultiLineTextView;
import cn.lorvebex.dfusionlibrary.window.base.BaseBottomWindow;
import cn.lorvebex.dfusionlibrary.window.input.InputAssistTool;
import cn.lorvebex.obstructivesleepapneachildren.R;

public class GHDWindow extends BaseBottomWindow {
    private static final String INTENT_VALUES = "INTENT_VALUES";
    public static final String RESULT_VALUE = "result_value";

    /**
     * 显示诊断结论记录窗口
     */
    public static void show(final Activity act, String values, int requestCode) {
        Intent intent = new Intent(act, GHDWindow.class);
        // A null or empty value is not attached, so initData skips restoring and the window opens
        // with nothing checked.
        if (values != null && values.length() > 0)
            intent.putExtra(INTENT_VALUES, values);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_ghd);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();
        TextView cancelView = findViewById(R.id.window_ghd_top_cancle);
        TextView okView = findViewById(R.id.window_ghd_top_ok);
        RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancelView.getLayoutParams();
        cancelView.setLayoutParams(cancelParams);
        RelativeLayout.LayoutParams okParams = (RelativeLayout.LayoutParams) okView.getLayoutParams();
        okView.setLayoutParams(okParams);
        mHolderView = new HolderView();
        mHolderView.mChildren.mDiagnossis = findViewById(R.id.window_ghd_diagnossis);
        mHolderView.mOther = findViewById(R.id.window_ghd_other);
        // The inherited intent field keeps the launch intent so that initData can read
        // INTENT_VALUES from it.
        intent = getIntent();
    }

    @Override
    public void initData() {
        super.initData();
        // Clearing first means the free-text field shows only text restored from the launch
        // values.
        mHolderView.mOther.setText("");
        if (intent.hasExtra(INTENT_VALUES)) {
            String values = intent.getStringExtra(INTENT_VALUES);
            mHolderView.initValues(values);
        }
    }

    @Override
    protected void setResult() {
        String values = mHolderView.getValues();
        // Replaces the stored launch intent with a fresh one that carries only RESULT_VALUE back
        // to the caller.
        intent = new Intent();
        intent.putExtra(RESULT_VALUE, values);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        //上一步
        findViewById(R.id.window_ghd_top_cancle, new View.OnClickListener() {
            @Override
             public void onClick(final View v) {
                finish();
            }
        });
        //保存
        findViewById(R.id.window_ghd_top_ok, new View.OnClickListener() {
            @Override
             public void onClick(final View v) {
                onForwardClick(v);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard from the free-text field after the window closes.
        InputAssistTool.hideKeyboard(context, mHolderView.mOther.getTextView());
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The Class HolderView.
     */
    class HolderView {
        ChildHolder mChildren;
        MultiLineTextView mOther;

        public HolderView() {
            super();
            mChildren = new ChildHolder();
        }

        void initValues(String values) {
            String other = mChildren.initValues(values);
            mOther.setText(other);
        }

        /**
         * The ";" is added only when both parts are non-empty, so no separator is left at either
         * end. For example, checked part "A" and typed "x,y" give "A;x，y". Typed ASCII separators
         * become full-width ones so that initValues will not split the text later.
         */
        String getValues() {
            StringBuilder sb = new StringBuilder();
            sb.append(mChildren.getValues());
            if (mOther.getText().length() > 0) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                String other = mOther.getText().replaceAll(",", "，").replaceAll(";", "；");
                sb.append(other);
            }
            return sb.toString();
        }
    }

    class ChildHolder {
        CheckBoxGroupView mDiagnossis;

        /**
         * Each ","-separated token in each ";" group is compared with every comma-separated option
         * in the string resource. A match is checked in the group view; a token with no match
         * becomes the returned free text. Because other is reassigned each time, only the last
         * unmatched token is kept. For example, "A,B;note" with options "A,B,C" checks A and B and
         * returns "note".
         */
        String initValues(String values) {
            String other = "";
            //多项值的用";"分割
            String diagnosisContent = getResources().getString(R.string.window_ghd_diagnossis);
            String[] mValues = values.split(";");
            for (String mValue : mValues) {
                //每项值内的各单位用","区分的,都要分别判断
                String[] singleValues = mValue.split(",");
                for (String singleValue : singleValues) {
                    boolean matched = false;
                    String[] diagnosisItems = diagnosisContent.split(",");
                    for (String diagnosisItem : diagnosisItems) {
                        if (diagnosisItem.equals(singleValue)) {
                            mDiagnossis.setDataChecked(singleValue);
                            matched = true;
                        }
                    }
                    if (!matched)
                        other = singleValue;
                }
            }
            return other;
        }

        String getValues() {
            // A null from the group view is turned into an empty string so that
            // HolderView.getValues can append it and check its length.
            String checked = mDiagnossis.getDataChecked();
            if (checked == null)
                checked = "";
            return checked;
        }
    }

    private HolderView mHolderView;
}
