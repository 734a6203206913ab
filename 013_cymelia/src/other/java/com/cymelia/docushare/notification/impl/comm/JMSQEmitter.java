/*
 * Sends DSEventObj objects as JMS ObjectMessages through a connection built from the queue
 * connection factory that JMSQCommon shares. The constructor resolves the queue by JNDI.
 * initEmitter builds the connection, session and a sender with no fixed destination, and it
 * registers this object as the connection's exception listener, so broker failures run
 * onException, which calls stop and then initEmitter. The emitEvent overloads loop until a send
 * succeeds. On JMS failures they rebuild the connection, or wait and resend when the broker is
 * full. On other exceptions they wait 20 seconds. Counters bound both paths before a
 * NotificationException is raised.
 */
package com.cymelia.docushare.notification.impl.comm;

import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.notification.NotificationException;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

/**
 * event emitter to any listener or name queue
 *
 * @see com.cymelia.docushare.notification.impl.comm.JMSQListener
 */
public class JMSQEmitter implements ExceptionListener
{
    private DSEventListener listener = null;
    /**
     * Each emitter owns its own JMSQCommon. stop stops it and nulls it, and initEmitter then
     * creates a new one, which becomes master because the stop cleared the shared id.
     */
    private JMSQCommon      dsq      = null;
    private QueueConnection qCon     = null;
    private QueueSession    qSess    = null;
    private Queue           queue    = null;
    private QueueSender     qSender  = null;
    /**
     * JNDI name of the target queue; the one-argument emitEvent also compares it against the event
     * and error queue names.
     */
    private String 			qName    = null;
    private int 			rc;
    /**
     * Snapshot of the shared id, taken at each initEmitter.
     */
    private long 			commId   = 0;
    private String 			svcName;
    /**
     * Holds a send marker only while a send is in progress; it is logged for the error queue and
     * cleared on success.
     */
    private String 			stackTrace="";
    /**
     * Budget of consecutive JMS send failures. It is a field reset to 20 only on success, so
     * failures in separate calls count together.
     */
    private int     		recnt=20;

    public JMSQEmitter(DSEventListener lnr,String qn)
         throws NotificationException
    {
        qName=qn;
        if(lnr==null)
            svcName=new String("JEmtr(NULL).");
        else
        {
            listener = lnr;
            // The cast requires a DSEventAdapter listener; a listener of another class makes
            // construction throw ClassCastException.
            svcName = new String("JEmtr[" +
                ((DSEventAdapter) lnr).getID() + "].");
        }

        // Only the first JMSQCommon created while no master is registered performs the JNDI
        // lookups.
        dsq      = JMSQCommon.getQCommon();
        initEmitter();
    }

    public JMSQEmitter(DSEventListener lnr) throws NotificationException
    {
        this(lnr,NotifConstants.QNAME_EVT);
    }


    /**
     * this.qCon.setExceptionListener(this)
     */
    public void onException(JMSException jmse)
    {
        // If rebuilding fails, the error is logged and this emitter stays stopped with null
        // session and sender. The next emit then hits the generic Exception branch.
        try
        {
            System.out.println(svcName +
                ".onException() : starts");

            // stop also stops the JMSQCommon and clears the shared factories, so initEmitter
            // repeats the JNDI lookups through a new master before it reconnects.
            stop();
            initEmitter();
        }
        catch (NotificationException ne)
        {
            System.out.println(svcName +
                ".onException() reconnect failed " + ne.toString() +
                ", caused by " + jmse.toString());
            return;
        }

        if (JMSUtil.isLoggable(10001))
        {
            System.out.println(svcName +
                ".onException() reconnect caught " +
                jmse.toString());
        }
    }


