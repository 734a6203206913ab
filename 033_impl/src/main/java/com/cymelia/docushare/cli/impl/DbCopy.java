/*
 * Copies a set of database tables from a source connection to a target connection and checks the
 * result, driven by a properties file named on the command line. main builds the object, whose
 * constructor reads the properties and opens both connections with auto-commit off. main then
 * calls doCopy and finally cleanup, which writes the closing status to the console and a log file.
 * doCopy builds the table list and counts source rows, then, depending on migrationOption, creates
 * target tables and for each table compares schemas, copies rows in batches and compares row data.
 * The per-table column arrays filled by detectColumnClasses are shared state that
 * createTargetTable, copyTableData and the comparison methods read, so it must run for the current
 * table first, and a failing step records a message in dbcopyStatus and ends the run early.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.cli.Base64;
import com.cymelia.docushare.db.jdbc.DbUtilityJDBC;
import com.cymelia.docushare.impl.server.encodeUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Holds the run's settings, both open connections and the current table's column metadata as
 * instance fields; one instance serves one run.
 */
public class DbCopy 
{
	String		sourceProvider=null;
	String		sourceDriver=null;
	String		sourceUrl=null;
	String		sourceDatabase=null;
	/**
	 * These defaults apply only until readPropFile replaces them with the property values, which
	 * fall back to the same defaults.
	 */
	String		sourceUser="sa";
	String		sourcePassword="";
	String		sourceSchema=null;
	String		targetProvider=null;
	String		targetDriver=null;
	String		targetUrl=null;
	String		targetDatabase=null;
	String		targetUser="sa";
	String		targetPassword="";
	String		dataTablespace="";
	String		indexTablespace="";
	String		largeTablespace="";
	/**
	 * Selects the run mode: 1 compares schema, 2 copies data into existing tables, 3 creates
	 * tables only, 4 creates, copies and compares, 5 compares schema and data; readPropFile exits
	 * on any other value.
	 */
	int 		migrationOption = 4;
	String		eol = System.getProperty("line.separator");
	String		configDir=null;
	String		configFile=null;
	String		additionalTablesFile=null;
	boolean		debugOn=false;
	Connection 	srcCon = null;
	Connection	dstCon = null;
	/**
	 * Rows fetched per round trip on source and comparison reads; it does not set the insert batch
	 * size, which is fixed at 2000 in copyTableData.
	 */
	int         fetchSize = 2000;
	boolean     checkDbCaseSensitivity = true;
	/**
	 * Table names to process; getSourceTablesRowCount sets an entry to null when its count query
	 * fails, and every later loop skips null entries.
	 */
	String[]	tbl=null;
	/**
	 * Set to true for every table before schema creation and cleared only when creating that table
	 * fails.
	 */
	boolean[]	tableCopied=null;
	PrintWriter 	logOut = null;
	SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	int	n=0;
	/**
	 * Column class names and column names from the last detectColumnClasses call for each side;
	 * index 0 is left empty so index m matches JDBC column m. Source and target arrays are paired
	 * by position, so column order on both sides must agree.
	 */
	String[]	srcClass=null;
	String[]	srcColumn=null;
	String[]	dstClass=null;
	String[]	dstColumn=null;
    /**
     * CREATE TABLE statements for tables this run created, listed by cleanup only when the run did
     * not succeed.
     */
    ArrayList<String> undoList = new ArrayList<String>();
	/**
	 * Stays "Successful" unless a step stores a failure message here; cleanup tests this exact
	 * text.
	 */
	String      dbcopyStatus = "Successful";
	boolean     hasIndexError=false;
	/**
	 * Value of the 'db version' row read from the target NextID_table after it is copied; 0 means
	 * it was not read, and cleanup then leaves the row alone.
	 */
	int			dbversion = 0;
	/**
	 * Source row count per table name, logged next to the target count after each table is
	 * processed.
	 */
	HashMap<String, Integer> tableRows = new HashMap<String, Integer>();
	
	/**
	 * Settings are read first because the connection parameters come from the property file;
	 * auto-commit is turned off on both sides so copy and DDL steps commit explicitly. Any
	 * connection error ends the process with exit code 1 before doCopy runs.
	 */
	public DbCopy(String propertyFile) 
	{
		readPropFile(propertyFile);
		
		try {
			srcCon = DbUtilityJDBC.getConnection(sourceProvider, sourceDriver, sourceUrl, 
					sourceDatabase, sourceUser, sourcePassword);
			srcCon.setAutoCommit(false);
			dstCon = DbUtilityJDBC.getConnection(targetProvider, targetDriver, targetUrl, 
				    targetDatabase, targetUser, targetPassword);
			dstCon.setAutoCommit(false);
		} catch (Exception ex) { 
			err("connect to source and target databases: ", ex);
			dbcopyStatus = "Failed to connect to source and target databases: " + ex;
			System.exit(1); 
		}
	}
	
	/**
	 * Read in Property File and log copying info.
	 * 
	 * @param fileName name of the Property File
	 */
	void readPropFile(String fileName)
	{
		// The default config directory drops the last three characters of the working directory
		// and appends "config", so a working directory of /opt/app/bin gives /opt/app/config.
		String currentDir = System.getProperty("user.dir");
		String cnfDir = currentDir.substring(0,currentDir.length()-3) + "config";
		try {
			Properties inputArgs = new Properties();
			inputArgs.load( new FileInputStream(new File(fileName)) );
			sourceProvider = inputArgs.getProperty( "sourceProvider", "SQLServer" );
			sourceDriver = inputArgs.getProperty( "sourceDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver" );
			sourceUrl = inputArgs.getProperty( "sourceUrl", null );
			sourceDatabase = inputArgs.getProperty( "sourceDatabase", null );
			sourceUser = inputArgs.getProperty( "sourceUser", "sa" );
			sourcePassword = inputArgs.getProperty( "sourcePassword", "" );
			// For "Oracle" and "DB2" sources the schema defaults to the user name; other providers
			// default to null, which is later passed to getPrimaryKey.
			if (sourceProvider.equalsIgnoreCase("Oracle")) {
				sourceSchema = inputArgs.getProperty("sourceSchema", sourceUser);
			}
			else if (sourceProvider.equalsIgnoreCase("DB2")) {
				sourceSchema = inputArgs.getProperty("sourceSchema", sourceUser);
			}
			else {
				sourceSchema = inputArgs.getProperty("sourceSchema", null);
			}
			targetProvider = inputArgs.getProperty( "targetProvider", "SQLServer" );
			targetDriver = inputArgs.getProperty( "targetDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver" );
			targetUrl = inputArgs.getProperty( "targetUrl", null );
			targetDatabase = inputArgs.getProperty( "targetDatabase", null );
			targetUser = inputArgs.getProperty( "targetUser", "sa" );
			targetPassword = inputArgs.getProperty( "targetPassword", "" );
			dataTablespace = inputArgs.getProperty( "dataTablespace", "").trim();
			indexTablespace = inputArgs.getProperty( "indexTablespace", "").trim();
			largeTablespace = inputArgs.getProperty("largeTablespace", "").trim();
			// A non-numeric fetchSize or migrationOption throws here and lands in the catch that
			// prints usage and exits.
			fetchSize = Integer.parseInt(inputArgs.getProperty( "fetchSize", "2000").trim());
			migrationOption = Integer.parseInt(inputArgs.getProperty( "migrationOption", "4"));
			configDir = inputArgs.getProperty( "configDir", cnfDir).trim();
			configFile = inputArgs.getProperty( "configFile", null);			
			additionalTablesFile = inputArgs.getProperty( "additionalTablesFile", null);
			checkDbCaseSensitivity = Boolean.parseBoolean(inputArgs.getProperty("checkDbCaseSensitivity", "true").trim());
			debugOn = Boolean.parseBoolean(inputArgs.getProperty( "debug", "false").trim());
		}
		catch (Exception e) {
			log("Error load input.properties: ", e) ;
			usage();
			System.exit(1);
		} 
		try {
			// The log file is created in the working directory with a name built from the run
			// settings, for example option 4 copying SQLServer database ds1 to Oracle database ds2
			// gives 4_SQLServer_ds1__Oracle_ds2.log; autoflush is on so each line reaches the file
			// as it is written.
			String logName = migrationOption+"_"+sourceProvider+"_"+sourceDatabase+"__"+targetProvider+"_"+targetDatabase+".log";
			logOut = new PrintWriter(
					new OutputStreamWriter(new FileOutputStream(logName),"UTF8"),true);
			encodeUtility encoder = new encodeUtility();
			
			log("DbCopy Tool: $Revision: 98068 $:");
			log("source = " + sourceProvider + " " + sourceDatabase);
			log("source url = " + sourceUrl);
			log("source user = " + sourceUser);
			log("source schema = " +  sourceSchema);
			// Passwords containing both '!' and ':' are passed through decodeThis before any
			// connection is opened; other values are used as written.
			if (sourcePassword.length()>0 && sourcePassword.indexOf("!") != -1 && sourcePassword.indexOf(":") != -1) {
				sourcePassword = encoder.decodeThis(sourcePassword);
			}			
			log("");
			log("target = " + targetProvider + " " + targetDatabase);
			log("target url = " + targetUrl);
			log("target user = " + targetUser);
			if (targetPassword.length()>0 && targetPassword.indexOf("!") != -1 && targetPassword.indexOf(":") != -1) {
				targetPassword = encoder.decodeThis(targetPassword);
			}
			log("fetchSize = " + fetchSize);
			log("");
				
			if (migrationOption == 1)
				log("migrationOption = " + migrationOption + " - Compare schema only");
			else if (migrationOption == 2)
				log("migrationOption = " + migrationOption + " - Copy data without create schema");
			else if (migrationOption == 3)
				log("migrationOption = " + migrationOption + " - Create schema only");
			else if (migrationOption == 4)
				log("migrationOption = " + migrationOption + " - Create schema, copy and compare data");
			else if (migrationOption == 5)
				log("migrationOption = " + migrationOption + " - Compare table data only");
			else
				log("migrationOption = " + migrationOption + " - Unsupported operation");	
				
			log("ConfigDir = " + configDir);
			log("checkDbCaseSensitivity = " + checkDbCaseSensitivity);
			log("#########################################################################");
			log("");
		}
		catch ( Exception e ) {
			err( "create dbcopy log: ", e );
		}
		
		// Checked after the log is set up, so the log records the rejected option before the
		// process exits.
		if (migrationOption > 5 || migrationOption < 1)
		{
			err("This migrationOption is not valid!");
			System.exit(1); 
		}
	}
	
