/*
 * Reads, writes and deletes rows of preferences_table, where each row is keyed by application name
 * and preference name and scoped by an optional class and classType or an optional object
 * instance, and by user_id (NULL for a public value, the caller's principal id for a private one).
 * Every method checks its arguments, calls parent.getRealConnection(), builds SQL text, runs it on
 * a statement from parent and releases the statement in a finally block. The lookups embed values
 * as quoted literals, and setPreference binds them to prepared statements and updates a row before
 * falling back to an insert. The three precedence lookups order their candidate rows so that the
 * most specific one comes first, and the object lookup adds a walk up the object's ancestors. All
 * methods share the lazily set preference-name operator.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * contains all methods for accessing or changing preferences
 */
public class PreferencesImpl {

    DbCImpl parent = null;

    /**
     * Goes between preferenceName and the quoted name in every statement. The first method called
     * sets it from the provider name, and every later call on this instance reuses it. On
     * PostgreSQL ~~* is a case-insensitive LIKE, so names match in any case and % or _ act as
     * wildcards; on other providers it is exact equality.
     */
    String prefNameCompareOp = null;


    // doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String sqlQuote( String value )
    {
        // A null value comes back as null; otherwise, for example, O'Brien becomes O''Brien, which
        // the database reads back as O'Brien inside '...'.
        return (value == null ? null : value.replace( "'", "''" ));
    }


    /**
     * Finds the single value whose scope matches the arguments exactly: each scope column either
     * equals the given value or must be NULL, so a class-level call never sees instance rows or
     * private rows. Returns null when nothing matches. Application and preference names are
     * required, class and instance are mutually exclusive, and a classType needs a non-null
     * className.
     */
    public String getPreference( String applicationName, String prefName, String className, String classType, String instanceHandle, boolean wantPrivate, DbMembership caller, DbCImpl parent ) throws KVException   
    {
        String result = null;
        // check inputs
        if ( (applicationName == null) || (applicationName.length() == 0) || (prefName == null) || (prefName.length() == 0) )
            throw new KVException( 6, "getPreference: missing application name and/or preference name" );
        if ( ((className != null) && (className.length() > 0)) && ((instanceHandle != null) && (instanceHandle.length() > 0)) )
            throw new KVException( 6, "getPreference: must be either class OR instance preference, not both" );
        if ( (className == null) && (classType != null) && (classType.length() > 0) )
            throw new KVException( 6, "getPreference: empty class with non-empty classType is not supported" );
        // determine the comparison operator
        if (prefNameCompareOp == null)
            prefNameCompareOp = (DbCImpl.b.getProviderName().equals( "postgresql" ) ? "~~*" : "=");
        // The returned Connection is not kept; this call comes before parent.getStatement() in
        // every method of this class.
        parent.getRealConnection();
        ResultSet resultSet = null;
        Statement stmt = null;
        StringBuilder query = new StringBuilder( "SELECT /* getPreference */ preferenceValue FROM preferences_table WHERE " );
        // For example, app crm and pref color on PostgreSQL give applicationName = 'crm' AND
        // preferenceName ~~* 'color'.
        query.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' AND preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "'" );
        query.append( " AND className " );
        if ( (className != null) && (className.length() > 0) ) {
          query.append( "= '" ).append( sqlQuote( className ) ).append( "'" );
        } else {
          query.append( "IS NULL" );
        }
        query.append( " AND classType " );
        if ( (classType != null) && (classType.length() > 0) ) {
          query.append( "= '" ).append( sqlQuote( classType ) ).append( "'" );
        } else {
          query.append( "IS NULL" );
        }
        query.append( " AND instance_id " );
        if ( (instanceHandle != null) && (instanceHandle.length() > 0) ) {
          // An instance is matched by the numeric id that KVHandleHelper.idFromHandleString takes
          // from the handle, and the id is appended without quotes.
          query.append( "= " ).append( KVHandleHelper.idFromHandleString( instanceHandle ) );
        } else {
          query.append( "IS NULL" );
        }
        // A private lookup matches only the caller's row and a public one only user_id IS NULL;
        // neither falls back to the other.
        query.append( " AND user_id " ).append( ( wantPrivate ? "= " + KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) : "IS NULL" ) );
        if (DbCImpl.logger.isDebugEnabled())
          DbCImpl.logger.debug( "getPreference: here's the query: " + query.toString() );
        try {
          // Note: the query is set up in such a way that we can only get one row back
          stmt = parent.getStatement();
          resultSet = stmt.executeQuery( query.toString() );
          // Loops instead of reading one row so that a second match is caught and reported as
          // error 1020, with the full scope in the message.
          while (resultSet.next()) {
              if (result != null) {
                  String theRest = ( className == null ? "" : ", class=" + className )
                                 + ( classType == null ? "" : ", classType=" + classType )
                                 + ( instanceHandle == null ? "" : ", instance=" + instanceHandle )
                                 + ( wantPrivate ? " private" : " public" );
                  throw new KVException( 1020, "getPreference got more than one result for " +
                                "app=" + applicationName + ", pref=" + prefName + theRest );
              }
              result = resultSet.getString( "preferenceValue" );
          }
        } catch ( SQLException sqle ) {
            DbCImpl.logger.error( "Got this exception in getPreference: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            sqle.printStackTrace();
            // After logging, the SQLException is wrapped as KVException 1020, and the finally
            // block still closes the result set and the statement.
            throw new KVException( 1020, sqle );
        } finally {
          if (resultSet != null)
            try { resultSet.close(); } catch ( SQLException ce ) {}
          parent.closeStatement( stmt );   
        }
        return result;
    }


