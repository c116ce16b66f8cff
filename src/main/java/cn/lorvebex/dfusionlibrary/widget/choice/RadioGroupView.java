/*
 * A title followed by a horizontal RadioGroup with one button per comma-separated value. The
 * listener hears user picks along with the button and its position. setDataChecked raises the
 * silent flag around its own changes, so selecting from code does not notify.
 */
package cn.lorvebex.dfusionlibrary.widget.choice;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 标题 + 横排单选项（app:title, app:values 逗号分隔）
 */
public class RadioGroupView extends LinearLayout {
    private RadioGroup group;
    private OnRadioGroupViewListener listener;
    // setDataChecked 时不通知监听者
    private boolean silent;

    public RadioGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioGroupView);
        TextView title = new TextView(context);
        title.setText(a.getString(R.styleable.RadioGroupView_title));
        addView(title);
        group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        String values = a.getString(R.styleable.RadioGroupView_values);
        a.recycle();
        if (values != null) {
            for (String value : values.split(",")) {
                RadioButton button = new RadioButton(context);
                // RadioGroup tracks and checks buttons by id, so each button needs its own id, and
                // a freshly generated one is given here.
                button.setId(generateViewId());
                button.setText(value);
                group.addView(button);
            }
        }
        addView(group);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // A checkedId of -1 arrives when the selection is cleared; silent covers the
            // clearCheck and check calls made by setDataChecked.
            if (silent || checkedId == -1 || listener == null)
                return;
            RadioButton button = g.findViewById(checkedId);
            listener.onRadioGroupViewChanged(this, button, g.indexOfChild(button));
        });
    }

    /**
     * 选中文字相同的一项；null、"" 或没有的项则全部不选
     */
    public void setDataChecked(String text) {
        silent = true;
        // Clearing first means unmatched text leaves nothing selected; if two options share the
        // text, the later one ends up checked.
        group.clearCheck();
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text))
                group.check(button.getId());
        }
        silent = false;
    }

    /**
     * 没有选中时返回 null
     */
    public String getDataChecked() {
        int id = group.getCheckedRadioButtonId();
        return id == -1 ? null : ((RadioButton) group.findViewById(id)).getText().toString();
    }

    public void setOnRadioGroupViewListener(OnRadioGroupViewListener listener) {
        this.listener = listener;
    }
}
