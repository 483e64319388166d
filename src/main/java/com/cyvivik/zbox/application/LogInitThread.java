/*
 * Runs Logger.initInBackground on a separate thread, which AppApplication.onCreate starts once at
 * the end of startup.
 */
package com.cyvivik.zbox.application;

import com.obsalix.commonlib.utils.log.Logger;

class LogInitThread
        extends Thread
{
   final AppApplication appApplication;

   LogInitThread(AppApplication appApplication)
   {
      super();
      this.appApplication = appApplication;
   }

   @Override
   public void run()
   {
      Logger.initInBackground();
   }
}
