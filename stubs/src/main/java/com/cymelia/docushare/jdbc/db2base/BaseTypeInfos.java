/*
 * Stand-in for BaseTypeInfos of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.ArrayList;
import java.util.List;

/** The rows of DatabaseMetaData.getTypeInfo, one array of column values per data type. */
public class BaseTypeInfos {

    final List<Object[]> rows = new ArrayList<Object[]>();
}
