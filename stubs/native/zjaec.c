/*
 * Stand-in for the vendor's native echo canceller libzjaec (com.cyvivik.jni.Zaec), built by the
 * Maven build. Echo cancelling hands on to Debian's speexdsp. Arguments follow the callers in
 * AudioRecorder: ProcAEC(speaker reference, mic, out, channels, mic length in bytes, frame size in
 * samples, speaker delay in ms); 16-bit mono PCM.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex_echo.h>

static SpeexEchoState *echo = NULL;
static int sample_rate = 16000;
static int frame_size = 0;
static int log_out = 0;
/* speaker samples waiting out the delay */
static spx_int16_t *delay_line = NULL;
static int delay_len = 0;

JNIEXPORT void JNICALL Java_com_cyvivik_jni_Zaec_LogOut(JNIEnv *env, jobject self, jint on)
{
    log_out = on;
}

JNIEXPORT void JNICALL Java_com_cyvivik_jni_Zaec_DelAEC(JNIEnv *env, jobject self)
{
    if (echo) {
        speex_echo_state_destroy(echo);
        echo = NULL;
    }
    free(delay_line);
    delay_line = NULL;
    delay_len = 0;
    frame_size = 0;
    if (log_out) fprintf(stderr, "zjaec: released\n");
}

JNIEXPORT jint JNICALL Java_com_cyvivik_jni_Zaec_InitAEC(JNIEnv *env, jobject self, jint rate)
{
    Java_com_cyvivik_jni_Zaec_DelAEC(env, self);
    sample_rate = rate > 0 ? rate : 16000;
    if (log_out) fprintf(stderr, "zjaec: init at %d Hz\n", sample_rate);
    return 0;
}

/* keeps delay_len samples of history: the reference used is the speaker signal delay_ms old */
static void delay_reference(spx_int16_t *spk, int n, int delay_ms)
{
    int want = sample_rate / 1000 * (delay_ms > 0 ? delay_ms : 0);
    if (want != delay_len) {
        spx_int16_t *line = calloc(want + 1, sizeof(spx_int16_t));
        free(delay_line);
        delay_line = line;
        delay_len = want;
    }
    if (delay_len == 0) return;
    spx_int16_t *joined = malloc((delay_len + n) * sizeof(spx_int16_t));
    memcpy(joined, delay_line, delay_len * sizeof(spx_int16_t));
    memcpy(joined + delay_len, spk, n * sizeof(spx_int16_t));
    memcpy(spk, joined, n * sizeof(spx_int16_t));
    memcpy(delay_line, joined + n, delay_len * sizeof(spx_int16_t));
    free(joined);
}

JNIEXPORT jint JNICALL Java_com_cyvivik_jni_Zaec_ProcAEC(JNIEnv *env, jobject self, jbyteArray spkArr,
        jbyteArray micArr, jbyteArray outArr, jint channels, jint micLen, jint frame, jint delayMs)
{
    if (frame <= 0) return -1;
    if (echo == NULL || frame != frame_size) {
        if (echo) speex_echo_state_destroy(echo);
        frame_size = frame;
        echo = speex_echo_state_init(frame_size, sample_rate / 1000 * 128);
        speex_echo_ctl(echo, SPEEX_ECHO_SET_SAMPLING_RATE, &sample_rate);
    }
    jsize spkLen = (*env)->GetArrayLength(env, spkArr);
    jsize outLen = (*env)->GetArrayLength(env, outArr);
    int len = micLen;
    if (len > (*env)->GetArrayLength(env, micArr)) len = (*env)->GetArrayLength(env, micArr);
    if (len > outLen) len = outLen;
    int samples = len / 2;

    spx_int16_t *mic = calloc(samples + frame_size, sizeof(spx_int16_t));
    spx_int16_t *spk = calloc(samples + frame_size, sizeof(spx_int16_t));
    spx_int16_t *out = calloc(samples + frame_size, sizeof(spx_int16_t));
    (*env)->GetByteArrayRegion(env, micArr, 0, samples * 2, (jbyte *) mic);
    (*env)->GetByteArrayRegion(env, spkArr, 0, (spkLen < samples * 2 ? spkLen : samples * 2) / 2 * 2, (jbyte *) spk);
    delay_reference(spk, samples, delayMs);
    for (int pos = 0; pos + frame_size <= samples; pos += frame_size) {
        speex_echo_cancellation(echo, mic + pos, spk + pos, out + pos);
    }
    int done = samples / frame_size * frame_size;
    /* a tail shorter than one frame passes through */
    memcpy(out + done, mic + done, (samples - done) * sizeof(spx_int16_t));
    (*env)->SetByteArrayRegion(env, outArr, 0, samples * 2, (jbyte *) out);
    free(mic);
    free(spk);
    free(out);
    return samples * 2;
}
