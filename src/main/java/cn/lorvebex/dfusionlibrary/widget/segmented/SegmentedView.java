/*
 * A horizontal RadioGroup whose buttons come from the comma-separated values attribute, each
 * taking an equal share of the width; the selection is exposed only as an index. The listener gets
 * the new index on every checked change, whether it comes from a tap or a check call.
 */
package cn.lorvebex.dfusionlibrary.widget.segmented;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 分段选择：app:values 每项一个按钮，开始选中第 0 项
 */
public class SegmentedView extends RadioGroup {
    private OnSegmentedChangeListener listener;

    public SegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedView);
        String values = a.getString(R.styleable.SegmentedView_values);
        a.recycle();
        if (values != null) {
            for (String value : values.split(",")) {
                RadioButton button = new RadioButton(context);
                button.setId(generateViewId());
                button.setText(value);
                addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // The first button is checked before the change listener is set, so this starting
            // selection is never reported.
            check(getChildAt(0).getId());
        }
        setOnCheckedChangeListener((g, checkedId) -> {
            if (listener != null)
                listener.onSegmentedChange(getSelectedIndex());
        });
    }

    public int getSelectedIndex() {
        // With nothing checked the id is -1, so findViewById gives null and indexOfChild returns
        // -1.
        return indexOfChild(findViewById(getCheckedRadioButtonId()));
    }

    public void setOnSegmentedChangeListener(OnSegmentedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSegmentedChangeListener {
        void onSegmentedChange(int index);
    }
}
