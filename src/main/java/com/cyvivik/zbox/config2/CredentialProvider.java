/*
 * Supplies the upload client with session credentials built from a single token response.
 */
package com.cyvivik.zbox.config2;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

class CredentialProvider extends BasicLifecycleCredentialProvider {

    final UploadLogManager manager;
    final UploadLogManager.GetTokenRes tokenRes;
    CredentialProvider(UploadLogManager manager, UploadLogManager.GetTokenRes tokenRes){
        this.manager = manager;
        this.tokenRes = tokenRes;
    }
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() {
        // Every refresh returns the same stored token, secret id, key and expiry, and nothing new
        // is fetched here; a new token only comes from another uploadLog call.
        return new SessionQCloudCredentials(tokenRes.tmpSecretId, tokenRes.tmpSecretKey,
                tokenRes.sessionToken, tokenRes.expiredTime);
    }
}
