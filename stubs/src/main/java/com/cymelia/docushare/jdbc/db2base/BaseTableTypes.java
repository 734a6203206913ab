/*
 * Stand-in for BaseTableTypes of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.ArrayList;
import java.util.List;

/** The table type names that DatabaseMetaData.getTableTypes lists. */
public class BaseTableTypes {

    final List<String> names = new ArrayList<String>();

    public void add(String name) {
        names.add(name);
    }
}
