/*
 * Converts temperatures between eight scales by way of Celsius: transfer turns the input into
 * Celsius and then into the target. getUnit maps names and abbreviations to units without regard
 * to case. getImage gives the symbol shown beside each value.
 */
package com.ralterix.supercalculator;

public class Temperature {

	public enum Unit {
		CELSIUS, FAHRENHEIT, KELVIN, RANKINE, DELISLE, NEWTON, RÉAUMUR, RØMER
	}

	public static Unit getUnit(String string) {
		if (string.equalsIgnoreCase("celsius") || string.equalsIgnoreCase("c")) {
			return Unit.CELSIUS;
		} else if (string.equalsIgnoreCase("fahrenheit") || string.equalsIgnoreCase("f")) {
			return Unit.FAHRENHEIT;
		} else if (string.equalsIgnoreCase("kelvin") || string.equalsIgnoreCase("k")) {
			return Unit.KELVIN;
		} else if (string.equalsIgnoreCase("rankine") || string.equalsIgnoreCase("r")) {
			return Unit.RANKINE;
		} else if (string.equalsIgnoreCase("delisle") || string.equalsIgnoreCase("de")) {
			return Unit.DELISLE;
		} else if (string.equalsIgnoreCase("newton") || string.equalsIgnoreCase("n")) {
			return Unit.NEWTON;
		} else if (string.equalsIgnoreCase("réaumur") || string.equalsIgnoreCase("ré") || string.equalsIgnoreCase("reaumur") || string.equalsIgnoreCase("re")) {
			return Unit.RÉAUMUR;
		} else if (string.equalsIgnoreCase("rømer") || string.equalsIgnoreCase("rø") || string.equalsIgnoreCase("romer") || string.equalsIgnoreCase("ro")) {
			return Unit.RØMER;
		} else {
			// Unknown names fall back to Celsius, so callers must check names themselves.
			return Unit.CELSIUS;
		}
	}

	public static String getImage(Unit unit) {
		switch (unit) {
		case FAHRENHEIT:
			// Kelvin, unlike the others, is shown without a degree sign.
			return "°F";
		case KELVIN:
			return "K";
		case RANKINE:
			return "°R";
		case DELISLE:
			return "°De";
		case NEWTON:
			return "°N";
		case RÉAUMUR:
			return "°Ré";
		case RØMER:
			return "°Rø";
		case CELSIUS:
		default:
			return "°C";
		}
	}

	/**
	 * Example: 212 °F becomes (212-32)*5/9 = 100 °C, then 100+273.15 = 373.15 K.
	 */
	public static double transfer(Unit from, Unit to, double value) {
		value = transferToCelsius(from, value);
		value = transferFromCelsius(to, value);
		return value;
	}

	public static double transferToCelsius(Unit from, double value) {
		switch (from) {
		case FAHRENHEIT:
			return ((value - 32) * 5) / 9;
		case KELVIN:
			return value - 273.15;
		case RANKINE:
			// 491.67 is 273.15*9/5, so 0 °R is absolute zero.
			return ((value - 491.67) * 5) / 9;
		case DELISLE:
			// Delisle counts down from boiling: 0 °De is 100 °C, and 150 °De gives 100-150*2/3 = 0
			// °C.
			return 100 - ((value * 2) / 3);
		case NEWTON:
			return (value * 100) / 33;
		case RÉAUMUR:
			return value * 5 / 4;
		case RØMER:
			// Rømer is offset by 7.5, so 7.5 °Rø is 0 °C.
			return ((value - 7.5) * 40) / 21;
		case CELSIUS:
		default:
			return value;
		}
	}

	private static double transferFromCelsius(Unit to, double value) {
		switch (to) {
		case FAHRENHEIT:
			return ((value * 9) / 5) + 32;
		case KELVIN:
			return value + 273.15;
		case RANKINE:
			return ((value + 273.15) * 9) / 5;
		case DELISLE:
			return ((100 - value) * 3) / 2;
		case NEWTON:
			return (value * 33) / 100;
		case RÉAUMUR:
			return value * 4 / 5;
		case RØMER:
			return ((value * 21) / 40) + 7.5;
		case CELSIUS:
		default:
			return value;
		}
	}
}
