package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.db.DbDeleteReport;

public class DSExpungeReportImpl implements DSExpungeReport{
	private DbDeleteReport reportData;
	
	public DSExpungeReportImpl (DbDeleteReport reportData){
		this.reportData = reportData;
	}
	
	/**
	 * Returns the number of objects this service expunged.
	 */
	public int expungedObjectCount(){
		// Both values come straight from the server report, so a null report fails here, not at
		// construction.
		return reportData.deleteCount;
	}
	
	/**
	 * Returns list of objects that were supposed to be deleted from DS, but could not be.
	 */
	public DSDeletedObjectInfoIterator getObjectsNotExpunged(){
		return new DSDeletedObjectInfoIteratorImpl(reportData.iterator); 
	}
}
