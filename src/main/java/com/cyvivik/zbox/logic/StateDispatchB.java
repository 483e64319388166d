package com.cyvivik.zbox.logic;

class StateDispatchB implements Runnable
{
   final LogicStateListener listener;

   StateDispatchB(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onUsbAttached();
      }
   }
}
