/*
 * Stand-in for the Tencent COS Android SDK, which no registry here serves: only the members the app
 * calls. Uploads go to a local bucket folder on this machine (system property cos.local.root,
 * default <java.io.tmpdir>/cos), one folder per bucket, the object stored under its key.
 */
package com.tencent.cos.xml.model;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

import java.util.Set;

public abstract class CosXmlRequest {
    private CosXmlProgressListener progressListener;

    public void setProgressListener(CosXmlProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public CosXmlProgressListener getProgressListener() {
        return progressListener;
    }

    /** The local bucket checks no signature, so the signing settings are not kept. */
    public void setSign(long duration, Set<String> headerKeys, Set<String> queryKeys) {
    }
}
