/*
 * Holds static state shared across the process: a close flag, the signed-in user that
 * HttpUtil.historyDelete reads for audit fields, and a device description map built once.
 */
package cn.lorvebex.obstructivesleepapneachildren.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.tool.DeviceTool;
import cn.lorvebex.obstructivesleepapneachildren.model.RegisterUser;

import java.util.HashMap;
import java.util.Map;

public class ConstantUtil {
    public static boolean thisActivityClose = false;
    public static RegisterUser user;
    private static Map<String, Object> device;

    /**
     * The map is filled on the first call and then reused, so later context arguments are ignored
     * and app_version always comes from the first caller; device_os joins two values with " + ".
     */
    public static Map<String, Object> device(Context context){
        if (device==null) {
            device = new HashMap<>();
            device.put("device_name", DeviceTool.getDeviceName());
            device.put("device_os", DeviceTool.getAndroidVersion() + " + " + DeviceTool.getOsVersion());
            device.put("app_version", DeviceTool.getAppVersionName(context));
        }
        return device;
    }
}
