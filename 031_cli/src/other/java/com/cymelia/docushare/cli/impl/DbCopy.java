/*
 * Copies the tables named by DbUtilityJDBC from a source database to a target database over JDBC,
 * then checks the result. main reads a properties file into static settings, opens a log file and
 * constructs DbCopy. The constructor does the work in a fixed order: it counts source rows and
 * works out handle_id chunk bounds for big tables, then creates and fills each target table, then
 * builds indexes, reconnects and calls DbParallelCompare. Connections, statements, row counts,
 * chunk bounds, the status text and the undo list are static and shared by all stages. The
 * per-table column arrays must be refreshed by detectColumnClasses before getColumnData and
 * setColumnData read them. When the constructor returns, main reports the status, restores the 'db
 * version' row and closes both connections.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.db.jdbc.DbUtilityJDBC;
import com.cymelia.docushare.impl.server.encodeUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import sun.misc.UUEncoder;

/**
 * Settings and JDBC objects are static so that main can still read them after the constructor
 * returns. Instance state is only the API helper and the column arrays of the current table.
 */
public class DbCopy {

	/**
	 * Connection settings. Before the constructor runs, main overwrites each of them from the
	 * properties file, using its own defaults.
	 */
	static String sourceProvider = null;
	static String sourceDriver = null;
	static String sourceUrl = null;
	static String sourceDatabase = null;
	static String sourceUser = "sa";
	static String sourcePassword = "";
	static String targetProvider = null;
	static String targetDriver = null;
	static String targetUrl = null;
	static String targetDatabase = null;
	static String targetUser = "sa";
	static String targetPassword = "";
	/**
	 * Trimmed tablespace names, where empty means no clause. createTargetTable uses them only for
	 * Oracle and DB2 targets, and createIndexes uses indexTablespace only for Oracle.
	 */
	static String dataTablespace = "";
	static String indexTablespace = "";
	static String largeTablespace = "";

	/**
	 * main lower-cases this value. Only "copy" gets as far as the constructor, because "compare"
	 * and any other value return first.
	 */
	static String migrationOption = "copy";

	/**
	 * Both connections run with auto-commit off, so each write path must commit explicitly.
	 * resetConnections replaces the two connections and the two statements together.
	 */
	static Connection srcCon = null;
	static Connection dstCon = null;
	static Statement srcStt = null;
	static Statement dstStt = null;
	/**
	 * The insert statement for the table being copied. setColumnData binds into it, so it must be
	 * prepared before any row is bound.
	 */
	static PreparedStatement pstt = null;

	/**
	 * Table names in processing order. tableCopied runs in step with this array, and
	 * DbParallelCompare skips every entry whose flag is false.
	 */
	static String[] tbl = null;
	static boolean[] tableCopied = null; 

	static PrintWriter logOut = null;
	/**
	 * Renders timestamps as text for comparison at one-second precision, so two values that differ
	 * only below a second compare as equal.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static String eol = System.getProperty("line.separator");
	static int count = 0;
	/**
	 * Turns binary column values into text so that the row compare can treat every column as a
	 * string.
	 */
	static UUEncoder uuEncoder = new UUEncoder();

	/**
	 * Class names and labels of the current table's columns, indexed from 1 like JDBC columns.
	 * Slot 0 stays null, so each length is the column count plus one.
	 */
	DbUtilityJDBC api = new DbUtilityJDBC();
	String[] srcClass = null;
	String[] srcColumn = null;
	String[] dstClass = null;
	String[] dstColumn = null;
	/**
	 * Holds CREATE TABLE texts and index statement heads for objects created on the target. main
	 * prints them in creation order when the run did not succeed.
	 */
	static ArrayList undoList = new ArrayList();
	/**
	 * Every failing step overwrites this value with a message that starts with "Failed". main
	 * tests it against the exact text "Successful".
	 */
	static String dbcopyStatus = "Successful"; // if not successful, provide more information
	static boolean hasIndexError = false; // if has index error, provide more information

	/**
	 * Holds next_handle of the 'db version' row, read after NextID_table is copied. It stays 0
	 * when that row is never read, and main then skips the restore.
	 */
	static int dbversion = 0; // to disable target docushare engine during running DbCopy.
	
	// rows that did not match during the sequential compare
	static ArrayList srcDiffRows = null;
	/**
	 * Column text of each row that did not match its positional counterpart in the current chunk.
	 * The two lists grow in step, one entry per unmatched source row.
	 */
	static ArrayList dstDiffRows = null;
	
	// parallel compare 
	static HashMap<String, Integer> tableRows = new HashMap<String, Integer>();
	/**
	 * Rows per compare chunk. A table is split only when its row count is at least this value, and
	 * the tableRowsChunkSize property can override it.
	 */
	static int ChunkSize = 20000000;
	/**
	 * Chunk boundaries for each split table. Element 0 is 0, and element k is the handle_id of the
	 * (k*rper)-th row in ascending handle_id order.
	 */
	static HashMap<String, long[]> tableChunkHandleId = new HashMap<String, long[]>();
	
	
	/**
	 * The single argument names the properties file. No argument, several arguments or "-h" call
	 * usage, which exits the process.
	 */
	public static void main(String args[]) throws Exception {
		
		String inputFile = null;
		if (args.length == 1) {
			if (args[0].equalsIgnoreCase("-h")) {
				DbCopy.usage();
			} else {
				inputFile = args[0];
			}
		} else {
			DbCopy.usage();
		}
		
		try {
			Properties inputProps = new Properties();
			// A missing or unreadable file logs, prints usage and exits with status 1. logOut is
			// not open yet, so this message reaches only the console.
			inputProps.load(new FileInputStream(new File(inputFile)));
			sourceProvider = inputProps.getProperty("sourceProvider", "SQLServer");
			sourceDriver = inputProps.getProperty("sourceDriver", "com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
			sourceUrl = inputProps.getProperty("sourceUrl", null);
			sourceDatabase = inputProps.getProperty("sourceDatabase", null);
			sourceUser = inputProps.getProperty("sourceUser", "sa");
			sourcePassword = inputProps.getProperty("sourcePassword", "");
			targetProvider = inputProps.getProperty("targetProvider", "SQLServer");
			targetDriver = inputProps.getProperty("targetDriver", "com.cymelia.docushare.jdbc.sqlserver.SQLServerDriver");
			targetUrl = inputProps.getProperty("targetUrl", null);
			targetDatabase = inputProps.getProperty("targetDatabase", null);
			targetUser = inputProps.getProperty("targetUser", "sa");
			targetPassword = inputProps.getProperty("targetPassword", "");
			dataTablespace = inputProps.getProperty("dataTablespace", "").trim();
			indexTablespace = inputProps.getProperty("indexTablespace", "").trim();
			largeTablespace = inputProps.getProperty("largeTablespace", "").trim();
			migrationOption = inputProps.getProperty("migrationOption", "copy").toLowerCase();
			try {
				// A non-numeric tableRowsChunkSize is ignored, and the value already held
				// (20000000 unless changed) stays.
				ChunkSize = Integer.parseInt(inputProps.getProperty("tableRowsChunkSize", "20000000").trim());
			} catch(Exception ignore) {}
		} catch (Exception ex) {
			log("load input.properties: " + ex);
			DbCopy.usage();
			System.exit(1);
		}

		try {
			// The log name joins the option, providers and database names, as in
			// copy_SQLServer_a__Oracle_b.log. The writer flushes on each println.
			String dbcopyLog = migrationOption + "_" + sourceProvider + "_" + sourceDatabase +
					"__" + targetProvider + "_" + targetDatabase + ".log";
			logOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(dbcopyLog),"UTF8"), true);
		} catch (Exception ex) {
			// If the log file cannot be opened, logOut stays null and log writes only to the
			// console.
			err("create dbcopy log: " + ex);			
		}
		
