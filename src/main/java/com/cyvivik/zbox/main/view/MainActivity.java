/*
 * Shows the main screen for a linked phone: it reports connection progress, then shows the phone's
 * video and forwards keys and touches back to the service. LogicManager is the central hub. The
 * decoder and the GL renderer both read from it, this activity registers as its
 * StateManager.LinkStateListener, and each key press goes out through sendHardKey. The link
 * callbacks move the screen from the idle layout (rootView) to the video box (svBox) and back.
 * That box holds either a plain SurfaceView or, when only software decoding is configured, a
 * GLSurfaceView. onCreate, onResume, onPause and onDestroy start the service, hand over surface
 * readiness and audio focus, stop decoding, and register or unregister the broadcast receiver. The
 * activity also hosts an AEC delay debug panel and one reusable dialog for missing-app notices.
 */
package com.cyvivik.zbox.main.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.base.BaseActivity;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.config2.MicChecker;
import com.cyvivik.zbox.deamonservice.callback.ServiceControl;
import com.cyvivik.zbox.logic.LogicManager;
import com.cyvivik.zbox.audio.VideoDecoder;
import com.cyvivik.zbox.video.render.VideoRenderer;
import com.cyvivik.zbox.setting.SettingActivity;
import com.cyvivik.zbox.uptservice.StateManager;
import com.cyvivik.zbox.uptservice.UPTDataService;
import com.cyvivik.zbox.uptservice.tasks.AudioTaskDealer;
import com.cyvivik.zbox.settings.ContextUtils;
import com.cyvivik.zbox.settings.DialogUtils;
import com.cyvivik.zbox.view.AboutActivity;
import com.cyvivik.zbox.view.HelpActivity;
import com.cyvivik.zbox.wget.ProgressBarRoundRectL2R;
import com.obsalix.commonlib.utils.log.Logger;

