/*
 * Shared base for queue managers that render a configured queue as XML. It reads every value from
 * the manager's configuration element through the relative XPaths in QueueConstants. fromConfig
 * copies those values into a caller's <queue> element; subclasses supply toElement and decide when
 * to call it. The two-argument toElement always passes checkSocket as true, so callers such as
 * AllQueuesResource get socket filtering by default. isAvailableInSocket and validate are helpers
 * subclasses can use to return nothing for a queue that is not offered in a socket or is not
 * allowed. Remote documents, such as label files and validation responses, are fetched through
 * ShadowAccess. Its provider is injected into a field, so it is only usable after injection has
 * finished.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public abstract class BaseQueueManagerImpl extends BaseConfigManager implements QueueManager {

  @Inject
  private Provider<ShadowAccess> shadowAccessProvider;

  @Override
  public Element toElement(String userHandle, String socket) {
    // Fixes checkSocket to true; only callers of the three-argument form can turn socket checking
    // off.
    return toElement(userHandle, socket, true);
  }

  @Override
  public abstract Element toElement(String userHandle, String socket, boolean checkSocket);

  /**
   * @param socket can be any string, null means everything is valid. If something is here, and one of the sockets under
   *               &lt;sockets&gt; matches, it's valid.
   */
  protected boolean isAvailableInSocket(String socket) {
    if (socket == null) return true;
    // For socket "desk" the formatted path is sockets/socket[.='desk'], evaluated against this
    // manager's configuration, and a match makes the queue available.
    return JDOMUtil.selectElement(getElement(), String.format(QueueConstants.SOCKET_FORMAT_XPATH, socket)) != null;
  }

  /**
   * Appends child elements to the given queue in a fixed order. label and listing are always
   * added. listingPreference is added only when both of its attributes are configured.
   * advanceQuery, countQuery and dependency are added only when present. sockets is added last
   * when present.
   */
  protected void fromConfig(Element queue) {
    queue.addContent(new Element(QueueConstants.LABEL).addContent(getLabel()));
    // getListingPlugin defaults to an empty string, so a listing element is always present,
    // possibly empty.
    queue.addContent(new Element(QueueConstants.LISTING).addContent(getListingPlugin()));
    String listingPreferenceName = getListingPreferenceName();
    String listingApplicationName = getListingApplicationName();
    if (listingPreferenceName != null && listingApplicationName != null) {
      Element lp = new Element(QueueConstants.LISTING_PREFERENCE);
      lp.setAttribute(QueueConstants.PREFERENCE_NAME, listingPreferenceName);
      lp.setAttribute(QueueConstants.APPLICATION_NAME, listingApplicationName);
      queue.addContent(lp);
    }
    String advanceQuery = getAdvanceQuery();
    if (advanceQuery != null) {
      queue.addContent(new Element(QueueConstants.ADVANCE_QUERY).addContent(advanceQuery));
    }
    String countQuery = getCountQuery();
    if (countQuery != null) {
      queue.addContent(new Element(QueueConstants.COUNT_QUERY).addContent(countQuery));
    }
    String dependency = getDependency();
    if (dependency != null) {
      queue.addContent(new Element(QueueConstants.DEPENDENCY).setAttribute(QueueConstants.SRC,dependency));
    }
    Element sockets = getSockets();
    if (sockets != null) {
      // The configured sockets element is cloned because a JDOM element can have only one parent;
      // adding the original would detach it from, or clash with, the configuration tree.
      queue.addContent((Content) sockets.clone());
    }
  }

  protected String getListingPreferenceName() {
    return JDOMUtil.ref(getElement(), QueueConstants.LISTING_PREFERENCE_NAME_XPATH, null);
  }

  protected String getListingApplicationName() {
    return JDOMUtil.ref(getElement(), QueueConstants.LISTING_PREFERENCE_APPLICATION_XPATH, null);
  }

  protected String getAdvanceQuery() {
    return JDOMUtil.ref(getElement(), QueueConstants.ADVANCE_QUERY_XPATH, null);
  }

  protected String getCountQuery() {
    return JDOMUtil.ref(getElement(), QueueConstants.COUNT_QUERY_XPATH, null);
  }

  protected String getListingPlugin() {
    return JDOMUtil.ref(getElement(), QueueConstants.LISTING_XPATH, "");
  }

  protected String getQueueName() {
    // Falls back to the manager's own name when the configuration has no name element.
    return JDOMUtil.ref(getElement(), QueueConstants.NAME_XPATH, getName());
  }

  protected String getDependency() {
    return JDOMUtil.ref(getElement(), QueueConstants.DEPENDENCY_SRC_XPATH, null);
  }

  protected String getLabel() {
    // The label element's href names a resource that is fetched through ShadowAccess.
    Element label = JDOMUtil.selectElement(getElement(), QueueConstants.LABEL_XPATH);
    Document d = getResource(label.getAttributeValue(QueueConstants.HREF));
    // Uses the first child of the fetched <labels> root. For example,
    // <labels><en>Inbox</en></labels> yields "Inbox"; if nothing is found, the queue name is used
    // instead.
    return JDOMUtil.ref(d, "/labels/*[1]", getQueueName());
  }

  protected Element getSockets() {
    return JDOMUtil.selectElement(getElement(), QueueConstants.SOCKETS_XPATH);
  }

  protected Document getResource(String resource) {
    // Gets a ShadowAccess from the provider on each call rather than keeping one instance.
    return shadowAccessProvider.get().get(resource);
  }

  /**
   * @return true when no &lt;validation&gt; resource is configured. Otherwise the configured resource is
   * fetched and its /allowable/permit value decides: empty or "yes" is valid, a missing response is invalid.
   */
  protected boolean validate() {
    Element validation = JDOMUtil.selectElement(getElement(), QueueConstants.VALIDATION_RESOURCE_XPATH);
    if (validation == null) return true;
    String resource = validation.getTextTrim();
    // Whitespace-only resource text is trimmed to empty and treated like having no validation
    // configured.
    if (resource == null || resource.isEmpty()) return true;

    Document allowable = getResource(resource);
    // A fetch that returns no document denies the queue rather than raising an error.
    if (allowable == null) return false;
    Element permit = JDOMUtil.selectElement(allowable, "/allowable/permit");
    // A response that exists but has no /allowable/permit element is treated as malformed and
    // raises an exception, unlike a missing response.
    if (permit == null)
      throw new WebSystemException(String.format("The response data from the allowable resource %s is invalid", resource));
    String permitValue = permit.getTextTrim();

    // The comparison is case-sensitive, so "Yes" or "no" both return false.
    return permitValue.isEmpty() || permitValue.equals("yes");
  }

}
