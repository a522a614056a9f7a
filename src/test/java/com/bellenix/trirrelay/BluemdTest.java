/*
 * End-to-end Robolectric tests of the Bluemd main screen against the RelayBoard shadow, driven the
 * way a user would drive it: menus, the device list, dialogs, taps and key events, through
 * Launcher. Each test starts from a powered-on board and a fresh launch. Launcher.run then
 * advances real threads and the main looper together so board replies reach the screen before the
 * title, relay backgrounds, input boxes and temperature text are checked. The board's statics are
 * set before or between runs to change its answers.
 */
package com.bellenix.trirrelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenix.io.ATService;

import java.util.Arrays;

import board.Launcher;
import board.RelayBoard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RelayBoard.class)
public class BluemdTest {
	/**
	 * The ids are in bit order: RELAYS[i] shows bit i of the relay byte, so relay1 is the lowest
	 * bit.
	 */
	private static final int[] RELAYS = {R.id.relay1, R.id.relay2, R.id.relay3, R.id.relay4,
			R.id.relay5, R.id.relay6, R.id.relay7, R.id.relay8};
	private Bluemd bluemd;

	@Before
	public void powerOn() {
		RelayBoard.powerOn();
	}

	@After
	public void disconnect() {
		// Tests that exit or back out leave the activity finishing, and cancel is skipped for
		// those.
		if (!bluemd.isFinishing()) {
			bluemd.cancel();
		}
	}

	private void start(String bluetooth) {
		bluemd = Launcher.launch(bluetooth).get();
	}

