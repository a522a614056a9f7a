/*
 * Robolectric tests of the board connection thread against the RelayBoard shadow. Each test resets
 * the board, launches Bluemd, connects to the board's address and reaches into the bound service
 * for its connectThread. The tests check that GetCmds rebuilds the command list from the settings,
 * that getData returns the buffered mode reply as binary digits, and that a link dropped by the
 * board ends the polling thread and resets the title. After each test bluemd.cancel is called.
 */
package com.bellenix.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bellenix.command.ATCommandOutput;
import com.bellenix.trirrelay.Bluemd;
import com.bellenix.trirrelay.R;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import board.Launcher;
import board.RelayBoard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RelayBoard.class)
public class ATConnectThreadTest {
	private Bluemd bluemd;

	@After
	public void disconnect() {
		bluemd.cancel();
	}

	/**
	 * Powering on first clears RelayBoard's static state left by earlier tests. The 500 ms run
	 * lets the thread connect before the service is read, and the cast takes the first bound
	 * connection to be an ATServiceConnection.
	 */
	private ATConnectThread connect() throws Exception {
		RelayBoard.powerOn();
		bluemd = Launcher.launch("on").get();
		bluemd.live(RelayBoard.ADDRESS);
		Launcher.run(500);
		return ((ATServiceConnection) shadowOf(bluemd.getApplication())
				.getBoundServiceConnections().get(0)).getService().connectThread;
	}

	@Test
	public void getCmdsFollowsSettingsAndCustomCommand() throws Exception {
		ATConnectThread thread = connect();
		// given holds the list the thread was created with. It stays empty while cmds grows to
		// seven, so GetCmds assigns a new list rather than adding to the old one.
		ArrayList<ATCommandOutput> given = thread.cmds;
		thread.GetCmds();
		assertEquals(0, given.size());
		assertEquals(7, thread.cmds.size());

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(bluemd);
		// Turning setting "a" off and storing a custom suffix keeps the count at seven. The
		// expected first entry becomes G2101/4 and the seventh is named after the custom string.
		settings.edit().putBoolean("a", false).putString("string_suffix1", "44").commit();
		thread.GetCmds();
		assertEquals(7, thread.cmds.size());
		assertEquals("G2101/4", thread.cmds.get(0).getName());
		assertEquals("44", thread.cmds.get(6).getName());
	}

	@Test
	public void getDataGivesBufferedRepliesWhileConnected() throws Exception {
		ATConnectThread thread = connect();
		// Read from another thread, so that a reader holding its lock fails the test, not hangs it.
		FutureTask<String> data = new FutureTask<String>(thread::getData);
		new Thread(data).start();
		String bits = data.get(5, TimeUnit.SECONDS);
		// The mode reply 0x41 comes first, then whole bytes of status.
		assertTrue(bits, bits.startsWith("1000001"));
		// 0x41 gives the 7 digits "1000001" because leading zeros are not written, so every later
		// status byte must add exactly 8 digits: 7 + 8n in all.
		assertEquals(0, (bits.length() - 7) % 8);
		assertEquals(0x41, thread.getByteData());
		assertTrue(thread.isAlive());
	}

	@Test
	public void droppedLinkIsReportedAndStopsPolling() throws Exception {
		ATConnectThread thread = connect();
		// drop makes the board's serving loop leave and close its end, so the app's pending read
		// ends. The 2000 ms run gives the thread time to see that.
		RelayBoard.drop = true;
		Launcher.run(2000);
		// sendAndRec is the thread's polling thread, and it must have ended, not just paused.
		assertFalse(thread.sendAndRec.isAlive());
		assertEquals("not connected",
				((TextView) bluemd.findViewById(R.id.title_right_text)).getText().toString());
	}
}
