package com.cymelia.docushare.emailservice;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.FlagTerm;

import org.apache.log4j.Logger;

public class EmailServiceReader implements Runnable {
	private String host;
	private String port;
	private String protocol;
	private String username;
	private String password;
	private String mailFolder;
	private boolean enable;
	private String tmpDirectory;
	private boolean ispop3 = false;
	private String serverAlias;
	private BlockingQueue<Runnable> worksQueue;
	private RejectedExecutionHandler executionHandler;
	private ThreadPoolExecutor executor;
	private boolean loop = true;
	private String poolingInterval;
	private Folder inbox;
	private int queueSizePerAccount;
	private int maxNThreads;
	private String digitalSignatureCert = null;
	private String digitalSignaturePassword = null;
	private int nFailures = 0;
	private int maxNFailures;
	private long sleepTimeAfterMaxFailure;
	private String nFailureErrorMessage = null;

	// reuse the session instance
	private Session session = null;
	private static Logger logger = LogFactory
			.getLogger(EmailService.class);

	public EmailServiceReader(String tmpDirectory, String serverAlias) {
		try {
			this.serverAlias = serverAlias;
			EmailServiceConfig config = EmailServiceConfig.getInstance();
			host = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/host");
			port = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/port");

			protocol = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/protocol").toLowerCase();
			username = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/username");
			password = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/password");

			String sslCertKeystore = config.getValue("//setup/SSLCertKeystore");
			String keystorePassword = config
					.getValue("//setup/KeystorePassword");

			if (sslCertKeystore != null && !sslCertKeystore.isEmpty()) {
				System.setProperty("javax.net.ssl.trustStore", sslCertKeystore);
				System.setProperty("javax.net.ssl.trustStorePassword",
						keystorePassword);
			}

			digitalSignatureCert = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/DigitalSignatureCert");
			if (digitalSignatureCert != null && !digitalSignatureCert.isEmpty()) {
				Class.forName("org.bouncycastle.cert.selector.X509CertificateHolderSelector"); // check
																								// if
																								// BouncyCastle
																								// is
																								// installed
				digitalSignaturePassword = config
						.getValue("//IncomingMailServer[@serverAlias='"
								+ serverAlias + "']/DigitalSignaturePassword");

			}

			mailFolder = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/mailFolder");
			poolingInterval = config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/poolingInterval");
			queueSizePerAccount = Integer
					.parseInt(config
							.getValue("//IncomingMailServer[@serverAlias='"
									+ serverAlias
									+ "']/queueSizePerAccount"));
			maxNThreads = Integer.parseInt(config.getValue("//IncomingMailServer[@serverAlias='"
					+ serverAlias + "']/maxNThreads"));
			maxNThreads = maxNThreads <= 0 ? 1 : maxNThreads; // threadpool does
																// not support
																// zero size
			enable = JDOMUtil.parseBoolean(config
					.getValue("//IncomingMailServer[@serverAlias='"
							+ serverAlias + "']/enable"));
			this.tmpDirectory = tmpDirectory;
			maxNFailures = Integer.parseInt(config
					.getValue("//setup/maxNFailures"));
			sleepTimeAfterMaxFailure = Integer
					.parseInt(config
							.getValue("//setup/sleepTimeAfterMaxFailure")) * 60 * 1000; // convert
																						// to
																						// milliseconds
			ThreadPoolInit();
		} catch (ClassNotFoundException e) {
			throw new EmailServiceException(
					"BouncyCastle library is missing...", e);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	@Override
	public void run() {
		try {
			if (!EmailService.getInstance().isAlive()) {
				logger.info("Email Service is shutdown..." + serverAlias);
				return;
			}
			do {
				if (nFailures == maxNFailures) {
					logger.debug(serverAlias + " is going to sleep for "
							+ (sleepTimeAfterMaxFailure / (60 * 1000L))
							+ " minutes");
					Thread.sleep(sleepTimeAfterMaxFailure);
					nFailures = 0;
				}
				ReadMail();
				logger.debug("EmailServiceReader... pass ReadMail");
				Thread.sleep(Integer.parseInt(poolingInterval));
			} while (loop);
		} catch (InterruptedException e) {
			logger.info("InterruptedException was called.... shutdownThreadPool...");
			setServiceDiagnostic(
					"InterruptedException was called.... shutdownThreadPool...",
					e);
			shutdownThreadPool();
			loop = false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			setFailureDiagnostic(e.getMessage(), e);
			shutdownThreadPool();
			throw new EmailServiceException(e.getMessage());
		}
	}

	private void ReadMail() {
		try {

			if (!enable) {
				return;
			}
			if (session == null) {
				session = getSession();
			}
			Store store = session.getStore(protocol);
			store.connect(host, null, null);
			inbox = store.getFolder(mailFolder);
			inbox.open(Folder.READ_WRITE);

			Message messages[] = inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
			
			// Use a suitable FetchProfile
			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.ENVELOPE);
			fp.add(FetchProfile.Item.CONTENT_INFO);
			inbox.fetch(messages, fp);

			try {
				readAllMessages(messages);
				inbox.close(true);
				store.close();
			} catch (Exception e) {
				logger.error(e.getMessage());
				throw new EmailServiceException(e.getMessage(), e);
			}

		} catch (NoSuchProviderException e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		} catch (MessagingException e) {
			logger.error(e.getMessage(), e);
			nFailures++;
			logger.error("Failed to connect to " + serverAlias + " : "
					+ nFailures);
			nFailureErrorMessage = e.getMessage();
			setFailureDiagnostic(nFailureErrorMessage, e);

		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	private Session getSession() {
		try {
			Properties props = new Properties();
			props.put("mail.debug", "false");

			boolean isSSL = protocol.contains("ssl");
			boolean isTLS = protocol.contains("tls");

			if (protocol.contains("pop3")) {
				ispop3 = true;
				if (isSSL) {
					props.put("mail.pop3s.socketFactory.port", port);
					props.put("mail.pop3s.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					props.put("mail.pop3s.ssl.protocols","TLSv1.2 TLSv1.1 TLSv1");				
				} else if (isTLS) {
					props.put("mail.pop3s.socketFactory.port", port);
					props.put("mail.pop3s.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					props.put("mail.pop3s.starttls.required", "true");
					props.put("mail.pop3s.ssl.protocols","TLSv1.2 TLSv1.1 TLSv1");
				}

				else {
					props.put("mail.pop3.host", host);
					props.put("mail.pop3.port", port);
				}
			} else if (protocol.contains("imap")) {
				if (isSSL) {
					props.put("mail.imaps.socketFactory.port", port);
					props.put("mail.imaps.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					props.put("mail.imaps.ssl.protocols","TLSv1.2 TLSv1.1 TLSv1");
				} else if (isTLS) {
					props.put("mail.imaps.socketFactory.port", port);
					props.put("mail.imaps.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					props.put("mail.imaps.starttls.required", "true");
					props.put("mail.imaps.ssl.protocols","TLSv1.2 TLSv1.1 TLSv1");
				}

				else {
					props.put("mail.imap.host", host);
					props.put("mail.imap.port", port);
				}
			}

			// Get rid of suffix in protocol name; a secure account uses the secure store:
			// example: pop3-ssl => pop3s
			String parsedProtocol = protocol;
			int pos = protocol.indexOf("-");
			if (pos > 0) {
				parsedProtocol = protocol.substring(0, pos) + ((isSSL || isTLS) ? "s" : "");
			}
			protocol = parsedProtocol;

			props.put("mail.store.protocol", protocol);
			props.put("mail.mime.charset", "utf-8");

			return getSession(props, username, password);

		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		}

	}

	private Session getSession(Properties properties, String username,
			String password) {
		Authenticator authenticator = new Authenticator(username, password);
		return Session.getInstance(properties, authenticator);
	}

	private class Authenticator extends javax.mail.Authenticator {
		private PasswordAuthentication authentication;

		public Authenticator(String username, String password) {
			authentication = new PasswordAuthentication(username, password);
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return authentication;
		}
	}

	public void shutdown() {
		logger.info("shutting down the EmailServiceReader...");
		try {
			shutdownThreadPool();
			loop = false;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage());
		}
	}

	private void ThreadPoolInit() {
		try {
			worksQueue = new ArrayBlockingQueue<Runnable>(queueSizePerAccount);
			executionHandler = new RejectedExecutionHandelerReader();
			executor = new ThreadPoolExecutor(maxNThreads, maxNThreads, 10,
					TimeUnit.SECONDS, worksQueue, executionHandler);
			executor.allowCoreThreadTimeOut(false);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage(), e);
		}
	}

	private void waitForThreadPoolTermination() {
		try {
			logger.debug("waitForThreadPoolTermination...");
			logger.debug("count=" + executor.getTaskCount() + ","
					+ executor.getCompletedTaskCount());
			while (executor.getTaskCount() != executor.getCompletedTaskCount()) {
				logger.debug("count=" + executor.getTaskCount() + ","
						+ executor.getCompletedTaskCount());
				logger.debug("Going to sleep...");
				Thread.sleep(5000);
				logger.debug("I am awake now...");
			}
			logger.debug("count=" + executor.getTaskCount() + ","
					+ executor.getCompletedTaskCount());
			logger.debug("waitForThreadPoolTermination...done");
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage());
		}

	}

	private void shutdownThreadPool() {
		try {
			while (executor.getTaskCount() != executor
					.getCompletedTaskCount()) {
				logger.debug("count=" + executor.getTaskCount() + ","
						+ executor.getCompletedTaskCount());
				Thread.sleep(5000);
			}
			logger.debug("count=" + executor.getTaskCount() + ","
					+ executor.getCompletedTaskCount());
			logger.debug("Shutting down the EmailServiceReader excecutor...");
			executor.shutdown();
			executor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage());
		}
	}

	private void readAllMessages(Message[] messages) throws Exception {
		try {
			logger.debug("Number of Messages in " + serverAlias + " : "
					+ messages.length);
			int nMessages = messages.length;
			for (int i = 0; i < nMessages; i++) {
				logger.debug(serverAlias + "- Message #" + (i + 1) + ":");
				executor.execute(new ReadEnvelop(messages[i], tmpDirectory,
						serverAlias, ispop3, digitalSignatureCert,
						digitalSignaturePassword));
			}

			waitForThreadPoolTermination();
		} catch (RejectedExecutionException e) {
			logger.error(e.getMessage());
			throw new EmailServiceException(e.getMessage());
		}

	}

	private void setFailureDiagnostic(String message, Exception e) {
		Diagnostic.addIncoming(this.serverAlias, "LastFailureMessage", message); // failure
																					// message
		Diagnostic.addIncoming(this.serverAlias, "FailureCount"); // count
																				// number
																				// of
																				// failures
		Diagnostic.addIncoming(this.serverAlias, "LastFailureDate",
				EmailServiceDate.getDate()); // failure date
		if (e != null) {
			Diagnostic.addIncoming(this.serverAlias, "PrintException",
					Diagnostic.getStackTraceString(e)); // exception
			Diagnostic.addQueueException(e); // queue the exception
		}
	}

	private void setServiceDiagnostic(String message, Exception e) {
		Diagnostic.addIncoming(this.serverAlias, "ServiceStatus", message); // status
																			// message
		Diagnostic.addIncoming(this.serverAlias, "ServiceStatusDate",
				EmailServiceDate.getDate()); // status date
		if (e != null) {
			Diagnostic.addIncoming(this.serverAlias, "PrintException",
					Diagnostic.getStackTraceString(e)); // exception
			Diagnostic.addQueueException(e); // queue the exception
		}
	}
}
