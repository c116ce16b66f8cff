/*
 * A row of a title, a read-only TextView taking the spare width, and a choose button. Tapping the
 * row or the button calls the listener with this view's own id, so one listener can serve several
 * rows. The text is filled from outside through setInputText.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 标题 + 只读文本 + "选择"按钮（app:title, app:hint）；点整行或按钮都回调 onClick(getId())
 */
public class InputButtonView extends LinearLayout {
    private TextView textView;
    private OnButtonClickListener listener;

    public InputButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputButtonView);
        TextView title = new TextView(context);
        title.setText(a.getString(R.styleable.InputButtonView_title));
        addView(title);
        textView = new TextView(context);
        textView.setHint(a.getString(R.styleable.InputButtonView_hint));
        a.recycle();
        // 8 dp converted to pixels, e.g. density 2.0 gives 16 px of padding on each side.
        int p = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(p, p, p, p);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(context);
        button.setText(R.string.dfusion_choose);
        addView(button);
        // One listener object is shared by the row and the button, and it reads listener at click
        // time, so setting it after construction works.
        View.OnClickListener l = v -> {
            if (listener != null)
                listener.onClick(getId());
        };
        setOnClickListener(l);
        button.setOnClickListener(l);
    }

    /**
     * 文本为空时返回 null
     */
    public String getInputText() {
        String text = textView.getText().toString();
        // Empty text reads as null, so callers test for null rather than "".
        return text.length() == 0 ? null : text;
    }

    /**
     * null 或 "" 清空
     */
    public void setInputText(String text) {
        textView.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onClick(int id);
    }
}
