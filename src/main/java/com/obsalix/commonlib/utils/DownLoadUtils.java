/*
 * Downloads a URL over HttpURLConnection, either into a file on a background DownloadThread or
 * synchronously into any OutputStream, reporting to an optional DownloadListener. downloadFile
 * prepares the target path and hands off to DownloadThread, which opens the file and calls
 * downloadToStream on its own thread. Listener callbacks come as onStart, then zero or more
 * onProgress, then either onFinish or onFail.
 */
package com.obsalix.commonlib.utils;

import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用描 述：下载工具类
 */
public class DownLoadUtils
{
    /**
     * 下载
     *
     * @param url           下载地址
     * @param saveFileName  存储路径
     * @param listener      下载进度
     */
    public static void downloadFile(String url,
                                    String saveFileName, DownloadListener listener)
    {
        Logger.log("DownLoadUtils", " download, url:" + url
                + ",saveFileName:" + saveFileName);
        File file = new File(saveFileName);

        // Missing parent directories are created and any existing file is deleted, so the download
        // starts from an empty file.
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        file.delete();
        File f = new File(saveFileName);
        // This returns immediately; all listener callbacks then run on the new thread, not on the
        // caller's.
        new DownloadThread(f, url, listener).start();
    }

    public static void downloadToStream(String urlStr, OutputStream output,
                                        boolean needClose, DownloadListener listener)
    {
        try
        {
            URL url = new URL(urlStr);
            // Network I/O happens synchronously on the calling thread, so calling this on the
            // Android main thread fails with NetworkOnMainThreadException and ends in onFail.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream input = conn.getInputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            // getContentLength returns -1 when the server sends no length, so totalCount can be -1
            // and is then no bound for sofarCount.
            int totalSize = conn.getContentLength();
            int downloadSize = 0;
            if (listener != null)
            {
                listener.onStart(totalSize);
            }
            // Each read fills at most 1024 bytes, so a 2500-byte body gives at least three
            // onProgress calls, the last with sofarCount 2500.
            while ((read = input.read(buf)) != -1)
            {
                output.write(buf, 0, read);
                downloadSize += read;
                if (listener != null)
                {
                    listener.onProgress(totalSize, downloadSize);
                }
            }
            input.close();
            // With needClose false the output stays open for the caller; on success the input is
            // always closed.
            if (needClose)
            {
                output.close();
            }
            if (listener != null)
            {
                listener.onFinish(totalSize);
            }
        }
        catch (Exception e)
        {
            // onFinish is not called; the listener hears of the failure through onFail.
            Logger.logException("DownLoadUtils", e);
            if (listener != null)
            {
                listener.onFail();
            }
        }
    }

    /**
     * 类 描 述：下载进度
     *
     */
    public interface DownloadListener
    {

        /**
         * 开始下载
         * @param totalCount 总大小
         */
        public void onStart(int totalCount);


        /**
         * 表示下载进度
         * @param totalCount 总大小
         * @param sofarCount 已下载大小
         */
        public void onProgress(int totalCount, int sofarCount);

        /**
         * 表示下载完成
         */
        public void onFinish(int totalCount);

        /**
         * The download failed; onFinish does not follow.
         */
        public void onFail();
    }

}
