package com.cymelia.docushare.eip.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the rows of a query result (String[] each) by one column, ascending or descending,
 * comparing the values as text of the current locale.  A null value sorts first.
 */
public class ArrayComparator implements Comparator<String[]> {

	private final int column;
	private final boolean ascending;
	private final Collator collator = Collator.getInstance();

	public ArrayComparator(int column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	public int compare(String[] row1, String[] row2) {
		String value1 = row1[column];
		String value2 = row2[column];
		int result;
		if (value1 == null || value2 == null) {
			// Nulls sort first when ascending. They sort last when descending, because the whole
			// result is negated.
			result = value1 == null ? (value2 == null ? 0 : -1) : 1;
		} else {
			result = collator.compare(value1, value2);
		}
		return ascending ? result : -result;
	}
}
