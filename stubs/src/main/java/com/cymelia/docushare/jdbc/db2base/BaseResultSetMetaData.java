/*
 * Stand-in for BaseResultSetMetaData of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/** The metadata of a result set, read from its column descriptions (columns count from 1). */
public class BaseResultSetMetaData implements ResultSetMetaData {

    public BaseColumns columns;
    protected BaseExceptions exceptions;

    public BaseResultSetMetaData() {
    }

    public BaseResultSetMetaData(Object columns, BaseExceptions exceptions) {
        init(columns, exceptions);
    }

    public void init(Object columns, BaseExceptions exceptions) {
        this.columns = (BaseColumns) columns;
        this.exceptions = exceptions;
    }

    private BaseColumn column(int i) throws SQLException {
        if (!columns.isValidColumnOrdinal(i)) {
            throw new SQLException("Column index out of range: " + i, "07009");
        }
        return columns.get(i);
    }

    public int getColumnCount() {
        return columns.count(BaseColumns.COUNT_EXPOSED);
    }

    public UtilTransliterator getColumnTransliterator(int i) throws SQLException {
        return column(i).getTransliterator();
    }

    public boolean isAutoIncrement(int i) throws SQLException {
        return column(i).isAutoIncrement;
    }

    public boolean isCaseSensitive(int i) throws SQLException {
        return column(i).isCaseSensitive;
    }

    public boolean isSearchable(int i) throws SQLException {
        return column(i).isSearchable != BaseColumn.UNSEARCHABLE;
    }

    public boolean isCurrency(int i) throws SQLException {
        return column(i).isCurrency;
    }

    public int isNullable(int i) throws SQLException {
        return column(i).isNullable;
    }

    public boolean isSigned(int i) throws SQLException {
        return column(i).isSigned;
    }

    public int getColumnDisplaySize(int i) throws SQLException {
        return column(i).displaySize;
    }

    public String getColumnLabel(int i) throws SQLException {
        BaseColumn c = column(i);
        return c.label != null ? c.label : c.name;
    }

    public String getColumnName(int i) throws SQLException {
        return column(i).name;
    }

    public String getSchemaName(int i) throws SQLException {
        return column(i).schemaName;
    }

    public int getPrecision(int i) throws SQLException {
        return column(i).precision;
    }

    public int getScale(int i) throws SQLException {
        return column(i).scale;
    }

    public String getTableName(int i) throws SQLException {
        return column(i).tableName;
    }

    public String getCatalogName(int i) throws SQLException {
        return column(i).catalogName;
    }

    public int getColumnType(int i) throws SQLException {
        return column(i).type;
    }

    public String getColumnTypeName(int i) throws SQLException {
        return column(i).typeName;
    }

    public boolean isReadOnly(int i) throws SQLException {
        return column(i).isReadOnly;
    }

    public boolean isWritable(int i) throws SQLException {
        return column(i).isWritable;
    }

    public boolean isDefinitelyWritable(int i) throws SQLException {
        return column(i).isDefinitelyWritable;
    }

    /** The Java class of the column's values, as ResultSet.getObject returns them. */
    public String getColumnClassName(int i) throws SQLException {
        switch (column(i).type) {
        case Types.BIT:
        case Types.BOOLEAN:
            return "java.lang.Boolean";
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return "java.lang.Integer";
        case Types.BIGINT:
            return "java.lang.Long";
        case Types.REAL:
            return "java.lang.Float";
        case Types.FLOAT:
        case Types.DOUBLE:
            return "java.lang.Double";
        case Types.NUMERIC:
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.DATE:
            return "java.sql.Date";
        case Types.TIME:
            return "java.sql.Time";
        case Types.TIMESTAMP:
            return "java.sql.Timestamp";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return "[B";
        case Types.BLOB:
            return "java.sql.Blob";
        case Types.CLOB:
            return "java.sql.Clob";
        case Types.NCLOB:
            return "java.sql.NClob";
        case Types.SQLXML:
            return "java.sql.SQLXML";
        default:
            return "java.lang.String";
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object o = BaseWrapperImpl.unwrap(iface, this);
        if (o == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        return iface.cast(o);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }
}
