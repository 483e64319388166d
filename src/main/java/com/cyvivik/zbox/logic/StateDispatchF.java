package com.cyvivik.zbox.logic;

class StateDispatchF implements Runnable
{
   final LogicStateListener listener;

   StateDispatchF(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onShowVideo();
      }
   }
}
