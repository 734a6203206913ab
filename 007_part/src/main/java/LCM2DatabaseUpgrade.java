/*
 * Command-line tool that upgrades the dsLifecycleManager table in place. main first makes sure the
 * server's monitor service does not answer. It then checks which columns exist and how wide a
 * property column is, and runs only the missing steps: it adds columns, widens columns, and
 * backfills the new recipient and next-run-date columns. Every database step goes through one
 * static Connection c, which getConnecttion opens lazily and which also stores the product name in
 * dbName; each method reads dbName to pick PostgreSQL, Oracle or generic SQL. Some steps close
 * that connection when done, so each step reopens it through its null-or-closed check.
 */
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.lifecyclemanager.util.DateUtils;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RMISecurityManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;

/**
 * Keeps the connection, database name and install path in static fields; an instance carries only
 * the logger and the three next-run timestamps.
 */
public class LCM2DatabaseUpgrade {
    
	/**
	 * The constructor adds a file appender to this logger, and log() writes every message both
	 * here at info level and to standard output.
	 */
	public  DSLogger        _dscLog = DSLogger.getInstance(LCM2DatabaseUpgrade.class);
	/**
	 * Install directory read from a system property in the constructor; the log file path is built
	 * from it.
	 */
	public static String dsHome;	
    public static final String logFileName = "LCM2DatabaseUpgrade.log";

    /**
     * Generic-dialect changes run by runUpdate when the product name matches neither PostgreSQL
     * nor Oracle: four new columns, plus two existing text columns retyped to nvarchar(500). Each
     * entry is its own batch statement, so the executeBatch results line up with these indexes for
     * logging.
     */
    private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_SQL = new String[]{"ALTER TABLE dsLifecycleManager ADD next_run_date datetime;",
    		"ALTER TABLE dsLifecycleManager ADD last_immediate_run_date datetime;",
    		"ALTER TABLE dsLifecycleManager ADD user_handles varchar(2048);", 
    	    "ALTER TABLE dsLifecycleManager ADD group_handles varchar(2048);",    	    
            "ALTER TABLE dsLifecycleManager ALTER COLUMN additional_criteria nvarchar(500);",
            "ALTER TABLE dsLifecycleManager ALTER COLUMN description nvarchar(500);"
            };
    
    /**
     * Generic-dialect widening run by widenColumns; the width 32 is the same one main passes to
     * isWideEnough.
     */
    private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_WIDEN_COLUMNS_SQL = new String[]{"ALTER TABLE dsLifecycleManager ALTER COLUMN notification_property_name varchar(32);",
            "ALTER TABLE dsLifecycleManager ALTER COLUMN event_property_name varchar(32);"
            };
    
    /**
     * PostgreSQL version of the four added columns. It uses timestamp where the generic set uses
     * datetime, and it does not retype additional_criteria or description.
     */
    private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_POSTGRES = new String[]{"ALTER TABLE dsLifecycleManager ADD next_run_date timestamp;",
    		"ALTER TABLE dsLifecycleManager ADD last_immediate_run_date timestamp;",
    		"ALTER TABLE dsLifecycleManager ADD user_handles varchar(2048);", 
    	    "ALTER TABLE dsLifecycleManager ADD group_handles varchar(2048);"
    		};
    
    /**
     * PostgreSQL needs the TYPE keyword in ALTER COLUMN, unlike the generic form.
     */
    private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_WIDEN_COLUMNS_POSTGRES = new String[]{"ALTER TABLE dsLifecycleManager ALTER COLUMN notification_property_name TYPE varchar(32);",
            "ALTER TABLE dsLifecycleManager ALTER COLUMN event_property_name TYPE varchar(32);"
            };
    
    /**
     * Oracle adds all four columns in one parenthesised ADD, so this batch has a single entry;
     * like the other Oracle strings, it has no trailing semicolon.
     */
    private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_ORACLE = new String[]{"ALTER TABLE dsLifecycleManager ADD(next_run_date timestamp, last_immediate_run_date timestamp, user_handles varchar(2048), group_handles varchar(2048))"
    		};
    
    private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_WIDEN_COLUMNS_ORACLE = new String[]{"ALTER TABLE dsLifecycleManager MODIFY (notification_property_name varchar(32))",
    		"ALTER TABLE dsLifecycleManager MODIFY (event_property_name varchar(32))"
    		};
    
    /**
     * Run by runAdditionalUpdate when additional_criteria1 is missing; the Oracle form below puts
     * the same six columns into one statement.
     */
    private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_ADDITIONAL_SQL = new String[]{"ALTER TABLE dsLifecycleManager ADD additional_criteria1 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria2 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria3 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria4 varchar(500) NULL;", 
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria5 varchar(500) NULL;", 
    		"ALTER TABLE dsLifecycleManager ADD email_option varchar(10);" 
    		};
    
private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_ADDITIONAL_POSTGRES = new String[]{"ALTER TABLE dsLifecycleManager ADD COLUMN additional_criteria1 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria2 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria3 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria4 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD additional_criteria5 varchar(500) NULL;",
    		"ALTER TABLE dsLifecycleManager ADD email_option varchar(10);"
    		};
    
private final String[] ALTER_TABLE_LIFE_CYCLE_MANAGER_ADDITIONAL_ORACLE = new String[]{"ALTER TABLE dsLifecycleManager ADD(additional_criteria1 varchar(500) NULL, additional_criteria2 varchar(500) NULL,"
    		+ "additional_criteria3 varchar(500) NULL, additional_criteria4 varchar(500) NULL,"
    		+ "additional_criteria5 varchar(500) NULL, email_option varchar(10))"
    		};
    
    /**
     * doRecipient uses this for every product except Oracle; the Oracle copy differs only in
     * having no trailing semicolon.
     */
    private final String SELECT_USER_GROUP_HANDLE = "SELECT policy_title, user_group_handle FROM dsLifecycleManager;";
    private final String SELECT_USER_GROUP_HANDLE_ORACLE = "SELECT policy_title, user_group_handle FROM dsLifecycleManager";
    
