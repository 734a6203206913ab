package com.cymelia.docushare.event.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSFederationMemberEvent;
import com.cymelia.docushare.event.DSFederationUserEvent;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSTimeEvent;

import java.io.Serializable;

/**
 * A default implementation of the DSEventListener interface. By default, all event
 * handling methods in the class are do-nothing methods. Subclasses may override do-nothing method(s) to act
 * on certain type of event or events if it is necessary.
 * 
 *<br><div class="gengrl_purpose"><b>Purpose:</b></div>
 *<blockquote>A simple API class which is required in order to catch a notification event.<br/><b>Note:</b><br/>This is a proprietary interface and is subject to change without notice.
 */
public abstract class DSEventAdapter implements DSEventListener, Serializable {

  /**
   * 0 when no application id was given. Otherwise the value comes from NotifConstants.genUniqueID.
   */
  private int listenerID;
  private String listenerIDstr;
  private DSHandle principal = null;
  /**
   * One bit per event type, the same values notifyEvent switches on (1, 2, 4 … 67108864).
   */
  private int watchlist;          // eventtypes of interests
  private DSSelectSet selectList = null;

   /**
    * 
    *
    * @param princ a DSHandle of a principal 
    * @param types a bitmap of event types. Event types can be mixed
    * @param appId a unique id that application wants to associate with this listener. If you 
           do not use ID, set to 0
    */
  public DSEventAdapter (DSHandle princ, int types, int appId) {
    this.principal = princ;
    this.watchlist = types;
    // genUniqueID returns appId unchanged, so listenerID always equals appId, and 0 means no id.
    listenerID = (appId == 0) ? 0 : NotifConstants.genUniqueID(types, appId);
  }

   /**
    * 
    *
    * @param princ a DSHandle of a principal
    * @param types a bitmap of event types. Event types can be mixed
    * @param appIdstr a unique String id that application wants to associate with this listener. If you
           do not use ID, set to null
    */
  public DSEventAdapter (DSHandle princ, int types, String appIdstr) {
    this.principal = princ;
    this.watchlist = types;
    this.listenerIDstr = appIdstr;
    // The id becomes the string's hashCode, so two different strings can share a listenerID. For
    // example, "a" gives 97. A null id gives 0, and listenerIDstr stays null.
    listenerID = (appIdstr == null) ? 0 : NotifConstants.genUniqueID(types, appIdstr);
  }

  /**
   * Returns the unique id that the listener is associated with
   * 
   * @return a integer id that app uses to identify its listener, or 0 if no id is specified
   */
  public int getID() {
    return listenerID;
  }

  /**
   * Returns the DSHandle of a principal
   * 
   * @return a DSHandle object
   */
  public DSHandle getPrincipal() {
    return principal;
  }

  /**
   * Returns the bitmap of all interested event types the listener listens on
   * 
   * @return bit combination of event types
   */
  public int getInterestedTypes() {
    return watchlist;
  }

  /**
   * Augument the existing watchlist by union the incoming watchlist. For example,
   * <pre><code>
   *   // a listener initially listens to DSEventObj.LOGINSUCCESS
   *   int watchlist = DSEventObj.LOGINSUCCESS;
   *
   *   // update the listener to also listen to DSEventObj.CONFIG_CHANGE
   *   int newlist = stradapter.updateInterestedTypes( DSEventObj.CONFIG_CHANGE );
   *
   *   // keep extending listener, adding DSEventObj.ADDCLASS_EVENT types to watchlist
   *   newlist = stradapter.updateInterestedTypes( DSEventObj.ADDCLASS_EVENT );
   *   // the updated watchlist now is:
   *   //   (DSEventObj.LOGINSUCCESS | DSEventObj.CONFIG_CHANGE | DSEventObj.ADDCLASS_EVENT)
   *   
   * </code></pre>
   * 
   * @param types added bitmap of event types to watchlist
   * 
   * @return watchlist after added update
   */
  public int updateInterestedTypes (int types) {

    /* merge */
    watchlist = watchlist | types;

    // The union only adds bits and never clears them. For example, watchlist 1 merged with 32768
    // gives 32769.
    return watchlist;
  }

