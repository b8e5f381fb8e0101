/*
 * Stand-in for the Bluetooth printer of the device's printer SDK (not served by any registry).
 * It drives no hardware: connect() reports through the state handler as charges expects
 * (2 connecting, then 6 connected; getState() is 3 from then on) and what it is asked to
 * print is written to standard output.
 */
package com.zkc.helper.printer;

import android.os.Handler;

public class PrinterClass {
	public static final int STATE_CONNECTED = 3;
	private final Handler stateHandler;
	private int state = 0;

	PrinterClass(Handler stateHandler) {
		this.stateHandler = stateHandler;
	}

	public boolean connect(String mac) {
		stateHandler.obtainMessage(1, 2, -1).sendToTarget();
		state = STATE_CONNECTED;
		System.out.println("[impresora] conectada a " + mac);
		stateHandler.obtainMessage(1, 6, -1).sendToTarget();
		return true;
	}

	public boolean disconnect() {
		state = 0;
		return true;
	}

	public int getState() {
		return state;
	}

	public boolean write(byte[] data) {
		return state == STATE_CONNECTED;
	}

	public boolean printUnicode(String text) {
		if (state != STATE_CONNECTED) {
			return false;
		}
		System.out.println("[impresora]\n" + text);
		return true;
	}
}
