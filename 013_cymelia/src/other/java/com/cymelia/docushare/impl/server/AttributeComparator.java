/*
 * Orders Attribute objects by collating their values with the locale's Collator. Collator.compare
 * on objects casts them to String, so a non-string value throws, and the catch reports the pair as
 * equal.
 */
package com.cymelia.docushare.impl.server;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AttributeComparator implements Comparator {

	private Collator collator;

	public AttributeComparator(Locale locale) {
		collator = Collator.getInstance(locale);
	}
	public int compare(Object o1, Object o2) {
		Attribute a1 = (Attribute)o1;
		Attribute a2 = (Attribute)o2;
		try {
			return collator.compare(a1.getValue(), a2.getValue());
		} catch (Exception ex) {
			return 0;
		}
	}

	public boolean equals(Object obj) {
		if (obj instanceof Attribute) {
			return super.equals(obj);
		} else {
			return false;
		}
	}
}
