/*
 * When run, calls onUsbInited on the logic manager's state listener, looked up at run time, and
 * skips the call if it is null.
 */
package com.cyvivik.zbox.logic;

class UsbInitedDispatch implements Runnable
{
   final LogicStateListener listener;

   UsbInitedDispatch(LogicStateListener listener)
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
