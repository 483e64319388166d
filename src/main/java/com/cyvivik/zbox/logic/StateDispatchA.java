package com.cyvivik.zbox.logic;

class StateDispatchA implements Runnable
{
   final LogicStateListener listener;

   StateDispatchA(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onUsbDetached();
      }
   }
}
