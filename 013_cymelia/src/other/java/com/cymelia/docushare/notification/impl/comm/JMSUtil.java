package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.impl.NotifConstants;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/*
 * Util class for specific uses in JMS library
 * JMS logging and JNDI lookup
 */
public class JMSUtil
{
    /**
     * Factory generic name 
     */
    static public final String QUEUECONFAC = NotifConstants.MQ_QCFACT;
    /**
     * Factory generic name 
     */
    static public final String TOPICCONFAC = NotifConstants.MQ_TCFACT;

    /**
     * Define log levels
     */
    static public final int LETHAL = 50001;
    static public final int FATAL = 50000;
    static public final int ERROR = 40000;
    static public final int WARN = 30000;
    static public final int INFO = 20000;
    static public final int TRACE = 10001;
    static public final int DEBUG = 10000;
    
    static private Context jndiContext = null;  // shared JNDI context

    /**
     * enable environment for logEnabled
     */    
    static public boolean logEnabled = ((System.getProperty("com.cymelia.docushare.jmslogprint") != null) ? true : false);

    /**
     * set default level
     */    
    static public int logLevel = INFO;

    /**
     * Returns whether a message of the given level is to be printed.
     */    
    static public boolean isLoggable( int level )
    {
        // Nothing prints unless the JVM was started with the system property
        // com.cymelia.docushare.jmslogprint set to any value.
        if ( !logEnabled )      // enable flag
            return false;
        // Levels below the current logLevel are suppressed; FATAL and LETHAL always pass once
        // logging is enabled, and any value not listed here passes too.
        if ( (logLevel == TRACE) && (level == DEBUG) )
            return false;
        if ( (logLevel == INFO) && ((level == TRACE) || (level == DEBUG)) )
            return false;
        if ( (logLevel == WARN) && ((level == INFO) || (level == TRACE) || (level == DEBUG)) )
            return false;
        if ( (logLevel == ERROR) && ((level == WARN) || (level == INFO) || (level == TRACE) || (level == DEBUG)) )
            return false;
        return true;
    }

    /**
     * Looks up a name in the shared JNDI context, creating the context first if needed.
     */    
    static public Object jndiLookup(String itemName) throws NamingException 
    {
        Object  obj = null;
    
        // Retry budget used only when jndiContext turns out null during lookup.
        int rcnt = 3;

        while ( true ) 
        {
            if ( jndiContext == null ) 
            {
                try 
                {
                    if ( isLoggable(TRACE) )
                        System.out.println( "load JNDI INITIAL_CONTEXT now." );
                    Hashtable env = new Hashtable();
                    env.put( Context.INITIAL_CONTEXT_FACTORY, NotifConstants.INITIAL_CONTEXT_FACTORY );
                    env.put( Context.PROVIDER_URL, NotifConstants.MQ_URL );
                    if ( isLoggable(TRACE) )
                    {
                        System.out.println( "Use >"+NotifConstants.INITIAL_CONTEXT_FACTORY+"< for INITIAL_CONTEXT_FACTORY" );
                        System.out.println( "Use >"+NotifConstants.MQ_URL+"< for PROVIDER_URL" );
                    }
                    jndiContext = new InitialContext(env);
                } catch (NamingException ne) 
                {
                    System.out.println( "jndiLookup(ne1): TCPPORT=>" + NotifConstants.MQ_TCPORT + "<, QCPPORT=>" +NotifConstants.MQ_QCPORT + "<" );
                    System.out.println( "jndiLookup(ne2): Could not create JNDI context. retry later. name=" + itemName + ", " + ne.getMessage() );
                    // Rethrown so the caller decides when to retry; jndiContext stays null, so the
                    // next call tries to create the context again.
                    throw ne;
                }
            }

            try 
            {
                if ( isLoggable(DEBUG) )
                    System.out.print( "Lookup >" +itemName+ "< ..." );
                obj = jndiContext.lookup(itemName);
                if ( isLoggable(DEBUG) )
                    System.out.println( " successful." );
                break;
            } catch (NullPointerException ne) 
            {
                System.out.println( " jndiLookup(>" +itemName+ "<) **WARN** null jndiContext, retry again." );
                // The NullPointerException handler allows three retries beyond the first attempt,
                // then rethrows; each retry re-enters the loop and rebuilds the context if it is
                // null.
                if ( rcnt-- > 0 )
                    continue;
                else
                {
                    throw ne;
                }
            } catch (NamingException ne) 
            {
                System.out.println( "jndiLookup(ne2): TCPPORT=>" + NotifConstants.MQ_TCPORT + "<, name=>" + itemName + "<" );
                System.out.println( "... jndiLookup(ne2) :  failed on jndiLookup name=" + itemName +
                    ", check the status of JMS server. " + ne.getMessage() );
                // A failed lookup is not retried here and keeps the current context, since only
                // resetCtx drops it.
                throw ne;
            }
        } // while loop
        return(obj);
    }

    static public void exit( int rc )
    {
    }


    /**
     * Closes and drops the shared JNDI context.
     */    
    static public void resetCtx()
    {
        // Calling this before any context exists only clears the field.
        if ( jndiContext != null )
            try { jndiContext.close(); }  catch (NamingException ne) {}
        jndiContext = null;
    }


    /**
     * Waits before a retry and returns the decremented retry count.
     */    
    static public int retry( int cnt )
    {
        // sleep time unit is ms
        int sleeptime = 5000;
        try
        {
            if ( isLoggable(DEBUG) )  
                System.out.println( "Thread[" + Thread.currentThread().getThreadGroup().activeCount() + 
                    "] count=" + cnt );
            // Blocks the calling thread for 5000 ms; an interrupt ends the wait early and is
            // swallowed, so the count is still decremented.
            Thread.currentThread().sleep( sleeptime );
        } catch (InterruptedException ie) {};

        // Example: retry(3) sleeps once and returns 2.
        return (--cnt);
    }


}