	/** As the user: menu Connect, pick the board, Save the name offered. */
	private void connect() throws Exception {
		start("on");
		shadowOf(bluemd).clickMenuItem(R.id.connect);
		// Pick 1 is the first row of the device list, which is the only paired device, the board.
		Launcher.answer(bluemd, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 800 ms covers the connect and the first polls, which
		// statusShowsRelaysInputsAndTemperature inspects.
		Launcher.run(800);
	}

	private String text(int id) {
		return ((TextView) bluemd.findViewById(id)).getText().toString();
	}

	private String relayStates() {
		String states = "";
		for (int id : RELAYS) {
			// A relay counts as on when its background was made from a drawable whose resource
			// name contains "pressed". This yields one digit per relay, relay1 first.
			int bg = shadowOf(bluemd.findViewById(id).getBackground()).getCreatedFromResId();
			states += bluemd.getResources().getResourceEntryName(bg).contains("pressed") ? 1 : 0;
		}
		return states;
	}

	/** Taps just after a poll reached the board: a tap while a send is in flight is dropped. */
	private void tap(int id, long ms) throws Exception {
		int polled = RelayBoard.received.size();
		// This waits at most 40 × 10 ms = 400 ms for a new byte to reach the board; if none
		// arrives, the tap goes ahead anyway.
		for (int t = 0; t < 40 && RelayBoard.received.size() == polled; t++) {
			Thread.sleep(10);
		}
		bluemd.findViewById(id).performClick();
		Launcher.run(ms);
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void mainScreenShowsTitleAndRelaysWithServiceBound() {
		start("on");
		assertEquals("TinySine Electronics", text(R.id.title_left_text));
		assertEquals("not connected", text(R.id.title_right_text));
		assertEquals("Relay 1", text(R.id.relay1));
		assertEquals("Relay 8", text(R.id.relay8));
		// Bluemd binds ATService at startup, and Launcher hands it that service's binder.
		assertEquals(1, shadowOf(bluemd.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void noBluetoothShowsDialogWhoseOkCloses() throws Exception {
		ActivityController<Bluemd> main = Launcher.launch("none");
		bluemd = main.get();
		assertEquals(bluemd.getString(R.string.alert_dialog_no_bt), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launcher.run(100);
		assertTrue(bluemd.isFinishing());
		main.destroy();
	}

	@Test
	public void bluetoothOffAsksToTurnOnAndDecliningShowsNoBluetoothDialog() {
		start("off");
		// With Bluetooth off, Bluemd first starts the ACTION_REQUEST_ENABLE request; answering 0
		// declines it.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(bluemd).peekNextStartedActivityForResult().intent.getAction());
		Launcher.answer(bluemd, 0);
		assertEquals(bluemd.getString(R.string.alert_dialog_no_bt), dialogMessage());
	}

	@Test
	public void connectFromMenuSavesTypedNameAndConnects() throws Exception {
		start("on");
		shadowOf(bluemd).clickMenuItem(R.id.connect);
		Launcher.answer(bluemd, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Pump");
		// The typed name replaces the offered one and is stored in PREFS_NAME under the board's
		// address, as the last assertion reads back.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launcher.run(800);
		assertEquals("connected to Pump", text(R.id.title_right_text));
		assertEquals("Pump", bluemd.getSharedPreferences(Bluemd.PREFS_NAME, 0)
				.getString(RelayBoard.ADDRESS, null));
	}

	@Test
	public void knownDeviceConnectsAtOnceAndCancelledListDoesNothing() throws Exception {
		start("on");
		// With a name already stored for the address, picking the board connects straight away and
		// no name dialog is shown, as the assertNull below checks.
		bluemd.getSharedPreferences(Bluemd.PREFS_NAME, 0).edit()
				.putString(RelayBoard.ADDRESS, "Pump").commit();
		shadowOf(bluemd).clickMenuItem(R.id.connect);
		// Leaving the list with back returns RESULT_CANCELED, so no connection follows.
		Launcher.answer(bluemd, 0);
		Launcher.run(500);
		assertEquals("not connected", text(R.id.title_right_text));
		shadowOf(bluemd).clickMenuItem(R.id.connect);
		Launcher.answer(bluemd, 1);
		Launcher.run(800);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("connected to Pump", text(R.id.title_right_text));
	}

	@Test
	public void statusShowsRelaysInputsAndTemperature() throws Exception {
		connect();
		// The first polls are 0x43 for the mode and 0x44 for status, each followed by the 0xFF
		// line end that CMDTest shows a command appends.
		assertEquals(Arrays.asList(0x43, 0xFF, 0x44, 0xFF), RelayBoard.received.subList(0, 4));
		// With both temperature bytes at 0, the screen shows NC.
		assertEquals("NC", text(R.id.temp));
		// Mode 0x41 leaves the box unchecked; modeBoxFollowsBoardAndSendsItsState shows that 0x42
		// checks it.
		assertFalse(((CheckBox) bluemd.findViewById(R.id.cb_mode)).isChecked());
		RelayBoard.relays = 0xFF;
		RelayBoard.inputs = 0xFF;
		Launcher.run(700);
		assertEquals("11111111", relayStates());
		// Fewer binary digits than relays: the higher ones are cleared.
		RelayBoard.relays = 0x05;
		RelayBoard.inputs = 0x02;
		RelayBoard.msb = 1;
		RelayBoard.lsb = 144;
		Launcher.run(700);
		// 0x05 is binary 101, so relay1 and relay3 are on. inputs 0x02 sets only bit 1, so only
		// cb2 is selected.
		assertEquals("10100000", relayStates());
		assertFalse(bluemd.findViewById(R.id.cb1).isSelected());
		assertTrue(bluemd.findViewById(R.id.cb2).isSelected());
		assertFalse(bluemd.findViewById(R.id.cb8).isSelected());
		assertEquals("25.00℃", text(R.id.temp));
	}

	@Test
	public void tappingRelaySendsOnOrOffCodeByLastReportedState() throws Exception {
		connect();
		for (int i = 0; i < 8; i++) {
			tap(RELAYS[i], 60);
			// A relay reported off is sent its on code, 0x65 + i, so after i + 1 taps the low i +
			// 1 bits are set. For example, i = 2 gives (2 << 2) - 1 = 7.
			assertEquals((2 << i) - 1, RelayBoard.relays);
		}
		// A poll must report all eight on before the next taps, because each tap's code follows
		// the last reported state.
		Launcher.run(700);
		assertEquals("11111111", relayStates());
		for (int i = 0; i < 8; i++) {
			tap(RELAYS[i], 60);
			// The off codes, 0x6F + i, clear bits from the bottom. After i = 0 the expected value
			// is 0xFF & (0xFF << 1) = 0xFE, and after i = 7 it is 0.
			assertEquals(0xFF & (0xFF << (i + 1)), RelayBoard.relays);
		}
	}

	@Test
	public void tapWhileNotConnectedOpensListOrReconnectsToLastAddress() throws Exception {
		start("on");
		// There is no connection and no address stored yet, so this tap opens the device list that
		// the next lines answer.
		tap(R.id.relay1, 100);
		Launcher.answer(bluemd, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launcher.run(800);
		// cancel drops the link, but the address stays stored, so the tap below reconnects without
		// the list.
		bluemd.cancel();
		Launcher.run(800);
		assertEquals("not connected", text(R.id.title_right_text));
		tap(R.id.relay1, 800);
		assertEquals("connected to " + RelayBoard.NAME, text(R.id.title_right_text));
		// The reconnecting tap does not switch relay1 on.
		assertEquals(0, RelayBoard.relays);
	}

	@Test
	public void modeBoxFollowsBoardAndSendsItsState() throws Exception {
		// This is set before connecting so that the first 0x43 poll reports 0x42 and checks the
		// box.
		RelayBoard.mode = 0x42;
		connect();
		assertTrue(((CheckBox) bluemd.findViewById(R.id.cb_mode)).isChecked());
		// Tapping the box sends the other mode byte: a checked box sends 0x41, an unchecked one
		// 0x42.
		tap(R.id.cb_mode, 100);
		assertEquals(0x41, RelayBoard.mode);
		tap(R.id.cb_mode, 100);
		assertEquals(0x42, RelayBoard.mode);
	}

	@Test
	public void tappingTemperatureSwitchesUnit() throws Exception {
		RelayBoard.msb = 1;
		RelayBoard.lsb = 144;
		connect();
		tap(R.id.temp, 700);
		// 25.00℃ shown as 77.00℉ is 25 × 9 / 5 + 32 = 77.
		assertEquals("77.00℉", text(R.id.temp));
		tap(R.id.temp, 700);
		assertEquals("25.00℃", text(R.id.temp));
	}

	@Test
	public void exitMenuStopsConnectionAndCloses() throws Exception {
		connect();
		// The menu item with id preferences is the one that exits here.
		shadowOf(bluemd).clickMenuItem(R.id.preferences);
		Launcher.run(700);
		assertTrue(bluemd.isFinishing());
		assertEquals(ATService.class.getName(),
				shadowOf(bluemd).getNextStoppedService().getComponent().getClassName());
		// No byte reaches the board in the 700 ms after exit, so polling has stopped along with
		// the service.
		int sent = RelayBoard.received.size();
		Launcher.run(700);
		assertEquals(sent, RelayBoard.received.size());
	}

	@Test
	public void backAsksToExitAndNoStays() throws Exception {
		start("on");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		bluemd.dispatchKeyEvent(back);
		// Negative keeps the activity; positive, below, finishes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Launcher.run(700);
		assertFalse(bluemd.isFinishing());
		bluemd.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launcher.run(700);
		assertTrue(bluemd.isFinishing());
	}

	@Test
	public void leavingPostsNoticeThatOpensFinishActivity() {
		ActivityController<Bluemd> main = Launcher.launch("on");
		bluemd = main.get();
		// Pausing and stopping posts an ongoing notification whose content intent starts
		// FinishActivity, and that activity finishes at once.
		main.pause().stop();
		NotificationManager notices = (NotificationManager) bluemd
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("TSIR Bluetooth", shadowOf(notice).getContentTitle());
		assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(Robolectric.buildActivity(FinishActivity.class,
				shadowOf(notice.contentIntent).getSavedIntent()).setup().get().isFinishing());
		// Coming back to the activity removes the notification.
		main.restart().resume();
		assertEquals(0, shadowOf(notices).size());
	}

	@Test
	public void refusedConnectionGoesBackToNotConnected() throws Exception {
		// refuse makes the board's socket throw on connect, so the title returns to not connected.
		// Clearing it lets the next relay tap reconnect to the stored address.
		RelayBoard.refuse = true;
		connect();
		assertEquals("not connected", text(R.id.title_right_text));
		RelayBoard.refuse = false;
		tap(R.id.relay1, 800);
		assertEquals("connected to " + RelayBoard.NAME, text(R.id.title_right_text));
	}
}
