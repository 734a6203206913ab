package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Database specific helpers used when copying DocuShare tables between JDBC providers.
 */
public class DbUtilityJDBC
{
    static boolean debug = false;

    public static int SQL    = 0;
    public static int ORACLE = 1;
    public static int POSTGRES = 2;
    public static int DB2 = 3;
    public static int MySQL = 4;

    // here we define the type mappings for the 5 different
    // JDBC providers. Values above the standard java types are DocuShare specific variants.
    static final int providerTypeMapping[][] =
        //	{ microsoft, oracle, postgres, db2, mysql }
        { { Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR },
          { Types.NUMERIC, Types.DECIMAL, Types.NUMERIC, Types.DECIMAL, Types.DECIMAL },
          { Types.BIGINT, 100003, Types.BIGINT, Types.BIGINT, Types.BIGINT },
          { Types.BIT, 300003, Types.BIT, 300003, Types.BIT },
          { Types.TINYINT, Types.TINYINT, Types.TINYINT, Types.TINYINT, Types.TINYINT },
          { Types.INTEGER, 200003, Types.INTEGER, Types.INTEGER, Types.INTEGER },
          { Types.FLOAT, Types.FLOAT, Types.DOUBLE, Types.DOUBLE, Types.REAL },
          { Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.REAL },
          { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR },
          { Types.NVARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR },
          { 2000012, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR },
          { 3000012, 3000012, 3000012, 3000012, 3000012 },
          { 3000012, Types.ROWID, 3000012, 3000012, 3000012 },
          { Types.LONGVARCHAR, Types.OTHER, 1000012, Types.CLOB, Types.LONGVARCHAR },
          { Types.LONGNVARCHAR, Types.OTHER, 1000012, Types.CLOB, Types.LONGVARCHAR },
          { Types.LONGVARBINARY, Types.LONGVARBINARY, Types.BINARY, Types.BLOB, Types.LONGVARBINARY },
          { Types.LONGVARBINARY, 1001111, -100002, Types.BLOB, Types.LONGVARBINARY },
          { 1000093, 1000093, Types.DATE, Types.TIMESTAMP, Types.TIMESTAMP },
          { Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP },
        };

    static final Map<Integer, String> dataTypeToName_SQL = new HashMap<Integer, String>();
    static final Map<Integer, String> dataTypeToName_Oracle;
    static final Map<Integer, String> dataTypeToName_postgres;
    static final Map<Integer, String> dataTypeToName_DB2;
    static final Map<Integer, String> dataTypeToName_mysql;


    // Column names that need to be a BIGINT (instead of an INTEGER).
    static final HashSet<String> bigintSet;


    static
    {
        dataTypeToName_SQL.put( new Integer( Types.CHAR ), "char" );
        dataTypeToName_SQL.put( new Integer( Types.NUMERIC ), "numeric" );
        dataTypeToName_SQL.put( new Integer( Types.INTEGER ), "int" );
        dataTypeToName_SQL.put( new Integer( Types.BIGINT ), "bigint" );
        dataTypeToName_SQL.put( new Integer( Types.FLOAT ), "float" );
        dataTypeToName_SQL.put( new Integer( Types.DOUBLE ), "float" );
        dataTypeToName_SQL.put( new Integer( Types.BIT ), "bit" );
        dataTypeToName_SQL.put( new Integer( Types.LONGVARCHAR ), "ntext" );
        dataTypeToName_SQL.put( new Integer( Types.LONGNVARCHAR ), "ntext" );
        dataTypeToName_SQL.put( new Integer( Types.VARCHAR ), "varchar" );
        dataTypeToName_SQL.put( new Integer( Types.NVARCHAR ), "nvarchar" );
        dataTypeToName_SQL.put( new Integer( 2000012 ), "nvarchar" );
        dataTypeToName_SQL.put( new Integer( 3000012 ), "nvarchar(18)" );
        dataTypeToName_SQL.put( new Integer( Types.LONGVARBINARY ), "image" );
        dataTypeToName_SQL.put( new Integer( Types.TIMESTAMP ), "datetime" );
        dataTypeToName_SQL.put( new Integer( 1000093 ), "datetime" );
    }

    static
    {
        dataTypeToName_Oracle = new HashMap<Integer, String>();
        dataTypeToName_Oracle.put( new Integer( Types.CHAR ), "CHAR" );
        dataTypeToName_Oracle.put( new Integer( Types.DECIMAL ), "NUMBER" );
        dataTypeToName_Oracle.put( new Integer( 100003 ), "INTEGER" );
        dataTypeToName_Oracle.put( new Integer( 200003 ), "INTEGER" );
        dataTypeToName_Oracle.put( new Integer( 300003 ), "NUMBER(1)" );
        dataTypeToName_Oracle.put( new Integer( Types.FLOAT ), "FLOAT" );
        dataTypeToName_Oracle.put( new Integer( Types.DOUBLE ), "FLOAT" );
        dataTypeToName_Oracle.put( new Integer( Types.VARCHAR ), "VARCHAR2" );
        dataTypeToName_Oracle.put( new Integer( Types.ROWID ), "ROWID" );
        dataTypeToName_Oracle.put( new Integer( 3000012 ), "ROWID" );
        dataTypeToName_Oracle.put( new Integer( Types.OTHER ), "CLOB" );
        dataTypeToName_Oracle.put( new Integer( 1001111 ), "BLOB" );
        dataTypeToName_Oracle.put( new Integer( Types.LONGVARBINARY ), "LONG RAW" );
        dataTypeToName_Oracle.put( new Integer( Types.TIMESTAMP ), "DATE" );
        dataTypeToName_Oracle.put( new Integer( 1000093 ), "DATE" );
    }

    static
    {
        dataTypeToName_postgres = new HashMap<Integer, String>();
        dataTypeToName_postgres.put( new Integer( Types.CHAR ), "char" );
        dataTypeToName_postgres.put( new Integer( Types.NUMERIC ), "numeric" );
        dataTypeToName_postgres.put( new Integer( Types.INTEGER ), "int4" );
        dataTypeToName_postgres.put( new Integer( Types.BIGINT ), "int8" );
        dataTypeToName_postgres.put( new Integer( Types.BIT ), "bool" );
        dataTypeToName_postgres.put( new Integer( Types.DOUBLE ), "float8" );
        dataTypeToName_postgres.put( new Integer( Types.VARCHAR ), "varchar" );
        dataTypeToName_postgres.put( new Integer( Types.BINARY ), "bytea" );
        dataTypeToName_postgres.put( new Integer( -100002 ), "bytea" );
        dataTypeToName_postgres.put( new Integer( Types.TIMESTAMP ), "timestamp" );
        dataTypeToName_postgres.put( new Integer( Types.DATE ), "date" );
        dataTypeToName_postgres.put( new Integer( 1000012 ), "text" );
        // This puts an entry into the SQL Server map, not the postgres map, replacing the
        // "nvarchar(18)" set above for 3000012.
        dataTypeToName_SQL.put( new Integer( 3000012 ), "varchar(18)" );
    }

    // IBM:

