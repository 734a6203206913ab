/*
 * Queues access records from callers and writes them to the database in batches on a background
 * thread. addAccessData drops operations not in enabledOps, or all of them when capture is off,
 * and appends the rest under accessSynchronizer. run sleeps flushEveryMS. Then, under the same
 * lock, it trims old rows about once a day, maps rendition records to their document, and inserts
 * the batch in one transaction. A failed flush keeps the queue for the next cycle.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbConnection.TrackerAccessData;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class AccessTrackerThread extends Thread {
	private BackendServerImpl parent = null;
	private boolean keepGoing = true;
	/**
	 * The list reference is replaced after each flush, so a separate object serves as the lock.
	 */
	private Boolean accessSynchronizer = new Boolean(true);
	private ArrayList accessData = new ArrayList();
	private int flushEveryMS;
	private int [] enabledOps;
	private int numberOfDaysToKeep;
	private boolean enableAccessDataCapture;
	/**
	 * Starts at zero, so the first cycle trims. After that it counts down by the time actually
	 * slept.
	 */
	private int msToGoTilNextTrim = 0;

	public AccessTrackerThread(int flushEveryMS, int [] enabledOps, int numberOfDaysToKeep, boolean enableAccessDataCapture, BackendServerImpl parent) {
		this.parent = parent;
		this.flushEveryMS = flushEveryMS;
		this.enabledOps = enabledOps;
		this.numberOfDaysToKeep = numberOfDaysToKeep;
		this.enableAccessDataCapture = enableAccessDataCapture;
	}

	/**
	 * Replaces the settings in place; run reads them again on each cycle, so a new sleep time
	 * applies from the next sleep.
	 */
	public void resetConfigData (int flushEveryMS, int [] enabledOps, int numberOfDaysToKeep, boolean enableAccessDataCapture) {
		this.flushEveryMS = flushEveryMS;
		this.enabledOps = enabledOps;
		this.numberOfDaysToKeep = numberOfDaysToKeep;
		this.enableAccessDataCapture = enableAccessDataCapture;
	}

	/**
	 * Clearing keepGoing ends the loop after the current cycle. The interrupt cuts a pending sleep
	 * short, and run ignores it, so one last trim check and flush run at once.
	 */
	public void shutdown() {
		keepGoing = false;
		interrupt();
	}

	public void addAccessData(DSHandle[] handles, int operation, String commentText, DSHandle userHandle) {
		boolean opIsEnabled = false;
		
		// Linear scan; an empty enabledOps array disables every operation.
		for (int i = 0; i < enabledOps.length; i++) {
			if (enabledOps[i] == operation) {
				opIsEnabled = true;
				break;
			}
		}
		
		if (opIsEnabled == false || !this.enableAccessDataCapture) {
			return;
		}
		
		synchronized(accessSynchronizer) {
			accessData.add(new TrackerAccessData(handles, operation, commentText, userHandle));
		}
	}

        public void run() {
		while (this.keepGoing) {
			long timeSleepStarted = System.currentTimeMillis();

			try {
				Thread.currentThread().sleep(this.flushEveryMS);
			} catch (java.lang.Exception triviallyIgnored) {}

			// Measured time is subtracted rather than flushEveryMS. Example: with 86,400,000 ms
			// left and a 60,000 ms interval, about 1,440 full cycles pass before the next trim.
			this.msToGoTilNextTrim -= (System.currentTimeMillis() - timeSleepStarted);
			int didThisMany = 0;

			synchronized (this.accessSynchronizer) {
				// The continue leaves the synchronized block, releasing the lock, and skips both
				// trimming and flushing. Already queued records stay until capture is enabled
				// again.
				if (!this.enableAccessDataCapture) continue;

				DbConnection connection = null;

				if (this.msToGoTilNextTrim <= 0) {
					try {
						Calendar cal = new GregorianCalendar();
						cal.setTime(new Date());
						// Example: with numberOfDaysToKeep 30, rows dated before this moment 30
						// days ago are trimmed.
						cal.add(Calendar.DATE, -this.numberOfDaysToKeep);
						Date trimToThisDate = cal.getTime();
						connection = this.parent.getConnection("access trimming");
						connection.beginTransaction();
						connection.trimAccessBefore(trimToThisDate);
						connection.commit();
						// The countdown is reset only after a successful commit, so a failed trim
						// is tried again on the next cycle.
						this.msToGoTilNextTrim = 1000 * 60 * 60 * 24;
					} catch (Exception ex) {
						if (connection != null) {
							try {
								connection.rollback();
							} catch (DatabaseException sqle) {
								this.parent.logger.fatal("Got this exception rolling back the transaction on a failed " +
										"access tracking thread flush: " + sqle.getClass().getName() +
										" with this message: " + sqle.getMessage());
							}
						}
						
						this.parent.logger.fatal("Got this exception in the access tracking thread at flush time: " + ex.getClass().getName() + " with this message: " + ex.getMessage() + ".  Holding the data, but failed to flush");
					}
					finally {
						if (connection != null) {
							try {
								this.parent.releaseConnection(connection);
							} catch (Exception re) {
								this.parent.logger.fatal("Got this exception in the access tracking thread trying to release the connection after/while trying to trim: " + re.getClass().getName() + " with this message: " + re.getMessage());
							}
						}
					}
				}

				if (this.accessData.size() == 0) continue;

				// The array shares its elements with accessData, so changes made to them below
				// stay on the queued records if the insert fails.
				TrackerAccessData [] accessDataArray = (TrackerAccessData[]) (this.accessData.toArray(new TrackerAccessData[this.accessData.size()]));

				try {
					connection = this.parent.getConnection("access tracking");

					// Convert renditions to documents
					for (int i = 0; i < accessDataArray.length; i++) {
						DSHandle docHandle = null;

						// We only want Documents, so find the document of any rendition we're handling
						if (accessDataArray[i].operation == 0 &&
								accessDataArray[i].handle[0].getClassName().equals("Rendition")) {
							DbResultIterator docIter =
								connection.getLinkSources (accessDataArray[i].handle[0],
										new String[] {"rendition","version","draftVersion"},
										true,
										DSSelectSet.NO_PROPERTIES,
										parent.getMembership(connection, DSUser.admin_handle));
							while (docIter.hasNext()) {
								DSHandle nextHandle = docIter.next().getHandle();

								if (this.parent.isTypeOf(nextHandle.getClassName(), "Document")) {
									docHandle = nextHandle;
									break;
								}
							}

							// If no document is found, the record keeps the rendition handle.
							// Otherwise the rendition's text is added to the comment, or becomes
							// the comment, so it stays traceable after the handle is replaced.
							if (docHandle != null) {
								if (accessDataArray[i].commentText == null) {
									accessDataArray[i].commentText = accessDataArray[i].handle[0].toString();
								} else {
									accessDataArray[i].commentText  = (new StringBuffer()).append(accessDataArray[i].commentText).append(accessDataArray[i].handle[0].toString()).toString();
								}

								accessDataArray[i].handle[0] = docHandle;

							} // End if we found the document
						} // End if this is a rendition
					} // End for each enclosed access data element

					connection.beginTransaction();
					connection.addAccessData(accessDataArray);
					connection.commit();

					// The queue is emptied only after the commit succeeds. While the lock is held,
					// addAccessData cannot add to the list, so its size equals the array's.
					didThisMany = this.accessData.size();
					this.accessData = new ArrayList();
				} catch (Exception ex) {
					if (connection != null) {
						try {
							connection.rollback();
						} catch (DatabaseException sqle) {
							this.parent.logger.fatal("Got this exception rolling back the transaction on a failed " +
									"access tracking thread flush: " + sqle.getClass().getName() +
									" with this message: " + sqle.getMessage());
						}
					}

					this.parent.logger.fatal("Got this exception in the access tracking thread at flush time: " + ex.getClass().getName() + " with this message: " + ex.getMessage() + ".  Holding the data, but failed to flush");
				} finally {
					if (connection != null) {
						try {
							this.parent.releaseConnection(connection);
						} catch (Exception re) {
							this.parent.logger.fatal("Got this exception in the access tracking thread trying to release the connection: " + re.getClass().getName() + " with this message: " + re.getMessage());
						}
					}
				}
			}

			if (didThisMany != 0) {
				this.parent.logger.trace("Access tracking thread just logged another " + didThisMany + " entries");
			}

		}

		// The remaining entries are only logged; they are not written.
		if (this.accessData.size() > 0) {
			this.parent.logger.fatal("Access tracking thread: quitting because I was told to, though I have " + this.accessData.size() + " queued elements left");
		}
	}
}
