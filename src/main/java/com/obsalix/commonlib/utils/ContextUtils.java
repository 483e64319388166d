/*
 * Static helpers that read device, locale, package and network state through Android APIs, hash a
 * stream to MD5 hex, show centered toasts and thin out byte arrays. The methods are independent,
 * apart from getSdCardPath relying on isSdCardMounted and showShortToast delegating to showToast.
 * Several lookups catch their exception, log it through Logger and return a fallback such as an
 * empty string or null instead of throwing, so callers must check for those fallbacks.
 */
package com.obsalix.commonlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.obsalix.commonlib.utils.log.Logger;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * contet相关工具类
 *
 */
public class ContextUtils
{
    private final static Map<String, Long> lastTimeMap = new HashMap<>();

    /**
     * Check whether sdcard is mounted
     *
     * @return true:yes, false:no
     */
    public static boolean isSdCardMounted()
    {
        // The comparison is against the exact mounted state, so a read-only mount, which reports a
        // different state string, gives false.
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
    }

    /**
     * Sd card path
     *
     * @return sdcard path,  or null if sdcard is not mounted
     */
    public static String getSdCardPath()
    {
        // Callers get null rather than a path when storage is not mounted, so they must null-check
        // before building file paths from it.
        if (isSdCardMounted())
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else
        {
            return null;
        }
    }

