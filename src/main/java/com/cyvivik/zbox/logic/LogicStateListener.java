/*
 * Turns each service state callback into its own runnable and posts it to logicManager.handler,
 * which runs on the main looper. Callbacks may arrive on any thread, but they are handled on the
 * UI thread in the order they were posted. Each runnable receives this listener so it can reach
 * the manager.
 */
package com.cyvivik.zbox.logic;

import com.cyvivik.zbox.uptservice.StateManager;

/**
 * 将服务端的状态回调转发到主线程
 */
class LogicStateListener
        implements StateManager.LinkStateListener
{
   final LogicManager logicManager;

   LogicStateListener(LogicManager logicManager)
   {
      this.logicManager = logicManager;
   }

   @Override
   public void onUsbDetached()
   {
      // post returns at once, so the service's calling thread never waits for UI handling.
      logicManager.handler.post(new UsbDetachedDispatch(this));
   }

   @Override
   public void onUsbAttached()
   {
      logicManager.handler.post(new UsbAttachedDispatch(this));
   }

   @Override
   public void onUsbInited()
   {
      logicManager.handler.post(new UsbInitedDispatch(this));
   }

   @Override
   public void onPhoneLinking()
   {
      logicManager.handler.post(new PhoneLinkingDispatch(this));
   }

   @Override
   public void onPhoneLinked()
   {
      logicManager.handler.post(new PhoneLinkedDispatch(this));
   }

   @Override
   public void onShowVideo()
   {
      logicManager.handler.post(new ShowVideoDispatch(this));
   }

   @Override
   public void onVideoDataStop()
   {
      logicManager.handler.post(new VideoDataStopDispatch(this));
   }

   @Override
   public void onCarlifeNotInstalled()
   {
      logicManager.handler.post(new CarlifeNotInstalledDispatch(this));
   }

   @Override
   public void onAndroidAutoNotInstalled()
   {
      logicManager.handler.post(new AndroidAutoNotInstalledDispatch(this));
   }

   @Override
   public void onBackgroundNotice()
   {
      logicManager.handler.post(new BackgroundNoticeDispatch(this));
   }

   @Override
   public void onPhoneDisconnected()
   {
      logicManager.handler.post(new PhoneDisconnectedDispatch(this));
   }

   @Override
   public void onZboxMatchResult(boolean matched)
   {
      // The matched value is captured when the runnable is created, so later results cannot change
      // it.
      logicManager.handler.post(new ZboxMatchResultDispatch(this, matched));
   }
}
