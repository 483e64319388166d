/*
 * Finishes a download started by UpdateManager.downloadFile: the file arrives under a "-tmp" path,
 * is renamed to its final cache name and unzipped beside itself, and each event is passed to the
 * manager's listener if one is set.
 */
package com.cyvivik.zbox.config2;

import com.obsalix.commonlib.utils.DownLoadUtils;
import com.obsalix.commonlib.utils.FileUtil;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;
import java.io.IOException;

class DownloadCallback implements DownLoadUtils.DownloadListener {

    final UpdateManager manager;
    final String tempPath;
    final String targetPath;

    DownloadCallback(UpdateManager manager, String tempPath, String targetPath) {
        this.manager = manager;
        this.tempPath = tempPath;
        this.targetPath = targetPath;
    }

    @Override
    public void onStart(int totalLen) {
    }

    @Override
    public void onFail() {
        if (manager.listener != null)
            manager.listener.onDownloadFailed();
    }

    @Override
    public void onFinish(int status) {
        // The status argument is not checked; any finish is treated as complete.
        File file = new File(tempPath);
        File target = new File(targetPath);
        target.deleteOnExit();
        file.renameTo(target);
        Logger.log(manager.TAG, " onSuc, filePath:" + target.getPath());
        //解压文件
        try {
            // Entries are extracted into the archive's own cache directory; an IOException is only
            // logged, so onDownloadSuccess still follows.
            FileUtil.unZipFiles(target, target.getParent() + File.separator);
            target.deleteOnExit();
        } catch (IOException e) {
            Logger.logException(manager.TAG, e);
        }
        if (manager.listener != null)
            manager.listener.onDownloadSuccess();
    }

    @Override
    public void onProgress(int total, int temp) {
        if (manager.listener != null)
            manager.listener.onDownloadProgress(total, temp);
    }
}
