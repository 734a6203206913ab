package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class setupDatabase {

    /**
     * Brings the schema to level 7617. It records in careAboutTable which features (records,
     * spaces, quotas, classifications, routing) already have data, stamps the db version, and
     * queues index drops into finalIndexUpdates for the caller to run later. Every failure ends in
     * DatabaseException 1510.
     */
    private static void upgradeTo7617(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream, List<String> finalIndexUpdates)
        throws DatabaseException
    {
        // A null stream falls back to standard output, so progress messages always have somewhere
        // to go.
        if(printStream == null) {
           printStream = System.out;
        }

        // The step is idempotent at the version level: a database already at 7617 or higher is
        // left untouched.
        if(versionNumber >= 7617) {
           printStream.println("Upgrade: This database already was at the '7617' level");
           return;
        }

        printStream.println("Upgrade: About to upgrade the database to the '7617' level on "+(new java.util.Date().toString()));
        Connection c = null;
        java.sql.PreparedStatement ps = null;
        Statement s = null;
        ResultSet rs = null;
        String queryString = null;
        JDBCPropertyBean b = null;

        try {
            // The provider name and the create-table suffix used throughout come from this
            // configuration bean.
            b = (JDBCPropertyBean)db.getConfig("123");
            c = db.getRealConnection();
            s = c.createStatement();


            printStream.println("Upgrade: creating the careAboutTable");
            // Autocommit is on, so each DDL and insert is committed on its own. Nothing here rolls
            // back as a unit, and a rerun must cope with partial results, as the drop below does.
            c.setAutoCommit( true );
            // A previous failed run may have left careAboutTable behind. Any error from the drop
            // is taken to mean there was nothing to drop, so the create below starts clean.
            try {
                s.executeUpdate( "DROP TABLE careAboutTable" );
            }
            catch( SQLException sqle ) {
                printStream.println("Upgrade: assured no old careAboutTable was not left over from previous attempt");
            }

            // Creating careAboutTable is required, so a failure here aborts the whole step, unlike
            // the temporary indexes.
            try {
                StringBuilder createStatement = new StringBuilder("CREATE TABLE careAboutTable( feature VARCHAR( 32 ), active NUMERIC(1) NOT NULL )");

                // The provider-specific suffix is appended to the base CREATE TABLE text.
                createStatement.append(b.getCreateTableSuffix("careAboutTable"));
                printStream.println("Upgrade: about to create the careAboutTable with this SQL: "+createStatement.toString());
                s.executeUpdate( createStatement.toString() );
                printStream.println("Upgrade: created the careAboutTable");
            }
            catch ( SQLException sqle ) {
                printStream.println("Upgrade: got this exception doing the create table: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
                throw new DatabaseException( 1510, "Upgrade: Failed to update (create careAboutTable) because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
            }

            String routingColumnName = getColumnMapping( c, "Object", "routing_template_id" );

            // The temporary indexes only speed up the discovery queries below. If they cannot be
            // created, the step carries on without them.
            try {
                printStream.println("Upgrade: about to add temporary indexes to make the discovery faster.  This may take some time on a large system.");
                s.executeUpdate( "CREATE INDEX DSObj_temp1 ON DSObject_table( Object_isRecord )" );
                // The second temporary index is built only when the routing id has its own column,
                // because that is the only case where the routing probe filters DSObject_table on
                // it.
                if( routingColumnName != null ) {
                    s.executeUpdate( "CREATE INDEX DSObj_temp2 ON DSObject_table( "+routingColumnName+" )" );
                }
                printStream.println("Upgrade: created temporary indexes.");
            }
            catch ( SQLException sqle ) {
                printStream.println("Upgrade: got this exception setting up temporary indexes, but going on without them: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
            }


            boolean careAboutRecords = false;

            // Each discovery query needs to know only whether at least one matching row exists, so
            // it is capped at one row using the provider's own syntax: TOP, ROWNUM, FETCH FIRST or
            // LIMIT.
            if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                queryString = "SELECT TOP 1 handle_id FROM DSObject_table WHERE Object_isRecord = 1";
            }
            else if( b.getProviderName().equals( "Oracle" ) ) {
                queryString = "SELECT * FROM ( SELECT handle_id FROM DSObject_table WHERE Object_isRecord = 1 ) WHERE ROWNUM = 1";
            }
            else if( b.getProviderName().equals( "DB2" ) ) {
                queryString = "SELECT handle_id FROM DSObject_table WHERE Object_isRecord = 1 FETCH FIRST 1 ROWS ONLY";
            }
            else if( b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
                queryString = "SELECT handle_id FROM DSObject_table WHERE Object_isRecord = 1 LIMIT 1";
            }

            try {
                printStream.println("Upgrade: about to prepare this query: "+queryString);
                ps = c.prepareStatement( queryString );
                rs = ps.executeQuery();
                // A single returned row is enough to set the flag. The column values are never
                // read.
                if( rs.next() ) {
                    careAboutRecords = true;
                }

                printStream.println("Found records: "+careAboutRecords);

           }
           catch ( Exception e ) {
               printStream.println("Upgrade: got this exception doing the lookup records: "+e.getClass().getName()+" with this message: "+e.getMessage());
               throw new DatabaseException( 1510, "Failed to discover existing records", e );
           }
           finally {
               if( rs != null ) {
                   try { rs.close(); rs = null; } catch( SQLException sqle ) {}
               }

               if( ps != null ) {
                   try { ps.close(); ps = null; } catch( SQLException sqle ) {}
               }
           }

           // Find out if we care about Spaces.
           boolean careAboutSpaces = false;
           boolean careAboutQuotas = false;
           // The class mapper is set up before the Spaces query, because that query embeds
           // ClassIDMapper.fromClassName("Space") as the handle_class value.
           setupClassIDMapper(s, b.getProviderName());

           // Spaces
           if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
               queryString = "SELECT TOP 1 handle_id FROM DSObject_table WHERE handle_class = "+ClassIDMapper.fromClassName("Space");
           }
           else if( b.getProviderName().equals( "Oracle" ) ) {
               queryString = "SELECT * FROM ( SELECT handle_id FROM DSObject_table WHERE handle_class = "+ClassIDMapper.fromClassName("Space")+" ) WHERE ROWNUM = 1";
           }
           else if( b.getProviderName().equals( "DB2" ) ) {
               queryString = "SELECT handle_id FROM DSObject_table WHERE handle_class = "+ClassIDMapper.fromClassName("Space")+" FETCH FIRST 1 ROWS ONLY";
           }
           else if( b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
               queryString = "SELECT handle_id FROM DSObject_table WHERE handle_class = "+ClassIDMapper.fromClassName("Space")+" LIMIT 1";
           }

           try {
               printStream.println("Upgrade: about to prepare this query: "+queryString);
               ps = c.prepareStatement( queryString );
               rs = ps.executeQuery();
               if( rs.next() ) {
                   careAboutSpaces = true;
               }

               printStream.println("Found spaces: "+careAboutSpaces);

           }
           catch ( Exception e ) {
               printStream.println("Upgrade: got this exception doing the lookup spaces: "+e.getClass().getName()+" with this message: "+e.getMessage());
               throw new DatabaseException( 1510, "Failed to discover existing spaces", e );
           }
           finally {
               if( rs != null ) {
                   try { rs.close(); rs = null; } catch( SQLException sqle ) {}
               }

               if( ps != null ) {
                   try { ps.close(); ps = null; } catch( SQLException sqle ) {}
               }
           }


           // Quotas
           if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
               // Quotas count as in use only when a docCountQuota or contentSizeMBQuota property
               // holds a value other than -1 or -2.
               queryString = "SELECT TOP 1 handle_id FROM DSProp_table WHERE propName IN ( 'docCountQuota', 'contentSizeMBQuota' ) AND intBoolVal NOT IN ( -1, -2 )";
           }
           else if( b.getProviderName().equals( "Oracle" ) ) {
               queryString = "SELECT * FROM ( SELECT handle_id FROM DSProp_table WHERE propName IN ( 'docCountQuota', 'contentSizeMBQuota' ) AND intBoolVal NOT IN ( -1, -2 ) ) WHERE ROWNUM = 1";
           }
           else if( b.getProviderName().equals( "DB2" ) ) {
               queryString = "SELECT handle_id FROM DSProp_table WHERE propName IN ( 'docCountQuota', 'contentSizeMBQuota' ) AND intBoolVal NOT IN ( -1, -2 ) FETCH FIRST 1 ROWS ONLY";
           }
           else if( b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
               queryString = "SELECT handle_id FROM DSProp_table WHERE propName IN ( 'docCountQuota', 'contentSizeMBQuota' ) AND intBoolVal NOT IN ( -1, -2 ) LIMIT 1";
           }

           try {
               printStream.println("Upgrade: about to prepare this query: "+queryString);
               ps = c.prepareStatement( queryString );
               rs = ps.executeQuery();
               if( rs.next() ) {
                   careAboutQuotas = true;
               }

               printStream.println("Found quota settings: "+careAboutQuotas);
           }
           catch ( Exception e ) {
               printStream.println("Upgrade: got this exception doing the lookup Quotas: "+e.getClass().getName()+" with this message: "+e.getMessage());
               throw new DatabaseException( 1510, "Failed to discover existing quota settings", e );
           }
           finally {
               if( rs != null ) {
                   try { rs.close(); rs = null; } catch( SQLException sqle ) {}
               }

               if( ps != null ) {
                   try { ps.close(); ps = null; } catch( SQLException sqle ) {}
               }
           }


           // Classifications
           boolean careAboutClassifications = false;

           if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
               queryString = "SELECT TOP 1 handle_id FROM DSProp_table WHERE propName IN ( 'ds_rm_ClassificationName' )";
           }
           else if( b.getProviderName().equals( "Oracle" ) ) {
               queryString = "SELECT * FROM ( SELECT handle_id FROM DSProp_table WHERE propName IN ( 'ds_rm_ClassificationName' ) ) WHERE ROWNUM = 1";
           }
           else if( b.getProviderName().equals( "DB2" ) ) {
               queryString = "SELECT handle_id FROM DSProp_table WHERE propName IN ( 'ds_rm_ClassificationName' ) FETCH FIRST 1 ROWS ONLY";
           }
           else if( b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
               queryString = "SELECT handle_id FROM DSProp_table WHERE propName IN ( 'ds_rm_ClassificationName' ) LIMIT 1";
           }

           try {
               printStream.println("Upgrade: about to prepare this query: "+queryString);
               ps = c.prepareStatement( queryString );
               rs = ps.executeQuery();
               if( rs.next() ) {
                   careAboutClassifications = true;
               }

               printStream.println("Found classifications: "+careAboutClassifications);
           }
           catch ( Exception e ) {
               printStream.println("Upgrade: got this exception doing the lookup classifications: "+e.getClass().getName()+" with this message: "+e.getMessage());
               throw new DatabaseException( 1510, "Failed to discover existing classifications", e );
           }
           finally {
               if( rs != null ) {
                   try { rs.close(); rs = null; } catch( SQLException sqle ) {}
               }

               if( ps != null ) {
                   try { ps.close(); ps = null; } catch( SQLException sqle ) {}
               }
           }

           // Auto Routing
           boolean careAboutRouting = false;

           // A null routingColumnName means routing_template_id has no column of its own on
           // Object, so the probe looks for it as a row in DSProp_table instead of a non-null
           // column value.
           if( routingColumnName == null ) {

               if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                   queryString = "SELECT TOP 1 handle_id FROM DSProp_table WHERE propName = 'routing_template_id'";
               }
               else if( b.getProviderName().equals( "Oracle" ) ) {
                   queryString = "SELECT * FROM ( SELECT handle_id FROM DSProp_table WHERE propName = 'routing_template_id' ) WHERE ROWNUM = 1";
               }
               else if( b.getProviderName().equals( "DB2" ) ) {
                   queryString = "SELECT count(handle_id) as howMany FROM DSProp_table WHERE propName = 'routing_template_id' FETCH FIRST 1 ROWS ONLY";
               }
               else if( b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
                   queryString = "SELECT count(handle_id) as howMany FROM DSProp_table WHERE propName = 'routing_template_id' LIMIT 1";
               }
           }
           else {


               if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                   queryString = "SELECT TOP 1 handle_id FROM DSObject_table WHERE "+routingColumnName+" IS NOT NULL";
               }
               else if( b.getProviderName().equals( "Oracle" ) ) {
                   queryString = "SELECT * FROM ( SELECT handle_id FROM DSObject_table WHERE "+routingColumnName+" IS NOT NULL ) WHERE ROWNUM = 1";
               }
               else if( b.getProviderName().equals( "DB2" ) ) {
                   queryString = "SELECT handle_id FROM DSObject_table WHERE "+routingColumnName+" IS NOT NULL FETCH FIRST 1 ROWS ONLY";
               }
               else if( b.getProviderName().equals( "postgresql" ) || b.getProviderName().equals( "MySQL" ) ) {
                   queryString = "SELECT handle_id FROM DSObject_table WHERE "+routingColumnName+" IS NOT NULL LIMIT 1";
               }
           }

           try {
               printStream.println("Upgrade: about to prepare this query: "+queryString);
               ps = c.prepareStatement( queryString );
               rs = ps.executeQuery();
               if( rs.next() ) {
                   careAboutRouting = true;
               }

               printStream.println("Found routing ids: "+careAboutRouting);
           }
           catch ( Exception e ) {
               printStream.println("Upgrade: got this exception doing lookup autoRouting: "+e.getClass().getName()+" with this message: "+e.getMessage());
               throw new DatabaseException( 1510, "Failed to discover existing routing", e );
           }
           finally {
               if( rs != null ) {
                   try { rs.close(); rs = null; } catch( SQLException sqle ) {}
               }

               if( ps != null ) {
                   try { ps.close(); ps = null; } catch( SQLException sqle ) {}
               }
           }

           // Time to populate the Careabouttable
           try {
               String updateStatement = "INSERT INTO careAboutTable VALUES( 'records', "+(careAboutRecords ? "1" : "0")+" )";
               printStream.println("About to update the careAboutTable: "+updateStatement);
               s.executeUpdate( updateStatement );
               updateStatement = "INSERT INTO careAboutTable VALUES( 'spaces', "+(careAboutSpaces ? "1" : "0")+" )";
               printStream.println("About to update the careAboutTable: "+updateStatement);
               s.executeUpdate( updateStatement );
               updateStatement = "INSERT INTO careAboutTable VALUES( 'quotas', "+(careAboutQuotas ? "1" : "0")+" )";
               printStream.println("About to update the careAboutTable: "+updateStatement);
               s.executeUpdate( updateStatement );
               updateStatement = "INSERT INTO careAboutTable VALUES( 'classifications', "+(careAboutClassifications ? "1" : "0")+" )";
               printStream.println("About to update the careAboutTable: "+updateStatement);
               s.executeUpdate( updateStatement );
               updateStatement = "INSERT INTO careAboutTable VALUES( 'routing', "+(careAboutRouting ? "1" : "0")+" )";
               printStream.println("About to update the careAboutTable: "+updateStatement);
               s.executeUpdate( updateStatement );

               // The version stamp is written in the same try as the careAboutTable inserts, so a
               // failed insert leaves the stored version below 7617 and a rerun repeats the step.
               s.executeUpdate("UPDATE NextID_table SET next_handle = 7617 WHERE class_name = 'db version'");
           }
           catch ( SQLException sqle ) {
               printStream.println("Upgrade: got this exception populating table: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
               throw new DatabaseException( 1510, "Upgrade: Failed to populate the careAboutTable because of this exception: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage() );
           }


           /*
            * Kill the temporary indexes
            */
           try {
               printStream.println("Upgrade: about to drop temporary indexes.");
               // The DROP INDEX syntax differs by provider: SQL Server and MSDE qualify the index
               // with its table, MySQL uses ON table, and the others name the index alone.
               if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE" ) ) {
                   s.executeUpdate( "DROP INDEX DSObject_table.DSObj_temp1" );
                   s.executeUpdate( "DROP INDEX DSObject_table.DSObj_temp2" );
               }
               else if( b.getProviderName().equals( "MySQL" ) ) {
                   s.executeUpdate( "DROP INDEX DSObj_temp1 ON DSObject_table" );
                   s.executeUpdate( "DROP INDEX DSObj_temp2 ON DSObject_table" );
               }
               else {
                   s.executeUpdate( "DROP INDEX DSObj_temp1" );
                   s.executeUpdate( "DROP INDEX DSObj_temp2" );
               }
           }
           catch ( SQLException sqle ) {
               printStream.println("Upgrade: got this exception dropping the temporary indexes, going on anyway: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
           }

           /*
            * Time to drop indexes in the final step
            */

           printStream.println("Upgrade: about to drop the webDAV index - will be applied at the end of upgrade");
           // Index drops are not run here. They are appended to finalIndexUpdates, which the
           // caller applies at the end of the whole upgrade, so later steps can still rely on
           // these indexes.
           if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE"  ) ) {
               finalIndexUpdates.add( "DROP INDEX DSObject_table.DSObj_webdav" );
           }
           else if( b.getProviderName().equals( "MySQL" ) ) {
               finalIndexUpdates.add( "DROP INDEX DSObj_webdav ON DSObject_table" );
           }
           else {
               finalIndexUpdates.add( "DROP INDEX DSObj_webdav" );
           }

           // The space indexes are queued for dropping only when at least one Space object exists.
           // With no spaces they are left as they are.
           if( careAboutSpaces ) {
               /*
                * Kill the space indexes
                */

               printStream.println("Upgrade: about to drop the SPACE indexes - will be applied at the end of upgrade");
               if( b.getProviderName().equals( "SQLServer" ) || b.getProviderName().equals( "MSDE") ) {
                   finalIndexUpdates.add( "DROP INDEX DSObject_table.DSObj_space" );
                   finalIndexUpdates.add( "DROP INDEX DSObject_table.DSObj_spaceName" );
               }
               else if( b.getProviderName().equals( "MySQL" ) ) {
                   finalIndexUpdates.add( "DROP INDEX DSObj_space ON DSObject_table" );
                   finalIndexUpdates.add( "DROP INDEX DSObj_spaceName ON DSObject_table" );
               }
               else {
                   finalIndexUpdates.add( "DROP INDEX DSObj_space" );
                   finalIndexUpdates.add( "DROP INDEX DSObj_spaceName" );
               }
           }

            printStream.println("Upgrade: Completed step 7617");
        }
        catch( Exception d ) {
               printStream.println("Upgrade: Failed step 7617 because of this exception: "+d.getClass().getName()+" with this message: "+d.getMessage());
               d.printStackTrace();
               throw new DatabaseException( 1510, "Upgrade: Failed step 7617", d );
        }
        finally {
               if( s != null ) {
                   try { s.close(); } catch( SQLException sqle ) {}
               }

               if( c != null ) {
                   try { c.close(); } catch( SQLException sqle ) {}
               }
        }

        return;
    }
}
