/*
 * Reports, for each MIME type, how many content entries fall in each file-size band and whether
 * that type is marked for indexing. The constructor connects to the server and fills index with
 * each MIME type's wantIndex flag. run then opens a JDBC connection, reads the stored database
 * version to choose between two join forms, and reads per-class content-type and size column names
 * from propcolumnMap. For each band it issues one grouped count query per class. Counts from
 * different classes that share a MIME type are summed before they are printed. main picks the
 * output stream from -l and always ends the JVM.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.cymelia.docushare.config.ServiceLocator;

public class CountFileNumber {

	private PrintStream printStream = null;
	/**
	 * Adjacent pairs bound the bands, with both ends excluded: the first band counts sizes greater
	 * than 0 and less than 1000000. A size of exactly 1000000 therefore lands in neither band, and
	 * it is printed as "0M and 1M".
	 */
	private int[] range = { 0, 1000000, 5000000, 20000000, 50000000, 100000000 };

	/**
	 * Maps a MIME type string to its Boolean wantIndex flag; types absent from the map are
	 * reported as not indexed.
	 */
	private Map<String, Object> index = new HashMap<String, Object>();
	private DSServer server = null;
	private DSSession dssession = null;

	public CountFileNumber(PrintStream printStream) {
		if (printStream == null) {
			this.printStream = System.out;
		} else {
			this.printStream = printStream;
		}
		findIndexType();
	}

	private void findIndexType() {
		try {
			MonitorConfig mc = MonitorConfig.getConfig(".." + File.separator + "config" + File.separator
							+ "Monitor.xml");
			String sRMIPort = mc.getRMIPortNumber();
			// The port read from Monitor.xml is published as a system property before any lookup
			// or connect call is made.
			System.setProperty("com.cymelia.docushare.rmi.port", sRMIPort);

			String rmiName = DSConnect.lookup("DSServer", ServiceLocator.DSSERVICE);
			server = new DSFactorySpiImpl().createServer(rmiName);
			DSService dssvc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
			DSCredential cred = dssvc.getCredential("123");
			dssession = server.createSession(cred, "DSServer-Long-Lived");

			DSMimeType[] mimeTypes = (DSMimeType[]) dssession.getServerProperty("mimeTypes");
			for (int i = 0; i < mimeTypes.length; i++) {
				// Keyed by MIME type string so run can match it against the content-type values
				// returned by the count queries.
				index.put(mimeTypes[i].getType(), mimeTypes[i].wantIndex());
			}

		} catch (Exception e) {
			System.out.println("Caught this DSException trying to create the server: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			e.printStackTrace();
			// Exits instead of returning, so run never runs with an empty index or without a
			// session.
			System.exit(-1);
		}
	}

	/**
	 * Run the counter process
	 */
	public void run(boolean displayOnly) {
		printStream.println("Beginning CountFileNumber on " + (new Date()).toString());

		// setup the DB
		DatabaseJDBC db = null;
		try {
			db = new DatabaseJDBC(true);
			db.startDrivers();
		} catch (Exception e) {
			System.out.println("Caught this Exception starting up the DB: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			e.printStackTrace();
			return;
		}

		// get a connection
		Connection c = null;
		PreparedStatement s = null;
		ResultSet rs = null;
		// Defaults to true, so an empty version query selects the newer join form; if several rows
		// come back, the last one decides.
		boolean thisSiteIs63OrAbove = true;
		try {
			try {
				c = db.getRealConnection();
			} catch (Exception e) {
				System.out.println("Can't get a connection: " + e.getClass().getName());
				return;
			}

			// find out if this site is running DocuShare 6.3 or above
			s = c.prepareStatement("select next_handle from nextID_table where class_name = 'db version'");
			rs = s.executeQuery();
			while (rs.next()) {
				int databaseVersion = rs.getInt("next_handle");
				// Versions of 7616 and above select the join on handle_id; lower versions select
				// the handle_class and handle_index form.
				if (databaseVersion >= 7616) {
					thisSiteIs63OrAbove = true;
				} else {
					thisSiteIs63OrAbove = false;
				}
			}
			rs.close();
			rs = null;
			s.close();

			// get the content type and size column names per class
			HashMap<String, Integer> typeNum = new HashMap<String, Integer>();
			HashMap<String, String> colNames = new HashMap<String, String>();
			HashMap<String, String> sizeNames = new HashMap<String, String>();
			// colNames maps a class name to the column holding its content type, and sizeNames
			// maps it to its size column. The queries iterate over colNames keys and look those
			// same keys up in sizeNames.
			s = c.prepareStatement("select classname, columnname from propcolumnMap where propdescName = 'content_type'");
			rs = s.executeQuery();
			while (rs.next()) {
				String classname = rs.getString(1);
				String columnName = rs.getString(2);
				colNames.put(classname, columnName);
			}
			rs.close();
			s = c.prepareStatement("select classname, columnname from propcolumnMap where propdescName = 'size'");
			rs = s.executeQuery();
			while (rs.next()) {
				String classname = rs.getString(1);
				String columnName = rs.getString(2);
				sizeNames.put(classname, columnName);
			}
			rs.close();

			int num = 0;
			// With six boundaries this gives five bounded bands; sizes above 100000000 are handled
			// after the loop.
			for (int i = 0; i < range.length - 1; i++) {
				printStream.println("*******************************************************************************");
				printStream.println("File size between " + (range[i] / 1000000) + "M and " + (range[i + 1] / 1000000)
								+ "M");
				printStream.println("");

				// Cleared per band so each band prints only its own totals.
				typeNum.clear();
				num = 0;
				String type = null;
				Set<String> keys = colNames.keySet();
				for (String key : keys) {
					String query = null;
					// Column names are spliced into the SQL text because they vary per class; only
					// the band limits are bound as parameters.
					if (thisSiteIs63OrAbove) {
						query = "select count(c.content_size), " + colNames.get(key)
								+ " from ce_table c, DSObject_table d where  d.handle_id = c.ce_key and d."
								+ sizeNames.get(key) + " > ? and d." + sizeNames.get(key) + " < ? group by "
								+ colNames.get(key);
					} else {
						query = "select count(c.content_size), " + colNames.get(key)
								+ " from ce_table c, DSObject_table d where  d.handle_class = 6 and d.handle_index = c.ce_key and d."
								+ sizeNames.get(key) + " > ? and d." + sizeNames.get(key) + " < ? group by "
								+ colNames.get(key);
					}
					s = c.prepareStatement(query);
					s.setInt(1, range[i]);
					s.setInt(2, range[i + 1]);
					rs = s.executeQuery();
					while (rs.next()) {
						num = rs.getInt(1);
						type = rs.getString(2);
						// Sums across classes: if one class reports 3 rows of a type and another
						// reports 2 rows of the same type, the printed total is 5.
						if (null != typeNum.get(type)) {
							num += typeNum.get(type).intValue();
						}
						typeNum.put(type, num);
					}
					rs.close();
					s.close();
					s = null;
				}

				keys = typeNum.keySet();
				for (String key : keys) {
					int fileNum = typeNum.get(key).intValue();
					// A type with no entry in index counts as not indexed instead of failing on a
					// null.
					boolean hasIndex = index.get(key) == null ? false : ((Boolean) index.get(key)).booleanValue();
					String indexed = hasIndex ? " is been indexed" : " is not been indexed";
					printStream.println("Mime type \"" + key + "\"" + indexed + ". Total File number: " + fileNum);
				}
			}

			printStream.println("*******************************************************************************");
			printStream.println("File size greater than 100M");
			printStream.println("");

			// Last band has no upper limit and uses a literal threshold, so no parameters are
			// bound.
			typeNum.clear();
			num = 0;
			String type = null;
			Set<String> keys = colNames.keySet();
			for (String key : keys) {
				if (thisSiteIs63OrAbove) {
					s = c.prepareStatement("select count(c.content_size), " + colNames.get(key)
									+ " from ce_table c, DSObject_table d where  d.handle_id = c.ce_key and d."
									+ sizeNames.get(key) + " > 100000000 group by " + colNames.get(key));
				} else {
					s = c.prepareStatement("select count(c.content_size), " + colNames.get(key)
									+ " from ce_table c, DSObject_table d where  d.handle_class = 6 and d.handle_index = c.ce_key and d."
									+ sizeNames.get(key) + " > 100000000 group by " + colNames.get(key));
				}
				rs = s.executeQuery();
				while (rs.next()) {
					num = rs.getInt(1);
					type = rs.getString(2);
					if (null != typeNum.get(type)) {
						num += typeNum.get(type).intValue();
					}
					typeNum.put(type, num);
				}
				rs.close();
				s.clearParameters();
			}

			keys = typeNum.keySet();
			for (String key : keys) {
				int fileNum = typeNum.get(key).intValue();
				boolean hasIndex = index.get(key) == null ? false : ((Boolean) index.get(key)).booleanValue();
				String indexed = hasIndex ? " is been indexed" : " is not been indexed";
				printStream.println("Mime type \"" + key + "\"" + indexed + ". Total File number: " + fileNum);
			}

			printStream.println("*******************************************************************************");
			rs.close();
			s.close();
			s = null;
		} catch (Exception e) {
			System.out.println("Failed with this exception: " + e.getClass().getName() + " with this message: "
					+ e.getMessage());
			e.printStackTrace();
			return;
		} finally {
			// Closes whatever is still open on every path, including the early returns and
			// exceptions above; close errors are only printed.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
				if (c != null)
					c.close();
			} catch (SQLException sqle) {
				System.out.println("Got this closing up: " + sqle.getClass().getName() + ", " + sqle.getMessage());
			}
		}
	}

	private static void usage() {
		System.out.println("Usage: CountFileNumber [-h] [-l <logfile full path>] ");
		System.out.println("       -h       (this message)");
		System.out.println("       -l       Log file for output.  Default is stdout.");
		System.exit(0);
	}

	public static void main(String[] args) {
		String logfilename = null;
		boolean displayOnly = false;
		// No arguments means stdout; -h, an unknown option, -l without exactly one path, or a bare
		// non-option argument all print usage and exit.
		if (args.length != 0 && args[0].startsWith("-")) {
			if ((args[0].equalsIgnoreCase("-h"))) {
				usage();
			} else if (args[0].equalsIgnoreCase("-l") && args.length == 2) {
				logfilename = args[1];
			} else {
				usage();
			}
		} else if (args.length == 0) {
			displayOnly = true;
		} else {
			usage();
		}

		PrintStream pstream = null;
		if (logfilename == null) {
			pstream = System.out;
		} else {
			try {
				boolean append = false;
				boolean autoFlush = true;
				FileOutputStream log = new FileOutputStream(logfilename, append);
				System.out.println("Sending message output to " + logfilename);
				pstream = new PrintStream(log, autoFlush);
			} catch (Exception e) {
				System.out.println("Can't setup logfile " + logfilename + " because of this exception: "
						+ e.getMessage());
			}
		}

		CountFileNumber f = new CountFileNumber(pstream);
		f.run(displayOnly);
		System.out.println("Done.");
		// Closing also applies when pstream is System.out; the final exit comes after the flush.
		if (pstream != null)
			try {
				pstream.flush();
				pstream.close();
			} catch (Exception e) {
			}
		System.exit(0);
	}

}
