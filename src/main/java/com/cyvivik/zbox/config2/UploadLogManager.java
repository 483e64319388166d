/*
 * Uploads the app's log file to cloud object storage. init must run once first to keep the context
 * and build the storage config; uploadLog then stores the UploadCallback and requests temporary
 * credentials over HTTP, and the reply flows through TokenResponseHandler and DefaultTokenCallback
 * into an UploadThread that calls uploadFile. Upload results come back through
 * UploadResultListener, which reports stages 2 and 3 or -1 to the same stored callback.
 */
package com.cyvivik.zbox.config2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.http.HttpManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadLogManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static UploadLogManager instance = new UploadLogManager();
    public static final String logFilePath = StoragePaths.logFilePath;
    /**
     * One DefaultTokenCallback is reused for every upload; it reads uploadCallback from this
     * manager when the token arrives.
     */
    TokenCallback tokenCallback = new DefaultTokenCallback(this);
    UploadCallback uploadCallback;
    CosXmlServiceConfig cosXmlServiceConfig;
    Handler handler;
    private Context context;

    private UploadLogManager() {
    }

    public static UploadLogManager getInstance() {
        return instance;
    }

    public void init(Context context, Handler handler) {
        // Only the first call takes effect; later calls keep the original context and handler.
        if (this.context == null) {
            this.context = context;
            this.handler = handler;
            initCosService();
        }
    }

    private void initCosService() {
        String region = "ap-guangzhou";
        String appID = "YOUR_TX_APP_ID";
        // CosXmlServiceConfig 对象，存放OpenApi请求所需的参数
        CosXmlServiceConfig.Builder builder = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion(appID, region);
        boolean https = true; // 是否提供https访问
        builder.isHttps(https);
        cosXmlServiceConfig = builder.builder();
    }

    public void uploadLog(UploadCallback uploadCallback) {
        Logger.log("UploadLogManager", " uploadLog, ");
        // A later call replaces the stored callback, so results of an earlier upload still in
        // progress go to the new one.
        this.uploadCallback = uploadCallback;
        requestToken(tokenCallback);
    }

    private void requestToken(final TokenCallback tokenCallback) {
        String url = "https://log.vendor.example:7001/txCloudKey";
        HttpManager.request("getToken", url, null, new TokenResponseHandler(this, tokenCallback));
    }

    void uploadFile(GetTokenRes tokenInfo) {
        CredentialProvider credentialProvider = new CredentialProvider(this, tokenInfo);
        // A new service is built per upload around the token just received, using the config from
        // init.
        CosXmlService cosXmlService = new CosXmlService(context, cosXmlServiceConfig, credentialProvider);

        String bucket = "apk-log";
        String cosPath = buildObjectKey();

        //直接上传
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, cosPath, logFilePath);

        //设置上传进度回调
        putObjectRequest.setProgressListener(new UploadProgressListener(this));
        //设置签名有效时长
        putObjectRequest.setSign(600L, null, null);
        cosXmlService.putObjectAsync(putObjectRequest, new UploadResultListener(this));
    }

    private String buildObjectKey() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String dirName = dateFormat.format(now);
        // The key has the form /yyyy-MM-dd/k_mm_ss_SSS[_os_info]_versionCode, with k the hour from
        // 1 to 24.
        dateFormat = new SimpleDateFormat("k_mm_ss_SSS");
        String fileName = dateFormat.format(now);
        String infoString = ContextUtils.getDeviceInfo();
        if (!TextUtils.isEmpty(infoString)) fileName += "_os_" + infoString;
        fileName += "_" + ContextUtils.getAppVersionCode(context);
        return "/" + dirName + "/" + fileName;
    }

    interface TokenCallback {

        void onTokenError(String err);

        void onTokenReceived(String sessionToken, String tmpSecretKey, String tmpSecretId, long expiredTime);

    }

    /**
     * Filled only from the four credential values; code, message and codeDesc stay at their
     * defaults in the shown flow.
     */
    class GetTokenRes {
        int code;
        String message;
        String codeDesc;
        String sessionToken;
        String tmpSecretId;
        String tmpSecretKey;
        long expiredTime;

        @Override
        public String toString() {
            return "GetTokenRes{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", codeDesc='" + codeDesc + '\'' +
                    ", sessionToken='" + sessionToken + '\'' +
                    ", tmpSecretId='" + tmpSecretId + '\'' +
                    ", tmpSecretKey='" + tmpSecretKey + '\'' +
                    ", expiredTime=" + expiredTime +
                    '}';
        }
    }

    /**
     * Stage values reported: 1 token received, 2 uploaded, 3 local log deleted, -1 upload failed.
     */
    public interface UploadCallback {
        void onUploadSuccess();

        void onUploadFailed(String error);

        void onStageChanged(int stage);
    }
}
