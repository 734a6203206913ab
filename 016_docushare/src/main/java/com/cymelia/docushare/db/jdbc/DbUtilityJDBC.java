/*
 * Generates target-database DDL and helper SQL for copying a DocuShare database between JDBC
 * providers: SQL Server or MSDE, Oracle, postgresql, DB2 and MySQL. getProviderCode turns a
 * provider name into a column index of providerTypeMapping. getColumnDefinitions reads each source
 * column through DatabaseMetaData and, where the plain JDBC type is ambiguous, refines it into a
 * private code. It then finds the matrix row holding that type in the source column, takes the
 * target cell and names it through the target provider's name map. getPrimaryKey, the constraint
 * methods and the pre- and post-processing SQL supply statements around table creation and data
 * copy, while getDocuShareTableNames reads table names from a provider's schema script and throws
 * unless the script's version matches the database and the version the program expects. All state
 * is static: the matrix, the name maps and bigintSet are filled at class load and only read by the
 * code here.
 */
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds only static members, so callers use the class name directly and no instance state exists.
 */
public class DbUtilityJDBC {

    /**
     * When true, getColumnDefinitions prints the catalog and the case-folded owner and table
     * filters to standard output before it queries column metadata.
     */
    static boolean debug = false;

    /**
     * Provider codes returned by getProviderCode. Each one is the index of that provider's cell in
     * every row of providerTypeMapping, so SQL Server and MSDE share index 0, Oracle is 1,
     * postgresql 2, DB2 3 and MySQL 4. Changing these values or reordering the matrix columns
     * changes every type conversion.
     */
    public static int SQL  = 0;
    public static int ORACLE   = 1;
    public static int POSTGRES = 2;
    public static int DB2      = 3;
    /**
     * Each row of the matrix below groups types that correspond across providers. A lookup scans
     * rows from the top for the first row whose source-provider cell equals the source type and
     * returns the target-provider cell, so row order settles ties: a SQL Server LONGVARBINARY
     * matches the first of its two rows and becomes Oracle LONGVARBINARY (LONG RAW), never the
     * BLOB of the next row.
     */
    public static int MySQL    = 4;

    /**
     * Type mapping matrix: SQL, Oracle, postgres, DB2, MySQL
     */
    final static int[][] providerTypeMapping = {

        {java.sql.Types.CHAR,     java.sql.Types.CHAR,          java.sql.Types.CHAR,       java.sql.Types.CHAR,      java.sql.Types.CHAR}, // char
        {java.sql.Types.NCHAR,    java.sql.Types.CHAR,          java.sql.Types.CHAR,       java.sql.Types.CHAR,      java.sql.Types.CHAR}, // nchar
        {java.sql.Types.NUMERIC,  java.sql.Types.DECIMAL,       java.sql.Types.NUMERIC,    java.sql.Types.DECIMAL,   java.sql.Types.DECIMAL}, // numeric
        {java.sql.Types.DECIMAL,  java.sql.Types.DECIMAL,       java.sql.Types.NUMERIC,    java.sql.Types.DECIMAL,   java.sql.Types.DECIMAL},   // decimal
        {java.sql.Types.BIGINT,   DbUtilityJDBC.ORACLE_NUM_15,  java.sql.Types.BIGINT,     java.sql.Types.BIGINT,    java.sql.Types.BIGINT}, // bigint
        {java.sql.Types.BIT,      DbUtilityJDBC.ORACLE_NUM_1,   java.sql.Types.BIT,        DbUtilityJDBC.DB2_NUM_1,  java.sql.Types.BIT},  // Bit
        {java.sql.Types.TINYINT,  java.sql.Types.TINYINT,       java.sql.Types.TINYINT,    java.sql.Types.TINYINT,   java.sql.Types.TINYINT}, // tinyint
        {java.sql.Types.INTEGER,  DbUtilityJDBC.ORACLE_NUM_38,  java.sql.Types.INTEGER,    java.sql.Types.INTEGER,   java.sql.Types.INTEGER}, // int
        {java.sql.Types.SMALLINT, DbUtilityJDBC.ORACLE_NUM_5,   java.sql.Types.SMALLINT,   java.sql.Types.INTEGER,   java.sql.Types.INTEGER}, // smallint
        {java.sql.Types.FLOAT,    java.sql.Types.FLOAT,         java.sql.Types.DOUBLE,     java.sql.Types.DOUBLE,    java.sql.Types.REAL}, // Note: In SQL, the FLOAT maps to a Java double, not a Java float.  Ugh.
        {java.sql.Types.DOUBLE,   java.sql.Types.DOUBLE,        java.sql.Types.DOUBLE,     java.sql.Types.DOUBLE,    java.sql.Types.REAL}, // double
        {java.sql.Types.NVARCHAR, java.sql.Types.VARCHAR,       java.sql.Types.VARCHAR,    java.sql.Types.VARCHAR,   java.sql.Types.VARCHAR}, // nvarchar
        {java.sql.Types.VARCHAR,  java.sql.Types.VARCHAR,       java.sql.Types.VARCHAR,    java.sql.Types.VARCHAR,   java.sql.Types.VARCHAR}, // varchar
        {DbUtilityJDBC.NVARCHAR2000,java.sql.Types.VARCHAR,     java.sql.Types.VARCHAR,    java.sql.Types.VARCHAR,   java.sql.Types.VARCHAR}, // SQL Server nvarchar
        {DbUtilityJDBC.ROWID,     DbUtilityJDBC.ROWID,          DbUtilityJDBC.ROWID,       DbUtilityJDBC.ROWID,      DbUtilityJDBC.ROWID},  // rowid
        {DbUtilityJDBC.ROWID,     java.sql.Types.ROWID,         DbUtilityJDBC.ROWID,       DbUtilityJDBC.ROWID,      DbUtilityJDBC.ROWID},  // Oracle ROWID
        {java.sql.Types.LONGVARCHAR,DbUtilityJDBC.CLOB,         DbUtilityJDBC.TEXT,        java.sql.Types.CLOB,      java.sql.Types.LONGVARCHAR},  // LONGVARCHAR  -1
        {java.sql.Types.LONGNVARCHAR,DbUtilityJDBC.CLOB,        DbUtilityJDBC.TEXT,        java.sql.Types.CLOB,      java.sql.Types.LONGVARCHAR},  // ntext
        {DbUtilityJDBC.XML,       java.sql.Types.SQLXML,        DbUtilityJDBC.TEXT,        java.sql.Types.CLOB,      java.sql.Types.LONGVARCHAR},  //  for xml handling
        {java.sql.Types.LONGVARBINARY,java.sql.Types.LONGVARBINARY,java.sql.Types.BINARY,  java.sql.Types.BLOB,      java.sql.Types.LONGVARBINARY},  // LONGVARBINARY  -4
        {java.sql.Types.LONGVARBINARY,DbUtilityJDBC.BLOB,       DbUtilityJDBC.BYTEA,       java.sql.Types.BLOB,      java.sql.Types.LONGVARBINARY},  // to convert image to BLOB

        {DbUtilityJDBC.DATETIME,  DbUtilityJDBC.DATETIME,       java.sql.Types.DATE,       java.sql.Types.TIMESTAMP, java.sql.Types.TIMESTAMP},
        {java.sql.Types.TIMESTAMP,java.sql.Types.TIMESTAMP,     java.sql.Types.TIMESTAMP,  java.sql.Types.TIMESTAMP, java.sql.Types.TIMESTAMP},

    };

    /***********************************************************
     *  Returns -1 for an unknown provider name.
     */

    public static int getProviderCode( String providerName ) {
        // Names match exactly and case-sensitively, so "oracle" or "sqlserver" returns -1.
        // SQLServer and MSDE both return SQL and therefore share one matrix column. A null name
        // throws NullPointerException from equals.
        if( providerName.equals("Oracle") ) {
            return DbUtilityJDBC.ORACLE;
        } else if( providerName.equals("SQLServer") || providerName.equals("MSDE") ) {
            return DbUtilityJDBC.SQL;
        } else if ( providerName.equals("postgresql") ) {
            return DbUtilityJDBC.POSTGRES;
        } else if ( providerName.equals("DB2")) {
            return DbUtilityJDBC.DB2;
        } else if (providerName.equals("MySQL")) {
            return DbUtilityJDBC.MySQL;
        } else {
             return -1;
        }
    } // getProviderCode

