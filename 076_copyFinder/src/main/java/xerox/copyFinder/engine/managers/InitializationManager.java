package xerox.copyFinder.engine.managers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;

import xerox.copyFinder.engine.objects.CleanDictionaryTask;
import xerox.copyFinder.engine.objects.ObjectInitialization;
import xerox.copyFinder.exceptions.ManagerException;
import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Parameters;
import xerox.copyFinder.utils.Traces;

/**
 * Initialisation all objects that design this module.
 * The home directory and the configuration file are read from the
 * "copyFinder.home" and "copyFinder.configuration" system properties.
 */
public final class InitializationManager {

	/** The absolute path of the server directory. */
	private String homeDirectory;

	/** The absolute path of the configuration file. */
	private String configurationFile;

	/** Configuration of the application. */
	private xerox.copyFinder.utils.Parameters configuration;

	/** State of initialization. */
	private boolean isInitialized = false;
	
	private static Object mutex = new Object();
	
	public Timer languageCleanerTimer;

	/**
	 * A Constructor.
	 */
	protected InitializationManager()
	{
		this.isInitialized = false;
	}


	/**
	 * Initialize the engine and other modules. The object doesn't change.
	 * @throws ManagerException
	 */
	public synchronized void init() throws ManagerException
	{	
		// Checked again under the static mutex, so that with several manager instances only the
		// first one that is not yet initialized loads the configuration.
		if(this.isInitialized==false)
		{
			synchronized(mutex)
			{
				if(this.isInitialized==false) {
					// The order matters here. loadConfigurationFile reads the path that
					// getConfigurationFile caches.
					try {
						// get the home directory
						this.getHomeDirectory();
						// get the configuration file
						this.getConfigurationFile();
						// load the configuration file
						this.loadConfigurationFile();
						// init the objects
						ObjectInitialization.sharedInstance().init(this.configuration, this.homeDirectory);
						// Set only after ObjectInitialization succeeds. If anything fails, the
						// next call retries the full sequence.
						this.isInitialized = true;
						Traces.traceln3("End Init.");
					} catch(ObjectException oe) {
						throw new ManagerException(oe);
					}
				}
			}
		} 
		// Called on every init, even when already initialized. The timer itself is created only
		// once.
		StartTimer();

	}	

	/**
	 * Initialize the engine and other modules. The object doesn't change.
	 * @param startUpLanguages : The languages to keep in memory, separated by a comma. (eg: EN, FR, GR, IT, ES, etc.)
	 * @param defaultLanguage: The default language (eg: EN).
	 * @throws ManagerException
	 */
	public synchronized void init(String startUpLanguages,String defaultLanguage) throws ManagerException
	{	
		if(this.isInitialized==false)
		{
			synchronized(mutex)
			{
				if(this.isInitialized==false) {
					try {
						// get the home directory
						this.getHomeDirectory();
						// get the configuration file
						this.getConfigurationFile();
						// load the configuration file
						this.loadConfigurationFile();
						//set languages and default language
						this.configuration.setProperty("STARTUP_LANGUAGE",startUpLanguages);
						this.configuration.setProperty("DEFAULT_LANGUAGE",defaultLanguage);
						// init the objects
						ObjectInitialization.sharedInstance().init(this.configuration, this.homeDirectory);
						this.isInitialized = true;
						Traces.traceln3("End Init.");
					} catch(ObjectException oe) {
						throw new ManagerException(oe);
					}
				}
			}
		} 
		StartTimer();

	}
	
	/**
	 * Initialize the engine and other modules. The object doesn't change.
	 * @param startUpLanguages : The languages to keep in memory, separated by a comma. (eg: EN, FR, GR, IT, ES, etc.)
	 * @throws ManagerException
	 */
	public synchronized void init(String startUpLanguages) throws ManagerException
	{	
		if(this.isInitialized==false)
		{
			synchronized(mutex)
			{
				if(this.isInitialized==false) {
					try {
						// get the home directory
						this.getHomeDirectory();
						// get the configuration file
						this.getConfigurationFile();
						// load the configuration file
						this.loadConfigurationFile();
						//set languages
						this.configuration.setProperty("STARTUP_LANGUAGE",startUpLanguages);
						// init the objects
						ObjectInitialization.sharedInstance().init(this.configuration, this.homeDirectory);
						this.isInitialized = true;
						Traces.traceln3("End Init.");
					} catch(ObjectException oe) {
						throw new ManagerException(oe);
					}
				}
			}
		} 
		StartTimer();

	}
	
	private void StartTimer()
	{
		if(languageCleanerTimer==null)
		{
			synchronized(mutex)
			{
				if(languageCleanerTimer==null)
				{	
					Traces.traceln3("Start creating the language cleaner.");
					// Daemon timer, so it does not keep the JVM running on its own.
					languageCleanerTimer = new Timer(true);
					// The setting is in minutes. For example, 5 gives 5*60*1000 = 300000 ms
					// between runs.
					long timerInterval = ObjectInitialization.sharedInstance().getLanguageCleanerTimer()*60*1000;
					Calendar calendar = Calendar.getInstance(); 
			        // The first run happens one full interval plus 10 seconds after start.
			        calendar.add(Calendar.MINUTE, ObjectInitialization.sharedInstance().getLanguageCleanerTimer());
			        calendar.add(Calendar.SECOND,10);
					languageCleanerTimer.schedule(new CleanDictionaryTask(),calendar.getTime(),timerInterval);
					Traces.traceln3("Language cleaner created.");
				}
			}
		}
	}
	

	/**
	 * Return the home directory.
	 * @return String
	 * @throws ManagerException
	 */
	public String getHomeDirectory () throws ManagerException {
		try {
			// if the home directory is null
			if (this.homeDirectory == null) {

				// create the home directory file
				File homeDirectoryFile = new File(System.getProperty("copyFinder.home"));

				// get the canonical path
				this.homeDirectory = homeDirectoryFile.getCanonicalPath();
			}

			return this.homeDirectory;
		}
		catch(IOException ioe) {
			throw new ManagerException(3, "InitializationManager", ioe.getMessage());
		}
	}


	/**
	 * Return the configuration file.
	 * @return String
	 * @throws ManagerException
	 */
	public String getConfigurationFile () throws ManagerException {
		try {
			if (this.configurationFile == null) {
				// create the configuration file
				File configurationFileFile = new File(System.getProperty("copyFinder.configuration"));

				// get the canonical path
				this.configurationFile = configurationFileFile.getCanonicalPath();
			}

			return this.configurationFile;

		}
		catch(IOException ioe) {
			throw new ManagerException(3, "InitializationManager", ioe.getMessage());
		}
	}


	/**
	 * Is initialize.
	 * @return boolean
	 */
	public boolean isInitialized() {
		return this.isInitialized;
	}


	/**
	 * Load the configuration file.
	 * @throws ManagerException
	 */
	private void loadConfigurationFile () throws ManagerException {
		try {
		    this.configuration = new Parameters();
			// A new Parameters object is created each time, so a reload discards any earlier
			// setProperty overrides.
			this.configuration.loadFromFile(this.configurationFile);
		} catch (FileNotFoundException e) {
			throw new ManagerException(e.getMessage());
		} catch (java.io.IOException e2){
			throw new ManagerException(e2.getMessage());
		}
	}
}
