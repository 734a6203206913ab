/*
 * Stand-in for BaseCsvColumnCollection of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.Types;
import java.util.Arrays;

/** The columns of a CSV file being read; columns found while counting are added as unbounded VARCHARs. */
public class BaseCsvColumnCollection {

    public BaseCsvColumn[] ColumnArray;
    private final String directoryName;
    private final BaseConnection connection;
    private final int maxCachedValues;
    private final String codePageName;

    public BaseCsvColumnCollection(BaseCsvColumn[] columns, String directoryName, BaseConnection connection,
            int maxCachedValues, String codePageName) {
        this.ColumnArray = columns;
        this.directoryName = directoryName;
        this.connection = connection;
        this.maxCachedValues = maxCachedValues;
        this.codePageName = codePageName;
    }

    public int count() {
        return ColumnArray.length;
    }

    public void incrementColumnArray() {
        BaseCsvColumn c = new BaseCsvColumn(directoryName, connection, maxCachedValues);
        c.csvFileCodePageName = codePageName;
        c.ExternalFileCodePageName = codePageName;
        c.SourceColumnCodePageName = codePageName;
        c.Ordinal = ColumnArray.length;
        c.ProviderType = 1;
        c.DataType = Types.VARCHAR;
        c.Size = Integer.MAX_VALUE;
        c.AllowDBNull = true;
        ColumnArray = Arrays.copyOf(ColumnArray, ColumnArray.length + 1);
        ColumnArray[ColumnArray.length - 1] = c;
    }

    /** The index of the column of that name (case ignored), or -1. */
    public int indexOf(String name) {
        for (int i = 0; i < ColumnArray.length; i++) {
            if (name.equalsIgnoreCase(ColumnArray[i].Name)) {
                return i;
            }
        }
        return -1;
    }
}
