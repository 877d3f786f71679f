// Stand-in for a Bukkit server: enables the plugin that plugin.yml names and runs console lines through its commands.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {

	public static JavaPlugin enable() throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		return plugin;
	}

	public static void main(String[] args) throws Exception {
		JavaPlugin plugin = enable();
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		CommandSender console = new CommandSender() {
			@Override
			public void sendMessage(String message) {
				out.println(message);
			}

			@Override
			public boolean hasPermission(String name) {
				return true;
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		// Stop just ends the loop; a Bukkit server would also disable the plugin first.
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (line.isBlank()) {
				continue;
			}
			boolean tab = line.endsWith("\t");
			String[] words = line.replaceFirst("^/", "").replaceFirst("\t$", "").split(" ", tab ? -1 : 0);
			String[] arguments = Arrays.copyOfRange(words, 1, words.length);
			PluginCommand command = plugin.getCommand(words[0].toLowerCase());
			if (command == null) {
				out.println("Unknown command: " + words[0]);
			} else if (tab) {
				command.tabComplete(console, words[0], arguments).forEach(out::println);
			} else {
				try {
					command.execute(console, words[0], arguments);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
