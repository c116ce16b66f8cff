/*
 * Static helpers that build and show platform alert dialogs: one with only an OK button that just
 * closes it, and one whose positive button runs a callback while its negative button only closes.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 提示框
 */
public class AlertDialog {
    /**
     * 只有"确定"按钮
     */
    public static void showDialog(Context context, String message) {
        new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dfusion_ok, null)
                .show();
    }

    /**
     * 是（回调 listener）/否 两个按钮
     */
    public static void showDialog(Context context, String message, String yes, OnDialogButtonClickListener listener, String no) {
        // The listener runs only on the yes button and is called directly from the lambda, so it
        // must not be null.
        new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yes, (dialog, which) -> listener.onDialogButtonClick())
                .setNegativeButton(no, null)
                .show();
    }

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick();
    }
}