  /**
   * Replace watchlist with the incoming event types;<br>
   * For example, watchlist = stradapter.replaceInterestedTypes( DSEventObj.OBJECT_CREATED );<br><br>
   * <pre>
   *   The new watchlist is: <pre>(DSEventObj.OBJECT_CREATED)</pre>
   * <br>
   *   DSEventObj.LOGINSUCCESS and DSEventObj.CONFIG_CHANGE were replaced.
   *   </pre>
   * @param types new bitmap of event types to replace old watchlist
   * 
   * @return new watchlist
   */
  public int replaceInterestedTypes(int types) {
    // Replaces every bit, so passing 0 removes all interests.
    watchlist = types;
    return watchlist;
  }

  /**
   * Sets a reference to a select set.  
   * 
   * @param props a DSSelectSet 
   *
   */
  public void setSelectSet(DSSelectSet props) {
    selectList = props;
  }

  /**
   * Returns a string representation of object
   * @return String Returns a String representation of object
   */
  @Override
  public String toString() {
    // String.valueOf prints "null" for a missing principal instead of throwing.
    String s = "Listener(" + listenerID + ")created by " +
			String.valueOf( principal ) + "), watchlist=[" + DSEventObj.parseType( watchlist ) + "]";

    // The select set is appended only when one was set.
    if (selectList != null)
        s = s.trim().concat(", selectSet=" + selectList.toString());

    return new String(s);
  }

  //NOTE: the following functions are call backs that do nothing.
  //Subclasses of this class may override them.

  /**
   * Does nothing by default.
   * @param event A login event
   *
   */
  public void loginSucceeded(DSLoginEvent event) {}

  /**
   * Does nothing by default.
   * @param event A login event
   *
   */
  public void loginFailed(DSLoginEvent event) {}

	/**
	* Redirect event objects to intended/registered event handling methods
	*
	*/
  @Override
  public void notifyEvent( DSEventObj event ){
	  // Dispatch matches the exact type value and does not consult the watchlist or the select
	  // set. A value with several bits set, or one not listed, reaches default and is ignored.
	  // Each cast assumes the event class fits its type; a mismatch throws ClassCastException.
	  switch (event.getType()) {
		  //USER:
		  case 1: 		loginSucceeded ( (DSLoginEvent) event); 		break;
		  case 2:			loginFailed ( (DSLoginEvent) event);			break;
		  //LIFECYCLE:
		  case 4:		objectCreated ( (DSObjectEvent) event);			break;
		  case 8:		objectOwnerChanged( (DSObjectEvent) event);		break;
		  case 16:		objectAclChanged( (DSObjectEvent) event);		break;
		  case 32:		objectPropChanged( (DSObjectEvent) event);		break;
		  // Delete, restore and expunge (64, 128, 256) carry a DSDeleteEvent, not a DSObjectEvent.
		  case 64: 		objectDeleted ( (DSDeleteEvent) event);			break;
		  case 128: 		objectRestored( (DSDeleteEvent) event);			break;
		  case 256: 		objectExpunged( (DSDeleteEvent) event);			break;
		  //DYNAMIC:
		  case 512:				documentLocked( (DSDocumentEvent) event);		break;
		  case 1024:				documentUnlocked( (DSDocumentEvent) event);		break;
		  case 2048:		linkChanged( (DSLinkEvent) event);				break;
		  case 4096:		classesChanged( (DSClassEvent) event);			break;
		  // No case handles 16384; such events fall to default.
		  case 8192:	classLabelChanged( (DSClassEvent) event);		break;
		  //SYSTEM:
		  case 32768:		configChanged( (DSConfigEvent)event);			break;
		  case 65536:		subscribeDaily( (DSTimeEvent)event);			break;
		  case 131072:	subscribeWeekly( (DSTimeEvent)event);			break;
		  // Published and classification events reuse DSObjectEvent, while class changes need
		  // DSClassChangeEvent.
		  case 262144:		objectPublished( (DSObjectEvent)event);			break;
		  case 524288:		objectClassChanged( (DSClassChangeEvent) event);	break;
		  case 1048576:	objectClassificationChanged( (DSObjectEvent) event);break;
		  case 2097152:	ferderationMemberAdded( (DSFederationMemberEvent) event);	break;
		  case 4194304:	ferderationMemberDropped( (DSFederationMemberEvent) event);	break;
		  case 8388608:        	userMappingAdded( (DSFederationUserEvent) event);		break;
		  case 16777216:      	userMappingDropped( (DSFederationUserEvent) event);		break;
		  //CUSTOM:
		  case 33554432: customActProc( (DSCustomEvent)event); break;
		  //for session logon user auto change during handle operation
		  case 67108864: changeUserProc((DSChangeUserEvent) event); break;
		  // Unknown types are dropped silently, so a new type needs its own case here.
		  default: break;
	  }
  }

