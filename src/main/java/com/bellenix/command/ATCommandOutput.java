/*
 * Pairs a board command string with a name and description, and lets the caller set the output
 * stream and connection thread that the inherited run writes through.
 */
package com.bellenix.command;

import com.bellenix.io.ATConnectThread;

import java.io.OutputStream;

/**
 * A command for the board, its name kept as the thread's name; CMD sends its command string
 * when the thread runs.
 */
public class ATCommandOutput extends CMD {
	private String description;

	public ATCommandOutput(String command, String name, String description) {
		super(command);
		setName(name);
		this.description = description;
	}

	/**
	 * Only the command string, name and description are copied; out and connectThread are not
	 * taken from cmd and must be set again through the setters.
	 */
	public ATCommandOutput(ATCommandOutput cmd) {
		this(cmd.cmdString, cmd.getName(), cmd.description);
	}

	public void setOut(OutputStream out) {
		this.out = out;
	}

	public void setConnectThread(ATConnectThread connectThread) {
		this.connectThread = connectThread;
	}
}