	/**
	 * Must run after doCopy because it reads the final dbcopyStatus and dbversion set during the
	 * run.
	 */
	public void cleanup()
	{
		log("");
		log("#########################################################################");
		log("DbCopy is completed with status: " + dbcopyStatus);
		if (hasIndexError)
			log("Some indexes depend on optional database features which may not be installed");
		// The undo list is printed only on failure, so a successful run that created tables lists
		// nothing.
		if (!dbcopyStatus.equals("Successful") && undoList.size()>0)
		{
			log("Please investigate the problem and undo what DbCopy has done:");
			for (int i = 0; i<undoList.size(); i++)
				log(undoList.get(i));
		}
		// Restores the 'db version' value that copyTableData negated on the target, only after a
		// successful copying run; if the run failed, the negated value stays in the target.
		// Example: a value of 42 is stored as -42 during the copy and set back to 42 here.
		if (dbcopyStatus.equals("Successful") && (migrationOption == 4 || migrationOption == 2) && dbversion > 0)
		{
			Statement stt = null;
			try {
				stt = dstCon.createStatement();
				// The restore is reported only when exactly one row was updated; an exception is
				// logged but does not change dbcopyStatus.
				int count = stt.executeUpdate("update NextID_table set next_handle=" + dbversion + " where class_name='db version'");
				dstCon.commit();
				debug("");
				if (count == 1)
					debug("DbCopy tool has restored target NextID_table 'db version' to " + dbversion + " to enable target docushare.");
			}
			catch (Exception e) {
				log("Restore target NextID_table 'db version' to " + dbversion + " is not successful.");
			} finally {
				try {
					if (stt != null)
						stt.close();
				} catch (Exception e) { } 
			}
		}
		
		log("#########################################################################");
	}
 

	public void doCopy() 
	{	
        try {
        	ArrayList<String> additionalTables = null;
        	ArrayList<String> dsTables=null;
        	// Without a configFile the table list comes from DbUtilityJDBC using configDir; with
        	// one, the file supplies the whole list. additionalTablesFile entries are appended in
        	// either case, without removing duplicates.
        	if (configFile == null)
        		dsTables = DbUtilityJDBC.getDocuShareTableNames(sourceProvider, configDir, srcCon);
        	else //use configFile to provide table list 
        	{
        		dsTables = new ArrayList<String>();
        		getTableNames(configFile.trim(), dsTables);
        	}
        	if (additionalTablesFile != null) //add additional tables to the list
       		 	getTableNames(additionalTablesFile.trim(), dsTables);
       	
        	tbl = dsTables.toArray(new String[dsTables.size()]);
        	
        	// The case-sensitivity check runs before any data moves; if it throws, the run stops
        	// with an init failure.
        	if (this.checkDbCaseSensitivity)
        		DbUtilityJDBC.checkDbCaseSensitivity(srcCon, dstCon, sourceProvider, 
        				targetProvider, sourceDatabase, targetDatabase);
        }
        catch (Exception ex) {
        	err("Fail to init dbcopy with this message: ", ex);
        	dbcopyStatus = "Fail to init dbcopy" + ex;
        	return;
        }	
       
        // Source rows are counted before the timer starts, so the total time logged at the end
        // excludes counting; tables whose count fails become null here and are skipped by both
        // loops below.
        getSourceTablesRowCount();  
		long t0 = System.currentTimeMillis();
		tableCopied = new boolean[tbl.length];
		for (int i=0; i<tableCopied.length; i++)
			tableCopied[i] = true;
		// Schema creation runs for all tables before any data copy; the first failed table returns
		// at once, leaving earlier tables created and listed in undoList.
		if (migrationOption == 4 || migrationOption == 3)
		{
			for ( int i=0; i< tbl.length; i++ )	
			{
				if (tbl[i]==null)
					continue;
				// createTargetTable reads srcColumn, so this table's source columns must be
				// detected first.
				detectColumnClasses(tbl[i], true);
				if (!createTargetTable(tbl[i]))
				{
					tableCopied[i] = false;
					return;
				}
			}
			log("Done creating schema.");
			// The target connection is reopened after all tables are created; a reconnect failure
			// ends the run.
			if (!resetTargetConnection())
				return;
		}
		for ( int i=0; i< tbl.length; i++ )			
		{	if (tbl[i]==null)
				continue;
			// Option 2 copies into tables that are expected to exist and skips the schema check;
			// every other option stops the run on the first schema mismatch.
			if (migrationOption != 2)
			{
				if (!compareSchema(tbl[i]))
					return;
			}
			// Options 1 and 3 stop after the schema check; options 2, 4 and 5 go on to detect
			// columns and compare rows, and only 2 and 4 copy data.
			if (migrationOption == 1 || migrationOption == 3)
				continue;
			// Both sides are detected at this point because copyTableData and compareTableRows
			// pair srcClass with dstClass and dstColumn by position.
			detectColumnClasses(tbl[i], true);
			detectColumnClasses(tbl[i], false);
			if ((migrationOption == 4 || migrationOption == 2) && !copyTableData(tbl[i]))
				return;
			Statement s=null;
			ResultSet rs=null;
			try {
				int targetCount = 0; 
				s = dstCon.createStatement();
				// Counts target rows after any copy; tableRows holds the source count taken before
				// the copy, so rows added to the source meanwhile show as a difference in this log
				// line.
				rs = s.executeQuery("select count(*) from " + tbl[i]);
				if (rs.next()) {
					targetCount = rs.getInt(1);
				}
				rs.close();
				s.close();
				log("Table " + tbl[i] + " row count: source = "+ tableRows.get(tbl[i]) + ", target = " + targetCount);
			}
			catch (Exception ec) {
				err("Table " + tbl[i] + " compare row count: ", ec );
				dbcopyStatus = "Failed to compare source and target row count for table " + tbl[i] + ": " + ec;
				try { 
					if (rs != null) 
						rs.close();
					if (s != null)
						s.close();
				} catch (Exception e) {}
				return;
			}
			// Row comparison runs for every option that reaches this point, including 5, where
			// nothing is copied.
			if (!compareTableRows(tbl[i]))
				return;
		}
		
		long t1 = System.currentTimeMillis();
		String operation = null;
		if (migrationOption == 1)
			operation = "compare schema for";
		else if (migrationOption == 2)
			operation = "copy";
		else if (migrationOption == 3)
			operation = "create";
		else if (migrationOption == 4)
			operation = "create and copy";
		else if (migrationOption == 5)
			operation = "compare schema and data for";
		
		log("");
		log("#########################################################################");
		// The table count here is tbl.length, which includes entries skipped as null.
		log("#### It took " + millisToTime(t1-t0) + " to " + operation + " " + tbl.length + " tables.");
		log("#########################################################################");
		showMemoryInfo(); 

	}
	
