/*
 * Builds SQL text for the JDBC store from property names, handles, ACL permissions and link
 * relations, runs the reads through a Statement, and maps result rows back into property maps,
 * result items, ACL maps and handle sets. Configuration lives in static fields: column map,
 * logger, vendor name, property bean, class map and the non-normalized flag. The setter and share
 * methods must fill them before the query methods run, because those methods read them directly.
 * Permission checks and link walks combine appendMembership for the ACL condition with
 * appendHandleList or appendHandleIDList for the handle condition, then execute through
 * retryableExecuteQuery. Writes are never executed here: the batch methods append SQL strings to a
 * list the caller supplies and runs.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Reader;
import org.apache.commons.io.IOUtils;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Every caller in the process shares one copy of the configuration fields below, so a later setter
 * call replaces a value for all callers at once.
 */
public class Utils {

    /**
     * Maps long property names of the form Class.prop to column names. getColumnMapping treats a
     * missing map or missing key as an error, and hasColumnMapping turns that error into false to
     * tell column properties from instance-table properties.
     */
    private static Map columnMap = null;
    /**
     * Filled by shareLogger. Almost every method calls it without a null check, so it must be
     * shared before use; prepDateValue is the one place that tolerates a null logger.
     */
    private static DSLogger logger = null;
    /**
     * Vendor name compared against the literals Oracle, postgresql, SQLServer and MSDE to pick the
     * SQL dialect, quote escaping, Clob reading and retry behavior. Several methods take their own
     * providerName parameter that hides this field, but escapePropValue, isMicrosoft, the handle
     * list builders and addPropertiesToResult read the field itself.
     */
    private static String providerName = null;
    /**
     * When true, hasPermission may count ACL_table rows alone by handle_id and canReadOrSearchAll
     * queries ACL_table by handle_id. ACL rows then carry their own Object_isDeleted copy for the
     * delete filter. When false, canReadOrSearchAll uses the class/index variant and hasPermission
     * always uses the joined query.
     */
    private static boolean useNonNormalizedFields = false;
    /**
     * Supplies the per-query SQL hint strings by key, the handle-list threshold that chooses
     * between IN lists and ORed comparisons, and the postgresql handle-id switch; it is read each
     * time a query is built.
     */
    private static JDBCPropertyBean propertyBean = null;
    /**
     * Class map read only by the two permission checks, which pass it to decideProblem when the
     * permitted count falls short. Every other method takes its class map as a parameter instead.
     */
    private static Map classes = null;

    public static long NULL_DATE_CONSTANT = 32503795200000L;

    /**
     * Sets the database vendor name used to choose vendor specific SQL.
     */
    public static void setProviderName(String theProviderName){
        // Must be non-null before escapePropValue, isMicrosoft or any handle list builder runs,
        // since each calls equals on it directly.
        providerName = theProviderName;
    }

    public static void setUseNonNormalizedFields(boolean _useNonNormalizedFields){
        // Read on every call by hasPermission and canReadOrSearchAll, so a change switches their
        // query shape from the next call on.
        useNonNormalizedFields = _useNonNormalizedFields;
    }

    public static void setPropertyBean(JDBCPropertyBean bean){
        // The bean is consulted for sqlHint, getHandleListThreshold and postgresUseHandleID while
        // queries are built, so it has to be set before any handle list is appended.
        propertyBean = bean;
    }

    public static void setClasses(Map _classes){
        // Only the permission checks read this map, passing it to decideProblem to look up the
        // isRecord column.
        classes = _classes;
    }

    /**
     * Returns the short names of the class's property descriptors in declaration order. A class
     * with no descriptors yields an empty array, so the name lookups that use it simply find
     * nothing.
     */
    public static String[] getDbClassPropNames(DbClass theClass){
        String[] propNames = new String[theClass.propDescs.length];
        for(int i = 0; i < theClass.propDescs.length; i++){
            propNames[i] = theClass.propDescs[i].getName();
        }
        return propNames;
    }


    /** Shares the property name to column name map built by another module.
     *  @param newColumnMap the map to use
     */
    public static void shareColumnMap(Map newColumnMap) {
	// The map is stored by reference, so later changes its owner makes are seen here without
	// another call.
	columnMap = newColumnMap;
    }


    /** Shares the logger created by another module.
     *  @param thelogger the logger to use
     */
    public static void shareLogger(DSLogger thelogger) {
	// Replaces the logger for every static method at once, including calls already in progress on
	// other threads.
	logger = thelogger;
    }


    /** This returns the name of the column in the datastore
     * that corresponds to the given long property name.
     * @param key The long name of the property
     * @return The name of the column
     */
    public static String getColumnMapping(String key)
        throws DatabaseException {
        // A null map and an unmapped key raise the same error code 1511, so callers cannot tell
        // them apart. hasColumnMapping depends on this throw to report false.
        if (columnMap == null || columnMap.get(key) == null)
            throw new DatabaseException(1511,"BROKEN COLUMN MAP on " + key);

        return (String)columnMap.get(key);
    }

    /** This returns the name of the column in the datastore
     * that corresponds to the given property name.
     * @param propName The name of the property (either long or short)
     * @param classNameHint Name of class that has this property (optional, used only if the property name is short)
     * @param classes Map with classes and property descriptors
     * @return The name of the column
     */
    public static String columnName(String propName, String classNameHint, Map classes) throws DatabaseException {
        // Short names are resolved to long names first. For example, 'title' with a hint naming
        // class C becomes 'C.title' when Object lacks 'title' and C defines it. A short name that
        // resolves to nothing fails with 1509 before the column map is consulted.
        return getColumnMapping(getLongName(propName, classNameHint, classes));
    }

    /** Get a long property name. This method never returns null; it throws
      * a DatabaseException if no long name can be resolved.
     */
    private static String getLongName(String propName, String classNameHint, Map classes) throws DatabaseException{
        String longName = getLongNameOrNull(propName, classNameHint, classes);

        // Turns the null from getLongNameOrNull into error 1509, so column lookups never receive a
        // null key.
        if(longName == null){
            throw new DatabaseException(1509,
                                        "Long property name required; this one is a short property name: "
                                        + propName);
        }
        return longName;
    }

    /** Get a long property name or null if none is found.
      * Properties of Object are checked first; without a class hint,
      * the first class found that defines the property is used.
     */
    private static String getLongNameOrNull(String propName, String classNameHint, Map classes) throws DatabaseException{
        // Any dot marks the name as already long. It is returned unchanged without checking that
        // the class or property exists, so 'X.y' passes through even when no class X is known.
        int dotAt = propName.indexOf(".");
        if(dotAt != -1){
            return propName;
        }

        // we have a short name, see if it is an Object property
        DbClass dsObjectClass = (DbClass)classes.get("Object");
        String[] propNames = getDbClassPropNames(dsObjectClass);
        for(int i = 0; i < propNames.length; i++){
            if(propNames[i].equals(propName)){
                return "Object." + propName;
            }
        }

        // check the other classes
        String[] classNames = (String[])classes.keySet().toArray(new String[classes.size()]);
        // With no hint, every class is tried in the key set's iteration order, so for a name that
        // two classes define, the winner depends on the map implementation. With a hint, only that
        // class and its original class are examined.
        for(int i = 0; i < classNames.length; i++){
            if(classNameHint == null || classNameHint.equals(classNames[i])){
                DbClass targetClass = (DbClass)classes.get(classNames[i]);
                propNames = getDbClassPropNames(targetClass);
                for(int j = 0; j < propNames.length; j++){
                    if(propNames[j].equals(propName)){
                        return classNames[i] + "." + propName;
                    }
                }
                // A class whose originalName differs from its own key also searches the original
                // class. A match is qualified with the original class name: key B with
                // originalName A and property p defined only on A gives 'A.p'. The original class
                // must be present in the map.
                String originalClassName = targetClass.originalName;
                if(originalClassName != null && !originalClassName.equals(classNames[i])){
                    DbClass originalClass = (DbClass)classes.get(originalClassName);
                    propNames = getDbClassPropNames(originalClass);
                    for(int j = 0; j < propNames.length; j++){
                        if(propNames[j].equals(propName)){
                            return originalClassName + "." + propName;
                        }
                    }
                }
            }
        }
        // Null tells hasColumnMapping that the name is not a known column property and tells
        // getLongName to throw.
        return null;
    }

    /** Get the short name of a property.
      */
    public static String getShortName(String longName){
        // Everything after the first dot is kept, so 'A.b' gives 'b' and 'A.b.c' gives 'b.c'. A
        // name with no dot comes back unchanged.
        int dotAt = longName.indexOf(".");
        if(dotAt == -1){
            return longName;
        }
        else{
            return longName.substring(longName.indexOf(".")+1);
        }
    }

    /** Get the propDesc for a given class. Property name can be either long or short.
      * Returns null if the class has no such property.
      */
    public static DSPropDesc getPropDesc(DbClass theClass, String propName){
        // The class part of a long name is ignored: 'X.title' matches a 'title' descriptor on
        // theClass even when X is another class. The first matching descriptor wins.
        for(int i = 0; i < theClass.propDescs.length; i++){
            if(theClass.propDescs[i].getName().equals(getShortName(propName))){
                return theClass.propDescs[i];
            }
        }
        return null;
    }

    // uses the default object table name
    public static String generateSelect(DSSelectSet selectList,
                                 Map classes,
                                 boolean includeOverhead)
        throws DatabaseException{
        // Qualifies every column with DSObject_table, so callers must have that table, unaliased,
        // in their FROM clause.
        return generateSelect(selectList, classes, includeOverhead, "DSObject_table");
    }

    /**
     * generate the SELECT clause according to the property names in the selectList
     * property can be short or long name
     * @param selectList the property names to select
     * @param classes Map of class name and class
     * @param includeOverhead whether to include the handle_class and handle_index columns
     * @param tableName the table name used to qualify the columns
     */
    public static String generateSelect(DSSelectSet selectList,
                                 Map classes,
                                 boolean includeOverhead,
                                 String tableName)
        throws DatabaseException{

        // The select set's names may be short or long. Each becomes 'table.column', in the set's
        // array order, with commas only between items.
        String[] propNames = selectList.toArray();
        StringBuffer selectClause = new StringBuffer();
        boolean didOne = false;
        // With overhead, the clause starts 'T.handle_class, T.handle_index '. Setting didOne makes
        // the first property column get a leading comma.
        if(includeOverhead){
            selectClause.append(tableName);
            selectClause.append(".handle_class, ");
            selectClause.append(tableName);
            selectClause.append(".handle_index ");
            didOne = true;
        }

        // Short names are resolved with no class hint, so each takes whichever class
        // getLongNameOrNull finds first. Properties without a column are skipped silently;
        // addPropertiesToResult loads them later from DSProp_table.
        for(int i = 0; i < propNames.length; i++){
            // only properties stored in columns are selected
            if(hasColumnMapping(propNames[i], null, classes)){
                if(didOne){
                    selectClause.append(",");
                }
                selectClause.append(tableName);
                selectClause.append(".");
                selectClause.append(columnName(propNames[i],null, classes));
                didOne = true;
            }
        }
        // The trailing space lets callers append FROM directly. With no overhead and no column
        // properties the result is just ' ', which getLinkParentsChunk detects with trim() to
        // leave out its comma.
        selectClause.append(" ");
        return selectClause.toString();
    }

    /** Test if selected property has a corresponding column; if false it is an instance property
      * @param propName short or long name of property. If it is a short name then the classNameHint
      * is used to convert it to a long name.
      */
    public static boolean hasColumnMapping(String propName, String classNameHint, Map classes) throws DatabaseException{
        String longPropName = null;
        // A short name that no class defines returns false at once instead of throwing, so unknown
        // names are treated as instance-table properties.
        if(propName.indexOf(".") == -1){
            longPropName = getLongNameOrNull(propName, classNameHint, classes);
            if(longPropName == null){
                return false;
            }
        }
        else{
            longPropName = propName;
        }
        boolean hasColumnMapping = false;
        // Any exception from getColumnMapping, including a missing map, means 'no column'. Only
        // the yes/no answer is kept; the column name itself is discarded.
        try{
            getColumnMapping(longPropName);
            hasColumnMapping = true;
        }
        catch(Exception e){}
        return hasColumnMapping;
    }

    /**
     * Builds the ACL clause for the caller's membership against ACL_table.
     * @param membership The caller, who's getting checked
     * @param anyOfThesePermissions the permission bits of which any one must be set;
     * if this is exactly SEARCHER and mustBeReadable is false, only entries with
     * the searcher bit alone set match.
     * @param mustBeReadable whether READER must be set as well.
     */
    public static String appendMembership(DbMembership membership,
                                          int anyOfThesePermissions,
                                          boolean mustBeReadable)
         throws DatabaseException {
         // Delegates with ACL_table as the table qualifier, which is what callers that join
         // ACL_table unaliased need.
         return appendMembership(membership, anyOfThesePermissions, mustBeReadable, "ACL_table");
    }


    /**
     * Builds the ACL clause for the caller's membership.
     * @param membership the caller whose principals are matched
     * @param anyOfThesePermissions the permission bits of which any one must be set
     * @param mustBeReadable whether READER must be set as well
     * @param aclTableName the ACL table name used to qualify the columns
     */
    public static String appendMembership(DbMembership membership,
                                          int anyOfThesePermissions,
                                          boolean mustBeReadable,
                                          String aclTableName)
         throws DatabaseException {
        // The caller's principals as handles. Only those whose class id maps to 3 or 4 are written
        // into the clause; handles of any other class are left out.
        DSHandle[] members = membership.getMembership();

        // Two parentheses open here. The outer one wraps the whole clause; the inner one wraps the
        // principal part and is closed by ' ) AND ( ' below.
        StringBuffer clause = new StringBuffer(" ( ( ");

        // one IN list per principal class
        boolean didAClass = false;
        // Walks class ids 3 and 4, writing one '(T.user_group_class = id AND T.user_group_index IN
        // (...))' group per id that has members, joined by OR. For example, members 7 and 9 of
        // class 3 and member 2 of class 4 give two groups, with IN ( 7, 9) and IN ( 2).
        for(int classID = 3;
            classID <= 4;
            classID++){
            // first pass: look for members of this class
            boolean haveAnyOfThisClass = false;
            // This scan only decides whether to open a group for the class, so the IN list written
            // in the second pass is never empty.
            for(int i = 0; i < members.length; i++){
                if(ClassIDMapper.fromClassName(members[i].getClassName()) == classID){
                    haveAnyOfThisClass = true;
                    break;
                }
            }

            // second pass: list the indexes of all members of this class
            if(haveAnyOfThisClass){
                if(didAClass){
                    clause.append(" OR ");
                }
                didAClass = true;
                clause.append(" ( ");
                clause.append(aclTableName);
                clause.append(".user_group_class = ");
                clause.append(classID);
                clause.append(" AND ");
                clause.append(aclTableName);
                clause.append(".user_group_index IN ( ");
                boolean didOne = false;
                for(int i = 0; i < members.length; i++){
                    if(ClassIDMapper.fromClassName(members[i].getClassName()) == classID){
                        if(didOne){
                            clause.append(", ");
                        }
                        clause.append(members[i].getIndex());
                        didOne = true;
                    }
                }
                clause.append(") ) ");
            }
        }
        // The principal part depends on the membership holding at least one handle of class 3 or
        // 4; with none, nothing is written between its parentheses.
        clause.append(" ) AND ( ");

        // searcher alone means search-only entries, otherwise any of the bits
        boolean didOne = false;
        // Exactly 8 without mustBeReadable matches only rows whose searcher bit is set and whose
        // reader, writer and manager bits are all clear. A row that also grants read therefore
        // does not match this form.
        if(anyOfThesePermissions == 8 && !mustBeReadable){
            clause.append(" ");
            clause.append(aclTableName);
            clause.append(".searcher = 1 AND ");
            clause.append(aclTableName);
            clause.append(".reader = 0 AND ");
            clause.append(aclTableName);
            clause.append(".writer = 0 AND ");
            clause.append(aclTableName);
            clause.append(".manager = 0 ");
        }
        else{
            // Each requested bit adds 'T.col = 1', and the terms are joined with OR. For example,
            // 6 (4|2) gives ' T.reader = 1  OR T.writer = 1 '. A value of 0 adds no term, leaving
            // this group empty.
            if((anyOfThesePermissions & 8) == 8){
                clause.append(" ");
                clause.append(aclTableName);
                clause.append(".searcher = 1 ");
                didOne = true;
            }
            // didOne picks between ' OR ' and a plain space, so only terms after the first get OR.
            // The same pattern repeats for writer and manager.
            if((anyOfThesePermissions & 4) == 4){
                if(didOne){
                    clause.append(" OR ");
                    clause.append(aclTableName);
                    clause.append(".reader = 1 ");
                }
                else{
                    clause.append(" ");
                    clause.append(aclTableName);
                    clause.append(".reader = 1 ");
                }
                didOne = true;
            }
            if((anyOfThesePermissions & 2) == 2){
                if(didOne){
                    clause.append(" OR ");
                    clause.append(aclTableName);
                    clause.append(".writer = 1 ");
                }
                else{
                    clause.append(" ");
                    clause.append(aclTableName);
                    clause.append(".writer = 1 ");
                }
                didOne = true;
            }
            if((anyOfThesePermissions & 1) == 1){
                if(didOne){
                    clause.append(" OR ");
                    clause.append(aclTableName);
                    clause.append(".manager = 1 ");
                }
                else{
                    clause.append(" ");
                    clause.append(aclTableName);
                    clause.append(".manager = 1 ");
                }
                didOne = true;
            }
        }
        clause.append(" ) ");

        // unless only READER was asked for, also require READER
        // when the object must be readable
        if(mustBeReadable && anyOfThesePermissions != 4){
            clause.append(" AND ACL_table.reader = 1 ");
        }

        // Closes the outer parenthesis opened at the start, so callers can splice the clause after
        // AND without adding their own grouping.
        clause.append(" ) ");
        return clause.toString();
    }


    /**
     * Checks one object; see the array form.
     */
    public static int hasPermission(DSHandle checkThis,
                                    DbMembership caller,
                                    int permissions,
                                    Statement s,
                                    int deleteState,
                                    int systemObjState)
        throws DatabaseException {
        // Wraps the single handle in an array. When it fails the check for a missing object,
        // DbNoSuchObjectException names that handle.
        return hasPermission(new DSHandle[]{checkThis}, caller, permissions, s,
                             deleteState, systemObjState);
    }

    /** Checks that the caller has any of the given permissions on all of the
     * objects, which must also match the delete and system object states
     * (-1 means either state).
     * Returns 1 when permitted, 0 when the guest asks for write or manage,
     * otherwise the decideProblem code; throws DbNoSuchObjectException when
     * an object cannot be found.
     * @param checkThese the objects to check
     * @param caller The caller, who's getting checked
     * @param permissions An ORed list of permissions to check: the query will be
     *                    satisfied if any one of them is set.
     * @param deleteState the delete state the objects must have, or -1
     */
    public static int hasPermission(DSHandle[] checkThese,
                                    DbMembership caller,
                                    int permissions,
                                    Statement s,
                                    int deleteState,
                                    int systemObjState)
        throws DatabaseException {
        // The single-table path runs only when systemObjState is -1 and useNonNormalizedFields is
        // set. This path filters on Object_isDeleted but never on a system-object column; every
        // other combination goes to hasPermissionJoined.
        if(systemObjState == -1 &&
           useNonNormalizedFields){

            // the guest may never write or manage
            if( (permissions & 3) != 0 ){
                // Mask 3 covers bits 2 and 1. A guest asking for any mix that includes either gets
                // 0 before any query, even if the mix also includes read or search.
                if(caller.getPrincipalHandle().equals(DSUser.guest_handle)){
                    return 0;
                }
            }

            // A content admin with no state filters is granted without touching the database; in
            // that case the objects are not even checked for existence.
            if(caller.isContentAdmin() &&
               deleteState == -1 &&
               systemObjState == -1){
                return 1;  // permitted
            }

            int handle_index = -1;

            StringBuffer query;
            // Content admins only need the objects to exist, so their count runs over
            // DSObject_table. Others count distinct handle_ids in ACL_table that match their
            // membership, since one object can have several matching ACL rows.
            if(caller.isContentAdmin()){
                query = new StringBuffer("SELECT /*hasPermission*/ " + propertyBean.sqlHint("hasPermission") + " count(*) as sumTotal FROM DSObject_table WHERE ( ");

                // Passing checkThese.length as thisMany puts the whole array into one condition,
                // with no chunking.
                appendHandleIDList(query, checkThese, 0, checkThese.length, "handle_id");

                query.append(" ) ");
            }
            else{
                query = new StringBuffer("SELECT /* hasPermission2 */ " + propertyBean.sqlHint("hasPermission2") +
                                         " count(DISTINCT handle_id) as sumTotal FROM ACL_table WHERE ( ");

                appendHandleIDList(query, checkThese, 0, checkThese.length, "handle_id");

                query.append(" ) ");
            }

            // In the content admin query this filters DSObject_table. In the other query it
            // filters ACL_table's own copy of the deleted flag.
            if(deleteState != -1){
                query.append(" AND Object_isDeleted = " + deleteState);
            }

            if(!caller.isContentAdmin()){
                query.append(" AND ( ");
                // mustBeReadable is true here, so unless exactly READER (4) was requested, READER
                // is required in addition to one of the requested bits.
                query.append(appendMembership(caller, permissions, true));
                query.append(" ) ");
            }

            if(logger.isDebugEnabled()){
                logger.debug("Here's the hasPermission query: " + query.toString());
            }

            ResultSet rs = null;
            int count = 0;
            try{
                // A count without GROUP BY always yields exactly one row, so a single next()
                // positions on the total.
                rs = retryableExecuteQuery(s, query.toString());

                rs.next();
                count = rs.getInt("sumTotal");
            }
            catch(Exception e){
                if(logger.isDebugEnabled()){
                    logger.debug("Got this exception doing hasPermission query: " +
                                 e.getClass().getName() +
                                 " with this message: " +
                                 e.getMessage());
                }
                e.printStackTrace();
                throw new DatabaseException(1500,
                                            "hasPermission",
                                            e);
            }
            finally{
                try{
                    if( rs != null )
                        rs.close();
                }
                catch(SQLException sqle){}
            }
            // A count below the number of handles means at least one object is missing, filtered
            // out by state, or not permitted, and decideProblem is asked which, with records
            // ignored. Duplicate handles in checkThese also cause a shortfall, because each object
            // is counted once.
            if(count < checkThese.length){
                int outcome = decideProblem(checkThese, deleteState, systemObjState,
                                            s, classes, false);
                // A -1 from decideProblem, meaning a missing object or a failed query, becomes
                // DbNoSuchObjectException carrying the first handle of the array.
                if(outcome == -1){
                    throw new DbNoSuchObjectException(3,
                                                      checkThese[0].toString());
                }
                // An outcome of 0 means every state matched, so the shortfall came from
                // permissions. The caller then sees 0, the same value as the guest refusal.
                return outcome;
            }
            return 1; // permitted
        }
        else{
            // Reached whenever a system-object filter is requested or the non-normalized flag is
            // off; the joined form can filter on both state columns.
            return hasPermissionJoined(checkThese, caller, permissions, s, deleteState,
                                       systemObjState);
        }
    }

