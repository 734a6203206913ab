package xerox.copyFinder.engine.managers;

/**
 * Gives access to the initialization manager and the job manager.
 * It's a singleton access.
 */
public final class EngineManager {

	/** Singleton. */
	private static EngineManager shareInstance = new EngineManager();
	
	/** Reference on the initialization manager. */
	private InitializationManager initializationManager = null;
	
	/** Reference on the job manager.*/
	private JobManager jobManager = null;

	
	/**
	 * A constructor.
	 */
	private EngineManager() {
		// Both managers are built once, when the class loads, so every caller of sharedInstance()
		// shares the same pair.
		this.initializationManager = new InitializationManager();
		this.jobManager = new JobManager();
	}
		

	/**
	 * The singleton access.
	 * @return EngineManager
	 */
	public static EngineManager sharedInstance() {
		// Never null, because the instance is created eagerly in the static field.
		return EngineManager.shareInstance;
	}
	
	/**
	 * Return a reference on the initialization manager.
	 * @return InitializationManager
	 */
	public InitializationManager getInitializationManager() {
		return this.initializationManager;
	}
	
	/**
	 * Return a reference on the job manager. 
	 * @return JobManager
	 */
	public JobManager getJobManager() {
		return this.jobManager;
	}
	
}
