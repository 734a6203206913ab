package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.impl.NotifConstants;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSUtil
{
	//  Constants 
	public static final String QUEUECONFAC = NotifConstants.MQ_QCFACT; 
	public static final String TOPICCONFAC = NotifConstants.MQ_TCFACT; 

	/**
	 * Higher numbers are more severe, but isLoggable compares only the listed pairs, not the
	 * numbers.
	 */
	public static final int LETHAL		= 50001;
	public static final int FATAL		= 50000;
	public static final int ERROR		= 40000;
	public static final int WARN		= 30000;
	public static final int INFO		= 20000;
	public static final int TRACE		= 10001;
	public static final int DEBUG		= 10000;

	private static Context 	jndiContext = null;

	/**
	 * Logging is on only when this system property is set to anything. It is read once when the
	 * class loads.
	 */
	public static boolean logEnabled = ( System.getProperty("com.cymelia.docushare.jmslogprint") != null );
	public static int logLevel = INFO;
	/**
	 * For logLevel TRACE, INFO, WARN and ERROR, levels below logLevel are suppressed. For example,
	 * at INFO, DEBUG and TRACE return false and WARN returns true. With logLevel DEBUG, FATAL,
	 * LETHAL or any other value, everything passes.
	 */
	public static boolean isLoggable(int level) 
	{
		if ( !logEnabled ) return false;

		if ( logLevel == TRACE && level == DEBUG )
			return false;
		if ( logLevel == INFO && (level == DEBUG || level == TRACE) )
			return false;
		if ( logLevel == WARN && (level == DEBUG || level == TRACE || level == INFO) )
			return false;
		if ( logLevel == ERROR && (level == DEBUG || level == TRACE 
								|| level == INFO || level == WARN) )
			return false;

		return true;
	}

	/**
	 * The context is built on first use and kept in the static jndiContext for all callers. If
	 * building fails, the NamingException propagates and the next call tries again.
	 */
	public static Object jndiLookup(String name) 
		throws NamingException
	{
		Object  obj = null;
		int rcnt = 3;

		while ( true ) {
			if ( jndiContext == null ) {
				try {
					if ( isLoggable(JMSUtil.TRACE) ) 
						System.out.println("load JNDI INITIAL_CONTEXT now.");
					Hashtable env = new Hashtable();
					env.put(Context.INITIAL_CONTEXT_FACTORY, NotifConstants.INITIAL_CONTEXT_FACTORY);
					env.put(Context.PROVIDER_URL, NotifConstants.MQ_URL);
					if ( isLoggable(JMSUtil.TRACE) ) { 
						System.out.println("Use >" + NotifConstants.INITIAL_CONTEXT_FACTORY 
							+ "< for INITIAL_CONTEXT_FACTORY");
						System.out.println("Use >" + NotifConstants.MQ_URL + "< for PROVIDER_URL");
					}
					jndiContext = new InitialContext(env);
				} catch ( NamingException e ) {
					System.out.println("jndiLookup(ne1): TCPPORT=>" + NotifConstants.MQ_TCPORT 
						+ "<, QCPPORT=>" + NotifConstants.MQ_QCPORT + "<");
					System.out.println("jndiLookup(ne2): Could not create JNDI context. retry later." 
						+ " name=" + name + ", " + e.getMessage());
					throw e;
				}
			}

			try {
				if ( isLoggable(DEBUG) ) 
					System.out.print("Lookup >" + name + "< ...");
				obj = jndiContext.lookup(name);
				if ( isLoggable(DEBUG) ) 
					System.out.println(" successful.");
				break; // from while, return obj
			} catch ( NullPointerException ne ) {
				System.out.println(" jndiLookup(>" + name + "<) **WARN** null jndiContext, retry again.");
				if ( rcnt-- <= 0 )
					throw ne;
			} catch (NamingException e) {
				System.out.println("jndiLookup(ne2): TCPPORT=>" + NotifConstants.MQ_TCPORT + "<, name=>" 
					+ name + "<");
				System.out.println("... jndiLookup(ne2) :  failed on jndiLookup name=" + name 
					+ ", check the status of JMS server. " + e.getMessage());
				throw e;
			}
		}
		return obj;
	}


	public static void exit(int rc)
	{
	}

	/**
	 * Close errors are ignored; the next jndiLookup builds a new context.
	 */
	public static void	resetCtx() 
	{
		try {
			if ( jndiContext != null )
				jndiContext.close();
		} catch ( NamingException e ) {
		}
		jndiContext = null;
	}

	/**
	 * Sleeps 5 s, ignoring interrupts, and returns cnt - 1; for example, retry(3) returns 2.
	 */
	public static int retry(int cnt)
	{
		try { 
			if ( isLoggable(JMSUtil.DEBUG) )
				System.out.println("Thread[" + Thread.currentThread().getThreadGroup().activeCount()
					+ "] count=" + cnt); 
			Thread.currentThread(); 
			Thread.sleep(5000L);
		} catch (InterruptedException ie) { } 
		
		cnt--;
		return cnt;
	}



}
