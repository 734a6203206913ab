package com.cymelia.docushare.ingester.impl.lister;

/**
 * This strategy allows a fully-qualified CSV file to be brought in.
 *
 */
public class CSVIngesterProtoIterator
{

}
