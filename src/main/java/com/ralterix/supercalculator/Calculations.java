/*
 * Evaluates a three-token expression taken from command arguments. Before parsing, stack becomes
 * 64 and answer or ans becomes the given last answer.
 */
package com.ralterix.supercalculator;

import org.bukkit.command.CommandSender;

public class Calculations {
	public static String CalcArgument(CommandSender sender, int arg, String args[], String lastanswer) {
                // answer is replaced before its prefix ans, so the whole word is swapped.
                return args[arg].replace("stack", "64").replace("answer", lastanswer).replace("ans", lastanswer);
	}

	public static double Calc3Arguments(CommandSender sender, String args[], String lastanswer) {

                String a1s = CalcArgument(sender, 1, args, lastanswer);
                String a2s = CalcArgument(sender, 2, args, lastanswer);
                String a3s = CalcArgument(sender, 3, args, lastanswer);

        	// Reads args[1] to args[3], so args needs at least four entries. A bracketed ( x )
        	// returns x; otherwise + - * / combine the outer tokens, and any other operator gives
        	// 0. A token that is not numeric throws NumberFormatException.
        	if (args[1].equals("(") && args[3].equals(")")) {
                    return Double.parseDouble(a2s);
                }
                double a1 = Double.parseDouble(a1s);
                double a3 = Double.parseDouble(a3s);
                if (args[2].equals("+")) {
                    return a1 + a3;
                }
                else if (args[2].equals("-")) {
                    return a1 - a3;
                }
                else if (args[2].equals("*")) {
                    return a1 * a3;
                }
                else if (args[2].equals("/")) {
                    return a1 / a3;
                }
                return 0;
	}
        

}
