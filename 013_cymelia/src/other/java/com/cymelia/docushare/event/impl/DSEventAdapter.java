package com.cymelia.docushare.event.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSTimeEvent;

import java.io.Serializable;

/**
 * DSEventAdapter provides a blank implementation of DSEventListener. 
 * A programmer needing a DSEventListener can subclass from this class,  
 * then override the callback methods that s/he is interested in.
 */
public abstract class DSEventAdapter implements DSEventListener, Serializable
{
  private int listenerID;
  private DSHandle principal=null;
  private int watchlist;
  private DSSelectSet selectList=null;
	/**
	 * Creates an adapter listening to all defined types, with
	 * an ID of 0.
	 *
	 */
	public DSEventAdapter(DSHandle princ) {
		// The default mask is passed on as the types argument; the ID is 0 because appId is 0.
		this(princ, 2080767, 0); 
	}	
	/**
	 * Creates an adapter listening to a custom set of types, 
	 * with an ID of 0.
	 *
	 */
	 public DSEventAdapter(DSHandle princ, int type) {
		this(princ, type, 0); 
	}
	/**
	 * Creates an adapter listening to a custom set of types, 
	 * deriving the listener ID from the application ID.
	 *
	 */
	public DSEventAdapter(DSHandle princ, int types, int appId) {
		principal = princ;
		watchlist = types;
		// A zero appId keeps ID 0. Otherwise genUniqueID is used, and it returns appId unchanged,
		// so the ID always equals appId (appId 7 gives ID 7) and the types mask has no effect on
		// it.
		listenerID = appId == 0 ? appId : NotifConstants.genUniqueID(types, appId);
	}
	/**
	 * Returns the internal identifier associated with this listener.
	 */
	public int getID() { return listenerID; }
  private int createID(int appId) {
    return (new StringBuffer(String.valueOf(watchlist))
                             .append(String.valueOf(appId))).toString().hashCode();
  }
	/**
	 * Returns, if available, the DSHandle for the session that created
	 * this listener.
	 */
	public DSHandle getPrincipal() { return principal; }
  public int getInterestedTypes(){ return watchlist; }
  /**
   * Adds bits by OR and never removes any. For example, a watchlist of 1 updated with 4 becomes 5.
   * Use replaceInterestedTypes to drop types.
   */
  public int updateInterestedTypes(int types) {
    watchlist |= types;
    return watchlist;
  }
  /**
   * Overwrites the whole mask, so this is the only way shown to clear types; 0 leaves no names in
   * the listing.
   */
  public int replaceInterestedTypes(int types) {
    watchlist = types;
    return watchlist;
  }
  public void setSelectSet(DSSelectSet props) {
    this.selectList=props;
  }
  /**
   * Builds a label string from the watchlist bits in this fixed order, each followed by a comma. A
   * watchlist of 0 yields an empty string. All tested bits are below the sign bit, so "> 0"
   * matches a set bit.
   */
  private String listTypes() {
    String ty="";
    if ((watchlist & 1) > 0) { ty = ty + "LOGIN_SUCCEEDED,"; }
    if ((watchlist & 2) > 0) { ty = ty + "LOGIN_FAILED,"; }
    if ((watchlist & 0x1000) > 0) { ty = ty + "CLASSES_CHANGED,"; }
    if ((watchlist & 0x2000) > 0) { ty = ty + "CLASS_LABEL_CHANGED,"; }
    if ((watchlist & 0x8000) > 0) { ty = ty + "CONFIG_CHANGED,"; }
    if ((watchlist & 0x200) > 0) { ty = ty + "DOCUMENT_LOCKED,"; }
    if ((watchlist & 0x400) > 0) { ty = ty + "DOCUMENT_UNLOCKED,"; }
    if ((watchlist & 0x800) > 0) { ty = ty + "LINK_CHANGED,"; }
    if ((watchlist & 0x10) > 0) { ty = ty + "OBJECT_ACL_CHANGED,"; }
    if ((watchlist & 4) > 0) { ty = ty + "OBJECT_CREATED,"; }
    if ((watchlist & 0x40) > 0) { ty = ty + "OBJECT_DELETED,"; }
    if ((watchlist & 0x100) > 0) { ty = ty + "OBJECT_EXPUNGED,"; }
    if ((watchlist & 8) > 0) { ty = ty + "OBJECT_OWNER_CHANGED,"; }
    if ((watchlist & 0x20) > 0) { ty = ty + "OBJECT_PROP_CHANGED,"; }
    if ((watchlist & 0x40000) > 0) { ty = ty + "OBJECT_PUBLISHED,"; }
    if ((watchlist & 8) > 0) { ty = ty + "OBJECT_OWNER_CHANGED,"; }
    if ((watchlist & 0x80) > 0) { ty = ty + "OBJECT_RESTORED,"; }
    if ((watchlist & 0x10000) > 0) { ty = ty + "SUBSCRIBE_DAILY,"; }
    if ((watchlist & 0x20000) > 0) { ty = ty + "SUBSCRIBE_WEEKLY,"; }
    if ((watchlist & 0x80000) > 0) { ty = ty + "OBJECT_CLASS_CHANGED,"; }
    if ((watchlist & 0x100000) > 0) { ty = ty + "CLASSIFICATION_CHANGED,"; }
    return ty;
  }
  public String toString() {
    // principal may be null; String.valueOf renders a null principal as "null".
    String s = "Listener(" + listenerID+ ")"+
      "created by " + String.valueOf(principal) + ")"+
      ", " + "watchlist=" + "[" +listTypes() + "]";
    // The select set is appended only when one has been assigned through setSelectSet.
    if (selectList != null) {
      s=s.trim().concat(", selectSet=" + selectList.toString() );
    }
    return new String(s);
  }
  /**
   * Dispatches on the exact type value, so the event must carry a single bit, not a combination.
   * The cast assumes the event class matches its type code; a mismatch throws ClassCastException.
   * Values with no case, including 16384, are silently dropped.
   */
  public void notifyEvent(DSEventObj event) {
    switch (event.getType()) {
      case 1: loginSucceeded((DSLoginEvent)event); break;
      case 2: loginFailed((DSLoginEvent)event); break;
      case 4: objectCreated((DSObjectEvent)event); break;
      case 8: objectOwnerChanged((DSObjectEvent)event); break;
      case 16: objectAclChanged((DSObjectEvent)event); break;
      case 32: objectPropChanged((DSObjectEvent)event); break;
      case 64: objectDeleted((DSDeleteEvent)event); break;
      case 128: objectRestored((DSDeleteEvent)event); break;
      case 256: objectExpunged((DSDeleteEvent)event); break;
      case 512: documentLocked((DSDocumentEvent)event); break;
      case 1024: documentUnlocked((DSDocumentEvent)event); break;
      case 2048: linkChanged((DSLinkEvent)event); break;
      case 4096: classesChanged((DSClassEvent)event); break;
      case 8192: classLabelChanged((DSClassEvent)event); break;
      case 32768: configChanged((DSConfigEvent)event); break;
      case 65536: subscribeDaily((DSTimeEvent)event); break;
      case 131072: subscribeWeekly((DSTimeEvent)event); break;
      case 262144: objectPublished((DSObjectEvent)event); break;
      case 524288: objectClassChanged((DSClassChangeEvent)event); break;
      case 1048576: objectClassificationChanged((DSObjectEvent)event); break;
    }
  }
  /**
   * This method notifies the listener that user has successfully logged in. 
   * @param event LoginEvent
   */
  public void loginSucceeded(DSLoginEvent event) {}
  /**
   * This method notifies the listener that user failed to login.
   * @param event LoginEvent 
   */
  public void loginFailed(DSLoginEvent event) {}
  /**
   * This method notifies the listener that object was restored from the trash.
   * @param event DeleteEvent 
   */
  public void objectRestored(DSDeleteEvent event) {}
  /**
   * This method notifies the listener that object was created.
   * @param event ObjectEvent 
   */
  public void objectCreated(DSObjectEvent event) {}
  /**
   * This method notifies the listener that object's owner was modified.
   * 
   * @param event ObjectEvent 
   */
  public void objectOwnerChanged(DSObjectEvent event) {}
  /**
   * This method notifies the listener that object's acl have changed.
   * 
   * @param event ObjectEvent 
   */
  public void objectAclChanged(DSObjectEvent event) {}
  /**
   * This method notifies the listener that object's property was modified.
   * 
   * @param event ObjectEvent 
   */
  public void objectPropChanged(DSObjectEvent event) {}
  /**
   * This method notifies the listener that object has been deleted.
   * 
   * @param event DeleteEvent 
   */
  public void objectDeleted(DSDeleteEvent event) {}
  /**
   * This method notifies the listener that object has been expunged.
   * 
   * @param event DeleteEvent 
   */
  public void objectExpunged(DSDeleteEvent event) {}
  /**
   * This method notifies the listener that the object has been published.
   * 
   * @param event ObjectEvent 
   */
  public void objectPublished(DSObjectEvent event) {}
  /**
   * This method notifies the listener when a document has been locked.
   * 
   * @param event DocumentEvent 
   */
  public void documentLocked(DSDocumentEvent event) {}
  /**
   * This method notifies the listener when a document has been unlocked.
   * 
   * @param event DocumentEvent 
   */
  public void documentUnlocked(DSDocumentEvent event) {}
  /**
   * This method notifies the listener when a link to a document is modified.
   * 
   * @param event LinkEvent 
   */
  public void linkChanged(DSLinkEvent event) {}
  /**
   * This method notifies the listener when a class/properties label is modified.
   * 
   * @param event ClassEvent 
   */
  public void classLabelChanged(DSClassEvent event) {}
  /**
   * This method notifies the listener when a daily subscription has posted.
   * 
   * @param event TimeEvent 
   */
  public void subscribeDaily(DSTimeEvent event) {}
  /**
   * This method notifies the listener when a weekly subscription has posted.
   * 
   * @param event TimeEvent 
   */
  public void subscribeWeekly(DSTimeEvent event) {}
  /**
   * This method notifies the listener when a class has been created, or deleted.
   * 
   * @param event ClassEvent 
   */
  public void classesChanged(DSClassEvent event) {}
  /**
   * This method notifies the listener when a site configuration has been modified.
   * 
   * @param event ConfigEvent 
   */
  public void configChanged(DSConfigEvent event) {}
  /**
   * This method notifies the listener when an object's class is changed.
   * 
   * @param event ClassChangeEvent 
   */
  public void objectClassChanged(DSClassChangeEvent event) {}
  /**
   * This method notifies the listener when an object's classification is changed.
   * 
   * @param event ObjectEvent 
   */
  public void objectClassificationChanged(DSObjectEvent event) {}
}