    static
    {
        dataTypeToName_DB2 = new HashMap<Integer, String>();
        dataTypeToName_DB2.put( new Integer( Types.CHAR ), "CHAR" );
        dataTypeToName_DB2.put( new Integer( Types.DECIMAL ), "NUMERIC" );
        dataTypeToName_DB2.put( new Integer( Types.INTEGER ), "INTEGER" );
        dataTypeToName_DB2.put( new Integer( 300003 ), "NUMERIC(1)" );
        dataTypeToName_DB2.put( new Integer( Types.BIGINT ), "BIGINT" );
        dataTypeToName_DB2.put( new Integer( Types.DOUBLE ), "FLOAT" );
        dataTypeToName_DB2.put( new Integer( Types.VARCHAR ), "VARCHAR" );
        dataTypeToName_DB2.put( new Integer( Types.CLOB ), "CLOB" );
        dataTypeToName_DB2.put( new Integer( Types.BLOB ), "BLOB" );
        dataTypeToName_DB2.put( new Integer( Types.TIMESTAMP ), "TIMESTAMP" );
        // This also writes the SQL Server map; static blocks run in source order, so this
        // "varchar" is the final SQL Server name for 3000012.
        dataTypeToName_SQL.put( new Integer( 3000012 ), "varchar" );
    }


    // MySQL:
    static
    {
        dataTypeToName_mysql = new HashMap<Integer, String>();
        dataTypeToName_mysql.put( new Integer( Types.CHAR ), "CHAR" );
        dataTypeToName_mysql.put( new Integer( Types.DECIMAL ), "NUMERIC" );
        dataTypeToName_mysql.put( new Integer( Types.INTEGER ), "INTEGER" );
        dataTypeToName_mysql.put( new Integer( Types.BIGINT ), "BIGINT" );
        dataTypeToName_mysql.put( new Integer( Types.TINYINT ), "TINYINT" );
        dataTypeToName_mysql.put( new Integer( Types.BIT ), "BIT" );
        dataTypeToName_mysql.put( new Integer( Types.REAL ), "FLOAT" );
        dataTypeToName_mysql.put( new Integer( Types.VARCHAR ), "VARCHAR" );
        dataTypeToName_mysql.put( new Integer( Types.TIMESTAMP ), "DATETIME" );
        dataTypeToName_mysql.put( new Integer( Types.LONGVARCHAR ), "LONGTEXT" );
        dataTypeToName_mysql.put( new Integer( Types.LONGVARBINARY ), "BLOB" );
    }

    // convert the provider to an int code.
    public static int getProviderCode( String providerName )
    {
        // Names are matched exactly and case matters; any other name gives -1, which callers must
        // check before indexing providerTypeMapping.
        if ( providerName.equals( "Oracle" ) )
        {
            return DbUtilityJDBC.ORACLE;
        }
        if ( providerName.equals( "SQLServer" ) || providerName.equals( "MSDE" ) )
        {
            return DbUtilityJDBC.SQL;
        }
        if ( providerName.equals( "postgresql" ) )
        {
            return DbUtilityJDBC.POSTGRES;
        }
        if ( providerName.equals( "DB2" ) )
        {
            return DbUtilityJDBC.DB2;
        }
        if (providerName.equals("MySQL"))
        {
            return DbUtilityJDBC.MySQL;
        }
        return -1;
    }

    /**
        Translate the source provider's field type into the equivalent type in the target datastore.

        @param sourceProvider the provider name of the source datastore.
        @param targetProvider the provider name of the target datastore.
        @param sourceDataType the typeId in the source datastore.
        @return the typeId in the target datastore, or 0 if there is no mapping.
    */

    public static int getTypeMapping( String sourceProvider, String targetProvider,
            int sourceDataType)
    {
        int sProvider = getProviderCode( sourceProvider );
        int tProvider = getProviderCode( targetProvider );

        for( int i=0; i< DbUtilityJDBC.providerTypeMapping.length; i++ )
        {
            int[] row = DbUtilityJDBC.providerTypeMapping[i];
            // Several rows share a source value, e.g. VARCHAR in the Oracle column appears in four
            // rows, so the row order decides which target type is chosen.
            if ( row[sProvider] == sourceDataType )
            {
                // Returns the first row whose source column matches; with a provider code of -1
                // from an unknown name, row[sProvider] throws ArrayIndexOutOfBoundsException
                // rather than returning 0.
                return row[tProvider];
            }
        }
        return 0;
    }


    /**
        Get the list of DocuShare table names from the DocuShare standard sql config file.

        @exception DSException
    */
    public static String[] getDocuShareTableNames( String fileName, Connection c )
    throws Exception
    {
        ArrayList<String> tableNames = new ArrayList<String>();
        int dbVersion=0;
        try
        {
            FileInputStream fis              = new FileInputStream( new File( fileName ));
            InputStreamReader isr            = new InputStreamReader( fis );
            BufferedReader reader            = new BufferedReader( isr );
            String keyword                    = null;
            boolean foundName                = true;
            String[] words = null;

            while ( (keyword = reader.readLine()) != null)
            {
                // trim() returns a new string, so keyword is reassigned to drop leading
                // spaces before the startsWith tests below.
                keyword = keyword.trim();
                // words are separated by spaces and left parens; in a CREATE TABLE line
                // the table name is the 3rd word.

                words = keyword.split( " |\\(", 0 );

                // Blank lines are skipped before the foundName check, so a name on a later line is
                // still found after blank lines.
                if ( words.length < 1 || words[0].length() < 1 )
                {
                    continue;
                }
                // the table name is on the line following a bare CREATE TABLE.
                if ( !foundName )
                {
                    tableNames.add( words[0].trim() );
                    foundName = true;
                    continue;
                }
                if (keyword.startsWith("CREATE TABLE"))
                {
                    if (words.length>2)
                    {
                        tableNames.add( words[2].trim() );
                        foundName = true;
                    }
                    else
                    {
                        foundName = false;
                    }
                }
                else if (keyword.startsWith("INSERT INTO NextID_table VALUES( 'db version'"))
                {
                    // The version is taken as the second-to-last word, so the line must end with
                    // the number followed by one more token; a non-numeric token throws
                    // NumberFormatException.
                    dbVersion = Integer.parseInt(words[words.length-2]);
                }

            }
            // The check runs after the whole file is read; if no version line was found, dbVersion
            // stays 0 and the check compares against 0.
            validateDbVersion(dbVersion, c);
        }
        catch(FileNotFoundException e)
        {
            // Only a missing file is rewrapped, and the message keeps the path; other I/O errors
            // pass through unchanged.
            throw new FileNotFoundException( "Can't open the file: " + fileName );
        }

        return (String[]) ((String[])
                          tableNames.toArray( new String[tableNames.size()] ));
    }

