package com.cymelia.docushare.index;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/*
** *****************************************************************************
** THIS IS A SAMPLE AND SHOULD NOT BE CHANGED FOR YOUR SPECIFIC NEEDS
** *****************************************************************************
*/ 


/**
 * This object is a small serializeable object that can be returned over RMI or
 * otherwise to a client.
 * This object communicates status, counts, averages and other statistical
 * information.
 * 
 * WARNING: This object may be serialized to be deserialized at a later date.
 * In that case migration of this interface/class may need to be made for future
 * version changes of the index server implementation. 
 *
 */
public class IndexStats implements Serializable {


	/**
	 * This is the time in ms spent getting data to give to the filter (IDOL)
	 */
	public long timeToGetDataTotal; 
	
	
	/**
	 * the count of the number of requests to the getData call since startup
	 */
	public int timeToGetDataTotalCount;
	
	


	/**
	 * This is the time in ms spent getting data to give to the filter (IDOL)
	 * for the lastest object
	 */
	public long timeToGetDataLast;
	
	
	/* number of files .. XXX FIX ME */
	public int timeToGetDataLastCount;
	

	/**
	 * the time spent in filtering all request since startup.
	 * this time is not the time spent in the getData call. It days not include
	 * the time spent in posting to another IDOL. There may be more details
	 * but that is not how DSIndexStats currently works
	 */
	public long timeToFilterTotal; 

	/**
	 * The time spent in submit to another IDOL server since startup
	 */
	public long timeToIndexTotal; 
	

	/**
	 * teh size of total data sent to the filter for this datasource since startup
	 */
	public long filterFileSizeTotal; 

	/**
	 * the number of data files sent to the indexer for this datasource. Not
	 * delete, or index operations but a count of actual data fetches -- since startup
	 */
	public int filteredCountTotal; 

	/**
	 * the time spent in filtering last request. (the last filter call)
	 * this time is not the time spent in the getData call. It days not include
	 * the time spent in posting to another IDOL. There may be more details
	 * but that is not how DSIndexStats currently works
	 */
	public long timeToFilterLast; 

	/**
	 * The time spent in submit to another IDOL server the last index.
	 * Last is defined as the last submit call
	 */
	public long timeToIndexLast; 


	/**
	 * The size of the data file sent to the filter the last time
	 */
	public long filterFileSizeLast; 
	

	/**
	 * the count of the number of indexable files ...
	 */
	public int filteredCountLast; 








/*
** ******** BEGIN CONTENT ACQUISIITION THREAD PROPERTIES  ********
** these are for the IDOL specific properties (it must be said)
** ************************************************************
*/


	/**
	 * A mapping of a job id (make this a very unique job id) to an integer count
	 * of the number of documents in that job.
	 * <pre>
	 * 		String	== the job id name
	 *		Integer	== the number of DS objects in the job
	 *</pre>
	 */
	public Map<String, Integer> runningIDOLJobObjectCount;
	
	
	
	/**
	 * This is the similar to runningIDOLJobObjectCount
	 * Except that this contains only the jobids.
	 * This map of jobids which can be put into action, ie. the jobs that are
	 * in the queue. The contents maybe be less down studdly though
	 * <pre>
	 * 		String	== the job id name
	 *</pre>
	 */
	public Set<String> runningIDOLJobStartIndexJobs;
	

	/**
	 * The total amount of time the system has spent in jobs (not posting)
	 * The total time. That is the wall time spent consuming documents from the queue.
	 * from the time it is popped off the queue until the instuction has been given to IDOL to
	 * finalize the creation and the return has happened.
	 */
	public long totalIDOLJobTimeInJobs;

	
	/**
	 * the total number of jobs created by the spooler (in error or not)
	 */
	public int totalNumberOfIDOLJobsStarted;
	
	/**
	 * The total number of objects that each job has. These are counted when the job
	 * is created.
	 *
	 * the total number of document in all started jobs
	 * pretty sure that this is not thread safe counter. Needs to be changed if we
	 * want it right.
	 */
	public int totalNumberOfObjectsInAllIDOLJobsStarted; 
	
	
	/**
	 * the total number of IDOL Jobs ended
	 */
	public int totalNumberOfIDOLJobsEnded;
	
	/**
	 * The total number of objects that each job has. These are counted when the job
	 * is created. USE THIS IS THE NUMBER OF OBJECTS SINCE STARTUP
	 *
	 * the total number of document in all started jobs
	 * pretty sure that this is not thread safe counter. Needs to be changed if we
	 * want it right.
	 */
	public int totalNumberOfObjectsInAllIDOLJobsEnded; 

/*
** ******** END CONTENT ACQUISIITION THREAD PROPERTIES  ********
** these are for the IDOL specific properties (it must be said)
** ************************************************************
*/




/*
** ******** BEGIN BATCH PROPERTIES  ********
** these are for the IDOL specific properties (it must be said)
** ************************************************************
*/
	

	/**
	 * The time in ms that the system has spent running blocks. (not submitting)
	 * This is the total time. That is the wall time it takes to submit
	 * a block to the system and to return from the system.
	 * The data is not put on the queue. This time is spent when a block is created.
	 */
	public long blockProcessingTimeTotal;