    /**
     * initialize Emitter
     *
     * @throws NotificationException
     */
    private void    initEmitter() throws NotificationException
    {
        try
        {
            if (JMSUtil.isLoggable(10001))
            {
                System.out.println(svcName +
                    ".initEmitter() : starts");
            }
            // dsq is null after stop, so a new JMSQCommon is created here.
            if (this.dsq == null)
                this.dsq = JMSQCommon.getQCommon();
            commId = this.dsq.getCommId();

            // A null qName skips the lookup and leaves queue as it is, which is null after stop.
            if (qName != null)
                queue = (Queue) (JMSUtil.jndiLookup(qName));

            // This checks the static factory; it is null if any instance's stop has released it
            // and no new master has looked it up since.
            if (JMSQCommon.qcf == null)
                throw new NotificationException(2500,
                    svcName + ".initListener() null JMS Connection Factory.");

            // Allows up to _retry attempts. Each NullPointerException or JMSException counts one
            // down and sleeps _interval seconds, and a count of zero throws 2500. With the
            // defaults that means 30 attempts over about 150 seconds.
            int rcnt=this.dsq._retry;
            while(rcnt>0)
            {
                try
	            {
	                // Uses the administrator constants, not the user and password held by
	                // JMSQCommon.
	                qCon = JMSQCommon.qcf.createQueueConnection(
	                		NotifConstants.MQ_ADMIN, NotifConstants.MQ_PASSWD);
	                break;
	            }
	            catch (NullPointerException ne)
	            {
		            rcnt--;
		        	try
		        	{
		        		Thread.currentThread().sleep(dsq._interval*1000L);
		        	}
		        	catch(InterruptedException ie){}
		            System.out.println(svcName + ".initEmitter(ne) : retry " +
		                    (dsq._retry-rcnt) + " out of " + dsq._retry +
		                    " times to reconnect.");
	            }
	            catch (JMSException je)
	            {
		        	try
		        	{
		        		Thread.currentThread().sleep(dsq._interval*1000L);
		        	}
		        	catch(InterruptedException ie){}
                    rcnt--;
		            System.out.println(svcName + ".initEmitter() : retry " +
		                    (dsq._retry-rcnt) + " out of " + dsq._retry +
		                    " times to reconnect.");
	            }

		        if(rcnt<=0)
		        {
		            System.out.println(svcName + ".initEmitter() : run out of retries to " +
		            		"reconnect. throw JMS_ACCESS_PROBLEM exception.");
		            throw new NotificationException(2500,
							svcName + ".initEmitter() run out of retries to reconnect.");
		        }

            }
            // The session is non-transacted with client acknowledgement. The sender has no fixed
            // destination, so each send names its queue.
            qSess    = qCon.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
            qSender  = qSess.createSender(null);

            // From here on, asynchronous connection failures reach onException, which rebuilds the
            // emitter.
            qCon.setExceptionListener(this);
        }
        catch (javax.jms.JMSException e)
        {
        	e.printStackTrace();
            System.out.println(svcName +
                ".initEmitter() : " +e.toString());
            throw new NotificationException(2500,
                "initEmitter(): "+e.toString());
        }
        catch (javax.naming.NamingException e)
        {
            System.out.println(svcName +
                ".initEmitter() : " +e.toString());
            // JNDI failures map to code 2501 and JMS failures to 2500.
            throw new NotificationException(2501,
                svcName +".initEmitter(): JNDI Lookup failed "+e.toString());
        }
    }

    /**
     * send a DSEventObj message to this emitter's queue; the selector id is the
     * listener's ID unless the queue is the event or error queue
     * @param    event          the DSEventObj object
     */
    public boolean emitEvent(DSEventObj event) throws NotificationException
    {
    	// Stays 0 for the event and error queues; otherwise it takes the listener's ID, which
    	// needs a DSEventAdapter listener.
    	int selId=0;
        if(qName.equalsIgnoreCase(NotifConstants.QNAME_EVT)||qName.equalsIgnoreCase(NotifConstants.QNAME_ERR))
        {
            if(JMSUtil.isLoggable(10001))
		            System.out.println(svcName+
                ".initEmitter() : ********invalid emitEvent. ");
		      }
        else
            selId = ((DSEventAdapter) listener).getID();
        return emitEvent(event, selId);
    }

    public boolean emitEvent(DSEventObj event, int selId)
                       throws NotificationException
    {
        // Local budget for non-JMS failures, such as a NullPointerException from a session left
        // null by a failed rebuild. The count runs down from 20, and the failure seen at -1
        // throws. That makes 22 failures, with a 20-second sleep after each of the first 21, about
        // 7 minutes.
        int loopcnt=20;
        while(true)
        {
	        try
	        {

	            // A new message is built on each pass because a rebuild replaces qSess.
	            ObjectMessage msg = qSess.createObjectMessage();
                msg.setObject(event);
	            stackTrace="emitEvent.send(q="+qName+")> ";
				qSender.send(queue,msg);
				if(qName.equalsIgnoreCase(NotifConstants.QNAME_ERR))
				{
					if(JMSUtil.isLoggable(10000))
			            System.out.println("\n"+svcName+".emitEvent.error(): stacks="+stackTrace+", jMsgId="+msg.getJMSMessageID()+
			                ", event="+event.toString()+"exception>"+(String)event.getValue("exception")+"<");
				}
	            else
	            if(JMSUtil.isLoggable(10000))
		            System.out.println(svcName+".emitEvent("+qName+") : selId="+selId+",etime="+event.getTimestamp());

				stackTrace="";
                recnt=20;
	            return true;
	        }
	        catch (javax.jms.JMSException e)
	        {
        		// Trace from 20: failures at 20 down to 0 decrement, and the one at -1 throws, so
        		// the 22nd consecutive failure since the last success ends the call.
        		if(recnt<0)
        			throw new NotificationException(2500,
	                    svcName+".emitEvent().selid : "+ e.toString());
        		recnt--;

        		// C4036 means the broker is full: wait and resend instead of reconnecting
        		String tmp=e.toString();
        		// Any other JMS error stops and rebuilds the emitter before the loop resends. A
        		// NotificationException from initEmitter leaves this method, because it is thrown
        		// inside a catch block and the Exception handler below does not catch it.
        		if(tmp.indexOf("C4036")==-1)
        		{
	                stop();
	                e.printStackTrace();
	                if(JMSUtil.isLoggable(10000))
	                    System.out.println(svcName + ".emitEvent(" + qName +
	                        ").selid : caught " + e.toString());
	                initEmitter();
        		}
        		else
	        		{
	        			System.out.println(svcName + ".emitEvent(" + qName +
	        	                ") ***ERROR** imq server is full, pause 2 seconds then retry "+
	        	                (20-recnt)+" out of 20 times." );
	        			if(recnt==20)
	        				System.out.println(svcName + ".emitEvent(" + qName +
	                                ") caught \n\t"+ e.toString());
	        			try
			        	{
			        		Thread.currentThread().sleep(2000);
			        	}
			        	catch(InterruptedException ie){}
	        		}
	        }
	        catch(Exception e)
	        {
        		if(loopcnt<0)
        			throw new NotificationException(2500,
	                    svcName+".emitEvent(ex).q : "+ e.toString());
        		if(loopcnt==20)
        		{
	        		System.out.println(svcName + ".emitEventX(" + qName +
	                    ").q : caught " + e.toString());
	        		e.printStackTrace();
        		}
				if(JMSUtil.isLoggable(10000))
		            System.out.println(svcName+".emitEventX("+qName+").q retry" +
                    (20-loopcnt) + " : caught "+e.toString());
                doSleep(20*1000);
                loopcnt--;
	        }
        }
    }


