/*
 * Reports the outcome of the log upload to UploadLogManager's stored callback and removes the
 * local log file after a successful upload.
 */
package com.cyvivik.zbox.config2;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;

class UploadResultListener implements CosXmlResultListener {

    final UploadLogManager manager;
    UploadResultListener(UploadLogManager manager){
        this.manager = manager;
    }

    @Override
    public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
        Logger.log("UploadLogManager", " =================success====================");
        if(manager.uploadCallback != null) {
            // Stage 2 precedes onUploadSuccess; stage 3 follows only if a log file existed to
            // delete, and the delete result is not checked.
            manager.uploadCallback.onStageChanged(2);
            manager.uploadCallback.onUploadSuccess();
        }
        File logFile = new File(StoragePaths.logFilePath);
        if (logFile.exists()) {
            logFile.delete();
            if(manager.uploadCallback != null) {
                manager.uploadCallback.onStageChanged(3);
            }
        }
    }

    @Override
    public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException exception, CosXmlServiceException serviceException) {
        // The client exception is logged when present, otherwise the service exception.
        Logger.log("UploadLogManager",exception!=null ?exception.toString():serviceException.toString());

        if(manager.uploadCallback != null) {
            // Failure is reported with the fixed text "FileTransFail" and then stage -1; the log
            // file is left in place.
            manager.uploadCallback.onUploadFailed("FileTransFail");
            manager.uploadCallback.onStageChanged(-1);
        }
    }
}
