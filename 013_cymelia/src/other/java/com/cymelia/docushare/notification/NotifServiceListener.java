/*
 * Receives notification-service events through the DSEventAdapter callbacks and passes each one to
 * doProcess. doProcess hands the event to a parent DSListener when one was supplied, and otherwise
 * just reports true. A map of properties travels with the listener: the constructors put the
 * application ID in it, and callers add or read other entries by key. Every callback swallows
 * whatever doProcess throws, so a failure in the parent never reaches the event source.
 */
package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSTimeEvent;
import com.cymelia.docushare.event.impl.DSEventAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * NotifServiceListener is a property bag of events desired by the Notification Service.
 * Each received event is forwarded to the parent listener, if one was given.
 *
 * @see DSEvent
 * @see DSEventListener 
 */
public class NotifServiceListener extends DSEventAdapter implements DSListener, Serializable {

		/**
		 * Starts as this listener, meaning no parent; only the four-argument constructor replaces
		 * it. As a transient field of a Serializable class it is not restored on deserialization
		 * and reads null afterwards.
		 */
		protected transient DSListener base = (DSListener)this;
	
	    /**
	     * Keys may be any object; the string constants below serve as keys, and APPLICATION_ID
	     * maps to an Integer.
	     */
	    private Map propsList = new HashMap();
		public final String LISTENER_PROXY  = "listener_proxy";
		public final String APPLICATION_ID  = "appId";
		public final String TYPES           = "types";

	/**
	 * The application ID defaults to 0.
	 */
	public NotifServiceListener (DSHandle handle, int types, DSListener parent) {
		this(handle, types, 0, parent);
	}	
			
	/**
	 * A null parent sets base to null, so doProcess then throws NullPointerException, which each
	 * callback catches.
	 */
	public NotifServiceListener (DSHandle handle, int types, int appId, DSListener parent) {
		super(handle, types, appId);
		propsList.put(this.APPLICATION_ID, new Integer(appId));
		base = parent;
	}			
			
	/**
	 * Without a parent, base stays this, so doProcess returns true without forwarding.
	 */
	public NotifServiceListener (DSHandle handle, int types) {
		this(handle, types, 0);
	}	

	public NotifServiceListener (DSHandle handle, int types, int appId) {
		super(handle, types, appId);
		propsList.put(this.APPLICATION_ID, new Integer(appId));
	}	
	
	/* Get / Set added for usability */
	public void set(Object k, Object v) {
		propsList.put(k, v);
	}

	public Object get(Object k) {
		return propsList.get(k);
	}

	/**
	 * Returns the previous value cast to String; if the key held a non-String, such as the Integer
	 * under appId, the cast throws ClassCastException.
	 */
	public String addProps( String key, String selList ) {
		if ( propsList == null ) {
			propsList = new HashMap();
		}
		return (String)propsList.put( key, selList );
	}

	/**
	 * Returns the live map, so changes made through it alter this listener's properties.
	 */
	public Map getPropsList() {
		return propsList;
	}

	
	//*** Event listener implementations; each forwards the event to doProcess 	
	
	public void loginSucceeded ( DSLoginEvent evt ) {
		// fillInStackTrace only resets the trace of the caught exception; the exception is neither
		// logged nor rethrown, so handling of this event ends here.
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	public void loginFailed ( DSLoginEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	public void objectRestored ( DSDeleteEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	public void objectCreated ( DSObjectEvent evt )
	{
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void objectOwnerChanged ( DSObjectEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void objectAclChanged ( DSObjectEvent evt )
	{
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void objectPropChanged ( DSObjectEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void objectDeleted ( DSDeleteEvent evt )
	{
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void objectExpunged ( DSDeleteEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void documentLocked ( DSDocumentEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void documentUnlocked ( DSDocumentEvent evt )
	{
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void linkChanged ( DSLinkEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}
	
	
	public void classLabelChanged ( DSClassEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}


	/**
	 * Timed subscription events follow the same path as object events.
	 */
	public void subscribeDaily ( DSTimeEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
		}
		
	
	public void subscribeWeekly ( DSTimeEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
		}
		
	
	public void classesChanged ( DSClassEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}

	//--------------------------------------------------------------------
	/**
	 * @see com.cymelia.docushare.event.impl.DSEventAdapter#configChanged(DSConfigEvent)
	 */
	public void configChanged( DSConfigEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
	}

	/**
	 * @see com.cymelia.docushare.event.impl.DSEventAdapter#objectClassChanged(DSClassChangeEvent)
	 */
	public void objectClassChanged( DSClassChangeEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
    }

	/**
	 * @see com.cymelia.docushare.event.impl.DSEventAdapter#objectClassificationChanged(DSObjectEvent)
	 */
	public void objectClassificationChanged( DSObjectEvent evt ) {
		try { doProcess( evt ); } catch ( Exception e ) { e.fillInStackTrace(); }
    }

	/**
	 * Unlike the callbacks, this lets exceptions through, so a direct caller sees the parent's
	 * result and any exception it throws.
	 */
	public boolean doProcess(DSEventObj aobj) throws Exception { 
				// An identity check: true here means no parent was attached.
				if ( base == this ) return true; 
				return base.doProcess( aobj ); 
			}

} // class NotifServiceListener
