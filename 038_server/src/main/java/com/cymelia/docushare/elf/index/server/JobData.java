package com.cymelia.docushare.elf.index.server;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This represents a job for the indexing server (e.g. index, delete, etc.)
 * 
 */
public class JobData {
	/**
	 * Fields are public and read or changed directly by the server; the status rules in setStatus
	 * hold only for callers that use it.
	 */
	public Vector entries = null;
	public int operation = NONE;
	public int chunkstart = 0;
	public int indexedCount = 0;
	public long indexingTime = 0;
	public String firstHandle = null;
	public boolean reportAllErrors = false;
	public boolean checked = false;
	/**
	 * Status values are ordered; setStatus only moves forward, from NOT_READY through STOPPED.
	 */
	public int status = NOT_READY;
	public Exception excp = null;
	public boolean resubmitted = false;
	public Exception excp2 = null;

	/**
	 *  status
	 *
	 */
	public static final int NOT_READY = 0;
	public static final int READY = 1;
	public static final int RUNNING = 2;
	public static final int DONE = 3;
	public static final int STOPPING = 4;
	public static final int STOPPED = 5;

	/**
	 *  operation
	 */
	public static final int NONE = 0;
	public static final int INDEX = 1;
	public static final int DELETE = 2;

	/**
	 * CLASS constructor.
	 * Throws an exception if entries is null or empty.
	 * reportAllErrors defaults to false 
	 */
	public JobData(Vector entries, int operation) throws Exception {
		// Defaults to reporting only some errors.
		this(entries, operation, false); 
	}

	/**
	 * CLASS constructor.
	 * Throws an exception if entries is null or empty.
	 */
	public JobData(Vector entries, int operation, boolean reportAllErrors) throws Exception {
		// ensure entries is not null or empty!
		if (entries == null || entries.size() == 0)
			throw new Exception("No entries.");

		this.entries = entries;
		this.operation = operation;
		this.reportAllErrors = reportAllErrors;

		// the first handle is taken from the first element of the vector
		JobEntry fent = (JobEntry)entries.firstElement();
		firstHandle = fent.handle;
	}

	/**
	 * Closes every entry and drops the vector; later calls to getCount would throw
	 * NullPointerException.
	 */
	public void close() {
		if (cat.isDebugEnabled()) cat.debug("JobData.close() called...");
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				JobEntry ent = (JobEntry)entries.elementAt(i); 
				if (ent != null) {
					ent.close();
				}
				ent = null;
			}
			entries.clear();
			entries = null;
		}
		// Sets status straight back, bypassing the forward-only rule in setStatus.
		status = NOT_READY;
	}
	
	// get the job entries' handles as a string
	public String getStringHandles() {
		if (entries == null || entries.size() == 0) return null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < entries.size(); i++) {
			JobEntry vent = (JobEntry) entries.elementAt(i);
			if (vent == null)
				continue; // shouldn't happen
			if (vent.handle != null) {
				buf.append(vent.handle);
				// The separator is decided by index, so a null handle at the end leaves a trailing
				// ", ".
				if (i+1 < entries.size()) buf.append(", ");
			}
		}
		return buf.toString();
	}	

	// get the job entries' handles as a VECTOR of strings
	public Vector getStringHandlesList() {
		if (entries == null || entries.size() == 0) return null;
		Vector vhs = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			JobEntry vent = (JobEntry) entries.elementAt(i);
			if (vent == null)
				continue; // shouldn't happen
			if (vent.handle != null) {
				vhs.addElement(vent.handle);
			}
		}
		// Returns null rather than an empty vector when no entry has a handle.
		if (vhs.size() == 0) {
			vhs = null; // gc
			return null;
		} else {
			return vhs;
		}
	}

	public boolean isDone() {
		// STOPPING does not count as done; only the final states do.
		if (status == DONE || status == STOPPED)
			return true;
		else return false;
	}
	
	public Exception getException() {
		return excp;
	}
	
	public void setException(Exception e) {
		excp = e;
	}
	
	// get the current count of the job
	public int getCount() {
		return entries.size();
	}

	public int getIndexedCount() {
		return indexedCount;
	}
	
	public int getChunkStart() {
		return chunkstart;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * Sets this job data status to 'stat' if it's greater than the 
	 * current status. 
	 */
	public void setStatus(int stat) {
		// Lower or equal values are ignored, so a job cannot go back from DONE to RUNNING this
		// way.
		if (stat > status) {
			if (cat.isDebugEnabled()) cat.debug("*** JobData.setStatus: Setting status to " + 
					stat + ";previous status is " + status);
			status = stat;
		} else {
			if (cat.isDebugEnabled()) cat.debug("*** JobData.setStatus: Called with stat = " + 
					stat + " but current status is " + status);
		}
	}
	
	public static String statusToString(int stat) {
		switch (stat) {
		case NOT_READY: return "not ready";
		case READY: return "ready";
		case RUNNING: return "running";
		case DONE: return "done";
		case STOPPING: return "stopping";
		case STOPPED: return "stopped";
		default: return "undefined";
		}
	}

    private static Logger cat = IndexServerImpl.cat;

}
