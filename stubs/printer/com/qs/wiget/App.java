/*
 * Stand-in for the built-in printer of the device's SDK (not served by any registry).
 * There is no built-in printer here: isCanSend stays false, and what printText gets is
 * written to standard output.
 */
package com.qs.wiget;

public class App {
	public static boolean isCanSend = false;

	public static void open() {
	}

	public static void openGPIO() {
	}

	public static void initGPIO() {
	}

	public static void printText(int size, int align, String text) {
		System.out.println("[impresora interna]\n" + text);
	}
}