	/**
	 * Reads table names from a file, one per line, and adds them to the list.
	 *
	 * @param filename file holding the table names
	 * @param tableNames list the names are added to
	 * @throws Exception 
	 */
	public void getTableNames(String filename, ArrayList<String> tableNames) throws Exception
	{		
		// Lines are trimmed and empty ones dropped; names are appended to the given list in file
		// order, so a name repeated in the file or across files appears twice.
		FileInputStream fis=new FileInputStream(new File(filename));
		InputStreamReader isr=new InputStreamReader(fis);
		BufferedReader reader=new  BufferedReader(isr);
		String keyword = null; 
		boolean foundName = true;
		
		while ((keyword = reader.readLine()) != null)
		{
			keyword = keyword.trim();
			if (keyword.length()>0)
				tableNames.add(keyword);
		}
		reader.close();		
	}
	
	/**
	 * Copies all rows of a table from the source to the target database.
	 * 		
	 * @return true if the copy succeeded
	 */
	boolean copyTableData(String tableName)
	{	
		Statement dstStt=null;
		long t1 = System.currentTimeMillis();
		try { 
			dstStt = dstCon.createStatement();
			// Provider-specific statements from DbUtilityJDBC run before inserting; a null array
			// means none, and any failure aborts this table before a row is read.
			String[] SQLs = DbUtilityJDBC.getPreProcessSQL(tableName, dstCon, targetProvider);
			if (SQLs != null)
			{
				for (int k=0; k<SQLs.length; k++)
				{	
					dstStt.execute(SQLs[k]);
					log("PreProcessSQL executed successful.");
				}
			}
			// Closed and nulled so the later 'db version' and post-process steps open a fresh
			// statement.
			dstStt.close(); dstStt=null;
		}
		catch (Exception epre) {
			err("PreProcessSQL: ", epre );
        	dbcopyStatus = "Failed at PreProcessSQL for " + tableName + ": " + epre;
			try { 
				if (dstStt != null)
					dstStt.close();
			} catch (Exception e) {}
			return false;
		}
		// The insert lists target columns 1..n in dstColumn order with one placeholder each, and
		// the last comma of each list is cut off; for columns ID and NAME it becomes insert into
		// T(ID,NAME) values(?,?). Values are bound by position, so source column m feeds target
		// column m.
		String sql = "insert into "+ tableName +"(";
		String param ="";
		for (int m= 1; m< dstColumn.length; m++)
		{
			String cname = dstColumn[m];
			sql += cname + ",";
			param +="?,";
		}
		sql = sql.substring(0, sql.length()-1) + ") values(" + param.substring(0,param.length()-1) + ")";

		log("Copying rows for " + tableName + ". Please wait ..." );
		int n=0;
		Statement stt=null;
		PreparedStatement pstt=null;
		ResultSet rs = null ;
		try {
			String srcSQL = "select * from "+ tableName;
			info("copying srcSQL = " +  srcSQL);
			stt = srcCon.createStatement();
			// The fetch size limits how many source rows the driver buffers at a time, which keeps
			// memory bounded on large tables.
			stt.setFetchSize(fetchSize);			
			rs = stt.executeQuery(srcSQL);
			
			pstt = dstCon.prepareStatement(sql);
			while (rs.next())
			{	
				n++;
				for (int m= 1; m< srcClass.length; m++)
				{
					// toString is false here, so binary values are not Base64-encoded on the copy
					// path.
					ColData col = getColumnData(rs, m, srcClass[m], false);
					// For "Oracle" sources and these four tables, a null or literal "null" string
					// value is replaced by an empty string before insert.
					if (sourceProvider.equalsIgnoreCase("Oracle") && (tableName.equalsIgnoreCase("StringTable")
							|| tableName.equalsIgnoreCase("Class_Def_table")
							|| tableName.equalsIgnoreCase("PropDesc_table")
							|| tableName.equalsIgnoreCase("Linkdesc_table")) 
							&& srcClass[m].endsWith("String")
							&& (col.dataString == null || col.dataString.equals("null")) )
						col.dataString = "";
					// A binding failure throws so the catch below records the column and row
					// number and aborts the table.
					if (!setColumnData(pstt, m, dstClass[m], col))
						throw new Exception("cannot set column " + dstColumn[m] + " of row " + n);
				}
				pstt.addBatch();
				// Every 2000 rows the batch is sent and committed and a progress dot printed; with
				// 4500 rows this commits at 2000 and 4000, and the remaining 500 are sent by the
				// check after the loop.
				if (n%2000 == 0)
				{
					pstt.executeBatch();
					dstCon.commit();
					System.out.print(".");
					if (logOut != null)
						logOut.print(".");
				}
			}
		    // Skipped when the row count is an exact multiple of 2000, including zero rows,
		    // because those rows were already committed inside the loop.
		    if (n%2000 != 0 ) 
		    {
		    	pstt.executeBatch();
		    	dstCon.commit();
		    }
		    log("");
		    showMemoryInfo(); 
		    rs.close();
		    stt.close();
		    pstt.close();
		}
		catch (Exception er) 
		{
			err("copy table " + tableName + ": ", er );
        	dbcopyStatus = "Failed at copy table " + tableName + ": " + er;
			try { 
				if (rs != null)
					rs.close();
				if (stt != null) 
					stt.close();
				if (pstt != null)
					pstt.close();
			} catch (Exception e) {}
			return false;
		}
		
		try {  //get "db version"
			// After NextID_table is copied, its 'db version' value on the target is read into
			// dbversion and stored negated; cleanup restores it after a successful run. Errors in
			// this step are ignored and the table still counts as copied.
			if (tableName.toLowerCase().equals("nextid_table")) {
				if (dstStt == null) {
					dstStt = dstCon.createStatement();
				}
				rs = dstStt.executeQuery ("select next_handle from NextID_table where class_name='db version'");
				if (rs.next())
					dbversion = rs.getInt(1);
				rs.close();
	  
				int count = dstStt.executeUpdate("update NextID_table set next_handle=" + -dbversion + " where class_name='db version'");
				debug("");
				if (count>0)
					debug("DbCopy tool has set target NextID_table 'db version' to " + -dbversion + " to disable target docushare.");
				dstStt.close();
			}
		}
		catch (Exception ex) {
			try {
				if (rs != null)
					rs.close();
				if (dstStt != null) {			
					dstStt.close();dstStt=null;
				}
			} catch (Exception e) {}
		}
		
		try {
			// Post-process statements run after all rows are committed; a failure marks the run
			// failed even though the rows are already in the target.
			String[] SQLs = DbUtilityJDBC.getPostProcessSQL(tableName, dstCon, targetProvider);
			if (SQLs != null)
			{
				if (dstStt == null) {
					dstStt = dstCon.createStatement();
				}
				for (int k=0; k<SQLs.length; k++)
				{	
					dstStt.execute(SQLs[k]);
					log("PostProcessSQL executed successful.");
				}
				dstStt.close();
			}
		}
		catch (Exception epost) {
			err("PostProcessSQL: ", epost );
        	dbcopyStatus = "Failed at PostProcessSQL for " + tableName + ": " + epost;
			try { 
				if (dstStt != null)
					dstStt.close();
			} catch (Exception e) {}
			return false;
		}
		
		// Adding 500 rounds the elapsed time to the nearest second in millisToTime.
		log(tableName + " copied in " + millisToTime(System.currentTimeMillis()-t1 + 500));
		try {
			if (dstStt != null)
				dstStt.close();
		} catch (Exception e) {}
		return true;
		
	}
	
