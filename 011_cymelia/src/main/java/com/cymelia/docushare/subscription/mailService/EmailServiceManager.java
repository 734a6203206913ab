package com.cymelia.docushare.subscription.mailService;

import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.disaster.DSDisasterFactory;
import com.cymelia.docushare.subscription.disaster.DSDisasterService;
import com.cymelia.docushare.subscription.impl.SubscriptionSvc;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Email Service Manager. This is a thread which can initiate and manage jobs and agents.
 * 
 */
public class EmailServiceManager extends Thread
{
	private static EmailServiceManager _em = null;
	private static String _emailServer;
	private static String _port;
	private static String _SMTPKey;
	private static String _timeout;
	private static String _connectionTimeout;
	private static DSDisasterService _disasterService = null;
	private static SubscriptionUtils utils = null;

	// Jobs are email notifications from the SubscriptionManager
	private BlockingQueue<EmailInformation> _jobQueue = null;

	// Each agent is an EmailSender thread
	private BlockingQueue<EmailSender> _agentQueue = null;

	private static int _agentNumber = 1;
	private static int _queueSize = 1000;
	private boolean stopCalled = false;

	public static boolean authenSmtp = false;
	public static String decKey = "";
	public static SMTPAuthenticator sauth = null;
	public static boolean passwordHasBeenSet = false;

	private Thread runThread = null;
	private boolean running = false;
	private AtomicInteger emailsBegunProcessing = new AtomicInteger();
	private AtomicInteger emailsSent = new AtomicInteger();
	private AtomicInteger sendFailures = new AtomicInteger();
	private AtomicInteger messagingExceptions = new AtomicInteger();
	private static DSLogger logger = null;
	
	/**
	 * Get the only instance of email-service manager
	 * @return _em EmailServiceManager instance
	 */
	public static EmailServiceManager getInstance(MailServiceBean b, SubscriptionUtils utils)
	{
		// Later calls keep the existing instance and agents but update the static SMTP settings;
		// agents read them only when they are built.
		if(_em == null)
			_em = new EmailServiceManager(b, utils);
		else {
			_emailServer = b.getSMTPHost();
			_port = b.getSMTPPort();
			_SMTPKey = b.getSMTPKey();
			_timeout = b.getSMTPTimeout();
			_connectionTimeout = b.getSMTPConnectionTimeout();
		}
			
		return _em;
	}
	

	/* Create an instance on demand
	 * 
	 * Start the manager thread to receive jobs.  Start "agents" so jobs can be done.
	 * 
	 * Agents are worker threads that will consume jobs (email send requests) and try 
	 * to write them to the SMTP Host.
	 */
	private EmailServiceManager(MailServiceBean b, SubscriptionUtils utils)
	{
		// Static fields are written by the instance constructor, so they are shared by any
		// instance ever made.
		EmailServiceManager.utils = utils;
		_emailServer = b.getSMTPHost();
		_port = b.getSMTPPort();
		_SMTPKey = b.getSMTPKey();
		_timeout = b.getSMTPTimeout();
		_connectionTimeout = b.getSMTPConnectionTimeout();
		logger = SubscriptionSvc.getLogger();

		// Bounded to _queueSize (1000); addJob blocks while the queue is full.
		_jobQueue = new ArrayBlockingQueue<EmailInformation>(_queueSize);
		_agentQueue = new LinkedBlockingQueue<EmailSender>();

		// If the disaster service cannot be obtained it stays null and agents' failure reports
		// then throw inside their own catch.
		try {
			_disasterService = DSDisasterFactory.getDisasterService();
		} catch(Exception ex) {
			utils.setLastException(ex);
			logger.error("EmailServiceManager constructor got this exception: " +
			  			 ex.getClass().getName() + " with this message: " +
			  			 ex.getMessage());
			ex.printStackTrace();
		}

		// Start the managed tasks - worker agents
		// Each worker agent listens on it's own queue (addJob or addAgent).  
		for(int i=0; i<_agentNumber; i++)
			addEmailSender();			
	}

	/**
	 * Inner class SMTPAuthenticator which supplies the SMTP user authentication.
	 *
	 */
	class SMTPAuthenticator extends Authenticator 
	{
	    private String user;
	    private String password;
	    
	    public SMTPAuthenticator(String u, String p)
	    {
	    	user = u;
	    	password = p;
	    }
	    public PasswordAuthentication getPasswordAuthentication()
	    {
			if(logger.isDebugEnabled())
				logger.debug("***EmailServiceManager getPasswordAuthentication(): been called.");
			
	    	return new PasswordAuthentication(user, password);
	    }	    
	}
	
	/**
	 * Get SMTP serve name
	 * @return _emailServer - SMTP server name
	 */
	public String getEmailServer() {
		return _emailServer;
	}
	
	/**
	 * Get SMTP port
	 * @return _port - SMTP port
	 */
	public String getPort() {
		return _port;
	}

	/**
	 * Get SMTP key
	 * @return _SMTPKey - SMTP Key
	 */
	public String getSMTPKey() {
		return _SMTPKey;
	}
	
	/**
	 * Get SMTP timeout
	 * @return _timeout - SMTP timeout
	 */
	public String getTimeout() {
		return _timeout;
	}
	
	/**
	 * Get SMTP connection timeout
	 * @return _connectionTimeout - SMTP connection timeout
	 */
	public String getConnectionTimeout() {
		return _connectionTimeout;
	}	
	
	public DSDisasterService getDSDisasterService()
	{
		return _disasterService;
	}

