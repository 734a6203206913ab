package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSTimeEvent;
import com.cymelia.docushare.impl.util.DSLogger;

/* ------------------------------------------------------------------------
 *
 * Listener with equivlent interface to DSListener for subscription service.
 *
 * ------------------------------------------------------------------------
 */

public class SubscriptionListener extends NotifServiceListener implements DSListener { 

	/**
	 * Starts as this listener itself; doProcess() treats base == this as having no parent and does
	 * nothing, so only the constructor taking a parent changes it.
	 */
	private transient DSListener base = this;

	// default field & values for the subscription listener
	public static final String DEF_OBJECT 
		= "title,description,summary,revision_comments,create_date,abstract,original_file_name";
    public static final String DEF_SUBSCRIPTION 
		= "title,events,period,external_recipients,recipient_activity,script,script_data";
    public static final String DEF_SOURCE 
		= "title,description,summary,create_date";
    public static final String DEF_OWNER 
		= "title,domain,last_name,first_name,email,email_format";

    /**
     * Logger is shared by every instance, so the level set in any constructor applies to all of
     * them.
     */
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance( 
		class$("com.cymelia.docushare.notification.SubscriptionListener"));

  /**
   * Creates a new <code>SubscriptionListener</code> object.
   * 
   * @param princ a <code>DSHandle</code> value, the principal.
   * @param types an <code>int</code> value, the event types.
   * @param parent <code>DSListener</code> the parent listener implementation
   * of objectCreated(), objectDeleted(), etc.
   */

  public SubscriptionListener(DSHandle princ, int types, DSListener parent) {
      // A listener built without an id gets id 0.
      this(princ, types, 0, parent);
  }
  
  /**
   * Creates a new <code>SubscriptionListener</code> object.
   * 
   * @param princ a <code>DSHandle</code> value, the principal.
   * @param types an <code>int</code> value, the event types.
   * @param id, int, id of SubscriptionListener, to seperate different lnrs link to same session.
   * @param parent <code>DSListener</code> the parent listener implementation.
   */

  public SubscriptionListener(DSHandle princ, int types, int id, DSListener parent) {
      super(princ, types, id, parent);
      // Runs for each instance created with a parent, resetting the shared logger's level every
      // time.
      _dscLog.setLevel(NotificationLoggingConstants.LogPriority);

      // Setting base to the parent makes doProcess() forward events to it instead of returning at
      // once.
      base = parent;
  }
  
	/**
	 * Creates a new <code>SubscriptionListener</code> object.
	 *
	 * @param princ a <code>DSHandle</code> value, the principal.
	 * @param types an <code>int</code> value, the event types.
	 */
	public SubscriptionListener(DSHandle princ, int types) {
		// Both parentless constructors leave base equal to this, so every event becomes a no-op
		// that returns true.
		this(princ, types, 0);
	}

  /**
   * Creates a new <code>SubscriptionListener</code> object.
   * 
   * @param princ a <code>DSHandle</code> value, the principal.
   * @param types an <code>int</code> value, the event types.
   * @param id, int, id of SubscriptionListener, to seperate different lnrs link to same session.
   */

  public SubscriptionListener(DSHandle princ, int types, int id) {
      // Without a parent no log level is set here, and the logger keeps whatever level it already
      // had.
      super(princ, types, id);
  }
  
	/**
	 *
	 * @param event DSLoginEvent
	 */
	public void loginSucceeded(DSLoginEvent event) {
		// Each handler logs the event, forwards it through doProcess() and drops any exception, so
		// one failing event never reaches the caller.
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a loginSucceeded event - "+event.toString());
		try {
			doProcess((DSEventObj)event);
		}
		catch (Exception ex) {;}
	}

	/**
	 *
	 * @param event DSLoginEvent
	 */
	public void loginFailed(DSLoginEvent event) {
		// A failed login is forwarded the same way as a successful one; the parent tells them
		// apart by the event.
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a loginSucceeded event - "+event.toString());
		try {
			doProcess((DSEventObj)event);
		}
		catch (Exception ex) {;}
	}

	/**
	 * Fired when a restore  event occurs within the DocuShare system.
	 *
	 * @param event DSEvent
	 */
	public void objectRestored(DSDeleteEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is an objectRestored event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * Fired when an object create event occurs within the DocuShare system.
	 *
	 * @param event DSEvent
	 */
	public void objectCreated(DSObjectEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is an objectCreated event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * Fired when an object owner change event occurs within the DocuShare system.
	 *
	 * @param event DSEvent
	 */
	public void objectOwnerChanged(DSObjectEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is an objectOwnerChanged event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * Fired when an object ACL change event occurs within the DocuShare system.
	 *
	 * @param event DSEvent
	 */
	public void objectAclChanged(DSObjectEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is an objectAclChanged event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * Fired when an object property change event occurs within the DocuShare system.
	 *
	 * @param event DSEvent
	 */
	public void objectPropChanged(DSObjectEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is an objectPropChanged event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * Fired when an object delete event occurs within the DocuShare system.
	 *
	 * @param event DSEvent
	 */
	public void objectDeleted(DSDeleteEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is an objectDeleted event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * Fired when an object expunge event occurs within the DocuShare system.
	 *
	 * @param event DSEvent
	 */
	public void objectExpunged(DSDeleteEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is an objectExpunged event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}


	/**
	 * This method is called when a document locked event fires
	 *
	 * @param event an event signaling a document was locked
	 */
	public void documentLocked(DSDocumentEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a documentLocked event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * This method is called when a document unlocked event fires
	 *
	 * @param event an event signaling a document was unlocked
	 */
	public void documentUnlocked(DSDocumentEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a documentUnlocked event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * This method is called when a class has been changed
	 *
	 * @param event DSClassEvent
	 */
	public void classChanged(DSClassEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a classChanged event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * This method is called when a class label has been changed
	 *
	 * @param event DSClassEvent
	 */
	public void classLabelChanged(DSClassEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a classLabelChanged event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * This method is for time event for subscription services
	 *
	 * @param event DSEvent
	 */
	public void subscribeDaily(DSTimeEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a subscribeDaily event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

	/**
	 * This method is for time event for subscription services
	 *
	 * @param event DSEvent
	 */
	public void subscribeWeekly(DSTimeEvent event) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": This is a subscribeWeekly event - "+event.toString());
		try {doProcess((DSEventObj)event); }
		catch (Exception ex) {;}
	}

  /**
   * Passes the event to the parent listener, if one was given.
   *
   * @return boolean
   * @param event a <code>DSEventObj</code> value
   * @exception Exception if an error occurs
   */
 public boolean doProcess(DSEventObj event) throws Exception {

	// Identity check, not equals: true only when no parent was given, so the event is logged and
	// counted as handled.
	if (base == this) {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": dummy doProcess().");
		return true;
	} else {
		_dscLog.debug ("SubsLnr(" + super.getID() + ") " + ": call base.doProcess().");
		// The return value and any exception come straight from the parent; the event handlers
		// above swallow such exceptions.
		return ((DSListener)base).doProcess((DSEventObj)event);
	}
  }

  // Loads a class by name, turning a missing class into NoClassDefFoundError.
  static Class class$(String className) {
     try {
        // Thrown as an Error so the static logger field can use this in its initializer without a
        // checked exception.
        return Class.forName(className);
     }
     catch (ClassNotFoundException CNFE) {
        throw new NoClassDefFoundError(CNFE.getMessage());
     }
  }
}
