package xerox.copyFinder.engine.objects;

/**
 * This class is used to monitor a list of thread List then stops
 * them when a specific amount of time is used.
 * Thread must have a method named ThreadInterface.getStaus. There are 3 types of thread :
 * SearchEngineThread, ServiceThread and RetrieverManager
 * 
 * @see ThreadInterface
 */
public final class ThreadMonitor{
	
	public final static int KILL = 0;
	public final static int MONITOR = 1;
	
	private List list;
	private int duration;
	
	/**
	 * Constructor
	 * @param list Each thread in this list must have a method named ThreadInterface.getStatus
	 * @param duration The maximum time in seconds to allow in order to get the status of the thread
	 * If 0 is specified, the maximum time is set to 1h
	 * @see ThreadInterface
	 */
	public ThreadMonitor(List list, int duration){
		this.list = list;
		this.duration = duration;
	}
	
	/**
	 * Monitor the list of threads. If the duration time is exceed, threads that are not finished
	 * are interrupted.
	 * @see SearchEngineThread
	 */
	public void waitForThreadTermination() throws Exception{
		int milliSeconds = 0, sleepInterval = 100, maxMilliSeconds = 0;
		if(duration==0)
			maxMilliSeconds = 3600 * 1000;
		else
			maxMilliSeconds = duration * 1000;
		boolean complete=false;
		while(milliSeconds<=maxMilliSeconds && !complete){
			complete = pollEachResult(MONITOR);
			if(complete){
				break;
			}else{
				Thread.sleep(sleepInterval);
				milliSeconds+=sleepInterval;
			}
		}
		if(milliSeconds>maxMilliSeconds){
			pollEachResult(KILL);
		}
	}                        
	
	/**
	 * Poll threads to see if they are finished. 
	 * @return boolean True if each thread is finished.
	 */
	private boolean pollEachResult(int action){
		int nThreads = list.size();
        Object thread;
        ServiceThread serviceThread;
        SearchEngineThread searchEngineThread;
        RetrieverManager retrieverManager;
        boolean complete = true;
       	for(int i = 0; i < nThreads; i++) {
       		thread = list.get(i);
   			int status = -1;
   			if(thread instanceof SearchEngineThread){
   				searchEngineThread = (SearchEngineThread) thread;
   				status = searchEngineThread.getStatus();
   			}else if(thread instanceof ServiceThread){
   				serviceThread = (ServiceThread) thread;
   				status = serviceThread.getStatus();
   				if(action==KILL)
   					serviceThread.interrupt();
   			}else if(thread instanceof RetrieverManager){
   				retrieverManager = (RetrieverManager) thread;
   				status = retrieverManager.getStatus();
   				if(action==KILL)
   					status = ThreadInterface.THREAD_ERROR;
   			}
           	if(status!=ThreadInterface.THREAD_COMPLETE && status!=ThreadInterface.THREAD_ERROR){
           		complete = false;
           		if(action==MONITOR)
           			break;
           	}
       	}
       	return complete;
	}

}
