package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractCollection;
import java.util.HashMap;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import java.io.Reader;
import org.apache.commons.io.IOUtils;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Date;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSAuthorizationException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Static helpers for the JDBC provider: column and table naming, SQL clause
 * building and permission checks.
 */
public class Utils {

    /**
     * Column map shared from the provider.
     */

    private static Map columnMap = null;

    /**
     * Our logger, shared from provider.
     */

    private static DSLogger logger = null;

    /**
     * provider name, for messages for users
     */

    private static String providerName = null;

    /**
     * Are we using non-normalized fields?
     */

    private static boolean useNonNormalizedFields = false;

    /**
     * Our property bean.
     */

    private static JDBCPropertyBean b = null;

    /**
     * Our classes
     */

    private static Map classes = null;

    /**
     * Do we know if there's a principal table yet?
     */

    public static boolean havePrincipalTable = false;

    /**
     * Does the system have records in it?
     */

    private static boolean systemHasRecords = false;

    /**
     * Our server ID, used when making handles.
     */

    private static DSServerID serverID = null;

    /**
     * Comment delimiters for the database.
     */

    private static String commentStart = null;
    private static String commentEnd = null;

    /**
     * Major PostgreSQL version, or 0 if not PostgreSQL.
     */

    private static int postgresVersion = 0;

    /**
     * Date value standing for "no date".
     */

    public static long NULL_DATE_CONSTANT = 32503795200000L;

    /**
     * Set the provider version
     */

    public static void setProviderVersion(String providerVersion) {
        int versionNum = 0;
        String versionPrefix = "PostgreSQL";

        try {
            if ((providerVersion != null) && providerVersion.toLowerCase().startsWith(versionPrefix.toLowerCase())) {
                // Only the first character after the prefix is parsed, so "PostgreSQL 12.3" gives
                // 1, and a non-digit there throws and is caught. logger must already be set,
                // because a null logger in the catch block would throw out of this method.
                versionNum = Integer.parseInt(providerVersion.substring(versionPrefix.length(), providerVersion.length()).trim().substring(0, 1));
                if (logger.isDebugEnabled()) {
                    logger.debug("Postgres Version: " + versionNum);
                }
            }
        } catch (Exception e) {
            logger.error("setProviderVersion met an exception " + e.getMessage());
        }
        // The version is always overwritten, so a null, non-PostgreSQL or unparsable string resets
        // it to 0.
        postgresVersion = versionNum;
    }

	/**
	 * Set the provider name
	 */
    
    public static void setProviderName(String theProviderName) {
        providerName = theProviderName;
    }

    /**
     * Set the comment strings
     */

    public static void setCommentString(String startComment, String endComment) {
        commentStart = startComment;
        commentEnd = endComment;
    }

    /**
     * set whether we're using NonNormalized Fields.
     */

    public static void setUseNonNormalizedFields(boolean _useNonNormalizedFields) {
        useNonNormalizedFields = _useNonNormalizedFields;
    }

    /**
     * Our property bean.
     * 
     * @param _b
     *            the property bean.
     * 
     */

    public static void setPropertyBean(JDBCPropertyBean _b) {
        b = _b;
    }

    /**
     * Set our classes
     * 
     * @param _classes
     *            the classes to set.
     */

    public static void setClasses(Map _classes) {
        classes = _classes;
    }

    /**
     * Set if it has records in it.
     * 
     * @param value
     */

    public static void setSystemHasRecords(boolean value) {
        systemHasRecords = value;
    }

    /**
     * Set our ServerID
     * 
     * @param serverIDParam
     */

    public static void setServerID(DSServerID serverIDParam) {
        serverID = serverIDParam;
    }

    /**
     * Returns the properties of this class, in local property names, and not
     * simplified. So if the class "Object" is passed in, the answer will be
     * "title", "documentVersion", and so on. For different classes it might be
     * different, and might include long names.
     */

    public static String[] getDbClassPropNames(DbClass theClass) {
        String[] propNames = new String[theClass.propDescs.length];
        for (int i = 0; i < theClass.propDescs.length; i++) {
            propNames[i] = theClass.propDescs[i].getName();
        }
        return propNames;
    }

    /**
     * For speed, so we don't do lots of lookups.
     */

    public static void shareColumnMap(Map newColumnMap) {
        columnMap = newColumnMap;
    }

    /**
     * For performance, so we don't do lots of lookups.
     * 
     * @param thelogger
     *            the logger.
     */

    public static void shareLogger(DSLogger thelogger) {
        logger = thelogger;
    }

    /**
     * Set whether our DS has a principal table.
     */

    public static void setHavePrincipalTable(boolean havePrincipalTableParam) {
        havePrincipalTable = havePrincipalTableParam;
    }

    /**
     * Returns a handle on our server.
     * 
     * @param className
     *            the name of the class
     * @param index
     *            the index.
     * @return a handle for the index.
     */

    public static DSHandle makeHandle(String className, long index) {
        return new DSHandle(className, index, serverID);
    }

    /**
     * Looks up the column mapped to a long property name.
     * 
     * Exception: if the column map is null or has no column for the key, we
     * throw a database exception.
     */

    public static String getColumnMapping(String key) throws DatabaseException {
        // Both a missing map and a missing key raise error DATABASE_TABLE_ERROR; a key mapped to a null value
        // counts as missing.
        if ((columnMap == null) || (columnMap.get(key) == null)) {
            throw new DatabaseException(DSException.DATABASE_TABLE_ERROR, "BROKEN COLUMN MAP on " + key);
        }
        return (String) columnMap.get(key);
    }

    /**
     * Given any kind of property name, and possibly a class name, get the
     * column mapping. That means, we'll get a short property name, decide the
     * class for it, get the long name, and look to see what the long name's
     * column mappings are. This is going to be slow, so be efficient with it.
     * 
     * Exception: if the long property name can't be found, or no column is
     * mapped to it, we throw a database exception.
     * 
     * We ignore useNonNormalizedFields for now;
     */

    public static String columnName(String propName, String classNameHint, Map classes) throws DatabaseException {
        String longName = getLongName(propName, classNameHint, classes);
        String columnName = getColumnMapping(longName);
        return columnName;
    }

    /**
     * The basic part of columnName to get the long name. This is the same as
     * getLongNameOrNull, except that if we can't find the name, we throw a
     * database exception.
     * 
     * @param propName
     *            the property name, either any format.
     * @param classNameHint
     *            the class hint, either type.
     * @param classes
     *            the classes.
     * @throws DatabaseException
     * 
     * @return long property Name (class.property).
     */

    private static String getLongName(String propName, String classNameHint, Map classes) throws DatabaseException {
        String longName = getLongNameOrNull(propName, classNameHint, classes);
        if (longName == null) {
            // The message assumes the name was short, but this is also reached when a short name
            // matches no class.
            throw new DatabaseException(DSException.UNMAPPABLE_PROPNAME, "Long property name required; this one is a short property name: " + propName);
        }
        return longName;
    }

    /**
     * The basic part of columnName to get the long name. We might or might not
     * need the class name, depending on whether the property name is a long or
     * short one.
     * 
     * If the classNameHint is null, we have to look through all the classes in
     * the Map. This might get to be a big problem.
     * 
     * @param propName
     *            the property name, either any format.
     * @param classNameHint
     *            the class hint, either type.
     * @param classes
     *            the classes.
     * @throws DatabaseException
     * 
     * @return long property Name (class.property), or null if not found.
     */

    public static String getLongNameOrNull(String propName, String classNameHint, Map classes) throws DatabaseException {

        // Any name that contains a dot is returned as it is, with no check that the class or
        // property exists.
        if (propName.indexOf(".") != -1) {
            return propName;
        }
        // If the property is not a long name, we have to figure out the class,
        // and make a long name.
        String[] propNames = null;
        DbClass dsObjectClass = null;

        // First we check the base Object class, whatever the hint.

        dsObjectClass = (DbClass) classes.get("Object");

        propNames = getDbClassPropNames(dsObjectClass);
        for (int i = 0; i < propNames.length; i++) {
            if (propNames[i].equals(propName)) {
                return "Object." + propName;
            }

        }

        // Not found as DSObject... time to search everything!

        String[] classNames = (String[]) classes.keySet().toArray(new String[classes.size()]);
        for (int i = 0; i < classNames.length; i++) {
            // A null hint searches every class in map iteration order, and the first match wins.
            // When several classes share a short name, the result depends on that order.
            if ((classNameHint == null) || classNameHint.equals(classNames[i])) {

                // First, we check the actual class.
                DbClass targetClass = (DbClass) classes.get(classNames[i]);
                propNames = getDbClassPropNames(targetClass);
                for (int j = 0; j < propNames.length; j++) {
                    if (propNames[j].equals(propName)) {
                        return classNames[i] + "." + propName;
                    }
                }

                // Now we check the original class.
                String originalClassName = targetClass.originalName;
                // The original class is searched only when it differs from the current class; it
                // must also be present in classes, or getDbClassPropNames throws.
                if (originalClassName != null && !originalClassName.equals(classNames[i])) {
                    DbClass originalClass = (DbClass) classes.get(originalClassName);
                    propNames = getDbClassPropNames(originalClass);
                    for (int j = 0; j < propNames.length; j++) {
                        if (propNames[j].equals(propName)) {
                            return originalClassName + "." + propName;
                        }
                    }
                }
            }
        }
        return null;
    }

    // Helpers for names.. NOTE: lots of bad linear string searching, for
    // now

    public static String getShortName(String longName) {
        if (longName.indexOf(".") == -1) {
            return longName;
        }
        // Everything after the first dot is returned, so "A.b.c" gives "b.c".
        return longName.substring(longName.indexOf(".") + 1);
    }

    private static int LEGAL_COLUMN_NAME_LENGTH = 30;

    /**
     * Makes a name of the right length formed by combining the the class name
     * and the property name.
     * 
     * The class name is truncated first, down to one character; after that
     * the property name is truncated until the whole name fits.
     */

    public static String makeColumnNameLegalLength(String className, String propName) {

        String theClass = className;
        String theProp = propName;

        int truncateClassHere = theClass.length();
        int truncatePropHere = theProp.length();

        // Each pass shortens by one character, taking the class name down to one character before
        // the property is touched. Example: a 20-character class with a 15-character property (36
        // in all) becomes a 14-character class, "_", and the 15-character property, 30 in all.
        // Once the property reaches zero length, the next substring call throws.
        while ((theClass + "_" + theProp).length() > LEGAL_COLUMN_NAME_LENGTH) {
            if (theClass.length() > 1) {
                truncateClassHere--;
                theClass = theClass.substring(0, truncateClassHere);
            } else {
                truncatePropHere--;
                theProp = theProp.substring(0, truncatePropHere);
            }
        }
        return theClass + "_" + theProp;

    }

    /**
     * Gives a column name for the class+propName which does not conflict with
     * the names in finalColumns.
     * 
     * @param finalColumns
     *            map of long property names to existing column names.
     * @param className
     *            the first part of the column name.
     * @param propName
     *            the second part of the column name.
     * @param currentColumnName
     *            the column name in use, if any.
     * @return a column name which won't conflict with finalColumns
     */
    /*
     * Algorithm: make the column name we want. Does it match a name in
     * finalColumns that belongs to another property? If so, prefix an
     * increasing integer to the property name and try again.
     */

    public static String getUniqueColumnName(Map finalColumns, String className, String propName, String currentColumnName) {

        // An existing column name is kept unchanged when it has no "_" or when its prefix before
        // the first "_" is not a leading part of className. Only names that look generated for
        // this class are recomputed.
        if (currentColumnName != null) {

            int underbarIndex = currentColumnName.indexOf("_");

            if (underbarIndex == -1) {
                return currentColumnName;
            }

            String couldBeClassName = currentColumnName.substring(0, underbarIndex);

            if (!className.startsWith(couldBeClassName)) {
                return currentColumnName;
            }

        }

        String longPropName = className + "." + propName;
        String columnName = makeColumnNameLegalLength(className, propName);

        int tries = 2;

        while (true) {

            boolean keepTrying = false;

            for (Iterator iter = finalColumns.entrySet().iterator(); iter.hasNext();) {
                Map.Entry nextEntry = (Map.Entry) iter.next();
                String nextColumnName = (String) nextEntry.getValue();
                String nextLongName = (String) nextEntry.getKey();

                // The comparison ignores case, so "Doc_title" and "DOC_TITLE" collide. The entry
                // for this same long property name never counts as a conflict.
                if (nextColumnName.equalsIgnoreCase(columnName) && !nextLongName.equals(longPropName)) {
                    // we are in trouble; we have to give it a new column name.
                    keepTrying = true;
                    break;
                }
            }

            if (keepTrying == false) {
                break;
            }

            /*
             * We want a number prefixed to the property name, but not the class
             * name.
             */

            columnName = makeColumnNameLegalLength(className, Integer.toString(tries++) + propName);

        }

        return columnName;

    }

    public static DSPropDesc getPropDesc(DbClass theClass, String propName) {
        for (int i = 0; i < theClass.propDescs.length; i++) {
            // The lookup takes the short form of propName, so a long name is matched against the
            // short names of theClass and its class prefix is ignored.
            if (theClass.propDescs[i].getName().equals(getShortName(propName))) {
                return theClass.propDescs[i];
            }
        }
        return null;
    }

    /**
     * This is takes a select set and makes a select string in SQL format.
     * Optionally the overhead fields (handle class and index) come first.
     */

    public static String generateSelect(DSSelectSet selectList, Map classes, boolean includeOverhead, String tableName) throws DatabaseException {
        String[] propNames = selectList.toArray();
        StringBuilder selectClause = new StringBuilder();
        boolean didOne = false;
        // without a table name the columns are those of DSObject_table
        String qualifier = (tableName == null) ? "DSObject_table" : tableName;

        if (includeOverhead) {
            selectClause.append(qualifier);
            selectClause.append(".");
            selectClause.append("handle_class");
            selectClause.append(", ");
            selectClause.append(qualifier);
            selectClause.append(".");
            selectClause.append("handle_index");
            selectClause.append(" ");
            didOne = true;
        }

        for (int i = 0; i < propNames.length; i++) {
            // Properties with no column, or whose class cannot live in tableName, are left out
            // without any error. When includeOverhead is false and nothing maps, the result is a
            // single space.
            if (hasColumnMapping(propNames[i], null, tableName, classes)) {
                if (didOne) {
                    selectClause.append(",");
                }
                selectClause.append(qualifier);
                selectClause.append(".");
                selectClause.append(columnName(propNames[i], null, classes));
                didOne = true;
            }
        }

        selectClause.append(" ");
        return selectClause.toString();

    }

    /**
     * Given a particular propertyBean (property), a className (User, DSObject,
     * Group, or perhaps some other class like Folder) determines which table
     * should be used for that classname.
     * 
     * @param b
     *            the property bean
     * @param className
     *            a className (DSObject, Folder, User, Group)
     * @return the tablename as a string
     */

    public static String chooseTable(JDBCPropertyBean b, String className) {

        // User and Group go to Principal_table only when that table exists; every other class, and
        // every class when there is no principal table, goes to DSObject_table.
        if (havePrincipalTable && (className.equals("User") || className.equals("Group"))) {
            return "Principal_table";
        } else {
            return "DSObject_table";
        }

    }

    /**
     * Given a particular propertyBean (property), an array of classNames
     * (User,DSObject, Group, or perhaps some other class like Folder)
     * determines which table should be used for those classnames.
     * 
     * Here's how we do that: we look for all the possible tables, as determined
     * by the class names. If they're all similar, we use that table. If not,
     * and there is a principal table, we return DSObject_view.
     * 
     * @param b
     *            the property bean
     * @param classNames
     *            classNames (DSObject, Folder, User, Group)
     * @return the tablename as a string
     */

    public static String chooseTable(JDBCPropertyBean b, String[] classNames) {

        if ((classNames == null) || (classNames.length == 0)) {
            if (havePrincipalTable) {
                return "DSObject_view";
            } else {
                return "DSObject_table";
            }
        }

        // If we get here, we know there is at least ONE class name in classes.
        // So we'll look to see if it's a User or Group.
        String tableCandidate = chooseTable(b, classNames[0]);

        // If any of the rest aren't like it, then we can't pick that particular
        // table (we have to pick DSObject_view, which is ugly).

        for (int i = 1; i < classNames.length; i++) {
            // A mismatch changes the answer only when a principal table exists. Otherwise every
            // candidate is DSObject_table already, so no mismatch can occur.
            if (!chooseTable(b, classNames[i]).equals(tableCandidate)) {
                if (havePrincipalTable) {
                    return "DSObject_view";
                }
            }
        }

        return tableCandidate;

    }

    /**
     * Given a particular propertyBean (property), an array of handles
     * (User,DSObject, Group, or perhaps some other class like Folder)
     * determines which table should be used for them.
     * 
     * Here's how we do that: we look for all the possible tables, as determined
     * by the class names. If they're all similar, we use that table. If not,
     * and there is a principal table, we return DSObject_view.
     * 
     * @param b
     *            the property bean
     * @param h
     *            the handles
     * @return the tablename as a string
     */

    public static String chooseTable(JDBCPropertyBean b, DSHandle[] h) {

        if ((h == null) || (h.length == 0)) {
            if (havePrincipalTable) {
                return "DSObject_view";
            } else {
                return "DSObject_table";
            }
        }

        // If we get here, we know there is at least ONE handle in h.
        // So we'll look to see if it's a User or Group.
        String tableCandidate = chooseTable(b, h[0].getClassName());

        // If any of the rest aren't like it, then we can't pick that particular
        // table (we have to pick DSObject_view, which is ugly).

        for (int i = 1; i < h.length; i++) {
            if (!chooseTable(b, h[i].getClassName()).equals(tableCandidate)) {
                if (havePrincipalTable) {
                    return "DSObject_view";
                }
            }
        }

        return tableCandidate;

    }

    public static String chooseTable(JDBCPropertyBean b, ArrayList handles) {

        if ((handles == null) || (handles.size() == 0)) {
            if (havePrincipalTable) {
                return "DSObject_view";
            } else {
                return "DSObject_table";
            }
        }

        // If we get here, we know there is at least ONE handle in h.
        // So we'll look to see if it's a User or Group.
        String tableCandidate = chooseTable(b, ((DSHandle) handles.get(0)).getClassName());

        // If any of the rest aren't like it, then we can't pick that particular
        // table (we have to pick DSObject_view, which is ugly).

        for (int i = 1; i < handles.size(); i++) {
            if (!chooseTable(b, ((DSHandle) handles.get(i)).getClassName()).equals(tableCandidate)) {
                if (havePrincipalTable) {
                    return "DSObject_view";
                }
            }
        }

        return tableCandidate;

    }

    /**
     * Given a particular propertyBean (property), a set of handles
     * (User,DSObject, Group, or perhaps some other class like Folder)
     * determines which table should be used for them.
     * 
     * Here's how we do that: we look for all the possible tables, as determined
     * by the class names. If they're all similar, we use that table. If not,
     * and there is a principal table, we return DSObject_view.
     * 
     * @param b
     *            the property bean
     * @param handles
     *            the handles
     * @return the tablename as a string
     */

    public static String chooseTable(JDBCPropertyBean b, HashSet<DSHandle> handles) {

        if ((handles == null) || (handles.size() == 0)) {
            if (havePrincipalTable) {
                return "DSObject_view";
            } else {
                return "DSObject_table";
            }
        }

        // If we get here, we know there is at least ONE handle in h.
        // So we'll look to see if it's a User or Group.
        String tableCandidate = null;

        for (Iterator iter = handles.iterator(); iter.hasNext();) {
            DSHandle nextHandle = (DSHandle) iter.next();
            String nextCandidate = chooseTable(b, nextHandle.getClassName());

            // A HashSet has no first element, so the first handle the iterator returns seeds the
            // candidate. The result does not depend on that order, because any mismatch returns
            // the view.
            if (tableCandidate == null) {
                tableCandidate = nextCandidate;
            } else {
                if (!tableCandidate.equals(nextCandidate)) {
                    if (havePrincipalTable) {
                        return "DSObject_view";
                    }
                }
            }
        }

        return tableCandidate;

    }

    /**
     * Returns the table that holds objects of every class.
     * 
     * @param b
     *            the property bean
     * @return the tablename as a string
     */

    public static String chooseTable(JDBCPropertyBean b) {

        if (havePrincipalTable) {
            return "DSObject_view";
        } else {
            return "DSObject_table";
        }

    }

    private static HashSet<String> principalDestinationTypes;
    private static HashSet<String> uniquelyPrincipalSourceTypes;
    private static HashSet<String> principalOrObjectSourceTypes;
    static {
        principalDestinationTypes = new HashSet<String>();
        principalDestinationTypes.add("membership");
        principalDestinationTypes.add("subscriber");
        principalDestinationTypes.add("owner");
        principalDestinationTypes.add("modifiedBy");
        principalDestinationTypes.add("lockedBy");
        principalDestinationTypes.add("membershipGroup");

        uniquelyPrincipalSourceTypes = new HashSet<String>();
        uniquelyPrincipalSourceTypes.add("membership");
        uniquelyPrincipalSourceTypes.add("membershipGroup");

        principalOrObjectSourceTypes = new HashSet<String>();
        principalOrObjectSourceTypes.add("owner");
        principalOrObjectSourceTypes.add("modifiedBy");
        principalOrObjectSourceTypes.add("favorite");
    }

    public static String chooseTable(JDBCPropertyBean b, String[] linkTypes, boolean wantSources) {
        String returnValue = null;

        if (!havePrincipalTable) {
            returnValue = "DSObject_table";
        }

        else {
            if (wantSources) {
                // we just have to find a link which might return objects OR
                // principals.
                for (int i = 0; i < linkTypes.length; i++) {
                    // One link type whose sources may be either objects or principals is enough to
                    // force the view, before any other type is looked at.
                    if (principalOrObjectSourceTypes.contains(linkTypes[i])) {
                        return "DSObject_view";
                    }
                }

                // If we get here, we know ALL of our links are either
                // principlal->principal or objects->object. Whew.

                // so now we see if they all refer to principals!

                boolean allUniquelyPrincipalTypes = true;

                for (int i = 0; i < linkTypes.length; i++) {
                    if (!uniquelyPrincipalSourceTypes.contains(linkTypes[i])) {
                        allUniquelyPrincipalTypes = false;
                        break;
                    }
                }

                // Principal_table is chosen only when every type is membership or membershipGroup.
                // An empty linkTypes array also gives Principal_table here.
                if (allUniquelyPrincipalTypes) {
                    returnValue = "Principal_table";
                } else {
                    returnValue = "DSObject_table";
                }

            } else {
                // if we get here, we are looking to get destination handles
                boolean havePrincipals = false;
                boolean haveObjects = false;

                for (int i = 0; i < linkTypes.length; i++) {
                    if (principalDestinationTypes.contains(linkTypes[i])) {
                        havePrincipals = true;
                    } else {
                        haveObjects = true;
                    }

                    // Once both kinds have been seen, the combined table is used. Because
                    // havePrincipalTable is true on this branch, that table is DSObject_view.
                    if (havePrincipals && haveObjects) {
                        returnValue = chooseTable(b);
                        break;
                    }

                }

                // An empty linkTypes array leaves both flags false, so DSObject_table is returned.
                if (returnValue == null) {
                    // if we get here, we know we didn't find both.
                    if (havePrincipals) {
                        returnValue = "Principal_table";
                    } else {
                        returnValue = "DSObject_table";
                    }
                }
            }
        }

        return returnValue;

    }

    public static String chooseTable(JDBCPropertyBean b, DSHandle h) {
        return chooseTable(b, h.getClassName());
    }

    public static boolean usingPrincipalTable() {
        return havePrincipalTable;
    }

    /**
     * Does className go in tableName?
     * 
     * @param className
     * @param tableName
     * @return boolean result
     */

    private static boolean isClassInTable(String className, String tableName) {

        // If it's the old format, who cares?

        if (!havePrincipalTable) {
            // Without a principal table every class lives in one table, so any tableName is
            // accepted.
            return true;
        }

        // The view holds objects of every class.

        if (tableName.equals("DSObject_view")) {
            return true;
        }

        // If we are in the principal table....
        if (tableName.equals("Principal_table")) { return className.equals("User") || className.equals("Group"); }

        // If we are in the other table, it's the same but reversed.

        return !(className.equals("User") || className.equals("Group"));

    }

    /**
     * returns true if it has a column mapping. If tableName is set and the
     * property's class isn't in that table, we return false.
     * 
     * @param propName
     *            the name of the property
     * @param classNameHint
     *            the classname hint.
     * @param tableName
     *            the table name restriction
     * @param classes
     *            the mapped classes.
     * @throws DatabaseException
     * 
     * @return the boolean result of the question
     */

