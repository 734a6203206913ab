package com.cymelia.docushare.ingester;

import java.io.Serializable;

public class DSSocketStats implements Serializable{


	public int	sourceFilesProcessed;
	public int	attemptedDocumentsProduced;
	public int	successfulCreations;
	public int	failedCreations;
	public int	processingFailures; // XXX ??? this seems wortheless, not the same thing as failedCreations
	public long waitTime; // these two are really only meaningful for the SiteManager sockets.
	public long overheadTime;
	// ??? these are the stats from the ingester. 
	public Exception lastCreateDocumentException;
	public Exception lastOverheadException;

	/**
	 * Takes five ints, then two longs, then two exceptions, all by position. Throwable is
	 * Serializable, so the stored exceptions travel with the object.
	 */
	public DSSocketStats(int	sourceFilesProcessed,
						 int	attemptedDocumentsProduced,
						 int	successfulCreations,
						 int	failedCreations,
						 int	processingFailures,
						 long	waitTime,
						 long	overheadTime,
						 Exception lastCreateDocumentException,
						 Exception lastOverheadException) 
	{ 

		this.sourceFilesProcessed = sourceFilesProcessed;
		this.attemptedDocumentsProduced = attemptedDocumentsProduced;
		this.successfulCreations = successfulCreations;
		this.failedCreations = failedCreations;
		this.processingFailures = processingFailures;
		this.waitTime = waitTime;
		this.overheadTime = overheadTime;
		this.lastCreateDocumentException = lastCreateDocumentException;
		this.lastOverheadException = lastOverheadException;
	} 
}
