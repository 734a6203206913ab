/*
 * Adapts every event callback it overrides into a single doProcess call, which either forwards the
 * event to a parent listener passed at construction or, when none was given, just returns true.
 * Exceptions from doProcess are caught inside each callback, so they never reach whoever fired the
 * event. Alongside, the listener carries a mutable property map that callers read and write
 * through set, get, addProps and getPropsList. Constructors that take an appId seed that map with
 * the id under APPLICATION_ID.
 */
package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSHandle;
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
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSTimeEvent;
import com.cymelia.docushare.event.impl.DSEventAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/*
 * This class is the listener of the Notification Service.
 * It has a set of listener's property which indicates
 * the application who creates the listener and other applications,
 * which could register the same instance via Notificaion API,
 * may add more properties into the listener if they need.
 */
public class NotifServiceListener
  extends DSEventAdapter
  implements DSListener, Serializable
{
  // the real child listener
  protected transient DSListener base = this;
  
  /**
   * Property map shared by set, get, addProps and getPropsList; keys and values may be any
   * objects, and a later put for an existing key replaces the value.
   */
  private Map propsList = new HashMap();
  
  // prop names
  public final String LISTENER_PROXY = "listener_proxy";
  /**
   * Key under which the appId constructors store the id as an Integer; the constructor without
   * appId leaves it unset, so get(APPLICATION_ID) then returns null.
   */
  public final String APPLICATION_ID = "appId";
  public final String TYPES = "types";

  
  /**
   * Passes null as the third superclass argument and stores no APPLICATION_ID entry. A null parent
   * leaves base null, so later forwarding throws NullPointerException, which the callbacks catch.
   */
  public NotifServiceListener(DSHandle principal,
                              int types,
                              DSListener parent)
  {
    super(principal, types, null);
    // Record the parent so we can send back all real
    // event calls to the parent.
    this.base = parent;
  }

  // for subclass
  public NotifServiceListener(DSHandle principal,
                              int types,
                              int appId,
                              DSListener parent)
  {
    super(principal, types, appId);
    // register appId into listenerProps
    propsList.put(APPLICATION_ID, new Integer(appId));
    // Replaces the default of this with the parent, switching doProcess from returning true to
    // forwarding.
    this.base = parent;
  }


  /**
   * Without a parent, base stays this, so every callback ends in doProcess returning true and
   * nothing else happens unless a subclass overrides doProcess.
   */
  public NotifServiceListener(DSHandle principal,
                              int types,
                              int appId)
  {
    super(principal, types, appId);
    // register appId into listenerProps
    propsList.put(APPLICATION_ID, new Integer(appId));
  }

  // write into the listenerProps.
  // add the k/v, if the k exist then 
  // overwrite it
  public void set(Object k, Object v)
  {
    propsList.put(k, v);
  }
  
  // read the v for a given key
  public Object get(Object k)
  {
    return propsList.get(k);
  }

  // write into the listenerProps.
  // add the k/v, if the k exist then 
  // overwrite it
  public String addProps(String key, String selList)
  {
    // Recreates the map if it is null so the put below cannot fail.
    if(propsList == null)
    {
      propsList = new HashMap();
    }
    // Returns the previous value for the key, or null if there was none; a previous non-String
    // value stored through set makes this cast throw ClassCastException.
    return (String) propsList.put(key, selList);
    
  }
  
  // get the listenerProps
  public Map getPropsList()
  {
    // Returns the live map, not a copy, so changes made through it are seen by get and set.
    return propsList;
  }
  
  /*
   * Implemented methods from DSListener & DSEventAdapter
   */

  public void loginSucceeded (DSLoginEvent event)
  {
    // Every callback follows this pattern: hand the event to doProcess and catch any exception,
    // calling only fillInStackTrace on it, so nothing is rethrown to the event source.
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void loginFailed (DSLoginEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectRestored (DSDeleteEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectCreated (DSObjectEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectOwnerChanged (DSObjectEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectAclChanged (DSObjectEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectPropChanged (DSObjectEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectDeleted (DSDeleteEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectExpunged (DSDeleteEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void documentLocked (DSDocumentEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void documentUnlocked (DSDocumentEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void linkChanged (DSLinkEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void classLabelChanged (DSClassEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  /**
   * Daily and weekly timer events reach doProcess the same way as object events; this class's
   * doProcess does not tell them apart, only the parent can by inspecting the event.
   */
  public void subscribeDaily(DSTimeEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void subscribeWeekly(DSTimeEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }  
  
  public void classesChanged (DSClassEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }
  
  public void configChanged (DSConfigEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }
  
  public void objectClassChanged(DSClassChangeEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void objectClassificationChanged(DSObjectEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }
  
  public void ferderationMemberAdded(DSFederationMemberEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void ferderationMemberDropped(DSFederationMemberEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void userMappingAdded(DSFederationUserEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void userMappingDropped(DSFederationUserEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }

  public void customActProc (DSCustomEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  } 
  
  public void changeUserProc (DSChangeUserEvent event)
  {
    try
    {
      doProcess(event);
    }
    catch (Exception e)
    {
      e.fillInStackTrace();
    }
  }



  /*
   * Other Methods
   */
  public boolean doProcess (DSEventObj event)
    throws Exception
  {
    // Returns true when base is still this, meaning no parent was given; otherwise returns
    // whatever the parent's doProcess returns, letting its exceptions propagate to the calling
    // callback. A subclass that overrides this also changes what every callback above does, since
    // each calls it virtually.
    if ( base == this )
    {
      return true;
    }
    else
    {
      return base.doProcess(event);
    }
  }
}
