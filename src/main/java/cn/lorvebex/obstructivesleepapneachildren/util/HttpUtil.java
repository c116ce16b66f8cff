/*
 * Wraps the app's REST calls against one base address, read from the osa.server system property
 * with a fallback. Each public method builds a params map and sends it through a private GET,
 * POST, PATCH or DELETE helper that forwards to HttpRequest with that base and a show-loading
 * flag. The JSON reply is converted through HttpResponse, GsonTool or a model's toBean, then
 * passed to a caller-supplied callback interface, so results arrive asynchronously rather than as
 * return values. Only statistics, history query, upload and synchronization override onReqFailed;
 * the other calls invoke their callbacks only on success.
 */
package cn.lorvebex.obstructivesleepapneachildren.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.network.HttpResponse;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;
import cn.lorvebex.obstructivesleepapneachildren.model.Organization;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.model.RegisterUser;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtil {
    /**
     * Evaluated on every request, so changing the property at runtime redirects all later calls.
     */
    private static String server() { return System.getProperty("osa.server", "https://server.example/v1/"); }
    public static void hospitalList(Context context, CallBackHospitalList callBack){
        HttpUtil.sendGet(context, "organizations", new HashMap<String, Object>(), new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                // The organizations array is pulled out of the response envelope before being
                // converted into Organization objects.
                String jsonString = HttpResponse.getArrayString(msg, "organizations");
                callBack.getHospitals(Organization.toBean(jsonString));
            }
        });
    }

    public static void login(Context context, String account, String password, CallBackRegister callBack){
        Map<String, Object> params = new HashMap<>();
        params.put("userPhoneNumber", account);
        params.put("loginPassword", password);
        // The credentials travel as parameters of a GET to the login search endpoint, not in a
        // request body.
        HttpUtil.sendGet(context, "users/search/login", params, new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                String jsonString = HttpResponse.getObjectString(msg, "users");
                callBack.getUser(RegisterUser.toBean(jsonString));
            }
        });
    }

    public static void signupVerification(Context context, String phoneNumber, CallBackOid callBack){
        Map<String, Object> params = new HashMap<>();
        params.put("userPhoneNumber", phoneNumber);
        HttpUtil.sendGet(context, "users/search/userPhoneNumber", params, new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                String jsonString = HttpResponse.getObjectString(msg, "users");
                RegisterUser user = RegisterUser.toBean(jsonString);
                // A missing match is reported as a null oid, which lets the caller tell a new
                // phone number from a registered one.
                if (user != null){
                    callBack.getOid(user.getOid());
                } else {
                    callBack.getOid(null);
                }
            }
        });
    }

    /**
     * Only non-null fields are added, so the PATCH changes just those; passing only a password
     * sends loginPassword plus gmtModified, which is always set to the current epoch milliseconds.
     */
    public static void signupUpdate(Context context, Long oid, String phoneNumber, String password, String name, CallBackNull callBack){
        Map<String, Object> params = new HashMap<>();
        if (phoneNumber != null){
            params.put("userPhoneNumber", phoneNumber);
        }
        if (password != null){
            params.put("loginPassword", password);
        }
        if (name != null){
            params.put("userName", name);
        }
        params.put("gmtModified", new Date().getTime());
        HttpUtil.sendPatch(context, "users/" + oid, params, new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                callBack.ok();
            }
        });
    }

    public static void signupSave(Context context, RegisterUser user, CallBackNull callBack){
        // The whole RegisterUser is flattened into a map by MapTool and posted as the new user.
        HttpUtil.sendPost(context, "users", MapTool.convertToMap(user), new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                callBack.ok();
            }
        });
    }

    public static void patientSearch(Context context, Long userId, String identity, CallBackPatient callBack){
        Map<String, Object> params = new HashMap<>();
        // The identity lookup is scoped to the given userId.
        params.put("identity", identity);
        params.put("userId",userId);
        HttpUtil.sendGet(context, "obstructiveSleepApneaChildrens/search/searchIdentity", params, new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                String jsonString = HttpResponse.getObjectString(msg, "obstructiveSleepApneaChildrens");
                callBack.getPatient(Patient.toBean(jsonString));
            }
        });
    }

    public static void historyStatistical(Context context, Long userId, CallBackStatistical callBack){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // Passes false as the last argument, so this request runs without the loading indicator.
        HttpUtil.sendGet(context, "obstructiveSleepApneaChildrens/search/statistics", params, new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                // The counts are read from the top level of the reply and used only if all three
                // keys are present; for example {"infoCount":3,"checkCount":2} yields 0, 0, 0.
                Map<String, Integer> map = GsonTool.fromJson(msg, new TypeToken<Map<String, Integer>>(){}.getType());
                if (map.containsKey("infoCount") && map.containsKey("checkCount") && map.containsKey("pictureCount")){
                    callBack.getStatistical(map.get("infoCount"), map.get("checkCount"), map.get("pictureCount"));
                } else {
                    callBack.getStatistical(0, 0, 0);
                }
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                System.out.println(errorMsg);

                // A failure also reports zeros, so the statistics view gets a value on either
                // path.
                callBack.getStatistical(0, 0, 0);
            }
        }, false);
    }
    /**
     * The condition map is nested as a single parameter value, and page and size are forwarded
     * unchanged.
     */
    public static void historyQuery(Context context, Long userId, int page, int size, Map<String, Object> condition, CallBackPatientList callBack){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("page", page);
        params.put("size",size);
        params.put("condition",condition);
        HttpUtil.sendGet(context, "obstructiveSleepApneaChildrens/search/history", params, new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                String jsonString = HttpResponse.getArrayString(msg, "obstructiveSleepApneaChildrens");
                // The second callback argument comes from HttpResponse.getElementsTotal on the raw
                // reply, not from the size of the converted list.
                callBack.getPatients(Patient.toBeanList(jsonString), HttpResponse.getElementsTotal(msg));
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                // Calling super keeps the library's default failure handling before the caller is
                // told through onFail.
                super.onReqFailed(context, errorMsg);
                callBack.onFail();
            }
        });
    }

    public static void historyDelete(Context context, Patient patient, int position, CallBackNull callBack){
        // With a single section02 entry the whole record is deleted; otherwise the entry at
        // position is removed and the shortened list is PATCHed. The removal changes the caller's
        // patient object before any request is sent, and position must be a valid index.
        if (patient.getSection02().size()==1){
            HttpUtil.sendDelete(context, "obstructiveSleepApneaChildrens/" + patient.getOid(), new HttpRequestHanderCallBack(){
                @Override
                public void onReqSuccess(String msg) {
                    callBack.ok();
                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            // send the remaining records, not the removed one
            patient.getSection02().remove(position);
            params.put("section02", patient.getSection02());
            // The audit fields come from ConstantUtil.user, so a user must be signed in before
            // this branch runs.
            params.put("modifiedUserId", ConstantUtil.user.getOid());
            params.put("modifiedUserName", ConstantUtil.user.getUserName());
            params.put("modifiedOrganizationId", ConstantUtil.user.getUserOrganizationId());
            params.put("modifiedOrganizationName", ConstantUtil.user.getUserOrganizationName());
            params.put("gmtModified", new Date().getTime());
            // The device description is the cached map from ConstantUtil, nested as one value.
            params.put("modifiedDevice", ConstantUtil.device(context));

            HttpUtil.sendPatch(context, "obstructiveSleepApneaChildrens/" + patient.getOid(), params, new HttpRequestHanderCallBack(){
                @Override
                public void onReqSuccess(String msg) {
                    callBack.ok();
                }
            });
        }
    }

    /**
     * Calls HttpRequest.upload directly instead of the private helpers, posting to the files path
     * with multipart field "files" and string-only params; the reply is parsed as a JSON list of
     * strings.
     */
    public static void uploadFiles(Context context, List<File> files, String organizationUUID, String patientUUID, CallBackSynchrodataFile callBack){
        Map<String, String> params = new HashMap<>();
        params.put("organizationUUID", organizationUUID);
        params.put("patientUUID", patientUUID);
        HttpRequest.upload(context, server() + "files", files, "files", params, new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                List<String> list = GsonTool.fromJson(msg, new TypeToken<List<String>>(){}.getType());
                callBack.onSuccess(list);
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                System.out.println(errorMsg);
                callBack.onFail();
            }
        });
    }

    public static void synchrodata(Context context, Patient patient, CallBackSynchrodataData callBack){
        // The whole patient is flattened by MapTool and PATCHed to the synchronization endpoint
        // without the loading indicator.
        HttpUtil.sendPatch(context, "obstructiveSleepApneaChildrens/synchronization", MapTool.convertToMap(patient), new HttpRequestHanderCallBack(){
            @Override
            public void onReqSuccess(String msg) {
                callBack.onSuccess();
            }

            @Override
            public void onReqFailed(Context context, String errorMsg) {
                System.out.println(errorMsg);
                callBack.onFail();
            }
        }, false);
    }

    /**
     * The four-argument overloads default showLoading to true; the five-argument ones let
     * statistics and synchronization turn it off.
     */
    private static void sendGet(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack) {
        HttpUtil.sendGet(context, url, params, callBack, true);
    }

    private static void sendGet(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, boolean showLoading) {
        HttpRequest.sendGet(context, server(), url, params, callBack, showLoading);
    }

    private static void sendPost(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack) {
        HttpRequest.sendPost(context, server(), url, params, callBack, true);
    }

    private static void sendPatch(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack) {
        HttpUtil.sendPatch(context, url, params, callBack, true);
    }

    private static void sendPatch(Context context, String url, Map<String, Object> params, HttpRequestHanderCallBack callBack, boolean showLoading) {
        HttpRequest.sendPatch(context, server(), url, params, callBack, showLoading);
    }

    private static void sendDelete(Context context, String url, HttpRequestHanderCallBack callBack) {
        HttpRequest.sendDelete(context, server(), url, callBack, true);
    }

    public interface CallBackHospitalList{
        void getHospitals(List<Organization> hospitals);
    }

    public interface CallBackRegister{
        void getUser(RegisterUser user);
    }

    public interface CallBackNull {
        void ok();
    }

    public interface CallBackOid {
        void getOid(Long oid);
    }

    public interface CallBackPatient {
        void getPatient(Patient patient);
    }

    public interface CallBackStatistical{
        void getStatistical(int infoCount, int checkCount, int pictureCount);
    }

    /**
     * size receives the total reported by the server, which can exceed the number of patients on
     * one page.
     */
    public interface CallBackPatientList{
        void getPatients(List<Patient> patients, int size);
        void onFail();
    }
    /**
     * onSuccess receives the string list parsed from the upload reply; failures only call onFail,
     * with no message.
     */
    public interface CallBackSynchrodataFile{
        void onSuccess(List<String> files);
        void onFail();
    }
    public interface CallBackSynchrodataData{
        void onSuccess();
        void onFail();
    }
}
