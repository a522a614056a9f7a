/*
 * Builds a new list of seven preset commands on each call, in display order; each entry pairs the
 * brace-wrapped command with its inner text and a Chinese label.
 */
package com.bellenix.config;

import com.bellenix.command.ATCommandOutput;

import java.util.ArrayList;

public class ATConfig {
	public static ArrayList<ATCommandOutput> getCommands() {
		ArrayList<ATCommandOutput> cmds = new ArrayList<ATCommandOutput>();

		cmds.add(new ATCommandOutput("{a}",
				"a", "串口触发"));
		cmds.add(new ATCommandOutput("{G2101/4}",
				"G2101/4", "串口触发设置"));
		cmds.add(new ATCommandOutput("{G2101/5}",
				"G2101/5", "串口||按键触发设置 "));
		cmds.add(new ATCommandOutput("{G2105/0}",
				"G2105/0 ", "经济模式"));
		cmds.add(new ATCommandOutput("{G2105/10}",
				"G2105/10", "高性能模式"));
		cmds.add(new ATCommandOutput("{G2101/2}",
				"G2101/2", "按键电平触发"));
		cmds.add(new ATCommandOutput("{G2101/3}",
				"G2101/3", "按键边沿触发"));
		return cmds;
	}
}
