/*
 * Stand-in for BaseParameterInfo of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilTransliterator;

/** The description of a statement parameter, as ParameterMetaData reports it. */
public class BaseParameterInfo {

    public int sqlType;
    public String nativeTypeName;
    public String typeClassName;
    public int mode;
    public int nullable;
    public int precision;
    public int scale;
    public boolean signed;
    public UtilTransliterator transliterator;

    public void setType(int sqlType) {
        this.sqlType = sqlType;
    }
}