    /**
     * Sleeps t milliseconds and swallows interruption, so an interrupted sleep returns early with
     * the interrupt flag cleared.
     */
    private void doSleep(long t)
    {
        try{
            Thread.currentThread();
            Thread.sleep(t);
        }catch(InterruptedException e){ }
    }

   /**
     * function to send the event to the named q
     */
    public  boolean emitEvent(DSEventObj event, Queue q)
                                  throws NotificationException
    {
        // Same loop as the selector overload, but it sends to q, which need not be this emitter's
        // queue.
        int loopcnt=20;
        while(true)
        {
            try
	        {
	            ObjectMessage msg = qSess.createObjectMessage();
	            msg.setObject(event);
	            stackTrace="emitEvent.send(q="+q.getQueueName()+")> ";
				qSender.send(q,msg);

				if(q.getQueueName().equalsIgnoreCase(NotifConstants.QNAME_ERR))
				{
					if(JMSUtil.isLoggable(10000))
			            System.out.println("\n"+svcName+".emitEvent(errorQ): stacks="+stackTrace+", jMsgId="+msg.getJMSMessageID()+
			                ", event="+event.toString()+"exception>"+(String)event.getValue("exception")+"<");
				}
	            else
                if(JMSUtil.isLoggable(10000))
		            System.out.println(svcName+".emitEvent("+q.getQueueName()+") : etime="+event.getTimestamp());

				stackTrace="";
                recnt=20;
				return true;
	        }
            catch (javax.jms.JMSException e)
	        {
                // The new count comes from JMSUtil.retry and shares the recnt field with the
                // selector overload.
                recnt=JMSUtil.retry(recnt);
                if(recnt<0)
                    throw new NotificationException(2500,
                        svcName+".emitEvent().q : "+ e.toString());
                // Unlike the selector overload, every JMS error here rebuilds the emitter; there
                // is no full-broker wait.
                stop();
                e.printStackTrace();
                if(JMSUtil.isLoggable(10000))
                    System.out.println(svcName + ".emitEvent(" + qName +
                        ").q : caught " + e.toString());
                initEmitter();
	        }
	        catch(Exception e)
	        {
        		if(loopcnt<0)
        			throw new NotificationException(2500,
	                    svcName+".emitEvent(ex).q : "+ e.toString());
        		if(loopcnt==20)
        		{
	        		System.out.println(svcName + ".emitEventX(" + qName +
	                    ").q : caught " + e.toString());
	        		e.printStackTrace();
        		}
                doSleep(20*1000);
				if(JMSUtil.isLoggable(10000))
		            System.out.println(svcName+".emitEventX("+qName+").q retry" +
                    (20-loopcnt) + " : caught "+e.toString());
				loopcnt--;
	        }

        }

    }


     /**
     * closes the sender, session and connection and stops the shared QCommon
     */
    public void stop()
    {
        try
        {
            // Closes in reverse order of creation. A JMSException from any close ends the method
            // there, is logged at level 10000, and leaves the remaining fields set.
            if (qSender != null)
                qSender.close();
            if (qSess != null)
                qSess.close();
            if (qCon != null)
                qCon.close();
            // This releases the factories every JMSQCommon shares, so other emitters and listeners
            // see them as null until a new master looks them up.
            if (dsq != null)
                dsq.stop();
            dsq      = null;
            // The connection has been closed above and is dropped here.
            qCon     = null;
            qSess    = null;
            queue    = null;
            qSender  = null;
        }
        catch(JMSException e)
        {
            if (JMSUtil.isLoggable(10000))
                System.out.println(svcName + ".stop previous thread." +
                                   e.getMessage());
        }
    }

}
