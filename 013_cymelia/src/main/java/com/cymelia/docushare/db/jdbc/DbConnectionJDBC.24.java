package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JDBC implementation of DbConnection. The provider name, property bean and logger are static, so
 * every instance shares the same provider-specific SQL choices.
 */
public class DbConnectionJDBC implements DbConnection {

    private static String providerName = "";
    private static JDBCPropertyBean b;
    private static DSLogger logger = null;

    /**
	 * Drops the DSObject indexes and creates them again. Failures on single
	 * indexes are logged and skipped.
	 */
	@Override
    public void resetIndexes() throws DatabaseException {
        Statement st = null;
		String indexTablespace = null;

        try {
            st = getStatement();

			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: dropping indices");
			}
			String[] dropIndexes = sqlConstants
                    .dropDSObjectIndexSQL(providerName);
			for (int ci = 0; ci < dropIndexes.length; ci++) {
				if (logger.isDebugEnabled()) {
					logger
                            .debug(
                                    "DbConnection.resetIndexes: dropping this index: "
                                            + dropIndexes[ci]);
				}
				// A failed drop is logged and the loop moves on, so an index that does not exist
				// yet does not stop the rest from being dropped or recreated.
				try {
					retryableUpdate(st, dropIndexes[ci]);
				} catch (SQLException e) {
                    logger
                            .error("Note: Couldn't drop index "
                                    + dropIndexes[ci]
                                    + "; assuming okay, trying the next");
				}
			}
			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: done dropping indices");
			}

			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: creating indices");
			}
			String[] createIndexes = sqlConstants
                    .createDSObjectIndexSQL(providerName);
			// check if we have tablespace for indexes, if so, use it:
			if (providerName.equals("Oracle")) {
				indexTablespace = b.getIndexTablespace();
			}
			// Each statement gets its own tablespace clause only when the provider is Oracle and a
			// non-empty index tablespace is configured; the suffix is appended to the array
			// element itself, so the returned strings are changed in place.
			for (int ci = 0; ci < createIndexes.length; ci++) {
				if ((indexTablespace != null) && (indexTablespace.length() > 0)) {
					createIndexes[ci] += " TABLESPACE " + indexTablespace;
				}
				if (logger.isDebugEnabled()) {
					logger
                            .debug(
                                    "DbConnection.resetIndexes: putting in this index: "
                                            + createIndexes[ci]);
				}
				// Create failures are likewise logged and skipped; the method only throws if
				// getting the statement itself fails, so callers cannot tell from success that
				// every index exists.
				try {
					retryableUpdate(st, createIndexes[ci]);
				} catch (SQLException e) {
                    logger
                            .error("Note: Couldn't create index "
                                    + createIndexes[ci]
                                    + " but continuing");
				}
			}
			if (logger.isDebugEnabled()) {
                logger
                        .debug("DbConnection.resetIndexes: done creating indices");
			}
		} finally {
			// Closing is attempted even when a drop or create throws something other than
			// SQLException, and a failed close is ignored so it cannot hide the original
			// exception.
			try {
                if (st != null) {
                    st.close();
                }
			} catch (SQLException sqle) {
			}
		}
	}

    /**
     * Rewrites the class, propdesc and display sequence tables from finalClasses as one batch. The
     * three DELETEs are queued first, so a batch that runs through leaves only the classes in the
     * map; the statement is left open for the caller.
     */
    private void saveClassData(Map finalClasses, Statement s)
            throws DatabaseException {
        HashMap newClassIDMap = ClassIDMapper.getClassIDMap();

		try {
            ArrayList batchStrings = new ArrayList();

			// first clear out classes and propdescs table
            batchStrings.add("DELETE FROM Class_Def_Table");
            batchStrings.add("DELETE FROM Propdesc_table");
            batchStrings.add("DELETE FROM Class_Display_Sequence");

			// go through all the classes
            Iterator classIter = finalClasses.keySet().iterator();
			while (classIter.hasNext()) {
                DbClass nextClass = (DbClass) finalClasses
                        .get((String)classIter.next());

				if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.saveClassData: next class: "
                            + nextClass.name);
				}
				int cid = 0;
				Integer classID = (Integer) newClassIDMap.get(nextClass.name);

				// A class already in the ID map keeps its ID, so rows in other tables that refer
				// to it stay valid across saves.
				if (classID != null) {
                    cid = (classID).intValue();
				} else {
					// need to get an ID.
					int highest = -1;
					// find the highest numbered id. we may leave gaps
					Iterator iter = newClassIDMap.values().iterator();
					// New IDs are one more than the highest ID in the map, e.g. IDs {0, 1, 5} give
					// 6; gaps are never reused. An empty map gives 0. The new ID is put back in
					// the map so a later new class in the same pass gets the next number.
					while (iter.hasNext()) {
						int nextValue = ((Integer) iter.next()).intValue();

						if (nextValue > highest) {
							highest = nextValue;
						}
					}
					cid = highest + 1;
					newClassIDMap.put(nextClass.name, new Integer(cid));
				}

				StringBuffer batch = new StringBuffer();

                batch.append("INSERT INTO Class_Def_Table VALUES( '");
                batch.append(Utils.escapePropValue(nextClass.name));
				batch.append("', ");
				batch.append(cid);
				batch.append(", '");
                batch.append(Utils.escapePropValue(nextClass.originalName));
				batch.append("', '");
                batch.append(Utils.escapePropValue(nextClass.clonedFrom));

				batch.append("', ");

                batch.append((nextClass.instantiable ? "1" : "0"));
				batch.append(", ");
                batch.append((nextClass.system ? "1" : "0"));
				batch.append(", ");
                batch.append((nextClass.cloneable ? "1" : "0"));
				batch.append(", '");

				//at this point we need to convert the linkType strings to ID's

                batch.append(linkNamesToIDString(nextClass.sourceLinkTypes));
                batch.append("', '");

                batch
                        .append(linkNamesToIDString(nextClass.destinationLinkTypes));
                batch.append("', '");

                batch.append(linkNamesToIDString(nextClass.containerLinkTypes));
				batch.append("', ");

                batch.append((nextClass.canBeRecord ? "1" : "0"));
                batch.append(" )");

                if (logger.isDebugEnabled()) {
                    logger.debug("SaveClassData batch: " + batch.toString());
				}
                batchStrings.add(batch.toString());

				// now deal with the propdescs
				DSPropDesc[] propDescs = nextClass.propDescs;

				for (int i = 0; i < propDescs.length; i++) {
                    // Properties declared on Object are stored only under Object itself, so
                    // subclasses do not get duplicate rows for inherited Object properties.
                    if (!propDescs[i].getDeclaredClassName()
                            .equals("Object")
                            || nextClass.name.equals("Object")) {
						batch = new StringBuffer();

                        batch
                                .append("INSERT INTO Propdesc_table ( name, type, className, system, readOnly, multiValued, required, searchable, basic, visible, isExternal, isExternalReadonly, copyOnChangeClass, useDefinedOrder, maxSize, defaultValue, minValue, maxValue, possibleValues ) VALUES( '");
                        batch.append(Utils.escapePropValue(propDescs[i]
                                .getName()));
						batch.append("', ");
						batch.append(propDescs[i].getType());
						batch.append(", '");
                        batch.append(Utils.escapePropValue(nextClass.name));
						batch.append("', ");

                        batch.append((propDescs[i].isSystem() ? "1" : "0"));
						batch.append(", ");

                        batch
                                .append((propDescs[i].isReadOnly() ? "1"
                                        : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isMultiValued() ? "1"
                                : "0"));

                        batch.append(", ");

                        batch.append((propDescs[i].isRequired() ? "1" : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isSearchable() ? "1"
                                : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isBasicIdentifier() ? "1"
                                : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isVisible() ? "1" : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isExternal() ? "1" : "0"));
						batch.append(", ");

                        batch.append((propDescs[i].isExternalReadonly() ? "1"
                                : "0"));
						batch.append(", ");

                        batch
                                .append((propDescs[i].isCopyOnChangeClass() ? "1"
                                        : "0"));
                        batch.append(", ");

                        batch.append((propDescs[i].useDefinedOrder() ? "1"
                                : "0"));
						batch.append(", ");

						// add size for stringProp-type types
                        if ((propDescs[i].getType() == 10)
                                || (propDescs[i].getType() == 12)
                                || (propDescs[i].getType() == 13)
                                || (propDescs[i].getType() == 14)
                                || (propDescs[i].getType() == 15)
                                || (propDescs[i].getType() == 16)) {
                            DSStringPropDesc propDesc = (DSStringPropDesc) propDescs[i];
                            batch.append(Integer.toString(propDesc.size()));
                            batch.append(",");
						} else {
                            batch.append("0,");
						}

                        // SQL Server and MSDE get an N'' literal so the default value is passed as
                        // a Unicode string.
                        if (providerName.equals("SQLServer")
                                || providerName.equals("MSDE")) {
                            batch.append(" N'");
						} else {
                            batch.append(" '");
						}

                        if (propDescs[i].getDefaultValue() != null) {
                            // Type 4 defaults are read raw as a Date and stored as epoch
                            // milliseconds, e.g. a default one second after the epoch is stored as
                            // '1000', not as formatted text.
                            if (propDescs[i].getType() != 4) {
                                Object defValue = propDescs[i]
                                        .getDefaultValue();

                                // Only the first value of a multi-valued default is stored; an
                                // empty array stores an empty string.
                                if (propDescs[i].isMultiValued()) {
                                    Object[] vals = (Object[]) defValue;

                                    if (vals.length == 0) {
                                        batch.append("");
									} else {
										// use the first one
                                        batch.append(Utils
                                                .escapePropValue(vals[0]
                                                        .toString()));
									}
								} else {
                                    batch.append(Utils
                                            .escapePropValue(propDescs[i]
                                                    .getDefaultValue()
                                                    .toString()));
								}
							} else {
	                            Date dateDefaultValue = (Date)((DSDatePropDesc)propDescs[i]).getRawDefaultValue();
	                            long timeNumber = dateDefaultValue.getTime();
								String dateNumberString = Long.toString(timeNumber);
	                            batch.append(dateNumberString);
							}
						}

                        batch.append("', '");

                        // minValue and maxValue are filled only for integer (1) and float (2)
                        // properties; every other type gets two empty strings so the column count
                        // stays the same.
                        if (propDescs[i].getType() == 1) // int prop
	                    {
	                        if (logger.isDebugEnabled()) {
	                            logger.debug("Here I am, appending the min and max value of this integer prop: " + //$NON-NLS-1$
	                    		        propDescs[i].getName() + " to these values: " + //$NON-NLS-1$
	                    		        ((DSIntegerPropDesc)propDescs[i]).getMinValue() + " and " + //$NON-NLS-1$ 
	                    		        ((DSIntegerPropDesc)propDescs[i]).getMaxValue());
	                        }
	                        batch.append(Integer.toString(((DSIntegerPropDesc) propDescs[i])
                                    .getMinValue()));
                            batch.append("', '");

                            batch.append(Integer.toString(((DSIntegerPropDesc) propDescs[i])
                                    .getMaxValue()));
                            batch.append("', ");

                        } else if (propDescs[i].getType() == 2) // float prop
                        {
                            batch.append(Float.toString(((DSFloatPropDesc) propDescs[i])
                                    .getMinValue()));
                            batch.append("', '");

                            batch.append(Float.toString(((DSFloatPropDesc) propDescs[i])
                                    .getMaxValue()));
                            batch.append("', ");
                        } else {
                            batch.append("', '', ");
                        }

                        if (providerName.equals("SQLServer")
                                || providerName.equals("MSDE")) {
                            batch.append("N'");
						} else {
                            batch.append("'");
						}

						// menu prop
						if (propDescs[i].getType() == 20
								&& ((DSMenuPropDesc) propDescs[i]).getMenuItems() != null) {
							batch.append(DSMenuPropDesc
									.composeMenuItemsString(((DSMenuPropDesc) propDescs[i])
											.getMenuItems()));
						}
                        batch.append("' )");

						if (logger.isDebugEnabled()) {
                            logger.debug("Prop SaveClassData batch: "
                                    + batch.toString());
						}

                        batchStrings.add(batch.toString());
					}
				} // end loop on class propdescs

				// The loop index i is stored as the position, so the order of displaySequence is
				// the display order. A null sequence writes no rows for the class.
				if (nextClass.displaySequence != null) {
                    for (int i = 0; i < nextClass.displaySequence.length; i++) {
						batch = new StringBuffer();
                        batch.append("INSERT INTO Class_Display_Sequence VALUES( '");
                        batch.append(Utils.escapePropValue(nextClass.name));
                        batch.append("','");
                        batch.append(Utils.escapePropValue(nextClass.displaySequence[i].getName()));
                        batch.append("','");
                        batch.append(Integer.toString(i));
                        batch.append("','");
                        batch
                                .append(nextClass.displaySequence[i].isLinkType() ? "1', '"
                                        : "0', '");
                        batch
                                .append(nextClass.displaySequence[i].isDestination() ? "1', "
                                        : "0', ");
                        batch.append("'");

                        if (nextClass.displaySequence[i].getLinkPropName() != null) {
                            batch.append(Utils.escapePropValue(nextClass.displaySequence[i]
                                    .getLinkPropName()));
                        }
                        batch.append("')");

						if (logger.isDebugEnabled()) {
                            logger.debug("Display sequence batch: "
                                    + batch.toString());
						}
                        batchStrings.add(batch.toString());
					}
				} else {
					if (logger.isDebugEnabled()) {
                        logger
                                .debug("Not doing a sequence batch for class: "
                                        + nextClass.name);
					}
				}
			} // end loop on classes

            // Every row for every class goes in one batch, after the DELETEs. Any exception while
            // building or running it becomes DatabaseException 1510.
            retryableExecuteBatch(s, batchStrings);
		} catch (Exception e) {
            logger.error("Got this exception saving class table data: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(
                    1510,
                    "unable to update class_def or propdesc table", e);
		}

		// leaving this statement open
	}

    /**
     * Rewrites LinkDesc_table from finalLinkDescs as one batch that starts with a DELETE. Link IDs
     * follow the same rule as class IDs: existing names keep their ID and new ones get the highest
     * plus one. The statement is left open for the caller.
     */
    private void saveLinkData(Map finalLinkDescs, Statement s)
            throws DatabaseException {
        HashMap newLinkIDMap = LinkIDMapper.getLinkIDMap();

		try {
            ArrayList batchStrings = new ArrayList();

			// first clear out linkdesc table
            batchStrings.add("DELETE FROM LinkDesc_table");

			// go through all the links
            Iterator linkIter = finalLinkDescs.keySet().iterator();
			while (linkIter.hasNext()) {
                DbLinkDesc nextLink = (DbLinkDesc) finalLinkDescs
                        .get((String)linkIter.next());

				if (logger.isDebugEnabled()) {
                    logger.debug("DbConnection.saveLinkData: next link: "
                            + nextLink.linkType);
				}
				int lid = 0;
				Integer linkID = (Integer) newLinkIDMap
                        .get(nextLink.linkType);

				if (linkID != null) {
                    lid = linkID.intValue();
				} else {
					// need to get an ID.
					int highest = -1;
					// find the highest numbered id. we may leave gaps
					Iterator iter = newLinkIDMap.values().iterator();
					while (iter.hasNext()) {
						int nextValue = ((Integer) iter.next()).intValue();

						if (nextValue > highest) {
							highest = nextValue;
						}
					}
					lid = highest + 1;
					newLinkIDMap.put(nextLink.linkType, new Integer(lid));
				}

				StringBuffer batch = new StringBuffer();

                batch.append("INSERT INTO LinkDesc_table VALUES( '");
                batch.append(Utils.escapePropValue(nextLink.linkType));
				batch.append("', ");
				batch.append(lid);
				batch.append(", ");

                batch.append((nextLink.system ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.readOnly ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.requiredBySource ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.multiSources ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.multiDestinations ? "1" : "0"));
				batch.append(", ");

				// composeCommaString
				if (nextLink.indexablePropNames.length == 0) {
                    batch.append("''");
				} else {
                    batch.append("'"
                            + composeCommaString(nextLink.indexablePropNames)
                            + "'");
				}
                batch.append(", ");

                batch.append((nextLink.autoDeleteDestinations ? "1" : "0"));
				batch.append(", ");

				// autoInheritPermissions, addToSourceACL and the two permission fields are
				// appended as their raw values, not mapped to 1/0 like the boolean flags.
				batch.append(nextLink.autoInheritPermissions);
				batch.append(", ");

				batch.append(nextLink.addToSourceACL);
				batch.append(", ");

                batch.append((nextLink.cascadeTraverse ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.export ? "1" : "0"));
				batch.append(", ");

                batch.append((nextLink.setsModified ? "1" : "0"));
				batch.append(", ");

				batch.append(nextLink.sourcePermissions);
				batch.append(", ");

				batch.append(nextLink.destinationPermissions);
				batch.append(", ");

                batch.append((nextLink.includeInRecord ? "1" : "0"));

                batch.append(" )");

				if (logger.isDebugEnabled()) {
                    logger.debug("SaveLinkData batch: " + batch.toString());
				}

                batchStrings.add(batch.toString());
			}

			// now go off and do the batch
            retryableExecuteBatch(s, batchStrings);
		} catch (Exception e) {
            logger.error("Got this exception saving link table data: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(
                    1510,
                    "unable to update linkdesc table", e);
		}

		// leaving this statement open
	}

    /**
     * Write the operation to the access table for each of the passed in
     * objects
     * 
     * @param data
     *            The operation's data.
     */
    @Override
    public void addAccessData(DbConnection.TrackerAccessData[] data)
            throws DatabaseException {
        // Builds one INSERT for every handle in every entry, all with the same current time per
        // row, and runs them as one batch.
        ArrayList batchStrings = new ArrayList();

		// make an update statement
        for (int i = 0; i < data.length; i++) {
            DbConnection.TrackerAccessData nextAccess = data[i];

            for (int j = 0; j < nextAccess.handle.length; j++) {
                StringBuffer update = new StringBuffer();

                update.append("INSERT /* addAccessData */ ");
                update.append(b.sqlHint("addAccessData"));
                update.append(" INTO accessTable VALUES( ");
                update.append(HandleHelper.idFromHandle(nextAccess.handle[j]));
                update.append(",");
                update.append(HandleHelper
                        .idFromHandle(nextAccess.userHandle));
                update.append(",");
                update.append(nextAccess.operation);
                update.append(",");
                update.append(Utils.prepDateValue(new Date(), providerName));
                update.append(",'");
                update.append(Utils.escapePropValue(nextAccess.commentText));
                update.append("')");

				if (logger.isDebugEnabled()) {
                    logger
                            .debug(" Here's the batch statement for addAccessData: "
                                    + update.toString());
				}
                batchStrings.add(update.toString());
			}
		}

		// If there are no handles at all, the method returns without opening a statement.
		if (batchStrings.size() == 0) {
            return; // bail out
		}

		Statement s = null;

		try {
            s = getStatement();
            retryableExecuteBatch(s, batchStrings);
		} catch (SQLException e) {
            logger.error("Got this exception in databaseLimitExceeded: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			throw new DatabaseException(
                    1500,
                    "exception in databaseLimitExceeded");
		} finally {
            closeStatement(s);
		}
	}

    /**
     * Returns the handles that have accesses for op, most-accessed first. Handles with no matching
     * rows are left out, so the result can be shorter than the input.
     */
    @Override
    public DSHandle[] sortByAccess(DSHandle[] handles, int op,
            DbMembership caller) throws DatabaseException {
        // An empty IN () list would not be valid SQL, so null or empty input returns an empty
        // array before any query is built.
        if ((handles == null) || (handles.length == 0)) {
            return new DSHandle[0];
        }

        // count the accesses per handle, most accessed first
        StringBuffer query = new StringBuffer("SELECT /* sortByAccess */ ");

        query.append(b.sqlHint("sortByAccess"));
        query.append(" handle_id, count(*) AS totalCount FROM accessTable WHERE op = ");
        query.append(Integer.toString(op));
        query.append(" AND handle_id IN ( ");
		// The IN list is built from numeric IDs with commas only between items, e.g. three handles
		// give "( 4,9,12)".
		for (int i = 0; i < handles.length; i++) {
			if (i > 0) {
                query.append(",");
			}
            query.append(HandleHelper.idFromHandle(handles[i]));
		}
        query.append(") GROUP BY handle_id ORDER BY totalCount DESC");

		if (logger.isDebugEnabled()) {
            logger.debug(" Here's the query for sortByAccess: "
                    + query.toString());
		}

		// collect the results
		Statement s = null;
		ResultSet rs = null;
		ArrayList finalHandles = new ArrayList();

		try {
            s = getStatement();

            rs = retryableExecuteQuery(s, query.toString());

            // The order of the rows is kept: ties in count come back in whatever order the
            // database returns them.
            while (rs.next()) {
                long handle_id = rs.getLong("handle_id");
                DSHandle nextHandle = HandleHelper.handleFromID(handle_id);

                finalHandles.add(nextHandle);
			}
            rs.close();
			rs = null;
		} catch (Exception e) {
            logger.error("Got this exception doing getAccessDataWithin: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(
                    1514, e);
		} finally {
			// The result set is closed again here only if the try block failed before closing it;
			// a failed close is ignored and the statement is always closed.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqlException) {
			}
            closeStatement(s);
			s = null;
			rs = null;
		}

		// convert these into an array of handles and we are done
        return (DSHandle[]) finalHandles.toArray(new DSHandle[finalHandles
                .size()]);
	}

}
