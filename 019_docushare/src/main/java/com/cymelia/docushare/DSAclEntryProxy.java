/*
 * Declares an empty marker interface with no methods.
 */
package com.cymelia.docushare;

public interface DSAclEntryProxy {

}