/**
 * 描述：主界面，  VideoDecoder -------------> decoder -------->--------- VideoRender -------->surface ----> showframe
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, StateManager.LinkStateListener {

    // 服务
    LogicManager serviceManager;
    // View相关
    private ImageView connectStateIcon;
    private TextView connectStateText;
    private ProgressBarRoundRectL2R connectStateProgress;
    private View svCover;
    private GLSurfaceView glSurfaceView;
    private View rightArea;
    View rootView;
    private LinearLayout rightIconBox;
    private ImageView rightIcon;
    private TextView rightPhoneLabel, rightBoxLabel;
    /**
     * Set once in onCreate from ConfigManager.isOnlySoftVDecode(). Once true, useGlSurface points
     * videoSurfaceView at the GL view, and onPause and showVideoSurface pause and resume the GL
     * thread.
     */
    boolean isGlSurface = false;

    // 视频相关
    SurfaceView videoSurfaceView;
    FrameLayout svBox;
    VideoDecoder videoDecoder;
    /**
     * Built during construction, so it exists before initViews hands it to the decoder.
     */
    VideoDecoder.DecodeListener decoderListener = new VideoDecodeCallback(this);

    Handler handler;

    /**
     * Static entry point, so code that holds only a Context can open the main page.
     */
    public static void start(Context context) {
        Logger.d("MainActivity", " skipTo, ");
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // NEW_TASK is always set, which lets callers outside an activity start this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These ids are handed to BaseActivity before setContentView inflates the layout that
        // contains them.
        addScaleViewId(R.id.fl_root_view);
        addScaleViewId(R.id.ll_back);
        addScaleViewId(R.id.tv_back);
        addScaleViewId(R.id.iv_back);
        addScaleViewId(R.id.iv_logo);
        addScaleViewId(R.id.ll_state);
        addScaleViewId(R.id.iv_connect_state_bg);
        addScaleViewId(R.id.iv_connect_state);
        addScaleViewId(R.id.tv_connect_state);
        addScaleViewId(R.id.iv_settingIcon);
        addScaleViewId(R.id.tv_setting);
        addScaleViewId(R.id.iv_aboutIcon);
        addScaleViewId(R.id.tv_about);
        addScaleViewId(R.id.iv_helpIcon);
        addScaleViewId(R.id.tv_help);
        addScaleViewId(R.id.tv_notice);
        addScaleViewId(R.id.ll_menu_list);
        addScaleViewId(R.id.ll_ace_cfg);
        addScaleViewId(R.id.v_close_aec);
        addScaleViewId(R.id.seekBar);
        addScaleViewId(R.id.cb_aceEnable);

        addScaleViewId(R.id.ll_iconBox);
        addScaleViewId(R.id.iv_right_icon);
        addScaleViewId(R.id.tv_r_area_label1);
        addScaleViewId(R.id.tv_r_area_label2);
        setContentView(R.layout.activity_main);
        // 启动监听
        serviceManager = LogicManager.getInstance(getApplicationContext());
        // This activity receives the StateManager link callbacks (onUsbAttached, onShowVideo and
        // the rest) until finish() clears the listener.
        serviceManager.setStateListener(this);
        // The data service is started only when its static running flag is false, so recreating
        // the activity does not start it twice.
        if (!UPTDataService.isRunning) {
            Logger.d("MainActivity", "MainPag to start service...");
            serviceManager.startService();
        }
        // This has to be read before initViews, because initViews checks it to decide whether the
        // GL view takes the place of the plain SurfaceView.
        isGlSurface = ConfigManager.isOnlySoftVDecode();
        Logger.d("MainActivity", " onCreate, isGlSv:" + isGlSurface);

        handler = new Handler();

        initViews();
        // Starts the microphone check with 16 kHz, mono, 16-bit PCM parameters.
        MicChecker.getInstance().start(this, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 2000L);
        Logger.d("MainActivity", " onCreate, if"
                + "Support GL2.0: " + ContextUtils.supportsGlEs2());
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerEventReceiver();
        // Broadcasts a started status for this package. onDestroy sends the matching stopped
        // status.
        ContextUtils.sendStatus(this, "com.cyvivik.zbox",
                "STARTED");
    }

    /**
     * Binds the views and wires the decoder and the GL renderer to the same LogicManager source.
     * It then applies the GL choice and sets up the AEC controls.
     */
    private void initViews() {
        // 左侧返回
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_setting_box).setOnClickListener(this);
        findViewById(R.id.ll_help_box).setOnClickListener(this);
        findViewById(R.id.ll_about_box).setOnClickListener(this);
        connectStateProgress = (ProgressBarRoundRectL2R) findViewById(R.id.iv_connect_state_bg);
        connectStateIcon = (ImageView) findViewById(R.id.iv_connect_state);
        connectStateText = (TextView) findViewById(R.id.tv_connect_state);
        svBox = (FrameLayout) findViewById(R.id.sv_box);
        videoSurfaceView = (SurfaceView) findViewById(R.id.sv_video_display);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glsv_video_display);
        svCover = findViewById(R.id.v_sv_cover);
        rootView = findViewById(R.id.fl_root_view);
        // The decoder pulls its data from serviceManager and reports through decoderListener.
        // Decoding is stopped by stopVideoDecode and by the USB and data-stop callbacks.
        videoDecoder = new VideoDecoder();
        videoDecoder.setSource(serviceManager);
        videoDecoder.setListener(decoderListener);

        // GL
        glSurfaceView.setEGLContextClientVersion(2);
        // The renderer is created and attached even when isGlSurface is false. It only draws once
        // showVideoSurface calls glSurfaceView.onResume().
        VideoRenderer renderer = new VideoRenderer(this, glSurfaceView);
        renderer.setSource(serviceManager);
        glSurfaceView.setRenderer(renderer);
        // With RENDERMODE_WHEN_DIRTY the GL thread draws a frame only when a render is requested,
        // not in a continuous loop.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);


        rightArea = findViewById(R.id.fl_right_area);
        rightIconBox = (LinearLayout) findViewById(R.id.ll_iconBox);
        rightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        rightPhoneLabel = (TextView) findViewById(R.id.tv_r_area_label1);
        rightBoxLabel = (TextView) findViewById(R.id.tv_r_area_label2);

        // 初始化
        showVersion();
        // The plain SurfaceView is replaced only after every view is bound, so the field ends up
        // pointing at the GL view.
        if (isGlSurface) {
            useGlSurface();
        }
        initControls();

        // 调试模式标记
        boolean avnDebug = "true".equalsIgnoreCase(com.obsalix.commonlib.utils.ContextUtils.getStringById(
                AppApplication.getInstance(), R.string.debug_mode));
        // The debug marker shows only when the debug_mode string resource equals "true", ignoring
        // case.
        if (avnDebug) {
            findViewById(R.id.v_debug_tag).setVisibility(View.VISIBLE);
        }
    }


    // 首页显示版本号
    private void showVersion() {
        TextView tv = (TextView) findViewById(R.id.tv_apk_ver);
        tv.setText("Ver: " + com.obsalix.commonlib.utils.ContextUtils.getAppVersionName(this));
    }

    /**
     * Fits the video box to a vw x vh stream and decides whether the spare width becomes a branded
     * side panel. Nothing happens when the stream already matches the screen size exactly.
     */
    final void refreshRightArea(int vw, int vh) {
        Logger.d("MainActivity", " refreshRArea, phoneT:"
                + GlobalDataManager.getInstance().getDeviceType());

        // Example: on a 1280x720 screen, an 800x480 stream is scaled to 1200x720. That leaves
        // spaceW 80, a ratio of about 0.067, which is under 0.2, so the video fills the whole
        // screen.
        if (vh != ConfigManager.getScreenH()
                || vw != ConfigManager.getScreenW()) {
            // svWH is the stream size scaled to fit inside the screen while keeping its aspect
            // ratio. The blank space is then measured against that fitted size.
            int[] svWH = computeVideoSize(vw, vh);
            int th = ConfigManager.getScreenH();
            int tw = ConfigManager.getScreenW();
            // Only one of spaceW and spaceH is normally non-zero, because computeVideoSize pins
            // one side of the fitted size to the screen.
            int spaceW = Math.abs(svWH[0] - tw);
            int spaceH = Math.abs(svWH[1] - th);
            Logger.d("MainActivity", " refreshRArea, blankW-H:" + spaceW + ",blankH:" + spaceH);
            // 留白比例小于20%时铺满屏幕，否则按画面比例显示
            int rW = tw;
            int rH = th;
            // Blank space at the sides: the spare width may become the right-hand panel.
            if (spaceW > spaceH) {
                // Example: a 1024x768 stream on 1280x720 fits as 960x720, so spaceW is 320 and r
                // is 320/960, about 0.33. That is 0.3 or more, so the panel is shown at full size
                // and the video keeps 960x720.
                float r = spaceW * 1.0f / svWH[0];
                if (!(r < 0.2)) {
                    // For r from 0.2 up to 0.3 the strip is narrow. For example, a stream about
                    // 1000 wide fitted to 720 high leaves about 280, so the icon becomes about 93
                    // pixels square and the labels are hidden.
                    if (r < 0.3) {
                        // 留白较窄时缩小右侧图标并隐藏文字
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightIconBox.getLayoutParams();
                        // The icon is pushed in by one third of the blank width, and its size is
                        // set to the same third.
                        lp.setMargins(spaceW / 3, lp.topMargin, 0, 0);
                        rightIcon.getLayoutParams().width = spaceW / 3;
                        rightIcon.getLayoutParams().height = spaceW / 3;
                        findViewById(R.id.ll_labels).setVisibility(View.GONE);
                    }
                    // 右侧区域显示自身logo和当前APP名称（CarPlay、CarLife、AA）
                    rightArea.setVisibility(View.VISIBLE);
                    // Once the ratio reaches 0.2, the box takes the fitted size instead of
                    // stretching to the screen.
                    rW = svWH[0];
                    rH = svWH[1];
                }
            } else if (spaceW < spaceH) {
                // Blank space above and below: the box is letterboxed only when that gap is at
                // least 20% of the fitted height. The side panel is hidden either way.
                float r = spaceH * 1.0f / svWH[1];
                if (!(r < 0.2)) {
                    rW = svWH[0];
                    rH = svWH[1];
                }
                rightArea.setVisibility(View.GONE);

            } else {
                // No blank space on either axis, so the fitted size equals the screen and no panel
                // is needed.
                rightArea.setVisibility(View.GONE);
                rW = svWH[0];
                rH = svWH[1];
            }
            // Posts the resize, so it runs on the UI thread after the current pass rather than
            // right away.
            setSvSize(rW, rH);

            // 展开右侧区域时显示LOGO和APP名称
            if (rightArea.getVisibility() == View.VISIBLE) {
                // The device type picks the icon and label. An unknown type keeps the default icon
                // and an empty phone label.
                String devType = GlobalDataManager.getInstance().getDeviceType();
                String phoneName = "";
                String boxName = "zBox z1s";
                int resid = R.drawable.auto_icon;
                if ("IPHONE".equalsIgnoreCase(devType)) {
                    resid = R.drawable.ic_carplay_icon_write;
                    phoneName = "Apple CarPlay";
                } else if ("ANDROIDAUTO".equalsIgnoreCase(devType)) {
                    resid = R.drawable.auto_icon;
                    phoneName = "Android Auto";
                } else if ("CARLIFE".equalsIgnoreCase(devType)) {
                    resid = R.drawable.ic_carlife_icon;
                    phoneName = "Android Carlife";
                }
                Logger.d("MainActivity", " refreshRArea, la1:"
                        + phoneName + ",la2:" + boxName + ",rsid:" + resid);
                rightPhoneLabel.setText(phoneName);
                rightBoxLabel.setText(boxName);
                rightIcon.setImageResource(resid);

                // The panel takes exactly the blank width left beside the video.
                rightArea.getLayoutParams().width = spaceW;
                rightArea.requestLayout();
            }
        }
    }

    // 画面调整
    private void setSvSize(int vW, int vH) {
        // Posting the resize to svBox defers it until the box is attached and laid out.
        Logger.d("MainActivity", " setSvWH,w-h:" + vW + "," + vH);
        svBox.post(new SetSizeRunnable(this, vW, vH));
    }

    // 选择合适的视图展示大小
    private int[] computeVideoSize(int vw, int vh) {
        // Scales vw x vh to fit the screen. When the stream is wider than the screen ratio, the
        // width is pinned; otherwise the height is. Example: 1920x1080 on 1280x800 pins the width
        // at 1280 and gives 720 high.
        int[] r = new int[2];
        float ratio = vw * 1.0f / vh;
        float screenRatio = ConfigManager.getScreenW() * 1.0f
                / ConfigManager.getScreenH();
        // The casts to int truncate, so the free side can come out one pixel short.
        if (ratio > screenRatio) {
            r[0] = ConfigManager.getScreenW();
            r[1] = (int) (r[0] / ratio);
        } else {
            r[1] = ConfigManager.getScreenH();
            r[0] = (int) (r[1] * ratio);
        }
        Logger.d("MainActivity", "genSvWH...vw:" + vw + ",vh:" + vh + ",rs:"
                + r[0] + "," + r[1]);
        return r;
    }

    // 使用GLSV
    final void useGlSurface() {
        // GLSurfaceView extends SurfaceView, so after this every videoSurfaceView call
        // (visibility, touch listener, layout) reaches the GL view.
        videoSurfaceView = glSurfaceView;
    }

    /*****************************************************************************************************************************/
    /********************************************************* View展示及基础函数 ****************************************************/
    /*****************************************************************************************************************************/
    protected void onResume() {
        super.onResume();
        // 获取服务
        serviceDelegate = serviceManager.getRemote();
        // The remote is fetched again on each resume, because it may have been bound or dropped
        // while the page was hidden.
        Logger.d("MainActivity", "onResume....mServiceDelegate:" + serviceDelegate);
        // With a remote present, onSvReady is called on it; with none, the state manager
        // re-reads the state.
        if (serviceDelegate != null) {
            serviceDelegate.onSvReady();
        } else {
            StateManager.getInstance().markSvReady();
        }
        // Shows or hides the AEC panel to match the current debug flag, which may have changed in
        // another screen.
        refreshAceConfig();
        // Audio focus is requested and announced on each resume. A quick double back press in
        // onKeyDown gives it up and announces the loss.
        AudioTaskDealer.getInstance().requestFocus();
        AudioTaskDealer.getInstance().notifyFocusOn();
        // When no phone session is running, a broadcast to the companion package asks for OS audio
        // focus.
        if (!StateManager.getInstance().isPhoneRunning()) {
            ContextUtils.sendPhoneType(this, "com.cyvivik.zlink",
                    "REQ_OS_AUDIO_FOCUS", "ios_carplay");
        }

        // Asks for the handbrake state on each resume. The receiver registered in onCreate listens
        // on the report action.
        checkHandbrakeState();
    }

    /**
     * Sets up the cover and the idle layout before onResume, so the first visible frame already
     * has the right layer.
     */
    protected void onStart() {
        super.onStart();
        Logger.d("MainActivity", " onStart, GlobalDataManager.getIfSlowFrame():"
                + GlobalDataManager.getInstance().isSoundOn());
        // When sound is not on but a phone session is running, the opaque cover is shown and faded
        // out over 700 ms, and the idle layout is hidden so the video area shows through.
        if (!GlobalDataManager.getInstance().isSoundOn() && StateManager.getInstance().isPhoneRunning()) {
            svCover.setVisibility(View.VISIBLE);
            svCover.setAlpha(1.0f);
            svCover.invalidate();
            ContextUtils.fadeOut(svCover, 700);
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("MainActivity", "onPause....");
        // Decoding stops whenever the page leaves the foreground. It is not restarted here on
        // resume; it waits for the next video callback.
        stopVideoDecode();
        // The GL thread rests until showVideoSurface resumes it.
        if (isGlSurface) {
            glSurfaceView.onPause();
        }
        // Tells the service layer the page is hidden, after the local decoding and GL work has
        // stopped.
        serviceManager.onPageHide();
    }

    protected void onStop() {
        super.onStop();
        Logger.d("MainActivity", " onStop, ");
        // Hiding the surface lets the next showVideoSurface toggle its visibility and rebuild it.
        videoSurfaceView.setVisibility(View.GONE);
        // Resets the cover to fully opaque, so onStart's fade begins from a solid layer.
        findViewById(R.id.v_sv_cover).setAlpha(1.0f);
    }

    public void finish() {
        super.finish();
        Logger.d("MainActivity", "finish....");
        // Clearing the listener here, not in onDestroy, stops link callbacks as soon as the page
        // is finishing.
        serviceManager.clearStateListener();
    }


    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventReceiver in onCreate. Each instance registers its own receiver
        // once.
        unregisterEventReceiver();
        ContextUtils.sendStatus(this, "com.cyvivik.zbox",
                "STOPED");
    }


    // 屏幕高度由0变为有效值时，刷新设备数据
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The height is read before super runs, so the check below catches it going from 0 to a
        // real value across this focus change.
        int th = ConfigManager.getScreenH();
        super.onWindowFocusChanged(hasFocus);
        Logger.d("MainActivity", "onWindowFocusChanged....hasFocus:" + hasFocus);
        if (hasFocus) {
            // onScreenSizeKnown fires only on that first change from zero. Later focus gains with
            // a known height do nothing.
            if (th == 0 && ConfigManager.getScreenH() != 0) {
                serviceManager.onScreenSizeKnown();
            }
        }

    }

    /*****************************************************************************************************************************/
    /******************************************************** OnClick事件 ********************************************************/
    /*****************************************************************************************************************************/
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_back:
                // Sends the task to the background without finishing the activity, so the service
                // and the link state stay alive.
                moveTaskToBack(false);
                break;
            case R.id.ll_setting_box:
                // Request code 101 is what onActivityResult checks to decide whether to restart
                // the box.
                SettingActivity.startSettingActivity(this, 101);
                break;
            case R.id.ll_help_box:
                HelpActivity.launch(this);
                break;
            case R.id.ll_about_box:
                AboutActivity.launch(this);
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Other request codes, and results other than RESULT_OK, are ignored. Without a bound
        // remote the restart is skipped.
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("MainActivity", "onActivityResult....requestCode:"
                + requestCode + ",resultCode:" + resultCode
                + ",delegate:" + serviceManager.getRemote());
        // 101 matches the request code passed to SettingActivity above. Only RESULT_OK with a
        // bound remote restarts the box.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (serviceManager.getRemote() != null) {
                    Logger.d("MainActivity", "toRestartZbox");
                    serviceManager.getRemote().restartZbox();
                }
            }
        }
    }

    /************************************************* Control Panel Process ******************************************************/
    // click
    View.OnClickListener sharedClickListener = new ControlClickListener(this);

    /**
     * Plain package-visible counters that the control listener classes can read or update.
     */
    int savedIndex = 0;
    int secretClickCount = 0;

    /**
     * Every button in the AEC panel shares one click listener, which tells them apart by view id.
     * The seek bar value label also takes a click and a long click.
     */
    private void initControls() {
        findViewById(R.id.v_close_aec).setOnClickListener(sharedClickListener);
        findViewById(R.id.v_add).setOnClickListener(sharedClickListener);
        findViewById(R.id.v_minus).setOnClickListener(sharedClickListener);
        // aceSeekBar is assigned here, so refreshAceConfig and stepSeekBar must not run before
        // initControls.
        aceSeekBar = (SeekBar) findViewById(R.id.seekBar);
        aceSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // Setting the initial progress is posted, so it runs after the seek bar is attached.
        aceSeekBar.post(new SetProgressRunnable(this));
        findViewById(R.id.v_cancel).setOnClickListener(sharedClickListener);
        findViewById(R.id.v_save).setOnClickListener(sharedClickListener);

        findViewById(R.id.request_focus).setOnClickListener(sharedClickListener);
        findViewById(R.id.abandomFocus).setOnClickListener(sharedClickListener);
        ((CheckBox) findViewById(R.id.cb_aceEnable)).setOnCheckedChangeListener(new AecEnableListener(this));

        // The value label has two listeners: a click listener and a separate long-click listener.
        findViewById(R.id.tv_seekbar_value).setOnClickListener(new SecretClickListener(this));
        findViewById(R.id.tv_seekbar_value).setOnLongClickListener(new ResetLongClickListener(this));
        statusText = (TextView) findViewById(R.id.box_test2);
    }

    SeekBar aceSeekBar;

    /**
     * The seek bar is loaded from the stored AEC delay each time the panel is shown on resume.
     */
    private void refreshAceConfig() {
        // INVISIBLE, not GONE, so the panel keeps its place in the layout. It shows while AEC
        // debugging is switched on in the settings.
        if (GlobalDataManager.getInstance().isAecDebug()) {
            findViewById(R.id.ll_ace_cfg).setVisibility(View.VISIBLE);
            aceSeekBar.setProgress(ConfigManager.getAecDelay());
        } else {
            findViewById(R.id.ll_ace_cfg).setVisibility(View.INVISIBLE);
        }
    }

    
    /**
     * Called from the panel's listeners. Besides hiding the panel, it switches off debug mode, so
     * the next refreshAceConfig keeps it hidden.
     */
    final void hideAceConfig() {
        findViewById(R.id.ll_ace_cfg).setVisibility(View.INVISIBLE);
        // Hiding the panel also clears the AEC debugging and screen-locked flags.
        GlobalDataManager.getInstance().setAecDebug(false);
        GlobalDataManager.getInstance().setScreenLocked(false);
    }

    /**
     * Moves the seek bar by i only when the result stays within 0..max. Example: at progress 98 of
     * max 100, a step of +5 is dropped entirely, not clamped to 100.
     */
    final void stepSeekBar(int i){
        int cur = aceSeekBar.getProgress();
        if(!(cur + i > aceSeekBar.getMax()
                || cur + i < 0)){
            aceSeekBar.setProgress(cur + i);
        }
    }

    /***************************************************** Device Status Process ***************************************************/
    ServiceControl serviceDelegate;
    /**
     * The last state passed to updateDeviceState, starting at 0. State 1 uses it to tell whether a
     * phone was linking or linked before.
     */
    int deviceState = 0;

    /**
     * 更新连接状态显示
     */

    private void updateDeviceState(int stateValue) {
        // Maps states to the indicator: 0 no box, 1 box attaching, 2 box ready but no phone, 3
        // phone linking, 4 linked and showing video. Values outside 0..4 change nothing except
        // deviceState.
        Logger.d("MainActivity", "setDeviceState..." + stateValue);
        // Android is the default icon for states 3 and 4. The iPhone icon replaces it only when
        // GlobalDataManager reports an iPhone.
        int draRes = R.drawable.android;
        if (stateValue == 0) {
            connectStateProgress.startAnimation(0);
            connectStateProgress.setHighlighted(false);
            connectStateText.setText(getResources().getText(
                    R.string.device_not_link));
            connectStateIcon.setImageResource(R.drawable.device);
        } else if (stateValue == 1) {
            connectStateText.setText(getResources().getText(
                    R.string.device_linking));
            connectStateProgress.startAnimation(0);
            connectStateIcon.setImageResource(R.drawable.device);
            // Dropping back to state 1 from 3 or 4 means the phone session ended, so any open
            // notice dialog is closed.
            if (deviceState == 4 || deviceState == 3) {
                dismissCommonDialog();
            }
        } else if (stateValue == 2) {
            connectStateProgress.startAnimation(0);
            connectStateText.setText(getResources().getText(
                    R.string.phone_not_link));
            connectStateIcon.setImageResource(R.drawable.phone);
        } else if (stateValue == 3) {
            connectStateProgress.startAnimation(0);
            connectStateText.setText(getResources().getText(
                    R.string.phone_linking));
            draRes = GlobalDataManager.getInstance().isIphone() ? R.drawable.iphone
                    : draRes;
            connectStateIcon.setImageResource(draRes);
        } else if (stateValue == 4) {
            // Only state 0 and state 4 set the highlight, so states 1 to 3 keep whatever highlight
            // was set last.
            connectStateProgress.setHighlighted(true);
            connectStateText.setText(GlobalDataManager.getInstance().isIphone() ? getResources()
                    .getText(R.string.iphone_linked) : getResources().getText(
                    R.string.android_linked));
            draRes = GlobalDataManager.getInstance().isIphone() ? R.drawable.iphone
                    : draRes;
            connectStateIcon.setImageResource(draRes);
        }
        // Recorded last, so the checks above compare against the previous state.
        deviceState = stateValue;
    }

    /************************************************************* Video Decoder 视频解码 ******************************************/
    private void showVideoSurface() {
        // Brings the video box forward when the phone starts sending video. It is called only from
        // onShowVideo once the page is confirmed in front.
        Logger.d("MainActivity", "initSvToShow , start");
        svBox.setVisibility(View.VISIBLE);
        // 记录画面开始展示的时间
        GlobalDataManager.ScreenInfo.showStartTime = System.currentTimeMillis() / 1000;

        // 800x480 is the fallback when the screen width is still 0. Otherwise both values come
        // from ConfigManager.
        int w = 800, h = 480;
        if (ConfigManager.getScreenW() != 0) {
            w = ConfigManager.getScreenW();
            h = ConfigManager.getScreenH();
        }

        Logger.d("MainActivity", "initSvToShow w_h:" + w + "_" + h);

        videoSurfaceView.requestLayout();
        if (!isGlSurface) {
            // Removing before adding keeps the holder from holding two registrations of the same
            // callback after repeated calls.
            videoSurfaceView.getHolder().removeCallback(surfaceCallback);
            videoSurfaceView.getHolder().addCallback(surfaceCallback);
        } else {
            Logger.d("MainActivity", " initSvToShow, call glsv onResume ");
            // Wakes the GL thread paused in onPause. The idle layout and the cover are hidden here
            // directly, not through a surface callback.
            glSurfaceView.onResume();

            if (rootView.getVisibility() == View.VISIBLE) {
                rootView.setVisibility(View.GONE);
            }
            svCover.setVisibility(View.GONE);
        }
        // 用来刷新SV画面
        videoSurfaceView.setVisibility(View.INVISIBLE);
        // Hiding and then showing the view makes the surface get rebuilt, which refreshes the
        // picture.
        videoSurfaceView.setVisibility(View.VISIBLE);
        // Touches on the video are forwarded through TouchListener, which can use convertTouchPos
        // to map them into the phone's coordinates.
        videoSurfaceView.setOnTouchListener(videoTouchListener);
        svBox.requestLayout();
        // Posted, so it runs after the layout requested above.
        svBox.post(new BlankToastRunnable(this));
        Logger.d("MainActivity", " initSvToShow, end");
    }

    /**
     * Built once and reused, so the remove-then-add in showVideoSurface acts on the same object.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);


    Runnable popDialogTask = new PopDialogRunnable(this);

    final void changeSvSize(int w, int h) {
        Logger.d("MainActivity", " changeSvWH, ");
        // Resizing is posted to the surface view's queue and runs on the UI thread after the
        // current work.
        videoSurfaceView.post(new ResizeRunnable(this, w, h));
    }

    Runnable refreshTask = new PeriodicRunnable(this);

    private void stopVideoDecode() {
        Logger.d("MainActivity", "toStopVideo decode...");
        // Stopping is skipped when there is no decoder or it is not decoding, so repeated calls
        // are harmless.
        if (videoDecoder != null && videoDecoder.isDecoding()) {
            videoDecoder.stop();
        }
    }


    /*****************************************************************************************************************************************************************************************/
    /******************************************************************************************* 键盘消息事件 *******************************************************************************/
    /*****************************************************************************************************************************************************************************************/
    boolean backPending = false;
    /**
     * Package-visible state that the key, animation and touch helpers can read or update.
     */
    int pageIndex = 11;
    Thread watchThread = new AnimationThread(this);
    boolean animationHold = false;
    int slideOffset = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so a handled back press is consumed. The default branch replaces it with
        // the superclass's answer.
        boolean handled = true;
        Logger.d("MainActivity", "onKeyDown:" + keyCode);
        // The mapped code is used both for the hard-key message and for the superclass call below.
        keyCode = convertKeyCode(keyCode);
        Logger.d("MainActivity", "covertKeyCode:" + keyCode);
        // Every key-down is sent to the service first, including the back presses handled locally
        // below.
        serviceManager.sendHardKey("DOWN", keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 600ms内连按两次返回键时转入后台
                if (event.getRepeatCount() == 0) {
                    // lastBackPressTime starts at 0, so the first back press always just records
                    // the time. Example: presses at t and t+400 ms send the task to the
                    // background; at t+700 ms the second press starts a new window instead.
                    long p = System.currentTimeMillis() - lastBackPressTime;
                    if (p > 600) {
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        // Audio focus is given up before leaving, matching the request made in
                        // onResume.
                        AudioTaskDealer.getInstance().abandonFocus();
                        AudioTaskDealer.getInstance().notifyFocusLoss();
                        moveTaskToBack(false);
                    }
                    // This break applies only to a first press. A repeated back key (repeat count
                    // above 0) falls through to the default branch.
                    break;
                }
                // 重复按键交由系统处理

            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        Logger.d("MainActivity", "onKeyLongPress...keyCode:" + keyCode);
        keyCode = convertKeyCode(keyCode);
        Logger.d("MainActivity", "onKeyLongPress...covertKeyCode:" + keyCode);
        // Long presses are forwarded with a "LONG PRESS" tag, then left to the superclass as
        // usual.
        serviceManager.sendHardKey("LONG PRESS", keyCode);
        return super.onKeyLongPress(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.d("MainActivity", "onKeyUp...keyCode:" + keyCode);
        keyCode = convertKeyCode(keyCode);
        Logger.d("MainActivity", "onKeyUp...covertKeyCode:" + keyCode);
        // Sends an "UP" event with the same mapped code, so the service gets matched down and up
        // codes.
        serviceManager.sendHardKey("UP", keyCode);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Time of the last back press in milliseconds, used for the 600 ms double-press window.
     */
    long lastBackPressTime = 0;


    /********************************************************************************************************************************************************************************/
    /******************************************************************************** 视频画面TOUCH事件 *********************************************************************************/
    /********************************************************************************************************************************************************************************/
    View.OnTouchListener videoTouchListener = new TouchListener(this);

    /**
     * Maps a touch point in view pixels into the video's own size as reported by
     * GlobalDataManager.
     */
    final int[] convertTouchPos(int x, int y, View v) {
        int[] rs;
        if (GlobalDataManager.getInstance().getVideoHeight() == 0) {
            Logger.d("MainActivity", "convertPos ... videoWidth = 0");
            rs = new int[]{0, 0};
        } else {
            rs = new int[]{0, 0};
            // Scales the touch point from view pixels. For example, x=400 on an 800-wide view with
            // getVideoWidth() 1280 gives 640. When getVideoHeight() is 0, both coordinates are 0.
            rs[0] = (int) ((x * 1.0f / v.getWidth()) * GlobalDataManager.getInstance()
                    .getVideoWidth());
            rs[1] = (int) ((y * 1.0f / v.getHeight()) * GlobalDataManager.getInstance()
                    .getVideoHeight());
        }
        return rs;
    }


    /****************************************************************************************************************************************************************************************/
    /**************************************************************************** SERVICE BROADCAST RECEIVERS ********************************************************************************/
    /****************************************************************************************************************************************************************************************/
    Dialog commonDialog, tipDialog;
    private FrameLayout commonDialogRoot;
    DialogUtils.ConfirmCallback settingDialogCallback = new SettingDialogCallback(this);
    View.OnClickListener dialogClickListener = new CloseClickListener(this);
    DialogInterface.OnKeyListener dialogKeyListener = new BackKeyListener(this);

    //-------------------------------------------------- 按键键值处理 ---------------------------------------------

    /**
     * 说明：按键键值迁移，无映射时返回原键值
     */
    final int convertKeyCode(int laodKeyCode) {
        int oldKeyCode = laodKeyCode;
        // The map lookup runs on each key event, so an entry added to GlobalDataManager.keyCodeMap
        // affects the next key right away.
        if (GlobalDataManager.keyCodeMap.containsKey(laodKeyCode)) {
            oldKeyCode = GlobalDataManager.keyCodeMap.get(laodKeyCode);
        }
        return oldKeyCode;
    }


    /*****************************************************************************************************************************************************************/
    /************************************************************************* STATE MNG CALLBACK ********************************************************************/
    /*****************************************************************************************************************************************************************/
    @Override
    public void onUsbDetached() {
        // Unplugging the box resets everything to the idle layout: state 0, decoder stopped, video
        // hidden, dialog closed.
        Logger.d("MainActivity", "usbDetach...");
        updateDeviceState(0);
        if (videoDecoder != null && videoDecoder.isDecoding()) {
            videoDecoder.stop();
        }

        // The idle layout is restored only when the video box was on screen, so a detach while
        // idle only changes the indicator.
        if (svBox.getVisibility() == View.VISIBLE) {
            svBox.setVisibility(View.INVISIBLE);
            videoSurfaceView.setVisibility(View.INVISIBLE);
            rootView.setVisibility(View.VISIBLE);
        }
        dismissCommonDialog();
    }

    @Override
    public void onUsbAttached() {
        Logger.d("MainActivity", "Atttach...");
        // A box has been plugged in but is not ready yet.
        updateDeviceState(1);
    }

    @Override
    public void onUsbInited() {
        Logger.d("MainActivity", "usbInited...");
        // The box is ready and the screen waits for a phone.
        updateDeviceState(2);
    }

    @Override
    public void onPhoneLinking() {
        Logger.d("MainActivity", "phoneLinking...");
        // Any notice left from an earlier session is closed once a phone begins linking.
        updateDeviceState(3);
        dismissCommonDialog();
    }

    @Override
    public void onPhoneLinked() {
        Logger.d("MainActivity", "phoneLinked....");
        // Uses state 3, the same as linking. State 4 comes only from onShowVideo.
        updateDeviceState(3);
        dismissCommonDialog();
    }

    // 仅在主页处于前台时显示画面
    @Override
    public void onShowVideo() {
        Logger.d("MainActivity", "toShowVideo....");
        // Nothing changes while another activity is current, so the state stays below 4 until
        // video arrives with this page in front.
        if (AppApplication.getCurrentActivity() == null
                || !(AppApplication.getCurrentActivity() instanceof MainActivity)) {
            Logger.d("MainActivity", "toShowVideo...MainPage not shown");
            return;
        }
        updateDeviceState(4);
        showVideoSurface();
    }

    @Override
    public void onVideoDataStop() {
        Logger.d("MainActivity", "onVideoDataStop....");
        // Mirrors onUsbDetached, but keeps the link state and leaves the surface view's own
        // visibility alone.
        stopVideoDecode();
        if (svBox.getVisibility() == View.VISIBLE) {
            svBox.setVisibility(View.INVISIBLE);
            rootView.setVisibility(View.VISIBLE);
        }
        // Requests a layout and a redraw, so the box change shows even when it was already hidden.
        svBox.requestLayout();

        svBox.invalidate();
        dismissCommonDialog();
    }

    @Override
    public void onCarlifeNotInstalled() {
        // The string must match a case in showCommonDialog's switch, or no page is picked.
        showCommonDialog("ANDROID CARLIFE NOT INSTALL");
    }

    @Override
    public void onAndroidAutoNotInstalled() {
        Logger.d("MainActivity", "MainActivity...onAndroidAutoNotInstall"
                + "------------------>>>>>>>>>>>>>>>>>>>>>");
        showCommonDialog("ANDROID ANDROIDAUTO NOT INSTALL");
    }

    @Override
    public void onBackgroundNotice() {
        Logger.d("MainActivity", " onRecieveToBackgroundNotice, ");
        // The service asked the page to leave the foreground. The task is moved back without
        // finishing.
        moveTaskToBack(false);
    }


    @Override
    public void onPhoneDisconnected() {
        Logger.d("MainActivity", "MainActivity.............onPhoneDisconnected========================");
        // A notice dialog is kept while video is still decoding. Either way, the idle layout is
        // made visible again.
        if (videoDecoder == null || !videoDecoder.isDecoding()) {
            Logger.d("MainActivity", "mVideoDecoder is not running------->>>>>>>");
            dismissCommonDialog();
        }
        rootView.setVisibility(View.VISIBLE);
    }

    private void showCommonDialog(String type) {
        Logger.d("MainActivity", "checkToShowCommonDialog----------type---->>>>>" + type);
        // Notices are dropped, not queued, while another activity is current.
        if (AppApplication.getCurrentActivity() == null
                || !(AppApplication.getCurrentActivity() instanceof MainActivity)) {
            return;
        }
        // One dialog is created lazily and reused. Its close listeners are attached again on every
        // call.
        if (commonDialog == null) {
            commonDialog = DialogUtils.createBlackDialog(this);
        }


        commonDialogRoot = (FrameLayout) commonDialog.
                findViewById(R.id.fl_root_view_common_dialog);
        commonDialog.findViewById(R.id.tv_close).
                setOnClickListener(dialogClickListener);
        commonDialog.findViewById(R.id.tv_close_not_install_carlife).
                setOnClickListener(dialogClickListener);
        commonDialog.findViewById(R.id.tv_open_androidauto).
                setOnClickListener(dialogClickListener);
        commonDialog.findViewById(R.id.tv_no_cover).setOnClickListener(dialogClickListener);
        // Any other type string leaves the pages exactly as the last call set them.
        switch (type) {
            case "ANDROID CARLIFE NOT INSTALL":
                showDialogPage(R.id.ll_android_carlife_install,
                        false, false, false);
                break;
            case "ANDROID ANDROIDAUTO NOT INSTALL":
                showDialogPage(R.id.ll_android_auto_not_install,
                        false, false, false);
                break;
        }

        // Calling this again while the dialog is open only switches the visible page.
        if (!commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    /**
     * Shows just the child page whose id is resId and sets the dialog's size and back-key
     * handling. It returns false only when keepInIdle is set and the data manager is not ready, in
     * which case the dialog is dismissed instead.
     */
    private boolean showDialogPage(int resId, boolean mainPageToBottom,
                                   boolean forceBack, boolean keepInIdle) {
        boolean canShow = false;
        // Every child is hidden first and only the matching one is shown, so at most one page is
        // visible. An unknown resId leaves them all hidden.
        for (int i = 0; i < commonDialogRoot.getChildCount(); i++) {
            int id = commonDialogRoot.getChildAt(i).getId();
            commonDialogRoot.findViewById(id).setVisibility(View.GONE);
            if (resId == id) {
                commonDialogRoot.findViewById(id).setVisibility(
                        View.VISIBLE);
            }
        }

        // Both callers here pass false for every flag, so the dialog is sized to its content, has
        // no back-key listener, and the method returns true.
        if (mainPageToBottom) {
            expandDialog();
        } else {
            shrinkDialog();
        }

        // Passing null removes a key listener left from an earlier call, because the dialog is
        // reused.
        commonDialog.setOnKeyListener(forceBack ? dialogKeyListener :
                null);

        // Checked after the page and size are set, so a dismissed dialog still carries that layout
        // the next time it opens.
        if (keepInIdle && !GlobalDataManager.getInstance().isReady()) {
            if (commonDialog != null
                    && commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
        } else {
            canShow = true;
        }
        return canShow;
    }


    /**
     * Closes the notice, then puts the tip text back to its default resource so the next showing
     * starts clean. Nothing happens when the dialog is missing or already closed.
     */
    final void dismissCommonDialog() {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
            TextView tv = ((TextView) commonDialog.
                    findViewById(R.id.tv_open_androidauto_tip));
            tv.setText(getResources()
                    .getString(R.string.android_android_auto_in_background_notice));
        }
    }

    private void expandDialog() {
        if (commonDialog != null) {

            WindowManager.LayoutParams layoutParams = commonDialog.getWindow()
                    .getAttributes();
            // -1 is MATCH_PARENT, so the dialog window fills the screen.
            layoutParams.width = -1;
            layoutParams.height = -1;
            // Removing the decor view's padding lets the full-screen content reach the edges.
            commonDialog
                    .getWindow()
                    .getDecorView()
                    .setPadding(0,
                            0,
                            0,
                            0);
            commonDialog.getWindow().setAttributes(layoutParams);
        }
    }

    private void shrinkDialog() {
        if (commonDialog != null) {
            WindowManager.LayoutParams layoutParams = commonDialog.getWindow()
                    .getAttributes();
            // -2 is WRAP_CONTENT, so the window shrinks to its content. Padding cleared by
            // expandDialog is not restored here.
            layoutParams.width = -2;
            layoutParams.height = -2;
            commonDialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onZboxMatchResult(boolean match) {
        Logger.d("MainActivity", " onGetZboxCMatchRs, match:"
                + match);
        // The hardware mismatch notice appears only when match is false and is hidden again on a
        // later true result.
        TextView notice = (TextView) findViewById(R.id.tv_notice);
        if (!match) {
            notice.setVisibility(View.VISIBLE);
            // The notice text is chosen by whether the device language is Chinese, with English as
            // the fallback.
            if (com.obsalix.commonlib.utils.ContextUtils.isChineseLanguage()) {
                notice.setText("zBox 硬件与软件不匹配! 请尝试其他zBox.");
            } else {
                notice.setText("The hardware of zBox does not match to software ! Please try the others.");
            }
        } else {
            notice.setVisibility(View.GONE);
        }
    }


    /***********************************************************************************************************************************/
    /*********************************************************** 状态改变广播接收 ***********************************************************/
    /***********************************************************************************************************************************/
    private BroadcastReceiver eventReceiver = new HandbrakeReceiver(this);

    private void registerEventReceiver() {
        // A single action is registered. The receiver gets this activity so it can call back into
        // it.
        IntentFilter mTtsStateFilter = new IntentFilter();
        mTtsStateFilter.addAction("com.microntek.report.event");
        registerReceiver(eventReceiver, mTtsStateFilter);
    }


    private void unregisterEventReceiver() {
        // Called once from onDestroy, after the matching registration in onCreate.
        unregisterReceiver(eventReceiver);
    }


    // 请求上报手刹状态
    private void checkHandbrakeState() {
        Logger.d("MainActivity", " checkHctPx3EventState, ");
        // Sends a request broadcast with type "handbrake". The state comes back asynchronously as
        // a broadcast on the report action.
        Intent re = new Intent("com.microntek.request.event");
        re.putExtra("type", "handbrake");
        sendBroadcast(re);
    }

    final void openDrivingSettings() {
        // Opens a settings screen by explicit class name. If that activity is missing, the
        // exception is logged and nothing else happens.
        try {
            Intent it = new Intent();
            it.setClassName("com.android.settings",
                    "com.android.settings.hct.DrvingCarDashboardFragment");
            startActivity(it);
        } catch (Exception e) {
            Logger.e("MainActivity", e);
        }
    }

    TextView statusText;

    /**
     * Builds a status text with a header line. Each '#' in it, including the one after the header,
     * becomes a line break.
     */
    final void showRunInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("TEST INFO #");
        sb.append(GlobalDataManager.ScreenInfo.getRunInfo());
        Logger.d("MainActivity", " CURR RUN-INFO: " + sb.toString());
        statusText.setText(sb.toString().replace("#", "\n"));
    }

}
