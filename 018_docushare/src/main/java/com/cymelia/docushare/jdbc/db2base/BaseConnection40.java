/*
 * Adds the JDBC 4.0 connection methods to BaseConnection: client info properties, NClob and SQLXML
 * creation, and unwrapping. Client info is routed by name, case-insensitively, to four setters
 * (accounting info, application name, client host name, client user), while any other name only
 * adds warning 6123. Failures are reported as SQLClientInfoException, which getSQLClientException
 * builds from a map of property names to the integer reason codes declared here, translated to
 * ClientInfoStatus. createArrayOf and createStruct always throw exception 6137 naming the method.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilPagedTempBuffer;

import java.sql.Array;
import java.sql.ClientInfoStatus;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class BaseConnection40 extends BaseConnection {
    public static String footprint =
        "$Revision:   1.10.1.0  $";
    /**
     * Integer reason codes that getClientInfoStatus maps onto ClientInfoStatus values.
     */
    public static final int CLIENTINFO_REASON_UNKNOWN = 0;
    public static final int CLIENTINFO_REASON_UNKNOWN_PROPERTY = 1;
    public static final int CLIENTINFO_REASON_VALUE_INVALID = 2;
    public static final int CLIENTINFO_REASON_VALUE_TRUNCATED = 3;

    public static SQLClientInfoException
        getSQLClientException(String reason,
                              Map failedProperties) {
        // Keys must be Strings and values Integers, or the casts below throw ClassCastException.
        // Example: {"ClientUser" -> 2} becomes {"ClientUser" -> REASON_VALUE_INVALID}.
        HashMap convertedFailedProperties =
            new HashMap(failedProperties.size());
    
        for (Iterator i = failedProperties.keySet().iterator(); i.hasNext();  ) {
            String key = (String) i.next();
            Integer reasonCode = (Integer) failedProperties.get(key);
            convertedFailedProperties.put(key,
                                          getClientInfoStatus(reasonCode.intValue()));
        }
        
        return new SQLClientInfoException (reason,
                                           convertedFailedProperties);
    }

    public static ClientInfoStatus
        getClientInfoStatus(int reason) {
        switch (reason) {
        case CLIENTINFO_REASON_UNKNOWN_PROPERTY: 
            return ClientInfoStatus.REASON_UNKNOWN_PROPERTY;
        case CLIENTINFO_REASON_VALUE_INVALID:
            return ClientInfoStatus.REASON_VALUE_INVALID;
        case CLIENTINFO_REASON_VALUE_TRUNCATED:
            return ClientInfoStatus.REASON_VALUE_TRUNCATED;
        // Reason 0 and any code not declared above both map to REASON_UNKNOWN.
        default:
            return ClientInfoStatus.REASON_UNKNOWN;
        }
    }

    @Override
    public void setClientInfo(Properties properties)
        throws SQLClientInfoException {
        // Tracks which of the four known properties the caller supplied; the rest are cleared
        // afterwards, so the call replaces the whole client info set.
        boolean sawAccountingInfo = false;
        boolean sawApplicationName = false;
        boolean sawClientHostName = false;
        boolean sawClientUser = false;

        // With null properties the loop is skipped and all four known properties are cleared
        // below.
        if (properties != null) {
            for (Enumeration e = properties.propertyNames();
                 e.hasMoreElements();
                ) {
                // Every key, known or not, goes through the single-property setter, where an
                // unknown one only adds a warning. An exception from that setter stops the loop,
                // leaving later properties and the clearing step undone.
                String key = (String) e.nextElement(),
                    value = properties.getProperty(key);

                // Record the fact that we've seen one of these properties as
                // we must reset the value of the ones we didn't see at the end

                if (key.equalsIgnoreCase("AccountingInfo")) {
                    sawAccountingInfo = true;
                }
                else if (key.equalsIgnoreCase("ApplicationName")) {
                    sawApplicationName = true;
                }
                else if (key.equalsIgnoreCase("ClientHostName")) {
                    sawClientHostName = true;
                }
                else if (key.equalsIgnoreCase("ClientUser")) {
                    sawClientUser = true;
                }

                // Set the value as we saw it.  We'll set the ones we don't see
                // to '' afterwards.
                setClientInfo(key, value);
            }
        }

        // Reset the value of any properties which were not set in the
        // properties object passed in

        if (sawAccountingInfo == false) {
            // Clearing stores the empty string, the same value a null value is turned into.
            setClientInfo("AccountingInfo", "");
        }

        if (sawApplicationName == false) {
            setClientInfo("ApplicationName", "");
        }

        if (sawClientHostName == false) {
            setClientInfo("ClientHostName", "");
        }

        if (sawClientUser == false) {
            setClientInfo("ClientUser", "");
        }

        return;
    }

    @Override
    public void setClientInfo(String name,
                              String value)
        throws SQLClientInfoException {
        try {
            SQLException e;
            // A closed connection (no implConnection) fails with 6009, which the catch below turns
            // into an SQLClientInfoException reporting the name with REASON_UNKNOWN.
            if (implConnection == null) {
                e = exceptions.getException(6009);
                throw e;
            }

            if (name != null) {
                if (value == null) {
                    // A null value is stored as the empty string.
                    value = "";
                }

                // Each known name returns right after its setter, so the warning below is reached
                // only for null or unrecognised names.
                if (name.equalsIgnoreCase("AccountingInfo")) {
                    setClientAccountingInfo(value);
                    return;
                }
                else if (name.equalsIgnoreCase("ApplicationName")) {
                    setClientApplicationName(value);
                    return;
                }
                else if (name.equalsIgnoreCase("ClientHostName")) {
                    setClientHostName(value);
                    return;
                }
                else if (name.equalsIgnoreCase("ClientUser")) {
                    setClientUser(value);
                    return;
                }
            }
        }
        catch (SQLException e) {
            // SQLExceptions from the closed check and from the four setters all end here, with the
            // failing name tagged REASON_UNKNOWN whatever the cause.
            Map convertedFailedProperties = new HashMap();
            convertedFailedProperties.put(name,
                                          new Integer(CLIENTINFO_REASON_UNKNOWN));
            throw getSQLClientException (e.getMessage(),
                                         convertedFailedProperties);
        }

        String argStrings[] = new String[1];
        argStrings[0] = name;
        // An unrecognised or null name is not an error: the call adds warning 6123 carrying the
        // name and returns normally.
        warnings.add(6123,
                     argStrings);
        return;
    }

    @Override
    public Array createArrayOf (String typeName,
                                Object[] elements) throws SQLException {
        String argStrings[] = new String[1];
        argStrings[0] =
            "Connection.createArrayOf(String typeName, Object[] elements)";

        // Arrays cannot be created through this connection; the call always throws.
        SQLException e = exceptions.getException(6137,
                                                 argStrings);
        throw e;
    }

    @Override
    public NClob createNClob() throws SQLException {
        if (implConnection == null) {
            SQLException e = exceptions.getException(6009);
            throw e;
        }

        // Each NClob gets its own fresh UtilPagedTempBuffer, wrapped by the emulated CLOB
        // implementation and tied to this connection.
        UtilPagedTempBuffer buffer = new UtilPagedTempBuffer();
        BaseImplClobEmulated implClob = new BaseImplClobEmulated(exceptions, buffer);
        return new BaseNClob(implClob,
                             this,
                             exceptions);
    }

    @Override
    public SQLXML createSQLXML () throws SQLException {
        // Like createNClob, this refuses a closed connection with exception 6009.
        if (implConnection == null) {
            SQLException e = exceptions.getException(6009);
            throw e;
        }
        
        return new BaseSQLXML(exceptions);
    }

    @Override
    public Struct createStruct(String typeName,
                               Object[] attributes) throws SQLException {
        String argStrings[] = new String[1];
        argStrings[0] =
            "Connection.createStruct(String typeName, Object[] attributes)";

        SQLException e = exceptions.getException(6137,
                                                 argStrings);
        throw e;
    }

    @Override
    public boolean isWrapperFor (Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap (Class<T> iface) throws SQLException {
        // BaseWrapperImpl returns null when this object cannot be presented as iface, and that
        // null becomes an SQLException naming the class.
        Object result = BaseWrapperImpl.unwrap(iface, this);
    
        if (result == null) {
            throw new SQLException("Cannot unwrap object to class " + 
                                   iface.getCanonicalName());
        }
    
        // Unchecked cast that depends on BaseWrapperImpl returning an instance of iface.
        return (T)result;
    }

}