    /**
        Get the list of DocuShare table names from the DocuShare standard config files.

        @param provider the provider name.
        @param configDir the location of the sql config files.
        @param c a database connection.
        @exception DSException
    */
    public static String[] getDocuShareTableNames( String provider, String configDir, Connection c )
    throws Exception
    {
        // MySQL passes validProvider elsewhere but has no schema file here, so it reaches the
        // IllegalArgumentException.
        if ( provider.equals( "Oracle" ) )
        {
            return DbUtilityJDBC.getDocuShareTableNames( configDir +
                File.separator + "OracleSchema9.sql", c );
        }
        if( provider.equals( "SQLServer" ) || provider.equals( "MSDE" ) )
        {
            return DbUtilityJDBC.getDocuShareTableNames( configDir +
                File.separator + "schema.sql", c );
        }
        if ( provider.equals( "postgresql" ) )
        {
            return DbUtilityJDBC.getDocuShareTableNames( configDir +
                File.separator + "postgresql.sql", c );
        }
        if ( provider.equals( "DB2" ) )
        {
            return DbUtilityJDBC.getDocuShareTableNames( configDir +
                File.separator + "Db2Schema.sql", c );
        }
        throw new IllegalArgumentException( "Invalid provider name: " + provider );
    }

    /**
     * Standard indexes are no longer provided here; they come from the JDBCProperty bean.
     *
     * @param provider the provider name of the datastore creating index statements for.
     * @exception DSException always thrown.
     */
    public static String[] getDocuShareStandardIndexes(String provider)
    throws Exception
    {
        throw new DSException( 6, "Sorry, indexes now come from the JDBCProperty bean." ); // this was not implemented.
    }

    /**
    Get the list of pre processing sql queries based on the table name.

    @param tableName the table name.
    @param c a database connection.
    @param targetProvider the provider name of the target datastore.
    @exception DSException
    */
    public static String[] getPreProcessSQL(String tableName, Connection c, String targetProvider)
    throws DSException
    {
        // allow sql-server to insert nodeid values into the nxxml table
        String[] queries = null;
        // The provider test is exact, so "MSDE" targets do not get identity insert here.
        if (tableName.equalsIgnoreCase("nxxml")&&targetProvider.equals("SQLServer"))
        {
            queries = new String[1];
            queries[0] = new String("SET IDENTITY_INSERT NXXML ON");
        }
        return queries;
    }

