package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Upgrade steps that move the database schema forward one level at a time. Each step checks the
 * stored level first, so running a step again on an upgraded database does nothing.
 */
public class setupDatabase {

	/**
	 * Upgrades Propdesc_table to level 2057. It builds a new table beside the old one and fills
	 * it, then swaps the two by renaming them. A null printStream falls back to System.out.
	 * databaseType is not read here. Any SQLException or other exception is logged and rethrown as
	 * a DatabaseException with code 1510.
	 */
	private static void upgradeTo2057(DatabaseJDBC db, int databaseType, int versionNumber, PrintStream printStream) throws DatabaseException {
		if (printStream == null) {
			printStream = System.out;
		}

		// versionNumber comes from the caller. A database at 2057 or higher is left untouched,
		// indexes included.
		if ( versionNumber >= 2057 )
		{
			printStream.println("Upgrade: This database already was at the '2057' level");
			return;
		}

		// Drop all known indexes in the base tables and the class and class history tables first
		dropAllKnownIndexesForPG(db,printStream,  versionNumber);

		printStream.println("Upgrade: About to upgrade the database to the '2057' level on " + (new java.util.Date()).toString());

		printStream.println("Upgrade: Completing the new entries in the class definition table");
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;

		try
		{
			c = db.getRealConnection();
			s = c.createStatement();
			b = (JDBCPropertyBean)db.getConfig("123");
			// Autocommit is on, so every statement below commits on its own. A failure part way
			// through leaves the earlier DDL and DML in place. The next attempt relies on the
			// temp-table cleanup and the level check to cope with that.
			c.setAutoCommit( true );

			// The class name lists used below come from this map. A base class such as "Document"
			// maps to an ArrayList holding the base name and each clone's name. A missing key
			// gives null, and the loop over it then fails, which aborts the step.
			Map cloneMap = setupDatabase.getCloneMap( s, b.getProviderName() );

			// Clean up tables that a previous, failed upgrade attempt may have left behind
			try
			{
				// These run before the CREATE, so a temp table left by an earlier failed run does
				// not make the CREATE fail. An SQLException here is expected when nothing was left
				// over, so it is only logged.
				s.executeUpdate("DROP TABLE Propdesc_table_temp");
				s.executeUpdate("DROP TABLE Propdesc_to_be_dropped");
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: assured that old temp Propdesc table was not left over from previous attempt");
			}

			String createStatement = null;

			// The three DDL variants differ only in the large-text type: CLOB for Oracle, text for
			// postgresql, and ntext for every other provider. Oracle adds a TABLESPACE clause only
			// when one is configured and non-empty. The column order here is binding, because
			// several INSERTs below give no column list and fill columns by position.
			if ( b.getProviderName().equals("Oracle") )
			{
				if ( b.getDataTablespace() != null && b.getDataTablespace().length() > 0 )
				{
					createStatement ="CREATE TABLE Propdesc_table_temp( " +
						"name       VARCHAR( 64 )," +
						"type       INTEGER," +
						"className  VARCHAR( 64 )," +
						"system     INTEGER," +
						"readOnly   INTEGER," +
						"multiValued INTEGER," +
						"required   INTEGER," +
						"searchable INTEGER,"+
						"basic      INTEGER," +
						"visible    INTEGER," +
						"isExternal INTEGER,"+
						"isExternalReadonly INTEGER,"+
						"copyOnChangeClass INTEGER,"+
						"useDefinedOrder INTEGER,"+
						"maxSize    INTEGER," +
						"defaultValue CLOB," +
						"minValue   VARCHAR( 32 ),"+
						"maxValue   VARCHAR( 32 ),"+
						"possibleValues CLOB" +
						") TABLESPACE " + b.getDataTablespace();
				}
				else 
				{
					// Oracle with no data tablespace configured uses the default tablespace.
					createStatement ="CREATE TABLE Propdesc_table_temp( " +
						"name       VARCHAR( 64 )," +
						"type       INTEGER," +
						"className  VARCHAR( 64 )," +
						"system     INTEGER," +
						"readOnly   INTEGER," +
						"multiValued INTEGER," +
						"required   INTEGER," +
						"searchable INTEGER,"+
						"basic      INTEGER," +
						"visible    INTEGER," +
						"isExternal INTEGER,"+
						"isExternalReadonly INTEGER,"+
						"copyOnChangeClass INTEGER,"+
						"useDefinedOrder INTEGER,"+
						"maxSize    INTEGER," +
						"defaultValue CLOB," +
						"minValue   VARCHAR( 32 ),"+
						"maxValue   VARCHAR( 32 ),"+
						"possibleValues CLOB" +
						")";
				}
			}
			else if ( b.getProviderName().equals("postgresql") )
			{
				createStatement ="CREATE TABLE Propdesc_table_temp( " +
					"name       VARCHAR( 64 )," +
					"type       INTEGER," +
					"className  VARCHAR( 64 )," +
					"system     INTEGER," +
					"readOnly   INTEGER," +
					"multiValued INTEGER," +
					"required   INTEGER," +
					"searchable INTEGER,"+
					"basic      INTEGER," +
					"visible    INTEGER," +
					"isExternal INTEGER,"+
					"isExternalReadonly INTEGER,"+
					"copyOnChangeClass INTEGER,"+
					"useDefinedOrder INTEGER,"+
					"maxSize    INTEGER," +
					"defaultValue text," +
					"minValue   VARCHAR( 32 ),"+
					"maxValue   VARCHAR( 32 ),"+
					"possibleValues text" +
					")";
			} 
			else 
			{
				// Any provider name other than "Oracle" or "postgresql" gets this variant. The
				// comparison is case-sensitive.
				createStatement ="CREATE TABLE Propdesc_table_temp( " +
					"name       VARCHAR( 64 )," +
					"type       INTEGER," +
					"className  VARCHAR( 64 )," +
					"system     INTEGER," +
					"readOnly   INTEGER," +
					"multiValued INTEGER," +
					"required   INTEGER," +
					"searchable INTEGER,"+
					"basic      INTEGER," +
					"visible    INTEGER," +
					"isExternal INTEGER,"+
					"isExternalReadonly INTEGER,"+
					"copyOnChangeClass INTEGER,"+
					"useDefinedOrder INTEGER,"+
					"maxSize    INTEGER," +
					"defaultValue ntext," +
					"minValue   VARCHAR( 32 ),"+
					"maxValue   VARCHAR( 32 ),"+
					"possibleValues ntext" +
					")";

			}
			printStream.println("Upgrade: creating a temporary Propdesc table: " + createStatement);

			// Creating the temp table must succeed before anything is copied. On failure the old
			// Propdesc_table has not been touched yet.
			try
			{
				s.executeUpdate( createStatement );
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to create the temporary Propdesc table using this command: " +createStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary Propdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			//Need to insert data into the new table
			String copyDataStatement = "INSERT INTO Propdesc_table_temp( name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, maxSize, defaultValue, minValue, maxValue, possibleValues ) " +
							"SELECT name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, maxSize, defaultValue, minValue, maxValue, possibleValues FROM Propdesc_table";
			printStream.println("Upgrade: populating the temporary Propdesc table: " + copyDataStatement);

			try
			{
				s.executeUpdate( copyDataStatement );
			}
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to copy to the temporary Propdesc table using this command: " +copyDataStatement );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to create the temporary Propdesc table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			//Need to insert new records for a real upgrade
			ArrayList updateStrings = new ArrayList();

			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 0");

			// The tabs inside these strings only pad the SQL text. The name literals are compared
			// exactly, trailing spaces included.
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'isRoot'\t\t\t\tAND className = 'Object'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'create_date '\t\tAND className = 'Object'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'locale'\t\t\t\tAND className = 'Object'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'client_data'\t\t    AND className = 'Object'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'max_versions'\t\t\tAND className = 'Document'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'highest_version_used'\tAND className = 'Document'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'original_file_name'\tAND className = 'Document'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'size'\t\t\t\tAND className = 'Document'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'domain'\t\t\t\tAND className = 'User'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'username'\t\t\tAND className = 'User'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'password'\t\t\tAND className = 'User'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'remote_DN'\t\t\tAND className = 'User'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'isActive'\t\t\tAND className = 'User'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'routing_choice'\t\tAND className = 'User'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'routingIDs'\t\t\tAND className = 'User'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'domain'\t\t\t\tAND className = 'Group'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'remote_DN'\t\t\tAND className = 'Group'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'rendition_type'\t\tAND className = 'Rendition'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'size'\t\t\t\tAND className = 'Rendition'");
			updateStrings.add("UPDATE Propdesc_table_temp SET copyOnChangeClass = 1 WHERE name = 'generated'\t\t\tAND className = 'Rendition'");		

			// useDefinedOrder is set to 1 on every copied row. The inserted rows below also set it
			// to 1.
			updateStrings.add("UPDATE Propdesc_table_temp SET useDefinedOrder = 1");

			updateStrings.add("UPDATE Propdesc_table_temp SET searchable = 0 WHERE ( " +
							"( className = 'Object' AND name = 'isRoot' ) " +
							"OR " +
							"( name = 'add_as_draft' ) " +
							"OR " +
							"( className = 'User' AND name = 'routing_choice' ) " +
							"OR " +
							"( name = 'add_as_draft' ) " +
							"OR " +
							"( name = 'view_format' ) " +
							"OR " +
							"( className = 'User' AND name = 'last_login' ) " +
							"OR " +
							"( className = 'User' AND name = 'last_whats_new' ) " +
							") ");

			updateStrings.add("UPDATE Propdesc_table_temp SET defaultValue = NULL WHERE ( className = 'Object' AND name = 'isRoot' )");

			// New properties are added to each base class and to every clone of it
			ArrayList baseAndClones = (ArrayList)cloneMap.get( "Document" );
			// Each new property is inserted once per name in the list, so a base class with two
			// clones gets three rows per property. These INSERTs are queued after the blanket
			// updates above, so those updates do not change them.
			for ( int i = 0; i < baseAndClones.size(); i ++ )
			{
				String nextClassName = (String)baseAndClones.get( i );
				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'canAddVersions',      3, '" + nextClassName+ "',     1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0,   'true', '', '', '' )");

				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isInteract',      3, '" + nextClassName+ "',     1, 0, 0, 1, 0, 1, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )");

				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'autoMovePreferredVersion',   3, '" + nextClassName+ "',         1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 1, 0,   'true', '', '', '' )");
			
				// This runs after the inserts for the same class, so canAddVersions ends with
				// basic = 1 even though it was inserted with 0.
				updateStrings.add("UPDATE Propdesc_table_temp SET basic = 1 WHERE className = '" + nextClassName + "' AND name = 'canAddVersions'");
			}

			baseAndClones = (ArrayList)cloneMap.get( "User" );
			for ( int i = 0; i < baseAndClones.size(); i ++ )
			{
				String nextClassName = (String)baseAndClones.get( i );
				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isInteractEnabled',   3, '" + nextClassName+ "',         1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )");

				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'isRMEnabled',         3, '" + nextClassName+ "',         1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )");

				// These two INSERTs give no column list. Their 19 values must match the CREATE
				// column order exactly.
				updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'pagingIncrement',     1, '" + nextClassName+ "',         1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0,   '20', '1', '1000', '' )");

				updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'javascriptOn',        3, '" + nextClassName+ "',         1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0,   'true', '', '', '' )");

				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'attachmentAsURL',     3, '" + nextClassName+ "',         1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0,   'false', '', '', '' )");

			}

			baseAndClones = (ArrayList)cloneMap.get( "Group" );
			for ( int i = 0; i < baseAndClones.size(); i ++ )
			{
				String nextClassName = (String)baseAndClones.get( i );
				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'emailAlias',         10, '" + nextClassName+ "',        1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 128, '', '', '', '' )");

				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'replyToGroup',        3, '" + nextClassName+ "',        1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0,   'false', '', '', '' )");

				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'confirmEmailReceipt', 3, '" + nextClassName+ "',        1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0,   'false', '', '', '' )");
			}

			baseAndClones = (ArrayList)cloneMap.get( "BulletinBoard" );
			for ( int i = 0; i < baseAndClones.size(); i ++ )
			{
				String nextClassName = (String)baseAndClones.get( i );
				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'showHierarchy',     3, '" + nextClassName+ "',1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0,   'true', '', '', '' )");
			}

			baseAndClones = (ArrayList)cloneMap.get( "URL" );
			for ( int i = 0; i < baseAndClones.size(); i ++ )
			{
				String nextClassName = (String)baseAndClones.get( i );
				updateStrings.add("INSERT INTO Propdesc_table_temp (name,type,className,system,readOnly,multiValued,required,searchable,basic,visible,isExternal,isExternalReadonly,copyOnChangeClass,useDefinedOrder,maxSize,defaultValue,minValue,maxValue,possibleValues) VALUES( 'displayInNewWindow',  3, '" + nextClassName+ "',          1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0,   'false', '', '', '' )");
			} 

			// MailMessage 
			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'from',               10, 'MailMessage',   1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'subject',            10, 'MailMessage',   1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'body',               11, 'MailMessage',   1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0,   '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'postedDate',          4, 'MailMessage',   1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0,   '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'received',            4, 'MailMessage',   1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0,   '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'messageID',          10, 'MailMessage',   1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'contentType',        10, 'MailMessage',   1, 1, 0, 0, 1, 0, 1, 0, 0, 0, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'size',                1, 'MailMessage',   1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, '0', '0', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'to',                 10, 'MailMessage',   1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'cc',                 10, 'MailMessage',   1, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'references',         10, 'MailMessage',   1, 1, 1, 0, 1, 0, 1, 0, 0, 0, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'headers',            10, 'MailMessage',   1, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'inReplyTo',          10, 'MailMessage',   1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'replyTo',            10, 'MailMessage',   1, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 256, '', '', '', '' )");

			updateStrings.add("INSERT INTO Propdesc_table_temp VALUES( 'isRecord',            3, 'Object',        1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0,   'false', '', '', '' )");

			updateStrings.add("UPDATE Propdesc_table_temp SET possibleValues = 'None,Daily,Weekly,Every_2_Weeks,Monthly_By_Date,Yearly' WHERE name = 'repeat' AND className = 'Event'");

			updateStrings.add("UPDATE Propdesc_table_temp SET possibleValues = 'TypeAndTitle,TypeAndDate,Date,Title,TitleReversed,DateAscending' WHERE name = 'sort_order' AND className = 'Collection'");

			printStream.println("Upgrade: updating Propdesc_table information to the temp table" );
			// Each statement is applied in list order. The first SQLException stops the loop and
			// goes to the outer handler. When that happens, the temp table is left in place and
			// Propdesc_table is not renamed.
			for ( int i = 0; i < updateStrings.size(); i ++ )
			{
				String nextUpdate = (String)updateStrings.get( i );				
				printStream.println("Upgrade: running this update: " + nextUpdate );				
				s.executeUpdate( nextUpdate );
			}

			printStream.println("Upgrade: Successfully populated the temporary Propdesc table.  Renaming");

			// Swap the new table in for the old one
			try
			{ renameDatabase(s, "Propdesc_table", "Propdesc_table_to_be_dropped", printStream, b.getProviderName() ); }
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped.  Leaving them both in place" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Propdesc_table to Propdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}
			// If this second rename fails, the old data remains under Propdesc_table_to_be_dropped
			// and the new data under Propdesc_table_temp.
			try
			{ renameDatabase(s, "Propdesc_table_temp", "Propdesc_table", printStream, b.getProviderName() ); }
			catch (SQLException sqle)
			{
				printStream.println("Upgrade: Failed to rename the new Propdesc_table_temp to Propdesc_table.  Leaving them both in place.  The table named Link_table_to_be_dropped is your good DS 3.x link table" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to rename Propdesc_table_temp to Propdesc_table because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			printStream.println("Upgrade: Successfully named the new DS 4.0 Propdesc_table table to 'Propdesc_table'.  Dropping Propdesc_table_to_be_dropped" );
			// The new table is already in place by this point. A failure here still aborts the
			// step before the level is recorded.
			try
			{ s.executeUpdate( "DROP TABLE Propdesc_table_to_be_dropped" ); }
			catch( SQLException sqle )
			{
				printStream.println("Upgrade: Failed to drop table Propdesc_table_to_be_dropped.  It is not needed anymore" );
				sqle.printStackTrace();
				throw new DatabaseException( 1510, "Upgrade: Failed to drop table Propdesc_table_to_be_dropped because of this exception: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
			}

			// Record the new database level
			s.executeUpdate( "UPDATE NextID_table SET next_handle = 2057 WHERE class_name = 'db version'" );

			printStream.println("Upgrade: Completed step 2057" );
		}
		catch ( SQLException d)
		{
			printStream.println("Upgrade: Failed step 2057 because of this exception: " + d.getClass().getName() + " with this message: " + d.getMessage() );
			d.printStackTrace();

	  		throw new DatabaseException( 1510, "Upgrade: Failed step 2057", d);
		}
		catch ( Exception e)
		{
			printStream.println("Upgrade: Failed step 2057 because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
			e.printStackTrace();

	  		throw new DatabaseException( 1510, "Upgrade: Failed step 2057", e);
		}
		return;

	}
}
