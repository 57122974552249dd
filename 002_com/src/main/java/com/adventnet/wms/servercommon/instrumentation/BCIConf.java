package com.adventnet.wms.servercommon.instrumentation;

import java.util.HashMap;

public class BCIConf {

	protected static HashMap<String, Boolean> disabledComponent = new HashMap<>();
	/**
	 * Keyed by class name, with the owning component as the value. Disabling the same class again
	 * replaces the earlier component.
	 */
	protected static HashMap<String, String> disabledClass = new HashMap<>();
	protected static boolean bciEnabled = true;

	public static void disableBCI() {
		bciEnabled = false;
	}

	public static void enableBCI() {
		bciEnabled = true;
	}

	public static void addDisabledComponent(String componentName) {
		disabledComponent.put(componentName, true);
	}

	public static void addDisabledClass(String componentName, String className) {
		disabledClass.put(className, componentName);
	}

	public static void enableComponent(String componentName) {
		disabledComponent.remove(componentName);
	}

	/**
	 * Removes the entry only when the component matches the one it was disabled under; otherwise
	 * nothing changes.
	 */
	public static void enableClass(String componentName, String className) {
		if(disabledClass.containsKey(className) && disabledClass.get(className).equals(componentName)) {
			disabledClass.remove(className);
		}
	}
}
