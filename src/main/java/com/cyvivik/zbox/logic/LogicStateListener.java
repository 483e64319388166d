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
   public void onServiceReady()
   {
      logicManager.handler.post(new StateDispatchA(this));
   }

   @Override
   public void onDeviceConnected()
   {
      logicManager.handler.post(new StateDispatchB(this));
   }

   @Override
   public void onDeviceDisconnected()
   {
      logicManager.handler.post(new StateDispatchC(this));
   }

   @Override
   public void onSessionStarted()
   {
      logicManager.handler.post(new StateDispatchD(this));
   }

   @Override
   public void onSessionStopped()
   {
      logicManager.handler.post(new StateDispatchE(this));
   }

   @Override
   public void onVideoStarted()
   {
      logicManager.handler.post(new StateDispatchF(this));
   }

   @Override
   public void onVideoStopped()
   {
      logicManager.handler.post(new StateDispatchG(this));
   }

   @Override
   public void onAudioStarted()
   {
      logicManager.handler.post(new StateDispatchH(this));
   }

   @Override
   public void onAudioStopped()
   {
      logicManager.handler.post(new StateDispatchI(this));
   }

   @Override
   public void onUpgradeStarted()
   {
      logicManager.handler.post(new StateDispatchJ(this));
   }

   @Override
   public void onUpgradeFinished()
   {
      logicManager.handler.post(new StateDispatchK(this));
   }

   @Override
   public void onProviderAvailabilityChanged(boolean providerAvailable)
   {
      logicManager.handler.post(new StateDispatchWithFlag(this, providerAvailable));
   }
}
