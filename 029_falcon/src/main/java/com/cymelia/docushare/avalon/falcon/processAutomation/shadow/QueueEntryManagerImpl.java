/*
 * Renders a queue entry as a <queueEntry> element holding the configured classType, plus
 * taskCompletion and onView links when they can be worked out. The onView link comes only from
 * this manager's configuration. The taskCompletion link first comes from the entry's routing
 * template: a search finds the template's handle, and that template's falcon.routing
 * taskCompletion preference supplies an href. Only when that yields nothing does the configured
 * taskCompletion value apply. Both links are Restlet URI templates in which {handle} is replaced
 * by the entry's handle.
 */
package com.cymelia.docushare.avalon.falcon.processAutomation.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.routing.Template;

public class QueueEntryManagerImpl extends BaseConfigManager implements QueueEntryManager {

  private final Provider<ShadowAccess> shadowAccessProvider;

  @Inject
  public QueueEntryManagerImpl(Provider<ShadowAccess> shadowAccessProvider) {
    this.shadowAccessProvider = shadowAccessProvider;
  }


  @Override
  public Element toElement(String handle) {
    Element root = new Element(QueueConstants.QUEUE_ENTRY);
    // The classType child is always written, taken from configuration even when the element is
    // absent there.
    root.addContent(new Element(QueueConstants.CLASSTYPE).addContent(getClassType()));
    String taskCompletion = getTaskCompletion(handle);
    if (taskCompletion != null) {
      root.addContent(new Element(QueueConstants.TASK_COMPLETION).addContent(taskCompletion));
    }
    String onView = getOnView(handle);
    if (onView != null) {
      root.addContent(new Element(QueueConstants.ON_VIEW).addContent(onView));
    }
    return root;
  }


  @Override
  public String getClassType() {
    return JDOMUtil.ref(getElement(), QueueConstants.CLASSTYPE_XPATH, null);
  }

  public String getTaskCompletion(String handle) {
    // The first remote call searches for the entry's routing template reference.
    Document queueEntry = shadowAccessProvider.get().get(String.format("/elf/search?query=/object/%s/falcon/routing/taskCompletion/query", handle));
    // Picks the routingTemplate of the search result whose handle attribute equals this entry's
    // handle, not simply the first result.
    String routingTemplate = JDOMUtil.ref(queueEntry, String.format("/found/objects/object[@handle='%s']/QueueEntry/routingTemplate", handle), null);
    // The second call reads the taskCompletion preference stored on that routing template object.
    Document taskCompletionPref = shadowAccessProvider.get().get(String.format("/object/%s/elf/preferences/falcon.routing/taskCompletion", routingTemplate));
    String tc = JDOMUtil.ref(taskCompletionPref, "/preferences/taskCompletion/@href", null);
    if (tc == null) {
      // The configured value is the fallback, used only when the template has no taskCompletion
      // href preference.
      tc = JDOMUtil.ref(getElement(), QueueConstants.TASK_COMPLETION_XPATH, null);
    }
    // Expands the template, so "/object/{handle}/done" with handle "Task-12" becomes
    // "/object/Task-12/done".
    return tc == null ? null : new Template(tc).format(Collections.singletonMap("handle", handle));
  }

  public String getOnView(String handle) {
    String onView = JDOMUtil.ref(getElement(), QueueConstants.ON_VIEW_XPATH, null);
    // Expands the same way, but from configuration only, with no remote lookup.
    return onView == null ? null : new Template(onView).format(Collections.singletonMap("handle", handle));
  }

}
