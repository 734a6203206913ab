package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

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
        // Both a missing map and a missing key raise error 1511; a key mapped to a null value
        // counts as missing.
        if ((columnMap == null) || (columnMap.get(key) == null)) {
            throw new DatabaseException(1511, "BROKEN COLUMN MAP on " + key);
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
            throw new DatabaseException(1509, "Long property name required; this one is a short property name: " + propName);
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

        if (includeOverhead) {
            selectClause.append(tableName);
            selectClause.append(".");
            selectClause.append("handle_class");
            selectClause.append(", ");
            selectClause.append(tableName);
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
                selectClause.append(tableName);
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

        if (caller.getPrincipalHandle().equals(caller.getDomainPrincipal(HandleHelper.guest_handle))) {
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

}
