/* Stand-in for the printer SDK's print settings that charges sets from the printer's replies. */
package com.zkc.helper.printer;

public class PrintService {
	public static boolean isFUll = false;
	public static int imageWidth = 48;
}
