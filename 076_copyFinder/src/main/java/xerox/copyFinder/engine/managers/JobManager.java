package xerox.copyFinder.engine.managers;

import java.util.Hashtable;

import xerox.copyFinder.engine.objects.Builder;
import xerox.copyFinder.engine.objects.FoundDocumentList;
import xerox.copyFinder.engine.objects.Job;
import xerox.copyFinder.engine.objects.JobId;
import xerox.copyFinder.engine.objects.JobStatus;
import xerox.copyFinder.exceptions.ManagerException;
import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Messages;

/**
 * Starts jobs and keeps track of their builders by job id.
 */
public final class JobManager {

	/** Builders of the running jobs, keyed by job id. */
	private Hashtable jobIdVector;
	
	/** Job Number. */
	private int jobIdCounter;


	/**
	 * Job ids start at 1 because the counter is incremented before each one is created.
	 */
	protected JobManager() {	
		this.jobIdVector = new Hashtable();
		this.jobIdCounter = 0;
	}

	/**
	 * Return a job status.
	 * @param jobId
	 * @return JobStatus
	 * @throws ManagerException
	 */
	public JobStatus getStatus(JobId jobId) throws ManagerException
	{
		// Get the builder
		Builder builder = (Builder)this.jobIdVector.get(jobId.toInteger());
		
		// test if null
		if(builder==null)
		{
			// Also thrown for an id that was already collected through getResult.
			throw new ManagerException(3,"JobManager", Messages.JOB_DOES_NOT_EXIST);
		}
		else {
			// there is an entry 
			return builder.getJobStatus();
		}
	}


	/**
	 * Return the number of extracted keywords.
	 * @param jobId
	 * @return int
	 * @throws ManagerException
	 */
	public int getNumberOfKeywordsExtracted(JobId jobId) throws ManagerException
	{
		Builder builder = (Builder)this.jobIdVector.get(jobId.toInteger());
		
		// test if null
		if(builder==null)
		{
			throw new ManagerException(3,"JobManager", Messages.JOB_DOES_NOT_EXIST);
		}
		else {
			return builder.getNumberOfKeywordsExtracted();
		}
	}


	/**
	 * Return the result.
	 * @param jobId
	 * @return FoundDocumentList
	 * @throws ManagerException
	 */
	public FoundDocumentList getResult(JobId jobId) throws ManagerException
	{
		Builder builder = (Builder)this.jobIdVector.get(jobId.toInteger());

		// test if null
		if(builder==null)
		{
			throw new ManagerException(3,"JobManager", Messages.JOB_DOES_NOT_EXIST);
		}
		else {
			// The entry is removed on retrieval, so the result can be fetched only once. Any later
			// call for this id fails with JOB_DOES_NOT_EXIST.
			this.jobIdVector.remove(jobId.toInteger());
			return builder.getFoundDocumentList();
		}
	}


	/**
	 * Forced the thread to run again.
	 * @param jobId
	 * @throws ManagerException
	 */
	public void resume(JobId jobId) throws ManagerException
	{
		try {
			Builder builder = (Builder)this.jobIdVector.get(jobId.toInteger());
	
			// test if null
			if(builder==null)
			{
				throw new ManagerException(3,"JobManager", Messages.JOB_DOES_NOT_EXIST);
			}
			else {
				builder.resumeThread();
			}
		
		} catch(ObjectException oe) {
			throw new ManagerException(3,"JobManager",oe);
		}
	}


	/**
	 * Feed the job, and start the thread.
	 * @param job
	 * @return jobId
	 * @throws ManagerException
	 */
	public synchronized JobId start (Job job) throws ManagerException
	{
		// this process is synchronized to avoid having two
		// builders with the same id
		
		// create the builder for the job
		Builder builder = new Builder(job);
		// start the thread
		builder.start();

		// create the job id
		jobIdCounter++;
		JobId jobId = new JobId(jobIdCounter);
		this.jobIdVector.put(jobId.toInteger(),builder);

		return jobId;
	}

	/**
	 * Start a keyword extraction and matches in the main thread, without using a separate thread like in the start method.
	 * @param job
	 * @return FoundDocumentList
	 * @throws ManagerException
	 */
	public FoundDocumentList startInMainThread (Job job) throws ManagerException
	{
		try {
			long time = System.currentTimeMillis();
			
			// create the builder for the job
			Builder builder = new Builder(job);
			
			// run the extraction method in the main thread
			builder.mainProcess();

			// Failures inside mainProcess are stored on the builder instead of being thrown, so
			// they have to be checked here explicitly.
			if(builder.getException()!=null) {
				throw new ManagerException(1,"JobManager", builder.getException());
			} 
			
			return builder.getFoundDocumentList();
		} catch (Exception e) {
			throw new ManagerException(3,"JobManager", e);
		}
	}
	

	/**
	 * Stop the thread, and kill it.
	 * @param jobId
	 * @throws ManagerException
	 */
	public void stop(JobId jobId) throws ManagerException
	{
		try {
			Builder builder = (Builder)this.jobIdVector.get(jobId.toInteger());

			// test if null
			if(builder==null)
			{
				throw new ManagerException(3,"JobManager", Messages.JOB_DOES_NOT_EXIST);
			}
			else {
				builder.kill();
			}
		
		} catch(ObjectException oe) {
			throw new ManagerException(3,"JobManager",oe);
		}
	}


	/**
	 * Suspend the thread.
	 * @param jobId
	 * @throws ManagerException
	 */
	public void suspend(JobId jobId) throws ManagerException
	{
		try {
			Builder builder = (Builder)this.jobIdVector.get(jobId.toInteger());
	
			// test if null
			if(builder==null)
			{
				throw new ManagerException(3,"JobManager", Messages.JOB_DOES_NOT_EXIST);
			}
			else {
				builder.suspendThread();
			}
		
		} catch(ObjectException oe) {
			throw new ManagerException(3,"JobManager",oe);
		}
	}

}
