/*
 * Stand-in for the Tencent COS Android SDK, which no registry here serves: only the members the app
 * calls. Uploads go to a local bucket folder on this machine (system property cos.local.root,
 * default <java.io.tmpdir>/cos), one folder per bucket, the object stored under its key.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CosXmlService {
    final Context context;
    /**
     * The config is stored, but nothing here reads its region or HTTPS flag, while the SDK reaches
     * the bucket's regional host with them.
     */
    final CosXmlServiceConfig config;
    final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config,
                         BasicLifecycleCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /**
     * Runs the copy on a new thread and calls onFail with the service exception always null,
     * whereas the SDK reports server-side errors through that third argument.
     */
    public void putObjectAsync(final PutObjectRequest request, final CosXmlResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    putObject(request);
                    listener.onSuccess(request, new CosXmlResult());
                } catch (CosXmlClientException e) {
                    listener.onFail(request, e, null);
                }
            }
        }, "cos-put").start();
    }

    void putObject(PutObjectRequest request) throws CosXmlClientException {
        QCloudLifecycleCredentials credentials = credentialProvider.getCredentials();
        if (credentials == null || !credentials.isValid()) {
            throw new CosXmlClientException("credentials missing or expired");
        }
        File source = new File(request.getSrcPath());
        if (!source.isFile()) {
            throw new CosXmlClientException("source file not found: " + source);
        }
        File root = new File(System.getProperty("cos.local.root", System.getProperty("java.io.tmpdir") + "/cos"));
        File target = new File(new File(root, request.getBucket()), request.getCosPath());
        target.getParentFile().mkdirs();
        long total = source.length();
        long done = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (request.getProgressListener() != null) {
                    request.getProgressListener().onProgress(done, total);
                }
            }
        } catch (IOException e) {
            throw new CosXmlClientException(e.toString());
        }
    }
}