	/**
	 * Compare schema
	 */
	public boolean compareSchema(String tableName)
	{
		String errText = null;
		try {
			String[] defsFromOriginal = DbUtilityJDBC.getColumnDefinitions(tableName,
					sourceProvider, srcCon, sourceUser, targetProvider, dstCon); 
			String[] defsFromCopy = DbUtilityJDBC.getColumnDefinitions(tableName,
					targetProvider, dstCon, targetUser, targetProvider, dstCon);

			if (defsFromOriginal.length != defsFromCopy.length)
				errText="Compare " + tableName + " schema: different column numbers, Source = " +
				defsFromOriginal.length + ", Target = " + defsFromCopy.length;
			else
			{
				// Every column pair is checked and only the last differing pair is kept in
				// errText; a length difference skips the per-column check.
				for (int n=0; n<defsFromOriginal.length; n++)
				{
					if ((!defsFromOriginal[n].equalsIgnoreCase(defsFromCopy[n])))
						errText = "Compare " + tableName + " schema: different column definition, Source = " +
							defsFromOriginal[n] + ", Target = " + defsFromCopy[n];
				}
			}
		}
		catch (Exception escm) 	{
			err("Compare " + tableName + " schema: ", escm );
			log("#########################################################################");
        	dbcopyStatus = "Failed at compare schema for table " + tableName + ": " + escm;
			return false;
        }
		if (errText != null)
        {
			err(errText);
			log("#########################################################################");
        	dbcopyStatus = "Failed at compare schema for table " + tableName + ": " + errText;
			return false;
        }
		else 
		{
			log(tableName + " schema comparison is successful.");
		}
		
		return true;
	}
	
	
	/**
	 * Fills tableRows with the source count of each table and nulls out any table whose count
	 * query throws, so the rest of doCopy skips it; tbl must be set before this runs.
	 */
	public void getSourceTablesRowCount()
	{
		log ("Source tables row count:");
		Statement   stt = null; 
		ResultSet   rs = null;
		long tr0 = System.currentTimeMillis();
			
		for (int i=0; i< tbl.length; i++)
		{
			int sourceCount = 0;
			try {
				String sql = new String("select count(*) from "+ tbl[i]);
				stt = srcCon.createStatement();
				rs = stt.executeQuery(sql);
				if (rs.next()) {
					sourceCount = rs.getInt(1);
					log("        " + sourceCount + " rows in table " + tbl[i]);
					tableRows.put(tbl[i], sourceCount); 
				}
				rs.close();
				stt.close();
			}
			catch (Exception ex) {
				err("query source table " + tbl[i] + " row count.  Skipping.", ex );
				tbl[i] = null;
			} 
		}
		try { if (rs != null) rs.close(); } catch (Exception e) {} 
		try { if (stt != null) stt.close(); } catch (Exception e) {} 
		
		long tr1 = System.currentTimeMillis();
		// The summary uses tbl.length, which still counts tables nulled above.
		log("Source tables row count took " + millisToTime(tr1 - tr0 + 500) + "for " + tbl.length + " tables.");
		log("#########################################################################");
		log("");
	}
	
	/**
	 * Create target table based on source table schema
	 */
	boolean createTargetTable(String tblName) 
	{
		String sql = "CREATE TABLE " + tblName + "(" + eol;
		Statement dstStm = null;
		try {
			dstStm = dstCon.createStatement();
		
			String[] tblType = DbUtilityJDBC.getColumnDefinitions(tblName,
					sourceProvider, srcCon, sourceUser, targetProvider, dstCon);
			// srcColumn has an empty slot 0, so its column count is length-1; the definitions must
			// match that count or the table is not created and both lists are logged.
			if (tblType.length != srcColumn.length-1)
			{
				err(tblName + ": DbUtilityJDBC.getColumnDefinitions returns different number of columns " + 
						tblType.length + " from source " + (srcColumn.length-1));
		    	dbcopyStatus = "Failed at create table " + tblName + ": DbUtilityJDBC.getColumnDefinitions returns different number of columns " + 
	    			tblType.length + " from source " + (srcColumn.length-1);
		    	String tmpSrc = "";
		    	String tmpDst = "";
		    	for (int i=1; i<srcColumn.length; i++ )
		    		tmpSrc += srcColumn[i] + ", ";
		    	for (int i=0; i<tblType.length; i++)
		    		tmpDst += tblType[i] + ", "; 
		    	log("Source = " + tmpSrc.substring(0,tmpSrc.length()-2));
		    	log("");
		    	log("Target = " + tmpDst.substring(0,tmpDst.length()-2));
				return false;
			}
			// Definitions are emitted in source column order: each source column is matched to the
			// first definition that starts with its lower-cased name followed by a space, so
			// column id matches "id integer not null" but not "idx integer".
			for ( int j = 1; j < srcColumn.length; j++ )	
			{
				String scol = srcColumn[j].toLowerCase()+" ";
				boolean found = false;
				for ( int k = 0; k < tblType.length; k++ )	
				{
					if ( tblType[k].toLowerCase().startsWith(scol)) 
					{
						found = true;
						sql +="    " + tblType[k]+"," + eol;
						break;
					}	
				}
				if (!found)
				{
					err(tblName + ": DbUtilityJDBC.getColumnDefinitions does not return column " + scol);
					return false;
				}	
			}
			// A non-empty primary key clause from DbUtilityJDBC is added as the last entry of the
			// column list.
			String Modifier = DbUtilityJDBC.getPrimaryKey(srcCon, dstCon, tblName,
				sourceProvider, targetProvider, sourceSchema);
			if (Modifier != null && Modifier.length() > 0)
				sql += "    " + Modifier + "," + eol;
			// Cuts at the last comma, which is the one after the final entry, and closes the list,
			// so "a int,\n    b int,\n" becomes "a int,\n    b int\n)".
			sql = sql.substring(0, sql.lastIndexOf(',')) + eol + ")";
			// Tablespace clauses are appended only when dataTablespace is set and only for
			// "Oracle" or "DB2" targets; for "DB2" the index and long clauses also need their own
			// settings.
			if (dataTablespace.length() >0 )
			{
				if (targetProvider.equalsIgnoreCase("Oracle"))
				{
					sql+= " TABLESPACE "+ dataTablespace;
				}
				else if (targetProvider.equalsIgnoreCase("DB2"))
				{
					sql+= " IN " + dataTablespace;
					if (indexTablespace.length()>0)
						sql += " INDEX IN " + indexTablespace;
					if (largeTablespace.length()>0)
						sql += " LONG IN " + largeTablespace;
				}
			}
			int count = dstStm.executeUpdate(sql);

			if (logOut != null)
				logOut.println( sql );
			
			log(tblName + " is successfully created (" + count +")." );
			// Recorded as soon as the table exists, so a later constraint failure still lists it
			// for undo.
			undoList.add("CREATE TABLE " + tblName);
				
			try {
				// Constraint statements come from DbUtilityJDBC for the target provider; null or
				// empty entries are skipped, and the first failure marks the run failed after
				// logging the failing SQL.
				String[] sqls = DbUtilityJDBC.getTableConstraints(tblName, targetProvider, null);
				if (sqls != null)
				{
					for (int i=0; i<sqls.length; i++)
					{
						if (sqls[i] != null && sqls[i].length()>0)
						{
							sql = sqls[i];
							dstStm.executeUpdate(sql);
							log("Applied target Table Constraints for "+ tblName + " successful.");
						}
					}
				}
			}
			catch (Exception etbl) {
	        	err(sql); 
	        	err("Apply Constraints for Table " + tblName + ": ", etbl );
				log("#########################################################################");
	        	dbcopyStatus = "Failed at apply Constraints for Table " + tblName + ": " + etbl;
				dstStm.close();
				return false;
			}
			// Committed only after the table and all its constraints are applied.
			dstCon.commit();
			dstStm.close();
		} catch (Exception e) {
			err(sql+": ", e);
			log("#########################################################################");
			log("");
        	dbcopyStatus = "Failed at create table " + tblName + ": " + e.toString();
			try { 
				dstStm.close();
			} catch (Exception e2) {}
			return false;
		} 
		
		return true; 
    }

    /**
     * Runs a row-limited select on one side to read result set metadata and replaces either
     * srcClass/srcColumn or dstClass/dstColumn with that table's column classes and names. On
     * failure it logs, returns false and leaves the arrays as they were.
     */
    boolean detectColumnClasses(String tableName, boolean isSource)
	{
		ResultSet rs = null;
		Statement stt = null;
		try {
			String sql = "select * from " + tableName;
			String provider = isSource ? sourceProvider : targetProvider;
			// Only metadata is needed, so each known provider limits the query to two rows; other
			// providers run an unlimited select.
			if (provider.equalsIgnoreCase("SQLServer")) {
				sql = "select TOP 2 * from " + tableName;
			} else if (provider.equalsIgnoreCase("Oracle")) {
				sql = "select * from " + tableName + " where rownum < 3";
			} else if (provider.equalsIgnoreCase("postgresql")) {
				sql = "select * from " + tableName + " LIMIT 2";
			} else if (provider.equalsIgnoreCase("DB2")) {
				sql = "select * from " + tableName + " FETCH FIRST 2 ROWS ONLY";
			}
			
			if (isSource) {
				stt = srcCon.createStatement();
			} else {
				stt = dstCon.createStatement();
			}
			rs = stt.executeQuery(sql);
			
			ResultSetMetaData rsmd = rs.getMetaData();
			int cols = rsmd.getColumnCount();
			if (isSource)
			{
				// Arrays are sized cols+1 and filled from index 1 so indexes line up with JDBC
				// column numbers.
				srcClass = new String[cols+1];
				srcColumn = new String[cols+1];
				
				for (int m=1; m<=cols; m++)
				{
					srcClass[m] =  rsmd.getColumnClassName(m);
					srcColumn[m] = rsmd.getColumnName(m);
					debug("detectColumnClasses m=" + m + " srcClass=" + srcClass[m] +  " srcColumn=" + srcColumn[m]);
				}
			}
			else {
				dstClass = new String[cols+1];
				dstColumn = new String[cols+1];
				
				for (int m=1; m<=cols; m++)
				{
					dstClass[m] =  rsmd.getColumnClassName(m);
					dstColumn[m] = rsmd.getColumnName(m);
					debug("detectColumnClasses m=" + m + " dstClass=" + dstClass[m] + " dstColumn=" + dstColumn[m]);
				}
			}
			rs.close();
	        stt.close();
		}		
		catch (Exception ex) 
		{
			err("detectColumnClasses (" + tableName + ", isSource=" + isSource + "): ", ex);
			try {
				if (rs != null)
					rs.close();
				if (stt != null)
					stt.close();
			} catch (Exception e) {}
			return false; 
		}
		return true;
	}
	
	
	/**
	 * Closes and reopens the target connection with auto-commit off; doCopy calls it once after
	 * creating the schema. On failure it records the status and returns false.
	 */
	boolean resetTargetConnection()
    {
    	log("############################# reset target Connection ##########################");
    	try { 
    		if (dstCon != null)
    			dstCon.close();
    		dstCon = DbUtilityJDBC.getConnection(targetProvider, targetDriver, targetUrl, 
				    targetDatabase, targetUser, targetPassword);
    		dstCon.setAutoCommit(false);
    	} catch (Exception ex) { 
    		err("Reset connection to target databases: ", ex);
    		dbcopyStatus = "Failed to reconnect to target databases: " + ex;
    		return false; 
    	}
    	return true;
    }
	
