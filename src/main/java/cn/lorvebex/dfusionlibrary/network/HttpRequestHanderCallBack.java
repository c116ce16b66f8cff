/*
 * Base callback for HttpRequest. Subclasses must handle success, and failure defaults to a toast
 * of the error text unless overridden, as VersionTool does to stay silent.
 */
package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;

/**
 * 请求结果回调, 在主线程调用
 */
public abstract class HttpRequestHanderCallBack {

    public abstract void onReqSuccess(String msg);

    // 默认提示错误信息
    public void onReqFailed(Context context, String errorMsg) {
        ToastDialog.show(context, errorMsg);
    }
}
