/*
 * Stand-in for the vendor's native H.264 decoder libh264decodejni (com.cyvivik.jni.Zaec), built by
 * the Maven build. Decoding hands on to Debian's libavcodec. Arguments follow the caller in
 * VideoRenderer: h264DecodeYuv(h264 data, length, I420 buffer, width, height). Returns the bytes
 * written into the buffer, 0 while the decoder has no picture yet, or -1 on error.
 */
#include <jni.h>
#include <string.h>
#include <libavcodec/avcodec.h>

static AVCodecContext *context = NULL;
static AVPacket *packet = NULL;
static AVFrame *picture = NULL;

static int open_decoder(void)
{
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    if (codec == NULL) return -1;
    context = avcodec_alloc_context3(codec);
    if (avcodec_open2(context, codec, NULL) < 0) {
        avcodec_free_context(&context);
        return -1;
    }
    packet = av_packet_alloc();
    picture = av_frame_alloc();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyvivik_jni_Zaec_h264DecodeYuv(JNIEnv *env, jobject self, jbyteArray dataArr,
        jint length, jbyteArray yuvArr, jint width, jint height)
{
    if (context == NULL && open_decoder() < 0) return -1;
    if (length <= 0 || length > (*env)->GetArrayLength(env, dataArr)) return -1;
    uint8_t *buf = av_malloc(length + AV_INPUT_BUFFER_PADDING_SIZE);
    memset(buf + length, 0, AV_INPUT_BUFFER_PADDING_SIZE);
    (*env)->GetByteArrayRegion(env, dataArr, 0, length, (jbyte *) buf);
    av_packet_unref(packet);
    packet->data = buf;
    packet->size = length;
    int ret = avcodec_send_packet(context, packet);
    packet->data = NULL;
    packet->size = 0;
    av_free(buf);
    if (ret < 0) return -1;
    if (avcodec_receive_frame(context, picture) < 0) return 0;

    jsize capacity = (*env)->GetArrayLength(env, yuvArr);
    int w = picture->width < width ? picture->width : width;
    int h = picture->height < height ? picture->height : height;
    int offset = 0;
    for (int plane = 0; plane < 3; plane++) {
        int pw = plane == 0 ? width : width / 2;
        int cw = plane == 0 ? w : w / 2;
        int ch = plane == 0 ? h : h / 2;
        for (int row = 0; row < ch && offset + row * pw + cw <= capacity; row++) {
            (*env)->SetByteArrayRegion(env, yuvArr, offset + row * pw, cw,
                    (jbyte *) (picture->data[plane] + row * picture->linesize[plane]));
        }
        offset += pw * (plane == 0 ? height : height / 2);
    }
    return offset;
}
