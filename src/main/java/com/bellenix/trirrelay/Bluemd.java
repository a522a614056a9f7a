/*
 * Controls an eight-relay board over Bluetooth through ATService, which is bound via
 * ATServiceConnection and reports back through mHandlerBT. The connect menu opens
 * DeviceListActivity, and its result, once a name is saved or found in preferences, goes to
 * live(address), which (re)starts the service with this activity's handler. Relay buttons and the
 * mode checkbox send commands through liveData, which also starts the service when it is not
 * running. Each handler message 102 carries one byte. In data mode that byte sets the checkbox;
 * otherwise bytes are read in a four-byte cycle kept in count. onStop posts an ongoing
 * notification, and onResume, onDestroy and exitApp cancel it.
 */
package com.bellenix.trirrelay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenix.command.ATCommandOutput;
import com.bellenix.io.ATService;
import com.bellenix.io.ATServiceConnection;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Bluemd extends Activity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Extra key for the chosen device's name in the result intent that onActivityResult reads.
	 */
	public static final String DEVICE_NAME = "device_name";
	/**
	 * Private preferences file that maps a device address to the name the user typed for it; read
	 * by onActivityResult and Getname.
	 */
	public final static String PREFS_NAME = "MyPrefsFile";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Both request codes are told apart in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * After onCreate this refers to the right-hand title text; the handler writes the connection
	 * state into it.
	 */
	private static TextView mTitle;
	
	private ATServiceConnection serviceConn = null;
	private Intent serviceIntent = null;
	private MenuItem mMenuItemConnect;
	/**
	 * Relay states decoded from the first byte of each four-byte cycle; onClick uses them to pick
	 * which of two commands a relay button sends.
	 */
	private boolean[] RelayBools = new boolean[8];

	/**
	 * Toggled by onTempSwitch; chosen only when the next temperature pair arrives, not applied to
	 * the value already shown.
	 */
	private boolean isCtemp = true;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Set while the system enable-Bluetooth request is pending so onResume does not launch it
	 * again; cleared in onStart.
	 */
	private boolean mEnablingBT = false;
	private String mConnectedDeviceName = null;
	/**
	 * Becomes 1 only on connection state 3 and returns to 0 on states 0, 1 and 2.
	 */
	int connectFlag = 0;
	/**
	 * Starts true; handler messages 104 and 110 switch it, and it decides how each 102 byte is
	 * read.
	 */
	private boolean isModeData = true;
	private SharedPreferences userInfo;
	private SharedPreferences preferences;
	private NotificationManager notificationManager;
	private Notification notification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ac_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Built once here and posted from onStop each time the activity stops.
		notification = new Notification(R.drawable.logo, "",
				System.currentTimeMillis());

		mTitle = (TextView) findViewById(R.id.title_left_text);
		// mTitle first fills the left title text and is then reassigned, so later status text goes
		// to the right one.
		mTitle.setText("TinySine Electronics");
		mTitle = (TextView) findViewById(R.id.title_right_text);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the service is neither bound nor started, and no views are wired, so
		// serviceConn stays null.
		if (mBluetoothAdapter == null) {
			finishDialogNoBluetooth();
		} else {
			serviceIntent = new Intent(this, ATService.class);
			serviceConn = new ATServiceConnection(this);
			// The only binding; onDestroy unbinds it.
			bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
			relays = new Button[8];
			relays[0] = (Button) this.findViewById(R.id.relay1);
			relays[1] = (Button) this.findViewById(R.id.relay2);
			relays[2] = (Button) this.findViewById(R.id.relay3);
			relays[3] = (Button) this.findViewById(R.id.relay4);
			relays[4] = (Button) this.findViewById(R.id.relay5);
			relays[5] = (Button) this.findViewById(R.id.relay6);
			relays[6] = (Button) this.findViewById(R.id.relay7);
			relays[7] = (Button) this.findViewById(R.id.relay8);
			cbs = new TextView[8];
			cbs[0] = (TextView) this.findViewById(R.id.cb1);
			cbs[1] = (TextView) this.findViewById(R.id.cb2);
			cbs[2] = (TextView) this.findViewById(R.id.cb3);
			cbs[3] = (TextView) this.findViewById(R.id.cb4);
			cbs[4] = (TextView) this.findViewById(R.id.cb5);
			cbs[5] = (TextView) this.findViewById(R.id.cb6);
			cbs[6] = (TextView) this.findViewById(R.id.cb7);
			cbs[7] = (TextView) this.findViewById(R.id.cb8);
			tv_temp = (TextView) this.findViewById(R.id.temp);
			cb_mode = (CheckBox) this.findViewById(R.id.cb_mode);
			// setChecked calls from the handler also fire this listener whenever the state
			// actually changes, so a reply can send a command back.
			cb_mode.setOnCheckedChangeListener(this);
		}
	}

	private CheckBox cb_mode;
	private Button[] relays;
	private TextView tv_temp;
	private TextView[] cbs;

	void loadUserInfo() {
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Override
	public void onStart() {
		super.onStart();
		mEnablingBT = false;
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		notificationManager.cancelAll();

		if (!mEnablingBT) {
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				mEnablingBT = true;
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
		}
		loadUserInfo();
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
	 */
	public void finishDialogNoBluetooth() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_dialog_no_bt)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.app_name).setCancelable(false)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		// Kept so connection states 0 and 1 can reset its icon and title.
		mMenuItemConnect = menu.getItem(0);

		if (connectFlag == 1) {
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;

		switch (item.getItemId()) {
		case R.id.connect: {
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			break;
		}
		case R.id.preferences: {
			// Stops the connection here, and message 103 then runs cancel again and exits the app.
			notificationManager.cancelAll();
			cancel();
			mHandlerBT.sendEmptyMessage(103);
			break;
		}
		default: {
			retValue = false;
			break;
		}
		}
		return retValue;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		loadUserInfo();

		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				final String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				final BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				mConnectedDeviceName = data.getExtras().getString(DEVICE_NAME);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				final EditText input = new EditText(this);
				builder.setTitle("设备名称");
				builder.setMessage("请输入设备名称");
				input.setText(device.getName());
				builder.setView(input);
				// An address that already has a saved name skips the naming dialog and connects at
				// once.
				if (preferences.getString(device.getAddress(), null) != null) {
					live(address);
					return;
				}
				// The typed name is stored under the address, so Getname shows it on later
				// connections and this prompt is skipped next time.
				builder.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mConnectedDeviceName = input.getText()
										.toString();
								preferences
										.edit()
										.putString(address,
												mConnectedDeviceName).commit();
								live(address);
							}
						});
				builder.create().show();
			}
			break;
		case REQUEST_ENABLE_BT:
			// Bluetooth still off after the enable request, for example because the user declined,
			// ends the activity through the dialog.
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				finishDialogNoBluetooth();
			}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without a Bluetooth adapter nothing was bound or started.
		if (serviceConn != null) {
			cancel();
			unbindService(serviceConn);
		}
		notificationManager.cancelAll();
	}

	/**
	 * Turns one byte into its binary digits with no leading zeros; null in gives null. For example
	 * 0x05 gives "101" and (byte) 0xFF gives "11111111", so the result holds 1 to 8 characters.
	 */
	public synchronized String bytesToHexToBinaryString(Byte b) {
		StringBuilder sb = new StringBuilder("");
		if (b == null) {
			return null;
		}

		// The mask drops sign extension, so negative bytes map to 128..255.
		int v = b & 0xFF;
		String hv = Integer.toHexString(v);
		if (hv.length() < 2) {
			sb.append(0);
		}
		sb.append(hv);

		int iData = Integer.parseInt(sb.toString(), 16);
		sb.delete(0, sb.length());
		sb.append(Integer.toBinaryString(iData));
		return sb.toString();
	}

	/**
	 * Sends cmd only when the service is already running; otherwise this call only starts a
	 * connection. With no stored "address" it opens the device picker, and with one it connects to
	 * that address.
	 */
	public void liveData(ATCommandOutput cmd) {
		if (!serviceConn.isRunning()) {
			SharedPreferences sharedPreferences = getSharedPreferences("device",
					Context.MODE_PRIVATE);
			String address = sharedPreferences.getString("address", "not");
			// "not" is the default that marks that no address was saved under "device".
			if (address.equals("not")) {
				serviceConn.getService().startService(this, "", mHandlerBT);
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				serviceConn.getService().startService(this, "", mHandlerBT);
				mBluetoothAdapter.getRemoteDevice(address);
				live(address);
			}
		} else {
			serviceConn.getService().Send(cmd);
		}
	}

	public void live(String address) {
		// A running connection is stopped first, so each call ends with exactly one session on the
		// given address, reporting to mHandlerBT.
		if (serviceConn.isRunning()) {
			serviceConn.getService().stopService();
			serviceConn.getService().startService(this, address, mHandlerBT);
		} else {
			serviceConn.getService().startService(this, address, mHandlerBT);
		}
	}

	public String getDevname() {
		if (serviceConn.isRunning()) {
			return serviceConn.getService().getDevname();
		} else {
			// The text "null" stands for no running connection, not a null reference.
			return "null";
		}
	}

	/**
	 * Prefers the name saved in preferences for the connected address and falls back to the
	 * device's own name; used in the connected title.
	 */
	public String Getname() {
		if (serviceConn.isRunning()) {
			String name = preferences.getString(serviceConn.getService()
					.getDevAddress(), null);
			if (name == null) {
				name = serviceConn.getService().getDevname();
			}
			return name;
		} else {
			return "null";
		}
	}

	/**
	 * Stops the started service and any running connection, then updates the title and flag
	 * through the handler.
	 */
	public void cancel() {
		stopService(serviceIntent);
		if (serviceConn.isRunning()) {
			serviceConn.getService().stopService();
		}
		// arg1 0 resets the title to not connected and clears connectFlag through case 101.
		mHandlerBT.obtainMessage(101, 0, -1).sendToTarget();
	}

	/**
	 * Each relay button sends the first of its two codes when the relay was last reported on and
	 * the second when it was reported off. RelayBools only changes when the device reports back.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relay1:
			if (RelayBools[0]) {
				liveData(new ATCommandOutput("6F", "", ""));
			} else {
				liveData(new ATCommandOutput("65", "", ""));
			}
			break;
		case R.id.relay2:
			if (RelayBools[1]) {
				liveData(new ATCommandOutput("70", "", ""));
			} else {
				liveData(new ATCommandOutput("66", "", ""));
			}
			break;
		case R.id.relay3:
			if (RelayBools[2]) {
				liveData(new ATCommandOutput("71", "", ""));
			} else {
				liveData(new ATCommandOutput("67", "", ""));
			}
			break;
		case R.id.relay4:
			if (RelayBools[3]) {
				liveData(new ATCommandOutput("72", "", ""));
			} else {
				liveData(new ATCommandOutput("68", "", ""));
			}
			break;
		case R.id.relay5:
			if (RelayBools[4]) {
				liveData(new ATCommandOutput("73", "", ""));
			} else {
				liveData(new ATCommandOutput("69", "", ""));
			}
			break;
		case R.id.relay6:
			if (RelayBools[5]) {
				liveData(new ATCommandOutput("74", "", ""));
			} else {
				liveData(new ATCommandOutput("6A", "", ""));
			}
			break;
		case R.id.relay7:
			if (RelayBools[6]) {
				liveData(new ATCommandOutput("75", "", ""));
			} else {
				liveData(new ATCommandOutput("6B", "", ""));
			}
			break;
		case R.id.relay8:
			if (RelayBools[7]) {
				liveData(new ATCommandOutput("76", "", ""));
			} else {
				liveData(new ATCommandOutput("6C", "", ""));
			}
			break;
		}
	}

	/**
	 * Puts the lowest bit first so that index i matches relay or input i; for example "110"
	 * becomes "011".
	 */
	public static String reverse(String s) {
		String temp = "";
		for (int i = s.length() - 1; i > -1; i--)
			temp += String.valueOf(s.charAt(i));
		return temp;
	}

	/**
	 * Receives all service messages on the thread that created it and is the only place relay,
	 * input, temperature and title views are updated.
	 */
	private final Handler mHandlerBT = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Prints the eight relay states to standard output.
			case 1:
				for (int i = 0; i < 8; i++) {
					System.out.println(RelayBools[i]);
				}
				break;

			case 101:
				// arg1 is the connection state: 0 and 1 mean not connected, 2 connecting, 3
				// connected.
				switch (msg.arg1) {
				case 0:
				case 1:
					if (mMenuItemConnect != null) {
						mMenuItemConnect
								.setIcon(android.R.drawable.ic_menu_search);
						mMenuItemConnect.setTitle(R.string.connect);
					}
					mTitle.setText(R.string.title_not_connected);
					connectFlag = 0;
					break;
				case 2:
					mTitle.setText(R.string.title_connecting);
					connectFlag = 0;
					break;
				case 3:
					mTitle.setText(R.string.title_connected_to);
					mTitle.append(Getname());
					connectFlag = 1;
					break;
				}
				break;
			case 102: {
				// In data mode a byte of 65 unchecks the mode box and any other value checks it.
				// count is reset so the next cycle starts at its first byte.
				if (isModeData) {
					Log.e("tag", "--->" + msg.arg2);
					if (msg.arg2 == 65) {
						cb_mode.setChecked(false);
					} else {
						cb_mode.setChecked(true);
					}
					count = 0;
				} else {
					// The device reports relay states, input states and the
					// temperature (MSB, then LSB) as consecutive bytes.
					if (count == 0) {
						// count moves 0 → 1 → 2 → 3 → 0, one step per byte.
						count = 1;
						String buffer = bytesToHexToBinaryString((byte) msg.arg2);

						if (buffer != null) {
							String tmp;
							int strLen = buffer.length();

							tmp = reverse(buffer);
							// For byte 0x05: "101" reversed is "101", so relays 0 and 2 are set on
							// and relay 1 off. The next loop clears the high bits that
							// toBinaryString dropped.
							for (int i = 0; i < strLen; i++) {
								if ("1".equals(tmp.substring(i, i + 1)))
									RelayBools[i] = true;
								else
									RelayBools[i] = false;
							}
							for (int i = strLen; i < 8; i++) {
								RelayBools[i] = false;
							}
							// Relays 0 and 4 use the left images, 3 and 7 the right ones, and the
							// rest the middle ones.
							if (RelayBools[0]) {
								relays[0]
										.setBackgroundResource(R.drawable.btn_left_pressed);
							} else {
								relays[0]
										.setBackgroundResource(R.drawable.btn_left_normal);
							}
							if (RelayBools[1]) {
								relays[1]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[1]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}
							if (RelayBools[2]) {
								relays[2]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[2]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}
							if (RelayBools[3]) {
								relays[3]
										.setBackgroundResource(R.drawable.btn_right_pressed);
							} else {
								relays[3]
										.setBackgroundResource(R.drawable.btn_right_nromal);
							}

							if (RelayBools[4]) {
								relays[4]
										.setBackgroundResource(R.drawable.btn_left_pressed);
							} else {
								relays[4]
										.setBackgroundResource(R.drawable.btn_left_normal);
							}
							if (RelayBools[5]) {
								relays[5]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[5]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}
							if (RelayBools[6]) {
								relays[6]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[6]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}
							if (RelayBools[7]) {
								relays[7]
										.setBackgroundResource(R.drawable.btn_right_pressed);
							} else {
								relays[7]
										.setBackgroundResource(R.drawable.btn_right_nromal);
							}
						}
						break;
					} else if (count == 1) {
						count = 2;
						String buffer = bytesToHexToBinaryString((byte) msg.arg2);
						if (buffer != null) {
							String tmp;
							int strLen = buffer.length();

							tmp = reverse(buffer);
							// Same bit order as the relay byte, but shown as the selected state of
							// the eight input views.
							for (int i = 0; i < strLen; i++) {
								if ("1".equals(tmp.substring(i, i + 1))) {
									cbs[i].setSelected(true);
								} else {
									cbs[i].setSelected(false);
								}
							}
							for (int i = strLen; i < 8; i++) {
								cbs[i].setSelected(false);
							}
						}
						break;
					} else if (count == 2) {
						// Kept across handler calls until the following byte arrives.
						msb = msg.arg2;
						count = 3;
						break;
					} else if (count == 3) {
						double temp;
						int lsb = msg.arg2;
						count = 0;
						// An all-zero pair is shown as "NC" instead of a temperature.
						if (msb == 0 && lsb == 0) {
							tv_temp.setText("NC");
							break;
						}
						// Raw reading is (msb * 256 + lsb) / 16, e.g. msb 1 and lsb 144 give 400 /
						// 16 = 25.0, shown as "25.00℃", or 9 * 25.0 / 5 + 32 = 77.0, shown as
						// "77.00℉". "#.00" drops the leading zero below 1, so 0.5 shows as ".50".
						temp = (double) (msb * 256 + lsb) / 16;
						DecimalFormat df = new DecimalFormat("#.00");
						if (isCtemp) {
							tv_temp.setText(df.format(temp)
									+ "℃");
						} else {
							temp = 9 * temp / 5 + 32;
							tv_temp.setText(df.format(temp)
									+ "℉");
						}
					}
				}
			}
				break;
			case 104:
				// Messages 104 and 110 switch between reading bytes as a mode reply or as the
				// four-byte cycle.
				isModeData = true;
				break;
			case 110:
				isModeData = false;
				break;
			case 103:
				// Reached from the back-key dialog and from the preferences menu item.
				cancel();
				exitApp();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Position within the four-byte cycle; msb holds the first temperature byte until the second
	 * arrives.
	 */
	private int count = 0;
	private int msb = 0;

	public ArrayList<Byte> tmpBuffer = new ArrayList<Byte>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity closes only through Yes. Yes stops the
		// connection and posts 103 after 600 ms, which stops it again and exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回健弹出你是否真要退出.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you exit program?")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									notificationManager.cancelAll();
									cancel();
									Message message = new Message();
									message.what = 103;
									mHandlerBT.sendMessageDelayed(message,
											600);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {

		notificationManager.cancelAll();
		// Ongoing, so the user cannot swipe it away. Tapping it opens FinishActivity, which closes
		// itself at once. The id R.drawable.logo is the one the cancelAll calls clear.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(this, FinishActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, "TSIR Bluetooth",
				"TSIR Bluetooth", contentIntent);
		notificationManager.notify(R.drawable.logo, notification);

		super.onStop();
	}

	public void exitApp() {
		notificationManager.cancelAll();
		// Above API 7 the activity just finishes; older systems restart the package through
		// ActivityManager instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {// 这里我对版本SDK大于7的系统进行不同的处理
			finish();
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	public static boolean dateCompare(Date dat1, Date dat2) {
		boolean dateCompareFlag = true;
		// Date.compareTo returns 1 only when dat2 is later, so the result is true just in that
		// case.
		if (dat2.compareTo(dat1) != 1) {
			dateCompareFlag = false;
		}
		return dateCompareFlag;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			liveData(new ATCommandOutput("42", "", ""));
		} else {
			liveData(new ATCommandOutput("41", "", ""));
		}
	}

	public void onTempSwitch(View v) {
		isCtemp = !isCtemp;
	}
}
