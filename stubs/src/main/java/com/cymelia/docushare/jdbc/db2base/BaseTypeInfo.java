/*
 * Stand-in for BaseTypeInfo of the JDBC base layer of the bundled drivers. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** One row of DatabaseMetaData.getTypeInfo: a data type of the database; null where a column has no value. */
public class BaseTypeInfo {

    public String typeName;
    public Short dataType;
    public Integer maxPrecision;
    public String literalPrefix;
    public String literalSuffix;
    public String createParams;
    public Short nullable;
    public Boolean caseSensitive;
    public Short searchable;
    public Boolean unsignedAttribute;
    public Boolean fixedPrecScale;
    public Boolean autoIncrement;
    public String localTypeName;
    public Short minimumScale;
    public Short maximumScale;
    public Integer numPrecRadix;

    /** The value of a getTypeInfo column (from 1); SQL_DATA_TYPE and SQL_DATETIME_SUB are unused, so null. */
    Object getColumn(int column) {
        switch (column) {
            case 1: return typeName;
            case 2: return dataType;
            case 3: return maxPrecision;
            case 4: return literalPrefix;
            case 5: return literalSuffix;
            case 6: return createParams;
            case 7: return nullable;
            case 8: return caseSensitive;
            case 9: return searchable;
            case 10: return unsignedAttribute;
            case 11: return fixedPrecScale;
            case 12: return autoIncrement;
            case 13: return localTypeName;
            case 14: return minimumScale;
            case 15: return maximumScale;
            case 18: return numPrecRadix;
            default: return null;
        }
    }
}
