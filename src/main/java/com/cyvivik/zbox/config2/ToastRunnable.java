/*
 * Runnable that shows its message as a long toast through the application context, meant to be
 * posted to a main-thread handler.
 */
package com.cyvivik.zbox.config2;

import android.widget.Toast;

import com.cyvivik.zbox.application.AppApplication;
import com.obsalix.commonlib.utils.ContextUtils;

public class ToastRunnable implements Runnable {
	final String message;

	public ToastRunnable(String message) {
		this.message = message;
	}

	@Override
	public void run() {
        ContextUtils.showToast(AppApplication.getInstance(),
                message, Toast.LENGTH_LONG);
	}
}
