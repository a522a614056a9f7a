/*
 * Keeps the board connection for the app: Bluemd binds and gets this very instance back through
 * ATServiceBinder, then calls startService with an address, Send with commands and stopService to
 * cancel. The connectThread field stays null until a non-empty address arrives, and until then
 * Send and stopService do nothing. The device is looked up on the default adapter from that
 * address.
 */
package com.bellenix.io;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.bellenix.command.ATCommandOutput;
import com.bellenix.config.ATConfig;
import com.bellenix.trirrelay.Bluemd;

/**
 * Holds the connection to the board: one ATConnectThread at a time.
 */
public class ATService extends Service {
	private final IBinder binder = new ATServiceBinder();
	ATConnectThread connectThread = null;
	private BluetoothDevice dev = null;

	public class ATServiceBinder extends Binder {
		public ATService getService() {
			return ATService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * An empty address only starts the service; any other is remembered under "address" in the
	 * "device" preferences and connected to.
	 */
	public void startService(Bluemd openWnn, String address, Handler handler) {
		openWnn.startService(new Intent(openWnn, ATService.class));
		if (address == null || address.equals("")) {
			return;
		}
		openWnn.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
				.putString("address", address).commit();
		dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// The thread is handed ATConfig's full command list, not the settings-filtered list that
		// ATConfigActivity builds.
		connectThread = new ATConnectThread(dev, ATConfig.getCommands(),
				openWnn, this, handler);
		connectThread.start();
	}

	public void stopService() {
		if (connectThread != null) {
			connectThread.cancel();
		}
	}

	public boolean isRunning() {
		// This is true from start until the thread's run returns. stopService only calls cancel
		// and leaves the field set, so this can stay true briefly after a stop.
		return connectThread != null && connectThread.isAlive();
	}

	public void Send(ATCommandOutput cmd) {
		// A command sent before any connection is dropped without notice.
		if (connectThread != null) {
			connectThread.Sends(cmd);
		}
	}

	/**
	 * dev is null until startService has been given a non-empty address, so both getters are only
	 * usable after that.
	 */
	public String getDevname() {
		return dev.getName();
	}

	public String getDevAddress() {
		return dev.getAddress();
	}
}
