package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class setupDatabase {

	// Reports which properties could be moved to the props table and how they map to columns and classes.
	private static void adviseOnMoveToPropsTable (PrintStream printStream)
	throws DatabaseException
	{
		printStream.println ("You may not move these properties:");
		printStream.println();
		ArrayList<String> cantMoveThese = new ArrayList<String>();
		for (int i=0; i < DbConnectionJDBC.propsUsedInQueries.length; i++) {
			if (i>0) {
				printStream.print (", ");
			}
			printStream.print (DbConnectionJDBC.propsUsedInQueries[i]);
			cantMoveThese.add (DbConnectionJDBC.propsUsedInQueries[i]);
		}
		printStream.println();
		printStream.println();

		// get ready to use the database for real
		DatabaseJDBC db = null;
		try {
			db = new DatabaseJDBC (true);
			db.startDrivers();
		}
		catch (Exception e) {
			throw new DatabaseException (1512, "Can't load and init the Database", e);
		}
		Connection c = null;
		Statement s = null;
		JDBCPropertyBean b = null;
		ResultSet rs = null;
		try {
			// The rest of this method reads the config as a JDBCPropertyBean; if it is any other
			// type the cast fails and ends in the catch below.
			b = (JDBCPropertyBean)db.getConfig ("123");
			c = db.getRealConnection();
			// Autocommit is turned off so that the catch block's rollback applies, even though
			// this method only reads.
			c.setAutoCommit (false);
			s = c.createStatement();

			// This runs before any query that joins on class ids, using the configured provider
			// name.
			setupClassIDMapper (s, b.getProviderName());

			String query = "SELECT PropColumnMap.className, PropColumnMap.propdescName, "+
			"Propdesc_table.type, PropColumnMap.columnName FROM Propdesc_table, "+
			"PropColumnMap WHERE Propdesc_table.className = PropColumnMap.className AND "+
			"Propdesc_table.name = PropColumnMap.propDescName";
			rs = s.executeQuery (query);
			HashMap<String, String> columnMap = new HashMap<String, String>();
			ArrayList<String> textProps = new ArrayList<String>();

			HashMap<String, ArrayList> columnToLongProps = new HashMap <String, ArrayList>();
			HashMap<String, Integer> columnUsageCount = new HashMap<String, Integer>();

			// map each movable property to its column and collect the column usage
			while (rs.next()) {
				String className = rs.getString ("className");
				String propdescName = rs.getString ("propdescName");
				String columnName = rs.getString ("columnName");
				// Properties declared on "Object" are never offered for moving.
				if (className.equals ("Object")) continue;
				String longPropName = className + "." + propdescName;
				// Properties named in propsUsedInQueries are left out here, so they never reach
				// columnMap and never appear as candidates, even when they have a column to
				// themselves.
				if (cantMoveThese.contains (longPropName)) continue;
				columnMap.put (longPropName, columnName);
				int columnType = new Integer (rs.getInt ("type")).intValue();
				if ((columnType == 11) || (columnType == 21)) {
					textProps.add (longPropName);
				}

				// figure out how many properties use this column

				// if nobody owns this column yet, assign it to us
				Integer propCountUsingThisColumn = columnUsageCount.get (columnName);
				// This counts how many properties share each column; a count of 1 means moving
				// that one property frees the column. For example, a.x and b.y both on column c5
				// give c5 a count of 2, and the pair is reported as a group.
				if (propCountUsingThisColumn == null) {
					columnUsageCount.put (columnName, new Integer (1));
				}
				else {
					columnUsageCount.put (columnName, new Integer (propCountUsingThisColumn.intValue()+1));
				}

				// if we haven't seen this column name before, initialize the list of property
				// descriptions that use that column

				ArrayList longPropUsage = columnToLongProps.get (columnName);
				if (longPropUsage == null) {
					longPropUsage = new ArrayList<String>();
					columnToLongProps.put (columnName, longPropUsage);
				}

				// finally, add the current class / property name to the list of applicable properties
				// for that column

				longPropUsage.add (longPropName);
			}
			rs.close();
			rs = null;

			// now do two passes in order to print out each of the list of columns, and then
			// the columns that must be removed together.

			printStream.println ("Candidate properties for moving.  These occupy a column "+
			"by themselves: ");
			printStream.println();
			boolean didOne = false;
			// HashMap key order is not defined, so the order of this listing can change from run
			// to run.
			for (Iterator iter = columnMap.keySet().iterator(); iter.hasNext();) {
				String longPropName = (String)iter.next();
				String columnName = (String)columnMap.get (longPropName);

				int usageCount = ((Integer)columnUsageCount.get (columnName)).intValue();
				if (usageCount == 1) {
					if (didOne) printStream.print (", ");
					printStream.print (longPropName);
					didOne = true;
				}
			}
			printStream.println();
			printStream.println();

			printStream.println ("The following sets of candidate properties must be moved together, "+
			"in order to remove the column:");
			printStream.println();
			for (Iterator iter = columnUsageCount.keySet().iterator(); iter.hasNext();) {
				String columnName = (String)iter.next();
				int usageCount = ((Integer)columnUsageCount.get (columnName)).intValue();
				if (usageCount > 1) { // we've found a group of properties to move together
					ArrayList longPropUsers = (ArrayList)columnToLongProps.get (columnName);
					for (int i=0; i < longPropUsers.size(); i++) {
						if (i>0) printStream.print (", ");
						printStream.print (longPropUsers.get(i));
					}
					printStream.println();
					printStream.println();
				}
			}

			// start every class name with an instance count of zero
			query = "SELECT class_name FROM class_def_table";
			HashMap<String, Integer> classNameToInstanceCount = new HashMap<String, Integer>();
			rs = s.executeQuery (query);
			// Classes are seeded with zero so that a class with no objects still shows up; the
			// GROUP BY query below only returns classes that have at least one row.
			while (rs.next()) {
				String className = rs.getString ("class_name");
				if (className.equals ("Object")) continue;
				classNameToInstanceCount.put (className, new Integer (0));
			}
			rs.close();
			rs = null;

			// get the number of instances of each class
			printStream.println ("Here are the instance counts (this query can take a "+
			"minute or two on large systems): ");
			query = "SELECT class_def_table.class_name, COUNT(DSObject_table.handle_class) "+
			"AS totalCount FROM dsobject_table, class_def_table WHERE "+
			"DSObject_table.handle_class = class_def_table.class_id GROUP BY "+
			"class_def_table.class_name";
			rs = s.executeQuery (query);
			while (rs.next()) {
				String className = rs.getString ("class_name");
				Integer actualCount = new Integer (rs.getInt ("totalCount"));
				// Both the seeding and the counting loops skip "Object", so it never appears among
				// the counts or the suggestions.
				if (className.equals ("Object")) continue;
				classNameToInstanceCount.put (className, actualCount);
			}
			rs.close();
			rs = null;

			for (Iterator iter = classNameToInstanceCount.keySet().iterator(); iter.hasNext();) {
				String className = (String)iter.next();
				printStream.println ("   "+className+": "+classNameToInstanceCount.get (className));
			}
			printStream.println();
			printStream.println();

			ArrayList goodCandidates = new ArrayList();
			printStream.println ("Suggested candidates to move, sorted by class, ordered by "+
			"the classes with the least number of instances");
			printStream.println();
			// Each pass picks the class with the fewest instances and then sets its count to
			// Integer.MAX_VALUE, so the next pass skips it; this prints classes in ascending
			// instance order without a separate sort.
			for (int i=0; i < classNameToInstanceCount.keySet().size(); i++) {
				int smallest = Integer.MAX_VALUE;
				String smallestClassName = "";
				for (Iterator iter = classNameToInstanceCount.keySet().iterator(); iter.hasNext();) {
					String className = (String)iter.next();
					if (((Integer)classNameToInstanceCount.get (className)).intValue() < smallest) {
						smallest = ((Integer)classNameToInstanceCount.get (className)).intValue();
						smallestClassName = className;
					}
				}
				// A class still at Integer.MAX_VALUE never beats the starting value, so once every
				// class has been printed the name stays empty and the loop stops.
				if (smallestClassName.equals ("")) break;

				ArrayList candidates = new ArrayList();
				for (Iterator iter = columnMap.keySet().iterator(); iter.hasNext();) {
					String nextLongPropName = (String)iter.next();
					if (nextLongPropName.startsWith (smallestClassName+".")) {
						if (((Integer)columnUsageCount.get (columnMap.get (nextLongPropName))).intValue() == 1) {
							candidates.add (nextLongPropName);
						}
					}
				}
				classNameToInstanceCount.put (smallestClassName, new Integer (Integer.MAX_VALUE));
				if (candidates.size() != 0) {
					printStream.println ("Candidates to move from the class "+smallestClassName);
					for (int j=0; j < candidates.size(); j++) {
						printStream.println ("    "+candidates.get(j));
					}
				}
			}

			HashSet<String> recommendedCandidates = new HashSet<String>();
			for (Iterator iter = columnUsageCount.keySet().iterator(); iter.hasNext();) {
				String columnName = (String)iter.next();
				// Only columns holding a single property are taken here; shared columns are left
				// out because they can only be cleared by moving the whole group together.
				if (((Integer)columnUsageCount.get (columnName)).intValue() != 1) continue;
				recommendedCandidates.add ((String)(((ArrayList)columnToLongProps.get (columnName)).get(0)));
			}
			// Type 11 and 21 properties are always recommended, even on a shared column, because
			// the aim is to clear every text field from the main table; the set drops any that
			// were already added as single-use.
			for (int i=0; i < textProps.size(); i++) {
				recommendedCandidates.add ((String)textProps.get (i));
			}

			printStream.println();
			printStream.println ("Here is a set of properties to move using this utility that will "+
			"clear all of the text fields and single-use columns out of the main table:");
			printStream.println();
			didOne = false;
			for (Iterator i=recommendedCandidates.iterator(); i.hasNext();) {
				if (didOne) printStream.print (" ");
				printStream.print (i.next());
				didOne = true;
			}
			printStream.println();
			return;
		}
		catch (Exception d) {
			// If a connection was never obtained, c is null here and the rollback throws; the
			// empty catch swallows that so the DatabaseException below is still raised.
			try {
				c.rollback();
			}
			catch (Exception e1) {
				// do nothing
			}
			printStream.println ("Failed to move properties because of this exception: "+
			d.getClass().getName() + " with this message: "+d.getMessage());
			d.printStackTrace();
			throw new DatabaseException (1510, "Upgrade: Failed to move properties", d);
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (SQLException sqle) {
					// do nothing
				}
			}
			if (s != null) {
				try {
					s.close();
				}
				catch (SQLException sqle) {
					// do nothing
				}
			}
			if (c != null) {
				try {
					c.close();
				}
				catch (SQLException sqle) {
					// do nothing
				}
			}
		}
	}

}
