/*
 * Pairs a package name with a display label; toString returns only the label, so an adapter that
 * renders toString shows it.
 */
package com.rentaria.ios7lockscreen;

/**
 * An installed app offered in a picker (launcher or camera): the list shows its label.
 */
class AppEntry {
	String packageName;
	String label;

	AppEntry(String packageName, String label) {
		this.packageName = packageName;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
