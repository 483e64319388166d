package com.cyvivik.zbox.logic;

class StateDispatchH implements Runnable
{
   final LogicStateListener listener;

   StateDispatchH(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onCarlifeNotInstalled();
      }
   }
}
