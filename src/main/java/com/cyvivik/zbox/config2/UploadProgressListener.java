/*
 * Logs upload progress as a whole percentage.
 */
package com.cyvivik.zbox.config2;

import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.obsalix.commonlib.utils.log.Logger;

class UploadProgressListener implements CosXmlProgressListener {

    final UploadLogManager manager;

    UploadProgressListener(UploadLogManager manager){
        this.manager =  manager;
    }

    @Override
    public void onProgress(long complete, long target) {

        // E.g. 512 of 2048 bytes gives 25; the double is narrowed through float, then truncated to
        // long.
        long sizeProgress = (long)(float)(complete * 100.0 / target);
        Logger.log("UploadLogManager","progress ="+ sizeProgress+"%");
    }
}
