/*
 * Keeps the link state of the connected box as an ordinal of the nested state enum and drives the
 * start-up sequence from the state and notice strings that arrive through handleState and
 * handleNotice. A version check picks one branch: send the ROM image, send an icon and then init,
 * or start a firmware update and then init. Init is followed by a box info request and a delayed
 * channel check task. Once a phone is reported running, incoming video, audio, alt audio and mic
 * messages are buffered in bounded blocking queues that the get methods drain; each producer asks
 * for the next frame only while its queue has room and otherwise sets a backlog flag for the
 * consumer. Outgoing commands go through the CommandSender, and progress goes to the listener
 * interfaces, many of which are called without null checks, so the sender, handler and listeners
 * must be set before the box reports anything.
 */
package com.cyvivik.zbox.uptservice;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.deamonservice.callback.MessageHandler;
import com.cyvivik.zbox.deamonservice.callback.ServiceControl;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.settings.ContextUtils;
import com.cyvivik.zbox.view.ZboxUpdatingActivity;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 服务状态管理
 */
public class StateManager implements
        DaemonCallback,
        ServiceControl,
        MessageHandler {

    /**
     * States are stored and compared as ordinals, so range checks such as isPhoneRunning (at or
     * above phone_running) and handleVideo (at or above wait_first_frame) depend on this
     * declaration order; inserting or moving a constant changes which states pass those checks.
     */
    enum state {
        app_start,
        usb_attach,
        usb_loader_inited,
        usb_loader_to_update,
        usb_loader_updating,
        usb_app_img_transfering,
        usb_wait_init,
        usb_to_init,
        usb_inited,
        phone_running,
        wait_first_frame,
        got_first_Frame
    }
    /**
     * Static capacities rewritten by useSmallQueues and useLargeQueues; handleAudio, getAudioFrame
     * and getAltAudioFrame compute their thresholds from these values, so each must match the
     * queue currently in use.
     */
    public static int audioQueueCapacity = 100;
    public static int altAudioQueueCapacity = 100;

    /**
     * Eagerly created single instance; the constructor builds the queues at once, so every handler
     * finds non-null queues.
     */
    private static StateManager instance = new StateManager();

    /**
     * Bounded buffers between the message handlers, which put, and the get methods, which poll.
     * Video holds 100 frames and mic requests 30. The two audio queues are replaced when a phone
     * is reported running with a matching channel.
     */
    public ArrayBlockingQueue<AVBeans.VideoDataMsg> videoQueue;
    public ArrayBlockingQueue<AVBeans.AudioDataMsg> audioQueue;
    public ArrayBlockingQueue<AVBeans.AudioDataMsg> altAudioQueue;
    public ArrayBlockingQueue<AVBeans.MicReqMsg> micRequestQueue;

    /**
     * Read and written only through the synchronized getState and setState, so threads see each
     * other's state changes.
     */
    private int currentState = state.app_start.ordinal();
    /**
     * Set when playback is started for the matching queue; cleared when a poll returns null, on
     * WAITING INIT, and when a phone is reported running, so a later incoming frame can start
     * playback again.
     */
    public boolean audioStarted = false;
    public boolean altAudioStarted = false;

    private CommandSender commandSender;
    /**
     * Set by onSvReady or markSvReady and cleared by onPageHide; while false, handleVideo drops
     * frames and onVideoLost sends no request.
     */
    private boolean svReady = false;
    private Handler handler;
    private LinkStateListener linkStateListener;
    private AudioTaskListener audioTaskListener;
    private ZloaderUpdateListener zloaderUpdateListener;
    private FirmwareUpdateListener firmwareUpdateListener;
    private RomTransferListener romTransferListener;
    private IconTransferListener iconTransferListener;
    /**
     * Stays true unless checkZboxChannel finds a mismatch; while false, onPhoneRunning requests no
     * audio or video.
     */
    private boolean channelMatched = true;

    // 锁
    boolean romSent = false;          //防止多次启动镜像发送线程(进行中/完成); rom启动的发送状态锁在restartZbox()中复位
    /**
     * Guards romSent in transferRomImg and restartZbox.
     */
    private Object romLock = new Object();
    boolean oemIconSent = false;          //防止重复发送icon
    private Object iconLock = new Object();
    /**
     * Selects the receiver in handleUpdate. The value zloaderUpdating routes data requests to the
     * zloader listener and anything else goes to the firmware listener. Within this class, only
     * checkVersion sets a non-empty value (firmWareUpdate); onZloaderWaiting, onUpdateAllDone,
     * onUpdateFail and restartZbox set it back to empty.
     */
    private String updateState = "";
    private final Object updateLock = new Object();
    /**
     * Set when a put in handleVideo leaves no free slot, so no next frame was requested;
     * getVideoFrame clears it once more than 50 slots are free.
     */
    private boolean videoBacklog = false;
    /**
     * True from toReqZboxInfo until handleZBoxInfo arrives.
     */
    boolean zboxInfoPending = false;
    /**
     * Set when a put in handleAudio fills the audio queue; getAudioFrame clears it when the size
     * hits capacity minus 30, and setAudioBacklog can set it directly.
     */
    private boolean audioBacklog = false;
    /**
     * Set when a put in handleAltAudio fills the alt queue; getAltAudioFrame clears it when
     * exactly half of the slots are free.
     */
    private boolean altAudioBacklog = false;
    /**
     * Monitor for the short pause in getAudioFrame after the last frame is taken; nothing in this
     * class notifies it, so the wait lasts up to its timeout.
     */
    private Object audioWaitLock = new Object();

    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private StateManager(){
        initQueues();
    }

    private void initQueues(){
        Logger.log("StateManager", "initDataQue....");
        // Video and mic capacities are fixed here; only the audio queues are replaced later.
        videoQueue = new ArrayBlockingQueue<AVBeans.VideoDataMsg>(100);
        audioQueue = new ArrayBlockingQueue<AVBeans.AudioDataMsg>(audioQueueCapacity);
        altAudioQueue = new ArrayBlockingQueue<AVBeans.AudioDataMsg>(altAudioQueueCapacity);
        micRequestQueue = new ArrayBlockingQueue<AVBeans.MicReqMsg>(30);
    }

    /**
     * Replaces both audio queues with new 30-slot queues and drops anything buffered in the old
     * ones; used for non-iPhone phones. The static capacities are set first, so handleAudio's
     * thresholds become 29 for dropping and 30 / 3 = 10 for starting playback.
     */
    private void useSmallQueues() {
        altAudioQueueCapacity = 30;
        audioQueueCapacity = 30;
        audioQueue = new ArrayBlockingQueue<AVBeans.AudioDataMsg>(audioQueueCapacity);
        altAudioQueue = new ArrayBlockingQueue<AVBeans.AudioDataMsg>(altAudioQueueCapacity);
    }

    /**
     * iPhone variant: 100 audio slots, so playback starts at 100 / 3 = 33 frames by integer
     * division, and 60 alt slots, so getAltAudioFrame re-requests at 30 free slots.
     */
    private void useLargeQueues() {
        altAudioQueueCapacity = 60;
        audioQueueCapacity = 100;
        audioQueue = new ArrayBlockingQueue<AVBeans.AudioDataMsg>(audioQueueCapacity);
        altAudioQueue = new ArrayBlockingQueue<AVBeans.AudioDataMsg>(altAudioQueueCapacity);
    }

    /**
     * Empties all four queues but keeps the queue objects and their capacities.
     */
    private void clearQueues() {
        videoQueue.clear();
        audioQueue.clear();
        altAudioQueue.clear();
        micRequestQueue.clear();
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static StateManager getInstance(){
        return instance;
    }

    /**
     * 设置命令发送者
     *
     * @param commandSender
     */
    public void setCommandSender(CommandSender commandSender) {
        this.commandSender = commandSender;
    }

    /**
     * 设置Handler
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 获取状态值
     *
     * @return
     */
    public synchronized int getState() {
        return currentState;
    }

    /**
     * 设置状态
     *
     * @param state
     */
    public synchronized void setState(int state) {
        // Accepts any int without a range check; inside this class only state ordinals are passed.
        Logger.log("StateManager", "setState...state:" + state);
        currentState = state;
    }

    /**
     * Android手机开始接入
     *
     * @return
     */
    public boolean isPhoneRunning(){
        // True for phone_running, wait_first_frame and got_first_Frame, the last three constants.
        return getState() >= state.phone_running.ordinal();
    }

    /**
     * 当usb断开时候就清空队列
     */
    public void onUsbDetach(){
        // Resets to app_start, empties the queues and clears the ROM and icon flags, so a later
        // attach may transfer both again. The link listener is called without a null check here.
        Logger.log("StateManager", "onUsbDistach....");
        setState(state.app_start.ordinal());
        linkStateListener.onUsbDetached();
        clearQueues();
        romSent = false;
        oemIconSent = false;

        // If the updating screen is showing when the device goes away, it is finished and the main
        // screen is started from it.
        Activity currentActivity = AppApplication.getCurrentActivity();
        if(currentActivity instanceof ZboxUpdatingActivity){
            currentActivity.finish();
            MainActivity.start(currentActivity);
        }

        // 清空电话标志位
        GlobalDataManager.getInstance().setInPhoneCall(false);
    }

    /**
     * USB插入
     */
    public void onUsbInsert(){
        // usb_attach is the only state in which onScreenSizeKnown asks the box for its state.
        Logger.log("StateManager", "onUsbInsert....");
        setState(state.usb_attach.ordinal());
    }

    /**
     * 发送心跳
     */
    @Override
    public void handleHeartbeat(){
        // Every heartbeat is counted, but it is answered only while isSvReady is true.
        GlobalDataManager.stats.hbCount++;
        if(isSvReady()){
            commandSender.sendHeartbeat();
        }else{
            Logger.log("StateManager", " onGetHeartBeat, Sv NOT Ready!");
        }
    }

    /**
     * 收到zbox状态
     *
     * @param stateMsg
     */
    @Override
    public void handleState(AVBeans.StateMsg stateMsg){
        // Dispatches on the exact, case-sensitive state string and ignores unknown strings. The
        // update, ROM and running-failure outcomes first force usb_loader_inited, so a later
        // checkVersion in that state takes the ROM transfer branch.
        Logger.log("StateManager", "onGetStateMsg....stateMsg:" + stateMsg);
        switch(stateMsg.state){
            case "ZLOADER WAITING":
                onZloaderWaiting();
                break;

            case "OTA UPDATING":
                onZloaderUpdating();
                break;

            case "OTA UPDATE DONE":
                setState(state.usb_loader_inited.ordinal());
                onUpdateDone();
                break;

            case "OTA UPDATE ALL DONE":
                setState(state.usb_loader_inited.ordinal());
                onUpdateAllDone();
                break;

            case "OTA UPDATE FAIL":
                setState(state.usb_loader_inited.ordinal());
                onUpdateFail();
                break;

            case "ROM RECEIVING":
                setState(state.usb_loader_inited.ordinal());
                onRomReceiving();
                break;

            case "ROM RECEIVE FAIL":
                setState(state.usb_loader_inited.ordinal());
                onRomReceiveFail();
                break;

            case "ROM RECEIVE DONE":
                setState(state.usb_loader_inited.ordinal());
                onRomReceiveDone();
                break;

            case "ZBOX RUNNING FAIL":
                setState(state.usb_loader_inited.ordinal());
                onZboxRunningFail();
                break;

            case "WAITING INIT":
                if(!onWaitInit())
                    return;
                break;

            case "WAITING PHONE":
                onWaitPhone();
                break;

            // Both phone strings share one handler, which tells them apart again by comparing with
            // IPHONE RUNNING.
            case "IPHONE RUNNING":
            case "ANDROID RUNNING":
                onPhoneRunning(stateMsg);
                break;

            case "UDISK UPDATE PREPARING":
                onUdiskPreparing();
                break;

            case "UDISK UPDATING":
                onUdiskUpdating();
                break;

            case "UDISK UPDATE DONE":
                onUdiskUpdateDone();
                break;

            case "UDISK UPDATE FAIL":
                onUdiskUpdateFail();
                break;

            default:
                break;
        }
    }

    /**
     * Under updateLock: a waiting report that arrives while an update was about to start or in
     * progress is treated as a failure without restart, then the state becomes usb_loader_inited
     * and updateState is cleared. checkVersion runs after the lock is released; with a known
     * version it then starts the ROM transfer.
     */
    private void onZloaderWaiting(){
        synchronized (updateLock){
            if(state.usb_loader_updating.ordinal() == getState() ||
                    state.usb_loader_to_update.ordinal() == getState()){
                zloaderUpdateListener.onUpdateFail(false);
            }

            setState(state.usb_loader_inited.ordinal());
            updateState = "";
        }
        checkVersion();
    }

    /**
     * Moves to usb_loader_updating only from usb_loader_to_update; in any other state the message
     * is only logged.
     */
    private void onZloaderUpdating(){
        Logger.log("StateManager", " onGetZloaderUpdating, ");
        synchronized (updateLock){
            if(state.usb_loader_to_update.ordinal() == getState()){
                setState(state.usb_loader_updating.ordinal());
                zloaderUpdateListener.onZloaderUpdating();
            }
        }
    }

    /**
     * Unlike the all-done and fail cases, updateState is left as it is, so data requests keep
     * their current routing.
     */
    private void onUpdateDone(){
        zloaderUpdateListener.onUpdateDone();
    }

    /**
     * Clearing updateState routes any further update data requests in handleUpdate to the firmware
     * listener.
     */
    private void onUpdateAllDone(){
        updateState = "";
        zloaderUpdateListener.onUpdateAllDone();
    }

    /**
     * Passes true for needRestart, while onZloaderWaiting passes false.
     */
    private void onUpdateFail(){
        updateState = "";
        zloaderUpdateListener.onUpdateFail(true);
    }

    private void onRomReceiving(){
        Logger.log("StateManager", " onGetRomReceiving, ");
        romTransferListener.onRomReceiving();
    }

    private void onRomReceiveFail(){
        Logger.log("StateManager", " onGetRomReceiveFail, ");
        romTransferListener.onRomReceiveFail();
    }

    private void onRomReceiveDone(){
        Logger.log("StateManager", " onGetRomReceiveDone, ");
        romTransferListener.onRomReceiveDone();
    }

    /**
     * restartZbox also clears the stored device name, so the next checkVersion requests the
     * version again.
     */
    private void onZboxRunningFail(){
        Logger.log("StateManager", " onGetRomRunningFail, ");
        restartZbox();
    }

    /**
     * Returns false, before any state change or clearing of the phone call flag, while the screen
     * width is still 0.
     */
    private boolean onWaitInit(){
        // Each WAITING INIT stops any running audio and alt audio playback and reports the link as
        // attached. These steps happen even when the method then returns false for a zero screen
        // width.
        Logger.log("StateManager", " onGetWaitInit, ");
        if(linkStateListener != null)
            linkStateListener.onUsbAttached();
        // Checked before any setState, so it sees the state from before this message.
        if(getState() == state.got_first_Frame.ordinal())
            notifyFirstFrame();
        if(audioStarted){
            if(audioTaskListener != null)
                audioTaskListener.stopAudio();
            audioStarted = false;
        }
        if(altAudioStarted){
            if(audioTaskListener != null)
                audioTaskListener.stopAltAudio();
            altAudioStarted = false;
        }
        // Without a CommandSender, the state stays as it is and init is not started.
        if(commandSender != null){
            if(ConfigManager.getScreenW() == 0){
                Logger.log("StateManager", "+++++++++++++++++get the Screen H = 0 ++++++++++++");
                return false;
            }
            // usb_wait_init makes checkVersion take the icon or firmware branch instead of the ROM
            // branch.
            setState(state.usb_wait_init.ordinal());
            checkVersion();
        }
        // Also reached when commandSender is null, so the call flag is cleared whenever the width
        // check does not return early.
        GlobalDataManager.getInstance().setInPhoneCall(false);
        return true;
    }

    /**
     * Sends the init command, then requests the box info. Reached from checkVersion, or from
     * onOemIconDone once the icon has been sent.
     */
    private void toInitZbox(){
        Logger.log("StateManager", " toInitZbox, ");
        // Each setting value of 0 selects the first choice: driver position 0 is LEFT and anything
        // else RIGHT; daily state 0 is OFF and anything else ON.
        int screenW = ConfigManager.getScreenW();
        int screenH = ConfigManager.getScreenH();
        String driverPos = ConfigManager.getSettingValue("type_driver_pos_setting") == 0 ? "LEFT" : "RIGHT";
        String dailyState = ConfigManager.getSettingValue("type_daily_state_setting") == 0 ?  "OFF" : "ON";
        String updateAllowed = firmwareUpdateListener.isUpdateAllowed() ? "ON" : "OFF";
        String androidType = getAndroidType();
        // Stored as the request tag so that onPhoneRunning can reuse it as the device type of a
        // non-iPhone phone.
        GlobalDataManager.getInstance().setRequestTag(androidType);
        // 宽度按16对齐
        if(ConfigManager.isOnlySoftVDecode() && screenW % 16 != 0){
            // Example: with software-only decoding, a width of 1366 becomes 1366 / 16 * 16 = 1360;
            // a width already divisible by 16 is unchanged.
            screenW = screenW / 16 * 16;
        }
        // 内部变量先设置好宽高
        GlobalDataManager.stats.imageH = screenH;
        // The stats receive the aligned width, the same value sent to the box.
        GlobalDataManager.stats.imageW = screenW;
        // Software-only decoding asks for 30 fps; otherwise 60.
        int fps = ConfigManager.isOnlySoftVDecode()? 30 : 60;
        commandSender.initZbox(screenW, screenH, fps , "H264", driverPos,
                dailyState, androidType, updateAllowed);
        // Set after the init command is sent; onSvReady reports the link as attached in this
        // state.
        setState(state.usb_to_init.ordinal());
        toReqZboxInfo();
    }

    /**
     * Android接入方式[包含普通Android模式和AndroidAuto], 用于区分Android的接入类型
     * @return
     */
    private String getAndroidType() {
        // Setting 0 gives CARLIFE, 1 gives ANDROIDAUTO, and any other value leaves OFF.
        String androidType = "OFF";
        int type = ConfigManager.getSettingValue("type_android_type_setting");
        if(type == 0){
            androidType = "CARLIFE";
        }else if(type == 1){
            androidType = "ANDROIDAUTO";
        }
        return androidType;
    }

    private void checkVersion(){
        Logger.log("StateManager", " checkVer, start, getState():" + getState());
        // The version text is held as the device name. When it is empty, the version is requested,
        // and handleVersion stores the reply and calls back here, so this method runs a second
        // time with a value.
        String currVersion = GlobalDataManager.getInstance().getDeviceName();
        if(TextUtils.isEmpty(currVersion)){
            // 发起请求
            commandSender.requestVersion();
        }else{
            // 判断版本,执行下一步
            int currVerInt = ContextUtils.getVersionCode(currVersion);
            // The 4.2.0 threshold goes through the same helper as the device version, so the two
            // codes are compared in the same form.
            int currZloaderInt = ContextUtils.getVersionCode("4.2.0");

            Logger.log("StateManager", " checkVer, verInt:" + currVerInt+ ", currZloaderInt:" + currZloaderInt);

            // Only usb_loader_inited and usb_wait_init lead to an action; in any other state a
            // known version is only logged.
            if(state.usb_loader_inited.ordinal() == getState()){
                transferRomImg();
            }else if(state.usb_wait_init.ordinal() == getState()){
                // At or above the 4.2.0 code, the icon is sent first and init follows from
                // onOemIconDone. Below it, a firmware update is started and init is sent at once.
                if(currVerInt >= currZloaderInt){
                    // 发送oemIcon, 接收完之后toInit
                    if(iconTransferListener.needsOemIcon()){
                        sendOemIcon();
                    }else{
                        toInitZbox();
                    }
                }else{
                    // 启动升级, initZbox
                    synchronized (updateLock){
                        toUpdateFirmware();
                        updateState = "firmWareUpdate";
                    }
                    toInitZbox();
                }
            }

            Logger.log("StateManager", " checkVer, end");
        }
    }

    /**
     * A first call moves to usb_app_img_transfering and hands the transfer to the ROM listener; a
     * repeat call while romSent is true only logs.
     */
    private void transferRomImg(){
        Logger.log("StateManager", " transferRomImg, ");
        synchronized (romLock){
            if(romSent){
                Logger.log("StateManager", " transferRomImg, already send...");
            }else{
                // Set under romLock before starting, so concurrent callers start only one
                // transfer. restartZbox and onUsbDetach clear it.
                romSent = true;
                setState(state.usb_app_img_transfering.ordinal());
                romTransferListener.startRomTransfer();
            }
        }
    }

    /**
     * Starts the icon send once per cycle of the flag; toInitZbox follows only when onOemIconDone
     * is called, so a repeat call here sends nothing, not even init.
     */
    private void sendOemIcon(){
        Logger.log("StateManager", " sendOemIcon, ");
        synchronized (iconLock){
            if(oemIconSent){
                Logger.log("StateManager", " sendOemIcon, already send");
            }else{
                iconTransferListener.startIconSend();
                // Cleared again by onWaitPhone, onPhoneRunning, restartZbox and onUsbDetach.
                oemIconSent = true;
            }
        }
    }

    /**
     * Passes an empty path to the firmware listener.
     */
    private void toUpdateFirmware(){
        Logger.log("StateManager", " toUpdateFirmware, ");
        firmwareUpdateListener.startFirmwareUpdate("");
    }

    /**
     * WAITING PHONE sets usb_inited and clears the icon flag, so a later init sequence may send
     * the icon again.
     */
    private void onWaitPhone(){
        if(linkStateListener != null)
            linkStateListener.onUsbInited();
        oemIconSent = false;
        setState(state.usb_inited.ordinal());
    }

    /**
     * IPHONE RUNNING sets the device type to IPHONE; any other string reuses the request tag from
     * toInitZbox, recomputing it from settings if it is empty. The counters are reset on every
     * call.
     */
    private void onPhoneRunning(AVBeans.StateMsg stateMsg){
        if("IPHONE RUNNING".equalsIgnoreCase(stateMsg.state)){
            GlobalDataManager.getInstance().setDeviceType("IPHONE");
        }else{
            if(TextUtils.isEmpty(GlobalDataManager.getInstance().getRequestTag())){
                GlobalDataManager.getInstance().setRequestTag(getAndroidType());
            }
            GlobalDataManager.getInstance().setDeviceType(GlobalDataManager.getInstance().getRequestTag());
        }
        oemIconSent = false;
        GlobalDataManager.stats.resetCounters();

        // Only on the first move into phone running: the main screen is started if no activity is
        // current, and sound is turned on; a repeated running message skips this.
        if(getState() < state.phone_running.ordinal()){
            if(AppApplication.getCurrentActivity() == null)
                MainActivity.start(AppApplication.getInstance());
            // 手机连接了, 开启声音
            GlobalDataManager.getInstance().setSoundOn(true);
        }
        setState(state.phone_running.ordinal());

        if(linkStateListener != null)
            linkStateListener.onPhoneLinked();

        // With a mismatched channel the state still becomes phone_running, but no audio or video
        // frames are requested here.
        if(!channelMatched){
            Logger.log("StateManager", " onGetStateMsg, apk and zbox-hardware channel not match !!!!! \n");
        }else{
            // Resetting both flags makes handleAudio and handleAltAudio start playback again.
            audioStarted = false;
            audioQueue.clear();
            altAudioStarted = false;
            altAudioQueue.clear();
            // 根据手机类型不同分配不同的大小队列
            if(GlobalDataManager.getInstance().isIphone()){
                useLargeQueues();
            }else{
                useSmallQueues();
            }

            commandSender.requestAudioFrame();
            commandSender.requestAltAudioFrame();
            Logger.log("StateManager", "onGetStateMsg ismSvReady():" + isSvReady());
            // Without a ready surface, video is requested later from onSvReady.
            if(isSvReady()){
                // wait_first_frame lets handleVideo accept frames; the first accepted frame moves
                // the state on to got_first_Frame.
                setState(state.wait_first_frame.ordinal());
                videoQueue.clear();
                commandSender.requestVideoFrame();
            }
        }
    }

    /**
     * All U-disk update messages hold the state at usb_inited and forward to the firmware
     * listener; preparing and updating call the same listener method.
     */
    private void onUdiskPreparing(){
        setState(state.usb_inited.ordinal());
        firmwareUpdateListener.onUdiskUpdate();
    }

    private void onUdiskUpdating(){
        setState(state.usb_inited.ordinal());
        firmwareUpdateListener.onUdiskUpdate();
    }

    private void onUdiskUpdateDone(){
        setState(state.usb_inited.ordinal());
        firmwareUpdateListener.onUdiskUpdateDone();
    }

    private void onUdiskUpdateFail(){
        setState(state.usb_inited.ordinal());
        firmwareUpdateListener.onUdiskUpdateFail();
    }

    @Override
    public void handleNotice(AVBeans.NoticeMsg notice) {
        // Dispatches on the exact notice string and only logs unknown ones; except for the call
        // notices, each branch forwards to a listener and skips it when that listener is null.
        Logger.log("StateManager", "onGetNotice...notice:" + notice);
        String noticeName = notice.noticeMsg;
        switch(noticeName) {
            case "PHONE CALL ON":
                Activity activity = AppApplication.getCurrentActivity();
                // An incoming call brings up the main screen unless it is already current, then
                // sets the in-call flag, which getAudioFrame reads to skip its empty-queue pause.
                if (activity != null && activity instanceof MainActivity) {
                    Logger.log("StateManager", "MainAct is Showing ...");
                } else {
                    Logger.log("StateManager", "open the main page show call...");
                    MainActivity.start(AppApplication.getInstance());
                }
                GlobalDataManager.getInstance().setInPhoneCall(true);
                break;

            case "PHONE CALL OFF":
                GlobalDataManager.getInstance().setInPhoneCall(false);
                break;

            case "ANDROID CARLIFE NOT INSTALL":
                if(linkStateListener != null)
                    linkStateListener.onCarlifeNotInstalled();
                break;

            case "TO BACKGROUND":
                if(linkStateListener != null)
                    linkStateListener.onBackgroundNotice();
                break;

            case "ANDROID ANDROIDAUTO NOT INSTALL":
                if(linkStateListener != null)
                    linkStateListener.onAndroidAutoNotInstalled();
                break;

            case "PHONE DISCONNECTED":
                if(linkStateListener != null)
                    linkStateListener.onPhoneDisconnected();
                break;

            case "OEMICON RECEIVE DONE":
                if(iconTransferListener != null)
                    iconTransferListener.onIconReceiveDone();
                break;

            case "OEMICON RECEIVE FAIL":
                if(iconTransferListener != null)
                    iconTransferListener.onIconReceiveFail();
                break;

            default:
                break;
        }
        Logger.log("StateManager", "onGetNotice...end.");
    }

    /**
     * Video数据处理
     *
     * @param videoDataMsg
     */
    @Override
    public void handleVideo(AVBeans.VideoDataMsg videoDataMsg){
        // Frames are accepted only from wait_first_frame on and only while isSvReady is true. Any
        // other frame is dropped without a new request, so video stops until a later request.
        if(getState() >= state.wait_first_frame.ordinal()){
            try {
                if(isSvReady()){
                    // put blocks while the queue is full, holding the calling thread until
                    // getVideoFrame takes a frame.
                    videoQueue.put(videoDataMsg);
                    // Example: with 99 frames queued, the 100th put leaves no free slot, so
                    // videoBacklog is set instead of sending a request; getVideoFrame requests
                    // again once more than 50 slots are free.
                    if(videoQueue.remainingCapacity() > 0){
                        commandSender.requestVideoFrame();
                    }else {
                        GlobalDataManager.stats.pendingVideoReq++;
                        videoBacklog = true;
                    }
                    // The first frame accepted in wait_first_frame shows the video and turns off
                    // the sound flag that onPhoneRunning set.
                    if(getState() == state.wait_first_frame.ordinal()){
                        Logger.log("StateManager", " onGetVideoData, on GET FIRST VIDEO FRAME, que Size:"
                                + videoQueue.size());
                        setState(state.got_first_Frame.ordinal());
                        if(linkStateListener != null)
                            linkStateListener.onShowVideo();
                        GlobalDataManager.getInstance().setSoundOn(false);
                    }
                }
            } catch (InterruptedException e) {
                Logger.log("StateManager", e);
            }
        }
    }

    /**
     * App端 Audio数据处理
     * @param audioDataMsg
     */
    @Override
    public void handleAudio(AVBeans.AudioDataMsg audioDataMsg){
        // Same flow control as video, but gated on phone_running rather than on isSvReady.
        if(getState() >= state.phone_running.ordinal()){
            try {
                audioQueue.put(audioDataMsg);
                if(audioQueue.remainingCapacity() > 0){
                    commandSender.requestAudioFrame();
                }else{
                    GlobalDataManager.stats.pendingAudioReq++;
                    audioBacklog = true;
                }
                if(!audioStarted && audioTaskListener != null){
                    // 界面显示且未收到首帧时等待视频
                    if(isWaitingForFirstFrame()){
                        if(audioQueue.size() == audioQueueCapacity - 1){
                            audioQueue.poll();
                        }
                        Logger.log("StateManager", "wait Video Frame ...");
                    }else {
                        // Otherwise playback starts once a third of the capacity is buffered: 10
                        // frames at capacity 30, 33 at capacity 100.
                        if(audioQueue.size() >= audioQueueCapacity / 3) {
                            Logger.log("StateManager", "toPlayAudio...");
                            audioTaskListener.playAudio();
                            audioStarted = true;
                        }
                    }
                }
            } catch (InterruptedException e) {
                Logger.log("StateManager", e);
            }
        }
    }

    @Override
    public void handleAltAudio(AVBeans.AudioDataMsg audioDataMsg) {
        if(getState() >= state.phone_running.ordinal()){
            try {
                altAudioQueue.put(audioDataMsg);
                if(altAudioQueue.remainingCapacity() > 0){
                    commandSender.requestAltAudioFrame();
                }else {
                    GlobalDataManager.stats.pendingAacReq++;
                    altAudioBacklog = true;
                }
                // Alt audio has no buffering threshold; playback starts on the first frame that
                // arrives while it is not started.
                if(!altAudioStarted && audioTaskListener != null){
                    Logger.log("StateManager", "toPlayAudioAlt...");
                    audioTaskListener.playAltAudio();
                    altAudioStarted = true;
                }
            } catch (InterruptedException e) {
                Logger.log("StateManager", e);
            }
        }
    }

    @Override
    public void handleMicRequest(AVBeans.MicReqMsg micReqMsg){
        // Each mic request is queued for getMicRequest and announced to the audio listener, which
        // is called without a null check.
        if(getState() >= state.phone_running.ordinal()){
            try {
                micRequestQueue.put(micReqMsg);
                audioTaskListener.onMicRequest();
            } catch (InterruptedException e) {
                Logger.log("StateManager", e);
            }
        }
    }

    @Override
    public void handleVersion(AVBeans.VersionMsg version) {
        Logger.log("StateManager", "onGetVerInfo...ver:" + version);
        // Stores the reported version as device name when it differs ignoring case, then reruns
        // checkVersion; an empty reply leaves the name empty and leads to another version request.
        String currVersion = GlobalDataManager.getInstance().getDeviceName();
        if(TextUtils.isEmpty(currVersion) || !currVersion.equalsIgnoreCase(version.version))
            GlobalDataManager.getInstance().setDeviceName(version.version);
        checkVersion();
    }

    @Override
    public void onVideoLost(){
        // Re-requests one video frame only while isSvReady is true; the two audio loss callbacks
        // below re-request unconditionally.
        Logger.log("StateManager", "onGetVideoLost...ismSvReady():" + isSvReady());
        if(isSvReady()){
            commandSender.requestVideoFrame();
        }
    }

    @Override
    public void onAudioLost() {
        Logger.log("StateManager", "onGetAudioLost...");
        commandSender.requestAudioFrame();
    }

    @Override
    public void onAltAudioLost() {
        Logger.log("StateManager", "onGetAltAudioLost...");
        commandSender.requestAltAudioFrame();
    }

    @Override
    public void handleUpdate(AVBeans.UpdateDataReqMsg updateDataReqMsg) {
        // Any value other than zloaderUpdating, including empty and firmWareUpdate, routes the
        // request to the firmware listener.
        if("zloaderUpdating".equalsIgnoreCase(updateState)){
            zloaderUpdateListener.onUpdateRequest(updateDataReqMsg);
        }else{
            firmwareUpdateListener.onUpdateRequest(updateDataReqMsg);
        }
    }

    /**
     * 启动大文件发送
     *
     * @param imgDataReqMsg
     */
    @Override
    public void handleImageRequest(AVBeans.ImgDataReqMsg imgDataReqMsg) {
        romTransferListener.onImageRequest(imgDataReqMsg);
    }

    /**
     * 进行配置匹配请求
     */
    private void toReqZboxInfo(){
        Logger.log("StateManager", " toReqZboxInfo, ");
        // Marks the request pending, asks the box, and posts ApkChannelTask with this instance on
        // the handler one second later, so setHandler must have been called first.
        zboxInfoPending = true; //启动请求/Zbox配置同步
        commandSender.requestZboxInfo();
        handler.postDelayed(new ApkChannelTask(this), 1000);
    }

    /**
     * 回复配置信息
     *
     * @param zboxInfoMsg
     */
    @Override
    public void handleZBoxInfo(AVBeans.ZBoxInfoMsg zboxInfoMsg) {
        Logger.log("StateManager", " onGetZboxInfo, msg:" + zboxInfoMsg);
        // The pending flag is cleared before the channels are compared.
        zboxInfoPending = false;
        checkZboxChannel(zboxInfoMsg.channel);
    }

    @Override
    public void handleOemIcon(AVBeans.OemIconDataReqMsg oemIconDataReqMsg) {
        Logger.log("StateManager", " onGetOemIcon, msg:" + oemIconDataReqMsg);
        if(iconTransferListener != null)
            iconTransferListener.onOemIconRequest(oemIconDataReqMsg);
    }

    /**
     * 进行配置比较
     *
     * @param zboxChannel
     */
    void checkZboxChannel(String zboxChannel){
        Logger.log("StateManager", " onGetZboxChannel, zboxChannel:" + zboxChannel);
        // The box channel is compared and reported only when the app's channel id equals
        // examplechannel ignoring case; for any other app channel, channelMatched keeps its old
        // value and nothing is reported. A null box channel counts as a mismatch, because
        // equalsIgnoreCase returns false for null.
        String apkChannel
                = com.obsalix.commonlib.utils.ContextUtils.getChannelId(AppApplication.getInstance());

        if("examplechannel".equalsIgnoreCase(apkChannel)){
            if(!apkChannel.equalsIgnoreCase(zboxChannel)){
                channelMatched = false;
                linkStateListener.onZboxMatchResult(false);
            }else{
                channelMatched = true;
                linkStateListener.onZboxMatchResult(true);
            }
        }
    }

    private boolean isWaitingForFirstFrame(){
        // True whenever an activity is current and the state is below got_first_Frame, which
        // includes every state before phone_running.
        return AppApplication.getCurrentActivity() != null && getState() < state.got_first_Frame.ordinal();
    }

    /**
     * Reports onVideoDataStop to the link listener if one is set; onWaitInit calls it when a new
     * init starts after video has been shown.
     */
    public void notifyFirstFrame(){
        if(linkStateListener != null)
            linkStateListener.onVideoDataStop();
    }

    /**
     * Socket连接获取屏幕尺寸
     */
    @Override
    public void onScreenSizeKnown() {
        // Asks the box for its state only in usb_attach; a size report in any other state has no
        // effect.
        Logger.log("StateManager", "onScreenSizeFirstGet...getState():" + getState());
        if(getState() == state.usb_attach.ordinal()){
            commandSender.requestZboxState();
        }
    }

    @Override
    public void onSvReady() {
        Logger.log("StateManager", " onSvReady, STATE:" + getState());
        // Replays the current state to the link listener: app_start also triggers a USB list
        // check, and phone_running or later clears the video queue, drops back to wait_first_frame
        // and requests a frame. States in between get no callback. svReady is set only after these
        // branches.
        if(getState() == state.app_start.ordinal()){
            linkStateListener.onUsbDetached();
            commandSender.checkUsbList();
        }
        else if(getState() == state.usb_to_init.ordinal())
            linkStateListener.onUsbAttached();
        else if(getState() == state.usb_inited.ordinal())
            linkStateListener.onUsbInited();
        else if(getState() >= state.phone_running.ordinal()){
            Logger.log("StateManager", " onSvReady, to req video frame.");
            linkStateListener.onPhoneLinking();
            videoQueue.clear();
            setState(state.wait_first_frame.ordinal());
            commandSender.requestVideoFrame();
        }
        svReady = true;
    }

    public boolean isSvReady() {
        return svReady;
    }

    /**
     * Sets the flag without the state replay and frame request that onSvReady performs.
     */
    public void markSvReady(){
        svReady = true;
    }

    @Override
    public void onPageHide() {
        // Drops queued video and clears svReady so that handleVideo discards frames; the stream is
        // paused only for a running non-iPhone phone.
        Logger.log("StateManager", "onPageHide...");
        videoQueue.clear();
        svReady = false;
        if(commandSender != null
                && !GlobalDataManager.getInstance().isIphone() && isPhoneRunning()){
            commandSender.pauseStream();
        }
    }

    @Override
    public AVBeans.VideoDataMsg getVideoFrame() {
        AVBeans.VideoDataMsg videoDataMsg = null;
        try {
            // Example: at capacity 100, a backlog is resolved once 51 or more slots are free; the
            // flag is cleared even when isSvReady is false, and in that case the request is
            // skipped.
            if(videoBacklog && videoQueue.remainingCapacity() > 50){
                if(isSvReady()) {
                    commandSender.requestVideoFrame();
                }
                videoBacklog = false;
            }
            // The counter goes up when this poll is about to take the last queued frame.
            if(videoQueue.size() == 1)
                GlobalDataManager.stats.bufEvictVideo ++;
            // Waits up to 500 ms and returns null on timeout or interruption.
            videoDataMsg = videoQueue.poll(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.log("StateManager", e);
        }
        return videoDataMsg;
    }

    /**
     * Lets a caller set the flag that makes getAudioFrame re-request audio.
     */
    public void setAudioBacklog(boolean bLessThanMid){
        this.audioBacklog = bLessThanMid;
    }

    @Override
    public AVBeans.AudioDataMsg getAudioFrame() {
        AVBeans.AudioDataMsg audioData = null;
        try {
            if(audioBacklog){// 在拉取数据的时候来作补充数据
                // The request happens only when the size is exactly capacity minus 30: 70 at
                // capacity 100, 0 at capacity 30. The flag stays set until a call sees that exact
                // size.
                if(audioQueue.size() == audioQueueCapacity - 30){
                    commandSender.requestAudioFrame();
                    audioBacklog = false;
                }
            }
            // Waits up to one second.
            audioData = audioQueue.poll(1000, TimeUnit.MILLISECONDS);
            // 处理audio队列空的情况
            if(audioData != null && audioQueue.size() == 0
                    && !GlobalDataManager.getInstance().isInPhoneCall()){
                GlobalDataManager.stats.bufEvictAudio ++;
                synchronized (audioWaitLock){
                    Logger.log("StateManager", " getAudioData, BUF-SIZE =0, wait 800Ms");
                    audioWaitLock.wait(500);
                    Logger.log("StateManager", " getAudioData, wakeUp, BUF-SIZE =" + audioQueue.size());
                }
            }
            // A timeout clears audioStarted, so handleAudio applies its start threshold again to
            // the next frames.
            if(audioData == null){
                audioStarted = false;
            }
        } catch (InterruptedException e) {
            Logger.log("StateManager", e);
        }
        return audioData;
    }

    @Override
    public AVBeans.AudioDataMsg getAltAudioFrame() {
        AVBeans.AudioDataMsg altAudioData = null;
        try {
            // Re-requests only when the free slots equal exactly half the capacity: 30 of 60, or
            // 15 of 30.
            if(altAudioBacklog && (altAudioQueue.remainingCapacity() == altAudioQueueCapacity / 2)){
                commandSender.requestAltAudioFrame();
                altAudioBacklog = false;
            }
            // Waits up to 400 ms.
            altAudioData = altAudioQueue.poll(400, TimeUnit.MILLISECONDS);
            if(altAudioQueue.size() == 1)
                GlobalDataManager.stats.bufEvictAac ++;
        } catch (InterruptedException e) {
            Logger.log("StateManager", e);
        } if(altAudioData == null){
            altAudioStarted = false;
            GlobalDataManager.stats.bufEvictAac ++;
        }
        return altAudioData;
    }

    @Override
    public AVBeans.MicReqMsg getMicRequest() {
        AVBeans.MicReqMsg micReqMsg = null;
        try {
            // Waits up to one second and returns null if no request arrives.
            micReqMsg = micRequestQueue.poll(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.log("StateManager", e);
        }
        return micReqMsg;
    }

    /**
     * 将Audio数据传递到Zbox
     *
     * @param audioData
     */
    @Override
    public void sendMicData(byte[] audioData) {
        // Hands the data straight to the sender; this and the other send methods below delegate
        // without any state check.
        commandSender.sendMicData(audioData);
    }

    public void setAudioTaskListener(AudioTaskListener audioTaskListener) {
        this.audioTaskListener = audioTaskListener;
    }

    /**
     * 发送音频焦点状态
     *
     * @param focusGained
     */
    @Override
    public void sendAudioFocus(boolean focusGained) {
        commandSender.sendAudioFocus(focusGained);
    }

    public void setZloaderUpdateListener(ZloaderUpdateListener zloaderUpdateListener) {
        this.zloaderUpdateListener = zloaderUpdateListener;
    }

    public void setFirmwareUpdateListener(
            FirmwareUpdateListener firmwareUpdateListener) {
        this.firmwareUpdateListener = firmwareUpdateListener;
    }

    public void setRomTransferListener(RomTransferListener romTransferListener) {
        this.romTransferListener = romTransferListener;
    }

    public void setIconTransferListener(IconTransferListener iconTransferListener) {
        this.iconTransferListener = iconTransferListener;
    }

    /**
     * 发送ZBox Updater update包信息
     *
     * @param name
     * @param size
     * @param md5
     */
    @Override
    public void sendZloaderUpdateFileInfo(String name, int size, String md5) {
        Logger.log("StateManager",  " sendZloaderUpdateFileInfo, fileName:"
                + name + " , fileSize:" + size + ", md5:" + md5);
        commandSender.sendZloaderUpdateFileInfo(name, size , md5);
    }

    @Override
    public void sendZloaderUpdateData(byte[] data) {
        commandSender.sendZloaderUpdateData(data);
    }

    @Override
    public void sendZloaderUpdateDone() {
        commandSender.sendZloaderUpdateDone();
    }

    @Override
    public void sendFirmwareUpdateData(byte[] data) {
        commandSender.sendFirmwareUpdateData(data);
    }

    @Override
    public void sendRomFileInfo(String name, int size, String md5) {
        commandSender.sendRomFileInfo(name, size, md5);
    }

    @Override
    public void sendRomData(byte[] data) {
        commandSender.sendRomData(data);
    }

    @Override
    public void setListener(LinkStateListener l) {
        this.linkStateListener = l;
    }

    /**
     * 发送触摸事件
     *
     * @param action
     * @param x
     * @param y
     */
    @Override
    public void sendTouch(int action, int x, int y) {
        commandSender.sendTouch(action, x, y);
    }

    /**
     * 发送按键事件
     *
     * @param state
     * @param keyCode
     */
    @Override
    public void sendHardKey(String state, int keyCode) {
        commandSender.sendHardKey(state, keyCode);
    }

    /**
     * 重启Zbox, 复位发送标志位
     */
    @Override
    public void restartZbox() {
        // Sends the restart and clears the ROM and icon flags under romLock, so the clearing
        // cannot interleave with the check-and-set in transferRomImg. Then, under updateLock, it
        // clears updateState and the stored device name, so the next checkVersion requests the
        // version again.
        Logger.log("StateManager",  "toRestartZbox");
        synchronized (romLock){
            commandSender.restart();
            romSent = false;
            oemIconSent = false;
        }
        synchronized (updateLock){
            Logger.log("StateManager",  " toRestartZbox, reset updateState.");
            updateState = "";
            GlobalDataManager.getInstance().setDeviceName("");
        }
    }

    @Override
    public void sendOemIconInfo(String name, int size) {
        Logger.log("StateManager", " sendOemIconInfo, name:" + name + ", fileSize:" + size);
        commandSender.sendOemIconInfo(name, size);
    }

    @Override
    public void sendOemIconData(byte[] data) {
        Logger.log("StateManager", " sendOemIconData, data:" + data.length);
        commandSender.sendOemIconData(data);
    }

    @Override
    public void onOemIconDone() {
        // Continues the sequence begun by sendOemIcon; toInitZbox also requests the box info.
        Logger.log("StateManager", " sendOemIconDone, to init Zbox");
        toInitZbox();
    }

    /**
     * Commands sent to the box. Every call here assumes the sender is set.
     */
    public interface CommandSender{

        /**
         * Called from onSvReady in app_start.
         */
        void checkUsbList();

        void sendTouch(int action, int x, int y);

        /**
         * Receives from toInitZbox, in order: the aligned width, the height, 30 or 60 fps, H264,
         * LEFT or RIGHT, ON or OFF for the daily state, the Android type string, and ON or OFF for
         * updates.
         */
        void initZbox(int w , int h , int frame, String codec, String lr,
                      String isOn, String phoneType, String otaSwitch);

        void sendHardKey(String state, int keyCode);

        void sendZloaderUpdateFileInfo(String name, int size, String md5);

        void sendAudioFocus(boolean focusGained);

        void sendMicData(byte[] data);

        void restart();

        void sendOemIconInfo(String name, int size);

        void sendRomFileInfo(String name, int size, String md5);

        void sendZloaderUpdateData(byte[] data);

        void requestZboxState();

        void sendRomData(byte[] data);

        void requestVideoFrame();

        void sendFirmwareUpdateData(byte[] data);

        void pauseStream();

        void sendOemIconData(byte[] data);

        void requestAudioFrame();

        void requestAltAudioFrame();

        void sendHeartbeat();

        void requestVersion();

        void sendZloaderUpdateDone();

        void requestZboxInfo();
    }

    /**
     * Link callbacks; onSvReady replays onUsbDetached, onUsbAttached, onUsbInited or
     * onPhoneLinking depending on the current state.
     */
    public interface LinkStateListener{

        void onUsbDetached();

        void onZboxMatchResult(boolean result);

        void onUsbAttached();

        void onUsbInited();

        void onPhoneLinking();

        void onPhoneLinked();

        void onShowVideo();

        void onVideoDataStop();

        void onCarlifeNotInstalled();

        void onAndroidAutoNotInstalled();

        void onBackgroundNotice();

        void onPhoneDisconnected();
    }

    /**
     * The play methods are called when handleAudio or handleAltAudio starts a stream, the stop
     * methods from onWaitInit, and onMicRequest after each queued mic request.
     */
    public interface AudioTaskListener {

        void playAudio();

        void stopAudio();

        void playAltAudio();

        void stopAltAudio();

        void onMicRequest();
    }

    /**
     * isUpdateAllowed sets the update switch sent with init; onUpdateRequest receives data
     * requests whenever updateState is not zloaderUpdating.
     */
    public interface FirmwareUpdateListener {

        void startFirmwareUpdate(String path);

        void setDaemonCallback(DaemonCallback callback);

        void onUpdateRequest(AVBeans.UpdateDataReqMsg updateDataReqMsg);

        void onUdiskUpdate();

        void onUdiskUpdateDone();

        void onUdiskUpdateFail();

        boolean isUpdateAllowed();
    }

    /**
     * onUpdateFail receives false from onZloaderWaiting and true from OTA UPDATE FAIL.
     */
    public interface ZloaderUpdateListener {

        void onZloaderUpdating();

        void setDaemonCallback(DaemonCallback callback);

        void onUpdateRequest(AVBeans.UpdateDataReqMsg updateDataReqMsg);

        void onUpdateFail(boolean needRestart);

        void onUpdateDone();

        void onUpdateAllDone();
    }

    /**
     * startRomTransfer is called once per cycle of romSent; the three receive callbacks correspond
     * to the ROM RECEIVING, RECEIVE DONE and RECEIVE FAIL state strings.
     */
    public interface RomTransferListener {

        void startRomTransfer();

        void setDaemonCallback(DaemonCallback callback);

        void onImageRequest(AVBeans.ImgDataReqMsg imgDataReqMsg);

        void onRomReceiving();

        void onRomReceiveDone();

        void onRomReceiveFail();
    }

    /**
     * needsOemIcon decides in checkVersion whether init waits for an icon send; when it does, init
     * is sent only when onOemIconDone is called.
     */
    public interface IconTransferListener {

        void startIconSend();

        void setDaemonCallback(DaemonCallback callback);

        void onOemIconRequest(AVBeans.OemIconDataReqMsg oemIconDataReqMsg);

        void onIconReceiveDone();

        void onIconReceiveFail();

        boolean needsOemIcon();
    }
}
