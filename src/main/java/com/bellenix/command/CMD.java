/*
 * Thread that writes one command string to an output stream and flushes it; any exception during
 * the write is ignored.
 */
package com.bellenix.command;

import com.bellenix.io.ATConnectThread;

import java.io.IOException;
import java.io.OutputStream;

public class CMD extends Thread{
	protected OutputStream out;
	protected ATConnectThread connectThread = null;
	protected String cmdString;
	public CMD(String command){
		cmdString = command;
	}
	
	protected void sendCmd(String command) throws IOException {

		String cmd = command + "\r\n";

		// The string, terminator included, is read as hex digit pairs: "43\r\n" gives 0x43 then
		// 0xFF, since '\r' and '\n' map to -1 in charToByte, and an odd last character is dropped.
		this.out.write(hexStringToBytes(cmd));
		this.out.flush();
	}

	@Override
	public void run() {
		try {
		sendCmd(cmdString);
	}catch(Exception e){
		
	}
	}
	public byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals(""))
			return null;
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