    /**
     * Feeds doNextRuntime, which reads all three columns by name.
     */
    private final String SELECT_PERIOD = "SELECT policy_title, periodicity, event_alert_both from dsLifecycleManager;";
    private final String SELECT_PERIOD_ORACLE = "SELECT policy_title, periodicity, event_alert_both from dsLifecycleManager";
    private final String UPDATE_UER_HANDLE = "UPDATE dsLifecycleManager SET user_handles = ? WHERE policy_title = ?" ;
    private final String UPDATE_GROUP_HANDLE = "UPDATE dsLifecycleManager SET group_handles = ? WHERE policy_title = ?" ;
    
    private final String CHECK_IF_TABLE_EXISTS_SQL = new StringBuilder().
                  append("SELECT table_name FROM INFORMATION_SCHEMA.TABLES ").
                  append("where table_name=?").
                  toString();
    
    private final String CHECK_IF_TABLE_EXISTS_POSTGRES = new StringBuilder().
            append("SELECT tablename FROM pg_catalog.pg_tables ").
            append("WHERE tablename = lower(?)").
            toString();
    private final String CHECK_IF_TABLE_EXISTS_ORACLE = new StringBuilder().
            append("select table_name from user_tables ").
            append("where table_name=upper(?)").
            toString();
    
     /**
      * The column name is bound exactly as given, while the Oracle form applies upper() to it;
      * main passes lower-case names.
      */
     private final String CHECK_IF_COLUMN_EXISTS = new StringBuilder().
                 append("SELECT column_name FROM information_schema.columns ").
                 append("WHERE lower(table_name) = 'dslifecyclemanager' and column_name = ?").
                 toString();
     
     private final String CHECK_IF_COLUMN_EXISTS_ORACLE = new StringBuilder().
             append("SELECT column_name FROM user_tab_columns ").
             append("WHERE table_name = 'DSLIFECYCLEMANAGER' and column_name = upper(?)").
             toString();
     
     //check whether a column needs to be widened
     private final String CHECK_COLUMN_WIDTH = new StringBuilder().
             append("SELECT data_type, character_maximum_length FROM information_schema.columns ").
                 append("WHERE table_name = 'dslifecyclemanager' and column_name = ?").
                 toString();
     /**
      * The Oracle form returns char_length as its second column, so isWideEnough can read index 2
      * for either dialect.
      */
     private final String CHECK_COLUMN_WIDTH_ORACLE = new StringBuilder().
             append("SELECT data_type, char_length FROM user_tab_columns ").
                 append("WHERE table_name = 'DSLIFECYCLEMANAGER' and column_name = upper(?)").
                 toString();
   
     /**
      * The event_alert_both value that marks the event rule which doNextRuntime forces to a daily
      * period.
      */
     private static final String LIFECYCLEMANAGER_EVENT = "lifeCycleManager.event";
     private static final String EVENT_ALERT_BOTH = "event_alert_both";
     private static final String DAILY = "daily";

    /**
     * Return codes of the upgrade steps. main switches on them, and every step returns one of
     * these two, so the default branches are not reached.
     */
    private static final int RESULT_SUCCEED = 1;

    private static final int RESULT_FAILED = 2;

    /**
     * Product name from the connection metadata, set each time getConnecttion runs; the dialect
     * checks call toUpperCase on it, so a connection must be opened before any check.
     */
    private static String dbName;

    /**
     * Connection shared by all database methods. Each method opens it when it is null or closed,
     * and runUpdate, runAdditionalUpdate and widenColumns close it in their finally blocks.
     */
    private static Connection c = null;
    	
	/**
	 * Next-run times set by getNextRuntime and read by doNextRuntime; they stay null until
	 * getNextRuntime succeeds.
	 */
	private Timestamp dailyDateTS = null;

	private Timestamp dateAfterAWeekTS = null;

	private Timestamp dateAfterAMonthTS = null;
	
    /**
     * Writes the log to <install>/logs/LCM2DatabaseUpgrade.log. If the appender cannot be created,
     * the error is logged and the tool still runs, with progress still printed to standard output
     * by log().
     */
    public LCM2DatabaseUpgrade() {
        try {
        	dsHome =  System.getProperty("com.cymelia.docushare.install");
        	FileAppender fileappender = new FileAppender(new PatternLayout(
        			"%d{dd MMM yyyy HH:mm:ss} %-5p [%t]: %m%n"), dsHome + File.separator
        			+ "logs" + File.separator + logFileName);  

        	_dscLog.addAppender(fileappender);
        } catch (Exception e) {
        	_dscLog.error("Failed to append log4j file");
        }    
    }
    
	/**
	 * Every progress line goes to both outputs, so a quiet run still leaves a record in the file.
	 */
	public void log( String msg ) {
		_dscLog.info( msg );
		System.out.println( msg );
	}
    