	/**
	 * This could be either in docs, or blocks depending on where I am in the recombine code
	 */
	public long blockProcessingEventCountTotal;
	
	/**
	 * this is the quantity of times (totally) that this block has happened
	 */
	public int blockProcessingTimeTotalHandleCount;
	

	/**
	 * the last time that was the block time
	 */
	public long blockProcessingTimeLast;

	/**
	 * This could be either in docs, or blocks depending on where I am in the
	 * recombine code
	 */
	public long blockProcessingEventCountLast;
	
	/**
	 * this is the quantity of times that the last block has happened
	 */
	public int blockProcessingTimeLastHandleCount;

/*
** ******** END BATCH PROPERTIES  ********
** **************************************
*/

	/**
	 * boolean that says that fetching data is happening for content elements
	 * this is the NON-LOCAL# or content item fetching of data. (TRUE if
	 * we are currently gettting data from the docushare server)
	 */
	public boolean currentlyFetchingData;



	/**
	 * Every value is passed by position through 26 parameters, and many of them share a type.
	 * Swapping two longs or two ints still compiles and silently files a number under the wrong
	 * statistic. Keep the argument order in step with the assignments below.
	 */
	public IndexStats (long getTimeTotal, 
					   int getTimeTotalCount, 
					   long getTimeLast,
					   int getTimeLastCount,
					   long filterTimeTotal,
					   long indexTimeTotal,
					   long filterFileSizeTotal,
					   int filteredCountTotal,
					   long filterTimeLast,
					   long indexTimeLast,
					   long filterFileSizeLast,
					   int filteredCountLast,
					   Map<String, Integer> runningIDOLJobObjectCount,
					   Set<String> runningIDOLJobStartIndexJobs,
					   long totalIDOLJobTimeInJobs,
					   int totalNumberOfIDOLJobsStarted,
					   int totalNumberOfObjectsInAllIDOLJobsStarted,
					   int totalNumberOfIDOLJobsEnded,
					   int totalNumberOfObjectsInAllIDOLJobsEnded,
					   long blockProcessingTimeTotal,
					   long blockProcessingEventCountTotal,
					   int blockProcessingTimeTotalHandleCount,
			  		   long blockProcessingTimeLast,
					   long blockProcessingEventCountLast,
					   int blockProcessingTimeHandleCount,
					   boolean fetchingDataStatus) { 


		// The getTime* parameters fill the timeToGetData* fields. Parameter names differ from
		// field names throughout, so match them by position, not by name.
		this.timeToGetDataTotal = getTimeTotal;
		this.timeToGetDataTotalCount = getTimeTotalCount;
		this.timeToGetDataLast = getTimeLast;
		this.timeToGetDataLastCount = getTimeLastCount;
		this.timeToFilterTotal = filterTimeTotal;
		this.timeToIndexTotal = indexTimeTotal;

		this.filterFileSizeTotal = filterFileSizeTotal;
		// A new object starts this field at zero, so the compound assignment stores the argument
		// as given. For example, passing 7 leaves filteredCountTotal at 7.
		this.filteredCountTotal += filteredCountTotal;
		
		this.timeToFilterLast = filterTimeLast;
		this.timeToIndexLast = indexTimeLast;
		this.filterFileSizeLast = filterFileSizeLast;
		this.filteredCountLast = filteredCountLast;


		/* Block Processing Stuff */
		this.runningIDOLJobObjectCount = runningIDOLJobObjectCount;
		this.runningIDOLJobStartIndexJobs = runningIDOLJobStartIndexJobs;
		// The map and set above are assigned directly, not copied. Changes the producer makes to
		// them afterwards show through here until the object is serialized.
		this.totalIDOLJobTimeInJobs = totalIDOLJobTimeInJobs;
		this.totalNumberOfIDOLJobsStarted = totalNumberOfIDOLJobsStarted;
		this.totalNumberOfObjectsInAllIDOLJobsStarted = totalNumberOfObjectsInAllIDOLJobsStarted;
		this.totalNumberOfIDOLJobsEnded = totalNumberOfIDOLJobsEnded;
		this.totalNumberOfObjectsInAllIDOLJobsEnded = totalNumberOfObjectsInAllIDOLJobsEnded;
		

		// The Total fields accumulate since startup, while the Last fields set below hold only the
		// most recent block.
		this.blockProcessingTimeTotal = blockProcessingTimeTotal;
		this.blockProcessingEventCountTotal = blockProcessingEventCountTotal;
		this.blockProcessingTimeTotalHandleCount = blockProcessingTimeTotalHandleCount;

		this.blockProcessingTimeLast = blockProcessingTimeLast;
		this.blockProcessingEventCountLast = blockProcessingEventCountLast;
		// The parameter blockProcessingTimeHandleCount fills blockProcessingTimeLastHandleCount,
		// the count for the last block, not the total.
		this.blockProcessingTimeLastHandleCount = blockProcessingTimeHandleCount;



		// This is a snapshot of the flag at construction time. It does not follow later fetching.
		this.currentlyFetchingData = fetchingDataStatus;
	}


}
