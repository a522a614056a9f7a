/*
 * Filters ATConfig's commands by per-command boolean settings.
 */
package com.bellenix.trirrelay;

import android.content.SharedPreferences;

import com.bellenix.command.ATCommandOutput;
import com.bellenix.config.ATConfig;

import java.util.ArrayList;

public class ATConfigActivity {
	/**
	 * ATConfig's commands whose setting, keyed by the command's name, is on (the default).
	 */
	public static ArrayList<ATCommandOutput> getObdCommands(SharedPreferences prefs) {
		// The list is new on each call, but its elements are the same objects ATConfig.getCommands
		// returned, not copies.
		ArrayList<ATCommandOutput> cmds = new ArrayList<ATCommandOutput>();
		for (ATCommandOutput cmd : ATConfig.getCommands()) {
			if (prefs.getBoolean(cmd.getName(), true)) {
				cmds.add(cmd);
			}
		}
		return cmds;
	}
}
