/*
 * Assisted-injection factory that builds an ActionIconComparator bound to one object handle.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

public interface ActionIconComparatorFactory {

    ActionIconComparator create(String handle);
}