    /**
     * Resolves a site-wide value, meaning one with no class and no instance, and prefers the
     * caller's private row over the public one. Returns null if neither exists. classType is not
     * part of the filter.
     */
    public String getSitePreferenceByPrecedence( String applicationName, String prefName, DbMembership caller, DbCImpl parent ) throws KVException   
    {
        String result = null;
        // check inputs
        if ( (applicationName == null) || (applicationName.length() == 0) || (prefName == null) || (prefName.length() == 0) )
            throw new KVException( 6, "getSitePreferenceByPrecedence: missing application and/or preference name" );
        // determine the comparison operator
        if (prefNameCompareOp == null)
            prefNameCompareOp = (DbCImpl.b.getProviderName().equals( "postgresql" ) ? "~~*" : "=");
        parent.getRealConnection();
        ResultSet resultSet = null;
        Statement stmt = null;
        StringBuilder query = new StringBuilder( "SELECT /* getSitePreferenceByPrecedence */ applicationName, user_id, preferenceValue FROM preferences_table WHERE " );
        query.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' AND preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "'" );
        query.append( " AND className IS NULL AND instance_id IS NULL" );
        // When the caller has no principal handle this filter is left out, so rows with any
        // user_id qualify.
        if ( caller.getPrincipalHandle() != null)
            query.append( " AND ( user_id IS NULL OR user_id = " ).append( KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) ).append( " )" );
        // the same sort direction is used for every column; DESC on SQL Server
        String sortOrder = ( DbCImpl.b.getProviderName().equals( "SQLServer" ) ? "DESC" : "ASC" );
        // applicationName is fixed by the WHERE clause, so user_id decides the order. PostgreSQL
        // and Oracle place NULLs last in ascending order and SQL Server does so in descending
        // order, so on those providers the caller's private row comes before the public NULL row.
        query.append( " ORDER BY applicationName " ).append( sortOrder ).append( ", user_id " ).append( sortOrder );
        if (DbCImpl.logger.isDebugEnabled())
          DbCImpl.logger.debug( "getSitePreferenceByPrecedence: here's the query: " + query.toString() );
        try {
          // we only use the first result
          stmt = parent.getStatement();
          resultSet = stmt.executeQuery( query.toString() );
          // Only the first row after ordering is read, which makes it the winner of the
          // precedence.
          if (resultSet.next()) {
              result = resultSet.getString( "preferenceValue" );
          }
        } catch ( SQLException sqle ) {
            DbCImpl.logger.error( "Got this exception in getSitePreferenceByPrecedence: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            sqle.printStackTrace();
            throw new KVException( 1020, "problem getting site preference by precedence", sqle );
        } finally {
          if (resultSet != null)
            try { resultSet.close(); } catch ( SQLException ce ) {}
          parent.closeStatement( stmt );   
        }
        return result;
    }


