package com.bellenix.io;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bellenix.trirrelay.Bluemd;

/**
 * Holds the ATService obtained from the binder while bound and drops it on disconnect; isRunning()
 * reports false when unbound and when the service call throws.
 */
public class ATServiceConnection implements ServiceConnection {
	Bluemd openWnn = null;
	private ATService service = null;

	public ATServiceConnection(Bluemd openWnn) {
		this.openWnn = openWnn;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast expects an ATService.ATServiceBinder; any other binder type throws
		// ClassCastException.
		this.service = ((ATService.ATServiceBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.service = null;
	}

	public ATService getService() {
		return service;
	}

	public boolean isRunning() {
		boolean bool = false;
		try {
			if (this.service != null)
				bool = this.service.isRunning();
		} catch (Exception e) {

		}
		return bool;
	}
}