	/**
	 * Opens new source and target connections with auto-commit off and stores them in the
	 * connection fields; the connections they replace are not closed here.
	 */
	boolean resetConnections()
    {
    	log("############################# resetConnections ##########################");
    	try { 
			srcCon = DbUtilityJDBC.getConnection(sourceProvider, sourceDriver, sourceUrl, 
					sourceDatabase, sourceUser, sourcePassword);
			srcCon.setAutoCommit(false);
			dstCon = DbUtilityJDBC.getConnection(targetProvider, targetDriver, targetUrl, 
				    targetDatabase, targetUser, targetPassword);
			dstCon.setAutoCommit(false);
    	} catch (Exception ex) {
    		err("connect to source and target databases: ", ex);
    		dbcopyStatus = "Failed to connect to source and target databases: " + ex;
    		return false;
    	}
    	return true;
    }
   
    /**
     * Carries one column value from getColumnData to setColumnData or the comparison: text in
     * dataString, timestamps also in dataTimestamp, binary content in dataBytes.
     */
    class ColData {
    	String  dataString=null;
    	Timestamp dataTimestamp=null;
    	byte[] dataBytes=null;
    }
    /**
     * Chooses a reader by the JDBC class name; the copy passes toString false, the comparison
     * passes true so binary values also get a Base64 text form. Errors are logged and the partly
     * filled ColData is returned, so the result is never null.
     */
    ColData  getColumnData(ResultSet rs, int m, String clsName, boolean toString) 
    {
    	ColData col = new ColData();
    	try {
	    	if (clsName.endsWith("String")	)
	    	{
	    		col.dataString = rs.getString(m);	    	}
	    	else if (clsName.endsWith("Integer"))
	    	{
	    		col.dataString = rs.getString(m);
	    	}
	    	else if (clsName.endsWith("Boolean"))
	    	{
	    		// Booleans become "1" or "0" so an integer target column can parse them; wasNull
	    		// turns a SQL NULL into null instead of "0".
	    		col.dataString = (rs.getBoolean(m))? "1" : "0";
	    		if (rs.wasNull()) col.dataString = null;
	    	}
	    	else if (clsName.endsWith("Timestamp") || clsName.indexOf("Date") != -1 || clsName.endsWith("TIMESTAMP"))
	    	{
	    		// A null timestamp yields the text "null" through concatenation, which the
	    		// comparison helpers treat as a null value.
	    		col.dataTimestamp = rs.getTimestamp(m);
	    		if (col.dataTimestamp == null)
	    			col.dataString = "" + col.dataTimestamp;
	    		else 
	    			col.dataString = col.dataTimestamp.toString();
	    	}
	    	else if (clsName.endsWith("byte[]") || clsName.equals("[B") )
	    	{
	    		col.dataBytes = rs.getBytes(m);
	    		// Base64 text is produced only when toString is true; dataBytes is filled either
	    		// way.
	    		if (toString)
	    		{
	    			if (col.dataBytes != null)
	    				col.dataString = new String(Base64.encode(col.dataBytes));
	    			else
	    				col.dataString = null;
	    		}	      		
	    	}
	    	else if (clsName.equals("java.sql.Blob") || clsName.equals("oracle.sql.BLOB") || clsName.equals("oracle.jdbc.OracleBlob") )
	    	{
	    		Blob blob = rs.getBlob(m);
	    		// The BLOB content is read into dataBytes only when toString is true; a null BLOB
	    		// then gives an empty string.
	    		if (toString)
				{
	    			if (blob != null) 
					{
	    				// The length is cast to int and the whole content is read into one array
	    				// from position 1, the first byte in JDBC BLOB numbering.
	    				col.dataBytes = blob.getBytes(1, (int)blob.length());
	    				if (col.dataBytes != null)
	    					col.dataString = new String(Base64.encode(col.dataBytes));
	    				else
	    					col.dataString = new String("");   				
					}	
	    			else
	    				col.dataString = new String("");
				}
	    	}
	    	else if (clsName.equals("java.sql.Clob")	|| clsName.equals("oracle.sql.CLOB") )
	    	{
	    		col.dataString = rs.getString(m);
	    	} 
	    	else if (clsName.equals("java.sql.SQLXML"))	    
	    	{
	    		// A null XML value becomes an empty string rather than null.
	    		SQLXML sqlxml = rs.getSQLXML(m);
	    		if (sqlxml != null) {
	    			col.dataString = sqlxml.getString(); 
	    			debug("getColumnData sqlxml:" + col.dataString );
	    		}
	    		else
	    			col.dataString = new String("");	    			    	
	    	}
	    	else {
	    		col.dataString = rs.getString(m);
	    	}    	
	    }
		catch (Exception em) 
		{
			err("getColumnData: " + m + ", " + clsName + ": ", em);
		}
		return col;
   }

