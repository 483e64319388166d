package com.cyvivik.zbox.logic;

class StateDispatchC implements Runnable
{
   final LogicStateListener listener;

   StateDispatchC(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onUsbInited();
      }
   }
}
