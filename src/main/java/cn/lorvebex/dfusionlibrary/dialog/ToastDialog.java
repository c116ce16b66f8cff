/*
 * Shows a message as a short-duration platform toast.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;
import android.widget.Toast;

public class ToastDialog {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