    /***********************************************************
     *  Note: Returns 0 if sourceDataType is not a DocuShare data type.
     */

    public static int getTypeMapping( String sourceProvider, String targetProvider, int sourceDataType ) {
        // Both names must be known providers, because a -1 code would be used directly as an array
        // index and throw ArrayIndexOutOfBoundsException. No refinement into private codes happens
        // here, so an Oracle DECIMAL matches the numeric row first and maps to SQL Server NUMERIC.
        int sProvider = getProviderCode( sourceProvider );
        int tProvider = getProviderCode( targetProvider );
        for(int i=0; i < providerTypeMapping.length;i++) {
            int[] row = providerTypeMapping[i];
            if( row[sProvider] == sourceDataType )
                return row[tProvider];
        }
        // No row holds the source type in the source provider's column; 0 tells the caller that
        // there is no mapping.
        return 0;
    }

    /*****************************************************************************
     *  Get a list of the table names used by DocuShare.
     */

    public static ArrayList getDocuShareTableNames( String fileName , Connection c ) throws Exception {
        // Reads the schema script line by line, collecting the word after CREATE TABLE as a table
        // name and the number from the db version insert, then checks that number against the
        // database before returning the names in script order.
        ArrayList<String> tableNames = new ArrayList<String>();
        // Stays 0 if the script has no db version insert, in which case validateDbVersion passes
        // only when the database also yields 0 and 0 is the expected version.
        int dbVersion = 0;

        try {
            FileInputStream  fis = new FileInputStream( new File( fileName ));
            InputStreamReader isr = new InputStreamReader( fis );
            BufferedReader   reader = new BufferedReader( isr );
            String keyword = null;
            String[] parts;
            // True means no table name is pending. It turns false when a CREATE TABLE line ends
            // before the name, so the first word of the next non-blank line is taken as that name.
            boolean foundName = true;

            while (( keyword = reader.readLine() ) != null ) {
                keyword = keyword.trim();
                // Example: "CREATE TABLE ACL_table (" splits into CREATE, TABLE and ACL_table, so
                // parts[2] is the name; "INSERT INTO NextID_table VALUES( 'db version', 5 )"
                // splits so that the part before the final ")" is "5".
                parts = keyword.split(" |\\(",0); // split on spaces and open parens
                // Blank lines, and lines that start with a parenthesis after trimming, give an
                // empty first part and are skipped, so they neither supply a pending table name
                // nor count as statements.
                if( parts.length >=1 && parts[0].length() >= 1 ) {// skip if first word is zero length
                    // The pending-name case runs before the statement checks, so the line
                    // completing a split CREATE TABLE is never itself tested as a statement.
                    if( !foundName ) {
                        tableNames.add( parts[0].trim() );
                        foundName = true;
                        continue;
                    }
                    // startsWith is case-sensitive, so only upper-case CREATE TABLE lines and the
                    // exact db version insert text are recognised.
                    if( keyword.startsWith("CREATE TABLE") ) {
                        if( parts.length > 2 ) {
                            tableNames.add( parts[2].trim() );
                            foundName = true;
                        } else
                            foundName = false;
                    } else if( keyword.startsWith("INSERT INTO NextID_table VALUES( 'db version'")) {
                       // The version is taken by position, from the second-to-last part of the
                       // line; a line laid out other than in the example above makes parseInt
                       // throw NumberFormatException.
                       dbVersion = Integer.parseInt( parts[parts.length - 2] );
                    }
                }
            }

            // Runs only after the whole file has been read; a mismatch throws DSException, so a
            // caller never receives a table list for a database whose version disagrees with the
            // script.
            validateDbVersion( dbVersion , c );

            reader.close();
            return tableNames;

        } catch (FileNotFoundException e) {
            // Only the failure to open the file is rethrown, with the file name in the message;
            // read and parse errors propagate unchanged.
            throw new FileNotFoundException("Can't open the file: " + fileName);
        }
    }

    /*****************************************************************************
     *  Get a list of the table names used by DocuShare.
     */

    public static ArrayList getDocuShareTableNames( String provider, String configDir, Connection c )
                throws Exception {
        // Chooses the provider's schema script inside configDir. MySQL and any other name have no
        // script here and throw IllegalArgumentException.
        if( provider.equals("Oracle") )
            return getDocuShareTableNames(configDir + File.separator + "OracleSchema9.sql", c );
        else if( provider.equals("SQLServer") || provider.equals("MSDE") )
            return getDocuShareTableNames(configDir + File.separator + "schema.sql", c );
        else if( provider.equals("postgresql") )
            return getDocuShareTableNames(configDir + File.separator + "postgresql.sql" , c );
        else if( provider.equals("DB2") )
            return getDocuShareTableNames(configDir + File.separator + "Db2Schema.sql" , c );
        else
            throw new IllegalArgumentException( "Invalid provider name: " + provider );
    }

    /***********************************************************
     * No longer supported; indexes now come from the JDBCProperty bean.
     */

    public static String[] getDocuShareStandardIndexes( String provider)
                throws Exception {
        // Throws for every provider name, so there is no return value to rely on.
        throw new DSException( DSException.INVALID_REQUEST, "Sorry, indexes now come from the JDBCProperty bean." );
    }

    /***********************************************************
     *
     */

