package com.cymelia.docushare.impl.util.corpus.impl;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

/**
 * <p>
 * This a wrapper around the corpus server. It provides the entry methods into the corpus engine.
 * 
 */

public class CorpusService
{
	private final String SERVICE_STATUS_BOOTED = "BOOTED";
	private final String SERVICE_STATUS_INITIALIZING = "INITIALIZING";
	private final String SERVICE_STATUS_INITIALIZED = "INITIALIZED";
	private final String SERVICE_STATUS_STARTING = "STARTING";
	private final String SERVICE_STATUS_RUNNING = "INITIALIZED";

	/**
	 * Every instance starts as BOOTED. initialize() moves it through INITIALIZING to INITIALIZED,
	 * or back to BOOTED on failure.
	 */
	private String _serviceStatus = SERVICE_STATUS_BOOTED;

	private static CorpusImpl _corpus = null;

	// config file path
	private static String _configFile = null;

	private CorpusConfig _config = null;

	private final String CLASS_HEADER = "CorpusService.";


	/**
	 * Starts the service after initializing it.
	 * 
	 * @param args the path to the config file.
	 */

	public static void main(String[] args)
	{
		// Exactly one argument is accepted. Any other count only prints the usage message.
		if (args.length == 1)
		{
			_configFile = args[0];

			// create a new Corpus Service with the specified config file
			CorpusService tcs = new CorpusService();
			
			try
			{
				// start the service
				tcs.startService();
			}

			catch(Exception e)
			{
				System.out.println("CorpusService.main: ERROR - Exception while attempting to start service");
			}
		}
		else
		{
			// print usage
			System.out.println("USAGE: must provide the path to the config file as a parameter");
		}
	}


	/**
	 * Initializes the service.  Exits the process if initialization fails.
	 */

	public CorpusService()
	{
		final String h = CLASS_HEADER + "CorpusService: ";

		if (!initialize())
		{
			Utils.printError(h, "Failed to initialize the service.  Exiting...");
			
			// The process exits with status 0 on this path as well.
			System.exit(0);
		}
	}


	/**
	 * Returns the status of the service.  The service status is booted, initializing, initialized.  
	 * Users are able to access the service iff it is initialized.
	 * 
	 * @return the service status.
	 */

	public String getServiceStatus()
	{
		String status = null;

		synchronized (_serviceStatus)
		{
			status = _serviceStatus;
		}

		return status;
	}

	
	/**
	 * This method is used to start the service after it has been initialized.
	 * 
	 * @exception Exception if the service has not been initialized.
	 */

	public void startService() throws Exception
	{
		final String h = CLASS_HEADER + "startService: ";

		// Only a service whose status equals INITIALIZED can be started.
		if (!_serviceStatus.equals(SERVICE_STATUS_INITIALIZED))
		{
			throw new Exception("service has not been initialized.  Unable to start service.");
		}

		// While the status is STARTING, isRunning() is false. test() gets past the running checks
		// only through its testing flag.
		setStatus(SERVICE_STATUS_STARTING);
		
		// test the service to make sure everything is in order
		String result = _corpus.test();
		
		if (_corpus.TEST_RESULT_FAIL.equals(result))
		{
			Utils.printError(h, "Startup test failed. Unable to start the service");
			
			setStatus(SERVICE_STATUS_BOOTED);
			
			throw new Exception("startup test failed.  Unable to start service.");
		}
		
		Utils.printMsg(h, "Corpus Service started.");

		
		// The status ends as INITIALIZED when the test passes.
		setStatus(SERVICE_STATUS_INITIALIZED);
	}


	/**
	 * This method is used to pause/stop the service.
	 * 
	 * @exception Exception thrown if there are any exceptions.
	 */

	public void stopService() throws Exception
	{
		final String h = CLASS_HEADER + "stopService: ";

		if (!_serviceStatus.equals(SERVICE_STATUS_INITIALIZED))
		{
			setStatus(SERVICE_STATUS_INITIALIZED);
			
			Utils.printMsg(h, "Corpus Service stopped.");
		}
	}


	/**
	 * Is the service running?
	 * 
	 * @return true if the service status is initialized.
	 */

	public boolean isRunning()
	{
		boolean isRunning = false;
		
		synchronized (_serviceStatus)
		{
			// True only when the current status string equals INITIALIZED.
			isRunning = SERVICE_STATUS_INITIALIZED.equals(_serviceStatus);
		}
		
		return isRunning;
	}
	
	
	private boolean initialize()
	{
		final String h = CLASS_HEADER + "initialize: ";

		boolean result = false;
		
		setStatus(SERVICE_STATUS_INITIALIZING);
		
		try
		{
			// force is false, so a config that is already loaded is reused and _configFile is not
			// read again.
			_config = CorpusConfig.getConfig(_configFile, false);

			if (_config != null)
			{
				String policyFile = System.getProperty("java.security.policy");
				
				Utils.printMsg(h, "Policy file: " + policyFile);
				
	            // Create and install a security manager
	            if (System.getSecurityManager() == null)
	            {
	                // A security manager is installed only when none is set yet.
	                System.setSecurityManager(new RMISecurityManager());
	            }
	            
	            String rmiAddress = _config.getRmiAddress();
				
				if (rmiAddress == null)
				{
					Utils.printError(h, "RMI address not in config.  Service failed to initialize.");
					
					setStatus(SERVICE_STATUS_BOOTED);
					
					return result;
				}
				
			    if (_config.isStartRegistry())
			    {
			    	String port = null;
			    	
			    	// Everything after the first ':' is taken as the port, for example "host:2000"
			    	// gives "2000". Without a colon the call without a port is used.
			    	int idx = rmiAddress.indexOf(":");
			    	
			    	if (idx != -1)
			    	{
			    		port = rmiAddress.substring(idx + 1);
			    	}
	
			    	if (port != null)
			    	{
			    		LocateRegistry.createRegistry(Integer.parseInt(port));

			    		Utils.printMsg(h, "Started rmiRegistry on port: " + port);
			    	}
			    	else
			    	{
			    		LocateRegistry.createRegistry(1099);
			    		
			    		Utils.printMsg(h, "Started rmiRegistry on port: 1099");
			    	}
			    }
	            
			    // build the rmi name from the rmi address in the config
			    // and the simple name of the implementation class
				String rmiName = "//" + rmiAddress + "/" + CorpusImpl.class.getSimpleName();

				// create the remote corpus
				_corpus = new CorpusImpl(this);
	            
				Utils.printMsg(h, "registering service with rmiRegistry: " + rmiName);
				
				// bind the remote corpus to the specified RMI address - register with the rmiRegistry
				Naming.rebind(rmiName, _corpus);

				setStatus(SERVICE_STATUS_INITIALIZED);
				
				result = true;
			}
			
			else
			{
				Utils.printError(h, "Unable to load config.  Service failed to initialize.");
				
				setStatus(SERVICE_STATUS_BOOTED);
			}
		}

		catch (RemoteException re)
		{
			Utils.printError(h, "Remote exception while attempting to initialize the service.");
			
			re.printStackTrace();
			
			setStatus(SERVICE_STATUS_BOOTED);
		}
		catch (MalformedURLException me)
		{
			Utils.printError(h, "Malformed URL exception while attempting to initialize the service.");
			
			me.printStackTrace();
			
			setStatus(SERVICE_STATUS_BOOTED);
		}

		return result;
		
	}
	
	private void setStatus(String status)
	{
		synchronized (_serviceStatus)
		{
			_serviceStatus = status;
		}
	}

}
