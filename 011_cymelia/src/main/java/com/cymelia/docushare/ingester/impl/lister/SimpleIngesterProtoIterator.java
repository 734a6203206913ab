/*
 * Declares an empty public class with no fields or methods.
 */
package com.cymelia.docushare.ingester.impl.lister;

public class SimpleIngesterProtoIterator
{
}