	/**
	 * Accepts one to three arguments: the operation, an optional quiet flag that skips the
	 * confirmation prompt, and an optional third word that runs only the recipient merge or only
	 * the next-run update. Without a third argument, it inspects the schema and runs only the
	 * steps it finds missing.
	 */
	public static void main( String[] args ) {
		String op = null;
		// With no arguments or more than three, the tool prints usage and exits before touching
		// the database.
		if ( args.length == 0 || args.length > 3 ) {
			System.out.println( "\nUsage: LCM2DatabaseUpgrade \n\n"); 
			System.out.println("Log file can be found at "+dsHome+ File.separator+"logs"+File.separator+logFileName+"\n");
			System.out.println( "Upgrade:");    
			System.out.println( "\t\tUpdate DocuShare database to suppore LCM 2.0" );
			System.out.println("\n\tImportant Notice: Please backup the database before using this tool!");
			System.out.println("\n\tImportant Notice: Please restart DocuShare after successfully running this tool!");
			System.exit( 0 );
		} 
		else 
			op = args[0];			

		// Exits without changing anything when the monitor service answers a ping.
		if(docushareRunning()) {
			System.out.println("\n\n    DocuShare is running .. no database upgrading allowed\n\n") ;
			System.exit(0);
		}

		// Built only after the running check, so the file appender is attached before the first
		// log() call.
		LCM2DatabaseUpgrade dbUpgrade = new LCM2DatabaseUpgrade();
		// upgrade and -upgrade are accepted in any letter case; any other first argument prints
		// usage and exits.
		if ( !op.equalsIgnoreCase( "upgrade") && !op.equalsIgnoreCase( "-upgrade")) {	
			dbUpgrade.log( "\nUsage: LCM2DatabaseUpgrade \n");
			dbUpgrade.log( "fix:"); 
			dbUpgrade.log("\n\tImportant Notice: Please backup the database before using this tool!");
			dbUpgrade.log("\n\tImportant Notice: Please restart DocuShare after successfully running this tool!");			
			System.exit( 0 ); 
		}	
		else{
			
			// The prompt is skipped only when the second argument is quiet or -quiet. With a
			// single argument, or any other second word, the user must confirm.
			if ( args.length < 2 || (!args[1].equalsIgnoreCase("quiet" ) && !args[1].equalsIgnoreCase( "-quiet"))) {
				InputStreamReader inp = new InputStreamReader( System.in );
				System.out.println( "Please backup database before using this tool!");
				System.out.println( "Do you want continue run this tool (y/n) : ");
				int input = 0;
				 try { 
					 input = inp.read(); 
					 } catch ( IOException e ) { 
						e.printStackTrace();
					}
					// Only the first character typed is read. Anything other than y or Y ends the
					// run, including the -1 that read() returns at end of input.
					char answer = (char) input;
					if ( answer != 'y' && answer != 'Y') { 
						System.out.println( "You chose not run this tool, the program terminated."); 
						System.exit( 0 ); 
					}				
			}
			// run only doRecipient or doNextRuntime
			if(args.length==3) {
				if ( args[2].equalsIgnoreCase("doRecipient" ) || args[2].equalsIgnoreCase( "-doRecipient")) {
					dbUpgrade.log("Start Run 'dsLCM2dbupgrade.bat upgrade quiet -doRecipient'");
					int recipientResult = dbUpgrade.doRecipient();

					switch (recipientResult) {
					case RESULT_SUCCEED:
						System.out.println( "\nMerge Recipient Completed!");
						break;
					case LCM2DatabaseUpgrade.RESULT_FAILED:
						System.out.println( "\nMerge Recipient Failed. For more information, please check log file.");
						break;
					default:
						break;
					}
					
					dbUpgrade.log("End Run 'dsLCM2dbupgrade.bat upgrade quiet -doRecipient'");
					
				} else if(args[2].equalsIgnoreCase("doNextRuntime" ) || args[2].equalsIgnoreCase( "-doNextRuntime")){
					dbUpgrade.log("Start Run 'dsLCM2dbupgrade.bat upgrade quiet -doNextRuntime'");
					int nextRuntimeResult = dbUpgrade.doNextRuntime();

					switch (nextRuntimeResult) {
					case RESULT_SUCCEED:
						System.out.println( "\nUpdate next rumtime Completed!");
						break;
					case LCM2DatabaseUpgrade.RESULT_FAILED:
						System.out.println( "\nUpdate next rumtime Failed. For more information, please check log file.");
						break;
					default:
						break;
					}
					dbUpgrade.log("End Run 'dsLCM2dbupgrade.bat upgrade quiet -doNextRuntime'");
				}
				
				System.exit(0);
			}

			// isExist records whether the main upgrade columns were already added; next_run_date
			// stands for that whole set.
			boolean isExist = false;
			if(dbUpgrade.isTableExist("dsLifecycleManager")) {
			
			isExist = dbUpgrade.isColumnExist("next_run_date");
			// Only notification_property_name is measured; widenColumns widens it together with
			// event_property_name.
			boolean isWideEnough = dbUpgrade.isWideEnough("notification_property_name",32);
			
			// The additional columns are checked and added first, on their own, so they are added
			// even when every other column is already current.
			boolean isAdditionalColumnExist = dbUpgrade.isColumnExist("additional_criteria1");
            if(!isAdditionalColumnExist)
            {
            	int additionalResult = dbUpgrade.runAdditionalUpdate();
            	switch ( additionalResult) {
				case RESULT_SUCCEED:
					System.out.println( "\nUpdate Additional Columns Completed!");
					break;
				case LCM2DatabaseUpgrade.RESULT_FAILED:
					System.out.println( "\nUpdate Schema Failed. For more information, please check log file.");
					// A failed additional-column step stops the run before any other change is
					// attempted.
					System.exit(0);
					break;
				default:
					break;
				}
            }
            
			// Example: a schema that has next_run_date and a 32-wide column exits here. One with
			// next_run_date but a 20-wide column goes on to widen, then exits at the isExist check
			// below.
			if (isExist && isWideEnough) {
				dbUpgrade.log("\nnext_run_date exists");
				dbUpgrade.log("\nProperty Columns are wide enough");
				dbUpgrade.log("\ndatabase schema is latest already.");
				System.exit( 0 );
			}			

			dbUpgrade.log("Upgrade Begin");
			if (!isWideEnough)
			{
				dbUpgrade.log("Widening Columns");
				int widenResult = dbUpgrade.widenColumns();
				switch ( widenResult) {
				case RESULT_SUCCEED:
					System.out.println( "\nWidening completed");
					break;
				case LCM2DatabaseUpgrade.RESULT_FAILED:
					System.out.println( "\nColumn widening failed. For more information, please check the log file.");
					System.exit(0);
					break;
				default:
					break;
				}
				
				// When next_run_date already existed, widening was the only missing piece, so the
				// column additions and data backfill are skipped.
				if (isExist)
				{
					dbUpgrade.log("Completed upgrade 2.0");
					System.exit(0);
				}
			}
			
			// Reached only when next_run_date is missing. A failed schema change exits, because
			// the backfill steps below write to the new columns.
			int schemaResult = dbUpgrade.runUpdate();			
			switch ( schemaResult) {
			case RESULT_SUCCEED:
				System.out.println( "\nUpdate Schema Completed!");
				break;
			case LCM2DatabaseUpgrade.RESULT_FAILED:
				System.out.println( "\nUpdate Schema Failed. For more information, please check log file.");
				System.exit(0);
				break;
			default:
				break;
			}

			// The recipient merge and the next-run update both run even if one fails; their
			// failures are reported but do not stop the run.
			int recipientResult = dbUpgrade.doRecipient();

			switch (recipientResult) {
			case RESULT_SUCCEED:
				System.out.println( "\nMerge Recipient Completed!");
				break;
			case LCM2DatabaseUpgrade.RESULT_FAILED:
				System.out.println( "\nMerge Recipient Failed. For more information, please check log file.");
				break;
			default:
				break;
			}
			
			int nextRuntimeResult = dbUpgrade.doNextRuntime();

			switch (nextRuntimeResult) {
			case RESULT_SUCCEED:
				System.out.println( "\nUpdate NextRunDate Completed!");
				break;
			case LCM2DatabaseUpgrade.RESULT_FAILED:
				System.out.println( "\nUpdate NextRunDate Failed. For more information, please check log file.");
				break;
			default:
				break;
			}
			dbUpgrade.log("\nUpgrade End");
			dbUpgrade.log("\nLog file can be found at "+dsHome+ File.separator+"logs"+File.separator+logFileName);
			dbUpgrade.log("\n\tImportant Notice: Please restart DocuShare after successfully running this tool!");
	}
		else{
			dbUpgrade.log("\nThe 'dsLifecycleManager' table does not exist in the database, exit this tool. ");
		}
		}
		
		// Also reached when the dsLifecycleManager table is missing, a case logged above.
		System.exit(0);
	}
    