	private void addEmailSender()
	{
		// Agents consume jobs.
		EmailSender ea = new EmailSender(this, utils);
		ea.start();
		_agentQueue.add(ea);
	}

    public void addJob(EmailInformation in) throws InterruptedException{

    	_jobQueue.put(in);
	}

    public EmailInformation getJob() throws InterruptedException{

    	return _jobQueue.take();
	}

    public int getJobCount(){

    	return _jobQueue == null ? 0 : _jobQueue.size();
	}

    public int getEmailsBegunProcessing(){

    	return emailsBegunProcessing.get();
	}
    
    public void countEmailSent(){

    	emailsSent.incrementAndGet();
	}
    
    public int getEmailsSent(){

    	return emailsSent.get();
	}
    
    public void countSendFailed(){
    	
    	sendFailures.incrementAndGet();
    }
    
    public int getSendFailures(){

    	return sendFailures.get();
	}
    
    public void countMessagingExceptions(){
    	
    	messagingExceptions.incrementAndGet();
    }
    
    public int getMessagingExceptions(){

    	return messagingExceptions.get();
	}

    public void addAgent(EmailSender in) throws InterruptedException{

    	_agentQueue.put(in);
	}

    public EmailSender getAgent() throws InterruptedException{

    	return _agentQueue.take();
	}

	public void stopManager()
	{
		// Interrupt the run loop and wait for it to finish the queued work.
		stopCalled = true;
		if(logger.isTraceEnabled())
			logger.trace("EmailServiceManager Starting shutdown for EmailServiceManager.  This may take some time if there is work to finish.");
		
		// Waits for run to drain the queue, so this may block as long as the pending mail takes to
		// send.
		if(running){
			runThread.interrupt();
			try{
				runThread.join();
			}catch(InterruptedException e){
				logger.error("EmailServiceManager stopManager join got interrupted");
			}
		}	
	
		// Clears the singleton so the next getInstance builds a new manager with new agents.
		_em = null;
		
		if(logger.isTraceEnabled())
			logger.trace("EmailServiceManager Finished shutdown for EmailServiceManager.");
	}
	
	public void run()
	{
		try{
			if(logger.isTraceEnabled())
				logger.trace("EmailServiceManager Starting EmailServiceManager run loop");
			
			EmailInformation ei = null;
			
			runThread = Thread.currentThread();
			
			running = true;
			
			// After a stop request, jobs already queued are still dispatched before the loop ends.
			while(!stopCalled || _jobQueue.size() > 0)
			{
				try{		
	    			ei = getJob();
	    			emailsBegunProcessing.incrementAndGet();
				} catch(InterruptedException ie) {
					// Clears the interrupt flag so the next blocking take is not interrupted again
					// at once.
					interrupted();
					if(stopCalled){
						if(logger.isTraceEnabled())
							logger.trace("EmailServiceManager: got the InterruptedException after stop request.  Shutting down, bye. ");
						break;
					}else{
						if(logger.isTraceEnabled())
							logger.trace("EmailServiceManager: got the InterruptedException.  For now, I'll keep trying ");
						continue;
					}
				} catch(Throwable t) {
					utils.setLastException(t);
					logger.error("EmailServiceManager.run: CONTINUING after this exception in loop: " + t.toString());
					t.printStackTrace();
					continue;
				}
				
				// Blocks until an agent comes back through addAgent, so jobs are handed out one at
				// a time per free agent.
				EmailSender ea = null;
				while(ea == null){
					try{
						ea = getAgent();
					}catch(InterruptedException ie){
						interrupted();
					}
				}
				ea.addJob(ei);
			}
			if(logger.isTraceEnabled())
				logger.trace("EmailServiceManager exited run loop, shutting down");
			
			int i = 0;
			// _agentQueue.size() is read on each pass while agents are being taken out, so this
			// loop reaches at most about half of the idle agents; those it misses, and agents
			// still busy, are never told to stop.
			while(i < _agentQueue.size())
			{
				if(logger.isTraceEnabled())
					logger.info("EmailServiceManager Stopping agent " + i);
				getAgent().stopAgent();
				i++;
			}
		} catch(Exception ex) {
			utils.setLastException(ex);
			logger.error("EmailServiceManager.run got this exception: " +
			  			 ex.getClass().getName() + " with this message: " +
			  			 ex.getMessage());
			ex.printStackTrace();
		} finally {
			running = false;
		}
	}

	public void setAuthenticator(){		
		SubscriptionBean config = utils.getConfig();		
		String passwd = config.getsmtpKey();
		String user = null;
		
		try{
			// An empty password means no user is needed; a null config password throws outside
			// this try.
			if(passwd.length() == 0)
				user = null;
			else {
				user = config.getSubscriptionAdminEmail();
				// Falls back to the server's admin email when no subscription admin email is set.
				if(user == null || user.length() == 0) {
					user = (String)utils.getAdminSession().getServerProperty("adminEmail");
				}
			}
		}catch(Exception e){
			utils.setLastException(e);
			// On lookup failure the user is set empty, which turns authentication off below.
			user = "";
		}

		// If no password or user name isn't set, then don't do SMTP authentication
		if((passwd.length() == 0)||
		   (user == null || user.length() == 0)){
			authenSmtp = false;
			decKey = passwd;
			sauth = null;
		}else{		
			sauth = new SMTPAuthenticator(user, passwd);
			authenSmtp = true;
		}
		
		// Marks that the authentication setting has been decided, whether or not it is on.
		passwordHasBeenSet = true;
	}
}
