/*
 * Declares an empty public class in the lister package, with no members.
 */
package com.cymelia.docushare.ingester.impl.lister;

public class FileIngesterProtoIterator {
}
