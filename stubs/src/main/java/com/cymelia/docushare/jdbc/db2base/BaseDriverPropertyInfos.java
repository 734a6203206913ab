/*
 * Stand-in for BaseDriverPropertyInfos of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;

/** The connection properties a driver lists for Driver.getPropertyInfo. */
public class BaseDriverPropertyInfos {

    private final List<DriverPropertyInfo> infos = new ArrayList<DriverPropertyInfo>();

    public void put(String name, String description, String defaultValue, String[] choices, boolean required) {
        DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
        info.description = description;
        info.choices = choices;
        info.required = required;
        infos.add(info);
    }
}
