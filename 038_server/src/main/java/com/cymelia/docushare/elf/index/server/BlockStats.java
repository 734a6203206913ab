package com.cymelia.docushare.elf.index.server;

import java.util.Date;

/**
 * Statistics of one ChangeBlock: filled in by the block as it runs, then handed to
 * BlockMgr.updateStats, which keeps the latest per worker thread and adds it to the totals.
 * Times are in milliseconds; status uses the JobData status codes.
 */
public class BlockStats {

	/**
	 * Zero until set; the codes are the JobData status codes.
	 */
	public int status = 0;

	public Date startDate = null;
	public Date endDate = null;
	public Date triggerDate = null;
	public Date availDate = null;

	/** objects in the block (expunged plus updated) */
	public int totalObjectCount = 0;
	/** objects the indexer jobs reported as indexed */
	public int totalIndexedCount = 0;

	/**
	 * Times are in milliseconds; getDataTime is set on its own and is not computed from the other
	 * two here.
	 */
	public long xgetDataTime = 0;
	public long ugetDataTime = 0;
	public long getDataTime = 0;
	public long jobIndexingTime = 0;
	public long blockIndexingTime = 0;

	/**
	 * Each stays null unless a failure was recorded in it.
	 */
	public Exception excp = null;
	public Exception xexcp = null;
	public Exception uexcp = null;
}