		encodeUtility encode = new encodeUtility();
		
        log("DbCopy Tool: $Revision: 50007 $");
		log("source = " + sourceProvider + " " + sourceDatabase);
		log("source url = " + sourceUrl);
		log("source user = " + sourceUser);
		// Only a non-empty password that contains both '!' and ':' goes through decodeThis. Any
		// other password is used as given, and passwords are never logged.
		if (sourcePassword.length() > 0 && sourcePassword.indexOf("!")!=-1 && sourcePassword.indexOf(":")!=-1) {
				 sourcePassword =  encode.decodeThis(sourcePassword);
		}
		log("");
		log("target = " + targetProvider + " " + targetDatabase);
		log("target url = " + targetUrl);
		log("target user = " + targetUser);
		if (targetPassword.length() > 0 && targetPassword.indexOf("!")!=-1 && targetPassword.indexOf(":")!=-1) {
				 targetPassword =  encode.decodeThis(targetPassword);
		}
		log("");
		log("migrationOption = " + migrationOption);
		log("tableRowsChunkSize = " + ChunkSize);
        log("#########################################################################");
        log("");
        
		// Any option other than copy returns here, before a connection is opened, so nothing is
		// written to either database.
		if (!(migrationOption.equals("copy") || migrationOption.equals("compare"))) {
			err("This migrationOption is not valid!");
			return;
		}

		if (migrationOption.equals("compare")) {
			err("Comparison-only migrationOption is not supported for all target databases!");
			return;
		}

		// The constructor runs the whole copy, index and compare pipeline. It returns early on a
		// fatal failure, leaving the reason in dbcopyStatus.
		new DbCopy();
		log("");
		log("#########################################################################");
		log("DbCopy is completed with status: " + dbcopyStatus);
		if (hasIndexError) {
			log("Some indexes depend on optional database features which may not be installed");
		}
		
		// The undo list is shown only when the run failed and at least one object was created.
		if (!dbcopyStatus.equals("Successful") && undoList.size() > 0) {
			log("Please investigate the problem and undo what DbCopy has done:");
			for (int i=0; i<undoList.size(); i++) {
				log((String) undoList.get(i));
			}
		}
		
		// Puts back the value that was stored negated while NextID_table was copied. For example,
		// a stored 5 is held as -5 during the run and set to 5 here. The commit is explicit
		// because auto-commit is off.
		if (dbcopyStatus.equals("Successful") && migrationOption.startsWith("copy") && DbCopy.dbversion > 0) {
			// set NextID_table "db version" to a positive value to re-enable target docushare
			try {
				int stat = dstStt.executeUpdate("update NextID_table set next_handle=" + DbCopy.dbversion + 
						        " where class_name='db version'");
				dstCon.commit();
				debug(""); 
				if (stat == 1) {
					debug("DbCopy tool has restored target NextID_table 'db version' to " + DbCopy.dbversion + " to enable target docushare.");
				}
			} catch (Exception e) {
				log("Restore target NextID_table 'db version' to " + DbCopy.dbversion + " is not successful.");
			}
		}

