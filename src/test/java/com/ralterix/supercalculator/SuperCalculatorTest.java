/*
 * Drives the plugin end to end through the Console server imitation: before each test it deletes
 * messages.yml, enables a fresh plugin and fetches its calculate command, then feeds space-split
 * lines through a recording Sender and compares the replies. Each Sender holds only the permission
 * nodes it was built with, so the same lines are checked both permitted and refused.
 */
package com.ralterix.supercalculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Console;

class SuperCalculatorTest {

	/**
	 * Relative to the working directory; it is deleted before each test, so enabling has to write
	 * it again.
	 */
	private static final File MESSAGES = new File("plugins/SuperCalculator/messages.yml");

	/**
	 * Replies other than help lines are expected to start with this, the configured prefix after
	 * its colour codes are translated.
	 */
	private static final String PREFIX = "\u00a7e[\u00a76SuperCalculator\u00a7e] \u00a7r";

	private static final String NOPERMISSION = PREFIX + "\u00a7cYou don't have enough permissions to do this";

	private PluginCommand command;

	/**
	 * Grants only the exact names it was given, with no wildcard or operator rules.
	 */
	private static class Sender implements CommandSender {

		private final List<String> messages = new ArrayList<>();

		private final List<String> permissions;

		Sender(String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}

		@Override
		public void sendMessage(String message) {
			messages.add(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return permissions.contains(name);
		}
	}

	private static Sender all() {
		return new Sender("supercalculator.calculate", "supercalculator.temperature");
	}

	@BeforeEach
	void enable() throws Exception {
		MESSAGES.delete();
		// Console.enable instantiates the main class named in plugin.yml and calls onEnable, which
		// must register the executor and completer on this command.
		command = Console.enable().getCommand("calculate");
	}

	/**
	 * Clears earlier replies and returns the live list, which the next run on this sender empties.
	 * An empty line gives no arguments rather than one empty string.
	 */
	private List<String> run(Sender sender, String line) {
		sender.messages.clear();
		command.execute(sender, "calculate", line.isEmpty() ? new String[0] : line.split(" "));
		return sender.messages;
	}

	private List<String> tab(Sender sender, String... args) {
		return command.tabComplete(sender, "calculate", args);
	}

	@Test
	void enablingWritesDefaultsThatEditsOverrideAndPutsBackMissingKeys() throws Exception {
		YamlConfiguration messages = YamlConfiguration.loadConfiguration(MESSAGES);
		for (String key : Arrays.asList("prefix", "nopermission", "command.unknownargument",
				"command.requiresarguments", "command.toomanyarguments", "command.calculate.invalidformula",
				"command.calculate.formulaanswer", "command.temperature.invalidunit",
				"command.temperature.invaliddegrees", "command.temperature.absolutezero",
				"command.temperature.calculation")) {
			assertNotNull(messages.getString(key), key);
		}
		// (?m) lets ^ match at each line, removing the whole nopermission entry; the answer
		// template also loses its colour codes.
		String text = Files.readString(MESSAGES.toPath(), StandardCharsets.UTF_8)
				.replace("&b%formula% &a= &b%answer%", "%formula% makes %answer%")
				.replaceAll("(?m)^nopermission:.*\n", "");
		Files.writeString(MESSAGES.toPath(), text, StandardCharsets.UTF_8);

		// No re-enable happens, so these expectations need the edit to be read when a command runs
		// and the removed key to be restored from the defaults.
		assertEquals(List.of(PREFIX + "1+1 makes 2.0"), run(all(), "calc 1+1"));
		assertEquals(List.of(NOPERMISSION), run(new Sender(), "calc 1+1"));
		assertNotNull(YamlConfiguration.loadConfiguration(MESSAGES).getString("nopermission"));
	}

