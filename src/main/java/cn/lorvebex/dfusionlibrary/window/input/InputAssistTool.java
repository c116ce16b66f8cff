/*
 * Hides the soft keyboard by asking the system InputMethodManager to close input for the window
 * that holds the given view, with no extra flags.
 */
package cn.lorvebex.dfusionlibrary.window.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputAssistTool {
    /**
     * 收起 view 打开的软键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
