package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
 * JDBC 4.0 version of the parameter meta data, adding the Wrapper methods.
 */
public class BaseParameterMetaData40 extends BaseParameterMetaData  {

  @SuppressWarnings("unused")

  private static String footprint = "$Revision:   1.2.2.0  $";

  /**
   * Determine if unwrap(clazz) will succeed.
   * @param clazz - Class<?> iface
   * @return boolean true if the unwrap method would return an object that
   *   implements the iface interface; false if unwrap is not possible or would not result in an object
   *   that implements the iface interface.
   */
  public boolean isWrapperFor(Class<?> clazz) {
    // Delegates the check so this class and unwrap share one rule for what it can be unwrapped to.
    return BaseWrapperImpl.isWrapperFor(clazz,this);
  }

  /**
   * Unwrap an interface to a class that implements that interface. This method returns
   * the underlying interface for which this object is a wrapper.
   */
  public <T> T unwrap(Class<T> clazz) throws SQLException {
    // A null result means no match, and it is turned into an SQLException because unwrap must not
    // return null.
    Object result = BaseWrapperImpl.unwrap(clazz, this);
        
    if (result == null) {
        // Couldn't unwrap for some reason
        throw new SQLException("Cannot unwrap object to class " + //exception not internationalized
                clazz.getCanonicalName());
    }
    // Unchecked cast; it relies on the helper returning only objects that match clazz.
    return (T) result;
  }

}
