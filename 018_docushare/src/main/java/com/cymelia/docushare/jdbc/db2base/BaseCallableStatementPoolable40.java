package com.cymelia.docushare.jdbc.db2base;

import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * Pooled callable statement that adds the JDBC 4.0 NClob, RowId and SQLXML accessors. Each call is
 * forwarded to realCallableStatement after casting it to BaseCallableStatement40, so the wrapped
 * statement must be of that type or a ClassCastException escapes.
 */
public class BaseCallableStatementPoolable40 extends BaseCallableStatementPoolable{
	private static String footprint = "$Revision:   1.2.2.0  $";

	/**
     * Retrieves the value of a parameter as a NClob
     * @param i the parameter index
     * @return the parameter value
     * @throws SQLException on error
     */
    public NClob getNClob(int i) throws SQLException {
        try {
            // A null realCallableStatement makes this call throw NullPointerException. That is how
            // a closed pooled statement is detected here, so no explicit null check is needed.
            return  ((BaseCallableStatement40)realCallableStatement).getNClob(i);
        }
        catch(NullPointerException npe){
            // Turns the NullPointerException from a closed statement into the SQLException that
            // callers expect. Any NullPointerException raised inside the delegate is reported the
            // same way.
            throw closedException();
        }
    }
    
    /**
     * Retrieves the value of a parameter as a NClob
     * @param attrName the attribute name
     * @return the parameter value
     * @throws SQLException on error
     */
    public NClob getNClob(String attrName) throws SQLException {
        try {
            // Same closed-statement rule as the index form: a null delegate becomes
            // closedException().
            return  ((BaseCallableStatement40)realCallableStatement).getNClob(attrName);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Retrieves the value of a parameter as a {@link RowId}
     * @param i the parameter index
     * @return the parameter value
     * @throws SQLException on error
     */
    public RowId getRowId(int i) throws SQLException {
        try {
            return  ((BaseCallableStatement40)realCallableStatement).getRowId(i);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Retrieves the value of a parameter as a {@link RowId}
     * @param attrName the attribute name
     * @return the parameter value
     * @throws SQLException on error
     */
    public RowId getRowId(String attrName) throws SQLException {
        try {
            return  ((BaseCallableStatement40)realCallableStatement).getRowId(attrName);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Retrieves the value of a parameter as a {@link SQLXML}
     * @param i the parameter index
     * @return the parameter value
     * @throws SQLException on error
     */
    public SQLXML getSQLXML(int i) throws SQLException {
        try {
            return  ((BaseCallableStatement40)realCallableStatement).getSQLXML(i);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Retrieves the value of a parameter as a {@link SQLXML}
     * @param attrName the attribute name
     * @return the parameter value
     * @throws SQLException on error
     */
    public SQLXML getSQLXML(String attrName) throws SQLException {
        try {
            return  ((BaseCallableStatement40)realCallableStatement).getSQLXML(attrName);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    public void setNClob(int parameterIndex, NClob c) throws SQLException {
        try {
            ((BaseCallableStatement40)realCallableStatement).setNClob(parameterIndex, c);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }

    public void setRowId(int parameterIndex, RowId r) throws SQLException {
        try {
            ((BaseCallableStatement40)realCallableStatement).setRowId(parameterIndex, r);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }

    /**
     * Sets a named parameter to an NClob object
     * @param param the parameter name
     * @param c the NClob value
     * @throws SQLException on error
     */
    public void setNClob(String param, NClob c) throws SQLException {
        try {
            ((BaseCallableStatement40)realCallableStatement).setNClob(param, c);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Sets a named parameter to a {@link RowId} object
     * @param param the parameter name
     * @param r the {@link RowId} object
     * @throws SQLException on error
     */
    public void setRowId(String param, RowId r) throws SQLException {
        try {
            ((BaseCallableStatement40)realCallableStatement).setRowId(param, r);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Sets a named parameter to a {@link SQLXML} object
     * @param param the parameter name
     * @param sx the {@link SQLXML} object
     * @throws SQLException on error
     */
    public void setSQLXML(String param, SQLXML sx) throws SQLException {
        try {
            ((BaseCallableStatement40)realCallableStatement).setSQLXML(param, sx);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Sets a parameter to a {@link SQLXML} object
     * @param param the parameter index
     * @param sx the {@link SQLXML} object
     * @throws SQLException on error
     */
    public void setSQLXML(int param, SQLXML sx) throws SQLException {
        try {
            ((BaseCallableStatement40)realCallableStatement).setSQLXML(param, sx);
        }
        catch(NullPointerException npe){
            throw closedException();
        }
    }
    
    /**
     * Wrapper checks are decided by BaseWrapperImpl against this pooled object, not against the
     * delegate.
     */
    public boolean isWrapperFor(Class<?> iface){
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }
    
    /**
     * Throws SQLException instead of returning null when BaseWrapperImpl finds no match, so a
     * successful return is never null.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException{
        Object obj = BaseWrapperImpl.unwrap(iface, this);
        if(obj==null){
            // The cast on the return is unchecked. A mismatch between obj and T only fails later,
            // where the caller uses the result.
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }else
            return (T)obj;
    }
}
