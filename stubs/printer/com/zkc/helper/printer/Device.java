/* Stand-in for the printer SDK's found-device record, which charges receives in a message. */
package com.zkc.helper.printer;

public class Device {
}
