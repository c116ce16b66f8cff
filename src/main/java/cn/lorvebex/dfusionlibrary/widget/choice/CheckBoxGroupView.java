/*
 * The constructor reads the title and values attributes and adds a title TextView. It then adds a
 * vertical column with one CheckBox per comma-separated value, taking the remaining width.
 * Selection is read and written by option text, in option order.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 标题 + 竖排多选项（app:title, app:values 逗号分隔）
 */
public class CheckBoxGroupView extends LinearLayout {
    private LinearLayout boxes;

    public CheckBoxGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxGroupView);
        TextView title = new TextView(context);
        title.setText(a.getString(R.styleable.CheckBoxGroupView_title));
        addView(title);
        boxes = new LinearLayout(context);
        boxes.setOrientation(VERTICAL);
        String values = a.getString(R.styleable.CheckBoxGroupView_values);
        a.recycle();
        if (values != null) {
            // Values are split on commas with no trimming, so "a, b" yields options "a" and " b",
            // and an empty string yields one option with empty text.
            for (String value : values.split(",")) {
                CheckBox box = new CheckBox(context);
                box.setText(value);
                boxes.addView(box);
            }
        }
        addView(boxes, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * 选中文字相同的一项，其他项不变
     */
    public void setDataChecked(String text) {
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            // Each option is compared with the whole text, so a comma-joined result from
            // getDataChecked with two or more items checks nothing; call it once per item.
            if (box.getText().toString().equals(text))
                box.setChecked(true);
        }
    }

    /**
     * 按选项顺序用","连接选中项；没有选中时返回 null
     */
    public String getDataChecked() {
        // With options A, B, C where A and C are checked, the result is "A,C".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (box.isChecked())
                sb.append(sb.length() > 0 ? "," : "").append(box.getText());
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