	/**
	 * Binds one value to the insert by the target column class, parsing dataString into numbers
	 * where needed; a null dataString becomes a typed SQL NULL. Returns false after logging when
	 * parsing or binding throws, for example "12.5" for an Integer column makes parseInt fail.
	 */
	boolean setColumnData(PreparedStatement pstt, int colNumber, String clsName, ColData col) 
	{
		try {
	    	if (clsName.endsWith("String")) 
	    	{
	    		pstt.setString(colNumber, col.dataString);
	    	}	
	    	else if (clsName.endsWith("Integer")	|| clsName.endsWith("Short"))
	    	{
	    		if (col.dataString == null) {
	    			pstt.setNull(colNumber, Types.INTEGER);
	    		} else {
	    		   pstt.setInt(colNumber, java.lang.Integer.parseInt(col.dataString));
	    		}
	    	}
	    	else if (clsName.endsWith("Long"))
	    	{
	    		if (col.dataString == null) {
	    			pstt.setNull(colNumber, Types.BIGINT);
	    		} else {
	    			pstt.setLong(colNumber, java.lang.Long.parseLong(col.dataString));	
	    		}
	    	}
	    	else if (clsName.endsWith("Float"))
	    	{
	    		if (col.dataString == null) {
	    			pstt.setNull(colNumber, Types.FLOAT);
	    		} else {
	    			pstt.setFloat(colNumber, java.lang.Float.parseFloat(col.dataString));
	    		}
	    	}
	    	else if (clsName.endsWith("Double"))
	    	{
	    		if (col.dataString == null) {
	    			pstt.setNull(colNumber, Types.DOUBLE);
	    		} else {
	    			pstt.setDouble(colNumber, java.lang.Double.parseDouble(col.dataString));
	    		}
	    	}
	    	else if (clsName.endsWith("BigDecimal"))
	    	{
	    		// The text is parsed exactly, so "12.50" keeps its scale; a null value is bound
	    		// through setBigDecimal with null.
	    		BigDecimal number = null;
	    		if (col.dataString != null)
	    			number = new BigDecimal(col.dataString);	    			 
	    	    pstt.setBigDecimal(colNumber, number);				    	    
	    	}
	    	else if (clsName.endsWith("Boolean"))
	    	{
	    		// "1" comes from getColumnData; "t" covers a text representation of true. Anything
	    		// else is false; null stays NULL.
	    		if (col.dataString == null)
	    			pstt.setNull(colNumber, Types.BOOLEAN);
	    		else
	    			pstt.setBoolean(colNumber, "1".equals(col.dataString) || "t".equals(col.dataString));
	    	}
	    	else if (clsName.endsWith("Timestamp") || clsName.indexOf("Date") != -1 )
	    	{
	    		debug("setColumnData: timestamp/Date " + col.dataTimestamp);
    			// Uses dataTimestamp, which getColumnData fills only when the source column is a
    			// date or timestamp type.
    			pstt.setTimestamp(colNumber, col.dataTimestamp);   
	    	}
	    	else if (clsName.endsWith("byte[]") || clsName.equals("[B") )
	    	{
	    		pstt.setBytes(colNumber, col.dataBytes);  
	    	}
	    	else if ( clsName.equals("java.sql.Blob") || clsName.equals("oracle.sql.BLOB") ||  
	    				clsName.equals("oracle.jdbc.OracleBlob") )
	    	{
	    		if (col.dataBytes == null) {
	    			pstt.setNull(colNumber, Types.BLOB);
	    		} else {
	    			pstt.setBytes(colNumber, col.dataBytes);		        			
	    		}
	    	}
	    	else if (clsName.equals("java.sql.Clob") 
	    			|| clsName.equals("oracle.sql.CLOB") || clsName.equals("oracle.jdbc.OracleClob") )
	    	{
	    		if (col.dataString == null) {
	    			pstt.setNull(colNumber, Types.CLOB);
	    		} else {
	    			pstt.setString(colNumber, col.dataString);
	    		}	
	    	}
	    	else if (clsName.equals("java.sql.SQLXML"))
	    	{
	    		if (col.dataString == null) {
	    			pstt.setNull(colNumber, Types.SQLXML);
	    		} else {
	    			// The XML object is created from the target connection, the one that runs the
	    			// insert.
	    			SQLXML xmlObject = dstCon.createSQLXML();
	    			xmlObject.setString(col.dataString);
	    			pstt.setSQLXML(colNumber, xmlObject);
	    		}
	    	}
	    	else
	    	{
	    		// Classes not listed above are logged and bound as text.
	    		log("setColumnData does not handled: clsName= " + clsName + ", col.dataString = " + col.dataString);
	    		pstt.setString(colNumber, col.dataString);
	    	}	    
	    	return true;
		}
		catch (Exception et) {
        	err("setColumnData (" + colNumber + ", " + clsName + ", " + col.dataString + "): ", et); 
        	return false;
        }
	}
	
	public void log( String line )
	{
		System.out.println( line );
		if (logOut != null)
			logOut.println( line );
	}

	/**
	 * Writes the message and stack trace to the console and, when the log is open, to the log file
	 * as well.
	 */
	public void log( String line, Exception e )
	{
		System.out.println( line );
		e.printStackTrace();
		if (logOut != null) 
		{
			logOut.println( line );
			e.printStackTrace(logOut);
		}
	}

	public void err( String msg )
	{
		log( "#Error# " + msg );
	}

	public void err( String msg, Exception e )
	{
		log( "#Error# " + msg, e );
	}

	public void warn( String msg )
	{
		log(  "#Warning# " + msg );
	}

	public void info( String msg )
	{
		log( "#Info# " + msg );
	}
	
	/**
	 * Debug lines are written only when the debug property is true.
	 */
	public void debug( String msg )
	{
		if (debugOn) 
			log( "#Debug# " + msg );
	}	    


	/**
	 * Removes the "(0)" after the first NUMBER(0) found ignoring case, so "ID NUMBER(0) NOT NULL"
	 * becomes "ID NUMBER NOT NULL"; idx+6 keeps the six letters and idx+9 skips the whole token.
	 */
	String NUM0ToNUM( String colDef)
	{
		   int idx = colDef.toUpperCase().indexOf("NUMBER(0)");
		   if ( idx != -1)
		   {
			   return  colDef.substring(0, idx+6) + colDef.substring(idx+9);
		   }
		   else 
			   return colDef;
	}
	
	/**
	 * Values come from string concatenation, so a SQL NULL arrives as the text "null"; two nulls
	 * match, one null never does, and otherwise both are parsed and compared with Float.equals.
	 */
	boolean equalFloat(String srcFloat, String dstFloat)
	{
		if ((!srcFloat.equalsIgnoreCase("null")) && (!dstFloat.equalsIgnoreCase("null")))
		{
			try {
				Float f1 = new Float(srcFloat);
				Float f2 = new Float(dstFloat);
				return (f1.equals(f2));
			}
			catch (Exception e) 
			{
				log( "equalFloat(" + srcFloat + ", " + dstFloat + "): " +e );
				return false; 
			}
		}
		if ((srcFloat.equalsIgnoreCase("null")) && (dstFloat.equalsIgnoreCase("null")))
			return true;

		return false;
	}
	
	/**
	 * compareTo ignores scale, so "1.0" and "1.00" match; unparseable text is logged and counts as
	 * a mismatch.
	 */
	boolean equalBigDecimal(String srcVal, String dstVal)
	{
		if ((!srcVal.equalsIgnoreCase("null")) && (!dstVal.equalsIgnoreCase("null")))
		{
			try {
				BigDecimal f1 = new BigDecimal(srcVal);
				BigDecimal f2 = new BigDecimal(dstVal);
				if (f1.compareTo(f2) != 0)
					return false; 
				return true;
			}
			catch (Exception e) 
			{
				log( "equalBigDecimal(" + srcVal + ", " + dstVal + "): " +e );
				return false; 
			}
		}
		if ((srcVal.equalsIgnoreCase("null")) && (dstVal.equalsIgnoreCase("null")))
			return true;

		return false;
	}
	
	/**
	 * Adds the same XML declaration to whichever side lacks it and deletes all whitespace, so
	 * formatting and an omitted declaration do not count; for example <a> 1 </a> and <?xml
	 * version="1.0"?><a>1</a> match.
	 */
	boolean equalXML(String srcVal, String dstVal)
	{
		String srcString = null;
		String dstString = null;
		String prefix = "<?xml version=\"1.0\"?>";
		if ( !srcVal.startsWith(prefix) )
			srcString = prefix + srcVal;
		else
			srcString = srcVal;
		if ( !dstVal.startsWith(prefix) )
			dstString = prefix + dstVal;
		else
			dstString = dstVal;
		
		String srcString2 = srcString.replaceAll("\\s+","");
		String dstString2 = dstString.replaceAll("\\s+","");
		debug("equalXML: srcString="+srcString2);
		debug("equalXML: dstString="+dstString2);
		
	    boolean equals = srcString2.equals(dstString2);
	    debug("equalXML: src.lenght="+srcString2.length()+"dstString.length="+dstString2.length());
	    debug("equalXML: " + equals);
	    return equals ;
	}
		
	/**
	 * Shortens both texts before parsing so trailing digits are ignored. When both contain a point
	 * and are long enough, both are cut at the source point position plus 12 characters, keeping
	 * 11 fractional digits; otherwise both are cut to the shorter length minus one, so "1.5" and
	 * "1.50" both become "1." and match. Texts without a point are parsed whole.
	 */
	boolean equalDouble(String srcDouble, String dstDouble)
	{
		if ((!srcDouble.equalsIgnoreCase("null")) && (!dstDouble.equalsIgnoreCase("null")))
		{
			int srcIndex = srcDouble.indexOf('.');
			int dstIndex = srcDouble.indexOf('.');
			int srcLength = srcDouble.length();
			int dstLength = dstDouble.length();
			int len = srcLength < dstLength? srcLength-1:dstLength-1;
			String src = null;
			String dst = null;
			if (srcIndex != -1 && dstIndex != -1)
			{
				if  (srcIndex+12 <= len && dstIndex + 12 <= len)
				{
					src = srcDouble.substring(0,srcIndex+12);
					dst = dstDouble.substring(0,dstIndex+12);
				}
				else
				{
					src = srcDouble.substring(0,len);
					dst = dstDouble.substring(0,len);
				}
			}
			else
			{
				src = srcDouble;
				dst = dstDouble;
			}
				
			try {
				Double f1 = new Double(src);
				Double f2 = new Double(dst);
				return (f1.equals(f2));
			}
			catch (Exception e) 
			{
				log( "equalDouble(" + srcDouble + ", " + dstDouble + "): " +e );
				log( "equalDouble(" + src + ", " + dst + "): " +e );
				return false; 
			}
		}
		
		if ((srcDouble.equalsIgnoreCase("null")) && (dstDouble.equalsIgnoreCase("null")))
			return true;

		return false;
	}

