package com.cymelia.docushare.jdbc.db2base;

import java.sql.ParameterMetaData;

/**
 * A class that handles creation of various versions of ParameterMetaData classes
 */
public final class BaseParameterMetaDataFactory {
  private static String footprint = "$Revision:   3.1.2.0  $";

  /**
   * The shared class creator picks which ParameterMetaData class gets built, so JDBC 4.0 callers
   * can receive the Wrapper-capable subclass.
   */
  static ParameterMetaData getMetaData (BaseParameters params) {
    return(BaseClassUtility.classCreator.createParameterMetaData(params));
  }
}
