package com.cymelia.docushare.emailservice;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.activation.DataSource;
import javax.activation.FileDataSource;

import org.apache.log4j.Logger;
import org.jdom.Document;

public class EmailService {

	// EmailService instance
	private static EmailService	service				= null;
	private static String		tmpDirectory		= null;
	// EmailService logger
	private static Logger		logger				= null;
	// threads queue and executor
	private static BlockingQueue<Runnable> worksQueue;
	private static RejectedExecutionHandler executionHandler;
	private static ThreadPoolExecutor executor;
	// EmailService mail reader thread list
	private static List<EmailServiceReader> readerThread = null;
	private static EmailServiceUpload uploadThread = null;
	// EmailService service flag
	private static boolean		isShutDown			= false;
	// EmailService read only mode
	private static boolean		isReadOnly			= false;

	private static boolean  canUploadMail = true;
	private static boolean InternalUploadStatus = false;
	// readMail thread running flag
	private static boolean		readMailStatus		= false;

	/**
	 * Runs once per instance; it reads configuration only when the install directory system
	 * property is set, so without it no log path, audit path, upload flag or temp directory is set
	 * here.
	 */
	private EmailService() {
		try {
			String fs = System.getProperty("file.separator");
			String emailServiceHomeDirectory = System
					.getProperty(EmailServiceConstants.EMAIL_SERVICE_HOME);

			// configure log4j
			if (emailServiceHomeDirectory != null) {
				// The log file property is set before the logger is obtained, so it is already in
				// place when the logger is created.
				System.setProperty(EmailServiceConstants.EMAIL_SERVICE_LOG,
						emailServiceHomeDirectory + fs + "logs" + fs
								+ "EmailService.log");

				// Setting the audit path turns on auditing; while it stays null, EmailServiceAudit
				// skips writing and reads return an empty list.
				EmailServiceConstants.EMAIL_SERVICE_AUDIT = emailServiceHomeDirectory + fs
								+ "logs" + fs + "EmailService.Audit";

				logger = LogFactory.getLogger(EmailService.class);
			}
			// check properties
			if (emailServiceHomeDirectory != null) {
				EmailServiceConfig config = EmailServiceConfig
						.getInstance();
				// set log4j update log level
				setLogLevel(config.getLogLevel());

				canUploadMail = config.canUploadResource();
				tmpDirectory = getSharedDirectory();
				// A configured service without a temp directory is refused, because readers and
				// upload both work inside it.
				if ((tmpDirectory == null) || tmpDirectory.isEmpty()) {
					throw new EmailServiceException("tmp directory must be set");
				}
			}
		} catch (Exception e) {
			// Every failure, including the missing temp directory, reaches the caller as
			// EmailServiceException.
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Get an instance
	 */
	public synchronized static EmailService getInstance() {
		try {
			// The singleton is rebuilt after shutdown(), because shutdown() sets service back to
			// null.
			if (service == null) {
				service = new EmailService();
				if (logger != null) logger.info("Initialized");
			}
		} catch (Exception e) {
			if (logger != null) logger.error("Can't instantiate EmailService");
			throw new EmailServiceException("Can't instantiate EmailService", e);
		}
		return service;
	}

	public synchronized static EmailService getInstance(Logger logger) {
		try {
			// The logger passed in replaces the class logger before the instance is built, so
			// construction logs go to it.
			EmailService.logger = logger;
			LogFactory.setExternalLogger(logger);
			return EmailService.getInstance();
		} catch (Exception e) {
			logger.error("Can't instantiate EmailService");
			throw new EmailServiceException("Can't instantiate EmailService", e);
		}
	}

	public static void setExternalLogger(Logger logger) {
		LogFactory.setExternalLogger(logger);
	}

	public String generateMsgId() {
		return MessageId.generateMsgId();
	}

	public String getMsgId(String subject) {
		return MessageId.getMsgId(subject);
	}

	/**
	 * set config file before start emailService
	 */
	public void setConfig(Document doc) {
		try {
			EmailServiceConfig.setConfig(doc);
			// The temp directory and the upload flag are derived again, so they follow the new
			// document.
			tmpDirectory = getSharedDirectory();

			EmailServiceConfig config = EmailServiceConfig.getInstance();
			canUploadMail = config.canUploadResource();
			
			return;
		} catch (Exception e) {
			throw new EmailServiceException("Could not setConfig...");
		}
	}

	/**
	 * start email service to read mail from incoming Server(s)
	 */
	public void start() {
		try {
			// Start emailService
			readMail();
			return;
		} catch (Exception e) {
			throw new EmailServiceException("Could not start...");
		}
	}

	/**
	 * set emailService read only mode. 1. to flush the Queue and 2. send mail only
	 */
	public void setReadOnly() {
		try {
			shutdown();
			isReadOnly = true;
			return;
		} catch (Exception e) {
			throw new EmailServiceException("Could not setConfig...");
		}
	}

	/**
	 * Get emailService tmp directory
	 */
	public String getEmailServiceSubDirectory() {
		return tmpDirectory;
	}

	/**
	 * send email to other users
	 * 
	 * @param from
	 *            the from mail account
	 * @param to email recipients
	 * @param cc emailCC recipients
	 * @param bcc emailBCC recipients
	 * @param subject
	 *            email subject
	 * @param body
	 *            email body
	 * @param isHTML
	 *            html text type flag
	 * @param attachments
	 *            list of file attachments
	 * @param callback
	 *            if not null, will send in asynchronous mode, otherwise, will
	 *            send in synchronize mode
	 * @param msgId
	 *            mail unique identification
	 * @return true when the mail was sent or handed to the sender thread;
	 *         failures throw EmailServiceException
	 */
	public boolean sendMail(String from, ArrayList<String> to,
			ArrayList<String> cc, ArrayList<String> bcc, String subject,
			String body, boolean isHTML, ArrayList<String> attachments,
			EmailServiceCallback callback, String msgId, String serverAlias) {
		ArrayList<DataSource> datasources = new ArrayList<DataSource>();
		for (String attachment : attachments) {
			DataSource source = new FileDataSource(attachment);
			datasources.add(source);
		}

		return sendMailDataSource(from, to, cc, bcc, subject, body, isHTML,
				datasources, callback, msgId, serverAlias);
	}

	/**
	 * send email to other users
	 * 
	 * @param from
	 *            the from mail account
	 * @param to email recipients
	 * @param cc emailCC recipients
	 * @param bcc emailBCC recipients
	 * @param subject
	 *            email subject
	 * @param body
	 *            email body
	 * @param isHTML
	 *            html text type flag
	 * @param attachments
	 *            list of DataSource attachments
	 * @param callback
	 *            if not null, will send in asynchronous mode, otherwise, will
	 *            send in synchronize mode
	 * @param msgId
	 *            mail unique identification
	 * @param serverAlias alias of an outgoing server set up in the config file; must not be null
	 * @return true when the mail was sent or handed to the sender thread;
	 *         failures throw EmailServiceException
	 */
	public boolean sendMailDataSource(String from, ArrayList<String> to,
			ArrayList<String> cc, ArrayList<String> bcc, String subject,
			String body, boolean isHTML, ArrayList<DataSource> attachments,
			EmailServiceCallback callback, String msgId, String serverAlias) {
		try {
			// emailService is not shutdown or ready only
			if (!isReadOnly && !isAlive()) {
				throw new EmailServiceException(
						"EmailService is shutdown...");
			}

			// For server, we can setup multiple smtp server, so we have to
			// determine which one
			// was used to send mail
			if (serverAlias == null) {
				throw new EmailServiceException("serverAlias is null");
			}
			// The alias is placed inside the XPath string as is, so an alias holding a quote
			// changes the query.
			String host = EmailServiceConfig.getInstance().getValue(
					"//OutgoingMailServer[@serverAlias='" + serverAlias
							+ "']/host");
			if (host == null) {
				throw new EmailServiceException(serverAlias
						+ " account is not in the config file");
			}
			// build a EmailServiceSender thread, run it
			EmailServiceSender send = new EmailServiceSender(from, to, cc, bcc, subject,
					body, isHTML, attachments, callback, serverAlias, msgId);

			// The sender always runs on its own thread; with no callback this thread waits for it.
			send.start();
			// if callback = null send in synchronize mode, false won't be
			// returned
			if (callback == null) {
				// The wait checks once a second, so a synchronous send takes at least about one
				// second unless it fails or finishes before the first check.
				while (send.isDone() == false && send.excp == null) {
					Thread.sleep(1000);
				}
				// Failure diagnostics are recorded only in synchronous mode; asynchronous results
				// go only through the callback.
				if (send.excp != null) {

					// Failure diagnostics
					Diagnostic.addOutgoing(serverAlias,
							EmailServiceConstants.Diag_LastFailureMessage,
							send.excp.getMessage());

					Diagnostic.addOutgoing(serverAlias,
							EmailServiceConstants.Diag_FailureCount);
					Diagnostic
							.addOutgoing(
									serverAlias,
									EmailServiceConstants.Diag_LastFailureDate,
									EmailServiceDate.getDate());
					Diagnostic
							.addOutgoing(
									serverAlias,
									EmailServiceConstants.Diag_PrintException,
									Diagnostic.getStackTraceString(send.excp));

					logger.error(send.excp.getMessage());
					throw new EmailServiceException(send.excp.getMessage(),
							send.excp);
				} else {
					// Sent mail diagnostics
					Diagnostic.addOutgoing(serverAlias,
							EmailServiceConstants.Diag_SentMailCount);
					Diagnostic
							.addOutgoing(
									serverAlias,
									EmailServiceConstants.Diag_SentMailDate,
									EmailServiceDate.getDate());

				}
			}
			return true;
		} catch (Exception e) {
			logger.error(Diagnostic.getStackTraceString(e));
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Open incoming servers, read mails from opened servers
	 */
	public void readMail() {
		try {
			// Both flags are reset even when reading is already running, so this call also clears
			// read-only mode.
			isShutDown = false;
			isReadOnly = false;

			if (readMailStatus) {
				return;
			}

			EmailServiceConfig config = EmailServiceConfig.getInstance();
			List<String> serverAliases = config
					.getserverAliases("IncomingMailServer");

			// if not server has been setup, we don't start readMail threads
			if (serverAliases.size() == 0) {
				return;
			}
			logger.info("number of servers = " + serverAliases.size());
			// incoming queue size and threads number 
			// based on servers number
			int queueSizePerService = serverAliases.size();
			int maxNThreadsPerService = serverAliases.size();
			// Set up ThreadPoolExecutor

			ThreadPoolInit(queueSizePerService, maxNThreadsPerService);
			// readerThread list holds all EmailServiceReader threads
			readerThread = new ArrayList<EmailServiceReader>();
			// loop to build EmailServiceReader thread and run the thread
			for (int i = 0; i < serverAliases.size(); i++) {
				EmailServiceReader reader = new EmailServiceReader(tmpDirectory,
						serverAliases.get(i));
				readerThread.add(reader);
				executor.execute(reader);
			}
			
			// Set only after every reader has been submitted, so a failure part way lets a later
			// call try again.
			readMailStatus = true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Upload the mail objects read from emailServer
	 */
	public void uploadMail() {
		try {
			// InternalUploadStatus keeps a second upload thread from starting while one is
			// running.
			if((canUploadMail == false) || (InternalUploadStatus == true))return ;
			if(tmpDirectory == null) return;
			
			uploadThread = new EmailServiceUpload(tmpDirectory);
			uploadThread.start();
			InternalUploadStatus = true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * shut down the uploadMail
	 */
	public void uploadMailShutdown()
	{
		try{
	    // The upload thread is only stopped when uploads are enabled and one was started through
	    // uploadMail().
	    if((canUploadMail == true) && (InternalUploadStatus == true) && (uploadThread != null))
	       {
		      uploadThread.shutdown();
		      logger.info("uploadMail shutting down ...");
		      InternalUploadStatus = false;
	       }
		}
		 catch (Exception e) {
				logger.error("Can't start processReadMail");
				throw new EmailServiceException("Can't start processReadMail", e);
			}
	}
	
	

	/**
	 * Get sharedDirectory path
	 */
	private static String getSharedDirectory() {
		try {
			EmailServiceConfig config = EmailServiceConfig
					.getInstance();

			// get sharedDirectory path, create it if missing
			String tmpDir = config.getTempDirectory();
			if ((tmpDir != null) && !tmpDir.isEmpty()) {
				File dir = new File(tmpDir);
				// mkdir creates only the last path element and its result is not checked; the path
				// is returned even if it could not be created.
				if (!dir.exists() || !dir.isDirectory()) {
					dir.mkdir();
				}
			}
			return tmpDir;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage());
		}
	}

	/**
	 * Thread Queue Pool Initial
	 * 
	 * @param queueSizePerService
	 *            this is the size of the pending thread queue
	 * @param maxNThreadsPerService
	 *            this is the max number of threads per service
	 */
	private static void ThreadPoolInit(int queueSizePerService,
			int maxNThreadsPerService) {
		try {
			worksQueue = new ArrayBlockingQueue<Runnable>(queueSizePerService);
			executionHandler = new RejectedExecutionHandelerReader();
			// Core and maximum sizes are equal, so the pool never grows past the server count; the
			// 10-second keep-alive has no effect because core threads do not time out.
			executor = new ThreadPoolExecutor(maxNThreadsPerService,
					// core thread
					maxNThreadsPerService, // Max threads
					10, // How many seconds before inactive threads terminate
					TimeUnit.SECONDS, worksQueue, // A queue of Runnables
					executionHandler);
			executor.allowCoreThreadTimeOut(false);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage());
		}
	}

	/**
	 * shutdown emailService, free resources
	 */
	public void shutdown() {
		try {

			// Cleared first, so read-only mode ends even when the service is already shut down.
			isReadOnly = false;

			if (!isAlive()) {
				return;
			}

			// close all EmailServiceReader threads
			if (readerThread != null) {
				// Readers are told to stop before the upload thread and the executor, so no new
				// tasks start while the pool drains.
				for (int i = 0; i < readerThread.size(); i++) {
					readerThread.get(i).shutdown();
				}

				// Checks every 5 seconds until every submitted reader has finished; a reader that
				// never returns blocks shutdown.
				while (executor.getTaskCount() != executor
						.getCompletedTaskCount()) {
					Thread.sleep(5000);
				}
				logger.info("Shutting down the excecutor...");
				executor.shutdown();
				executor.awaitTermination(10, TimeUnit.SECONDS);
			}
			uploadMailShutdown();

			// Rebuilds the config instance but keeps the current document, so a document set
			// through setConfig survives shutdown.
			EmailServiceConfig.reload();
			// The next getInstance() creates a new EmailService and runs the constructor again.
			service = null;
			isShutDown = true;
			readMailStatus = false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	/**
	 * get emailService isAlive flag, if yes, return yes, otherwise, return no.
	 */
	public boolean isAlive() {
		return !isShutDown;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public boolean canUpload() {
		return canUploadMail;
	}
	
	/**
	 * set log4j log level
	 * 
	 * @param level
	 *            Log level e.g. error, info, etc.
	 */
	public static void setLogLevel(String level) {
		if ((level == null) || level.isEmpty()) {
			return;
		}
		LogFactory.setLogLevel(level);
	}
	
	/**
	 * Helper Method
	 */
	private void setStatusDiags(){
		EmailServiceConfig config = EmailServiceConfig
				.getInstance();
		
		List<String> serverAliases = config
				.getserverAliases("OutgoingMailServer");
		for (int i = 0; i < serverAliases.size(); i++) {
			String serverAlias = serverAliases.get(i);
			Diagnostic.addOutgoing(serverAlias,
					EmailServiceConstants.Diag_ServiceStatusDate,
					EmailServiceDate.getDate());

			boolean enable = JDOMUtil
					.parseBoolean(config.getValue("//OutgoingMailServer[@serverAlias='"
							+ serverAlias + "']/enable"));
			if (enable) {
				Diagnostic.addOutgoing(serverAlias,
						EmailServiceConstants.Diag_ServiceStatus,
						"Service is enabled");
				Diagnostic.addOutgoing(serverAlias,
						EmailServiceConstants.Diag_StatusCode,
						EmailServiceConstants.Diag_Enabled);
			} else {
				Diagnostic.addOutgoing(serverAlias,
						EmailServiceConstants.Diag_ServiceStatus,
						"Service is disabled");
				Diagnostic.addOutgoing(serverAlias,
						EmailServiceConstants.Diag_StatusCode,
						EmailServiceConstants.Diag_Disabled);
			}
		}
		serverAliases = config.getserverAliases("IncomingMailServer");
		for (int i = 0; i < serverAliases.size(); i++) {
			String serverAlias = serverAliases.get(i);
			Diagnostic.addIncoming(serverAlias,
					EmailServiceConstants.Diag_ServiceStatusDate,
					EmailServiceDate.getDate());

			boolean enable = JDOMUtil
					.parseBoolean(config.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/enable"));
			if (enable) {
				Diagnostic.addIncoming(serverAlias,
						EmailServiceConstants.Diag_ServiceStatus,
						"Service is enabled");
				Diagnostic.addIncoming(serverAlias,
						EmailServiceConstants.Diag_StatusCode,
						EmailServiceConstants.Diag_Enabled);
			} else {
				Diagnostic.addIncoming(serverAlias,
						EmailServiceConstants.Diag_ServiceStatus,
						"Service is disabled");
				Diagnostic.addIncoming(serverAlias,
						EmailServiceConstants.Diag_StatusCode,
						EmailServiceConstants.Diag_Disabled);
			}
		}

	}
	
	

	/**
	 * get Service Diagnostics (such as the status of the service - running
	 * status)
	 */
	public Map<String, String> getServiceDiags() {
		// Now set status flags
		Diagnostic.addService(EmailServiceConstants.Diag_ServiceStatusDate,
				EmailServiceDate.getDate());
		// Read-only is checked first because a read-only service is also shut down.
		if (isReadOnly) {
			Diagnostic.addService(EmailServiceConstants.Diag_ServiceStatus,
					"Service is running in readOnly mode");
			Diagnostic.addService(EmailServiceConstants.Diag_StatusCode,
					EmailServiceConstants.Diag_RunningReadOnly);
		} else if (!EmailService.getInstance().isAlive()) {
			Diagnostic.addService(EmailServiceConstants.Diag_ServiceStatus,
					"Service is shutdown");
			Diagnostic.addService(EmailServiceConstants.Diag_StatusCode,
					EmailServiceConstants.Diag_ShutDown);
		} else {
			Diagnostic.addService(EmailServiceConstants.Diag_ServiceStatus,
					"Service is running in read/write mode");
			Diagnostic.addService(EmailServiceConstants.Diag_StatusCode,
					EmailServiceConstants.Diag_RunningReadWrite);
		}
		
		setStatusDiags();

		return Diagnostic.getServiceDiags();
	}

	/**
	 * get Incoming Diagnostics into a readable format
	 */
	public Map<String, Map<String, String>> getIncomingDiags() {
		return Diagnostic.getIncomingDiags();
	}

	/**
	 * get Outgoing Diagnostics into a readable format
	 */
	public Map<String, Map<String, String>> getOutgoingDiags() {
		return Diagnostic.getOutgoingDiags();
	}

	/**
	 * reset all the Diagnostics
	 */
	public void resetDiags() {
		Diagnostic.resetDiags();
	}

	/**
	 * reset Service Diagnostics
	 */
	public void resetServiceDiags() {
		Diagnostic.resetServiceDiags();
	}

	/**
	 * reset Incoming Diagnostics
	 */
	public void resetIncomingDiags() {
		Diagnostic.resetIncomingDiags();
	}

	/**
	 * reset Outgoing Diagnostics
	 */
	public void resetOutgoingDiags() {
		Diagnostic.resetOutgoingDiags();
	}

	/**
	 * To enable Blocking mode for Diagnostics
	 */
	public void enableBlockingMode() {
		Diagnostic.enableBlockingMode();
	}

	/**
	 * get the Queued Exception if any
	 */
	public Exception getQueuedException() throws Exception {
		return Diagnostic.getQueuedException();
	}

}
