package com.cyvivik.zbox.logic;

class StateDispatchK implements Runnable
{
   final LogicStateListener listener;

   StateDispatchK(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onPhoneDisconnected();
      }
   }
}
