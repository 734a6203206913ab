package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

public class setupDatabase
{
    /**
     * Adds English labels and help text for the access tracking operations, then records 7067 as
     * the database version. It does nothing when versionNumber is already 7067 or higher, so it is
     * safe to call for any older level. A null ps sends progress output to System.out.
     * databaseType is not read here.
     */
    private static void upgradeTo7067( DatabaseJDBC db, int databaseType, int versionNumber, PrintStream ps ) throws DatabaseException
    {
        // Reassigns only the local parameter, so the caller's stream is untouched.
        if ( ps == null ) { ps = System.out; }
            
        int thisStep = 7067;
        
        // The version gate prevents duplicate StringTable rows from a second run.
        if ( versionNumber >= thisStep )
        {
            ps.println("Upgrade: This database already was at the '" + thisStep + "' level");
            return;
        }
        
        ps.println("Upgrade: About to upgrade the database to the '" + thisStep + "' level on " + (new Date()).toString() );
        ps.println("Upgrade: Adding labels and help text for access ops.");

        Connection c = null;
        Statement  s = null;
        JDBCPropertyBean b = null;
        java.sql.ResultSet rs = null;
        
        try
        {
            c = db.getRealConnection();
            
            s  = c.createStatement();
            
            // Get info about the database
            b = (JDBCPropertyBean)db.getConfig("123");
            
            // perform the upgrade in one big transaction
            c.setAutoCommit(false);
            
            // Each statement is completed by appending the operation number, the closing quote,
            // and the text column; for example textSQL + "0', 'Get Content' )" yields INSERT INTO
            // StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '0', 'Get Content' ). The
            // insert relies on StringTable having exactly these five columns in this order, since
            // no column list is given.
            String textSQL = "INSERT INTO StringTable VALUES ( 'en', 'accessOp label', '__OpLabels', '";
            String helpSQL = "INSERT INTO StringTable VALUES ( 'en', 'accessOp help', '__OpLabels', '";
            
            ArrayList updateStrings = new ArrayList();
            // The provider name must be non-null, since equals is called on it directly. Any
            // provider other than "SQLServer" or "MSDE" gets plain quoted literals; those two get
            // N'' literals so the text is sent as national character data.
            if ( !b.getProviderName().equals( "SQLServer" )
            &&   !b.getProviderName().equals( "MSDE" ) ) 
            {
                // The numbering skips 4 and jumps from 21 to 500; both branches must keep the same
                // set of numbers so every provider gets identical rows.
                updateStrings.add( textSQL + "0', 'Get Content' )" );
                updateStrings.add( helpSQL + "0', 'The tracking operation performed when the content of a document is retrieved.' )" );

                updateStrings.add( textSQL + "1', 'Property Change' )" );
                updateStrings.add( helpSQL + "1', 'The tracking operation performed when properties of an object are changed.' )" );

                updateStrings.add( textSQL + "2', 'View Collection Contents' )" );
                updateStrings.add( helpSQL + "2', 'The tracking operation performed when the contents of a Collection or Collection clone are enumerated.' )" );

                updateStrings.add( textSQL + "3', 'Change Owner' )" );
                updateStrings.add( helpSQL + "3', 'The tracking operation performed when the owner of a document is changed.' )" );

                updateStrings.add( textSQL + "5', 'Login' )" );
                updateStrings.add( helpSQL + "5', 'The tracking operation performed when a user or application logs in to DocuShare.' )" );

                updateStrings.add( textSQL + "6', 'Delete' )" );
                updateStrings.add( helpSQL + "6', 'The tracking operation performed when an object is deleted.' )" );

                updateStrings.add( textSQL + "7', 'Expunge' )" );
                updateStrings.add( helpSQL + "7', 'The tracking operation performed when an object is expunged.' )" );

                updateStrings.add( textSQL + "8', 'Lock Document' )" );
                updateStrings.add( helpSQL + "8', 'The tracking operation performed when a Document or Document clone is locked.' )" );

                updateStrings.add( textSQL + "9', 'Add Document Version' )" );
                updateStrings.add( helpSQL + "9', 'The tracking operation performed when a version is added to a Document or Document clone.' )" );

                updateStrings.add( textSQL + "10', 'Create Object' )" );
                updateStrings.add( helpSQL + "10', 'The tracking operation performed when a new object is created, for example a new Collection or User or Document.' )" );

                updateStrings.add( textSQL + "11', 'Add to Container' )" );
                updateStrings.add( helpSQL + "11', 'The tracking operation performed when an object is added to a container, for example during a copy or move.' )" );

                updateStrings.add( textSQL + "12', 'Remove from Container' )" );
                updateStrings.add( helpSQL + "12', 'The tracking operation performed when an object is removed from a container, for example during a move.' )" );

                updateStrings.add( textSQL + "13', 'Operation Failed' )" );
                updateStrings.add( helpSQL + "13', 'The tracking operation marking the failure of an operation.' )" );

                updateStrings.add( textSQL + "14', 'Change ACL - Modify' )" );
                // Doubled apostrophes inside the help text are SQL escapes for a single quote, so
                // the stored text reads "object's". Any new text containing an apostrophe needs
                // the same doubling or the statement breaks.
                updateStrings.add( helpSQL + "14', 'The tracking operation performed when an object''s ACL is modified to add or remove access for a user or group, or to add or remove permissions for a user or group already in the ACL.' )" );

                updateStrings.add( textSQL + "15', 'Change ACL - Replace' )" );
                updateStrings.add( helpSQL + "15', 'The tracking operation performed when an object''s ACL is replaced.' )" );

                updateStrings.add( textSQL + "16', 'Change ACL - Link Change' )" );
                updateStrings.add( helpSQL + "16', 'The tracking operation performed when an object''s ACL is modified as a result of a link with another object in a link relationship which affects ACL.' )" );

                updateStrings.add( textSQL + "17', 'Change ACL - Change Owner' )" );
                updateStrings.add( helpSQL + "17', 'The tracking operation performed when an object''s ACL is modified as a result of an owner change operation.' )" );

                updateStrings.add( textSQL + "18', 'Change ACL - Merge User' )" );
                updateStrings.add( helpSQL + "18', 'The tracking operation performed when an object''s ACL is modified as a result of a merge user operation which merged one of the users in the ACL.' )" );

                updateStrings.add( textSQL + "19', 'Change ACL - Declare Record' )" );
                updateStrings.add( helpSQL + "19', 'The tracking operation performed when an object''s ACL is modified as a result of having the object declared as a record.' )" );

                updateStrings.add( textSQL + "20', 'Change ACL - Undeclare Record' )" );
                updateStrings.add( helpSQL + "20', 'The tracking operation performed when an object''s ACL is modified as a result of having the object undeclared, making it no longer a record.' )" );

                updateStrings.add( textSQL + "21', 'WikiPage History' )" );
                updateStrings.add( helpSQL + "21', 'The tracking operation performed when properties of a WikiPage object which are kept in its history are changed.' )" );

                updateStrings.add( textSQL + "500', 'Logout' )" );
                updateStrings.add( helpSQL + "500', 'The tracking operation performed when a user or application logs out of DocuShare.' )" );

                updateStrings.add( textSQL + "501', 'Post Email' )" );
                updateStrings.add( helpSQL + "501', 'The tracking operation performed when email is posted.' )" );

                updateStrings.add( textSQL + "502', 'Initiate Workflow' )" );
                updateStrings.add( helpSQL + "502', 'The tracking operation performed when when a workflow is initiated.' )" );
                
            } else
            {
                // SQL Server and MSDE get the text values as N'' (national character) literals
                updateStrings.add( textSQL + "0', N'Get Content' )" );
                updateStrings.add( helpSQL + "0', N'The tracking operation performed when the content of a document is retrieved.' )" );

                updateStrings.add( textSQL + "1', N'Property Change' )" );
                updateStrings.add( helpSQL + "1', N'The tracking operation performed when properties of an object are changed.' )" );

                updateStrings.add( textSQL + "2', N'View Collection Contents' )" );
                updateStrings.add( helpSQL + "2', N'The tracking operation performed when the contents of a Collection or Collection clone are enumerated.' )" );

                updateStrings.add( textSQL + "3', N'Change Owner' )" );
                updateStrings.add( helpSQL + "3', N'The tracking operation performed when the owner of a document is changed.' )" );

                updateStrings.add( textSQL + "5', N'Login' )" );
                updateStrings.add( helpSQL + "5', N'The tracking operation performed when a user or application logs in to DocuShare.' )" );

                updateStrings.add( textSQL + "6', N'Delete' )" );
                updateStrings.add( helpSQL + "6', N'The tracking operation performed when an object is deleted.' )" );

                updateStrings.add( textSQL + "7', N'Expunge' )" );
                updateStrings.add( helpSQL + "7', N'The tracking operation performed when an object is expunged.' )" );

                updateStrings.add( textSQL + "8', N'Lock Document' )" );
                updateStrings.add( helpSQL + "8', N'The tracking operation performed when a Document or Document clone is locked.' )" );

                updateStrings.add( textSQL + "9', N'Add Document Version' )" );
                updateStrings.add( helpSQL + "9', N'The tracking operation performed when a version is added to a Document or Document clone.' )" );

                updateStrings.add( textSQL + "10', N'Create Object' )" );
                updateStrings.add( helpSQL + "10', N'The tracking operation performed when a new object is created, for example a new Collection or User or Document.' )" );

                updateStrings.add( textSQL + "11', N'Add to Container' )" );
                updateStrings.add( helpSQL + "11', N'The tracking operation performed when an object is added to a container, for example during a copy or move.' )" );

                updateStrings.add( textSQL + "12', N'Remove from Container' )" );
                updateStrings.add( helpSQL + "12', N'The tracking operation performed when an object is removed from a container, for example during a move.' )" );

                updateStrings.add( textSQL + "13', N'Operation Failed' )" );
                updateStrings.add( helpSQL + "13', N'The tracking operation marking the failure of an operation.' )" );

                updateStrings.add( textSQL + "14', N'Change ACL - Modify' )" );
                updateStrings.add( helpSQL + "14', N'The tracking operation performed when an object''s ACL is modified to add or remove access for a user or group, or to add or remove permissions for a user or group already in the ACL.' )" );

                updateStrings.add( textSQL + "15', N'Change ACL - Replace' )" );
                updateStrings.add( helpSQL + "15', N'The tracking operation performed when an object''s ACL is replaced.' )" );

                updateStrings.add( textSQL + "16', N'Change ACL - Link Change' )" );
                updateStrings.add( helpSQL + "16', N'The tracking operation performed when an object''s ACL is modified as a result of a link with another object in a link relationship which affects ACL.' )" );

                updateStrings.add( textSQL + "17', N'Change ACL - Change Owner' )" );
                updateStrings.add( helpSQL + "17', N'The tracking operation performed when an object''s ACL is modified as a result of an owner change operation.' )" );

                updateStrings.add( textSQL + "18', N'Change ACL - Merge User' )" );
                updateStrings.add( helpSQL + "18', N'The tracking operation performed when an object''s ACL is modified as a result of a merge user operation which merged one of the users in the ACL.' )" );

                updateStrings.add( textSQL + "19', N'Change ACL - Declare Record' )" );
                updateStrings.add( helpSQL + "19', N'The tracking operation performed when an object''s ACL is modified as a result of having the object declared as a record.' )" );

                updateStrings.add( textSQL + "20', N'Change ACL - Undeclare Record' )" );
                updateStrings.add( helpSQL + "20', N'The tracking operation performed when an object''s ACL is modified as a result of having the object undeclared, making it no longer a record.' )" );

                updateStrings.add( textSQL + "21', N'WikiPage History' )" );
                updateStrings.add( helpSQL + "21', N'The tracking operation performed when properties of a WikiPage object which are kept in its history are changed.' )" );

                updateStrings.add( textSQL + "500', N'Logout' )" );
                updateStrings.add( helpSQL + "500', N'The tracking operation performed when a user or application logs out of DocuShare.' )" );

                updateStrings.add( textSQL + "501', N'Post Email' )" );
                updateStrings.add( helpSQL + "501', N'The tracking operation performed when email is posted.' )" );

                updateStrings.add( textSQL + "502', N'Initiate Workflow' )" );
                updateStrings.add( helpSQL + "502', N'The tracking operation performed when when a workflow is initiated.' )" );

            }
            
            // Each statement is echoed before being batched so the log shows exactly what was sent
            // if the batch fails.
            for ( int i=0; i< updateStrings.size(); i++ )
            {
                String nextUpdate = (String)updateStrings.get(i);
                ps.println("Upgrade: adding this batch: " + nextUpdate );
                s.addBatch( nextUpdate );
            }
            
            // All inserts go in one batch within the open transaction; a failure of any entry is
            // caught below and the whole transaction rolled back.
            s.executeBatch();
            ps.println("Upgrade: Successfully executed the batch." );
            
            // record the new database version
            s.executeUpdate( "UPDATE NextID_table SET next_handle = "+ thisStep +" WHERE class_name = 'db version'" );
            
            // Commit covers both the label inserts and the version-number update, so either both
            // are stored or neither is; a failure before this point leaves the version below 7067
            // and the step runs again on the next upgrade.
            c.commit();
            // Autocommit is restored only on success; on failure the connection is closed while
            // still in manual-commit mode.
            c.setAutoCommit(true);
            
            ps.println("Upgrade: Completed step " + thisStep );
            
        }  // end try to upgrade the operation labels
        catch ( java.sql.SQLException d )
        {   
            // The rollback is wrapped because c is null when getRealConnection itself threw; the
            // resulting NullPointerException is swallowed only if it is an SQLException, so a null
            // c here propagates out of the catch instead of the DatabaseException.
            try { c.rollback(); } catch( java.sql.SQLException xxx ) { }
            ps.println("Upgrade: Failed step " + thisStep + " because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage());
            d.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + thisStep, d);
        }
        catch ( Exception e )
        {
            // Reached for non-SQL failures such as a ClassCastException from getConfig or a
            // NullPointerException when the provider name is null; the same rollback and wrap
            // apply, with error code 1510 shared with the SQL path.
            try { c.rollback(); } catch( java.sql.SQLException xxx ) { }
            ps.println("Upgrade: Failed step " + thisStep + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException( 1510, "Upgrade: Failed step " + thisStep, e);
        } 
        finally
        {
            // Closing is attempted separately for the statement and the connection, with close
            // errors ignored so they cannot hide the original exception.
            if ( s != null ) try { s.close(); } catch ( java.sql.SQLException sqle ) { }
            if ( c != null ) try { c.close(); } catch ( java.sql.SQLException sqle ) { }
        }
        
    }
    
}
