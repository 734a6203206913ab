package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
 * Class that manages parameters for prepared statements
 */
public class BaseParameters {

  private static String footprint = "$Revision:   3.18.4.0  $";

  /** Exceptions object */
  private BaseExceptions exceptions;

  /** Parameter meta data - contains schema information for parameters */
  BaseParameterInfo[] parameterMetaData;


  /** Input parameters */
  public BaseParameter[] parametersIn;

  /** Output parameters */
  public BaseParameter[] parametersOut;

  /**  Param name index */
  int nameIndex = 0;

  /** Used for positional and name ordering */
  public static final int UNDETERMINED_ORDER = 0;
  /**
   * A statement binds either all by name or all by position; the first set or get call fixes the
   * mode, and mixing the two raises 07009.
   */
  public static final int NAME_ORDER = 1;
  public static final int POSITIONAL_ORDER = 2;
  public int parameterOrder = UNDETERMINED_ORDER;

  /** Indicate whether there an output parameters have been registered */
  boolean outputParamRegistered = false;

  /** Boolean that indicates if parameter bindings have changed since last execute - optimization */
  public boolean newParameterBindings = true;

  public BaseConnection connection;

  /**
   * Constructor
   * @param numberOfParams number of parameters in the statement
   * @param exceptions exceptions object
   */
  public BaseParameters (int numberOfParams, BaseExceptions exceptions,
                         BaseConnection connection) {
    // Input and output arrays always share one length, so slot i means the same parameter in both.
    this.parametersIn = new BaseParameter[numberOfParams];
    this.parametersOut = new BaseParameter[numberOfParams];
    this.exceptions = exceptions;
    this.connection = connection;
  }

  public BaseParameters (BaseParameters p2, BaseExceptions exceptions,
                         BaseConnection connection) {
    this.copy(p2, exceptions, connection);
  }

  public void copy (BaseParameters p2, BaseExceptions exceptions,
                    BaseConnection conn) {
    this.nameIndex = p2.nameIndex;
    this.parameterOrder = p2.parameterOrder;
    this.newParameterBindings = p2.newParameterBindings;

    // Existing arrays are reused when they are large enough, so a larger array keeps stale entries
    // past p2's length that the copy never touches.
    if ((parametersIn == null)
            || (parametersIn.length < p2.parametersIn.length)) {
      parametersIn = new BaseParameter[p2.parametersIn.length];
    }

    if ((parametersOut == null)
            || (parametersOut.length < p2.parametersOut.length)) {
      parametersOut = new BaseParameter[p2.parametersOut.length];
    }

    this.exceptions = exceptions;
    this.connection = conn;
    // The info array is shared with p2, not copied, so later setParameterInfo calls on one side
    // are seen by the other.
    this.parameterMetaData = p2.parameterMetaData;

    // Copy all parameters.
    for (int i = 0; i < p2.parametersIn.length; i++) {
      // Existing parameter objects are refilled in place rather than replaced, so objects already
      // handed out stay bound to this set.
      if (p2.parametersIn[i] != null) {
        // Parameter not yet allocated.
        if (parametersIn[i] == null) {
          parametersIn[i] = new BaseParameter(p2.parametersIn[i], conn);
        } else {
          parametersIn[i].copy(p2.parametersIn[i], conn);
        }
      }

      if (p2.parametersOut[i] != null) {
        if (parametersOut[i] == null) {
          parametersOut[i] = new BaseParameter(p2.parametersOut[i], conn);
        } else {
          parametersOut[i].copy(p2.parametersOut[i], conn);
        }

        // Any non-null output slot in p2 marks this set as having outputs; the flag is never
        // cleared here.
        this.outputParamRegistered = true;
      }
    }
  }

