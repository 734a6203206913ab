/*
 * Holds the JMS topic and queue connection factories that emitters and listeners share, looked up
 * through JNDI into static fields. Construction runs initialize, which, under the shared monitor,
 * lets the first instance become master: it stamps the static commId with the current time and
 * performs the lookups, retrying at a fixed interval. Instances built while commId is set return
 * as secondaries without lookups. stop on any instance releases the static factories and clears
 * commId, so the next instance built becomes master and looks them up again. MQMonitor is a
 * separate halt/resume gate for threads.
 */
package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotificationException;

import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

/**
 * common to emitter and listener
 * @see com.cymelia.docushare.notification.impl.comm.JMSQEmitter
 * @see com.cymelia.docushare.notification.impl.comm.JMSQListener
 */
public class JMSQCommon
{
    /**
     * Shared by all instances: zero means no master holds the factories; otherwise it is the
     * millisecond time at which the current master began its lookups.
     */
    private static long commId = 0;
    /**
     * Set only by the instance that claims commId, so every instance constructed while commId is
     * nonzero stays a secondary.
     */
    private boolean master = false;
    private String  _name  = "";

    /**
     * Static so every emitter and listener uses the factories the master looked up; null until a
     * lookup succeeds and again after release.
     */
    protected static TopicConnectionFactory tcf=null;
    protected static QueueConnectionFactory qcf=null;

    private String muser   = NotifConstants.MQ_ADMIN;
    private String mpasswd = NotifConstants.MQ_PASSWD;
    private boolean reconnect=false;

    /** monitor pauses the excecution of a multi-threaded process */
    static final MQMonitor monitor = new MQMonitor();

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric property, so construction
     * fails in that case.
     */
    int _retry    =
        Integer.parseInt(System.getProperty("com.cymelia.docushare.jmsretrycount",
                                            "30"));

    /**
     * Seconds slept after each failed lookup; emitters also read it for their own connection
     * retries.
     */
    int _interval =
        Integer.parseInt(System.getProperty("com.cymelia.docushare.jmsretryinterval",
                                            "5")); //secs


    /**
     * constructs
     * @throws NotificationException
     */
    public JMSQCommon() throws NotificationException
    {
        this(NotifConstants.MQ_ADMIN,NotifConstants.MQ_PASSWD);
    }


    /**
     * Constructs a QCommon
     * @param n  user name given to broker for connection
     * @param p  password to broker for connection
     * @throws NotificationException
     */
    public JMSQCommon(String n,String p) throws NotificationException
    {
        muser=n;
        mpasswd=p;
        // The thread group's active thread count goes only into log lines.
        _name     = "Common("
            + Thread.currentThread().getThreadGroup().activeCount()
            + ")";
        initialize();
    }


    /**
     * Returns the static value, so every instance reports the master's timestamp, or zero after a
     * release.
     */
    public long getCommId()
    {
        return commId;
    }


    /**
      * Instantiate this class
      * @throws NotificationException
      */
    public static JMSQCommon getQCommon() throws NotificationException
    {
        return new JMSQCommon(NotifConstants.MQ_ADMIN,NotifConstants.MQ_PASSWD);
    }


    /**
      * Initializes JMS objects using JNDI lookups
      * @throws NotificationException
      */
    private void initialize() throws NotificationException
    {
        if (JMSUtil.isLoggable(10000))
            System.out.println("initialize(" + _name + ") retry count=" + _retry
                + ", interval=" + _interval + " seconds.");

        // Trace with the default 30: failures at rcnt 30 down to 0 only count down, and the first
        // of them logs. The failure seen at rcnt -1 throws. So 32 attempts, each followed by a
        // 5-second sleep (about 160 seconds), precede the 2501 exception.
        int rcnt = _retry;
        do
        {
            // The check-and-claim runs under the monitor so that two threads cannot both become
            // master; the retry sleep also holds it, which blocks other constructors meanwhile.
            synchronized (monitor)
            {
                if (commId != 0 && master == false)
                {
                    // already instantiated & this is the secondary
                    if (JMSUtil.isLoggable(10001))
                    {
                        System.out.println(_name
                            + " : is a secondary of QCommon.");
                    }
                    break;
                }

                // A failed lookup resets this to zero, so the next pass claims master again.
                commId = System.currentTimeMillis();

                if (JMSUtil.isLoggable(10001))
                {
                    System.out.println(_name
                        + " : is a master of QCommon.id=" + commId);
                }

                master = true; // set to master
                try
                {

                    tcf = (TopicConnectionFactory) (JMSUtil.jndiLookup (JMSUtil.TOPICCONFAC));
                    qcf = (QueueConnectionFactory) (JMSUtil.jndiLookup (JMSUtil.QUEUECONFAC));

                    reconnect = false; //links are set.

                    // Returning ends the do-while; the loop repeats only after a NamingException.
                    return;
                }
                catch (NamingException ne)
                {
                    commId = 0;
                    try
                    {
                        Thread.currentThread();
                        Thread.sleep(_interval * 1000L);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                    if (rcnt == _retry)
                        System.out.println(
                            "initialize(): **NamingException** TCPPORT=>"
                            + NotifConstants.MQ_TCPORT + "< failed to lookup "
                            + _name);
                    else
                    if (rcnt < 0)
                        {
                        System.out.println(
                            "initialize() : run out of retries to create QCommon. " +
                            "throw JMS_ACCESS_PROBLEM exception.");
                        throw new NotificationException(
                            2501,
                            "initialize(): **ERROR** RUN OUT OF RETRY to create QCommon");
                    }
                    rcnt--;
                }

            }

        }
        while (true);

    }


    private boolean resetQCon()
    {
        if (JMSUtil.isLoggable(10001))
            System.out.println("resetQCon()." + _name
                + " start reconnection. ");
        reset(true);
        return true;
    }



    /**
     * Locks this instance, not the monitor, while it clears the shared statics.
     */
    private synchronized void release()
    {
        qcf	= null;
        tcf = null;
        commId = 0;
    }


    /**
     * With restart false, re-initialization depends on reconnect, which a successful initialize
     * leaves false; an initialize failure here is logged, not thrown.
     */
    private void reset(boolean restart)
    {
        release();
        System.out.println("qComm.reset(): restart="+(restart?"true":"false"));
        if(restart || reconnect)
        {
            try
            {
                initialize();
            }
            catch(NotificationException ne)
            {
                System.out.println(_name+".reset() initialize, caught "+ne.toString());
            }
        }

    }

    /**
     * Any exception from reset is discarded, so stop never reports a failure.
     */
    private void close(int rc)
    {
        try
        {
            reset(false);
            if (JMSUtil.isLoggable(10000))
                System.out.println(_name + ".close() is done.");
        }
        catch (Exception e)
        {
        }
    }


    private void close()
    {
        close(0);
    }


    /**
     * stop/exit with rc=-1
     */
    public void stop()
    {
        close( -1);
    }


    /**
     * MQ monitor class
     * Allows for communication between multiple threads within a process
     */
    public static class MQMonitor
    {
        /**
         * Once resume sets this, nothing clears it, so every later halt returns at once.
         */
        boolean cont = false;

        /**
         * Blocks until resume has run; interrupts are swallowed and the wait continues.
         */
        public void halt()
        {
            synchronized (monitor)
            {
                while ((!cont))
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
            }
        }


        /**
         * Wakes all threads waiting in halt.
         */
        public void resume()
        {
            synchronized (monitor)
            {
                cont = true;
                notifyAll();
            }

        }

    }

}
