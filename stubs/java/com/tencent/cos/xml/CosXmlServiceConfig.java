/*
 * Stand-in for the Tencent COS Android SDK, which no registry here serves: only the members the app
 * calls. Uploads go to a local bucket folder on this machine (system property cos.local.root,
 * default <java.io.tmpdir>/cos), one folder per bucket, the object stored under its key.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final String appid;
    final String region;
    final boolean https;

    CosXmlServiceConfig(Builder builder) {
        appid = builder.appid;
        region = builder.region;
        https = builder.https;
    }

    public static class Builder {
        String appid;
        String region;
        boolean https;

        public Builder setAppidAndRegion(String appid, String region) {
            this.appid = appid;
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
