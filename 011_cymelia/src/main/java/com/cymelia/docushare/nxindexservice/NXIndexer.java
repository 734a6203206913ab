package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Vector;

public class NXIndexer {
	private NXIndexService indexService = null;
	private static DSLogger log = DSLogger
			.getInstance(NXIndexer.class);

	public NXIndexer(NXIndexService indexService) throws Exception {
		if (log.isDebugEnabled())
			log.debug(" >> Initializing NXIndexer...");
		this.indexService = indexService;
		if (log.isDebugEnabled())
			log.debug(" >> Done initializing NXIndexer.");
	}

	/**
	 * Index the given queue of handles from the index service.
	 * 
	 * This routine returns the number of handles that indexed without
	 * exceptions. If an Exception is thrown, consider the indexing job FAILED.
	 * 
	 * @param entries
	 *            NXIndexEntries
	 * @return count Number of entries successfully indexed.
	 * @exception Exception
	 *                If a serious state occurs
	 */
	public int index(Vector entries) throws Exception {
		// Null or empty input returns 0 without taking a connection.
		if (entries == null || entries.size() == 0) {
			if (log.isDebugEnabled())
				log.debug("NXIndexer.index: No entries to index.");
			return 0;
		}

		int count = 0;

		if (log.isDebugEnabled())
			log.debug("<<< NXIndexer.index got called. entries size = "
					+ entries.size());

		NXExpatParser nxExpatParser = null;

		// Retrieve connection:
		DbConnection connection = null;
		try {
			connection = indexService.getConnection("NX Indexer");

			// Loop through the entries:
			for (int i = 0; i < entries.size(); i++) {
				// A fresh parser for every entry
				nxExpatParser = new NXExpatParser();
				NXIndexEntry entry = (NXIndexEntry) entries.elementAt(i);

				// Get the dshandle of this entry:
				DSHandle dsHandle = entry.dshandle;

				// Get the content elements of this entry
				DSContentElement[] ces = (DSContentElement[]) entry
						.getData("contentElements");

				// An entry without content elements is skipped. It is not counted and, unlike a
				// failed entry, gets no status or exception.
				if (ces == null || ces.length == 0) {
					log.error("NXIndexer.index: " + dsHandle.toString()
							+ " has no content. Skipping.");
					continue;
				}

				log.info(">> Inserting handle " + dsHandle + "...");
				try {
					// Delete associated NXIndexerEngine data of this
					// dshandle:
					connection.beginTransaction();
					// Old data for the handle is removed in the same transaction as the new data,
					// so re-indexing replaces the data rather than adding to it.
					connection.removeXDBHandleData(dsHandle);

					nxExpatParser.doParse(ces, dsHandle, connection);

					if (log.isDebugEnabled()) {
						long totalElementCount = nxExpatParser
								.getTotalElementCount();
						log
								.debug("----------------------------------------------------");
						log
								.debug(">> " + dsHandle.toString()
										+ " has total element count: "
										+ totalElementCount);
						log
								.debug("----------------------------------------------------");
					}

					// Now insert parents
					Vector parents = (Vector) entry.getData("parents");
					if (parents != null && parents.size() != 0) {
						for (int j = 0; j < parents.size(); j++) {
							DSHandle ph = (DSHandle) parents.elementAt(j);
							if (ph != null) {
								if (log.isDebugEnabled())
									log
											.debug("NXIndexer.index: inserting parent handle "
													+ ph.toString() + "...");
								connection.insertXDBScope(dsHandle, ph);
							}
						}
					}
					connection.commit();

					for (int k = 0; k < ces.length; k++) {
						if (ces[k] != null)
							ces[k].close();
					}

					log.info(">> Inserted handle: " + dsHandle);
					count++;
				} catch (Exception de) {
					// A failure affects only this entry. The entry gets status 11 and its
					// exception, its content elements are closed, and the loop goes on without
					// counting it.
					log.error("Caught Exception indexing "
							+ dsHandle.toString() + ": " + de.getMessage());

					// Set status of this handle:
					entry.status = 11;
					entry.excp = de;
					connection.rollback();

					if (ces != null) {
						for (int k = 0; k < ces.length; k++) {
							if (ces[k] != null)
								ces[k].close();
						}
					}
				}
			}
			// The database index is updated once, after all entries, not once per entry.
			connection.updateXDBDatabaseIndex();
		} catch (Exception e) {
			// Only failures outside the per-entry handling reach here, such as getting the
			// connection or updating the index. The count is then lost and the exception is
			// rethrown.
			log.error("NXIndexer.index: Caught Exception: " + e.getMessage());
			if (connection != null) {
				connection.rollback();
				indexService.releaseConnection(connection);
				connection = null;
			}
			throw e;
		} finally {
			if (connection != null) {
				indexService.releaseConnection(connection);
			}
		}

		if (log.isDebugEnabled())
			log.debug("NXIndexer.index: DONE. indexed count = " + count);
		return count;
	}

	/**
	 * Remove the given queue of handles from the xnis index, by deleting from
	 * XDB.
	 * 
	 * This routine returns the number of handles that removed without
	 * exceptions. If an Exception is thrown, consider the indexing job FAILED.
	 * 
	 * @param entries
	 *            NXIndexEntries
	 * @return count Number of entries successfully removed.
	 * @exception Exception
	 *                If a serious state occurs
	 */
	public int remove(Vector entries) throws Exception {
		if (entries == null || entries.size() == 0) {
			if (log.isDebugEnabled())
				log.debug("NXIndexer.remove: No entries to remove.");
			return 0;
		}
		int count = 0;
		if (log.isDebugEnabled())
			log.debug(" <<< NXIndexer->remove() got called. size="
					+ entries.size());
		DbConnection connection = null;
		try {
			connection = indexService.getConnection("NXIndexer.remove");

			// Loop through the entries:
			for (int i = 0; i < entries.size(); i++) {
				NXIndexEntry entry = (NXIndexEntry) entries.get(i);
				DSHandle dsHandle = entry.dshandle;

				// Entries without a handle are skipped and not counted.
				if (dsHandle != null) {
					// Delete associated NXIndexerEngine data of this dshandle:
					connection.beginTransaction();
					log.info(">> Removing dsHandle: " + dsHandle + "...");
					connection.removeXDBHandleData(dsHandle);
					connection.commit();
					log.info(">> Removed dsHandle: " + dsHandle);
					count++;
				}
			}
			connection.updateXDBDatabaseIndex();
			indexService.releaseConnection(connection);
			// Clearing the reference keeps the catch block from releasing the connection a second
			// time.
			connection = null;
		} catch (Exception e) {
			log.error("NXIndexer.remove: Caught Exception: " + e.getMessage());
			if (connection != null) {
				connection.rollback();
				indexService.releaseConnection(connection);
				connection = null;
			}
			throw e;
		}
		return count;
	}
}
