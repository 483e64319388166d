package com.cyvivik.zbox.logic;

import com.cyvivik.zbox.uptservice.StateManager;

/**
 * 将服务端的状态回调转发到主线程
 */
class LogicStateListener
        implements StateManager.StateListener2
{
   final LogicManager logicManager;

   LogicStateListener(LogicManager logicManager)
   {
      this.logicManager = logicManager;
   }

   @Override
   public void onUsbDetached()
   {
      logicManager.handler.post(new StateDispatchA(this));
   }

   @Override
   public void onUsbAttached()
   {
      logicManager.handler.post(new StateDispatchB(this));
   }

   @Override
   public void onUsbInited()
   {
      logicManager.handler.post(new StateDispatchC(this));
   }

   @Override
   public void onPhoneLinking()
   {
      logicManager.handler.post(new StateDispatchD(this));
   }

   @Override
   public void onPhoneLinked()
   {
      logicManager.handler.post(new StateDispatchE(this));
   }

   @Override
   public void onShowVideo()
   {
      logicManager.handler.post(new StateDispatchF(this));
   }

   @Override
   public void onVideoDataStop()
   {
      logicManager.handler.post(new StateDispatchG(this));
   }

   @Override
   public void onCarlifeNotInstalled()
   {
      logicManager.handler.post(new StateDispatchH(this));
   }

   @Override
   public void onAndroidAutoNotInstalled()
   {
      logicManager.handler.post(new StateDispatchI(this));
   }

   @Override
   public void onBackgroundNotice()
   {
      logicManager.handler.post(new StateDispatchJ(this));
   }

   @Override
   public void onPhoneDisconnected()
   {
      logicManager.handler.post(new StateDispatchK(this));
   }

   @Override
   public void onZboxMatchResult(boolean providerAvailable)
   {
      logicManager.handler.post(new StateDispatchWithFlag(this, providerAvailable));
   }
}