    public static String[] getColumnDefinitions( String tableName, String sourceProvider,
                Connection sourceConn, String sourceSchemaOwner,
                String targetProvider, Connection targetConn )
                    throws java.sql.SQLException, DSException  {

        // Builds one DDL fragment per source column, such as "handle_id bigint NOT NULL". Both
        // provider codes are checked first because they index the matrix rows later.
        int sProvider = getProviderCode( sourceProvider );
        int tProvider = getProviderCode( targetProvider );

        if( sProvider == -1 )
            throw new IllegalArgumentException( "Invalid provider name: " + sourceProvider );
        if( tProvider == -1 )
            throw new IllegalArgumentException( "Invalid provider name: " + targetProvider );

            // Handle case sensitivity.
        ResultSet rs=null;
        Statement s = null;
        ArrayList defs = new ArrayList();

        try {
            s = sourceConn.createStatement();
           DatabaseMetaData md = sourceConn.getMetaData();

           String tableNameFilter    = tableName;
           String schemaOwnerFilter = null;
           // Only an Oracle source is filtered by owner; for other providers the null schema
           // pattern lets getColumns search all schemas, which the owner check inside the loop
           // guards.
           if( sourceProvider.equals("Oracle") ) {
             schemaOwnerFilter = sourceSchemaOwner;

           } else {
               schemaOwnerFilter = null;
           }

           // Metadata lookups compare against identifiers in their stored case, so the filters are
           // folded the same way: on a store that upper-cases, "acl_table" becomes "ACL_TABLE". A
           // mixed-case store gets the names unchanged.
           if( md.storesUpperCaseIdentifiers()) {
               if( tableName != null )
                    tableNameFilter    = tableName.toUpperCase();
               if( schemaOwnerFilter != null )
                    schemaOwnerFilter = sourceSchemaOwner.toUpperCase();

           } else  if( md.storesLowerCaseIdentifiers()) {
               if( tableName != null )
                   tableNameFilter    = tableName.toLowerCase();
               if( schemaOwnerFilter != null )
                   schemaOwnerFilter = sourceSchemaOwner.toLowerCase();
           }

           String catalog = sourceConn.getCatalog();
           String schema = schemaOwnerFilter;
           if (debug) {
               System.out.println("catalog: "+catalog);
               System.out.println("schemaOwnerFilter: "+schemaOwnerFilter);
               System.out.println("tableNameFilter: "+tableNameFilter);
           }

           // A null column pattern returns every column of the matching table. JDBC orders these
           // rows by schema, table and ordinal position, so the definitions come out in column
           // order.
           rs = md.getColumns( catalog, schemaOwnerFilter, tableNameFilter, null );

            while( rs.next() ) {

              String tschem = rs.getString("TABLE_SCHEM");
              // The first non-null TABLE_SCHEM becomes the expected owner; a column from a
              // different owner throws, so same-named tables in two schemas are never merged into
              // one definition list.
              if( schema == null && tschem != null )
                  schema = tschem;
              else if( tschem != null && !tschem.equals(schema) )
                  throw new DSException( DSException.ILLEGAL_VALUE,
                        "Got columns with different schema owners: " + schema + ", " + tschem );

               String colName =  rs.getString("COLUMN_NAME");
                // DATA_TYPE is read as a string and parsed into the java.sql.Types code, which the
                // refinement below may replace with a private code.
                int sourceDataType =  new Integer(rs.getString("DATA_TYPE")).intValue();
                String typeName =  rs.getString("TYPE_NAME");
                int colSize = rs.getInt("COLUMN_SIZE");
                int decimalDigit = rs.getInt("DECIMAL_DIGITS");
                int octetLength = rs.getInt("CHAR_OCTET_LENGTH");
                // Only an IS_NULLABLE of "YES", in any case, counts as nullable; "NO" and the
                // empty string JDBC uses for unknown both lead to NOT NULL below, except in NXXML.
                boolean isNullable = false;
                if( rs.getString("IS_NULLABLE").equalsIgnoreCase("YES") )
                    isNullable = true;

                // Each definition begins with the column name exactly as the source reports it.
                StringBuffer thisColumnDef = new StringBuffer( colName + " " );
                // Stays 0 until the matrix scan finds a row; 0 after the scan means the type has
                // no mapping and the method throws.
                int targetDataType = 0;

                /**
                 * Oracle reports its integer columns as NUMBER with a decimal of 0.
                 * The following code turns that into a more specific data type.
                 */

                if( sourceDataType == java.sql.Types.DECIMAL &&
                        sourceProvider.equals("Oracle") ) {
                    // Example: an Oracle NUMBER(38), or an unsized NUMBER, named handle_id is in
                    // bigintSet and becomes ORACLE_NUM_15, whose row gives BIGINT for every other
                    // provider; any other such column becomes ORACLE_NUM_38 and maps to INTEGER.
                    // bigintSet holds lower-case names, hence the toLowerCase.
                    if( ( colSize == 38 ) || ( colSize == 0 ) ) {
                        if( bigintSet.contains(colName.toLowerCase()) )
                            sourceDataType = DbUtilityJDBC.ORACLE_NUM_15;
                        else
                            sourceDataType = DbUtilityJDBC.ORACLE_NUM_38;
                     } else if( colSize == 1 ) {
                         // A one-digit column keeps DECIMAL unless it is named Activated or
                         // Initiated. Those become ORACLE_NUM_1, which the bit row maps to bit on
                         // SQL Server, bool on postgresql, BIT on MySQL and NUMERIC(1) on DB2.
                         if( colName.equalsIgnoreCase("Activated") || colName.equalsIgnoreCase("Initiated"))
                            sourceDataType = DbUtilityJDBC.ORACLE_NUM_1;
                   } else if( colSize < 6 &&  decimalDigit == 0  ) {
                     // Sizes 2 to 5 with no decimals reach this branch and become ORACLE_NUM_5,
                     // mapped to smallint for SQL Server and postgresql and to INTEGER for DB2 and
                     // MySQL.
                     sourceDataType = DbUtilityJDBC.ORACLE_NUM_5;
                   } else if( colSize > 6 && colSize < 11 && decimalDigit == 0 ) {
                       // Sizes 7 to 10 with no decimals map as INTEGER. Size 6, and any size with
                       // decimals, keeps DECIMAL and goes through the numeric row, so NUMBER(12,2)
                       // becomes numeric(12, 2) on SQL Server.
                       sourceDataType = DbUtilityJDBC.ORACLE_NUM_38;
                     }
                } else if( sourceDataType == java.sql.Types.VARCHAR ) {
                    // A postgresql varchar with no length (-1) or a length over 4000 becomes TEXT,
                    // whose row gives Oracle CLOB, SQL Server ntext, DB2 CLOB and MySQL LONGTEXT.
                    if( ( ( colSize == -1 || colSize > 4000 ) && sourceProvider.equals("postgresql") ) )
                       sourceDataType = TEXT;
                    else if( colSize == 18 && targetProvider.equals("Oracle") && tableName.equalsIgnoreCase("NXXML")) {
                        // An 18-character varchar in NXXML copied to Oracle becomes the private
                        // ROWID code, so the target column is ROWID instead of VARCHAR2(18 CHAR).
                        sourceDataType = ROWID;
                     } else if( ( ( colSize != octetLength &&
                                     sourceProvider.equals("SQLServer") ) ||
                                     sourceProvider.equals("MSDE") ) ) {
                            // && binds tighter than ||: a SQL Server varchar whose size differs
                            // from its octet length, or any MSDE varchar, becomes NVARCHAR2000.
                            // That code is named nvarchar on a SQL Server target and becomes
                            // VARCHAR on every other target.
                            sourceDataType = NVARCHAR2000;
                   }
                } else if( sourceDataType == java.sql.Types.CLOB &&  // convert CLOB to CLOB
                                sourceProvider.equals("Oracle") ) {
                                   // Oracle reports CLOB and BLOB columns with the JDBC types, but
                                   // the Oracle cells of the long-text and image rows hold the
                                   // private codes, so the types are switched to match. An Oracle
                                   // BLOB then becomes SQL Server image and postgresql bytea.
                                   sourceDataType = CLOB;
                } else if( sourceDataType == java.sql.Types.BLOB &&  // convert BLOB to BLOB
                                sourceProvider.equals("Oracle") ) {
                                   sourceDataType = BLOB;

                } else if( sourceDataType == CLOB ) {
                    if( sourceProvider.equals("Oracle") ) {
                        // Reached when the reported type equals the private CLOB code. For Oracle,
                        // a size that differs from the octet length sends the column through the
                        // BLOB row; any other provider throws.
                        if( colSize != octetLength )
                            sourceDataType = BLOB;
                     } else
                        throw new DSException( DSException.ILLEGAL_VALUE,
                        "Found data type " + sourceDataType + ", type name " + typeName +
                        ", which is not one DocuShare uses for provider " + sourceProvider +
                        ".  Is source provider correct?  Has schema changed?" );
                } else if( sourceDataType == java.sql.Types.LONGNVARCHAR) {
                     // special case, handle SQL Server xml columns
                      if( (typeName.equalsIgnoreCase("xml")) && (sourceProvider.equals("SQLServer"))  ) {
                        // SQL Server reports xml columns as LONGNVARCHAR. Switching to XML routes
                        // them through the xml row, which gives Oracle XMLTYPE, postgresql text
                        // and SQL Server xml instead of the ntext row's results.
                        sourceDataType = XML;
                      }
                } else if( sourceDataType == java.sql.Types.BINARY) {
                     // Postgresql Cast Column
                     if( sourceProvider.equals("postgresql") ) {
                        // Only the Document column of DWE_Workflow_Documents becomes BYTEA, whose
                        // row gives Oracle BLOB. Other postgresql binary columns go through the
                        // first binary row and become Oracle LONG RAW and SQL Server image.
                        if(  (colName.equalsIgnoreCase("Document") ) &&
                             (tableName.equalsIgnoreCase("DWE_Workflow_Documents")) )
                               sourceDataType = BYTEA;
                      } else
                        throw new DSException( DSException.ILLEGAL_VALUE,
                        "Found data type " + sourceDataType + ", type name " + typeName +
                        ", which is not one DocuShare uses for provider " + sourceProvider +
                        ".  Is source provider correct?  Has schema changed?" );
                }
                // Same first-match scan as getTypeMapping, repeated inline so it uses the refined
                // source type.
                for(int i=0; i < providerTypeMapping.length;i++) {
                    int[] row = providerTypeMapping[i];
                    if( row[sProvider] == sourceDataType ) {
                        targetDataType = row[tProvider];
                        break;
                    }
                }
                // Example: a SQL Server tinyint maps to TINYINT for Oracle, which passes this
                // check but has no Oracle name and fails the name lookup below; a type found in no
                // row fails here.
                if( targetDataType == 0 )
                        throw new DSException( DSException.ILLEGAL_VALUE,
                        "Found data type " + sourceDataType + ", type name " + typeName +
                        ", which is not one DocuShare uses for provider " + sourceProvider +
                        ".  Is source provider correct?  Has schema changed?" );

                Map dataTypeToName = null;
                // Every name getProviderCode accepts is covered by one of these assignments, and
                // the target name was checked above, so dataTypeToName is never null at the
                // lookup.
                if( targetProvider.equals("SQLServer") || targetProvider.equals("MSDE") )
                    dataTypeToName = dataTypeToName_SQL;
                else if( targetProvider.equals("Oracle") )
                    dataTypeToName = dataTypeToName_Oracle;
                else if( targetProvider.equals("postgresql") )
                    dataTypeToName = dataTypeToName_postgres;

                if( targetProvider.equals("DB2") ) {
                    dataTypeToName = dataTypeToName_DB2;
                }

                if( targetProvider.equals("MySQL") ) {
                    dataTypeToName = dataTypeToName_mysql;
                }

                // Each name map covers only the types its target uses; a target type with no entry
                // returns null and throws.
                String newName = (String)dataTypeToName.get( new Integer(targetDataType) );
                if( newName == null )
                    throw new DSException( DSException.ILLEGAL_VALUE, "Target data type " +
                            targetDataType + ", is not supported for provider " + targetProvider +
                            ".  SourceDataType=" + sourceDataType );

                thisColumnDef.append( newName );
                // Character columns get a length. For an Oracle source,
                // ALL_TAB_COLUMNS.char_length replaces the metadata size when positive: if
                // COLUMN_SIZE is 200 and char_length is 50, the definition uses 50.
                if( ( targetDataType == java.sql.Types.VARCHAR ) || ( targetDataType == java.sql.Types.NVARCHAR ) ||
                                                ( targetDataType == NVARCHAR2000 ) ) {
                    String query = null;
                     if( sProvider == ORACLE ) {
                        query = new String(
                          "SELECT char_length "+
                           "FROM ALL_TAB_COLUMNS "+
                           "WHERE table_name =upper(?)"+
                           " AND column_name =upper(?)");
                    }
                    if ( query != null ){
                        PreparedStatement innerStmt = null;
                        ResultSet innerRs = null;
                        int  realSize = 0;
                        try {
                            innerStmt = sourceConn.prepareStatement( query );
                            innerStmt.setString( 1, tableName );
                            innerStmt.setString( 2, colName );
                            innerRs = innerStmt.executeQuery();
                            // Only the first row is read; the query filters on table and column
                            // name alone.
                            if( innerRs.next() ) {
                                realSize = innerRs.getInt(1);
                            }
                        } finally {
                            try {
                                if( innerRs != null ) innerRs.close();
                                if( innerStmt != null )  innerStmt.close();
                            }   catch( SQLException sqle ) {
                            }
                            // Zero means no row was found or no character length was stored, so
                            // the metadata size is kept.
                            if( realSize > 0 )
                                colSize = realSize;
                        }
                    }
                    thisColumnDef.append( "(" + colSize );
                    // Oracle targets get CHAR length semantics, so the number counts characters,
                    // as in VARCHAR2(50 CHAR).
                    if( tProvider == ORACLE ) {
                        thisColumnDef.append( " CHAR)" );
                    } else {
                        thisColumnDef.append( ")" );
                   }

                } else if( ( targetDataType == java.sql.Types.NUMERIC ) || ( targetDataType == java.sql.Types.DECIMAL ) ||
                                ( targetDataType == java.sql.Types.CHAR ) || ( targetDataType == java.sql.Types.NCHAR) ) {
                    // Example: a NUMERIC of size 10 with 2 decimals gives "(10, 2)", a CHAR of
                    // size 8 gives "(8)". Other targets such as int or datetime get no size at
                    // all.
                    if( decimalDigit > 0 )
                        thisColumnDef.append( "(" + colSize + ", " + decimalDigit + ")" );
                    else
                        thisColumnDef.append( "(" + colSize + ")" );
                }

                /*
                 *  IDENTITY block
                 */
                if( colName.equalsIgnoreCase("NODEID") && tableNameFilter.equalsIgnoreCase("NXXML")) {
                    // NXXML.nodeid becomes an identity column only on a SQL Server target,
                    // matching the IDENTITY_INSERT statements from getPreProcessSQL and
                    // getPostProcessSQL. Other targets get neither NOT NULL nor identity for it;
                    // Oracle instead gets the sequence from getPostProcessSQL.
                    if( targetProvider.equals("SQLServer") ) {
                        thisColumnDef.append( " NOT NULL IDENTITY(1,1)" );
                    }
                } else {
                    // No NXXML column ever gets NOT NULL. tableNameFilter is case-folded, which
                    // does not matter to equalsIgnoreCase.
                    if( !isNullable && !tableNameFilter.equalsIgnoreCase("NXXML") )
                        thisColumnDef.append( " NOT NULL");
                 }
                defs.add( thisColumnDef.toString() );
           }
           // Setting rs to null after closing it keeps the finally block from closing it again.
           rs.close();
           rs = null;
        } finally {
            try {
                if( rs != null ) rs.close();
                if( s != null )  s.close();
            }   catch( SQLException sqle ) {
            }
        }
        return (String[])defs.toArray( new String[defs.size()] );
    }