    /**
        Get the list of post processing sql queries based on the table name and target provider.

        @param tableName the table name.
        @param c a database connection.
        @param targetProvider the provider name of the target datastore.
        @exception DSException
    */
    public static String[] getPostProcessSQL(String tableName, Connection c, String targetProvider)
    throws DSException
    {
        String[] queries = null;
        Statement stmt = null;
        ResultSet rs = null;

        // Only NXXML needs post-processing; every other table, and targets other than Oracle and
        // SQL Server, get null.
        if (!tableName.equalsIgnoreCase("nxxml")) return queries;

        // Definitely need sequence generation for Oracle based on nodeid col
        if (targetProvider.equals("Oracle"))
        {
            try
            {
                stmt = c.createStatement();
                // The sequence starts one past the largest copied nodeid, so new nodes never reuse
                // a copied id; an empty table gives getInt 0 and a start of 1.
                rs = stmt.executeQuery("Select max(nodeid) from NXXML");
                if (rs.next())
                {
                    int maxNodeid = rs.getInt(1);
                    queries = new String[1];
                    queries[0] = new String("CREATE SEQUENCE nodeid_seq MINVALUE 1 START WITH " +
                        (maxNodeid + 1)+ " INCREMENT BY 1 CACHE 20");
                }
            }
            catch ( SQLException e )
            {
                throw new DSException( 1500, "Got this exception trying to access the database: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            }
            finally
            {
                try
                {
                    if(rs != null) rs.close();
                    if(stmt != null) stmt.close();
                }
                catch ( SQLException sqle ){}
            }
        }
        // Reseed the NXXML identity for SQL Server
        else if(targetProvider.equals("SQLServer"))
        {
            queries = new String[2];
            // The reseed must run before identity insert is switched off, so the next generated
            // nodeid follows the copied values.
            queries[0] = "DBCC CHECKIDENT('NXXML', RESEED)";
            queries[1] = "SET IDENTITY_INSERT NXXML OFF"; // turn identity insert back off for nxxml
        }
        return queries;
    }

    /**
        Get the unique ORDER BY columns based on the table name.<br>
        Example: public static String[] getUniqueOrderByColumns ( String tableName, String provider )
        Returns: a string array containing columns needed to ensure a unique row ordering for the data

        @param tableName the table name.
        @param provider the provider name.
        @exception DSException
    */
    public static String[] getUniqueOrderByColumns (String tableName, String provider)
    throws DSException
    {
        // The provider is only validated here; the ordering columns are the same for all
        // providers, and an unknown table returns null.
        if (!validProvider(provider))
        {
            throw new IllegalArgumentException("Invalid provider name: " + provider);
        }
        // these columns give a unique row ordering when fetching data from the original db.
        if (tableName.equalsIgnoreCase("ACL_table"))
        {
            return new String[]{ "handle_id", "user_group_class", "user_group_index" };
        }
        if (tableName.equalsIgnoreCase("Link_table"))
        {
            return new String[]{ "source_id", "linkType", "destination_id"};
        }
        if (tableName.equalsIgnoreCase("DSObject_table"))
        {
            return new String[]{ "handle_id" };
        }
        if (tableName.equalsIgnoreCase("DSProp_table"))
        {
            return new String[]{ "handle_id", "user_handle_class", "user_handle_index", "propName", "ordering", "isPrivate" };
        }
        if (tableName.equalsIgnoreCase("CE_table"))
        {
            return new String[]{ "ce_key", "ce_order" };
        }
        if (tableName.equalsIgnoreCase("CE_guid_Mapping"))
        {
            return new String[]{ "repoID" };
        }
        if (tableName.equalsIgnoreCase("isDeleted_table"))
        {
            return new String[]{ "handle_id" };
        }
        if (tableName.equalsIgnoreCase("rootObjectTable"))
        {
            return new String[]{ "handle_id" };
        }
        if (tableName.equalsIgnoreCase("UserInfo_table"))
        {
            return new String[]{ "handle_id" };
        }
        if (tableName.equalsIgnoreCase("careAboutTable"))
        {
            return new String[]{ "feature" };
        }
        if (tableName.equalsIgnoreCase("accessTable"))
        {
            return new String[]{ "handle_id", "user_id", "op", "opDate" };
        }
        if (tableName.equalsIgnoreCase("NextID_table"))
        {
            return new String[]{ "class_name" };
        }
        if (tableName.equalsIgnoreCase("StringTable"))
        {
            return new String[]{ "locale", "stringType", "applicableClass", "stringKey" };
        }
        if (tableName.equalsIgnoreCase("InstanceStringTable"))
        {
            return new String[]{ "locale", "stringType", "handle_id", "isPrivate", "user_handle_id", "stringKey" };
        }
        if (tableName.equalsIgnoreCase("Class_Def_Table"))
        {
            return new String[]{ "class_name" };
        }
        if (tableName.equalsIgnoreCase("Propdesc_table"))
        {
            return new String[]{ "name", "className" };
        }
        if (tableName.equalsIgnoreCase("Linkdesc_table"))
        {
            return new String[]{ "name" };
        }
        if (tableName.equalsIgnoreCase("PropColumnMap"))
        {
            return new String[]{ "className", "propDescName", "columnname" };
        }
        if (tableName.equalsIgnoreCase("Class_Display_Sequence"))
        {
            return new String[]{ "class_name" };
        }
        if (tableName.equalsIgnoreCase("cameFromTable"))
        {
            return new String[]{ "localHandleID" };
        }
        if (tableName.equalsIgnoreCase("siteIndexTable"))
        {
            return new String[]{ "serverIDString" };
        }
        if (tableName.equalsIgnoreCase("fedPropMap"))
        {
            return new String[]{ "localClassName", "localPropName", "serverIDString" };
        }
        if (tableName.equalsIgnoreCase("federationApplicants"))
        {
            return new String[]{ "serverIDString" };
        }
        if (tableName.equalsIgnoreCase("backgroundJob_table"))
        {
            return new String[]{ "JobID" };
        }
        if (tableName.equalsIgnoreCase("nxscope"))
        {
            return new String[]{ "handle_class", "handle_index", "scope_class", "scope_index" };
        }
        if (tableName.equalsIgnoreCase("nxxml"))
        {
            return new String[]{ "nodeid" };
        }
        if (tableName.equalsIgnoreCase("Ingester_Recovery"))
        {
            return new String[]{ "name", "batchID", "uniqueID" };
        }
        if (tableName.equalsIgnoreCase("IndexRecovery"))
        {
            return new String[]{ "handleString" };
        }
        if (tableName.equalsIgnoreCase("simpleDocClassMappings"))
        {
            return new String[]{ "docClassName" };
        }
        if (tableName.equalsIgnoreCase("eventTable"))
        {
            return new String[]{ "batchID", "seqNo" };
        }
        if (tableName.equalsIgnoreCase("eventObjectTable"))
        {
            return new String[]{ "batchID", "seqNo" };
        }
        if (tableName.equalsIgnoreCase("NamedListeners"))
        {
            return new String[]{ "queueName", "eventTypes"};
        }
        if (tableName.equalsIgnoreCase("forwardedEventTable"))
        {
            return new String[]{ "batchID", "seqNo" };
        }
        if (tableName.equalsIgnoreCase("forwardedSubsTable"))
        {
            return new String[]{ "queueName", "batchID", "subscription_id" };
        }
        if (tableName.equalsIgnoreCase("subscription_table"))
        {
            return new String[]{ "subscription", "publisher", "eventTypes" };
        }
        if (tableName.equalsIgnoreCase("deferredEventTable"))
        {
            return new String[]{ "detail", "handle_id" };
        }
        if (tableName.equalsIgnoreCase("rm_instance_table"))
        {
            return new String[]{ "handle_id", "rm_instance_handle" };
        }
        if (tableName.equalsIgnoreCase("DWE_Max_Id"))
        {
            return new String[]{"Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Workflows"))
        {
            return new String[]{"Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Tasks"))
        {
            return new String[]{"Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Predecessors"))
        {
            return new String[]{"Task_Id", "Pred_Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_WF_Attributes"))
        {
            return new String[]{"Workflow_Id", "Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Internal_WF_Attributes"))
        {
            return new String[]{"Workflow_Id", "Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Task_Attributes"))
        {
            // This entry is one string holding both names with a comma, unlike the two-element
            // arrays used for the other tables.
            return new String[]{"Task_Id, Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Internal_Task_Attributes"))
        {
            return new String[]{"Task_Id, Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Delay_Timers"))
        {
            return new String[]{"Task_Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Workflow_Documents"))
        {
            return new String[]{"Workflow_Id", "Doc_Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Corr_Sets"))
        {
            return new String[]{"Task_Id", "Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Corr_Tokens"))
        {
            return new String[]{"Task_Id", "Set_Name", "Prop_Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Meta_Data"))
        {
            return new String[]{"Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Subscriptions"))
        {
            return new String[]{"Task_Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Resources"))
        {
            return new String[]{"Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Organizations"))
        {
            return new String[]{"Prefix", "Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Org_Resources"))
        {
            return new String[]{"Org_Prefix", "Org_Name", "Resource_Id"};
        }
        if (tableName.equalsIgnoreCase("DWE_Roles"))
        {
            return new String[]{"Org_Prefix", "Org_Name", "Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Resource_Roles"))
        {
            return new String[]{"Resource_Id", "Role_Name", "Org_Prefix", "Org_Name"};
        }
        if (tableName.equalsIgnoreCase("DWE_Resource_Attributes"))
        {
            return new String[]{"Resource_Id", "Name"};
        }
        return null;
    }


    /**
        Get the table constraints based on the table name and provider. Can be overiden
        by datastore specific table constraints in getIndexBasedTableConstraints()<br>
        Example: public static String getConstraints ( String tableName, String provider, String tableSpaceName )
        Returns: a string array containing the sql statement for the table constraints.

        @param tableName the table name.
        @param provider the provider name.
        @param tableSpaceName the tablespace name.
        @exception DSException
    */
   public static String[] getTableConstraints (String tableName, String provider, String tableSpaceName)
    throws Exception
    {
        if (!validProvider(provider))
        {
            throw new IllegalArgumentException("Invalid provider name: " + provider);
        }
        if (provider.equals("Oracle"))
        {
            // Put special handling code here.
            if (tableName.equalsIgnoreCase("NextID_table"))
            {
                return new String[]{"ALTER TABLE NextID_table STORAGE( buffer_pool KEEP )"};
            }
            else
            {
                return null;
            }
        }
        else
        {
            // Put special handling code here.
            return null;
        }
    }

    /**
    * Get the table constraints based on the table name and provider.<br>
    * Example: public static String getConstraints ( String tableName, String provider, String tableSpaceName )
    * Returns: a string array containing the sql statements for the index- based table constraints.
    *
    * @param tableName the table name.
    * @param provider the provider name.
    * @param tableSpaceName the tablespace name.
    * @exception DSException
    */
   public static String[] getIndexBasedTableConstraints (String tableName, String provider, String tableSpaceName)
    throws Exception
    {
        if (!validProvider(provider))
        {
            throw new IllegalArgumentException("Invalid provider name: " + provider);
        }

        if (tableName.equalsIgnoreCase("DSObject_table"))
        {
            return new String[]{"ALTER TABLE DSObject_table ADD CONSTRAINT DSobject_PK PRIMARY KEY(handle_id)"};
        }
        return null;
    }

    /**
    Return the list of valid SQL column names in the system from a data source.<br>
    Example: public static String[] getColumnNames ( String tableName, String provider, Connection c, String schemaOwner )
    Returns: an array containing the column names of the table.

    @param tableName the table name.
    @param provider the provider name.
    @param c a valid database connection.
    @param schemaOwner the schema owner, used for Oracle and DB2.
    @exception DSException
    */
    public static String[] getColumnNames (String tableName,
    String provider, Connection c, String schemaOwner)
    throws SQLException, Exception
    {
        if (!validProvider(provider))
        {
            throw new IllegalArgumentException("Invalid provider name: " + provider);
        }
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList names = new ArrayList();
        try
        {
            stmt = c.createStatement();

            DatabaseMetaData md = c.getMetaData();

            //this is where the name is compared to the schema's name.  We need to make sure its the right case.
            //the catalog is set to the result of the call c.getCatalog() so no need to adjust case.

            String tableNameFilter = tableName;
            String schemaOwnerFilter = null;

            // Only Oracle and DB2 narrow the search by schema; for others a null schema pattern
            // lets every schema match, and the loop below rejects results from more than one
            // schema.
            if ( provider.equals( "Oracle" ) || provider.equals( "DB2" ) )
            {
                schemaOwnerFilter = schemaOwner;
            }

            // The table name is upper-cased for this filter, as in getColumnDefinitions.
            if ( md.storesUpperCaseIdentifiers() )
            {
                if ( tableName != null )
                {
                    tableNameFilter = tableName.toUpperCase();
                }
                if ( schemaOwnerFilter != null )
                {
                    schemaOwnerFilter = schemaOwner.toUpperCase();
                }
            }
            else if ( md.storesLowerCaseIdentifiers() )
            {
                if ( tableName != null )
                {
                    tableNameFilter = tableName.toLowerCase(); //don't quote these names.
                }
                if ( schemaOwnerFilter != null )
                {
                    schemaOwnerFilter = schemaOwner.toLowerCase();
                }
            }
            String catalog = c.getCatalog();
            String schema = schemaOwnerFilter;

            rs = md.getColumns ( catalog, schemaOwnerFilter, tableNameFilter, null );

            while (rs.next())
            {
                String tschem     = rs.getString("TABLE_SCHEM");
                // The first non-null schema seen becomes the reference, so a table found in two
                // schemas fails with DSException 9 instead of merging their columns.
                if (schema == null && tschem != null)
                {
                    //pick first one in the list to use.
                    schema = tschem;
                }
                else if (tschem != null && !tschem.equals (schema))
                {
                    String errorString = "Got columns with different schema owners: " + schema + ", " + tschem;
                    throw new DSException
                        (9, errorString);
                }
                String colName    = rs.getString("COLUMN_NAME");
                names.add(colName);
            }
            rs.close();
            rs = null;
        }
        finally
        {
            // Release JDBC resources
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch(SQLException sqle)
            {
            }
        }
        return (String[]) ((String[])names.toArray( new String[names.size()] ));
    }

    /**
     * Get the list of columns definitions from the datastore's system information.<br>
     * @param tableName the table name.
     * @param sourceProvider the source provider name.
     * @param sourceConn a database connection to the source datastore.
     * @param sourceSchemaOwner the source schema owner.
     * @param targetProvider the provider name of the target datastore.
     * @param targetConn a database connection to the target datastore.
     * @return an array containing the string representation of the appropriate sql syntax for the table columns
     * @exception SQLException
     * @exception DSException
     */
    public static String[] getColumnDefinitions(String tableName, String sourceProvider, Connection sourceConn, String sourceSchemaOwner, String targetProvider, Connection targetConn)
    throws SQLException, DSException
    {
        int sProvider = getProviderCode( sourceProvider );
        int tProvider = getProviderCode( targetProvider );
        if(sProvider == -1)
        {
            throw new IllegalArgumentException("Invalid provider name: " + sourceProvider);
        }
        else if(tProvider == -1)
        {
            throw new IllegalArgumentException("Invalid provider name: " + targetProvider);
        }

        ResultSet rs=null;
        Statement stmt=null;
        ArrayList defs = new ArrayList();

        try
        {
            stmt = sourceConn.createStatement();

            DatabaseMetaData md = sourceConn.getMetaData();

            //this is where the name is compared to the schema's name.  We need to make sure its the right case.
            //the catalog is set to the result of the call c.getCatalog() so no need to adjust case.

            String tableNameFilter = tableName;
            String schemaOwnerFilter = null;

            // Unlike getColumnNames, only Oracle filters by schema here; DB2 sources search all
            // schemas.
            if ( sourceProvider.equals( "Oracle" ))
            {
                schemaOwnerFilter = sourceSchemaOwner;
            }
            else
            {
                schemaOwnerFilter = null;
            }

            if ( md.storesUpperCaseIdentifiers() )
            {
                if ( tableName != null )
                {
                    tableNameFilter = tableName.toUpperCase();
                }
                if ( schemaOwnerFilter != null )
                {
                    schemaOwnerFilter = sourceSchemaOwner.toUpperCase();
                }
            }
            else if ( md.storesLowerCaseIdentifiers() )
            {
                if ( tableName != null )
                {
                    tableNameFilter = tableName.toLowerCase(); //don't quote these names.
                }
                if ( schemaOwnerFilter != null )
                {
                    schemaOwnerFilter = sourceSchemaOwner.toLowerCase();
                }
            }
            String catalog = sourceConn.getCatalog();
            String schema = schemaOwnerFilter;

            if ( debug)
            {
                System.out.println("catalog: " + catalog);
                System.out.println("schemaOwnerFilter: " + schemaOwnerFilter);
                System.out.println("tableNameFilter: " + tableNameFilter);
            }

            rs = md.getColumns ( catalog, schemaOwnerFilter, tableNameFilter, null);

            while (rs.next())
            {
                String tschem     = rs.getString("TABLE_SCHEM");
                if (schema == null && tschem != null)
                {
                    //pick first one in the list to use.
                    schema = tschem;
                }
                else if (tschem != null && !tschem.equals (schema))
                {
                    String errorString = "Got columns with different schema owners: " + schema + ", " + tschem;
                    throw new DSException
                        (9, errorString);
                }
                String colName     = rs.getString( "COLUMN_NAME");
                // DATA_TYPE is read as a string and parsed, so a null value throws
                // NumberFormatException.
                int sourceDataType = new Integer( rs.getString( "DATA_TYPE") ).intValue();
                String typeName    = rs.getString( "TYPE_NAME");
                int colSize        = rs.getInt( "COLUMN_SIZE");
                int decimalDigit   = rs.getInt( "DECIMAL_DIGITS");
                int octetLength     = rs.getInt( "CHAR_OCTET_LENGTH");
                boolean isNullable = false;

                String isNullableStr =  rs.getString( "IS_NULLABLE");
                // This throws NullPointerException if the driver returns null for IS_NULLABLE; an
                // empty string counts as nullable = false.
                if ( isNullableStr.equalsIgnoreCase( "YES"))
                {
                    isNullable = true;
                }
                StringBuffer thisColumnDef = new StringBuffer(colName + " ");
                int targetDataType = 0;

                // refine the source type into the DocuShare specific variants used by providerTypeMapping.
                if ( sourceDataType == Types.DECIMAL )
                {
                    if ( sourceProvider.equals( "Oracle" ))
                    {
                        // Oracle reports an unscaled NUMBER as DECIMAL with size 38 or 0; the
                        // column name then picks the BIGINT variant (100003) or the INTEGER
                        // variant (200003) so the Oracle column of providerTypeMapping can tell
                        // the two rows apart.
                        if ( colSize == 38 || colSize == 0 )
                        {
                            // bigintSet holds lower-case names, so the column name is lowered
                            // before lookup; a name not listed falls to the INTEGER variant.
                            if ( DbUtilityJDBC.bigintSet.contains( colName.toLowerCase() ) )
                            {
                                sourceDataType = 100003;
                            }
                            else
                            {
                                sourceDataType = 200003;
                            }
                        }
                        else
                        {
                            // Only one-digit Oracle columns with these two names become the BIT
                            // variant 300003; any other sized DECIMAL keeps Types.DECIMAL and maps
                            // through the NUMERIC row.
                            if ( colSize == 1 && ( colName.equalsIgnoreCase( "Activated" )||
                                (colName.equalsIgnoreCase( "Initiated" ) ) ) )
                            {
                                sourceDataType = 300003;
                            }
                        }
                    }
                    else if ( !sourceProvider.equals( "DB2" ) && !sourceProvider.equals( "MySQL" ) )
                    {
                        throw new DSException(9, "Found data type " + sourceDataType + ", which is not one DocuShare uses for provider " + sourceProvider + ".  Is source provider correct?  Has schema changed?");
                    }
                }
                else if ( sourceDataType == Types.VARCHAR )   //do not intercept longvarchar=-1
                {
                    // An unbounded (-1) or over-4000 postgres varchar is treated as text and maps
                    // through the 1000012 row, so it becomes a long text type on the target rather
                    // than a sized varchar.
                    if ( (colSize == -1 || colSize > 4000 ) && sourceProvider.equals( "postgresql" ) )
                    {
                        sourceDataType = 1000012;
                    }
                    else if ( colSize == 18 && targetProvider.equals( "Oracle" ) &&
                        tableName.equalsIgnoreCase( "NXXML" ) )
                    {
                        sourceDataType = 3000012;
                    }
                    else if (((colSize != octetLength) && (sourceProvider.equals( "SQLServer" )) || sourceProvider.equals( "MSDE" )))
                    {
                        sourceDataType = 2000012;
                    }
                }
                else if ( sourceDataType == Types.CLOB &&
                    sourceProvider.equals( "Oracle" ) )
                {
                    sourceDataType = Types.OTHER;
                }
                else if ( sourceDataType == Types.BLOB &&
                    sourceProvider.equals( "Oracle" ) )
                {
                    sourceDataType = 1001111;
                }
                else if ( sourceDataType == Types.OTHER )
                {
                    if ( !sourceProvider.equals( "Oracle" ) )
                    {
                        throw new DSException(9, "Found data type " + sourceDataType + ", which is not one DocuShare uses for provider " + sourceProvider + ".  Is source provider correct?  Has schema changed?");
                    }
                    // For an Oracle OTHER column, a size differing from the octet length is taken
                    // as binary and moved to the BLOB variant; otherwise it stays OTHER and maps
                    // as CLOB.
                    if ( colSize != octetLength )
                    {
                        sourceDataType = 1001111;
                    }
                }
                else if ( sourceDataType == Types.BINARY )
                {
                    if ( !sourceProvider.equals( "postgresql" ) )
                    {
                        throw new DSException(9, "Found data type " + sourceDataType + ", which is not one DocuShare uses for provider " + sourceProvider + ".  Is source provider correct?  Has schema changed?");
                    }
                    // Only this one column keeps the -100002 variant; any other postgres bytea
                    // stays BINARY and maps through the first LONGVARBINARY row.
                    if ( colName.equalsIgnoreCase( "Document" ) &&
                      tableName.equalsIgnoreCase( "DWE_Workflow_Documents" ) )
                    {
                       sourceDataType = -100002;
                    }
                }

                // Map source data type to target data type.
                // lookup mapping
                for( int i=0; i< DbUtilityJDBC.providerTypeMapping.length; i++ )
                {
                    int[] row = DbUtilityJDBC.providerTypeMapping[i];
                    // Later rows overwrite earlier matches, so the last row holding sourceDataType
                    // for the source column wins; getTypeMapping returns the first match instead,
                    // and the two differ wherever a type repeats in a column, such as
                    // LONGVARBINARY in the SQL column or DOUBLE in the postgres column.
                    if ( row[sProvider] == sourceDataType )
                    {
                        targetDataType = row[tProvider];
                    }
                }
                // Zero means no row matched, because no entry of providerTypeMapping is 0
                // (Types.NULL).
                if ( targetDataType == 0 )
                {
                    throw new DSException(9, "Found data type " + sourceDataType + ", type name " + typeName + ", which is not one DocuShare uses for provider " + sourceProvider + ".  Is source provider correct?  Has schema changed?");
                }

                Map dataTypeToName = null;
                // Map target data type to target provider field name.
                if( targetProvider.equals( "SQLServer" ) || targetProvider.equals( "MSDE" ) )
                {
                    dataTypeToName = DbUtilityJDBC.dataTypeToName_SQL;
                }
                else if( targetProvider.equals( "Oracle" ) )
                {
                    dataTypeToName = DbUtilityJDBC.dataTypeToName_Oracle;
                }
                else if( targetProvider.equals( "postgresql" ))
                {
                    dataTypeToName = DbUtilityJDBC.dataTypeToName_postgres;
                }
                // These two tests are plain ifs, not else-ifs; that works because each provider
                // name matches only one branch.
                if ( targetProvider.equals( "DB2" ) )
                {
                    dataTypeToName = DbUtilityJDBC.dataTypeToName_DB2;
                }
                if (targetProvider.equals("MySQL"))
                {
                    dataTypeToName = DbUtilityJDBC.dataTypeToName_mysql;
                }

                // dataTypeToName stays null if targetProvider matches none of the names above, so
                // this line then throws NullPointerException; tProvider was checked earlier, so
                // only a provider with a code but no name map could reach it.
                String newName = (String) dataTypeToName.get (new Integer (targetDataType));

                if (newName == null)
                {
                    throw new DSException(9, "Target data type " + targetDataType +", is not supported for provider " + targetProvider + ".  sourceDataType=" + sourceDataType);

                }
                thisColumnDef.append(newName);

                // Handle any special parms, such as colSize or scaling.
                if ( targetDataType == Types.VARCHAR ||
                    targetDataType == 2000012 ||
                    targetDataType == Types.NVARCHAR )
                {
                    String query = null;
                    // The size query runs only when the source is Oracle; other sources keep the
                    // COLUMN_SIZE from the metadata.
                    if ( sProvider == ORACLE )
                    {
                        // Oracle reports the column size in bytes; read the size in characters instead.
                        query = new String ( "SELECT char_length FROM ALL_TAB_COLUMNS WHERE table_name =upper(?) AND column_name =upper(?)" );
                    }

                    if ( query != null )
                    {
                        PreparedStatement sizeStmt = null;
                        ResultSet sizeRs   = null;
                        int realSize       = 0;

                        try
                        {
                            sizeStmt = sourceConn.prepareStatement( query );
                            // The query applies upper() to both values, so the table and column
                            // names may be passed in any case.
                            sizeStmt.setString( 1, tableName );
                            sizeStmt.setString( 2, colName );
                            sizeRs   = sizeStmt.executeQuery();
                            if (sizeRs.next() )
                            {
                                realSize = sizeRs.getInt( 1 );
                            }
                        }
                        finally
                        {
                            try
                            {
                                if(sizeRs != null) sizeRs.close();
                                if(sizeStmt != null) sizeStmt.close();
                            }
                            catch ( SQLException sqle )
                            {
                            }
                            // This runs inside finally, so colSize is replaced only when a
                            // positive character length was read; with no row or a zero result,
                            // the byte size from the metadata stays.
                            if ( realSize > 0 )
                            {
                                colSize = realSize;
                            }
                        }
                    }
                    // For example, a 255-character varchar becomes "(255 CHAR)" on Oracle and
                    // "(255)" on other targets.
                    thisColumnDef.append("(" + colSize);

                    // on Oracle, could be char or byte semantics, so must adjust and use char
                    if ( tProvider == ORACLE )
                    {
                        thisColumnDef.append(" CHAR)");
                    }
                    else
                    {
                        thisColumnDef.append( ")" );
                    }
                }
                else if (targetDataType == Types.NUMERIC || targetDataType == Types.DECIMAL ||
                    targetDataType == Types.CHAR )
                {
                    // Scale is added only when positive, e.g. size 10 with 2 digits gives "(10,
                    // 2)"; CHAR columns also take this path and get "(size)".
                    if (decimalDigit > 0)
                    {
                        thisColumnDef.append("(" + colSize + ", " + decimalDigit + ")");
                    }
                    else
                    {
                        thisColumnDef.append("(" + colSize + ")");
                    }
                }

                // tableNameFilter may have been upper- or lower-cased above, so it is compared
                // ignoring case.
                if (colName.equalsIgnoreCase("NODEID") && tableNameFilter.equalsIgnoreCase("NXXML") && targetProvider.equals("SQLServer"))
                {
                    thisColumnDef.append(" NOT NULL IDENTITY(1,1)");
                }
                // put NOT NULL on all other non nullable columns, except in NXXML.
                else if (!isNullable && !tableNameFilter.equalsIgnoreCase("NXXML"))
                {
                    thisColumnDef.append(" NOT NULL");
                }
                defs.add(thisColumnDef.toString());
            }
            rs.close();
            rs = null;
        }
        finally
        {
            // Release JDBC resources
            try
            {
                if(rs != null) rs.close();
                if(stmt != null) stmt.close();
            }
            catch(SQLException sqle)
            {
            }
        }
        return (String[]) ((String[])defs.toArray( new String[defs.size()] ));
    }

    /**
        obtain the table primary key columns based on the table name and the primary key name,
        and return the SQL command for creating the primary key.

        @param sourceCon the connection to the source.
        @param targetCon the connection to the target.
        @param tblName the table name.
        @param sourceProvider the source provider name.
        @param targetProvider the provider name of the target datastore.
        @param schema the schema of the source datastore.
        @return the SQL command for creating the primary key.
        @exception DSException
    */
    public static String getPrimaryKey(Connection sourceCon,
                                       Connection targetCon,
									   String tblName,
									   String sourceProvider,
                                       String targetProvider,
                                       String schema)
    throws Exception
    {
        if (!validProvider(sourceProvider))
        {
            throw new IllegalArgumentException("Invalid provider name: " + sourceProvider);
        }
		String tableName = null;
        String schemaName = null;
        String catalogName = sourceCon.getCatalog();

		if (tblName == null)
        {
            return "";
        }
        // The target's limit is used because the constraint name is created there; a limit of 0
        // (unknown) would make every name longer than it.
        int maxLength = targetCon.getMetaData().getMaxColumnNameLength();
        DatabaseMetaData meta = sourceCon.getMetaData();
		if (meta.storesUpperCaseIdentifiers())
        {
			tableName = tblName.toUpperCase();
            if (schema != null)
            {
                schemaName  = schema.toUpperCase();
            }
		}
		else if (meta.storesLowerCaseIdentifiers())
        {
			tableName = tblName.toLowerCase();
            if (schema != null)
            {
                schemaName  = schema.toLowerCase();
            }
        }
		else
        {
			tableName = tblName;
            schemaName = schema;
        }

        HashMap<Integer, String> columnNames = new HashMap<Integer, String>();
        String pkName = null;

        ResultSet rs = meta.getPrimaryKeys(catalogName, schemaName, tableName);

        while (rs.next())
        {
            try
            {
                int keySeq = rs.getShort("KEY_SEQ");
                String columnName = rs.getString("COLUMN_NAME");
                // Columns are keyed by KEY_SEQ, which starts at 1, so the loop below emits them in
                // key order no matter the row order.
                columnNames.put(new Integer(keySeq), columnName);
                pkName = rs.getString("PK_NAME");
            }
            catch (Exception e)
            {
                if (rs != null)
                {
                    rs.close();
                }
                System.out.println("Exception getting primary key for table " + tableName + e);
                System.out.println("Ignore for now.");
                // Any error reading a key row is printed and ignored, and the table gets no
                // primary key clause.
                return "";
            }
        }
        if (rs != null)
        {
            rs.close();
        }
        if (columnNames.size() == 0)
        {
            return "";
        }
        StringBuffer pkClause = new StringBuffer();
        // Without a PK_NAME the clause has no constraint name, and the target picks one itself.
        if (pkName == null)
        {
            pkClause.append("PRIMARY KEY( ");
        }
        else
        {
            pkClause.append("constraint ");
            if ( (pkName.length() > maxLength) && targetProvider.equals("Oracle") )
            {
                // substring(0, maxLength - 1) keeps one character fewer than the limit, e.g. a
                // limit of 30 keeps 29 characters.
                pkClause.append(pkName.substring(0,maxLength - 1));
            }
            else
            {
                pkClause.append(pkName);
            }
            pkClause.append(" PRIMARY KEY ( ");
        }
        pkClause.append(columnNames.get(new Integer(1)));
        for (int i = 2; i <= columnNames.size(); i++)
        {
            pkClause.append(", ").append(columnNames.get(new Integer(i)));
        }
        pkClause.append(" )");

        return pkClause.toString();
    }

    static
    {
        // The names are lower case because lookups lower the column name first.
        HashSet<String> bigints = new HashSet<String>( 23 );
        bigints.add( "handle_id");
        bigints.add( "source_id");
        bigints.add( "destination_id");
        bigints.add( "user_id");
        bigints.add( "user_handle_id");
        bigints.add( "nodeid" );
        bigints.add( "ce_key" );
        bigints.add( "deletejobid");
        bigints.add( "localhandleid");
        bigints.add( "remotehandleid");
        bigints.add( "jobid" );
        bigints.add( "userhandle");
        bigints.add( "longdate" );
        bigints.add( "eventorder" );
        bigints.add( "subscription_id" );
        bigints.add( "subscription" );
        bigints.add( "publisher" );
        bigints.add( "sequencenumber" );
        bigints.add( "target_id" );
        bigints.add( "internal_objects_parent" );
        bigints.add( "owner" );
        bigints.add( "skip_id" );
        bigintSet = bigints;
    }


    /**
        make a connection, whichever driver to use determined elsewhere.

        @param provider the provider name.
        @param driver fully-qualified driver class name.
        @param url the database connection url.
        @param databaseName the database name.
        @param username a username.
        @param password a password.
        @exception Exception
        @return a jdbc connection.
    */
    public static Connection getConnection( String provider, String driver, String url, String databaseName, String username, String password )
        throws SQLException, Exception
    {
        // These drivers only need their class loaded, so they register themselves with
        // DriverManager.
        if( provider.equals( "SQLServer" ) || provider.equals( "MSDE" )
            || provider.equals( "postgresql" ) || provider.equals( "DB2" )
            || provider.equals("MySQL"))
        {
            Class.forName(driver);
        }
        else
        {

            if( provider.equals( "Oracle" ) )
            {
                try
                {
                    // The Oracle driver is built and registered explicitly, and any failure
                    // becomes IllegalArgumentException with the driver name.
                    Driver theDriver = (Driver)Class.forName(driver).newInstance();
                    DriverManager.registerDriver(theDriver);
                }
                catch(Exception e)
                {
                    throw new IllegalArgumentException( "Can't find the Oracle driver under " + driver + ", got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
                }
            }
            else
            {
                throw new IllegalArgumentException( "Invalid provider name: " + provider );
            }
        }

        Connection con = DatabaseJDBC.getRealConnection(provider, driver, url, databaseName, username, password);
        return con;
    }

    /**
        checks the source datastore to make sure it is ready
        to be used with this utility set. Not available; always throws.

        @param provider the provider name.
        @param pStream a print stream for capturing error messages.
        @param c a jdbc connection.
        @exception DSException
        @return true if datastore is ready for use
    */
    public static boolean checkDb(String provider, PrintStream pStream, Connection c)
    throws SQLException, DSException
    {
       throw new DSException(1, "Not available at this time.");
    }

    // Just check for a provider name pattern here.
    private static boolean validProvider (String provider)
    {
        // providerName must not be null; every check here calls equals on it.
        return (provider.equals("Oracle") || provider.equals("SQLServer")
            || provider.equals("MSDE") || provider.equals("postgresql")
            || provider.equals("DB2") || provider.equals("MySQL"));
    }

    /**
        This method checks that the db version stored in the database
        equals the version in the sql config file and the version this
        DocuShare expects.  If not we fail to run.

        @param sqlFileVersion the db version specified in the sql config file
        @param c the connection to the source database
        @exception DSException - when db version is invalid
    */
    private static void validateDbVersion( int sqlFileVersion, Connection c )
        throws DSException
    {
        Statement stmt = null;
        ResultSet rs   = null;
        int versionNumber = 0;
        int versionTester = 0;

        try
        {
            stmt = c.createStatement();

            rs   = stmt.executeQuery("select next_handle from NextID_table where class_name = 'db version'");
            // With no 'db version' row, versionTester stays 0 and fails both checks unless the
            // file and the expected number are also 0.
            if (rs.next())
            {
                versionNumber = rs.getInt("next_handle");
                // The stored value is compared by magnitude only, so a negative version in the
                // database matches the same positive value in the file.
                versionTester = Math.abs(versionNumber);
            }
            rs.close();
            stmt.close();
        }
        catch ( SQLException e )
        {
            throw new DSException(1500, "Got this exception trying to access the database: " + e.getClass().getName() + " with this message: " + e.getMessage());
        }
        finally
        {
            try
            {
                if(rs != null) rs.close();
                if(stmt != null) stmt.close();
            }
            catch ( SQLException sqle )
            {
            }
        }

        // The database must match the file first, then the version expected by DbConnectionJDBC;
        // both failures use code 1500.
        if ( versionTester != sqlFileVersion )
        {
            throw new DSException(1500, "Incompatible db: Source db version: " + versionTester + ", db version in sql config file: " + sqlFileVersion );
        }

        if (versionTester != DbConnectionJDBC.expectedDbVersionNumber)
        {
            throw new DSException(1500, "Incompatible db: found db format not handled by this version of DocuShare.  Found " + versionTester + ", expected " + DbConnectionJDBC.expectedDbVersionNumber );
        }
    }

    /**
        Checks the source and target DocuShare databases for database case sensitivity.
        This can be over-ridden by specifying setDbCaseSensitivity=false in
        the appropriate parameter file (copy, migrate, convert, etc.).

        @param sourceCon source db connection
        @param targetCon target db connection
        @param sourceProvider the source provider name.
        @param targetProvider the target provider name.
        @param sourceDbName the source db name.
        @param targetDbName the target db name.

        @exception Exception is thrown if either check fails
    */
    public static void checkDbCaseSensitivity(Connection sourceCon, Connection targetCon,
                                                    String sourceProvider, String targetProvider,
                                                    String sourceDbName, String targetDbName)
        throws Exception
    {
        boolean srcIsCaseSensitive = false;
        boolean tgtIsCaseSensitive = false;

        // SQL Server is detected ignoring case here, while other methods compare provider names
        // exactly.
        if (sourceProvider.equalsIgnoreCase("SQLServer"))
        {
            srcIsCaseSensitive = checkSQLServerCaseSensitivity(sourceDbName, sourceCon);
        }
        else
        {
            DatabaseMetaData md = sourceCon.getMetaData();
            // For other providers, supporting mixed-case identifiers is taken as being case
            // sensitive.
            srcIsCaseSensitive = md.supportsMixedCaseIdentifiers();
        }
        if (targetProvider.equalsIgnoreCase("SQLServer"))
        {
            tgtIsCaseSensitive = checkSQLServerCaseSensitivity(targetDbName, targetCon);
        }
        else
        {
            DatabaseMetaData mdTarget = targetCon.getMetaData();
            tgtIsCaseSensitive = mdTarget.supportsMixedCaseIdentifiers();
        }
        // If target is case sensitive, but source DB isn't, then converter will likely fail.
        // So, tell user to either set case sensitivity to match both source and target DBs
        // OR specify parameter: setDbCaseSensitivity=false
        if (tgtIsCaseSensitive == true && srcIsCaseSensitive == false)
        {
            throw new DSException(1500, "Cannot convert identifiers from this source to this target.  Target database is case sensitive, but source database is not.  Consider making the target database case insensitive.  Or to bypass database case sensitivity check, set parameter setDbCaseSensitivity=false.");
        }
    }

    /**
        checkSQLServerCaseSensitivity
        Checks the datastore to determine if it is CASE SENSITIVE or not.

        @param dbName - database name
        @param c - Connection
        @return boolean - true if database IS case sensitive, false if NOT case sensitive
        @exception DSException
    */
    public static boolean checkSQLServerCaseSensitivity( String dbName, Connection c )
        throws DSException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String collation = null;
        try
        {
            stmt = c.prepareStatement("SELECT convert(varchar(100), DATABASEPROPERTYEX(?, 'Collation'))");
            stmt.setString(1, dbName);
            rs   = stmt.executeQuery();
            if (rs.next())
            {
                collation = rs.getString(1);
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException e)
        {
            throw new DSException(1500, "checkSQLServerCaseSensitivity: Got this exception trying to access the database: " + e.getClass().getName() + " with this message: " + e.getMessage());
        }
        finally
        {
            try
            {
                if(rs != null) rs.close();
                if(stmt != null) stmt.close();
            }
            catch (SQLException sqle){}
        }
        // a collation without "CI" (case insensitive) is case sensitive.
        if (collation.indexOf("CI") == -1)
        {
            return true;
        }
        return false;
    }
}
