/*
 * Reads package, device and OS details from the Context and android.os.Build. Only the version
 * name lookup can fail, and then it returns "".
 */
package cn.lorvebex.dfusionlibrary.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备与应用信息
 */
public class DeviceTool {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space, e.g. maker M and model X1 give "M X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return Build.DISPLAY;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