    /***********************************************************
     * Return the list of columns for this table.
     */

    public static String[] getColumnNames( String tableName, String provider, Connection c, String schemaOwner )
                    throws java.sql.SQLException, Exception  {

        // Returns only the column names, in the order getColumns reports them. Unlike
        // getColumnDefinitions, the owner filter applies to DB2 as well as Oracle.
        if( ! validProvider( provider ))
            throw new IllegalArgumentException( "Invalid provider name: " + provider );


           // Handle case sensitivity.
        Statement s = null;
        ResultSet rs = null;
        ArrayList<String> names = new ArrayList<String>();
        try {
            s = c.createStatement();
            DatabaseMetaData md = c.getMetaData();

           String  tableNameFilter    = tableName;
           String  schemaOwnerFilter = null;
            if( provider.equals("Oracle") ||
                provider.equals("DB2")) {
                 schemaOwnerFilter = schemaOwner;
            } else {
               schemaOwnerFilter = null;
            }

           // The table name is upper-cased for this filter, as in getColumnDefinitions.
           if( md.storesUpperCaseIdentifiers()) {
               // Names are folded to the case the store keeps, so a store that lower-cases gets
               // lower-case filters.
               if( tableName != null )
                    tableNameFilter    = tableName.toUpperCase();
               if( schemaOwnerFilter != null )
                    schemaOwnerFilter = schemaOwner.toUpperCase();

           } else  if( md.storesLowerCaseIdentifiers()) {
               if( tableName != null )
                    tableNameFilter    = tableName.toLowerCase();
               if( schemaOwnerFilter != null )
                    schemaOwnerFilter = schemaOwner.toLowerCase();
           }

           String catalog = c.getCatalog();
           String schema = schemaOwnerFilter;
           rs = md.getColumns(catalog, schemaOwnerFilter, tableNameFilter, null);

           while( rs.next() ) {
              String tschem = rs.getString("TABLE_SCHEM");
              // Same owner check as in getColumnDefinitions: columns from a second schema throw
              // instead of being appended.
              if( schema == null && tschem != null )
                  schema = tschem;
              else if( tschem != null && !tschem.equals(schema) )
                  throw new DSException( DSException.ILLEGAL_VALUE,
                        "Got columns with different schema owners: " + schema + ", " + tschem );

              names.add( rs.getString( "COLUMN_NAME" ));
           }
           rs.close();
           rs = null;
        } finally {
            try {
                if( rs != null ) rs.close();
                if( s != null )  s.close();
            }   catch( SQLException sqle ) {
            }
        }
        return names.toArray( new String[names.size()] );
    }

    /***********************************************************
     * Build the primary key clause for this table from the source metadata.
     */

