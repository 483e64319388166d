package com.cyvivik.zbox.logic;

class StateDispatchJ implements Runnable
{
   final LogicStateListener listener;

   StateDispatchJ(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onBackgroundNotice();
      }
   }
}
