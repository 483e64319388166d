/*
 * Starts the app process in a fixed order: logging, config, native libraries, HTTP, main-thread
 * handles, first-start defaults, resolutions and the key map, then the logic manager. It also
 * keeps the current foreground activity in a static field so other code can check whether the
 * updating screen is showing.
 */
package com.cyvivik.zbox.application;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import com.cyvivik.jni.Zaec;
import com.cyvivik.zbox.config.AppConfig;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.logic.LogicManager;
import com.cyvivik.zbox.settings.ScreenResolutions;
import com.cyvivik.zbox.uptservice.tasks.AudioTaskDealer;
import com.cyvivik.zbox.view.ZboxUpdatingActivity;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.http.HttpManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.HashMap;

public class AppApplication
        extends Application
{
   private static AppApplication instance;
   private static Activity currentActivity;

   public static AppApplication getInstance()
   {
      return instance;
   }

   /**
    * A null argument is ignored, so the last non-null activity stays recorded.
    */
   public static void setCurrentActivity(Activity currentActivity)
   {
      if (currentActivity != null) {
         AppApplication.currentActivity = currentActivity;
      }
   }

   public static Activity getCurrentActivity()
   {
      return currentActivity;
   }

   /**
    * The field is cleared only if the same instance is passed in. For example, set A, set B, then
    * clear A leaves B recorded.
    */
   public static void clearCurrentActivity(Activity currentActivity)
   {
      if (currentActivity == AppApplication.currentActivity) {
         AppApplication.currentActivity = null;
      }
   }

   public static boolean isZboxUpdatingShowing()
   {
      return currentActivity != null
            && currentActivity instanceof ZboxUpdatingActivity;
   }

   /**
    * Both are set in initMainThreadState, which runs from onCreate on the main thread. The
    * no-argument Handler binds to that thread's looper.
    */
   public static long mainThreadId;
   public static Handler mainHandler;
   private LogicManager logicManager;

   @Override
   public void onCreate()
   {
      super.onCreate();
      Logger.init();

      // Config must be ready first, because syncSettings and the steps in initBase read it.
      ConfigManager.init(this);
      AppConfig.syncSettings();

      Logger.log("AppApplication", "onCreate...");
      initBase();
      initLogicManager();

      Logger.onAppInitialized();

      Logger.log("AppApplication", "apk vn:" + ContextUtils.getAppVersionName(this));
      Logger.log("AppApplication", "apk c:" + ContextUtils.getChannelId(this));

      startLogInitThread();

   }

   private void initBase()
   {
      Logger.log("AppApplication", " initBase, start");
      //加载本地库
      loadNativeLibraries();
      //HTTP初始化
      HttpManager.init(this);

      //主线程
      initMainThreadState();
      // Defaults are applied before resolutions and the key map are loaded, so on first start
      // those loads see the defaults.
      if (ConfigManager.isFirstStart()) {
         ConfigManager.applyDefaultSettings();
      }
      //更新分辨率
      ScreenResolutions.initResolutions();
      //更新键值关系
      initKeyCodeMap();
   }

   private void initKeyCodeMap()
   {
      GlobalDataManager.keyCodeMap = ConfigManager.loadKeyCodeMap();
      // A null load becomes an empty map, so key-learning code can call containsKey without a null
      // check.
      if (GlobalDataManager.keyCodeMap == null) {
         GlobalDataManager.keyCodeMap = new HashMap<Integer, Integer>();
      }
   }

   private void initLogicManager()
   {
      Logger.log("AppApplication", "initWorksMainThread start");
      logicManager = LogicManager.getInstance(getApplicationContext());
      //如果已有屏幕信息
      if (ConfigManager.getScreenW() != 0) {
         logicManager.startService();
      }
   }

   /**
    * 在子线程中初始化日志
    */
   private void startLogInitThread()
   {
      new LogInitThread(this).start();
   }

   public void initMainThreadState()
   {
      mainHandler = new Handler();
      mainThreadId = Process.myTid();
      instance = this;
   }

   private void loadNativeLibraries()
   {
      Logger.log("AppApplication", " loadCordLib, start");
      // The aec, resample and ns libraries load only on API 17 and later, and ns only when
      // AudioTaskDealer.enabled is true. LogOut runs after its library is loaded because it is a
      // native call. The h264 decoder always loads.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         System.loadLibrary("zjaec");
         Zaec.getInstance().LogOut(StoragePaths.isDebug ? 1 : 0);
         Logger.log("AppApplication", " loadCordLib, aec loaded");
         System.loadLibrary("zjresample");
         Logger.log("AppApplication", " loadCordLib, resample loaded");
         if (AudioTaskDealer.enabled) {
            System.loadLibrary("zjwebrtcns");
            Logger.log("AppApplication", " loadCordLib, ns loaded");
         }
      }

      System.loadLibrary("h264decodejni");
      Logger.log("AppApplication", " loadCordLib, h264dec");
   }
}
