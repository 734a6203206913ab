/*
 * Declares the integer status codes threads report, plus getStatus and setStatus to read and
 * change them. ThreadMonitor counts a thread as finished only at THREAD_COMPLETE or THREAD_ERROR.
 */
package xerox.copyFinder.engine.objects;

/**
 *Interface for threads that report their status
 */
public interface ThreadInterface{

	public final static int THREAD_SUSPEND = 0;
	public final static int THREAD_RUN = 1;
	public final static int THREAD_KILL = 2;
	public final static int THREAD_WAIT = 3;
	public final static int THREAD_COMPLETE = 4;
	public final static int THREAD_INPROGRESS = 5;
	public final static int THREAD_NOT_STARTED = 6;
	public final static int THREAD_ERROR = 7;
	public final static int THREAD_VACCUM = 8;
	
	public int getStatus();
	public void setStatus(int status);
	
}
