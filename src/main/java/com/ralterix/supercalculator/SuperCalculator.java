/*
 * Plugin entry point that stores itself for FileSystem, wires the calculate command and writes
 * default messages.
 */
package com.ralterix.supercalculator;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperCalculator extends JavaPlugin {

	protected static SuperCalculator plugin;

	@Override
	public void onEnable() {
		// Must run before FileSystem is first touched.
		plugin = this;
		getCommand("calculate").setExecutor(new CalculateCommand());
		getCommand("calculate").setTabCompleter(new CalculateCommand());
		FileSystem.checkFiles();
	}

	public static String color(String string) {
		return ChatColor.translateAlternateColorCodes('&', string);
	}

}
