package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.property.DSStringPropDesc;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * JDBC implementation of DbConnection.
 */
public class DbConnectionJDBC implements DbConnection {
    private static Map classes                    = null;
    private static String providerName            = "";

    /**
     * Driver-specific settings, such as the SQL hints added to queries.
     */
    private static JDBCPropertyBean b;

    /**
     * Logger shared by all connections.
     */
    private static DSLogger logger = null;

    /** Reads the property descriptions of a class in one query
    * and adds them to the given list.
    * @param   class_name   name of class of which we want props
    * @param   propDescList list to which we should add the propdescs
    * @param   statement    JDBC statement to do work with
    * @throws  DatabaseException for any error
    */
    private void readPropsForClass(String class_name, ArrayList propDescList, Statement statement)
            throws DatabaseException {
        ResultSet rs            = null;
        PreparedStatement ps    = null;
        DSPropDesc propDesc     = null;

        try {
            ps = statement.getConnection().prepareStatement(
                    "SELECT name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, maxSize, defaultValue, possibleValues, minValue, maxValue FROM Propdesc_table WHERE className = ?");
            ps.setString(1, class_name);
            rs = ps.executeQuery();

            while (rs.next()) {
                String  name              = rs.getString("name");
                int     type              = rs.getInt("type");
                String  className         = rs.getString("className");
                boolean system            = ((rs.getInt("system") == 1) ? true : false);
                boolean readOnly          = ((rs.getInt("readOnly") == 1) ? true : false);
                boolean multiValued       = ((rs.getInt("multiValued") == 1) ? true : false);
                boolean required          = ((rs.getInt("required") == 1) ? true : false);
                boolean searchable        = ((rs.getInt("searchable") == 1) ? true : false);
                boolean basic             = ((rs.getInt("basic") == 1) ? true : false);
                boolean visible           = ((rs.getInt("visible") == 1) ? true : false);
                boolean isExternal        = ((rs.getInt("isExternal") == 1) ? true : false);
                boolean isExternalReadonly = ((rs.getInt("isExternalReadonly") == 1) ? true : false);
                boolean copyOnChangeClass = ((rs.getInt("copyOnChangeClass") == 1) ? true : false);
                boolean useDefinedOrder   = ((rs.getInt("useDefinedOrder") == 1) ? true : false);
                int maxSize                = rs.getInt("maxSize");

                String defaultValueString = null;
                // On Oracle the default value is read as a CLOB and copied out in full; other
                // providers return it as a plain string. A null CLOB leaves the default unset.
                if (providerName.equals("Oracle")) {
                    Clob defaultValueClob = rs.getClob("defaultValue");
                    if (defaultValueClob != null) {// may be empty on get
                        // The CLOB length is cast to int, so getSubString(1, len) reads from the
                        // first character (CLOB positions are 1-based) up to that length.
                        int len = (int) defaultValueClob.length();
                        defaultValueString = defaultValueClob.getSubString(1, len);
                    }
                } else {
                    defaultValueString = rs.getString("defaultValue");
                }

                propDesc = null;

                // The numeric type codes select the descriptor kind: 1 integer, 2 float, 3
                // boolean, 4 date, 10 and 11 to 16 string, 20 menu. Any other code aborts the
                // whole read with error 1504.
                switch (type) {
                case 1:
                    String minValueString = rs.getString("minValue");
                    String maxValueString = rs.getString("maxValue");

                    if (logger.isDebugEnabled()) {
                        logger.debug("ReadPropsForClass: for this integer property: " + name
                                + " here's STRING minValue: >" + minValueString + "< and here's STRING maxValue: >"
                                + maxValueString + "<");
                    }

                    int minValue_int;
                    // A null or empty bound means unbounded, so the integer range falls back to
                    // the full int range. A non-numeric bound throws NumberFormatException, which
                    // is not caught here and escapes the method unwrapped.
                    if ((minValueString == null) || (minValueString.length() == 0)) {
                        minValue_int = Integer.MIN_VALUE;
                    } else {
                        minValue_int = Integer.parseInt(minValueString);
                    }

                    int maxValue_int;
                    if ((maxValueString == null) || (maxValueString.length() == 0)) {
                        maxValue_int = Integer.MAX_VALUE;
                    } else {
                        maxValue_int = Integer.parseInt(maxValueString);
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("ReadPropsForClass: for this integer property: " + name
                                + " here's minValue: " + minValue_int + " and here's maxValue: " + maxValue_int);
                    }

                    propDesc = new DSIntegerPropDesc(
                            name, className, system, readOnly, required, searchable, basic,
                            visible, isExternal, isExternalReadonly, minValue_int, maxValue_int,
                            null, copyOnChangeClass, useDefinedOrder);

                    // Blank defaults are skipped: null, empty, a single space, and for integers
                    // also a single NUL character. Any other text must parse as an integer or the
                    // read fails with DatabaseException 10.
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")
                            && !defaultValueString.equals("\0")) {
                        try {
                            propDesc.setDefaultValue(new Integer(defaultValueString));
                        } catch (NumberFormatException e) {
                            logger.error("DbConnection.readPropsForClass: caught exception "
                                    + e.getClass().getName() + " with message: " + e.getMessage());
                            throw new DatabaseException(10, e);
                        }
                    }
                    break;

                case 2:
                    float    fMinValue         = 0.0f;
                    float    fMaxValue         = 0.0f;
                    String   sValue            = rs.getString("minValue");

                    if ( (sValue == null) || (sValue.length() == 0) ) {
                        // The missing lower bound becomes negative infinity while the missing
                        // upper bound becomes Float.MAX_VALUE, not positive infinity, so the two
                        // ends are not symmetric.
                        fMinValue = Float.NEGATIVE_INFINITY;
                    } else {
                        fMinValue = Float.parseFloat(sValue);
                    }

                    sValue = rs.getString("maxValue");
                    if ( (sValue == null) || (sValue.length() == 0) ) {
                        fMaxValue = Float.MAX_VALUE;
                    } else {
                        fMaxValue = Float.parseFloat(sValue);
                    }

                    propDesc = new DSFloatPropDesc(name, className, system, readOnly, required,
                                                   searchable, basic, visible, isExternal,
                                                   isExternalReadonly, fMinValue, fMaxValue,
                                                   null, copyOnChangeClass, useDefinedOrder);

                    // Unlike the integer case, a single NUL default is not filtered here and would
                    // reach new Float and fail with error 10.
                    if ( (defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        try {
                            propDesc.setDefaultValue(new Float(defaultValueString));
                        } catch (NumberFormatException e) {
                            logger.error("DbConnection.readPropsForClass: caught exception "
                                    + e.getClass().getName() + " with message: " + e.getMessage());
                            throw new DatabaseException(10, e);
                        }
                    }
                    break;

                case 3:
                    propDesc = new DSBooleanPropDesc(name, className, system, readOnly, required,
                                                     searchable, basic, visible, isExternal,
                                                     isExternalReadonly, null, copyOnChangeClass,
                                                     useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        // new Boolean treats only "true", in any case, as true; any other
                        // non-blank text gives a false default rather than an error.
                        propDesc.setDefaultValue(new Boolean(defaultValueString));
                    }
                    break;

                case 4:
                    propDesc = new DSDatePropDesc(name, className, system, readOnly, required,
                                                  searchable, basic, visible, isExternal,
                                                  isExternalReadonly, null, copyOnChangeClass,
                                                  useDefinedOrder);
                    if ( (defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        long                  timeNumber = 0L;
                        try {
                            // A date default is stored as milliseconds since the epoch, e.g.
                            // "86400000" becomes one day after 1970-01-01 UTC. Non-numeric text
                            // fails with error 10.
                            timeNumber = Long.parseLong(defaultValueString);
                        } catch (NumberFormatException e) {
                            logger.error("DbConnection.readPropsForClass: caught exception "
                                    + e.getClass().getName() + " with message: " + e.getMessage());
                            throw new DatabaseException(10, e);
                        }

                        propDesc.setDefaultValue(new Date(timeNumber));
                    }
                    break;

                case 10:
                    propDesc = new DSStringPropDesc(type, name, className, system, readOnly,
                                                    multiValued, required, searchable, basic,
                                                    visible, isExternal, isExternalReadonly,
                                                    maxSize, null, copyOnChangeClass, useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        // For a multi-valued string property a single stored default is wrapped in
                        // a one-element array, so the descriptor always receives the shape
                        // matching its arity.
                        if (multiValued) {
                            propDesc.setDefaultValue(new String[] {defaultValueString});
                        } else {
                            propDesc.setDefaultValue(defaultValueString);
                        }
                    }
                    break;

                // Types 11 to 16 build the same string descriptor as type 10 but always store the
                // default as a single string, even when multiValued is set.
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    propDesc = new DSStringPropDesc(type, name, className, system, readOnly,
                                                    multiValued, required, searchable, basic,
                                                    visible, isExternal, isExternalReadonly,
                                                    maxSize, null, copyOnChangeClass, useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        propDesc.setDefaultValue(defaultValueString);
                    }
                    break;

                case 20:
                    String[] possibleValues;
                    // Menu items follow the same provider split as the default value: a CLOB on
                    // Oracle, a string elsewhere, both passed to parseMenuItemsString.
                    if (providerName.equals("Oracle")) {
                        Clob possibleValueClob = rs.getClob("possibleValues");
                        possibleValues = null;
                        if (possibleValueClob != null) {// may be empty on get
                            int    len1 = (int) possibleValueClob.length();
                            String possibleValueString = possibleValueClob.getSubString(1, len1);
                            possibleValues = DSMenuPropDesc.parseMenuItemsString(possibleValueString);
                        }
                    } else {
                        possibleValues = DSMenuPropDesc.parseMenuItemsString(rs.getString("possibleValues"));
                    }

                    propDesc = new DSMenuPropDesc(name, className, possibleValues, system,
                                                  readOnly, multiValued, required, searchable,
                                                  basic, visible, isExternal, isExternalReadonly,
                                                  null, copyOnChangeClass, useDefinedOrder);
                    if ((defaultValueString != null) && (defaultValueString.length() > 0)
                            && !defaultValueString.equals(" ")) {
                        if (multiValued) {
                            propDesc.setDefaultValue(new String[] {defaultValueString});
                        } else {
                            propDesc.setDefaultValue(defaultValueString);
                        }
                    }
                    break;

                default:
                    throw new DatabaseException(1504,
                            "Internal error: Found a propdesc type I never heard of: " + type);
                } // end switch

                // Each row adds exactly one descriptor; the default branch throws before this
                // point, so null is never added.
                propDescList.add(propDesc);
            } // while there are more property descrs
        } // end try
        catch (SQLException e) {
            logger.error("Got this SQL exception in readPropsForClass: " + e.getMessage());
            throw new DatabaseException(1501, "readPropsForClass", e);
        } finally {
            // Result set and statement are closed separately so that a failure closing one does
            // not stop the other from closing; close errors are ignored.
            try {
                if (rs != null) {
                     rs.close();
                     rs = null;
                }
            } catch (SQLException sqle) {}
            try {
                if (ps != null) {
                     ps.close();
                     ps = null;
                }
            } catch (SQLException sqle) {}
        }
    }

    /** Returns the description of the class with the given name. */
     public DbClass getClass(String className) throws DatabaseException {
        // Returns null when no class of that name is loaded.
        return (DbClass) getClasses().get(className);
    }

    /** THIS INTERFACE IS NOT EXPOSED TO THE CLIENT.  It can be called only from
     *  server-side code.  It is used to read the instance property descriptions
     *  for a particular handle: the public ones and the private ones of the
     *  given user.  Properties that are defined by the handle's class are skipped.
     *
     * @param  handle the handle for which property descriptions are required.
     * @param  userHandle the handle of the user requesting property descriptions.
     * @param  wantLabels should be true if getLabel/getHelpText need to be defined.
     *                    This is typically not necessary.
     * @param  caller should be a valid DbMembership for this DbConnection.  If the
     *         caller does not have read permission on the underlying object,
     *         a DSAuthorizationException is thrown.
     *
     *<br>@see com.cymelia.docushare.db.DbConnection#getInstancePropDescs
     *
     * @return an array of property descriptions.  If no property descriptions
     *         can be found, the result is an empty array.
     *
     */
    public DSPropDesc[] getInstancePropDescs( DSHandle handle, DSHandle userHandle, boolean wantLabels,
            DbMembership caller) throws DSException, DatabaseException, DSAuthorizationException {
        ResultSet         rs    = null;
        StringBuffer      query;

        Statement statement = getStatement();

        try {
            // permission check -- throws exception if not allowed
            if (Utils.hasPermission(handle, caller, 4, statement,
                                    0, -1) != 1) {
                throw new DSAuthorizationException(5,
                        "Cannot read this object or it doesn't exist: " + handle);
            }

            // retrieve user's property descriptions
            query = new StringBuffer(   "SELECT /* getInstancePropDescs */ "
                                      + b.sqlHint("getInstancePropDescs")
                                      + " propName, type, isPrivate FROM DSProp_table WHERE ( handle_class = ");
            // Handle and user values come from class IDs and integer indexes appended directly
            // into the SQL text.
            query.append(ClassIDMapper.fromClassName(handle.getClassName()));
            query.append(" AND handle_index = ");
            query.append(handle.getIndex());
            query.append(" ) AND ( ( isPrivate = 1 AND user_handle_class = ");
            query.append(ClassIDMapper.fromClassName(userHandle.getClassName()));
            query.append("  AND user_handle_index = ");
            query.append(userHandle.getIndex());
            // Rows are either public to everyone or private to the requesting user; other users'
            // private properties are excluded.
            query.append("  ) OR ( isPrivate = 0 ) )");

            if (logger.isDebugEnabled()) {
                logger.debug("Here's the getInstancePropDescs query: " + query.toString());
            }

            rs = retryableExecuteQuery(statement, query.toString());
            HashMap instancePropFactories = new HashMap();

            while (rs.next()) {
                String propName = rs.getString("propName");
                int type = rs.getInt("type");
                int isPrivate = rs.getInt("isPrivate");

                // dbcx is looked up again for every row; if the handle's class is not loaded this
                // throws NullPointerException.
                DbClass dbcx = (DbClass) getClasses().get(handle.getClassName());
                if (dbcx.getPropDesc(propName) != null) {
                    // This property is a class property, not an instance one.
                    // Ignore it.
                } else {
                    DSPropertyFactory nextFactory = (DSPropertyFactory) instancePropFactories.get(propName);
                    // The table holds one row per value, so a second row with the same name marks
                    // the property multi-valued. Privacy and type are taken from the first row
                    // seen only.
                    if (nextFactory == null) {
                       nextFactory = new DSPropertyFactory(propName, handle.getClassName(), type);
                        nextFactory.setIsInstanceProperty(true);
                        nextFactory.setIsPrivate(isPrivate != 0);
                        instancePropFactories.put(propName, nextFactory);
                    } else {// This is a multi-valued instance property.
                        nextFactory.setIsMultiValued(true);
                    }
                }
            }
            // The array order follows HashMap key order, so callers must not rely on any ordering
            // of the result.
            DSPropDesc[] returnThese = new DSPropDesc[instancePropFactories.size()];

            int next = 0;
            Iterator iter = instancePropFactories.keySet().iterator();

            while (iter.hasNext()) {
                String              nextName = (String) iter.next();
                DSPropertyFactory nextFactory = (DSPropertyFactory) instancePropFactories.get(nextName);
                returnThese[next++] = nextFactory.getPropDesc();
            }

            // Close this resultset now.
            rs.close();
            rs = null;

            // Without labels the method returns after one query; the help text query runs only
            // when wantLabels is true.
            if (!wantLabels) {
                return returnThese;
            }
            query = new StringBuffer(   "SELECT /* getInstancePropDescs_help_text */ "
                      + b.sqlHint("getInstancePropDescs_help_text")
                      + " locale, stringType, stringKey, stringValue FROM InstanceStringTable WHERE ( handle_id = ");
            // The label query identifies objects by a single handle id rather than the class and
            // index pair used above.
            query.append(HandleHelper.idFromHandle(handle));
            query.append(" ) AND ( ( isPrivate = 1 AND user_handle_id = ");
            query.append(HandleHelper.idFromHandle(userHandle));
            query.append("  ) OR ( isPrivate = 0 ) )");

            if (logger.isDebugEnabled()) {
                logger.debug("Here's the getInstancePropDescs label query: " + query.toString());
            }
            rs = retryableExecuteQuery(statement, query.toString());

            String              localeString;
            String              stringType;
            String              propName;
            String              propertyText;

            while (rs.next()) {
                localeString = rs.getString("locale");
                stringType   = rs.getString("stringType");
                propName     = rs.getString("stringKey");
                propertyText = rs.getString("stringValue");

                // Build a locale from its string representation
                String language = null;
                String country = null;
                // Locales are written with "_" or "-" between language and country, e.g. "en_US"
                // or "en-US". A locale with no separator gets an empty country.
                try {
                    StringTokenizer token = new StringTokenizer( localeString, "_-");
                    language = token.nextToken();
                    if ( token.hasMoreTokens() ) {
                        country = token.nextToken();
                    } else {
                        country = "";
                    }
                } catch (Exception e) {
                    // ignore.
                }

                Locale nextLocale = new Locale(language, country);

                for (int i = 0; i < returnThese.length; i++) {
                    // A label row matches a descriptor by either its short or its full name. Any
                    // stringType other than "property name" is treated as help text.
                    if ((returnThese[i].getName().equals(propName)) || returnThese[i].getFullName().equals(propName)) {
                        if (stringType.equals("property name")) {
                            returnThese[i].setPropLabel(propertyText, nextLocale);
                        } else {
                            returnThese[i].setPropHelpText(propertyText, nextLocale);
                        }
                    }
                }
            }
            return returnThese;
        } catch (SQLException e) {
            logger.error("DbConnection.getInstancePropDescs: caught exception " + e.getClass().getName()
                    + " with message: " + e.getMessage());
            throw new DatabaseException(1501,
                    "Reading property descriptions from DSProp_table table: ", e);
        } finally {
            try {
                if (rs != null) {
                     rs.close();
                     rs = null;
                }
                // The statement is closed in every outcome, including the early return when labels
                // are not wanted; closing the result set first keeps that order.
                closeStatement(statement);
            } catch (SQLException sqle) {
                // ignore
            }
        }
    }

    /**
     * Retrieves the handles of all users that have private instance properties
     * on the given object.
     */
    public DSHandle[] getPrivateInstancePropUsers( DSHandle handleOfInstance, DbMembership caller)
            throws DSAuthorizationException, DSException {
        ResultSet          rs               = null;
        StringBuffer       query;

        // Each private row adds a handle, so a user with several private values on the object
        // appears more than once; the list is not deduplicated.
        ArrayList userHandleList = new ArrayList();
        Statement statement = getStatement();

        try {
            // retrieve the users owning private properties on this object
            query = new StringBuffer(    "SELECT /* getPrivateInstancePropUsers */ "
                                       + b.sqlHint("getPrivateInstancePropUsers")
                                       + " user_handle_class, user_handle_index FROM DSProp_table WHERE ( handle_class =  ");
            query.append(ClassIDMapper.fromClassName(handleOfInstance.getClassName()));
            query.append(" AND handle_index = ");
            query.append(handleOfInstance.getIndex());
            query.append(" ) AND isPrivate = 1 ");

            if (logger.isDebugEnabled()) {
                logger.debug("Here's the getPrivateInstancePropUsers query: " + query.toString());
            }

            rs = retryableExecuteQuery(statement, query.toString());
            HashMap instancePropFactories = new HashMap();
            while (rs.next()) {
                int handle_class   = rs.getInt("user_handle_class");
                int handle_index   = rs.getInt("user_handle_index");

                // Class IDs are mapped back to class names so the returned handles match those
                // built elsewhere from class names.
                DSHandle userHandle = new DSHandle( ClassIDMapper.toClassName(handle_class), handle_index);
                userHandleList.add(userHandle);
            }

            // Close this resultset now.
            rs.close();
            rs = null;

            return (DSHandle[]) userHandleList.toArray( new DSHandle[userHandleList.size() ]);

        } catch (SQLException e) {
            logger.error("DbConnection.getPrivateInstancePropUsers: caught exception " + e.getClass().getName()
                    + " with message: " + e.getMessage());
            throw new DatabaseException(1501,
                    "Reading user handles from DSProp_table table: ", e);
        } finally {
            try {
                if (rs != null) {
                     rs.close();
                     rs = null;
                }
                closeStatement(statement);
            } catch (SQLException sqle) {
                // ignore
            }
        }
    }

    public DbClass[] loadClasses() throws DatabaseException {
        // Reloading replaces the shared static class map used by every connection, so all later
        // lookups in getClass and getInstancePropDescs see the new classes.
        classes = _loadClasses();
        return (DbClass[]) classes.values().toArray(new DbClass[classes.size()]);
    }
}
