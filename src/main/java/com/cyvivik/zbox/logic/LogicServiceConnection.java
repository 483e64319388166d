/*
 * Receives the bind result for UPTDataService, takes its StateManager as the manager's remote and
 * registers the forwarding listener, so forwarded calls start working from this point.
 */
package com.cyvivik.zbox.logic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvivik.zbox.uptservice.UPTDataService;
import com.obsalix.commonlib.utils.log.Logger;

class LogicServiceConnection
        implements ServiceConnection
{
   final LogicManager logicManager;

   LogicServiceConnection(LogicManager logicManager)
   {
      this.logicManager = logicManager;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service)
   {
      Logger.log("LogicManager", "onServiceConnected...");
      // The cast requires the service's in-process LocalBinder; a binder of any other type would
      // throw ClassCastException.
      UPTDataService.LocalBinder binder = (UPTDataService.LocalBinder) service;
      logicManager.remote = binder.getStateManager();
      logicManager.remote.setListener(logicManager.logicStateListener);
   }

   @Override
   public void onServiceDisconnected(ComponentName name)
   {

   }
}