    /**
     * Resolves a value for a class, falling back from the class-specific row to the site-wide row.
     * It prefers classType-specific over generic and private over public at each level. className
     * is required here, and instance rows are always excluded.
     */
    public String getClassPreferenceByPrecedence( String applicationName, String prefName, String className, String classType, DbMembership caller, DbCImpl parent ) throws KVException   
    {
        String result = null;
        // check inputs
        if ( (applicationName == null) || (applicationName.length() == 0) || (prefName == null) || (prefName.length() == 0) || (className == null) || (className.length() == 0) )
            throw new KVException( 6, "getClassPreferenceByPrecedence: missing application, preference, and/or class name" );
        // determine the comparison operator
        if (prefNameCompareOp == null)
            prefNameCompareOp = (DbCImpl.b.getProviderName().equals( "postgresql" ) ? "~~*" : "=");
        parent.getRealConnection();
        ResultSet resultSet = null;
        Statement stmt = null;
        StringBuilder query = new StringBuilder( "SELECT /* getClassPreferenceByPrecedence */ applicationName, user_id, preferenceValue FROM preferences_table WHERE " );
        query.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' AND preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "'" );
        query.append( " AND instance_id IS NULL" );
        // Both the named class and class-less (site) rows are candidates, and the ORDER BY below
        // chooses between them.
        query.append( " AND ( className IS NULL OR className = '" ).append( sqlQuote( className ) ).append( "' )");
        // With no classType given, only rows without a classType qualify. Otherwise both the
        // matching type and untyped rows do.
        if (classType == null) {
            query.append( " AND classType IS NULL" );
        } else {
            query.append( " AND ( classType IS NULL OR classType = '" ).append( sqlQuote( classType ) ).append( "' )");
        }
        if ( caller.getPrincipalHandle() != null)
            query.append( " AND ( user_id IS NULL OR user_id = " ).append( KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) ).append( " )" );
        // the same sort direction is used for every column; DESC on SQL Server
        String sortOrder = ( DbCImpl.b.getProviderName().equals( "SQLServer" ) ? "DESC" : "ASC" );
        // Where NULLs sort last, for example rows (className=Disk, user_id NULL) and (className
        // NULL, user_id=7), the Disk row wins because className is compared before user_id.
        // Between two Disk rows, a typed one beats an untyped one, and then a private one beats a
        // public one.
        query.append( " ORDER BY applicationName " ).append( sortOrder ).append( ", className " ).append( sortOrder ).append( ", classType " ).append( sortOrder ).append( ", user_id " ).append( sortOrder );
        if (DbCImpl.logger.isDebugEnabled())
          DbCImpl.logger.debug( "getClassPreferenceByPrecedence: here's the query: " + query.toString() );
        try {
          // we only care about the first result
          stmt = parent.getStatement();
          resultSet = stmt.executeQuery( query.toString() );
          if (resultSet.next()) {
              result = resultSet.getString( "preferenceValue" );
          }
        } catch ( SQLException sqle ) {
            DbCImpl.logger.error( "Got this exception in getClassPreferenceByPrecedence: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            sqle.printStackTrace();
            throw new KVException( 1020, "problem getting class preference by precedence", sqle );
        } finally {
          if (resultSet != null)
            try { resultSet.close(); } catch ( SQLException ce ) {}
          parent.closeStatement( stmt );   
        }
        return result;
    }


