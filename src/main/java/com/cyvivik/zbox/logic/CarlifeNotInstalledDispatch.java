/*
 * When run, calls onCarlifeNotInstalled on the logic manager's state listener, read at run time,
 * and does nothing if that listener is null.
 */
package com.cyvivik.zbox.logic;

class CarlifeNotInstalledDispatch implements Runnable
{
   final LogicStateListener listener;

   CarlifeNotInstalledDispatch(LogicStateListener listener)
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