    public static String getPrimaryKey( Connection sourceCon, Connection targetCon, String tblName,
                    String sourceProvider, String targetProvider, String schema ) throws Exception {
        // Only the source provider is validated; the target name is used only for the Oracle
        // length rule below.
        if( ! validProvider( sourceProvider ))
            throw new IllegalArgumentException( "Invalid provider name: " + sourceProvider );

        String tableName = null;
        String schemaName = null;


        String catalogName = sourceCon.getCatalog();

        // A null table name gives an empty clause before any metadata call.
        if( tblName == null ) // just to be sure.
            return "";

        // The target's maximum column-name length also serves as the limit for the constraint
        // name.
        int maxLength = targetCon.getMetaData().getMaxColumnNameLength();
        DatabaseMetaData meta = sourceCon.getMetaData();

        // Handle case sensitivity.
        if( meta.storesUpperCaseIdentifiers()) {
            tableName = tblName.toUpperCase();
            if( schema != null )
                schemaName = schema.toUpperCase();
        } else if( meta.storesLowerCaseIdentifiers()) {
            tableName = tblName.toLowerCase();
            if( schema != null )
                schemaName = schema.toLowerCase();
        } else {
            tableName = tblName;
            schemaName = schema;
        }



        // Keyed by KEY_SEQ, which JDBC numbers from 1 in key order, so the clause lists columns in
        // key order whatever order the rows arrive in.
        HashMap<Integer,String> columnNames = new HashMap<Integer,String>();
        String pkName = null;

        ResultSet rs = meta.getPrimaryKeys( catalogName, schemaName, tableName );


        while (rs.next()) {
            try {
                int    keySeq     =  rs.getShort( "KEY_SEQ" );
                String columnName =  rs.getString( "COLUMN_NAME" );
                columnNames.put( new Integer(keySeq), columnName );
                // Each row of one key carries the same PK_NAME, so the last one read is kept.
                pkName =  rs.getString( "PK_NAME" );
            } catch (Exception e) {
                // Any failure reading a row prints a message and returns an empty clause, so the
                // table is created without a primary key instead of the call failing.
                if ( rs != null )
                    rs.close();
                System.out.println( "Exception getting primary key for table " + tableName + e);
                System.out.println( "Ignore for now.");
                return "";
            }
        }
        if ( rs != null  ) // close result set
            rs.close();

        if( columnNames.size() == 0 )
            return ""; // table has no primary key.

        // [constraint <constraint name>] PRIMARY KEY ( <columns> )

        StringBuffer pkClause = new StringBuffer();
        if( pkName == null )
            pkClause.append("PRIMARY KEY( ");
        else {
            pkClause.append( "constraint " );

            // Only Oracle targets are shortened, to maxLength - 1 characters: with a limit of 30,
            // a 35-character name keeps its first 29.
            if( ((pkName.length() > maxLength )) &&  targetProvider.equals("Oracle")) {
                pkClause.append(pkName.substring(0, maxLength-1));
            } else    {
                pkClause.append(pkName);
            }
            pkClause.append(" PRIMARY KEY ( ");
        }
        // Example: KEY_SEQ 1 handle_id and 2 propName under PK_NAME DSProp_PK give "constraint
        // DSProp_PK PRIMARY KEY ( handle_id, propName )".
        pkClause.append( columnNames.get(new Integer(1)) );
        for( int i=2; i <= columnNames.size(); i++ )
            pkClause.append(", ").append( columnNames.get(new Integer(i)) );
        pkClause.append( " )" );

        return pkClause.toString();
    }

    /*****************************************************************************
     * Extra table constraints; only Oracle's NextID_table has one.
     */
    public static String[] getTableConstraints( String tableName, String provider, String tableSpaceName )
                throws Exception {
        // Returns null, not an empty array, for every table but NextID_table on Oracle, so callers
        // must check for null.
        if( ! validProvider( provider ))
            throw new IllegalArgumentException( "Invalid provider name: " + provider );

        if( provider.equals("Oracle") ) {
            if( tableName.equalsIgnoreCase("NextID_table") )
              return new String[] { "ALTER TABLE NextID_table STORAGE( buffer_pool KEEP )" };
        }
        return null;
    }

    /*****************************************************************************
     * TODO:  get the real PK constraint names.
     */

    public static String[] getIndexBasedTableConstraints( String tableName, String provider, String tableSpaceName )
                throws Exception {
        if( ! validProvider( provider ))
            throw new IllegalArgumentException( "Invalid provider name: " + provider );

        // Applies for every valid provider, not only Oracle; all other tables return null.
        if( tableName.equalsIgnoreCase("DSObject_table") )
              return new String[] { "ALTER TABLE DSObject_table ADD CONSTRAINT DSobject_PK PRIMARY KEY(handle_id)" };

        return null;
    }

    /*****************************************************************************
     * Statements to run before copying data into the table.
     *
     */

    public static String[] getPreProcessSQL( String tableName, Connection c, String targetProvider)
            throws DSException  {
         // Only an nxxml copy into SQL Server gets a statement: IDENTITY_INSERT lets the copied
         // nodeid values go into the identity column from getColumnDefinitions. MSDE and all other
         // targets get null.
         String[] queries = null;
         if( tableName.equalsIgnoreCase("nxxml") && targetProvider.equals("SQLServer") )
             queries = new String[] { "SET IDENTITY_INSERT NXXML ON" };


         return queries;
    }

    /*****************************************************************************
     * For nxxml, set the starting value for nodeid generation.  Only the
     * start value is set; the increments are not copied.
     */

    public static String[] getPostProcessSQL( String tableName, Connection c, String targetProvider)
            throws DSException  {
        String[] queries = null;
        Statement s = null;
        ResultSet rs = null;

        // Every table but nxxml returns null immediately.
        if( ! tableName.equalsIgnoreCase("nxxml"))
            return queries;

        // For Oracle, reads the highest nodeid through c, which must already hold the copied rows,
        // and creates nodeid_seq one past it. On an empty table MAX gives NULL, getInt returns 0
        // and the sequence starts at 1.
        if( targetProvider.equals("Oracle")) {
            try {
                s = c.createStatement();
                rs = s.executeQuery( "Select max(nodeid) from NXXML" );

                if( rs.next()) {
                   int maxNodeid = rs.getInt( 1 );
                   queries = new String[] {
                        "CREATE SEQUENCE nodeid_seq MINVALUE 1 START WITH " + (maxNodeid + 1) + " INCREMENT BY 1 CACHE 20"
                   };
                }

            } catch( SQLException e ) {
                throw new DSException( DSException.UNSPECIFIED_DATABASE_PROBLEM,
                "Got this exception trying to access the database: " + e.getClass().getName() + " with this message: " + e.getMessage());
            } finally {
                try {
                    if( rs != null ) rs.close();
                    if( s != null )  s.close();
                }   catch( SQLException sqle ) {
                 }
            }
         } else if( targetProvider.equals("SQLServer")) {
             // For SQL Server, reseeds the identity from the copied values and switches
             // IDENTITY_INSERT off again, closing what getPreProcessSQL opened. MSDE, postgresql,
             // DB2 and MySQL targets get null.
             queries = new String[] {
                        "DBCC CHECKIDENT('NXXML', RESEED)",
                        "SET IDENTITY_INSERT NXXML OFF"
             };

         }

        return queries;

    }

    /*****************************************************************************
     * Columns giving a unique ordering of the rows of each DocuShare table.
     */