	/**
	 * Sends the dialect's set of column additions as one JDBC batch and reports failure if any
	 * entry comes back EXECUTE_FAILED.
	 */
	private int runUpdate() {
        Statement st = null;
        ResultSet rs = null;
        Connection con = null;
        String[] queryS=null;
        try {

        	// Opens the shared connection on first use, or again after an earlier step closed it;
        	// this also sets dbName, which the branch below needs.
        	if(c==null||c.isClosed())
        		c = getConnecttion();
        	
        	log("\n [DataBase Name]: "+dbName);
        	
            con = c;
            st = con.createStatement();  
            boolean successful = true;

			if (dbName.toUpperCase().contains("POSTGRESQL")){
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_POSTGRES;
			}else if (dbName.toUpperCase().contains("ORACLE")){
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_ORACLE;
			}else{
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_SQL;
			}
             
            // Statements are added in array order, so result[i] belongs to queryS[i] in the
            // logging loop.
            for (String statement : queryS)
   	         	st.addBatch(statement);
           
	        // Entries may be update counts or SUCCESS_NO_INFO; only EXECUTE_FAILED counts as a
	        // failure. A driver that stops at a failing statement throws BatchUpdateException
	        // instead, which lands in the catch block.
	        int[] result = st.executeBatch();	    
		    for (int i = 0 ; i< result.length ; i++){
		    	if(result[i]!=Statement.EXECUTE_FAILED){
		    		log("\n [SUCCESSFUL]: "+queryS[i]);
		    	}else{
		    		log("\n [FAILED]: "+queryS[i]);
		    		successful = false;
		    	}
		    }
		    
		    if(successful)
		    	return RESULT_SUCCEED ;
		    else 
		    	return RESULT_FAILED ;
		
        } catch ( Exception e ) {  
        	log("\n [runUpdate] ERROR: runUpdate caught exception: " + e );
        	e.printStackTrace();
			// Autocommit is switched off so that rollback() can be called, then switched back on.
			// If the failure came before con was assigned, the call on null throws and the inner
			// handler logs it.
			try {
				con.setAutoCommit(false);
				con.rollback();
				con.setAutoCommit(true);
			} catch (Exception e1) {
				log("\n [runUpdate] ERROR: runUpdate caught exception in roll back: " + e1);
				e1.printStackTrace();
			}
        }
		finally {
            try {
                if ( rs != null ) rs.close();
                if ( st != null ) st.close();
                // Closing con closes the shared static connection, so the next step reopens it
                // through its isClosed check.
                if ( con != null ) con.close();
            } catch ( Exception e ) {
            	log("\n [runUpdate] ERROR: runUpdate caught exception in finally section: " + e );
            }
        }
		// Reached only after an exception, since the try block returns on both outcomes.
		return RESULT_FAILED;
    }
	
	
	/**
	 * Adds the additional criteria columns and the email option column to dsLifecycleManager.
	 */
	private int runAdditionalUpdate() {
        Statement st = null;
        ResultSet rs = null;
        Connection con = null;
        String[] queryS=null;
        try {

        	if(c==null||c.isClosed())
        		c = getConnecttion();
        	
        	log("\n [DataBase Name]: "+dbName);
        	
            con = c;
            st = con.createStatement();  
            boolean successful = true;

			// Same dialect choice as runUpdate; the Oracle batch holds one statement and the
			// others hold six.
			if (dbName.toUpperCase().contains("POSTGRESQL")){
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_ADDITIONAL_POSTGRES;
			}else if (dbName.toUpperCase().contains("ORACLE")){
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_ADDITIONAL_ORACLE;
			}else{
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_ADDITIONAL_SQL;
			}
             
            for (String statement : queryS)
   	         	st.addBatch(statement);
           
	        // As in runUpdate, each result is matched to the statement at the same index and only
	        // EXECUTE_FAILED marks failure.
	        int[] result = st.executeBatch();	    
		    for (int i = 0 ; i< result.length ; i++){
		    	if(result[i]!=Statement.EXECUTE_FAILED){
		    		log("\n [SUCCESSFUL]: "+queryS[i]);
		    	}else{
		    		log("\n [FAILED]: "+queryS[i]);
		    		successful = false;
		    	}
		    }
		    
		    if(successful)
		    	return RESULT_SUCCEED ;
		    else 
		    	return RESULT_FAILED ;
		
        } catch ( Exception e ) {  
        	log("\n [runUpdate] ERROR: runUpdate caught exception: " + e );
        	e.printStackTrace();
			try {
				con.setAutoCommit(false);
				con.rollback();
				con.setAutoCommit(true);
			} catch (Exception e1) {
				log("\n [runUpdate] ERROR: runUpdate caught exception in roll back: " + e1);
				e1.printStackTrace();
			}
        }
		finally {
            try {
                if ( rs != null ) rs.close();
                if ( st != null ) st.close();
                // Closes the shared connection; widenColumns or runUpdate, called next from main,
                // reopen it.
                if ( con != null ) con.close();
            } catch ( Exception e ) {
            	log("\n [runUpdate] ERROR: runUpdate caught exception in finally section: " + e );
            }
        }
		return RESULT_FAILED;
    }
	
	
	/**
	 * This code updates the table dsLifecycleManager so that fields "notification_property_name" and "event_property_name" are a minimum 
	 * of length 32.
	 */
	private int widenColumns() {
		log("Widening columns");
		Statement st = null;
        Connection con = null;
        String[] queryS=null;
        try {
        	if(c==null||c.isClosed())
        		c = getConnecttion();
        	
        	log("\n [DataBase Name]: "+dbName);
        	
            con = c;
            st = con.createStatement();  
            boolean successful = true;

			// Each dialect's batch holds two statements, one per property column, so a partial
			// failure is logged per column.
			if (dbName.toUpperCase().contains("POSTGRESQL")){
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_WIDEN_COLUMNS_POSTGRES;
			}else if (dbName.toUpperCase().contains("ORACLE")){
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_WIDEN_COLUMNS_ORACLE;
			}else{
				queryS = ALTER_TABLE_LIFE_CYCLE_MANAGER_WIDEN_COLUMNS_SQL;
			}
             
            for (String statement : queryS)
   	         	st.addBatch(statement);
           
	        int[] result = st.executeBatch();	    
		    for (int i = 0 ; i< result.length ; i++){
		    	if(result[i]!=Statement.EXECUTE_FAILED){
		    		log("\n [SUCCESSFUL]: "+queryS[i]);
		    	}else{
		    		log("\n [FAILED]: "+queryS[i]);
		    		successful = false;
		    	}
		    }
		    
		    if(successful)
		    	return RESULT_SUCCEED ;
		    else
		    	return RESULT_FAILED ;
        } catch ( Exception e ) {
        	log("\n [widenColumns] ERROR: Exception caught: " + e );
            e.printStackTrace();
            
			try {
                // This rollback is guarded against a null connection, so a failure to connect only
                // logs the original exception.
                if (con != null)
                {
    				con.setAutoCommit(false);
    				con.rollback();
    				con.setAutoCommit(true);
                }
			} catch (Exception e1) {
				log("\n [widenColumns] ERROR: Exception caught while trying to rollback: " + e1);
				e1.printStackTrace();
			}
        }
		finally {
            try {
                if ( st != null ) st.close();
                // Closing here closes the shared connection; when widening is the last step, main
                // exits right after.
                if ( con != null ) con.close();
            } catch ( Exception e ) {
                log("\n [widenColumns] ERROR: Exception caught in the finally block: " + e );
            }
        }
		return RESULT_FAILED;
	}

