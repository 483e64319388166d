package com.cyvivik.zbox.logic;

class StateDispatchD implements Runnable
{
   final LogicStateListener listener;

   StateDispatchD(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onPhoneLinking();
      }
   }
}