    /**
     * check network
     *
     * @param context 上下文
     * @return true-网络可用，false-网络不可用
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean result = false;
        // A null context gives false without touching any system service.
        if (context == null)
        {
            return result;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo activeNetWorkInfo = cm.getActiveNetworkInfo();
            // A connecting network counts as available, so true can be returned before the
            // connection is actually usable.
            result = (activeNetWorkInfo != null)
                    && activeNetWorkInfo.isConnectedOrConnecting();
        }
        return result;
    }

    /**
     * Stream data md5
     *
     * @param dataStream data stream
     * @return md5
     */
    public static String getStreamMd5(InputStream dataStream)
    {
        // A null stream gives the same empty string as an empty stream or a failed read, so
        // callers cannot tell these cases apart from the result.
        if (null == dataStream)
        {
            return "";
        }
        Logger.log("ContextUtils", " getDataMd5, begin");
        String result = "";
        try
        {
            // The stream is read to its end, and each pass hashes only the bytes that read returned.
            // A stream without data gives an empty string.
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // Data is read in 100 KB chunks until read returns -1; the stream is never closed
            // here, so closing it stays with the caller.
            byte[] bytes = new byte[100 * 1024];
            int read = dataStream.read(bytes);
            if (read == -1)
            {
                return result;
            }
            while (read != -1)
            {
                messagedigest.update(bytes, 0, read);
                Logger.log("ContextUtils",
                        " getDataMd5, read data:" + read);
                read = dataStream.read(bytes);
            }

            byte[] temp = messagedigest.digest();
            StringBuffer sb = new StringBuffer();
            for (byte aTemp : temp)
            {
                // Java bytes are signed, so masking maps them to 0..255 first; for example byte -1
                // becomes 255 and is written as "ff".
                int v = aTemp & 0xFF;
                // Values below 16 get a leading zero, so 10 becomes "0a" instead of "a" and the
                // 16-byte digest always yields 32 hex characters.
                if (v < 16)
                {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            result = sb.toString();
        }
        catch (Exception e)
        {
            // Any failure, including a read error partway through the stream, returns an empty
            // string rather than a partial hash.
            Logger.logException("ContextUtils", e);
        }
        return result;
    }

    /**
     * 显示short toast
     *
     * @param context 上下文
     * @param msg     要显示的内容
     */
    public static void showShortToast(Context context, String msg)
    {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示toast
     *
     * @param context  上下文
     * @param msg      要显示的内容
     * @param duration 显示时长长短
     */
    public static void showToast(Context context, String msg, int duration)
    {
        // The toast is shown at once and is forced to the screen center with zero offsets,
        // whatever the default gravity would be.
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 获取设备信息
     *
     * @return 返回设备信息
     */
    public static String getDeviceInfo()
    {
        StringBuilder builder = new StringBuilder();
        // The result has the form MANUFACTURER_PRODUCT_RELEASE, joining the three build fields
        // with underscores.
        builder.append(Build.MANUFACTURER).append("_")
                .append(Build.PRODUCT).append("_")
                .append(Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * 获取channel id
     *
     * @param context 上下文
     * @return channel id
     */
    public static String getChannelId(Context context)
    {
        String channId = null;
        try
        {
            // GET_META_DATA is needed for metaData to be filled in; null is returned when there is
            // no meta-data, no such key, or the lookup throws.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null)
            {
                channId = info.metaData.getString("TD_CHANNEL_ID");
            }
        }
        catch (Exception e)
        {
            Logger.logException("ContextUtils", e);
        }
        return channId;
    }

    /**
     * string id to string
     *
     * @param context 上下文
     * @param strId   id
     * @return id对应的字符串
     */
    public static String getStringById(Context context, int strId)
    {
        String result = "";
        try
        {
            // An unknown resource id or any other failure leaves the empty string as the result.
            result = context.getResources().getString(strId);
        }
        catch (Exception e)
        {
            Logger.logException("ContextUtils", e);
        }
        return result;
    }

    /**
     * 获取app版本名称
     *
     * @param context 上下文
     * @return app版本名
     */
    public static String getAppVersionName(Context context)
    {
        String result = "";
        try
        {
            // Flags 0 asks for basic package info only; only NameNotFoundException is caught, so
            // other exceptions reach the caller.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.logException("ContextUtils", e);
        }
        return result;
    }

    /**
     * 获取app版本code
     *
     * @param context 上下文
     * @return app版本code
     */
    public static String getAppVersionCode(Context context)
    {
        String result = "";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode is returned as a decimal string, e.g. 12 becomes "12", or an
            // empty string if the package is not found.
            result = String.valueOf(packageInfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.logException("ContextUtils", e);
        }
        return result;
    }

    /**
     * 获取app包名称
     *
     * @param context 上下文
     * @return app包名
     */
    public static String getAppPackageName(Context context)
    {
        String result = "";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The package name comes from the PackageInfo looked up by context.getPackageName(),
            // so it names this app's own package.
            result = packageInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.logException("ContextUtils", e);
        }
        return result;
    }

    public static boolean isChineseLanguage()
    {
        // All four Locale constants have the language "zh", so this is true for "zh" or an empty
        // language whatever the region; zh-TW gives true here.
        String language = Locale.getDefault().getLanguage();
        return TextUtils.isEmpty(language)
                || language.equalsIgnoreCase(Locale.CHINA.getLanguage())
                || language.equalsIgnoreCase(Locale.CHINESE.getLanguage())
                || language.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage())
                || language.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage());
    }

    public static boolean isMainlandChinese()
    {
        // Chinese counts as mainland only without a region or with the mainland's, so zh-TW gives
        // false here.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Because && binds tighter than ||, an empty language returns true on its own; otherwise
        // the country must be empty or CN and the language zh, so en-CN gives false.
        return TextUtils.isEmpty(language)
                || (TextUtils.isEmpty(country) || country.equalsIgnoreCase(Locale.CHINA.getCountry()))
                && (language.equalsIgnoreCase(Locale.CHINA.getLanguage())
                || language.equalsIgnoreCase(Locale.CHINESE.getLanguage())
                || language.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage()));
    }


    /**
     * 每 partSize*2 字节中取前 partSize 字节，拼成长度减半的新数组
     */
    public static byte[] extractEvenChunks(byte[] original, int partSize)
    {
        // The output is always half the input length, rounded down, and stays all zero when the
        // layout check below fails.
        byte[] newOutput = new byte[original.length / 2];
        // The length must be a multiple of partSize*2, which also makes it even; e.g. length 10
        // with partSize 2 gives 10 % 4 = 2, so five zero bytes come back. A partSize of 0 makes
        // the modulus throw ArithmeticException.
        if (!(original.length % 2 == 0 && original.length % (partSize * 2) == 0))
        {
            return newOutput;
        }
        // For example, with length 8 and partSize 2, i=0 copies bytes 0 and 1 to output 0 and 1,
        // and i=4 copies bytes 4 and 5 to output 2 and 3, dropping bytes 2, 3, 6 and 7.
        for (int i = 0; i < original.length; i = i + (partSize * 2))
        {
            for (int j = 0; j < partSize; j++)
            {
                newOutput[(i / 2) + j] = original[i + j];
            }
        }
        return newOutput;
    }

}
