/*
 * Collects bytes read from an input stream on its own thread and hands them out in two ways.
 * readResult() appends each byte to buff under the object lock and posts it to the handler as
 * message 102 with the byte value in arg2. bytesToHexToBinaryString() drains buff into a string of
 * binary digits and moves the drained bytes to buff2. Getbyte() then takes the first byte of buff2
 * and empties it. The reader ends when the stream ends or throws, or on the first byte after
 * cancel().
 */
package com.bellenix.command;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;

public class ATCommandInput extends Thread {

	private String prefix = null;
	private String suffix = null;
	private InputStream in = null;

	/**
	 * buff holds bytes not yet drained; buff2 holds drained bytes until Getbyte() empties it.
	 */
	protected ArrayList<Byte> buff = null;
	protected ArrayList<Byte> buff2 = null;

	private boolean stop = false;
	Handler handler;

	public ATCommandInput(InputStream in, String prefix,
	                      String suffix, Handler handler) {
		this.in = in;
		this.buff = new ArrayList<Byte>();
		this.buff2 = new ArrayList<Byte>();
		this.prefix = prefix;
		this.suffix = suffix;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		this.readResult();
	}

	protected void readResult()  {
		this.buff.clear();

		try {
			int c = 0;

			// The stop flag is checked only after a byte arrives, so cancel() takes effect on the
			// next byte or when the stream ends or fails.
			while ((c = this.in.read()) != -1) {
				if (this.stop)
					break;
				// Only the add holds the lock, so bytesToHexToBinaryString() can run between reads.
				synchronized (this) {
					this.buff.add((byte) c);
				}
				// report every received byte to the handler
				handler.obtainMessage(102, 4, c).sendToTarget();
			}
		} catch (IOException e) {
		}
	}

	public synchronized String bytesToHexToBinaryString() {
		StringBuilder sb = new StringBuilder("");
		if (this.buff != null && this.buff.size() > 0) {
			int len = this.buff.size();
			for (int i = 0; i < len; i++) {
				// Masking with 0xFF turns a negative byte into 0–255, and a one-digit hex value is
				// zero-padded, so each byte adds exactly two digits.
				int value = this.buff.get(i) & 0xFF;
				String hex = Integer.toHexString(value);
				if (hex.length() < 2) {
					sb.append(0);
				}
				sb.append(hex);
				buff2.add(buff.get(i));
			}
			this.buff.clear();
			// Leading zero bits are lost: a single byte 0x0A gives "0a", the number 10, and the
			// result "1010".
			return new BigInteger(sb.toString(), 16).toString(2);
		}
		// Returns null when nothing has arrived since the last drain.
		return null;
	}

	public synchronized byte Getbyte() { // 读取一个字节数据
		byte a = 0;
		// Returns the oldest drained byte, or 0 when buff2 is empty; the rest of buff2 is
		// discarded either way.
		if (buff2.size() > 0) {
			a = buff2.get(0);
		}
		buff2.clear();
		return a;
	}

	public void cancel() {
		this.stop = true;
	}

	public byte[] getByteArray() {
		byte[] bytes = new byte[this.buff.size()];
		for (int i = 0; i < this.buff.size(); i++) {
			bytes[i] = this.buff.get(i);
		}
		return bytes;
	}

	public String getResult() {
		byte[] bytes = this.getByteArray();
		return new String(bytes);
	}

	public String formatResult() {
		// Yields the text before the first carriage return, with spaces removed; an empty buffer
		// yields "".
		String[] ss = this.getResult().split("\r");
		return ss[0].replace(" ", "");
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public InputStream getIn() {
		return in;
	}

	public void setIn(InputStream in) {
		this.in = in;
	}

	public ArrayList<Byte> getBuff() {
		return buff;
	}

	public void setBuff(ArrayList<Byte> buff) {
		this.buff = buff;
	}
}
