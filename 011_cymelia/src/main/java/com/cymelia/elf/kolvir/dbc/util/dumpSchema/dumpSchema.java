/*
 * Command-line tool that reads the newest row of schema_table from a database and writes its
 * schema_xml column to a file as XML. main collects the config path, password and output path,
 * then hands them to run. run works in two phases: it first loads the database config, opens a
 * connection, fetches and parses the schema into schemaDoc and closes the JDBC resources, and only
 * then writes schemaDoc out. A failure while fetching returns before any file is written, while a
 * write failure is printed and main still finishes normally.
 */
package com.cymelia.elf.kolvir.dbc.util.dumpSchema;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl;
import com.cymelia.elf.kolvir.dbc.impl.DatabasePropertyBean;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.jdom.Document;
import org.jdom.Element;

public class dumpSchema {

	public dumpSchema() {
		System.out.println("Starting dumpSchema");
	}

	/**
	 * The two try blocks share schemaDoc, so the connection is already closed by the time the file
	 * is written.
	 */
	private void run(String configFile,
					 String schemaFilename,
					 String password) {
		DatabaseImpl db = null;
		DatabasePropertyBean b = null;
		Connection c = null;
		Statement s = null;
		ResultSet rs = null;
		Document schemaDoc = null;
		
		try {
			System.out.println("Connecting...");
			/* create bean with given database properties */
			Document configDoc = JDOMUtil.jdomParse(new File(configFile));
			// The password element in the parsed config is overwritten with the command-line
			// password and loses its encrypt attribute before the bean is built from that same
			// document.
			Element pwElement = JDOMUtil.selectElement(configDoc, "/DatabaseConfig/properties/password");
			pwElement.setText(password);
			pwElement.removeAttribute("encrypt");
			
			b = new DatabasePropertyBean(configDoc, "/");
			db = new DatabaseImpl();
			c = db.getRealConnection(b.getProviderName(), b.getDriver(), b.getUrl(),
										b.getDatabase(),b.getUser(), password);
			c.setAutoCommit(true);
			s = c.createStatement();
			System.out.println("Getting current schema...");
			String query = null;
			// Provider names are compared case-sensitively, and each branch fetches the single
			// highest schema_id row using that product's own row-limit syntax.
			if(b.getProviderName().equals("SQLServer")) {
				query = "SELECT /* get schema info */ TOP 1 schema_id, schema_date, schema_xml FROM schema_table ORDER BY schema_id DESC";
			} else if(b.getProviderName().equals("Oracle")) {
				query = "SELECT /* get schema info */ * FROM ( SELECT schema_id, schema_date, schema_xml FROM schema_table ORDER BY schema_id DESC ) WHERE ROWNUM <= 1";
			} else if(b.getProviderName().equals("postgresql")) {
				query = "SELECT /* get schema info */ schema_id, schema_date, schema_xml FROM schema_table ORDER BY schema_id DESC LIMIT 1";
			}
			rs = s.executeQuery(query);
			if(rs.next()) {
				int schemaID = rs.getInt("schema_id");
				Timestamp t = rs.getTimestamp("schema_date");
				String schemaString = rs.getString("schema_xml");
				// A null schema_date is printed as an empty string instead of failing.
				String schemaDate = (t == null) ? "" : t.toString();
				schemaDoc = JDOMUtil.jdomParse(schemaString);
				// The root classes element carries the schemaDocVersion attribute reported below.
				Element classes = JDOMUtil.selectElement(schemaDoc, "classes");
				String versionOnDoc = classes.getAttributeValue("schemaDocVersion");
				System.out.println("Got this schema: schema id = " + schemaID + ", schema date " + schemaDate + ", schemaDocVersion " + versionOnDoc);
			}
		} catch (Exception e) {
			System.out.println("failed with this exception getting the schema: " + e.toString());
			e.printStackTrace();
			return;
		} finally {
			try {
				if(rs != null)
					rs.close();
				if(s != null)
					s.close();
				if(c != null)
					c.close();
			} catch (Exception ee) {
				// nothing to do
			}
		}
		
		try {
			System.out.println("Writing to file " + schemaFilename + "...");
			JDOMUtil.jdomToFile(schemaDoc, schemaFilename, true);
		} catch (Exception e) {
			System.out.println("failed with this exception writing the file: " + e.toString());
			e.printStackTrace();
		}

	}

	private static void usage() {
		System.out.println("Usage: dumpSchema [-h] -c <config file full path> -p <db password> <schema file full path>");
		System.out.println("       -h (this message)");
		System.out.println("       -c database configuration file (DatabaseProperties.xml).");
		System.out.println("       -p database password");
		System.exit(0);
	}

	/**
	 * Each argument starting with - must be followed by a value that does not start with -, so a
	 * password such as -x is rejected as empty. Any other argument becomes the output path, and a
	 * later one replaces an earlier one. For -c cfg.xml -p secret out.xml the three values are
	 * cfg.xml, secret and out.xml. usage always exits with status 0, so a bad or missing option
	 * stops the program before run.
	 */
	public static void main(String[] args) {
		String configFile = null;
		String schemaFilename = null;
		String password = null;
		
		for ( int i = 0; i < args.length; i++ ) {
			if(args[i].startsWith("-")) {
				if(args[i].equalsIgnoreCase("-h"))
					usage();
				else if( (i+1 < args.length) && !args[i+1].startsWith("-") ) {
					if(args[i].equalsIgnoreCase("-c")) {
						i++;
						configFile = args[i];
					} else if(args[i].equalsIgnoreCase("-p")) {
						i++;
						password = args[i];
					} else {
						System.out.println("Unrecognized command option: " + args[i]);
						usage();
					}
				} else {
					System.out.println("Unrecognized command option: " + args[i] + " (empty)");
					usage();
				}
			} else {
				schemaFilename = args[i];
			}
		}
		if( (configFile == null) || (password == null) || (schemaFilename == null) ) {
			System.out.println("Missing parameter.");
			usage();
		}

		dumpSchema ds = new dumpSchema();
		ds.run(configFile, schemaFilename, password);
		System.out.println("Done.");
		System.exit(0);
	}
}
