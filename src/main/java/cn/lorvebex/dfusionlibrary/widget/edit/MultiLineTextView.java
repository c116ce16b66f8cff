/*
 * Wraps one EditText in a FrameLayout as a text area at least three lines tall, with the hint from
 * app:hint. Text goes in and out as plain strings, and getTextView hands out the EditText for any
 * other setting.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 多行输入框（app:hint）
 */
public class MultiLineTextView extends FrameLayout {
    private EditText editText;

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLineTextView);
        editText.setHint(a.getString(R.styleable.MultiLineTextView_hint));
        a.recycle();
        editText.setMinLines(3);
        // Top-start gravity keeps text and hint in the upper corner of the taller box instead of
        // centring them vertically.
        editText.setGravity(Gravity.TOP | Gravity.START);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 为空时返回 ""
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getTextView() {
        return editText;
    }
}
