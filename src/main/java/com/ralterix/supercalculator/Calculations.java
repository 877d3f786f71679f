package com.ralterix.supercalculator;

import org.bukkit.command.CommandSender;

public class Calculations {
	public static String CalcArgument(CommandSender sender, int arg, String args[], String lastanswer) {
        	    String out = args[arg].replace("stack", "64").replace("answer", lastanswer).replace("ans", lastanswer);
                return out;
	}

	public static double Calc3Arguments(CommandSender sender, String args[], String lastanswer) {

                String a1s = CalcArgument(sender, 1, args, lastanswer);
                String a2s = CalcArgument(sender, 2, args, lastanswer);
                String a3s = CalcArgument(sender, 3, args, lastanswer);

        	if (args[1].equals("(") && args[3].equals(")")) {
                    double a2 = Double.parseDouble(a2s);
                    return a2;
                }
                double a1 = Double.parseDouble(a1s);
                double a3 = Double.parseDouble(a3s);
                if (args[2].equals("+")) {
                    double out = a1 + a3;
                    return out;
                }
                else if (args[2].equals("-")) {
                    double out = a1 - a3;
                    return out;
                }
                else if (args[2].equals("*")) {
                    double out = a1 * a3;
                    return out;
                }
                else if (args[2].equals("/")) {
                    double out = a1 / a3;
                    return out;
                }
                return 0;
	}
        

}
