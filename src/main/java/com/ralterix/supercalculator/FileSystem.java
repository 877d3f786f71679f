/*
 * Maintains the plugin's messages.yml. It ensures the data folder and file exist, adds a default
 * text for every message key that is missing, and hands out freshly loaded copies. Every read and
 * save runs that check first, so deleted keys return with their defaults.
 */
package com.ralterix.supercalculator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileSystem {


	/**
	 * Set when the class is first used, which must happen after SuperCalculator.onEnable assigns
	 * plugin.
	 */
	private static File root = SuperCalculator.plugin.getDataFolder();

	private static File messages = new File(root, "messages.yml");

	protected static void checkFiles() {
		if (!root.exists()) {
			root.mkdirs();
		}
		if (!messages.exists()) {
			try {
				messages.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		HashMap<String, String> messagesvalues = new HashMap<>();
		messagesvalues.put("prefix", "&e[&6SuperCalculator&e]");
		messagesvalues.put("nopermission", "&cYou don't have enough permissions to do this");
		messagesvalues.put("command.unknownargument",
				"&c%argument% is not valid. Type &4/%command% help &cto show the valid arguments");
		messagesvalues.put("command.requiresarguments", "&cRequires more arguments: /%command%");
		messagesvalues.put("command.toomanyarguments", "&cToo many arguments: /%command%");
		messagesvalues.put("command.calculate.invalidformula", "&cThe given formula is not valid");
		messagesvalues.put("command.calculate.formulaanswer", "&b%formula% &a= &b%answer%");
		messagesvalues.put("command.temperature.invalidunit",
				"&c%unit% is a invalid unit. Valid units are: Celsius, Fahrenheit, Kelvin, Rankine, Delisle, Newton, Réaumur and Rømer");
		messagesvalues.put("command.temperature.invaliddegrees", "&c%degrees% is not a valid number");
		messagesvalues.put("command.temperature.absolutezero", "&c%degrees% is below the absolute zero");
		messagesvalues.put("command.temperature.calculation",
				"&b%input% %inputunit% &a= &b%output% %outputunit% (%outputunitstring%)");
		FileConfiguration messagesconfig = YamlConfiguration.loadConfiguration(messages);
		boolean change = false;
		// Only keys with no value get their default, so edited texts are kept; the file is
		// rewritten only when something was added.
		for (String key : messagesvalues.keySet()) {
			if (messagesconfig.getString(key) == null) {
				messagesconfig.set(key, messagesvalues.get(key));
				change = true;
			}
		}
		if (change) {
			try {
				messagesconfig.save(messages);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static FileConfiguration getMessages() {
		checkFiles();
		// Each call loads a new copy; changes to it reach disk only through saveMessages.
		return YamlConfiguration.loadConfiguration(messages);
	}

	public static void saveMessages(FileConfiguration config) {
		checkFiles();
		try {
			config.save(messages);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