	/**
	 * Compare if two timestamps match 
	 */
	boolean equalTimestamp(String src, String dst)
	{
		if (src.equalsIgnoreCase("null") && dst.equalsIgnoreCase("null"))
			return true;
		else if (src.equalsIgnoreCase("null") || dst.equalsIgnoreCase("null"))
			return false;	
		
		try 
		{
			// For an "Oracle" target only the first 18 characters are compared as text; a shorter
			// value throws and counts as a mismatch.
			if (targetProvider.equalsIgnoreCase("Oracle"))	
			{
				//2010-07-16 00:00:00.0(source) compare with 2010-07-16 00:00:00.000(target)
				if (src.substring(0,18).compareTo(dst.substring(0,18)) == 0)
					return true;
				else
					return false;
			}
			
			Timestamp f1 = Timestamp.valueOf(src);
			Timestamp f2 = Timestamp.valueOf(dst);
						
			if (targetProvider.equalsIgnoreCase("SQLServer")) 
	        {
				//SQLServer datetime rounds milliseconds to .000, .003 or .007
				int[] offset={0,-1,1,0,-1,2,1,0,-1,1}; //offset for last 0,1,2,3,4,5,6,7,8,9   
			    // The source time is shifted by the offset for its last millisecond digit, so .125
			    // becomes .127 and .129 becomes .130, and must then equal the target exactly.
			    long t1 = f1.getTime();
			    int i = (int)(t1%10);
			    t1 = t1+offset[i];
			    if (t1 == f2.getTime())
			    	return true;
				else 
					return false;
	        } 
			
			// Other targets compare the parsed timestamps exactly, including nanoseconds.
			if (f1.compareTo(f2) != 0)
				return false; 
			else
				return true;
		}
		catch (Exception e) 
		{
			log( "equalTimestamp(" + src + ", " + dst + "): " +e );
			return false; 
		}
	}
	
	/**
	 * Turns millis into a nice string. 
	 *
	 * @param millis  ammount of time to convert
	 * @return time in nice format
	 */
	String millisToTime( long millis )
	{
		// Whole seconds only; callers add 500 first to round. Example: 3725000 ms gives "1 hours 2
		// minutes 5 seconds", and zero hours or minutes are left out.
		long seconds = millis / 1000L;
		long minutes = seconds / 60L;
		seconds -= minutes * 60L;
		long hours = minutes / 60L;
		minutes -= hours * 60L;
		StringBuffer time = new StringBuffer();
		if ( hours > 0L )
		{
			time.append( hours ).append( " hours " );
		}
		if ( minutes > 0L )
		{
			time.append( minutes ).append( " minutes " );
		}
		time.append( seconds + " seconds" );
		return ( time.toString( ) );
	}
	
	/**
	 * Log total, free and used memory
	 */
   void showMemoryInfo()
   {
        Runtime rt = Runtime.getRuntime();
        // Adding 500000 before dividing by 1000000 rounds to the nearest million bytes, which is
        // what the MB figures show.
        long tmem = (rt.totalMemory() + 500000L) / 1000000L;
        long fmem = (rt.freeMemory() + 500000L) / 1000000L;
        log("TotalMemory = " + tmem + " MB, freeMemory = " + fmem +
          " MB, usedMemory = " + (tmem - fmem) + " MB");
   }
   
   /**
    * Reads source and target rows in the same unique order and pairs them by position, comparing
    * each column with type-aware rules. Rows that differ are kept as string copies and re-matched
    * in memory by compareMismatchRows, so a different row order can still pass. It returns false
    * only when a query or read throws or the re-match returns false.
    */
   boolean compareTableRows(String tableName) 
   {	
		String srcSQL = "select * from " + tableName;
		String dstSQL = "select * from " + tableName; 
		int matchRows=0;
		int mismatchRows=0;
		ArrayList<String[]> srcDiffRows = new ArrayList<String[]>();
		ArrayList<String[]> dstDiffRows = new ArrayList<String[]>();
	
		log("Compare data using fetchSize=" + fetchSize + "...");
		try 
		{	
			// Without order columns from DbUtilityJDBC the query has no order by, and positional
			// pairing then depends on both sides returning rows in the same order.
			String[] srcSortCols = DbUtilityJDBC.getUniqueOrderByColumns(tableName, sourceProvider);
			if (srcSortCols != null)
			{
				srcSQL += " order by ";
				for (int m=0; m<srcSortCols.length; m++)
					if (srcSortCols[m] != null)
						srcSQL += srcSortCols[m]+",";
				srcSQL = srcSQL.substring(0, srcSQL.length()-1);
			}
			info("comparison srcSQL = " +  srcSQL);
			
			String[] dstSortCols = DbUtilityJDBC.getUniqueOrderByColumns(tableName, targetProvider);
			if (dstSortCols != null)
			{
				dstSQL += " order by ";
				for (int m=0; m<dstSortCols.length; m++)
					if (dstSortCols[m] != null)
						dstSQL += dstSortCols[m]+",";
				dstSQL = dstSQL.substring(0, dstSQL.length()-1);
			} 
			info("comparison dstSQL = " +  dstSQL);
			
			long ta = System.currentTimeMillis();
			Statement srcStm = srcCon.createStatement();
			Statement dstStm = dstCon.createStatement();
            srcStm.setFetchSize(fetchSize);
            dstStm.setFetchSize(fetchSize);
            
            showMemoryInfo(); 

			ResultSet rs1 = srcStm.executeQuery(srcSQL);
			ResultSet rs2 = dstStm.executeQuery( dstSQL );
			
            showMemoryInfo(); 
            
            // Values are held as text; a SQL NULL becomes "null" through concatenation.
            String[] srcData = new String[srcClass.length];
            String[] dstData = new String[dstClass.length];
            ColData[] srcCols = new ColData[srcClass.length];
            int count = 0;
			// The loop runs once per source row and advances the target cursor in step.
			while (rs1.next())
			{
				for (int m=1; m<srcClass.length; m++)
					{ 
						srcCols[m] = getColumnData(rs1, m, srcClass[m], true);
						srcData[m] = ""+srcCols[m].dataString;
					}

				boolean exactMatch = false;
				// When the target has no row left, the source row is counted as a mismatch.
				if (rs2.next())
				{
					int notmatch=0;
					String sDiff="";
					for (int m=1; m<srcClass.length; m++)
						{
							ColData col = getColumnData(rs2, m, dstClass[m], true);
							dstData[m] = "" + col.dataString;
							
							if ( srcData[m].equals(dstData[m]) )
							{
								continue;
							}
							// An empty string on one side and null on the other count as equal.
							if ( (srcData[m].equals("") && dstData[m].equalsIgnoreCase("null"))
									|| (dstData[m].equals("") && srcData[m].equalsIgnoreCase("null")))
							{
								continue;
							}
																								
							if (srcClass[m].endsWith("Timestamp") || srcClass[m].indexOf("Date") != -1 )
							{
								if (!equalTimestamp(srcData[m], dstData[m]))
								{
									notmatch++;
									sDiff = "    Diff in column (timestamp) " + srcColumn[m] + ": src = " +
											srcData[m] + ",  dst = " + dstData[m] + "."; 
								}
							}
							else if (srcClass[m].endsWith("Float"))
							{
								if (!equalFloat(srcData[m], dstData[m]))
								{
									notmatch++;									
									sDiff = "    Diff in column (float) " + srcColumn[m] + ": src = " + 
										srcData[m]  + ",  dst = " + dstData[m] + "."; 
								}
							}
							else if (srcClass[m].endsWith("BigDecimal"))
							{
								if (!equalBigDecimal(srcData[m], dstData[m]))
								{
									notmatch++;									
									sDiff = "    Diff in column (bigDecimal) " + srcColumn[m] + ": src = " + 
										srcData[m]  + ",  dst = " + dstData[m] + "."; 
								}
							}
							else if (srcClass[m].endsWith("Double"))
							{
								if (!equalDouble(srcData[m], dstData[m]))
								{
									notmatch++;									
									sDiff = "    Diff in column (double)" + srcColumn[m] + ": src = " + 
										srcData[m] + ",  dst = " + dstData[m] + "."; 
								}
							}
							else if (srcClass[m].endsWith("SQLXML"))
							{
								if (!equalXML(srcData[m], dstData[m])) 
								{
									notmatch++;
									sDiff = "    Diff in column (XML)" + srcColumn[m] + ": src = " + 
											srcData[m] + ",  dst = " + dstData[m] + "."; 
								}
							}							
							else if (srcClass[m].endsWith("byte[]") || srcClass[m].endsWith("B[") 
									 || srcClass[m].endsWith("Blob") || srcClass[m].endsWith("BLOB"))
							{
								debug("Diff in column (Bytes)");
								if (!Arrays.equals(col.dataBytes, srcCols[m].dataBytes) )
								{
									notmatch++;									
									sDiff = "    Diff in column (Bytes).";
									debug("Diff in column (Bytes): src length=" + (srcCols[m].dataBytes == null ? "null" : "" + srcCols[m].dataBytes.length) + "dst length=" + (col.dataBytes == null ? "null" : "" + col.dataBytes.length));
								}
							}	
							else if ( !srcData[m].equals(dstData[m]) ) 
							{
								notmatch++;									
								sDiff = "    Diff in column " + srcColumn[m] + ": src = " + 
										srcData[m] + ",  dst = " + dstData[m] + "."; 
							}
						}
						
					// The difference line is logged only when exactly one column differs; rows
					// with more differences go to the mismatch list without it.
					if (notmatch==0)
						exactMatch = true;  
					else if (notmatch==1) 
						{
							info(sDiff);
						}
				} 
				
				if (!exactMatch)
				{
					mismatchRows++;
					// Copies are stored because srcData and dstData are reused for every row.
					String[] srcDiffData = new String[srcData.length];
					String[] dstDiffData = new String[dstData.length];
					for (int m=1; m < srcData.length; m++) 
						srcDiffData[m] = srcData[m];
					for (int m=1; m < dstData.length; m++) 
						dstDiffData[m] = dstData[m];
					srcDiffRows.add(srcDiffData) ;
					dstDiffRows.add(dstDiffData);
				}
				else
				{
					matchRows++;
					// Prints a dot every 10000 matched rows, and another every 2000 source rows
					// below.
					if ((matchRows/10000) * 10000 == matchRows)
					{
						System.out.print(".");
						if (logOut != null)
							logOut.print( "." );
					}
				}
				count++;
				if (count%2000 == 0)
				{
					System.out.print(".");
					if (logOut != null)
						logOut.print( "." );
				}
			}
			log("");
			showMemoryInfo(); 
			
			rs1.close(); rs2.close();
			srcStm.close(); dstStm.close();
		    long tb = System.currentTimeMillis();
			
		    log("");
		    log(tableName + " compared in " + millisToTime(tb-ta + 500) + 
					" with " + matchRows + " match rows and " + 
					mismatchRows + " mismatch rows.");
		}
		catch (Exception etr) 
		{
			err("Compare "+ tableName + " rows: ", etr);
			log("#########################################################################");
        	dbcopyStatus = "Failed at compare rows for table " + tableName + ": " + etr;
			return false;
		}	
		// Mismatched rows are retried in memory before the table is judged, and that step sets the
		// failure status.
		if (mismatchRows>0)
		{
			log("Further compare " + tableName + " " + mismatchRows + " mismatch rows in memory for different row-order of source and target:");
			if (!compareMismatchRows(tableName, mismatchRows, srcDiffRows, dstDiffRows))
				return false;
		}
		return true;
	}
    
