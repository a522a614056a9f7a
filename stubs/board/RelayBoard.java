/*
 * Stand-in for the 8-relay Bluetooth board (a device), registered as the shadow of every
 * BluetoothDevice. Each RFCOMM socket the app opens gets a fresh Robolectric socket whose far
 * end this board serves: 0x43 answers the mode byte, 0x44 the relay bits, input bits and the
 * two temperature bytes; 0x65..0x6C switch a relay on, 0x6F..0x76 off; 0x41/0x42 set the mode;
 * other bytes are ignored. Setting drop ends the current link from the board's side.
 */
package board;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothDevice.class)
public class RelayBoard extends ShadowBluetoothDevice {
	public static final String NAME = "Relay board";
	public static final String ADDRESS = "00:12:6F:00:00:08";

	public static volatile int relays, inputs, mode, msb, lsb;
	public static volatile boolean refuse, drop;
	/** Every byte the board has received, in order. */
	public static final List<Integer> received = new CopyOnWriteArrayList<Integer>();

	/** A new board: relays off, inputs off, mode 0x41, temperature 0,0, answering. */
	public static void powerOn() {
		relays = inputs = msb = lsb = 0;
		mode = 0x41;
		refuse = drop = false;
		received.clear();
	}

	static {
		powerOn();
	}

	/**
	 * The uuid is ignored here and every device answers as the board; a real device connects only
	 * to a matching service record.
	 */
	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket end = Shadow.extract(socket);
		// A refused socket is closed at once, and its connect throws the set IOException.
		if (refuse) {
			end.setConnectException(new IOException("the board does not answer"));
			socket.close();
			return socket;
		}
		Thread serving = new Thread(() -> serve(socket, end.getOutputStreamSink(),
				end.getInputStreamFeeder()), "relay board");
		serving.setDaemon(true);
		serving.start();
		return socket;
	}

	/**
	 * The app writes each command from a short thread, and a piped stream fails a blocking read
	 * once its writer has ended, so the board only reads what is there.
	 */
	private static void serve(BluetoothSocket socket, InputStream fromApp, OutputStream toApp) {
		try {
			while (!socket.isConnected()) {
				Thread.sleep(5);
			}
			while (socket.isConnected() && !drop) {
				if (fromApp.available() == 0) {
					Thread.sleep(5);
					continue;
				}
				int b = fromApp.read();
				received.add(b);
				if (b == 0x43) {
					toApp.write(mode);
				} else if (b == 0x44) {
					toApp.write(new byte[] {(byte) relays, (byte) inputs, (byte) msb, (byte) lsb});
				} else if (b == 0x41 || b == 0x42) {
					mode = b;
				} else if (b >= 0x65 && b <= 0x6C) {
					relays |= 1 << (b - 0x65);
				} else if (b >= 0x6F && b <= 0x76) {
					relays &= ~(1 << (b - 0x6F));
				}
				toApp.flush();
			}
			// The socket is closed or the board dropped the link: the app's pending read ends.
			drop = false;
			toApp.close();
		} catch (IOException | InterruptedException e) {
		}
	}
}
