/*
 * Answers existence questions against a set given at construction: exists is true exactly when
 * that set contains the value by its equals.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;

public class DSExistenceImpl implements DSExistence {
    private java.util.Set values = null;

    public DSExistenceImpl(java.util.Set values) {
        this.values = values;
    }

    @Override
    public boolean exists(Object propertyValue) throws DSException {
        return values.contains(propertyValue);
    }
}
