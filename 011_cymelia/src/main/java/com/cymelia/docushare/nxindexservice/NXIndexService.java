/*
 * Runs the service that keeps the XML search index of DocuShare objects current, as one shared
 * instance that getNXServer builds and exports over RMI for operations, service control and
 * configuration. The constructor loads the XML config file and sets the logging priority.
 * startService stores the admin credential and calls init, which gets the server handle, starts an
 * event queue manager only when context search is enabled, installed and licensed, and prepares a
 * reindex-all runner. rebuildXMLIndex either queues a job for the given handles and polls until it
 * finishes or times out, or starts one full reindex guarded by a flag. setConfig writes the bean
 * back to the same file that loadConfig reads, and getSession lazily creates one session from the
 * admin credential and the handle that init sets.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSCategory;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.util.DOMUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Service that maintains the XML search index for DocuShare objects.  It is
 * exported over RMI, managed through the DSService interface and configured
 * through the IConfigurable interface.
 */
public class NXIndexService extends UnicastRemoteObject
	implements DSService, IConfigurable
{
	/**
	 * The single instance; only getNXServer assigns it, on the first successful construction, and
	 * nothing here clears it.
	 */
	private static NXIndexService nxserver   = null;
	private static boolean        initialized = false;

	public static final String LOGGER_NAME = "com.cymelia.docushare.NXIndexService";

	/** Reference to the BackendServer which spawned us. */
	private BackendServerImpl bserver = null;
	/**
	 * Assigned by init; getSession calls createSession on it, so init must run before the first
	 * session is needed.
	 */
	DSServer dsserver = null;;
	/**
	 * Set only by the three-argument startService; getCommonConfig and createSession both receive
	 * it, so it stays null if only the two-argument form is called.
	 */
	DSCredential adminCredential = null;

	/** The operating mode (ReadOnly/ReadWrite) of this server. */
	private String mode = "Unknown";

	/** The operating state of this server. */
	private String state = "Unknown";

	/**
	 * Present only if context search was enabled at the last init; init, stopService and
	 * killService each close it and drop the reference.
	 */
	private EventQMgr  qmgr   = null;

	/**
	 * Replaced whole by loadConfig and setConfig, and changed in place by updateConfig; it
	 * supplies the log level, the wait timeout in minutes and the index-all chunk size.
	 */
	private NXIndexConfigBean configBean = null;

	/**
	 * Created on the first getSession call and reused afterwards.
	 */
	private DSSession dssession;

	static DSLogger log = DSLogger.getInstance(NXIndexService.class);

	/**
	 * Lock object that makes the check and set of doingIndex_all one step.
	 */
	private Boolean rebuildXMLIndex_Synchronizer = new Boolean(true);
	/**
	 * Public flag; within this class it is only ever set to true, by the first full rebuild.
	 */
	public boolean doingIndex_all = false;
	/**
	 * Static, so the latest runner is shared by all instances; rebuildXMLStatus reports on it.
	 */
	private static NXReindexAll reindexall = null;

	/**
	 * Applies the same three tests as contextSearchEnabled but reads the dssession field directly,
	 * so a session must already exist from an earlier getSession call.
	 */
	public void rebuildXMLIndex(DSHandle[] handles, int chunksize)
		throws DSException
	{
		//throw if not enabled or not licensed.
		if(!(bserver.getCommonConfig(adminCredential).getEnableContextSearch()
				&& dssession.searchXDBInstalled()
				&& dssession.getServer().isLicensed(42L)))
			throw new DSException(1150,
					 "XDB indexing is disabled or not licensed.");


		// A non-empty array is indexed synchronously, handle by handle; a null or empty array
		// starts a full background reindex in chunks of chunksize.
		if(handles!=null && handles.length!=0)
			index(handles);
		else
			rebuildXMLIndex(chunksize);
	}

	private void rebuildXMLIndex(int chunksize) throws DSException
	{
		// Testing and setting the flag under one lock means two concurrent callers cannot both
		// pass; the second gets REINDEXALL_JOB_EXISTS.
		synchronized(rebuildXMLIndex_Synchronizer)
        {
            if(doingIndex_all)
            {
                throw new DSException(DSException.REINDEXALL_JOB_EXISTS,
                    "Cannot try another 'index_all' operation on the XML search data because an index_all operation is already going on");
            }
            else
            {
                doingIndex_all = true;
            }
        }
        // Any earlier runner, including the one init creates, is closed before the new one takes
        // its place.
        if(reindexall!=null)
        {
            reindexall.close();
            reindexall = null;
        }
        reindexall = new NXReindexAll(this);
		log.info("NXIndexService.rebuildXMLIndex: Initializing index_all...");
		// The runner is given its chunk size before start; this method returns once the runner has
		// started, not when indexing ends.
		reindexall.init(chunksize);
		log.info("NXIndexService.rebuildXMLIndex: Starting index_all...");
		reindexall.start();
		log.info("NXIndexService.rebuildXMLIndex: index_all started.");
	}

	private void index(DSHandle[] handles) throws DSException
	{
		if (handles==null || handles.length==0)
		{
			return;
		}
		 
		// One entry per handle, in the same order as the input array.
		Vector entries = new Vector(handles.length);
		for (int i = 0; i < handles.length; ++i)
		{
			NXIndexEntry entry = new NXIndexEntry(handles[i]);
			entries.addElement(entry);
		}
		// The job carries the entries, the service session and this service, and is placed on the
		// shared data queue.
		NXIndexJobData job = new NXIndexJobData(entries, 1, getSession(), this);
		NXDataQ.getNXDataQ().addB(job);
		// Wait for the job to complete.
		int count = 0, mswait = 100;
		while (!job.isDone())
		{
			try
			{
				Thread.sleep(mswait);
			} catch (Exception te) {}
			++count;
			checkForTimeout(mswait, count);
		}
	}

	public DSXMLIndexStatus rebuildXMLStatus() throws DSException
	{
		// Null means no runner exists yet, which is the case before init has run.
		if(reindexall == null)
			return null;
		else
			return reindexall.getIndexStatus();
	}


	/**
	 * IConfigurable interface implementation.
	 */
	public Object getConfig(Object credential) throws Exception
	{

		// A rejected credential throws a plain Exception, not a DSException.
		if ( !DSUtil.verifyPassword(credential) )
		{
			throw new Exception("Invalid credential");
		} 
		return( configBean );
	}

	/**
	 * Package and subclass access to the live bean, with no credential check.
	 */
	protected NXIndexConfigBean getConfig()
	{
		return( configBean );
	}

	/** 
	 * IConfigurable interface implementation.
	 */
	public void setConfig(Object configData, Object credential) throws Exception
	{
		if ( !DSUtil.verifyPassword(credential) )
		{
			throw new Exception("Invalid credential");
		} 
		// Same file that loadConfig reads, so a successful write is what the next load will see.
		String configFileName = DSUtil.getConfigLocation("CPXIndexConfigBean.xml");
		NXIndexConfigBean newB = (NXIndexConfigBean)configData;
		try
		{
			Document doc = DOMUtil.newDocument();
			Element mainElement = doc.createElement("NXIndexer");
			// The category priority changes at once, before the file is written; if the write
			// later fails, the new priority stays in effect while configBean keeps the old values.
			if(newB.getLogLevel() != null)
			{
				mainElement.setAttribute("logLevel", newB.getLogLevel());
				DSCategory scat = (DSCategory)DSCategory.getInstance("com.cymelia.docushare.nxindexservice");
				scat.setPriority(DSPriority.toDSPriority(newB.getLogLevel()));
			}
			// Timeout and chunk size are always written, as decimal strings.
			mainElement.setAttribute("eventTimeout", new Long(newB.getTimeout()).toString());
			mainElement.setAttribute("indexAllChunkSize", new Integer(newB.getIndexAllChunkSize()).toString());
			doc.appendChild(mainElement);
			// The container element is left out when there are no tuples; null fields omit their
			// attribute, but keepConversion is always written as "true" or "false".
			RenditionDetailPropertyTuple [] rtuples = newB.getRenditionDetailPropertyTuples();
			if(rtuples!=null && rtuples.length>0)
			{
				Element rtuplesElement = doc.createElement("RenditionDetailPropertyTuples");
				for(int i =0; i < rtuples.length; i++)
				{
					Element tupleElement = doc.createElement("RenditionDetailPropertyTuple");
					if(rtuples[i].propertyName!=null)
						  tupleElement.setAttribute("propertyName",rtuples[i].propertyName);
					if(rtuples[i].propertyValue!=null)
						  tupleElement.setAttribute("propertyValue",rtuples[i].propertyValue);
					if(rtuples[i].rendition_detail!=null)
						  tupleElement.setAttribute("rendition_detail",rtuples[i].rendition_detail);
					tupleElement.setAttribute("keepConversion",new Boolean(rtuples[i].keepConversion).toString());
					rtuplesElement.appendChild(tupleElement);
				}
				mainElement.appendChild(rtuplesElement);
			}
			// Same pattern as the rendition tuples: no element when empty, no attribute for a null
			// field.
			CollectionDetailTuple [] ctuples = newB.getCollectionDetailTuples();
			if(ctuples!=null && ctuples.length>0)
			{
				Element ctuplesElement = doc.createElement("CollectionDetailTuples");
				for(int i =0; i < ctuples.length; i++)
				{
					Element tupleElement = doc.createElement("CollectionDetailTuple");
					if(ctuples[i].collectionHandleString!=null)
						  tupleElement.setAttribute("collectionHandleString",ctuples[i].collectionHandleString);
					if(ctuples[i].rendition_detail!=null)
						  tupleElement.setAttribute("rendition_detail",ctuples[i].rendition_detail);
					tupleElement.setAttribute("keepConversion",new Boolean(ctuples[i].keepConversion).toString());
					ctuplesElement.appendChild(tupleElement);
				}
				mainElement.appendChild(ctuplesElement);
			}

			// The document is serialized to a string first, then encoded as UTF-8 and written over
			// any existing file.
			OutputFormat format = new OutputFormat(doc);
			StringWriter write = new StringWriter();
			XMLSerializer ser = new XMLSerializer(write,format); 
			ser.setNamespaces(true);
			ser.serialize(doc);
			String paramXML = write.toString();
			FileOutputStream fout = new FileOutputStream(configFileName);
			DataOutputStream dout = new DataOutputStream(fout);
			byte[] tempBytes = paramXML.getBytes("UTF-8"); 
			dout.write(tempBytes);
			dout.close();
			fout.close(); 
		} 
		catch( Exception e )
		{
			// Any failure here, including the file write, leaves configBean unchanged.
			throw new DSException(DSException.ERROR_GENERATING_XML, "Error generating XML for NXIndexService property bean: ", e);
		}
		// The bean is swapped only after the file is saved, and the class logger is then set to
		// the same level.
		configBean = newB;
		if(configBean.getLogLevel() != null)
			setLogLevel(log, configBean.getLogLevel());
	}

	public boolean testConfig(Object configData, Object credential) throws Exception
	{
		if ( !DSUtil.verifyPassword(credential) )
		{
			throw new Exception("Invalid credential");
		}
		// Only the credential is checked; configData is never examined.
		return true;
	}

	public boolean canTestConfig(Object credential) throws Exception
	{
		if ( !DSUtil.verifyPassword(credential) )
		{
			throw new Exception("Invalid credential");
		}

		// Tells callers that config testing is not offered.
		return false;
	}

	/**
	 * loadConfig must run before the priority is set, because the level comes from configBean; an
	 * unreadable config file stops construction with a DSException.
	 */
	private NXIndexService(BackendServerImpl bserver)
		throws DSException, RemoteException
	{
		this.bserver = bserver;
		loadConfig();
		DSCategory scat = (DSCategory)DSCategory.getInstance("com.cymelia.docushare.nxindexservice");
		scat.setPriority(DSPriority.toDSPriority(configBean.getLogLevel()));
		try
		{
			// A new RMI security manager is installed whether or not one is already present.
			System.setSecurityManager(new RMISecurityManager());
			if (System.getSecurityManager() == null)
			{
				System.setSecurityManager(new RMISecurityManager());
			}

			log.debug("Binding this NX server under these names: NXIndexService0");
			log.debug("Binding this NX server under these names: NXIndexService1");
			log.debug("Binding this NX server under these names: NXIndexService2");
			// The same object is exported under three ServiceLocator roles; state becomes
			// Initialized only when all three exports succeed.
			DSConnect.export("NXIndexService", ServiceLocator.OPS, this);
			DSConnect.export("NXIndexService", ServiceLocator.DSSERVICE, this);
			DSConnect.export("NXIndexService", ServiceLocator.CONFIG, this);
			state = "Initialized";
		} catch (Exception e)
		{
			log.error("NXIndexService failed to bind to RMI registry");
			e.printStackTrace();
			// Any bind failure is printed and rethrown as INIT_FAILED with the cause attached.
			throw new DSException(DSException.INIT_FAILED,
				                "NXIndexService failed to initialize", e);

		}

		log.debug("NXIndexService bound in registry");
	}

	/**
	 * Not synchronized. Later calls ignore the bserver argument and return the existing instance.
	 * If construction fails, nxserver stays null, so the next call tries again; only the message
	 * of the failure is kept.
	 */
	public static NXIndexService getNXServer(BackendServerImpl bserver)
		throws DSException
	{
		try
		{
			if (nxserver == null)
			{
				nxserver = new NXIndexService(bserver);
			}
			return nxserver;
		} catch (Exception e)
		{
			throw new DSException(DSException.INTERNAL_ERROR,
				"Error creating instance of NXIndexService: " + e.getMessage());
		}
	}

	/**
	 * Can run many times, from startService and from changeState; closing the old manager first
	 * keeps at most one manager running.
	 */
	private void init() throws DSException
	{
		dsserver = DSServerImpl.getDSServer(bserver);
		if(qmgr!=null)
		{
			qmgr.close();
			qmgr = null;
		}
		// contextSearchEnabled opens a session through dsserver, so dsserver has to be assigned
		// first.
		if(contextSearchEnabled())
		{
			qmgr   = new EventQMgr(this);
			qmgr.start();
		}
		else
		{
			// With context search off, the named event queue is removed; a failure to remove it is
			// only logged.
			try
			{
				getSession().destroyNamedEventQueue(NotifConstants.QNAME_CONTEXTSEARCH);
			}
			catch(DSException dse)
			{
				log.info("NXIndexService.init: noting that my event queue is disabled because I'm not enabled for operation");
			}
		}
		// Called for the side effect of obtaining the three queue singletons; the results are
		// discarded.
		NXDataQ.getNXDataQ();
		NXCvQ.getNXCvQ();
		NXIndexQ.getNXIndexQ();
		mode  = "ReadWrite";
		state = "Running";
		state = "Initialized";
		// Gives rebuildXMLStatus a runner to report on before any full reindex has been requested.
		reindexall = new NXReindexAll(this);
		if (log.isDebugEnabled())
		{
			log.debug("NXIndexService.init: state = " + state + ", mode = " + mode);
		}
	}
	/**
	 * True only when common config enables context search, the search component is installed and
	 * the license check passes; it needs adminCredential and an initialized dsserver.
	 */
	public boolean contextSearchEnabled()
		throws DSException
	{
		return((bserver.getCommonConfig(adminCredential)).getEnableContextSearch() && getSession().searchXDBInstalled()&& getSession().getServer().isLicensed(42L));
	}
	
	/**
	 * DSService interface implementation.
	 */
	public boolean startService (String password, ServiceStatus ssStartState,
		DSCredential dsCredential) throws RemoteException
	{
		// The credential is stored before delegating so that init's config lookup and session
		// creation can use it.
		this.adminCredential = dsCredential;
		return startService(password, ssStartState);
	}

	/**
	 * DSService interface implementation.
	 */
	public boolean startService(String password, ServiceStatus ssStartState)
		throws RemoteException
	{
		try
		{
			// Password check, then init, then mode; any exception, including a bad password,
			// reaches the caller as a RemoteException carrying only the message.
			checkPassword(password);
			if (log.isDebugEnabled())
			{
				log.debug("startService called with state = " + ssStartState.getServiceState() +
				", mode = " + ssStartState.getServiceSystemState());
			}
			if (log.isDebugEnabled())
			{
				log.debug("startService: calling init()...");
			}
			init();
			// This local shadows the mode field until the assignment below.
			String mode = ssStartState.getServiceSystemState();
			if (log.isDebugEnabled())
			{
				log.debug("startService: setting server mode to " + mode);
			}
			this.mode = mode;
		} catch (Exception ve)
		{
			ve.printStackTrace();
			log.error("startService: Caught Exception: " + ve.getMessage());
			throw new RemoteException(ve.getMessage());
		}
		return true;
	}

	/**
	 * DSService interface implementation.
	 */
	public boolean serviceRestarted (String sPassword, String sServiceName)
	{
		return true;
	}
	

	/**
	 * DSService interface implementation.
	 */
	public boolean updateConfig (String sPassword, ServiceStatus ssServiceState,
		String sConfigDir)
		throws RemoteException, MonitorException, DSException
	{
		// Rejected passwords throw MonitorException here, unlike the DSException that
		// checkPassword raises.
		if(!AuthenticationUtilities.validateCredential(sPassword))
		{
			log.warn("updateConfig: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}
		try
		{
			// Reloads the default config, then copies only the log level from the file in
			// sConfigDir; every other setting comes from the default file.
			loadConfig();
			String fs = File.separator;
			String oldBeanFile = "CPXIndexConfigBean.xml";
			String oldBeanFileName = sConfigDir + fs + oldBeanFile;
			// Xerces SAX parser with external general and parameter entities turned off.
			XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// Do not resolve external entities.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			NXContentHandler contentHandler = new NXContentHandler();
			InputSource inputSource =
						 new InputSource(new FileInputStream(new File(oldBeanFileName)));

			reader.setContentHandler(contentHandler);
			reader.parse(inputSource);

			NXIndexConfigBean oldBean =	contentHandler.getConfigBean();
			configBean.setLogLevel(oldBean.getLogLevel());
			return true;
		} catch (Exception e) {
			// Failures are printed to stdout and rethrown as CONFIG_NOT_ACCESSIBLE.
			System.out.println( "Caught this exception in updateConfig: " + e.getClass().getName() + " with message " + e.getMessage() );
			throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "Caught this exception in updateConfig", e );
		}

	}

	/**
	 * DSService interface implementation.
	 */
	public boolean stopService(String password) throws RemoteException
	{
		// A bad password returns false instead of throwing.
		try
		{
			checkPassword(password);
		} catch (Exception ve)
		{
			return false;
		}
		if (log.isDebugEnabled())
		{
			log.debug("stopService called...");
		}
		log.info("Stopping NXIndexService...");
		// Only the queue manager is closed here; a running reindex-all is not touched, and errors
		// during close are logged, not thrown.
		state = "Stopping";
		try
		{
			if(qmgr!=null)
			{
				qmgr.close();
				qmgr = null;
			}
		}
		catch(Exception e1)
		{
			log.info("Encountered this exception shutting down the queue manager: " +
				e1.getClass().getName() + " with this message: " + e1.getMessage());
		}
		return true;
	}

	/**
	 * DSService interface implementation.
	 */
	public void killService(String password) throws RemoteException
	{
		// Like stopService, but with no result: a bad password and close errors are both ignored
		// silently, and state is left as it was.
		try
		{
			checkPassword(password);
		} catch (Exception ve)
		{
			return;
		}
		if (log.isDebugEnabled())
		{
			log.debug("killService called...");
		}
		try
		{
			if(qmgr!=null)
			{
				qmgr.close();
				qmgr = null;
			}
		} catch (Exception e)
		{
		}
		log.info("Killing NXIndexService...");
	}



	// Not implemented.
	public boolean pauseService(String password) throws RemoteException
	{
		return false;
	}

	/**
	 * DSService interface implementation.
	 */
	public ServiceStatus statusService(String password)
		throws RemoteException
	{
		// A bad password yields null rather than an exception.
		try
		{
			checkPassword(password);
		} catch (Exception ve)
		{
			return null;
		}
		return new ServiceStatus("NXIndexService", state, mode);
	}

	// Not implemented.
	public boolean canPause(String password) throws RemoteException
	{
		return false;
	}

	/**
	 * DSService interface implementation.
	 */
	public boolean changeState(String password, ServiceStatus ssNewState)
		throws RemoteException
	{
		// A bad password yields false.
		try
		{
			checkPassword(password);
		} catch (Exception ve)
		{
			return false;
		}
		if (log.isDebugEnabled())
		{
			log.debug("changeState called with state = " +
				ssNewState.getServiceState() + " mode = " +
				ssNewState.getServiceSystemState());
		}
		// Don't do anything if the current mode and the
		// mode passed into the method are the same.
		if (ssNewState.getServiceSystemState().equals(mode))
		{
			if (log.isDebugEnabled())
			{
				log.debug("changeState: Nothing changed.");
			}
			return true;
		}

		try
		{
			// init leaves state as Initialized, so each actual mode change runs init again, which
			// closes and restarts the queue manager.
			if (!state.equals("Running"))
			{
				init();
			}
			if (log.isDebugEnabled())
			{
				log.debug("changeState: Setting mode to " + ssNewState.getServiceSystemState());
			}
			mode  = ssNewState.getServiceSystemState();
			if (log.isDebugEnabled())
			{
				log.debug("changeState: state = " + state + ", mode = " + mode);
			}
		} catch (DSException ve)
		{
			log.error("changeState: Caught exception: " + ve);
			// The DSException is turned into a RemoteException holding only its message.
			throw new RemoteException(ve.getMessage());
		}
		return true;
	}

	/**
	 * Not applicable here.
	 */
	public DSCredential getCredential(String password, DSHandle userHandle)
		throws RemoteException
	{
		return( null );
	}

	/**
	 * DSService interface implementation
	 * not applicable here.
	 */
	public DSCredential getCredential(String password)
		throws RemoteException
	{
		return( null );
	}

	/**
	 * Not synchronized. The session is built from the adminCredential current at the first call,
	 * and later credential changes do not affect it.
	 */
	public DSSession getSession() throws DSException
	{
		if (dssession != null)
		{
			return( dssession );
		}
		dssession = dsserver.createSession(adminCredential, "NXIndexService");
		return( dssession );
	}

	public DSLogger getLogger()
	{
		return(log);
	}

	public String getState()
	{
		return(state);
	}

	public String getMode()
	{
		return(mode);
	}

	/**
	 * Borrowed from the backend server's connection handling; each connection should go back
	 * through releaseConnection.
	 */
	public DbConnection getConnection(String reason)
		throws DSException
	{
		return(bserver.getConnection(reason));
	}

	public void releaseConnection(DbConnection connection)
		throws DSException
	{
		bserver.releaseConnection(connection);
	}

	/**
	 * Elapsed seconds are estimated as mswait*count/1000 using integer division and compared with
	 * the timeout in minutes times 60. With a 100 ms wait and a 5-minute timeout, count 3000 gives
	 * 300, which is not greater than 300; count 3010 gives 301, which throws.
	 */
	public void checkForTimeout(int mswait, int count)
		throws DSException
	{
		if ((mswait * count) / 1000 > configBean.getTimeout() * 60)
		{
			log.error("EventQMgr.checkForTimeout: Timed out.");
			throw new DSException(DSException.TIMED_OUT, "checkForTimeout: Timed out.");
		}
	}

	/**
	 * Returns quietly on success; otherwise it logs and throws INVALID_PASSWORD.
	 */
	private void checkPassword(String pw) throws DSException
	{
		if (AuthenticationUtilities.validateCredential(pw)) return;
		log.error("checkPassword: Invalid password.");
		throw new DSException(DSException.INVALID_PASSWORD, "Invalid password.");
	}

	/**
	 * Matching ignores case, so "warn" selects WARN; an unknown name leaves the level as it was.
	 */
	private void setLogLevel(DSLogger log, String theLogLevel)
			{
				String logLevel = theLogLevel.toUpperCase();
				if(logLevel.equals("DEBUG"))
					log.setLevel(DSPriority.DEBUG);
				else if(logLevel.equals("TRACE"))
					log.setLevel(DSPriority.TRACE);
				else if(logLevel.equals("INFO"))
					log.setLevel(DSPriority.INFO);
				else if(logLevel.equals("WARN"))
					log.setLevel(DSPriority.WARN);
				else if(logLevel.equals("ERROR"))
					log.setLevel(DSPriority.ERROR);
				else if(logLevel.equals("FATAL"))
					log.setLevel(DSPriority.FATAL);
				else if(logLevel.equals("LETHAL"))
					log.setLevel(DSPriority.LETHAL);
			}

	/**
	 * Load configuration.
	 * @throws DSException if encountered problems.
	 */
	private void loadConfig() throws DSException
	{
		// Resolved through DSUtil, the same location setConfig writes to.
		String configFileName = DSUtil.getConfigLocation("CPXIndexConfigBean.xml");

		try
		{
			XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// Do not resolve external entities.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			NXContentHandler contentHandler = new NXContentHandler();
			InputSource inputSource =
						 new InputSource(new FileInputStream(new File(configFileName)));

			reader.setContentHandler(contentHandler);
			reader.parse(inputSource);

			// The handler's bean replaces the current one whole; any parse or I/O failure is
			// printed and rethrown as CONFIG_NOT_ACCESSIBLE.
			configBean =	contentHandler.getConfigBean();
		} catch (Exception e) {
			System.out.println( "Caught this exception loading the config bean from this file name: " + configFileName + ": " + e.getClass().getName() + " with message: " + e.getMessage() );
			throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "Caught this exception loading the config bean from this file name: " + configFileName, e );
		}

	} // loadConfig()

}
