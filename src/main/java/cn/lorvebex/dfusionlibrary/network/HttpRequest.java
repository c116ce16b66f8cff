/*
 * Builds OkHttp requests for GET, POST, PATCH, DELETE and multipart upload and funnels them all
 * through send, which optionally shows the shared loading dialog and enqueues the call on one
 * static client. OkHttp answers on a background thread. answer posts back to the main thread,
 * closes the dialog if send opened it, and calls either onReqSuccess with the body text or
 * onReqFailed with an error message. Except for upload, the URL is baseUrl and url joined as plain
 * strings, so the slash between them must be in one of the two.
 */
package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP 请求: GET 参数放在查询串, POST/PATCH 参数为 JSON, 上传为 multipart
 */
public class HttpRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.get("application/octet-stream");
    /**
     * One client serves every call, so its connection pool and dispatcher threads are reused
     * across requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    // 文本参数原样, 其他值转成 JSON
    public static void sendGet(Context context, String baseUrl, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, boolean showLoading) {
        // HttpUrl.get throws on text that is not a valid http or https URL; each parameter is then
        // added URL-encoded, e.g. key page with Integer 2 becomes page=2 through Gson.
        HttpUrl.Builder builder = HttpUrl.get(baseUrl + url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            builder.addQueryParameter(entry.getKey(), value instanceof String ? (String) value : GsonTool.GSON.toJson(value));
        }
        send(context, new Request.Builder().url(builder.build()), callBack, showLoading);
    }

    public static void sendPost(Context context, String baseUrl, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, boolean showLoading) {
        send(context, new Request.Builder().url(baseUrl + url).post(jsonBody(params)), callBack, showLoading);
    }

    public static void sendPatch(Context context, String baseUrl, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, boolean showLoading) {
        send(context, new Request.Builder().url(baseUrl + url).patch(jsonBody(params)), callBack, showLoading);
    }

    public static void sendDelete(Context context, String baseUrl, String url, HttpRequestHanderCallBack callBack, boolean showLoading) {
        send(context, new Request.Builder().url(baseUrl + url).delete(), callBack, showLoading);
    }

    // 每个文件一个 fieldName 部分, 另加文本参数; 不显示加载框
    public static void upload(Context context, String fullUrl, List<File> files, String fieldName, Map<String, String> params, HttpRequestHanderCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            // The file is read when the request body is written, not here.
            body.addFormDataPart(fieldName, file.getName(), RequestBody.create(STREAM, file));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        send(context, new Request.Builder().url(fullUrl).post(body.build()), callBack, false);
    }

    private static RequestBody jsonBody(Map<String, Object> params) {
        // The whole map becomes one JSON object, e.g. name "a" and age 3 give
        // {"name":"a","age":3}.
        return RequestBody.create(JSON, GsonTool.GSON.toJson(params));
    }

    private static void send(Context context, Request.Builder request, HttpRequestHanderCallBack callBack, boolean showLoading) {
        // Shown before the call is enqueued so it stays up for the whole request; answer closes it
        // using the same showLoading flag.
        if (showLoading) {
            LoadingDialog.show(context);
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(context, callBack, showLoading, false, "网络请求失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // The body is read before the status is checked; for a non-2xx code the text
                    // is dropped and only a server-error message with the code, e.g. 404, reaches
                    // onReqFailed, while try-with-resources closes the body on both paths.
                    String text = body.string();
                    boolean ok = response.isSuccessful();
                    answer(context, callBack, showLoading, ok, ok ? text : "服务器错误：" + response.code());
                } catch (IOException e) {
                    // A read failure is handled like a network failure, so the callback still gets
                    // one answer.
                    onFailure(call, e);
                }
            }
        });
    }

    // 回到主线程关闭加载框并回调
    private static void answer(Context context, HttpRequestHanderCallBack callBack, boolean showLoading, boolean ok, String msg) {
        // Posting to the main looper lets the callback touch views and dialogs; the dialog is
        // closed before the callback so a loading dialog the callback opens is not closed by this
        // step.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (showLoading) {
                LoadingDialog.close();
            }
            if (ok) {
                callBack.onReqSuccess(msg);
            } else {
                callBack.onReqFailed(context, msg);
            }
        });
    }
}