    public static String[] getUniqueOrderByColumns( String tableName, String provider )
                throws DSException {
        // Table names are compared ignoring case. A table not listed here returns null, so callers
        // must handle a table with no known unique ordering.
        if( ! validProvider( provider ))
            throw new IllegalArgumentException( "Invalid provider name: " + provider );

        if( tableName.equalsIgnoreCase("ACL_table") )
            return new String[] {
                    "handle_id",
                    "user_group_class",
                    "user_group_index"
            };
        else if( tableName.equalsIgnoreCase("Link_table") )
            return new String[] {
                    "source_id",
                    "linkType",
                    "destination_id"
            };
        else if( tableName.equalsIgnoreCase("DSObject_table") )
            return new String[] {
                    "handle_id"
            };
        else if( tableName.equalsIgnoreCase("DSProp_table") )
            return new String[] {
                   "handle_id",
                   "user_handle_class",
                   "user_handle_index",
                   "propName",
                   "ordering",
                   "isPrivate"
            };
        else if( tableName.equalsIgnoreCase("CE_table") )
            return new String[] {
                   "ce_key",
                   "ce_order"
            };
        else if( tableName.equalsIgnoreCase("CE_guid_Mapping") )
            return new String[] {
                  "repoID"
            };
        else if( tableName.equalsIgnoreCase("isDeleted_table") )
            return new String[] {
                  "handle_id"
            };
        else if( tableName.equalsIgnoreCase("rootObjectTable") )
            return new String[] {
                  "handle_id"
            };
        else if( tableName.equalsIgnoreCase("UserInfo_table") )
            return new String[] {
                  "handle_id"
            };
        else if( tableName.equalsIgnoreCase("careAboutTable") )
            return new String[] {
                  "feature"
            };
        else if( tableName.equalsIgnoreCase("accessTable") )
            return new String[] {
                  "handle_id",
                  "user_id",
                  "op",
                  "opDate"
            };
        else if( tableName.equalsIgnoreCase("NextID_table") )
            return new String[] {
                  "class_name"
            };
        else if( tableName.equalsIgnoreCase("StringTable"))
            return new String[] {
                  "locale",
                  "stringType",
                  "applicableClass",
                  "stringKey"
            };
        else if( tableName.equalsIgnoreCase("InstanceStringTable"))
            return new String[] {
                     "locale",
                     "stringType",
                     "handle_id",
                     "isPrivate",
                     "user_handle_id",
                     "stringKey"
            };
        else if( tableName.equalsIgnoreCase("Class_Def_Table"))
            return new String[] {
                   "class_name"
            };
        else if( tableName.equalsIgnoreCase("Propdesc_table"))
            return new String[] {
                   "name",
                   "className",
                   "type"
            };

        else if( tableName.equalsIgnoreCase("Linkdesc_table"))
            return new String[] {
                   "name"
            };
        else if( tableName.equalsIgnoreCase("PropColumnMap"))
            return new String[] {
                   "className",
                   "propDescName",
                   "columnname"
            };
        else if( tableName.equalsIgnoreCase("Class_Display_Sequence"))
            return new String[] {
                   "class_name"
            };
        else if( tableName.equalsIgnoreCase("cameFromTable"))
                return new String[] {
                   "localHandleID"
                };
        else if( tableName.equalsIgnoreCase("siteIndexTable"))
                return new String[] {
                    "serverIDString"
                };
        else if( tableName.equalsIgnoreCase("fedPropMap"))
                return new String[] {
                   "localClassName",
                   "localPropName",
                   "serverIDString"
                };
        else if( tableName.equalsIgnoreCase("federationApplicants"))
                return new String[] {
                     "serverIDString"
                } ;
        else if( tableName.equalsIgnoreCase("backgroundJob_table"))
                return new String[] {
                          "JobID"
            };
        else if( tableName.equalsIgnoreCase("nxscope"))
                return new String[] {
                   "handle_class",
                   "handle_index",
                   "scope_class",
                   "scope_index"
                };
        else if( tableName.equalsIgnoreCase("nxxml"))
                return new String[] {
                        "nodeid"
                    };
        else if( tableName.equalsIgnoreCase("Ingester_Recovery"))
                 return new String[] {
                       "name",
                       "batchID",
                       "uniqueID"
                  };
        else if( tableName.equalsIgnoreCase("IndexRecovery"))
                 return new String[] {
                           "handleString"
                  };
        else if( tableName.equalsIgnoreCase("simpleDocClassMappings"))
                return new String[] {
                             "docClassName"
                    };
        else if( tableName.equalsIgnoreCase("eventTable"))
                return new String[] {
                        "batchID",
                        "seqNo"
                   };
        else if( tableName.equalsIgnoreCase("eventObjectTable"))
                return new String[] {
                       "batchID",
                       "seqNo"
                   };
        else if( tableName.equalsIgnoreCase("NamedListeners"))
                return new String[] {
                        "queueName",
                        "eventTypes"
                   };
         else if( tableName.equalsIgnoreCase("forwardedEventTable"))
                return new String[] {
                        "batchID",
                       "seqNo"
                   };
         else if( tableName.equalsIgnoreCase("forwardedSubsTable"))
                return new String[] {
                         "queueName",
                         "batchID",
                         "subscription_id"
                   };
         else if( tableName.equalsIgnoreCase("subscription_table"))
                return new String[] {
                     "subscription",
                     "publisher",
                     "eventTypes"
                   };
         else if( tableName.equalsIgnoreCase("deferredEventTable"))
                return new String[] {
                      "detail",
                      "handle_id"
                   };
         else if( tableName.equalsIgnoreCase("rm_instance_table"))
                return new String[] {
                     "handle_id",
                      "rm_instance_handle"
                   };
         else if( tableName.equalsIgnoreCase("DWE_Max_Id"))
              return new String[] {
                       "Id"
          };
         else if( tableName.equalsIgnoreCase("DWE_Workflows"))
              return new String[] {
                 "Id"
          };
         else if( tableName.equalsIgnoreCase("DWE_Tasks"))
               return new String[] {
                    "Id"
              };
         else if( tableName.equalsIgnoreCase("DWE_Predecessors"))
              return new String[] {
                     "Task_Id",
                     "Pred_Id"
               };
         else if( tableName.equalsIgnoreCase("DWE_WF_Attributes"))
                return new String[] {
             "Workflow_Id",
             "Name"
            };
         else if( tableName.equalsIgnoreCase("DWE_Internal_WF_Attributes"))
                return new String[] {
                "Workflow_Id",
                "Name"
                 };
         else if( tableName.equalsIgnoreCase("DWE_Task_Attributes"))
                return new String[] {
                "Task_Id, Name"
           };
        else if( tableName.equalsIgnoreCase("DWE_Internal_Task_Attributes"))
                return new String[] {
                "Task_Id, Name"
           };
         else if( tableName.equalsIgnoreCase("DWE_Delay_Timers"))
                return new String[] {
                 "Task_Id"
           };
        else if( tableName.equalsIgnoreCase("DWE_Workflow_Documents"))
                return new String[] {
                "Workflow_Id",
                "Doc_Name"
           };
        else if( tableName.equalsIgnoreCase("DWE_Corr_Sets"))
                return new String[] {
                "Task_Id",
                "Name"
          };
        else if( tableName.equalsIgnoreCase("DWE_Corr_Tokens"))
               return new String[] {
                 "Task_Id",
                 "Set_Name",
                 "Prop_Name"
         };

        else if( tableName.equalsIgnoreCase("DWE_Meta_Data"))
              return new String[] {
                "Id"
            };
        else if( tableName.equalsIgnoreCase("DWE_Subscriptions"))
            return new String[] {
                  "Task_Id"
            };
        else if( tableName.equalsIgnoreCase("DWE_Resources"))
              return new String[] {
                 "Id"
           };
        else if( tableName.equalsIgnoreCase("DWE_Organizations"))
            return new String[] {
                "Prefix",
                "Name"
            };
        else if( tableName.equalsIgnoreCase("DWE_Org_Resources"))
            return new String[] {
                "Org_Prefix",
                "Org_Name",
                "Resource_Id"
            };
        else if( tableName.equalsIgnoreCase("DWE_Roles"))
            return new String[] {
                "Org_Prefix",
                "Org_Name",
               "Name"
            };
       else if( tableName.equalsIgnoreCase("DWE_Resource_Roles"))
           return new String[] {
               "Resource_Id",
               "Role_Name",
               "Org_Prefix",
               "Org_Name"
           };
       else if( tableName.equalsIgnoreCase("DWE_Resource_Attributes"))
           return new String[] {
               "Resource_Id",
               "Name"
           };

       // Reached for any table name not listed above.
       return null;
    }

    /***********************************************************
     *
     */

