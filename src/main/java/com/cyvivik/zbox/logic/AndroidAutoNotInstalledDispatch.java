/*
 * When run, calls onAndroidAutoNotInstalled on the logic manager's state listener, read at run
 * time, and does nothing if that listener is null.
 */
package com.cyvivik.zbox.logic;

class AndroidAutoNotInstalledDispatch implements Runnable
{
   final LogicStateListener listener;

   AndroidAutoNotInstalledDispatch(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onAndroidAutoNotInstalled();
      }
   }
}