	@Test
	void helpListsOnlyPermittedSubcommands() {
		assertEquals(List.of("\u00a76SuperCalculator \u00a7eHelp",
				"\u00a76/calculate help\u00a7e - \u00a76Show the help screen",
				"\u00a76/calculate calculate <formula>\u00a7e - \u00a76Calculate a formula",
				"\u00a76/calculate calc <formula>\u00a7e - \u00a76Calculate a formula"),
				run(new Sender("supercalculator.calculate"), ""));
		assertEquals(List.of("\u00a76SuperCalculator \u00a7eHelp",
				"\u00a76/calculate help\u00a7e - \u00a76Show the help screen"), run(new Sender(), "help"));
		// Heading, help, and two lines each for the calculate and temperature subcommands when
		// both nodes are held.
		assertEquals(6, run(all(), "help").size());
	}

	@Test
	void calculateAnswersFormulasWithConstantsAndTheSendersLastAnswer() {
		Sender sender = all();
		assertEquals(List.of(PREFIX + "\u00a7b2+3 \u00a7a= \u00a7b5.0"), run(sender, "calc 2+3"));
		assertEquals(List.of(PREFIX + "\u00a7bans*2 \u00a7a= \u00a7b10.0"), run(sender, "calculate ans*2"));
		// With ans at 10.0, 54.0 means stack is 64, the same value that makes stack/8 give 8 in
		// the last test.
		assertEquals(List.of(PREFIX + "\u00a7bstack-answer \u00a7a= \u00a7b54.0"), run(sender, "calc stack-answer"));
		assertEquals(List.of(PREFIX + "\u00a7bpi*e \u00a7a= \u00a7b" + Math.PI * Math.E), run(sender, "calc pi*e"));
		// Right-associative: 2^(3^2) is 2^9 = 512, where left grouping would give 64.
		assertEquals(List.of(PREFIX + "\u00a7b2^3^2 \u00a7a= \u00a7b512.0"), run(sender, "calc 2^3^2"));
		// The negative exponent binds before the product: 2^-1 = 0.5, times 4 is 2.0.
		assertEquals(List.of(PREFIX + "\u00a7b(1+1)^-1*4 \u00a7a= \u00a7b2.0"), run(sender, "calc (1+1)^-1*4"));
		// A fresh sender has no previous answer, so ans makes the formula invalid.
		assertEquals(List.of(PREFIX + "\u00a7cThe given formula is not valid"), run(all(), "calc ans+1"));
	}

	@Test
	void calculateRefusesInvalidFormulasAndWrongArgumentCounts() {
		String invalid = PREFIX + "\u00a7cThe given formula is not valid";
		// Method calls and comparisons get the same refusal as an incomplete expression.
		assertEquals(List.of(invalid), run(all(), "calc java.lang.System.exit(0)"));
		assertEquals(List.of(invalid), run(all(), "calc 1<2"));
		assertEquals(List.of(invalid), run(all(), "calc 2+"));
		assertEquals(List.of(PREFIX + "\u00a7cRequires more arguments: /calculate calc <formula>"), run(all(), "calc"));
		assertEquals(List.of(PREFIX + "\u00a7cToo many arguments: /calculate calculate <formula>"),
				run(all(), "calculate 1 2"));
		for (String line : Arrays.asList("calc", "calc 1+1", "calc 1 2")) {
			// Permission is checked before the argument count and the formula.
			assertEquals(List.of(NOPERMISSION), run(new Sender("supercalculator.temperature"), line));
		}
	}

	@Test
	void temperatureConvertsIntoTheSevenOtherUnits() {
		// One line per other unit; degrees are echoed as typed, 100 rather than 100.0.
		List<String> lines = run(all(), "temp c 100");
		assertEquals(7, lines.size());
		for (String output : Arrays.asList("212.0 \u00b0F (Fahrenheit)", "373.15 K (Kelvin)",
				"671.67 \u00b0R (Rankine)", "0.0 \u00b0De (Delisle)", "33.0 \u00b0N (Newton)",
				"80.0 \u00b0R\u00e9 (R\u00e9aumur)", "60.0 \u00b0R\u00f8 (R\u00f8mer)")) {
			assertTrue(lines.contains(PREFIX + "\u00a7b100 \u00b0C \u00a7a= \u00a7b" + output), output);
		}
		// Each entry converts back to 100 °C; r means Rankine, and 491.67 °R is 0.0 °C, so that
		// entry names its own result.
		String[][] hundredCelsius = { { "f", "212" }, { "kelvin", "373.15" }, { "r", "491.67", "0.0" },
				{ "de", "0" }, { "n", "33" }, { "r\u00e9aumur", "80" }, { "RO", "60" } };
		for (String[] input : hundredCelsius) {
			String celsius = (input.length > 2 ? input[2] : "100.0") + " \u00b0C (Celsius)";
			assertTrue(run(all(), "temperature " + input[0] + " " + input[1]).get(0).endsWith(celsius), input[0]);
		}
		assertTrue(run(all(), "temp k 0").contains(PREFIX + "\u00a7b0 K \u00a7a= \u00a7b-273.15 \u00b0C (Celsius)"));
	}

