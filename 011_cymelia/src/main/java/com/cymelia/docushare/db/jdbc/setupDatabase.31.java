package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class setupDatabase
{
    /**
     * Brings the schema to level 7066: adds the Workspace.iconFilename property and makes the
     * membershipGroup link optional. Returns without changes when db_version_number is already
     * 7066 or higher.
     */
    private static void upgradeTo7066(DatabaseJDBC db,
                                      int serverType,
                                      int db_version_number,
                                      PrintStream out)
     throws DatabaseException
    {
        if (out == null) out = System.out;

        if (db_version_number >= 7066)
        {
            // this DB is already at this level

            out.println("Upgrade: This database already "+
                                      "was at the '" + "7066" +
                                      "' level");
            return;
        }

        out.println("Upgrade: About to upgrade the database to the '" +
                                  "7066" + "' level on " +
                                  new java.util.Date().toString());
        out.println("Upgrade: Adding Workspace.iconFilename property, reverting membershipGroup link to not required.");


        // now do the actually upgrade of this server...

        Connection con = null;
        Statement stmt = null;
        JDBCPropertyBean dbType = null;
        ResultSet results = null;

        try
        {
            con = db.getRealConnection();
            stmt = con.createStatement();
            dbType = (JDBCPropertyBean)db.getConfig("123");

            // All inserts, the link update and the version bump run in one transaction, so a
            // failure rolls back everything and the version row is left unchanged, allowing the
            // step to be retried.
            con.setAutoCommit(false);
            ArrayList commands = new ArrayList();

            // 7066

            commands.add("INSERT INTO PropColumnMap VALUES( 'Workspace', 'iconFilename', 'logo' )");
            
            // Sets requiredBySource to 0, so the membershipGroup link is no longer required.
            commands.add("UPDATE Linkdesc_table SET requiredBySource = 0 WHERE name = 'membershipGroup'");        
            
            // SQL Server and MSDE need N'' literals for the unicode columns
            if (!dbType.getProviderName().equals("SQLServer") &&
                !dbType.getProviderName().equals("MSDE"))
            {
                commands.add("INSERT INTO Propdesc_table VALUES( 'iconFilename',       10, 'Workspace',    1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 256, 'workspace.png', '', '', '', 0,0,0,0 )");
                commands.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Workspace', 'Workspace.iconFilename', 'Icon Filename' )");
                commands.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Workspace', 'Workspace.iconFilename', 'The filename of the icon to be used for this workspace.' )");
            }
            else
            {
                // Same rows as the other branch; only the string values are written as N''
                // literals.
                commands.add("INSERT INTO Propdesc_table VALUES( 'iconFilename',       10, 'Workspace',    1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 256, N'workspace.png', '', '', '', 0,0,0,0 )");
                commands.add("INSERT INTO StringTable VALUES ( 'en', 'property name', 'Workspace', 'Workspace.iconFilename', N'Icon Filename' )");
                commands.add("INSERT INTO StringTable VALUES ( 'en', 'property help', 'Workspace', 'Workspace.iconFilename', N'The filename of the icon to be used for this workspace.' )");
            }

            for (int i=0; i<commands.size() ; i++)
            {
                String command = (String)commands.get(i);
                out.println("Upgrade: adding this batch: "+command);
                stmt.addBatch( command );
            }
            // Only the batch sends the commands to the database; addBatch just queues them in list
            // order.
            stmt.executeBatch();

            out.println("Upgrade: Successfully executed the batch.");

            // Update the db version row in the NextID_table to note that
            // we did indeed upgrade this server...
            String cmd =
             "UPDATE NextID_table SET next_handle = 7066" +
             " WHERE class_name = 'db version'";

            // The version row is written in the same transaction as the schema rows, so it is
            // updated only if the batch succeeded.
            stmt.executeUpdate( cmd );

            con.commit();
            // Restores auto-commit only after a successful commit; on failure the connection is
            // closed in finally without being reset.
            con.setAutoCommit(true);

            out.println("Upgrade: Completed step 7066");

        }
        catch(SQLException e)
        {
            // Errors from rollback are ignored so the original failure is what gets reported.
            if (con != null)
                {try { con.rollback(); } catch (SQLException ee){ }}
            out.println("Upgrade: Failed step 7066 because of this exception: " +
                e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510,
                                        "Upgrade: Failed step 7066", e);
        }
        catch(Exception e)
        {
            if (con != null)
                {try { con.rollback(); } catch (SQLException ee){ }}
            out.println("Upgrade: Failed step 7066 because of this exception: " +
                e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1510,
                                        "Upgrade: Failed step 7066", e);
        }
        finally
        {
            // Statement and connection are closed on every path, and close errors are swallowed so
            // they cannot replace the exception being thrown.
            if (stmt != null)
                {try {stmt.close();} catch ( SQLException e ) {}}
            if (con != null)
                {try {con.close();} catch ( SQLException e ) {}}
        }
    }


}