    /**
     * Resolves a value for one object in three stages and returns at the first hit: (1) a private
     * instance, private class or public instance row; (2) a public row on the nearest ancestor
     * object; (3) a public class row for the object's class, or else a site row. instanceHandle is
     * required, and an unknown object raises error 3.
     */
    public String getObjectPreferenceByPrecedence( String applicationName, String prefName, String instanceHandle, DbMembership caller, DbCImpl parent ) throws KVException   
    {
        String result = null;
        // check inputs
        if ( (applicationName == null) || (applicationName.length() == 0) || (prefName == null) || (prefName.length() == 0) || (instanceHandle == null) || (instanceHandle.length() == 0) )
            throw new KVException( 6, "getObjectPreferenceByPrecedence: missing application, preference, and/or class name" );
        // determine the comparison operator
        if (prefNameCompareOp == null)
            prefNameCompareOp = (DbCImpl.b.getProviderName().equals( "postgresql" ) ? "~~*" : "=");
        parent.getRealConnection();
        ResultSet resultSet = null;
        Statement stmt = null;
        try {
            // look up the object's class and class type
            String objectClassID = null;
            String objectClassType = null;
            stmt = parent.getStatement();
            // Gets the object's class id and classType, which stages 1 and 3 need to match
            // class-level rows.
            resultSet = stmt.executeQuery( "SELECT handle_class, BaseClassType_classType FROM object_table WHERE handle = " + KVHandleHelper.idFromHandleString( instanceHandle ) );
            if (resultSet.next()) {
                objectClassID = resultSet.getString( "handle_class" );
                objectClassType = resultSet.getString( "BaseClassType_classType" );
            }
            resultSet.close();
            resultSet = null;
            // No row in object_table for this handle means the object does not exist, so no lookup
            // is attempted.
            if (objectClassID == null)
                throw new KVException( 3, "getObjectPreferenceByPrecedence: no such object" );
            // for class type, we want an empty string to be a null
            if ( (objectClassType != null) && (objectClassType.length() == 0) )
                objectClassType = null;
            // The id is turned into the class name, because preferences_table stores classes by
            // name.
            String objectClassName = parent.getClassByID( objectClassID )
                                           .getName();
            // we initially get the one private object preference, the one private class preference, or the one public object preference
            StringBuilder query = new StringBuilder( "SELECT /* getObjectPreferenceByPrecedence 1 */ instance_id, user_id, className, classType, preferenceValue FROM preferences_table WHERE " );
            query.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' AND preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "' AND " );
            // Stage 1 candidates: this instance's rows, public or the caller's, and the caller's
            // private rows for the object's class. Public class rows are left to stage 3.
            query.append( " ( ( ( instance_id = " ).append( KVHandleHelper.idFromHandleString( instanceHandle ) ).append( " AND ( user_id = " ).append( KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) ).append( " OR user_id IS NULL ) ) " );
            query.append( " OR ( className = '" ).append( sqlQuote( objectClassName ) ).append( "' AND ( classType = '" ).append( sqlQuote( objectClassType ) ).append( "' OR classType IS NULL ) AND user_id = " ).append( KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) ).append( " ) ) ) " );
            // the same sort direction is used for every column; DESC on SQL Server
            String sortOrder = ( DbCImpl.b.getProviderName().equals( "SQLServer" ) ? "DESC" : "ASC" );
            // Ordering by user_id first puts private rows ahead of public ones where NULLs sort
            // last. Among private rows, the instance row (non-null instance_id) comes before class
            // rows, and a typed class row before an untyped one.
            query.append( "ORDER BY user_id " ).append( sortOrder ).append( ", instance_id " ).append( sortOrder ).append( ", className " ).append( sortOrder ).append( ", classType " ).append( sortOrder );
            if (DbCImpl.logger.isDebugEnabled())
              DbCImpl.logger.debug( "getObjectPreferenceByPrecedence 1: here's the query: " + query.toString() );
            // we only care about the first result
            resultSet = stmt.executeQuery( query.toString() );
            // If stage 1 finds nothing, result stays null and the method goes on to the ancestor
            // stage.
            if (resultSet.next())
                result = resultSet.getString( "preferenceValue" );
            resultSet.close();
            resultSet = null;
            // return result if we found one
            if (result != null) {
                if (DbCImpl.logger.isDebugEnabled())
                  DbCImpl.logger.debug( "getObjectPreferenceByPrecedence: found private object, private class, or public object pref" );
                // Returning from inside try still runs the finally block, which closes the result
                // set and the statement.
                return result;
            }
            // if we haven't retrieved a result yet, then retrieve from ancestors
            HashSet<String> referencePropertyColumnNames = parent.getAncestorReferencePropertyColumns();
            // The generated text is used as a relation named thingy. On Oracle it is wrapped in
            // WITH thingy AS ( ... ), and on other providers it is placed before the SELECT
            // unchanged.
            String claws = parent.generateTreeView( "thingy",  "Object_table", "handle", referencePropertyColumnNames, false, DbCImpl.b.getProviderName(), instanceHandle, 0 );
            query = new StringBuilder();
            if (DbCImpl.b.getProviderName().equals( "Oracle" ))
                query.append( "WITH thingy AS ( " ).append( claws ).append( " ) " );
            else
                query.append( claws );
            // Selects the handle and every parent-reference column for each object listed in
            // thingy.
            query.append( " SELECT handle" );
            Iterator<String> parentRefIterator = referencePropertyColumnNames.iterator();
            while (parentRefIterator.hasNext())
                query.append( ", " + parentRefIterator.next() );
            query.append( " FROM Object_table WHERE handle IN (  SELECT handle FROM thingy  )" );
            if (DbCImpl.logger.isDebugEnabled())
              DbCImpl.logger.debug( "getObjectPreferenceByPrecedence 2a: here's the query: " + query.toString() );
            Map<String, String> ancestors = new HashMap<String, String>();
            resultSet = stmt.executeQuery( query.toString() );
            // Builds a child-to-parent map keyed by handle. The parent is the first non-null
            // reference column in the HashSet's iteration order, and an object with no non-null
            // reference gets no entry.
            while (resultSet.next()) {
                String ancestorParent = null;
                String ancestor = resultSet.getString( "handle" );
                parentRefIterator = referencePropertyColumnNames.iterator();
                while (parentRefIterator.hasNext()) {
                    String nextColumn = parentRefIterator.next();
                    ancestorParent = resultSet.getString( nextColumn );
                    if (ancestorParent != null) {
                        ancestors.put( ancestor, ancestorParent );
                        break;
                    }
                }
            }
            resultSet.close();
            resultSet = null;
            // then find the nearest ancestor, if there is one 
            if (ancestors.size() > 0) {
                // our list has all the ancestors, closest to furthest - for example, for disks:
                //  instance, partition, rack, pod, aisle, room, campus, site, building, zone, organization
                List<String> closestToFurthest = new ArrayList<String>();
                // our query list does not contain the actual instance preferences, but their parents' 
                StringBuilder handleList = new StringBuilder();
                // Walks the map upward from the instance itself, so the list holds parents only,
                // closest first. For example, with 10 -> 20 and 20 -> 30 the list is [20, 30] and
                // handleList is 20, 30. The walk stops at the first handle that has no parent
                // entry.
                String nextHandle = instanceHandle;
                String nextParent = null;
                do {
                    nextParent = ancestors.get( nextHandle );
                    if (nextParent != null) {
                        closestToFurthest.add( nextParent );
                        if (handleList.length() > 0)
                            handleList.append( ", " );
                        handleList.append( nextParent );
                        nextHandle = nextParent;
                    }
                } while (nextParent != null);
                // An empty handleList means the instance has no parent entry, and the IN ( ) query
                // is skipped.
                if (handleList.length() > 0) {
                query = new StringBuilder( "SELECT instance_id, preferenceValue FROM preferences_table WHERE " );
                query.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' AND preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "'" );
                // Only public rows bound to one of the ancestors qualify. Private ancestor values
                // are not consulted.
                query.append( " AND user_id IS NULL AND instance_id IN ( " ).append( handleList ).append( " )" );
                if (DbCImpl.logger.isDebugEnabled())
                    DbCImpl.logger.debug( "getObjectPreferenceByPrecedence 2b: here's the query: " + query.toString() );
                // we only care about the closest ancestor
                int closestIndexSoFar = Integer.MAX_VALUE;
                resultSet = stmt.executeQuery( query.toString() );
                while (resultSet.next()) {
                  // ListIndexOfThis < ListIndexOfBest
                    String thisAncestor = resultSet.getString( "instance_id" );
                    int thisOnesIndex = closestToFurthest.indexOf( thisAncestor );
                    if (thisOnesIndex < closestIndexSoFar) {
                        result = resultSet.getString( "preferenceValue" );
                        closestIndexSoFar = thisOnesIndex;
                        if (closestIndexSoFar == 0)
                          break;
                    }
                }
                }
            }
            // return result if we found something
            if (result != null) {
                if (DbCImpl.logger.isDebugEnabled())
                  DbCImpl.logger.debug( "getObjectPreferenceByPrecedence: found an ancestor preference" );
                return result;
            }
            // if all else fails, check for class and site settings in a single query
            query = new StringBuilder( "SELECT /* getObjectPreferenceByPrecedence 3 */ instance_id, user_id, className, classType, preferenceValue FROM preferences_table WHERE " );
            query.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' AND preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "' AND " );
            query.append( " ( ( className = '" ).append( sqlQuote( objectClassName ) ).append( "' AND ( classType = '" ).append( sqlQuote( objectClassType ) ).append( "' OR classTYPE IS NULL ) AND user_id IS NULL ) OR " );
            query.append( "   ( className IS NULL AND classType IS NULL AND instance_id IS NULL AND ( user_id IS NULL OR user_id = " ).append( KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) ).append( " ) ) ) " );
            // Where NULLs sort last, class rows come before site rows and a typed class row before
            // an untyped one. Among site rows the caller's private value comes before the public
            // one.
            query.append( "ORDER BY className " ).append( sortOrder ).append( ", classType " ).append( sortOrder ).append( ", user_id " ).append( sortOrder );
            if (DbCImpl.logger.isDebugEnabled())
                DbCImpl.logger.debug( "getObjectPreferenceByPrecedence 3: here's the query: " + query.toString() );
            resultSet = stmt.executeQuery( query.toString() );
            // If no stage matches, result is still null and the method returns null.
            if (resultSet.next()) {
                result = resultSet.getString( "preferenceValue" );
            }
        } catch ( SQLException sqle ) {
            DbCImpl.logger.error( "Got this exception in getObjectPreferenceByPrecedence: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            sqle.printStackTrace();
            throw new KVException( 1020, "problem 1 getting object preference by precedence", sqle );
        } finally {
          if (resultSet != null)
            try { resultSet.close(); } catch ( SQLException ce ) {}
          parent.closeStatement( stmt );   
        }
        return result;
    }


    /**
     * Stores a value for an exact scope with the same scope rules as getPreference, and
     * preferencesValue must be non-empty. It updates the matching row and inserts a new one only
     * when the update changes zero rows. Setting a public instance preference first requires
     * setObjectPreferences access to the object.
     */
    public void setPreference( String applicationName, String prefName, String className, String classType, String instanceHandle, boolean wantPrivate, String preferencesValue, DbMembership caller, DbCImpl parent ) throws KVException 
    {
        // check inputs
        if ( (applicationName == null) || (applicationName.length() == 0) || (prefName == null) || (prefName.length() == 0) )
            throw new KVException( 6, "setPreference: missing application and/or preference name" );
        if ( (preferencesValue == null) || (preferencesValue.length() == 0) )
            throw new KVException( 6, "setPreference: empty preferencesValue" );
        if ( ((className != null) && (className.length() > 0)) && ((instanceHandle != null) && (instanceHandle.length() > 0)) )
            throw new KVException( 6, "setPreference: must be either class OR instance preference, not both" );
        if ( (className == null) && (classType != null) && (classType.length() > 0) )
            throw new KVException( 6, "setPreference: empty class with non-empty classType is not supported" );
        // determine the comparison operator
        if (prefNameCompareOp == null)
            prefNameCompareOp = (DbCImpl.b.getProviderName().equals( "postgresql" ) ? "~~*" : "=");
        // The connection is kept here because both prepared statements are created from it.
        Connection conn = parent.getRealConnection();
        StringBuilder update = new StringBuilder( "UPDATE /* setPreference */ preferences_table SET preferenceValue = ? WHERE " );
        update.append( "applicationName = ? AND preferenceName " ).append( prefNameCompareOp ).append( " ?" );
        // A scope value that is given adds a ? placeholder, and one that is null or empty adds IS
        // NULL. The binds below must add values under the same tests and in this same order.
        update.append( " AND className " ).append( ((className == null) || (className.length() == 0)) ? "IS NULL" : "= ? " );
        update.append( " AND classType " ).append( ((classType == null) || (classType.length() == 0)) ? "IS NULL" : "= ? " );
        update.append( " AND instance_id " ).append( ((instanceHandle == null) || (instanceHandle.length() == 0)) ? "IS NULL" : "= ? " );
        update.append( " AND user_id " ).append( wantPrivate ? "= ?" : "IS NULL" );
        PreparedStatement updatePS = null;
        PreparedStatement insertPS = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            // if it's about an object, check permissions
            if ( (instanceHandle != null) && (instanceHandle.length() > 0) && (! wantPrivate) ) {
                boolean hasPermission = false;
                HashSet<String> permissionWanted = new HashSet<String>();
                permissionWanted.add( "setObjectPreferences" );
                // These are the ACL ids through which the caller holds setObjectPreferences. If
                // there are none, the query is skipped and hasPermission stays false, so even the
                // object's effective owner is refused.
                HashSet<String> aclIds = parent.getMembershipACLIds( caller, permissionWanted );
                if (aclIds.size() > 0) {
                    StringBuilder accessQuery = new StringBuilder( "SELECT /* setPreferenceAccess */ 1 FROM Object_table WHERE handle = " );
                    // Access is granted if the caller is the object's effective owner or the
                    // object's effective ACL is one of the ids gathered above. The loop joins the
                    // ids with commas, for example 4, 9.
                    accessQuery.append( KVHandleHelper.idFromHandleString( instanceHandle ) ).append( " AND ( effective_owner = " ).append( KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) ).append( " OR effective_acl IN ( " );
                    boolean didOneEffectiveACL = false;
                    Iterator<String> efacIt = aclIds.iterator();
                    while (efacIt.hasNext()) {
                        String aclId = efacIt.next();
                        if (didOneEffectiveACL)
                            accessQuery.append( ", " );
                        accessQuery.append( aclId );
                        didOneEffectiveACL = true;
                    }
                    accessQuery.append( " ) )" );
                    if (DbCImpl.logger.isDebugEnabled())
                        DbCImpl.logger.debug( "setPreference: about to check access: " + accessQuery.toString() );
                    stmt = parent.getStatement();
                    resultSet = stmt.executeQuery( accessQuery.toString() );
                    // The query selects the constant 1, so any returned row means access.
                    if (resultSet.next())
                        hasPermission = (resultSet.getInt( 1 ) == 1);
                }
                // Throwing here leaves resultSet open, and the finally block closes it.
                if (! hasPermission)
                    throw new KVException( 1051, "Caller lacks setObjectPreferences permission on " + instanceHandle );
                resultSet.close();
                resultSet = null;
            }
            // create two PreparedStatements, one for UPDATE, one for INSERT into the preferences_table
            updatePS = conn.prepareStatement( update.toString() );
            // Bind positions follow the placeholder order: value, application, name, then
            // className, classType and instance id when present, then user id. For example, a
            // public class preference with no type binds 4 parameters.
            int index = 1;
            updatePS.setString( index++, preferencesValue );
            updatePS.setString( index++, applicationName );
            updatePS.setString( index++, prefName );
            if ( (className != null) && (className.length() > 0) ) {
                updatePS.setString( index++, className );
            }
            if ( (classType != null) && (classType.length() > 0) ) {
                updatePS.setString( index++, classType );
            }
            if ( (instanceHandle != null) && (instanceHandle.length() > 0) ) {
                updatePS.setLong( index++, KVHandleHelper.idFromHandleString( instanceHandle ) );
            }
            if (wantPrivate) {
                // The user id is always the last bind, so index is not advanced after it.
                updatePS.setLong( index, KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) );
            }
            if (DbCImpl.logger.isDebugEnabled())
                DbCImpl.logger.debug( "setPreference: about to run this update: " + update.toString() );
            if (DbCImpl.logger.isDebugEnabled())
                DbCImpl.logger.debug( "preferencesValue: " + preferencesValue + "applicationName: " + applicationName + "prefName: " + prefName );
            // if no rows were affected, then do an insert
            if (parent.executeUpdate( updatePS ) == 0) { 

                // create the insert statement
                StringBuilder insert = new StringBuilder( "INSERT /* setPreference */ INTO preferences_table ( applicationName, preferenceName, preferenceValue" );
                if ( (className != null) && (className.length() > 0) )
                    insert.append( ", className" );
                if ( (classType != null) && (classType.length() > 0) )
                    insert.append( ", classType" );
                if ( (instanceHandle != null) && (instanceHandle.length() > 0) )
                    insert.append( ", instance_id" );
                if (wantPrivate)
                    insert.append( ", user_id " );
                // The column list and the ? list grow under identical tests, so there are 3
                // placeholders plus one per scope value given.
                insert.append( ") VALUES(?,?,?" );
                if ( (className != null) && (className.length() > 0) )
                    insert.append( ",?" );
                if ( (classType != null) && (classType.length() > 0) )
                    insert.append( ",?" );
                if ( (instanceHandle != null) && (instanceHandle.length() > 0) )
                    insert.append( ",?" );
                if (wantPrivate)
                    insert.append( ",?" );
                insert.append( ")" );
                insertPS = conn.prepareStatement( insert.toString() );

                // Unlike the UPDATE, the insert binds the value third, matching its column list.
                index = 1;
                insertPS.setString( index++, applicationName );
                insertPS.setString( index++, prefName );
                insertPS.setString( index++, preferencesValue );
                if ( (className != null) && (className.length() > 0) ) {
                    insertPS.setString( index++, className );
                }
                if ( (classType != null) && (classType.length() > 0) ) {
                    insertPS.setString( index++, classType );
                }
                if ( (instanceHandle != null) && (instanceHandle.length() > 0) ) {
                    insertPS.setLong( index++, KVHandleHelper.idFromHandleString( instanceHandle ) );
                }
                if (wantPrivate) {
                    insertPS.setLong( index, KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) );
                }
                if (DbCImpl.logger.isDebugEnabled())
                    DbCImpl.logger.debug( "setPreference: about to run this insert: " + insert.toString() );
                // If a concurrent writer inserts the same scope between the zero-row update and
                // this insert, both rows can exist, and getPreference then reports error 1020 for
                // more than one result.
                parent.executeUpdate( insertPS );
            }
        } catch ( SQLException e ){
            e.printStackTrace();
            DbCImpl.logger.error( "setPreference: got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            throw new KVException( 1020, "problem setting preference for " + applicationName + ", " + prefName, e );
        } finally {
            // Each close is attempted in turn inside one try. An exception from one close skips
            // the ones after it and is discarded.
            try {
                if (resultSet != null)
                    resultSet.close();
                parent.closeStatement( stmt );
                parent.closeThisPreparedStatement( updatePS );
                parent.closeThisPreparedStatement( insertPS );
            } catch ( Exception e ) {
                // don't handle - we're leaving anyway
            }
        }
        return;
    }


    /**
     * Deletes the one row whose scope matches exactly, built the same way as in getPreference.
     * Deleting nothing is not an error; the count is only logged.
     */
    public void removePreference( String applicationName, String prefName, String className, String classType, String instanceHandle, boolean wantPrivate, DbMembership caller, DbCImpl parent ) throws KVException   
    {
        // check inputs
        if ( (applicationName == null) || (applicationName.length() == 0) )
            throw new KVException( 6, "setPreference: missing application and/or preference name" );
        if ( ((className != null) && (className.length() > 0)) && ((instanceHandle != null) && (instanceHandle.length() > 0)) )
            throw new KVException( 6, "removePreference: must be either class OR instance preference, not both" );
        if ( (className == null) && (classType != null) && (classType.length() > 0) )
            throw new KVException( 6, "removePreference: empty class with non-empty classType is not supported" );
        // determine the comparison operator
        if (prefNameCompareOp == null)
            prefNameCompareOp = (DbCImpl.b.getProviderName().equals( "postgresql" ) ? "~~*" : "=");
        parent.getRealConnection();
        Statement stmt = null;
        StringBuilder delete = new StringBuilder( "DELETE /* removePreference */ FROM preferences_table WHERE " );
        delete.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' AND preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "'" );
        delete.append( " AND className " );
        if ( (className != null) && (className.length() > 0) ) {
          delete.append( "= '" ).append( sqlQuote( className ) ).append( "'" );
        } else {
          delete.append( "IS NULL" );
        }
        delete.append( " AND classType " );
        if ( (classType != null) && (classType.length() > 0) ) {
          delete.append( "= '" ).append( sqlQuote( classType ) ).append( "'" );
        } else {
          delete.append( "IS NULL" );
        }
        delete.append( " AND instance_id " );
        if ( (instanceHandle != null) && (instanceHandle.length() > 0) ) {
          delete.append( "= " ).append( KVHandleHelper.idFromHandleString( instanceHandle ) );
        } else {
          delete.append( "IS NULL" );
        }
        // wantPrivate removes only the caller's own row. Otherwise only the public row is removed.
        delete.append( " AND user_id " ).append( ( wantPrivate ? "= " + KVHandleHelper.idFromHandleString( caller.getPrincipalHandle() ) : "IS NULL" ) );
        if (DbCImpl.logger.isDebugEnabled())
          DbCImpl.logger.debug( "removePreference: here's the query: " + delete.toString() );
        try {
          stmt = parent.getStatement();
          // The SQL runs through parent.executeUpdate on the statement obtained just before.
          int deleted = parent.executeUpdate( stmt, delete.toString() );
          if (DbCImpl.logger.isDebugEnabled())
            DbCImpl.logger.debug( "removePreference: deleted this many: " + deleted );
        } catch ( SQLException sqle ) {
            DbCImpl.logger.error( "Got this exception in removePreference: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
            sqle.printStackTrace();
            throw new KVException( 1020, "problem removing preference for " + applicationName, sqle );
        } finally {
          parent.closeStatement( stmt );   
        }
        return;
    }


    /**
     * Deletes in bulk with a filter on each non-empty argument and no filter on the rest. With
     * every argument empty, the statement has no WHERE clause and deletes every row of
     * preferences_table. Unlike removePreference, userHandle picks the user directly instead of
     * the caller.
     */
    public void removeAllPreferences( String applicationName, String prefName, String className, String classType, String instanceHandle, String userHandle, DbMembership caller, DbCImpl parent ) throws KVException   
    {
        // check inputs - we can't have both a class name and an instance, but otherwise any combination is tolerated (for an efficient delete)
        if ( ((className != null) && (className.length() > 0)) && ((instanceHandle != null) && (instanceHandle.length() > 0)) )
            throw new KVException( 6, "removeAllPreferences: preferences cannot have both class and instance settings" );
        if ( (className == null) && (classType != null) && (classType.length() > 0) )
            throw new KVException( 6, "removeAllPreferences: empty class with non-empty classType is not supported" );
        // determine the comparison operator
        if (prefNameCompareOp == null)
            prefNameCompareOp = (DbCImpl.b.getProviderName().equals( "postgresql" ) ? "~~*" : "=");
        parent.getRealConnection();
        Statement stmt = null;
        // Tracks whether a condition has been appended yet, so the first one gets WHERE and the
        // later ones get AND.
        boolean didOne = false;
        StringBuilder delete = new StringBuilder( "DELETE /* removeAllPreferences */ FROM preferences_table " );
        if ( (applicationName != null) && (applicationName.length() > 0) ) {
            if (! didOne)
                delete.append( "WHERE " );
            delete.append( "applicationName = '" ).append( sqlQuote( applicationName ) ).append( "' " );
            didOne = true;
        }
        if ( (prefName != null) && (prefName.length() > 0) ) {
            if (! didOne)
                delete.append( "WHERE " );
            else
                delete.append( "AND " );
            delete.append( "preferenceName " ).append( prefNameCompareOp ).append( " '" ).append( sqlQuote( prefName ) ).append( "' " );
            didOne = true;
        }
        if ( (className != null) && (className.length() > 0) ) {
            if (! didOne)
                delete.append( "WHERE " );
            else
                delete.append( "AND " );
            delete.append( "className = '" ).append( sqlQuote( className ) ).append( "' " );
            didOne = true;
        }
        if ( (classType != null) && (classType.length() > 0) ) {
            if (! didOne)
                delete.append( "WHERE " );
            else
                delete.append( "AND " );
            delete.append( "classType = '" ).append( sqlQuote( classType ) ).append( "' " );
            didOne = true;
        }
        if ( (instanceHandle != null) && (instanceHandle.length() > 0) ) {
            if (! didOne)
                delete.append( "WHERE " );
            else
                delete.append( "AND " );
            delete.append( "instance_id = " ).append( KVHandleHelper.idFromHandleString( instanceHandle ) ).append( " " );
            didOne = true;
        }
        // The user filter is the last condition, so didOne is not updated after it.
        if ( (userHandle != null) && (userHandle.length() > 0) ) {
            if (! didOne)
                delete.append( "WHERE " );
            else
                delete.append( "AND " );
            delete.append( "user_id = " ).append( KVHandleHelper.idFromHandleString( userHandle ) );
        }
        if (DbCImpl.logger.isDebugEnabled())
          DbCImpl.logger.debug( "removeAllPreferences: here's the query: " + delete.toString() );
        try {
          stmt = parent.getStatement();
          int deleted = parent.executeUpdate( stmt, delete.toString() );
          if (DbCImpl.logger.isDebugEnabled())
            DbCImpl.logger.debug( "removeAllPreferences: deleted this many: " + deleted );
        } catch ( SQLException sqle ) {
            // The full statement goes into both the log and the KVException message, so a failing
            // filter combination can be seen.
            DbCImpl.logger.error( "Got this exception in removeAllPreferences: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() + ", this query: " + delete.toString() );
            sqle.printStackTrace();
            throw new KVException( 1020, "problem removing all preferences, this query: " + delete.toString(), sqle );
        } finally {
          parent.closeStatement( stmt );   
        }
        return;
    }

}
