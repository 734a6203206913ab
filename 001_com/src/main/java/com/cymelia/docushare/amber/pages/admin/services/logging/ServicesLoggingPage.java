/*
 * Serves an admin form for viewing and changing the log level of each server-side service, plus
 * the shared log file size, backup count and log directory. process first builds the form
 * description (field types, option lists, labels), then connects to each service's configuration,
 * hiding any row whose configuration can't be loaded or whose feature is switched off. On a submit
 * it writes the monitor settings and the log4j rotation limits, then saves each visible service
 * whose level differs from the posted value. Finally it copies the current levels into a
 * ServicesLoggingBean and renders it through generateXML with the collected arguments.
 * getIConfigurable is the connection helper used by nearly every lookup.
 */
package com.cymelia.docushare.amber.pages.admin.services.logging;

import com.parc.sparrow.config.InteractPropertyBean;
import com.cymelia.docushare.amber.config.ScanConfigInterface;
import com.cymelia.docushare.amber.jmx.admin.AdminSettingsBean;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.archive.impl.DSArchivePropertyBean;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBean;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBeanCommon;
import com.cymelia.docushare.common.impl.Log4jConfig;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBeanCommon;
import com.cymelia.docushare.finder.FinderServiceConfigBean;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.index.server.IndexServerIdolProperties;
import com.cymelia.docushare.ingester.impl.IngesterConfigBean;
import com.cymelia.docushare.jobservice.DSBackgroundJobPropertyBean;
import com.cymelia.docushare.mailagent.MailagentBean;
import com.cymelia.docushare.monitor.impl.MonitorServicePropertyBean;
import com.cymelia.docushare.nxindexservice.NXIndexConfigBean;
import com.cymelia.docushare.recordsmgmt.DSRMEPropertyBean;
import com.cymelia.docushare.search.server.SearchServerIdolProperties;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.servlet.DSWebdavPropertyBean;

/**
 * Abstract, so it is used through a subclass; the request handling here relies on the mDSSession,
 * mRequest, mServer and mLogger fields, which are not declared in this class.
 */
