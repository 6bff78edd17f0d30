package com.velvalia.selfupdate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velvalia.util.debug.JTLog;

/**
 * 软件更新配置
 */
public class SelfUpdateConfig {
    private static final String TAG = "SelfUpdateConfig";

    /**
     * 当前版本名 (versionName of the manifest); "" when it can't be read
     *
     * @param context
     * @return
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            JTLog.e(TAG, e.getMessage());
        }
        return verName == null ? "" : verName;
    }
}