    /**
     * Reports the server as running only if both the connection to the monitor service and the
     * ping succeed; any exception counts as not running.
     */
    private static boolean docushareRunning() {
    	boolean bResult = false;
    	
        // A security manager is installed only when none is present, so an existing one is kept.
        if (System.getSecurityManager() == null) 
            System.setSecurityManager(new RMISecurityManager());

        MonitorServiceControl mscMonitor;
    	try {
            mscMonitor = (MonitorServiceControl)
            DSConnect.connect("monitor", ServiceLocator.OPS);
            mscMonitor.pingMonitor("123");    		
            bResult = true;
    	}
    	catch(Exception e){ }

    	return bResult;
    }
    
    /**
     * Copies each policy's single user_group_handle into the new user_handles or group_handles
     * column. Values starting with User go to user_handles and every other value to group_handles;
     * null and the text NULL are skipped.
     */
    private int doRecipient() {
        Statement st = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection con = null;
        
        try {
        	
                if(c==null||c.isClosed())
                	c = getConnecttion();
                
                con = c;
                // st collects the generated UPDATE statements as a batch while ps runs the SELECT,
                // so rows are read and updates queued in one pass over the result set.
                st = con.createStatement();
                boolean successful = true;
                String queryS;
                
    			// PostgreSQL and the generic databases share the query with the trailing
    			// semicolon; Oracle uses the copy without it.
    			if (dbName.toUpperCase().contains("POSTGRESQL")){
    				queryS = SELECT_USER_GROUP_HANDLE;
    			}else if (dbName.toUpperCase().contains("ORACLE")){
    				queryS = SELECT_USER_GROUP_HANDLE_ORACLE ; 
    			}else{
    				queryS = SELECT_USER_GROUP_HANDLE;
    			}
                
                ps = con.prepareStatement(queryS);
                
                rs = ps.executeQuery();
                
                log("\n [doRecipient] Start to merge mailing handle. ");
                
                while ( rs.next() ) {

                        String policyTitle = rs.getString("policy_title");
                        String userGrpHandle = rs.getString("user_group_handle");

                        log("\n [doRecipient]  policyTitle:"+policyTitle+" userGrpHandle:"+userGrpHandle);
                        
                        if(userGrpHandle!=null&&!userGrpHandle.equalsIgnoreCase("NULL")){
                            String updateS;
                            	// The prefix test is case-sensitive, so a handle that begins with
                            	// lower-case user goes to group_handles.
                            	if(userGrpHandle.startsWith("User"))
                            		updateS = "UPDATE dsLifecycleManager SET user_handles = '"+escapeSqlLiteral(userGrpHandle)+"' WHERE policy_title = '"+escapeSqlLiteral(policyTitle)+"'"; 
                            	else
                            		updateS = "UPDATE dsLifecycleManager SET group_handles = '"+escapeSqlLiteral(userGrpHandle)+"' WHERE policy_title = '"+escapeSqlLiteral(policyTitle)+"'"; 	
                            	
                            	// Both values are embedded as literals after escapeSqlLiteral; for
                            	// example, a title Q1's Rule is written as 'Q1''s Rule'.
                            	log("\n [doRecipient] updateS: "+updateS);
                             
                            	st.addBatch(updateS);
                        }
                }
                
    		    // When no row qualifies, nothing is batched, and the empty result array leaves
    		    // successful true.
    		    int[] result = st.executeBatch();
    		    for (int i = 0 ; i< result.length ; i++){
    		    	if(result[i]==Statement.EXECUTE_FAILED){
    	        		successful = false;
    		    	}
    		    }
    		    if(successful)
    		    	return RESULT_SUCCEED ;
    		    else
    		    	return RESULT_FAILED;
        } catch ( Exception e ) {
        	log("\n [doRecipient] ERROR: doRecipient caught exception: " + e );
            try {
				con.setAutoCommit(false);
				con.rollback();
				con.setAutoCommit(true);
			} catch (Exception e1) {
				log("\n [doRecipient] ERROR: doRecipient caught exception in roll back: " + e1);
			}
        } finally {
            // The connection itself stays open here, so doNextRuntime can reuse it.
            try {
                if ( rs != null ) rs.close();
                if ( st != null ) st.close();
            } catch ( Exception e ) {
            	log("\n [doRecipient] ERROR: doRecipient caught exception in finally section: " + e );
            }
        }
   
		return RESULT_FAILED;

    }

    // doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeSqlLiteral(String value) {
    	if (value == null)
    		return null;
    	// Example: it's becomes it''s, which the database reads back as it's inside the quotes.
    	return value.replace("'", "''");
    }

	/**
	 * Gets a connection from setupDatabase. While isValid(0) reports it unusable, it retries up to
	 * five times, half a second apart, through doInitConnection, which replaces c. After the loop,
	 * c is used whether or not it became valid, and its product name goes into dbName.
	 */
	private Connection getConnecttion() throws Exception{
		
        int i = 5;
        
        try {
                
                c = setupDatabase.getJDBCConnection();
                
                while ((!c.isValid(0)) && (i > 0)) {
                        Thread.sleep(500L);                
                        doInitConnection();
                        i--;
                }
                
                dbName = c.getMetaData().getDatabaseProductName();
                
        } catch (InterruptedException e) {
        	// An interrupted sleep is logged and the current c is returned; on that path dbName is
        	// not updated.
        	log("[getConnecttion] ERROR: InterruptedException: " + e.getMessage());
        	e.printStackTrace();
        }

        return c;
}
	
	private void doInitConnection() throws Exception {
			
			DatabaseJDBC db = null;
			
	        try {
	                // Builds a new DatabaseJDBC, starts its drivers and stores its underlying
	                // connection in the shared field; any failure is logged and rethrown to
	                // getConnecttion's caller.
	                db = new DatabaseJDBC(true);
	                db.startDrivers();
	                c = db.getRealConnection();
	                
	        } catch (Exception e) {
                log("[doInitConnection] ERROR: createDBConnection from Database get exception: "+e.getMessage());
	            e.printStackTrace();
	            throw e;
	        }
	}
/**
 * Returns false both when the column is missing and when the lookup throws. On non-Oracle
 * databases the table name is matched as dsLifecycleManager without regard to the case the
 * catalog stores it in.
 */
public boolean isColumnExist(String columnName) {
		Connection con = null;
		PreparedStatement pstmt = null;
		String sql= null;
		ResultSet rs = null;
		boolean retVal = false;
		try {
			
			if(c==null||c.isClosed())
				c = getConnecttion();
			
			con = c;
			// Only Oracle gets its own query; PostgreSQL uses the information_schema form along
			// with the generic databases.
			if (dbName.toUpperCase().contains("ORACLE")){
				sql = CHECK_IF_COLUMN_EXISTS_ORACLE;
			}else{
				sql = CHECK_IF_COLUMN_EXISTS;
			}
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, columnName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Only the first row is checked. The case-insensitive comparison accepts the
				// catalog's own casing, such as NEXT_RUN_DATE on Oracle for next_run_date.
				if (rs.getString(1).equalsIgnoreCase(columnName)) {
					log("Returning true: "+columnName+" exists");
					return true;
				}
			}
			log("Returning false:  "+columnName+" exists");
			
		} catch (Exception e) {
			log("[isColumnExist] Exception in isColumnExist() for column name : "+columnName + e);
		} finally {
            try {
                if ( rs != null ) rs.close();
                if ( pstmt != null ) pstmt.close();
            }catch (Exception e2) {
                log("\n [isColumnExist] ERROR: caught exception in finally section: " + e2);
                e2.printStackTrace(); 
            }
		}
		// retVal is never set, so every path that reaches this line returns false.
		return retVal;
	}
	
/*
 * Returns true if the column's maximum character length is larger or equal to columnWidth
 */