    public static boolean hasColumnMapping(String propName, String classNameHint, String tableName, Map classes) throws DatabaseException {

        String longPropName = null;

        if (propName.indexOf(".") == -1) {
            longPropName = getLongNameOrNull(propName, classNameHint, classes);
            if (longPropName == null) {
                return false;
            }
        } else {
            longPropName = propName;
        }

        if (tableName != null) {
            // The hint, when given, takes priority over the class named in the long property name.
            String className = ((classNameHint != null) ? classNameHint : DSPropDesc.getClassNameFromPropName(longPropName));

            if (!isClassInTable(className, tableName)) {
                return false;
            }
        }

        // A property can resolve to a long name and still have no column; that case gives false
        // here instead of the exception columnMapping would raise.
        return ((columnMap != null) && (columnMap.get(longPropName) != null));
    }

    /**
     * Takes a membership descriptor and turns it into a giant membership
     * condition for a query, on the default ACL table.
     * 
     * @param membership
     *            the membership, all ready to process.
     * @param thisPermission
     *            the permission bits.
     * @return The SQL condition as a string.
     */

    @SuppressWarnings("boxing")
    public static String appendMembership(DbMembership membership, int thisPermission) throws DatabaseException {
        return appendMembership(membership, thisPermission, "ACL_table");
    }

    @SuppressWarnings("boxing")
    public static String appendMembership(DbMembership membership, int thisPermission, String aclTableName) throws DatabaseException {

        DSHandle[] members = membership.getMembership();
        boolean didAClause = false;

        StringBuilder clause = new StringBuilder(" ( ( ");

        // Start with user (class 3), then groups (class 4).

        for (int classID = 3; classID <= 4; classID++) {

            boolean haveAnyOfThisClass = false;
            for (int i = 0; i < members.length; i++) {
                if (ClassIDMapper.fromClassName((members[i].getClassName())) == classID) {
                    haveAnyOfThisClass = true;
                    break;
                }
            }

            // A class with no members adds nothing. If neither class is present, the membership
            // group is left as "( ( " followed directly by " ) AND", with nothing inside.
            if (haveAnyOfThisClass) {

                if (didAClause) {
                    clause.append(" OR ");
                }

                // For groups, when the membership threshold is enabled and
                // reached, we make a sub-select on the flattened membership
                // cache instead of listing the groups.

                if ((classID == 4) && b.getEnableMembershipThreshold() && (members.length >= b.getMembershipThreshold())) {
                    // Above the threshold the group list is replaced by a sub-select keyed on the
                    // caller's principal handle id. The test counts every member, users as well as
                    // groups.
                    clause.append("( " + aclTableName + ".user_group_class = 4 AND " + aclTableName + ".user_group_index IN ( " + "SELECT group_handle_index FROM flattenedMembershipCache WHERE user_handle_id = ");
                    clause.append(HandleHelper.idFromHandle(membership.getPrincipalHandle()));
                    clause.append(" ) )");

                } else {

                    boolean didOne = false;

                    // Oracle limits lists of anything to 1000 items. So if
                    // we
                    // have more than that, we don't make a list of numbers,
                    // we make a list of ORred-together values. It's sloppy
                    // but all we can do, it's part of limitations in
                    // language design.

                    if (members.length >= 1000) {

                        clause.append(" ( ");

                        for (int i = 0; i < members.length; i++) {
                            if (ClassIDMapper.fromClassName((members[i].getClassName())) == classID) {
                                if (didOne) {
                                    clause.append(" OR ");
                                }
                                clause.append(aclTableName);
                                clause.append(".user_group_index = ");
                                clause.append(members[i].getIndex());
                                didOne = true;
                            }
                        }

                        // In this form the OR list sits in its own parentheses and is ANDed with
                        // the class test, so the class check covers every index in the list.
                        clause.append(" ) AND ( ");
                        clause.append(aclTableName);
                        clause.append(".user_group_class = ");
                        clause.append(classID);
                        clause.append(" ) ");
                    } else {
                        clause.append(" ( ");
                        clause.append(aclTableName);
                        clause.append(".user_group_index IN ( ");
                        didOne = false;
                        for (int i = 0; i < members.length; i++) {
                            if (ClassIDMapper.fromClassName((members[i].getClassName())) == classID) {
                                if (didOne) {
                                    clause.append(", ");
                                }
                                clause.append(members[i].getIndex());
                                didOne = true;
                            }
                        }

                        clause.append(") AND ");
                        clause.append(aclTableName);
                        clause.append(".user_group_class = ");
                        clause.append(classID);
                        clause.append(" ) ");

                    }
                }
                didAClause = true;
            }
        }

        // Now we check permissions, using the bitfield all over the place.

        clause.append(" ) AND ( ");

        boolean didOne = false;

        // Only bits 0 through 6 (values 1 to 64) are examined; any higher bit in thisPermission is
        // ignored, and if none of these seven bits is set the permission group closes as "( )".
        for (int i = 0; i < 7; i++) {

            // Each pass isolates a single bit, so exactly one branch of the chain below matches.
            // For example, thisPermission 5 produces "manager = 1" on pass 0 and "reader = 1" on
            // pass 2, joined by OR.
            int permissionWithOneBit = thisPermission & (1 << i);

            if (permissionWithOneBit != 0) {

                if (didOne) {
                    clause.append(" OR ");
                }

                if ((permissionWithOneBit & 8) == 8) {
                    clause.append(aclTableName);
                    clause.append(".searcher = 1 ");
                } else if ((permissionWithOneBit & 4) == 4) {
                    clause.append(aclTableName);
                    clause.append(".reader = 1 ");
                } else if ((permissionWithOneBit & 2) == 2) {
                    clause.append(aclTableName);
                    clause.append(".writer = 1 ");
                } else if ((permissionWithOneBit & 1) == 1) {
                    clause.append(aclTableName);
                    clause.append(".manager = 1 ");
                } else if ((permissionWithOneBit & 0x10) == 16) {
                    clause.append(aclTableName);
                    clause.append(".writeLinked = 1 ");
                } else if ((permissionWithOneBit & 0x20) == 32) {
                    clause.append(aclTableName);
                    clause.append(".readLinked = 1 ");
                } else if ((permissionWithOneBit & 0x40) == 64) {
                    clause.append(aclTableName);
                    clause.append(".readHistory = 1 ");
                }

                didOne = true;
            }
        }

        clause.append(" ) ");

        // close the whole clause!

        clause.append(" ) ");

        return clause.toString();
    }

