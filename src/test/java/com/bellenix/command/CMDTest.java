/*
 * Checks that running a command writes its hex pairs as bytes followed by one 0xFF byte, and that
 * hexStringToBytes ignores an unpaired last digit.
 */
package com.bellenix.command;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CMDTest {
	@Test
	public void sendsHexPairsWithLineEndAsOneFFByte() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ATCommandOutput cmd = new ATCommandOutput("6f", "", "");
		cmd.setOut(out);
		cmd.run();
		assertArrayEquals(new byte[] {0x6F, (byte) 0xFF}, out.toByteArray());
		// An odd last character is dropped.
		assertArrayEquals(new byte[] {0x12}, cmd.hexStringToBytes("123"));
	}
}
