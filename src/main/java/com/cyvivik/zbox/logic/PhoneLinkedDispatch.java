/*
 * When run, calls onPhoneLinked on the logic manager's state listener, looked up at run time, and
 * skips the call if that listener is null.
 */
package com.cyvivik.zbox.logic;

class PhoneLinkedDispatch implements Runnable
{
   final LogicStateListener listener;

   PhoneLinkedDispatch(LogicStateListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onPhoneLinked();
      }
   }
}
