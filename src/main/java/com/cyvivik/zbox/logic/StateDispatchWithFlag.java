package com.cyvivik.zbox.logic;

class StateDispatchWithFlag implements Runnable
{
   final LogicStateListener listener;
   final boolean show;

   StateDispatchWithFlag(LogicStateListener listener, boolean show)
   {
      this.listener = listener;
      this.show = show;

   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onZboxMatchResult(show);
      }
   }
}
