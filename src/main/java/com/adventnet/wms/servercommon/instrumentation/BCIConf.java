/*
 * Holds the global switches that decide whether BCI stats are recorded: one overall flag, a map of
 * disabled components, and a map from each disabled class name to its component. The methods here
 * replace the maps instead of editing them.
 */
package com.adventnet.wms.servercommon.instrumentation;

import java.util.HashMap;

public class BCIConf {

	protected static volatile HashMap<String, Boolean> disabledComponent = new HashMap<>();
	protected static volatile HashMap<String, String> disabledClass = new HashMap<>();
	protected static volatile boolean bciEnabled = true;

	public static void disableBCI() {
		bciEnabled = false;
	}

	public static void enableBCI() {
		bciEnabled = true;
	}

	/**
	 * Copy, then swap: synchronized serialises the writers, and the volatile field is assigned
	 * only after the copy is complete, so a reader never sees a half-updated map.
	 */
	public static synchronized void addDisabledComponent(String componentName) {
		HashMap<String, Boolean> copy = new HashMap<>(disabledComponent);
		copy.put(componentName, true);
		disabledComponent = copy;
	}

	public static synchronized void addDisabledClass(String componentName, String className) {
		HashMap<String, String> copy = new HashMap<>(disabledClass);
		copy.put(className, componentName);
		disabledClass = copy;
	}

	public static synchronized void enableComponent(String componentName) {
		HashMap<String, Boolean> copy = new HashMap<>(disabledComponent);
		copy.remove(componentName);
		disabledComponent = copy;
	}

	/**
	 * The class is removed only if it was disabled under this same component; a different
	 * component leaves the entry in place.
	 */
	public static synchronized void enableClass(String componentName, String className) {
		if(disabledClass.containsKey(className) && disabledClass.get(className).equals(componentName)) {
			HashMap<String, String> copy = new HashMap<>(disabledClass);
			copy.remove(className);
			disabledClass = copy;
		}
	}
}
