/*
 * Stand-in for the Tencent COS Android SDK, which no registry here serves: only the members the app
 * calls. Uploads go to a local bucket folder on this machine (system property cos.local.root,
 * default <java.io.tmpdir>/cos), one folder per bucket, the object stored under its key.
 */
package com.tencent.cos.xml.model;

/**
 * Empty here, unlike the SDK's result, which carries the response's HTTP code.
 */
public class CosXmlResult {
}
