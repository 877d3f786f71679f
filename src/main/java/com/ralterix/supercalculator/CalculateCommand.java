/*
 * Handles the calculate command and its tab completion, branching first on the number of arguments
 * and then on the subcommand word. A formula is rewritten into JavaScript text and screened by a
 * character whitelist. Each ^ in it is then turned into Math.pow, and the JavaScript script engine
 * evaluates the result. The answer is stored per sender so later formulas can reuse it. A
 * temperature goes through Temperature and is printed in every other unit. All reply text comes
 * from the messages file, which is reloaded on each command.
 */
package com.ralterix.supercalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;

public class CalculateCommand implements CommandExecutor, TabCompleter {

	/**
	 * Last valid answer per sender, read by later formulas through answer or ans; it is static, so
	 * the separate executor and tab-completer instances share it.
	 */
	private static HashMap<CommandSender, Double> answers = new HashMap<>();

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String alias, String[] args) {

		// getMessages rereads messages.yml and fills in missing defaults, so edits to the file
		// show up on the next command.
		FileConfiguration messages = FileSystem.getMessages();
		String prefix = SuperCalculator.color(messages.getString("prefix"))
				+ " " + ChatColor.RESET;



		// No arguments or a lone help word shows the usage list, which only names the subcommands
		// the sender has permission for; control then reaches the final return.
		if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
			sender.sendMessage(ChatColor.GOLD + "SuperCalculator " + ChatColor.YELLOW + "Help");
			String split = ChatColor.YELLOW + " - " + ChatColor.GOLD;
			sender.sendMessage(ChatColor.GOLD + "/" + alias + " help" + split + "Show the help screen");
			if (sender.hasPermission("supercalculator.calculate")) {
				sender.sendMessage(ChatColor.GOLD + "/" + alias
						+ " calculate <formula>" + split + "Calculate a formula");
				sender.sendMessage(ChatColor.GOLD + "/" + alias
						+ " calc <formula>" + split+ "Calculate a formula");
			}
			if (sender.hasPermission("supercalculator.temperature")) {
				sender.sendMessage(ChatColor.GOLD + "/" + alias
						+ " temperature <unit> <degrees>" + split + "Calculate a temperature unit");
				sender.sendMessage(ChatColor.GOLD + "/" + alias
						+ " temp <unit> <degrees>" + split + "Calculate a temperature unit");
			}
		} else if (args.length == 1) {

			if (args[0].equalsIgnoreCase("calculate")
					|| args[0].equalsIgnoreCase("calc")) {
				if (sender.hasPermission("supercalculator.calculate")) {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages.getString(
									"command.requiresarguments").replaceAll(
									"%command%",
									alias + " " + args[0]
											+ " <formula>")));
				} else {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages
									.getString("nopermission")));
				}
			} else if(args[0].equalsIgnoreCase("temperature")
					|| args[0].equalsIgnoreCase("temp")) {
				if (sender.hasPermission("supercalculator.temperature")) {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages.getString(
									"command.requiresarguments").replaceAll(
									"%command%",
									alias + " " + args[0]
											+ " <unit> <degrees>")));
				} else {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages
									.getString("nopermission")));
				}
			} else {
				sender.sendMessage(prefix
						+ SuperCalculator.color(messages.getString(
								"command.unknownargument").replaceAll(
								"%argument%", args[0]).replaceAll("%command%",
								alias)));
			}
			return true;
		} else if (args.length == 2) {
			if (args[0].equalsIgnoreCase("calculate")
					|| args[0].equalsIgnoreCase("calc")) {
				if (sender.hasPermission("supercalculator.calculate")) {
					// The formula must be a single argument with no spaces; a three-word formula
					// lands in the three-argument branch and is answered with the
					// too-many-arguments message.
					String formula = args[1];
					// After lowercasing, a capital E or the words Infinity and NaN can only come
					// from a substituted answer.
					formula = formula.toLowerCase();
					formula = formula.replaceAll("stack", "64");
					// answer must be replaced before its prefix ans, or answer would become the
					// value followed by wer; both must also come before the e pass, which would
					// split the words. With no stored answer the words stay, and isArithmetic
					// rejects them.
					if (answers.containsKey(sender)) {
						formula = formula.replaceAll("answer",
								String.valueOf(answers.get(sender))).replaceAll(
										"ans", String.valueOf(answers.get(sender)));
					}
					// pi goes before e; the inserted Math.PI and Math.E hold no lowercase e, so
					// the later pass leaves them alone.
					formula = formula.replaceAll("pi", "Math.PI");
					formula = formula.replaceAll("e", "Math.E");

					double answer = 0;
					boolean valid = true;
					ScriptEngineManager mgr = new ScriptEngineManager();
					ScriptEngine engine = mgr.getEngineByName("JavaScript");
					try {
						// The whitelist runs on the text while ^ is still in it, and a failure
						// goes through the same catch as a script error.
						if (!isArithmetic(formula)) {
							throw new ScriptException("Not an arithmetic formula");
						}
						Object builtobject = engine.eval(powers(formula));
						// Only the four numeric box types count; any other result, such as a
						// boolean from 1<2 (which the whitelist lets through), marks the formula
						// invalid.
						if (builtobject instanceof Integer) {
							answer = (int) builtobject;
						} else if (builtobject instanceof Long) {
							answer = (long) builtobject;
						} else if (builtobject instanceof Double) {
							answer = (double) builtobject;
						} else if (builtobject instanceof Float) {
							answer = (float) builtobject;
						} else {
							valid = false;
						}
					} catch (ScriptException e1) {
						valid = false;
					}

					if (valid) {
						sender.sendMessage(prefix
								+ SuperCalculator.color(messages.getString(
										"command.calculate.formulaanswer")
										.replaceAll("%formula%", args[1])
										.replaceAll("%answer%", String.valueOf(answer))));
						// The stored value is printed by String.valueOf when reused, e.g. 1.0E10
						// or Infinity, which is why isArithmetic accepts E, Infinity and NaN.
						if (answers.containsKey(sender)) {
							answers.remove(sender);
						}
						answers.put(sender, answer);

					} else {
						sender.sendMessage(prefix
								+ SuperCalculator.color(messages
										.getString("command.calculate.invalidformula")));
					}
				} else {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages
									.getString("nopermission")));
				}
			} else if (args[0].equalsIgnoreCase("temperature")
					|| args[0].equalsIgnoreCase("temp")) {
				if (sender.hasPermission("supercalculator.temperature")) {
					// This list is the real gate on unit names, because Temperature.getUnit
					// returns CELSIUS for anything it does not match. It must list the same names
					// as getUnit. With two arguments, a valid unit only gets a prompt for the
					// missing degrees.
					List<String> valid = Arrays.asList("celsius", "c",
							"fahrenheit", "f",
							"kelvin", "k",
							"rankine", "r",
							"delisle", "de",
							"newton", "n",
							"r\u00e9aumur", "r\u00e9", "reaumur", "re",
							"r\u00f8mer", "r\u00f8", "romer", "ro");
					if (!valid.contains(args[1].toLowerCase())) {
						sender.sendMessage(prefix
								+ SuperCalculator.color(messages.getString(
										"command.temperature.invalidunit")
										.replaceAll("%unit%", args[1])));
					} else {
						sender.sendMessage(prefix
								+ SuperCalculator.color(messages.getString(
										"command.requiresarguments").replaceAll(
										"%command%",
										alias + " " + args[0] + " "
												+ args[1] + " <degrees>")));
					}
				} else {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages
									.getString("nopermission")));
				}
			}  else {
				sender.sendMessage(prefix
						+ SuperCalculator.color(messages.getString(
								"command.unknownargument").replaceAll(
								"%argument%", args[0]).replaceAll("%command%",
								alias)));
			}
		} else if (args.length == 3) {
			if (args[0].equalsIgnoreCase("calculate")
					|| args[0].equalsIgnoreCase("calc")) {
				if (sender.hasPermission("supercalculator.calculate")) {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages.getString(
									"command.toomanyarguments").replaceAll(
									"%command%",
									alias + " " + args[0]
											+ " <formula>")));
				} else {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages
									.getString("nopermission")));
				}
			} else if (args[0].equalsIgnoreCase("temperature")
					|| args[0].equalsIgnoreCase("temp")) {
				if (sender.hasPermission("supercalculator.temperature")) {
					List<String> valid = Arrays.asList("celsius", "c",
							"fahrenheit", "f",
							"kelvin", "k",
							"rankine", "r",
							"delisle", "de",
							"newton", "n",
							"r\u00e9aumur", "r\u00e9", "reaumur", "re",
							"r\u00f8mer", "r\u00f8", "romer", "ro");
					if (!valid.contains(args[1].toLowerCase())) {
						sender.sendMessage(prefix
								+ SuperCalculator.color(messages.getString(
										"command.temperature.invalidunit")
										.replaceAll("%unit%", args[1])));
					} else {
						Temperature.Unit unit = Temperature.getUnit(args[1].toLowerCase());
						try {
							// Text that is not a number throws here and is reported by the catch
							// below.
							double number = Double.parseDouble(args[2]);
							double celsius = Temperature.transferToCelsius(unit, number);
							// The check is made in Celsius, so it holds for every input unit; e.g.
							// kelvin -1 gives -274.15 °C and is refused.
							if (celsius < -273.15) {
								sender.sendMessage(prefix
										+ SuperCalculator.color(messages.getString(
												"command.temperature.absolutezero")
												.replaceAll("%degrees%", args[2])));
							} else {
								// Prints one line for each of the other seven units.
								for (Temperature.Unit target : Temperature.Unit.values()) {
									if (!target.equals(unit)) {
										// Title-cases the enum name, e.g. FAHRENHEIT becomes
										// Fahrenheit.
										String unitstring = target.toString().substring(0, 1).toUpperCase()
																				+ target.toString().substring(1).toLowerCase();
										sender.sendMessage(prefix
														+ SuperCalculator.color(messages.getString(
																"command.temperature.calculation")
																.replaceAll("%input%", args[2])
																.replaceAll("%inputunit%",
																						Temperature.getImage(unit))
																.replaceAll("%output%",
																						String.valueOf(
																								Temperature.transfer(unit, target, number)))
																.replaceAll("%outputunit%",
																						Temperature.getImage(target))
																.replaceAll("%outputunitstring%", unitstring)));
									}
								}
							}
						} catch (NumberFormatException e) {
							sender.sendMessage(prefix
									+ SuperCalculator.color(messages.getString(
											"command.temperature.invaliddegrees")
											.replaceAll("%degrees%", args[2])));
						}
					}
				} else {
					sender.sendMessage(prefix
							+ SuperCalculator.color(messages
									.getString("nopermission")));
				}
			}
		}
		return true;
	}

	/**
	 * Once the allowed names are blanked out, only digits, E, dots, operators, brackets and
	 * whitespace may remain, so any leftover word fails.
	 */
	private static boolean isArithmetic(String formula) {
		String rest = formula.replace("Math.PI", " ").replace("Math.E", " ")
				.replace("Infinity", " ").replace("NaN", " ");
		return rest.matches("[0-9E.+\\-*/%^&|<>!~?:=()\\s]*");
	}

	// JavaScript reads ^ as XOR: a^b becomes Math.pow(a,b), the rightmost first, so 2^3^2 is 2^(3^2)
	private static String powers(String formula) {
		int caret;
		// Trace of 2^3^2: the last caret gives 2^Math.pow(3,2). The next caret takes the whole
		// Math.pow call as its right operand, which yields Math.pow(2,Math.pow(3,2)).
		while ((caret = formula.lastIndexOf('^')) >= 0) {
			int start = operandEnd(formula, caret - 1, -1) + 1;
			// A sign right after the caret belongs to the exponent, so 2^-1 becomes
			// Math.pow(2,-1).
			int signed = caret + 1 < formula.length() && "+-".indexOf(formula.charAt(caret + 1)) >= 0 ? 2 : 1;
			int end = operandEnd(formula, caret + signed, 1);
			formula = formula.substring(0, start) + "Math.pow(" + formula.substring(start, caret) + ","
					+ formula.substring(caret + 1, end) + ")" + formula.substring(end);
		}
		return formula;
	}

	// Walks from index by step over a number, a name or a bracketed group, and returns the first index past it
	private static int operandEnd(String formula, int index, int step) {
		char open = step > 0 ? '(' : ')';
		char close = step > 0 ? ')' : '(';
		int depth = 0;
		for (; index >= 0 && index < formula.length(); index += step) {
			char c = formula.charAt(index);
			if (c == open) {
				depth++;
			} else if (c == close) {
				// An unmatched bracket at depth 0 ends the operand, so (2^3) stops at the
				// enclosing brackets and becomes (Math.pow(2,3)).
				if (depth-- == 0) {
					break;
				}
			} else if (depth == 0 && !Character.isLetterOrDigit(c) && c != '.') {
				break;
			}
		}
		// The result is -1 or the length when the walk runs off either end.
		return index;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command,
			String alias, String[] args) {
		List<String> list = new ArrayList<>();
		if (args.length == 1) {
			List<String> values = new ArrayList<>(Arrays.asList("help"));
			if (sender.hasPermission("supercalculator.calculate")) {
				values.add("calculate");
			}
			if (sender.hasPermission("supercalculator.temperature")) {
				values.add("temperature");
			}
			for (String value : values) {
				// Matches either way round, so an empty word lists every choice and temp still
				// offers temperature; short forms such as calc or c are accepted by the command
				// but never suggested.
				if (value.startsWith(args[0].toLowerCase())
						|| args[0].toLowerCase().startsWith(value)) {
					list.add(value);
				}
			}
		} else if (args.length == 2) {
			if (args[0].equalsIgnoreCase("temperature") || args[0].equalsIgnoreCase("temp")) {
				if (sender.hasPermission("supercalculator.temperature")) {
					List<String> values = Arrays.asList("celsius",
							"fahrenheit",
							"kelvin",
							"rankine",
							"delisle",
							"newton",
							"r\u00e9aumur",
							"r\u00f8mer");
					for (String value : values) {
						if (value.startsWith(args[1].toLowerCase())
								|| args[1].toLowerCase().startsWith(value)) {
							list.add(value);
						}
					}
				}
			}
		}
		return list;
	}
}