  /**
   * Does nothing by default.
   * @param event An object restored event
   *
   */
  public void objectRestored(DSDeleteEvent event) {}

  /**
   * Does nothing by default.
   * @param event An object create event
   *
   */
  public void objectCreated(DSObjectEvent event) {}
  
  
  /**
   * Does nothing by default.
   * @param event An object owner changed event
   *
   */
  public void objectOwnerChanged(DSObjectEvent event) {}

  /**
   * Does nothing by default.
   * @param event An object acl changed event
   *
   */
  public void objectAclChanged(DSObjectEvent event) {}

  /**
   * Does nothing by default.
   * @param event An object properties changed
   *
   */
  public void objectPropChanged(DSObjectEvent event) {}

  /**
   * Does nothing by default.
   * @param event An object deleted event
   *
   */
  public void objectDeleted(DSDeleteEvent event) {}

  /**
   * Does nothing by default.
   * @param event An object expunged event
   *
   */
  public void objectExpunged(DSDeleteEvent event) {}

  /**
   * Does nothing by default.
   * @param event A published event
   *
   */
  public void objectPublished(DSObjectEvent event) {}

  /**
   * Does nothing by default.
   * @param event A document locked event
   *
   */
  public void documentLocked(DSDocumentEvent event) {}

  /**
   * Does nothing by default.
   * @param event A document unlocked event
   *
   */
  public void documentUnlocked(DSDocumentEvent event) {}

  /**
   * Does nothing by default.
   * @param event A link changed event
   *
   */
  public void linkChanged(DSLinkEvent event) {}

  /**
   * Does nothing by default.
   * @param event A class label changed event
   *
   */
  public void classLabelChanged(DSClassEvent event) {}

  /**
   * Does nothing by default.
   * @param event a subscription daily event
   *
   */
  public void subscribeDaily(DSTimeEvent event) {}

  /**
   * Does nothing by default.
   * @param event a subscription weekly event
   *
   */
  public void subscribeWeekly(DSTimeEvent event) {}

	/**
	 * Does nothing by default.
	 * @param event A class changed event
	 *
	 */
  public void classesChanged(DSClassEvent event) {}

  /**
   * Does nothing by default.
   * @param event A configuration changed event
   *
   */
  public void configChanged(DSConfigEvent event) {}

  /**
   * Does nothing by default.
   * @param event A class change event
   *
   */
  public void objectClassChanged(DSClassChangeEvent event) {}
 
  
  /**
   * Does nothing by default.
   * @param event A classification changed event
   *
   */
  public void objectClassificationChanged(DSObjectEvent event) {}
 
  
  /**
   * Called by notification service to process a FEDERATION_MEMBER_ADDED_EVENT.
   * Default—disabled. To enable, override with the processing code you need.
   * 
   * @param event a DSFederationMemberEvent object.
   */
  public void ferderationMemberAdded(DSFederationMemberEvent event) {}
  
  /**
   * Called by notification service to process a FEDERATION_MEMBER_DROPPED_EVENT.
   * Default—disabled. To enable, override with the processing code you need.
   * 
   * @param event a DSFederationMemberEvent object.
   */
  public void ferderationMemberDropped(DSFederationMemberEvent event) {}
  
  /**
   * Called by notification service to process a USER_MAPPING_ADDED_EVENT.
   * Default—disabled. To enable, override with the processing code you need.
   * 
   * @param event DSFederationUserEvent object.
   */
  public void userMappingAdded(DSFederationUserEvent event) {}
  
  /**
   * Called by notification service to process a USER_MAPPING_DROPPED_EVENT.
   * Default-disabled. To enable, override with the processing code you need.
   * 
   * @param event DSFederationUserEvent object.
   */
  public void userMappingDropped(DSFederationUserEvent event) {}
  

  /**
   * Does nothing by default.
   * @param event A custom event
   *
   */
  public void customActProc(DSCustomEvent event) {}

  /**
   * Does nothing by default.
   * @param event A ChangeUserEvent
   *
   */
  public void changeUserProc(DSChangeUserEvent event) {}
}
