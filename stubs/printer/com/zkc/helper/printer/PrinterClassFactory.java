/* Stand-in for the printer SDK's factory: hands out the Bluetooth printer stand-in. */
package com.zkc.helper.printer;

import android.content.Context;
import android.os.Handler;

public class PrinterClassFactory {
	public static PrinterClass create(int type, Context context, Handler stateHandler, Handler deviceHandler) {
		return new PrinterClass(stateHandler);
	}
}
