/*
 * Stand-in for BaseClientInfos of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.ArrayList;
import java.util.List;

/** The rows of DatabaseMetaData.getClientInfoProperties: name, maximum length, default, description. */
public class BaseClientInfos {

    final List<Object[]> rows = new ArrayList<Object[]>();
}
