// Stand-in for the Bukkit API's CommandSender: only what SuperCalculator calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String name);
}
