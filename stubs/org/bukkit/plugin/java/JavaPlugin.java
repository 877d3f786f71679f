// Stand-in for the Bukkit API's JavaPlugin: reads its own plugin.yml, as the server would for it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private final Map<String, Object> description = new Yaml().load(JavaPlugin.class.getResourceAsStream("/plugin.yml"));

	private final Map<String, PluginCommand> commands = new HashMap<>();

	protected JavaPlugin() {
		for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put((String) name, new PluginCommand());
		}
	}

	public void onEnable() {
	}

	public File getDataFolder() {
		return new File("plugins", (String) description.get("name"));
	}

	public PluginCommand getCommand(String name) {
		// Only exact names; Bukkit also finds aliases, case-insensitively.
		return commands.get(name);
	}
}