    /**
     * Same as hasPermission, using a join of DSObject_table and ACL_table.
     */
    private static int hasPermissionJoined(DSHandle[] checkThese,
                                           DbMembership caller,
                                           int permissions,
                                           Statement s,
                                           int deleteState,
                                           int systemObjState)
        throws DatabaseException {

        // the guest may never write or manage
        if( (permissions & 3) != 0 ){
            // Same guest rule as hasPermission: asking for bit 2 or 1 returns 0 before any query.
            if(caller.getPrincipalHandle().equals(DSUser.guest_handle)){
                return 0;
            }
        }

        if(caller.isContentAdmin() &&
           deleteState == -1 &&
           systemObjState == -1){
            return 1;  // permitted
        }

        int handle_index = -1;

        StringBuffer query;
        // Content admins need no ACL join. For others, joining on handle_id with the membership
        // clause lets an object count when any one of its ACL rows matches.
        if(caller.isContentAdmin()){
            query = new StringBuffer("SELECT /*hasPermissionJ*/ " + propertyBean.sqlHint("hasPermission") + " count(*) as sumTotal FROM DSObject_table WHERE ( ");

            appendHandleIDList(query, checkThese, 0, checkThese.length, "handle_id");

            query.append(" ) ");
        }
        else{
            // count(DISTINCT DSObject_table.handle_id) keeps an object with several matching ACL
            // rows from being counted more than once.
            query = new StringBuffer("SELECT /* hasPermissionJ2 */ " + propertyBean.sqlHint("hasPermission2") + " count(DISTINCT DSObject_table.handle_id) as sumTotal FROM DSObject_table, ACL_table WHERE ( ");

            appendHandleIDList(query, checkThese, 0, checkThese.length, "DSObject_table.handle_id");

            query.append(" ) AND DSObject_table.handle_id = ACL_table.handle_id AND (");
            query.append(appendMembership(caller, permissions, true));
            query.append(")");
        }

        if(deleteState != -1){
            query.append(" AND DSObject_table.Object_isDeleted = " + deleteState);
        }

        // DSObject_table is in the FROM clause of both forms here, so this path can filter on
        // Object_isSystemObj, which the single-table path never does.
        if(systemObjState != -1){
            query.append(" AND DSObject_table.Object_isSystemObj = " + systemObjState);
        }

        if(logger.isDebugEnabled()){
            logger.debug("Here's the hasPermissionJ query: " + query.toString());
        }

        ResultSet rs = null;
        int count = 0;
        try{
            rs = retryableExecuteQuery(s, query.toString());

            rs.next();
            count = rs.getInt("sumTotal");
        }
        catch(Exception e){
            if(logger.isDebugEnabled()){
                logger.debug("Got this exception doing hasPermissionJ query: " +
                              e.getClass().getName() +
                              " with this message: " +
                              e.getMessage());
            }
            e.printStackTrace();
            throw new DatabaseException(1500,
                                        "hasPermission",
                                        e);
        }
        finally{
            try{
                if( rs != null )
                    rs.close();
            }
            catch(SQLException sqle){}
        }
        // Same shortfall handling as hasPermission: decideProblem explains the gap, and -1 becomes
        // DbNoSuchObjectException for the first handle.
        if(count < checkThese.length){
            int outcome = decideProblem(checkThese, deleteState, systemObjState, s, classes, false);
            if(outcome == -1){
                throw new DbNoSuchObjectException(3,
                                                  checkThese[0].toString());
            }
            return outcome;

        }
        return 1; // permitted
    }

    /**
     * Works out why objects failed a check: 0 if the states all match,
     * 2 if the delete state mismatches for all, 3 if only the system object
     * state mismatches, 4 if a record is found and records matter,
     * 5 if the delete state mismatches for some, 6 otherwise, and -1 if an
     * object is missing or the query failed.
     */
    public static int decideProblem(DSHandle[] checkThese,
                                    int deleteState,
                                    int systemObjectState,
                                    Statement s,
                                    Map classes,
                                    boolean careAboutRecords) {
        ResultSet rs = null;
        try{
            StringBuffer query = new StringBuffer();
            // The isRecord column is found through the class map. If it has no mapping, the
            // exception is caught below and -1 is returned.
            query.append("SELECT /* decideProblem */ " + propertyBean.sqlHint("decideProblem") +
                         " Object_isDeleted, Object_isSystemObj, " + columnName("isRecord",null, classes) + " FROM DSObject_table WHERE ");
            appendHandleIDList(query, checkThese, 0, checkThese.length, "handle_id");

            rs = retryableExecuteQuery(s, query.toString());

            // With a single handle, the checks run in a fixed order: record (4), system state (3),
            // delete state (2), otherwise 0. A missing row gives -1.
            if(checkThese.length == 1){
                if(rs.next()){
                    int isDeletedVal = rs.getInt("Object_isDeleted");
                    int isSystemVal = rs.getInt("Object_isSystemObj");
                    int isRecord = rs.getInt(columnName("isRecord", null, classes));
                    if(careAboutRecords && isRecord == 1){
                        return 4;
                    }
                    if(systemObjectState != -1 && systemObjectState != isSystemVal){
                        return 3;
                    }
                    else if(deleteState != -1 && deleteState != isDeletedVal){
                        return 2;
                    }
                    else{
                        return 0;
                    }
                }
                else{
                    return -1;
                }
            }
            // For several handles, mismatches are tallied over every returned row, while a record
            // row, when records matter, returns 4 at once.
            int deletedMismatch = 0;
            int systemObjMismatch = 0;
            int resultCount = 0;
            while(rs.next()){
                resultCount++;
                int isDeletedVal = rs.getInt("Object_isDeleted");
                int isSystemVal = rs.getInt("Object_isSystemObj");
                int isRecord = rs.getInt(columnName("isRecord",null, classes));
                if(careAboutRecords && isRecord == 1){
                    return 4;
                }
                if(systemObjectState != -1 && systemObjectState != isSystemVal){
                    systemObjMismatch++;
                }

                if(deleteState != -1 && deleteState != isDeletedVal){
                    deletedMismatch++;
                }
            }
            // A row count different from the number of handles means an object is missing.
            // Duplicate handles also land here, since each object yields only one row.
            if(resultCount != checkThese.length){
                return -1;
            }

            // Delete mismatches take priority over system mismatches. With three handles: one
            // delete mismatch gives 5, three give 2, and none with two system mismatches gives 3.
            if(deletedMismatch + systemObjMismatch == 0){
                return 0;
            }
            if(deletedMismatch > 0 && deletedMismatch < checkThese.length){
                return 5;
            }
            if(deletedMismatch == checkThese.length){
                return 2;
            }
            if(systemObjMismatch > 0 && deletedMismatch == 0){
                return 3;
            }
            else{
                return 6;
            }
        }
        catch(Exception e){
            // Every exception, including a missing isRecord mapping, is logged and reported as -1,
            // which the permission checks turn into DbNoSuchObjectException.
            logger.error("Utils.decideProblem: caught exception " + e.getClass().getName() +
                         " with message: " + e.getMessage());
            return -1;
        }
        finally{
            try{
                if(rs != null) rs.close();
            }
            catch(SQLException sqle){}
        }
    }

