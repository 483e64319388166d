package com.cyvivik.zbox.logic;

class StateDispatchE implements Runnable
{
   final LogicStateListener listener;

   StateDispatchE(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onPhoneLinked();
      }
   }
}
