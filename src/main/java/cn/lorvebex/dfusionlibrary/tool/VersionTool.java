/*
 * Sends a GET for the latest version of appId, with no loading dialog, to a server taken from the
 * dfusion.version.server system property or a built-in default. On success it reads versionName
 * and downloadUrl from the JSON object. When the name differs from the installed one, it asks the
 * user and opens the URL with ACTION_VIEW. Network errors, bad JSON and missing fields all end
 * silently.
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新: 最新版本名与已装的不同时提示下载; 任何失败都不提示
 */
public class VersionTool {

    public static void version(Activity activity, String appId) {
        String base = System.getProperty("dfusion.version.server", "https://update.example/v1/");
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        HttpRequest.sendGet(activity, base, "versions/latest", params, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String msg) {
                try {
                    JsonObject json = JsonParser.parseString(msg).getAsJsonObject();
                    String name = json.get("versionName").getAsString();
                    String url = json.get("downloadUrl").getAsString();
                    // Any difference triggers the prompt, including a server name lower than the
                    // installed one, and an installed name of "" from a failed lookup always
                    // differs.
                    if (!name.equals(DeviceTool.getAppVersionName(activity))) {
                        AlertDialog.showDialog(activity, "发现新版本 " + name + "，是否下载更新？", "更新",
                                () -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))), "以后再说");
                    }
                } catch (RuntimeException e) {
                    // 应答不对时不提示
                }
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                // 不提示
            }
        }, false);
    }
}
