/*
 * When run, calls onShowVideo on the logic manager's state listener, looked up at run time, and
 * skips the call if it is null.
 */
package com.cyvivik.zbox.logic;

class ShowVideoDispatch implements Runnable
{
   final LogicStateListener listener;

   ShowVideoDispatch(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onShowVideo();
      }
   }
}
