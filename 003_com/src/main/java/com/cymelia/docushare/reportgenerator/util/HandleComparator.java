package com.cymelia.docushare.reportgenerator.util;

import java.util.Comparator;

/**
 * Orders handle strings ("Class-number") by class name, then by number, so that the objects of
 * one class come together in the order they were created.
 */
public class HandleComparator implements Comparator<String> {

	public int compare(String handle1, String handle2) {
		// lastIndexOf lets the class name hold dashes itself. Only the text after the final dash
		// is taken as the number.
		int dash1 = handle1.lastIndexOf('-');
		int dash2 = handle2.lastIndexOf('-');
		if (dash1 < 0 || dash2 < 0) {
			return handle1.compareTo(handle2);
		}
		int byClass = handle1.substring(0, dash1).compareTo(handle2.substring(0, dash2));
		if (byClass != 0) {
			return byClass;
		}
		try {
			// Compared as numbers, so "Doc-9" sorts before "Doc-10", which plain text order would
			// reverse.
			return Long.compare(Long.parseLong(handle1.substring(dash1 + 1)), Long.parseLong(handle2.substring(dash2 + 1)));
		} catch (NumberFormatException e) {
			// Reached when either part is not a number or does not fit in a long.
			return handle1.substring(dash1 + 1).compareTo(handle2.substring(dash2 + 1));
		}
	}
}
