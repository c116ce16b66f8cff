/*
 * A row of a title and a single-line EditText that fills the spare width. One listener hears both
 * the keyboard's search action and every change to the text.
 */
package cn.lorvebex.dfusionlibrary.widget.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 标题 + 单行输入框（app:title, app:hint）
 */
public class InputView extends LinearLayout {
    private EditText editText;
    private OnInputViewTextChangeListener listener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        TextView title = new TextView(context);
        title.setText(a.getString(R.styleable.InputView_title));
        addView(title);
        editText = new EditText(context);
        editText.setHint(a.getString(R.styleable.InputView_hint));
        a.recycle();
        // Single-line mode also stops Enter from inserting a newline, so the action key is what
        // ends input.
        editText.setSingleLine();
        // 键盘上显示"搜索"，按下时通知监听者
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other actions, or when no listener is set, leaves the default
            // editor handling in place; true marks the search as consumed.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || listener == null)
                return false;
            listener.onInputViewSearchEvent();
            return true;
        });
        // The watcher also fires on a setText from code, so setInputText reports a change too,
        // with start, before and count as TextWatcher.onTextChanged gives them.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // v 是 InputView 本身，调用者按它的 id 区分
                if (listener != null)
                    listener.onInputeViewTextChanged(InputView.this, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 输入为空时返回 null
     */
    public String getInputText() {
        String text = editText.getText().toString();
        // Empty input reads as null, e.g. after setInputText("") or setInputText(null).
        return text.length() == 0 ? null : text;
    }

    /**
     * null 或 "" 清空
     */
    public void setInputText(String text) {
        editText.setText(text);
    }

    public void setInputType(int type) {
        // Takes android.text.InputType flags, e.g. TYPE_CLASS_NUMBER for a number keyboard.
        editText.setInputType(type);
    }

    public void setOnEditTextChangeListener(OnInputViewTextChangeListener listener) {
        this.listener = listener;
    }

    public interface OnInputViewTextChangeListener {
        void onInputViewSearchEvent();

        void onInputeViewTextChanged(View v, CharSequence s, int start, int before, int count);
    }
}