public abstract class
ServicesLoggingPage
	extends ServicePage
{
    /**
     * Runs in three phases that must stay in this order: load every service config and record
     * which rows are hidden, apply a submit if one is present, then read the values back for
     * display. The display phase reads from the same bean objects the submit phase changed, so the
     * rendered form shows the newly saved levels without reloading anything. An exception in the
     * monitor lookup, the submit or the rendering is turned into a redirect through redirect(ex).
     */
    protected void
	process(HttpServletRequest aRequest,
		HttpServletResponse aResponse)
	throws


	ServletException
    {
	// args is the single map handed to generateXML at the end; it collects layout hints, option
	// lists, labels, the ignore set and the success message.
	HashMap args = new HashMap();

	args.put("prependLabel", "service.monitor.");
	// A second put with this same key further down replaces this value, so the form's actionPage
	// ends up as ServicesLoggingPage.jsp.
	args.put("actionPage", "MonitorServicePage.jsp");

	// Marks each form field as a select; keys are the bare field names, which match the
	// ServicesLoggingBean properties and the request parameter names read on submit. Adding a
	// service means adding its key here, in htmlValue, in the label block, and in the submit and
	// display phases.
	HashMap htmlType = new HashMap();
	htmlType.put("AdminLoggingLevel", "select");
	htmlType.put("ArchiveLoggingLevel", "select");
	htmlType.put("AuthenticationLoggingLevel", "select");
	htmlType.put("ConversionLoggingLevel", "select");
	htmlType.put("DatabaseLoggingLevel", "select");
	htmlType.put("DirectoryLoggingLevel", "select");
	htmlType.put("EmailAgentLoggingLevel", "select");
	htmlType.put("MonitorLoggingLevel", "select");
    	htmlType.put("RecordsManagementLoggingLevel", "select");
	htmlType.put("ScanLoggingLevel", "select");
	htmlType.put("SearchLoggingLevel", "select");
	htmlType.put("IndexLoggingLevel", "select");
	htmlType.put("ServerLoggingLevel", "select");
	htmlType.put("SubscriptionLoggingLevel", "select");
	htmlType.put("TomcatLoggingLevel", "select");
	htmlType.put("WebdavLoggingLevel", "select");
	htmlType.put("WorkflowLoggingLevel", "select");
        htmlType.put("InteractLoggingLevel", "select");

	// The two rotation fields are selects too, but they draw on the size and backup-count option
	// lists rather than the level list.
	htmlType.put("LoggingMaxFileSize", "select");
	htmlType.put("LoggingMaxBackupIndex", "select");

	htmlType.put("NXIndexLoggingLevel", "select");
	htmlType.put("FinderLoggingLevel", "select");
	htmlType.put("BackgroundJobLoggingLevel", "select");

    htmlType.put("IngesterLoggingLevel", "select");

	args.put("htmlType", htmlType);

	// Each level field, keyed with the service.monitor. prefix also set as prependLabel, is given
	// the same label key, so all level rows share one caption.
	args.put("service.monitor.AdminLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.ArchiveLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.AuthenticationLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.ConversionLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.DatabaseLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.DirectoryLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.EmailAgentLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.MonitorLoggingLevel",
                 "services.LogLevel");
    	args.put("service.monitor.RecordsManagementLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.ScanLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.SearchLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.IndexLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.ServerLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.SubscriptionLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.TomcatLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.WebdavLoggingLevel",
                 "services.LogLevel");
	args.put("service.monitor.WorkflowLoggingLevel",
                 "services.LogLevel");
    args.put("service.monitor.InteractLoggingLevel",
                 "services.LogLevel");
    args.put("service.monitor.NXIndexLoggingLevel",
                 "services.LogLevel");
    args.put("service.monitor.FinderLoggingLevel",
                 "services.LogLevel");
    args.put("service.monitor.BackgroundJobLoggingLevel",
                 "services.LogLevel");
    args.put("service.monitor.IngesterLoggingLevel",
                 "services.LogLevel");

    	// Level options come from DSPriority, so the choices on screen follow whatever priorities
    	// that class reports; each option uses the priority's string form as both value and
    	// display text, and the posted value is therefore that same string.
    	DSPriority[] levels = DSPriority.getAllPossibleDSPriorities();
    	Attribute[] logLevels = new Attribute[levels.length];
    	for (int i = 0; i < levels.length; ++i)
    	{
        	// Each available priority is logged at debug level while the options are built, which
        	// shows the exact strings the level selects will offer.
        	mLogger.debug("levels[" + i + "]=" + levels[i].toString());
        	logLevels[i] = new Attribute(levels[i].toString(),
                         		levels[i].toString());
    	}
	// Seventeen size options: slots 0 and 1 hold 100KB and 500KB, the loop fills slots 2 to 11
	// with 1MB to 10MB, and the five fixed entries after it fill slots 12 to 16 with 20MB up to
	// 100MB. Adding or removing an option means changing this length to match.
	Attribute[] logFileSizes = new Attribute[17];
	logFileSizes[0] = new Attribute("100KB", "100KB");
	logFileSizes[1] = new Attribute("500KB", "500KB");
	// Fifteen backup-count options: the loop fills slots 0 to 9 with "0" to "9", and the five
	// fixed entries fill slots 10 to 14 with 10, 15, 20, 30 and 50.
	Attribute[] logBackupIndexes = new Attribute[15];
	int i;
	for (i = 0; i < 10; ++i)
	{
	   // i + 1 + "MB" evaluates left to right, so the integer sum happens first: at i = 0 this
	   // gives "1MB", not "01MB".
	   logFileSizes[i + 2] = new Attribute(i + 1 + "MB", i + 1 + "MB");
	   logBackupIndexes[i] = new Attribute(Integer.toString(i),
	  	 			       Integer.toString(i));
	}
	// After the loop i is 10, so this writes size slot 12 and backup slot 10; each ++i below moves
	// both arrays one slot on together, ending at size slot 16 and backup slot 14.
	logFileSizes[i + 2] = new Attribute("20MB","20MB");
	logBackupIndexes[i] = new Attribute("10","10");

        ++i;
	logFileSizes[i + 2] = new Attribute("40MB","40MB");
	logBackupIndexes[i] = new Attribute("15","15");

        ++i;
	logFileSizes[i + 2] = new Attribute("60MB","60MB");
	logBackupIndexes[i] = new Attribute("20","20");

        ++i;
	logFileSizes[i + 2] = new Attribute("80MB","80MB");
	logBackupIndexes[i] = new Attribute("30","30");

        ++i;
	logFileSizes[i + 2] = new Attribute("100MB","100MB");
	logBackupIndexes[i] = new Attribute("50","50");
        // This last increment leaves i at 15; i is not read afterwards.
        ++i;

	// Maps each select field to its option array; all level fields share the one logLevels array
	// instance.
	HashMap htmlValue = new HashMap();
    	htmlValue.put("AdminLoggingLevel", logLevels);
    	htmlValue.put("ArchiveLoggingLevel", logLevels);
    	htmlValue.put("AuthenticationLoggingLevel", logLevels);
    	htmlValue.put("ConversionLoggingLevel", logLevels);
    	htmlValue.put("DatabaseLoggingLevel", logLevels);
    	htmlValue.put("DirectoryLoggingLevel", logLevels);
    	htmlValue.put("EmailAgentLoggingLevel", logLevels);
    	htmlValue.put("MonitorLoggingLevel", logLevels);
    	htmlValue.put("RecordsManagementLoggingLevel", logLevels);
    	htmlValue.put("ScanLoggingLevel", logLevels);
    	htmlValue.put("SearchLoggingLevel", logLevels);
	htmlValue.put("IndexLoggingLevel", logLevels);
    	htmlValue.put("ServerLoggingLevel", logLevels);
    	htmlValue.put("SubscriptionLoggingLevel", logLevels);
    	htmlValue.put("TomcatLoggingLevel", logLevels);
    	htmlValue.put("WebdavLoggingLevel", logLevels);
    	htmlValue.put("WorkflowLoggingLevel", logLevels);
    	htmlValue.put("InteractLoggingLevel", logLevels);
    	htmlValue.put("LoggingMaxFileSize", logFileSizes);
    	htmlValue.put("LoggingMaxBackupIndex", logBackupIndexes);
    	htmlValue.put("NXIndexLoggingLevel", logLevels);
    	htmlValue.put("FinderLoggingLevel", logLevels);
    	htmlValue.put("BackgroundJobLoggingLevel", logLevels);
    htmlValue.put("IngesterLoggingLevel", logLevels);

    	args.put("htmlValues", htmlValue);

        // HashMap.put replaces the earlier actionPage entry, so this is the value generateXML
        // receives.
        args.put("actionPage", "ServicesLoggingPage.jsp");

	// Collects the field names of rows to leave out of the form; only the presence of a key
	// matters here, since every value stored is null.
	HashMap ignoreMethods = new HashMap();

	// One IConfigurable and one bean per service, declared up front as null because each is filled
	// in its own try block and read again in the submit and display phases.
	IConfigurable adminConfigurable = null;
	IConfigurable authConfigurable = null;
	IConfigurable conversionConfigurable = null;
	IConfigurable databaseConfigurable = null;
	IConfigurable directoryConfigurable = null;
	IConfigurable monitorConfigurable = null;
	IConfigurable indexConfigurable = null;
	IConfigurable searchConfigurable = null;
	IConfigurable serverConfigurable = null;
	IConfigurable tomcatConfigurable = null;
	IConfigurable webdavConfigurable = null;
	IConfigurable subscriptionConfigurable = null;
	IConfigurable workflowConfigurable = null;
	IConfigurable scanConfigurable = null;
    IConfigurable interactConfigurable = null;
    IConfigurable mailagentConfigurable = null;
    IConfigurable archiveConfigurable = null;
    IConfigurable recordsMgmtConfigurable = null;
    IConfigurable nxIndexConfigurable = null;
    IConfigurable finderConfigurable = null;
    IConfigurable backgroundJobConfigurable = null;
    IConfigurable ingesterConfigurable = null;
	AdminSettingsBean adminBean = null;
	DSArchivePropertyBean archiveBean = null;
	AuthenticationPropertyBean authPropertyBean = null;
	AuthenticationPropertyBeanCommon authCommonBean = null;
	ConversionServicePropertyBean conversionBean = null;
	JDBCPropertyBean jdbcBean = null;
	DirectoryPropertyBean directoryBean = null;
	DirectoryPropertyBeanCommon directoryCommonBean = null;
	MonitorServicePropertyBean monitorBean = null;
	SearchServerIdolProperties searchBean = null;
	IndexServerIdolProperties indexBean = null;
	DSServerPropertyBean serverBean = null;
	AmberSettingsBean tomcatBean = null;
    DSWebdavPropertyBean webdavBean = null;
    SubscriptionBean subscriptionBean = null;
    WorkflowConfigBean workflowBean = null;
    ScanConfigInterface scanBean = null;
    InteractPropertyBean interactBean = null;
    MailagentBean mailagentBean = null;
    DSRMEPropertyBean recordsMgmtBean = null;
    NXIndexConfigBean nxIndexBean = null;
    FinderServiceConfigBean finderBean = null;
    DSBackgroundJobPropertyBean backgroundJobBean = null;
    IngesterConfigBean ingesterBean = null;

	// Each service's show flag starts true and is cleared when its config can't be loaded or its
	// feature is off; each later read of an optional bean is guarded by its flag, so the submit
	// and display phases never touch a bean that was not loaded.
	boolean showAdmin = true;
	boolean showArchive = true;
	boolean showAuth = true;
	boolean showConversion = true;
	boolean showDatabase = true;
	boolean showDirectory = true;
	boolean showNotification = false;
	boolean showScan = true;
	boolean showSearch = true;
    boolean showIndex = true;
	boolean showServer = true;
	boolean showSubscription = true;
	boolean showTomcat = true;
	boolean showWebdav = true;
	boolean showWorkflow = true;
	boolean showInteract = true;
    boolean showEmailAgent = true;
    boolean showRecordsMgmt = true;
    boolean showNXIndex = true;
    boolean showFinder = true;
    boolean showBackgroundJob = true;
    boolean showIngester = true;

	// The lookup pattern used for each service: getIConfigurable returns null when the connection
	// fails, so getConfig then throws, and the catch hides the row and adds its field to the
	// ignore set. A config of the wrong type fails the cast and lands in the same catch.
	try
	{
		adminConfigurable = this.getIConfigurable
                                	      ("Admin",
                                               2);
		adminBean = (AdminSettingsBean) adminConfigurable.getConfig("123");
    	} catch (final Exception ex)
	{
		showAdmin = false;
		ignoreMethods.put("AdminLoggingLevel", null);
	}

	try
	{
		authConfigurable = this.getIConfigurable
									("auth",
									 2);
		authPropertyBean = (AuthenticationPropertyBean)
							 authConfigurable.getConfig("123");
		// Authentication and directory keep their level in a nested common bean; on submit that
		// inner bean is changed and set back on the outer bean before saving.
		authCommonBean = authPropertyBean.getPropertyBeanCommon();
	} catch (final Exception ex)
	{
		showAuth = false;
		ignoreMethods.put("AuthenticationLoggingLevel", null);
	}

	try
	{
		conversionConfigurable = this.getIConfigurable
										 ("conversion",
										  2);
		conversionBean = (ConversionServicePropertyBean)
						        conversionConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
		showConversion = false;
		ignoreMethods.put("ConversionLoggingLevel", null);
	}

	try
	{
		databaseConfigurable = this.getIConfigurable
		       			    	  ("Database_JDBC",
                                                   2);
		jdbcBean = (JDBCPropertyBean) databaseConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
		showDatabase = false;
		ignoreMethods.put("DatabaseLoggingLevel", null);
	}

	try
	{
		directoryConfigurable = this.getIConfigurable
                                           ("directory",
                                            2);
		directoryBean = (DirectoryPropertyBean)
					directoryConfigurable.getConfig("123");
		directoryCommonBean = directoryBean.getPropertyBeanCommon();
	} catch (final Exception ex)
	{
		showDirectory = false;
		ignoreMethods.put("DirectoryLoggingLevel", null);
	}

	try
	{
		// Monitor is the one required service: its bean holds the shared size, backup and
		// directory settings used on submit and on display, so a failure here aborts the page with
		// a redirect instead of hiding a row.
		monitorConfigurable = this.getIConfigurable
	 			                 ("monitor",
                                          2);
		monitorBean = (MonitorServicePropertyBean)
				       monitorConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
		throw redirect(ex);
	}

	try
	{
	  searchConfigurable = this.getIConfigurable
                                    ("SearchServer",
                                     2);
	  searchBean = (SearchServerIdolProperties)
		        	    searchConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
	  showSearch = false;
	  ignoreMethods.put("SearchLoggingLevel", null);
        }

    	try
	{
	  indexConfigurable = this.getIConfigurable
                                    ("IndexServer",
                                     2);
	  indexBean = (IndexServerIdolProperties)
		        	    indexConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
	  showIndex = false;
	  ignoreMethods.put("IndexLoggingLevel", null);
        }
	try
	{
		serverConfigurable = this.getIConfigurable
                                            ("DSServer",
                                             2);
		serverBean = (DSServerPropertyBean)
			           serverConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
		showServer = false;
		ignoreMethods.put("ServerLoggingLevel", null);
	}

	try
	{
		// The Tomcat-level settings come from getAmberIConfigurable keyed by the session's domain
		// rather than from getIConfigurable, so each domain has its own entry.
		tomcatConfigurable = this.getAmberIConfigurable
				    (mDSSession.getDomain());
		tomcatBean = (AmberSettingsBean) tomcatConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
		showTomcat = false;
		ignoreMethods.put("TomcatLoggingLevel", null);
	}

	try
	{
	  webdavConfigurable = this.getIConfigurable
  				    ("webdav",
                                     2);
	  webdavBean = (DSWebdavPropertyBean) webdavConfigurable.getConfig("123");
	} catch (final Exception ex)
	{
	  showWebdav = false;
	  ignoreMethods.put("WebdavLoggingLevel", null);
        }

	try
	{
		subscriptionConfigurable = this.getIConfigurable
                                         	     ("Subscription",
                                                      2);
		subscriptionBean = (SubscriptionBean)
			           subscriptionConfigurable.getConfig("123");
    	} catch (final Exception ex)
	{
		showSubscription = false;
		ignoreMethods.put("SubscriptionLoggingLevel", null);
	}

    	// Workflow
   	try
	{
        // From here on, several services are first checked with mDSSession.isEnabled and a numeric
        // feature code; when the check fails the row is hidden just as for a failed lookup, and no
        // connection is attempted.
        if (mDSSession.isEnabled(28L))
		{
           		workflowConfigurable = this.getIConfigurable
			              ("WorkflowServer",
                 	       	       2);
           		workflowBean = (WorkflowConfigBean)
				   workflowConfigurable.getConfig("123");
		}
		else
		{
           		showWorkflow = false;
           		ignoreMethods.put("WorkflowLoggingLevel", null);
        	}
   	} catch (final Exception ex)
	{
		showWorkflow = false;
		ignoreMethods.put("WorkflowLoggingLevel", null);
 	}

    	// Scan
   	try
	{
        // Scan reads the smbscan config only when its feature is enabled; a failed lookup, a
        // disabled feature and a scan setup without a watcher all end in the same hidden row.
        if (mDSSession.isEnabled(63L))
		{
	           scanConfigurable = this.getIConfigurable
			              ("smbscan",
                 	       	       2);
		   scanBean = (ScanConfigInterface)
		   		scanConfigurable.getConfig("123");
		   // The level edited for scan is the watcher's level, so the row is shown only when
		   // isScanWithWatcher reports true.
		   if (!scanBean.isScanWithWatcher())
                   {
           	      showScan = false;
           	      ignoreMethods.put("ScanLoggingLevel", null);
                   }

        	}
		else
		{
           		showScan = false;
           		ignoreMethods.put("ScanLoggingLevel", null);
        	}
   	} catch (final Exception ex)
	{
		showScan = false;
		ignoreMethods.put("ScanLoggingLevel", null);
 	}

    	// Interact
   	try
	{
        if (mDSSession.isEnabled(32L))
		{
           		interactConfigurable = this.getIConfigurable
			       ("Sparrow",
                 	        2);
           		interactBean = (InteractPropertyBean)
				interactConfigurable.getConfig("123");
		}
		else
		{
    	   		showInteract = false;
           		ignoreMethods.put("InteractLoggingLevel", null);
        	}
	} catch (final Exception ex)
	{
	   	showInteract = false;
	   	ignoreMethods.put("InteractLoggingLevel", null);
    	}

        // Mailagent

        try
	{
           // The mail agent config backs the EmailAgentLoggingLevel field, so its failures hide
           // that row.
           if (mDSSession.isEnabled(36L))
	   {
              mailagentConfigurable = this.getIConfigurable
			         ("mailagent",
                                  2);
    	      mailagentBean = (MailagentBean)
	   	            mailagentConfigurable.getConfig("123");
           }
           else
	   {
              showEmailAgent = false;
              ignoreMethods.put("EmailAgentLoggingLevel", null);
           }
	} catch (final Exception ex)
       	{
       	   showEmailAgent = false;
           ignoreMethods.put("EmailAgentLoggingLevel", null);
   	}

    // Background Job
    try
    {
          // Background job and ingester have no feature check and depend only on the lookup
          // succeeding.
          backgroundJobConfigurable = this.getIConfigurable
                      ("DSBackgroundJobService",
                              2);
            backgroundJobBean = (DSBackgroundJobPropertyBean)
           backgroundJobConfigurable.getConfig("123");
      } catch (final Exception ex)
            {
                showBackgroundJob = false;
                ignoreMethods.put("BackgroundJobLoggingLevel", null);
            }

        try
        {
            ingesterConfigurable = this.getIConfigurable
                    ("IngesterService",
                            2);
            ingesterBean = (IngesterConfigBean)
                    ingesterConfigurable.getConfig("123");
        } catch (final Exception ex)
        {
            showIngester = false;
            ignoreMethods.put("IngesterLoggingLevel", null);
        }

       // Archive
	try
	{
           if (mDSSession.isEnabled(64L))
	   {
	      archiveConfigurable = this.getIConfigurable
                ("dsarchive",
                 2);
              archiveBean = (DSArchivePropertyBean)
	      archiveConfigurable.getConfig("123");
	   }
           else
	   {
           	showArchive = false;
           	ignoreMethods.put("ArchiveLoggingLevel", null);
           }
    	} catch (final Exception ex)
        {
           showArchive = false;
           ignoreMethods.put("ArchiveLoggingLevel", null);
    	}

    	// Records Management
    	try
    	{
           if (mDSSession.isEnabled(34L))
	   {
              recordsMgmtConfigurable = this.getIConfigurable
			               ("RecordsMgmt",
                       	        2);
              recordsMgmtBean = (DSRMEPropertyBean)
	              recordsMgmtConfigurable.getConfig("123");
           }
           else
           {
              showRecordsMgmt = false;
              ignoreMethods.put("getRecordsManagementLoggingLevel", null);
           }
   	} catch (final Exception ex)
        {
           showRecordsMgmt = false;
           ignoreMethods.put("getRecordsManagementLoggingLevel", null);
        }

        // NXIndex
   	try
	{
           if (mDSSession.isEnabled(46L))
           {
              nxIndexConfigurable = this.getIConfigurable
        			  ("NXIndexService",
                                   2);
              nxIndexBean = (NXIndexConfigBean)
        		           nxIndexConfigurable.getConfig("123");
           }
           else
           {
                showNXIndex = false;
                ignoreMethods.put("NXIndexLoggingLevel", null);
           }
   	} catch (final Exception ex)
	{
           showNXIndex = false;
           ignoreMethods.put("NXIndexLoggingLevel", null);
        }

    	// Finder
    	try
	{
            // Finder is checked against the same feature code as NXIndex, so both rows appear or
            // disappear together when that feature changes.
            if (mDSSession.isEnabled(46L))
            {
               	finderConfigurable = this.getIConfigurable
			              ("finder",
                       		       2);
            	finderBean = (FinderServiceConfigBean)
				       finderConfigurable.getConfig("123");
            }
            else
            {
                showFinder= false;
                ignoreMethods.put("FinderLoggingLevel", null);
            }
   	} catch (final Exception ex)
	{
            showFinder = false;
            ignoreMethods.put("FinderLoggingLevel", null);
        }

	// The ignore set is attached only after all lookups, so it already holds every row hidden
	// above.
	args.put("ignore", ignoreMethods);

	// Changes are applied only when the request carries a Submit parameter; a plain page load goes
	// straight to display.
	if (mRequest.getParameter("Submit") != null)
	{
		try
		{
			// updateLog4jConfig is always true here, so the log4j block always runs and the
			// conversion, search and index conditions below are always met: those three services
			// are written on every submit, even when their level is unchanged.
			boolean updateLog4jConfig = true;
			String loggingMaxFileSize =
		                    mRequest.getParameter("LoggingMaxFileSize");
			// A missing or non-numeric backup count makes parseInt throw, which reaches the outer
			// catch and redirects before any config has been saved.
			int loggingMaxBackupIndex = Integer.parseInt(
				mRequest.getParameter("LoggingMaxBackupIndex"));

			// Monitor settings are written on every submit, before any other service, together
			// with the monitor's own level and the log directory.
			monitorBean.setLoggingMaxBackupIndex(loggingMaxBackupIndex);
			monitorBean.setLoggingMaxFileSize(loggingMaxFileSize);

			monitorBean.setLoggingLevel(
                           mRequest.getParameter("MonitorLoggingLevel"));
			monitorBean.setLogDir(
                           mRequest.getParameter("LogDir"));

			monitorConfigurable.setConfig(monitorBean, "123");
			if (updateLog4jConfig)
			{
                                // The same size and backup limits are pushed into the shared
                                // Log4jConfig and saved, so the log4j rotation matches the monitor
                                // config.
                                Log4jConfig.getConfig().
                                   setMaxFileSize(loggingMaxFileSize);
                                Log4jConfig.getConfig().
                                   setMaxBackupIndex(loggingMaxBackupIndex);
                                Log4jConfig.getConfig().saveConfig();
			}
                        // The blocks below follow one rule: compare the service's current level,
                        // as a string, with the posted value and call setConfig only when they
                        // differ, so unchanged configs are not rewritten. An absent field compares
                        // unequal because equals(null) is false. Each write is separate, so an
                        // exception partway leaves the services before it already saved.
                        if (showAdmin)
			{
				// Admin stores the posted string as its priority level directly, without passing
				// it through DSLevel.
				if (!adminBean.getPriorityLevel().equals(
				  mRequest.getParameter("AdminLoggingLevel")))
				{
				adminBean.setPriorityLevel(
                         	      mRequest.getParameter("AdminLoggingLevel"));
				adminConfigurable.setConfig(adminBean, "123");
				}
			}
			if (showAuth)
			{
				if (!authCommonBean.getLogLevel().toString().equals(
				  mRequest.getParameter("AuthenticationLoggingLevel")))
				{
                                // Several services pass the posted text through DSLevel.toDSLevel
                                // and store its toString form rather than the raw parameter.
                                authCommonBean.setLogLevel(DSLevel.toDSLevel(
                                  mRequest.getParameter("AuthenticationLoggingLevel")).toString());
				authPropertyBean.setPropertyBeanCommon(authCommonBean);
				authConfigurable.setConfig(authPropertyBean, "123");
				}
			}

			if (showConversion)
			{
			if (!conversionBean.getLoggingLevel().toString().equals(
			  mRequest.getParameter("ConversionLoggingLevel")) || updateLog4jConfig)
				{
                                conversionBean.setLoggingLevel(DSLevel.toDSLevel(
                                  mRequest.getParameter("ConversionLoggingLevel")).toString());
				conversionConfigurable.setConfig(conversionBean, "123");
			}
			}
			if (showDatabase)
			{
                        if (!jdbcBean.getLogLevel().equals(
			  mRequest.getParameter("DatabaseLoggingLevel")))
				{
				jdbcBean.setLogLevel(
				   mRequest.getParameter("DatabaseLoggingLevel"));
				databaseConfigurable.setConfig(jdbcBean, "123");
		 	}
			}

			if (showDirectory)
			{
				if (!directoryCommonBean.getLogLevel().toString().equals(
			  	  mRequest.getParameter("DirectoryLoggingLevel")))
				{
				directoryCommonBean.setLogLevel(DSLevel.toDSLevel(
                                   mRequest.getParameter("DirectoryLoggingLevel")).toString());
				directoryBean.setPropertyBeanCommon(directoryCommonBean);
				directoryConfigurable.setConfig(directoryBean, "123");
				}
			}

            if (showRecordsMgmt)
            {
                if (!recordsMgmtBean.getLogLevel().equals(
                  mRequest.getParameter("RecordsManagementLoggingLevel")))
                {
                recordsMgmtBean.setLogLevel(DSLevel.toDSLevel(
                        mRequest.getParameter("RecordsManagementLoggingLevel")).toString());
                        recordsMgmtConfigurable.setConfig(recordsMgmtBean, "123");
                }
            }

			if (showSearch)
			{
			if (!searchBean.getlogLevel().equals(
			  mRequest.getParameter("SearchLoggingLevel")) || updateLog4jConfig)
				{
				searchBean.setlogLevel(
				   mRequest.getParameter("SearchLoggingLevel"));
				searchConfigurable.setConfig(searchBean, "123");
		 	}
			}

			if (showIndex)
			{
			if (!indexBean.getlogLevel().equals(
			  mRequest.getParameter("IndexLoggingLevel")) || updateLog4jConfig)
				{
				indexBean.setlogLevel(
				   mRequest.getParameter("IndexLoggingLevel"));
				indexConfigurable.setConfig(indexBean, "123");
		 	}
			}

			if (showServer)
			{
				// Server and subscription compare through toString but store the raw posted text.
				if (!serverBean.getLogLevel().toString().equals(
			  	  mRequest.getParameter("ServerLoggingLevel")))
				{
				serverBean.setLogLevel(
                                   mRequest.getParameter("ServerLoggingLevel"));
				serverConfigurable.setConfig(serverBean, "123");
				}
			}
			if (showSubscription)
			{
				if (!subscriptionBean.getLogLevel().toString().equals(
			  	  mRequest.getParameter("SubscriptionLoggingLevel")))
				{
				subscriptionBean.setLogLevel(
                                  mRequest.getParameter("SubscriptionLoggingLevel"));
                                subscriptionConfigurable.setConfig(subscriptionBean, "123");
				}
			}
			if (showTomcat)
			{
				if (!tomcatBean.getLoggingLevel().equals(
			  	  mRequest.getParameter("TomcatLoggingLevel")))
				{
				tomcatBean.setLoggingLevel(
                                    mRequest.getParameter("TomcatLoggingLevel"));
				tomcatConfigurable.setConfig(tomcatBean, "123");
				// After a changed Tomcat level, a config-changed event is emitted: the system
				// domain uses the name Amber, and any other domain appends its name, so a domain
				// "Sales" gives "AmberSales".
				String domain = mDSSession.getDomain();
				if (mServer.getSystemDomain().equals(domain))
				{
                                   System.out.println("++ServicesLoggingPage emit DSMainConstants.AMBER event");
			           emitConfigChangedEvent("Amber");
				}
				else
				{
				   System.out.println("++ServicesLoggingPage emit DSMainConstants.AMBER" + domain + " event");
			           emitConfigChangedEvent("Amber" + domain);
				}
				}
			}

			if (showWebdav)
			{
				if (!webdavBean.getLogLevel().toString().equals(
			  	  mRequest.getParameter("WebdavLoggingLevel")))
				{
				webdavBean.setLogLevel(DSLevel.toDSLevel(
                                       mRequest.getParameter("WebdavLoggingLevel")).toString());
                                webdavConfigurable.setConfig(webdavBean, "123");
				}
			}

            if (showWorkflow)
            {
                boolean update = false;
                // Workflow keeps its level as the attribute named LOGLEVEL in an attribute array;
                // the loop edits the first such attribute in place and stops, and the array is set
                // back and saved only when the value changed.
                Attribute[] attrs = workflowBean.getAttributes();
                for (int x = 0; x < attrs.length; x++)
                {
                    final Attribute attribute = attrs[x];
                    if (attribute.getName().equals("LOGLEVEL"))
                    {
                        final String val = (String) attribute.getValue();
                        if (!val.equals(mRequest.getParameter("WorkflowLoggingLevel")))
                        {
                            attribute.setValue(DSLevel.toDSLevel(
				mRequest.getParameter("WorkflowLoggingLevel")).toString());
                            update = true;
                        }
                        break;
                    }
                }

                if (update)
                {
                    workflowBean.setAttributes(attrs);
                    workflowConfigurable.setConfig(workflowBean, "123");
                }
            }

            if (showScan)
            {
                if (!scanBean.getWatcherLoglevel().equals(
			  mRequest.getParameter("ScanLoggingLevel")))
				{
                // loadProperties runs before the setter, so whatever it loads is in place before
                // the new watcher level is applied and saved.
                scanBean.loadProperties();
                scanBean.setWatcherLoglevel(
				  mRequest.getParameter("ScanLoggingLevel"));
                scanConfigurable.setConfig(scanBean, "123");
				}
            }

            if (showInteract)
            {
                // Interact stores its level as the generic property LOG_LEVEL rather than through
                // a dedicated getter.
                if (!interactBean.getProperty("LOG_LEVEL").equals(
			  mRequest.getParameter("InteractLoggingLevel")))
				{
                		interactBean.setProperty("LOG_LEVEL",
				   mRequest.getParameter("InteractLoggingLevel"));
                		interactConfigurable.setConfig(interactBean, "123");
				}
            }

            if (showEmailAgent)
            {
                if (!mailagentBean.getLogLevel().equals(
			  mRequest.getParameter("EmailAgentLoggingLevel")))
				{
                		mailagentBean.setLogLevel(
				   mRequest.getParameter("EmailAgentLoggingLevel"));
                		mailagentConfigurable.setConfig(mailagentBean, "123");
				}
            }

            if (showArchive)
            {
                if (!archiveBean.getLogLevel().equals(
			  mRequest.getParameter("ArchiveLoggingLevel")))
				{
                		archiveBean.setLogLevel(
				   mRequest.getParameter("ArchiveLoggingLevel"));
                		archiveConfigurable.setConfig(archiveBean, "123");
				}
            }

            if (showNXIndex)
            {
                 if (!nxIndexBean.getLogLevel().equals(
			  mRequest.getParameter("NXIndexLoggingLevel")))
				 {
                 		nxIndexBean.setLogLevel(
				    mRequest.getParameter("NXIndexLoggingLevel"));
                 		nxIndexConfigurable.setConfig(nxIndexBean, "123");
				 }
            }

            if (showFinder)
            {
                 if (!finderBean.getLogLevel().equals(
			  mRequest.getParameter("FinderLoggingLevel")))
				 {
                 		finderBean.setLogLevel(
				    mRequest.getParameter("FinderLoggingLevel"));
                 		finderConfigurable.setConfig(finderBean, "123");
				 }
            }

              if (showBackgroundJob)
            {
                 if (!backgroundJobBean.getLogLevel().equals(
                          mRequest.getParameter("BackgroundJobLoggingLevel")))
                 {
                         backgroundJobBean.setLogLevel(
                            mRequest.getParameter("BackgroundJobLoggingLevel"));
                         backgroundJobConfigurable.setConfig(backgroundJobBean, "123");
                 }
            }

              if (showIngester)
            {
                 if (!ingesterBean.getLogLevel().equals(
                          mRequest.getParameter("IngesterLoggingLevel")))
                 {
                         ingesterBean.setLogLevel(
                                 mRequest.getParameter("IngesterLoggingLevel"));
                         ingesterConfigurable.setConfig(ingesterBean, "123");
                 }
            }

			// The success message is added only when every write above completed without an
			// exception.
			args.put("success",
                                     parseToEntity(getMessage("dscommand.succeed")));

		} catch (final Exception ex)
		{
                   throw redirect(ex);
		}
	}

	try
	{
        	// Each visible service's current level is copied in; hidden rows stay unset, while the
        	// monitor values are always copied because monitor is required.
        	ServicesLoggingBean theBean = new ServicesLoggingBean();

		if (showAdmin)
                	theBean.setAdminLoggingLevel(adminBean.getPriorityLevel());
		if (showArchive)
                        theBean.setArchiveLoggingLevel(archiveBean.getLogLevel());
		if (showAuth)
                        theBean.setAuthenticationLoggingLevel(
			   authCommonBean.getLogLevel().toString());
		if (showConversion)
                        theBean.setConversionLoggingLevel(
			   conversionBean.getLoggingLevel().toString());
		if (showDatabase)
                        theBean.setDatabaseLoggingLevel(jdbcBean.getLogLevel());
		if (showDirectory)
                        theBean.setDirectoryLoggingLevel(
		            directoryCommonBean.getLogLevel().toString());
		if (showEmailAgent)
                        theBean.setEmailAgentLoggingLevel(
		            mailagentBean.getLogLevel());
		if (showInteract)
                        theBean.setInteractLoggingLevel(
		            interactBean.getProperty("LOG_LEVEL"));
		if (showRecordsMgmt)
                        theBean.setRecordsManagementLoggingLevel(
				recordsMgmtBean.getLogLevel());
		if (showSearch)
                        theBean.setSearchLoggingLevel(searchBean.getlogLevel());
		if (showIndex)
                        theBean.setIndexLoggingLevel(indexBean.getlogLevel());
		if (showServer)
                        theBean.setServerLoggingLevel(
			   serverBean.getLogLevel().toString());
 		if (showTomcat)
                        theBean.setTomcatLoggingLevel(tomcatBean.getLoggingLevel());
		if (showWebdav)
                        theBean.setWebdavLoggingLevel(
			   webdavBean.getLogLevel().toString());
		if (showSubscription)
                        theBean.setSubscriptionLoggingLevel(
			    subscriptionBean.getLogLevel().toString());
        	if (showWorkflow)
		{
                        Attribute[] attr = workflowBean.getAttributes();
                        for (int x = 0; x < attr.length; x++)
			{
                                // Unlike the submit loop, this loop does not stop at the first
                                // LOGLEVEL, so if several attributes match, the last one's value
                                // is shown.
                                if (attr[x].getName().equals("LOGLEVEL"))
                                        theBean.setWorkflowLoggingLevel(
				          (String) attr[x].getValue());
			}
		}
		if (showScan)
		{
                        // An empty watcher level is shown as INFO so the select has an option
                        // preselected.
                        String level = scanBean.getWatcherLoglevel();
                        theBean.setScanLoggingLevel(
			   level.equals("") ? "INFO" : level);
		}
		if (showNXIndex)
		{
			theBean.setNXIndexLoggingLevel(
                                 nxIndexBean.getLogLevel());
		}
		if (showFinder)
		{
			theBean.setFinderLoggingLevel(
                                 finderBean.getLogLevel());
		}
	     	if (showBackgroundJob)
		{
			theBean.setBackgroundJobLoggingLevel(
			  backgroundJobBean.getLogLevel());
		}
            if (showIngester)
            {
            theBean.setIngesterLoggingLevel(
                    ingesterBean.getLogLevel());
        }

		// The rotation and directory values are read back from monitorBean, which after a submit
		// already holds the posted values.
		theBean.setLoggingMaxFileSize(monitorBean.getLoggingMaxFileSize());
		theBean.setLoggingMaxBackupIndex(monitorBean.getLoggingMaxBackupIndex());
		theBean.setLogDir(monitorBean.getLogDir());
		theBean.setMonitorLoggingLevel(
                   monitorBean.getLoggingLevel().toString());

		this.generateXML(theBean, args);

    	} catch (final Exception ex)
	{
        	throw redirect(ex);
    	}
    }

    /**
     * Connects to a named service config through DSConnect.connect and casts it to IConfigurable;
     * any exception, a failed cast included, yields null, so callers see failure as a null result
     * and their next getConfig call throws.
     */
    protected IConfigurable
    getIConfigurable(String aConfigurableName,
		     int aPlugLevel)
    {
    	try
	{
		return((IConfigurable) DSConnect.connect
			                 (aConfigurableName, aPlugLevel));
	} catch (final Exception ex)
	{
		return(null);
	}
    }

    /**
     * Adds nothing of its own; cleanup is passed unchanged to ServicePage.
     */
    protected void
    cleanup()
    {
	super.cleanup();
    }

    /**
     * Prints the given bean's listed levels, file size, backup index and log directory to standard
     * output, one name=value line each; the records management, finder, background job and
     * ingester levels are not printed.
     */
    public void
    printString(ServicesLoggingBean theBean)
    {
	System.out.println("mAdminLoggingLevel=" + theBean.getAdminLoggingLevel());
	System.out.println("mAuthenticationLoggingLevel=" + theBean.getAuthenticationLoggingLevel());
	System.out.println("mConversionLoggingLevel=" + theBean.getConversionLoggingLevel());
	System.out.println("mDatabaseLoggingLevel=" + theBean.getDatabaseLoggingLevel());
	System.out.println("mDirectoryLoggingLevel=" + theBean.getDirectoryLoggingLevel());
	System.out.println("mMonitorLoggingLevel=" + theBean.getMonitorLoggingLevel());
	System.out.println("mScanLoggingLevel=" + theBean.getScanLoggingLevel());
	System.out.println("mSearchLoggingLevel=" + theBean.getSearchLoggingLevel());
    	System.out.println("mIndexLoggingLevel=" + theBean.getIndexLoggingLevel());
	System.out.println("mServerLoggingLevel=" + theBean.getServerLoggingLevel());
	System.out.println("mTomcatLoggingLevel=" + theBean.getTomcatLoggingLevel());
	System.out.println("mWebdavLoggingLevel=" + theBean.getWebdavLoggingLevel());
	System.out.println("mSubscriptionLoggingLevel=" + theBean.getSubscriptionLoggingLevel());
	System.out.println("mWorkflowLoggingLevel=" + theBean.getWorkflowLoggingLevel());
    System.out.println("mInteractLoggingLevel=" + theBean.getInteractLoggingLevel());
    System.out.println("mEmailAgentLoggingLevel=" + theBean.getEmailAgentLoggingLevel());
	System.out.println("mLoggingMaxFileSize=" + theBean.getLoggingMaxFileSize());
	System.out.println("mLogDir=" + theBean.getLogDir());
	System.out.println("mLoggingMaxBackupIndex=" + theBean.getLoggingMaxBackupIndex());
    System.out.println("mArchiveLoggingLevel=" + theBean.getArchiveLoggingLevel());
    System.out.println("mNXIndexLoggingLevel=" + theBean.getNXIndexLoggingLevel());
    }
}
