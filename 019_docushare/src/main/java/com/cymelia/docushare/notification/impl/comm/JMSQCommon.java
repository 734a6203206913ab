package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotificationException;

import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

/**
 * <p>Use this class to look up the connection factories of a JMS Server.
 * <p>
 * This is a common service for the instances in a process for
 * connecting to a JMS Service. The connection factories are static,
 * so every instance in a JVM works on the same ones. The first instance
 * becomes the master; later instances are secondaries that reuse
 * the master's factories.
 *
 */
public class JMSQCommon
{
    // JMS Servers environments
    private static long     commId = 0;		/* QCommon id */

    /**
     * Serializes factory lookup and master election across all instances in the JVM.
     */
    static final MQMonitor monitor = new MQMonitor();

    private boolean      master = false;	/* true = master */
    private String       _name = "";    /* QCommon class name */

    protected static TopicConnectionFactory  tcf = null; /* JMS Server Connection fac */
    protected static QueueConnectionFactory  qcf = null; /* JMS Server Queue Connection fac */

    private String       muser = NotifConstants.MQ_ADMIN;
    private String       mpasswd = NotifConstants.MQ_PASSWD;

    private boolean      reconnect = false;

    // Environment retry parameters
    int _retry    = Integer.parseInt(System.getProperty("com.cymelia.docushare.jmsretrycount", "30"));
    /**
     * Both values are read per instance from system properties, and _interval is in seconds. A
     * non-numeric value makes the constructor throw NumberFormatException.
     */
    int _interval = Integer.parseInt(System.getProperty("com.cymelia.docushare.jmsretryinterval", "5"));

