package com.renbezo.contaxt;

import android.app.Application;

import com.renbezo.contaxt.controller.ConnectionChangeReceiver;
import com.renbezo.contaxt.controller.DataController;

/**
 * Loads the stored session and reads the network state once at process start, before any screen
 * runs.
 */
public class ContaxtApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		DataController.init(this);
		ConnectionChangeReceiver.getNetworkState(this);
	}

}