    /**
     * Returns true if the list contains the admin user.
     */
    public static boolean containsAdmin(DSHandle[] list)
        throws DatabaseException {
        // Linear scan using equals on the admin handle; an empty list returns false.
        for(int i = 0; i < list.length; i++){
            if(DSUser.admin_handle.equals(list[i])){
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true for the account, content or site admin group.
     */
    public static boolean isAdminGroup(DSHandle handle){
        return (handle.equals(DSGroup.account_admin_handle) ||
                handle.equals(DSGroup.content_admin_handle) ||
                handle.equals(DSGroup.site_admin_handle));
    }

    /**
     * This function tells the caller whether it is possible that the
     * record substate exists for the passed-in handles.
     * @param handles the handles of the objects in question.
     * @return true if records are licensed and the class of any handle
     *         can be a record, false otherwise.
     */
    public static boolean careAboutRecords(AbstractCollection handles, Map classes){
        // Converts the collection to an array and reuses the array form, so both forms apply the
        // same license check.
        return careAboutRecords((DSHandle[])handles.toArray(new DSHandle[handles.size()]), classes);
    }

    /**
     * This function tells the caller whether it is possible that the
     * record substate exists for the passed-in handles.
     * @param handles the handles of the objects in question.
     * @return true if records are licensed and the class of any handle
     *         can be a record, false otherwise.
     */
    public static boolean careAboutRecords(DSHandle[] handles, Map classes){
        // abort early if not licensed
        try{
            // The license check comes first, so unlicensed or invalid-license installations skip
            // the class scan entirely; the license is looked up on every call.
            if(!DSLicense.getLicense().isLicensed(34L)){
                return false;
            }
        }
        catch(DSInvalidLicenseException silex){
            // an invalid license is treated as unlicensed
            return false;
        }

        // Class names are collected into a set so each class is looked up once. Every name must be
        // present in the map, because canBeRecord is read without a null check.
        HashSet classNames = new HashSet();
        for(int i = 0; i < handles.length; i++){
            classNames.add(handles[i].getClassName());
        }

        Iterator iter = classNames.iterator();
        while(iter.hasNext()){
            DbClass nextClass = (DbClass)classes.get(iter.next());
            if(nextClass.canBeRecord){
                return true;
            }
        }
        return false;
    }

    /**
     * This function takes a list of handles and returns those whose
     * class can be a record.
     */
    public static DSHandle[] getRecordHandles(AbstractCollection handles, Map classes){
        // Keeps the collection's iteration order and any duplicates; unlike careAboutRecords, no
        // license check is made here.
        ArrayList finalHandles = new ArrayList();
        Iterator iter = handles.iterator();
        while(iter.hasNext()){
            DSHandle nextHandle = (DSHandle)iter.next();
            DbClass nextClass = (DbClass)classes.get(nextHandle.getClassName());
            if(nextClass.canBeRecord){
                finalHandles.add(nextHandle);
            }
        }
        return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
    }

    /**
     *  Returns those of the handles the caller can access with any of the
     *  given permissions and that have the given delete state, querying in
     *  chunks of chunkSize.
     */
    public static DSHandle[] canReadOrSearchAll(DSHandle[] handles,
                                                int deleteState,
                                                int chunkSize,
                                                DbMembership caller,
                                                Statement s,
                                                String providerName,
                                                int anyOfThesePermissions,
                                                boolean mustBeReadable)
        throws DatabaseException {

        // Without the non-normalized flag, the work goes to the variant that matches on class and
        // index columns instead of handle_id.
        if(!useNonNormalizedFields){
            return canReadOrSearchAll_NO_HANDLE_ID(handles,
                                                   deleteState,
                                                   chunkSize,
                                                   caller,
                                                   s,
                                                   providerName,
                                                   anyOfThesePermissions,
                                                   mustBeReadable);
        }

        // For empty input, a null caller, or a content admin with no delete filter, the input
        // array itself comes back: not a copy, and with any duplicates still in it.
        if(handles.length == 0){
            return handles;
        }

        // A null caller means no permission check at all; every handle is returned.
        if(caller == null
           || (caller.isContentAdmin() && deleteState == -1)){
            return handles;
        }

        ArrayList finalHandles = new ArrayList();
        // Removing duplicates through a HashSet also means the result follows the set's order, not
        // the input order.
        HashSet handleSet = new HashSet();
        // drop duplicate handles
        for(int i = 0; i < handles.length; i++){
            handleSet.add(handles[i]);
        }
        DSHandle[] handleArray = (DSHandle[])handleSet.toArray(new DSHandle[handleSet.size()]);

        // query in chunks
        for(int i = 0; i < handleArray.length; i += chunkSize){
            // Each pass takes up to chunkSize handles starting at i. For example, 250 handles with
            // chunkSize 100 give passes at 0, 100 and 200, the last holding 50. chunkSize must be
            // positive, or i never advances.
            int numberOnThisPass = 0;
            StringBuffer query = new StringBuffer();
            query.append("SELECT DISTINCT handle_id FROM ACL_table WHERE ( ");
            // appendHandleIDList reports how many handles it wrote. Zero would leave the condition
            // as '( )', so that pass is skipped.
            numberOnThisPass = appendHandleIDList(query, handleArray, i, chunkSize, "handle_id");
            query.append(" ) ");

            if(numberOnThisPass == 0){
                // avoid an invalid SQL query
                continue;
            }

            // Content admins skip the ACL condition but still read ACL_table here, so only objects
            // with at least one ACL row come back for them.
            if(!caller.isContentAdmin()){
                query.append(" AND ( ");
                query.append(appendMembership(caller, anyOfThesePermissions, mustBeReadable) + ")");
            }

            // Object_isDeleted is read from ACL_table's copy of the flag, which
            // getMarkDeleteRestoreSQL keeps in step with DSObject_table.
            if(deleteState != -1){
                query.append(" AND Object_isDeleted = ");
                query.append(Integer.toString(deleteState));
            }

            if(logger.isDebugEnabled()){
                logger.debug("Here's the query in canReadOrSearchAll (chunk pass # " +
                             i + "): " +
                             query.toString());
            }

            ResultSet rs = null;
            try{
                rs = retryableExecuteQuery(s, query.toString());

                // Handles are rebuilt from handle_id through HandleHelper. DISTINCT keeps each id
                // once per chunk, and chunks never overlap because the array was deduplicated.
                while(rs.next()){
                    long handle_id = rs.getLong("handle_id");
                    DSHandle handle = HandleHelper.handleFromID(handle_id);
                    finalHandles.add(handle);
                }
            }
            catch(Exception e){
                // Any failure aborts the whole call with 1500, and handles collected from earlier
                // chunks are discarded.
                logger.debug("Got this exception doing canReadOrSearchAll query: " +
                             e.getClass().getName() +
                             " with this message: " +
                             e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1500,
                                            "canReadOrSearchAll",
                                            e);
            }
            finally{
                try{
                    if( rs != null )
                        rs.close();
                }
                catch(SQLException sqle){}
            }
        }
        return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
    }

    /**
     *  Same as canReadOrSearchAll, matching on handle class and index
     *  instead of handle ids.
     */
    public static DSHandle[] canReadOrSearchAll_NO_HANDLE_ID(DSHandle[] handles,
                                                             int deleteState,
                                                             int chunkSize,
                                                             DbMembership caller,
                                                             Statement s,
                                                             String providerName,
                                                             int anyOfThesePermissions,
                                                             boolean mustBeReadable)
        throws DatabaseException {

        // Same early exits as canReadOrSearchAll: empty input, a null caller, or an admin with no
        // delete filter returns the input array as is.
        if(handles.length == 0){
            return handles;
        }

        if(caller == null
           || (caller.isContentAdmin() && deleteState == -1)){
            return handles;
        }

        // databases other than Oracle use a single joined query
        if(!providerName.equals("Oracle")){
            // Every vendor except Oracle answers with one joined query per chunk. Oracle continues
            // below with two queries per chunk.
            return canReadOrSearchAllJoined_NO_HANDLE_ID(handles, deleteState, chunkSize, caller, s,
                                                         anyOfThesePermissions, mustBeReadable);
        }

        // Oracle path: first a DSObject_table query applies the delete filter, then an ACL_table
        // query checks permissions for the survivors only.
        ArrayList finalHandles = new ArrayList();
        HashSet handleSet = new HashSet();
        // drop duplicate handles
        for(int i = 0; i < handles.length; i++){
            handleSet.add(handles[i]);
        }

        // query in chunks
        for(int i = 0; i < handleSet.size(); i += chunkSize){

            long startTime = System.currentTimeMillis();

            int numberOnThisPass = 0;
            StringBuffer query = new StringBuffer("SELECT /*canReadOrSearchAll*/ " + propertyBean.sqlHint("canReadOrSearchAll") + " handle_class, handle_index FROM DSObject_table ");
            query.append(" WHERE ( ");
            // The set is turned into an array on each pass. Because the set is not modified inside
            // the loop, successive passes see the same order and their slices do not overlap.
            numberOnThisPass = appendHandleList(query, handleSet, i, chunkSize, "handle_class", "handle_index");
            query.append(" ) ");

            if(numberOnThisPass == 0){
                // avoid an invalid SQL query
                continue;
            }

            if(deleteState != -1){
                query.append(" AND DSObject_table.Object_isDeleted = " + deleteState);
            }

            if(logger.isDebugEnabled()){
                logger.debug("Here's the first query in canReadOrSearchAll (chunk pass # " +
                             i + "): " +
                             query.toString());
            }

            ResultSet rs = null;
            ArrayList interimHandles = new ArrayList();
            try{
                rs = retryableExecuteQuery(s, query.toString());

                while(rs.next()){
                    int handle_class = rs.getInt("handle_class");
                    int handle_index = rs.getInt("handle_index");
                    DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                    interimHandles.add(handle);
                }

                // The first result set is closed before the same Statement runs the second query;
                // under JDBC, executing a new query on a Statement closes its previous result set
                // anyway.
                rs.close();

                // A content admin reaches this point only with a delete filter, because the early
                // exit handled the unfiltered case, so the first query alone decides the result.
                if(caller.isContentAdmin()){
                    // no ACL check needed
                    for(int j = 0; j < interimHandles.size(); j++){
                        finalHandles.add(interimHandles.get(j));
                    }
                    // continue skips the ACL query, but the finally block still runs and closes rs
                    // again; closing an already closed ResultSet has no effect.
                    continue;
                }

                query = new StringBuffer("SELECT /* canReadOrSearchAll2 */ " + propertyBean.sqlHint("canReadOrSearchAll2") + " DISTINCT handle_class, handle_index FROM ACL_table ");
                query.append(" WHERE ( ");
                // Only handles that passed the delete filter are checked, all in one list, since
                // interimHandles never holds more than one chunk.
                numberOnThisPass = appendHandleList(query, interimHandles, 0, interimHandles.size(), "handle_class", "handle_index");
                query.append(" ) ");

                // No survivors means nothing from this chunk is kept; skipping avoids running a
                // query whose condition is '( )'.
                if(numberOnThisPass == 0){
                    // avoid an invalid SQL query
                    continue;
                }

                query.append(" AND ( ");
                query.append(appendMembership(caller, anyOfThesePermissions, mustBeReadable) +
                             ")");

                if(logger.isDebugEnabled()){
                    logger.debug("Here's the second query in canReadOrSearchAll (chunk pass # " +
                                 i + "): " +
                                 query.toString());
                }

                rs = retryableExecuteQuery(s, query.toString());

                while(rs.next()){
                    int handle_class = rs.getInt("handle_class");
                    int handle_index = rs.getInt("handle_index");
                    DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                    finalHandles.add(handle);
                }

            }
            catch(Exception e){
                logger.debug("Got this exception doing canReadOrSearchAll query: " +
                             e.getClass().getName() +
                             " with this message: " +
                             e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1500,
                                            "canReadOrSearchAll",
                                            e);
            }
            finally{
                try{
                    if( rs != null )
                        rs.close();
                }
                catch(SQLException sqle){}
            }
        }
        return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
    }

    /**
     *  Same as canReadOrSearchAll_NO_HANDLE_ID, using one joined query per chunk.
     */
    private static DSHandle[] canReadOrSearchAllJoined_NO_HANDLE_ID(DSHandle[] handles,
                                                                    int deleteState,
                                                                    int chunkSize,
                                                                    DbMembership caller,
                                                                    Statement s,
                                                                    int anyOfThesePermissions,
                                                                    boolean mustBeReadable)
        throws DatabaseException {

        if(handles.length == 0){
            return handles;
        }

        if(caller == null
           || (caller.isContentAdmin() && deleteState == -1)){
            return handles;
        }

        ArrayList finalHandles = new ArrayList();
        HashSet handleSet = new HashSet();
        // drop duplicate handles
        for(int i = 0; i < handles.length; i++){
            handleSet.add(handles[i]);
        }

        // query in chunks
        for(int i = 0; i < handleSet.size(); i += chunkSize){
            int numberOnThisPass = 0;

            StringBuffer query = new StringBuffer();
            // The non-admin form joins DSObject_table to ACL_table on class and index and adds the
            // membership clause. The admin form reads DSObject_table alone, since its unfiltered
            // case already returned.
            if(!caller.isContentAdmin()){
                query.append("SELECT /* canReadOrSearchAllJoined */ " + propertyBean.sqlHint("canReadOrSearchAllJoined") + " DISTINCT DSObject_table.handle_class, DSObject_table.handle_index FROM DSObject_table, ACL_table ");
                query.append(" WHERE DSObject_table.handle_index = ACL_table.handle_index AND DSObject_table.handle_class = ACL_table.handle_class AND  ");
            }
            else{
                query.append("SELECT /* canReadOrSearchAllJoined2 */ " + propertyBean.sqlHint("canReadOrSearchAllJoined2") + " DISTINCT DSObject_table.handle_class, DSObject_table.handle_index FROM DSObject_table WHERE ");
            }

            // The delete filter is written before the handle list, so it ends with AND for the
            // list's parenthesis to follow.
            if(deleteState != -1){
                query.append(" DSObject_table.Object_isDeleted = " + deleteState);
                query.append(" AND ");
            }
            query.append(" ( ");
            // The closing parenthesis is added only after the empty check, so a skipped chunk
            // leaves a half-built buffer that is simply dropped.
            numberOnThisPass = appendHandleList(query, handleSet, i, chunkSize, "DSObject_table.handle_class", "DSObject_table.handle_index");

            if(numberOnThisPass == 0){
                // avoid an invalid SQL query
                continue;
            }

            query.append(" ) ");
            if(!caller.isContentAdmin()){
                query.append(" AND ( ");
                query.append(appendMembership(caller, anyOfThesePermissions, mustBeReadable) + ")");
            }

            if(logger.isDebugEnabled()){
                logger.debug("Here's the query in canReadOrSearchAll (chunk pass # " +
                             i + "): " +
                             query.toString());
            }

            ResultSet rs = null;
            try{
                rs = retryableExecuteQuery(s, query.toString());

                // DISTINCT in the query collapses several matching ACL rows per object into one
                // result row, so each handle is added once per chunk.
                while(rs.next()){
                    int handle_class = rs.getInt("handle_class");
                    int handle_index = rs.getInt("handle_index");
                    DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                    finalHandles.add(handle);
                }
            }
            catch(Exception e){
                logger.debug("Got this exception doing canReadOrSearchAll query: " +
                             e.getClass().getName() +
                             " with this message: " +
                             e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1500,
                                            "canReadOrSearchAll",
                                            e);
            }
            finally{
                try{
                    if( rs != null )
                        rs.close();
                }
                catch(SQLException sqle){}
            }
        }
        return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
    }

    /**
     * Builds the clause restricting ACL_table rows to the membership's principals.
     * @param membership the principals to match
     */
    public static String appendMembershipACLRetrieval(DbMembership membership)
        throws DatabaseException {
        // Unlike appendMembership, this matches every principal in the membership, whatever its
        // class id, and tests no permission bits.
        DSHandle[] members = membership.getMembership();
        StringBuffer clause = new StringBuffer("AND ( ");

        // Uses the handle list form, which picks per-class IN lists or ORed class/index pairs by
        // count. An empty membership writes nothing between the parentheses.
        appendHandleList(clause, members, "ACL_table.user_group_class", "ACL_table.user_group_index");

        clause.append(") ");
        if(logger.isDebugEnabled()){
            logger.debug("Utils.appendMembershipACLRetrieval: Here's the query I'm returning: " + clause.toString());
        }
        return clause.toString();
    }

    /**
     *  Reads handles and their ACL bits from the result set.
     *  @param rs the result set to read
     *  @return A map, keyed by handle, of the (Integer) permissions made from
     *          the four ACL bits and the custom permissions.
     */
    public static Map getFourBits(ResultSet rs) throws SQLException, DatabaseException{
        HashMap results = new HashMap();
        while(rs.next()) {
            int handle_class = rs.getInt("handle_class");
            int handle_index = rs.getInt("handle_index");
            DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
            // Bits map as searcher 8, reader 4, writer 2, manager 1, and customPermissions is ORed
            // in unchanged. For example, a row with searcher and reader set gives 12.
            int permissions = (rs.getInt("searcher") == 1 ? 8 : 0);
            permissions |= (rs.getInt("reader") == 1 ? 4 : 0);
            permissions |= (rs.getInt("writer") == 1 ? 2 : 0);
            permissions |= (rs.getInt("manager") == 1 ? 1 : 0);
            permissions |= rs.getInt("customPermissions");
            // An object usually has one row per principal, so rows for the same handle are ORed
            // together. Rows of 12 and then 2 leave 14: the union of what any matching row grants.
            if(results.get(handle) != null){
                int oldPermissions = ((Integer)results.get(handle)).intValue();
                // combine permissions from several rows of the same handle
                results.put(handle, new Integer(permissions | oldPermissions));
            }
            else{
                results.put(handle, new Integer(permissions));
            }
        }
        return results;
    }

    /**
     * Merges entries for the same principal, ORing their permissions.
     */
    public static DSAclEntry[] aclNukeDups(DSAclEntry[] original){
        // Null and empty arrays are returned as given.
        if(original == null || original.length == 0){
            return original;
        }

        // The first entry per principal is kept and changed in place, and later duplicates are
        // ORed into it, so objects in the input array are modified too. For example, P:4, Q:8, P:2
        // gives P:6, Q:8, in first-seen order.
        ArrayList finalList = new ArrayList();
        for(int i = 0; i < original.length; i++){
            boolean foundIt = false;
            for(int j = 0; j < finalList.size(); j++){
                DSAclEntry nextFinal = (DSAclEntry)finalList.get(j);
                if(original[i].principal.equals(nextFinal.principal)){
                    foundIt = true;
                    nextFinal.permissions |= original[i].permissions;
                    break;
                }
            }
            if(!foundIt){
                finalList.add(original[i]);
            }
        }
        return (DSAclEntry[])finalList.toArray(new DSAclEntry[finalList.size()]);
    }


    /**
     * Adds entries to the ACL. Permissions of entries whose principal is
     * already present are ORed into the existing entry; the others are appended.
     */
    public static DSAclEntry[] addToACL(DSAclEntry[] currentACL,
                                        DSAclEntry[] addThese){
        // skip counts add entries merged into existing ones. Merged entries are set to null inside
        // addThese, so the caller's array is changed as well.
        int skip = 0;
        if(currentACL != null){
            for(int i = 0; i < currentACL.length; i++){
                for(int j = 0; j < addThese.length; j++){
                    // Entries already nulled by an earlier merge are passed over. Each current
                    // entry absorbs at most one add entry, then the search moves to the next
                    // current entry.
                    if ( addThese[j] != null &&
                         currentACL[i].principal.equals(addThese[j].principal)){
                        currentACL[i].permissions |= addThese[j].permissions;
                        addThese[j] = null;
                        skip++;
                        break;
                    }
                }
            }
        }

        // With no current ACL, addThese is returned unchanged; the merge loop above never ran, so
        // it contains no nulls.
        if(currentACL == null){
            return addThese;
        }
        // When every add entry was merged, the current array, already updated in place, is
        // returned.
        if(addThese.length - skip == 0){
            return currentACL;
        }
        // For example, current [P:4, Q:8] and add [Q:2, R:1]: Q becomes 10, skip is 1, and the new
        // array holds [P:4, Q:10, R:1].
        DSAclEntry[] newACL = new DSAclEntry[currentACL.length + addThese.length - skip];

        System.arraycopy(currentACL, 0, newACL, 0, currentACL.length);

        // append the entries that were not merged
        int i = currentACL.length;
        for(int j = 0; j < addThese.length; j++){
            if(addThese[j] != null){
                newACL[i] = addThese[j];
                i++;
            }
        }
        return newACL;
    }

    /**
     * Returns the ACL without the entries for the given principal.
     */
    public static DSAclEntry[] removeFromACL(DSAclEntry[] currentACL,
                                             DSHandle removeThis){
        // The first pass only detects a match, so a copy is made only when something will be
        // removed. Otherwise the same array, possibly null, comes back.
        boolean foundOne = false;
        if(currentACL != null){
            for(int i = 0; i < currentACL.length; i++){
                if(currentACL[i].principal.equals(removeThis)){
                    foundOne = true;
                }
            }
        }

        if(foundOne){
            // Every entry for the principal is dropped, not just the first, and the remaining
            // entries keep their order.
            ArrayList v = new ArrayList(currentACL.length);
            for(int i = 0; i < currentACL.length; i++){
                if(!currentACL[i].principal.equals(removeThis)){
                    v.add(currentACL[i]);
                }
            }
            DSAclEntry[] newACL = (DSAclEntry[])v.toArray(new DSAclEntry[v.size()]);
            return newACL;
        }
        else{
            return currentACL;
        }
    }

    /**
     * Returns true if the ACL grants any of the permissions to the caller
     * or to one of the caller's principals.
     */
    public static boolean assureACLPermission(DSAclEntry[] acl,
                                              DbMembership caller,
                                              int permissions){
        // An entry counts when its principal is the caller's own handle or any membership handle
        // and it shares at least one bit with permissions. Entry bits 6 pass a request for 4 and
        // fail a request for 8.
        for(int i = 0; i < acl.length; i++){
            if(caller.getPrincipalHandle().equals(acl[i].principal) &&
               (acl[i].permissions & permissions) != 0){
                return true;
            }
            DSHandle[] members = caller.getMembership();
            for(int j = 0; j < members.length; j++){
                if(members[j].equals(acl[i].principal) &&
                   (acl[i].permissions & permissions) != 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the ACL bits from the result set, removes the results lacking
     * the permission mask or missing from the result set, and sets the
     * permissions on the remaining results.
     */
    public static void filterQuery(ResultSet rs, Map resultsMap, int permissionMask)
        throws DatabaseException {
        Map aclMap = null;
        try{
            // getFourBits reads the result set to its end, so it cannot be read again after this
            // call.
            aclMap = getFourBits(rs);
        }
        catch(SQLException e){
            logger.error("Utils.filterQuery: caught exception " + e.getClass().getName() +
                         " with message: " + e.getMessage());
            throw new DatabaseException(1502,
                                        "Error enumerating SQL result",
                                        e);
        }
        Iterator iter = aclMap.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry nextEntry = (Map.Entry)iter.next();
            DSHandle handle = (DSHandle)nextEntry.getKey();
            int permissions = ((Integer)nextEntry.getValue()).intValue();

            // For example, mask 4 with merged bits 12 keeps the item and records 12 on it, while
            // merged bits 8 remove it.
            if((permissions & permissionMask) == 0){
                // remove the failures
                resultsMap.remove(handle);
            }
            else{
                // record the permissions
                DbResultItem resultItem = (DbResultItem)resultsMap.get(handle);
                // A handle that has ACL rows but no entry in resultsMap is ignored.
                if(resultItem != null){
                    resultItem.setPermissions(permissions);
                }
            }
        }

        // remove any results that weren't in the result set
        DSHandle[] hits = (DSHandle[])resultsMap.keySet().toArray(new DSHandle[resultsMap.size()]);
        // The keys are copied into an array first, so entries can be removed from the map while
        // looping. This pass drops results that had no ACL row at all.
        for(int i = 0; i < hits.length; i++){
            if(aclMap.get(hits[i]) == null){
                resultsMap.remove(hits[i]);
            }
        }
    }

    /**
     * Adds to batchStrings the INSERT statements that create the given
     * ACL entries for the object.
     */
    public static void getAddACLString(int handle_class,
                                       long handle_index,
                                       DSAclEntry[] acl,
                                       ArrayList batchStrings)
        throws DatabaseException{
        for(int i = 0; i < acl.length; i++){
            // Each ACL entry becomes its own INSERT. Only bits 8, 4, 2 and 1 are written, as the
            // four columns; Object_isDeleted and customPermissions are always 0.
            StringBuffer addString = new StringBuffer("INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, customPermissions ) VALUES ( ");
            addString.append(handle_class);
            addString.append(", ");
            addString.append(handle_index);
            addString.append(", ");
            // handle_id is derived from class and index by HandleHelper, so the row can also be
            // matched by id in the handle_id queries.
            addString.append(HandleHelper.getIDFromComponents(handle_class, handle_index));
            addString.append(",0,");
            addString.append(ClassIDMapper.fromClassName(acl[i].principal.getClassName()));
            addString.append(", ");
            addString.append(acl[i].principal.getIndex());
            addString.append(", ");
            int permissions = acl[i].permissions;
            addString.append((permissions & 8) == 8?"1":"0");
            addString.append(", ");
            addString.append((permissions & 4) == 4?"1":"0");
            addString.append(", ");
            addString.append((permissions & 2) == 2?"1":"0");
            addString.append(", ");
            addString.append((permissions & 1) == 1?"1":"0");
            addString.append(", 0)");
            batchStrings.add(addString.toString());
        }
    }


    /**
     * Converts the column properties of the current result set row that are
     * named in the select set into a map keyed by short property name.
     * Only properties of the handle's class or of Object are read; values
     * that cannot be read are left out.
     * @param handle the object of the current row
     * @param rs the result set positioned on the row
     * @param selectList the properties to read
     * @param classes used for column mapping
     * @param providerName the database vendor name
     * @return the properties of the current row
     * @throws DatabaseException if a column mapping is missing
     * @throws SQLException if a result set exception occurs.
     */
    public static Map retrieveOneResult(DSHandle handle,
                                        ResultSet rs,
                                        DSSelectSet selectList,
                                        Map classes,
                                        String providerName)
        throws DatabaseException, SQLException
    {
        String[] selectNames = selectList.toArray();
        Map properties = new HashMap();

        // Pass 1: get all of the short property names
        for (int i = 0; i < selectNames.length; i++) {
            // Every wanted short name is first put with a null value, so the map has a key for it
            // even when no value is read. Long names of classes other than the handle's and Object
            // are left out.
            if (selectNames[i].indexOf(".") == -1) {
                properties.put(selectNames[i],null);
            }
            else {
                String className = selectNames[i].substring(0,selectNames[i].indexOf("."));
                if (className.equals(handle.getClassName()) ||
                    className.equals("Object")){
                    String shortPropName = selectNames[i].substring(selectNames[i].indexOf(".")+1);
                    properties.put(shortPropName,null);
                }
            }
        }

        // Pass 2: get their values
        for (int i = 0; i < selectNames.length; i++) {
            String shortPropName;
            String className;

            // A short name is read as a property of the handle's own class. If that class has no
            // descriptor by that name, nothing is read and the key keeps the null from pass 1.
            if (selectNames[i].indexOf(".") == -1) {
                shortPropName = selectNames[i];
                className = handle.getClassName();
            }
            else {
                shortPropName = selectNames[i].substring(selectNames[i].indexOf(".")+1);
                className = selectNames[i].substring(0,selectNames[i].indexOf("."));
            }
            // Class names missing from the map are skipped instead of failing the row.
            DbClass theClass = (DbClass)classes.get(className);
            if (theClass == null) {
                continue;
            }

            DSPropDesc propDesc = getPropDesc(theClass, shortPropName);
            // Long names of other classes are not read even when a descriptor matches, because the
            // row belongs to the handle's class.
            if (propDesc != null &&
                (className.equals(handle.getClassName()) ||
                 className.equals("Object"))) {

                switch(propDesc.getType()) {
                  // Drivers return integer columns as Integer or BigDecimal. Anything else is
                  // parsed from its text, and a failed parse is swallowed, leaving the key null.
                  case 1: {
                    try {
                        // columnName receives className as its hint, so a short name resolves
                        // against Object first and then the handle's class.
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));
                        if (columnValue != null) {
                            if (columnValue instanceof Integer) {
                                properties.put(shortPropName, columnValue);
                            }
                            else if (columnValue instanceof BigDecimal) {
                                properties.put(shortPropName, new Integer(((BigDecimal)columnValue).intValue()));
                            }
                            else {
                                // otherwise parse it from its string form
                                logger.warn("Utils.retrieveOneResult: we're falling through to 'String' for Integer fetching");
                                properties.put(shortPropName, new Integer(columnValue.toString()));
                            }
                        }
                    }
                    // values that cannot be read are skipped
                    catch (Exception e) {}
                    break;
                  }
                  // Values are stored as Float. Double and BigDecimal are narrowed, so precision
                  // beyond float is lost.
                  case 2: {
                    try {
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));
                        if (columnValue != null) {
                            if (columnValue instanceof Double) {
                                properties.put(shortPropName, new Float(((Double)columnValue).doubleValue()));
                            }
                            else if (columnValue instanceof BigDecimal) {
                                properties.put(shortPropName, new Float(((BigDecimal)columnValue).doubleValue()));
                            }
                            else {
                                logger.warn("Utils.retrieveOneResult: we're falling through to 'String' for float fetching");
                                properties.put(shortPropName, new Float(columnValue.toString()));
                            }
                        }
                    }
                    // values that cannot be read are skipped
                    catch (Exception e) {}
                    break;
                  }
                  case 3: {
                    try {
                        Object columnValue = rs.getObject(columnName(selectNames[i], className, classes));
                        if(columnValue != null) {
                            // Only a value whose text is exactly '1' is true; 0, other numbers and
                            // other strings are false.
                            boolean value = columnValue.toString().equals("1");
                            properties.put(shortPropName, new Boolean(value));
                        }
                    }
                    // values that cannot be read are skipped
                    catch (Exception e) {}
                    break;
                  }
                  case 4: {
                    try {
                        // The timestamp becomes a java.util.Date with the same millisecond value;
                        // SQL NULL leaves the key null.
                        Timestamp s = rs.getTimestamp(columnName(selectNames[i], className, classes));
                        if (s != null) {
                            long timeval = s.getTime();
                            Object objval = new Date( timeval);
                            properties.put(shortPropName, objval);
                        }
                    }
                    // values that cannot be read are skipped
                    catch (Exception e) {}
                    break;
                  }
                  // Null text becomes an empty string. Multivalued properties of these types are
                  // parsed by DSMenuPropDesc.parseMenuItemsString instead of being stored as the
                  // raw string.
                  case 10:
                  case 20: {
                    try {
                        String theValue = rs.getString(columnName(selectNames[i], className, classes));
                        if (theValue == null) {
                            theValue = "";
                        }
                        if(propDesc.isMultiValued()){
                            properties.put(shortPropName, DSMenuPropDesc.parseMenuItemsString(theValue));
                        }
                        else{
                            properties.put(shortPropName, theValue);
                        }
                    }
                    // values that cannot be read are skipped
                    catch (Exception e) {}
                    break;
                  }
                  // On Oracle the key is set to '' first, so a null or empty Clob gives an empty
                  // string. The buffer is sized from the Clob length, IOUtils.read fills it until
                  // the stream ends, and the string is cut to the characters actually read.
                  case 11: {
                      try{
                          if( providerName.equals("Oracle") ){
                              // Oracle stores text in a Clob
                              properties.put(shortPropName, "");
                              Clob blobVal = rs.getClob(columnName(selectNames[i], className, classes));
                              char[] buf = new char[0];
                              if( blobVal != null && blobVal.length() > 0 ){
                                  buf = new char[(int)blobVal.length()];
                                  Reader reader = blobVal.getCharacterStream();

                                  if( reader != null ){
                                      int offset = IOUtils.read(reader, buf);
                                      reader.close();
                                      properties.put(shortPropName, new String(buf, 0, offset));
                                  }
                              }
                          }
                          else{
                              String stringVal = rs.getString(columnName(selectNames[i], className, classes));
                              if (stringVal == null) {
                                  stringVal = "";
                              }
                              properties.put(shortPropName, stringVal);
                          }
                      }
                      catch(Exception e){}
                      break;
                  }
                  // Types 12 to 16 are read as plain strings, with null mapped to ''.
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:{
                      try {
                          String stringVal = rs.getString(columnName(selectNames[i], className, classes));
                          if (stringVal == null) {
                              stringVal = "";
                          }
                          properties.put(shortPropName, stringVal);
                      }
                      // values that cannot be read are skipped
                      catch (Exception e) {}
                      break;
                  }

                  // Any other type code leaves the null put in pass 1.
                  default: break;
                }
            }
        }
        return properties;
    }


    /**
     * Adds the instance table properties to a single result item.
     * See the iterator form.
     */
    public void addPropertiesToResult(DbResultItem item,
                                      DSSelectSet ss,
                                      Statement s,
                                      DSHandle userHandle,
                                      Map classes,
                                      int bulkLoadChunkSize)
        throws DatabaseException{

        // Wraps the single item in a fresh iterator so the bulk loader can be reused; the item's
        // property map is filled in place.
        DbResultIterator iter = new DbResultIterator();
        iter.add(item);
        addPropertiesToResult(iter, ss, s, userHandle, classes, bulkLoadChunkSize);
    }


    /**
     * Loads the selected properties that have no column mapping from
     * DSProp_table into the result items, querying bulkLoadChunkSize
     * items at a time. Private values are read only for userHandle.
     * @param iterator the result items
     * @param ss the select set
     * @param s the JDBC statement to perform the query
     * @param userHandle the user whose private values are read
     * @param classes used to determine if a property is multivalued
     * @param bulkLoadChunkSize the number of items per query
     * @throws DatabaseException
     */
    public static void addPropertiesToResult(DbResultIterator iterator,
                                             DSSelectSet ss,
                                             Statement s,
                                             DSHandle userHandle,
                                             Map classes,
                                             int bulkLoadChunkSize)
        throws DatabaseException{
        // A null select set means there is nothing extra to load.
        if(ss == null){
            return;
        }
        // More than 1000 selected names are rejected before any query is built.
        if(ss.size() > 1000){
            throw new DatabaseException( "DSSelectSet is too big" );
        }

        boolean haveInstanceProperties = false;
        ArrayList propertyNames = new ArrayList();
        Iterator iter = ss.iterator();
        while(iter.hasNext()){
            // collect the properties stored in the instance table
            String nextPropName = (String)iter.next();
            // Only names without a column mapping are looked up in DSProp_table. Their short names
            // go into the propName IN list, so same-named properties of different classes share
            // one entry.
            if(!hasColumnMapping(nextPropName, null, classes)){
                haveInstanceProperties = true;
                propertyNames.add(getShortName(nextPropName));
            }
        }

        if(!haveInstanceProperties){
            return;
        }

        // nextChunk only bounds the loop; the items come from iterator.next(), so items already
        // consumed before the call are not loaded. For example, 5 items with a chunk size of 2 are
        // read as 2, 2 and 1. reset() at the end rewinds the iterator.
        for(int nextChunk = 0; nextChunk < iterator.size(); nextChunk += bulkLoadChunkSize){

            StringBuffer query = new StringBuffer(
                          "SELECT "                             +
                          "handle_class, "                      +
                          "handle_index, "                      +
                          "propName, "                          +
                          "type, "                              +
                          "intBoolVal, "                        +
                          "textVal, "                           +
                          "floatVal, "                          +
                          "dateVal, "                           +
                          "stringVal "                          +
                          "FROM " +
                          "DSProp_table "   +
                          "WHERE ( ");

            HashMap hits = new HashMap();

            // hits routes result rows back to their items. If the iterator holds the same handle
            // twice, only the last item is kept and filled.
            for(int i = 0; i < bulkLoadChunkSize && iterator.hasNext(); i++){
                DbResultItem nextItem = (DbResultItem) iterator.next();
                hits.put(nextItem.getHandle(), nextItem);
            }

            // no items left
            if(hits.size() == 0){
                break;
            }

            appendHandleList(query, (DSHandle[]) hits.keySet().toArray(new DSHandle[hits.size()]), 0, hits.size(), "handle_class", "handle_index");
            // Rows qualify when they are public, or private and owned by userHandle, so private
            // values of other users are not read.
            query.append(") " +
                         "AND ( ( " +
                         "isPrivate = 1 AND " +
                         "user_handle_class = "   );
            query.append( ClassIDMapper.fromClassName(userHandle.getClassName()) );
            query.append(" AND user_handle_index = "  );
            query.append( userHandle.getIndex() ) ;
            query.append(") OR ( " +
                         "isPrivate = 0 " +
                         ") ) " +
                         "AND propName IN ( ");
            // Names are quoted and passed through escapePropValue, which doubles single quotes
            // and, on postgresql, backslashes as well.
            for(int j = 0; j < propertyNames.size(); j++){
                if(j > 0){
                    query.append(",");
                }
                query.append("'");
                query.append(escapePropValue((String)propertyNames.get(j)));
                query.append("'");
            }
            // ORDER BY ordering makes multivalued properties build up their arrays in stored order
            // as rows arrive.
            query.append(" ) ORDER BY ordering");

            ResultSet rs = null;
            try {
                if(logger.isDebugEnabled()){
                    logger.debug("Utils.addPropertiesToResult: running this next query in the chunk: " + query.toString());
                }
                // This query goes straight to executeQuery, so unlike the other reads it is not
                // retried on Microsoft databases.
                rs = s.executeQuery(query.toString());

                while(rs.next()){
                    int handle_class = rs.getInt("handle_class");
                    int handle_index = rs.getInt("handle_index");
                    String propName = rs.getString("propName");
                    int type = rs.getInt("type");

                    DSHandle targetHandle = new DSHandle(ClassIDMapper.toClassName(handle_class),
                                                         handle_index);
                    // Each row's handle is rebuilt from class and index to find its item, so the
                    // lookup relies on DSHandle equality with the handles in hits.
                    DbResultItem nextItem = (DbResultItem)hits.get(targetHandle);
                    Map currentValues = nextItem.getProperties();
                    if(currentValues == null){
                        currentValues =  new HashMap();
                        nextItem.setProperties(currentValues);
                    }

                    // currentValue decides whether this row starts the property's value or extends
                    // an earlier one.
                    Object currentValue = currentValues.get(propName);
                    boolean isMultiValued = false;
                    // Whether the property is multivalued comes from the descriptor on the row's
                    // class; when no descriptor matches, the value is treated as single-valued.
                    DbClass thisClass = (DbClass)classes.get(ClassIDMapper.toClassName(handle_class));
                    for(int i = 0; i < thisClass.propDescs.length; i++){
                        if(thisClass.propDescs[i].getName().equals(propName)){
                            isMultiValued = thisClass.propDescs[i].isMultiValued();
                            break;
                        }
                    }

                    switch(type) {

                      case 1: {
                        try {
                            // A null intBoolVal fails at columnValue.toString() and the exception
                            // is swallowed, so such a row adds nothing.
                            Object columnValue = rs.getObject("intBoolVal");
                            Integer value = null;
                            if(columnValue instanceof Integer){
                                value = (Integer)columnValue;
                            }
                            else if(columnValue instanceof BigDecimal){
                                value = new Integer(((BigDecimal)columnValue).intValue());
                            }
                            else{
                                // otherwise parse it from its string form
                                logger.warn("Utils.addPropertiesToResult: we're falling through to 'String' for Integer fetching");
                                value = new Integer(columnValue.toString());
                            }
                            // The first value is stored bare, or as a one-element array for
                            // multivalued properties. A second value turns a bare value into a
                            // two-element array, and later values grow the array by one. For
                            // example, rows 3, 5, 7 for a single-valued name give 3, then [3,5],
                            // then [3,5,7].
                            if(currentValue == null){
                                if(isMultiValued){
                                    currentValues.put(propName, new Integer[]{value});
                                }
                                else{
                                    currentValues.put(propName, value);
                                }
                            }
                            else{
                                if(currentValue instanceof Integer){
                                    Integer[] valueArray = new Integer[2];
                                    valueArray[0] = (Integer)currentValue;
                                    valueArray[1] = value;
                                    currentValues.put(propName, valueArray);
                                }
                                else{
                                    Integer[] currentArray = (Integer[])currentValue;
                                    Integer[] valueArray = new Integer[currentArray.length+1];
                                    System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                    valueArray[currentArray.length] = value;
                                    currentValues.put(propName, valueArray);
                                }

                            }
                        }
                        // values that cannot be read are skipped
                        catch (Exception e) {}
                        break;
                      }
                      case 2: {
                        try {
                            Object columnValue = null;
                            // On postgresql getFloat is used, which returns 0.0 for SQL NULL
                            // instead of null. Other drivers go through getObject and the type
                            // checks below.
                            if(providerName.equals("postgresql")){
                                columnValue = new Float(rs.getFloat("floatVal"));
                            }
                            else{
                                columnValue = rs.getObject("floatVal");
                            }
                            Float value = null;
                            if(columnValue != null){
                                if(columnValue instanceof Double){
                                    value = new Float(((Double)columnValue).doubleValue());
                                }
                                else if(columnValue instanceof BigDecimal){
                                    value = new Float(((BigDecimal)columnValue).doubleValue());
                                }
                                else if(columnValue instanceof Float){
                                    value = (Float)columnValue;
                                }
                                else{
                                    logger.warn("Utils.addPropertiesToResult: we're falling through to 'String' for float fetching");
                                    value = new Float(columnValue.toString());
                                }
                            }
                            if(currentValue == null){
                                if(isMultiValued){
                                    currentValues.put(propName, new Float[]{value});
                                }
                                else{
                                    currentValues.put(propName, value);
                                }
                            }
                            else{
                                if(currentValue instanceof Float){
                                    Float[] valueArray = new Float[2];
                                    valueArray[0] = (Float)currentValue;
                                    valueArray[1] = value;
                                    currentValues.put(propName, valueArray);
                                }
                                else{
                                    Float[] currentArray = (Float[])currentValue;
                                    Float[] valueArray = new Float[currentArray.length+1];
                                    System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                    valueArray[currentArray.length] = value;
                                    currentValues.put(propName, valueArray);
                                }
                            }
                        }
                        // values that cannot be read are skipped
                        catch (Exception e) {}
                        break;
                      }
                      case 3: {
                        try {
                            Object columnValue = rs.getObject("intBoolVal");
                            Boolean value = null;
                            if(columnValue != null){
                                // As in retrieveOneResult, only the text '1' is true; a null
                                // column stores a null Boolean rather than skipping the row.
                                value = new Boolean(columnValue.toString().equals("1"));
                            }
                            if(currentValue == null){
                                if(isMultiValued){
                                    currentValues.put(propName, new Boolean[]{value});
                                }
                                else{
                                    currentValues.put(propName, value);
                                }
                            }
                            else{
                                if(currentValue instanceof Boolean){
                                    Boolean[] valueArray = new Boolean[2];
                                    valueArray[0] = (Boolean)currentValue;
                                    valueArray[1] = value;
                                    currentValues.put(propName, valueArray);
                                }
                                else{
                                    Boolean[] currentArray = (Boolean[])currentValue;
                                    Boolean[] valueArray = new Boolean[currentArray.length+1];
                                    System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                    valueArray[currentArray.length] = value;
                                    currentValues.put(propName, valueArray);
                                }
                            }
                        }
                        // values that cannot be read are skipped
                        catch (Exception e) {}
                        break;
                      }
                      case 4: {
                        try {
                            // A null dateVal stores a null Date instead of skipping the row.
                            Timestamp timeStamp = rs.getTimestamp("dateVal");
                            Date value = null;
                            if(timeStamp != null){
                                long timeval = timeStamp.getTime();
                                value = new Date(timeval);
                            }
                            if(currentValue == null){
                                if(isMultiValued){
                                    currentValues.put(propName, new Date[]{value});
                                }
                                else{
                                    currentValues.put(propName, value);
                                }
                            }
                            else{
                                if(currentValue instanceof Date){
                                    Date[] valueArray = new Date[2];
                                    valueArray[0] = (Date)currentValue;
                                    valueArray[1] = value;
                                    currentValues.put(propName, valueArray);
                                }
                                else{
                                    Date[] currentArray = (Date[])currentValue;
                                    Date[] valueArray = new Date[currentArray.length+1];
                                    System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                    valueArray[currentArray.length] = value;
                                    currentValues.put(propName, valueArray);
                                }
                            }
                        }
                        // values that cannot be read are skipped
                        catch (Exception e) {}
                        break;
                      }
                      case 10:
                      case 20: {
                        try {
                            String stringVal = rs.getString("stringVal");
                            if (stringVal == null) {
                                stringVal = "";
                            }
                            String value = stringVal;
                            if(currentValue == null){
                                if(isMultiValued){
                                    currentValues.put(propName, new String[]{value});
                                }
                                else{
                                    currentValues.put(propName, value);
                                }
                            }
                            else{
                                if(currentValue instanceof String){
                                    String[] valueArray = new String[2];
                                    valueArray[0] = (String)currentValue;
                                    valueArray[1] = value;
                                    currentValues.put(propName, valueArray);
                                }
                                else{
                                    String[] currentArray = (String[])currentValue;
                                    String[] valueArray = new String[currentArray.length+1];
                                    System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                    valueArray[currentArray.length] = value;
                                    currentValues.put(propName, valueArray);
                                }
                            }
                        }
                        // values that cannot be read are skipped
                        catch (Exception e) {}
                        break;
                      }
                      case 11: {
                        try{
                            String value = null;
                            // Oracle stores text in a Clob; empty values are skipped
                            if( providerName.equals("Oracle") ){
                                value = new String("");
                                Clob blobVal = rs.getClob("textVal");
                                char[] buf = new char[0];
                                if( blobVal == null || blobVal.length() <= 0 ){
                                    // continue moves on to the next result row, so an empty Clob
                                    // adds no value at all; on other databases null text becomes
                                    // ''.
                                    continue;
                                }
                                buf = new char[(int)blobVal.length()];
                                Reader reader = blobVal.getCharacterStream();
                                if( reader != null ){
                                    int offset = IOUtils.read(reader, buf);
                                    reader.close();
                                    value = new String(buf, 0, offset);
                                }
                            }
                            // other databases return it as a string
                            else{
                                String stringVal = rs.getString("textVal");
                                if (stringVal == null) {
                                    stringVal = "";
                                }
                                value = stringVal;
                            }
                            if(currentValue == null){
                                if(isMultiValued){
                                    currentValues.put(propName, new String[]{value});
                                }
                                else{
                                    currentValues.put(propName, value);
                                }
                            }
                            else{
                                if(currentValue instanceof String){
                                    String[] valueArray = new String[2];
                                    valueArray[0] = (String)currentValue;
                                    valueArray[1] = value;
                                    currentValues.put(propName, valueArray);
                                }
                                else{
                                    String[] currentArray = (String[])currentValue;
                                    String[] valueArray = new String[currentArray.length+1];
                                    System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                    valueArray[currentArray.length] = value;
                                    currentValues.put(propName, valueArray);
                                }
                            }
                        }
                        catch(Exception e){}
                        break;
                      }
                      case 12:
                      case 13:
                      case 14:
                      case 15:
                      case 16: {
                          try {
                              String stringVal = rs.getString("stringVal");
                              if (stringVal == null) {
                                  stringVal = "";
                              }
                              String value = stringVal;
                              if(currentValue == null){
                                  if(isMultiValued){
                                      currentValues.put(propName, new String[]{value});
                                  }
                                  else{
                                      currentValues.put(propName, value);
                                  }
                              }
                              else{
                                  if(currentValue instanceof String){
                                      String[] valueArray = new String[2];
                                      valueArray[0] = (String)currentValue;
                                      valueArray[1] = value;
                                      currentValues.put(propName, valueArray);
                                  }
                                  else{
                                      String[] currentArray = (String[])currentValue;
                                      String[] valueArray = new String[currentArray.length+1];
                                      System.arraycopy(currentArray, 0, valueArray, 0, currentArray.length);
                                      valueArray[currentArray.length] = value;
                                      currentValues.put(propName, valueArray);
                                  }
                              }
                          }
                          // values that cannot be read are skipped
                          catch (Exception e) {}
                          break;
                      }

                      default:
                        break;
                    }
                }
            }
            catch(SQLException sqle){
                // Only SQL errors from moving through the rows get here, because failures reading
                // a single value are swallowed inside each case.
                logger.error("Utils.addPropertiesToResult: caught exception " + sqle.getClass().getName() +
                             " with message: " + sqle.getMessage());
                throw new DatabaseException( 1502,
                                             "Error enumerating SQL result",
                                             sqle
                                           );
            }
            catch (DSException e){
                // Any other DSException raised while handling rows is wrapped as a
                // DatabaseException.
                throw new DatabaseException(e);
            }
            finally{
                if( rs != null ){
                    try{
                        rs.close();
                    }
                    catch(SQLException sqle){
                    }
                }
            }
        }
        // Rewinds the iterator so the caller can walk the items from the start again.
        iterator.reset();
    }


    /**
     * a utility method for converting the rows of a result set into result items
     *
     * @param rs the result set of the query
     * @param selectList the properties to read
     * @param classes used for column mapping
     * @param providerName is passed in to find special cases for vendors
     * @param numberSoFar the number of results already read
     * @param threshold the number after which properties are not read, or -1
     * @return a map from handle to result item
     */
    public static Map retrieveResults(ResultSet rs,
                                      DSSelectSet selectList,
                                      Map classes,
                                      String providerName,
                                      int numberSoFar,
                                      int threshold)
        throws DatabaseException, SQLException {
        // Each row's handle comes from handle_class and handle_index; score and permissions are
        // always 0 here, and the link fields are null.
        HashMap results = new HashMap();
        while(rs.next()) {
            DSHandle handle = null;
            int score = 0;
            int permissions = 0;
            try {
                int handle_class = rs.getInt("handle_class");
                int handle_index = rs.getInt("handle_index");
                handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
            }
            catch(Exception e){
                logger.error("Utils.retrieveResults: caught exception " + e.getClass().getName() +
                             " with message: " + e.getMessage());
                throw new DatabaseException(1502,
                                            "Couldn't retrieve handle from result set",
                                            e);
            }

            // Later rows for a handle already seen are skipped, so the first row for each handle
            // supplies its properties.
            if(results.containsKey(handle)){
                // skip duplicate rows
                continue;
            }
            else{
                Map properties = null;
                // numberSoFar advances only when threshold is not -1. With threshold 2 and
                // numberSoFar 0, the first three new handles get properties (0, 1 and 2 pass the
                // <= test) and later ones get empty maps.
                if(threshold == -1 || numberSoFar++ <= threshold){
                    properties = retrieveOneResult(handle,
                                                   rs,
                                                   selectList,
                                                   classes,
                                                   providerName);
                }
                else{
                    properties = new HashMap();
                }
                results.put(handle, new DbResultItem(handle,
                                                     properties,
                                                     score,
                                                     null,
                                                     null,
                                                     permissions));
            }
        }
        return results;
    }

    /**
     * a utility method for converting the rows of a result set into result items
     *
     * @param rs the result set of the query
     * @param selectList the properties to read
     * @param resultIter the iterator we are adding to
     * @param classes used for column mapping
     * @param providerName is passed in to find special cases for vendors
     * @param numberSoFar the number of results already read
     * @param threshold the number after which properties are not read, or -1
     */
    public static void retrieveResults(ResultSet rs,
                                       DSSelectSet selectList,
                                       DbResultIterator resultIter,
                                       Map classes,
                                       String providerName,
                                       int numberSoFar,
                                       int threshold)
        throws DatabaseException, SQLException {
        while(rs.next()) {
            DSHandle handle = null;
            int score = 0;
            int permissions = 0;
            try {
                int handle_class = rs.getInt("handle_class");
                int handle_index = rs.getInt("handle_index");
                handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
            }
            catch(Exception e){
                logger.error("Utils.retrieveResults: caught exception " + e.getClass().getName() +
                             " with message: " + e.getMessage());
                throw new DatabaseException(1502,
                                            "Couldn't retrieve handle from result set",
                                            e);
            }

            DbResultItem nextItem = new DbResultItem(handle,
                                                     null,
                                                     score,
                                                     null,
                                                     null,
                                                     permissions);
            // Properties are read only when the iterator accepts the item. A rejected item does
            // not advance numberSoFar.
            if(resultIter.add(nextItem)){
                // only read properties for items that were added
                Map properties = null;
                if(threshold == -1 || numberSoFar++ <= threshold){
                    properties = retrieveOneResult(handle,
                                                   rs,
                                                   selectList,
                                                   classes,
                                                   providerName);
                }
                else{
                    properties = new HashMap();
                }
                nextItem.setProperties(properties);
            }
        }
    }

    /**
     * a utility method for converting the rows of a link query into result items
     * @param rs the result set of the query
     * @param selectList the properties to read
     * @param includeLinkType whether to read the link type
     * @param fromSource whether the linked-from handle is read from the source
     *                   columns rather than the destination columns
     * @param classes used for column mapping
     * @param providerName is passed in to find special cases for vendors
     * @param numberSoFar the number of results already read
     * @param threshold the number after which properties are not read, or -1
     */
    public static DbResultItem[] retrieveResultsWithLink(ResultSet rs,
                                                         DSSelectSet selectList,
                                                         boolean includeLinkType,
                                                         boolean fromSource,
                                                         Map classes,
                                                         String providerName,
                                                         int numberSoFar,
                                                         int threshold)
        throws DatabaseException, SQLException {
        ArrayList results = new ArrayList();

        String linkedFromClass = null;
        String linkedFromIndex = null;
        // fromSource picks which end of the link is reported as linkedFrom. The result handle
        // itself always comes from handle_class and handle_index.
        if(fromSource){
            linkedFromClass = "source_class";
            linkedFromIndex = "source_index";
        }
        else{
            linkedFromClass = "destination_class";
            linkedFromIndex = "destination_index";
        }

        int debugCount = 0;
        while(rs.next()) {
            DSHandle handle = null;
            DSHandle linkedFrom = null;
            int score = 0;
            int permissions = 0;
            String linkType = null;
            try {
                int source_index = rs.getInt(linkedFromIndex);
                int source_class = rs.getInt(linkedFromClass);
                linkedFrom = new DSHandle(ClassIDMapper.toClassName(source_class), source_index);
                if(includeLinkType){
                    linkType = LinkIDMapper.toLinkName(rs.getInt("linkType"));
                }
                int handle_class = rs.getInt("handle_class");
                int handle_index = rs.getInt("handle_index");
                handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
            }
            catch(Exception e){
                logger.error("Utils.retrieveResultsWithLink: caught exception " + e.getClass().getName() +
                             " with message: " + e.getMessage());
                throw new DatabaseException(1502,
                                            "Couldn't retrieve handle or linkedFrom handle from result set",
                                            e);
            }
            Map properties = null;
            // Properties are skipped only when the threshold is passed and the select list is
            // non-empty. With an empty select list, retrieveOneResult runs on every row and
            // returns an empty map.
            if( ! ( threshold == -1 || numberSoFar++ <= threshold ) &&
                ! selectList.isEmpty() ){
                properties = new HashMap();
            }
            else{
                properties = retrieveOneResult(handle,
                                               rs,
                                               selectList,
                                               classes,
                                               providerName);
            }

            results.add(new DbResultItem(handle,
                                         properties,
                                         score,
                                         linkedFrom,
                                         linkType,
                                         permissions));
            debugCount++;
            // Integer division makes debugCount/100*100 equal debugCount only on multiples of 100:
            // 200/100*100 is 200, but 250/100*100 is 200. A debug line is therefore written every
            // hundred rows.
            if(debugCount/100*100 == debugCount){
                if(logger.isDebugEnabled()){
                    logger.debug("Utils.retrieveResultsWithLink: retrieved another hundred, totaling " +
                                  debugCount);
                }
            }
        }
        return (DbResultItem[])results.toArray(new DbResultItem[results.size()]);
    }

    /**
     * a utility method for converting the rows of a link query into result items
     * @param rs the result set of the query
     * @param selectList the properties to read
     * @param includeLinkType whether to read the link type
     * @param fromSource whether the linked-from handle is read from the source
     *                   columns rather than the destination columns
     * @param resultIter the iterator we are adding to
     * @param classes used for column mapping
     * @param providerName is passed in to find special cases for vendors
     * @param numberSoFar the number of results already read
     * @param threshold the number after which properties are not read, or -1
     */
    public static void retrieveResultsWithLink(ResultSet rs,
                                               DSSelectSet selectList,
                                               boolean includeLinkType,
                                               boolean fromSource,
                                               DbResultIterator resultIter,
                                               Map classes,
                                               String providerName,
                                               int numberSoFar,
                                               int threshold)
        throws DatabaseException, SQLException {

        String linkedFromClass = null;
        String linkedFromIndex = null;
        if(fromSource){
            linkedFromClass = "source_class";
            linkedFromIndex = "source_index";
        }
        else{
            linkedFromClass = "destination_class";
            linkedFromIndex = "destination_index";
        }

        int debugCount = 0;
        while(rs.next()) {
            DSHandle handle = null;
            DSHandle linkedFrom = null;
            int score = 0;
            int permissions = 0;
            String linkType = null;
            try {
                int source_index = rs.getInt(linkedFromIndex);
                int source_class = rs.getInt(linkedFromClass);
                linkedFrom = new DSHandle(ClassIDMapper.toClassName(source_class), source_index);
                if(includeLinkType){
                    linkType = LinkIDMapper.toLinkName(rs.getInt("linkType"));
                }
                int handle_class = rs.getInt("handle_class");
                int handle_index = rs.getInt("handle_index");
                handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
            }
            catch(Exception e){
                logger.error("Utils.retrieveResultsWithLink: caught exception " + e.getClass().getName() +
                             " with message: " + e.getMessage());
                throw new DatabaseException(1502,
                                            "Couldn't retrieve handle or linkedFrom handle from result set",
                                            e);
            }


            Map properties = null;
            // Unlike the array form, this one applies the threshold without regard to the select
            // list, and every row is added even for repeated handles.
            if(threshold == -1 || numberSoFar++ <= threshold){
                properties = retrieveOneResult(handle,
                                               rs,
                                               selectList,
                                               classes,
                                               providerName);
            }
            else{
                properties = new HashMap();
            }
            resultIter.add(new DbResultItem(handle,
                                            properties,
                                            score,
                                            linkedFrom,
                                            linkType,
                                            permissions));
            debugCount++;
            if(debugCount/100*100 == debugCount){
                if(logger.isDebugEnabled()){
                    logger.debug("Utils.retrieveResultsWithLink: retrieved another hundred, totaling " +
                                  debugCount);
                }
            }
        }
    }

    /**
     * Escapes a property value for use inside a quoted SQL string:
     * quotes are doubled, and for postgresql backslashes are doubled too.
     * @param propValue the string value of the property
     * @return the escaped string
     */
    public static String escapePropValue(String propValue){
        // Quotes are doubled first, so it's becomes it''s. Backslashes are doubled afterwards, and
        // only on postgresql. Reads the static providerName, which must already be set.
        String returnThis = searchAndReplace ("'", "''", propValue);

        if ( !providerName.equals("postgresql")  ){
          return returnThis;
        }

        return searchAndReplace ("\\", "\\\\", returnThis);
    }

    /**
     * Replaces every non-overlapping occurrence, scanning left to right. For example, replacing
     * 'a' by 'b' in 'xaya' copies 'x', 'b', 'y', 'b'. findThis must be non-empty, or start never
     * advances past the match.
     */
    private static String searchAndReplace(String findThis, String replaceWithThis, String propValue){
        int foundHere = propValue.indexOf(findThis);
        if(foundHere == -1){
            return propValue;
        }
        String returnThis = "";
        int start = 0;
        do
        {
            returnThis = returnThis+propValue.substring(start, foundHere);
            returnThis = returnThis+replaceWithThis;
            start = foundHere+findThis.length();
            foundHere = propValue.indexOf(findThis, start);
        }
        while(foundHere != -1);

        // The text after the last match is appended only if any remains; when the value ends in a
        // match, start equals the length and nothing is added.
        int length = propValue.length();
        if(start<length){
            returnThis =  returnThis + propValue.substring(start, length);
        }
        return returnThis;
    }


    /**
     * Returns the non-root destinations of the handles over the link types,
     * processing the handles in chunks of chunkSize.
     */
    public static HashSet getNextLevel(HashSet handles,
                                       int chunkSize,
                                       String[] linkTypes,
                                       int testPermissionBit,
                                       boolean mustAccessAll,
                                       int deleted,
                                       DbMembership caller,
                                       Statement s,
                                       Map classes)
        throws DSAuthorizationException, DatabaseException {
        // Empty input returns a new empty set before any query is built.
        if(handles.size() == 0) return new HashSet();

        long startTime = System.currentTimeMillis();
        HashSet resultsSet = new HashSet();
        Iterator handlesIter = handles.iterator();
        // One iterator feeds all the chunks, so each chunk continues where the last stopped, and j
        // != handles.size() ends the final partial chunk. For example, 5 handles with chunkSize 2
        // give chunks of 2, 2 and 1.
        for(int i = 0; i < handles.size(); i = i + chunkSize){

            // the handles of this chunk
            ArrayList objects = new ArrayList(chunkSize);
            for(int j = i; j < i + chunkSize && j != handles.size() ; j++){
                objects.add(handlesIter.next());
            }
            // Every chunk adds into the same resultsSet, so a destination reached from two chunks
            // is kept once.
            getNextLevelChunk(resultsSet,
                              objects,
                              linkTypes,
                              testPermissionBit,
                              mustAccessAll,
                              deleted, caller,
                              s,
                              classes,
                              chunkSize);
        }
        if(logger.isDebugEnabled()){
            logger.debug("Total overall time to do getNextLevel on " + handles.size() +
                         " objects, is " + (System.currentTimeMillis() - startTime));
        }
        return resultsSet;
    }

    /**
     * Adds to returnedResults the non-root destinations of the source handles
     * over the link types that the caller can access with testPermissionBit.
     * With mustAccessAll, throws if the caller cannot access every destination.
     *
     * @param caller - the person to check permissions against
     * @param s the statement class to execute JDBC
     */
    public static void getNextLevelChunk(HashSet returnedResults,
                                         ArrayList sourceHandles,
                                         String[] linkTypes,
                                         int testPermissionBit,
                                         boolean mustAccessAll,
                                         int deleted,
                                         DbMembership caller,
                                         Statement s,
                                         Map classes,
                                         int chunkSize)
        throws DSAuthorizationException, DatabaseException{

        // Destinations are selected through EXISTS on Link_table rather than a join, so each
        // destination row comes back once however many links reach it.
        StringBuffer query = new StringBuffer("SELECT o.handle_class, o.handle_index, o.Object_isRootElement FROM DSObject_table o WHERE ");

        if(deleted != -1){
            query.append("( o.Object_isDeleted = " + deleted + " ) AND " );
        }
        query.append(" EXISTS (SELECT 1 FROM Link_table WHERE");
        query.append(" o.handle_index = Link_table.destination_index AND o.handle_class = Link_table.destination_class AND (");

        // Sources whose class cannot start any of the link types are dropped before the query. If
        // none remain, the method adds nothing and runs no query.
        ArrayList doTheseHandles = new ArrayList();
        for(int i = 0; i < sourceHandles.size(); i++){
            DSHandle nextHandle = (DSHandle)sourceHandles.get(i);
            if(isValidSourceFor(nextHandle, linkTypes, classes)){
                doTheseHandles.add(nextHandle);
            }
        }
        int handleCount = appendHandleList(query, doTheseHandles, 0, doTheseHandles.size(), "Link_table.source_class", "Link_table.source_index");
        if(handleCount == 0){
            return;
        }
        query.append(" ) AND ( ");
        for(int i = 0; i < linkTypes.length; i++){
            if(i != 0){
                query.append(" OR ");
            }
            query.append(" Link_table.linkType = '");
            // Link types are compared by the id LinkIDMapper assigns, written as quoted literals.
            query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
            query.append("' ");
        }
        query.append(" ))");

        // For non-admins a second EXISTS requires a matching ACL row. mustBeReadable is false
        // here, so a request of exactly 8 matches only search-only entries.
        if(!caller.isContentAdmin()){
            query.append(" AND EXISTS (SELECT 1 FROM Acl_table WHERE o.handle_index =Acl_table.handle_index and o.handle_class = Acl_table.handle_class AND ");
            query.append(appendMembership(caller, testPermissionBit, false));
            query.append(")");
        }

        int destinationHandleCount = 0;
        ResultSet rs = null;
        try{
            long startTime = System.currentTimeMillis();
            if(logger.isDebugEnabled()){
                logger.debug("Executing getNextLevel: " + query.toString());
            }
            rs = retryableExecuteQuery(s, query.toString());
            if(logger.isDebugEnabled()){
                logger.debug("Did getNextLevel in " + (System.currentTimeMillis() - startTime));
            }
            while(rs.next()) {
                int handle_class = rs.getInt("handle_class");
                int handle_index = rs.getInt("handle_index");
                // Root elements are still counted below, so the mustAccessAll comparison counts
                // every linked destination that passed the ACL.
                int isRoot = rs.getInt("Object_isRootElement");
                destinationHandleCount++;
                // Root elements are never returned as next-level objects, though they count toward
                // destinationHandleCount.
                if(isRoot == 1){
                    continue;
                }
                DSHandle nextHandle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                returnedResults.add(nextHandle);
            }

            // compare against the count of all distinct linked destinations to detect
            // destinations the caller cannot access
            if(mustAccessAll && !caller.isContentAdmin()){
                // The count covers the distinct destination ids of the same links, without the ACL
                // test. Any destination the caller cannot reach therefore makes the totals differ:
                // for example, 4 linked destinations of which 3 pass the ACL give 4 against 3, and
                // the call fails.
                StringBuffer mustAccessQuery = new StringBuffer("SELECT /* mustAccessQuery */ " + propertyBean.sqlHint("mustAccessQuery") + "count(DISTINCT destination_id) as totalCount FROM Link_table WHERE ");
                mustAccessQuery.append(" ( ");
                for(int i = 0; i < linkTypes.length; i++){
                    if(i != 0){
                        mustAccessQuery.append(" OR ");
                    }
                    mustAccessQuery.append(" Link_table.linkType = '");
                    mustAccessQuery.append(LinkIDMapper.fromLinkName(linkTypes[i]));
                    mustAccessQuery.append("' ");
                }
                mustAccessQuery.append(" ) AND ");
                if(deleted != -1){
                    mustAccessQuery.append("( destination_isDeleted = " + deleted + " ) AND ");
                }
                mustAccessQuery.append(" ( ");

                // Sources are matched by source_id here, or by class and index on postgresql
                // without handle ids, while the first query used the class/index list.
                appendHandleIDList(mustAccessQuery, doTheseHandles, 0, doTheseHandles.size(), "source_id");
                mustAccessQuery.append(" )");

                if(logger.isDebugEnabled()){
                    logger.debug("Executing getNextLevel's 'mustAccessQuery' query: " + mustAccessQuery.toString());
                }

                rs.close();
                rs = retryableExecuteQuery(s, mustAccessQuery.toString());

                rs.next();
                if(rs.getInt("totalCount") != destinationHandleCount){
                    StringBuffer perm = new StringBuffer();
                    if( (testPermissionBit & 1) != 0 ){
                        perm.append(" Manage");
                    }
                    if( (testPermissionBit & 2) != 0 ){
                        perm.append(" Write");
                    }
                    if( (testPermissionBit & 4) != 0 ){
                        perm.append(" Read");
                    }
                    if( (testPermissionBit & 8) != 0 ){
                        perm.append(" Search");
                    }
                    // The message lists the requested permission names in the fixed order Manage,
                    // Write, Read, Search.
                    throw new DSAuthorizationException(5,
                                                       "caller didn't have the necessary following permission on a contained object: " +
                                                        perm.toString());
                }
            }
        }
        catch(Exception e){
            // Any exception in the try block, including the DSAuthorizationException thrown above,
            // is logged and rethrown as DatabaseException 1502.
            logger.error("Got this exception doing the getNextLevel query: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1502,
                                        "Error getting destinations",
                                        e);
        }
        finally{
            try{
                if( rs != null )
                    rs.close();
            }
            catch(SQLException sqle){}
        }
    }

    /**
     * Older form of getNextLevelChunk using separate queries for the links,
     * the ACL check and the root element filter.
     *
     * @param caller - the person to check permissions against
     * @param s the statement class to execute JDBC
     */
    public static void getNextLevelChunk_old(HashSet returnedResults,
                                             ArrayList sourceHandles,
                                             String[] linkTypes,
                                             int testPermissionBit,
                                             boolean mustAccessAll,
                                             int deleted,
                                             DbMembership caller,
                                             Statement s,
                                             Map classes,
                                             int chunkSize)
        throws DSAuthorizationException, DatabaseException{

        // Does the same work in three rounds: collect the linked destinations, keep those passing
        // the ACL, then drop root elements.
        StringBuffer query = new StringBuffer();
        query.append("SELECT /* getNextLevelChunk1 */ " + propertyBean.sqlHint("getNextLevelChunk1") + " destination_index, destination_class FROM Link_table WHERE ( ");


        // pass 1 collect up the link table items
        ArrayList doTheseHandles = new ArrayList();
        for(int i = 0; i < sourceHandles.size(); i++){
            DSHandle nextHandle = (DSHandle)sourceHandles.get(i);
            if(isValidSourceFor(nextHandle, linkTypes, classes)){
                doTheseHandles.add(nextHandle);
            }
        }
        int handleCount = appendHandleList(query, doTheseHandles, 0, doTheseHandles.size(), "Link_table.source_class", "Link_table.source_index");
        if(handleCount == 0){
            return;
        }
        query.append(" ) AND ( ");
        for(int i = 0; i < linkTypes.length; i++){
            if(i != 0){
                query.append(" OR ");
            }
            query.append(" Link_table.linkType = '");
            query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
            query.append("' ");
        }
        query.append(" ) ");

        // This delete filter uses the link's destination_isDeleted copy; for deleted 0 it tests
        // '<> 1', so any value other than 1 counts as not deleted.
        if(deleted != -1){
            query.append(" AND destination_isDeleted ");
            query.append(deleted == 1 ? " = 1 " : " <> 1 ");
        }

        ResultSet rs = null;
        try{
            try{
                // Pass 1 - make list of all destinations
                if(logger.isDebugEnabled()){
                    logger.debug("Starting getNextLevel query #1: " + query.toString());
                }
                rs = retryableExecuteQuery(s, query.toString());
                if(logger.isDebugEnabled()){
                    logger.debug("Did getNextLevel query #1");
                }
            }
            catch(Exception e){
                logger.error("Got this exception doing the #1 getNextLevel query: " +
                              e.getClass().getName() +
                              " with this message: " +
                              e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1502,
                                            "Error getting destinations",
                                            e);
            }

            HashSet results = new HashSet();
            try{
                while(rs.next()) {
                    int destination_index = rs.getInt("destination_index");
                    int destination_class = rs.getInt("destination_class");

                    DSHandle destinationHandle = new DSHandle(ClassIDMapper.toClassName(destination_class),
                                                              destination_index);
                    results.add(destinationHandle);
                }
                if(rs != null){
                    rs.close();
                    rs = null;
                }
            }
            catch(SQLException e){
                logger.error("Utils.getNextLevel: caught exception " + e.getClass().getName() +
                             " with message: " + e.getMessage());
                throw new DatabaseException( 1502,
                                             "Error enumerating SQL result",
                                             e );
            }

            // With no destinations there is nothing to add, and the ACL and root queries are not
            // run.
            if(results.size() == 0){
                return;
            }

            // Pass 2 - keep the destinations the caller can access
            if(!caller.isContentAdmin()){
                HashSet okHandles = new HashSet();
                // Destinations are checked in chunks. appendHandleList takes an array of the set
                // each time, which keeps a stable order because results is not changed inside this
                // loop.
                for(int i = 0; i < results.size(); i += chunkSize){

                    query = new StringBuffer("SELECT /* getNextLevelChunk2 */ " + propertyBean.sqlHint("getNextLevelChunk2") + " DISTINCT handle_class, handle_index FROM ACL_table WHERE ( ");
                    appendHandleList(query, results, i, chunkSize, "handle_class", "handle_index");
                    query.append(" ) AND ");
                    // This older form passes mustBeReadable true, so READER is also required
                    // unless exactly READER was requested.
                    query.append(appendMembership(caller, testPermissionBit, true));
                    try{
                        if(logger.isDebugEnabled()){
                            logger.debug("Starting getNextLevel query #2: " + query.toString());
                        }
                        rs = retryableExecuteQuery(s, query.toString());
                        if(logger.isDebugEnabled()){
                            logger.debug("Did getNextLevel query #2");
                        }
                        while(rs.next()){
                            int hindex = rs.getInt("handle_index");
                            int hclass = rs.getInt("handle_class");
                            okHandles.add(new DSHandle(ClassIDMapper.toClassName(hclass), hindex));
                        }
                        if(rs != null){
                            rs.close();
                            rs = null;
                        }
                    }
                    catch(Exception e){
                        logger.error("Got this exception doing the #2 getNextLevel query: " +
                                      e.getClass().getName() +
                                      " with this message: " +
                                      e.getMessage());
                        e.printStackTrace();
                        throw new DatabaseException(1502,
                                                    "Error checking ACL",
                                                    e);
                    }
                }


                // Without mustAccessAll the accessible subset replaces the full set. With it, a
                // single inaccessible destination raises DSAuthorizationException.
                if(okHandles.size() != results.size()){
                    if(logger.isDebugEnabled()){
                        logger.debug("getNextLevel: " +
                                     okHandles.size() + " of " +
                                     results.size() + " had permission");
                    }
                    if(mustAccessAll){
                        StringBuffer perm = new StringBuffer();
                        if( (testPermissionBit & 1) != 0 ){
                            perm.append(" Manage");
                        }
                        if( (testPermissionBit & 2) != 0 ){
                            perm.append(" Write");
                        }
                        if( (testPermissionBit & 4) != 0 ){
                            perm.append(" Read");
                        }
                        if( (testPermissionBit & 8) != 0 ){
                            perm.append(" Search");
                        }
                        throw new DSAuthorizationException(5,
                                                           "caller didn't have the necessary following permission on a contained object: " +
                                                           perm.toString());
                    }
                    else{
                        results = okHandles;
                    }
                }
            }

            // Pass 3 - drop root elements
            DSHandle[] handleArray = (DSHandle[])results.toArray(new DSHandle[results.size()]);
            // Slicing a fixed array lets results shrink as root elements are removed while later
            // chunks are still being built.
            for(int i = 0; i < handleArray.length; i += chunkSize){

                query = new StringBuffer("SELECT /* getNextLevelChunk3 */ " + propertyBean.sqlHint("getNextLevelChunk3") + " handle_class, handle_index FROM DSObject_table  WHERE ( ");
                appendHandleList(query, handleArray, i, chunkSize, "handle_class", "handle_index");
                query.append(" ) AND ( ");
                query.append(" Object_isRootElement = 1 ) ");
                try{
                    if(logger.isDebugEnabled()){
                        logger.debug("Starting getNextLevel query #3: " + query.toString());
                    }
                    rs = retryableExecuteQuery(s, query.toString());
                    if(logger.isDebugEnabled()){
                        logger.debug("Did getNextLevel query #3");
                    }
                    while(rs.next()){
                        int handle_class = rs.getInt("handle_class");
                        int handle_index = rs.getInt("handle_index");

                        DSHandle nextHandle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
                        results.remove(nextHandle);
                    }
                    if(rs != null){
                        rs.close();
                        rs = null;
                    }
                }
                catch(Exception e){
                    logger.error("Got this exception doing the #3 getNextLevel query: " +
                                  e.getClass().getName() +
                                  " with this message: " +
                                  e.getMessage());
                    e.printStackTrace();
                    throw new DatabaseException(1502,
                                                "Error while filtering on delete state",
                                                e);
                }
            }

            Iterator resultsIter = results.iterator();
            while(resultsIter.hasNext()){
                returnedResults.add(resultsIter.next());
            }
        }
        catch(DSException e){
            // A DSException, including the authorization failure thrown above, keeps its own error
            // code in the DatabaseException; other exceptions get 1502.
            logger.error("Got this exception processing getNextLevel results: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(e.errorCode, "getNextLevel", e);
        }
        catch(Exception e){
            logger.error("Got this exception processing getNextLevel results: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1502, "getNextLevel", e);
        }
        finally{
            try{
                if( rs != null )
                    rs.close();
            }
            catch(SQLException sqle){}
        }
    }

    /**
     * Returns true if the handle's class can be the source of any of the link types.
     */
    public static boolean isValidSourceFor(DSHandle handle,
                                           String[] linkTypes,
                                           Map classMap){
        // Link type names are matched as exact strings. The handle's class must be in the map,
        // since sourceLinkTypes is read without a null check.
        DbClass theClass = (DbClass)classMap.get(handle.getClassName());
        String[] sourceTypes = theClass.sourceLinkTypes;
        for(int i = 0; i < sourceTypes.length; i++){
            for(int j = 0; j < linkTypes.length; j++){
                if(linkTypes[j].equals(sourceTypes[i])){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns true if the handle's class can be the destination of any of the link types.
     */
    public static boolean isValidDestinationFor(DSHandle handle,
                                                String[] linkTypes,
                                                Map classMap){
        // Mirror of isValidSourceFor against the class's destination link types, with the same
        // requirement that the class be present in the map.
        DbClass theClass = (DbClass)classMap.get(handle.getClassName());
        String[] destinationTypes = theClass.destinationLinkTypes;
        for(int i = 0; i < destinationTypes.length; i++){
            for(int j = 0; j < linkTypes.length; j++){
                if(linkTypes[j].equals(destinationTypes[i])){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param linkTypes the link types by which you are traversing.
     */
    public static ArrayList getValidSourcesFor(ArrayList handles,
                                               String[] linkTypes,
                                               Map classes){
        // Keeps the input order and any duplicates.
        ArrayList returnThese = new ArrayList();
        for(int i = 0; i < handles.size(); i++){
            DSHandle nextHandle = (DSHandle)handles.get(i);
            if(isValidSourceFor(nextHandle, linkTypes, classes)){
                returnThese.add(nextHandle);
            }
        }
        return returnThese;
    }

    /**
     * @param linkTypes the link types by which you are traversing.
     */
    public static ArrayList getValidDestinationsFor(ArrayList handles,
                                                    String[] linkTypes,
                                                    Map classes){
        ArrayList returnThese = new ArrayList();
        for(int i = 0; i < handles.size(); i++){
            DSHandle nextHandle = (DSHandle)handles.get(i);
            if(isValidDestinationFor(nextHandle, linkTypes, classes)){
                returnThese.add(nextHandle);
            }
        }
        return returnThese;
    }

    /**
     * @param linkTypes the link types by which you are traversing.
     */
    public static ArrayList getValidDestinationsFor(DSHandle[] handles,
                                                    String[] linkTypes,
                                                    Map classes){
        // Copies the array into a list so the list form does the filtering.
        ArrayList newList = new ArrayList(handles.length);
        for(int i = 0; i < handles.length; i++){
            newList.add(handles[i]);
        }
        return getValidDestinationsFor(newList, linkTypes, classes);
    }



    /**
     * @param linkTypes the link types by which you are traversing.
     */
    public static String[] filterLegalSourceLinks(String[] linkTypes,
                                                  ArrayList handles,
                                                  Map classes){

        // Keeps each link type that at least one handle's class can start, in input order. For
        // example, types [a, b] where only b is a source type of some handle's class give [b]. An
        // empty handle list gives no types.
        ArrayList returnThese = new ArrayList();
        for(int i = 0; i < linkTypes.length; i++){
            boolean possible = false;
            for(int j = 0; j < handles.size(); j++){
                DSHandle nextHandle = (DSHandle)handles.get(j);
                if(isValidSourceFor(nextHandle, new String[]{linkTypes[i]}, classes)){
                    possible = true;
                    break;
                }
            }
            if(possible){
                returnThese.add(linkTypes[i]);
            }
        }
        return (String[])returnThese.toArray(new String[returnThese.size()]);
    }

    /**
     * @param linkTypes the link types by which you are traversing.
     */
    public static String[] filterLegalDestinationLinks(String[] linkTypes,
                                                       ArrayList handles,
                                                       Map classes){

        // Mirror of filterLegalSourceLinks against destination link types; a type survives if any
        // handle's class can receive it.
        ArrayList returnThese = new ArrayList();
        for(int i = 0; i < linkTypes.length; i++){
            boolean possible = false;
            for(int j = 0; j < handles.size(); j++){
                DSHandle nextHandle = (DSHandle)handles.get(j);
                if(isValidDestinationFor(nextHandle, new String[]{linkTypes[i]}, classes)){
                    possible = true;
                    break;
                }
            }
            if(possible){
                returnThese.add(linkTypes[i]);
            }
        }
        return (String[])returnThese.toArray(new String[returnThese.size()]);
    }

    /**
     * Returns the parents of the handles over the link types, processing the
     * handles in chunks of chunkSize. Parent properties are read until the
     * number of results passes threshold (-1 for no limit).
     */
    public static HandleLinkTuple[] getLinkParents(DSHandle[] handles,
                                                   String[] linkTypes,
                                                   DSSelectSet selectList,
                                                   int deleted,
                                                   Map classes,
                                                   Statement s,
                                                   String providerName,
                                                   int chunkSize,
                                                   int threshold)
        throws DatabaseException{
        // Empty input returns an empty array without touching the database.
        if(handles.length == 0){
            return new HandleLinkTuple[0];
        }

        long startTime = System.currentTimeMillis();
        ArrayList resultsArrayList = new ArrayList();
        // Chunks are sliced from the array; for example, 7 handles with chunkSize 3 give 3, 3 and
        // 1. Every chunk appends to one list, so the threshold inside getLinkParentsChunk compares
        // against the total across chunks.
        for(int i = 0; i < handles.length; i = i + chunkSize){
            // the handles of this chunk
            ArrayList objects = new ArrayList(chunkSize);
            for(int j = i; j < i + chunkSize && j != handles.length ; j++){
                objects.add(handles[j]);
            }
            if(logger.isDebugEnabled()){
                logger.debug("getLinkParents (chunk driver): starting at " + i +
                             ", doing " + objects.size() + " in this chunk" );
            }
            getLinkParentsChunk(resultsArrayList,
                                objects,
                                linkTypes,
                                selectList,
                                deleted,
                                classes,
                                s,
                                providerName,
                                threshold);
        }

        if(logger.isDebugEnabled()){
            logger.debug("Total overall time to do getLinkParents on " +
                         handles.length + " objects, is " +
                         (System.currentTimeMillis() - startTime));
        }
        return (HandleLinkTuple[])resultsArrayList.toArray(new HandleLinkTuple[resultsArrayList.size()]);
    }

    /**
     * Adds the link parents of one chunk of handles to resultsArray.
     * See getLinkParents.
     */
    private static void getLinkParentsChunk(ArrayList resultsArray,
                                            ArrayList handles,
                                            String[] linkTypes,
                                            DSSelectSet selectList,
                                            int deleted,
                                            Map classes,
                                            Statement s,
                                            String providerName,
                                            int threshold)
        throws DatabaseException{

        // Keeps only handles that can be a destination of the given types, then only the types
        // some remaining handle can receive. Either list being empty means no query is run.
        handles = getValidDestinationsFor(handles, linkTypes, classes);
        if(handles.size() == 0){
            return;
        }
        linkTypes = filterLegalDestinationLinks(linkTypes, handles, classes);
        if(linkTypes.length == 0){
            return;
        }

        StringBuffer query = new StringBuffer();

        // DISTINCT is not used when text fields are selected
        if( hasTextFields(selectList, classes) ){
            query.append(" SELECT /* getLinkParentsChunk1 */ " + propertyBean.sqlHint("getLinkParentsChunk1") + " Link_table.source_class, Link_table.source_index, Link_table.linkType, ");
        }
        else{
            query.append(" SELECT /* getLinkParentsChunk2 */ " + propertyBean.sqlHint("getLinkParentsChunk2") + " DISTINCT Link_table.source_class, Link_table.source_index, Link_table.linkType, ");
        }
        query.append("        Link_table.destination_class, Link_table.destination_index, ");
        // generateSelect qualifies with DSObject_table, which in this join is the child side, so
        // the selected properties are those of the child.
        String selectColumns = generateSelect(selectList, classes,false);
        query.append(selectColumns);
        // When no column properties are selected the text is blank, and the comma is left out so
        // parentDeleted follows directly.
        if(selectColumns.trim().length() > 0){
            query.append(", ");
        }
        query.append(" DSObj2.Object_isDeleted as parentDeleted ");
        // DSObject_table stands for the child, DSObj2 for the parent. The delete filter below
        // applies to the parent only.
        query.append(" FROM Link_table, DSObject_table, DSObject_table DSObj2 ");
        query.append(" WHERE     DSObject_table.handle_index = Link_table.destination_index ");
        query.append("       AND DSObject_table.handle_class = Link_table.destination_class ");
        query.append("       AND ( ");
        for(int i = 0; i < linkTypes.length; i++){
            query.append("Link_table.linkType = '");
            query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
            if (i == linkTypes.length - 1) {
                query.append("') ");
            }
            else {
                query.append("' OR ");
            }
        }

        query.append("       AND ( ");
        appendHandleList(query, handles, 0, handles.size(), "Link_table.destination_class", "Link_table.destination_index");
        query.append("       ) ");

        query.append("       AND DSObj2.handle_index = Link_table.source_index ");
        query.append("       AND DSObj2.handle_class = Link_table.source_class ");
        if(deleted != -1){
            query.append("       AND DSObj2.Object_isDeleted = " + deleted);
        }

        if(logger.isDebugEnabled()){
            logger.debug("Here's the getLinkParents query: ");
            logger.debug(query.toString());
        }

        ResultSet rs = null;
        try{
            rs = retryableExecuteQuery(s, query.toString());

            while(rs.next()) {
                int source_class = rs.getInt("source_class");
                int source_index = rs.getInt("source_index");
                String linkType = LinkIDMapper.toLinkName(rs.getInt("linkType"));
                int destination_class = rs.getInt("destination_class");
                int destination_index = rs.getInt("destination_index");

                DSHandle parentHandle = new DSHandle(ClassIDMapper.toClassName(source_class), source_index);
                DSHandle childHandle = new DSHandle(ClassIDMapper.toClassName(destination_class), destination_index);

                Map properties = null;
                // The threshold counts tuples already in resultsArray across all chunks, not rows
                // of this query alone.
                if(threshold == -1 || resultsArray.size() <= threshold){
                    properties = retrieveOneResult(childHandle,
                                                   rs,
                                                   selectList,
                                                   classes,
                                                   providerName);
                }
                else{
                    properties = new HashMap();
                }

                // parentDeleted is read with getBoolean, so a stored 1 is true and 0 is false.
                boolean parentDeleted = rs.getBoolean("parentDeleted");

                resultsArray.add(new HandleLinkTuple(childHandle,
                                                     parentHandle,
                                                     properties,
                                                     linkType,
                                                     parentDeleted));
            }
        }
        catch(DSException e){
            logger.error("Got this exception getting link parents: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(e.errorCode, "getLinkParents", e);
        }
        catch(Exception ex){
            logger.error("Got this exception getting link parents: " +
                          ex.getClass().getName() +
                          " with this message: " +
                          ex.getMessage());
            ex.printStackTrace();
            throw new DatabaseException(1500, "getLinkParents", ex);
        }
        finally{
            try{
                if( rs != null )
                    rs.close();
            }
            catch(SQLException sqle){}
        }
    }

    /**
     * Returns the deleted parents linked to a candidate by an "owner" link.
     */
    public static DSHandle[] findOwnedDeleted(HandleLinkTuple[] candidatesWithParents,
                                              Statement s)
        throws DatabaseException
    {
        // Only tuples whose link type is exactly 'owner' and whose parent is deleted count. A
        // parent owning several candidates is listed once per tuple.
        ArrayList ownedDeleted = new ArrayList();
        for(int i = 0 ; i < candidatesWithParents.length; i++){
            if("owner".equals(candidatesWithParents[i].getLinkType()) &&
               candidatesWithParents[i].getParentDeleted() ){
                ownedDeleted.add(candidatesWithParents[i].getParent());
            }
        }
        return (DSHandle[]) ownedDeleted.toArray(new DSHandle[ownedDeleted.size()]);
    }

    /**
     * Returns the tuples whose parent is not in these, keeping their order; parents are compared
     * with DSHandle.equals.
     */
    public static HandleLinkTuple[] removeTheseParents(DSHandle[] these,
                                                       HandleLinkTuple[] candidatesWithParents){
        // The working array is sized for every candidate and trimmed to the kept count on return,
        // since a listed parent may own several tuples or none.
        HandleLinkTuple[] newCandidatesWithParents = new HandleLinkTuple[candidatesWithParents.length];
        int nextNew = 0;
        for(int i = 0; i < candidatesWithParents.length; i++){
            DSHandle candidateParent = candidatesWithParents[i].getParent();
            boolean keepThisOne = true;
            for(int j = 0; j < these.length; j++){
                if(candidateParent.equals(these[j])){
                    keepThisOne = false;
                    break;
                }
            }
            if(keepThisOne){
                newCandidatesWithParents[nextNew++] = candidatesWithParents[i];
            }
        }
        return java.util.Arrays.copyOf(newCandidatesWithParents, nextNew);
    }


    /**
     * Moves the item's child, and recursively its children, from the
     * candidates to the skip list.
     */
    public static void moveToSkipList(HandleLinkTuple item,
                                      HashSet candidates,
                                      ArrayList skipList,
                                      HandleLinkTuple[] candidatesWithParents)
        throws DatabaseException
    {
        // Removing the child from candidates first also stops the recursion: a child already
        // moved, or never a candidate, returns at once, which keeps link cycles from looping. For
        // example, with A->B->C and B and C as candidates, moving B's tuple moves C's as well.
        DSHandle removee = item.getChild();
        if(!candidates.remove(removee)){
            return;
        }
        skipList.add(item);
        ArrayList myChildren = new ArrayList();
        // Children are found by scanning every tuple for those whose parent is the handle just
        // removed.
        for(int i = 0; i < candidatesWithParents.length; i++){
            if(removee.equals(candidatesWithParents[i].getParent())){
                myChildren.add(candidatesWithParents[i]);
            }
        }
        for(int i =0; i < myChildren.size(); i++){
            moveToSkipList((HandleLinkTuple)myChildren.get(i), candidates, skipList, candidatesWithParents);
        }
    }


    /**
     * Gathers the roots and everything reachable from them over the link
     * types as delete candidates; the deletion itself is done elsewhere.
     */
    public static HashSet getDeleteCandidates(HashSet roots,
                                              String[] linkTypes,
                                              int deleted,
                                              boolean mustAccessAll,
                                              DbMembership caller,
                                              Statement s,
                                              int chunkSize,
                                              Map classes)
        throws DatabaseException, DSAuthorizationException {
        HashSet tryList = new HashSet(roots); // what you're still going to search
        HashSet candidates = new HashSet(roots); // the found list which we should return
        while(tryList.size() > 0){

            long startTime = System.currentTimeMillis();
            // Each round fetches the next level of the current frontier, requiring permission bit
            // 1. The frontier is then trimmed to handles not seen before, so the loop ends once a
            // level adds nothing new, even when links form a cycle.
            tryList = getNextLevel(tryList,
                                   chunkSize,
                                   linkTypes,
                                   1,
                                   mustAccessAll,
                                   deleted,
                                   caller,
                                   s,
                                   classes);

            if(logger.isDebugEnabled()){
                logger.debug("Utils.getDeleteCandidates: Took this long: " +
                             (System.currentTimeMillis() - startTime) + " to get " +
                             tryList.size() + " delete candidates in this level.");

            }
            Iterator tryListIter = tryList.iterator();
            while(tryListIter.hasNext()){
                DSHandle child = (DSHandle)tryListIter.next();
                if(!candidates.contains(child)){
                    candidates.add(child);
                }
                else{
                    // Dropping already known handles from tryList keeps them from being expanded
                    // again in the next round.
                    tryListIter.remove();
                }
            }
        }

        if(logger.isDebugEnabled()){
            logger.debug("Utils.getDeleteCandidates: got " + candidates.size() +
                         " candidates ");
        }
        return candidates;

    }

    /**
     * Checks the candidates against their parents outside the candidate set:
     * throws if such a parent holds a candidate through a required link,
     * otherwise moves non-root candidates with such a parent, and their
     * children, to the returned skip list.
     */
    public static ArrayList filterDeleteCandidates(HashSet roots,
                                                   String[] requiredLinks,
                                                   HashSet candidates,
                                                   HandleLinkTuple[] candidatesWithParents)
         throws DatabaseException{
         ArrayList skipList = new ArrayList();

         // Required link types are gathered into a set so each tuple's type is checked with one
         // lookup.
         HashSet excludeTheseLinks = new HashSet();
         for(int i = 0; i < requiredLinks.length; i++){
             excludeTheseLinks.add(requiredLinks[i]);
         }

         for(int i = 0; i < candidatesWithParents.length; i++){
            DSHandle candidate = candidatesWithParents[i].getChild();
            // Tuples whose child is no longer a candidate, for example because an earlier tuple
            // already moved it to the skip list, are ignored.
            if(!candidates.contains(candidate)){
                continue;
            }
            DSHandle parent = candidatesWithParents[i].getParent();
            // A missing parent, or a parent that is itself a candidate, puts no restriction on the
            // child.
            if(parent == null || candidates.contains(parent)){
                continue;
            }
            // A required link from a parent outside the candidate set aborts everything with 1520,
            // even when the candidate is a root.
            if(excludeTheseLinks.contains(candidatesWithParents[i].getLinkType())){
                throw new DatabaseException(1520,
                                            "Object still in required link (" +
                                            candidatesWithParents[i].getLinkType() + ").");
            }
            // Roots stay candidates despite outside parents. Any other such candidate, together
            // with its descendants, moves to the skip list.
            if(!roots.contains(candidate)){
                moveToSkipList(candidatesWithParents[i], candidates, skipList, candidatesWithParents);
            }
        }
        return skipList;
    }

    /**
     * Returns true if a link of the given type exists from the source
     * to any of the destinations.
     * @param source the source of the links
     * @param linkType the link type we are checking
     * @param dests the destinations to check
     * @param linkChunkSize the number of destinations per query
     **/
    public static boolean linkOneToManyExists(DSHandle source,
                                              String linkType,
                                              DSHandle[] dests,
                                              int linkChunkSize,
                                              Statement s)
        throws DatabaseException{

        // Destinations are checked one chunk at a time, and the method returns as soon as a chunk
        // finds a link, so later chunks are never queried.
        for(int i = 0; i < dests.length; i+= linkChunkSize){
            StringBuffer countBuffer = new StringBuffer("SELECT /* linkOneToManyExists */ " + propertyBean.sqlHint("linkOneToManyExists") + " count(*) as totalCount FROM Link_table WHERE linkType = '");
            countBuffer.append(LinkIDMapper.fromLinkName(linkType));
            countBuffer.append("' AND source_index = ");
            countBuffer.append(source.getIndex());
            countBuffer.append(" AND source_class = ");
            countBuffer.append(ClassIDMapper.fromClassName(source.getClassName()));
            countBuffer.append(" AND ( ");

            appendHandleList(countBuffer, dests, i, linkChunkSize, "destination_class", "destination_index");
            countBuffer.append(" )");

            int totalCount = 0;
            ResultSet rs = null;
            try{
                if(logger.isDebugEnabled()){
                    logger.debug("Here's the linkOneToManyExists query: " + countBuffer.toString());
                }
                rs =  retryableExecuteQuery(s, countBuffer.toString());
                // A count query yields one row; the count stays 0 if next() finds none.
                if(rs.next()){
                    totalCount = rs.getInt("totalCount");
                }
            }
            catch(Exception e){
                logger.error("Got this exception doing the linkOneToManyExists: " +
                              e.getClass().getName() +
                              " with this message: " +
                              e.getMessage());
                throw new DatabaseException(1500,
                                            "linkOneToManyExists",
                                            e);
            }
            finally{
                try{
                    if( rs != null )
                       rs.close();
                }
                catch(SQLException sqle){}
            }
            if(totalCount > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if a link of the given type exists from any of the
     * sources to the destination.
     * @param linkType the link type we are checking
     * @param dest the destination to check
     **/
    public static boolean linkManyToOneExists(DSHandle[] sources,
                                              String linkType,
                                              DSHandle dest,
                                              Statement s)
        throws DatabaseException{
                // All sources go into one condition with no chunking, unlike linkOneToManyExists.
                StringBuffer countBuffer = new StringBuffer("SELECT /* linkManyToOneExists */ " + propertyBean.sqlHint("linkManyToOneExists") + " count(*) as totalCount FROM Link_table WHERE linkType = '");
                countBuffer.append(LinkIDMapper.fromLinkName(linkType));
                countBuffer.append("' AND destination_index = ");
                countBuffer.append(dest.getIndex());
                countBuffer.append(" AND destination_class = ");
                countBuffer.append(ClassIDMapper.fromClassName(dest.getClassName()));
                countBuffer.append(" AND ( ");
                appendHandleList(countBuffer, sources, 0, sources.length, "source_class", "source_index");
                countBuffer.append(" )");

                int totalCount = 0;
                ResultSet rs = null;
                try{
                    if(logger.isDebugEnabled()){
                        logger.debug("Here's the linkManyToOneExists query: " + countBuffer.toString());
                    }
                    rs =  retryableExecuteQuery(s, countBuffer.toString());
                    if(rs.next()){
                        totalCount = rs.getInt("totalCount");
                    }
                }
                catch(Exception e){
                    logger.error("Got this exception doing the linkManyToOneExists: " +
                                  e.getClass().getName() +
                                  " with this message: " +
                                  e.getMessage());
                    throw new DatabaseException(1500,
                                                "linkManyToOneExists",
                                                e);
                }
                finally{
                    try{
                        if( rs != null )
                            rs.close();
                    }
                    catch(SQLException sqle){}
                }
                return (totalCount > 0);
             }

    /**
     * Returns the SQL literal for a date value, or NULL if the value is null.
     * Oracle gets a TO_DATE expression, other databases a quoted string.
     * @param propValue the date value
     */
    public static String prepDateValue(Object propValue, String providerName){
        String value = "";
        // A null value gives the unquoted SQL keyword NULL.
        if ( propValue == null ) {
          return "NULL";
        }

        Date datePropValue = (Date)propValue;
        // Fields come from a GregorianCalendar in the JVM's default time zone. Calendar months
        // start at 0, hence the +1.
        Calendar cal = new GregorianCalendar();
        cal.setTime(datePropValue);

        // Fields are not zero padded, so nine minutes is written '9', not '09'. Non-Oracle
        // databases get a quoted 'year/month/day hour:minute:second' string; Oracle gets a TO_DATE
        // call with a dash-separated format.
        if ( !providerName.equals("Oracle") ) {
            StringBuffer dateString = new StringBuffer(Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("/");
            dateString.append(Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("/");
            dateString.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
            dateString.append(" ");
            dateString.append(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(Integer.toString(cal.get(Calendar.SECOND)));
            value = "'" + dateString.toString() + "'";
        }
        else {
            StringBuffer dateString = new StringBuffer(Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("-");
            dateString.append(Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("-");
            dateString.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
            dateString.append(" ");
            dateString.append(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(Integer.toString(cal.get(Calendar.SECOND)));
            value = "TO_DATE('" + dateString.toString() + "', 'YYYY-MM-DD HH24:MI:SS')";
        }

        if(logger != null && logger.isDebugEnabled()){
            logger.debug("did this date: " + value +
                                 " with the provider as " + providerName);
        }
        return value;
    }

    /**
     * Returns the SQL literal for the first value of the property.
     */
    public static String prepValueForSQL(Object propValue,
                                         DSPropDesc propDesc,
                                         String providerName){
        // Uses element 0 when the property is multivalued.
        return prepValueForSQL(propValue, propDesc, providerName, 0);
    }

    /**
     * Returns the SQL literal for a property value; for multivalued
     * properties the given element is used.
     */
    public static String prepValueForSQL(Object propValue,
                                         DSPropDesc propDesc,
                                         String providerName,
                                         int whichMultiValuedElement){
        String nPrefix = "";
        // SQL Server and MSDE get an N prefix on string literals, which makes them national
        // character literals.
        if ( providerName.equals("SQLServer") || providerName.equals("MSDE") ) {
            nPrefix = "N";
        }
        // A missing descriptor yields an empty string literal.
        if(propDesc == null){
            if(logger.isDebugEnabled()){
                logger.debug("Got a null propDesc in propValueForSQL");
            }
            return "''";
        }

        String value  = "";
        // A multivalued value is reduced to the requested element, and an empty or null array
        // counts as null. An index past the array's end throws ArrayIndexOutOfBoundsException.
        if(propDesc.isMultiValued()){
            if(getMVValueCount(propDesc, propValue) > 0){
                propValue = getNthMVValue(propDesc, propValue, whichMultiValuedElement);
            }
            else{
                propValue = null;
            }
        }

        // Dates are handled before the null check, so a null date becomes NULL, a null boolean
        // becomes NULL, and other null values become ''.
        if ( propDesc.getType() == 4 ) {
            return prepDateValue(propValue, providerName);
        }
        else if ( propValue == null ) {
            if (propDesc.getType() != 3) {
               if(logger.isDebugEnabled()){
                   logger.debug("propValueForSQL: The value of the property named " + propDesc.getName() + " is null ");
               }
               return "''";
            }
            else{
                if(logger.isDebugEnabled()){
                    logger.debug("propValueForSQL: The value of the Boolean property named " + propDesc.getName() + " is null ");
                }
                return "NULL";
            }
        }
        else if(propDesc.getType() == 3){
            // Booleans are written as a bare 1 or 0, without quotes.
            value = ((Boolean)propValue).booleanValue()?"1":"0";
        }
        else {
            // All other types, numbers included, go through toString and are quoted and escaped.
            // For example, Integer 5 becomes '5', or N'5' on SQL Server.
            value = nPrefix + "'" + Utils.escapePropValue(propValue.toString())+"'";
        }

        return value;
    }

    /**
     * Returns the select list expanded to long names, or all properties of
     * the handles' classes if it is null. Text properties are dropped.
     */
    public static DSSelectSet fixNullSelectList(DSSelectSet selectList, DSHandle[] handles, Map classes)
        throws DatabaseException{
        return fixNullSelectList(selectList, handles, classes, true);
    }

    /**
     * Returns the select list expanded to long names, or all properties of
     * the handles' classes if it is null.
     * @param dropTextProps whether text properties are removed from the select list.
     */
    public static DSSelectSet fixNullSelectList(DSSelectSet selectList, DSHandle[] handles, Map classes, boolean dropTextProps)
        throws DatabaseException{

        // A list that is already given is only expanded against the handles' classes, not
        // replaced.
        if(selectList != null){
            return expandAmbiguousSelectSet(selectList, handles, classes, dropTextProps);
        }
        // For a null list, the distinct classes of the handles supply every property. The result
        // is then expanded again, which leaves the long names unchanged.
        HashSet uniqueClasses = new HashSet();
        for(int i = 0; i < handles.length; i++){
            uniqueClasses.add(handles[i].getClassName());
        }
        // Calls the class-name overload with a null list, which builds the full-name list for
        // those classes.
        DSSelectSet almostDone = fixNullSelectList(selectList,
                                                   (String[])uniqueClasses.toArray(new String[uniqueClasses.size()]),
                                                   classes,
                                                   dropTextProps);
        return expandAmbiguousSelectSet(almostDone, handles, classes, dropTextProps);
    }

    /**
     * Returns the select list expanded to long names, or all properties of
     * the handles' classes if it is null.
     * @param dropTextProps whether text properties are removed from the select list.
     */
    public static DSSelectSet fixNullSelectList(DSSelectSet selectList, ArrayList handles, Map classes, boolean dropTextProps)
        throws DatabaseException{

        if(selectList != null){
            return expandAmbiguousSelectSet(selectList, handles, classes, dropTextProps);
        }
        HashSet uniqueClasses = new HashSet();
        for(int i = 0; i < handles.size(); i++){
            uniqueClasses.add(((DSHandle)handles.get(i)).getClassName());
        }
        DSSelectSet almostDone = fixNullSelectList(selectList,
                                                   (String[])uniqueClasses.toArray(new String[uniqueClasses.size()]),
                                                   classes,
                                                   dropTextProps);
        return expandAmbiguousSelectSet(almostDone, handles, classes, dropTextProps);
    }

    /**
     * Returns the select list expanded to long names, or all properties of
     * the classes if it is null. Text properties are dropped.
     */
    public static DSSelectSet fixNullSelectList(DSSelectSet selectList, String[] classNames, Map classes)
        throws DatabaseException{
        return fixNullSelectList(selectList, classNames, classes, true);
    }

    /**
     * Returns the select list expanded to long names, or all properties of
     * the classes if it is null. A null classNames means all classes.
     * @param dropTextProps whether text properties are removed from the select list.
     */
    public static DSSelectSet fixNullSelectList(DSSelectSet selectList, String[] classNames, Map classes, boolean dropTextProps)
        throws DatabaseException{

        if(selectList != null){
            // A null classNames means every class in the map.
            if(classNames == null){
                classNames = (String[])classes.keySet().toArray(new String[classes.size()]);
            }
            return expandAmbiguousSelectSet(selectList, classNames, classes, dropTextProps);
        }
        selectList = new DSSelectSet();

        if(classNames == null){
            classNames = (String[])classes.keySet().toArray(new String[classes.size()]);
        }

        // Every property of each class is added by full name. A class name missing from the map
        // raises error 14.
        for(int i = 0; i < classNames.length; i++){
            DbClass nextClass = (DbClass)classes.get(classNames[i]);
            if (nextClass == null){
                throw new DatabaseException(14,
                                            "A handle does not represent a valid class.  Invalid class: " +
                                             classNames[i]);
            }
            DSPropDesc[] propDescs = nextClass.propDescs;
            for ( int j = 0; j < propDescs.length; j++ ) {
                selectList.add(propDescs[j].getFullName());
            }
        }

        return expandAmbiguousSelectSet(selectList, classNames, classes, dropTextProps);
    }

    private static DSSelectSet expandAmbiguousSelectSet(DSSelectSet selectList,
                                                        DSHandle[] handles,
                                                        Map classes,
                                                        boolean dropTextProps){
        HashSet classNames = new HashSet();
        for(int i = 0; i < handles.length; i++){
            classNames.add(handles[i].getClassName());
        }
        return expandAmbiguousSelectSet(selectList,
                                        (String[])classNames.toArray(new String[classNames.size()]),
                                        classes,
                                        dropTextProps);
    }

    private static DSSelectSet expandAmbiguousSelectSet(DSSelectSet selectList,
                                                        ArrayList handles,
                                                        Map classes,
                                                        boolean dropTextProps){
        HashSet classNames = new HashSet();
        for(int i = 0; i < handles.size(); i++){
            classNames.add(((DSHandle)handles.get(i)).getClassName());
        }
        return expandAmbiguousSelectSet(selectList,
                                        (String[])classNames.toArray(new String[classNames.size()]),
                                        classes,
                                        dropTextProps);
    }

    // replaces each short name by the long names of the classes defining it
    private static DSSelectSet expandAmbiguousSelectSet(DSSelectSet selectList,
                                                        String[] classNames,
                                                        Map classes,
                                                        boolean dropTextProps){
        // Each short name becomes the full name on every listed class that defines it, so 'title'
        // defined on two classes becomes two entries. Long names pass through unchanged.
        DSSelectSet newSelectSet = new DSSelectSet();
        Iterator iter = selectList.iterator();
        while(iter.hasNext()){
            String nextName = (String)iter.next();
            if(nextName.indexOf(".") == -1){
                boolean foundIt = false;
                for(int i = 0; i < classNames.length; i++){
                    DbClass nextClass = (DbClass)classes.get(classNames[i]);
                    // Returning here drops every name not yet processed, including the current
                    // one.
                    if(nextClass == null){
                        // unknown class: stop expanding
                        return newSelectSet;
                    }
                    DSPropDesc[] propDescs = nextClass.propDescs;
                    for(int j = 0; j < propDescs.length; j++){
                        if(propDescs[j].getName().equals(nextName)){
                            newSelectSet.add(propDescs[j].getFullName());
                            foundIt = true;
                        }
                    }
                }
                if(!foundIt){
                    // keep the short name as it is
                    newSelectSet.add(nextName);
                }
            }
            else{
                newSelectSet.add(nextName);
            }
        }

        // Text properties are removed after expansion, so both short and long forms are covered.
        if(dropTextProps){
            dumpTextFields(newSelectSet, classes);
        }
        return newSelectSet;
    }

    // removes text properties from the select set
    private static DSSelectSet dumpTextFields(DSSelectSet newSelectSet,
                                              Map classes){
        boolean textPropFound = false;

        // restart the iteration after each removal
        do{
            // Removing from the set could invalidate an open iterator, so after each removal the
            // scan breaks out and starts again with a fresh iterator. n text properties take n+1
            // passes.
            textPropFound = false;
            Iterator iter = newSelectSet.iterator();
            while(iter.hasNext()){
                String propName = (String)iter.next();
                // A long name looks up its descriptor on its own class. The class must be in the
                // map and must define the property, since both are used without a null check.
                if(propName.indexOf(".") != -1){
                    String className = propName.substring(0, propName.indexOf("."));
                    String shortPropName = propName.substring(propName.indexOf(".")+1);
                    DbClass theClass = (DbClass)classes.get(className);
                    DSPropDesc[] propDescs = theClass.propDescs;
                    DSPropDesc propDesc = null;
                    for(int j = 0; j < propDescs.length; j++){
                        if(propDescs[j].getName().equals(shortPropName)){
                            propDesc = propDescs[j];
                            break;
                        }
                    }
                    // Type 11 is the type read through a Clob on Oracle elsewhere in this class;
                    // such names are removed.
                    if(propDesc.getType() == 11){
                        newSelectSet.remove(propName);
                        textPropFound = true;
                        break;
                    }
                }
                else{
                    // A short name is removed if any class in the map has a type 11 property with
                    // that name.
                    Iterator classIter = classes.keySet().iterator();
                    while(classIter.hasNext()){
                        String nextClassName = (String)classIter.next();
                        DbClass theClass = (DbClass)classes.get(nextClassName);
                        DSPropDesc[] propDescs = theClass.propDescs;
                        DSPropDesc propDesc = null;
                        for(int j = 0; j < propDescs.length; j++){
                            if(propDescs[j].getName().equals(propName)){
                                propDesc = propDescs[j];
                                break;
                            }
                        }
                        if(propDesc != null && propDesc.getType() == 11){
                            newSelectSet.remove(propName);
                            textPropFound = true;
                            break;
                        }
                    }
                }
                if(textPropFound){
                    break;
                }
            }
        }
        while(textPropFound);
        return newSelectSet;
    }

    /**
     * @return true if it finds a text field in a select set
     */
    public static boolean hasTextFields(DSSelectSet selectList,
                                        Map classes){
        // Uses the same type test as dumpTextFields but only reports whether a text property is
        // present, leaving the set unchanged.
        Iterator iter = selectList.iterator();
        while(iter.hasNext()){
            String propName = (String)iter.next();
            if(propName.indexOf(".") != -1){
                String className = propName.substring(0, propName.indexOf("."));
                String shortPropName = propName.substring(propName.indexOf(".")+1);
                DbClass theClass = (DbClass)classes.get(className);
                DSPropDesc[] propDescs = theClass.propDescs;
                DSPropDesc propDesc = null;
                for(int j = 0; j < propDescs.length; j++){
                    if(propDescs[j].getName().equals(shortPropName)){
                        propDesc = propDescs[j];
                        break;
                    }
                }
                if(propDesc.getType() == 11){
                    return true;
                }
            }
            else{
                Iterator classIter = classes.keySet().iterator();
                while(classIter.hasNext()){
                    String nextClassName = (String)classIter.next();
                    DbClass theClass = (DbClass)classes.get(nextClassName);
                    DSPropDesc[] propDescs = theClass.propDescs;
                    DSPropDesc propDesc = null;
                    for(int j = 0; j < propDescs.length; j++){
                        if(propDescs[j].getName().equals(propName)){
                            propDesc = propDescs[j];
                            break;
                        }
                    }
                    if(propDesc != null && propDesc.getType() == 11){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the selected properties of a property map, keyed by short name.
     * @param selectList the properties we care about this call
     * @param fullProps the properties to pick from, keyed by long or short name
     */
    public static Map extractSelected(DSSelectSet selectList, Map fullProps){
        // A long name is looked up under its full key first, then under its short name. For
        // example, 'A.x' against {x: 1} gives {x: 1}. Names found under neither key are left out
        // rather than mapped to null.
        HashMap props = new HashMap();
        String[] selectProps = selectList.toArray();
        for(int i = 0; i < selectProps.length; i++){
            String shortName = selectProps[i];
            if(shortName.indexOf(".") != -1){
                shortName = getShortName(shortName);
            }
            if(fullProps.containsKey(selectProps[i])){
                props.put(shortName, fullProps.get(selectProps[i]));
            }
            else if(fullProps.containsKey(shortName)){
                props.put(shortName, fullProps.get(shortName));
            }
        }
        return props;
    }

    /**
     * Adds the statements that mark the candidates deleted (deleteRestore 1)
     * or restored (deleteRestore 0) to batchStrings, in chunks of chunkSize.
     */
    public static void getMarkDeleteRestoreSQL(HashSet candidates,
                                               int deleteRestore,
                                               DSHandle caller,
                                               String providerName,
                                               int chunkSize,
                                               ArrayList batchStrings)
        throws DatabaseException{
        // batch order: object updates, modifiedBy deletes, modifiedBy inserts,
        // ACL and Link updates, isDeleted_table changes

        int count = candidates.size();

        // Sizes use ceiling division: 5 candidates with chunkSize 2 give (5+1)/2 = 3 update and
        // modifiedBy-delete statements, plus one insert per candidate.
        String[] updates = new String[(count + chunkSize - 1) / chunkSize];
        String[] modbyDels = new String[(count + chunkSize - 1) / chunkSize];
        String[] inserts = new String[count];
        ArrayList delTables = new ArrayList();
        ArrayList deletedBitUpdates = new ArrayList();
        int chunkNumber = 0;
        int itemNumber = 0;
        // Chunk statements are built when itemNumber reaches a chunk boundary, before the handle
        // at that position is taken. appendHandleList slices the same set by position, which lines
        // up with this iterator only because an unmodified HashSet gives the same order to toArray
        // and iterator. candidates must not change during the call.
        Iterator candidatesIter = candidates.iterator();
        while(candidatesIter.hasNext()) {
            if (itemNumber % chunkSize == 0) {
                // Marks the chunk's objects and stamps their modified date with the current time.
                StringBuffer update = new StringBuffer("UPDATE DSObject_table SET Object_isDeleted = " + deleteRestore + ", Object_modified_date = " + Utils.prepDateValue(new Date(), providerName) + " WHERE ");
                appendHandleList(update, candidates, itemNumber, chunkSize, "handle_class", "handle_index");
                updates[chunkNumber] = update.toString();

                // Link rows carry copies of the delete flag for both ends, and ACL rows carry one
                // for the object, so all three are updated with the object.
                update = new StringBuffer("UPDATE Link_table SET source_isDeleted = ");
                update.append(deleteRestore);
                update.append(" WHERE ");
                appendHandleList(update, candidates, itemNumber, chunkSize, "source_class", "source_index");
                deletedBitUpdates.add(update.toString());

                update = new StringBuffer("UPDATE Link_table SET destination_isDeleted = ");
                update.append(deleteRestore);
                update.append(" WHERE ");
                appendHandleList(update, candidates, itemNumber, chunkSize, "destination_class", "destination_index");
                deletedBitUpdates.add(update.toString());

                update = new StringBuffer("UPDATE ACL_table SET Object_isDeleted = ");
                update.append(deleteRestore);
                update.append(" WHERE ");
                appendHandleList(update, candidates, itemNumber, chunkSize, "handle_class", "handle_index");
                deletedBitUpdates.add(update.toString());

                // The existing modifiedBy links of these objects are queued for deletion before
                // one new link per object is inserted, so each object ends with a single
                // modifiedBy link to caller.
                StringBuffer modbyDel = new StringBuffer("DELETE FROM Link_table WHERE linkType = '" + LinkIDMapper.fromLinkName("modifiedBy") + "' AND ( ");
                appendHandleList(modbyDel, candidates, itemNumber, chunkSize, "source_class", "source_index");
                modbyDel.append(")");
                modbyDels[chunkNumber] = modbyDel.toString();
                // On restore, isDeleted_table rows are removed by id for each chunk.
                // reallyAppendHandleIDList writes ids even on postgresql.
                if(deleteRestore == 0){
                    StringBuffer isDeletedDelete = new StringBuffer("DELETE FROM isDeleted_table WHERE ");
                    reallyAppendHandleIDList(isDeletedDelete, candidates, itemNumber, chunkSize, "handle_id");
                    delTables.add(isDeletedDelete.toString());
                }
                chunkNumber++;
            }

            DSHandle h = (DSHandle)candidatesIter.next();
            long hIndex = h.getIndex();
            int hClass = ClassIDMapper.fromClassName(h.getClassName());

            StringBuffer insert = new StringBuffer("INSERT INTO Link_table (source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted) VALUES ( ");
            insert.append(hClass + ", " + hIndex + ", ");
            insert.append(HandleHelper.idFromHandle(h));
            insert.append(",");
            insert.append(deleteRestore);
            insert.append(", '");
            insert.append(LinkIDMapper.fromLinkName("modifiedBy") + "', ");
            insert.append(ClassIDMapper.fromClassName(caller.getClassName()) + ", " + caller.getIndex());
            insert.append(",");
            insert.append(HandleHelper.idFromHandle(caller));
            insert.append(",0 ) ");
            inserts[itemNumber] = insert.toString();

            itemNumber++;

            // On delete, each object gets its own isDeleted_table insert.
            if(deleteRestore == 1){
                delTables.add("INSERT INTO isDeleted_table VALUES( " + HandleHelper.idFromHandle(h) + " )");
            }

        }

        try {
            // Statements are appended group by group in the order listed at the top, not
            // interleaved per chunk.
            for(int i = 0; i < updates.length; i++){
                if(logger.isDebugEnabled()){
                    logger.debug("(delete/restore) Batch for update: " + updates[i].toString());
                }
                batchStrings.add(updates[i].toString());
            }

            for(int i = 0; i < modbyDels.length; i++){
                if(logger.isDebugEnabled()){
                    logger.debug("(delete/restore) Batch for modified_date delete: " + modbyDels[i].toString());
                }
                batchStrings.add(modbyDels[i].toString());
            }

            for(int i = 0; i < inserts.length; i++){
                if(logger.isDebugEnabled()){
                    logger.debug("(delete/restore) Batch for modified_date insert: " + inserts[i]);
                }
                batchStrings.add(inserts[i]);
            }

            for(int i = 0; i < deletedBitUpdates.size(); i++){
                if(logger.isDebugEnabled()){
                    logger.debug("(delete/restore) Batch for ACL/Link update: " + deletedBitUpdates.get(i));
                }
                batchStrings.add(deletedBitUpdates.get(i));
            }

            for(int i = 0; i < delTables.size(); i++){
                if(logger.isDebugEnabled()){
                    logger.debug("(delete/restore) Batch for isDeleted_table: " + delTables.get(i));
                }
                batchStrings.add(delTables.get(i));
            }

        }
        catch (Exception e){
            logger.error("Got this exception making the delete/restore batch: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500,
                                        "getMarkDeleteRestoreSQL",e);
        }
    }

    /**
     * Adds the statements replacing the modifiedBy link of h with one to caller.
     * @param h the handle whose modifiedBy link is replaced
     * @param caller the new modifier
     * @param providerName the particular vendor database in use
     */
    public static void getModifiedByOnlySQL(DSHandle h,
                                            DSHandle caller,
                                            String providerName,
                                            ArrayList batchStrings)
        throws DatabaseException{

        // The delete is queued before the insert, so h ends with one modifiedBy link pointing at
        // caller.
        String modbyDel = getModifiedDeleteSQL(h);
        String modbyInsert = getModifiedInsertSQL(h, caller);
        batchStrings.add(modbyDel);
        batchStrings.add(modbyInsert);
    }

    /**
     * Adds one INSERT per destination creating a link from the source.
     * @param source The source of the link to make in the DB
     * @param linkType the link type to make
     * @param dests the destinations, which can be of differing classes
     * @param batchStrings the list the SQL strings are added to
     **/
    public static void makeAddLinkBatches(DSHandle source,
                                          String linkType,
                                          DSHandle[] dests,
                                          ArrayList batchStrings)
        throws DatabaseException {
        try {
            // One INSERT per destination, with both delete flags 0 and ids derived by
            // HandleHelper; the link type is written as the quoted id from LinkIDMapper.
            for(int i = 0; i < dests.length; i++){
                StringBuffer batch = new StringBuffer("INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted )");
                batch.append("VALUES( ");
                batch.append(ClassIDMapper.fromClassName(source.getClassName()));
                batch.append(", ");
                batch.append(source.getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(source));
                batch.append(",0, '");
                batch.append(LinkIDMapper.fromLinkName(linkType));
                batch.append("', ");
                batch.append(ClassIDMapper.fromClassName(dests[i].getClassName()));
                batch.append(", ");
                batch.append(dests[i].getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(dests[i]));
                batch.append(",0)");
                if(logger.isDebugEnabled()){
                    logger.debug("Next makeAddLinkBatches batch: " + batch.toString());
                }
                batchStrings.add(batch.toString());
            }
        }
        catch (Exception e){
            logger.error("Got this exception making the destination batches: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500,
                                        "makeAddLinkBatches",e);
        }
    }

    /**
     * Adds one INSERT per source creating a link to the destination.
     * @param sources the sources of the links
     * @param linkType the link type to make
     * @param dest the single destination to which the sources get linked
     * @param batchStrings the list the SQL strings are added to
     **/
    public static void makeAddLinkBatches(DSHandle[] sources,
                                          String linkType,
                                          DSHandle dest,
                                          ArrayList batchStrings)
        throws DatabaseException {
        try {
            for(int i = 0; i < sources.length; i++){
                StringBuffer batch = new StringBuffer("INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted )");
                batch.append("VALUES( ");
                batch.append(ClassIDMapper.fromClassName(sources[i].getClassName()));
                batch.append(", ");
                batch.append(sources[i].getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(sources[i]));
                batch.append(",0, '");
                batch.append(LinkIDMapper.fromLinkName(linkType));
                batch.append("', ");
                batch.append(ClassIDMapper.fromClassName(dest.getClassName()));
                batch.append(", ");
                batch.append(dest.getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(dest));
                batch.append(",0)");
                if(logger.isDebugEnabled()){
                    logger.debug("Next makeAddLinkBatches 2 batch: " + batch.toString());
                }
                batchStrings.add(batch.toString());
            }
        }
        catch (Exception e){
            logger.error("Got this exception making the #2 add link batches: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500,
                                        "makeAddLinkBatches 2 ",e);
        }
    }

    /**
     * Adds a DELETE removing the links of the type from the source,
     * limited to the given destinations if dests is not null.
     * @param source The source of the link to delete in the DB
     * @param linkType the link type of the links to delete
     * @param dests If it's not null, then only links to these destinations are deleted
     * @param batchStrings the list the SQL string is added to
     **/
    public static void makeRemoveLinkBatches(DSHandle source,
                                             String linkType,
                                             DSHandle[] dests,
                                             ArrayList batchStrings)
        throws DatabaseException {
        try {
            // Builds a single DELETE that covers all the given destinations, rather than one
            // statement per link.
            StringBuffer updateBuffer = new StringBuffer();
            updateBuffer.append("DELETE FROM Link_table ");
            updateBuffer.append("WHERE linkType = ");
            updateBuffer.append(LinkIDMapper.fromLinkName(linkType));
            updateBuffer.append(" AND source_index = ");
            updateBuffer.append(source.getIndex());
            updateBuffer.append(" AND source_class = ");
            updateBuffer.append(ClassIDMapper.fromClassName(source.getClassName()));

            if(dests != null){
                updateBuffer.append(" AND ( ");
                appendHandleList(updateBuffer, dests, 0, dests.length, "destination_class", "destination_index");
                updateBuffer.append(" )");
            }
            if(logger.isDebugEnabled()){
                logger.debug("Here's the makeRemoveLinkBatches update string: " +
                              updateBuffer.toString());
            }
            batchStrings.add(updateBuffer.toString());
        }
        catch(Exception e){
            logger.error("Got this exception making the remove destination batches: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500,
                                        "makeRemoveLinkBatches",e);
        }
    }

    /**
     * Adds a DELETE removing the links of the type from the sources,
     * limited to the given destination if dest is not null.
     * @param sources the sources of the links to delete
     * @param linkType the link type of the links to delete
     * @param dest If not null, then only links to that destination are deleted
     * @param batchStrings the list the SQL string is added to
     **/
    public static void makeRemoveLinkBatches(DSHandle[] sources,
                                             String linkType,
                                             DSHandle dest,
                                             ArrayList batchStrings)
        throws DatabaseException {
        try {
            StringBuffer updateBuffer = new StringBuffer();
            updateBuffer.append("DELETE FROM Link_table ");
            updateBuffer.append("WHERE linkType = ");
            updateBuffer.append(LinkIDMapper.fromLinkName(linkType));

            if(dest != null){
                updateBuffer.append(" AND destination_index = ");
                updateBuffer.append(dest.getIndex());
                updateBuffer.append(" AND destination_class = ");
                updateBuffer.append(ClassIDMapper.fromClassName(dest.getClassName()));
            }
            // The sources list is always written; a null dest only removes the destination filter.
            updateBuffer.append(" AND ( ");
            appendHandleList(updateBuffer, sources, 0, sources.length, "source_class", "source_index");
            updateBuffer.append(" )");

            if(logger.isDebugEnabled()){
                logger.debug("Here's the makeRemoveLinkBatches 2 update string: " +
                              updateBuffer.toString());
            }
            batchStrings.add(updateBuffer.toString());
        }
        catch(Exception e){
            logger.error("Got this exception making the #2 remove link batches: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500,
                                        "makeRemoveLinkBatches 2 ",e);
        }
    }


    // adds the statements that set the modified date and the modifiedBy link
    public static void addModifiedBatch(DSHandle h,
                                        DSHandle caller,
                                        String providerName,
                                        ArrayList batchStrings)
        throws DatabaseException{
        // Three statements are queued in order: the date update, the delete of old modifiedBy
        // links, and the insert of the new one.
        StringBuffer dateBatch = new StringBuffer("UPDATE DSObject_table SET Object_modified_date = ");
        dateBatch.append(Utils.prepDateValue(new Date(), providerName));
        dateBatch.append(" WHERE ( handle_index = " + h.getIndex());
        dateBatch.append(" AND handle_class = " + ClassIDMapper.fromClassName(h.getClassName()));
        dateBatch.append(" ) ");

        String modbyDel = getModifiedDeleteSQL(h);
        String modbyInsert = getModifiedInsertSQL(h, caller);

        try {
            if(logger.isDebugEnabled()){
                logger.debug("Update batch for modified_date: " + dateBatch.toString());
            }
            if(logger.isDebugEnabled()){
                logger.debug("Delete batch for modified_date: " + modbyDel.toString());
            }
            if(logger.isDebugEnabled()){
                logger.debug("Insert batch for modified_date: " + modbyInsert.toString());
            }
            batchStrings.add(dateBatch.toString());
            batchStrings.add(modbyDel);
            batchStrings.add(modbyInsert);
        }
        catch (Exception e){
            logger.error("Got this exception making the modified batches: " +
                          e.getClass().getName() +
                          " with this message: " +
                          e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1500,
                                        "add modify batches",e);
        }
    }

    /**
     * Builds the DELETE of every modifiedBy link whose source is h.
     */
    public static String getModifiedDeleteSQL(DSHandle h)
        throws DatabaseException{

         StringBuffer modbyDel = new StringBuffer("DELETE FROM Link_table WHERE linkType = " + LinkIDMapper.fromLinkName("modifiedBy") + " AND ");
         modbyDel.append("( source_index = " + h.getIndex());
         modbyDel.append(" AND source_class = " + ClassIDMapper.fromClassName(h.getClassName()) + " ) ");
         if(logger.isDebugEnabled()){
             logger.debug("Batch for delete modifiedBy: " + modbyDel.toString());
         }
         return modbyDel.toString();
    }

    /**
     * Builds the INSERT of a modifiedBy link from h to caller, with both delete flags 0 and ids
     * from HandleHelper.
     */
    public static String getModifiedInsertSQL(DSHandle h,
                                              DSHandle caller)
        throws DatabaseException{
         // Modified by insert
         StringBuffer modByInsert = new StringBuffer("INSERT INTO Link_table(source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted) VALUES ( ");
         modByInsert.append(ClassIDMapper.fromClassName(h.getClassName()) + ", " + h.getIndex());
         modByInsert.append(",");
         modByInsert.append(HandleHelper.idFromHandle(h));
         modByInsert.append(",0, '" + LinkIDMapper.fromLinkName("modifiedBy") + "', ");
         modByInsert.append(ClassIDMapper.fromClassName(caller.getClassName()) + ", " + caller.getIndex());
         modByInsert.append(",");
         modByInsert.append(HandleHelper.idFromHandle(caller));
         modByInsert.append(",0) ");
         logger.debug("Batch for insert modifiedBy: " + modByInsert.toString());
         return modByInsert.toString();
    }

    // retries getBulkACL on query errors, up to 10 attempts
    public static Map retryableGetBulkACL(HashSet candidates,
                                          int chunkSize,
                                          Statement s )
        throws DatabaseException{
        // Ten failures with code 1500 mean nine pauses of 500 ms, after which the tenth error is
        // rethrown. Other codes are rethrown at once.
        int tries = 10;

        while(true){
            try{
                return getBulkACL(candidates, chunkSize, s);
            }
            catch(DatabaseException e){
                if(e.getErrorCode() == 1500){
                    if(--tries == 0){
                        throw(e);
                    }
                    logger.error("Utils.retryableGetBulkACL: RETRYING!!!! Attempt #" + tries);
                    try{
                        // An interrupt during the pause is swallowed, and the next attempt starts
                        // immediately.
                        Thread.currentThread();
                        Thread.sleep(500);
                    }
                    catch(InterruptedException ie){}
                }
                else{
                    throw(e);
                }
            }
        }
    }

    /**
     * Returns a map from each candidate handle to the list of its ACL entries.
     */
    public static Map getBulkACL(HashSet candidates,
                                 int chunkSize,
                                 Statement s)
        throws DatabaseException{
        Map finalList = new HashMap();
        ResultSet rs = null;
        try{
            // Chunks slice the set by position through appendHandleIDList; since the set is not
            // changed, the slices never overlap.
            for(int i = 0; i < candidates.size(); i += chunkSize){

                StringBuffer buf = new StringBuffer(" SELECT /* getBulkACL */ " + propertyBean.sqlHint("getBulkACL") + " handle_id, user_group_class, user_group_index, searcher,reader,writer,manager FROM ACL_table WHERE ");
                appendHandleIDList(buf, candidates, i, chunkSize, "handle_id");
                if(logger.isDebugEnabled()){
                    logger.debug("Here's the getBulkACL query: " + buf.toString());
                }
                rs = retryableExecuteQuery(s, buf.toString());

                while(rs.next()){
                    long handle_id = rs.getLong("handle_id");
                    // Handles are rebuilt from handle_id, and only the four bits are read;
                    // customPermissions is not included here, unlike getFourBits.
                    DSHandle nextHandle = HandleHelper.handleFromID(handle_id);
                    int user_group_class = rs.getInt("user_group_class");
                    int user_group_index = rs.getInt("user_group_index");
                    DSHandle principalHandle = new DSHandle(ClassIDMapper.toClassName(user_group_class), user_group_index);
                    int permissions = (rs.getInt("searcher") == 1 ? 8 : 0);
                    permissions |= (rs.getInt("reader") == 1 ? 4 : 0);
                    permissions |= (rs.getInt("writer") == 1 ? 2 : 0);
                    permissions |= (rs.getInt("manager") == 1 ? 1 : 0);
                    DSAclEntry aclEntry = new DSAclEntry(principalHandle, permissions);
                    // Entries accumulate per handle in row order. Candidates with no ACL rows get
                    // no map entry at all.
                    ArrayList goingList = (ArrayList)finalList.get(nextHandle);
                    if(goingList == null){
                        goingList = new ArrayList();
                        goingList.add(aclEntry);
                        finalList.put(nextHandle, goingList);
                    }
                    else{
                        goingList.add(aclEntry);
                    }
                }
                rs.close();
                rs = null;
            }
            return finalList;
        }
        catch(SQLException e){
            logger.error("Utils.getBulkACL: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
            // SQL failures become code 1500, which is the code retryableGetBulkACL retries on.
            throw new DatabaseException(1500, e);
        }
        finally{
            try{
                if( rs != null )
                    rs.close();
            }
            catch(SQLException sqle){}
        }
    }

    /**
     * Writes the whole array as one condition.
     */
    public static void appendHandleList(StringBuffer queryBuffer,
                                        DSHandle[] handleList,
                                        String classColumnName,
                                        String indexColumnName)
        throws DatabaseException{
        appendHandleList(queryBuffer, handleList, 0, handleList.length, classColumnName, indexColumnName);
    }

    /**
     * Converts the collection to an array on each call, so slicing by startIndex across calls
     * relies on the collection keeping a stable order.
     */
    public static int appendHandleList(StringBuffer queryBuffer,
                                      AbstractCollection handles,
                                      int startIndex,
                                      int thisMany,
                                      String classColumnName,
                                      String indexColumnName)
        throws DatabaseException{
        return appendHandleList(queryBuffer,
                                (DSHandle[])handles.toArray(new DSHandle[handles.size()]),
                                startIndex,
                                thisMany,
                                classColumnName,
                                indexColumnName);
    }



    /**
     * Appends a condition matching the handles from startIndex, at most
     * thisMany of them. Uses per-class IN lists when thisMany reaches the
     * handle list threshold (at most 999 on Oracle), otherwise ORed pairs.
     * @return the number of handles appended
     */
    public static int appendHandleList(StringBuffer queryBuffer,
                                       DSHandle[] handleList,
                                       int startIndex,
                                       int thisMany,
                                       String classColumnName,
                                       String indexColumnName)
        throws DatabaseException{
        int didThisMany = 0;

        // Example with threshold 3 and handles A:1, A:2, B:5: thisMany 3 gives ' ( cc = idA AND ic
        // IN ( 1,2 ) )  OR  ( cc = idB AND ic IN ( 5 ) ) ', while thisMany 2 gives ORed '( ic = 1
        // AND cc = idA )' pairs. The test uses the requested thisMany, not the count remaining,
        // and Oracle falls back to pairs above 999.
        int useInWithThisMany = propertyBean.getHandleListThreshold();
        if(thisMany >= useInWithThisMany && ! ( providerName.equals("Oracle") && thisMany > 999 ) ) {
            // Classes are visited in the key order of ClassIDMapper's map. Handles whose class is
            // not in that map are neither written nor counted.
            Iterator classIter = ClassIDMapper.getClassIDMap().keySet().iterator();
            boolean didAClass = false;
            while(classIter.hasNext()){
                String nextClassName = (String)classIter.next();
                boolean gotOne = false;
                boolean didAnIndex = false;

                // one IN list for the handles of this class
                int limit = startIndex + thisMany > handleList.length ? handleList.length : startIndex + thisMany;
                // limit clamps the slice to the end of the array; for example, startIndex 200 and
                // thisMany 100 over 250 handles cover 200 to 249.
                for(int i = startIndex; i < limit; i++){
                    if(handleList[i].getClassName().equals(nextClassName)){
                        if(!gotOne){
                            if(didAClass){
                                queryBuffer.append(" OR ");
                            }
                            queryBuffer.append(" ( ");
                            queryBuffer.append(classColumnName);

                            queryBuffer.append(" = ");
                            queryBuffer.append(ClassIDMapper.fromClassName(nextClassName));
                            queryBuffer.append(" AND ");

                            queryBuffer.append(indexColumnName);
                            queryBuffer.append(" IN ( ");
                            gotOne = true;
                        }

                        if(didAnIndex){
                            queryBuffer.append(",");
                        }
                        queryBuffer.append(handleList[i].getIndex());

                        // didThisMany counts handles actually written, which callers use to skip
                        // conditions that would be empty.
                        didThisMany++;
                        didAnIndex = true;
                        didAClass = true;
                    }
                }
                if(gotOne){
                    queryBuffer.append(" ) ) ");
                }
            }
        }
        else{
            // The ORed form writes the index before the class in each pair and covers every handle
            // in the slice, whatever its class.
            boolean didOne = false;

            int limit = startIndex + thisMany > handleList.length ? handleList.length : startIndex + thisMany;
            for(int i = startIndex; i < limit; i++){
                if(didOne){
                    queryBuffer.append(" OR ");
                }
                queryBuffer.append(" ( ");

                queryBuffer.append(indexColumnName);
                queryBuffer.append(" = ");
                queryBuffer.append(handleList[i].getIndex());

                queryBuffer.append(" AND ");

                queryBuffer.append(classColumnName);
                queryBuffer.append(" = ");
                queryBuffer.append(ClassIDMapper.fromClassName(handleList[i].getClassName()));
                queryBuffer.append(" ) ");

                didThisMany++;
                didOne = true;
            }
        }
        return didThisMany;
    }

    public static int appendHandleIDList(StringBuffer queryBuffer,
                                         AbstractCollection handleList,
                                         int startIndex,
                                         int thisMany,
                                         String columnName)
        throws DatabaseException{
        DSHandle[] handles = (DSHandle[])handleList.toArray(new DSHandle[handleList.size()]);

        return appendHandleIDList(queryBuffer, handles, startIndex, thisMany, columnName);
    }


    public static int appendHandleIDList(StringBuffer queryBuffer,
                                         DSHandle[] handleList,
                                         int startIndex,
                                         int thisMany,
                                         String columnName)
        throws DatabaseException{

        // postgresql without handle ids matches on class and index columns instead
        if(providerName.equals("postgresql") && !propertyBean.postgresUseHandleID()){
            // Only four id column names have class/index equivalents; any other name raises an
            // error in this mode.
            String classColumnName = null;
            String indexColumnName = null;
            if(columnName.equals("handle_id")){
                classColumnName = "handle_class";
                indexColumnName = "handle_index";
            }
            else if(columnName.equals("DSObject_table.handle_id")){
                classColumnName = "DSObject_table.handle_class";
                indexColumnName = "DSObject_table.handle_index";
            }
            else if(columnName.equals("source_id")){
                classColumnName = "source_class";
                indexColumnName = "source_index";
            }
            else if(columnName.equals("destination_id")){
                classColumnName = "destination_class";
                indexColumnName = "destination_index";
            }
            else{
                classColumnName =  null;
                indexColumnName =  null;
            }
            if(classColumnName == null || indexColumnName == null){
                throw new DatabaseException("Illegal column name passed to appendHandleIDList for postgres: " + columnName);
            }
            return appendHandleList(queryBuffer,
                                    handleList,
                                    startIndex,
                                    thisMany,
                                    classColumnName,
                                    indexColumnName);
        }
        else{
            return reallyAppendHandleIDList(queryBuffer, handleList, startIndex, thisMany, columnName);
        }
    }

    private static int reallyAppendHandleIDList(StringBuffer queryBuffer,
                                                AbstractCollection handleList,
                                                int startIndex,
                                                int thisMany,
                                                String columnName)
        throws DatabaseException{
        DSHandle[] handles = (DSHandle[])handleList.toArray(new DSHandle[handleList.size()]);

        return reallyAppendHandleIDList(queryBuffer, handles, startIndex, thisMany, columnName);
    }


    private static int reallyAppendHandleIDList(StringBuffer queryBuffer,
                                                DSHandle[] handleList,
                                                int startIndex,
                                                int thisMany,
                                                String columnName)
        throws DatabaseException{
        int didThisMany = 0;

        int useInWithThisMany = propertyBean.getHandleListThreshold();
        int limit = startIndex + thisMany > handleList.length ? handleList.length : startIndex + thisMany;
        // Same threshold rule as appendHandleList: 'col IN ( id1,id2 ) ' for long lists, otherwise
        // 'col = id1 OR col = id2' with no surrounding parentheses, so callers wrap it before
        // combining with AND.
        if(thisMany >= useInWithThisMany && !(providerName.equals("Oracle") && thisMany > 999) ) {
            queryBuffer.append(columnName);
            queryBuffer.append(" IN ( ");
            boolean didOne = false;
            for(int i = startIndex; i < limit; i++){
                if(didOne){
                    queryBuffer.append(",");
                }

                queryBuffer.append(HandleHelper.idFromHandle(handleList[i]));
                didThisMany++;
                didOne = true;
            }
            queryBuffer.append(" ) ");
        }
        else{
            boolean didOne = false;
            for(int i = startIndex; i < limit; i++){

                if(didOne){
                    queryBuffer.append(" OR ");
                }

                queryBuffer.append(columnName);
                queryBuffer.append(" = ");
                queryBuffer.append(HandleHelper.idFromHandle(handleList[i]));
                didThisMany++;
                didOne = true;
            }
        }
        return didThisMany;
    }


    // on Microsoft databases failed queries are retried, up to 10 attempts
    private static ResultSet retryableExecuteQuery(Statement s, String queryString)
        throws SQLException{
        // On SQL Server or MSDE a failing query is tried up to ten times, with 500 ms pauses. On
        // other databases the first SQLException is logged and rethrown.
        int tries = 10;
        while(true){
            try{
                return s.executeQuery(queryString);
            }
            catch(SQLException e){
                if(--tries == 0 || !isMicrosoft()){
                    logger.error("Utils.retryableExecuteQuery giving up with this exception :" +
                                 e.getClass().getName() +
                                 " with this message: " +
                                 e.getMessage() +
                                 " on this query: " +
                                 queryString);
                    throw(e);
                }
                else{
                    if(logger.isDebugEnabled()){
                        logger.debug("Utils.retryableExecuteQuery: RETRYING!!!!!.  Retry #" + tries +  ".  Here's the query: " + queryString);
                    }
                    try{
                        Thread.currentThread();
                        Thread.sleep(500);
                    }
                    catch(InterruptedException ie){}
                }
            }
        }
    }

    /**
     * Requires providerName to be set; compares it exactly with SQLServer and MSDE.
     */
    public static boolean isMicrosoft(){
        return providerName.equals("SQLServer") || providerName.equals("MSDE");
    }

    public static String getInstancesColumnName(int type)
        throws DSException{
        // Maps a type code to the DSProp_table column that holds its values; types 1 and 3 share
        // intBoolVal, and unknown codes raise 1511.
        switch(type){

          case 1:
          case 3:
            return "intBoolVal";
          case 2:
            return "floatVal";
          case 4:
            return "dateVal";
          case 10:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 20:
            return "stringVal";
          case 11:
            return "textVal";
          default:
            throw new DSException(  1511, "BAD INSTANCE PROPERTY TYPE" + type);
        }
    }

    /**
     * Returns 1 for a single-valued property whatever the value, null included. For multivalued
     * ones it returns the array length, or 0 for null or unknown types. The value must be the
     * array type matching the type code, such as Integer[] for type 1, or the cast fails.
     */
    public static int getMVValueCount(DSPropDesc propDesc, Object value){
        if(!propDesc.isMultiValued()){
            return 1;
        }
        switch(propDesc.getType()) {
          case 1:{
              if(value == null){
                  return 0;
              }
              return ((Integer[])value).length;
          }
          case 2:{
              if(value == null){
                  return 0;
              }
              return ((Float[])value).length;
          }
          case 3:{
              if(value == null){
                  return 0;
              }
              return ((Boolean[])value).length;
          }
          case 4:{
              if(value == null){
                  return 0;
              }
              return ((Date[])value).length;
          }
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 20:{
              if(value == null){
                  return 0;
              }
              return ((String[])value).length;
          }
          default:
            return 0;
        }
    }

    // returns the n-th value of a multivalued property, or the value itself otherwise
    private static Object getNthMVValue(DSPropDesc propDesc, Object value, int n){
        // n must lie within the array; prepValueForSQL calls this only after the count is
        // positive.
        if(!propDesc.isMultiValued()){
            return value;
        }
        switch(propDesc.getType()) {
          case 1:{
              return ((Integer[])value)[n];
          }
          case 2:{
              return ((Float[])value)[n];
          }
          case 3:{
              return ((Boolean[])value)[n];
          }
          case 4:{
              return ((Date[])value)[n];
          }
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 20:{
              return ((String[])value)[n];
          }
          default:
            return null;
        }
    }
}
