/*
 * Stand-in for the Tencent COS Android SDK, which no registry here serves: only the members the app
 * calls. Uploads go to a local bucket folder on this machine (system property cos.local.root,
 * default <java.io.tmpdir>/cos), one folder per bucket, the object stored under its key.
 */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    /**
     * Fetches new credentials when none are held or the held ones have expired.
     */
    public synchronized QCloudLifecycleCredentials getCredentials() {
        if (credentials == null || !credentials.isValid()) {
            credentials = fetchNewCredentials();
        }
        return credentials;
    }
}