    public static int hasPermission(DSHandle checkThis, DbMembership caller, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {
        return hasPermission(new DSHandle[] { checkThis }, caller, permissions, s, deleteState, systemObjState);
    }

    public static int hasPermission(DSHandle checkThis, DbMembership caller, boolean careAboutCallersACL, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {
        return hasPermission(new DSHandle[] { checkThis }, caller, careAboutCallersACL, permissions, s, deleteState, systemObjState);
    }

    /**
     * Determines if a permission exists for objects for a caller, taking the
     * caller's ACL into account.
     * 
     * Parameters: If deleteState or systemObjState = -1, we use no restriction
     * on it.
     * 
     * @param checkThese
     *            the objects to check
     * @param caller
     *            the caller to check the objects for
     * @param permissions
     *            the permission bits to check.
     * @param s
     *            the statement to use
     * @param deleteState
     *            the deleted state to require, or -1
     * @param systemObjState
     *            the system object state to require, or -1
     * 
     * @return the permission result code
     * 
     * @throws DatabaseException
     */

    @SuppressWarnings("boxing")
    public static int hasPermission(DSHandle[] checkThese, DbMembership caller, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {
        return hasPermission(checkThese, caller, true, permissions, s, deleteState, systemObjState);
    }

    /**
     * Determines if a permission exists for objects for a caller, optionally
     * taking the caller's ACL into account.
     * 
     * @param checkThese
     * @param caller
     * @param careAboutCallersACL
     * @param permissions
     * @param s
     * @param deleteState
     * @param systemObjState
     * @return the permission result code
     * @throws DatabaseException
     */
    public static int hasPermission(DSHandle[] checkThese, DbMembership caller, boolean careAboutCallersACL, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {

        // First, handle the case of no checkThese.
        if ((checkThese == null) || (checkThese.length == 0)) {
            // Returns 0 for a null or empty array before caller is touched, so a null caller is
            // never dereferenced in that case.
            return 0;
        }

        // If our caller is guest, we ban him from some permissions -
        // manage, write and write-linked.

        if (caller.getPrincipalHandle().equals(caller.getDomainPrincipal(DSUser.guest_handle))) {
            // Masking with 0x6c keeps only 4, 8, 32 and 64 (reader, searcher, readLinked,
            // readHistory) and clears 1, 2 and 16. For a guest asking for 0x7f, 0x6c is left.
            permissions &= 0x6c;
        }

        // If they want "nothing", there's nothing to check.

        if (permissions == 0) {
            // This test comes after the guest mask, so a guest who asked only for manage, write or
            // write-linked ends up here with 0.
            return 0;
        }

        // A content admin with no filters gets everything.

        if (caller.isContentAdmin() && (deleteState == -1) && (systemObjState == -1)) {
            // A content admin passes only when both filters are -1; with any filter set, the admin
            // still goes through the state check below.
            return 1;
        }

        // If he's not a super user, we have to compute what he can do.

        if (!caller.isContentAdmin()) {
            // Non-admins always take this path, whatever the deleteState and systemObjState
            // filters are.
            return fetchAndCheckPermissions(checkThese, caller, careAboutCallersACL, permissions, s, deleteState, systemObjState);
        }
        // if we got here, the user is a content admin, but there is a filter
        // on the deleted or system object state.
        return checkDeleteStateAndSystemObj(checkThese, caller, permissions, s, deleteState, systemObjState);
    }

  /**
   * Counts the handles that match the given delete and system-object states.
   * If some do not match, decideProblem works out the reason.
   */
  private static int checkDeleteStateAndSystemObj(DSHandle[] checkThese, DbMembership caller, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {
    int totalCount = 0;
    int chunkSize = b.getACLChunkSize();
    PreparedStatement ps = null;

    for (int i = 0; i < checkThese.length; i += chunkSize) {
      Prepster prepster = new Prepster(b);
      StringBuilder query = new StringBuilder("SELECT " + commentStart + "hasPermission" + commentEnd);

      // No optimizer hint is added when the provider is DB2.
      if (!providerName.equals("DB2")) {
        query.append(b.sqlHint("hasPermission"));
      }

      query.append(" count(*) as sumTotal FROM " + chooseTable(b, checkThese) + " WHERE ( ");

      prepster.appendHandleIDList(query, checkThese, i, chunkSize, "handle_id");
      query.append(" ) ");

      // -1 means "either state". Any other value is compared literally against the column.
      if (deleteState != -1) {
        query.append(" AND Object_isDeleted = " + deleteState);
      }
      if (systemObjState != -1) {
        query.append(" AND Object_isSystemObj = " + systemObjState);
      }

      ResultSet rs = null;

      try {
        ps = prepster.prepareStatement(query.toString(), s);

        if (logger.isDebugEnabled()) {
          logger.debug("Here is the hasPermissions query: " + prepster.logQuery());
        }
        prepster.applyHandles(ps);
        rs = retryableExecuteQuery(ps, prepster.logQuery());
        // count(*) always returns one row, so next() is not checked.
        rs.next();

        totalCount += rs.getInt("sumTotal");
      } catch (Exception e) {
        if (logger.isDebugEnabled()) {
          logger.debug("Got this exception doing hasPermission query: " + e.getClass().getName() + " with this message: " + e.getMessage());
        }
        e.printStackTrace();
        throw new DatabaseException(DSException.UNSPECIFIED_DATABASE_PROBLEM, "hasPermission", e);
      } finally {
        try {
          if (rs != null) {
            rs.close();
          }


          if (ps != null) {
            ps.close();
          }
        } catch (SQLException sqle) {

        }
      }
    }

    // count(*) is summed over all chunks. A total below the number of handles means some handle is
    // missing or does not match the states. Duplicate handles in the input also lower the count
    // relative to the array length.
    if (totalCount < checkThese.length) {
      // Not every handle matched: work out whether it is a missing object
      // or a state mismatch.
      int outcome = decideProblem(checkThese, deleteState, systemObjState, s, classes, false);

      // -1 from decideProblem means at least one handle has no row, or the diagnosis query itself
      // failed.
      if (outcome == -1) {
        throw new DbNoSuchObjectException(3, "Not found: " + checkThese[0].toString() + " or another in this batch");
      } else {
        return outcome;
      }
    }

    // 1 means every handle passed. decideProblem may also return 0 when each state matches but the
    // count still fell short.
    return 1;
  }
  /**
   * Common code underlying the permission checks: fetches the caller's ACL entries
   * for the handles and checks them against the requested permissions.
   */
  private static int fetchAndCheckPermissions(DSHandle[] checkThese, DbMembership caller, boolean careAboutCallersACL, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {
    HashMap<DSHandle, Integer> handlesPermissions = new HashMap<DSHandle, Integer>();

    PreparedStatement ps = null;
    ResultSet rs = null;
    String theQuery = "";

    // Retrieve the ACLs for the handles
    try {
      for (int i = 0; i < checkThese.length; i += b.getACLChunkSize()) {
        Prepster prepster = new Prepster(b);
        StringBuilder query = new StringBuilder(" SELECT " + commentAndHint(" fetchAndCheckPermissions ", "fetchAndCheckPermissions"));
        query.append(" handle_id, searcher, reader, writer, manager, readLinked, writeLinked, readHistory FROM ACL_table WHERE ( ");

        prepster.appendHandleIDList(query, checkThese, i, b.getACLChunkSize(), "handle_id");
        query.append(" ) ");
        if (deleteState != -1) {
          query.append(" AND Object_isDeleted = " + deleteState + " ");
        }

        query.append(appendMembershipACLRetrieval(caller));

        ps = prepster.prepareStatement(query.toString(), s);
        theQuery = prepster.logQuery();
        if (logger.isDebugEnabled()) {
          logger.debug("Here's the fetchAndCheckPermissions query: " + theQuery);
        }
        prepster.applyHandles(ps);
        rs = retryableExecuteQuery(ps, prepster.logQuery());

        while (rs.next()) {
          DSHandle nextHandle = HandleHelper.handleFromID(rs.getLong("handle_id"));

          // ACL flag columns fold into one bitmask: searcher 8, reader 4, writer 2, manager 1,
          // writeLinked 16, readLinked 32, readHistory 64. A row with only reader and manager set
          // gives 4 | 1 = 5.
          int gottenPermissions = (rs.getInt("searcher") == 1 ? 8 : 0);

          gottenPermissions |= (rs.getInt("reader") == 1 ? 4 : 0);
          gottenPermissions |= (rs.getInt("writer") == 1 ? 2 : 0);
          gottenPermissions |= (rs.getInt("manager") == 1 ? 1 : 0);
          gottenPermissions |= (rs.getInt("writeLinked") == 1 ? 16 : 0);
          gottenPermissions |= (rs.getInt("readLinked") == 1 ? 32 : 0);
          gottenPermissions |= (rs.getInt("readHistory") == 1 ? 64 : 0);

          // A caller can match several ACL rows for one handle, once as a user and once through
          // each group. Bits are OR-ed, so rows 4 and 2 for the same handle end as 6.
          Integer currentPermissions = handlesPermissions.get(nextHandle);

          if (currentPermissions == null) {
            handlesPermissions.put(nextHandle, new Integer(gottenPermissions));
          } else {
            handlesPermissions.put(nextHandle, new Integer(currentPermissions.intValue() | gottenPermissions));
          }
        }

        /**
         * Make sure to close/nullify for reuse inside loop
         */
        rs.close();
        // Nulled so the finally block does not close an already closed statement after a later
        // failure.
        rs = null;
        ps.close();
        ps = null;
      }
    } catch (SQLException e) {
      logger.error("Utils.fetchAndCheckPermissions: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
      if (ps != null) {
        logger.error("Utils.fetchAndCheckPermissions: this was the query: " + theQuery);
      }

      throw new DatabaseException(DSException.UNSPECIFIED_DATABASE_PROBLEM, e);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }

        if (ps != null) {
          ps.close();
        }
      } catch (SQLException sqle) {

      }
    }

    boolean allSucceeded = true;

    // Each handle's permissions are OR-ed across all of the caller's matching ACL entries
    for (int i = 0; i < checkThese.length; i++) {
      // A handle with no matching ACL row is absent from the map and counts as a failure.
      // decideProblem then tells a missing object apart from a state mismatch.
      if (handlesPermissions.get(checkThese[i]) == null) {
        allSucceeded = false;
        break;
      }

      int nextHandlePermission = (handlesPermissions.get(checkThese[i])).intValue();

      // When careAboutCallersACL is set, the read bit (4) is needed in addition to any of the
      // requested bits.
      if (careAboutCallersACL && ((nextHandlePermission & 4) == 0)) {
        allSucceeded = false;
        break;
      }

      // Any one requested bit is enough: permissions 6 (read or write) passes for a handle holding
      // only 2.
      if ((nextHandlePermission & permissions) == 0) {
        allSucceeded = false;
        break;
      }
    }

    if (allSucceeded == false) {
      int outcome = decideProblem(checkThese, deleteState, systemObjState, s, classes, false);

      if (outcome == -1) {
        throw new DbNoSuchObjectException(3, "Not found: " + checkThese[0].toString() + " or another in this batch");
      } else {
        return outcome;
      }
    } else if (systemObjState != -1) {
      return checkDeleteStateAndSystemObj(checkThese, caller, permissions, s, deleteState, systemObjState);
    } else {
      return 1;
    }
  }
  /**
   * Downstream callers whose queries (known good, otherwise) availed no useful results
   * can use this to determine what the problem is. This presumes a finite number
   * of problem cases. Currently, this supports object not found, record flag, delete
   * status, and system object flag checking.
   */
  public static int decideProblem(DSHandle[] checkThese, int deleteState, int systemObjectState, Statement s, Map classes, boolean careAboutRecords) {
    ResultSet rs = null;

    try {
      String tableName = chooseTable(b, checkThese);

      StringBuilder query = new StringBuilder();
      query.append("SELECT " + commentStart + " decideProblem " + commentEnd);

      if (!providerName.equals("DB2")) {
        query.append(b.sqlHint("decideProblem"));
      }

      query.append(" Object_isDeleted, Object_isSystemObj, " + columnName("isRecord", null, classes) + " FROM " + tableName + " WHERE ");

      // All handles go in one statement with no chunking, unlike the permission queries.
      appendHandleIDList(query, checkThese, 0, checkThese.length, "handle_id");

      rs = retryableExecuteQuery(s, query.toString());

      // Single handle: a specific code is returned directly. 4 means record, 3 means system-object
      // mismatch, 2 means delete mismatch, 0 means no mismatch found, and -1 means no row.
      if (checkThese.length == 1) {
        if (rs.next()) {
          int isDeletedVal = rs.getInt("Object_isDeleted");
          int isSystemVal = rs.getInt("Object_isSystemObj");
          int isRecord = rs.getInt(columnName("isRecord", null, classes));

          if (careAboutRecords && (isRecord == 1)) {
            return 4;
          }

          if ((systemObjectState != -1) && (systemObjectState != isSystemVal)) {
            return 3;
          } else if ((deleteState != -1) && (deleteState != isDeletedVal)) {
            return 2;
          } else {
            return 0;
          }
        } else {
          return -1;
        }
      }

      int deletedMismatch = 0;
      int systemObjMismatch = 0;
      int resultCount = 0;

      while (rs.next()) {
        resultCount++;
        int isDeletedVal = rs.getInt("Object_isDeleted");
        int isSystemVal = rs.getInt("Object_isSystemObj");
        int isRecord = rs.getInt(columnName("isRecord", null, classes));

        if (careAboutRecords && (isRecord == 1)) {
          return 4;
        }

        if ((systemObjectState != -1) && (systemObjectState != isSystemVal)) {
          systemObjMismatch++;
        }

        if ((deleteState != -1) && (deleteState != isDeletedVal)) {
          deletedMismatch++;
        }
      }

      // Fewer rows than handles means at least one handle does not exist. Duplicate handles in the
      // input also land here.
      if (resultCount != checkThese.length) {
        return -1;
      }

      if ((deletedMismatch + systemObjMismatch) == 0) {
        return 0;
      }

      // 5 means only some of the batch differ in delete state, for example 2 of 3.
      if ((deletedMismatch > 0) && (deletedMismatch < checkThese.length)) {
        return 5;
      }

      // 2 means every handle differs in delete state. Any system-object mismatches are not
      // reported in that case.
      if ((deletedMismatch == checkThese.length)) {
        return 2;
      }

      // 3 means only system-object mismatches were found.
      if ((systemObjMismatch > 0) && (deletedMismatch == 0)) {
        return 3;
      }

      // 6 is reached only when some handles differ in delete state and some in system-object
      // state, but not all in delete state.
      return 6;
    } catch (Exception e) {
      logger.error("Utils.decideProblem: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());

      return -1;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException sqle) {

      }
    }
  }
  /**
   * Whether the list contains the domain's admin principal.
   */
  public static boolean containsAdmin(DSHandle[] list, DbMembership membership) throws DatabaseException {
    // Compared against the domain's own admin principal, not a fixed handle.
    DSHandle admin = membership.getDomainPrincipal(DSUser.admin_handle);

    for (int i = 0; i < list.length; i++) {
      if (admin.equals(list[i])) {
        return true;
      }
    }

    return false;
  }
  /**
   * Whether the handle is one of the domain's account, content or site admin groups.
   */
  public static boolean isAdminGroup(DSHandle handle, DbMembership membership) {
    return (handle.equals(membership.getDomainPrincipal(DSGroup.account_admin_handle)) || handle.equals(membership.getDomainPrincipal(DSGroup.content_admin_handle)) || handle.equals(membership.getDomainPrincipal(DSGroup.site_admin_handle)));
  }
  public static boolean careAboutFederation() {
    return true;
  }
  /**
   * Whether the system has records at all.
   */
  public static boolean careAboutRecords() {
    return systemHasRecords;
  }
  /**
   * Collection form of careAboutRecords(DSHandle[], Map).
   */
  public static boolean careAboutRecords(AbstractCollection handles, Map classes) {
    // Collection overload; converts to an array and delegates.
    return careAboutRecords((DSHandle[])handles.toArray(new DSHandle[handles.size()]), classes);
  }
  /**
   * Whether the system has records and any of the handles' classes can be a record.
   */
  public static boolean careAboutRecords(DSHandle[] handles, Map classes) {
    if (!systemHasRecords) {
      return false;
    }

    HashSet classNames = new HashSet();

    for (int i = 0; i < handles.length; i++) {
      classNames.add(handles[i].getClassName());
    }

    for (Iterator iter = classNames.iterator(); iter.hasNext(); ) {
      // Every class name must be present in the map; a missing entry throws NullPointerException.
      DbClass nextClass = (DbClass)classes.get(iter.next());

      // True as soon as one class can be a record. Duplicate class names are checked once.
      if (nextClass.canBeRecord) {
        return true;
      }
    }

    return false;
  }
  /**
   * Returns a list of the handles that can be records.
   */
  public static DSHandle[] getRecordHandles(AbstractCollection handles, Map classes) {
    ArrayList finalHandles = new ArrayList();

    for (Iterator iter = handles.iterator(); iter.hasNext(); ) {
      DSHandle nextHandle = (DSHandle)iter.next();
      DbClass nextClass = (DbClass)classes.get(nextHandle.getClassName());

      if (nextClass.canBeRecord) {
        finalHandles.add(nextHandle);
      }
    }

    return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
  }
  /**
   * Returns those of the handles that the caller (represented by a membership object)
   * holds any of the given permissions on, and that match the delete state.
   */
  public static DSHandle[] canReadOrSearchAll(DSHandle[] handles, int deleteState, int chunkSize, DbMembership caller, Statement s, String providerName, int anyOfThesePermissions, boolean mustBeReadable) throws DatabaseException {
    if ((handles == null)) {
      return new DSHandle[0];
    }

    if (handles.length == 0) {
      return handles;
    }

    // A null caller or a content admin skips filtering only when the delete state does not matter.
    // The content-admin branch below then reads caller, so a null caller with a delete state set
    // fails there.
    if (((caller == null) || caller.isContentAdmin()) && (deleteState == -1)) {
      return handles;
    } else {
      ArrayList finalHandles = new ArrayList();
      // Change to a set

      HashSet handleSet = new HashSet();

      // before doing the query with
      // a massive OR clause
      for (int i = 0; i < handles.length; i++) {
        handleSet.add(handles[i]);
      }

      DSHandle[] handleArray = (DSHandle[])handleSet.toArray(new DSHandle[handleSet.size()]);

      for (int i = 0; i < handleArray.length; i += chunkSize) {
        int numberOnThisPass = 0;
        StringBuilder query = new StringBuilder();
        Prepster prepster = new Prepster(b);
        PreparedStatement ps = null;

        // Content administrators can do a simplified query
        if (caller.isContentAdmin()) {
          query.append("SELECT handle_id FROM " + chooseTable(b, handleArray) + " WHERE ( ");
          numberOnThisPass = prepster.appendHandleIDList(query, handleArray, i, chunkSize, "handle_id");

          // When a chunk adds no IDs, the pass is skipped rather than run with an empty WHERE
          // group.
          if (numberOnThisPass == 0) {
            continue;
          }

          query.append(" ) ");
        } else {
          query.append("SELECT DISTINCT handle_id FROM ACL_table WHERE ( ");

          numberOnThisPass = prepster.appendHandleIDList(query, handleArray, i, chunkSize, "handle_id");

          if (numberOnThisPass == 0) {
            continue;
          }

          query.append(" ) AND ( ");

          // Any one of the requested permissions (plus read, if required) is enough.
          int[] allPermissions = { 8, 4, 32, 64, 2, 16, 1 };

          // mustBeReadable adds the read bit (4) to the accepted set. With anyOfThesePermissions =
          // 8, either search or read then qualifies.
          int finalPermissions = (mustBeReadable ? (anyOfThesePermissions | 4) : anyOfThesePermissions);
          boolean didOne = false;

          // One membership clause per requested bit, joined by OR. The order follows
          // allPermissions, not bit value.
          for (int i_ = 0; i_ < allPermissions.length; i_++) {
            int permissionBit = allPermissions[i_];

            if ((finalPermissions & permissionBit) != 0) {
              if (didOne) {
                query.append(" OR ");
              }

              query.append(" ( ");
              query.append(appendMembership(caller, permissionBit));
              query.append(")");
              didOne = true;
            }
          }

          query.append(")");
        }

        if (deleteState != -1) {
          query.append(" AND Object_isDeleted = ");
          query.append(Integer.toString(deleteState));
        }

        ResultSet rs = null;

        try {
          ps = prepster.prepareStatement(query.toString(), s);

          if (logger.isDebugEnabled()) {
            logger.debug("Here's the query in canReadOrSearchAll (chunk pass # " + i + "): " + prepster.logQuery());
          }

          prepster.applyHandles(ps);
          rs = retryableExecuteQuery(ps, prepster.logQuery());

          while (rs.next()) {
            long handle_id = rs.getLong("handle_id");
            DSHandle handle = HandleHelper.handleFromID(handle_id);

            finalHandles.add(handle);
          }
        } catch (Exception e) {
          logger.debug("Got this exception doing canReadOrSearchAll query: " + e.getClass().getName() + " with this message: " + e.getMessage());

          e.printStackTrace();
          throw new DatabaseException(DSException.UNSPECIFIED_DATABASE_PROBLEM, "canReadOrSearchAll", e);
        } finally {
          try {
            if (rs != null) {
              rs.close();
            }


            if (ps != null) {
              ps.close();
            }
          } catch (SQLException sqle) {

          }
        }
      }

      // Result order follows the database rows per chunk, not the input order. Handles the caller
      // cannot access are dropped without error.
      return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
    }
  }
  /**
   * Builds an AND clause matching ACL entries of any of the membership's
   * group and user principals.
   */
  public static String appendMembershipACLRetrieval(DbMembership membership) throws DatabaseException {
    DSHandle[] members = membership.getMembership();

    StringBuilder clause = new StringBuilder("AND ( ");
    appendHandleList(clause, members, "ACL_table.user_group_class", "ACL_table.user_group_index");
    clause.append(") ");

    return clause.toString();
  }
  /**
   * Merges entries whose principals match by shortEquals, OR-ing their permissions into the first
   * one. This changes permissions on entries of the input array. Null or empty input is returned
   * as is.
   */
  public static DSAclEntry[] aclNukeDups(DSAclEntry[] original) {
    if ((original == null) || (original.length == 0)) {
      return original;
    }

    ArrayList finalList = new ArrayList();

    for (int i = 0; i < original.length; i++) {
      boolean foundIt = false;

      for (int j = 0; j < finalList.size(); j++) {
        DSAclEntry nextFinal = (DSAclEntry)finalList.get(j);

        if (original[i].principal.shortEquals(nextFinal.principal)) {
          nextFinal.permissions |= original[i].permissions;
          foundIt = true;

          break;
        }
      }

      if (!foundIt) {
        finalList.add(original[i]);
      }
    }

    return (DSAclEntry[])finalList.toArray(new DSAclEntry[finalList.size()]);
  }
  /**
   * General code for adding DSAclEntries to a prior set of DSAclEntries
   */
  public static DSAclEntry[] addToACL(DSAclEntry[] currentACL, DSAclEntry[] addThese) {
    // this is not a fast way to implement this, but it is convenient
    int skip = 0;

    if (currentACL != null) {
      for (int i = 0; i < currentACL.length; i++) {
        for (int j = 0; j < addThese.length; j++) {
          // Matched entries are merged into currentACL in place, and their addThese slot is set to
          // null. The caller's addThese array is changed by this.
          if ((addThese[j] != null) && currentACL[i].principal.equals(addThese[j].principal)) {
            currentACL[i].permissions = (currentACL[i].permissions | addThese[j].permissions);
            addThese[j] = null;
            skip++;

            break;
          }
        }
      }
    }

    // With no current ACL, addThese is returned unmerged, duplicates included.
    if (currentACL == null) {
      return addThese;
    } else if ((addThese.length - skip) == 0) {
      return currentACL;
    } else {
        // Size is current entries plus the unmatched new ones. For example, 3 current and 2 new
        // with 1 matched gives 4.
        DSAclEntry[] newACL = new DSAclEntry[(currentACL.length + addThese.length) - skip];
      System.arraycopy(currentACL, 0, newACL, 0, currentACL.length);

      int i = currentACL.length;

      for (int j = 0; j < addThese.length; j++) {
        if (addThese[j] != null) {
          newACL[i] = addThese[j];
          i++;
        }
      }

      return newACL;
    }
  }
  /**
   * General code for removing a DSHandle from an AclEntry
   */
  public static DSAclEntry[] removeFromACL(DSAclEntry[] currentACL, DSHandle removeThis) {
    // this is not a fast way to implement this, but it is convenient
    boolean foundOne = false;

    if (currentACL != null) {
      for (int i = 0; i < currentACL.length; i++) {
        if (currentACL[i].principal.equals(removeThis)) {
          foundOne = true;
        }
      }
    }

    // The array is copied only when the principal occurs, otherwise the same array is returned.
    // Every matching entry is removed.
    if (foundOne) {
      // Found it in there--do it the slow way
      ArrayList v = new ArrayList(currentACL.length);

      for (int i = 0; i < currentACL.length; i++) {
        if (!currentACL[i].principal.equals(removeThis)) {
          v.add(currentACL[i]);
        }
      }

      DSAclEntry[] newACL = (DSAclEntry[])v.toArray(new DSAclEntry[v.size()]);

      return newACL;
    } else {
      return currentACL;
    }
  }
  public static void addToACL(DSAclEntry addThis, ArrayList<DSAclEntry> toThis) {
    boolean principalExists = false;

    for (DSAclEntry nextAclEntry: toThis) {
      if (addThis.principal.equals(nextAclEntry.principal)) {
        // An existing principal gains the new bits. It never loses any.
        nextAclEntry.permissions |= addThis.permissions;
        principalExists = true;

        break;
      }
    }

    if (!principalExists) {
      toThis.add(addThis);
    }
  }
  public static boolean assureACLPermission(DSAclEntry[] acl, DbMembership caller, int permissions) {
    for (int i = 0; i < acl.length; i++) {
      // Passes when any one ACL entry for the caller or one of its groups holds any requested bit.
      // An empty ACL gives false.
      if (caller.getPrincipalHandle().equals(acl[i].principal) && ((acl[i].permissions & permissions) != 0)) {
        return true;
      }

      DSHandle[] members = caller.getMembership();

      for (int j = 0; j < members.length; j++) {
        if (members[j].equals(acl[i].principal) && ((acl[i].permissions & permissions) != 0)) {
          return true;
        }
      }
    }

    return false;
  }
  public static void getAddACLString(int handle_class, long handle_index, DSAclEntry[] acl, ArrayList batchStrings) throws DatabaseException {
    for (int i = 0; i < acl.length; i++) {
      // One INSERT per entry, collected in batchStrings for the caller to execute.
      // Object_isDeleted always starts at 0.
      StringBuilder addString = new StringBuilder("INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, writeLinked, readLinked, readHistory ) VALUES ( ");

      addString.append(handle_class);
      addString.append(", ");
      addString.append(handle_index);
      addString.append(", ");
      addString.append(HandleHelper.getIDFromComponents(handle_class, handle_index));
      addString.append(",0,");
      addString.append(ClassIDMapper.fromClassName(acl[i].principal.getClassName()));
      addString.append(", ");
      addString.append(acl[i].principal.getIndex());
      addString.append(", ");

      int permissions = acl[i].permissions;

      // Bits are written in column order: searcher, reader, writer, manager, writeLinked,
      // readLinked, readHistory. This matches the decoding in fetchAndCheckPermissions.
      addString.append(((permissions & 8) == 8) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 4) == 4) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 2) == 2) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 1) == 1) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 0x10) == 16) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 0x20) == 32) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 0x40) == 64) ? "1)" : "0)");
      batchStrings.add(addString.toString());
    }
  }
    /**
     * Map the result values from the result set into actual java objects indexed
     * by the property names, converting each column according to the type of
     * its property description.
     *
     * @param handle Handle of the item the result set is from
     * @param rs the result set to get the values from
     * @param selectList the properties to read, optionally qualified by class name
     * @param classes the map of class names to DbClass objects
     * @param providerName name of the database provider
     * @return a hash map of property names to objects for the given result set
     * @exception SQLException any database exception
     */
    public static Map retrieveOneResult (DSHandle handle, ResultSet rs,
                                DSSelectSet selectList, Map classes,
                                String providerName) throws DatabaseException, SQLException
    {
        String[] selectNames = selectList.toArray();
        
        Map properties = new HashMap();
        
        /* Pre-initialize all properties to null */
        
        for (int i = 0; i < selectNames.length; i++)
        {
						// Unqualified names are always kept. Qualified names are kept only when
						// they name the handle's own class or "Object", using the short name as
						// the key, so every property that may be read below starts with a null
						// entry.
						if (selectNames[i].indexOf(".") == -1)
						{
            	properties.put(selectNames[i], null);
						}
						else
						{
		            String className = selectNames[i].substring(0,selectNames[i].indexOf("."));
		            if (className.equals(handle.getClassName()) || className.equals("Object"))
		            {
		            		String shortPropName = selectNames[i].substring(selectNames[i].indexOf(".")+1);
		                properties.put(shortPropName, null);
		            }
		            // else skip qualified class name and move on
						}
        }
        
        // A second pass is needed because a failed or skipped conversion must leave the key
        // present with a null value rather than absent.
        for (int i = 0; i < selectNames.length; i++)
        {
            String shortPropName; // propName in class that owns this property
            String className;
            if (selectNames[i].indexOf(".") == -1)
            {
							shortPropName = selectNames[i];
            		className = handle.getClassName();
						}
						else
						{
		            shortPropName = selectNames[i].substring(selectNames[i].indexOf(".")+1);
		            className = selectNames[i].substring(0,selectNames[i].indexOf("."));
						}
            
            DbClass theClass = (DbClass) classes.get(className);
            if (theClass == null)
	            	continue;
            DSPropDesc propDesc = getPropDesc(theClass, shortPropName);
            // getPropDesc returns null when the property is not defined for this class, and the
            // name is then skipped.
            if (propDesc == null) // theClass is not handle's class or superclass
            	continue;
            
            // Properties qualified by any class other than the handle's class or "Object" are
            // never read, matching the filter in the first loop.
            if (className.equals(handle.getClassName()) || className.equals("Object"))
            {
                switch (propDesc.getType())
                {
                case DSPropTypes.INTEGER:
                    try {
                        // Numeric columns may come back as Integer or BigDecimal depending on the
                        // driver. intValue on a BigDecimal truncates the fraction, so 3.9 becomes
                        // 3.
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));   
                        if (columnValue != null) 
                        {
                            if (columnValue instanceof java.lang.Integer)
                                properties.put(shortPropName, (java.lang.Integer)columnValue);
                            else if (columnValue instanceof BigDecimal)
                                properties.put(shortPropName, new Integer(((BigDecimal)columnValue).intValue()));
                            else
                            {
                            		logger.warn("Utils.retrieveOneResult: we're falling through to 'String' for Integer fetching");
                                // Any other type is parsed from its text. A non-numeric string
                                // throws, and the catch leaves the key null.
                                properties.put(shortPropName, new java.lang.Integer(columnValue.toString()));
                            }
                        }
                    }
                    catch (Exception e) {
										// this is a failure to return a value - no disaster or anything, so we do nothing
                        // will result in property being undefined
                    }
                    break;
                case DSPropTypes.FLOAT:
                    try {
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));
                        if (columnValue != null) 
                        {
                            if (columnValue instanceof java.lang.Double)
                                properties.put(shortPropName, new java.lang.Float(((java.lang.Double)columnValue).doubleValue()));   
                            else if (columnValue instanceof BigDecimal)
                                properties.put(shortPropName, new java.lang.Float(((BigDecimal)columnValue).doubleValue()));
                            else
                            {
                            		logger.warn("Utils.retrieveOneResult: we're falling through to 'String' for float fetching");
                                properties.put(shortPropName, new java.lang.Float(columnValue.toString()));
                            }
                        }
                    }
                    catch (Exception e) {
						// nothing - nonExistent value
                    }
                    break;
                case DSPropTypes.BOOLEAN:
                    try {
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));
                        if (columnValue != null) 
                        {                        	
	                        // Only "1" or "true", matched exactly and case-sensitively, gives
	                        // true; "TRUE" or "Y" give false.
	                        boolean value = (columnValue.toString().equals("1") || columnValue.toString().equals("true"));
	                        properties.put(shortPropName, new Boolean(value));
                        }
                    }
                    catch (Exception e) {
				        // nothing
                    }
                    break;
                case DSPropTypes.DATE:
                    try {
                        // The Timestamp is converted to a plain java.util.Date holding the same
                        // millisecond value.
                        Timestamp s = rs.getTimestamp(columnName(selectNames[i], className, classes));
                        if (s != null) {
                            long timeval = s.getTime();
                            Object objval = new Date(timeval);
                            properties.put(shortPropName, objval);
                        } 
                    }
                    catch (Exception e) {
				// nothing
                    }
                    break;
                case DSPropTypes.STRING:
                case DSPropTypes.MENU:
                    try {
						String theValue = rs.getString(columnName(selectNames[i], className, classes));
						// An empty menu value is stored as an empty array or empty string rather
						// than null, so callers can tell that a column was read but held nothing.
						if (propDesc.isMultiValued())
						{	//Indicate that we have seen this property by setting it to an empty state
							if(theValue == null) properties.put(shortPropName, new Object[0]);
							else properties.put(shortPropName, DSMenuPropDesc.parseMenuItemsString(theValue));
						}
						else
						{	//Indicate that we have seen this property by setting it to an empty state
							if(theValue == null) properties.put(shortPropName, "");
							else properties.put(shortPropName, theValue);
						}
                    }
                    catch (Exception e) {
							// nothing
                    }
                    break;
                case DSPropTypes.TEXT:
                case DSPropTypes.XML:
                    try {
                		if (propDesc.isMultiValued())
                		{ //Indicate that we have seen this property by setting it to an empty state
                			properties.put(shortPropName, new Object[0]);
                		}
                		else {//Indicate that we have seen this property by setting it to an empty state
               			properties.put(shortPropName, "");
                		}
               		// For Oracle and DB2 the value is read as a Clob and copied out; other
               		// providers return the text directly from getString. The provider name must
               		// match these spellings exactly, case included.
               		if(providerName.equals("Oracle") || providerName.equals("DB2"))
               		{
               			// Single-valued and multi-valued properties alike are reset to an empty
               			// string here, overwriting the empty array put above.
               			properties.put(shortPropName, "");
               			Clob blobVal = rs.getClob(columnName(selectNames[i], className, classes));
               			//Only get the value out if the length of the clob is greater than 0
               			char buf[] = new char[0];
               			// A zero-length or null Clob keeps the empty string, and no reader is
               			// opened.
               			if(blobVal != null && blobVal.length()>0)
               			{
               				// The buffer size is cast to int, so the code assumes the Clob holds
               				// at most Integer.MAX_VALUE characters.
               				buf = new char[(int)blobVal.length()];
               				Reader reader = blobVal.getCharacterStream();
               				if(reader != null) 
               				{
               					// Reads until the buffer is full, since one read may return fewer
               					// characters.
               					int offset = IOUtils.read(reader, buf);
               					reader.close();                     					
               					properties.put(shortPropName, new String(buf, 0, offset));
               				}
               			}
               		}
               		else
               		{
               			String stringVal = rs.getString(columnName(selectNames[i], className, classes));                     	
               			if (stringVal != null){
               				properties.put(shortPropName, stringVal);
               			}	           				
               		}
                    }
                    catch (Exception e) {
					// nothing
				}
                break;
                case DSPropTypes.TITLE:
                case DSPropTypes.PASSWORD:
                case DSPropTypes.EMAIL:
				case DSPropTypes.URL:
						case DSPropTypes.LDAP:        
                    try {
                		// The empty value is placed before the read, so a NULL column leaves "" or
                		// an empty array, while an exception thrown by getString still leaves that
                		// empty value rather than null.
                		if (propDesc.isMultiValued())
                		{	//Indicate that we have seen this property by setting it to an empty state
                			properties.put(shortPropName, new Object[0]);
                		}
                		else
                		{	//Indicate that we have seen this property by setting it to an empty state
                			properties.put(shortPropName, "");
                		}
                		String stringVal = rs.getString(columnName(selectNames[i], className, classes));                     	
                		if (stringVal != null)
                		{
                			properties.put(shortPropName, stringVal);
                		}	           				
                    }
                    catch (Exception e) {
				// nothing
                    }
                    break;
                case DSPropTypes.BIGDECIMAL:
                    try {
                    		DSBigDecimalPropDesc bdPropDesc = (DSBigDecimalPropDesc) propDesc;
                		 // rs.getBigDecimal returns null for SQL NULL, so the chained setScale
                		 // throws and the catch leaves the property at its pre-set null. setScale
                		 // with no rounding mode also throws if the stored value has more
                		 // fractional digits than the descriptor's scale.
                		 BigDecimal fromDatabase = rs.getBigDecimal(columnName(selectNames[i], className, classes)).setScale(bdPropDesc.getScale());
                		 // Re-parsing through a MathContext rounds to the descriptor's precision
                		 // in significant digits. With precision 4 and scale 2, 123.456 is first
                		 // forced to scale 2 (throws, see above), while 12.34 stays 12.34.
                		 BigDecimal theValue = new BigDecimal(fromDatabase.toString(), new MathContext(bdPropDesc.getPrecision()));
                		 // HALF_DOWN rounds a trailing 5 toward zero, so 1.125 at scale 2 becomes
                		 // 1.12, not 1.13.
                		 theValue = theValue.setScale(bdPropDesc.getScale(), RoundingMode.HALF_DOWN);
                       properties.put(shortPropName, theValue);
                    }
                    catch (Exception e) {
					// nothing
                    }
					break;
                case DSPropTypes.LONG:
				try {
                   // A SQL NULL makes getBigDecimal return null and the call throws, which leaves
                   // the property null. longValue drops any fraction and, when the value is out of
                   // range, keeps only the low 64 bits.
                   Long theValue = new Long(rs.getBigDecimal(columnName(selectNames[i], className, classes)).longValue());
                   properties.put(shortPropName, theValue);
				}
				catch (Exception e) {
                   // nothing
				}
				break;
				default:
				break;
				}
			}   	
        }		
        return properties;
	}
	/**
	 * Add the requested properties to a single result item.
	 *
	 * @param item Item to get properties for
	 * @param ss set of properties to get
	 * @param s JDBC statement
	 * @param userHandle the user this request is for
	 * @param classes the map of class names to DbClass objects
	 *
	 * @exception DatabaseException any other problem getting results
	 */
	public void addPropertiesToResult (DbResultItem item, DSSelectSet ss, Statement s, DSHandle userHandle, Map classes, Map instancePropDescs, int bulkLoadChunkSize)
	throws DatabaseException
	{
		// The single item is wrapped in an iterator so the same bulk path handles it.
		DbResultIterator iter = new DbResultIterator();
		iter.add(item);
		
		addPropertiesToResult (iter, ss, s, userHandle, classes, instancePropDescs, bulkLoadChunkSize); 
	}
        /**
         * Add properties to the list of results.  For each result in the iterator
         * merge the resultset with the values specified by the selectSet.
         *
         * @param iterator A DbResultIterator containing items to get properties for
         * @param ss set of properties to get, with classes qualifying them if needed
         * @param s JDBC statement
         * @param userHandle the user this request is for
         * @param classes the map of class names to DbClass objects
         * @param instancePropDescs map of property descriptions
         * @param bulkLoadChunkSize chunk size used for bulk loading
         * @exception DatabaseException any other problem getting results
         */

				// Delegates with a null tableName
				public static void addPropertiesToResult(DbResultIterator iterator, DSSelectSet ss, Statement s, DSHandle userHandle, Map classes, Map instancePropDescs, int bulkLoadChunkSize)
						throws DatabaseException
				{
						// The null fills the tableName argument of the longer overload.
						addPropertiesToResult(iterator, ss, s, userHandle, classes, instancePropDescs, null, bulkLoadChunkSize);
				}
    /** Add property values to a list of iterator items.
     * @param bulkLoadChunkSize number of handles fetched per property table query
     */
    public static void addPropertiesToResult(DbResultIterator iterator, DSSelectSet ss, Statement s, 
            DSHandle userHandle, Map classes, Map instancePropDescs, String tableName, int bulkLoadChunkSize) 
            throws DatabaseException {
        // no point in doing all this work if we don't have any properties
        if (ss == null) { return; }
        boolean                         haveInstanceProperties = false;
        boolean                         haveMultiValuedProperties = false;
        HashSet<String>                 propertyNames = new HashSet<String>();
        HashSet<String>                 classNameHints = new HashSet<String>();
        
        //loop over iterator to set up up the class name hint set
        while (iterator.hasNext()) {
            DbResultItem nextItem = iterator.next();
            classNameHints.add(nextItem.getHandle().getClassName());
        }
        
        //reset the iterator
        iterator.reset();
        
        // collect the properties that have no column in the class table
        Iterator iter = ss.iterator();
        while (iter.hasNext()) {
            String nextPropName = (String) iter.next();
            // test each class name hint
            Iterator classNameIter = classNameHints.iterator();
            while (classNameIter.hasNext()) {
                String nextClassName = (String) classNameIter.next();
            
	            // properties with a column in the class table are fetched with the class table;
	            // the others come from the property table below
	            if (! hasColumnMapping(nextPropName, nextClassName, tableName, classes)) {
                    haveInstanceProperties = true;
    	            // now strip off the package name and add
        	        String shortPropName = DSPropDesc.getShortName(nextPropName);
        
                    // The hint class must be present in classes. Its own descriptor is preferred
                    // over an instance descriptor of the same name.
                    DSPropDesc propDesc = ((DbClass)classes.get(nextClassName)).getPropDesc(shortPropName);
        
                    if (propDesc == null)
                    {
                        propDesc = getInstancePropDesc(nextClassName, shortPropName, instancePropDescs);
                    }
                    
                    // skip properties that have no known descriptor
                    if (propDesc != null) {
                        propertyNames.add(shortPropName);
                        if (propDesc.isMultiValued()) {
                        	// rm_instance_handle only forces ordering when systemHasRecords is
                        	// set. That flag is a static that this method reads but never sets.
                        	if (shortPropName.equals("rm_instance_handle")) {
                        		// only care about rm_instance_handle properties if they exist in system
                        		if (systemHasRecords) {
                        			haveMultiValuedProperties = true;
                        		}
                        	}
                        	else {
                        		haveMultiValuedProperties = true;
                        	}
                        }
                    }
	            }
			}
        }
        
        // Single-valued properties of these types get an empty value when an item has none.
        if (haveInstanceProperties && propertyNames.size() != 0) {
        	Iterator nameIter = propertyNames.iterator();
        	while (nameIter.hasNext()) {
        		String nextName = (String) nameIter.next();
        		Iterator classIter = classes.values().iterator();
        		while (classIter.hasNext()) {
        			DbClass thisClass = (DbClass) classIter.next();
        			for (int i=0; i<thisClass.propDescs.length; i++) {
        				// The break only ends the scan of this class. Other classes that declare
        				// the same name are still checked and may run the fill pass again, which
        				// has no further effect.
        				if (thisClass.propDescs[i].getName().equals(nextName)
        					&& ! thisClass.propDescs[i].isMultiValued()
        					&& (thisClass.propDescs[i].getType() == DSPropTypes.STRING
        					 || thisClass.propDescs[i].getType() == DSPropTypes.MENU
        					 || thisClass.propDescs[i].getType() == DSPropTypes.EMAIL
        					 || thisClass.propDescs[i].getType() == DSPropTypes.LDAP
        					 || thisClass.propDescs[i].getType() == DSPropTypes.PASSWORD
        					 || thisClass.propDescs[i].getType() == DSPropTypes.TITLE
        					 || thisClass.propDescs[i].getType() == DSPropTypes.TEXT
        					 || thisClass.propDescs[i].getType() == DSPropTypes.XML)) {
	        				// Every item lacking this property gets "" now. The query rows below
	        				// then overwrite or extend that value.
	        				while (iterator.hasNext()) {
	        					DbResultItem nextItem = iterator.next();
	        					if (nextItem.getProperties().get(nextName) == null) {
	        						// if the property wasn't present in the property table,
	        						// add it to the collection and be done.
	        						nextItem.getProperties().put(nextName, "");
	        					}
	        				}
        			        // The reset comes after filling the values for this property, so the
        			        // next matching property and the chunk loop both start again from the
        			        // first item.
        			        iterator.reset();
	    					break;
        				}
                	}
        		}
        	}
	        // query the property table one chunk of handles at a time
	        for ( int nextChunk = 0; nextChunk < iterator.size(); nextChunk += bulkLoadChunkSize ) {
	            StringBuilder query = new StringBuilder("SELECT handle_class, handle_index, propName, type, propdesc_ID, intBoolVal, textVal, floatVal, dateVal, stringVal, bigDecimalVal FROM DSProp_table WHERE ( "); //$NON-NLS$
	
	            // take just the handles appropriate to this chunk out of the incoming result iterator
	            HashMap hits = new HashMap();
	            for ( int i = 0; i < bulkLoadChunkSize && iterator.hasNext(); i++ ) {
	                DbResultItem nextItem = iterator.next();
	                hits.put(nextItem.getHandle(), nextItem);
	            }
	            
	            // if zero results were found, then get out of here
	            if ( hits.size() == 0 )
	                break;
	            
	            // The IN clause covers only this chunk's handles, so each query is bounded by
	            // bulkLoadChunkSize handles.
	            appendHandleIDList( query, (DSHandle []) hits.keySet().toArray(new DSHandle[hits.size()]), 0, hits.size(), "handle_id" );
	            
	            query.append(") AND ");
	            // restrict to this user's private values and the public ones only when some class
	            // lacks a property of the select set
	            if (reallyHasInstanceProperties(hits, ss)) {
		            query.append("( ( isPrivate = 1 AND user_handle_class = ");
		            query.append(ClassIDMapper.fromClassName(userHandle.getClassName()));
		            query.append(" AND user_handle_index = ");
		            query.append(userHandle.getIndex());
		            query.append(") OR ( isPrivate = 0 ) ) AND ");
	            }
	            query.append(" ( propName IN ( ");
	
	            boolean didOne = false;
	            
	            // on Oracle, split the IN list into lists of at most 1000 names
	            int startIdx = 0;
	            int propCount = 0;
	            int propSize = propertyNames.size();
	            int iChunk = 1000;
                // providerName is compared as is, so it must be set before this method runs. The
                // Oracle split depends on the exact text "Oracle".
                boolean isOracleDB = providerName.equals("Oracle");
	            
	            Iterator propNameIter = propertyNames.iterator();
	            while (propNameIter.hasNext()) {
	                String nextName = (String) propNameIter.next();
	                if (didOne) { query.append(","); }
	                query.append("'");
	                query.append(nextName);
	                query.append("'");
	                didOne = true;
	                propCount++;
	                
	                // On Oracle, after every 1000 names a new "OR propName IN (" list is opened,
	                // but only if names remain. For example, 2500 names give lists of 1000, 1000
	                // and 500. Exactly 1000 names give a single list, because propSize - startIdx
	                // - iChunk is then 0.
	                if (isOracleDB && (propCount - startIdx) >= iChunk && (propSize - startIdx - iChunk) > 0) {
	                    query.append(" ) OR propName IN ( ");
	                    didOne = false;
	                    startIdx += iChunk;
	                }
	            }
	            // only sort by record entry (ordering column) if there are multi valued properties
	            query.append(" ) ) ");
				// Rows sorted by ordering make the arrays built below keep the stored order of the
				// values of multi-valued properties.
				if (haveMultiValuedProperties) {
					query.append(" ORDER BY ordering");
				}
	            
	            ResultSet rs = null;
	            try {
	                if (logger.isDebugEnabled())
	                    logger.debug("Utils.addPropertiesToResult: running this next query in the chunk: "+query.toString());
	                
	                rs = s.executeQuery(query.toString());
	                int                 handle_class;
	                long                handle_index;
	                String              propName;
	                int                 type;
	                DSHandle            targetHandle;
	                DbResultItem        nextItem;
	                Map                 currentValues;
	                Object              currentValue;
	                Integer            	propdesc_ID;
	
	                // names of the properties already found per handle; a property found again
	                // has its values collected into an array
	                HashMap foundOneAlready = new HashMap();
	                
	                while (rs.next()) {
	                    // results look like this
	                    // "SELECT handle_class, handle_index, propName, type, propdesc_ID, intBoolVal, textVal, floatVal, dateVal, stringVal, bigDecimalVal "
	                    handle_class = rs.getInt("handle_class");
	                    handle_index = rs.getLong("handle_index");
	                    propName = rs.getString("propName");
	                    type = rs.getInt("type");
	                    // The propdesc_ID is used as the key into
	                    // DbConnectionJDBC.instancePropDescs when the class itself does not
	                    // declare the property.
	                    propdesc_ID = new Integer(rs.getInt("propdesc_ID"));
	
	                    targetHandle = makeHandle(ClassIDMapper.toClassName(handle_class), handle_index);
	                    // The handle rebuilt from the row must be equal, as a map key, to the
	                    // handle in hits. Otherwise nextItem is null for that row.
	                    nextItem = (DbResultItem) hits.get(targetHandle);
	                    currentValues = nextItem.getProperties();
	                    
	                    // set the property container on the item if it has none yet
	                    if (currentValues == null) {
	                        currentValues = new HashMap();
	                        nextItem.setProperties(currentValues);
	                    }
	                    
	                    currentValue = currentValues.get(propName);
	
	                    boolean isMultiValued = false;
	
                        boolean foundPropDesc = false;
	                    DbClass thisClass = (DbClass)classes.get(ClassIDMapper.toClassName(handle_class));
	                    DSPropDesc propDesc = null;
	                    
	                    for (int i=0; i<thisClass.propDescs.length; i++) {
	                        if (thisClass.propDescs[i].getName().equals(propName)) {
	                            propDesc = thisClass.propDescs[i];
	                            isMultiValued = propDesc.isMultiValued();
                                foundPropDesc = true;
	                            break;
	                        }
	                    }
                        
                        // A property that the class does not declare takes its multi-valued flag
                        // from the instance descriptor. Without either descriptor it is treated as
                        // single-valued.
                        if (!foundPropDesc)
                        {
                            propDesc = (DSPropDesc) DbConnectionJDBC.instancePropDescs.get(propdesc_ID);
                            if (propDesc != null)
                                isMultiValued = propDesc.isMultiValued();
                        }
	
	                    switch (type) {
	                    case 1 :
	                        try {
	                	        Object columnValue = rs.getObject("intBoolVal");
	                                
	                            Integer value = null;
	                            // A NULL intBoolVal falls through to toString and throws. The
	                            // catch below then skips the row, but the row is still recorded as
	                            // found.
	                            if ( columnValue instanceof Integer )
	                                value = (Integer) columnValue;
	                            else if ( columnValue instanceof BigDecimal )
	                                value = new Integer(((BigDecimal)columnValue).intValue());
	                            else {
	                                logger.warn("Utils.addPropertiesToResult: we're falling through to 'String' for Integer fetching");
	                                value = new Integer(columnValue.toString());
	                            }
	                            
	                            // This pattern is shared by the typed cases. The first value is
	                            // stored as a scalar, or as a one-element array when the property
	                            // is multi-valued. A second value turns a scalar into a
	                            // two-element array, and later values grow the array by one. For a
	                            // single-valued property, a later row leaves the first value in
	                            // place.
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, new Integer[] {
	                                        value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Integer) {
	                                      currentValues.put(propName, new Integer[] {
	                                        (Integer) currentValue, value } );
	                                    } else {
	                                      Integer [] currentArray = (Integer []) currentValue;
	                                      Integer [] valueArray = new Integer[currentArray.length + 1];
	                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                      valueArray[currentArray.length] = value;
	                                      currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
	                        } catch (Exception e) {
	                        }
	                        break;
	                        
	                    case 2 :
	                        try {
	                	        Object columnValue = null;
	                            if (providerName.equals("postgresql")) {
	                                // On postgresql the value is read with getFloat. A SQL NULL
	                                // therefore arrives as 0.0 instead of null, as JDBC defines
	                                // for primitive getters.
	                                columnValue = new Float(rs.getFloat("floatVal"));
	                            }
	                            else {
	                                columnValue = rs.getObject("floatVal");
	                            }
	                            
	                	        Float value = null;
	                	        // On the other providers a NULL column leaves value null, and the
	                	        // null is stored or appended as is.
	                	        if ( columnValue != null ) {
	                	            if ( columnValue instanceof Double ) {
	                	                value = new Float(((Double)columnValue).doubleValue());
	                	            } else if (columnValue instanceof BigDecimal) {
	                	                value = new Float(((BigDecimal)columnValue).doubleValue());
	                	            } else if ( columnValue instanceof Float ) {
	                	                value = (Float) columnValue;
	                	            } else {
	                	                logger.warn("Utils.addPropertiesToResult: we're falling through to 'String' for float fetching");
	                	                value = new Float(columnValue.toString());
            	                    }
	                	        }
	                            	                	        
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, new Float[] { value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {                                     
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Float) {
	                                        currentValues.put(propName, new Float[] { 
	                                            (Float) currentValue, value 
	                                        } 
	                                    );
	                                    } else {
	                                        Float [] currentArray = (Float []) currentValue;
	                                        Float [] valueArray = new Float[currentArray.length + 1];
	                                        System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                        valueArray[currentArray.length] = value;
	                                        currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
	                        } catch (Exception e) {
	                        }
	                        break;
	                        
	                    case 3 :                                       
	                        try {
	                	        Object columnValue = rs.getObject("intBoolVal");
	                            
	                            Boolean value = null;
	                            if (columnValue != null) {
	                                // The flag is true only when the column's text is exactly "1".
	                                // Any other non-null value gives false, and NULL gives null.
	                                value = new Boolean(columnValue.toString().equals("1"));
	                    	    }
	                            
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, new Boolean[] {
	                                        value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Boolean) {
	                                      currentValues.put(propName, new Boolean[] {
	                                        (Boolean) currentValue, value } );
	                                    } else {
	                                      Boolean [] currentArray = (Boolean []) currentValue;
	                                      Boolean [] valueArray = new Boolean[currentArray.length + 1];
	                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                      valueArray[currentArray.length] = value;
	                                      currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
                        } catch (Exception e) {
                        }
                        break;
                        
	                    case 4 :                                         
	                        try {
	                            Timestamp timeStamp = rs.getTimestamp("dateVal");
                                
                                Date value = null;
	                	        if ( timeStamp != null ) {
                                    long timeval = timeStamp.getTime();
	                    	        value = new Date(timeval);
	                            }
                                    
	                            if (currentValue == null) {
	                                if (isMultiValued) {
	                                    currentValues.put(propName, new Date[] {
	                                        value } );
	                                } else {
	                                    currentValues.put(propName, value);
	                                }
	                            } else {
	                                if (isMultiValued) {
	                                    if (currentValue instanceof Date) {
	                                      currentValues.put(propName, new Date[] {
	                                        ((Date) currentValue), value } );
	                                    } else {
	                                      Date [] currentArray = (Date []) currentValue;
	                                      Date [] valueArray = new Date[currentArray.length + 1];
	                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
	                                      valueArray[currentArray.length] = value;
	                                      currentValues.put(propName, valueArray);
	                                    }
	                                }
	                            }
                        } catch (Exception e) {
                        }
                        break;
                        
                    case 10 :
                    case 12 :
                    case 13 :
                    case 14 :
                    case 15 :
                    case 16 :
                    case 20 :
                        try {
                            String stringVal = rs.getString("stringVal");
                           	// A NULL stringVal is stored as "", so string properties are never
                           	// null after this step.
                           	if (stringVal == null) {
                           		stringVal = "";
                           	}
                            
                            String value = stringVal;
                                            
                            // The first row for a handle and property replaces whatever is already
                            // there, including the "" placed by the empty-value pass above. Later
                            // rows append to the value. foundOneAlready is what tells these cases
                            // apart, because currentValue is never null once that pass has run.
                            if (currentValue == null || foundOneAlready.get(targetHandle)==null || ! ((ArrayList)foundOneAlready.get(targetHandle)).contains(propName)) {
                                if (isMultiValued) {
                                    currentValues.put(propName, new String[] { value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof String) {
                                      currentValues.put(propName, new String[] { 
                                        (String) currentValue, value } );
                                    } else {
                                      String [] currentArray = (String []) currentValue;
                                      String [] valueArray = new String[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                            
                        } catch (Exception e) {
                        }
                        break;
                        
                    case 11 :
                    case 21 :
                        try {
                        	String value = null;
                        	// Only these two providers read textVal as a CLOB. All others read it
                        	// as a plain string, with NULL mapped to "".
                        	if (providerName.equals("Oracle") || providerName.equals("DB2")) {
                        		value = new String("");
                                // these providers return the text as a CLOB
                                Clob                blobVal = rs.getClob("textVal");
                                char[]              buf = new char[0];
                                if (blobVal == null || blobVal.length() <= 0)
                                {
                                    // This break leaves the switch, not the loop. An empty or NULL
                                    // CLOB leaves the property's value unchanged, and it is still
                                    // recorded as found below.
                                    break;
                                }
                                // The CLOB length is cast to int and read into a buffer of that
                                // size until it is full.
                                buf = new char[(int)blobVal.length()];
        	                    Reader reader = blobVal.getCharacterStream();
        	                    if (reader != null) {
        	                        int offset = IOUtils.read(reader, buf);
        	                        reader.close();
        	                        value = new String(buf, 0, offset);
        	                    }
                        	}
                        	else {
                                String stringVal = rs.getString("textVal");
                               	if (stringVal == null) {
                               		stringVal = "";
                               	}
                               	value = stringVal;
                        	}
                            
                            // Same rule as the string case. The first row found in this query for
                            // the handle and property overwrites any earlier placeholder, and only
                            // later rows are appended.
                            if ((currentValue == null) || foundOneAlready.get(targetHandle)==null || ! ((ArrayList)foundOneAlready.get(targetHandle)).contains(propName)) {
                                if (isMultiValued) {
                                    currentValues.put(propName, new String[] { value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof String) {
                                      currentValues.put(propName, new String[] { 
                                        (String) currentValue, value } );
                                    } else {
                                      String [] currentArray = (String []) currentValue;
                                      String [] valueArray = new String[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 22:
                        try
                        {
                            DSBigDecimalPropDesc                bdPropDesc = (DSBigDecimalPropDesc)propDesc;
                            // setScale without a rounding mode throws when digits would be lost.
                            // For example, 12.345 with scale 2 throws, and the catch skips the
                            // row.
                            BigDecimal                          fromDatabase = rs.getBigDecimal("bigDecimalVal").setScale(
                                bdPropDesc.getScale());
                            
                            // now setScale and precision here
                            BigDecimal                          value = new BigDecimal(fromDatabase.toString(), 
                                new MathContext(bdPropDesc.getPrecision()));
                            value = value.setScale(bdPropDesc.getScale(), RoundingMode.HALF_DOWN);
                            
                            if (currentValue == null) {
                                if (isMultiValued) {
                                    currentValues.put(propName, new BigDecimal[] {
                                        value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof BigDecimal) {
                                      currentValues.put(propName, new BigDecimal[] {
                                        (BigDecimal) currentValue, value } );
                                    } else {
                                      BigDecimal [] currentArray = (BigDecimal []) currentValue;
                                      BigDecimal [] valueArray = new BigDecimal[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    break;
                    
                    case 23:
                        try
                        {
                    	    BigDecimal bdValue = rs.getBigDecimal("bigDecimalVal");
                            // longValue drops any fraction, so 7.9 becomes 7. A NULL column throws
                            // here, and the row is skipped by the catch.
                            Long value = new Long(bdValue.longValue());
                            
                            if (currentValue == null) {
                                if (isMultiValued) {
                                    currentValues.put(propName, new Long[] {
                                        value } );
                                } else {
                                    currentValues.put(propName, value);
                                }
                            } else {
                                if (isMultiValued) {
                                    if (currentValue instanceof Long) {
                                      currentValues.put(propName, new Long[] {
                                        (Long) currentValue, value } );
                                    } else {
                                      Long [] currentArray = (Long []) currentValue;
                                      Long [] valueArray = new Long[currentArray.length + 1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    break;
                    default :					                        
                        break;
                    }
                    // remember which properties were found for this handle
                    ArrayList propNamesFound = (ArrayList)foundOneAlready.get(targetHandle);
                    if (propNamesFound==null) {
                    	propNamesFound = new ArrayList();
                    	foundOneAlready.put(targetHandle, propNamesFound);
                    }
                    propNamesFound.add(propName);
                }
            } catch (SQLException sqle) {
                // SQL failures while running or reading the query become DatabaseException SQL_RESULTS_ERROR
                // with the cause attached.
                throw new DatabaseException( DSException.SQL_RESULTS_ERROR, "Error enumerating SQL result", sqle );
            } catch (DSException e) {
                throw new DatabaseException(e);
            }
            finally {
                // Close errors are ignored, so an exception already raised in the try is the one
                // that propagates.
                if ( rs != null ) { try { rs.close(); } catch (SQLException sqle) { } }
            }
        }
        // reset the iterator
        iterator.reset();
        }
    }
    /**
     * Returns the first descriptor in map iteration order that has this short name and is declared
     * either on the given class or on "Object". When both exist, the iteration order decides which
     * one wins. Returns null when none matches.
     */
    private static DSPropDesc getInstancePropDesc(String nextClassName, String shortPropName, 
        Map instancePropDescs)
    {
        Iterator                        iter = instancePropDescs.values().iterator();
        
        while (iter.hasNext())
        {
            DSPropDesc                      desc = (DSPropDesc) iter.next();
            
            if (desc.getName().equals(shortPropName) && desc.getDeclaredClassName().equals(nextClassName))
                return desc;
            if (desc.getName().equals(shortPropName) && desc.getDeclaredClassName().equals("Object"))
                return desc;
        }
        
        return null;
    }
    /**
     * Returns true as soon as one class among the chunk's handles lacks a descriptor for some name
     * in the select set. Returns false when every class has them all. It reads the static classes
     * map, not the map passed to addPropertiesToResult.
     */
    private static boolean reallyHasInstanceProperties(HashMap hits, DSSelectSet ss)
    {
        boolean                         foundThemAll;
        HashSet                         classNames = new HashSet();
        Iterator                        iter = hits.keySet().iterator();
        
        while (iter.hasNext())
        {
            classNames.add(((DSHandle) iter.next()).getClassName());
        }
        
        iter = classNames.iterator();
        while (iter.hasNext())
        {
            DbClass                         dbClass = (DbClass) classes.get(iter.next());
            foundThemAll = true;
            
            Iterator                        ssIter = ss.iterator();
            while (ssIter.hasNext())
            {
                String                          propName = (String) ssIter.next();
                if (dbClass.getPropDesc(propName) == null)
                {
                    foundThemAll = false;
                    break;
                }
            }
            
            if (! foundThemAll)
                return true;
        }
            
        return false;
    }
  /** Collect the rows of the result set into a Map of handle to
    * DbResultItem, skipping handles already seen. Rows past the
    * threshold get an empty property map.
    * 
    * @param rs -- result set to read
    * @param selectList -- properties to fetch for each row
    * @param classes -- mapping of possible handle class names to DbClass
    * @param numberSoFar -- rows already counted before this call
    * @param threshold -- only collect property values for so many rows (-1 for all)
    * @param stopAtThreshold -- stop reading once the threshold is reached
    */
  public static Map retrieveResults( ResultSet rs,
                                     DSSelectSet selectList,
                                     Map classes,
                                     String providerName,
                                     int numberSoFar,
                                     int threshold,
                                     boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    // The result is keyed by handle, so row order from the query is not kept.
    HashMap results = new HashMap();

    while ( rs.next() )
    {
      DSHandle handle = null;
      int score = 0;
      int permissions = 0;
      try
      {
        int handle_class = rs.getInt( "handle_class" );
        long handle_index = rs.getLong( "handle_index" );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResults: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( DSException.SQL_RESULTS_ERROR, "Couldn't retrieve handle from result set", e );
      }

      // already have this one
      if ( results.containsKey( handle ) )
      {
        continue;
      }

      Map properties = null;
      // The post-increment runs only when threshold is not -1, so with -1 the counter never moves.
      // Full properties go to rows whose count before the increment is at most threshold. With
      // numberSoFar 0 and threshold 2, the first three new handles get full properties and later
      // ones get an empty map.
      if ( threshold != -1 && numberSoFar++ > threshold )
      {
        properties = new HashMap();
      }
      else
      {
        properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
      }
      results.put( handle, new DbResultItem( handle, properties, score, null, null, permissions ) );

      // This compares the counter after any increment above. With threshold -1 the counter stays
      // at numberSoFar, so the loop reads every row unless numberSoFar is itself -1.
      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
    return results;
  }
  /** Same as above, but feeds the results into a DbResultIterator.
    * Properties are only fetched for items the iterator accepts.
    */
  public static void retrieveResults( ResultSet rs,
                                      DSSelectSet selectList,
                                      DbResultIterator resultIter,
                                      Map classes,
                                      String providerName,
                                      int numberSoFar,
                                      int threshold,
                                      boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    while ( rs.next() )
    {
      DSHandle handle = null;
      int score = 0;
      int permissions = 0;
      try
      {
        int handle_class = rs.getInt( "handle_class" );
        long handle_index = rs.getLong( "handle_index" );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResults: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( DSException.SQL_RESULTS_ERROR, "Couldn't retrieve handle from result set", e );
      }

      DbResultItem nextItem = new DbResultItem( handle, null, score, null, null, permissions );
      // Properties are read, and the counter advanced, only for items the iterator accepts.
      // Rejected rows still pass through the stop test below.
      if ( resultIter.add( nextItem ) )
      {
        Map properties = null;
        if ( threshold != -1 && numberSoFar++ > threshold )
        {
          properties = new HashMap();
        }
        else
        {
          properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
        }
        nextItem.setProperties( properties );
      }

      // This test runs for every row, including rows the iterator rejected, but only accepted rows
      // move the counter.
      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
  }
  /** Collect the rows of a link query into an array of DbResultItem,
    * each carrying the handle it was linked from (and optionally the
    * link type).
    * 
    * @param fromSource -- linked-from handle is the source (else the destination)
    * @param handle_classColumn -- column holding the result's class id
    * @param handle_indexColumn -- column holding the result's index
    */
  public static DbResultItem[] retrieveResultsWithLink( ResultSet rs,
                                                        DSSelectSet selectList,
                                                        boolean includeLinkType,
                                                        boolean fromSource,
                                                        String handle_classColumn,
                                                        String handle_indexColumn,
                                                        Map classes,
                                                        String providerName,
                                                        int numberSoFar,
                                                        int threshold,
                                                        boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    // There is no duplicate check here, so the same handle can appear several times, once per link
    // it was reached through.
    ArrayList results = new ArrayList();
    String linkedFrom_id = null;
    // The id read as the linked-from handle comes from the link row: source_id when linking from
    // the source, otherwise destination_id.
    if ( fromSource )
    {
      linkedFrom_id = "source_id";
    }
    else
    {
      linkedFrom_id = "destination_id";
    }

    int debugCount = 0;
    while ( rs.next() )
    {
      DSHandle handle = null;
      DSHandle linkedFrom = null;
      int score = 0;
      int permissions = 0;
      String linkType = null;
      try
      {
        long source_id = rs.getLong( linkedFrom_id );
        linkedFrom = HandleHelper.handleFromID( source_id );
        if ( includeLinkType )
        {
          linkType = LinkIDMapper.toLinkName( rs.getInt( "linkType" ) );
        }
        int handle_class = rs.getInt( handle_classColumn );
        long handle_index = rs.getLong( handle_indexColumn );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResultsWithLink: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( DSException.SQL_RESULTS_ERROR, "Couldn't retrieve handle or linkedFrom handle from result set", e );
      }

      Map properties = null;
      // The increment happens before the select-list test, so a row is counted even when its
      // select list is empty. An empty select list always goes to retrieveOneResult, whatever the
      // threshold.
      if ( threshold != -1 && numberSoFar++ > threshold && !selectList.isEmpty() )
      {
        properties = new HashMap();
      }
      else
      {
        properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
      }
      results.add( new DbResultItem( handle, properties, score, linkedFrom, linkType, permissions ) );

      // debug -- report every hundred rows
      debugCount++;
      // Integer division drops the remainder, so this is true only at multiples of 100, for
      // example at 100 and 200 but not at 150.
      if ( debugCount / 100 * 100 == debugCount && logger.isDebugEnabled() )
      {
        logger.debug( "Utils.retrieveResultsWithLink: retrieved another hundred, totaling "+debugCount );
      }

      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
    return (DbResultItem[])results.toArray( new DbResultItem[results.size()] );
  }
  /** Same as above, but feeds the results into a DbResultIterator.
    */
  public static void retrieveResultsWithLink( ResultSet rs,
                                              DSSelectSet selectList,
                                              boolean includeLinkType,
                                              boolean fromSource,
                                              String handle_classColumn,
                                              String handle_indexColumn,
                                              DbResultIterator resultIter,
                                              Map classes,
                                              String providerName,
                                              int numberSoFar,
                                              int threshold,
                                              boolean stopAtThreshold )
    throws DatabaseException, SQLException
  {
    String linkedFrom_id = null;
    if ( fromSource )
    {
      linkedFrom_id = "source_id";
    }
    else
    {
      linkedFrom_id = "destination_id";
    }

    int debugCount = 0;
    while ( rs.next() )
    {
      DSHandle handle = null;
      DSHandle linkedFrom = null;
      int score = 0;
      int permissions = 0;
      String linkType = null;
      try
      {
        long source_id = rs.getLong( linkedFrom_id );
        linkedFrom = HandleHelper.handleFromID( source_id );
        if ( includeLinkType )
        {
          linkType = LinkIDMapper.toLinkName( rs.getInt( "linkType" ) );
        }
        int handle_class = rs.getInt( handle_classColumn );
        long handle_index = rs.getLong( handle_indexColumn );
        handle = makeHandle( ClassIDMapper.toClassName( handle_class ), handle_index );
      }
      catch ( Exception e )
      {
        logger.error( "Utils.retrieveResultsWithLink: caught exception "+e.getClass().getName()
                      +" with message: "+e.getMessage() );
        throw new DatabaseException( DSException.SQL_RESULTS_ERROR, "Couldn't retrieve handle or linkedFrom handle from result set", e );
      }

      Map properties = null;
      // Unlike the array version, an empty select list does not force a property fetch here once
      // the threshold is passed.
      if ( threshold != -1 && numberSoFar++ > threshold )
      {
        properties = new HashMap();
      }
      else
      {
        properties = retrieveOneResult( handle, rs, selectList, classes, providerName );
      }
      // The return value of add is not used here, so properties are fetched even for items the
      // iterator rejects.
      resultIter.add( new DbResultItem( handle, properties, score, linkedFrom, linkType, permissions ) );

      // debug -- report every hundred rows
      debugCount++;
      if ( debugCount / 100 * 100 == debugCount && logger.isDebugEnabled() )
      {
        logger.debug( "Utils.retrieveResultsWithLink: retrieved another hundred, totaling "+debugCount );
      }

      if ( stopAtThreshold && numberSoFar == threshold )
      {
        break;
      }
    }
  }
  /** Escape a property value for use inside a quoted SQL literal.
    * Quotes are doubled; for PostgreSQL up to version 8, backslashes
    * are doubled as well.
    */
  public static String escapePropValue( String propValue )
  {
    // Quotes are doubled first. Neither replacement adds the other's character, so the two passes
    // do not interfere. For example, O'Brien\x becomes O''Brien\\x on PostgreSQL 8 or earlier, and
    // O''Brien\x elsewhere.
    String returnThis = searchAndReplace( "'", "''", propValue );
    // This reads the static providerName field, not a method parameter, so that field must be set
    // before this is called.
    if ( !providerName.equals( "postgresql" ) )
    {
      return returnThis;
    }
    // Backslashes are doubled only when postgresVersion is 8 or lower, including the initial 0.
    if ( postgresVersion > 8 )
    {
      return returnThis;
    }
    return searchAndReplace( "\\", "\\\\", returnThis );
  }
  /** Replace every occurrence of findThis in propValue with replaceWithThis.
    */
  private static String searchAndReplace( String findThis, String replaceWithThis, String propValue )
  {
    // findThis must not be empty. indexOf of an empty string returns the start position, so the
    // do-while would never end.
    int foundHere = propValue.indexOf( findThis );
    if ( foundHere == -1 )
    {
      return propValue;
    }

    String returnThis = "";
    int start = 0;
    do
    {
      returnThis = returnThis + propValue.substring( start, foundHere );
      returnThis = returnThis + replaceWithThis;
      // The search resumes after the whole match, so the inserted replacement text is never
      // scanned again. For example, "a'b'" with quote to two quotes gives "a''b''".
      start = foundHere + findThis.length();
      foundHere = propValue.indexOf( findThis, start );
    }
    while ( foundHere != -1 );

    // and the tail after the last match
    int length = propValue.length();
    // If the last match ended the string, there is no tail to add.
    if ( start < length )
    {
      returnThis = returnThis + propValue.substring( start, length );
    }
    return returnThis;
  }
  /** Find the objects linked from each item in the given set through
    * the given link types, restricted to those the caller has the
    * tested permission on. Works through the handles in chunks of
    * chunkSize. Returns a HashSet of unique DSHandle.
    */
  public static HashSet getNextLevel( HashSet handles,
                                      int chunkSize,
                                      String[] linkTypes,
                                      int testPermissionBit,
                                      boolean mustAccessAll,
                                      int deleted,
                                      DbMembership caller,
                                      Statement s,
                                      Map classes,
                                      boolean justIgnoreRecords )
    throws DSAuthorizationException, DatabaseException
  {
    // double check we have something
    if ( handles.size() == 0 )
    {
      // An empty input returns a new empty set without running a query.
      return new HashSet();
    }

    // debug
    long startTime = 0;
    
    if ( logger.isDebugEnabled() )
    {
      startTime = System.currentTimeMillis();
    }

    // collect our results as we chunk-it-through
    HashSet resultsSet = new HashSet();
    // One iterator is shared across all chunks, so each chunk picks up where the previous one
    // stopped.
    Iterator handlesIter = handles.iterator();

    // loop through the chunks....
    for ( int i=0; i<handles.size(); i+=chunkSize )
    {
      // get the chunk
      ArrayList objects = new ArrayList(chunkSize);

      // The j != size bound ends the last, shorter chunk. For 250 handles and chunkSize 100, the
      // chunks are 100, 100 and 50. chunkSize must be positive or the outer loop never advances.
      for ( int j=i; j<i+chunkSize && ( j != handles.size() ); j++ )
      {
        objects.add(handlesIter.next());
      }
      
      // do this chunk, add the results into resultsSet
      getNextLevelChunk( resultsSet, objects, linkTypes, testPermissionBit,
                         mustAccessAll, deleted, caller, 
                         s, classes, chunkSize, justIgnoreRecords );

    } // END - for through the chunks
    
    // debug
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "Total overall time to do getNextLevel on "+handles.size()+
                    " objects, is "+( System.currentTimeMillis() - startTime ) );
    }

    // and return the result
    return resultsSet;
  }
  public static void getNextLevelChunk( HashSet returnedResults,
                                        ArrayList sourceHandles,
                                        String[] linkTypes,
                                        int testPermissionBit,
                                        boolean mustAccessAll,
                                        int deleted,
                                        DbMembership caller,
                                        Statement s,
                                        Map classes,
                                        int chunkSize,
                                        boolean justIgnoreRecords )
    throws DSAuthorizationException, DatabaseException
  {
    // Prepster is built from the static property bean b, which must be set before this runs.
    Prepster prepster = new Prepster( b );
    PreparedStatement ps = null;
    
    String tableName = chooseTable( b, linkTypes, false );
    
    StringBuilder query = new StringBuilder( "SELECT "+commentAndHint( " getNextLevelChunk ", "getNextLevelChunk" )+" " );
    // address the handle class -- our caller wants it
    query.append( "o.handle_class, o.handle_index, o.Object_isRootElement FROM "+tableName+" o, Link_table WHERE " );
    // Passing -1 as deleted drops the delete-state filter altogether. Any other value is compared
    // with Object_isDeleted.
    if ( deleted != -1 )
    {
      query.append( "( o.Object_isDeleted = " + deleted + " ) AND " );
    }
    if ( justIgnoreRecords )
    {
      query.append( "( ( o.Object_isRecord IS NULL ) OR ( o.Object_isRecord <> 1 ) ) AND " );
    }
    // The objects returned are the link destinations, and the handle list below is matched against
    // source_id.
    query.append( " o.handle_id = Link_table.destination_id AND ( " );

    // keep only the handles that can be sources for these link types
    ArrayList doTheseHandles = new ArrayList();
    // Handles whose class cannot be a source for any of these link types are left out of the
    // query. This needs every handle's class to be present in classes.
    for ( int i=0; i<sourceHandles.size(); i++ )
    {
      DSHandle nextHandle = (DSHandle)sourceHandles.get( i );
      if ( isValidSourceFor( nextHandle, linkTypes, classes ) )
      {
        doTheseHandles.add( nextHandle );
      }
    }

    int handleCount = prepster.appendHandleIDList( query, doTheseHandles, 0, doTheseHandles.size(), "source_id" );
    // If no handle survives the filter, the method returns before any statement is prepared.
    // returnedResults is then left unchanged and no permission check is made.
    if ( handleCount == 0 )
    {
      return;
    }
    query.append( " ) AND ( " );

    // add the link type list
    for (int i=0; i<linkTypes.length; i++)
    {
      if (i != 0) query.append( " OR " );
      query.append(" Link_table.linkType = " + LinkIDMapper.fromLinkName( linkTypes[i] ) + " ");
    }
    query.append( " )" );

    // unless the caller is a content admin, only keep objects the
    // caller has the tested permission on
    if ( ! caller.isContentAdmin()
         && ( testPermissionBit !=0 ) )
    {
      query.append(" AND EXISTS (SELECT 1 FROM Acl_table WHERE o.handle_id =Acl_table.handle_id AND " );
      query.append( appendMembership( caller, testPermissionBit ) );
      query.append(")");
    }

    ResultSet rs = null;
    long startTime = 0;

    // and run the query
    try
    {
      // debug
      if ( logger.isDebugEnabled() )
      {
        startTime = System.currentTimeMillis();
      }
      ps = prepster.prepareStatement( query.toString(), s );
      
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "Executing getNextLevelChunk: "+prepster.logQuery() );
      }
      // bind the handles and get the result
      prepster.applyHandles( ps );
      // The handles must be bound after prepareStatement and before execution.
      rs = retryableExecuteQuery( ps, prepster.logQuery() );
      
      // debug
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "Did getNextLevelChunk in "+(System.currentTimeMillis() - startTime) );
      }
      // we'll step through the result set building the result set...
      HashSet thisChunkResults = new HashSet();
      while (rs.next())
      {
        // we need the class/id to construct the result handle...
        int handle_class = rs.getInt("handle_class");
        long handle_index = rs.getLong("handle_index");

        // exclude root elements
        int isRoot = rs.getInt("Object_isRootElement");
        DSHandle nextHandle = makeHandle(ClassIDMapper.toClassName(handle_class),handle_index);
        thisChunkResults.add( nextHandle );
        // Root elements are never added to the results, even when they are linked, though they
        // count as destinations the caller can access.
        if ( isRoot == 1 ) continue;

        // and add it in
        returnedResults.add( nextHandle );
      }
      // The first result set is closed and cleared so the finally block does not close it a second
      // time after rs is reused below.
      rs.close();
      rs = null;

      // the caller must be able to access every destination
      if ( mustAccessAll && !caller.isContentAdmin() )
      {
        // count all destinations of these sources, without the permission
        // restriction, and compare with what the caller could see
        StringBuilder mustAccessQuery = new StringBuilder( "SELECT DISTINCT "+commentAndHint( " mustAccessQuery ", "mustAccessQuery" )+" " );
        mustAccessQuery.append( "destination_id FROM Link_table WHERE " );
        
        mustAccessQuery.append( " ( " );
        
        for (int i=0; i<linkTypes.length; i++)
        {
          if (i != 0) mustAccessQuery.append( " OR " );
          mustAccessQuery.append(" Link_table.linkType = " + LinkIDMapper.fromLinkName( linkTypes[i] ) + " ");
        }
        mustAccessQuery.append( " ) AND " );
        
        // add the delete state clause except where it is set to 'ignore'
        if ( deleted != -1 )
        {
          mustAccessQuery.append( "( destination_isDeleted = " + deleted + " ) AND " );
        }
        mustAccessQuery.append( " ( " );
 
        // add the source handles
        appendHandleIDList( mustAccessQuery, doTheseHandles, 0, doTheseHandles.size(), "source_id" );

        // stop the query...
        mustAccessQuery.append( " )" );
        
        // debug
        if ( logger.isDebugEnabled() )
        {
          logger.debug( "Executing getNextLevelChunk's 'mustAccessQuery' query: " + mustAccessQuery.toString() );
        }
        
        // get the result
        rs = retryableExecuteQuery( s, mustAccessQuery.toString() );
        
        // compare the counts
        int destsThisTime = 0;

        while ( rs.next() ) 
        {
          destsThisTime++;
        }
        // returnedResults holds results from all chunks processed so far, so the comparison uses
        // only the results found for this chunk.
        if ( destsThisTime != thisChunkResults.size() )
        {
          // turn the permission bit into something textual to complain about
          StringBuilder perm = new StringBuilder();

          // Each bit adds one name. For example, testPermissionBit 6 gives " Write Read".
          if ( ( testPermissionBit & 1 ) != 0 )
          {
            perm.append( " Manage" );
          }
          if ( ( testPermissionBit & 2 ) != 0 )
          {
            perm.append( " Write" );
          }
          if ( ( testPermissionBit & 4 ) != 0 )
          {
            perm.append( " Read" );
          }
          if ( ( testPermissionBit & 8 ) != 0 )
          {
            perm.append( " Search" );
          }
          throw new DSAuthorizationException
            ( 5,
              "caller didn't have the necessary following permission on a contained object: "+perm.toString() );
        }
      } // end of checking for the must-access requirement
    }
    catch ( SQLException e )
    {
      // turn  this into one of ours
      logger.error( "Got this exception doing the getNextLevelChunk query: "
                    +e.getClass().getName()+" with this message: "+e.getMessage() );
      e.printStackTrace();
      throw new DatabaseException( DSException.SQL_RESULTS_ERROR, "Error getting destinations", e );
    }
    finally
    {
      // Errors while closing are ignored so that an exception thrown in the try block is the one
      // that reaches the caller.
      try 
      {
        if ( rs != null )
        {
          rs.close();
        }
        if ( ps != null )
        {
          ps.close();
        }
      }
      catch( SQLException sqle )
      {
        
      }
    }
  }
  /** Return true IFF the input handle has as a source one of the
    * passed link types.
    * 
    * @param handle -- object to check
    * @param linkTypes -- names of links (one or more)
    * @param classMap -- a mapping of class names to DbClass
    */
  public static boolean isValidSourceFor( DSHandle handle, String[] linkTypes, Map classMap )
  {
    // The class name must be a key in classMap. Unlike isValidDestinationFor, there is no
    // null-handle guard here.
    DbClass theClass = (DbClass)classMap.get( handle.getClassName() );
    String[] sourceTypes = theClass.sourceLinkTypes;

    for (int i=0; i<sourceTypes.length; i++)
    {
      for (int j=0; j<linkTypes.length; j++)
      {
        // One shared link type is enough. An empty linkTypes array always gives false.
        if (linkTypes[j].equals(sourceTypes[i])) return true;
      }
    }
    return false;
  }
  /** Return true IFF the input handle has as a destination one of the
    * passed link types. A null handle returns false silently.
    * 
    * @param handle -- object to check
    * @param linkTypes -- names of links (one or more)
    * @param classMap -- a mapping of class names to DbClass
    */
  public static boolean isValidDestinationFor( DSHandle handle, String[] linkTypes, Map classMap )
  {
    // A null handle is simply not a valid destination, which lets getValidDestinationsFor drop
    // nulls from its input.
    if ( handle == null ) return false;
    
    DbClass theClass = (DbClass)classMap.get( handle.getClassName() );
    String[] destinationTypes = theClass.destinationLinkTypes;

    for (int i=0; i<destinationTypes.length; i++)
    {
      for (int j=0; j<linkTypes.length; j++)
      {
        if (linkTypes[j].equals(destinationTypes[i])) return true;
      }
    }
    return false;
  }
  /** Filter the input list returning only the handles that are legal
    * as sources for the given link types. Return as an ArrayList
    * 
    * @param handles -- handles to filter
    * @param linkTypes -- names of links
    * @param classes -- map of class names to DbClass
    */
  public static ArrayList getValidSourcesFor( ArrayList handles,
                                              String[] linkTypes,
                                              Map classes )
  {
    ArrayList returnThese = new ArrayList();

    for (int i=0; i<handles.size(); i++)
    {
      DSHandle nextHandle = (DSHandle)handles.get(i);
      if (isValidSourceFor( nextHandle, linkTypes, classes ))
      {
        returnThese.add(nextHandle);
      }
    }
    return returnThese;
  }
  /** Filter the input list returning only the handles that are legal
    * as destinations for the given link types. Return as an ArrayList
    * 
    * @param handles -- handles to filter
    * @param linkTypes -- names of links
    * @param classes -- map of class names to DbClass
    */
  public static ArrayList getValidDestinationsFor( ArrayList handles,
      String[] linkTypes, Map classes )
  {
    ArrayList returnThese = new ArrayList();

    for (int i=0; i<handles.size(); i++)
    {
      DSHandle nextHandle = (DSHandle)handles.get(i);
      if ( isValidDestinationFor( nextHandle, linkTypes, classes ) )
      {
        returnThese.add( nextHandle );
      }
    }
    return returnThese;
  }
  /** A different version that takes an array not ArrayList
    * 
    * @param handles -- handles to filter
    * @param linkTypes -- names of links
    * @param classes -- map of class names to DbClass
    */
  public static ArrayList getValidDestinationsFor( DSHandle[] handles,
                                                   String[] linkTypes, Map classes )
  {
    // The array is copied into a list so the ArrayList version does the filtering.
    ArrayList newList = new ArrayList( handles.length );
    for ( int i=0; i<handles.length; i++ )
    {
      newList.add( handles[i] );
    }
    return getValidDestinationsFor( newList, linkTypes, classes );
  }
  /** Go through the list of handles (looking at their class), and
    * throw out any link types for which none of them can be a source
    * 
    * @param linkTypes -- the link types to filter
    * @param handles -- the list of handles
    * @param classes -- a mapping of class names to DbClass
    */
  public static String[] filterLegalSourceLinks( String[] linkTypes,
                                                 ArrayList handles,
                                                 Map classes )
  {
    ArrayList returnThese = new ArrayList();

    // The order of the surviving link types follows the input. An empty handle list gives an empty
    // array.
    for ( int i=0; i<linkTypes.length; i++ )
    {
      boolean possible = false;
      for ( int j=0; j<handles.size(); j++ )
      {
        DSHandle nextHandle = (DSHandle)handles.get( j );
        if ( isValidSourceFor( nextHandle, new String[]{ linkTypes[i] }, classes ) )
        {
          // one legal source is enough
          possible = true;
          break;
        }
      }
      if ( possible )
      {
        returnThese.add( linkTypes[i] );
      }
    }
    return (String[])returnThese.toArray( new String[returnThese.size()] );
  }
  /** Go through the list of handles (looking at their class), and
    * throw out any link types for which none of them can be a destination
    * 
    * @param linkTypes -- the link types to filter
    * @param handles -- the list of handles
    * @param classes -- a mapping of class names to DbClass
    */
  public static String[] filterLegalDestinationLinks( String[] linkTypes,
                                                      ArrayList handles,
                                                      Map classes )
  {
    ArrayList returnThese = new ArrayList();

    // The order of the surviving link types follows the input. An empty handle list gives an empty
    // array.
    for (int i=0; i<linkTypes.length; i++)
    {
      boolean possible = false;
      for (int j=0; j<handles.size(); j++)
      {
        DSHandle nextHandle = (DSHandle)handles.get(j);
        if (isValidDestinationFor( nextHandle, new String[]{ linkTypes[i] }, classes ))
        {
          // one legal destination is enough
          possible = true;
          break;
        }
      }
      if (possible)
      {
        returnThese.add(linkTypes[i]);
      }
    }
    return (String[])returnThese.toArray( new String[returnThese.size()] );
  }
  /** Find the link parents of the given handles, working through them
    * in chunks of chunkSize.
    * 
    * @param handles -- the handles to find parents for
    * @param linkTypes -- array of link types to traverse
    * @param selectList -- properties we want to have in the result set
    * @param deleted -- are we fishing for deleted links? 0, 1, or -1.
    * @param classes -- mapping of possible handle class names to DbClass
    * @param threshold -- how many rows to return information for...
    */
  public static HandleLinkTuple[] getLinkParents( DSHandle handles[],
                                                  String[] linkTypes,
                                                  DSSelectSet selectList,
                                                  int deleted,
                                                  Map classes,
                                                  Statement s,
                                                  String providerName,
                                                  int chunkSize,
                                                  int threshold   )
                                           throws DatabaseException
  {

    // double-check
    if ( handles.length == 0 )
    {
      return new HandleLinkTuple[0];
    }

    // debug
    long startTime = 0;
    if ( logger.isDebugEnabled() )
    {
      startTime = System.currentTimeMillis();
    }
    // collect our results as we chunk-it-through
    ArrayList resultsArrayList = new ArrayList();

    // loop through the chunks....
    for ( int i=0; i<handles.length; i+=chunkSize )
    {
      // get the chunk
      ArrayList objects = new ArrayList( chunkSize );

      // As in getNextLevel, the last chunk is shorter. For 250 handles and chunkSize 100, the
      // chunks are 100, 100 and 50.
      for ( int j=i; j<i+chunkSize && ( j != handles.length ); j++ )
      {
        objects.add( handles[j] );
      }
      
      // debug
      if ( logger.isDebugEnabled() )
      {
        logger.debug( "getLinkParents (chunk driver): starting at "+i+", doing "+
                      objects.size()+" in this chunk" );
      }
      // do this chunk, add the results into resultsArrayList
      getLinkParentsChunk( resultsArrayList, objects, linkTypes,
                           selectList, deleted, classes, s, providerName,
                           threshold );
    } // END - for through the chunks
    // debug
    if ( logger.isDebugEnabled() )
    {
      logger.debug( "Total overall time to do getLinkParents on "
                    +handles.length+" objects, is "+
                    ( System.currentTimeMillis() - startTime ) );
    }

    // turn into the right class of array
    return (HandleLinkTuple[])resultsArrayList.
      toArray( new HandleLinkTuple[resultsArrayList.size()] );
  }
    private static void getLinkParentsChunk( ArrayList resultsArray, ArrayList handles, String [] linkTypes, DSSelectSet selectList, int deleted, Map classes, Statement s, String providerName, int threshold )
        throws DatabaseException
    {
        // Filter objects and link types, or return if we don't have any more.
        if ( ( handles = getValidDestinationsFor( handles, linkTypes, classes ) ).size() == 0 )
        {
            return;
        }
        else if ( ( linkTypes = filterLegalDestinationLinks( linkTypes, handles, classes ) ).length == 0 )
        {
            return;
        }

        StringBuilder query = new StringBuilder();
        String selectClause = Utils.generateSelect( selectList, classes, false, "DSObject_table" );
        query.append( " SELECT " + commentStart + " getLinkParentsChunk2 " + commentEnd );
        query.append( " FILTERED_LINK_TABLE.source_id, FILTERED_LINK_TABLE.linkType, FILTERED_LINK_TABLE.destination_id, " );

        // generateSelect may return an empty or one-character clause; only a longer clause is
        // added, so the select list never gets a stray comma before parentDeleted.
        if ( selectClause.length() > 1 )
        {
            query.append( selectClause + ", " );
        }

        // The second join on DSObject_table (DSObj2) is against the source, so this column reports
        // whether the parent, not the child, is deleted.
        query.append( "DSObj2.Object_isDeleted as parentDeleted" );
        query.append( " FROM " );
        query.append( "   (" );
        query.append( "    SELECT DISTINCT Link_table.source_id, Link_table.linkType,Link_table.destination_id" );
        query.append( "    FROM Link_table " );
        query.append( "    WHERE " );
        query.append( "      ( " );
        query.append("         ( ");
        // link types
        boolean didOne = false;

        for ( String nextLinkType : linkTypes )
        {
            if ( didOne )
            {
                query.append( " OR " );
            }

            query.append( "Link_table.linkType = " );
            query.append( LinkIDMapper.fromLinkName( nextLinkType ) );
            didOne = true;
        }

        query.append("         )");
        query.append( " AND " );
        // Restrict to the destination handles.
        appendHandleIDList( query, handles, 0, handles.size(), "Link_table.destination_id" );
        query.append( "       ) " );
        query.append( "  ) FILTERED_LINK_TABLE, DSObject_table, DSObject_table DSObj2 " );
        query.append( " WHERE " );
        query.append( "  DSObject_table.handle_id = FILTERED_LINK_TABLE.destination_id " );
        query.append( "  AND DSObj2.handle_id = FILTERED_LINK_TABLE.source_id " );

        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Here's the getLinkParents query: " + query.toString() );
        }

        ResultSet rs = null;

        try
        {
            // Store the link property information...source is the parent
            // object, destination the original child handles.
            rs = retryableExecuteQuery( s, query.toString() );

            while ( rs.next() )
            {
                // The next member of the chunked-feed...
                long source_id = rs.getLong( "source_id" );
                String linkType = LinkIDMapper.toLinkName( rs.getInt( "linkType" ) );
                long destination_id = rs.getLong( "destination_id" );
                // Store the link information.
		        DSHandle parentHandle = HandleHelper.handleFromID( source_id );
                DSHandle childHandle = HandleHelper.handleFromID( destination_id );

                Map properties = null;
                // Once more than threshold tuples have been collected (threshold -1 means no
                // limit), later tuples get an empty property map instead of reading the selected
                // columns, so callers past the limit see link data only.
                if ( ( threshold != -1
                       ) && ( resultsArray.size() > threshold
                              ) )
                {
                    properties = new HashMap();
                }
                else
                {
                    properties = Utils.retrieveOneResult(
                            childHandle, rs, selectList, classes, providerName );
                }

                boolean parentDeleted = rs.getBoolean( "parentDeleted" );

                // Add additional database information to the link tuple
                resultsArray.add( new HandleLinkTuple( childHandle, parentHandle, properties, linkType, parentDeleted ) );

            }
        }
        catch ( DSException
                e )
        {
            logger.error( "Got this exception getting link parents: " + e.getClass().getName() +
                    " with this message: " + e.getMessage() );
            e.printStackTrace();
            // DSException keeps its own error code; any other failure is reported with the generic
            // code UNSPECIFIED_DATABASE_PROBLEM.
            throw new DatabaseException( e.errorCode, "getLinkParents", e );
        }
        catch ( Exception
                e )
        {
            logger.error( "Got this exception getting link parents: " + e.getClass().getName() +
                    " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "getLinkParents", e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                {
                    rs.close();
                }
            }
            catch ( SQLException
                    sqle )
            {
            }
        }
    }
    /**
     * Find the parents of the HandleLinkTuples with an owner link type and a deleted parent.
     */
    public static DSHandle[] findOwnedDeleted( HandleLinkTuple[] candidatesWithParents, Statement s )
        throws DatabaseException
    {
        ArrayList ownedDeleted = new ArrayList();

        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            if ( "owner".equals( candidatesWithParents[i].getLinkType() ) )
            {
                if ( candidatesWithParents[i].getParentDeleted() )
                {
                    ownedDeleted.add( candidatesWithParents[i].getParent() );
                }
            }
        }

        return (DSHandle[] )ownedDeleted.toArray( new DSHandle[ ownedDeleted.size() ] );
    }
    /**
     * Find the HandleLinkTuples with listed parents and remove them.
     * @return The sub-array.
     */
    public static HandleLinkTuple[] removeTheseParents( DSHandle[] these, HandleLinkTuple[] candidatesWithParents )
    {
        // The working array is sized for every candidate and trimmed to the kept count on return,
        // since a listed parent may own several tuples or none.
        HandleLinkTuple[] newCandidatesWithParents = new HandleLinkTuple[ candidatesWithParents.length ];

        int nextNew = 0;

        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            // Only keep the tuples whose parent is not in the given list.
            DSHandle candidateParent = candidatesWithParents[i].getParent();

            boolean keepThisOne = true;

            for ( int j = 0; j < these.length; j++ )
            {
                if ( candidateParent.equals( these[j] ) )
                {
                    keepThisOne = false;
                    break;
                }
            }

            if ( keepThisOne )
                newCandidatesWithParents[ nextNew++ ] = candidatesWithParents[i];
        }

        return Arrays.copyOf( newCandidatesWithParents, nextNew );
    }
    /* Move an object and all its children (recursively) from the candidate pile to
     * a pile we want to skip.
     */
    public static void moveToSkipList( HandleLinkTuple item, HashSet candidates, ArrayList skipList, HandleLinkTuple[] candidatesWithParents )
        throws DatabaseException
    {
        DSHandle removee = item.getChild();
        // The set removal doubles as the visited check: a child reached a second time, or never a
        // candidate, stops the recursion here, which keeps cycles from recursing forever.
        if ( ! candidates.remove( removee ) )
        {
            // Not there.  Maybe we've reached this object once before?
            return;
        }

        // The tuple goes on the skip list before its children are searched, so the skip list is in
        // parent-before-child order.
        skipList.add( item );
        ArrayList myChildren = new ArrayList();

        // Remove its children.
        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            if ( removee.equals( candidatesWithParents[i].getParent() ) )
            {
                myChildren.add( candidatesWithParents[i] );
            }
        }

        for ( int i = 0; i < myChildren.size(); i++ )
        {
            moveToSkipList( (HandleLinkTuple )myChildren.get( i ), candidates, skipList, candidatesWithParents );
        }
    }
    /*
     * Collect the roots and everything reachable from them through the given
     * link types, level by level.
     */
    public static HashSet getDeleteCandidates(
            HashSet roots, String [] linkTypes, int deleted, boolean mustAccessAll,
            int mustHaveThisPermission, DbMembership caller, Statement s,
            int chunkSize, Map classes, boolean justIgnoreRecords,
            ArrayList nonCircularOrdered
            )
        throws DatabaseException, DSAuthorizationException
    {
        HashSet tryList = new HashSet( roots );
        HashSet candidates = new HashSet( roots );

        // We'll check each level of the objects.
        while ( tryList.size() > 0 )
        {

            // Each level is recorded before the next one is fetched, so nonCircularOrdered lists
            // the roots first and then objects in the order their level was reached; a child
            // dropped as already seen is not added again.
            if ( nonCircularOrdered != null )
            {
                nonCircularOrdered.addAll( tryList );
            }

            long startTime = System.currentTimeMillis();

            // Do the next level.
            tryList = Utils.getNextLevel(
                    tryList, chunkSize, linkTypes, mustHaveThisPermission, mustAccessAll,
                    deleted, caller, s, classes, justIgnoreRecords );

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Utils.getDeleteCandidates: Took this long: " + ( System.currentTimeMillis() - startTime ) + " to get " + tryList.size() + " delete candidates in this level.");
            }

            // Keep track of seen objects.
            Iterator tryListIter = tryList.iterator();

            while ( tryListIter.hasNext() )
            {
                DSHandle child = (DSHandle )tryListIter.next();
                // Only newly seen handles stay in tryList; once a level adds nothing new the loop
                // ends, which bounds the walk even on cyclic link graphs.
                if ( ! candidates.contains( child ) )
                {
                    // We reach it from here.
                    candidates.add( child );
                }
                else
                {
                    // Circularity.  Remove this child from the list we want
                    // to try for with the next recursion.  This keeps us from
                    // recursing forever, infinitely stepping in and out of the same
                    // level.
                    tryListIter.remove();
                }
            }

        }
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Utils.getDeleteCandidates: got " + candidates.size() + " candidates " );
        }

        return candidates;
    }
    /*
     * Search the tree below the roots for cached tree info and give up,
     * returning an empty set, once there are more than 100 candidates.
     */
    public static HashSet getCachedTreeCandidates(
            HashSet<DSHandle> roots, String [] linkTypes, Statement s, int chunkSize, Map classes, DbMembership caller
            )
        throws DatabaseException, DSAuthorizationException
    {
        // Most candidates to collect before giving up.
        int limitBeforeGiveUp = 100;
        HashSet tryList = new HashSet( roots );
        HashSet candidates = new HashSet( roots );

        // We'll check each level of the objects.
        while ( tryList.size() > 0 )
        {
            // Do the next level.
            tryList = Utils.getNextLevel(
                    tryList, chunkSize, linkTypes, 4,
                    true, 0, caller, s, classes, true );

            // Keep track of seen objects.
            Iterator tryListIter = tryList.iterator();

            while ( tryListIter.hasNext() )
            {
                DSHandle child = (DSHandle )tryListIter.next();
                if ( ! candidates.contains( child ) )
                {
                    // We reach it from here.
                    candidates.add( child );
                }
                else
                {
                    // Circularity.  Remove this child from the list we want
                    // to try for with the next recursion.  This keeps us from
                    // recursing forever, infinitely stepping in and out of the same
                    // level.
                    tryListIter.remove();
                }
            }
            // check if we have more than limitBeforeGiveUp candidates.
            if(candidates.size() > limitBeforeGiveUp){
                return new HashSet();
            }
        }


        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Utils.getCachedTreeCandidates: got " + candidates.size() + " candidates " );
        }

        return candidates;
    }
    /*
     * Get the parents of the set of children.  If the parents are not
     * in the delete list as well, then we can't delete these children, so move
     * them to a list of objects we can't delete.
     */
    public static ArrayList filterDeleteCandidates( HashSet roots, String [] requiredLinks, HashSet candidates, HandleLinkTuple[] candidatesWithParents )
        throws DatabaseException
    {
        ArrayList skipList = new ArrayList();
        HashSet excludeTheseLinks = new HashSet();

        for ( int i = 0; i < requiredLinks.length; i++ )
        {
            excludeTheseLinks.add( requiredLinks[ i ] );
        }

        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            DSHandle candidate = candidatesWithParents[ i ].getChild();
            if ( candidates.contains( candidate ) )
            {
                // See if its parent is also in the candidate list.
                DSHandle parent = candidatesWithParents[ i ].getParent();

                // A null parent never blocks a child; only a parent that exists and lies outside
                // the candidates counts.
                if ( ( parent != null
                       ) && ( ! candidates.contains( parent )
                              ) )
                {
                    // See if this is the checked link type that would keep
                    // us from deleting.
                    if ( excludeTheseLinks.contains( candidatesWithParents[ i ].getLinkType() ) )
                    {
                        throw new DatabaseException( DSException.REQUIRED_LINK, "Object still in required link (" + candidatesWithParents[ i ].getLinkType() + ")." );
                    }

                    // This child does have a parent not in the delete list.
                    // Hence, we can't delete it.
                    if ( ! roots.contains( candidate ) )
                    {
                        Utils.moveToSkipList( candidatesWithParents[ i ], candidates, skipList, candidatesWithParents );
                    }
                }

            }
        }

        return skipList;
    }
    public static boolean linkOneToManyExists(DSHandle source, String linkType, DSHandle [] dests, int linkChunkSize, Statement s)
        throws DatabaseException
    {
        StringBuilder qPlain = new StringBuilder( "SELECT " + Utils.commentAndHint(" linkOneToManyExists ", "linkOneToManyExists") );

        qPlain.append( " count(*) as totalCount FROM Link_table WHERE " );

        qPlain.append( "linkType = " );
        qPlain.append( LinkIDMapper.fromLinkName( linkType ) );

        qPlain.append( " AND source_id = " );
        qPlain.append( HandleHelper.idFromHandle( source ) );

        // A null dests means "any destination": one count over all links of this type from the
        // source.
        if ( dests == null )
        {
            int totalCount = 0;

            ResultSet rs = null;
            try
            {
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "Here's the linkOneToManyExists query: " + qPlain.toString() );
                }

                rs = retryableExecuteQuery( s, qPlain.toString() );

                if ( rs.next() )
                {
                    totalCount = rs.getInt( "totalCount" );
                }
            }
            catch ( Exception e )
            {
                logger.error( "Got this exception doing the linkOneToManyExists: " + e.getClass().getName() +
                        " with this message: " + e.getMessage() );
                throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "linkOneToManyExists", e );
            }
            finally
            {
                try
                {
                    if ( rs != null )
                    {
                        rs.close();
                    }
                }
                catch ( SQLException sqle )
                {
                }
            }

            if ( totalCount > 0 )
            {
                // Got at least one!
                return true;
            }
        }
        else
        {
            // Destinations are checked linkChunkSize at a time, and the method returns true at the
            // first chunk with a match without querying the rest; for 250 dests and a chunk size
            // of 100 that is at most three queries. linkChunkSize must be positive or the loop
            // never advances.
            for ( int i = 0; i < dests.length; i += linkChunkSize )
            {
                StringBuilder countBuffer = new StringBuilder( qPlain.toString() );

                countBuffer.append( " AND ( " );
                appendHandleIDList( countBuffer, dests, i, linkChunkSize, "destination_id" );
                countBuffer.append( " )" );

                int totalCount = 0;

                ResultSet rs = null;

                try
                {
                    if ( logger.isDebugEnabled() )
                    {
                        logger.debug( "Here's the linkOneToManyExists query: " + countBuffer.toString() );
                    }

                    rs = retryableExecuteQuery( s, countBuffer.toString() );

                    if ( rs.next() )
                    {
                        totalCount = rs.getInt( "totalCount" );
                    }
                }
                catch ( Exception e )
                {
                    logger.error( "Got this exception doing the linkOneToManyExists: " + e.getClass().getName() +
                            " with this message: " + e.getMessage() );
                    throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "linkOneToManyExists", e );
                }
                finally
                {
                    try
                    {
                        if ( rs != null )
                        {
                            rs.close();
                        }
                    }
                    catch ( SQLException sqle )
                    {
                    }
                }

                if ( totalCount > 0 )
                {
                    // Got at least one!
                    return true;
                }
            }

            // We didn't find any.
        }

        return false;
    }
    public static boolean linkManyToOneExists(DSHandle [] sources, String linkType, DSHandle dest, Statement s)
        throws DatabaseException
    {
        StringBuilder countBuffer = new StringBuilder( "SELECT " + commentStart + " linkManyToOneExists " + commentEnd );

        // DB2 gets no optimizer hint; every other provider gets the hint for this query name.
        if ( ! providerName.equals( "DB2" ) )
            countBuffer.append( b.sqlHint("linkManyToOneExists") );
        countBuffer.append( " count(*) as totalCount FROM Link_table WHERE linkType = " );
        countBuffer.append( LinkIDMapper.fromLinkName( linkType ) );
        countBuffer.append( " AND destination_id = " );
        countBuffer.append( HandleHelper.idFromHandle( dest ) );
        countBuffer.append( " AND ( " );

        // Unlike the one-to-many check, all sources go into a single IN-style list with no
        // chunking.
        appendHandleIDList( countBuffer, sources, 0, sources.length, "source_id" );

        countBuffer.append( " )" );

        int totalCount = 0;

        ResultSet rs = null;

        try
        {
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Here's the linkManyToOneExists query: " + countBuffer.toString() );
            }

            rs = retryableExecuteQuery( s, countBuffer.toString() );

            if ( rs.next() )
            {
                totalCount = rs.getInt( "totalCount" );
            }
        }
        catch ( Exception e )
        {
            logger.error( "Got this exception doing the linkManyToOneExists: " + e.getClass().getName() +
                    " with this message: " + e.getMessage() );
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "linkManyToOneExists", e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                {
                    rs.close();
                }
            }
            catch ( SQLException sqle )
            {
            }
        }

        return totalCount > 0;
    }
    public static String prepDateValue(Object propValue, String providerName)
    {
        String value = "";
        if (propValue == null)
            return "NULL";
        // A non-null value that is not a Date throws ClassCastException here. The calendar uses
        // the JVM default time zone, so the literal is local time.
        Date datePropValue = (Date) propValue;
        Calendar cal = new GregorianCalendar();
        cal.setTime(datePropValue);
        if (providerName.equals("DB2"))
        {
            // DB2 gets a zero-padded YYYY-MM-DD HH:MM:SS literal.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("-");
            // Calendar.MONTH is zero-based, so the test is against 9: month value 8 is September,
            // printed as "09", while value 9 prints "10" with no padding.
            int num = cal.get(Calendar.MONTH);
            if (num < 9)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num + 1));
            dateString.append("-");
            num = cal.get(Calendar.DATE);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            dateString.append(" ");
            num = cal.get(Calendar.HOUR_OF_DAY);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            dateString.append(":");
            num = cal.get(Calendar.MINUTE);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            dateString.append(":");
            num = cal.get(Calendar.SECOND);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            value = "'" + dateString.toString() + "'";
        }
        else if (providerName.equals("Oracle"))
        {
            // Oracle will use the syntax for the TO_DATE function to insert the
            // date value.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("-");
            // These branches do not zero-pad; 5 March 2021 at 09:05:03 becomes "2021-3-5 9:5:3",
            // which the TO_DATE format here still parses.
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("-");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.DATE)));
            dateString.append(" ");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.SECOND)));
            value = "TO_DATE('" + dateString.toString() + "', 'YYYY-MM-DD HH24:MI:SS')";
        }
        else if (providerName.equals("postgresql") || providerName.equals("MySQL"))
        {
            // Just build the date time string, quote it, and send it off.  Or
            // MySQL and postgres will be more than happy to convert it to the date.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("/");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("/");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.DATE)));
            dateString.append(" ");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.SECOND)));
            value = "'" + dateString.toString() + "'";
        }
        else
        {
            // Just build the date time string, quote it, and send it off.  Or
            // MSDE and SQL Server will be more than happy to convert it to the date.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("-");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("-");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.DATE)));
            dateString.append(" ");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.SECOND)));
            // Style 120 tells CONVERT to read the string as yyyy-mm-dd hh:mi:ss.
            value = "CONVERT( DATETIME, '" + dateString.toString() + "', 120 )";
        }

        if (logger != null && logger.isDebugEnabled()) logger.debug("did this date: " + value + " with the provider as " + providerName);
        return value;
    }
    public static String prepValueForSQL(Object propValue, DSPropDesc propDesc, String providerName)
    {
        return prepValueForSQL(propValue, propDesc, providerName, 0);
    }
    /**
     * Create the SQL literal for the given value by hand, according to its datatype.
     * Quoted strings get an N prefix for SQLServer and MSDE.
     */
    public static String prepValueForSQL(Object propValue, DSPropDesc propDesc, String providerName, int whichMultiValuedElement)
    {
        // Only SQLServer and MSDE get the N prefix, which marks the quoted literal as a Unicode
        // string.
        String nPrefix = ( providerName.equals( "SQLServer" ) || providerName.equals( "MSDE" ) ) ? "N" : "";
	
        if (propDesc == null)
        {
            if (logger.isDebugEnabled()) logger.debug("Got a null propDesc in propValueForSQL");
            // A missing descriptor yields an empty quoted string rather than NULL.
            return "''";
        }

        if (propDesc.isMultiValued())
        {
            // For multi-valued properties only the element at whichMultiValuedElement is turned
            // into a literal; an empty value list is treated like null.
            if (Utils.getMVValueCount(propDesc, propValue) > 0)
            {
                propValue = Utils.getNthMVValue(propDesc, propValue, whichMultiValuedElement);
            } 
            else 
            {
                propValue = null;
            }
        }

        String value = "";
        // Type DATE is handled by prepDateValue before the null check, so a null date becomes NULL
        // there as well.
        if (propDesc.getType() == DSPropTypes.DATE)
            return Utils.prepDateValue(propValue, providerName);
        if (propValue == null)
        {        
	        // Both branches return NULL; they differ only in the debug message.
	        if ( propDesc.getType() != DSPropTypes.BOOLEAN )
		    {
    	        if (logger.isDebugEnabled()) logger.debug("propValueForSQL: The value of the property named " + propDesc.getName() + " is null ");
        		return "NULL";
	    	}
	    	else
	    	{
		        if (logger.isDebugEnabled()) logger.debug("propValueForSQL: The value of the Boolean property named " + propDesc.getName() + " is null ");
		        return "NULL";
    	    }
        }
        if (propDesc.getType() == DSPropTypes.BOOLEAN)
            value = ((Boolean) propValue).booleanValue() ? "1" : "0";
        else if (propDesc.getType() == DSPropTypes.INTEGER || propDesc.getType() == DSPropTypes.BIGDECIMAL
                || propDesc.getType() == DSPropTypes.LONG)
        {
            // Types INTEGER, BIGDECIMAL and LONG are written unquoted; their value is escaped but not wrapped in
            // quotes.
            value = escapePropValue(propValue.toString());
        }
        else
            value = nPrefix +"'" + escapePropValue(propValue.toString()) + "'";

        return value;
    }
    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed objects.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, DSHandle[] handles, Map classes )
            throws DatabaseException
    {
        // Same as the four-argument form with text properties kept.
        return fixNullSelectList( selectList, handles, classes, false );
    }
    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed objects.
     * This one is like the older one but allows -text to be excluded from
     * the returned list.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, DSHandle[] handles, Map classes, boolean dropTextProps )
            throws DatabaseException
    {
        if ( selectList != null )
        {
            // Expand *'s into the names of the appropriate properties.
            return expandAmbiguousSelectSet( selectList, handles, classes, dropTextProps );
        }

        // Null select list.  Create a list from the types.
        HashSet uniqueClasses = new HashSet();

        for ( int i = 0; i < handles.length; i++ )
        {
            // Duplicate class names collapse in the set, so each class adds its properties to the
            // built select list only once.
            uniqueClasses.add( handles[i].getClassName() );
        }

        String[] array = (String[])uniqueClasses.toArray( new String[uniqueClasses.size()] );
        // selectList is always null at this point, so this call builds the list from the class
        // names alone; the result is then expanded against the actual handles.
        DSSelectSet almostDone = fixNullSelectList( selectList, array, classes, dropTextProps );

        return expandAmbiguousSelectSet( almostDone, handles, classes, dropTextProps );
    }
    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed objects.
     * This one is like the older one but allows -text to be excluded from the
     * returned list.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, List<DSHandle> handles, Map classes, boolean dropTextProps )
            throws DatabaseException
    {
        if ( selectList != null )
        {
            // Expand *'s into the names of the appropriate properties.
            return expandAmbiguousSelectSet( selectList, handles, classes, dropTextProps );
        }

        // Null select list.  Create a list from the types.
        HashSet uniqueClasses = new HashSet();

        for ( int i = 0; i < handles.size(); i++ )
        {
            uniqueClasses.add( handles.get(i).getClassName() );
        }

        String[] array = (String[])uniqueClasses.toArray( new String[uniqueClasses.size()] );
        DSSelectSet almostDone = fixNullSelectList( selectList, array, classes, dropTextProps );

        return expandAmbiguousSelectSet( almostDone, handles, classes, dropTextProps );
    }
    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed classes.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, String[] classNames, Map classes)
            throws DatabaseException
    {
        // Same as the four-argument form with text properties kept.
        return fixNullSelectList( selectList, classNames, classes, false );
    }
    /**
    * Fills a null selectList with the full names of all propDescs of the given classes
    * (all classes in classes when classNames is null), then expands ambiguous names.
    */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, String[] classNames, Map classes, boolean dropTextProps )
        throws DatabaseException {
        // When selectList is given it is only expanded. When it is null, every propDesc of the
        // chosen classes is selected, with an unknown class name raising DatabaseException code INVALID_HANDLE
        // instead of being skipped.
        if (selectList != null) {
            if (classNames == null) {
                classNames = (String[]) classes.keySet().toArray( new String[ classes.size() ] );
            }
            return expandAmbiguousSelectSet( selectList, classNames, classes, dropTextProps );
        } else {
            selectList = new DSSelectSet();
            if (classNames == null) {
                classNames = (String[]) classes.keySet().toArray( new String[ classes.size() ] );
            }
            for (int i = 0; i < classNames.length; i++) {
                DbClass nextClass = (DbClass) classes.get( classNames[i] );
                if (nextClass == null) {
                    throw new DatabaseException( DSException.INVALID_HANDLE, "A handle does not represent a valid class.  Invalid class: " + classNames[i] );
                }
                DSPropDesc[] propDescs = nextClass.propDescs;
                for (int j = 0; j < propDescs.length; j++) {
                    selectList.add( propDescs[j].getFullName() );
                }
            }
            return expandAmbiguousSelectSet( selectList, classNames, classes, dropTextProps );
        }
    }
    /**
     * Returns selectList with ambiguously defined select elements expanded into non-ambiguous form.
     */
    private static DSSelectSet expandAmbiguousSelectSet( DSSelectSet selectList, DSHandle[] handles, Map classes, boolean dropTextProps )
    {
        // A HashSet removes duplicate class names, so several handles of one class expand the
        // select list only once. The resulting order is unspecified.
        HashSet classNames = new HashSet();
        if (handles != null) {
            for (int i = 0; i < handles.length; i++) {
                DSHandle h = handles[ i ];
                if (h != null) { // skip null handles
                    classNames.add( h.getClassName() );
                }
            }
        }
        return expandAmbiguousSelectSet( selectList, (String[]) classNames.toArray( new String[ classNames.size() ] ), classes, dropTextProps );
    }
    /**
     * Returns selectList with ambiguously defined select elements expanded into non-ambiguous form.
     */
    private static DSSelectSet expandAmbiguousSelectSet( DSSelectSet selectList, List<DSHandle> handles, Map classes, boolean dropTextProps )
    {
        HashSet classNames = new HashSet();
        if (handles != null) {
            for (int i = 0; i < handles.size(); i++) {
                DSHandle h = handles.get( i );
                if (h != null) { // skip null handles
                    classNames.add( h.getClassName() );
                }
            }
        }
        return expandAmbiguousSelectSet( selectList, (String[]) classNames.toArray( new String[ classNames.size() ] ), classes, dropTextProps );
    }
    /**
     * Returns selectList with ambiguously defined select elements expanded into non-ambiguous form.
     */
    private static DSSelectSet expandAmbiguousSelectSet( DSSelectSet selectList, String[] classNames, Map classes, boolean dropTextProps )
    {
        DSSelectSet newSelectSet = new DSSelectSet();
        Iterator iter = selectList.iterator();
        while (iter.hasNext()) {
            String nextName = (String) iter.next();
            // A name with no dot is a short name. It is replaced by the full name of every
            // matching propDesc in every listed class, so one short name can expand to several
            // full names.
            if (nextName.indexOf( "." ) == -1) {
                boolean foundIt = false;
                for (int i = 0; i < classNames.length; i++) {
                    DbClass nextClass = (DbClass) classes.get( classNames[i] );
                    // An unknown class name stops the expansion and returns only what has been
                    // collected so far. Select names not yet processed are silently lost, and no
                    // exception is thrown, unlike fixNullSelectList.
                    if (nextClass == null) return newSelectSet; // Should this be an exception?
                    DSPropDesc[] propDescs = nextClass.propDescs;
                    for (int j = 0; j < propDescs.length; j++) {
                        if (propDescs[j].getName().equals( nextName )) {
                            newSelectSet.add( propDescs[j].getFullName() );
                            foundIt = true;
                        }
                    }
                }
                if (!foundIt) {
                    newSelectSet.add( nextName ); // keep unmatched short names as given
                }
            } else {
                newSelectSet.add( nextName );
            }
        }
        if (dropTextProps) {
            dumpTextFields( newSelectSet, classes );
        }
        // rm_instance_handle is dropped from every expanded select set unless systemHasRecords is
        // set. Nothing in this class sets it, so it stays false unless set by reflection or a
        // later edit.
        if (!systemHasRecords) newSelectSet.remove( "rm_instance_handle" );
        return newSelectSet;
    }
    /**
     * Returns newSelectSet with its text-typed properties (types TEXT and XML) removed.
     */
    private static DSSelectSet dumpTextFields( DSSelectSet newSelectSet, Map classes )
    {
        boolean textPropFound = false;
        // The loop restarts the iteration from scratch after every removal, because removing from
        // newSelectSet while its iterator is live would invalidate that iterator. Cost is roughly
        // quadratic in the number of text props removed.
        do {
            textPropFound = false;
            Iterator iter = newSelectSet.iterator();
            while (iter.hasNext()) {
                String propName = (String) iter.next();
                if (propName.indexOf( "." ) != -1) { // qualified name
                    String className = propName.substring( 0, propName.indexOf( "." ) );
                    String shortPropName = propName.substring( propName.indexOf( "." ) + 1 );
                    DbClass theClass = (DbClass) classes.get( className );
                    // A qualified name whose class is missing from classes throws
                    // NullPointerException here. So does a qualified name whose short part matches
                    // no propDesc, at the type check below.
                    DSPropDesc[] propDescs = theClass.propDescs;
                    DSPropDesc propDesc = null;
                    for (int j = 0; j < propDescs.length; j++) {
                        if (propDescs[j].getName().equals( shortPropName )) {
                            propDesc = propDescs[j];
                            break;
                        }
                    }
                    // Types TEXT and XML are the ones treated as text here; hasTextFields uses the
                    // same pair and must stay in step.
                    if (propDesc.getType() == DSPropTypes.TEXT || propDesc.getType() == DSPropTypes.XML) {
                        newSelectSet.remove( propName );
                        textPropFound = true;
                        break;
                    } else continue;
                } else { // unqualified name
                    // An unqualified name is removed if any class in classes has a text-typed prop
                    // of that name, not only the classes the select was built from.
                    Iterator classIter = classes.keySet().iterator();
                    while (classIter.hasNext()) {
                        String nextClassName = (String) classIter.next();
                        DbClass theClass = (DbClass) classes.get( nextClassName );
                        DSPropDesc[] propDescs = theClass.propDescs;
                        DSPropDesc propDesc = null;
                        for (int j = 0; j < propDescs.length; j++) {
                            if (propDescs[j].getName().equals( propName )) {
                                propDesc = propDescs[j];
                                break;
                            }
                        }
                        if ((propDesc != null) && (propDesc.getType() == DSPropTypes.TEXT || propDesc.getType() == DSPropTypes.XML)) {
                            newSelectSet.remove( propName );
                            textPropFound = true;
                            break;
                        }
                    }
                    if (textPropFound) break;
                }
            }
        } while (textPropFound);
        return newSelectSet;
    }
    /**
     * Returns true if selectList contains any text-typed properties (types TEXT and XML).
     */
    public static boolean hasTextFields( DSSelectSet selectList, Map classes )
    {
        Iterator iter = selectList.iterator();
        while (iter.hasNext()) {
            String propName = (String) iter.next();
            if (propName.indexOf( "." ) != -1) { // qualified name
                String className = propName.substring( 0, propName.indexOf( "." ) );
                String shortPropName = propName.substring( propName.indexOf( "." ) + 1 );
                DbClass theClass = (DbClass) classes.get( className );
                DSPropDesc[] propDescs = theClass.propDescs;
                DSPropDesc propDesc = null;
                for (int j = 0; j < propDescs.length; j++) {
                    if (propDescs[j].getName().equals( shortPropName )) {
                        propDesc = propDescs[j];
                        break;
                    }
                }
                // Unlike dumpTextFields, an unmatched qualified prop is skipped here rather than
                // failing. An unknown class still throws NullPointerException above.
                if (propDesc == null) { // Unexpected
                    continue;
                }
                if (propDesc.getType() == DSPropTypes.TEXT || propDesc.getType() == DSPropTypes.XML) return true;
            } else { // unqualified name
                Iterator classIter = classes.keySet().iterator();
                while (classIter.hasNext()) {
                    String nextClassName = (String) classIter.next();
                    DbClass theClass = (DbClass) classes.get( nextClassName );
                    DSPropDesc[] propDescs = theClass.propDescs;
                    DSPropDesc propDesc = null;
                    for (int j = 0; j < propDescs.length; j++) {
                        if (propDescs[j].getName().equals( propName )) {
                            propDesc = propDescs[j];
                            break;
                        }
                    }
                    if ((propDesc != null) && (propDesc.getType() == DSPropTypes.TEXT || propDesc.getType() == DSPropTypes.XML)) return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the props Map with only items referred to by selectList in it (and with short names).
     */
    public static Map extractSelected( DSSelectSet selectList, Map fullProps )
    {
        HashMap props = new HashMap();
        String[] selectProps = selectList.toArray();
        for (int i = 0; i < selectProps.length; i++) {
            String shortName = selectProps[i];
            if (shortName.indexOf( "." ) != -1) {
                shortName = getShortName( shortName );
            }
            // The full selected name is looked up first, then its short form. Either way the
            // result is stored under the short name, so two selected full names with the same
            // short part collide and the later one wins.
            if (fullProps.containsKey( selectProps[i] )) {
                props.put( shortName, fullProps.get( selectProps[i] ) );
            } else if (fullProps.containsKey( shortName )) {
                props.put( shortName, fullProps.get( shortName ) );
            }
        }
        return props;
    }
    /**
     * Creates SQL to update/insert/delete to take care of delete/restore for the handles in the provided HashSet.
     */
    public static void getMarkDeleteRestoreSQL( HashSet candidates, int deleteRestore, DSHandle caller, String providerName, int chunkSize, ArrayList batchStrings, HashSet origDeletes )
        throws DatabaseException {
        int count = candidates.size();
        // Chunk count is the ceiling of count / chunkSize: 5 candidates with chunkSize 2 give 3
        // UPDATE and 3 modifiedBy DELETE statements. A chunkSize of zero throws
        // ArithmeticException here.
        String[] updates = new String[ (count + chunkSize - 1) / chunkSize ];
        String[] modbyDels = new String[ (count + chunkSize - 1) / chunkSize ];
        String[] inserts = new String[ count ];
        ArrayList delTables = new ArrayList();
        ArrayList deletedBitUpdates = new ArrayList();
        int chunkNumber = 0;
        int itemNumber = 0;
        String tableName = chooseTable( b, candidates );
        Iterator candidatesIter = candidates.iterator();
        while (candidatesIter.hasNext()) {
            // Statements covering a whole chunk are built when the first item of that chunk is
            // reached, before the iterator advances. appendHandleIDList is handed the same
            // starting itemNumber, so it must walk candidates in the same order this iterator
            // does.
            if (itemNumber % chunkSize == 0) {
                StringBuilder update = new StringBuilder( "UPDATE " + tableName + " SET Object_isDeleted = " + deleteRestore + ", Object_modified_date = "
                        + prepDateValue( new Date(), providerName ) + " WHERE " );
                // The same candidates chunk is applied to the object table, both Link_table
                // directions and ACL_table, so all four stay consistent for every handle in the
                // chunk.
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "handle_id" );
                updates[chunkNumber] = update.toString();

                update = new StringBuilder( "UPDATE Link_table SET source_isDeleted = " );
                update.append( deleteRestore ).append( " WHERE " );
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "source_id" );
                deletedBitUpdates.add( update.toString() );

                update = new StringBuilder( "UPDATE Link_table SET destination_isDeleted = " );
                update.append( deleteRestore ).append( " WHERE " );
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "destination_id" );
                deletedBitUpdates.add( update.toString() );

                update = new StringBuilder( "UPDATE ACL_table SET Object_isDeleted = " );
                update.append( deleteRestore ).append( " WHERE " );
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "handle_id" );
                deletedBitUpdates.add( update.toString() );

                // Delete modifiedBy link
                StringBuilder modbyDel = new StringBuilder( "DELETE FROM Link_table WHERE linkType = "
                        + LinkIDMapper.fromLinkName( "modifiedBy" )
                        + " AND ( " );
                appendHandleIDList( modbyDel, candidates, itemNumber, chunkSize, "source_id" );
                modbyDel.append( ")" );
                modbyDels[chunkNumber] = modbyDel.toString();
                if (deleteRestore == 0) {
                    StringBuilder isDeletedDelete = new StringBuilder( "DELETE FROM isDeleted_table WHERE " );
                    // This uses reallyAppendHandleIDList rather than appendHandleIDList for the
                    // isDeleted_table delete.
                    reallyAppendHandleIDList( isDeletedDelete, candidates, itemNumber, chunkSize, "handle_id" );
                    delTables.add( isDeletedDelete.toString() );
                }
                chunkNumber++;
            }
            // Each handle gets one modifiedBy link insert pointing at caller, so inserts holds
            // exactly count entries, one per candidate.
            DSHandle h = (DSHandle) candidatesIter.next();
            long hIndex = h.getIndex();
            int hClass = ClassIDMapper.fromClassName( h.getClassName() );
            StringBuilder insert = new StringBuilder( "INSERT INTO Link_table (source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted) VALUES ( " );
            insert.append( hClass + ", " + hIndex + ", " );
            insert.append( HandleHelper.idFromHandle( h ) );
            insert.append( "," );
            insert.append( deleteRestore );
            insert.append( ", " ).append( LinkIDMapper.fromLinkName( "modifiedBy" ) + ", " );
            insert.append( ClassIDMapper.fromClassName( caller.getClassName() ) + ", " + caller.getIndex() ).append( "," );
            insert.append( HandleHelper.idFromHandle( caller ) );
            // The caller end of the modifiedBy link is always written as not deleted (0), while
            // the source end takes deleteRestore.
            insert.append( ",0 ) " );
            inserts[itemNumber] = insert.toString();
            itemNumber++;
            // On delete (1), each handle is recorded in isDeleted_table with a flag saying whether
            // it was already in origDeletes. On restore (0), the per-chunk DELETE built above
            // clears those rows instead. Any other deleteRestore value writes neither.
            if (deleteRestore == 1) {
                delTables.add( "INSERT INTO isDeleted_table VALUES( " + HandleHelper.idFromHandle( h ) + "," + (origDeletes.contains( h ) ? 1 : 0) + ", 0 )" );
            }
        }

        // Batch order matters: the per-chunk updates and modifiedBy link deletes come before the
        // new modifiedBy inserts, so every insert lands after the delete that would remove it. The
        // link and ACL deleted-bit updates and isDeleted_table work follow.
        try {
            for (int i = 0; i < updates.length; i++) {
                // logger is a static field initialised to null and not assigned in this class. It
                // must be set before any batch builder runs, or these calls throw
                // NullPointerException, which the catch below then wraps as DatabaseException
                // UNSPECIFIED_DATABASE_PROBLEM.
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for update: " + updates[i].toString() );
                batchStrings.add( updates[i].toString() );
            }
            for (int i = 0; i < modbyDels.length; i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for modified_date delete: " + modbyDels[i].toString() );
                batchStrings.add( modbyDels[i].toString() );
            }
            for (int i = 0; i < inserts.length; i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for modified_date insert: " + inserts[i] );
                batchStrings.add( inserts[i] );
            }
            for (int i = 0; i < deletedBitUpdates.size(); i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for ACL/Link update: " + deletedBitUpdates.get( i ) );
                batchStrings.add( deletedBitUpdates.get( i ) );
            }
            for (int i = 0; i < delTables.size(); i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for isDeleted_table: " + delTables.get( i ) );
                batchStrings.add( delTables.get( i ) );
            }
        } catch (Exception e) {
            logger.error( "Got this exception making the delete/restore batch: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "getMarkDeleteRestoreSQL", e );
        }
    }
    /**
     * Adds SQL to batchStrings that replaces the modifiedBy link of the given handle.
     */
    public static void getModifiedByOnlySQL( DSHandle h, DSHandle caller, String providerName, ArrayList batchStrings )
        throws DatabaseException {
        // The delete is queued before the insert, so the handle ends up with a single modifiedBy
        // link pointing at caller.
        String modbyDel = getModifiedDeleteSQL( h );
        String modbyInsert = getModifiedInsertSQL( h, caller );
        batchStrings.add( modbyDel );
        batchStrings.add( modbyInsert );
    }
    static public void makeAddLinkBatches( DSHandle source, String linkType, DSHandle[] dests, ArrayList batchStrings )
        throws DatabaseException {
        try {
            for (int i = 0; i < dests.length; i++) {
                StringBuilder batch = new StringBuilder( "INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType," );
                batch.append( " destination_class, destination_index, destination_id, destination_isDeleted )" );
                batch.append( "VALUES( " );
                batch.append( ClassIDMapper.fromClassName( source.getClassName() ) ).append( ", " );
                batch.append( source.getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( source ) ).append( ",0, " );
                batch.append( LinkIDMapper.fromLinkName( linkType ) ).append( ", " );
                batch.append( ClassIDMapper.fromClassName( dests[i].getClassName() ) ).append( ", " );
                batch.append( dests[i].getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( dests[i] ) ).append( ",0)" );

                if (logger.isDebugEnabled()) logger.debug( "Next makeAddLinkBatches batch: " + batch.toString() );
                batchStrings.add( batch.toString() );
            }
        } catch (Exception e) {
            logger.error( "Got this exception making the destination batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "makeAddLinkBatches", e );
        }
    }
    static public void makeAddLinkBatches( DSHandle[] sources, String linkType, DSHandle dest, ArrayList batchStrings )
        throws DatabaseException {
        try {
            for (int i = 0; i < sources.length; i++) {
                StringBuilder batch = new StringBuilder( "INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType," );
                batch.append( " destination_class, destination_index, destination_id, destination_isDeleted )" );
                batch.append( "VALUES( " );
                batch.append( ClassIDMapper.fromClassName( sources[i].getClassName() ) ).append( ", " );
                batch.append( sources[i].getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( sources[i] ) ).append( ",0, " );
                batch.append( LinkIDMapper.fromLinkName( linkType ) ).append( ", " );
                batch.append( ClassIDMapper.fromClassName( dest.getClassName() ) ).append( ", " );
                batch.append( dest.getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( dest ) ).append( ",0)" );

                if (logger.isDebugEnabled()) logger.debug( "Next makeAddLinkBatches 2 batch: " + batch.toString() );
                batchStrings.add( batch.toString() );
            }
        } catch (Exception e) {
            logger.error( "Got this exception making the #2 add link batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "makeAddLinkBatches 2 ", e );
        }
    }
    static public void makeRemoveLinkBatches( DSHandle source, String linkType, DSHandle[] dests, ArrayList batchStrings )
        throws DatabaseException {
        try {
            StringBuilder updateBuffer = new StringBuilder();
            updateBuffer.append( "DELETE FROM Link_table WHERE source_id = " ).append( HandleHelper.idFromHandle( source ) );
            // When dests is null, every link of linkType from source is deleted, not just the
            // links to particular destinations.
            if (dests != null) {
                updateBuffer.append( " AND ( " );
                appendHandleIDList( updateBuffer, dests, 0, dests.length, "destination_id" );
                updateBuffer.append( " )" );
            }
            updateBuffer.append( " AND linkType = " ).append( LinkIDMapper.fromLinkName( linkType ) );
            if (logger.isDebugEnabled()) logger.debug( "Here's the makeRemoveLinkBatches update string: " + updateBuffer.toString() );
            batchStrings.add( updateBuffer.toString() );
        } catch (Exception e) {
            logger.error( "Got this exception making the remove destination batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "makeRemoveLinkBatches", e );
        }
    }
    static public void makeRemoveLinkBatches( DSHandle[] sources, String linkType, DSHandle dest, ArrayList batchStrings )
        throws DatabaseException {
        try {
            StringBuilder updateBuffer = new StringBuilder();
            updateBuffer.append( "DELETE FROM Link_table WHERE " );
            // When dest is null, every link of linkType from the listed sources is deleted.
            // Sources must be non-null: its length is read unconditionally.
            if (dest != null) {
                updateBuffer.append( " destination_id = " ).append( HandleHelper.idFromHandle( dest ) ).append( " AND " );
            }
            updateBuffer.append( " ( " );
            appendHandleIDList( updateBuffer, sources, 0, sources.length, "source_id" );
            updateBuffer.append( " )" );
            // The leading space before AND comes from the closing parenthesis appended just above.
            // Removing that space would break the SQL.
            updateBuffer.append( "AND linkType = " ).append( LinkIDMapper.fromLinkName( linkType ) );
            if (logger.isDebugEnabled()) logger.debug( "Here's the makeRemoveLinkBatches 2 update string: " + updateBuffer.toString() );
            batchStrings.add( updateBuffer.toString() );
        } catch (Exception e) {
            logger.error( "Got this exception making the #2 remove link batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "makeRemoveLinkBatches 2 ", e );
        }
    }
    static public void addModifiedBatch( DSHandle h, DSHandle caller, String providerName, ArrayList batchStrings )
        throws DatabaseException {
        // The table is picked by chooseTable from the static bean b, which is null unless assigned
        // elsewhere.
        String tableName = chooseTable( b, h );
        StringBuilder dateBatch = new StringBuilder( "UPDATE " + tableName + " SET Object_modified_date = " );
        dateBatch.append( prepDateValue( new Date(), providerName ) );
        dateBatch.append( " WHERE ( handle_id = " + HandleHelper.idFromHandle( h ) );
        dateBatch.append( " ) " );
        String modbyDel = getModifiedDeleteSQL( h );
        String modbyInsert = getModifiedInsertSQL( h, caller );
        // Order is the date update, then removal of the old modifiedBy link, then the new link.
        // This keeps exactly one modifiedBy link per handle.
        try {
            if (logger.isDebugEnabled()) logger.debug( "Update batch for modified_date: " + dateBatch.toString() );
            if (logger.isDebugEnabled()) logger.debug( "Delete batch for modified_date: " + modbyDel.toString() );
            if (logger.isDebugEnabled()) logger.debug( "Insert batch for modified_date: " + modbyInsert.toString() );
            batchStrings.add( dateBatch.toString() );
            batchStrings.add( modbyDel );
            batchStrings.add( modbyInsert );
        } catch (Exception e) {
            logger.error( "Got this exception making the modified batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( DSException.UNSPECIFIED_DATABASE_PROBLEM, "add modify batches", e );
        }
    }
    static public String getModifiedDeleteSQL( DSHandle h )
        throws DatabaseException {
        // Deletes the modifiedBy link of the given handle
        StringBuilder modbyDel = new StringBuilder( "DELETE FROM Link_table WHERE linkType = "
                + LinkIDMapper.fromLinkName( "modifiedBy" )
                + " AND " );
        // This matches every modifiedBy link whose source is h, whatever its destination.
        modbyDel.append( "source_id = " + HandleHelper.idFromHandle( h ) );
        if (logger.isDebugEnabled()) logger.debug( "Batch for delete modifiedBy: " + modbyDel.toString() );
        return modbyDel.toString();
    }
  /**
   * Builds one literal INSERT that links obj to principal as modifiedBy. Both ends are written
   * with isDeleted set to 0.
   */
  public static String getModifiedInsertSQL(DSHandle obj, DSHandle principal)
    throws DatabaseException
	{
		StringBuilder modByInsert = new StringBuilder(
			"INSERT INTO Link_table(" +
				"source_class, source_index, source_id, source_isDeleted, linkType, " +
				"destination_class, destination_index, destination_id, " +
				"destination_isDeleted) VALUES ( ");

		modByInsert.append(
			ClassIDMapper.fromClassName(obj.getClassName() ) +
			", " + obj.getIndex() );
		modByInsert.append(",");
		modByInsert.append(HandleHelper.idFromHandle(obj));
		// The 0 here is source_isDeleted. The next value is the link-type ID for modifiedBy.
		modByInsert.append(
			",0, " +
			LinkIDMapper.fromLinkName("modifiedBy") + ", " );

		modByInsert.append(
			ClassIDMapper.fromClassName(principal.getClassName()) +
			", " + principal.getIndex() );
		modByInsert.append(",");
		modByInsert.append(HandleHelper.idFromHandle(principal));
		modByInsert.append(",0) "); // not deleted

		logger.debug("Batch for insert modifiedBy: " +
			modByInsert.toString() );

    return(modByInsert.toString());
	}
	public static void makeCELinkBatches(
		DSHandle[] sourceIDs,
		String linkType,
		DSHandle targetID,
		Map myClassIDMap,
		ArrayList theBatches
		)
    throws DatabaseException
	{
		// Only owner links produce CE_table updates. Other link types add nothing to theBatches.
		if ( !linkType.equals("owner") )
			return;

		try
		{
            for ( int i=0; i<sourceIDs.length; i++ )
            {
                DbClass c = (DbClass)myClassIDMap.get(sourceIDs[i].getClassName());
                if ( c != null )
                {
                    // Only sources whose mapped DbClass has the original name Rendition get a
                    // CE_table update. Classes not found in myClassIDMap are skipped.
                    if ( c.originalName.equals("Rendition") )
                    {
                        StringBuilder sb = new StringBuilder(
                            "UPDATE CE_table SET ce_owner_index = ");
                        sb.append( targetID.getIndex() );
                        sb.append( " WHERE ce_key = ");
                        sb.append(HandleHelper.idFromHandle(sourceIDs[i]));
                        
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Next makeCELinkBatches batch: " +
                                sb.toString() );
                        }
    
                        theBatches.add(sb.toString());
                    }
                }
            }
		}
		catch(Exception e)
		{
			logger.error( "Got this exception making the makeCELinkBatches: " +
				e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();
            // Any failure, including a class cast on the map value, becomes DatabaseException code
            // UNSPECIFIED_DATABASE_PROBLEM.
            throw new DatabaseException(
                DSException.UNSPECIFIED_DATABASE_PROBLEM,
                "makeCELinkBatches ", e);
		}
	}
/**
 * This version of getBulkACL retries on database errors (code UNSPECIFIED_DATABASE_PROBLEM).
 * Other errors, and a failure on the final retry, rethrow the
 * DatabaseException and let it percolate upwards.
*/
public static Map retryableGetBulkACL(
    AbstractCollection handleSet,
    int chunkSize,
    Statement s )
throws DatabaseException
{
    int maxRetries = 10;
    int delayInMs = 500;

    while(true)
    {
        try {
            return(getBulkACL(handleSet, chunkSize, s));
        } catch(DatabaseException de)
        {
            // Only error code UNSPECIFIED_DATABASE_PROBLEM is retried. Any other code is rethrown at once. The
            // pre-decrement allows ten calls in all, nine of them retries, before the final
            // failure is rethrown.
            if ((de.getErrorCode() != DSException.UNSPECIFIED_DATABASE_PROBLEM) ||
                (--maxRetries == 0))
            {
                throw(de);
            } else {
                logger.error( "Utils.retryableGetBulkACL: RETRYING!!!! " +
                "Attempt #" + maxRetries);
                try {
                    // A fixed 500 ms pause between attempts. An interrupt during the sleep is
                    // swallowed, so the retry loop carries on.
                    Thread.currentThread().sleep(delayInMs);
                } catch(InterruptedException ie){};
            }
        }
    }
}
	public static Map getBulkACL (
		AbstractCollection it,
		int chunkSize,
		Statement s )
		 throws DatabaseException
	{
		Map finalList = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
    String theQuery = "";

		try
		{
			// Handles are processed in windows of chunkSize, one query per window. A chunkSize of
			// 0 or less would keep i from advancing.
			for (int i = 0; i < it.size(); i += chunkSize )
			{
        // A fresh Prepster for each chunk, so bind values from an earlier window are not carried
        // into this statement.
        Prepster prepster = new Prepster(b);

				StringBuilder query = new StringBuilder(
					" SELECT " +
					commentAndHint(
						" getBulkACL ",
						"getBulkACL") +
					" handle_id" +
					", user_group_class" +
					", user_group_index" +
					", searcher" +
					",reader" +
					",writer" +
					",manager" +
					",writeLinked" +
					",readLinked" +
					",readHistory" +
					" FROM ACL_table WHERE ( ");

        prepster.appendHandleIDList(
          query, it, i, chunkSize, "handle_id");

        query.append( " ) " );

        ps = prepster.prepareStatement(query.toString(), s);
        
				theQuery = prepster.logQuery();

				if (logger.isDebugEnabled())
				{
					logger.debug("Here's the getBulkACL query: " + theQuery);
				}

        prepster.applyHandles(ps);

        // Both retry wrappers need a log string. The prepared overload runs ps and uses the string
        // only for logging.
        rs = retryableExecuteQuery(ps, prepster.logQuery());

				while( rs.next() )
				{
					// The ResultSet contains at least one Handle.

					long handle_id = rs.getLong( "handle_id" );
					DSHandle nextHandle = HandleHelper.handleFromID(handle_id);

					int user_group_class = rs.getInt( "user_group_class" );
					int user_group_index = rs.getInt( "user_group_index" );
					DSHandle principalHandle =
						Utils.makeHandle(
							ClassIDMapper.toClassName( user_group_class ),
							user_group_index );

					// Next, we want to massage the 0 or 1 set of things
					// into an int bitmask

					int permissions = 0;
					// The bit order is not the column order. searcher, reader, writer, manager
					// take 8, 4, 2, 1, then writeLinked, readLinked, readHistory take 16, 32, 64.
					// Callers that read the mask depend on this mapping.
					permissions |= rs.getInt("searcher") == 1 ? 8 : 0;
					permissions |= rs.getInt("reader") == 1 ? 4 : 0;
					permissions |= rs.getInt("writer") == 1 ? 2 : 0;
					permissions |= rs.getInt("manager") == 1 ? 1 : 0;
					permissions |= rs.getInt("writeLinked") == 1 ? 16 : 0;
					permissions |= rs.getInt("readLinked") == 1 ? 32 : 0;
					permissions |= rs.getInt("readHistory") == 1 ? 64 : 0;

					// OK, we have all of the values.  Put this new
					// DSAclEntry in the ArrayList of the Map finalList.

					DSAclEntry aclEntry =
						new DSAclEntry( principalHandle, permissions );

					// Several ACL rows can share one handle_id, so entries are gathered into one
					// list per handle. Handles with no rows never appear as keys in the result.
					ArrayList goingList = (ArrayList)finalList.get(nextHandle);

					if ( goingList == null )
					{
						goingList = new ArrayList();
						goingList.add( aclEntry );
						finalList.put(
							nextHandle,
							goingList );
					}
					else
					{
						goingList.add( aclEntry  );
					}
				}

				// Closed and nulled here so the finally block does not close them twice. A failure
				// mid-chunk leaves them open for finally to close.
				rs.close();
				rs = null;
				ps.close();
				ps = null;
			}

			return( finalList );
		}
		catch(SQLException e)
		{
			logger.error("Utils.getBulkACL: caught exception " +
				e.getClass().getName() + " with message: " + e.getMessage() );

			// ps is non-null only if the failure came after the current chunk's statement was
			// prepared, so theQuery then holds that chunk's text.
			if (ps != null)
			{
				logger.error("Utils.getBulkACL: this was the query: " +
					theQuery );
			}

			// All SQLExceptions map to code UNSPECIFIED_DATABASE_PROBLEM, and that is the code retryableGetBulkACL retries
			// on.
			throw new DatabaseException(
				DSException.UNSPECIFIED_DATABASE_PROBLEM,
				e );
		}
		finally
		{
			try
			{
				if (rs!=null) rs.close();
				if ( ps != null ) ps.close();
			} catch( SQLException resetSQLE )
			{}
		}
	}
	// This one is set for a mixed bag of Classes. All we do is append
	// to the given StringBuilder in the correct SQL Syntax.  The search
	// will be on two columns, the Class ID column, and the index
	// column, which have different names for different invocations
	// of this method.  We add the criteria to the end of the query,
	// and we don't include the logical connector ( AND or OR ) at
	// the end (or start) of the list.

public static void appendHandleList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	String classColumnName,
	String indexColumnName )
	throws DatabaseException
{
	appendHandleList(
		queryBuffer,
		handleList,
		0,
		handleList.length,
		classColumnName,
		indexColumnName );
}
/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

public static int appendHandleList(
	StringBuilder queryBuffer,
	AbstractCollection handles,
	int startIndex,
	int thisMany,
	String classColumnName,
	String indexColumnName )
	throws DatabaseException
{
	return appendHandleList(
		queryBuffer,
		(DSHandle[])handles.toArray(
			new DSHandle[ handles.size() ] ),
	 startIndex,
	 thisMany,
	 classColumnName,
	 indexColumnName );
}
/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

public static int appendHandleList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	int startIndex,
	int thisMany,
	String classColumnName,
	String indexColumnName )
	throws DatabaseException
{
	int didThisMany = 0;
	int useInWithThisMany = b.getHandleListThreshold();
	
	// The IN form is used only from the handle-list threshold upward. On Oracle it is also capped
	// at 999 items, so a larger chunk there falls back to the OR-per-handle form below.
	if ( thisMany >= useInWithThisMany &&
		(!providerName.equals("Oracle") || thisMany <= 999) )
	{
    
		// We can group up by Classes.
		// Get all classnames from the ClassIDMap.
		
		Iterator classIter = ClassIDMapper.getClassIDMap().keySet().iterator();
		
		// didAClass persists across classes, so an OR goes before every class group except the
		// first. Classes with no handles in the window emit nothing.
		boolean didAClass = false;
		
		while( classIter.hasNext() )
		{
			String nextClassName = (String)classIter.next();
			boolean gotOne = false;
			boolean didAnIndex = false;
			
			// The window is clamped to the array end. When startIndex + thisMany runs past it,
			// fewer than thisMany items are written, and the return value shows the real count.
			int limit = (startIndex + thisMany > handleList.length) ? handleList.length : startIndex + thisMany;
			
			for ( int i=startIndex; i<limit; i++ )
			{
				DSHandle idHandle = handleList[i];
				
				if ( idHandle.getClassName().equals( nextClassName ) )
				{
					if ( gotOne == false )
					{
						if ( didAClass == true )
							queryBuffer.append( " OR " );
						
						queryBuffer.append( " ( ");
						queryBuffer.append( classColumnName );
						queryBuffer.append( " = " );
						queryBuffer.append(
							ClassIDMapper.fromClassName(nextClassName) );
						
						queryBuffer.append( " AND " );
						
						queryBuffer.append( indexColumnName );
						queryBuffer.append( " IN ( " );
						
						gotOne = true;
					}
					
					if ( didAnIndex )
					{
						queryBuffer.append( "," );
					}
					
					queryBuffer.append( idHandle.getIndex() );
					didThisMany++;
					didAnIndex = true;
					didAClass = true;
				}
			}
			
			if ( gotOne )
			{
				queryBuffer.append( " ) ) " );
			}
		}
	} // end if -- using IN
	else
	{
		// Below the threshold: one ( index = n AND class = c )
		// term per handle, joined by OR.
		
		boolean didOne = false;
		int limit = (startIndex + thisMany > handleList.length) ? handleList.length : startIndex + thisMany;
		
		for ( int i=startIndex; i<limit; i++ )
		{
			DSHandle idHandle = handleList[i];
			if ( didOne )
			{
				queryBuffer.append( " OR " );
			}
			
			queryBuffer.append( " ( " );
			queryBuffer.append( indexColumnName );
			queryBuffer.append( " = " );
			queryBuffer.append( idHandle.getIndex() );
			queryBuffer.append( " AND " );
			queryBuffer.append( classColumnName );
			queryBuffer.append( " = " );
			queryBuffer.append( ClassIDMapper.fromClassName(idHandle.getClassName()) );
			queryBuffer.append( " ) " );
			
			didThisMany++;
			didOne = true;
		}
	}
	
	return( didThisMany );
}
public static int appendHandleIDList(
	StringBuilder queryBuffer,
	AbstractCollection handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
	DSHandle[] handles =
    (DSHandle[])handleList.toArray(new DSHandle[handleList.size()]);

	return(appendHandleIDList( queryBuffer, handles, startIndex, thisMany, columnName) );
}
public static int appendHandleIDList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
  String tableName = chooseTable(b, handleList);
  

  // PostgreSQL without handle-ID support must query on separate class and index columns. Only the
  // six column names listed below can be translated, and any other name throws.
  if ( providerName.equals("postgresql") && (!b.postgresUseHandleID() ))
  {
    // columnName is (tableName.)handle_id,
    // so we have to go convert to tableName.handle_class and <index>.
    // Players are:
    //   handle_id
    //   tableName.handle_id
    //   source_id
    //   Link_table.source_id
    //   destination_id
    //   Link_table.destination_id

    String newClassName = null;
    String newIndexName = null;

    if ( columnName.equals("handle_id") )
    {
      newClassName = "handle_class";
      newIndexName = "handle_index";
    }
    else if ( columnName.equals(tableName + ".handle_id") )
    {
      newClassName = tableName + ".handle_class";
      newIndexName = tableName + ".handle_index";
    }
    else if ( columnName.equals("source_id") )
    {
      newClassName = "source_class";
      newIndexName = "source_index";
    }
    else if ( columnName.equals("Link_table.source_id") )
    {
      newClassName = "Link_table.source_class";
      newIndexName = "Link_table.source_index";
    }
    else if ( columnName.equals("destination_id") )
    {
      newClassName = "destination_class";
      newIndexName = "destination_index";
    }
    else if ( columnName.equals("Link_table.destination_id") )
    {
      newClassName = "Link_table.destination_class";
      newIndexName = "Link_table.destination_index";
    }

    // Reached only when columnName matched none of the known forms.
    if ( newClassName == null || newIndexName == null )
    {
      throw new DatabaseException(
        "Illegal column name passed to appendHandleIDList for postgres: " +
          columnName);
    }

    return(
      appendHandleList(
      queryBuffer,
      handleList,
      startIndex,
      thisMany,
      newClassName,
      newIndexName) );
  }
  else
  {
    return(
      reallyAppendHandleIDList(
      queryBuffer,
      handleList,
      startIndex,
      thisMany,
      columnName) );
  }
}
/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

private static int reallyAppendHandleIDList(
	StringBuilder queryBuffer,
	AbstractCollection handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
	DSHandle[] handles =
    (DSHandle[])handleList.toArray(new DSHandle[handleList.size()]);

	return(
    reallyAppendHandleIDList(
      queryBuffer,
      handles,
      startIndex,
      thisMany,
      columnName) );
}
/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
*/

public static int reallyAppendHandleIDList(
	StringBuilder queryBuffer,
	DSHandle[] handleList,
	int startIndex,
	int thisMany,
	String columnName )
	throws DatabaseException
{
	int didThisMany = 0;
	int useInWithThisMany = b.getHandleListThreshold();
	int limit = (startIndex + thisMany > handleList.length) ? handleList.length : startIndex + thisMany;
	
	// The same threshold and Oracle cap of 999 as in appendHandleList. Keep these checks in step
	// across all three list builders.
	if ( thisMany >= useInWithThisMany &&
		(!providerName.equals("Oracle") || thisMany <= 999) )
	{
		queryBuffer.append( columnName );
		queryBuffer.append( " IN ( " );
		
		boolean didOne = false;
		
		for ( int i=startIndex; i<limit; i++ )
		{
			DSHandle idHandle = handleList[i];
			if ( didOne )
			{
				queryBuffer.append( "," );
			}
			
			queryBuffer.append( HandleHelper.idFromHandle(idHandle) );
			didThisMany++;
			didOne = true;
		}
		
		queryBuffer.append( " ) " );
	}
	else
	{
		// Below the threshold: one ( column = id ) term
		// per handle, joined by OR.
		
		boolean didOne = false;
		
		for ( int i=startIndex; i<limit; i++ )
		{
			DSHandle idHandle = handleList[i];
			if ( didOne )
			{
				queryBuffer.append( " OR " );
			}
			
			queryBuffer.append(
				columnName + " = " +
				HandleHelper.idFromHandle(idHandle) );
			
			didThisMany++;
			didOne = true;
		}
	}
	
	return( didThisMany );
}
	/**
	This version looks you through the collection starting
	at index startIndex, and writes out the first thisMany.
	@return - the number of items that we wrote out
	*/
	
public static int reallyAppendHandleIDListGivenIDs (
  StringBuilder queryBuffer,
  Long[] handleIDs,
  int startIndex,
  int thisMany,
  String columnName )
  throws DatabaseException
{
  int didThisMany = 0;
  int useInWithThisMany = b.getHandleListThreshold();
  int limit = (startIndex + thisMany > handleIDs.length) ? handleIDs.length : startIndex + thisMany;

  // The same threshold and Oracle cap of 999 as the other list builders, applied to raw handle
  // IDs.
  if ( thisMany >= useInWithThisMany &&
          (!providerName.equals("Oracle") || thisMany <= 999) )
  {
    queryBuffer.append( columnName );
    queryBuffer.append( " IN ( " );

    boolean didOne = false;

    for ( int i=startIndex; i<limit; i++ )
    {
      Long idHandle = handleIDs[i];
      if ( didOne )
      {
        queryBuffer.append( "," );
      }

      queryBuffer.append( idHandle.toString() );
      didThisMany++;
      didOne = true;
    }

    queryBuffer.append( " ) " );
  }
  else
  {
    // Below the threshold: one ( column = id ) term
    // per handle ID, joined by OR.

    boolean didOne = false;

    for ( int i=startIndex; i<limit; i++ )
    {
      Long idHandle = handleIDs[i];
      if ( didOne )
      {
        queryBuffer.append( " OR " );
      }

      queryBuffer.append(
              columnName + " = " +
              idHandle.toString()  );

      didThisMany++;
      didOne = true;
    }
  }

  return( didThisMany );
}
/** Runs the query, retrying up to ten times on SQL Server
  * or MSDE. On other providers, and after the final retry,
  * the SQLException is logged and rethrown.
*/
private static ResultSet retryableExecuteQuery(
    Statement s,
    String queryString)
throws SQLException
{
    int maxRetries = 10;
    int delayInMs = 500;

    while(true)
    {
        try {
            return(s.executeQuery(queryString));
        } catch(SQLException sqle)
        {
            // The decrement is evaluated first, so the retry count drops even on non-Microsoft
            // providers. Those providers still give up on the first failure.
            if ((--maxRetries == 0) || (!isMicrosoft()))
            {
                logger.error( "Utils.retryableExecuteQuery giving up " +
                    "with this exception :" +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage() + " on this query: " +
                    queryString);
                throw(sqle);
            } else {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Utils.retryableExecuteQuery: RETRYING!!!!!. " +
                    " Retry #" + maxRetries +
                    ".  Here's the query: " + queryString );
                }
            }

            try {
                Thread.currentThread().sleep(delayInMs);
            } catch(InterruptedException ie){};
        }
    }
}
/** Runs the prepared query, retrying up to ten times on SQL Server
  * or MSDE. On other providers, and after the final retry,
  * the SQLException is logged and rethrown.
*/
private static ResultSet retryableExecuteQuery(
    PreparedStatement ps,
    String queryString)
