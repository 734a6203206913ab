/*
 * Stand-in for BaseTypeInfos of the JDBC base layer of the bundled drivers. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.util.ArrayList;
import java.util.List;

/** The rows of DatabaseMetaData.getTypeInfo, one BaseTypeInfo per data type, in the order added. */
public class BaseTypeInfos {

    final List<BaseTypeInfo> rows = new ArrayList<BaseTypeInfo>();

    public void add(BaseTypeInfo typeInfo) {
        rows.add(typeInfo);
    }
}
