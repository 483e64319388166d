/*
 * Stand-in for the vendor's native resampler libzjresample (com.cyvivik.jni.Zaec), built by the
 * Maven build. Resampling hands on to Debian's speexdsp. Arguments follow the callers in
 * AudioRecorder: ResampleOpen(in channels, out channels, out rate, in rate) and
 * ResampleProc(out, channels, int[1] out length, in, channels, in length in bytes); 16-bit PCM.
 */
#include <jni.h>
#include <stdlib.h>
#include <speex/speex_resampler.h>

static SpeexResamplerState *resampler = NULL;
static int channel_count = 1;

JNIEXPORT void JNICALL Java_com_cyvivik_jni_Zaec_ResampleClose(JNIEnv *env, jobject self)
{
    if (resampler) {
        speex_resampler_destroy(resampler);
        resampler = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_cyvivik_jni_Zaec_ResampleOpen(JNIEnv *env, jobject self, jint inChannels,
        jint outChannels, jint outRate, jint inRate)
{
    int err = 0;
    Java_com_cyvivik_jni_Zaec_ResampleClose(env, self);
    channel_count = inChannels > 0 ? inChannels : 1;
    resampler = speex_resampler_init(channel_count, inRate, outRate, SPEEX_RESAMPLER_QUALITY_VOIP, &err);
    return resampler ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cyvivik_jni_Zaec_ResampleProc(JNIEnv *env, jobject self, jbyteArray outArr,
        jint outChannels, jintArray outLenArr, jbyteArray inArr, jint inChannels, jint inLen)
{
    if (resampler == NULL) return -1;
    jsize inMax = (*env)->GetArrayLength(env, inArr);
    if (inLen > inMax) inLen = inMax;
    jsize outMax = (*env)->GetArrayLength(env, outArr);
    spx_uint32_t inFrames = inLen / 2 / channel_count;
    spx_uint32_t outFrames = outMax / 2 / channel_count;
    spx_int16_t *in = malloc(inLen + 2);
    spx_int16_t *out = malloc(outMax + 2);
    (*env)->GetByteArrayRegion(env, inArr, 0, inFrames * 2 * channel_count, (jbyte *) in);
    speex_resampler_process_interleaved_int(resampler, in, &inFrames, out, &outFrames);
    jint written = outFrames * 2 * channel_count;
    (*env)->SetByteArrayRegion(env, outArr, 0, written, (jbyte *) out);
    if ((*env)->GetArrayLength(env, outLenArr) > 0) {
        (*env)->SetIntArrayRegion(env, outLenArr, 0, 1, &written);
    }
    free(in);
    free(out);
    return written;
}