  /**
   * Replaces a parameter with new direction & type
   *
   * @param index The parameter number
   * @param direction 1 for input, 2 for output
   * @param param the parameter
   * @throws SQLException
   */
  public void set (int index, int direction, BaseParameter param)
          throws SQLException {
    if (parameterOrder == UNDETERMINED_ORDER) {
      parameterOrder = POSITIONAL_ORDER;
    }

    // This check runs after the first-call default, so a positional call only fails when name
    // binding has already begun.
    if (parameterOrder == NAME_ORDER) {
      //exception: 07009
      //RC:
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }

    try {
      // A direction other than 1 or 2 is ignored without error.
      if (direction == 1) {
        // Positional index 0 or past count lands in the catch and becomes 07009.
        parametersIn[index - 1] = param;
      } else if (direction == 2) {
        parametersOut[index - 1] = param;
        this.outputParamRegistered = true;
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      //exception: 07009
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }
  }

  /**
   * Replaces or adds a parameter by name
   *
   * @param name The name of the parameter to set
   * @param direction 1 for input, 2 for output
   * @param param the parameter
   * @throws SQLException
   */
  public void set (String name, int direction, BaseParameter param)
          throws SQLException {
    if (parameterOrder == UNDETERMINED_ORDER) {
      parameterOrder = NAME_ORDER;
    }

    if (parameterOrder == POSITIONAL_ORDER) {
      //exception: 07009
      //RC:
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }

    try {
      int found = 0;
      // The name is stamped on the incoming object before the search, so a replaced entry keeps
      // matching by name.
      param.name = name;

      if (direction == 1) {
        // First try to find the input parameter
        for (int i = 0; (i < nameIndex) && (found == 0); i++) {
          if ((parametersIn[i] != null)
                  && parametersIn[i].name.equalsIgnoreCase(name)) {
            parametersIn[i] = param;
            found = 1;
          }
          // Now try to find corresponding output parameter
          else if ((parametersOut[i] != null)
                  && parametersOut[i].name.equalsIgnoreCase(name)) {
            parametersIn[i] = param;
            found = 1;
          }
        }

        // New parameter
        if (found == 0) {
          // nameIndex is shared by both directions, so each new name uses up one slot in both
          // arrays.
          if (nameIndex < parametersIn.length) {
            parametersIn[nameIndex++] = param;
          } else {
            //0  BaseParameters.addInput(): Parameters not all the same type.
            throw exceptions.getException(6010,
                    "07009");
          }
        }
      } else if (direction == 2) {
        // First try to find the output parameter
        for (int i = 0; (i < nameIndex) && (found == 0); i++) {
          if ((parametersOut[i] != null)
                  && parametersOut[i].name.equalsIgnoreCase(name)) {
            parametersOut[i] = param;
            found = 1;
          }
          // Now try to find the corresponding input parameter
          else if ((parametersIn[i] != null)
                  && parametersIn[i].name.equalsIgnoreCase(name)) {
            parametersOut[i] = param;
            found = 1;
          }
        }

        // New parameter
        if (found == 0) {
          if (nameIndex < parametersOut.length) {
            parametersOut[nameIndex++] = param;
          } else {
            //exception: 07009
            //0  BaseParameters.addInput(): Parameters not all the same type.
            throw exceptions.getException(6010,
                    "07009");
          }
        }

        // The flag is set even when the search replaced an existing output.
        this.outputParamRegistered = true;
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      //exception: 07009
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }
  }

  /**
   * Get a parameter.  If the parameter doesn't exist create a new parameter
   *
   * @param paramIndex The parameter index;  The parameter indexes start at 1
   */
  public BaseParameter getParameter (int paramIndex) throws SQLException {
    if (parameterOrder == UNDETERMINED_ORDER) {
      parameterOrder = POSITIONAL_ORDER;
    }

    if (parameterOrder == NAME_ORDER) {
      //exception: 07009
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }

    try {
      // Get the parameter
      BaseParameter param = parametersIn[paramIndex - 1];

      // No such parameter.
      if (param == null) {
        // Creating on first access lets setters fill in a parameter without an earlier
        // registration.
        param = new BaseParameter(connection);
        parametersIn[paramIndex - 1] = param;
      }

      return(param);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      //exception: 07009
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }
  }

  /**
   * Retrieves a parameter by name, creating it if it doesn't exist
   *
   * @param name the parameter name
   * @return the parameter
   */
  public BaseParameter getParameter (String name) throws SQLException {
    if (parameterOrder == UNDETERMINED_ORDER) {
      parameterOrder = NAME_ORDER;
    }

    if (parameterOrder == POSITIONAL_ORDER) {
      //exception: 07009
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }

    BaseParameter param = null;

    int found = 0;

    // Get the parameter
    for (int i = 0; (i < nameIndex) && (found == 0); i++) {
      if ((parametersIn[i] != null)
              && parametersIn[i].name.equalsIgnoreCase(name)) {
        param = parametersIn[i];
        found = 1;
      }
      // Check to see if there is a corresponding output parameter
      else if ((parametersOut[i] != null)
              && parametersOut[i].name.equalsIgnoreCase(name)) {
        // A name known only as an output gets a fresh input at the same slot, pairing the two
        // directions.
        param = new BaseParameter(connection);
        param.name = name;
        parametersIn[i] = param;
        found = 1;
      }
    }

    // No such parameter.
    if (found == 0) {
      // Guard against writing past the end of the parameter array
      if (nameIndex < parametersIn.length) {
        param = new BaseParameter(connection);
        param.name = name;
        parametersIn[nameIndex++] = param;
      } else {
        //0  BaseParameters.addInput(): Parameters not all the same type.
        throw exceptions.getException(6010,
                "07009");
      }
    }

    return(param);
  }

  /**
   * Clears the input parameters
   */
  public void clearInput () {
    int number_of_parameters = this.count();

    for (int i = 0; i < number_of_parameters; i++) {
      if (parametersIn[i] != null) {
        // Values are set to null but the objects stay, so objects held by callers remain valid;
        // resetting nameIndex and the order lets the next binding choose either mode.
        parametersIn[i].setNull(0);
      }
    }

    nameIndex = 0;
    parameterOrder = UNDETERMINED_ORDER;
  }

  /**
   * Clears the output parameters
   *
   * @param removeParams true to remove the parameters, false to only null their values
   */
  public void clearOutput (boolean removeParams) {
    int number_of_parameters = this.count();

    for (int i = 0; i < number_of_parameters; i++) {
      if (parametersOut[i] != null) {
        if (removeParams) {
          // Removing any output clears the flag for the whole set; with removeParams false the
          // flag keeps its value.
          this.outputParamRegistered = false;
          parametersOut[i] = null;
        } else {
          parametersOut[i].setNull(0);
        }
      }
    }
  }

  /**
   * Returns the number of parameters
   *
   * @return the number of parameters
   */
  public int count () {
    return(parametersIn.length);
  }

  /**
   * @return returns true if registerOutputParameter was called
   */
  public boolean anyOutputParamsRegistered () {
    return(this.outputParamRegistered);
  }

  /**
   * Retrieves a parameter by index
   *
   * @param index The param index
   * @param direction 1 for input, 2 for output
   * @return param
   */
  public BaseParameter get (int index, int direction) throws SQLException {
    try {
      BaseParameter param = null;

      if (direction == 1) {
        param = parametersIn[index - 1];
      } else if (direction == 2) {
        param = parametersOut[index - 1];
      } else {
        // An unknown direction returns null instead of throwing.
        return(null);
      }

      return(param);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }
  }

  /**
   * Retrieves a parameter by name
   *
   * @param name The name of the parameter to retrieve
   * @param direction 1 for input, 2 for output
   * @return param
   */
  public BaseParameter get (String name, int direction) throws SQLException {
    try {
      BaseParameter param = null;

      if (direction == 1) {
        for (int i = 0; i < nameIndex; i++) {
          if ((parametersIn[i] != null)
                  && parametersIn[i].name.equalsIgnoreCase(name)) {
            return(parametersIn[i]);
          }
        }

        return(null);
      } else if (direction == 2) {
        for (int i = 0; i < nameIndex; i++) {
          if ((parametersOut[i] != null)
                  && parametersOut[i].name.equalsIgnoreCase(name)) {
            return(parametersOut[i]);
          }
        }

        return(null);
      }

      return(null);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      //0  BaseParameters.addInput(): Parameters not all the same type.
      throw exceptions.getException(6010,
              "07009");
    }
  }

  /**
   * Unlike get, an out-of-range index here raises ArrayIndexOutOfBoundsException itself, not
   * 07009.
   */
  public BaseParameter getInput (int paramIndex) {
    return(parametersIn[paramIndex - 1]);
  }

  public BaseParameter getOutput (int paramIndex) {
    return(parametersOut[paramIndex - 1]);
  }

  /**
   * Does the parameter index represent a valid parameter?
   *
   * @param ordinal the 1-based parameter index
   */
  boolean isValidOrdinal (int ordinal) {
    if ((ordinal > 0) && (ordinal <= this.count())) {
      return(true);
    } else {
      return(false);
    }
  }

  /**
   * Check for enough ordinal parameters or named parameters to prepare execute call
   *
   * @return true if enough parameters are bound
   */
  protected boolean haveMinimalBindings () {
    boolean haveEnoughBindings = true;

    int number_of_parameters = this.count();
    int number_of_parameterIn = 0;
    int number_of_parameterOut = 0;

    // A slot counts when it has an input of non-zero type or any output; in name mode only the
    // number of names bound is checked. For example, 3 parameters with two typed inputs and one
    // output are enough.
    if (parameterOrder == POSITIONAL_ORDER) {
      //Check that all ordinal parameters have been supplied
      for (int i = 0; i < number_of_parameters; i++) {
        if ((parametersIn[i] != null)
                && (parametersIn[i].type != 0)) {
          number_of_parameterIn++;
        } else if (parametersOut[i] != null) {
          number_of_parameterOut++;
        }
      }

      if ((number_of_parameterIn + number_of_parameterOut)
              < number_of_parameters) {
        haveEnoughBindings = false;
      }

      //Check that all named parameters have been supplied
    } else if (nameIndex < number_of_parameters) {
      haveEnoughBindings = false;
    }

    return(haveEnoughBindings);
  }

  /**
   * The index here is 0-based, unlike the binding methods, and the array is sized from count on
   * first use.
   */
  public void setParameterInfo (int paramIndex, BaseParameterInfo paramMD) {
    if (parameterMetaData == null) {
      parameterMetaData = new BaseParameterInfo[this.count()];
    }

    parameterMetaData[paramIndex] = paramMD;
  }

  public BaseParameterInfo getParameterInfoOrNull (int paramIndex)
          throws SQLException {
    try {
      if (parameterMetaData == null) {
        return(null);
      } else if ((paramIndex > parameterMetaData.length - 1)
              || (parameterMetaData[paramIndex] == null)) {
        return(null);
      } else {
        return(parameterMetaData[paramIndex]);
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw exceptions.getException(6010,
              "07009");
    }
  }

  public BaseParameterInfo getParameterInfo (int paramIndex)
          throws SQLException {
    try {
      if ((parameterMetaData == null)
              || (paramIndex > parameterMetaData.length - 1)
              || (parameterMetaData[paramIndex] == null)) {
        throw exceptions.getException(6088);
      } else {
        return(parameterMetaData[paramIndex]);
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw exceptions.getException(6010,
              "07009");
    }
  }

}