	@Test
	void temperatureRefusesWhatItCannotConvert() {
		String invalidunit = PREFIX + "\u00a7cx is a invalid unit. Valid units are: Celsius, Fahrenheit, Kelvin,"
				+ " Rankine, Delisle, Newton, R\u00e9aumur and R\u00f8mer";
		// The unit is checked before the degree count, so even without degrees an unknown unit is
		// named.
		assertEquals(List.of(invalidunit), run(all(), "temp x"));
		assertEquals(List.of(invalidunit), run(all(), "temp x 1"));
		assertEquals(List.of(PREFIX + "\u00a7c-300 is below the absolute zero"), run(all(), "temp c -300"));
		assertEquals(List.of(PREFIX + "\u00a7cabc is not a valid number"), run(all(), "temp c abc"));
		assertEquals(List.of(PREFIX + "\u00a7cRequires more arguments: /calculate temp c <degrees>"), run(all(), "temp c"));
		assertEquals(List.of(PREFIX + "\u00a7cRequires more arguments: /calculate temperature <unit> <degrees>"),
				run(all(), "temperature"));
		for (String line : Arrays.asList("temp", "temp c", "temp c 1")) {
			assertEquals(List.of(NOPERMISSION), run(new Sender("supercalculator.calculate"), line));
		}
	}

	@Test
	void tabCompletesPermittedSubcommandsAndUnitNames() {
		Sender temperature = new Sender("supercalculator.temperature");
		// Completion offers only permitted subcommand names, matched case-insensitively by prefix;
		// the short temp form is not listed.
		assertEquals(List.of("help", "temperature"), tab(temperature, ""));
		assertEquals(List.of("temperature"), tab(temperature, "TE"));
		assertEquals(List.of(), tab(temperature, "ca"));
		// After a subcommand, the short temp form included, the full unit names starting with the
		// typed letter are offered.
		assertEquals(List.of("rankine", "r\u00e9aumur", "r\u00f8mer"), tab(temperature, "temp", "r"));
		assertEquals(List.of(), tab(new Sender(), "temperature", ""));
	}

	@Test
	void unknownArgumentsAreNamed() {
		String unknown = PREFIX + "\u00a7cfoo is not valid. Type \u00a74/calculate help \u00a7cto show the valid arguments";
		assertEquals(List.of(unknown), run(all(), "foo"));
		assertEquals(List.of(unknown), run(all(), "foo bar"));
	}

	@Test
	void calc3ArgumentsWorksOutThreeTokens() {
		Sender sender = all();
		// Called directly with the subcommand at index 0, three formula tokens after it and the
		// last answer as a string, which ans takes: 4.0*2 gives 8.0.
		assertEquals(5.0, Calculations.Calc3Arguments(sender, new String[] { "calc", "2", "+", "3" }, "0"));
		assertEquals(7.0, Calculations.Calc3Arguments(sender, new String[] { "calc", "(", "7", ")" }, "0"));
		assertEquals(8.0, Calculations.Calc3Arguments(sender, new String[] { "calc", "ans", "*", "2" }, "4.0"));
		assertEquals(8.0, Calculations.Calc3Arguments(sender, new String[] { "calc", "stack", "/", "8" }, "0"));
	}
}
