/*
 * Collects static helpers: an OpenGL ES 2 support check, broadcasts with optional string extras,
 * conversion of a version string to an integer code, and a view fade-out. sendMode, sendStatus and
 * sendPhoneType each fill one or two slots of broadcast and leave the rest empty. getVersionCode
 * relies on extractVersion to find an x.y.z pattern in free text first.
 */
package com.cyvivik.zbox.settings;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cyvivik.zbox.application.AppApplication;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContextUtils {

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits and the minor version in its
     * lower 16, so 0x20000 is 2.0 and every later version also passes.
     */
    public static boolean supportsGlEs2() {
        ActivityManager am =
                (ActivityManager) AppApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo config = am.getDeviceConfigurationInfo();
        return config.reqGlEsVersion >= 0x20000;
    }

    public static void sendMode(Context context, String action, String mode) {
        broadcast(context, action, "", "", "", mode);
    }

    public static void sendStatus(Context context, String action, String status) {
        broadcast(context, action, "", status, "", "");
    }

    public static void sendPhoneType(Context context, String action, String cmd, String phoneType) {
        broadcast(context, action, cmd, "", phoneType, "");
    }

    /**
     * Only non-empty values become extras, so the intent from sendMode carries just "mode", and
     * the one from sendPhoneType carries at most "command" and "phoneType". The log line still
     * prints all four values, empty ones included.
     */
    private static void broadcast(Context context, String action, String cmd, String status, String phoneType, String mode) {
        Intent intent = new Intent();
        intent.setAction(action);

        if (!TextUtils.isEmpty(cmd)) {
            intent.putExtra("command", cmd);
        }
        if (!TextUtils.isEmpty(status)) {
            intent.putExtra("status", status);
        }
        if (!TextUtils.isEmpty(phoneType)) {
            intent.putExtra("phoneType", phoneType);
        }
        if (!TextUtils.isEmpty(mode)) {
            intent.putExtra("mode", mode);
        }
        context.sendBroadcast(intent);
        Log.i("ContextUtilsApp", "sendBroadCast..."
                + "action:" + action
                + ",status:" + status
                + ",command:" + cmd
                + ", phoneType:" + phoneType
                + ",mode:" + mode);
    }

    /**
     * Returns -1 for null or empty input, or when no x.y.z is found, because "".split gives a
     * single element. Otherwise "v1.12.3" gives 1*10000 + 12*100 + 3 = 11203. Each part has at
     * most two digits, so these weights keep the codes in version order.
     */
    public static int getVersionCode(String verStr) {
        int versionCode = -1;
        if (!TextUtils.isEmpty(verStr)) {
            //先从字符串中提取版本号 x.x.x
            String[] splits = extractVersion(verStr).split("\\.");
            if (splits.length == 3) {
                versionCode = Integer.valueOf(splits[0]) * 10000
                        + Integer.valueOf(splits[1]) * 100
                        + Integer.valueOf(splits[2]);
            }
            Logger.log("ContextUtilsApp", " getVerCodeFromString, verStr:" + verStr + ", rs:" + versionCode);
        }
        return versionCode;
    }

    public static String extractVersion(String str) {
        String res = "";
        if (!TextUtils.isEmpty(str)) {
            // find takes the first match anywhere in the text, so "123.4.5" yields "23.4.5".
            String rex = "\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}";
            Pattern pattern = Pattern.compile(rex);
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                res = matcher.group(0);
            }
        }
        return res;
    }


    /**
     * A null view or a negative duration does nothing; a duration of zero is allowed.
     */
    public static void fadeOut(final View targetView, int duration) {
        if (targetView != null && duration >= 0) {
            Logger.log("ContextUtilsApp", " setHideAnimation, duration:" + duration);
            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
            anim.setDuration(duration);
            anim.addUpdateListener(new FadeOutListener(targetView));
            anim.start();
        }
    }


}
