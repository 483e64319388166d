package com.cyvivik.zbox.logic;

class StateDispatchG implements Runnable
{
   final LogicStateListener listener;

   StateDispatchG(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onVideoDataStop();
      }
   }
}
