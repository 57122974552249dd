// Stub: stands in for the outside update-manager tool's console printer (not on Maven Central).
package com.adventnet.tools.update.installer;

public class ConsoleOut {

	public static void println(String message) {
		System.out.println(message);
	}
}