private boolean isWideEnough(String columnName, int columnWidth) {
	PreparedStatement pstmt = null;
	String sql= null;
	ResultSet rs = null;
	boolean retVal = false;
	try {
		
		if(c==null||c.isClosed())
			c = getConnecttion();
		
		Connection con = c;
		if (dbName.toUpperCase().contains("ORACLE")){
			sql = CHECK_COLUMN_WIDTH_ORACLE;
		}else{
			sql = CHECK_COLUMN_WIDTH;
		}
		pstmt = con.prepareStatement(sql);
		pstmt.setString(1, columnName);
		rs = pstmt.executeQuery();
		if (rs.next()) 
		{
			// Column 2 holds the character length, and getInt returns 0 for SQL NULL, so a type
			// without a length reads as width 0 and fails the test. Example: a varchar(20) column
			// gives 20 >= 32, false, so main widens it.
			int width = rs.getInt(2);
			log("Width of column "+columnName+" is "+width);
			return (width >= columnWidth);
		}	
		else
		{
			//no width data found, so report the column as too narrow and let it be widened
			log("Could not retrieve data to check if the column "+columnName+" needs to be widened. Going to try to widen anyway.");
		}
		
	} catch (Exception e) {
		log("[isWideEnough] Exception in isWideEnough() for column name : "+columnName + e);
		// A failed lookup also reports the column as too narrow, so main goes on to widen.
		return retVal;
	} finally {
        try {
            if ( rs != null ) rs.close();
            if ( pstmt != null ) pstmt.close();
        }catch (Exception e2) {
            log("\n [isWideEnough] ERROR: caught exception in the finally section: " + e2);
            e2.printStackTrace(); 
        }
	}
	return false;
}
/**
 * Returns true only when the first row's name equals tableName, ignoring case; a missing table and
 * a failed lookup both return false.
 */
public boolean isTableExist(String tableName) {
		
		Connection con = null;
		PreparedStatement pstmt = null;
		String sql= null;
		ResultSet rs = null;
		boolean retVal = false;
		try {
			
			if(c==null||c.isClosed())
				c = getConnecttion();
			
        	log("\n [DataBase Name]: "+dbName);
        	
			con = c;
			
			// The PostgreSQL query folds the name to lower case and the Oracle query to upper
			// case, matching how those catalogs store unquoted names; the generic query uses the
			// name as given.
			if (dbName.toUpperCase().contains("POSTGRESQL")){
				sql = CHECK_IF_TABLE_EXISTS_POSTGRES;
			}else if (dbName.toUpperCase().contains("ORACLE")){
				sql = CHECK_IF_TABLE_EXISTS_ORACLE;
			}else{
				sql = CHECK_IF_TABLE_EXISTS_SQL;
			}
			
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, tableName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getString(1).equalsIgnoreCase(tableName)) {
					log("Returning true from table: "+tableName+" exists");
					return true;
				}
			}
			
			log("Returning false from table:  "+tableName+" exists");
			
		} catch (Exception e) {
			log("Exception in isTableExist() for table name : "+tableName + e);
		} finally {
            try {
                if ( rs != null ) rs.close();
                if ( pstmt != null ) pstmt.close();
            }catch (Exception e2) {
                log("\n [isTableExist] ERROR: caught exception in finally section: " + e2);
            }
		}
		return retVal;
	}


/**
 * Computes the three next-run timestamps from the job time in LifecycleManager.properties, rounded
 * to a half hour. The daily time is today or tomorrow at that time; the weekly and monthly times
 * are a week or a month after today at that time.
 */
private void getNextRuntime() {
    
	Date dailyDate = null;
	Date dateAfterAWeek = null;
	Date dateAfterAMonth = null;
	
	
    // These are parsed outside the try, so a missing or non-numeric property throws up to
    // doNextRuntime, whose catch reports the step as failed.
    int lcmCronHours = Integer.parseInt(this.getParameter("timeForCronJobThreadInHours")); // hours
    int lcmCronMinutes = Integer.parseInt(this.getParameter("timeForCronJobThreadInMin")); // minutes

    log("\n [getNextRuntime] Time in properties file "+lcmCronHours+": "+lcmCronMinutes);
    
    // Minutes round up to the next half hour: 10:15 becomes 10:30 and 10:45 becomes 11:00, while
    // 23:45 rolls to hour 0 through the modulo. Values of 0 and 30 are kept.
    if(lcmCronMinutes==0||lcmCronMinutes==30)
    	lcmCronMinutes = lcmCronMinutes;
    else{
    	if(lcmCronMinutes>30){
    		lcmCronMinutes = 0;
    		lcmCronHours = (lcmCronHours + 1)%24;
    	}else
    		lcmCronMinutes = 30;
    }

    // Built without zero padding, for example 9:0; the HH:mm parser below still reads single
    // digits.
    String lcmCronTime = lcmCronHours+":"+lcmCronMinutes;
    
	try {
		SimpleDateFormat parser  =  new SimpleDateFormat("HH:mm");
		// Formatting and re-parsing the current time drops the date, so both parsed values fall on
		// the same day and after() compares time of day only.
		String currentTimeString = parser.format(new Date());
		
        log("\n [getNextRuntime] currentTimeString "+currentTimeString);
		
		Date currentTime = parser.parse(currentTimeString);
		Date datelcmCronTime = parser.parse(lcmCronTime);

		Date todaydate = DateUtils.getCurrentDate();
		
		// A job time equal to the current minute counts as passed, so the daily run moves to
		// tomorrow. Example: at 14:10 with a job time of 14:30, the daily run is today at 14:30;
		// at 14:40 it is tomorrow.
		if (datelcmCronTime.after(currentTime)) {
			dailyDate = todaydate;
		} else {
			dailyDate = DateUtils.getTomorrowsDate(todaydate);
		}
		
		// The weekly and monthly dates count from today, not from the daily date, whether or not
		// today's slot has passed.
		dateAfterAWeek = DateUtils.getDateAfterAWeek(todaydate);
		dateAfterAMonth = DateUtils.getDateAfterAMonth(todaydate);

		dailyDateTS = new Timestamp(combineDateTime(dailyDate, datelcmCronTime).getTime());
		dateAfterAWeekTS = new Timestamp(combineDateTime(dateAfterAWeek,
				datelcmCronTime).getTime());
		dateAfterAMonthTS = new Timestamp(combineDateTime(dateAfterAMonth,
				datelcmCronTime).getTime());
			
	} catch (Exception e) {
		// On failure, the fields keep their previous values (null on the first call), and
		// doNextRuntime still goes on to batch its updates.
		log("\n [getNextRuntime] met exception: " + e );
	}
}

