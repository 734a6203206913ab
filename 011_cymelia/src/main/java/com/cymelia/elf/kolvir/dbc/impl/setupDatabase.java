/*
 * Sets up and maintains a relational database from the command line: it runs a SQL script
 * statement by statement, drops the product's tables and sequences, moves configuration rows
 * between the config table and XML files, resets indexes, and applies numbered schema upgrades.
 * main has processCommandArgs parse the arguments into static fields, then runs at most one
 * action, picked by a fixed priority. Most actions get a connection from
 * DatabaseImpl.getInstanceMinimal() and turn on auto-commit, so each statement stands alone.
 * Wherever the SQL dialect differs, the code branches on the provider name: "SQLServer", "Oracle"
 * or "postgresql". Progress goes to a PrintStream or a log4j Logger. The upgrade path reads the
 * stored version once and runs each later step in order.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.crypto.Crypto;
import com.cymelia.docushare.crypto.CryptoUtils;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class setupDatabase {
    
    /**
     * @param fileName full path and filename to the runnable sql
     * @param encoding Encoding of file.  A null value uses default
     * @throws KVException
     */
    public static void createTables( String fileName,
                                     String encoding,
                                     PrintStream pstream ) throws KVException {
    
        // The whole script is read into memory first. It is then split into statements, and each
        // one runs as soon as it is found, so under auto-commit the statements before a failing
        // one stay applied. A null stream falls back to standard output, so every later println
        // has a target.
        if( pstream == null ) {
            pstream = System.out;
        }
        
        DatabaseImpl db = null;
        DatabasePropertyBean propertyBean = null;
        Connection connection = null;
        Statement statement = null;
    
        // Open the SQL file, then scan it and create all the tables.
        FileInputStream fis = null;
        try {
            // The file is opened before any connection is taken, so a missing file fails with a
            // KVException without touching the database.
            fis = new FileInputStream( new File( fileName ) );
        }
        catch( FileNotFoundException fnf ) {
            pstream.println( "Can't open the file " + fileName + " because of this exception: " + fnf.getMessage() );
            throw new KVException( 1022,
                                   "Can't open the file " + fileName,
                                   fnf );
        }

        // stuffFileToBuffer drops everything before the first letter, so the buffer starts at the
        // first keyword even when the file begins with a byte-order mark or blank lines.
        StringBuilder buf = new StringBuilder();
        try {
            stuffFileToBuffer( buf, encoding, fis );

        }
        catch( IOException e ) {
            pstream.println( "Caught this IOException: " + e.getClass().getName() + " with this message: "
                             + e.getMessage() );
            throw new KVException( 1022,
                                   "Got this IOException accessing this file after successfully opening it: "
                                   + fileName,
                                   e );
        }

        // Once the file is buffered, parse it looking for statements.
        try {
            // The minimal instance supplies both the provider settings used below (provider name,
            // table-creation suffix, ALTER constraints) and the physical connection. Auto-commit
            // makes each executed statement permanent on its own.
            db = DatabaseImpl.getInstanceMinimal();
            propertyBean = db.getConfig();
            connection = db.getRealConnection();
            connection.setAutoCommit( true );
            statement = connection.createStatement();
    
            StringTokenizer tokenizer;
            // Whitespace characters come back as tokens so the parser can see line ends. The
            // delimiter set is switched per call through nextToken(String), and each switch stays
            // in effect for the hasMoreElements and nextToken calls that follow it.
            tokenizer = new StringTokenizer( buf.toString(), " \t\n\r\f", true );
            int keywordCount;
            keywordCount = 0;
    
            // This flag stays true from a CREATE OR REPLACE PROCEDURE keyword until that statement
            // runs successfully. While it is true, semicolons and line ends no longer end a
            // statement; a line holding only "/" does.
            boolean isProcedure = false;
    
            // Each pass reads one statement: leading whitespace is skipped, then a short keyword
            // window is collected, then the body up to its terminator.
            while( tokenizer.hasMoreElements() ) {
                String nextToken = null;
                int tokenCount = 0;
    
                // Discard delimiter tokens until we have reached the first actual token.
                // Delimiter tokens must be returned from this tokenizer, otherwise the
                // case of two tokens on adjacent lines will appear to be a single token
                // and things will break.
                while( tokenizer.hasMoreElements() ) {
                    // Passing the whitespace set here restores it after the body loop below
                    // switched the tokenizer to semicolon and line-end delimiters.
                    nextToken = tokenizer.nextToken( " \t\n\r\f" );
                    if( !(nextToken.equals( " " ) || nextToken.equals( "\t" ) || nextToken.equals( "\n" )
                          || nextToken.equals( "\r" ) || nextToken.equals( "\f" )) ) {
                        break;
                    }
                }
    
                // This also ends the run when only whitespace remains after the last statement. A
                // single final word with nothing after it is dropped the same way and never
                // executed.
                if( !tokenizer.hasMoreElements() ) {
                    break;
                }
    
                // The keyword is the first token plus the next five tokens (delimiters included),
                // extended up to the next whitespace. For "CREATE TABLE foo (a INT)", the tokens "
                // ", TABLE, " ", foo, " " fill counts 0 to 4, "(a" is appended as count 5, and the
                // following space stops the window, giving "CREATE TABLE foo (a". "CREATE OR
                // REPLACE PROCEDURE p" likewise yields exactly "CREATE OR REPLACE PROCEDURE".
                StringBuilder keywordBuffer = new StringBuilder( nextToken );
    
                while( tokenizer.hasMoreElements() ) {
    
                    nextToken = tokenizer.nextToken( " \t\n\r\f" );
                    if( tokenCount > 4
                        && (nextToken.equals( " " ) || nextToken.equals( "\t" ) || nextToken.equals( "\n" )
                            || nextToken.equals( "\r" ) || nextToken.equals( "\f" )) ) {
                        break;
                    }
                    keywordBuffer.append( nextToken );
                    tokenCount++;                    
                }
    
                String keyword = keywordBuffer.toString();
    
                keywordCount++;
    
                // The whitespace that closed the keyword window is put back here, so the statement
                // text keeps its original spacing between keyword and body.
                StringBuilder nextOutputLine = new StringBuilder( keyword );
                nextOutputLine.append( nextToken );
    
                // The match needs single spaces and upper case. With two spaces or a tab between
                // the words, the window ends before PROCEDURE and the statement is parsed as an
                // ordinary one.
                if( keyword.startsWith( "CREATE OR REPLACE PROCEDURE" ) ) {
                    isProcedure = true;
                }
    
                boolean gotSemicolon = false;
                while( tokenizer.hasMoreElements() ) {
                    // Space is no longer a delimiter from here on, so each token is either a run
                    // of text up to the next ";", CR, LF or form feed, or one of those characters.
                    // A statement therefore ends only when ";" is followed directly by a line-end
                    // token: "; " plus a line end does not end it.
                    nextToken = tokenizer.nextToken( ";\r\n\f" );
                    // This is not perfect, and may give false semicolon hits from inside
                    // quoted strings that contain a semicolon.  Also, notice that this looks
                    // for a line end *after* a semicolon, not just right *before* the semicolon.
                    // This is because semicolons may appear inside stored procedures during
                    // creation.  Only end the statement at semicolon plus line end if we
                    // haven't seen a stored-procedure CREATE command.
                    if( isProcedure && nextToken.equals( "/" ) ) {
                        break;
                    }
                    // For Oracle, carriage returns are left out of the text, so a script with CR
                    // LF line ends reaches the driver with line feeds only.
                    if( propertyBean.getProviderName().equals( "Oracle" ) ) {
                        if( !nextToken.equals( "\r" ) ) {
                            nextOutputLine.append( nextToken );
                        }
                    }
                    else {
                        nextOutputLine.append( nextToken );
                    }
                    // gotSemicolon still tells whether the previous token was ";", because it is
                    // updated only after this test. For "a INT);" followed by CR LF, the ";" sets
                    // it and the CR then ends the statement. For Oracle the CR still ends it, even
                    // though it was not appended.
                    if( gotSemicolon
                        && (nextToken.equals( "\r" ) || nextToken.equals( "\n" ) || nextToken.equals( "\f" )) ) {
                        // Inside a procedure, the statement carries on past ";" and line ends
                        // until the "/" line.
                        if( !isProcedure )
                            break;
                    }
    
                    gotSemicolon = nextToken.equals( ";" );
                }
    
                // The body loop may also stop because the input ran out. Whatever text was
                // collected is still executed as the last statement.
                StringBuilder sqlStatement = new StringBuilder( nextOutputLine.toString() );
    
                // Get rid of trailing stuff that looks like semicolon or line ends, unless we're
                // talking about a stored procedure-- leave semicolons in those.
                String createTablename = null;
                // Trailing terminators are removed one character at a time from the end. With a CR
                // LF line end, the body stops at the CR, so the text ends in ";" plus CR (just ";"
                // for Oracle), and both are removed. Procedures keep their final semicolon.
                // Trailing spaces are not removed.
                while( (sqlStatement.toString().endsWith( "\r" ) || sqlStatement.toString().endsWith( "\n" )
                        || sqlStatement.toString().endsWith( "\f" ) || sqlStatement.toString().endsWith( ";" ))
                       && !isProcedure ) {
                    sqlStatement.deleteCharAt( sqlStatement.length() - 1 );
                }
    
                // If table-creating statement, add to ending according to database type.
                if( keyword.startsWith( "CREATE TABLE" ) ) {
                    // The table name is the trimmed text between "CREATE TABLE" and the first "(":
                    // "CREATE TABLE foo (a INT)" gives "foo". A statement with no "(" makes
                    // substring throw, and the outer catch reports that as a KVException.
                    createTablename = sqlStatement.substring( sqlStatement.indexOf( "CREATE TABLE" )
                                                              + "CREATE TABLE".length(),
                                                              sqlStatement.indexOf( "(" ) ).trim();
                    // The provider-specific suffix for this table name is appended after one
                    // space, so each database can add its own trailing clause to the CREATE TABLE.
                    sqlStatement.append( " " + propertyBean.getTableCreateSuffix( createTablename ) );
                }

                // FIXME the FULLTEXT statements also need to be specially handled, because they're more
                // database-specific.
                if( keyword.startsWith( "CREATE FULLTEXT" ) ) {
                    // A FULLTEXT statement stops the whole run before anything is sent for it.
                    // Statements already executed stay committed.
                    pstream.println( "Error: FULLTEXT not supported: " + sqlStatement.toString() );
                    throw new KVException( 1022,
                                           "FULLTEXT statement not supported: >" + sqlStatement.toString() + "<" );
                }
                    
                try {
                    pstream.println( "About to run this (" + new java.util.Date().toString() + "): "
                                     + sqlStatement.toString() );
                    // Every statement runs on the same Statement object under auto-commit, so it
                    // is committed before the next statement is even parsed.
                    statement.executeUpdate( sqlStatement.toString() );
                    pstream.println( "Done running this (" + new java.util.Date().toString() + "): "
                                     + sqlStatement.toString() );
                    // The procedure mode is reset only after a successful run, so it ends with the
                    // procedure's own statement.
                    isProcedure = false;
    
                    // If we just created a table, and the database has special requirements about ALTERing
                    // it to add constraints, do that here.
                    if( createTablename != null && createTablename.length() > 0 ) {
                        String constraint = propertyBean.getAlterAddConstraint( createTablename );
                        if( constraint != null && constraint.length() > 0 ) {
                            sqlStatement = new StringBuilder( "ALTER TABLE " + createTablename + " "
                                                          + constraint );
                            pstream.println( "About to run this (" + new java.util.Date().toString() + "): "
                                              + sqlStatement.toString() );
                            statement.executeUpdate( sqlStatement.toString() );
                            pstream.println( "Done running this (" + new java.util.Date().toString() + "): "
                                              + sqlStatement.toString() );
                        }
                    }
    
                }
                catch( Exception e ) {
                    // Any failure in a statement or its ALTER ends the whole run, and earlier
                    // statements stay committed. The failing SQL is printed and is also placed
                    // between > and < in the exception message.
                    pstream.println( "Error on this statement: " + sqlStatement );
                    pstream.println( "That error was exception " + e.getClass().getName() + " with message "
                                     + e.getMessage() );
                    e.printStackTrace();
                    throw new KVException( 1022,
                                           "Failed to update the database on this statement: >" + sqlStatement
                                           + "<",
                                           e );
                }
            }
        }
        catch( Exception e ) {
            pstream.println( "Got exception trying to update the database: " + e.getClass().getName()
                             + " with message " + e.getMessage() );
            e.printStackTrace();
            throw new KVException( 1022,
                                   "Got exception trying to update the database",
                                   e );
        }
        finally {
            // Closing happens on both success and failure. Close errors are ignored, so they never
            // replace the exception already being thrown.
            try {
                if( statement != null ) {
                    statement.close();
                }
                if( connection != null ) {
                    connection.close();
                }
            }
            catch( Exception e1 ) {
                // swallow loggable exception
            }
        }
        
    } // createTables()

    
    public static void dropTables( PrintStream pstream ) throws KVException {
        // Builds the set of table and sequence names to drop from a fixed list plus names stored
        // in the database itself. It then drops the matching tables the metadata reports, then the
        // sequences. Single-item failures are printed and skipped. Only failures outside those
        // per-item handlers end in a KVException.
        if( pstream == null ) {
            pstream = System.out;
        }
        
        DatabaseImpl db = null;
        DatabasePropertyBean propertyBean = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        
        // Starting list of tables to drop.
        final Set<String> tableNames = new HashSet<String>();
        
        // Known tables, in creation order.  This list must be extended for
        // each new version of the product that adds tables.  Otherwise,
        // dropTables() won't completely drop the old build.
        tableNames.add( "aclid_table88" );
        // Names are stored in lower case because the drop pass compares them against
        // tableName.toLowerCase(). A mixed-case entry here would never match.
        tableNames.add( "object_table" );
        tableNames.add( "scope_table" );
        tableNames.add( "allocatehandle_table" );
        tableNames.add( "class_def_table88" );
        tableNames.add( "mixin_def_table" );
        tableNames.add( "propdesc_table88" );
        tableNames.add( "preferences_table" );
        tableNames.add( "config_table" );
        tableNames.add( "contentchangetable88" );
        tableNames.add( "schema_table" );
        tableNames.add( "version_table" );
    
        // The copy and abandoned variants of object_table and aclid_table88's base name are listed
        // too, so they are dropped along with the originals when present.
        tableNames.add( "object_table_copy" );
        tableNames.add( "object_table_abandoned" );
        tableNames.add( "aclid_table_copy" );
        tableNames.add( "aclid_table_abandoned" );
    
        tableNames.add( "table_table" );
        tableNames.add( "listenermap" );
        tableNames.add( "mixinindex_table" );
        tableNames.add( "classpreferences88" );
        tableNames.add( "instancepreferencetable88" );
        tableNames.add( "keywords_table" );
        tableNames.add( "mixinclassmap88" );
        tableNames.add( "stringtable88" );
    
        tableNames.add( "memberof_table" );
        tableNames.add( "memberof_audit" );
        tableNames.add( "accesscontrolentries_table" );
    
        // Objectfamily tables
        tableNames.add( "appliers_table" );
        tableNames.add( "managers_table" );
        tableNames.add( "servername_table" );
        tableNames.add( "favorite_table" );
    
        // Email tables
        tableNames.add( "author_table" );
        tableNames.add( "sender_table" );
        tableNames.add( "recipient_table" );
    
        // Bookmark table
        tableNames.add( "bookmark_table" );
    
        // GrfCollection tables
        tableNames.add( "classesallowed_table" );
        tableNames.add( "contacts_table" );
    
        // Event tables
        tableNames.add( "triggereventtypes_table" );
        tableNames.add( "triggeringclassesormixin_table" );
        tableNames.add( "excludedclassesormixins_table" );
        tableNames.add( "changedproperties_table" );
    
        tableNames.add( "day_table" );
        tableNames.add( "routingtemplates_table" );
        tableNames.add( "related_table" );
    
        // Audit events
        tableNames.add( "auditevent_table" );
    
        // Content Rule events
        tableNames.add( "contentrule_table" );
        tableNames.add( "indexeventtrigger_table" );
    
        // Directory Sync events
        tableNames.add( "directorysyncevent_table" );
    
        // Disaster table
        tableNames.add( "disaster_table" );
    
        // ShrinkWrap tables
        tableNames.add( "w_shrinkwrapped_walk" );
        // w_shrinkwrapped_walk, added just above, needs its own entry because it does not end in
        // "_table" and so misses the w_..._table pattern used in the drop pass.
        tableNames.add( "shrink_wrap_objects_table" );
        tableNames.add( "shrink_wrap_mapped_objects_table" );
        tableNames.add( "shrink_wrap_dependence_table" );
        tableNames.add( "shrink_wrap_handle_mapping_table" );
        tableNames.add( "shrink_wrap_unmatured_objects_table" );
        tableNames.add( "shrink_wrap_access_tokens_table" );

        // CIM batch processing recovery table
        tableNames.add( "cimrecovery" );
    
        // Known sequences, in creation order:
    
        final Set<String> sequenceNames = new HashSet<String>();
    
        // Sequence names are used only to build DROP SEQUENCE statements, so they are not matched
        // by case. The three nextcontentslotsequence entries may also be found and dropped by the
        // pattern search further down; their second drop then fails and is only printed.
        sequenceNames.add( "nextcontentslotsequence0" );
        sequenceNames.add( "nextcontentslotsequence1" );
        sequenceNames.add( "nextcontentslotsequence2" );
        sequenceNames.add( "allocatehandlesequence" );
    
        // Audit events
        sequenceNames.add( "auditevent_seq" );
    
        // Content rule events
        sequenceNames.add( "contentrule_seq" );
        sequenceNames.add( "indexeventtrigger_seq" );
    
        // Directory sync events
        sequenceNames.add( "directorysyncevent_seq" );
    
        // Disaster sequence
        sequenceNames.add( "disasterid_seq" );
    
        // Scope key sequence
        sequenceNames.add( "scopekeysequence" );
    
        try {
            // Same setup as createTables: the minimal instance's settings and physical connection,
            // with auto-commit, so every DROP below commits on its own.
            db = DatabaseImpl.getInstanceMinimal();
            propertyBean = db.getConfig();
            connection = db.getRealConnection();
            connection.setAutoCommit( true );
            statement = connection.createStatement();

            // PostgreSQL gets IF EXISTS, so dropping a table that is already gone is not an error
            // there.
            String dropTablePreface = "DROP TABLE ";
            if (propertyBean.getProviderName().equals("postgresql")) {
                dropTablePreface = "DROP TABLE IF EXISTS ";
            }

            // These flags record which master tables exist. Each later query against one of them
            // runs only when its flag is set.
            boolean havePropdesc_table = false;
            boolean haveListenerMap = false;
            boolean haveMixin_def_table = false;

            DatabaseMetaData metaData = connection.getMetaData();
            String[] tableTypes = { "TABLE" };
            String tableName = null;
            String nextEventTableName;
            String sqlStatement = null;
            
            // Note whether the tables for storing data about property descriptions,
            // listeners and mixin descriptions are even present.  If not, scanning
            // them for event-generating tables and audit tables would fail.
            
            if (propertyBean.getProviderName().equals("Oracle")) {
                // On Oracle the metadata is limited to the configured user's schema in upper case,
                // since Oracle stores unquoted names that way. Other providers search every schema
                // in the catalog.
                rs = metaData.getTables( connection.getCatalog(), propertyBean.getUser()
                        .toUpperCase(), null, tableTypes );
            } 
            else {
                rs = metaData.getTables( connection.getCatalog(), null, null, tableTypes );
            }            
            
            // Names are compared ignoring case because providers report stored identifiers in
            // different cases. The scan stops as soon as propdesc_table88 and listenerMap have
            // both been seen, so mixin_def_table is noticed only if it is reported before that
            // point.
            while( rs.next() ) {
                tableName = rs.getString( "TABLE_NAME" );
                if (tableName.equalsIgnoreCase("propdesc_table88")) {
                    havePropdesc_table = true;
                } 
                else if (tableName.equalsIgnoreCase("listenerMap")) {
                    haveListenerMap = true;
                } 
                else if (tableName.equalsIgnoreCase("mixin_def_table")) {
                    haveMixin_def_table = true;
                }
                
                if (havePropdesc_table && haveListenerMap) {
                    break;
                }
            }
            rs.close();
            rs = null;
            
            // If the property table exists, collect the tables (and audit tables)
            // and sequences named by the property descriptions.
            if (havePropdesc_table) {
                pstream.println("++++ have propdesc_table");
                boolean haveAuditTables = false;
                
                // Older schemas may lack the hasAuditTable and sequenceName columns,
                // so check for them first.
                if (propertyBean.getProviderName().equals("Oracle")) {
                    // haveAuditTables decides whether the SELECT below may name the hasAuditTable
                    // column. Selecting a column that does not exist would make that query fail.
                    rs = metaData.getColumns( connection.getCatalog(),
                                              propertyBean.getUser().toUpperCase(),
                                              "PROPDESC_TABLE88", // must be uppercase
                                              "hasAuditTable" ); // must be exact case
                } 
                else {
                    rs = metaData.getColumns( connection.getCatalog(), null,
                            "propdesc_table88", "hasAuditTable" );
                }    
                while (rs.next()) {
                    tableName = rs.getString( "COLUMN_NAME" );
                    if (tableName.equalsIgnoreCase("hasAuditTable")) {
                        haveAuditTables = true;
                        break;
                    }
                }

                pstream.println("++++ have audit tables? " + haveAuditTables);
                rs.close();
                rs = null;
                
                boolean havePropSequences = false;
                // The same column check for sequenceName decides whether per-property sequence
                // names are read further down.
                if( propertyBean.getProviderName().equals( "Oracle" ) ) {
                    rs = metaData.getColumns( connection.getCatalog(),
                                              propertyBean.getUser().toUpperCase(),
                                              "PROPDESC_TABLE88", // must be uppercase
                                              "SEQUENCENAME" );   // must be uppercase to find
                    // in Oracle
                } 
                else {
                    rs = metaData.getColumns( connection.getCatalog(), null, "propdesc_table88",
                            "sequenceName" );
                }
                
                while( rs.next() ) {
                    tableName = rs.getString( "COLUMN_NAME" );
                    if( tableName.equalsIgnoreCase( "sequenceName" ) ) {
                        havePropSequences = true;
                        break;
                    }
                }
                pstream.println( "++++ have propertySequences? " + havePropSequences );
                rs.close();       
                rs = null;
                
                try {
                    // With audit data, the query is "SELECT DISTINCT inTable, hasAuditTable FROM
                    // Propdesc_table88"; otherwise only inTable is selected. DISTINCT keeps one
                    // row per table-and-flag pair.
                    String query = "SELECT DISTINCT inTable" 
                        + (haveAuditTables ? ", hasAuditTable" : "")
                        + " FROM Propdesc_table88";
                    rs = statement.executeQuery(query);
                    while( rs.next() ) {
                        // Table names are lowered to match the set's lower-case entries. A null
                        // inTable makes toLowerCase throw a NullPointerException, which the
                        // SQLException handler below does not catch, so the whole drop ends in a
                        // KVException.
                        nextEventTableName = rs.getString( "inTable" ).toLowerCase();
                        tableNames.add(nextEventTableName);
                        pstream.println("adding " + nextEventTableName + " to list");
                        
                        // Add the audit version of that table, if there is one
                        // (checked value was 1, not 0)
                        if (haveAuditTables) {
                            int isAuditReportable = rs.getInt("hasAuditTable");
                            if (isAuditReportable == 1) {
                                // The audit name replaces everything from the first "_table"
                                // onward: "foo_table" becomes "foo_audit", and "foo_table_x" also
                                // becomes "foo_audit". A name without "_table" makes substring
                                // throw StringIndexOutOfBoundsException, which escapes this
                                // handler and ends the whole drop with a KVException.
                                tableNames.add( 
                                        nextEventTableName.substring(0,
                                                nextEventTableName.indexOf(
                                                        "_table"))
                                                + "_audit");
                                pstream.println("adding its audit table");
                            }
                        }
                    }
                    
                    // Null or empty sequence names are skipped. The rest are kept exactly as
                    // stored, without lower-casing.
                    if (havePropSequences) {
                        query = "SELECT sequenceName FROM Propdesc_table88";
                        rs = statement.executeQuery(query);
                        String nextSequenceName;
                        while( rs.next() ) {
                            nextSequenceName = rs.getString( "sequenceName" );
                            if (nextSequenceName != null && nextSequenceName.length() > 0) 
                            {
                                sequenceNames.add(nextSequenceName);
                                pstream.println("adding " + nextSequenceName
                                        + " to list");
                            }
                        }
                    }
                } 
                catch( SQLException sqle ) {
                    // A failed read here is printed, and the drop continues with whatever names
                    // were collected so far.
                    pstream.println("dropTables: CONTINUING after read existing descs failed " +
                            "because of this exception: " + sqle.toString());
                } 
                finally {
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                }
            }
            
            if (haveMixin_def_table) {
                pstream.println("++++ have mixin table");
                try {
                    // Each mixin row with a table name adds only its audit table, built by the
                    // same "_table" to "_audit" rule and then lowered. The same substring rule
                    // applies: a name without "_table" escapes this handler.
                    String query = "SELECT inTable FROM mixin_def_table";
                    rs = statement.executeQuery(query);
                    while( rs.next() ) {
                        nextEventTableName = rs.getString("inTable");
                        if (nextEventTableName == null || nextEventTableName.length() == 0) {
                            // Null or blank table name is ignored
                        } 
                        else {
                            // Each mixin table has an audit table named after it.
                            nextEventTableName = nextEventTableName.substring( 0,
                                                                               nextEventTableName.indexOf( "_table" ) )
                                                                               + "_audit";
                            nextEventTableName = nextEventTableName.toLowerCase();
                            tableNames.add( nextEventTableName );
                            pstream.println( "adding " + nextEventTableName + " to list" );                                
                        }
                    }
                }
                catch( SQLException sqle ) {
                    pstream.println("dropTables: CONTINUING after read existing mixin defs failed " +
                    		"because of this exception: " + sqle.toString());
                } 
                finally {
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                }
            }
            
            // If the listener table exists, collect the event tables and their sequences.
            
            if (haveListenerMap) {
                pstream.println("++++ have listenerMap");
                try {
                    // Each listener row adds both its event table and its sequence, lowered. A
                    // null in either column throws NullPointerException, which this handler does
                    // not catch.
                    String query = "SELECT tableName, sequenceName FROM listenerMap";
                    rs = statement.executeQuery(query);
                    String listenerTableSequence;
                    while( rs.next() ) {
                        nextEventTableName = rs.getString("tableName").toLowerCase();
                        tableNames.add( nextEventTableName );
                        pstream.println( "adding event table " + nextEventTableName
                                + " to list " );

                        // Even if already added, go ahead and add sequence name for this table
                        listenerTableSequence = rs.getString( "sequenceName" ).toLowerCase();
                        sequenceNames.add(listenerTableSequence);
                        pstream.println( "adding event sequence " + listenerTableSequence
                                + " to list" );
                    }
                }
                catch( SQLException sqle ) {
                    pstream.println("dropTables: CONTINUING after query to look at event tables " +
                    		"failed because of this exception: " + sqle.toString());
                } 
                finally {
                    if (rs != null) {
                        rs.close();
                    }
                    rs = null;
                }
            }
                       
            // Drop each table that exists in the database metadata and is either in
            // the list or a w_..._table.  A failed drop is reported and skipped.

            if (propertyBean.getProviderName().equals("Oracle")) {
                // The table list is read a second time, after the name set is complete, so only
                // tables that exist at this point are considered for dropping.
                rs = metaData.getTables( connection.getCatalog(),
                                         propertyBean.getUser().toUpperCase(), null, tableTypes );                
            } else {
                rs = metaData.getTables( connection.getCatalog(), null, null, tableTypes );
            }            
            
            try {
                while( rs.next() ) {
                    tableName = null;
                    try {
                        // A table is dropped when its lower-cased name is in the set or matches
                        // w_..._table. For example, W_FOO_TABLE qualifies by the pattern; a name
                        // in neither group is only reported as skipped.
                        tableName = rs.getString( "TABLE_NAME" );
                        
                        // ONLY if the table name is in the list or is a w_..._table
                        // should we delete it.  This also skips system tables.
                        if (tableNames.contains(tableName.toLowerCase())
                            || (tableName.toLowerCase().startsWith("w_") && tableName.toLowerCase().endsWith("_table"))) 
                        {
                            // Don't drop these master tables yet; they are dropped after
                            // all the others.
                            if (tableName.equalsIgnoreCase("propdesc_table88")
                                || tableName.equalsIgnoreCase("mixin_def_table")) 
                            {
                                // The two master tables are skipped in this pass. The code after
                                // the loop drops them, and only if the first scan found them.
                                continue;
                            }
                            sqlStatement = dropTablePreface + tableName ;
                            pstream.println( "About to run this (" + new java.util.Date().toString() + "): "
                                             + sqlStatement );
                            // Each drop is caught on its own, so one failing table does not stop
                            // the drops of the rest.
                            statement.executeUpdate( sqlStatement );
                            pstream.println( "Done running this (" + new java.util.Date().toString() + "): "
                                             + sqlStatement );
                        } 
                        else {
                            pstream.println("Skipping this table: " + tableName);
                        }
                        
                    } 
                    catch (SQLException sqle2) {
                        pstream.println("Drop table of " + tableName + " failed because of this exception: " +
                            sqle2.toString() + ".  Continuing to the next tables.");
                    } 
                }
                
                // Drop the descs last.
                if (havePropdesc_table) {
                    // propdesc_table88 and mixin_def_table each get their own try, so a failure on
                    // one does not block the other.
                    try {
                        sqlStatement = dropTablePreface + "propdesc_table88";
                        pstream.println( "About to run this (" + new java.util.Date().toString() + "): "
                                         + sqlStatement );
                        statement.executeUpdate( sqlStatement );
                        pstream.println( "Done running this (" + new java.util.Date().toString() + "): "
                                         + sqlStatement );
                    }
                    catch (SQLException sqle2) {
                        pstream.println("Drop propdesc_table failed because of this exception: " +
                            sqle2.toString() + ".  Continuing.");
                    } 
                }
                if (haveMixin_def_table) {
                    try {
                        sqlStatement = dropTablePreface + "mixin_def_table";
                        pstream.println( "About to run this (" + new java.util.Date().toString() + "): "
                                         + sqlStatement );
                        statement.executeUpdate( sqlStatement );
                        pstream.println( "Done running this (" + new java.util.Date().toString() + "): "
                                         + sqlStatement );
                    }
                    catch (SQLException sqle2) {
                        pstream.println("Drop mixin_def_table failed because of this exception: " +
                            sqle2.toString() + ".  Continuing.");
                    } 
                }
            }
            finally {
                // The second metadata result set is closed even if something in the drop pass
                // throws.
                if (rs != null) {
                    rs.close();                    
                }
                rs = null;
            }
            
            // Use DatabaseMetaData.getTables() over all sequences, restricted to those with
            // names matching nextcontentslotsequence%, then drop each one found.
            
            pstream.println( "About to find sequences to drop..." );
            
            // The pattern is converted to the case the database stores identifiers in, because the
            // metadata name pattern is matched against stored names. An upper-case store searches
            // "NEXTCONTENTSLOTSEQUENCE%", a lower-case one "nextcontentslotsequence%", and a
            // mixed-case store keeps it as written.
            String sequenceName = "nextContentSlotSequence%";           
    
            if (metaData.storesUpperCaseIdentifiers()) {
                sequenceName = sequenceName.toUpperCase();
            } 
            else if (metaData.storesLowerCaseIdentifiers()) {
                sequenceName = sequenceName.toLowerCase();
            }
            
            // Sequences are looked up through getTables with the table type "SEQUENCE". Rows come
            // back only if the driver reports sequences that way. Oracle is filtered by the user
            // name exactly as configured.
            if( propertyBean.getProviderName().equals( "Oracle" ) ) {
                rs = metaData.getTables( connection.getCatalog(), propertyBean.getUser(), 
                        sequenceName, new String[] {"SEQUENCE"} );                
            } else {
                rs = metaData.getTables( connection.getCatalog(), null, sequenceName, 
                        new String[] {"SEQUENCE"} );                       
            }
            
            // The "%" wildcard matches any suffix, so nextcontentslotsequence0, 1 and 2, and any
            // other sequence whose name starts with that prefix, are each dropped. Failures are
            // printed and the loop continues.
            while( rs.next() ) {
                sequenceName = rs.getString( "TABLE_NAME" );
                sqlStatement = "DROP SEQUENCE " + sequenceName;
                pstream.println( "About to run this (" + new java.util.Date().toString() + "): "
                                 + sqlStatement );
                try {
                    statement.executeUpdate( sqlStatement );
                    pstream.println( "Done running this (" + new java.util.Date().toString() + "): "
                                     + sqlStatement );
                }
                catch( Exception e ) {
                    pstream.println( "Got exception trying to drop sequence '" + sequenceName + "': "
                            + e.getClass().getName() + " with message " + e.getMessage()
                            + " but continuing to the next sequence " );
                }
            }
            rs.close();
            rs = null;
        
            // Drop the other sequences in the list, too.
            Iterator<String> searchSequence = sequenceNames.iterator();
            String sequenceString;
            
            while( searchSequence.hasNext() ) {
                sequenceString = searchSequence.next();
                try {
                    String dropStatement = "DROP SEQUENCE " + sequenceString;
                    pstream.println( "About to run this (" + new java.util.Date().toString() + "): "
                                     + dropStatement );
                    statement.executeUpdate( dropStatement );
                    pstream.println( "Done running this (" + new java.util.Date().toString() + "): "
                                     + dropStatement );
                } 
                catch (Exception e3) {
                    pstream.println( "Got exception trying to drop a sequence: '"
                                     + sequenceString + "':"
                                     + e3.getClass().getName() + " with message " + e3.getMessage()
                                     + ".  Continuing to the next sequence" );
                }
            }
        }
        catch( Exception e ) {
            // Only exceptions that escape the per-item handlers reach here. Examples are failures
            // getting the connection or metadata, and the unchecked exceptions from the name
            // handling above.
            pstream.println( "Got exception trying to drop tables: " + e.getClass().getName() + " with message "
                             + e.getMessage() );
            e.printStackTrace();
            throw new KVException( 1022,
                                   "Got exception trying to drop tables",
                                   e );
        }
        finally {
            // The result set, statement and connection are closed on every path, and close errors
            // are ignored so they never replace the exception being thrown.
            try {
                if( rs != null )
                    rs.close();
                if( statement != null ) {
                    statement.close();
                }
                if( connection != null ) {
                    connection.close();
                }
            }
            catch( Exception e1 ) {
                // swallow loggable exception
            }
        }
        
    } // dropTables

    
    /**
     * Reads the stream one character at a time, using the given encoding, or the platform default
     * charset when encoding is null. Every character before the first letter is dropped, not only
     * a byte-order mark. A file that starts with a byte-order mark, a blank line and "-- note"
     * keeps only "note" and everything after it.
     */
    private static void stuffFileToBuffer(StringBuilder buf, String encoding, FileInputStream fis)
            throws IOException {
        InputStreamReader isr = null;
        if( encoding == null ) {
            isr = new InputStreamReader( fis );
        }
        else {
            isr = new InputStreamReader( fis, encoding );
        }
        boolean readBOM = true;
        // read() returns -1 at end of input; the cast to char happens only after that check.
        for( int theChar = isr.read(); theChar != -1; theChar = isr.read() ) {
            // Skip over a byte-order marker (and anything else before the first letter).
            if( readBOM ) {
                // if it's actually something in the file,  turn off the BOM flag.
                if( Character.isLetter( (char) theChar ) ) {
                    readBOM = false;
                }
                else {
                    continue;
                }
            }
            buf.append( (char) theChar );
        }

    }
    
    /**
     * Builds the config path from the system property it reads. If that property is unset, the
     * path starts with the text "null", since string concatenation turns a null into that word.
     */
    private static String getConfigDir() {
        return System.getProperty( "com.cymelia.docushare.install" ) + File.separator + "config";
    }

    /**
     * Converts the old properties-file configuration into the XML form. The provider name selects
     * a per-provider XML template, which supplies the known keys and their defaults. Old values
     * overwrite those keys, and the result is written as DatabaseProperties.xml in the config
     * directory. Every failure is printed rather than thrown.
     */
    @Deprecated
    private static void convertConfig(PrintStream pstream) {
        try {
            String oldConfigFileName = getConfigDir() + File.separator + "JDBCPropertyBean.properties";
            String newConfigFileName = getConfigDir() + File.separator + "DatabaseProperties.xml";
            pstream.println( "Converting " + oldConfigFileName + " to " + newConfigFileName );
            FileInputStream inputStream = new FileInputStream( new File( oldConfigFileName ) );
            Properties properties = new Properties();
            try {
                properties.load( inputStream );
            }
            finally {
                inputStream.close();
            }
            Document templateDoc = null;
            try {
                // initialize from the template with the same provider
                String providerName = properties.getProperty( "providerName" );
                String providerTag = null;
                if( providerName.equals( "SQLServer" ) ) {
                    providerTag = "sqlserver";
                }
                else if( providerName.equals( "Oracle" ) ) {
                    providerTag = "oracle";
                }
                else if( providerName.equals( "postgresql" ) ) {
                    providerTag = "postgres";
                }
                else {
                    pstream.println("No such provider: " + providerName);
                    return;
                }
                // The template path follows the tag chosen above, so an "Oracle" provider reads
                // DatabaseProperties_oracle.xml from the config directory.
                String templatePath = getConfigDir() + File.separator + "DatabaseProperties_"
                        + providerTag + ".xml";
                File templateFile = new File( templatePath );
                templateDoc = JDOMUtil.jdomParse( templateFile );
            }
            catch( Exception e ) {
                pstream.println("Failed init from template with this exception: " + e.toString());
                return;
            }
            // The template's value map lists the keys the new format knows. It is copied into a
            // HashMap so old values can replace entries.
            DatabasePropertyBean newBean = new DatabasePropertyBean( templateDoc, "/" );
            Map<String, String> propsMap = new HashMap<String, String>(newBean.getValueMap());

            // Only keys already in the template are copied. Old keys the template lacks are
            // dropped, and template keys missing from the old file keep their template values.
            for (String nextName : properties.stringPropertyNames()) {
                if (propsMap.containsKey(nextName)) {
                    String oldVal = properties.getProperty(nextName);
                    // fix old value if needed
                    if (oldVal != null) {
                        if (nextName.equals("password")) {
                            // A password starting with "!!!" is treated as already encrypted and
                            // stops the conversion before the new file is written.
                            if (oldVal.startsWith("!!!")) {
                                pstream.println("Failed convertConfig because " +
                                        oldConfigFileName + " has encrypted password.");
                                return;
                            }
                            // encrypt if template set up to do that
                            Element root = JDOMUtil.selectElement(templateDoc, "/DatabaseConfig");
                            Element propertiesElement = JDOMUtil.selectElement(root, "properties");
                            Element passwordElement = JDOMUtil.selectElement(propertiesElement, 
                                    "password");
                            String encryptAttr = passwordElement.getAttributeValue("encrypt");
                            if (encryptAttr != null && encryptAttr.equals("true")) {
                                oldVal = CryptoUtils.toHexString((new Crypto()).encrypt(oldVal
                                        .getBytes("UTF-8")));
                            }
                        }
                        propsMap.put(nextName, oldVal);
                    }
                }
            }
            // The merged values go back into the bean, which serializes them to XML for the new
            // file. The old properties file is not touched.
            newBean.setValueMap( propsMap );
            Document document = newBean.toXML();
            JDOMUtil.jdomToFile( document, newConfigFileName, true );
            pstream.println("Converted.  Leaving old JDBCPropertyBean.properties in place.");
        }
        catch( Exception e ) {
            pstream.println("Failed with this exception: " + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Writes rows of config_table to one XML file per applicationName. An empty key, or "all" in
     * any case, means every row; any other key exports only the row whose applicationName equals
     * it.
     */
    private static void exportConfig(String configKey, String exportFiledir, PrintStream pstream ) {
        if ((configKey != null && configKey.length() == 0) 
            || configKey.equalsIgnoreCase("all")) 
        {
            configKey = null;
        }
        
        String configDir = null;
        // Without a -e directory the files go to config/export/ under the install directory. A
        // given directory gets a trailing separator only if it lacks one: with "/" as separator,
        // "/tmp/x" and "/tmp/x/" both become "/tmp/x/".
        if (exportFiledir == null || exportFiledir.length() == 0) {
            configDir = getConfigDir() 
            + File.separator 
            + "export" 
            + File.separator;
        }
        else {
            configDir = exportFiledir 
            + (exportFiledir.endsWith(File.separator) ? "" : File.separator);                   
        }
        
        pstream.println("Exporting " + (configKey == null ? "all configs" : configKey) + " " +
                "to this directory: " + configDir);        
        
        DatabaseImpl db = null;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
    
        try {
            // If export files exist at this location, remove them.
            File dir = new File(configDir);
            // An existing directory is first emptied of its files. Exports of other keys from an
            // earlier run disappear, even when only a single key is exported now.
            if (!dir.exists()) {
                pstream.println("Creating directory " + configDir);
                dir.mkdir();
            }
            else {
                pstream.println("Removing existing files");
                File[] thereNow = dir.listFiles();
                for (File nextFile : thereNow) {
                    nextFile.delete();
                }
            }
            
            db = DatabaseImpl.getInstanceMinimal();
            connection = db.getRealConnection();
            connection.setAutoCommit( true );
            
            // The key is bound as a statement parameter, so its text is matched literally.
            StringBuilder query = new StringBuilder("SELECT applicationName, configValue FROM config_table");
            if (configKey != null) {
                query.append(" WHERE applicationName = ?");
            }
            statement = connection.prepareStatement(query.toString());
            if (configKey != null) {
                statement.setString(1, configKey);
            }
            
            String appName;
            String configValue;
            Document configDoc;
            String filename;
            
            rs = statement.executeQuery();
            while (rs.next()) {
                appName = rs.getString("applicationName");
                configValue = rs.getString("configValue");                
                // Each stored value is parsed as XML before it is written. A row whose value is
                // not well-formed stops the export at that row; files written before it remain.
                configDoc = JDOMUtil.jdomParse(configValue);
                
                // File names come straight from applicationName: a row named "search" is written
                // to the export directory as search.xml.
                filename = configDir + appName + ".xml";
                pstream.println("Writing config to " + filename);
                JDOMUtil.jdomToFile(configDoc, filename, true );
            }
        }
        catch( Exception e ) {
            // Failures are only printed; the method does not throw, so main cannot tell a failed
            // export from a good one.
            pstream.println("Failed with this exception: " + e.toString());
        }
        finally {
            if (rs != null) {
                try { rs.close(); } catch (Exception e) { }
            }
            if (statement != null) {
                try { statement.close(); } catch (Exception e) { }
            }
            if (connection != null) {
                try { connection.close(); } catch (Exception e) { }
            }
        }
    }

    /**
     * Replaces config_table rows with the XML files found in the directory. Each file's name
     * without ".xml" becomes the applicationName, and its parsed and re-serialized content becomes
     * configValue.
     */
    private static void importConfig(String configKey, String importFiledir, PrintStream pstream ) {
        if ((configKey != null && configKey.length() == 0) 
            || configKey.equalsIgnoreCase("all")) 
        {
            configKey = null;
        }
        
        String configDir = null;
        // The directory comes from the static exportFiledir field set by -e and defaults to
        // config/export/, exactly as in exportConfig. An export followed by an import with the
        // same options reads back the files just written.
        if (exportFiledir == null || exportFiledir.length() == 0) {
            configDir = getConfigDir() 
            + File.separator 
            + "export" 
            + File.separator;
        }
        else {
            configDir = exportFiledir 
            + (exportFiledir.endsWith(File.separator) ? "" : File.separator);                   
        }
        
        pstream.println("Importing " + (configKey == null ? "all configs" : configKey) + " " +
                "from this directory: " + configDir);        
        
        DatabaseImpl db = null;
        Connection connection = null;
        PreparedStatement deletePS = null;
        PreparedStatement insertPS = null;

        File dir;
        String filename;
        String appName;
        String configValue;
        Document configValDoc;

        try {
            dir = new File(configDir);
            // listFiles returns null when the directory does not exist, and the loop below then
            // throws. The catch reports it before any batch has run, so the table is unchanged.
            File[] contents = dir.listFiles();
            
            db = DatabaseImpl.getInstanceMinimal();
            connection = db.getRealConnection();
            connection.setAutoCommit( true );
            
            deletePS = connection.prepareStatement("DELETE FROM config_table WHERE applicationName = ?");
            insertPS = connection.prepareStatement("INSERT INTO config_table ( applicationName, configValue ) VALUES( ?,? )");
            
            for (File nextFile : contents) {
                filename = nextFile.getName();
                // The name is cut at the last ".xml", so "search.xml" gives "search". A file name
                // without ".xml" makes substring throw, which stops the import before any batch
                // runs.
                appName = filename.substring(0,filename.lastIndexOf(".xml"));
                // Parsing and re-serializing each file checks that it is well-formed XML before
                // anything is written to the database.
                configValDoc = JDOMUtil.jdomParse(nextFile);
                configValue = JDOMUtil.jdomToString(configValDoc);
                deletePS.setString(1, appName);
                deletePS.addBatch();
                
                insertPS.setString(1, appName);
                insertPS.setString(2, configValue);
                insertPS.addBatch();
            }
            
            // All deletes run before all inserts, so each imported key is left with the single row
            // from its file. Auto-commit is on, so if the insert batch fails, the deletes have
            // already taken effect.
            int[] batchCounts = deletePS.executeBatch();
            
            batchCounts = insertPS.executeBatch();
            
            // doneCount ends equal to the number of insert batch entries, which is the number of
            // files, not the sum of reported update counts. Three files print "Imported 3
            // configs".
            int doneCount = 0;
            for (int countValue : batchCounts) {
                doneCount++;
            }
            
            pstream.println("importConfig: Imported " + doneCount + " configs");
        }
        catch( Exception e ) {
            pstream.println("importConfig: Failed with this exception: " + e.toString());
        }
        finally {
            if (deletePS != null) {
                try { deletePS.close(); } catch (Exception e) { }
            }
            if (insertPS != null) {
                try { insertPS.close(); } catch (Exception e) { }
            }
            if (connection != null) {
                try { connection.close(); } catch (Exception e) { }
            }
        }
    }

    /**
     * Deletes every config_table row when the key is empty or "all" (any case); otherwise only
     * rows whose applicationName equals the key. Failures are printed, and "clearConfig: DONE" is
     * printed afterward in both cases.
     */
    private static void clearConfig(String configKey, PrintStream pstream) {
        if ((configKey != null && configKey.length() == 0) 
            || configKey.equalsIgnoreCase("all")) 
        {
            configKey = null;
        }
        
        String sql;
        if (configKey == null) {
            sql = new String("DELETE FROM config_table");
        }
        else {
            sql = new String("DELETE FROM config_table WHERE applicationName = ?");
        }
        
        DatabaseImpl db = null;
        Connection connection = null;
        PreparedStatement statement = null;
        
        pstream.println("clearConfig: about to clear config with this statement: " + sql
                + (configKey == null ? "" : " [" + configKey + "]"));        
        
        try {
            db = DatabaseImpl.getInstanceMinimal();
            connection = db.getRealConnection();
            connection.setAutoCommit( true );
            statement = connection.prepareStatement(sql);
            if (configKey != null) {
                statement.setString(1, configKey);
            }
            statement.execute();    
        }
        catch( Exception e ) {
            pstream.println("clearConfig: Failed with this exception: " + e.toString());
        }
        finally {
            if (statement != null) {
                try { statement.close(); } catch (Exception e) { }
            }
            if (connection != null) {
                try { connection.close(); } catch (Exception e) { }
            }
        }
        pstream.println("clearConfig: DONE");
    }

    
    /**
     * Starts a full DatabaseImpl through its process() command interface using the settings in
     * DatabaseProperties.xml. It borrows a connection to run resetIndexes, then sends a stop
     * command. Unlike the other actions, it does not use getInstanceMinimal.
     */
    public static void resetIndexes(Logger logger) throws KVException {
        logger.debug("Resetting indexes...");
        DatabaseImpl db = null;
        DbCImpl dbc = null;
        Document result = null;
        
        try {
            String configFileName = System.getProperty( "com.cymelia.docushare.install" )
                    + File.separator + "config" + File.separator + "DatabaseProperties.xml";
            Document configDoc = JDOMUtil.jdomParse( new File( configFileName ) );
            Element rootElement = configDoc.getRootElement();
            // The settings file's root element is turned into text and placed inside a
            // <service><start mode="readWrite"><config> wrapper. That text is then parsed back
            // into a Document for process().
            String configMinusOverhead = JDOMUtil.jdomToString( rootElement, false );

            String startString = 
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<service><start mode=\"readWrite\">"
                + "<config>"
                + configMinusOverhead
                + "</config>"
                + "</start></service>";
        
            Document startDoc = JDOMUtil.jdomParse(startString);
            
            db = new DatabaseImpl();
            result = db.process(startDoc);
            // The connection from getConnection is cast to DbCImpl. Any other type makes the cast
            // throw, which the catch turns into a KVException.
            dbc = (DbCImpl) db.getConnection( "resetIndexes" );
            dbc.resetIndexes( null );
        }
        catch( Exception e ) {
            logger.debug("resetIndexes: failed with this exception: " 
                    + e.getClass().getName() + " with message " + e.getMessage());
            e.printStackTrace();

            throw new KVException(1022, "resetIndexes failed", e);
        }
        finally {
            // The borrowed connection is released before the stop command. The stop is sent
            // whenever the DatabaseImpl was created, even if start or reset failed. A stop failure
            // is logged and does not replace the original exception.
            try { 
                if (db != null) {
                    if (dbc != null) {
                        db.releaseConnection(dbc);
                    }
                }
            } catch (Exception e) { } 
            if (db != null) {
                try { 
                    String stopCmd = 
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<service><stop /></service>";
                    Document stopDoc = JDOMUtil.jdomParse(stopCmd);
                    result = db.process(stopDoc);
                } 
                catch( Exception e2 ) { 
                    logger.debug("resetIndexes: failed to shut down database, this exception: "
                            + e2.toString());
                    e2.printStackTrace();
                }
            }
        }
    }

    public static String constructURL( String providerName,
                                String host,
                                int port,
                                String user,
                                String password,
                                String database,
                                String instanceName,
                                boolean enableServerSideCursor ) {
        StringBuilder url = new StringBuilder( "jdbc:" );
        if( providerName.equals( "SQLServer" ) ) {
            url.append( "sqlserver://"
                        + host );
            if( instanceName != null && instanceName.length() > 0 ) {
                url.append( "\\" + instanceName );
            }
            if( port != 0 ) {
                url.append( ":" + port );
            }

            url.append( ";selectMethod="
                        + (enableServerSideCursor ? "cursor" : "direct") );
        }
        else if( providerName.equals( "Oracle" ) ) {
                 // Oracle uses a descriptor form with the database argument as the SID. Host h,
                 // port 1521 and database ORCL give
                 // "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=h)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SID=ORCL)))".
                 // The port is always written, even when it is 0.
                 url.append( "oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST="
                             + host
                             + ")(PROTOCOL=tcp)(PORT="
                             + port
                             + "))(CONNECT_DATA=(SID="
                             + database
                             + ")))" );
        }
        else if( providerName.equals( "postgresql" ) ) {
                 url.append( "postgresql://"
                             + host
                             + ":"
                             + port
                             + "/"
                             + database );
        }
        else {
            throw new IllegalArgumentException("Unknown provider: " + providerName
                    + ".  Legal values (case sensitive): SQLServer, Oracle, postgresql");
        }
        
        return url.toString();
    }

    public static boolean testConnection( String providerName,
                                          String driver,
                                          String url,
                                          String databaseName,
                                          String user,
                                          String password ) throws Exception {
        Connection connection = null;
        try {
            // Either returns true or throws; a failed connect surfaces as the exception from
            // getRealConnection. Setting connection to null after a successful close keeps the
            // finally block from closing it a second time.
            connection = DatabaseImpl.getRealConnection( providerName,
                                                         driver,
                                                         url,
                                                         databaseName,
                                                         user,
                                                         password );
            connection.close();
            connection = null;
        }
        finally {
            if( connection != null ) {
                connection.close();
            }
        }
        return true;
    }
    
    public static boolean haveTables( String provider,
                               String driver,
                               String url,
                               String databaseName,
                               String username,
                               String password ) throws Exception {
        // Tells whether the schema looks installed. It gives false when the connection cannot be
        // opened or the COUNT query on schema_table fails, and true otherwise. The count itself is
        // never read, so an existing but empty schema_table still gives true.
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        boolean rv = true;
        try {
            try {
                connection = DatabaseImpl.getRealConnection( provider,
                                                             driver,
                                                             url,
                                                             databaseName,
                                                             username,
                                                             password );
            }
            catch( Exception e1 ) {
                // Returning inside the inner try still runs the outer finally, which closes
                // whatever was opened.
                rv = false; 
                return rv;
            }
            try {
                statement = connection.createStatement();
                String countQuery =
                        "SELECT COUNT(*) FROM schema_table";
                rs = statement.executeQuery( countQuery );
            }
            catch( Exception e ) {
                rv = false; 
                return rv;
            }
        }
        finally {
            if (rs != null) {
                rs.close();
            }
            if( statement != null ) {
                statement.close();
            }
            if( connection != null ) {
                connection.close();
            }
        }
        return rv;
    }
    
    /**
     * Upgrade the database to the current schema version.  Any logging
     * from this call will go to whatever had been set for the logger.
     * 
     * @param logger Accepts console messages; if null, the start and failure
     *          messages go to standard output.
     */
    public static void upgrade(Logger logger) {
        // With no logger, the start and failure messages go to standard output. upgradeInternal
        // then creates its own logger for the step messages.
        if( logger == null ) {
            System.out.println( "Database upgrade begun at " + new java.util.Date() );
        }
        else {
            logger.info( "Database upgrade begun at " + new java.util.Date() );
        }

        DatabaseImpl db = null;
        Connection connection = null;
        try {
            // The connection comes from getRealConnection with the instance's own property bean
            // and is closed in finally. Every upgrade step shares this one connection.
            db = DatabaseImpl.getInstanceMinimal();
            DatabasePropertyBean propertyBean = db.getConfig(); 
            connection = db.getRealConnection(propertyBean);
            upgradeInternal(logger, propertyBean, connection);
        } catch (Exception e) {
            // Every failure, including one inside an upgrade step, is reported with the same
            // "Failed to read the current db version" text. It is then rethrown as a KVException
            // wrapping the original.
            if( logger == null ) {
                System.out.println( "Failed to read the current db version: "
                                    + e.getClass().getName()
                                    + " with message "
                                    + e.getMessage() );
            }
            else {
                 logger.info( "Failed to read the current db version: "
                        + e.getClass().getName()
                        + " with message "
                        + e.getMessage() );
            }
            throw new KVException( 1022,
                            "Failed to read the current db version",
                            e );
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch( Exception e2 ) { }
        }
    }
    
    /**
     * Reads next_version from the version_table row named 'db version'. With no such row it
     * returns -1, which makes every upgrade step run. The caller's connection is left open; only
     * the statement and result set are closed here.
     */
    protected static int getDatabaseVersionNumber(Logger logger, DatabasePropertyBean propertyBean,
            Connection connection) throws KVException {
        Statement statement = null;
        ResultSet rs = null;
        int dbVersionNumber = -1;
        try {
            connection.setAutoCommit( true );
            statement = connection.createStatement();
            
            String query = "SELECT next_version FROM version_table WHERE name = 'db version'";
            if (logger != null) {
                logger.debug("getDatabaseVersionNumber: running this query: " + query);
            }
            rs = statement.executeQuery( query );
            // Only the first row is read. If several rows share the name, the database decides
            // which one comes first.
            if (rs.next()) {
                dbVersionNumber = rs.getInt("next_version");
            }
        } catch( Exception e2 ) {
            if( logger != null) {
                logger.info( "Failed to read the current db version: "
                        + e2.getClass().getName()
                        + " with message "
                        + e2.getMessage() );
            }
            throw new KVException( 1022,
                            "Failed to read the current db version",
                            e2 );
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch( Exception e3 ) {
            }
        }
        return dbVersionNumber;
    }
    
    protected static void upgradeInternal(Logger passedInLogger, DatabasePropertyBean propertyBean,
            Connection connection) throws KVException {
        // If a null logger was passed in, make one.
        Logger logger = passedInLogger;
        // BasicConfigurator.configure() attaches a console appender to the root logger, so the
        // INFO step messages of this upgrade reach standard output.
        if( passedInLogger == null ) {  
            BasicConfigurator.configure();
            logger = Logger.getLogger( "com.cymelia.elf.kolvir.dbc.impl.setupDatabase" );
            logger.setLevel( Level.toLevel( "INFO" ) );
        }
        
        // The version is read once and not re-read between steps, so every step above the starting
        // version runs in order: starting at 6 runs steps 7, 8 and 9. Each step records its number
        // only after its own changes succeed, and a failing step throws. Later steps then do not
        // run, and the stored version names the last completed step.
        int dbVersion = getDatabaseVersionNumber(logger, propertyBean, connection);
        logger.info( "Upgrade beginning from version " + dbVersion );

        boolean needResetIndexes = false;
        
        // Each upgradeToN also checks the version itself and returns early when the database is
        // already at that level.
        if( dbVersion < 4 ) {
            upgradeTo4(dbVersion, connection, propertyBean, logger);
        }
        
        if( dbVersion < 5 ) {
            upgradeTo5(dbVersion, connection, propertyBean, logger);
        }

        if( dbVersion < 6 ) {
            upgradeTo6(dbVersion, connection, propertyBean, logger);
        }

        if( dbVersion < 7 ) {
            upgradeTo7(dbVersion, connection, propertyBean, logger);
        }

        if (dbVersion < 8) {
            upgradeTo8(dbVersion, connection, propertyBean, logger);
        }

        if (dbVersion < 9) {
            upgradeTo9(dbVersion, connection, propertyBean, logger);
        }

        if (needResetIndexes) {
            resetIndexes(logger);
        }
        
        logger.info( "Upgrade: All done.  Successful upgrade complete at " + new java.util.Date() );
        logger.info( "Upgrade: It would be a good idea to update database statistics." );
    }    
       
    /**
     * Adds the BIGINT triggeringCR column to auditEvent_table and records version 4. The ALTER has
     * no existence check, so the step fails if the column is already present.
     */
    private static void upgradeTo4(int versionNumber,
            Connection connection,
            DatabasePropertyBean propertyBean,
            Logger logger) throws KVException {
        if( versionNumber >= 4 ) {
            logger.info( "Upgrade: This database already was at the '4' level" );
            return;
        }
        logger.info( "Upgrade: About to upgrade the database to the '4' level on "
                     + new java.util.Date().toString() );
        /*
         * Add the new triggeringCR column to the auditEvent_table.
         */
    
        logger.info( "Upgrade: Adding the 'triggeringCR' column to audit data, " );
        Statement statement = null;
        try {
            statement = connection.createStatement();
            connection.setAutoCommit( true );
            statement.executeUpdate( "ALTER TABLE auditEvent_table ADD triggeringCR BIGINT" );
            statement.executeUpdate( "UPDATE version_table SET next_version = 4 WHERE name = 'db version'" );
            logger.info( "Upgrade: Completed step 4" );
        }
        catch( Exception e2 ) {
            logger.info( "Upgrade: Failed step 4 because of this exception: " 
                    + e2.getClass().getName() + " with this message: " + e2.getMessage() );
            e2.printStackTrace();
            throw new KVException( 1022,
                            "Upgrade: Failed step 4",
                            e2 );
        }
        finally {
            if( statement != null ) {
                try {
                    statement.close();
                }
                catch( SQLException e1 ) {
                    // swallow non-loggable exception
                }
            }
        }      
    }

    /**
     * Changes schema_table.schema_date to a date-time type. It builds schema_table_NEW with the
     * new type, copies every row into it, renames the old table aside, renames the new one into
     * place and drops the old one. Version 5 is recorded only after the swap.
     */
    private static void upgradeTo5(int versionNumber,
            Connection connection,
            DatabasePropertyBean propertyBean,
            Logger logger) throws KVException {
        if( versionNumber >= 5 ) {
            logger.info( "Upgrade: This database already was at the '5' level" );
            return;
        }
        logger.info( "Upgrade: About to upgrade the database to the '5' level on "
                     + new java.util.Date().toString() );
        
        // Create a temp table with the new datatype for the date column,
        // copy the data into it, then swap that temp table in for the
        // old one, dropping the old one.
        
        logger.info( "Upgrade: Changing data type of schema date column." );
        Statement statement = null;
        ResultSet rs = null;
        PreparedStatement insertPS = null;
        try {
            statement = connection.createStatement();
            connection.setAutoCommit( true );
            
            // Create the temporary table.
            
            StringBuffer createStmt = new StringBuffer();

            // PostgreSQL gets IF EXISTS, so the cleanup drop does not fail when the table is
            // already gone.
            String dropTablePreface = "DROP TABLE ";
            if (propertyBean.getProviderName().equals("postgresql")) {
                dropTablePreface = "DROP TABLE IF EXISTS ";
            }

            try {
                // Column types follow the provider. SQL Server gets ntext and DATETIME, PostgreSQL
                // gets text and TIMESTAMP, and Oracle gets CLOB and TIMESTAMP with NUMBER(6) ids.
                // The table-creation suffix is looked up under schema_table, the name the new
                // table takes after the swap.
                if (propertyBean.getProviderName().equals("SQLServer")) {
                    createStmt.append(
                        "CREATE TABLE schema_table_NEW( schema_id INTEGER NOT NULL, "
                        + "schema_xml ntext, schema_date DATETIME )");
                }
                else if (propertyBean.getProviderName().equals("postgresql")) {
                    createStmt.append(
                            "CREATE TABLE schema_table_NEW( schema_id INTEGER NOT NULL, "
                            + "schema_xml text, schema_date TIMESTAMP )");
                }
                else if (propertyBean.getProviderName().equals("Oracle")) {
                    createStmt.append(
                            "CREATE TABLE schema_table_NEW( schema_id NUMBER(6) NOT NULL, "
                            + "schema_xml CLOB, schema_date TIMESTAMP )");
                }
                createStmt.append(" " + propertyBean.getTableCreateSuffix("schema_table"));

                logger.info( "Upgrade: creating a temporary update table: " + createStmt.toString());
                statement.executeUpdate(createStmt.toString());
            }
            catch (SQLException sqle) {
                logger.info( "Upgrade: Failed to create the temporary update table "
                        + "using this command: "
                        + createStmt.toString());
                sqle.printStackTrace();
                throw new KVException(1022,
                    "Upgrade: Failed to create the temporary update table because of this exception: "
                    + sqle.toString()); 
            }
            
            // Now populate the temporary table
            try {
            
                String update = "INSERT /* updateSchemaTable */ INTO schema_table_NEW( schema_id, "
                        + "schema_xml, schema_date ) VALUES( ?,?,? )";
                // All rows are queued in one batch and sent with a single executeBatch after the
                // read ends. The select's result set is closed before the inserts run.
                insertPS = connection.prepareStatement( update );
                int schema_id;              // from schema_table
                String schema_xml;          // from schema_table
                long long_date;             // from schema_table, and fix datatype
                
                logger.info( "Upgrade: about to populate" );
                
                rs = statement.executeQuery("SELECT * FROM schema_table");
                while (rs.next()) {
                    schema_id = rs.getInt("schema_id");
                    schema_xml = rs.getString("schema_xml");
                    // The old date is read as a long and handed to new Timestamp(long), which
                    // treats it as milliseconds since the epoch; a stored 0 becomes the epoch
                    // instant.
                    long_date = rs.getLong("schema_date");
                    
                    insertPS.setLong( 1, schema_id );
                    insertPS.setString( 2, schema_xml );
                    insertPS.setTimestamp( 3, new Timestamp( long_date ) );
                    insertPS.addBatch();
                    
                }
                rs.close();
                rs = null;
                insertPS.executeBatch();
            }
            catch (SQLException sqle) {
                logger.info( "Upgrade: Failed to populate the temporary update table because "
                        +  "of this exception: " + sqle.toString());
                sqle.printStackTrace();
                // Drop the now-useless table
                try {
                    // A copy failure drops the half-filled schema_table_NEW, so a later run can
                    // create it again. The original schema_table is still untouched at this point.
                    statement.executeUpdate(dropTablePreface + "schema_table_NEW");
                }
                catch (SQLException sqle2) {
                    logger.info( "Upgrade: failed to drop schema_table_NEW. You must drop it manually.");
                }
                throw new KVException(1022,
                    "Upgrade: Failed to populate the temporary update table because of "
                    + "this exception: " + sqle.toString()); 
            }
                
            // Rename the old table to something else, the new one to the real one,
            // then drop the old one.
            logger.info( "Upgrade: about to swap in the rebuilt schema table" );            
            // The old table is renamed aside before the new one takes its name, since two tables
            // cannot share a name. If the second rename fails, schema_table_DROP_ME still holds
            // the original data.
            renameTable(statement, "schema_table", "schema_table_DROP_ME", propertyBean.getProviderName());
            renameTable(statement, "schema_table_NEW", "schema_table", propertyBean.getProviderName());
            statement.executeUpdate(dropTablePreface + "schema_table_DROP_ME");
            logger.info( "Upgrade: table swap completed" );     

            // DO NOT go to the final step unless all this has succeeded.
            statement.executeUpdate( "UPDATE version_table SET next_version = 5 WHERE name = 'db version'" );
            logger.info( "Upgrade: Completed step 5" );
        }
        catch( Exception e2 ) {
            logger.info( "Upgrade: Failed step 5 because of this exception: " 
                    + e2.getClass().getName() + " with this message: " + e2.getMessage() );
            e2.printStackTrace();
            throw new KVException( 1022,
                            "Upgrade: Failed step 5",
                            e2 );
        }
        finally {
            try {
                if (insertPS != null) {
                    insertPS.close();
                }
                if (rs != null) {
                    rs.close();
                }
                if( statement != null ) {
                    statement.close();
                }
            }
            catch( SQLException e1 ) {
                // swallow non-loggable exception
            }
        }        
    }

    private static void upgradeTo6(int versionNumber,
            Connection connection,
            DatabasePropertyBean propertyBean,
            Logger logger) throws KVException {
        // Adds scopeTableKey to propdesc_table88, with a scopeKeySequence starting at 11, when the
        // column is missing. It then sets the key to 0 for every row and to fixed values 1 through
        // 10 for ten specific property definitions, and records version 6.
        if( versionNumber >= 6 ) {
            logger.info( "Upgrade: This database already was at the '6' level" );
            return;
        }
        logger.info( "Upgrade: About to upgrade the database to the '6' level on "
                     + new java.util.Date().toString() );
        
        // Populate the scopeTableKey column of the property table, with a few
        // scope values normalized, and add the column and its sequence if missing.
        
        logger.info( "Upgrade: Add scopeKey to propdesc table." );
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = connection.createStatement();
            connection.setAutoCommit( true );
            
            logger.info( "Upgrade: populate the new column" );
            // These updates are only queued here; they run at executeBatch below, after the column
            // is known to exist. The blanket update to 0 is queued first, so the ten specific
            // updates overwrite it for their rows.
            statement.addBatch( "UPDATE propdesc_table88 SET scopeTableKey = 0" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 1 WHERE name = 'filterOn' AND definedIn = 'com.cymelia.xcm.elf.EventFilter'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 2 WHERE name = 'contentRule' AND definedIn = 'com.cymelia.xcm.elf.ContentRuleEventActionParent'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 3 WHERE name = 'contentRule' AND definedIn = 'com.cymelia.xcm.elf.ContentRuleFailureActionParent'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 4 WHERE name = 'parent' AND definedIn = 'com.cymelia.xcm.falcon.Containable'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 5 WHERE name = 'commentOn' AND definedIn = 'com.cymelia.xcm.falcon.Comment'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 6 WHERE name = 'routingTemplate' AND definedIn = 'com.cymelia.xcm.falcon.QueueEntry'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 7 WHERE name = 'routedObject' AND definedIn = 'com.cymelia.xcm.falcon.QueueEntry'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 8 WHERE name = 'queryParent' AND definedIn = 'com.cymelia.xcm.falcon.SavedQuery'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 9 WHERE name = 'contentRule' AND definedIn = 'com.cymelia.xcm.elf.ContentRuleStatus'" );
            statement.addBatch( "UPDATE propdesc_table88" 
                    + " SET scopeTableKey = 10 WHERE name = 'invoiceDocument' AND definedIn = 'com.cymelia.xcm.falcon.demo.GLCode'" );
            
            // Check whether the column already exists.  Column names may come back
            // in a different case depending on the database, so compare in lower case.
            boolean haveColumn = false;
            DatabaseMetaData metaData = connection.getMetaData();
            // Oracle is searched in the user's schema with upper-case names. Other providers pass
            // a null schema and the lower-case table name.
            if (propertyBean.getProviderName().equals("Oracle")) {
                rs = metaData.getColumns( connection.getCatalog(), propertyBean.getUser().toUpperCase(), 
                        "PROPDESC_TABLE88", null );
            } 
            else {
                rs = metaData.getColumns( connection.getCatalog(), null, "propdesc_table88",
                        null );
            }            
            while (rs.next()) {
                if (rs.getString("COLUMN_NAME").toLowerCase().equals("scopetablekey")) {
                    haveColumn = true;
                    break;
                }
            }
            rs.close();
            rs = null;
            
            if( !haveColumn ) {
                String alterTableUpdate = null;            
                String createSequence = null;
                // table exists but does not have the column, so add it.
                if (propertyBean.getProviderName().equals("SQLServer")) {
                    alterTableUpdate = "ALTER TABLE propdesc_table88 ADD scopeTableKey NUMERIC( 3 )";
                    // The sequence starts at 11, one past the highest fixed key set by the batch,
                    // so the keys it hands out do not collide with 1 to 10.
                    createSequence = "CREATE SEQUENCE scopeKeySequence AS bigint START WITH 11 INCREMENT BY 1 cache 1";
                }            
                else if( propertyBean.getProviderName().equals( "postgresql" ) ) {
                    alterTableUpdate = "ALTER TABLE propdesc_table88 ADD COLUMN scopeTableKey NUMERIC( 3 )";
                    createSequence = "CREATE SEQUENCE scopeKeySequence INCREMENT BY 1 START 11 CACHE 1";
                }
                else if (propertyBean.getProviderName().equals("Oracle")) {
                    alterTableUpdate = "ALTER TABLE propdesc_table88 ADD ( scopeTableKey NUMERIC( 3 ) )";
                    createSequence = "CREATE SEQUENCE scopeKeySequence START WITH 11 INCREMENT BY 1 cache 1";
                }
                logger.info( "Upgrade: about to add the column and sequence: " + alterTableUpdate);
                statement.executeUpdate(alterTableUpdate);
                statement.executeUpdate(createSequence);
            }
            else {
                logger.info( "Upgrade: already have the column" );
            }
            // The batch runs on the same statement after the ALTER, so every queued update sees
            // the new column.
            statement.executeBatch();
            logger.info( "Upgrade: finished" );
            
            // DO NOT go to the final step unless all this has succeeded.
            statement.executeUpdate( "UPDATE version_table SET next_version = 6 WHERE name = 'db version'" );
            logger.info( "Upgrade: Completed step 6" );

        }
        catch( Exception e2 ) {
            logger.info( "Upgrade: Failed step 6 because of this exception: " 
                    + e2.getClass().getName() + " with this message: " + e2.getMessage() );
            e2.printStackTrace();
            throw new KVException( 1022,
                            "Upgrade: Failed step 6",
                            e2 );
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if( statement != null ) {
                    statement.close();
                }
            }
            catch( SQLException e1 ) {
                // swallow non-loggable exception
            }
        }        
    }
    
    private static void upgradeTo7(int versionNumber,
            Connection connection,
            DatabasePropertyBean propertyBean,
            Logger logger) throws KVException {
        // Adds effective_owner and owner_parent to Object_table, each only if the metadata does
        // not already list it. A run that added one column and then failed can therefore be
        // completed. Version 7 is recorded afterward.
        if( versionNumber >= 7 ) {
            logger.info( "Upgrade: This database already was at the '7' level" );
            return;
        }
        logger.info( "Upgrade: About to upgrade the database to the '7' level on "
                     + new java.util.Date().toString() );
        
        // Add the effective_owner and owner_parent columns to the Object table,
        // unless they are already there.
        
        logger.info( "Upgrade: Add effective_owner and owner_parent to the Object_table." );
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = connection.createStatement();
            connection.setAutoCommit( true );
            
            boolean haveEffectiveOwnerColumn = false;
            boolean haveOwnerParentColumn = false;
            
            DatabaseMetaData metaData = connection.getMetaData();
            if (propertyBean.getProviderName().equals("Oracle")) {
                rs = metaData.getColumns( connection.getCatalog(), propertyBean.getUser(), 
                        "object_table", null );
            } 
            else {
                rs = metaData.getColumns( connection.getCatalog(), null, "object_table", null );
            }            
            // Both names are checked on every row without breaking early, since either column may
            // appear anywhere in the list.
            while (rs.next()) {
                if (rs.getString("COLUMN_NAME").toLowerCase().equals("effective_owner")) {
                    haveEffectiveOwnerColumn = true;
                }
                if (rs.getString("COLUMN_NAME").toLowerCase().equals("owner_parent")) {
                    haveOwnerParentColumn = true;
                }
            }
            rs.close();
            rs = null;
            
            String effectiveOwnerStatement = null;
            String ownerParentStatement = null;
            
            // Oracle gets NUMERIC(20) columns in its parenthesized ADD form; SQL Server and
            // PostgreSQL use BIGINT.
            if (propertyBean.getProviderName().equals("SQLServer")) {
                effectiveOwnerStatement = "ALTER TABLE Object_table ADD effective_owner BIGINT";
                ownerParentStatement = "ALTER TABLE Object_table ADD owner_parent BIGINT";
            }            
            else if( propertyBean.getProviderName().equals( "postgresql" ) ) {
                effectiveOwnerStatement = "ALTER TABLE Object_table ADD COLUMN effective_owner BIGINT";
                ownerParentStatement = "ALTER TABLE Object_table ADD COLUMN owner_parent BIGINT";
            }
            else if (propertyBean.getProviderName().equals("Oracle")) {
                effectiveOwnerStatement = "ALTER TABLE Object_table ADD ( effective_owner NUMERIC( 20 ) )";
                ownerParentStatement = "ALTER TABLE Object_table ADD ( owner_parent NUMERIC( 20 ) )";
            }
            if( !haveEffectiveOwnerColumn ) {
                logger.info( "Upgrade: about to add the column with this statement: "
                             + effectiveOwnerStatement );
                statement.executeUpdate( effectiveOwnerStatement );
            }
            else {
                logger.info( "Upgrade: already had the effective_owner column" );
            }
            if( !haveOwnerParentColumn ) {
                logger.info( "Upgrade: about to add the column with this statement: "
                        + ownerParentStatement );
                statement.executeUpdate( ownerParentStatement );
            } 
            else {
                logger.info( "Upgrade: already had the owner_parent column" );
            }

            logger.info( "Upgrade: finished" );

            // DO NOT go to the final step unless all this has succeeded.
            statement.executeUpdate( "UPDATE version_table SET next_version = 7 WHERE name = 'db version'" );
            logger.info( "Upgrade: Completed step 7" );

        }
        catch( Exception e2 ) {
            logger.info( "Upgrade: Failed step 7 because of this exception: " 
                    + e2.getClass().getName() + " with this message: " + e2.getMessage() );
            e2.printStackTrace();
            throw new KVException( 1022,
                            "Upgrade: Failed step 7",
                            e2 );
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if( statement != null ) {
                    statement.close();
                }
            }
            catch( SQLException e1 ) {
                // swallow non-loggable exception
            }
        }        
    }   
    
    private static void upgradeTo8(int versionNumber,
            Connection connection,
            DatabasePropertyBean propertyBean,
            Logger logger) throws KVException {
        // Creates the CIMRecovery table with two 1024-character name columns and records version
        // 8. Oracle uses VARCHAR2, PostgreSQL uses VARCHAR, and any other provider NVARCHAR. There
        // is no existence check, so the CREATE fails if the table is already there.
        if (versionNumber >= 8) {
            logger.info("Upgrade: This database already was at the '8' level");
            return;
        }
        logger.info("Upgrade: About to upgrade the database to the '8' level on "
             + new java.util.Date().toString());
        
        /*
         * Add the CIM recovery table.
         */
        
        logger.info("Upgrade: Adding the 'CIMRecovery' table ");
        Statement statement = null;
        try {
            statement = connection.createStatement();
            connection.setAutoCommit(true);
            
            // dropTables finds this table by its lower-cased name, cimrecovery, which is in its
            // fixed list.
            if (propertyBean.getProviderName().equals("Oracle")) {
                statement.executeUpdate("CREATE TABLE CIMRecovery( "
                        + "batchName VARCHAR2( 1024 ), taskName VARCHAR2( 1024 ) )");
            }
            else if( propertyBean.getProviderName().equals( "postgresql" ) ) {
                statement.executeUpdate("CREATE TABLE CIMRecovery( "
                        + "batchName VARCHAR( 1024 ), taskName VARCHAR( 1024 ) )");                
            }
            else {
                statement.executeUpdate("CREATE TABLE CIMRecovery( "
                        + "batchName NVARCHAR( 1024 ), taskName NVARCHAR( 1024 ) )");
            }
            statement.executeUpdate(
                    "UPDATE version_table SET next_version = 8 WHERE name = 'db version'");
            logger.info("Upgrade: Completed step 8");
        }
        catch (Exception e2) {
            logger.info("Upgrade: Failed step 8 because of this exception: " + e2.getClass().getName()
                    + " with this message: " + e2.getMessage());
            e2.printStackTrace();
            throw new KVException(1022, "Upgrade: Failed step 8", e2);
        }
        finally {
            if (statement != null) {
                try { 
                    statement.close(); 
                }
                catch (SQLException e1) { }                    
            }
        }      
    }

    private static void upgradeTo9(int versionNumber,
                                   Connection connection,
                                   DatabasePropertyBean propertyBean,
                                   Logger logger) throws KVException {
        // Adds a 64-character inTable column to mixin_def_table and records version 9. The final
        // else covers Oracle and also any provider other than SQL Server and PostgreSQL.
        if (versionNumber >= 9) {
            logger.info("Upgrade: This database already was at the '9' level");
            return;
        }
        logger.info("Upgrade: About to upgrade the database to the '9' level on "
             + new java.util.Date().toString());
        
        /*
         * Add the 'inTable' column to mixin definition data
         */
        
        logger.info("Upgrade: Adding the 'inTable' column to mixin definition data");
        Statement statement = null;
        try {
            statement = connection.createStatement();
            connection.setAutoCommit(true);
            String dataTypeField = null;
            
            if (propertyBean.getProviderName().equals("SQLServer")) {
                dataTypeField = "NVARCHAR( 64 )";
            }
            else if( propertyBean.getProviderName().equals( "postgresql" ) ) {
                dataTypeField = "VARCHAR( 64 )";
            }
            else {   //Oracle
                dataTypeField = "VARCHAR2( 64 CHAR )";
            }

            // The column is added without a default, so existing rows get a null inTable.
            // dropTables skips null or blank values when it reads this column.
            statement.executeUpdate("ALTER TABLE mixin_def_table ADD inTable " + dataTypeField);
            statement.executeUpdate(
                    "UPDATE version_table SET next_version = 9 WHERE name = 'db version'");
            logger.info("Upgrade: Completed step 9");
        }
        catch (Exception e2) {
            logger.info("Upgrade: Failed step 9 because of this exception: " + e2.getClass().getName()
                    + " with this message: " + e2.getMessage());
            e2.printStackTrace();
            throw new KVException(1022, "Upgrade: Failed step 9", e2);
        }
        finally {
            if (statement != null) {
                try { 
                    statement.close(); 
                }
                catch (SQLException e1) { }                    
            }
        }
     }

    public static void renameTable(Statement statement,
                                   String oldName,
                                   String newName,
                                   String providerName) throws SQLException {
        // Issues the provider's rename syntax: RENAME a TO b on Oracle, ALTER TABLE a RENAME TO b
        // on PostgreSQL, and the sp_rename procedure on SQL Server. Names are placed into the SQL
        // as given. An unknown provider throws SQLException without touching the database.
        if (providerName.equals("Oracle")) {
            statement.executeUpdate("RENAME " + oldName + " TO " + newName);
        }
        else if (providerName.equals("postgresql")) {
            statement.executeUpdate("ALTER TABLE " + oldName + " RENAME TO " + newName);
        }
        else if (providerName.equals("SQLServer")) {
            statement.executeUpdate("sp_rename '" + oldName + "', '" + newName + "'");
        }
        else {
            throw new SQLException("No such database provider");
        }        
    }
    
    private static void usage() {
        // Prints the option summary and exits the JVM with status 0, so a call from argument
        // parsing never returns.
        System.out.println( "Usage: <bat/shell filename> [-h] [-l <logfile>] [-r <sql file>] [-e <output file>" );
        System.out.println( "       -h (this message)" );
        System.out.println( "       -l Log file, with path, for output.  Default is stdout." );
        System.out.println( "       -r SQL file, with path, to parse and run." );
        System.out.println( "       -e export output file directory (optional).  Default is export dir under config dir." );
        System.out.println( "       -d drop tables" );
        System.out.println( "       -convert convert config from .properties to .xml " );
        System.out.println( "       -export export config, with config key or 'all'" );
        System.out.println( "       -import import config, with config key or 'all'" );
        System.out.println( "       -resetIndexes drop and re-add database indexes" );
        System.out.println( "       -clearConfig clear config, with config key or 'all'" );
        System.out.println( "       -upgrade database to the latest db version available" );
        
        System.out.println();
        System.exit( 0 );
    }
    
    /**
     * Parsed command-line state: processCommandArgs fills it and main reads it. pstream stays null
     * unless -l opened a log file.
     */
    private static PrintStream pstream = null;
    private static String encoding = null;
    private static String runfilename = null;
    private static String exportFiledir = null;
    private static String configKey = null;
    /**
     * There is one flag per action. Several may be set, but main runs only the first in its
     * priority order.
     */
    private static boolean doCreateTables = false;
    private static boolean doDropTables = false;
    private static boolean doConvertConfig = false;
    private static boolean doExportConfig = false;
    private static boolean doImportConfig = false;
    private static boolean doClearConfig = false;
    private static boolean doResetIndexes = false;
    private static boolean doUpgrade = false;
    
    /**
     * Runs at most one action, in this priority: create tables (only with -r), drop, convert,
     * export, import, clear, reset indexes, upgrade. With no action flag, nothing runs. Exceptions
     * are printed, and the process always exits with status 0.
     */
    public static void main( String[] args ) {
        processCommandArgs( args );
    
        if( pstream == null ) {
            pstream = System.out;
        }
    
        try {
            if (runfilename != null && doCreateTables) {
                createTables( runfilename, null, pstream );
            }
            else if (doDropTables) {
                dropTables( pstream );
            }
            else if (doConvertConfig) {
                convertConfig( pstream );
            }
            else if (doExportConfig) {
                exportConfig( configKey, exportFiledir, pstream );
            }
            else if (doImportConfig) {
                importConfig( configKey, exportFiledir, pstream );
            }
            else if (doClearConfig) {
                clearConfig( configKey, pstream );
            }
            else if (doResetIndexes) {
                // Index reset logs at DEBUG because resetIndexes writes its messages with debug();
                // the upgrade branch below uses INFO.
                BasicConfigurator.configure();
                Logger logger = Logger.getLogger( "com.cymelia.elf.kolvir.dbc.impl.setupDatabase" );
                logger.setLevel( Level.toLevel( "DEBUG" ) );
                resetIndexes( logger );
            }
            else if( doUpgrade ) {
                BasicConfigurator.configure();
                Logger logger = Logger.getLogger( "com.cymelia.elf.kolvir.dbc.impl.setupDatabase" );
                logger.setLevel( Level.toLevel( "INFO" ) );
                upgrade( logger );
            }
        }
        catch(Exception e) {
            System.out.println("Failed because of this exception: " + e.toString());
            e.printStackTrace();
        }
        finally {
            // Only a stream opened for -l is flushed and closed; standard output is left open.
            if( pstream != null && pstream != System.out ) {
                try { 
                    pstream.flush();
                    pstream.close();
                }
                catch(Exception e2) {
                    // swallow loggable exception
                }
            }
        }
        System.exit( 0 );
    }

    
    /**
     * Options are matched ignoring case. -h, -d, -resetIndexes, -convert and -upgrade take no
     * value. Every other dash option needs a following value that does not start with "-", or
     * usage is printed and the JVM exits. Repeated value options overwrite each other: "-export a
     * -import b" sets both flags and leaves configKey as "b", so main exports with key "b".
     */
    private static void processCommandArgs( String args[] ) {
        String logfilename = null;
    
        for( int i = 0; i < args.length; i++ ) {
            if( args[i].startsWith( "-" ) ) {
                // These options don't have an argument.
                if (args[i].equalsIgnoreCase( "-h" )) {
                    usage();
                }
                else if (args[i].equalsIgnoreCase( "-d" )) {
                    doDropTables = true;
                }
                else if (args[i].equalsIgnoreCase( "-resetIndexes" )) {
                    doResetIndexes = true;
                }
                else if (args[i].equalsIgnoreCase( "-convert" )) {
                    doConvertConfig = true;
                }
                else if( args[i].equalsIgnoreCase( "-upgrade" ) ) {
                    doUpgrade = true;
                }
                else {
                    // The value check runs before the option name is matched. An unknown option
                    // followed by a value gets past it and is rejected by the final else. An
                    // unknown option with no value is rejected here with "(empty)".
                    if( i + 1 >= args.length || args[i + 1].startsWith( "-" ) ) {
                        System.out.println( "Unrecognized command option: " + args[i] + " (empty)" );
                        usage();
                    }
                    if (args[i].equalsIgnoreCase( "-l" )) {
                        // i is advanced past the value, so the loop does not read the value as an
                        // option.
                        i++;
                        logfilename = args[i];
                    }
                    else if (args[i].equalsIgnoreCase( "-r" )) {
                        i++;
                        runfilename = args[i];
                        doCreateTables = true;
                    }
                    else if (args[i].equalsIgnoreCase( "-export" )) {
                        i++;
                        configKey = args[i];
                        doExportConfig = true;
                    }
                    else if (args[i].equalsIgnoreCase( "-import" )) {
                        i++;
                        configKey = args[i];
                        doImportConfig = true;
                    }
                    else if (args[i].equalsIgnoreCase( "-clearConfig" )) {
                        i++;
                        configKey = args[i];
                        doClearConfig = true;
                    }
                    else if (args[i].equalsIgnoreCase( "-e" )) {
                        i++;
                        exportFiledir = args[i];
                    }
                    else {
                        System.out.println( "Unrecognized command option: " + args[i] );
                        usage();
                    }
                }
            }
            else {
                // Any argument without a leading dash that was not taken as an option's value is
                // rejected.
                System.out.println( "Unrecognized command option: " + args[i] );
                usage();
            }
        }
    
        if( logfilename != null ) {
            try {
                // append false truncates an existing log file, and autoFlush true writes through
                // on each println. If opening fails, pstream stays null and main falls back to
                // standard output.
                boolean append = false;
                boolean autoFlush = true;
                FileOutputStream log = new FileOutputStream( logfilename, append );
                pstream = new PrintStream( log, autoFlush );
                System.out.println( "Sending message output to " + logfilename );
            }
            catch( Exception e ) {
                System.out.println( "Can't setup logfile " + logfilename
                        + " because of this exception: " + e.getMessage() );
            }
        }    
    }
}
