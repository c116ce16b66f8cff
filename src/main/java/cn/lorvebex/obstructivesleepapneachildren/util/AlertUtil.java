/*
 * Shows the app's alert dialogs by passing text from string resources to the library's
 * AlertDialog.showDialog. There are two shapes: a message-only notice, and a confirmation that
 * takes a positive label, a listener and a negative label. In each confirmation only the positive
 * button is wired, to CallBack.ok. The negative button gets no listener here, so cancelling never
 * reaches the caller. Text is looked up through the given Context on every call.
 */
package cn.lorvebex.obstructivesleepapneachildren.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.obstructivesleepapneachildren.R;

public class AlertUtil {
    /**
     * Asks before switching account; the caller's ok runs only when the positive button is
     * pressed.
     */
    public static void loginChange(Context context, CallBack callBack){
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.login_prompt_change_account),
                context.getResources().getString(R.string.login_prompt_change_account_yes),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.login_prompt_change_account_no));
    }

    /**
     * The code is appended directly after the resource text with no separator, so code "1234"
     * shows as the prompt followed immediately by 1234.
     */
    public static void signupVersionCode(Context context, String code, CallBack callBack) {
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_register_verfication_code_alert_content) + code,
                context.getResources().getString(R.string.common_dialog_yes_ok),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    /**
     * Confirms leaving the password step; the positive label is the shared back wording, not a
     * plain yes.
     */
    public static void signupBack(Context context, CallBack callBack) {
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_password_action_back_alert),
                context.getResources().getString(R.string.common_dialog_yes_back),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    /**
     * Uses the single-text overload, so the dialog is informational and nothing is reported back.
     */
    public static void showEmail(Context context) {
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.setting_email));
    }

    public static void signupPhoneNull(Context context) {
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_register_prompt_phone_verification));
    }

    public static void signupPhoneExist(Context context) {
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.signup_register_prompt_phone_verification_exist));
    }

    /**
     * The message is an inline literal rather than a string resource; only the two button labels
     * come from resources.
     */
    public static void showClearCatch(Context context, CallBack callBack) {
        AlertDialog.showDialog(context,
                "确定清理缓存？",
                context.getResources().getString(R.string.common_dialog_yes_sure),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    public static void showHistoryUploading(Context context) {
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.common_tip_uploading));
    }

    /**
     * Shared delete confirmation; callers do the actual deletion in ok, for example through
     * HttpUtil.historyDelete.
     */
    public static void showCommonDelete(Context context, CallBack callBack) {
        AlertDialog.showDialog(context,
                context.getResources().getString(R.string.common_tip_delete),
                context.getResources().getString(R.string.common_dialog_yes_sure),
                new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },
                context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    /**
     * Has a single method, invoked only on confirmation, so implementations never need to handle a
     * cancel path.
     */
    public interface CallBack {
        void ok();
    }
}