    public static Connection getConnection( String provider,
                                           String driver, String url,
                                           String databaseName,
                                           String username,
                                           String password )
                                        throws java.sql.SQLException, Exception {
        // For the non-Oracle providers, loading the driver class is enough, by the JDBC convention
        // that a driver registers itself when its class initialises. For Oracle an instance is
        // also created and registered explicitly, and any failure is rethrown as
        // IllegalArgumentException naming the driver class. Any other name throws before a
        // connection is attempted.
        if( provider.equals("SQLServer") || provider.equals("MSDE") ) {
            Class.forName(driver);
        }
        else if( provider.equals("postgresql") ) {
            Class.forName(driver);
        }
        else if( provider.equals("DB2") ) {
            Class.forName(driver);
        }
        else if( provider.equals("MySQL") ) {
            Class.forName(driver);
        } else if( provider.equals("Oracle") ) {
            try {
                Driver theDriver = (Driver)Class.forName(driver).newInstance();
                DriverManager.registerDriver( theDriver );
            } catch( Exception e ) {
                throw new IllegalArgumentException( "Can't find the Oracle driver under " + driver +
                   ", got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            }
        } else {
            throw new IllegalArgumentException( "Invalid provider name: " + provider );
        }

        return DatabaseJDBC.getRealConnection( provider,
                                            driver,  url,  databaseName,
                                            username, password );
    }

    /***********************************************************
     *
     */

    public static boolean checkDb( String provider, PrintStream pStream, Connection c )
                                        throws java.sql.SQLException,  DSException {
         // Throws for every call; no check is performed.
         throw new  DSException(  DSException.NOT_IMPLEMENTED, "Not available at this time." );
    }

    /***********************************************************
     * private stuff
     */

    private static boolean validProvider( String provider ) {
        // Accepts exactly the names getProviderCode maps, compared case-sensitively; a null name
        // throws NullPointerException.
        return( provider.equals("Oracle") ||
                provider.equals("SQLServer") ||
                provider.equals("MSDE") ||
                provider.equals("postgresql") ||
                provider.equals("DB2") ||
                provider.equals("MySQL"));
    }

    /**
     * Names for SQL Server and MSDE targets, keyed by the target cell from the matrix. FLOAT and
     * DOUBLE both become float, and TIMESTAMP and the DATETIME code both become datetime.
     */
    static final Map<Integer, String> dataTypeToName_SQL = new HashMap<Integer, String>();
    static {
        // Assuming these do not vary from platform to platform, put them here.
        dataTypeToName_SQL.put(new Integer(java.sql.Types.CHAR), "char");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.NCHAR), "nchar");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.NUMERIC), "numeric");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.DECIMAL), "decimal");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.INTEGER),"int");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.SMALLINT), "smallint");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.BIGINT), "bigint");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.FLOAT), "float");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.DOUBLE), "float");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.BIT),"bit");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.LONGVARCHAR),"ntext");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.LONGNVARCHAR),"ntext");
        dataTypeToName_SQL.put(new Integer(DbUtilityJDBC.XML),"xml");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.VARCHAR), "varchar");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.NVARCHAR), "nvarchar");
        dataTypeToName_SQL.put(new Integer(DbUtilityJDBC.NVARCHAR2000), "nvarchar");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.LONGVARBINARY), "image");
        dataTypeToName_SQL.put(new Integer(java.sql.Types.TIMESTAMP), "datetime");
        dataTypeToName_SQL.put(new Integer(DbUtilityJDBC.DATETIME), "datetime");
    }
    /**
     * Oracle names: both bigint and int codes become INTEGER, the one- and five-digit codes keep
     * explicit precisions, and both date codes become DATE.
     */
    static final Map<Integer, String> dataTypeToName_Oracle;
    static {
        dataTypeToName_Oracle = new HashMap<Integer, String>();
        // Assuming these do not vary from platform to platform, put them here.
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.CHAR), "CHAR");
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.DECIMAL), "NUMBER");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.ORACLE_NUM_15),"INTEGER");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.ORACLE_NUM_38),"INTEGER");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.ORACLE_NUM_1), "NUMBER(1)");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.ORACLE_NUM_5), "NUMBER(5)");
        // oracle has only one floating point number type (FLOAT) and synonyms
        // REAL and DOUBLE PRECISION (that the server translates as FLOAT).
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.FLOAT), "FLOAT");
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.DOUBLE), "FLOAT");
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.VARCHAR),"VARCHAR2");
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.ROWID),"ROWID");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.ROWID),"ROWID");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.CLOB),"CLOB");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.BLOB),"BLOB");
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.LONGVARBINARY),"LONG RAW");
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.TIMESTAMP), "DATE");
        dataTypeToName_Oracle.put(new Integer(DbUtilityJDBC.DATETIME), "DATE");
        dataTypeToName_Oracle.put(new Integer(java.sql.Types.SQLXML),"XMLTYPE");
    }
    /**
     * postgresql names: BINARY and the BYTEA code both become bytea, and TEXT covers the long-text
     * rows.
     */
    static final Map<Integer, String> dataTypeToName_postgres;
    static {
        dataTypeToName_postgres = new HashMap<Integer, String>();
        // Assuming these do not vary from platform to platform, put them here.
        dataTypeToName_postgres.put(new Integer(java.sql.Types.CHAR), "char");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.NUMERIC), "numeric");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.INTEGER),"int4");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.SMALLINT), "smallint");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.BIGINT), "int8");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.BIT),"bool");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.DOUBLE), "float8");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.VARCHAR),"varchar");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.BINARY), "bytea");
        dataTypeToName_postgres.put(new Integer(DbUtilityJDBC.BYTEA), "bytea");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.TIMESTAMP), "timestamp");
        dataTypeToName_postgres.put(new Integer(java.sql.Types.DATE), "date");
        dataTypeToName_postgres.put(new Integer(DbUtilityJDBC.TEXT), "text");
    }

    /**
     * DB2 names: DECIMAL is written as NUMERIC, and DB2_NUM_1 gives NUMERIC(1) for the bit row.
     */
    static final Map<Integer, String> dataTypeToName_DB2;
    static {
        dataTypeToName_DB2 = new HashMap<Integer, String>();
        // Assuming these do not vary from platform to platform, put them here.
        dataTypeToName_DB2.put(new Integer(java.sql.Types.CHAR), "CHAR");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.DECIMAL), "NUMERIC");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.INTEGER),"INTEGER");
        dataTypeToName_DB2.put(new Integer(DbUtilityJDBC.DB2_NUM_1), "NUMERIC(1)");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.BIGINT), "BIGINT");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.DOUBLE), "FLOAT");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.VARCHAR),"VARCHAR");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.CLOB),"CLOB");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.BLOB),"BLOB");
        dataTypeToName_DB2.put(new Integer(java.sql.Types.TIMESTAMP), "TIMESTAMP");
    }

    /**
     * MySQL names: REAL becomes FLOAT, which is how the float and double rows reach a MySQL
     * target.
     */
    static final Map<Integer, String> dataTypeToName_mysql;
    static {
        dataTypeToName_mysql = new HashMap<Integer, String>();
        // Assuming these do not vary from platform to platform, put them here.
        dataTypeToName_mysql.put(new Integer(java.sql.Types.CHAR), "CHAR");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.DECIMAL), "NUMERIC");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.INTEGER),"INTEGER");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.BIGINT), "BIGINT");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.TINYINT), "TINYINT");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.BIT), "BIT");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.REAL), "FLOAT");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.VARCHAR),"VARCHAR");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.TIMESTAMP), "DATETIME");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.LONGVARCHAR),"LONGTEXT");
        dataTypeToName_mysql.put(new Integer(java.sql.Types.LONGVARBINARY),"BLOB");
    }


    /**
     *  Validate that NextID_table contains the correct db version number.
     *
     *  @param  sqlFileVersion  version number from the schema file
     *  @param  c  Connection to open db
     */

    private static void validateDbVersion( int sqlFileVersion, Connection c )
                    throws DSException {
        // Reads the version stored in NextID_table's 'db version' row and takes its absolute
        // value, so a stored -5 counts as 5. With no such row both values stay 0; a failed query
        // throws DSException.
        Statement s = null;
        ResultSet rs = null;
        int versionNumber = 0;
        int versionTester = 0;

        try {
            s = c.createStatement();
            rs = s.executeQuery( "select next_handle from NextID_table where class_name = 'db version'" );
            if (rs.next()) {
                    versionNumber = rs.getInt("next_handle");
                     versionTester = Math.abs(versionNumber);
            }
            // Closing here and again in finally is harmless, since close on a closed JDBC object
            // does nothing.
            rs.close();
            s.close();
        } catch( SQLException e ) {
            throw new DSException( DSException.UNSPECIFIED_DATABASE_PROBLEM,
            "Got this exception trying to access the database: " + e.getClass().getName() + " with this message: " + e.getMessage());

        } finally {
            try {
                if( rs != null ) rs.close();
                if( s != null )  s.close();
            }   catch( SQLException sqle ) {
            }
        }

        // Two checks in order: the database must match the schema script, and then the version
        // this program expects, DbConnectionJDBC.expectedDbVersionNumber.
        if( versionTester != sqlFileVersion )
            throw new DSException( DSException.UNSPECIFIED_DATABASE_PROBLEM,
                "Incompatible db: Source db version: " +
                            versionTester + ", db version in sql config file: " + sqlFileVersion);

        if( versionTester != DbConnectionJDBC.expectedDbVersionNumber)
            throw new DSException( DSException.UNSPECIFIED_DATABASE_PROBLEM,
                "Incompatible db: found db format not handled by this version of DocuShare.  Found " +
                            versionTester + ", expected " + DbConnectionJDBC.expectedDbVersionNumber);
    }

    /*****************************************************************************
     * Constants
     */
    private static final int ORACLE_NUM_1    = 300003;
    /**
     * Private type codes used in providerTypeMapping and the name maps beside java.sql.Types
     * values, to tell apart columns JDBC reports with one type. They are only compared with matrix
     * cells and map keys, so a new code must differ from any java.sql.Types value already in the
     * same matrix column, or the first-match scan would pick the wrong row.
     */
    private static final int ORACLE_NUM_5    = 400003;
    private static final int ORACLE_NUM_15   = 100003;
    private static final int ORACLE_NUM_38   = 200003;
    private static final int NVARCHAR2000    = 2000012;
    private static final int ROWID           = 3000012;
    private static final int XML             = -1000016;
    private static final int BLOB            = 1001111;
    private static final int CLOB            = 1111;
    private static final int TEXT            = 1000012;
    private static final int BYTEA           = -100002;
    private static final int DATETIME        = 1000093;
    private static final int DB2_NUM_1       = 300003;

    /*****************************************************************************
     * Column names stored as bigint.
     */

    static final HashSet<String> bigintSet = new HashSet<String>(23);
    static {
        // !!! do this lower case !!!
        bigintSet.add( "handle_id" );
        // getColumnDefinitions lower-cases an Oracle column name before testing it here, so
        // entries must be lower case; a listed NUMBER(38) or unsized NUMBER column maps to bigint
        // instead of int.
        bigintSet.add( "source_id" );
        bigintSet.add( "destination_id" );
        bigintSet.add( "user_id" );
        bigintSet.add( "user_handle_id" );
        bigintSet.add( "nodeid" );
        bigintSet.add( "ce_key" );
        bigintSet.add( "deletejobid" );
        bigintSet.add( "localhandleid" );
        bigintSet.add( "remotehandleid" );
        bigintSet.add( "jobid" );
        bigintSet.add( "userhandle" );
        bigintSet.add( "longdate" );
        bigintSet.add( "eventorder" );
        bigintSet.add( "subscription_id" );
        bigintSet.add( "subscription" );
        bigintSet.add( "publisher" );
        bigintSet.add( "sequencenumber" );
        bigintSet.add( "target_id" );
        bigintSet.add( "internal_objects_parent" );
        bigintSet.add( "owner" );
        bigintSet.add( "skip_id" );
        bigintSet.add( "taskid" );
        bigintSet.add( "recordid" );
        bigintSet.add( "stepcount" );
    }

    /**
     * Check database case sensitivity.
     * @param sourceCon.. source DB's connection
     * @param targetCon.. target DB's connection
     * @param sourceProvider.. source DB's provider
     * @param targetProvider.. target DB's provider
     * @param sourceDbName.. source DB's name used for querying collation
     * @param targetDbName.. target DB's name used for querying collation
     */
    public static void checkDbCaseSensitivity(Connection sourceCon,
                                Connection targetCon,
                                String sourceProvider,
                                String targetProvider,
                                String sourceDbName,
                                String targetDbName) throws Exception {

        // SQL Server is tested through its database collation, other providers through the
        // driver's supportsMixedCaseIdentifiers. The name is compared ignoring case here, so MSDE
        // goes through the metadata path.
        boolean srcIsCaseSensitive =  false;
        boolean tgtIsCaseSensitive =  false;
        if (sourceProvider.equalsIgnoreCase("SQLServer"))
            srcIsCaseSensitive = checkSQLServerCaseSensitivity(sourceDbName, sourceCon);
        else {
            DatabaseMetaData md = sourceCon.getMetaData();
            srcIsCaseSensitive = md.supportsMixedCaseIdentifiers();
        }

        if (targetProvider.equalsIgnoreCase("SQLServer"))
            tgtIsCaseSensitive = checkSQLServerCaseSensitivity(targetDbName, targetCon);
        else {
            DatabaseMetaData mdTarget = targetCon.getMetaData();
            tgtIsCaseSensitive = mdTarget.supportsMixedCaseIdentifiers();
        }

        // If target DB is case sensitive, but source DB is not,
        // then cannot migrate db
        if (tgtIsCaseSensitive &&
                   ( !srcIsCaseSensitive)) {
           // Only a case-sensitive target with a case-insensitive source fails; identifiers the
           // source treats as one may differ in case, and the target would treat them as
           // different. The other three combinations return normally.
           throw new DSException(DSException.UNSPECIFIED_DATABASE_PROBLEM,
                "Cannot convert identifiers from this source to this target." +
                "  Target database is case sensitive, but source database is not." +
                "  Consider making the target database case insensitive." +
                "  Or to bypass database case sensitivity check, set parameter setDbCaseSensitivity=false.");
        }
    } // checkDbCaseSensitivity


    /*
     * For SQLServer only due to it's correct way to finding which one is
     * case sensitive is to read the collation which is per database not for the instance.
     * @param dbName.. source database name used for querying its collation
     * @param c.. DB's connection
     * @return boolean.. true for case sensitive, false for case insensitive
     */
    public static boolean checkSQLServerCaseSensitivity(String dbName,
                                                        Connection c) throws DSException {
        // Reads the named database's collation with DATABASEPROPERTYEX and calls it
        // case-insensitive when the name contains CI anywhere; a collation without CI, such as one
        // marked CS, returns true.
        PreparedStatement s = null;
        ResultSet rs = null;
        String collation = null;
        try {
           //example collations: Latin1_General_CI_AS, Latin1_General_CS_AI
           s = c.prepareStatement( "SELECT convert(varchar(100), DATABASEPROPERTYEX(?, 'Collation'))" );
           // The database name is bound as a parameter rather than built into the SQL text.
           s.setString( 1, dbName );
           rs = s.executeQuery();
           if ( rs.next())
              collation =  rs.getString(1);
            // Closing here and again in finally is harmless, since close on a closed JDBC object
            // does nothing.
            rs.close();
            s.close();
        } catch( SQLException e ) {
            throw new DSException( DSException.UNSPECIFIED_DATABASE_PROBLEM,
            "checkSQLServerCaseSensitivity: Got this exception trying to access the database: " + e.getClass().getName() + " with this message: " + e.getMessage());

        } finally {
            try {
                if( rs != null ) rs.close();
                if( s != null )  s.close();
            }   catch( SQLException sqle ) {
            }
        }
        // find matching 'CI'
        if ( collation.indexOf("CI") == -1 ) // not found
            return true;
        else
            return false;
    } //checkSQLServerCaseSensitivity
}
