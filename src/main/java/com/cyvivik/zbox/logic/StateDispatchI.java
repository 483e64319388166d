package com.cyvivik.zbox.logic;

class StateDispatchI implements Runnable
{
   final LogicStateListener listener;

   StateDispatchI(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onAndroidAutoNotInstalled();
      }
   }
}