/**
 * Keeps the day from date and copies hour, minute, second and millisecond from time, both in the
 * default time zone; seconds and milliseconds are zero here because time was parsed from HH:mm.
 */
private static Date combineDateTime(Date date, Date time) {
	Calendar dCal = Calendar.getInstance();
	dCal.setTime(date);

	Calendar tCal = Calendar.getInstance();
	tCal.setTime(time);

	dCal.set(Calendar.HOUR_OF_DAY, tCal.get(Calendar.HOUR_OF_DAY));
	dCal.set(Calendar.MINUTE, tCal.get(Calendar.MINUTE));
	dCal.set(Calendar.SECOND, tCal.get(Calendar.SECOND));
	dCal.set(Calendar.MILLISECOND, tCal.get(Calendar.MILLISECOND));

	date = dCal.getTime();
	return date;
}

/**
 * Reloads LifecycleManager.properties from the configured location on every call, and returns null
 * when the file cannot be read or the key is absent.
 */
public String getParameter(String param) {
    Properties dbProps = null;

    try {
        String propsFile = DSUtil.getConfigLocation(
                "com.cymelia.docushare.lifecyclemanager.config", "LifecycleManager.properties");
        InputStream is = new FileInputStream(propsFile);
        dbProps = new Properties();
        dbProps.load(is);
        is.close();
    } catch (Exception e) {
        log("Can't read the properties file: LifecycleManager.properties. ");
        return null;
    }

    try {
        return dbProps.getProperty(param);
    } catch (Exception e) {
        return null;
    }
}

/**
 * Reads each policy's periodicity and batches one UPDATE for each policy with a non-null
 * periodicity. The UPDATE sets next_run_date from the precomputed timestamps and writes the
 * periodicity back, replaced by daily for the event rule.
 */
private int doNextRuntime() {
    ResultSet rs = null;
    PreparedStatement ps = null;
    Connection con = null;

    try {       	 
    	if(c==null||c.isClosed())
    		c = getConnecttion();
    	
        con = c;
        boolean successful = true;
        String queryS;
        
		if (dbName.toUpperCase().contains("POSTGRESQL")){
			queryS = SELECT_PERIOD;
		}else if (dbName.toUpperCase().contains("ORACLE")){
			queryS = SELECT_PERIOD_ORACLE ; 
		}else{
			queryS = SELECT_PERIOD;
		}

        ps = con.prepareStatement(queryS);

        rs = ps.executeQuery();
        
        log("\n [doNextRuntime] Start update next runtime. ");
        log("\n [doNextRuntime] First, get next runtime. ");
        // Must run before the loop, since the loop reads the timestamp fields it sets.
        getNextRuntime();
        	        
        String updateS = "UPDATE dsLifecycleManager SET next_run_date = ? , periodicity = ? WHERE policy_title = ?";
        // ps now holds the update statement while rs still iterates the rows of the select.
        ps = con.prepareStatement(updateS);
        
        while ( rs.next() ) {
                String policyTitle = rs.getString("policy_title");
                String periodicity = rs.getString("periodicity");
                
                log("\n policyTitle:"+policyTitle+" periodicity:"+periodicity);

                if(periodicity!=null&&!periodicity.equalsIgnoreCase("NULL")){
                	String eventType = rs.getString(EVENT_ALERT_BOTH);
                	// Example: an event rule stored as weekly is rewritten to daily and gets
                	// dailyDateTS, while a non-event weekly rule keeps weekly and gets
                	// dateAfterAWeekTS.
                	if(LIFECYCLEMANAGER_EVENT.equalsIgnoreCase(eventType) && !DAILY.equalsIgnoreCase(periodicity)) {
                		log("Setting periodicity to daily for the Send Content Rule event.");
                		periodicity = DAILY;
                		ps.setString(2,DAILY);
                	} else {
                		ps.setString(2,periodicity);
                	}
                 
                    // Periodicity is matched ignoring case; the stored text is written back
                    // unchanged unless the event rule forced daily.
                    if(periodicity.equalsIgnoreCase("daily")) {
                        ps.setTimestamp(1, dailyDateTS);
                    } else if (periodicity.equalsIgnoreCase("weekly")){
                         ps.setTimestamp(1, dateAfterAWeekTS);
                    } else if (periodicity.equalsIgnoreCase("monthly")){
                        ps.setTimestamp(1, dateAfterAMonthTS);
                   }
                 ps.setString(3,policyTitle);
                 ps.addBatch();
            }
            else{
        		log("Warning : periodicity for policy "+policyTitle+" is "+periodicity+". Not setting the Next Run Date.");        	
            }
        }
        
        // The full results are logged. An empty array, when no policy qualifies, counts as
        // success.
        int[] result = ps.executeBatch();
        log("[doNextRuntime] executeBatch() results : "+Arrays.toString(result));

        for (int aResult : result) {
        	if(aResult==Statement.EXECUTE_FAILED){
        		successful = false;
        	}  	
        }

        if(successful)
        	return RESULT_SUCCEED ;
        else
        	return RESULT_FAILED ;
        
    } catch ( Exception e ) {
    	log("\n ERROR: [doNextRuntime] caught exception: " + e );
        try {
			con.setAutoCommit(false);
			con.rollback();
			con.setAutoCommit(true);
		} catch (Exception e1) {
			log("\n ERROR: [doNextRuntime] caught exception in roll back: " + e1);
		}
    } finally {
        try {
            if ( rs != null ) rs.close();
            // Only the result set and the update statement are closed; the shared connection stays
            // open.
            if ( ps != null ) ps.close();
        } catch ( Exception e ) {
        	log("\n ERROR: [doNextRuntime] caught exception in finally section: " + e );
        }
    }
    return RESULT_FAILED;
}

}
