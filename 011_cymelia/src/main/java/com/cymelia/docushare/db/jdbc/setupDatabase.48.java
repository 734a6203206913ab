package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase
{

/**
 * Brings a database below level 7585 up to it: it rewrites link permissions, quota help strings
 * and quota values, and makes Object.space readonly. All statements, including the version bump,
 * share one transaction, so a failure leaves the level unchanged and the step can simply be run
 * again.
 */
private static void
    upgradeTo7585( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws
        DatabaseException
    {
    if ( printStream == null )
        printStream = System.out;

    // Every step checks the stored level first, so a caller can run the steps in order and each
    // one is skipped once reached.
    if ( versionNumber >= 7585 )
        {
        printStream.println( "Upgrade: This database already was at the '7585' level" );
        return;
        }

    printStream.println( "Upgrade: About to upgrade the database to the '7585' level on " + new Date().toString() );
    printStream.println( "Upgrade: Updating link source and destination permissions for some links" );
    printStream.println( "Upgrade: initializing user/group quotas to not set rather than unlimited" );
    printStream.println( "Upgrade: make the correct Object.space property readonly" );

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;

    try
        {
        c = db.getRealConnection();
        s = c.createStatement();

        // The bean is fetched but not read in this step.
        b = (JDBCPropertyBean) db.getConfig( "123" );

        try
            {

            // Autocommit is turned off so that the link, string, quota and version updates commit
            // or roll back together.
            c.setAutoCommit( false );

            printStream.println( "Upgrade: Updating link definitions." );
            // change access down
            s.executeUpdate( "UPDATE Linkdesc_table SET sourcePermissions = 16 WHERE name IN ( '" +
                             "containment" + "', '" +
                             "draftContainment" + "', '" +
                             "bulletin" + "', '" +
                             "event" + "', '" +
                             "version" + "', '" +
                             "draftVersion" + "', '" +
                             "rendition" + "', '" +
                             "nativeMessage" + "', '" +
                             "messageThread" + "', '" +
                             "workspace" + "', '" +
                             "weblog" + "', '" +
                             "wikiPage" + "', '" +
                             "draftWeblog" +
                             "' )" );

            // change access up
            s.executeUpdate( "UPDATE Linkdesc_table SET destinationPermissions = 4 WHERE name IN ( '" +
                             "subscription" + "', '" +
                             "subscriber" + "', '" +
                             "version" + "', '" +
                             "draftVersion" + "', '" +
                             "rendition" + "', '" +
                             "preferredVersion" + "', '" +
                             "preferredRendition" + "', '" +
                             "originalRendition" +
                             "' )" );

            // change quota string values
            s.executeUpdate(
                "UPDATE StringTable SET stringValue = 'The maximum number of documents this user can own. The value " +
                "may also be unlimited or not set. The number includes email attachments and documents attached to " +
                "wiki pages.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'User' AND " +
                "stringKey = 'User.docCountQuota'" );
            s.executeUpdate(
                "UPDATE StringTable SET stringValue = 'The maximum size, in megabytes, of document content owned by " +
                "this user. The value may also be unlimited or not set. Document content size includes content in all " +
                "renditions of all versions of documents.' WHERE locale = 'en' AND stringType = 'property help' AND " +
                "applicableClass = 'User' AND stringKey = 'User.contentSizeMBQuota'" );

            s.executeUpdate(
                "UPDATE StringTable SET stringValue = 'The maximum number of documents a member of this group can own. " +
                "The value may also be unlimited or not set. The number includes email attachments and documents " +
                "attached to wiki pages. This limit applies if the user does not have an explicit quota defined. If " +
                "the user belongs to more than one group with a quota, the highest group quota applies.' WHERE locale " +
                "= 'en' AND stringType = 'property help' AND applicableClass = 'Group' AND stringKey = " +
                "'Group.docCountQuota'" );
            s.executeUpdate(
                "UPDATE StringTable SET stringValue = 'The maximum size, in megabytes, of document content owned by " +
                "any member of this group. The value may also be unlimited or not set. Document content size includes " +
                "content in all renditions of all versions of documents. This limit applies if the user does not have " +
                "an explicit quota defined. If the user belongs to more than one group with a quota, the highest group " +
                "quota applies.' WHERE locale = 'en' AND stringType = 'property help' AND applicableClass = 'Group' " +
                "AND stringKey = 'Group.contentSizeMBQuota'" );

            // set quotas to 'not set' except for the admin and contentadmins' and guest
            printStream.println(
                "Upgrade: Updating quota initial values to not set, except admin, contentAdmins, " +
                "and guest." );
            // Changing the property defaults only affects objects created later; the DSProp_table
            // updates below rewrite values already stored.
            s.executeUpdate(
                "UPDATE Propdesc_table SET defaultValue = '-2', minValue = '-2' WHERE name IN ('docCountQuota', 'contentSizeMBQuota' )" );

            s.executeUpdate( "UPDATE Propdesc_table SET readonly = 1 WHERE name = 'space' AND className = 'Object'" );

            // The order of these three updates matters: the class-wide -2 is written first, then
            // the listed handles are overwritten with their own values. Reordering them would let
            // the class-wide value win.
            s.executeUpdate( "UPDATE DSProp_table SET intBoolVal = -2 WHERE propName IN ( 'docCountQuota', " +
                             "'contentSizeMBQuota' ) AND handle_class IN ( 3, 4 )" );

            s.executeUpdate( "UPDATE DSProp_table SET intBoolVal = -1 WHERE propName IN ( 'docCountQuota', " +
                             "'contentSizeMBQuota' ) AND handle_id IN ( 20003, 20004 )" );

            s.executeUpdate( "UPDATE DSProp_table SET intBoolVal = 0 WHERE propName IN ( 'docCountQuota', " +
                             "'contentSizeMBQuota' ) AND handle_id = 10003" );

            // The version bump is in the same transaction as the data changes, so the stored level
            // never claims work that was rolled back.
            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7585 WHERE class_name = 'db version'" );

            c.commit();
            c.setAutoCommit( true );
            printStream.println( "Upgrade: Completed step 7585" );
            }
        catch ( SQLException sqle )
            {
            // If rollback itself throws, that SQLException skips the rest of this block and is
            // wrapped by the outer catch.
            c.rollback();
            c.setAutoCommit( true );
            // This DatabaseException is caught by the outer catch below and wrapped a second time,
            // so callers see the step-level message with this one as its cause.
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " +
                                         sqle.getMessage() );
            }
        }
    catch ( Exception d )
        {
        printStream.println( "Upgrade: Failed step 7585 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
        d.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed step 7585", d );
        }
    finally
        {
        // Close failures are ignored so they cannot hide the exception thrown from the try.
        if ( s != null )
            try
                {
                s.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( c != null )
            try
                {
                c.close();
                }
            catch ( SQLException sqle )
                {
                }
        }
    }

/**
 * Brings a database to level 7586: guest quotas become not set, and empty or null Object_space
 * values get a single blank, which also becomes the property default. It runs as one transaction
 * with its version bump.
 */
private static void
    upgradeTo7586( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws
        DatabaseException
    {
    if ( printStream == null )
        printStream = System.out;

    // Runs only when the stored level is below 7586.
    if ( versionNumber >= 7586 )
        {
        printStream.println( "Upgrade: This database already was at the '7586' level" );
        return;
        }

    printStream.println( "Upgrade: About to upgrade the database to the '7586' level on " + new Date().toString() );
    printStream.println( "Upgrade: Removing guest quotas, updating no-space value" );

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
        {

        c = db.getRealConnection();
        s = c.createStatement();

        b = (JDBCPropertyBean) db.getConfig( "123" );

        try
            {

            c.setAutoCommit( false );

            // make guest quotas "not set"
            s.executeUpdate( "UPDATE DSProp_table SET intBoolVal = -2 WHERE propName IN ( 'docCountQuota', " +
                             "'contentSizeMBQuota' ) AND handle_id = 10003" );

            s.executeUpdate( "UPDATE Propdesc_table SET defaultValue = ' ' WHERE name = 'space' AND className = 'Object'" );

            // Both '' and NULL are matched because some databases, such as Oracle, store an empty
            // string as NULL.
            s.executeUpdate(
                "UPDATE DSObject_table SET Object_space = ' ' WHERE Object_space = '' OR Object_space IS NULL" );

            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7586 WHERE class_name = 'db version'" );

            c.commit();
            c.setAutoCommit( true );
            printStream.println( "Upgrade: Completed step 7586" );
            }
        catch ( SQLException sqle )
            {
            c.rollback();
            c.setAutoCommit( true );
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " +
                                         sqle.getMessage() );
            }
        }
    catch ( Exception d )
        {
        printStream.println( "Upgrade: Failed step 7586 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
        d.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed step 7586", d );
        }
    finally
        {
        // rs is never assigned in this method, so this close is skipped.
        if ( rs != null )
            try
                {
                rs.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( s != null )
            try
                {
                s.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( c != null )
            try
                {
                c.close();
                }
            catch ( SQLException sqle )
                {
                }
        }
    }

/**
 * Brings a database to level 7587 by adding the "attach" link ID to the sourceLinkTypes of every
 * class whose originalName is Bulletin. The updates are collected first and then run as one batch
 * with the version bump.
 */
private static void
    upgradeTo7587( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws
        DatabaseException
    {
    if ( printStream == null )
        printStream = System.out;

    if ( versionNumber >= 7587 )
        {
        printStream.println( "Upgrade: This database already was at the '7587' level" );
        return;
        }

    printStream.println( "Upgrade: About to upgrade the database to the '7587' level on " + new Date().toString() );
    printStream.println( "Upgrade: Enabling Bulletin classes for the attach link." );

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
        {
        // set up the class ID map first, then the link ID map that is kept in step with it

        c = db.getRealConnection();
        s = c.createStatement();

        b = (JDBCPropertyBean) db.getConfig( "123" );
        // linkNameStringToIDString depends on the mappers set up here, so they must be built
        // before the query loop.
        setupClassIDMapper( s, b.getProviderName() );

        // this is necessary so that we have an up-to-date map for the values used during the link ID mapper step
        getCloneMap( s, b.getProviderName() );

        setupLinkIDMapper( s, b.getProviderName() );

	// More than one class can share originalName 'Bulletin'. Each match gets its own update, keyed
	// by class_name.
	rs = s.executeQuery( "SELECT class_name, originalName, sourceLinkTypes, destinationLinkTypes, containerLinkTypes" +
                             " FROM Class_Def_Table WHERE originalName = 'Bulletin'" );

        ArrayList updateStrings = new ArrayList();

        while ( rs.next() )
            {
            String class_name = rs.getString( "class_name" );

            String sourceLinkTypes = rs.getString( "sourceLinkTypes" );

            // A plain substring test, so a class that already lists the attach ID is left alone
            // and rerunning the loop adds nothing twice.
            if ( !sourceLinkTypes.contains( linkNameStringToIDString( "attach" ) ) )
                {
                // The list is comma separated. The ID is appended after a comma even when the
                // existing value is empty.
                sourceLinkTypes += "," + linkNameStringToIDString( "attach" );
                updateStrings.add( "UPDATE Class_Def_Table SET sourceLinkTypes = '" + sourceLinkTypes +
                                   "' WHERE class_name = '" + class_name + "'" );
                }
            }

        // The result set is closed before the batch runs on the same Statement, because running
        // another statement on it would close the cursor anyway.
        rs.close();
        rs = null;


        // The version bump is added last, so it commits together with the class updates. When no
        // class needs a change, the batch holds only this update.
        updateStrings.add( "UPDATE NextID_table SET next_handle = 7587 WHERE class_name = 'db version'" );

        {
        for ( int i = 0; i < updateStrings.size(); i++ )
            {
            String nextUpdate = (String)updateStrings.get( i );
            printStream.println( "Upgrade: adding this batch: " + nextUpdate );

            s.addBatch( nextUpdate );
            }
        }

        try
            {
            // The batch runs in one transaction, so a failing statement rolls back every class
            // update and the version bump.
            c.setAutoCommit( false );
            s.executeBatch();
            c.commit();
            c.setAutoCommit( true );
            }
        catch ( SQLException sqle )
            {
            c.rollback();
            c.setAutoCommit( true );
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " +
                                         sqle.getMessage() );
            }

        printStream.println( "Upgrade: Completed step 7587" );
        }
    catch ( Exception d )
        {
        printStream.println( "Upgrade: Failed step 7587 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
        d.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed step 7587", d );
        }
    finally
        {
        if ( rs != null )
            try
                {
                rs.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( s != null )
            try
                {
                s.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( c != null )
            try
                {
                c.close();
                }
            catch ( SQLException sqle )
                {
                }
        }
    }

/**
 * Brings a database to level 7588 by setting the ACL and inherit attributes of four link
 * definitions, committed together with the version bump.
 */
private static void
    upgradeTo7588( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws
        DatabaseException
    {
    if ( printStream == null )
        printStream = System.out;

    if ( versionNumber >= 7588 )
        {
        printStream.println( "Upgrade: This database already was at the '7588' level" );
        return;
        }

    printStream.println( "Upgrade: About to upgrade the database to the '7588' level on " + new Date().toString() );
    printStream.println( "Upgrade: Modifying addToSourceACL attribute for owner, subscriber, and membershipGroup " +
                         "links, autoInherit for jobTicket" );

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
        {
        c = db.getRealConnection();
        s = c.createStatement();

        b = (JDBCPropertyBean) db.getConfig( "123" );

        try
            {

            c.setAutoCommit( false );

            // Each value is written outright rather than combined with the old one, so rerunning
            // gives the same result.
            s.executeUpdate( "UPDATE Linkdesc_table SET addToSourceACL = 127 WHERE name = '" +
                             "owner" + "'" );
            s.executeUpdate( "UPDATE Linkdesc_table SET addToSourceACL = 126 WHERE name = '" +
                             "membershipGroup" + "'" );
            s.executeUpdate( "UPDATE Linkdesc_table SET addToSourceACL = 108 WHERE name = '" +
                             "subscriber" + "'" );
            s.executeUpdate( "UPDATE Linkdesc_table SET autoInheritPermissions = 127 WHERE name = '" +
                             "jobTicket" + "'" );
            printStream.println( "Upgrade: Successfully updated link definitions." );

            s.executeUpdate( "UPDATE NextID_table SET next_handle = 7588 WHERE class_name = 'db version'" );

            c.commit();
            c.setAutoCommit( true );
            }
        catch ( SQLException sqle )
            {
            c.rollback();
            c.setAutoCommit( true );
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to update because of this exception: " + sqle.getClass().getName() + " with this message: " +
                                         sqle.getMessage() );
            }

        printStream.println( "Upgrade: Completed step 7588" );
        }
    catch ( Exception d )
        {
        printStream.println( "Upgrade: Failed step 7588 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
        d.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed step 7588", d );
        }
    finally
        {
        if ( rs != null )
            try
                {
                rs.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( s != null )
            try
                {
                s.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( c != null )
            try
                {
                c.close();
                }
            catch ( SQLException sqle )
                {
                }
        }
    }

/**
 * Brings a database to level 7589 by rebuilding DSObject_table, widening the password column to 72
 * and recording the new size in Propdesc_table. The table is copied into a temp table, renamed
 * into place and the old one dropped. Only the Propdesc change runs in a transaction, so a failure
 * partway leaves the tables as the messages describe.
 */
private static void
    upgradeTo7589( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream ) throws
        DatabaseException
    {
    if ( printStream == null )
        printStream = System.out;

    if ( versionNumber >= 7589 )
        {
        printStream.println( "Upgrade: This database already was at the '7589' level" );
        return;
        }

    printStream.println( "Upgrade: About to upgrade the database to the '7589' level on " + new Date().toString() );
    printStream.println( "Upgrade: Change the width of the password" );

    // Indexes are dropped before the rebuild, and this happens outside the try below, so its
    // failures are not wrapped with the step 7589 message.
    dropAllKnownIndexesForPG( db, printStream, versionNumber );

    Connection c = null;
    Statement s = null;
    JDBCPropertyBean b = null;
    ResultSet rs = null;

    try
        {
        c = db.getRealConnection();
        s = c.createStatement();

        b = (JDBCPropertyBean) db.getConfig( "123" );

        // DDL is issued in autocommit mode because many databases commit or forbid it inside a
        // transaction.
        c.setAutoCommit( true );

        // Both drops share one try. If the first table is absent, the second drop is skipped too,
        // so a leftover DSObject_table_to_be_dropped alone is not removed here.
        try
            {
            // in case table was left over from a previous upgrade attempt
            s.executeUpdate( "DROP TABLE DSObject_table_temp" );

            // in case table was left over from a previous upgrade attempt
            s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
            }
        catch ( SQLException sqle )
            {
            // this is expected and not an error
            printStream.println( "Upgrade: assured that old temp DSObject table was not left over from " +
                                 "previous attempt" );
            }

        // make the temp table
        StringBuilder createStatement = new StringBuilder();
        createStatement.append( "CREATE TABLE DSObject_table_temp ( " );

        // These fixed columns are listed before the mapped ones and are repeated by name in the
        // copy statement below.
        createStatement.append( "handle_class NUMERIC(6) NOT NULL, " );
        createStatement.append( "handle_index INTEGER NOT NULL, " );

        if ( b.getProviderName().equals( "Oracle" ) )
            createStatement.append( "handle_id INTEGER NOT NULL, " );
        else
            createStatement.append( "handle_id BIGINT NOT NULL, " );

        createStatement.append( "Object_isDeleted NUMERIC(1), " );
        createStatement.append( "Object_isSystemObj NUMERIC(1), " );

        // collect each mapped column once, with its column type from the property description
        rs = s.executeQuery(
            "SELECT propColumnMap.columnName, propColumnMap.className as theClassName, " +
            "propColumnMap.propDescName, PropDesc_table.type, PropDesc_table.maxSize FROM propColumnMap, " +
            "PropDesc_table WHERE propDesc_table.className = propColumnMap.className AND " +
            "propDesc_table.name = propColumnMap.propDescName" );

        HashSet columnNames = new HashSet();
        boolean didOne = false;
        while ( rs.next() )
            {
            rs.getString( "theClassName" );
            String columnName = rs.getString( "columnName" );
            String propName = rs.getString( "propDescName" );
            int type = rs.getInt( "type" );
            int maxSize = rs.getInt( "maxSize" );

            // Several properties can map to one column; only the first row seen for a lower-cased
            // name adds a column, with that row's type and size. The same set later drives both
            // column lists of the copy.
            if ( columnNames.add( columnName.toLowerCase() ) )
                {
                if ( didOne )
                    createStatement.append( ", " );

                createStatement.append( columnName );
                createStatement.append( " " );
                // The new width is forced here because Propdesc_table still holds the old maxSize
                // until the update further down.
                if ( propName.equals( "password" ) )
                    maxSize = 72;

                createStatement.append( DbConnectionJDBC.typeMapper( type, maxSize, 0, 0, b.getProviderName() ) );
                didOne = true;
                }
            }

        createStatement.append( ")" );

        rs.close();
        rs = null;

        // The storage clauses must follow the closing parenthesis of the column list.
        if ( b.getProviderName().equals( "Oracle" ) &&
             b.getDataTablespace() != null &&
             b.getDataTablespace().length() > 0 )
            {
            createStatement.append( " TABLESPACE " );
            createStatement.append( b.getDataTablespace() );
            }
        else if ( b.getProviderName().equals( "DB2" ) )
            {
            if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
                createStatement.append( " IN " + b.getDataTablespace() );

            if ( b.getIndexTablespace() != null && b.getIndexTablespace().length() > 0 )
                createStatement.append( " INDEX IN " + b.getIndexTablespace() );

            if ( b.getLargeTablespace() != null && b.getLargeTablespace().length() > 0 )
                createStatement.append( " LONG IN " + b.getLargeTablespace() );
            }

        printStream.println( "Upgrade: creating a temporary DSObject table: " + createStatement.toString() );

        try
            {
            s.executeUpdate( createStatement.toString() );
            }
        catch ( SQLException sqle )
            {
            printStream.println( "Upgrade: Failed to create the temporary DSObject table using this " +
                                 "command: " + createStatement.toString() );
            sqle.printStackTrace();
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to create the temporary DSObject table because of " +
                                         "this exception: " + sqle.getClass().getName() + " with this " +
                                         "message: " + sqle.getMessage() );
            }

        //
        // copy the values over with one populate statement
        //
        {
        // The copy runs as a single INSERT ... SELECT. columnNames is iterated once for both
        // clauses, so the inserted and selected columns line up position by position.
        StringBuilder insertClause =
            new StringBuilder( "INSERT INTO DSObject_table_temp( " +
                               "handle_class, " +
                               "handle_index, " +
                               "handle_id, " +
                               "Object_isDeleted, " +
                               "Object_isSystemObj, " );
        StringBuilder selectClause =
            new StringBuilder( "SELECT " +
                               "handle_class, " +
                               "handle_index, " +
                               "handle_id, " +
                               "Object_isDeleted, " +
                               "Object_isSystemObj, " );

        int count = 0;
        for ( Iterator iter = columnNames.iterator(); iter.hasNext(); )
            {
            String columnName = (String) iter.next();
            insertClause.append( columnName );
            selectClause.append( columnName );

            ++count;
            // A comma is added only between names, so the lists end without one. For three
            // columns, commas follow the first and second only.
            if ( count < columnNames.size() )
                {
                insertClause.append( "," );
                selectClause.append( "," );
                }
            }

        insertClause.append( " ) " );
        selectClause.append( " FROM DSObject_table " );


        printStream.println( "Upgrade: successfully created the temporary DSObject table.  Populating " +
                             "it: " + insertClause.toString() + selectClause.toString() );

        try
            {
            s.executeUpdate( insertClause.toString() + selectClause.toString() );
            }
        catch ( SQLException sqle )
            {
            printStream.println( "Upgrade: Failed to populate the temporary DSObject table " +
                                 "using this command: " + insertClause.toString() + selectClause.toString() );
            sqle.printStackTrace();
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to populate the temporary DSObject table because " +
                                         "of this exception: " + sqle.getClass().getName()  + " with this " +
                                         "message: " + sqle.getMessage() );
            }
        }

        //
        // the standards length has been changed for password
        //
        printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Waiting to rename until " +
                             "after the other table updates" );

        // The password size is recorded only after the data copy succeeds. If it fails here, the
        // temp table remains and the old table is untouched.
        try
            {
            c.setAutoCommit( false );

            printStream.println( "Upgrade: about to upgrade the password entry: UPDATE Propdesc_table SET " +
                                 "maxSize = 72 WHERE className = 'User' AND name = 'password'" );
            s.executeUpdate( "UPDATE Propdesc_table SET maxSize = 72 WHERE className = 'User' AND name = 'password'" );

            c.commit();
            c.setAutoCommit( true );
            }
        catch ( SQLException sqle )
            {
            sqle.printStackTrace();
            try
                {
                c.rollback();
                c.setAutoCommit( true );
                }
            catch ( SQLException x )
                {
                }
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to update propdesc because of this " +
                                         "exception: " + sqle.getClass().getName() + " with this message: " +
                                         sqle.getMessage() );
            }

        c.setAutoCommit( true );

        printStream.println( "Upgrade: Successfully populated the temporary DSObject table.  Renaming" );

        try
            {
            // The old table is renamed away before the temp table takes its name, because both
            // cannot hold the name at once. The printed recovery instructions depend on which
            // rename failed.
            renameDatabase( s, "DSObject_table", "DSObject_table_to_be_dropped", printStream, b.getProviderName() );
            }
        catch ( SQLException sqle )
            {
            // leave them both in place
            printStream.println( "Upgrade: Failed to rename DSObject_table to DSObject_table_to_be_dropped.  " +
                                 "Leaving them both in place" );
            printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary " +
                                 "to rename DSObject_table to something else, then rename DSObject_table_temp " +
                                 "to DSObject_table, then drop the something else table." );
            sqle.printStackTrace();
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to rename DSObject_table to " +
                                         "DSObject_table_to_be_dropped because of this exception: " +
                                         sqle.getClass().getName() + " with this message: " +
                                         sqle.getMessage() );
            }

        try
            {
            renameDatabase( s, "DSObject_table_temp", "DSObject_table", printStream, b.getProviderName() );
            }
        catch ( SQLException sqle )
            {
            // leave them both in place
            printStream.println( "Upgrade: Failed to rename the new DSObject_table_temp to DSObject_table.  " +
                                 "Leaving them both in place.  The table named DSObject_table_temp is your " +
                                 "good DSObject table" );
            printStream.println( "Upgrade: To complete this step and restore consistency, it will be necessary " +
                                 "to rename DSObject_table_temp to DSObject_table, then drop " +
                                 "DSObject_table_to_be_dropped." );
            sqle.printStackTrace();
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to rename DSObject_table_temp to DSObject_table " +
                                         "because of this exception: " + sqle.getClass().getName() +
                                         " with this message: " + sqle.getMessage() );
            }

        try
            {
            // This drop happens after both renames, so the live table is already the rebuilt one
            // even if the drop fails.
            s.executeUpdate( "DROP TABLE DSObject_table_to_be_dropped" );
            }
        catch ( SQLException sqle )
            {
            printStream.println( "Upgrade: Failed to drop table DSObject_table_to_be_dropped.  It is not " +
                                 "needed anymore" );
            sqle.printStackTrace();
            throw new DatabaseException( 1510,
                                         "Upgrade: Failed to drop table DSObject_table_to_be_dropped " +
                                         "because of this exception: " + sqle.getClass().getName() +
                                         " with this " + "message: " + sqle.getMessage() );
            }

        // The level is raised only after the swap and drop succeed. An earlier failure leaves it
        // below 7589, and a rerun starts by dropping leftover tables.
        s.executeUpdate( "UPDATE NextID_table SET next_handle = 7589 WHERE class_name = 'db version'" );

        printStream.println( "Upgrade: Completed step 7589" );
        }
    catch ( Exception d )
        {
        printStream.println( "Upgrade: Failed step 7589 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
        d.printStackTrace();

        throw new DatabaseException( 1510,
                                     "Upgrade: Failed step 7589", d );
        }
    finally
        {
        if ( rs != null )
            try
                {
                rs.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( s != null )
            try
                {
                s.close();
                }
            catch ( SQLException sqle )
                {
                }
        if ( c != null )
            try
                {
                c.close();
                }
            catch ( SQLException sqle )
                {
                }
        }
    }

}