    /**
     * Creates an instance of a JMSQCommon and connection to its services
     */
    public JMSQCommon() throws NotificationException
    {
      this(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
    }

    /**
     * Creates an instance of a JMSQCommon and connection to its services
     *
     * @param n <class>String</class> JMS user name
     * @param p <class>String</class> JMS password
     */
    public JMSQCommon(String n, String p) throws NotificationException
    {
      this.muser = n;
      this.mpasswd = p;
      // The active-thread count only labels log output.
      this._name = "Common("+Thread.currentThread().getThreadGroup().activeCount()+")"; 

      initialize();
    }


    /**
     * The id is shared by all instances. 0 means no master; otherwise it is the master's start
     * time in milliseconds. Clients keep a copy and reconnect when it changes.
     */
    public long getCommId()
    {
       return commId;
    }

    public static JMSQCommon getQCommon() throws NotificationException
    {
       // Every call builds a new instance with the default credentials; nothing is cached.
       return new JMSQCommon(NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
    }

    /**
     * Looks up the JMS connection factories, retrying on naming failures
     */
    private void initialize() throws NotificationException
    {
	if (JMSUtil.isLoggable(10000))
          System.out.println("initialize("+_name+") retry count="+_retry+", interval="+_interval+" seconds.");

        int rcnt=_retry;
        do 
        {
	   synchronized (monitor)
           {
              // This first lookup swallows every exception, so a secondary still returns even if
              // the factories could not be found.
              try {
                if (tcf == null)
                  tcf = (TopicConnectionFactory)JMSUtil.jndiLookup(JMSUtil.TOPICCONFAC);
                if (qcf == null)
                  qcf = (QueueConnectionFactory)JMSUtil.jndiLookup(JMSUtil.QUEUECONFAC);
              } catch (Exception exp)
                { 
		  if (JMSUtil.isLoggable(10000))
                    exp.printStackTrace();
                  if (JMSUtil.isLoggable(10001))
                    System.out.println(_name+" **ERROR** fail on jndi.lookup");
                }

              // Another instance already holds the master id, so this one shares the static
              // factories and does nothing more.
              if (commId != 0 && master == false) 
              {
		if (JMSUtil.isLoggable(10001))
                  System.out.println(_name+" : is a secondary of QCommon.");
                return; // be just a secondary, the master's factories are shared
              }
   
              // The id is set before the lookup succeeds. On NamingException it goes back to 0, so
              // a later caller can become master.
              commId = System.currentTimeMillis();
	      if (JMSUtil.isLoggable(10001))
                System.out.println(_name+" : is a master of QCommon.id="+commId);

              master = true;
      
              try
              {
                if (tcf == null)
    	   		tcf = (TopicConnectionFactory)JMSUtil.jndiLookup(JMSUtil.TOPICCONFAC);
                if (qcf == null)
    	   		qcf = (QueueConnectionFactory)JMSUtil.jndiLookup(JMSUtil.QUEUECONFAC);

	        reconnect = false;
	        return; // success
              } catch (NamingException ne) { 
		 commId = 0;
		 // The sleep happens while holding monitor, so other instances block for the whole retry.
		 try { Thread.sleep(_interval*1000L); } catch (InterruptedException ie) {} 
                 // With the default 30 retries, the throw comes on the 32nd failed lookup, after
                 // 32 sleeps of 5 seconds, 160 seconds in all.
                 if (rcnt == _retry) 
                     System.out.println("initialize(): **NamingException** TCPPORT=>"+NotifConstants.MQ_TCPORT+"< failed to lookup "+_name);
                 else if (rcnt < 0)
                 {
	        	     System.out.println("initialize() : run out of retries to create QCommon. throw JMS_ACCESS_PROBLEM exception.");
        	             throw new NotificationException(2501,
					"initialize(): **ERROR** RUN OUT OF RETRY to create QCommon");
                 }
                 rcnt--;
	       }
	    } // synchronized
	} while (true);
    }

    /**
     * reset QCommon connections in case of 
     * dropped connections
     */
    private boolean resetQCon()
    {
	if (JMSUtil.isLoggable(10001))
          System.out.println("resetQCon()."+_name+" start reconnection. ");
        reset(true);
        return true;
    }

    /**
     * release all static members together
     *
     */
    private synchronized void release()
    {
        // Clears state shared by every instance in the JVM. Clients holding the old id reconnect
        // on their next use.
        qcf = null;
	tcf = null;
	commId = 0;
    }

    /**
     * reset QCommon connections
     * when restart is TRUE, it forces to initialize again;
     * otherwise it initializes again only when reconnect is set.
     *
     */
    private void reset(boolean restart)
    {
	release();
        System.out.println("qComm.reset(): restart="+(restart?"true":"false"));
	// reconnect is only ever assigned false in this class, so reset(false) from close only
	// releases.
	if (restart || reconnect) 
  	{
           try { 
              initialize();
           } catch (NotificationException ne) { 
              System.out.println(_name+".reset() initialize, caught "+ne.toString()); 
           }
        }
    }

    /**
     * Close JMSQCommon by releasing the shared factories
     */
    private void close(int rc)
    {
      try {
        reset(false);

        if (JMSUtil.isLoggable(10000))
  	  System.out.println(_name+".close() is done.");
      } catch (Exception e) {} 
    }

    /**
     * Close JMSQCommon by releasing the shared factories
     */
    private void close()
    {
      this.close(0);
    }

    /**
     * Shut down QCommon
     */
    public void stop()
    {
	// Releases the shared factories and id for the whole JVM, not just this instance. Exceptions
	// are ignored.
	this.close(-1);
    }

    /**
     * class that helps on signalling waits or notify
     * Monitor object
     */
    public static class MQMonitor
    {
	boolean cont = false;
	
        public void halt()
        {
           synchronized(monitor)
           {
             // cont is never cleared, so after the first resume() every halt() returns at once.
             // Interrupts do not end the wait.
             while (!cont)
             {
                try { wait(); } catch (InterruptedException ie) {}
             }
           }
        }

        public void resume()
        {
          synchronized(monitor)
          {
              cont = true;
              notifyAll();
          }
        }
    }
}