		log("#########################################################################");
		// If the constructor returned before connecting, these fields are still null, and the
		// resulting exception is caught and ignored.
		try {
			srcStt.close(); srcCon.close();
			dstStt.close(); dstCon.close();
		} catch (Exception ignore) {}
	}

	/**
	 * Prints help and always exits with status 1, so no caller continues past it.
	 */
	static void usage() {

		System.out.println("\nUsage: dbcopy [options] input_property_file_name");
		System.out.println("\nOptions:");
		System.out.println("\t-h      Print out the usage information for the command.");
		System.out.println("\nExample:");
		System.out.println("\tdbcopy c:\\example\\docushare\\bin\\input.properties");
		System.out.println("\t        dbcopy will read the source and destination database config");
		System.out.println("\t        information from input.properties and copy all the DocuShare");
		System.out.println("\t        table from source database to detination database.");
		System.out.println("\nCopyright (C) 2009 Example Imaging Co., Ltd. All Rights Reserved.");
		System.out.println("Copyright (C) 2009 Example Corporation. All Rights Reserved.");
		System.exit(1);
	}

	// return true if the table is created successfully
	boolean createTargetTable(String table) {

		// Builds CREATE TABLE from api.getColumnDefinitions. It needs srcColumn already filled for
		// this table by detectColumnClasses on the source; srcColumn.length - 1 is the source
		// column count.
		String stt = "CREATE TABLE " + table + "(" + eol;
		try {
			String[] dstColDef = api.getColumnDefinitions(table, sourceProvider, srcCon, sourceUser, targetProvider, dstCon);
			// The number of definitions must equal the source column count. On a mismatch both
			// lists are logged comma-separated, with the last ", " trimmed, and the table is not
			// created.
			if (dstColDef.length != (srcColumn.length-1)) {
				err(table + String.format(": api.getColumnDefinitions returns different number of columns %d from source %d", dstColDef.length, (srcColumn.length-1)));
				dbcopyStatus = "Failed at create table " + table + String.format(": api.getColumnDefinitions returns different number of columns %d from source %d", dstColDef.length, (srcColumn.length-1));
				String src = "";
				String dst = "";
				for (int i=1; i<srcColumn.length; i++) {
					src = src + srcColumn[i] + ", ";
				}
				for (int i=0; i<dstColDef.length; i++) {
					dst = dst + dstColDef[i] + ", ";
				}
				log("Source = " + src.substring(0,src.length()-2));
				log("");
				log("Target = " + dst.substring(0,dst.length()-2));
				return false;
			}

			// Definitions are emitted in source column order, each found by a case-insensitive
			// "name " prefix. The trailing space keeps column "id" from matching "id_x INT", while
			// a column "Title" picks "title VARCHAR(...)".
			for (int i=1; i<srcColumn.length; i++) {
				String col = srcColumn[i].toLowerCase() + " ";
				boolean found = false;
				for (int j=0; j<dstColDef.length; j++) {
					if (dstColDef[j].toLowerCase().startsWith(col)) {
						found = true;
						stt += ("    " + dstColDef[j] + "," + eol);
						break;
					}
				}
				if (!found) {
					err(table + ": api.getColumnDefinitions does not return column " + col);
					return false;
				}
			}

			// add table modifier
			String tblModifier = api.getTableModifier(table, targetProvider, null);
			if (tblModifier != null && tblModifier.length() > 0) {
				stt += ("    " + tblModifier + "," + eol);
			}

			// Removes the comma after the last entry, whether a column or the modifier, and closes
			// the column list.
			stt = stt.substring(0, stt.lastIndexOf(',')) + eol + ")";
			
			// Tablespace clauses are added only for Oracle and DB2 targets, and only when
			// dataTablespace is set. For DB2, INDEX IN and LONG IN can follow IN.
			if (dataTablespace.length() > 0) {
				if (targetProvider.equalsIgnoreCase("Oracle")) {
					stt += " TABLESPACE " + dataTablespace;
					log(targetProvider + " uses tablespace: " + stt);
				} else if (targetProvider.equalsIgnoreCase("DB2")) {
					stt += " IN " + dataTablespace;
					if (indexTablespace.length() > 0)
						stt += " INDEX IN " + indexTablespace;
					if (largeTablespace.length() > 0)
						stt += " LONG IN " + largeTablespace;
					log(targetProvider + " uses tablespace: " + stt);
				}
			}

		} catch (Exception e) {
			err(stt + ": " + e);
	        log("#########################################################################");
	        log("");
	        dbcopyStatus = "Failed at create table " + table + ": " + e;
			return false;
		}
		int stat = 0;
		try {
			// The table goes into undoList as soon as CREATE succeeds, so a later failure still
			// lists it for manual cleanup.
			stat = dstStt.executeUpdate(stt);
			log(table + " is successfully created (" + stat + ").");
			undoList.add("CREATE TABLE " + table);

			// apply Constraints for Table 
			try {
				// Each non-empty constraint runs in order. The first failure stops this table and
				// leaves the failing statement in stt for the log.
				String[] cons = api.getTableConstraints(table, targetProvider, null);
				if (cons != null) {
					for(int k=0; k < cons.length; k++) {
						if (cons[k] != null && cons[k].length() > 0) {
							stt = cons[k];
							stat = dstStt.executeUpdate(stt);
							log("Applied target Table Constraints for " + table + " successful.");
						}
					}
				}
			} catch (Exception ex1) {
				err(stt);
				err("Apply Constraints for Table " + table + ": " + ex1);
		        log("#########################################################################");
				dbcopyStatus = "Failed at apply Constraints for Table " + table + ": " + ex1;
				return false;
			}
			
			// The commit is explicit because the connection runs with auto-commit off.
			dstCon.commit();
			return true;
		} catch (Exception e) {
			err(stt + ": " + e);
	        log("#########################################################################");
	        log("");
	        dbcopyStatus = "Failed at create table " + table + ": " + e;
			return false;
		}		
	}


	/**
	 * Fills either the source or the target column arrays from query metadata. It logs and returns
	 * false on any error, but the callers here do not check that result.
	 */
	boolean detectColumnClasses(Statement st, String table, boolean detectSrc) {
		try {
			String query = "select * from " + table;
			// For tables over 10 rows, SQL Server, Oracle and PostgreSQL read at most two rows.
			// Other providers and small tables run an unlimited select, although only the metadata
			// is used.
			if (tableRows.get(table) > 10) { // add limit TOP for speed...
				String srvr = detectSrc? sourceProvider:targetProvider;
				if (srvr.equalsIgnoreCase("SQLServer"))
					query = "select TOP 2 * from " + table;
				else if (srvr.equalsIgnoreCase("Oracle"))
					query = "select * from " + table + " where rownum < 3";
				else if (srvr.equalsIgnoreCase("postgresql"))
					query = "select * from " + table + " LIMIT 2";
			}
			st.setFetchSize(10000);
			ResultSet dd = st.executeQuery(query);
			ResultSetMetaData md = dd.getMetaData();
			// The arrays are sized ncol+1 so that index k matches JDBC column k.
			int ncol = md.getColumnCount();
			if (detectSrc) {
				srcClass = new String[ncol+1];
				srcColumn = new String[ncol+1];
				for (int k = 1; k <= ncol; k++ ) {
					srcClass[k] = md.getColumnClassName(k);
					srcColumn[k] = md.getColumnName(k);
				}
			} else {
				dstClass = new String[ncol+1];
				dstColumn = new String[ncol+1];
				for (int k = 1; k <= ncol; k++ ) {
					dstClass[k] = md.getColumnClassName(k);
					dstColumn[k] = md.getColumnName(k);
				}
			}
			dd.close();
			return true;
		} catch (Exception e) {
			err("detectColumnClasses (" + table + ", isSource=" + detectSrc + "): " + e);
			return false;
		}
	}

	/**
	 * Runs the stages in order: connect, count and chunk, copy each table, create indexes,
	 * reconnect, compare. Each fatal error sets dbcopyStatus and returns, which skips every later
	 * stage.
	 */
	public DbCopy() {
		
		tbl = api.getDocuShareTableNames(sourceProvider);

		try {
			// Auto-commit is turned off on both sides, so each insert and DDL path commits itself.
			srcCon = api.getConnection(sourceProvider, sourceDriver, sourceUrl, sourceDatabase, sourceUser, sourcePassword);
			srcCon.setAutoCommit(false);
			srcStt = srcCon.createStatement();
			dstCon = api.getConnection(targetProvider, targetDriver, targetUrl, targetDatabase, targetUser, targetPassword);
			dstCon.setAutoCommit(false);
			dstStt = dstCon.createStatement();
		} catch (Exception e) {
			err("connect to source and target databases: " + e);
	        dbcopyStatus = "Failed to connect to source and target databases: " + e;
			return;
		}

		// get row count, and check if any table is huge
		log("Source tables row count:");
		long startTime = System.currentTimeMillis();
		// A failed count stops the run. Each table counted gets its entry in tableRows before the
		// copy loop reads it.
		for (int i=0; i<tbl.length; i++) {
			int rows = 0;
			try {
				ResultSet rset = srcStt.executeQuery("select count(*) from " + tbl[i]);
				if (rset.next()) {
					rows = rset.getInt(1);
					log("        " + rows + " rows in table " + tbl[i]);
					tableRows.put(tbl[i], rows);
				}
				rset.close();
			} catch (Exception ex) {
				err("query source table " + tbl[i] + " row count: " + ex);
				dbcopyStatus = "Failed to query source table " + tbl[i] + " row count: " + ex;
				return;
			}
			
			// to compare in parallel, split the table into chunks of rows
			try {
				// chunks = rows/ChunkSize + 1. With 20000000, a table of 45000000 rows gives 3
				// chunks, and one of 19999999 rows gives 1, so it is not split.
				int chunks = (rows / ChunkSize + 1); 
				if (chunks > 1) {
					// Splitting needs handle_id among the table's unique order-by columns, because
					// chunk ranges are expressed as handle_id ranges.
					String[] sortcol = api.getUniqueOrderByColumns(tbl[i], sourceProvider);
					for (int z=0; sortcol != null && z<sortcol.length; z++) {
						if (sortcol[z].equalsIgnoreCase("handle_id")) {
							long[] handId = new long[chunks];
							// rper = rows/chunks, so 45000000/3 = 15000000. handId[1] and
							// handId[2] then take the handle_id of rows 15000000 and 30000000 in
							// ascending order.
							int rper = rows / chunks;
							log("          split it into " + chunks + " chunks with around " + rper + " rows in each chunk:");
							handId[0] = 0;
							int i1 = 1; // index of the next chunk boundary
							ResultSet rset = srcStt.executeQuery("select handle_id from " + tbl[i] +" order by handle_id");
							int ir = 0; // number of row fetched in the result set
							while (rset.next()) {
								if (++ir == rper) {
									handId[i1] = rset.getLong(1);
									log("            chunk partition chunkHandleId[" + i1 + "] = " + handId[i1]);
									ir = 0;
									i1++;
									// The scan stops once all chunks-1 upper bounds are set, and
									// the remaining rows fall into the last chunk.
									if (i1 > handId.length -1) break;
								}
							}
							rset.close();
							tableChunkHandleId.put(tbl[i], handId);
						}
					}
				}
			} catch (Exception ex) {
				err("split table " + tbl[i] + " into chunks: " + ex);
				dbcopyStatus = "Failed to split table " + tbl[i] + " into chunks: " + ex;
				return;
			}
		}
		long endTime = System.currentTimeMillis();
		log("Source tables row count took " + millisToTime(endTime - startTime + 500));
        log("#########################################################################");
        log("");
        
		startTime = System.currentTimeMillis();
		String option = migrationOption;
		boolean getTextAlso = false;
		// Every table starts marked as copied, and only the failure paths clear a flag.
		tableCopied = new boolean[tbl.length];
		for (int i=0; i<tableCopied.length; i++)
			tableCopied[i] = true;

		for (int i=0; i<tbl.length; i++) {
			
			// recreate statements for huge tables
			if (tableRows.get(tbl[i]) > 1000000) { //for huge table
				try {
					srcStt.close(); dstStt.close();
					srcStt = srcCon.createStatement();
					dstStt = dstCon.createStatement();
				} catch (Exception e) {
					err("close and recreate source and target statements: " + e);
			        dbcopyStatus = "Failed to close and recreate source and target statements: " + e;
					return;
				}
			}
		
			long t1 = System.currentTimeMillis();
			int toCopyRows = 0;
			try {
				if (migrationOption.startsWith("copy")) {
					// Source metadata must be read first, because createTargetTable and the copy
					// loop read srcColumn and srcClass.
					detectColumnClasses(srcStt, tbl[i], true);
					if (!migrationOption.startsWith("copy"))
						continue;
	
					// A table that cannot be created ends the whole run, and the tables after it
					// are never processed.
					if (!createTargetTable(tbl[i])) {
						tableCopied[i] = false;
						return;
					}
					try {
						// Target metadata comes from the newly created empty table. The size check
						// compares whole array lengths, that is, each column count plus one.
						detectColumnClasses(dstStt, tbl[i], false);
						int ndstColumn = dstColumn.length;
						if ( srcColumn.length != ndstColumn ) {
							err(tbl[i] + " columns are different: source = " + (srcColumn.length-1) + ", target = " + (ndstColumn-1));
							for (int j=1; j<srcColumn.length; j++) {
								boolean found = false;
								for (int k=1; k<dstColumn.length; k++) {
									if ( srcColumn[j].equals(dstColumn[k]) ) {
										found = true;
										break;
									}
								}
								if (!found) err(srcColumn[j] + " is missing in target table!");
							}
							dbcopyStatus = "Failed at copy table " + tbl[i] + ": number of source columns and target columns mismatch";
							return;
						}
	
						// Equal counts but different names at the same position are only logged.
						// Copying continues and binds values by position.
						for (int j=1; j<srcColumn.length; j++) {
							if (!srcColumn[j].equalsIgnoreCase(dstColumn[j])) {
								err(j + ": source " + srcColumn[j] + " is different from target " + dstColumn[j]);
							}
						}
	
						try {
							// after createTargetTable and before any copy the data, execute preProcessSQL
							String[] fSQL = api.getPreProcessSQL(tbl[i], dstCon, targetProvider);
							if (fSQL != null) {
								for (int k=0; k<fSQL.length; k++) {
									dstStt.execute(fSQL[k]);
									log("PreProcessSQL executed successful.");
								}
							}
						} catch (Exception ex) {
							err("PreProcessSQL: " + ex);
							dbcopyStatus = "Failed at PreProcessSQL for " + tbl[i];
							return;
						}
	
						// Builds the insert from target column names in target order. Three
						// columns a, b, c give "insert into T(a,b,c) values(?,?,?)".
						String stt = "insert into " + tbl[i] + "(";
						String vStr = "";
						for (int j=1; j<dstColumn.length; j++) {
							String colName = dstColumn[j];
							stt += (colName +",");
							vStr += "?,";
						}
						stt = stt.substring(0,stt.length()-1) + ") values(" + vStr.substring(0, vStr.length()-1) + ")";					
	
						log("Copying rows for " + tbl[i] + ". Please wait ...");
						pstt = dstCon.prepareStatement(stt);
						toCopyRows = 0;
					} catch (Exception e) {
						err("detect target metadata: " + e);
						dbcopyStatus = "Failed at copy table " + tbl[i] + ": source columns and target columns mismatch";
						return;
					}
					try {	
						String stt = "select * from " + tbl[i];
						// order the source rows by the table's unique columns
						String[] sortcol = api.getUniqueOrderByColumns(tbl[i], sourceProvider);
						if (sortcol != null) {
							stt = stt + " order by ";
							for (int si=0; si< sortcol.length; si++) {
								if (sortcol[si] != null) stt += (sortcol[si]+",");
							}
							stt = stt.substring(0, stt.length()-1);
						}
						
						info("copying srcSQL = "+ stt);
						ResultSet rset = srcStt.executeQuery(stt);
						while (rset.next()) {
							toCopyRows++;
							
							// Each column is read by its source class and bound by the target
							// class at the same position, carried as text, a timestamp or bytes in
							// ColData.
							for (int i2=1; i2<srcClass.length; i2++) {
								ColData col = getColumnData(rset, i2, srcClass[i2], getTextAlso);
								if (!setColumnData(i2, dstClass[i2], col))
									throw new Exception("cannot set column " + dstColumn[i2] + " of row " + toCopyRows);
							}
							pstt.execute();
							// Each row is executed and committed on its own. A binding failure
							// throws after earlier rows are already committed.
							dstCon.commit();
							// Prints a dot every 1000 rows. Integer division makes
							// toCopyRows/1000*1000 equal toCopyRows only for multiples of 1000.
							if (toCopyRows/1000*1000 == toCopyRows) {
								System.out.print(".");
								if (logOut != null) logOut.print(".");
							}
						}
						
						log("");
						showMemoryInfo();
						
						rset.close();
					} catch (Exception e) {
						err("copy table " + tbl[i] + ": " + e);
						dbcopyStatus = "Failed at copy table " + tbl[i] + ": " + e;
						return;
					}
					
					// for migration, disable target docushare engine
					try {
						// After NextID_table is copied, its 'db version' value is saved and stored
						// negated on the target. main restores the positive value only after a
						// successful run. Errors in this step are ignored.
						if (tbl[i].toLowerCase().equals("nextid_table")) {
							ResultSet rsdb = dstStt.executeQuery("select next_handle from NextID_table where class_name='db version'");
							if (rsdb.next()) {
								DbCopy.dbversion = rsdb.getInt(1);
							}
							rsdb.close();
							int stat = dstStt.executeUpdate("update NextID_table set next_handle=" + -DbCopy.dbversion + 
							        " where class_name='db version'");
							debug("");
							if (stat > 0) {
								debug("DbCopy tool has set target NextID_table 'db version' to " + (-DbCopy.dbversion) + " to disable target docushare.");
							}
						}
					} catch (Exception ignore) {}
					
					try {
						// after copy the data and before any index, execute postProcessSQL
						String[] fSQL = api.getPostProcessSQL(tbl[i], dstCon, targetProvider);
						if (fSQL != null) {
							for (int k=0; k<fSQL.length; k++) {
								dstStt.execute(fSQL[k]);
								log("PostProcessSQL executed successful.");
							}
						}
					} catch (Exception ex) {
						err("PostProcessSQL: " + ex);
						dbcopyStatus = "Failed at PostProcessSQL for " + tbl[i];
						return;
					}
				} 
				// compare table rows
				try {	
					// Only logs the source and target counts. A difference between them does not
					// change dbcopyStatus.
					Integer srcRows = tableRows.get(tbl[i]);
					int dstRows = 0;	
					ResultSet rsdst = dstStt.executeQuery("select count(*) from " + tbl[i]);
					if (rsdst.next()) {
						dstRows = rsdst.getInt(1);
					}
					rsdst.close();
					log("After copy, table " + tbl[i] + " row count: source = " + srcRows + ", target = " +  dstRows);
				} catch (Exception e) {
					err("Table " + tbl[i] + " compare row count: " + e);
					dbcopyStatus = "Failed to compare source and target row count for table " + tbl[i] + ": " + e;
					return;
				}
			} catch (Exception e) {
				err("copy table " + tbl[i] + "failed: " + e + "\n");
				tableCopied[i] = false; // even copy failed
				dbcopyStatus = "Failed at copy table " + tbl[i] + ": " + e;
				return;
			}
			long t2 = System.currentTimeMillis();
			// Timing is logged for each table because the option can only be "copy" at this point.
			if (!option.equals("compare")) {
				log(option + " " + tbl[i] + " data took " + millisToTime(t2-t1+500));
		        log("#########################################################################");
		        log("");
			}
		}
		endTime = System.currentTimeMillis();
		if (!option.equals("compare")) {
	        log("");
	        log("#########################################################################");
			log("#### It took " + millisToTime(endTime - startTime) + " to " + option + " " + tbl.length + " tables.");
	        log("#########################################################################");
		}
		
		showMemoryInfo();
		
		// Indexes are built only after all data is loaded. Their failures raise warnings and do
		// not change dbcopyStatus.
		createIndexes();
		try {
			dstCon.commit();
		} catch (Exception e) {
			warn("commit after createIndexes: " + e);
		}
		
		// after copy, reset connections before compare
		if (!resetConnections())
			return;
		
		showMemoryInfo();
		
		DbParallelCompare();
	}
	
	/**
	 * Closes both statements and connections while ignoring errors, clears the connection fields
	 * and asks for GC. It then reopens both sides with auto-commit off, and returns false with
	 * dbcopyStatus set if that fails.
	 */
	boolean resetConnections() {
		log("############################# resetConnections ##########################");
		try {
			srcStt.close(); dstStt.close();
		} catch (Exception e) {}
		try {
			srcCon.close(); dstCon.close(); srcCon = dstCon = null;
			Runtime.getRuntime().gc();
		} catch (Exception e) {}
		try {
			srcCon = api.getConnection(sourceProvider, sourceDriver, sourceUrl, sourceDatabase, sourceUser, sourcePassword);
			srcCon.setAutoCommit(false);
			srcStt = srcCon.createStatement();
			dstCon = api.getConnection(targetProvider, targetDriver, targetUrl, targetDatabase, targetUser, targetPassword);
			dstCon.setAutoCommit(false);
			dstStt = dstCon.createStatement();
		} catch (Exception e) {
			err("connect to source and target databases: " + e);
	        dbcopyStatus = "Failed to connect to source and target databases: " + e;
			return false;
		}
		return true;
	}

	/**
	 * The copy loop passes false here, so only the typed value is fetched and no comparison text
	 * is built.
	 */
	ColData getColumnData(ResultSet row, int i, String clsName, boolean getTextAlso) {
		return getColumnData(row, i, clsName, getTextAlso, getTextAlso);
	}

	/**
	 * Chooses by class-name suffix which ColData field to fill. Strings, integers, booleans, clobs
	 * and unknown types become text, timestamps and dates a Timestamp, and binary data and blobs
	 * bytes. With getTextAlso, timestamps and bytes also get text. Errors are logged, and the
	 * partly filled ColData is still returned.
	 */
	ColData getColumnData(ResultSet row, int i, String clsName, boolean getTextAlso, boolean getTextOfAll) {
		ColData col = new ColData();
		try {
			if (clsName.endsWith("String")) {
				col.dataString = row.getString(i);			
			} else if (clsName.endsWith("Integer")) {
				// Integers travel as text so that a SQL NULL stays null instead of becoming 0.
				col.dataString = row.getString(i);
			} else if (clsName.endsWith("Boolean")) {
				// Booleans are carried as "1", "0" or null; setColumnData also accepts "t" as true.
				col.dataString = row.getBoolean(i)? "1" : "0";
				// wasNull is checked after getBoolean because getBoolean returns false for SQL
				// NULL.
				if (row.wasNull()) col.dataString = null;
			} else if (clsName.endsWith("Timestamp") || clsName.indexOf("Date") != -1) {
		       col.dataTimestamp = row.getTimestamp(i);
			   if (getTextAlso) {
				   if (col.dataTimestamp != null)
					   col.dataString = sdf.format(col.dataTimestamp);
				   else
					   col.dataString = "" + col.dataTimestamp;
			   }
			} else if (clsName.endsWith("byte[]") || clsName.equals("[B")) {
				// "[B" is the JVM name of the byte[] class.
				col.dataBytes = row.getBytes(i);
				if (getTextAlso) {
					col.dataString = DbCopy.uuEncoder.encodeBuffer(col.dataBytes);
				}
			} else if (clsName.equals("java.sql.Blob") || clsName.equals("oracle.sql.BLOB") ) {
				Blob blob = row.getBlob(i);
				// The whole blob is read into memory. Blob positions start at 1, and the length is
				// cast to int.
				col.dataBytes = blob.getBytes(1, (int)blob.length());
				if (getTextAlso)
					col.dataString = DbCopy.uuEncoder.encodeBuffer(col.dataBytes);
			} else if (clsName.equals("java.sql.Clob") || clsName.equals("oracle.sql.CLOB")) {
				col.dataString = row.getString(i);
			} else {
				col.dataString = row.getString(i);
			}	
		} catch (Exception e) {
			err("getColumnData: " + i + ", " + clsName + ": " + e);
		}
		return col;
	}


	/**
	 * Binding follows the target's column class and parses the text produced by getColumnData; a
	 * parse failure is logged and reported through the return value, which stops the copy loop.
	 */
	boolean setColumnData(int i, String clsName, ColData col) {
		try {
			if (clsName.endsWith("String")) {
				pstt.setString(i, col.dataString);			
			} else if (clsName.endsWith("Integer")) {
				// Null text becomes a typed SQL NULL. Otherwise the text is parsed, so "42" binds
				// as 42, while "abc" throws and the method returns false.
				if (col.dataString == null)
					pstt.setNull(i, java.sql.Types.INTEGER); //java.sql.Types.INTEGER=4
				else pstt.setInt(i, Integer.parseInt(col.dataString));
			} else if (clsName.endsWith("Long")) {
				if (col.dataString == null)
					pstt.setNull(i, java.sql.Types.BIGINT); //java.sql.Types.BIGINT=-5
				else
					pstt.setLong(i, Long.parseLong(col.dataString));
			} else if (clsName.endsWith("Float")) {
				if (col.dataString == null)
					pstt.setNull(i, java.sql.Types.FLOAT);
				else
					pstt.setFloat(i, Float.parseFloat(col.dataString));
			} else if (clsName.endsWith("Double")) {
				if (col.dataString == null)
					pstt.setNull(i, java.sql.Types.DOUBLE); 
				else
					pstt.setDouble(i, Double.parseDouble(col.dataString));
			} else if (clsName.endsWith("BigDecimal")) {
				// When the text is null, the BigDecimal is left null and passed to setBigDecimal.
				BigDecimal bd = null;
				if (col.dataString != null)
					bd = new BigDecimal(col.dataString);
				pstt.setBigDecimal(i, bd);
			} else if (clsName.endsWith("Boolean")) {
				// Non-null text "1" or "t" binds true, and any other non-null text, including "0",
				// binds false.
				if (col.dataString == null)
					pstt.setNull(i, java.sql.Types.BOOLEAN);
				else
					pstt.setBoolean(i, ("1".equals(col.dataString) || "t".equals(col.dataString)));
			} else if (clsName.endsWith("Timestamp") || clsName.indexOf("Date") != -1) {
				pstt.setTimestamp(i, col.dataTimestamp);
			} else if (clsName.endsWith("byte[]") || clsName.equals("[B") ) {
				pstt.setBytes(i, col.dataBytes);			
			} else if (clsName.equals("java.sql.Blob") || clsName.equals("oracle.sql.BLOB") ) {
				if (col.dataBytes == null)
					pstt.setNull(i, java.sql.Types.BLOB);
				else
					pstt.setBytes(i, col.dataBytes);			
			} else if (clsName.equals("java.sql.Clob") || clsName.equals("oracle.sql.CLOB")) {
				if (col.dataString == null)
					pstt.setNull(i, java.sql.Types.CLOB);
				else 
					pstt.setString(i, col.dataString);
			} else {
				// An unrecognised class is logged, and its text is bound as a string.
				log("setColumnData does not handled: clsName= " + clsName + ", col.dataString = " + col.dataString);
				pstt.setString(i, col.dataString);
			}
		} catch (Exception e) {
			err("setColumnData (" + i + ", " + clsName + ", " + col.dataString + "): " + e);
			return false;
		}
		return true;
	}


	/**
	 * Carries one value from getColumnData to setColumnData. Only the field that fits the column
	 * class is set, and the others stay null.
	 */
	class ColData {
		String      dataString = null;
		Timestamp   dataTimestamp = null;
		byte[]      dataBytes = null;
	}


	/**
	 * Writes to stdout and also to the log file once it is open.
	 */
	static void log(String s) {
		System.out.println(s);
		if (logOut != null) logOut.println(s);
	}


	static void err(String s) {
	   String prefix = "#Error# " ;
	   log(prefix + s);
	}
	static void warn(String s) {
	   String prefix = "#Warning# " ;
	   log(prefix + s);
	}
	static void info(String s) {
	   String prefix = "#Info# " ;
	   log(prefix + s);
	}
	static void debug(String s) { // debug output is disabled
		return;
	}


	/**
	 * Removes "(0)" from the first case-insensitive NUMBER(0). It keeps idx+6 characters, ending
	 * at "NUMBER", and resumes after idx+9, so "x NUMBER(0) NOT NULL" becomes "x NUMBER NOT NULL".
	 */
	String NUM0ToNUM(String indexSttWithNUM0) {
		int idx = indexSttWithNUM0.toUpperCase().indexOf("NUMBER(0)");
		if (idx != -1) {
			return indexSttWithNUM0.substring(0,idx+6) + indexSttWithNUM0.substring(idx+9);
		}
		return indexSttWithNUM0;
	}

	/**
	 * Compares with Float.equals after parsing, so "1.0" equals "1" and NaN equals NaN, but 0.0
	 * differs from -0.0. Text that cannot be parsed, such as "null", is logged and gives false.
	 */
	boolean equalFloat(String s1, String s2) {
		try {
			Float x1 = new Float(s1);
			Float x2 = new Float(s2);
			return x1.equals(x2);
		} catch (Exception e) {
			log("equalFloat(" + s1 + ", " + s2 + "): " + e);
			return false;
		}
	}

	/**
	 * Applies the same rules as equalFloat at double precision.
	 */
	boolean equalDouble(String s1, String s2) {
		try {
			Double x1 = new Double(s1);
			Double x2 = new Double(s2);
			return x1.equals(x2);
		} catch (Exception e) {
			log("equalDouble(" + s1 + ", " + s2 + "): " + e);
			return false;
		}
	}

	/**
	 * Truncates to whole seconds and leaves out zero hours and minutes; callers add 500 to round.
	 * 3725400 ms gives 3725 s, which prints as "1 hours 2 minutes 5 seconds".
	 */
	String millisToTime(long millis) {
		long seconds = millis/1000;
		long minutes = seconds/60;
		seconds = seconds - minutes*60;
		long hours = minutes/60;
		minutes = minutes - hours*60;		
		String time = seconds + " seconds";
		if (minutes > 0) time = minutes + " minutes " + time;
		if (hours > 0) time = hours + " hours " + time;
		return time;
	}

	/**
	 * Rounds to the nearest decimal megabyte by adding 500000 before dividing by 1000000. "used"
	 * is taken from the rounded values.
	 */
	void showMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		total = (total + 500000)/1000000;
		long free = rt.freeMemory();
		free = (free + 500000)/1000000;
		long used = total - free;
		log("TotalMemory = " + total + " MB, freeMemory = " + free + " MB, usedMemory = " + used + " MB");		
	}


	/**
	 * Compares column definitions, then rows, for each table marked as copied, chunk by chunk when
	 * chunk bounds exist. Failures set dbcopyStatus, but the loop goes on to the next table,
	 * unlike the copy loop.
	 */
	void DbParallelCompare() {
		long totalStart = System.currentTimeMillis();
		log("");
		log("############ Compare Source DB with Target DB ############");
		for (int i=0; i<tbl.length; i++) {

			// recreate statements for huge tables
			if (tableRows.get(tbl[i]) > 1000000) { //for huge table
				try {
					srcStt.close(); dstStt.close();
					srcStt = srcCon.createStatement();
					dstStt = dstCon.createStatement();
				} catch (Exception e) {
					err("close and recreate source and target statements: " + e);
			        dbcopyStatus = "Failed to close and recreate source and target statements: " + e;
					return;
				}
			}
			showMemoryInfo();
			
			int nDiffRows = 0;
			if (!tableCopied[i]) {
				log("skip not copied table " + tbl[i] + ".\n");
		        log("#########################################################################");
			} else {
				long t1 = System.currentTimeMillis();
				String currTbl = tbl[i];
				
				// compare schema
				try {
					String err = null;
					// Source definitions are requested in target-provider form, the same call
					// createTargetTable uses, so equal strings mean the target matches what would
					// be created. Only the last differing column is reported.
					String[] srcColdef = api.getColumnDefinitions(currTbl, sourceProvider, srcCon, sourceUser, targetProvider, dstCon);
					String[] dstColdef = api.getColumnDefinitions(currTbl, targetProvider, dstCon, targetUser, targetProvider, dstCon);
					int dstNumColumn = dstColdef.length;
					if (srcColdef.length != dstNumColumn ) {
						err = "Compare " + currTbl + " schema: different column numbers, Source = " + srcColdef.length + ", Target = " + dstNumColumn;
					} else {
						for (int j=0; j< srcColdef.length; j++) { //loop thru column definitions
							if ( !srcColdef[j].equalsIgnoreCase(dstColdef[j]) ) {
								err = "Compare " + currTbl + " schema: different column definition, Source = " +
								          srcColdef[j] + ", Target = " + dstColdef[j];
							}
						}
					}
					if (err != null) {
						err(err);
						log("#########################################################################");
						dbcopyStatus = "Failed at compare schema for table " + currTbl + ": " + err;
					} else {
						log(currTbl + " schema comparison is successful.");
					}
				} catch (Exception e) {
					err("Compare " + currTbl + " schema: " + e);
					log("#########################################################################");
					dbcopyStatus = "Failed at compare schema for table " + currTbl + ": " + e;
				}

				try {	
					// Refreshes both column arrays for this table, because getColumnData and the
					// mismatch report read them.
					detectColumnClasses(srcStt, tbl[i], true);
					detectColumnClasses(dstStt, tbl[i], false);
					log("compare " + tbl[i] + " table rows ...");
					String srcSql = "select * from " + currTbl;
					String dstSql = "select * from " + currTbl;

					String[] srcsort = api.getUniqueOrderByColumns(tbl[i], sourceProvider);			
					if (srcsort != null) {
						srcSql += " order by ";
						for (int si=0; si< srcsort.length; si++) {
							if (srcsort[si] != null) srcSql += (srcsort[si]+",");
						}
						srcSql = srcSql.substring(0, srcSql.length()-1);
					}
					info("comparison srcSQL = "+ srcSql);
					
					String[] dstsort = api.getUniqueOrderByColumns(tbl[i], targetProvider);
					if (dstsort != null) {
						dstSql += " order by ";
						for (int si=0; si< dstsort.length; si++) {
							if (dstsort[si] != null) dstSql += (dstsort[si]+",");
						}
						dstSql = dstSql.substring(0, dstSql.length()-1);
					}
					info("comparison dstSQL = "+ dstSql);
					
					// For bounds {0, 100, 200}, the chunks are handle_id<101, then handle_id>100
					// and handle_id<201, then handle_id>200. Each bound is the last row of the
					// chunk before it.
					long[] chunkHandId = tableChunkHandleId.get(tbl[i]);
					if (chunkHandId != null && chunkHandId.length > 0) {
						
						int nChunk = chunkHandId.length; 
						for (int j=0; j<chunkHandId.length; j++) {
							String chunk;
							if (j==0)
								chunk = " where handle_id<" + (chunkHandId[j+1] + 1);
							else if (j==chunkHandId.length-1)
								chunk = " where handle_id>" + (chunkHandId[j]);
							else
								chunk = " where handle_id>" + chunkHandId[j] + " and handle_id<" + (chunkHandId[j+1] + 1);
							log("Chunk " + (j+1) + " range: " + chunk.substring(7));
							String sc = srcSql + chunk;
							// The where clause is spliced in before " order by" so that each chunk
							// keeps the same ordering.
							int srcPos = srcSql.indexOf(" order by");
							if (srcPos > -1) 
								sc = srcSql.substring(0, srcPos) + chunk + srcSql.substring(srcPos);
							String dc = dstSql + chunk;
							int dstPos = dstSql.indexOf(" order by");
							if (dstPos > -1) 
								dc = dstSql.substring(0, dstPos) + chunk + dstSql.substring(dstPos);
							compareTableByChunkOfRows(tbl[i], sc, dc);
						}
					} else {
						compareTableByChunkOfRows(tbl[i], srcSql, dstSql);
					}
				} catch (Exception ex) {
					err("Compare " + currTbl + " rows: " + ex);
					log("#########################################################################");
					dbcopyStatus = "Failed at rows for table " + tbl[i] + ": " + ex;
				}	

				long t2 = System.currentTimeMillis();
				log(" done in " + millisToTime(t2-t1+500));
		        log("#########################################################################");
			}
		}

		long totalEnd = System.currentTimeMillis();
        log("#########################################################################");
		log("#### It took " + millisToTime(totalEnd - totalStart) + " to compare " + tbl.length + " tables.");
        log("#########################################################################");
	}

	// compare one chunk of table rows in memory
	void compareTableByChunkOfRows(String table, String srcSql, String dstSql) {
		
		// The first pass walks both ordered result sets in step and compares each source row with
		// the target row at the same position, as text. The second pass searches each kept source
		// row among all kept target rows, so rows that are only out of order still match. Errors
		// set dbcopyStatus, and the counts so far are still logged.
		long start = System.currentTimeMillis();
		int nmatch = 0;
		int ndiff = 0;

		try {
		    srcDiffRows = new ArrayList();
		    dstDiffRows = new ArrayList();
			// A fetch size of 10000 lets the driver pull rows in batches instead of one at a time.
			srcStt.setFetchSize(10000);
			ResultSet srows = srcStt.executeQuery(srcSql);
			dstStt.setFetchSize(10000);
			ResultSet drows = dstStt.executeQuery(dstSql);
			showMemoryInfo();
			
			String[] scol = new String[srcClass.length];
			String[] dcol = new String[dstClass.length];

			while (srows.next()) {
				for (int i=1; i<srcClass.length; i++) {
					ColData col = getColumnData(srows, i, srcClass[i], true, false);
					// Appending "" turns a null value into the text "null", so every value
					// compares as a string.
					scol[i] = col.dataString + "";
				}
				boolean ok = false;
				// compare drows with srows
				if (drows.next()) {
					int diff = 0;
					String ds = "";
					for (int i=1; i<srcClass.length; i++) {
						ColData col = getColumnData(drows, i, dstClass[i], true, false);
						dcol[i] = col.dataString + "";
						// Equal text, or an empty string against "null" in either direction,
						// counts as a match. Float and Double columns also match when their parsed
						// values are equal, such as "1.50" and "1.5".
						if (scol[i].equals(dcol[i]))
							continue;
						if (scol[i].equals("") && dcol[i].equalsIgnoreCase("null")) 
							continue;
						if (dcol[i].equals("") && scol[i].equalsIgnoreCase("null")) 
							continue;
						if (srcClass[i].endsWith("Float")) {
							if (!equalFloat(scol[i], dcol[i])) {
								diff++;
								ds = "    Diff in column " + srcColumn[i] + ": src = " + scol[i] + ",  dst = " + dcol[i] + ".";
							}
						} else if (srcClass[i].endsWith("Double")) {
							if (!equalDouble(scol[i], dcol[i])) {
								diff++;
								ds = "    Diff in column " + srcColumn[i] + ": src = " + scol[i] + ",  dst = " + dcol[i] + ".";
							}
						} else {
							diff++;
							ds = "    Diff in column " + srcColumn[i] + ": src = " + scol[i] + ",  dst = " + dcol[i] + ".";
						}
					}
					// A differing column is logged only when it is the row's single difference,
					// and ds holds the last difference found.
					if (diff == 0) {
						ok = true;
					} else if (diff == 1) {
						info(ds);
					}
				}
				// save scol in srcDiffRows and dcol in dstDiffRows
				if (!ok) {
					ndiff++;
					// The row arrays are copied because scol and dcol are reused for the next row.
					String[] srcdiff = new String[scol.length];
					String[] dstdiff = new String[dcol.length];
					for (int i=1; i<scol.length; i++) {
						srcdiff[i] = scol[i];
					}
					for (int i=1; i<dcol.length; i++) {
						dstdiff[i] = dcol[i];
					}
					srcDiffRows.add(srcdiff);
					dstDiffRows.add(dstdiff);
				} else {
					nmatch++;
					// Prints a dot every 10000 matched rows, using the same integer-division test
					// as the copy loop.
					if (nmatch/10000*10000 == nmatch) {
						System.out.print(".");
						if (logOut != null) logOut.print(".");
					}
				}
			}
			showMemoryInfo();
			srows.close();
			drows.close();
		} catch (Exception e) {
			err("Table " + table + " row matching");
			log("" + e);
			dbcopyStatus = "Failed at compare table " + table;
		}
		long end = System.currentTimeMillis();
        log("");
		log((srcSql.indexOf("where")>-1? " chunk" : " table") + " compared in " + millisToTime(end-start+500) + " with " + nmatch + " match rows and " + ndiff + " mismatch rows.");
		
		// With no mismatches, the in-memory pass is skipped.
		if (ndiff == 0) return;
		
		// source and target rows may be in a different order, compare the mismatched rows in memory
		log("Further compare " + table + " " + ndiff + " mismatch rows in memory for different row-order of source and target:");
		String[][] drow = new String[dstDiffRows.size()][];
		for (int j=0; j<drow.length; j++) {
			drow[j] = (String[]) dstDiffRows.get(j);
		}

		boolean isNextId = table.equalsIgnoreCase("NextID_table");
		boolean eq;
		int nsr = 0;
		for (Object srcRowObj : srcDiffRows) {
			// compare it with all drow ...
			String[] srow = (String[]) srcRowObj;
			boolean found = false;
			for (int i=0; i<drow.length; i++) {
				eq = true;
				for (int c=1; c<srcClass.length; c++) {
					
					// special treatment for NextID_table
					if (isNextId && c == 2 && drow[i][1].equalsIgnoreCase("db version") && 
							drow[i][c] != null && drow[i][c].startsWith("-")) {
						drow[i][c] = drow[i][c].substring(1);
						info("    change target 'db version' -" + drow[i][c] + " to " + drow[i][c] + " then compare"); 
					}

					
					if (srow[c].equals(drow[i][c])) continue;
					if (srow[c].equals("") && drow[i][c].equalsIgnoreCase("null")) continue;
					if (drow[i][c].equals("") && srow[c].equalsIgnoreCase("null")) continue;
					if (srcClass[c].endsWith("Float")) {
						if (equalFloat(srow[c], drow[i][c]))
							continue;
						else {
							eq = false;
						}
					} else if (srcClass[c].endsWith("Double")) {
						if (equalDouble(srow[c], drow[i][c]))
							continue;
						else {
							eq = false;
						}
					} else {
						eq = false;
					}
				}				
				// A matched source row lowers ndiff, which ends as the number of source rows still
				// unmatched.
				if (eq) { //compare is successful
					found = true;
					ndiff--;
					info("    source row " + nsr + " matched target row " + i);
					break;
				}
			}
			// An unmatched source row marks the table failed and logs every column whose text is
			// not "null".
			if (!found) {
				dbcopyStatus = "Failed at compare table " + table;
				err("Cannot find match target row for below source row:");
				for (int i=1; i<srcClass.length; i++) {
					if (!srow[i].equalsIgnoreCase("null"))
						log("    " + srcColumn[i] + " = " + srow[i]);
				}
			}
			nsr++; //total source row number
		}
		log("Completed comparison in memory with " +ndiff+ " unmatched rows left.");		
	}

	/**
	 * Runs the provider's standard index statements first, then each table's index-based
	 * constraints. Failures only raise warnings, and a failing standard index also sets
	 * hasIndexError.
	 */
	void createIndexes() {

		// create target standard indexes for docushare
		try {
			String[] stdIndex = api.getDocuShareStandardIndexes(targetProvider);
			for (int i=0; i<stdIndex.length; i++) {
				// Only entries that start with "CREATE " are run. The text before " ON " serves as
				// the name, so "CREATE INDEX ix1 ON t(a)" logs and records "CREATE INDEX ix1".
				if (stdIndex[i].startsWith("CREATE ")) {
					String idxName = stdIndex[i];
					int pos = idxName.toUpperCase().indexOf(" ON ");
					if (pos != -1) idxName = idxName.substring(0, pos);
					// The index tablespace is applied only for Oracle targets and only when it is
					// set.
					if (indexTablespace.length() > 0 && targetProvider.equalsIgnoreCase("Oracle")) {
						stdIndex[i] += (" TABLESPACE " + indexTablespace);
						log(targetProvider + " uses tablespace: " + stdIndex[i]);
					}
					try {
						dstStt.executeUpdate(stdIndex[i]);
						log(""); // to get a new line after the print out.
						log(idxName + " successful.");
						undoList.add(idxName);
					} catch (Exception ex) {
						warn(stdIndex[i] + ": " + ex);
						hasIndexError = true;
					}
				}
			}
		} catch (Exception ex) {
			warn("api.getDocuShareStandardIndexes(" + targetProvider + "): " + ex);
		}

		// create indexes for each table
		for (int i=0; i<tbl.length; i++) {

			String tableName = tbl[i];

			// apply target table index-based Constraints for DocuShare
			String ss ="";
			try {
				// A failing constraint stops only the remaining constraints of this table, and ss
				// holds the failing statement for the log.
				String[] cons = api.getIndexBasedTableConstraints(tableName, targetProvider, null);
				if (cons != null) {
					for(int k=0; k < cons.length; k++) {
						if (cons[k] != null && cons[k].length() > 0) {
							ss = cons[k];							
							dstStt.executeUpdate(ss);
							log("Applied target IndexBasedTableConstraints for Table " + tableName + " successful.");
						}
					}
				}
			} catch (Exception ex1) {
				err(ss);
				warn("Apply IndexBasedTableConstraints for Table " + tableName + ": " + ex1);
		        log("#########################################################################");
			}
		}
	}
}
