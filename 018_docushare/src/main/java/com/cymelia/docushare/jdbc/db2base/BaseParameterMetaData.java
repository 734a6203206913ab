package com.cymelia.docushare.jdbc.db2base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 *  Implements the JdbcParameterMetaData interface methods
 */
public abstract class BaseParameterMetaData implements ParameterMetaData {

  private static String footprint = "$Revision:   3.2.2.0  $";

  /** Parameter info for this parameter */
  BaseParameters parameters;

  /**
   *  Constructor - Need to call "init" method
   */
  public BaseParameterMetaData () {}

  /**
   * Builds and binds in one step, so the metadata is usable at once.
   */
  public BaseParameterMetaData (BaseParameters params) {
    init(params);
  }

  /**
   * Must run before any getter when the no-argument constructor was used; until then every getter
   * fails on the unset parameters field.
   */
  public void init (BaseParameters params) {
    this.parameters = params;
  }

  /**
   * Indicate how many parameters are in the statement
   *
   *  @return the number of parameters in the statement
   *
   */
  public int getParameterCount() throws SQLException {
    // The count is the length of the input slot array, fixed when the statement's parameters were
    // created.
    return(parameters.count());
  }

  /**
   * Checks whether the parameter's value can be set to null.
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return Value indicating whether parameter can be null
   *
   */
  public int isNullable(int index) throws SQLException {
    // JDBC indexes from 1 while the parameter info array is 0-based, so 1 maps to slot 0; an index
    // with no recorded info makes getParameterInfo raise error 6088.
    return parameters.getParameterInfo(index - 1).nullable;
  }

  /**
   * Checks whether the parameter takes a signed value.
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return Indicate if parameter is signed or not
   *
   */
  public boolean isSigned(int index) throws SQLException {
    return parameters.getParameterInfo(index - 1).signed;
  }

  /**
   * Obtain the maximum number of decimal digits for the value of the parameter.
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return The maximum number of decimal digits
   *
   */
  public int getPrecision(int index) throws SQLException {
    return parameters.getParameterInfo(index - 1).precision;
  }

  /**
   * Obtain the number of decimal digits to the right of the decimal point for a real or decimal parameter.
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return The number of decimal digits
   *
   */
  public int getScale(int index) throws SQLException {
    return parameters.getParameterInfo(index - 1).scale;
  }

  /**
   * Retreive the SQL type being help by the ParameterMetaData object for the specified parameter.
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return SQL type number
   *
   */
  public int getParameterType(int index) throws SQLException {
    return parameters.getParameterInfo(index - 1).sqlType;
  }

  /**
   * Return DB2 data source type name being used for the specified parameter
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return DB2 Type name
   *
   */
  public String getParameterTypeName(int index) throws SQLException {
    return parameters.getParameterInfo(index - 1).nativeTypeName;
  }

  /**
   * Retreive the Fully Qualified Java class name used when an object is created or its Url data is accessed
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return Fully qualified classname
   *
   */
  public String getParameterClassName(int index) throws SQLException {
    return parameters.getParameterInfo(index - 1).typeClassName;
  }

  /**
   * Get the parameter mode
   *
   *  @param index The parameter index.  Note: This starts at 1 (not 0!)
   *  @return Parameter mode
   *
   */
  public int getParameterMode(int index) throws SQLException {
    return parameters.getParameterInfo(index - 1).mode;
  }
}
