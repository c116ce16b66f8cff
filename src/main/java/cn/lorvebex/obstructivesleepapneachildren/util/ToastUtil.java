/*
 * Shows short transient messages through the library's ToastDialog.show, one static method per
 * message, with no callbacks or return values. Most text comes from string resources, looked up
 * through the passed Context on each call. Two messages are inline literals instead.
 */
package cn.lorvebex.obstructivesleepapneachildren.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.obstructivesleepapneachildren.R;

public class ToastUtil {
    public static void showLoginError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.login_prompt_login_error));
    }

    public static void showLoginStateError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.login_prompt_login_state_error));
    }

    public static void showSignupCodeError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.signup_register_prompt_verification_code_error));
    }

    /**
     * Shown when the old password is rejected while changing it; the next method covers the
     * new-password check.
     */
    public static void showSignupOrgPassowrdError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.signup_password_prompt_old_password_error));
    }

    public static void showSignupPassowrdError(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.signup_password_prompt_password_error));
    }

    /**
     * Context.getString resolves the same resource as getResources().getString, so both styles
     * used in this class behave alike.
     */
    public static void showHomeKeyNull(Context context) {
        ToastDialog.show(context, context.getString(R.string.home_prompt_id_is_null));
    }

    public static void showHomeLaryngoscopyError(Context context) {
        ToastDialog.show(context, context.getString(R.string.home_prompt_laryngoscopy_error));
    }

    public static void showHomAHIError(Context context) {
        ToastDialog.show(context, context.getString(R.string.home_prompt_ahi_error));
    }

    public static void showCommonQuit(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.common_tip_back_exist));
    }

    /**
     * Inline literal rather than a resource, so this text does not come from the string resource
     * files.
     */
    public static void showCommonNull(Context context) {
        ToastDialog.show(context, "无记录");
    }

    public static void showCommonUpdateSuccess(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.common_tip_update_success));
    }

    public static void showCommonSaveSuccess(Context context) {
        ToastDialog.show(context, context.getResources().getString(R.string.common_tip_save_success));
    }

    /**
     * Also an inline literal, used for load failures where no resource string is looked up.
     */
    public static void showCommonLoadError(Context context) {
        ToastDialog.show(context, "加载失败");
    }
}
