/*
 * Reads single values from the application's manifest meta-data.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads the application's meta-data from the manifest. */
public class DHMetaDataUtils {
    private static Bundle metaData(Context context) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing package or missing meta-data both yield an empty bundle. getInt then gives
            // 0, getBoolean false and getString null.
            return data != null ? data : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }

    public static int getInt(Context context, String name) {
        return metaData(context).getInt(name);
    }

    public static boolean getBoolean(Context context, String name) {
        return metaData(context).getBoolean(name);
    }

    public static String getString(Context context, String name) {
        return metaData(context).getString(name);
    }
}
