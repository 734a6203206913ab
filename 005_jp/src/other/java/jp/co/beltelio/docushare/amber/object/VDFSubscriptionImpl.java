/*
 * Wraps a DocuShare subscription as a VDF object for page templates. The publisher and recipients
 * are fetched lazily and kept in fields, or are filled in beforehand through setCachedPublisher
 * and addCachedRecipient when the caller already has them. Once a recipient list exists,
 * recipients() and num_recipients() answer from it without asking the server. The other methods
 * look up labels for workflows, event types and properties, choose content-rule icons, and parse
 * two XML-valued properties for get.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.routing.DSRouting;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.LinkDataSet;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.JDOMException;

public class VDFSubscriptionImpl extends VDFRestfulObjectImpl implements VDFSubscription {

  /**
   * When workflow_name equals CONTENT_RULE_PROP_VALUE, icon() and large_icon() treat the
   * subscription as a content rule, and the rulesEnabled property picks one of the two icon names.
   */
  public static final String WORKFLOW_NAME_PROP = "workflow_name";
  public static final String CONTENT_RULE_PROP_VALUE = "_DSPropertyDefinedWorkflow";
  public static final String CONTENT_RULE_ENABLED_PROP = "rulesEnabled";
  public static final String CONTENT_RULE_ICON_NAME = "ContentRule";
  public static final String CONTENT_RULE_DISABLED_ICON_NAME = "ContentRuleDisabled";

  /**
   * A cached version of the resolved VDFObject for the publisher. Accessors
   * will use this value.
   */
  private VDFObject cachedPublisher = null;

  /**
   * a cached version of the ArrayList of recipients that represent the
   * audience of this object.
   */
  private VDFArrayList cachedRecipientList = null;

  public VDFSubscriptionImpl(DSSubscription dssub, VDFSession session) throws DSWebException {
    super(dssub, session);
  }

  /**
   * Raw publisher set by publisher(); cachedPublisher holds its VDF wrapper, and
   * setCachedPublisher sets only the wrapper.
   */
  private DSObject publisher = null;

  /**
   * Accessor for the capability of the current user to view the publisher of
   * this subscription. This is a convenince Accessor that allows the caller to
   * be certain that the subscription can be queried as to it's publisher The
   * result of this method is not guaranteed to be accurate between calls.
   */
  public boolean canViewPublisher() throws DSWebException, DSException {
    // Goes through publisher(), so a failure while fetching the publisher shows up here as false,
    // not as an exception.
    if (publisher() == null) {
      return false;
    }
    return true;
  }

  /**
   * Accessor
   */
  public VDFObject publisher() throws DSWebException, DSException {
    if (cachedPublisher != null) {
      return cachedPublisher;
    }
    // Any exception is swallowed and cachedPublisher stays null, so the next call tries the server
    // again, because only a non-null value returns early.
    try {
      publisher = ((DSSubscription) dsobject).getPublisher(null);
      cachedPublisher = session.getVDFObject(publisher);
    } catch (Exception ignored) {
    }
    return cachedPublisher;
  }

  /**
   * alternative to recipients().size(); will save query
   */
  public int num_recipients() throws DSException {
    // without a cached list, ask the server for the count
    if (cachedRecipientList != null) {
      return cachedRecipientList.size();
    }

    int count = ((DSSubscription) dsobject).getRecipientCount();
    return count;

  }

  /**
   * Returns the audience of this subscription.
   */
  public VDFArrayList recipients() throws DSWebException, DSException {
    if (cachedRecipientList != null) {
      return cachedRecipientList;
    }

    DSObjectIterator iterator = ((DSSubscription) dsobject).getRecipients(null);
    // The list is kept, so later recipients() and num_recipients() calls reuse it; nothing in this
    // class clears it.
    cachedRecipientList = createList(iterator);
    return cachedRecipientList;
  }

  /**
   * Accessor
   */
  public VDFArrayList modified_recipients() throws DSWebException, DSException {
    return getModifiedLinkNodes("subscriber");
  }

  /**
   * Accessor
   */
  public VDFArrayList possible_recipients(Map argmap) throws DSWebException, DSException {
    // Offset and size fall back to 0 and 100000 when argmap does not supply them.
    int offset = getIntegerArgument("offset", argmap, 0);
    int size = getIntegerArgument("size", argmap, 100000);
    LinkDataSet dataset = getLinkDataSet("subscriber");
    return createPossiblesList(dataset, offset, size);
  }

  /**
   * Counts the same subscriber link data set that possible_recipients pages through.
   */
  public int num_possible_recipients() throws DSWebException, DSException {
    LinkDataSet dataset = getLinkDataSet("subscriber");
    return dataset.getSizeOfPossibles();
  }

  /**
   * Accessor
   */
  public String recipient_search_string() throws DSWebException, DSException {
    return getSearchString("subscriber");
  }

  /**
   * Subscriptions do not have size
   */
  public boolean has_size() {
    return false;
  }

  /**
   * Accessor
   */

  public String get_url() throws DSException {

    // A remote handle gets its URL from make_remote_url; a DSException there is logged and yields
    // an empty string instead of being thrown.
    try {
      if (handleIsRemote()) {
        return make_remote_url();
      }
    } catch (DSException dse) {
      mLogger.error("VDFSubscriptionImpl.get_url got this error dealing with a remote handle: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
      return "";
    }

    // A local subscription links to the command base followed by "Services/" and its handle.
    String handle = dsobject.getHandle().toString();
    return (session.getCommandBase(dsobject) + "Services/" + handle);
  }

  public String get_notification_action() throws DSWebException, DSException {
    return (((DSSubscription) dsobject).getNotificationAction());
  }

  /**
   * Many subscriptions don't come with the publisher and recipients. This is a
   * way to pre set the publisher after the object has been instantiated
   * 
   */
  public void setCachedPublisher(DSObject pub) throws DSWebException, DSException {
    // Replaces any publisher fetched earlier; the raw publisher field is left as it was.
    cachedPublisher = session.getVDFObject(pub);
  }

  /**
   * Many subscriptions don't come with the publisher and recipients. This is a
   * way to pre set the recipient after the object has been instantiated
   */
  public void addCachedRecipient(DSObject recip) throws DSWebException, DSException {
    // Once this creates a list, recipients() returns only the entries added here and does not ask
    // the server.
    if (cachedRecipientList == null) {
      cachedRecipientList = new VDFArrayList();
    }
    cachedRecipientList.add(session.getVDFObject(recip));
  }

  public long size() {
    return 1;
  }

  public int num_parents() throws DSException {
    /** Subscriptions have no parents. */
    return 0;
  }

  public String icon() throws DSWebException, DSException {
    String wn = (String) getDSObject().get(WORKFLOW_NAME_PROP);
    String icon = null;

    // A true rulesEnabled selects the ContentRule icon; false or absent selects
    // ContentRuleDisabled.
    if (wn != null && wn.equals(CONTENT_RULE_PROP_VALUE)) {
      Boolean disabled = (Boolean) getDSObject().get(CONTENT_RULE_ENABLED_PROP);
      if (disabled != null && disabled.booleanValue()) {
        icon = config.getClassIconPath(CONTENT_RULE_ICON_NAME);
      } else {
        icon = config.getClassIconPath(CONTENT_RULE_DISABLED_ICON_NAME);
      }
    }

    // Falls back to the inherited icon when this is not a content rule or the config has no path
    // for the chosen name.
    if (icon == null || icon.trim().length() == 0) {
      icon = super.icon();
    }

    return icon;
  }

  public String large_icon() throws DSWebException, DSException {
    String wn = (String) getDSObject().get(WORKFLOW_NAME_PROP);
    String icon = null;

    // Same choice as icon(), but using the large icon paths.
    if (wn != null && wn.equals(CONTENT_RULE_PROP_VALUE)) {
      Boolean disabled = (Boolean) getDSObject().get(CONTENT_RULE_ENABLED_PROP);
      if (disabled != null && disabled.booleanValue()) {
        icon = config.getLargeClassIconPath(CONTENT_RULE_ICON_NAME);
      } else {
        icon = config.getLargeClassIconPath(CONTENT_RULE_DISABLED_ICON_NAME);
      }
    }

    if (icon == null || icon.trim().length() == 0) {
      icon = super.large_icon();
    }

    return icon;
  }

  public String getRoutingJobName(Map argmap) throws VDFInvalidArgumentException, DSWebSystemException, DSException {

    try {
      String workflowID = (String) argmap.get("workflowID");
      if (workflowID == null) {
        throw new VDFInvalidArgumentException("workflowID", null);
      }

      DSRouting dsRouting = new DSRouting();
      // The rows of the result are read side by side: templates[0] holds names and templates[2]
      // holds workflow ids at matching indexes, and the loop length comes from templates[0].
      String[][] templates = dsRouting.getWorkFlowTemplateNamesWithOwners(session.getDSSession().getLoginPrincipalHandle().toString());

      for (int i = 0; i < templates[0].length; i++) {
        if (workflowID.equals(templates[2][i])) {
          // The matched name is trimmed and passed through xss_safe_value; if that leaves it
          // empty, the workflow id is returned instead, as it is when no template matches.
          String templateName = AmberUtility.xss_safe_value(templates[0][i].trim());
          templateName = (templateName.length() == 0) ? workflowID : templateName;
          return templateName;
        }
      }
      return workflowID;
    } catch (RemoteException re) {
      // A RemoteException from the routing call is wrapped as DSWebSystemException.
      throw new DSWebSystemException(re);
    }
  }

  /**
   * Map from property name to full name for one class; it is rebuilt whenever getLabelFullName is
   * called with a different class.
   */
  private HashMap propertyMap = null;
  private String propertiesForClass = null;

  public String getLabelFullName(Map argmap) throws VDFInvalidArgumentException, DSException {
    String property = (String) argmap.get("property");
    if (property == null) {
      throw new VDFInvalidArgumentException("property", null);
    }

    String className = (String) argmap.get("class");
    if (className == null) {
      throw new VDFInvalidArgumentException("class", null);
    }

    // "owner" in any letter case returns "link.source." plus the property as given, e.g. "Owner"
    // gives "link.source.Owner", without loading the class's properties.
    if ("owner".equalsIgnoreCase(property))
      return "link.source." + property;

    String fullName;
    if (propertyMap != null && className.equals(propertiesForClass)) {
      fullName = (String) propertyMap.get(property);
    } else {
      propertyMap = new HashMap();
      propertiesForClass = className;

      DSPropDesc[] propDesc;
      propDesc = session.getDSSession().getDSClass(className).getPropDescs();

      for (int j = 0; j < propDesc.length; j++) {
        propertyMap.put(propDesc[j].getName(), propDesc[j].getFullName());
      }

      // Null when the class has no property of that name.
      fullName = (String) propertyMap.get(property);
    }
    return fullName;
  }

  public String getEventApplicationLabel(Map argmap) throws DSException {
    String appName = (String) argmap.get("appName");

    // The label is localized with the VDF session's locale.
    return session.getDSSession().getServer().getEventApplicationLabel(appName, session.getLocale());
  }

  public String getApplicationEventTypeLabel(Map argmap) throws DSException, VDFInvalidArgumentException {
    String eventType = (String) argmap.get("eventType");
    if (eventType == null) {
      throw new VDFInvalidArgumentException("eventType", null);
    }

    // The event description is fetched from the server on every call; nothing is cached.
    DSApplicationEventDataDescription desc = session.getDSSession().getServer().getApplicationEventDataDescription(eventType);
    return desc.getEventTypeLabel(session.getLocale());
  }

  public String getApplicationEventPropertyLabel(Map argmap) throws DSException, VDFInvalidArgumentException {
    String eventType = (String) argmap.get("eventType");
    if (eventType == null) {
      throw new VDFInvalidArgumentException("eventType", null);
    }

    String propname = (String) argmap.get("propname");
    if (propname == null) {
      throw new VDFInvalidArgumentException("propname", null);
    }

    DSApplicationEventDataDescription desc = session.getDSSession().getServer().getApplicationEventDataDescription(eventType);
    return desc.getPropertyLabel(propname, session.getLocale());
  }

  public Document get(String resource) throws DSWebException, DSException {
    try{
        String instancePropertyName = resource;
        // Only these two property names are read as stored strings and parsed as XML; any other
        // resource goes to the inherited get. JDOM and IO failures are rethrown as
        // DSWebSystemException.
        if("DSSubscription_Filter_".equals(instancePropertyName) || "FormStateSaved".equals(instancePropertyName)){
            String value = (String)dsobject.get(instancePropertyName);
            return JDOMUtil.jdomParse(value);
        }
    }catch(JDOMException e){
        throw new DSWebSystemException(e);
    }catch(IOException ioe){
    	throw new DSWebSystemException(ioe);	
    }
    return super.get(resource);
}

}
