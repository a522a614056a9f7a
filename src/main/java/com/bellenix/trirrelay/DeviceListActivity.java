/*
 * Shows each bonded Bluetooth device as a two-line row of name and address. Tapping a row finishes
 * with RESULT_OK and an intent carrying that device's address and name. Leaving with back gives
 * the caller RESULT_CANCELED and no intent instead.
 */
package com.bellenix.trirrelay;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired devices; picking one returns its address and name to Bluemd.
 */
public class DeviceListActivity extends ListActivity {
	/**
	 * This is the extra key for the chosen address; the name travels under Bluemd.DEVICE_NAME.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> names = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		// Only bonded devices are listed, and no discovery is started, so an unpaired board never
		// appears.
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter()
				.getBondedDevices()) {
			devices.add(device);
			names.add(device.getName() + "\n" + device.getAddress());
		}
		setListAdapter(names);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes devices directly because the rows and devices were added in the
		// same loop, in the same order.
		BluetoothDevice device = devices.get(position);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(Bluemd.DEVICE_NAME, device.getName());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
