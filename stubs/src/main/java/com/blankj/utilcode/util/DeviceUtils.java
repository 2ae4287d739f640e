// Stand-in for AndroidUtilCode's DeviceUtils: device id and model.
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import java.util.UUID;

public final class DeviceUtils {
    private DeviceUtils() {}

    // a stable device id: ANDROID_ID, else a generated id kept in the app's storage
    public static synchronized String getUniqueDeviceId() {
        Application app = Utils.app();
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty() && !"9774d56d682e549c".equals(id)) return id;
        SharedPreferences sp = app.getSharedPreferences("utils", Context.MODE_PRIVATE);
        id = sp.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("udid", id).commit();
        }
        return id;
    }

    // the device model
    public static String getModel() {
        return Build.MODEL;
    }
}
