/*
 * Decodes text headers made of "#"-separated segments into typed message objects. It also defines
 * plain holders for audio, mic and echo-cancellation buffers and for key-code entries. Keyed
 * messages go through parseParams, which reads "KEY:value" pairs, while notice, state and version
 * messages take the second "#" segment whole. Every parse method builds a fresh object and stamps
 * a fixed msgType label on it. Audio and mic parsers pass the raw channel and bit numbers through
 * AudioParamMapper, so those fields hold mapped codes rather than the numbers that were sent.
 */
package com.cyvivik.zbox.deamonservice.bean;

import android.media.AudioFormat;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AVBeans {

    /**
     * Splits on "#", skips the first segment, and keeps each later segment that splits on ":" into
     * exactly two parts. For example, "V#TYPE:h264#LEN:4096" gives {TYPE=h264, LEN=4096}. A
     * segment such as "T:1:2" or "FLAG" is dropped, and a repeated key keeps its last value. Null
     * or empty input returns null, and input without "#" returns an empty map, so the parse
     * methods below need non-empty input.
     */
    public static Map<String, String> parseParams(String data) {
        Map<String, String> args = new HashMap<>();
        if (TextUtils.isEmpty(data)) {
            args = null;
        } else {
            String[] params = data.split("#");
            if (params != null && params.length > 0) {
                for (int i = 1; i < params.length; i++) {
                    //解析param
                    String param = params[i];
                    String[] split = param.split(":");
                    if (split.length == 2) {//param:value
                        args.put(split[0], split[1]);
                    }
                }
            }
        }
        return args;
    }

    /**
     * Maps raw header numbers to the codes stored in audio and mic messages; a value outside the
     * listed cases falls back to a default instead of failing.
     */
    public static class AudioParamMapper {
        public static int toSampleRate(int v) {
            return v;
        }

        /**
         * 8 bits maps to 3; 16 bits and any other value map to ENCODING_PCM_16BIT.
         */
        public static int toBitsMode(int v) {
            switch (v) {
                case 8:
                    return 3;
                case 16:
                    return AudioFormat.ENCODING_PCM_16BIT;
            }
            return AudioFormat.ENCODING_PCM_16BIT;
        }

        /**
         * 1 channel maps to 2, 2 channels map to 3, and any other count maps to 0.
         */
        public static int toChannelMode(int v) {
            switch (v) {
                case 1:
                    return 2;
                case 2:
                    return 3;
            }
            return 0;
        }
    }



    public static class VideoDataMsg extends BaseMsg {
        public String type;
        public int height;
        public int width;
        public int length;

        /**
         * parse does not set this, so it stays null until the caller assigns it.
         */
        public byte[] data;

        /**
         * HEIGHT, WIDTH and LEN are required: a missing key hands null to Integer.valueOf, which
         * throws NumberFormatException, and so does a non-numeric value. A missing TYPE only
         * leaves type null.
         */
        public static VideoDataMsg parse(String data) {
            VideoDataMsg msg = new VideoDataMsg();
            Map<String, String> map = AVBeans.parseParams(data);
            // The label is fixed here whatever the first segment says, so the header text is never
            // checked.
            msg.msgType = "VIDEO";
            msg.type = map.get("TYPE");
            msg.height = Integer.valueOf(map.get("HEIGHT"));
            msg.width = Integer.valueOf(map.get("WIDTH"));
            msg.length = Integer.valueOf(map.get("LEN"));
            return msg;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("VideoData{");
            sb.append("length=").append(length);
            sb.append(", height=").append(height);
            sb.append(", width=").append(width);
            sb.append(", type='").append(type).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public static class NoticeMsg extends BaseMsg {
        public String noticeMsg;

        /**
         * Takes the second "#" segment whole, colons included, so "N#a:b" gives "a:b". Input
         * without "#" makes split[1] throw ArrayIndexOutOfBoundsException, and any text after a
         * third "#" is lost.
         */
        public static NoticeMsg  parse(String data) {
            NoticeMsg msg = new NoticeMsg();
            String[] split = data.split("#");
            msg.msgType = "NOTICE";
            msg.noticeMsg = split[1];
            return msg;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NoticeMsg{");
            sb.append("noticeMsg='").append(noticeMsg).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public static class StateMsg extends BaseMsg {
        public String state;

        /**
         * Follows the same rule as NoticeMsg.parse: the state is the second "#" segment, and input
         * without one throws.
         */
        public static StateMsg parse(String data) {
            String[] split = data.split("#");
            StateMsg msg = new StateMsg();
            msg.msgType = "STATE";
            msg.state = split[1];
            return msg;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("StateMsg{");
            sb.append("state='").append(state).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Common base that holds only the fixed label each parse method stamps into msgType.
     */
    public static class BaseMsg {
        public String msgType;

    }

    public static class MicReqMsg extends BaseMsg {
        public String cmd;
        public String type;
        public int sampleRate;
        public int channels;
        public int bits;
        public int length;

        /**
         * Works like AudioDataMsg.parse and also reads CMD. LEN is read first, so a missing LEN
         * throws before SAMPLE, CHANNELS or BITS are looked at. For example, SAMPLE:16000,
         * CHANNELS:1 and BITS:16 store 16000, 2 and ENCODING_PCM_16BIT.
         */
        public static MicReqMsg parse(String data) {
            Map<String, String> map = AVBeans.parseParams(data);

            MicReqMsg audio = new MicReqMsg();
            audio.msgType = "MIC";
            audio.cmd = map.get("CMD");
            audio.type = map.get("TYPE");
            audio.length = Integer.valueOf(map.get("LEN"));
            audio.sampleRate = AudioParamMapper.toSampleRate(Integer.valueOf(map.get("SAMPLE")));
            audio.channels = AudioParamMapper.toChannelMode(Integer.valueOf(map.get("CHANNELS")));
            audio.bits = AudioParamMapper.toBitsMode(Integer.valueOf(map.get("BITS")));
            return audio;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("MicReqMsg{");
            sb.append("cmd='").append(cmd).append('\'');
            sb.append(", type='").append(type).append('\'');
            sb.append(", sample=").append(sampleRate);
            sb.append(", channels=").append(channels);
            sb.append(", bits=").append(bits);
            sb.append(", length=").append(length);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class AudioDataMsg extends BaseMsg {
        public String type;
        public int sampleRate;
        public int channels;
        public int bits;
        public int length;
        public byte[] data;

        /**
         * LEN, SAMPLE, CHANNELS and BITS are all required. channels and bits hold mapped codes;
         * for example, CHANNELS:2 stores 3. data is left null for the caller.
         */
        public static AudioDataMsg parse(String data) {
            AudioDataMsg audio = new AudioDataMsg();
            Map<String, String> map = AVBeans.parseParams(data);
            audio.msgType = "AUDIO";
            audio.type = map.get("TYPE");
            audio.length = Integer.valueOf(map.get("LEN"));
            audio.sampleRate = AudioParamMapper.toSampleRate(Integer.valueOf(map.get("SAMPLE")));
            audio.channels = AudioParamMapper.toChannelMode(Integer.valueOf(map.get("CHANNELS")));
            audio.bits = AudioParamMapper.toBitsMode(Integer.valueOf(map.get("BITS")));
            return audio;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AudioData{");
            sb.append("type='").append(type).append('\'');
            sb.append(", sample=").append(sampleRate);
            sb.append(", channels=").append(channels);
            sb.append(", bits=").append(bits);
            sb.append(", length=").append(length);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class VersionMsg extends BaseMsg {
        /**
         * Starts empty so that a message without a second segment still yields a non-null string.
         */
        public String version = "";

        public static VersionMsg parse(String data) {
            VersionMsg versionMsg = new VersionMsg();
            versionMsg.msgType = "REQUEST ZBOX VERSION";
            String[] software = data.split("#");
            // Unlike NoticeMsg, a missing segment is tolerated here. Newlines become spaces and
            // the ends are trimmed, so "R#1.0.2\n" gives "1.0.2".
            if (software.length >= 2) {
                versionMsg.version = software[1];
                versionMsg.version = versionMsg.version.replace('\n', ' ').trim();
            }
            return versionMsg;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("VersionMsg{");
            sb.append("version='").append(version).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public static class UpdateDataReqMsg extends BaseMsg {
        public String cmd;
        public int length;

        /**
         * LEN is required; a missing CMD only leaves cmd null.
         */
        public static UpdateDataReqMsg parse(String data) {
            UpdateDataReqMsg update = new UpdateDataReqMsg();
            update.msgType = "UPDATE";
            Map<String, String> map = AVBeans.parseParams(data);
            update.cmd = map.get("CMD");
            update.length = Integer.valueOf(map.get("LEN"));
            return update;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UpdateDataReqMsg{");
            sb.append("cmd='").append(cmd).append('\'');
            sb.append(", len=").append(length);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class ImgDataReqMsg extends BaseMsg {
        public String cmd;
        /**
         * parse never reads this, so it stays null until assigned, and toString then prints
         * "null".
         */
        public String fileName;
        public int length;

        public static ImgDataReqMsg parse(String data) {
            ImgDataReqMsg msg = new ImgDataReqMsg();
            msg.msgType = "ROM";
            Map<String, String> map = AVBeans.parseParams(data);
            msg.cmd = map.get("CMD");
            msg.length = Integer.valueOf(map.get("LEN"));
            return msg;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ImgDataReqMsg{");
            sb.append("cmd='").append(cmd).append('\'');
            sb.append(", fileName='").append(fileName).append('\'');
            sb.append(", len=").append(length);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class OemIconDataReqMsg extends BaseMsg {
        public String cmd;
        public int length;

        /**
         * Uses the same keyed layout as UpdateDataReqMsg: LEN is required and CMD is optional.
         */
        public static OemIconDataReqMsg parse(String data) {
            OemIconDataReqMsg req = new OemIconDataReqMsg();
            req.msgType = "OEMICON";
            Map<String, String> map = AVBeans.parseParams(data);
            req.cmd = map.get("CMD");
            req.length = Integer.valueOf(map.get("LEN"));
            return req;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OemIconDataReqMsg{");
            sb.append("cmd='").append(cmd).append('\'');
            sb.append(", len=").append(length);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class ZBoxInfoMsg extends BaseMsg {
        public String channel = "";

        public static ZBoxInfoMsg parse(String data) {
            ZBoxInfoMsg msg = new ZBoxInfoMsg();
            msg.msgType = "ZBOX INFO";
            Map<String, String> map = AVBeans.parseParams(data);
            // map.get overwrites the empty default, so a message without CHANNEL ends up null, not
            // "".
            msg.channel = map.get("CHANNEL");
            return msg;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ZBoxInfoMsg{");
            sb.append("msgType='").append(msgType).append('\'');
            sb.append(", channel='").append(channel).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }




    /**
     * 音频和MIC的数据帧
     */
    public static class AudioMicDataBox {
        public int sampleRate;
        public int channels;
        public int bits;

        public int micSampleRate;
        public int micChannel;

        public byte[] data;

        public int offset;//专门用来指定PCM数据的位置

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AudioAndMicDataBox{");
            sb.append("audioSample=").append(sampleRate);
            sb.append(", audioChannel=").append(channels);
            sb.append(", audioBits=").append(bits);
            sb.append(", micSample=").append(micSampleRate);
            sb.append(", micChannel=").append(micChannel);
            sb.append(", offset=").append(offset);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 送往AEC的数据帧
     */
    public static class AecDataBox {

        public int sampleRate;
        public int channel;
        public int bits;
        public byte[] audioData;
        public byte[] micData;
        public byte[] auxData;
        public byte[] extraData;


        public int micDataCnt;
        public int audioDataCnt;

        /**
         * Resets both counters to zero and replaces audioData and micData with new zero-filled
         * arrays of the given sizes. auxData and extraData keep their old values. A negative size
         * throws NegativeArraySizeException.
         */
        public void allocate(int audioLen, int micLen) {
            audioDataCnt = 0;
            micDataCnt = 0;
            audioData = new byte[audioLen];
            micData = new byte[micLen];
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ToAecDataBox{");
            // A null array prints as "len 0" instead of a length.
            sb.append("audioData=").append(audioData == null ? "len 0" : audioData.length);
            sb.append(", micData=").append(micData == null ? "len 0" : micData.length);
            sb.append(", micDataCnt=").append(micDataCnt);
            sb.append(", audioDataCnt=").append(audioDataCnt);
            sb.append(", sample=").append(sampleRate);
            sb.append(", channel=").append(channel);
            sb.append(", bits=").append(bits);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class KeyCodeInfo implements Serializable {
        public int keyCode;
        public int keyIconRes;
        public String keyName;

        public KeyCodeInfo(int keyCode, int keyIconRes, String keyName) {
            this.keyCode = keyCode;
            this.keyIconRes = keyIconRes;
            this.keyName = keyName;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("KeyCodeInfo{");
            sb.append("keyCode=").append(keyCode);
            sb.append(", keyIconRes=").append(keyIconRes);
            sb.append(", keyName='").append(keyName).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
