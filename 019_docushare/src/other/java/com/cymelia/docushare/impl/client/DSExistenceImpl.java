/*
 * Answers whether a value belongs to a set of property values given at construction; exists
 * delegates to the set's contains, so equality follows the elements' equals.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;

import java.util.Set;

/**
 * Default implementation of DSExistence.
 *
 * <p>
 * This class is immutable.
 *
 */
public class DSExistenceImpl implements DSExistence {
	private Set values = null;
    
	public DSExistenceImpl(Set values) {
		this.values = values;
	}

	public boolean exists(Object propertyValue) throws DSException {
		return values.contains(propertyValue);
	}
}
