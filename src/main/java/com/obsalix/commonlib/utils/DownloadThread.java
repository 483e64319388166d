/*
 * Background thread that writes one URL's body to one file by opening a FileOutputStream and
 * passing it to DownLoadUtils.downloadToStream with needClose true, so that call closes the file
 * after a successful copy.
 */
package com.obsalix.commonlib.utils;

import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 应用描 述：下载线程，将url内容写入文件
 *
 */
final class DownloadThread extends Thread
{
    final File outputFile;
    final String url;
    final DownLoadUtils.DownloadListener listener;

    DownloadThread(File outputFile, String url, DownLoadUtils.DownloadListener listener)
    {
        this.outputFile = outputFile;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        try
        {
            OutputStream output = new FileOutputStream(outputFile);
            DownLoadUtils.downloadToStream(url, output, true, listener);
        }
        catch (Exception e)
        {
            // downloadToStream handles its own failures, so this catch mainly sees the file
            // failing to open, which is also reported through onFail.
            Logger.logException("DownLoadUtils", e);
            if (listener != null)
            {
                listener.onFail();
            }
        }
    }

}
