package com.cymelia.docushare.amber.pages.admin.accounts;

import java.util.Comparator;

/**
 * Compare the Last Login attribute, oldest first
 */
public class OldestLoginComparator implements Comparator {
	/**
	 * Compares two objects
	 * @param o1 an Object to be compared.
	 * @param o2 an Object to be compared.
	* @return a negative integer, zero, or a positive integer as the first
	* argument is less than, equal to, or greater than the second. 
	*/

	public int compare(Object o1, Object o2) {
		// Puts the oldest login first. Users with no login come before every dated user, and among
		// themselves they are ordered by name, ignoring case.
		AccountActivityUser user1 = (AccountActivityUser) o1;
		AccountActivityUser user2 = (AccountActivityUser) o2;

		if ((user1.mLastLogin == null) && (user2.mLastLogin == null)) {
			return user1.mName.compareToIgnoreCase(user2.mName);
		} else if (user1.mLastLogin == null) {
			return -1;
		} else if (user2.mLastLogin == null) {
			return 1;
		}

		return user1.mLastLogin.compareTo(user2.mLastLogin);
	}

	/**
	 * Compares two objects
	 * @param obj an Object to be compared.
	 * @return true if obj equals this comparator
	 */
	public boolean equals(Object obj) {
		// Only true for an AccountActivityUser argument, so it is never true for another
		// comparator.
		if (obj instanceof AccountActivityUser)
			return super.equals(obj);
		else
			return false;
	}
}
