/*
 * Subclasses the delegating notification listener so that each event it handles is first logged at
 * debug level, tagged with the inherited getID(), and then passed to doProcess, whose exceptions
 * are dropped. It keeps its own base field, separate from the inherited one, and its doProcess
 * reads only that field: it returns true when no parent was given, otherwise the parent's result.
 * Callbacks not overridden here still run the inherited versions, which call doProcess virtually
 * and so reach this class's version too.
 */
package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSTimeEvent;
import com.cymelia.docushare.impl.util.DSLogger;

/*
 * This class is the listener for subscriptions handled by the Subscription Service.
 * When the DSSS handles a particular event, 
 * an object is created that represents the event. Each listener type
 * is notified of event by calling a method that responds to that event.
 *
 * Note, when registering a listener, it is better to use the
 * constructor(DSHandle, int) or (DSHandle, int, DSListener).
 */
public class SubscriptionListener extends NotifServiceListener implements DSListener
  {
  // the real child listener
  private transient DSListener base = this;
  /**
   * Each DEF_ constant is one comma-separated string of property names; DEF_SOURCE, for example,
   * lists four: title, description, summary, create_date.
   */
  public static final String DEF_OBJECT = "title,description,summary,revision_comments,create_date,abstract,original_file_name";
  public static final String DEF_SUBSCRIPTION = "title,events,period,external_recipients,recipient_activity,script,script_data";
  public static final String DEF_SOURCE = "title,description,summary,create_date";
  public static final String DEF_OWNER = "title,domain,last_name,first_name,email,email_format";
  
  /**
   * Static, so one logger serves every instance of this class, and a level set by one constructor
   * applies to all of them.
   */
  private static DSLogger _dscLog = DSLogger.getInstance(SubscriptionListener.class);
  

  public SubscriptionListener(DSHandle princ, int types, DSListener parent)
  {
    // Uses appId 0 and goes through the four-argument constructor, so the logger level is set here
    // too.
    this(princ, types, 0, parent);
  }

  // for subclass
  public SubscriptionListener(DSHandle princ, int types, int appId, DSListener parent)
  {
    // The superclass stores parent in its own base and APPLICATION_ID in the property map; the
    // assignment below sets this class's base, the one doProcess here reads.
    super(princ, types, appId, parent);
    // Copies the current NotificationLoggingConstants.LogPriority into the shared logger; only the
    // parent-taking constructors do this.
    _dscLog.setLevel(NotificationLoggingConstants.LogPriority);
 
    this.base = parent;
  }

  public SubscriptionListener(DSHandle princ, int types)
  {
    this(princ, types, 0);
  }

  public SubscriptionListener(DSHandle princ, int types,  int appId)
  {
    // Without a parent, neither base field changes from this, so doProcess logs the dummy message
    // and returns true; the logger level is left as it was.
    super(princ, types, appId);
  }

  
  /*
   * Implemented methods from DSListener & DSEventAdapter
   */

  public void loginSucceeded (DSLoginEvent event)
  {
    // The message is built before the try, so a null event throws NullPointerException here from
    // event.toString() and reaches the caller, unlike exceptions from doProcess, which the empty
    // catch discards.
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a loginSucceeded event - " + event.toString());
   try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void loginFailed (DSLoginEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a loginFailed event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void objectRestored (DSDeleteEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is an objectRestored event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void objectCreated (DSObjectEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is an objectCreated event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void objectOwnerChanged (DSObjectEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is an objectOwnerChanged event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void objectAclChanged (DSObjectEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is an objectAclChanged event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void objectPropChanged (DSObjectEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is an objectPropChanged event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void objectDeleted (DSDeleteEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is an objectDeleted event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void objectExpunged (DSDeleteEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is an objectExpunged event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void documentLocked (DSDocumentEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a documentLocked event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void documentUnlocked (DSDocumentEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a documentUnlocked event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

 

  public void classChanged (DSClassEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a classChanged event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }
  
  public void classLabelChanged (DSClassEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a classLabelChanged event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }
  
  /**
   * Timer events are logged and forwarded like the others; only the log text distinguishes daily
   * from weekly.
   */
  public void subscribeDaily(DSTimeEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a subscribeDaily event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }

  public void customActProc (DSCustomEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a customActProc event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }
  
  public void changeUserProc (DSChangeUserEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a changeUserProc event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }
  
  
  public void subscribeWeekly(DSTimeEvent event)
  {
    _dscLog.debug ("SubsLnr("+super.getID()+") "+": This is a subscribeWeekly event - " + event.toString());
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
    }
  }  
      

  /*
   * Other Methods
   */
  public boolean doProcess (DSEventObj event)
    throws Exception
  {
    // Reads this class's base, not the inherited one; in both branches the log line is written
    // before the result, and the parent's exceptions propagate to the callback that called this.
    if ( base == this )
    {
      _dscLog.debug ("SubsLnr("+super.getID()+") "+": dummy doProcess().");
      return true;
    }
    else
    {
      _dscLog.debug ("SubsLnr("+super.getID()+") "+": call base.doProcess().");
      return base.doProcess(event);
    }
  }
}