throws SQLException
{
    int maxRetries = 10;
    int delayInMs = 500;

    while(true)
    {
        try {
            return(ps.executeQuery());
        } catch(SQLException sqle)
        {
            // On SQL Server and MSDE this allows ten executions in all. On any other provider the
            // first SQLException is logged and rethrown.
            if ((--maxRetries == 0) || (!isMicrosoft()))
            {
                logger.error( "Utils.retryableExecuteQuery giving up " +
                    "with this exception :" +
                    sqle.getClass().getName() + " with this message: " +
                    sqle.getMessage() + " on this query: " +
                    queryString);
                throw(sqle);
            } else {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Utils.retryableExecuteQuery: RETRYING!!!!!. " +
                    " Retry #" + maxRetries +
                    ".  Here's the query: " + queryString );
                }
            }

            try {
                Thread.currentThread().sleep(delayInMs);
            } catch(InterruptedException ie){};
        }
    }
}
public static boolean isMicrosoft()
{
    return(
        (providerName.equals("SQLServer") ||
        providerName.equals("MSDE")));
}
// Maps a property type code to the instance table column that stores it.
public static String getInstancesColumnName( int type )
throws DSException
{
  String propColumn = null;

  // Types 1 and 3 share intBoolVal. Types 22 and 23 share bigDecimalVal. Any other unlisted code
  // throws DSException DATABASE_TABLE_ERROR.
  switch ( type )
  {
  case 1:
  case 3:
    propColumn = "intBoolVal";
    break;
  case 2:
    propColumn = "floatVal";
    break;
  case 4:
    propColumn = "dateVal";
    break;
  case 10:
  case 12:
  case 13:
  case 14:
  case 15:
  case 16:
  case 20:
    propColumn = "stringVal";
    break;
  case 11:
  case 21:
    propColumn = "textVal";
    break;
  case 22:
  case 23:
    propColumn = "bigDecimalVal";
    break;
  default:
    throw new DSException(
    DSException.DATABASE_TABLE_ERROR,
    "BAD INSTANCE PROPERTY TYPE" + type);
  }

  return(propColumn);
}
  /**
	Returns the number of values in a multi-value.
	Handles both the single- and multi-value case.
  */

	public static int getMVValueCount(
		DSPropDesc propDesc,
		Object value )
	{
		// A single-valued property always counts as 1, even when value is null.
		if ( propDesc.isMultiValued() == false )
			return( 1 );

		// Multi-valued properties count 0 for null. An unknown type code also counts 0.
		switch(propDesc.getType())
		{
			case DSPropTypes.INTEGER:
				if (value == null)
					return( 0 );
				else
					return( ((Integer[])value).length );

			case DSPropTypes.FLOAT:
        if (value == null)
					return( 0 );
				else
					return( ((Float[])value).length );

			case DSPropTypes.BOOLEAN:
        if (value == null)
					return( 0 );
				else
					return( ((Boolean[])value).length );

			case DSPropTypes.DATE:
        if (value == null)
					return( 0 );
				else
					return( ((Date[])value).length );

			case DSPropTypes.STRING:
			case DSPropTypes.TEXT:
			case DSPropTypes.TITLE:
			case DSPropTypes.PASSWORD:
			case DSPropTypes.EMAIL:
			case DSPropTypes.URL:
			case DSPropTypes.LDAP:
			case DSPropTypes.MENU:
			case DSPropTypes.XML:
        if (value == null)
					return( 0 );
				else
					return( ((String[])value).length );

			case DSPropTypes.BIGDECIMAL:
        if (value == null)
					return( 0 );
				else
					return( ((BigDecimal[])value).length );

			case DSPropTypes.LONG:
				if (value == null)
					return( 0 );
				else
					return( ((Long[])value).length );
		}

		// Reached only for type codes that have no case above.
		return( 0 );
	}
  /**
      Returns nth value from a multi-value. Handles both the single-
      and multi-value cases.
  */

	private static Object getNthMVValue(
		DSPropDesc propDesc,
		Object value,
		int n)
	{
		// A single-valued property returns value itself and ignores n.
		if (propDesc.isMultiValued() == false)
			return(value);

		switch(propDesc.getType())
		{
			case DSPropTypes.INTEGER:
					return( ((Integer[])value)[n] );

			case DSPropTypes.FLOAT:
					return( ((Float[])value)[n] );

			case DSPropTypes.BOOLEAN:
					return( ((Boolean[])value)[n] );

			case DSPropTypes.DATE:
					return( ((Date[])value)[n] );

			case DSPropTypes.STRING:
			case DSPropTypes.TEXT:
			case DSPropTypes.TITLE:
			case DSPropTypes.PASSWORD:
			case DSPropTypes.EMAIL:
			case DSPropTypes.URL:
			case DSPropTypes.LDAP:
			case DSPropTypes.MENU:
			case DSPropTypes.XML:
					return ( ((String[])value)[n] );

			case DSPropTypes.BIGDECIMAL:
					return( ((BigDecimal[])value)[n] );

			case DSPropTypes.LONG:
				return ( ((Long[])value)[n] );
		}

		// An unknown type code yields null rather than an exception.
		return( null );
	}
	/**
	Builds the query comment followed by the provider's SQL hint
	(no hint for DB2).
	*/

	public static String commentAndHint( String whichQuery, String hint )
	{
		// commentStart and commentEnd enclose whichQuery. On DB2 the hint is left out and only the
		// comment is emitted.
		StringBuilder buf = new StringBuilder(commentStart);
		buf.append(whichQuery + commentEnd + " ");
    

		if ( !providerName.equals("DB2") )
		{
			buf.append( b.sqlHint(hint ) );
		}

		return(buf.toString());
	}
  // Maps event type names to a bitmask of event codes.
  public static long getEventMapping(String[] events)
  {
    long eventValue = 0;

    for (int i = 0;i < events.length; i++)
    {
	  
	  // anyChange is matched case-sensitively, while every other name ignores case. The masks OR
	  // together, so repeated or overlapping names add no extra bits.
	  if (events[i].equals("anyChange"))
	  {
		  eventValue |= 4L
			  | 8L
			  | 0x10L
			  | 0x40000L
			  | 0x20L
			  | 0x80000L
			  | 0x200L
			  | 0x400L
			  | 0x40L
			  | 0x100L
			  | 0x800L
			  | 0x2000000L;
	  }
	  else if (events[i].equalsIgnoreCase("changeProps"))
	  {
             eventValue |= 0x80000L
					 | 0x20L
					 | 0x40000L;
      }
	  else if (events[i].equalsIgnoreCase("add"))
	  {
        eventValue |= 4L
					| 0x800L; 
      }
	  else if (events[i].equalsIgnoreCase("changeOwner"))
	  {
        eventValue |= 8L; 
      }
	  else if (events[i].equalsIgnoreCase("changeACL"))
	  {
        eventValue |= 0x10L
					| 0x40000L;
      }
	  else if (events[i].equalsIgnoreCase("changeLocation"))
	  {
        eventValue |= 0x800L ; 
      }
	  else if (events[i].equalsIgnoreCase("addNewVersion"))
	  {
        eventValue |=  4L
					 | 0x20L; 
      }
	  else if (events[i].equalsIgnoreCase("unlock"))
	  {
        eventValue |= 0x400L; 
      }
	  else if (events[i].equalsIgnoreCase("lockCheckout"))
	  {
        eventValue |= 0x200L; 
      }
	  else if (events[i].equalsIgnoreCase("remove"))
	  {
        eventValue |= 0x40L
					| 0x100L; 
      }
	  else throw new IllegalArgumentException("Invalid event value: "+events[i]);

    }

    return eventValue;
  }
}
