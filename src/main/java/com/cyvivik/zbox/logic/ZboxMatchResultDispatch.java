/*
 * Carries matched from construction to run, then passes it to onZboxMatchResult on the logic
 * manager's state listener, which is looked up at run time and skipped when null.
 */
package com.cyvivik.zbox.logic;

class ZboxMatchResultDispatch implements Runnable
{
   final LogicStateListener listener;
   final boolean matched;

   ZboxMatchResultDispatch(LogicStateListener listener, boolean matched)
   {
      this.listener = listener;
      this.matched = matched;

   }

   @Override
   public void run()
   {
      if (listener.logicManager.stateListener != null) {
         listener.logicManager.stateListener.onZboxMatchResult(matched);
      }
   }
}
