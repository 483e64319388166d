/*
 * GLSurfaceView renderer that, on the GL thread, pulls H.264 frames from the remote, decodes them
 * to planar YUV in native code, uploads the Y, U and V planes to three luminance textures, and
 * draws a full-view quad with shaders from raw resources. onSurfaceCreated compiles and links the
 * program and creates the textures, and onSurfaceChanged records the view size. Each onDrawFrame
 * binds state, decodes and uploads one frame, draws, then calls requestRender to schedule the next
 * draw. The decode buffer is reallocated only when the frame size changes. setSource must be
 * called before the first draw, because decodeFrame uses source without a check.
 */
package com.cyvivik.zbox.video.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.cyvivik.jni.Zaec;
import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.ServiceControl;
import com.cyvivik.zbox.logic.LogicManager;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {
    // 以下4种代表4个不同角度顺时针旋转90°,180°，270°
    static final float TEXTURE_NORMAL[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    /**
     * Each array holds four (s, t) pairs, taken in order for the four vertexCoords corners:
     * left-top, left-bottom, right-top, right-bottom.
     */
    static final float TEXTURE_ROTATED_90[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f
    };
    static final float TEXTURE_ROTATED_270[]={
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };
    /**
     * This table is the one assigned to textureCoords. The constructor copies textureCoords into
     * textureBuffer once, so reassigning the field later changes nothing on screen.
     */
    static final float TEXTURE_ROTATED_180[]={
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };
    // 用于显示画面区域的顶点坐标
    float vertexCoords[] = new float[] {
            -1.0f, 1.0f, 0.0f,//0. left-top
            -1.0f, -1.0f, 0.0f,//1. left-bottom
            1.0f, 1.0f, 0.0f,//2. right-top
            1.0f, -1.0f, 0.0f,//3. right-bottom
    };
    // YUV纹理坐标
    // 第一个数是宽的方向,第二个数是高的方向
    float textureCoords[] = TEXTURE_ROTATED_180;

    /**
     * Direct, native-order buffers, because glVertexAttribPointer reads from native memory; both
     * are filled once in the constructor and rewound to 0.
     */
    FloatBuffer vertexBuffer;
    FloatBuffer textureBuffer;
    
    
    /**
     * GL handles; 0 marks a failure, and each create method throws when its handle stays 0.
     */
    int vertexShader;
    int fragmentShader;
    int program;

    Context context;
    LogicManager source;
    private int positionAttrib;
    /**
     * Equals program once getAttribLocations has run; onDrawFrame uses it.
     */
    private int activeProgram;
    private int texCoordAttrib;

    /**
     * Makes the size publish to GlobalDataManager happen only for the first valid frame.
     */
    boolean firstFrame = true;
    /**
     * Output of the native decoder, reused across frames; holds Y, then U, then V.
     */
    byte[] yuvBuffer = null;
    private int uTexture;
    private int vTexture;
    /**
     * Passed to the shader as the width and height uniforms each frame.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Size the current yuvBuffer was allocated for; also the texture upload size.
     */
    int frameHeight = 0;
    int frameWidth = 0;
    private int yTexture;
    /**
     * Recomputed from each valid frame: for 640x480, ySize is 307200, uSize and vSize are 76800
     * each, and the buffer is 460800 bytes.
     */
    int ySize = 0;
    int uSize = 0;
    int vSize = 0;

    public VideoRenderer(Context context, GLSurfaceView glView) {
        this.context = context;
        this.glView = glView;

        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // position(0) is needed after put, or GL would start reading at the end of the data.
        vertexBuffer.put(vertexCoords).position(0);

        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);
    }

    public void setSource(LogicManager source) {
        this.source = source;
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.debug("OpenGLRenderer", " onSurfaceCreated, ");
        // The clear color set here is replaced by black in onSurfaceChanged.
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);

        // Order matters: both shaders must exist before createProgram attaches them, and the
        // program must be linked before its attributes are looked up. Any failure throws a
        // RuntimeException on the GL thread.
        createVertexShader();
        createFragmentShader();
        createProgram();
        getAttribLocations();
        genTextures();
        Log.d("OpenGLES", "Init success.");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.debug("OpenGLRenderer", " onSurfaceChanged, ");
        // The viewport covers the whole view; no aspect-ratio correction is applied here.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Index 0 holds Y, 1 holds U and 2 holds V; filtering and wrap parameters are set on every
     * upload, not here.
     */
    private void genTextures() {
        // 三个纹理
        int[] textures = new int[3];
        GLES20.glGenTextures(3, textures, 0);
        yTexture = textures[0];
        uTexture = textures[1];
        vTexture = textures[2];
    }

    private GLSurfaceView glView;

    // 顶点着色器
    private void createVertexShader() {
        vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if (vertexShader != 0) {
            GLES20.glShaderSource(vertexShader, readRawResource(context,R.raw.filter_vs));
            GLES20.glCompileShader(vertexShader);

            // Verify
            int[] status = new int[1];
            GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, status, 0);
            // A status of 0 means the compile failed: the info log is written, the shader is
            // deleted and the handle is zeroed so the check below throws.
            if (status[0] == 0) {
                Logger.error("OpenGLES", "Compilation:" + GLES20.glGetShaderInfoLog(vertexShader));
                GLES20.glDeleteShader(vertexShader);
                vertexShader = 0;
            }
        }

        if (vertexShader == 0) {
            throw new RuntimeException("Error creating vertex shader.");
        }
    }

    // 片段着色器
    private void createFragmentShader() {
        fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader != 0) {
            GLES20.glShaderSource(fragmentShader, readRawResource(context, R.raw.filter_fs));
            GLES20.glCompileShader(fragmentShader);

            // Verify
            int[] status = new int[1];
            GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                Log.d("OpenGLES", "Compilation:" + GLES20.glGetShaderInfoLog(fragmentShader));
                GLES20.glDeleteShader(fragmentShader);
                fragmentShader = 0;
            }
        }

        if (fragmentShader == 0) {
            throw new RuntimeException("Error creating fragment shader.");
        }
    }

    // 读取来之raw目录下着色器文件
    public static String readRawResource(Context context, int rawResId) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream is = context.getResources().openRawResource(rawResId)) {
            int ch;
            byte[] b = new byte[1024];
            while ((ch = is.read(b)) != -1) {
                buffer.write(b, 0, ch);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    private void createProgram() {
        // program
        program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            // Fixes position to slot 0 and inputTextureCoordinate to slot 1; these bindings work
            // only because they come before the link.
            GLES20.glBindAttribLocation(program, 0, "position");
            GLES20.glBindAttribLocation(program, 1, "inputTextureCoordinate");
            GLES20.glLinkProgram(program);

            // Verify
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            // On link failure the program is deleted without reading its info log.
            if (status[0] == 0) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }

        if (program == 0) {
            throw new RuntimeException("Error creating program.");
        }
    }

    private void getAttribLocations() {
        // glGetAttribLocation gives -1 for an attribute the linked program does not use.
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");

        /* The activeProgram just points to this program. */
        GLES20.glUseProgram(program);
        activeProgram = program;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);// 重置颜色缓冲和深度缓冲

        GLES20.glUseProgram(activeProgram);

        // Update attribute values.
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);

        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        // Uniform locations are looked up by name on every frame.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "width"), viewWidth);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "height"), viewHeight);

        // Units 0, 1 and 2 feed the inputImageTexture, uTexture and vTexture samplers with the Y,
        // U and V textures.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "vTexture"), 2);

        // uploadYuv binds each texture in turn on the still-active unit 2 and finishes on
        // vTexture, so unit 2 ends as bound above. When no frame is uploaded, the textures still
        // hold the last frame, which is drawn again.
        decodeFrame();

        // Four vertices drawn as a triangle strip make two triangles that cover the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);

        // Asking for the next render from inside the draw keeps frames pulled continuously, one
        // per draw.
        glView.requestRender();
    }

    /**
     * Returns true only when a frame was decoded and uploaded; onDrawFrame ignores the result.
     */
    private boolean decodeFrame() {
        boolean result = false;
        ServiceControl remote = source.getRemote();
        // 获取一帧数据
        AVBeans.VideoDataMsg frame = remote.getVideoFrame();
        if (frame == null) {
            Logger.debug("OpenGLRenderer", "firstFrame is null");
        } else if (frame.width <= 0 || frame.height <= 0
                || (long) frame.width * frame.height > Integer.MAX_VALUE / 2
                || frame.data == null || frame.length < 0 || frame.length > frame.data.length) {
            // Rejects non-positive sizes and missing data, a length outside the data array, and
            // any area above Integer.MAX_VALUE / 2. That last bound keeps the 1.5 × area buffer
            // size inside int range: 1073741823 × 1.5 is about 1.61e9, below 2.147e9.
            Logger.debug("OpenGLRenderer", "invalid frame");
        } else {
            ySize = frame.width*frame.height;
            // Integer division: each chroma plane is a quarter of the luma plane.
            uSize = frame.width*frame.height/4;
            vSize = frame.width*frame.height/4;
            if(firstFrame){
                GlobalDataManager.getInstance().setVideoWidth(frame.width);
                GlobalDataManager.getInstance().setVideoHeight(frame.height);
                this.firstFrame = false;
            }
            // A new buffer is allocated only for the first frame or when the size changes.
            if (yuvBuffer == null || frame.width != frameWidth || frame.height != frameHeight) {
                yuvBuffer = new byte[ySize + uSize + vSize];
                frameWidth = frame.width;
                frameHeight = frame.height;
            }
            Zaec instance =  Zaec.getInstance();
            // Native decode writes the planar frame into yuvBuffer at the given width and height.
            instance.h264DecodeYuv(frame.data,frame.length,yuvBuffer,frame.width, frame.height);
            uploadYuv( yuvBuffer);
            result = true;
        }
        return result;
    }

    /**
     * Copies the U and V planes into new arrays on every call, while the Y plane is wrapped in
     * place. Upload sizes come from frameWidth and frameHeight, which decodeFrame sets first.
     */
    public void uploadYuv(byte[] yuvBuffer) {
        byte[] u = new byte[uSize];
        byte[] v = new byte[vSize];
        System.arraycopy(yuvBuffer, ySize, u, 0, u.length);
        System.arraycopy(yuvBuffer, ySize + uSize, v, 0, v.length);
        ByteBuffer uBuffer = ByteBuffer.wrap(u);
        ByteBuffer vBuffer = ByteBuffer.wrap(v);

        // bind Y
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture);
        // Linear filtering with edge clamping is set on each texture before every upload.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        // GL_LUMINANCE stores one byte per texel: Y is uploaded at full size, while U and V below
        // are uploaded at half width and half height.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                frameWidth, frameHeight,0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(yuvBuffer, 0, ySize));

        // bind U
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTexture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                frameWidth / 2, frameHeight / 2,0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uBuffer);

        // bind V
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTexture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                frameWidth / 2, frameHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, vBuffer);
    }

}