    /**
     * For each saved source row, searches the saved target rows not yet claimed and claims the
     * first whose columns all match under the same rules as compareTableRows; the found array
     * keeps any target row from matching more than one source row. The search is quadratic in the
     * number of mismatched rows. An unmatched source row sets a failed status and is logged, but
     * the method goes on and always returns true.
     */
    boolean compareMismatchRows(String tableName, int mismatchRows, ArrayList<String[]> srcDiffRows,
    		ArrayList<String[]> dstDiffRows) {
    	boolean isNextID_table = tableName.equalsIgnoreCase("NextID_table");
    	int x=0;
    	int dstDiffSize = dstDiffRows.size();
    	boolean[] found = new boolean[dstDiffSize];
		for (int i=0; i<dstDiffSize; i++) {
			found[i] = false;
		}
    	Iterator itr = srcDiffRows.iterator(); 
        while ( itr.hasNext() )
        {	
        	String[] srcDiff = (String[]) itr.next();
		
			boolean foundRow = false;
			for (int y=0; y<dstDiffSize; y++)
			{
				if (found[y])
					continue;
				String[] dstDiff = dstDiffRows.get(y);
	
				boolean allColsMatch = true; 
				for (int m=1; m< srcClass.length; m++)
				{		
					// For NextID_table, a leading minus on column 2 of the 'db version' row is
					// dropped, undoing the negation copyTableData applied, so -42 is compared as
					// 42.
					if (isNextID_table && m == 2 && dstDiff[1].equalsIgnoreCase("db version") 
								&& dstDiff[m] != null && dstDiff[m].startsWith("-"))
					{
						dstDiff[m] = dstDiff[m].substring(1);
						info("    change target 'db version' -" + dstDiff[m] + " to " + dstDiff[m] + " then compare");
					}		
					// a null value on either side is not compared
					if (srcDiff[m] == null)
					{
						if (dstDiff[m] != null && !dstDiff[m].equals("") && dstDiff[m].equalsIgnoreCase("null")) {}
						continue;
					}
					else if (dstDiff[m] == null)
					{
						if (srcDiff[m] != null && !srcDiff[m].equals("") && srcDiff[m].equalsIgnoreCase("null")) {}
						continue;
					}
					if (srcDiff[m].equals(dstDiff[m]) )
					{
						continue;
					}
					if (srcDiff[m].equals("") && dstDiff[m].equalsIgnoreCase("null"))
					{ 
						continue; 
					}
					if (dstDiff[m].equals("") && srcDiff[m].equalsIgnoreCase("null"))
					{ 
						continue; 
					}
					
					if ( srcClass[m].endsWith("Timestamp") || srcClass[m].indexOf("Date") != -1 ) 
					{
						if (!equalTimestamp(srcDiff[m], dstDiff[m]))
						{
							allColsMatch = false;
						}
					}
					else if (srcClass[m].endsWith("Float"))
					{
						if (!equalFloat(srcDiff[m], dstDiff[m]))
						{
							allColsMatch = false;
						}
					}
					else if (srcClass[m].endsWith("Double"))
					{
						if (!equalDouble(srcDiff[m], dstDiff[m]))
						{
							allColsMatch = false;
						}
					}	
					else if (srcClass[m].endsWith("BigDecimal"))
					{
						if (!equalBigDecimal(srcDiff[m], dstDiff[m]))
						{
							allColsMatch = false;
						}
					}		
					else if (srcClass[m].endsWith("SQLXML"))
					{
						if (!equalXML(srcDiff[m], dstDiff[m]))
						{
							allColsMatch = false;
						}
					}							
					else
					{
						// For other column types, text that still differs at this point makes the
						// row unmatched.
						allColsMatch = false;
					}		
				}
				
				if (allColsMatch)
				{
					foundRow = true;
					mismatchRows--;
					//deduct matched rows from mis-matached rows
					found[y] = true; 					
					info("    source row "+x+ " matched target row " + y);
					break;
				}
			}//end of for y
			    	
			if (!foundRow) {
				dbcopyStatus = "Failed at compare table " + tableName;
				err("Cannot find match target row for below source row:");
				for (int m=1; m< srcClass.length; m++)
				{
					if ( srcDiff[m] != null && !srcDiff[m].equalsIgnoreCase("null") )
						log("    " + srcColumn[m] + " = " + srcDiff[m]);
				} 
			}
			x++;
		}//end of while
        
        // mismatchRows now counts only the source rows left without a partner.
        log("Completed comparison in memory with " + mismatchRows + " unmatched rows left.");
        return true;
    }

   
	/**
	 * Prints usage and exits with code 1, so a caller never continues after it.
	 */
	static void usage()
	{
		System.out.println( "\nUsage: dbcopy [options] input_property_file_name");
		System.out.println( "\nOptions:");
		System.out.println( "\t-h      Print out the usage information for the command." );
		System.out.println( "\nExample:");
		System.out.println( "\tdbcopy c:\\acme\\docushare\\bin\\input.properties" );
		System.out.println( "\t        dbcopy will read the source and destination database config" );
		System.out.println( "\t        information from input.properties and copy all the DocuShare" );
		System.out.println( "\t        table from source database to detination database.");
		System.out.println( "\nCopyright (C) 20011 Sample Imaging KK. All Rights Reserved.");
		System.out.println( "Copyright (C) 20011 Acme Documents Inc. All Rights Reserved.");
		System.exit( 1 );
	}

	public static void main(String[] args) throws Exception
	{
		// usage exits, so args[0] below is reached only with exactly one argument.
		if (args.length != 1) {
			usage();
		}		
		if (args[0].equalsIgnoreCase("-h"))
			usage();

		// The constructor connects, doCopy does the work, and cleanup reports the status and
		// restores 'db version'.
		DbCopy dbcopy = new DbCopy(args[0]);
		dbcopy.doCopy();
		dbcopy.cleanup(); 
	}
}
