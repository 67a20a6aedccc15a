/*
 * Package, manifest and string helpers. The channel and version lookups read this app's own
 * package info, and MD5 returns the hex digest that StringUtils calls.
 */
package com.miveto.speedtopic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class CommonUtil {

    /**
     * The channel set as UMENG_CHANNEL meta-data in the manifest, or "" without one.
     */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf turns a numeric meta-data value such as 1001 into the text
                // "1001".
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The last part of the package name: "speedtopic" for com.miveto.speedtopic.
     */
    public static String getSimplePackageName(Context context) {
        String packageName = context.getPackageName();
        // With no dot in the name, lastIndexOf gives -1 and the whole name is returned.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static boolean isEmpty(String str) {
        // Unlike StringUtils.isEmpty, " " does not count as empty here.
        return str == null || str.length() == 0;
    }

    /**
     * The lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String MD5(String str) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
                // Masking with 0xff makes a negative byte print as two hex digits: -1 gives "ff"
                // and 5 gives "05", so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // The checked exceptions from the digest lookup and the encoding are rethrown as
            // unchecked ones.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seconds with a unit mark, e.g. (5, "″") gives "5″".
     */
    public static String formatDuration(long seconds, String unit) {
        return seconds + unit;
    }
}
