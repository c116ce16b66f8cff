/*
 * Keeps at most one non-cancellable progress dialog in a static field; show replaces any open one
 * and close dismisses it.
 */
package cn.lorvebex.dfusionlibrary.dialog.loading;

import android.app.ProgressDialog;
import android.content.Context;

import cn.lorvebex.dfusionlibrary.R;

/**
 * 等待框：同一时间只有一个
 */
public class LoadingDialog {
    /**
     * Shared by every caller, so a close from any request hides a dialog that another request
     * opened.
     */
    private static ProgressDialog dialog;

    public static void show(Context context) {
        close();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dfusion_loading));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 没有等待框时什么也不做
     */
    public static void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
