package com.cymelia.docushare.shadow.features;

import java.util.List;

import org.jdom.Document;

public interface DisasterRecording {

	/**
	 * Features for adding debug messages that are true application events,
	 * such as a class change operation that ran into difficulty.
	 *
	 */

	public enum SeverityLevel {
		/**
		 * The levels run from least to most serious; CRITICAL marks problems that may need manual
		 * repair.
		 */
		INFO,     // describes an event
		WARNING,  // indicates a problem
		ERROR,    // indicates a problem that may abort the current operation
		CRITICAL  // indicates a problem that may require manual effort to solve
	}

	/**
	 * Add an entry to the disaster recording log.
	 * @param severity one of INFO, WARNING, ERROR, CRITICAL.
	 * @param templateDoc The disaster entry template
	 */
	public void add(SeverityLevel severity, Document templateDoc);

	/**
	 * Delete the entries in 'idList'.
	 * @param idList
	 */
	public void delete(List<String> idList);

	/**
	 * Get entries that match the specified criteria.
	 * @param entryName
	 * @param severity
	 * @param startTime
	 * @param endTime
	 * @param newestFirst
	 * @return the matching entries
	 */
	public Document retrieve(String entryName, SeverityLevel severity,
			long startTime, long endTime, boolean newestFirst);

}
