/*
 * Stand-in for the phone's host part and the user's hands: launches the real Bluemd in
 * Robolectric with the relay board paired, then reads one action a line from standard input and
 * prints what the screen shows after each. Start: stubs/start [on|off|none] (Bluetooth state).
 */
package board;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenix.io.ATService;
import com.bellenix.trirrelay.Bluemd;
import com.bellenix.trirrelay.DeviceListActivity;
import com.bellenix.trirrelay.FinishActivity;
import com.bellenix.trirrelay.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RelayBoard.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The phone: Bluetooth "on", "off" or "none", the board paired, ATService's binder handed to
	 * Bluemd's bind, and Bluemd launched.
	 */
	public static ActivityController<Bluemd> launch(String bluetooth) {
		ShadowBluetoothAdapter.setIsBluetoothSupported(!bluetooth.equals("none"));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			shadowOf(adapter).setEnabled(bluetooth.equals("on"));
			BluetoothDevice board = adapter.getRemoteDevice(RelayBoard.ADDRESS);
			shadowOf(board).setName(RelayBoard.NAME);
			shadowOf(adapter).setBondedDevices(Collections.singleton(board));
		}
		Application app = RuntimeEnvironment.getApplication();
		// The service is built and created once per launch, and every bindService gets its binder
		// directly. On a phone, the system creates the service when Bluemd binds and passes onBind
		// the bind intent, not null.
		ATService service = Robolectric.buildService(ATService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ATService.class), service.onBind(null));
		return Robolectric.buildActivity(Bluemd.class).setup();
	}

	/** Lets the app run for ms: its own threads in real time, the main looper in step. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 10) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	/** Answers the activity that Bluemd last started for a result, as the user leaves it. */
	public static void answer(Bluemd bluemd, int pick) {
		IntentForResult started = shadowOf(bluemd).getNextStartedActivityForResult();
		if (started.intent.getAction() != null) {
			// The request to turn Bluetooth on: pick 1 is yes.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(pick == 1);
			shadowOf(bluemd).receiveResult(started.intent,
					pick == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			return;
		}
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
				started.intent).setup().get();
		if (pick > 0) {
			shadowOf(list.getListView()).performItemClick(pick - 1);
		} else {
			list.onBackPressed();
		}
		shadowOf(bluemd).receiveResult(started.intent, shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
	}

	@Test
	public void start() throws Exception {
		ActivityController<Bluemd> main = launch(System.getProperty("bluetooth", "on"));
		Bluemd bluemd = main.get();
		Notification notification = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		run(800);
		System.out.println(screen(bluemd));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+");
			Dialog dialog = ShadowDialog.getLatestDialog();
			System.out.println("> " + line.trim());
			try {
				switch (w[0]) {
				case "tap":
					bluemd.findViewById(id(bluemd, w[1])).performClick();
					break;
				case "menu":
					shadowOf(bluemd).clickMenuItem(id(bluemd, w[1]));
					break;
				case "back":
					bluemd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					break;
				case "pick":
					answer(bluemd, Integer.parseInt(w[1]));
					break;
				case "leave-list":
					answer(bluemd, 0);
					break;
				case "bluetooth":
					answer(bluemd, w[1].equals("yes") ? 1 : 0);
					break;
				case "type":
					((EditText) shadowOf((AlertDialog) dialog).getView())
							.setText(line.trim().substring(5));
					break;
				case "positive":
					((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
					break;
				case "negative":
					((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
					break;
				case "leave":
					main.pause().stop();
					break;
				case "return":
					main.restart().resume();
					break;
				case "notification":
					Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
					System.out.println("FinishActivity closed: " + Robolectric.buildActivity(
							FinishActivity.class, tapped).setup().get().isFinishing());
					break;
				case "input":
					int bit = 1 << (Integer.parseInt(w[1]) - 1);
					RelayBoard.inputs = w[2].equals("on") ? RelayBoard.inputs | bit : RelayBoard.inputs & ~bit;
					break;
				case "temp":
					RelayBoard.msb = Integer.parseInt(w[1]);
					RelayBoard.lsb = Integer.parseInt(w[2]);
					break;
				case "refuse":
					RelayBoard.refuse = w[1].equals("on");
					break;
				case "drop":
					RelayBoard.drop = true;
					break;
				case "wait":
					run(Long.parseLong(w[1]));
					break;
				case "png":
					View root = bluemd.getWindow().getDecorView();
					Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
							Bitmap.Config.ARGB_8888);
					root.draw(new Canvas(bitmap));
					try (FileOutputStream out = new FileOutputStream(w[1])) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					break;
				default:
					System.out.println("actions: tap ID, menu ID, back, pick N, leave-list, type TEXT,"
							+ " positive, negative, bluetooth yes|no, leave, return, notification,"
							+ " input N on|off, temp MSB LSB, refuse on|off, drop, wait MS, png FILE");
				}
			} catch (RuntimeException e) {
				System.out.println("cannot do that now: " + e);
			}
			run(800);
			// As the phone does, a finished activity is destroyed.
			if (bluemd.isFinishing() && !bluemd.isDestroyed()) {
				try {
					main.destroy();
				} catch (RuntimeException e) {
					System.out.println("crashed while closing: " + e);
				}
			}
			for (Notification posted : shadowOf((NotificationManager) bluemd
					.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications()) {
				notification = posted;
				System.out.println("notification: " + shadowOf(posted).getContentTitle());
			}
			System.out.println(screen(bluemd));
		}
	}

	static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static String screen(Bluemd a) {
		StringBuilder s = new StringBuilder("title: ");
		s.append(((TextView) a.findViewById(R.id.title_left_text)).getText()).append(" | ")
				.append(((TextView) a.findViewById(R.id.title_right_text)).getText());
		if (a.findViewById(R.id.relay1) != null) {
			s.append("\nrelays:");
			for (int i = 1; i <= 8; i++) {
				View relay = a.findViewById(id(a, "relay" + i));
				int bg = shadowOf(relay.getBackground()).getCreatedFromResId();
				s.append(a.getResources().getResourceEntryName(bg).contains("pressed") ? " on" : " off");
			}
			s.append("\ninputs:");
			for (int i = 1; i <= 8; i++) {
				s.append(a.findViewById(id(a, "cb" + i)).isSelected() ? " on" : " off");
			}
			s.append("\ntemperature: ").append(((TextView) a.findViewById(R.id.temp)).getText())
					.append("\nmode: ").append(((CheckBox) a.findViewById(R.id.cb_mode))
					.isChecked() ? "checked" : "unchecked");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			s.append("\ndialog: ").append(shadowOf((AlertDialog) dialog).getMessage());
		}
		return s.append("\nclosed: ").append(a.isFinishing() ? "yes" : "no").toString();
	}
}
