/*
 * Runs a subscription's content rule by taking the first event the subscription listens for,
 * reading the rule's task class from the subscription's stored XSL transform, working out which
 * objects are in scope, filtering and pruning them, and launching one workflow per remaining
 * object. getContentRuleManager returns one shared instance. Its constructor caches, from an admin
 * session, the class names that may contain a Collection and the container and internal link types
 * used later for parent lookups. runContentRule opens sessions for the subscription owner and the
 * event principal and closes them in its finally block. runWorkFlow starts one thread per object
 * while holding the subscription's lock and blocks until that thread reports it is done. Atomic
 * counters track rules in process and workflows launched and finished, and public getters expose
 * them.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/*
 * Manager for ContentRule
 */
class ContentRuleManager {    
  /**
   * Created on the first getContentRuleManager call; later calls return it unchanged.
   */
  private static ContentRuleManager crManager = null;
  private SubscriptionUtils utils = null;
  private DSLogger  logger = null;
  /**
   * Class names that may be the container source of a link to a Collection, filled once in the
   * constructor; it decides which targets count as containers.
   */
  private List<String> containerTypesForCR = new ArrayList<String>();
  /**
   * Link types followed when runContentRule asks for the parents of its targets.
   */
  private String[] containerAndInternalLinks = null;
  
  private AtomicInteger  rulesInProcess = null;	    // Total number of Content Rules in pending/process
  /**
   * Raised at the start of each runWorkFlow call, so failed launches are counted too.
   */
  private AtomicInteger  contentRulesLaunched = null;
  /**
   * Raised only after the caller has waited out the launching thread, whether or not the launch
   * succeeded.
   */
  private AtomicInteger  contentRulesFinished = null;
  private AtomicInteger  contentRulesDisabled = null;

  /**
   * The utils argument is used only when no instance exists yet.
   */
  public static ContentRuleManager getContentRuleManager(SubscriptionUtils utils) {
    if(crManager == null) {
      crManager = new ContentRuleManager(utils);
    }
    return crManager;
  }

  /**
   * On a DSException the error is recorded on utils and logged, and fields not yet assigned keep
   * their start values, for example an empty containerTypesForCR or a null
   * containerAndInternalLinks.
   */
  private ContentRuleManager(SubscriptionUtils utils) {
    try {
      this.utils = utils;
      logger = SubscriptionSvc.getLogger();
      rulesInProcess = new AtomicInteger();
      contentRulesLaunched = new AtomicInteger();
      contentRulesFinished = new AtomicInteger();
      contentRulesDisabled = new AtomicInteger();
      // This admin session is used only for the two lookups below and is closed once they finish.
      DSSession dssession = utils.getAdminSession();
      // Get legal CR container source classes
      String[] crContainerLinkTypes = dssession.getContainerDestinationLinkTypes("Collection");
      // For each link type that can point to a Collection, every class legal as its container
      // source is appended, so a class legal for two link types is listed twice.
      for (String ltype : crContainerLinkTypes) {
        String[] classes = dssession.getLegalContainerSourceClasses(ltype, 3);
        for (String nextClass : classes) {
          containerTypesForCR.add(nextClass);
        }
      }
      containerAndInternalLinks = dssession.getContainerAndInternalLinkTypes();
      dssession.close();
    } catch(DSException e) {
    	utils.setLastException(e);
    	logger.error("ContentRuleManage: constructor got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage(), e);
    }
  }


  /** 
   * close -- logs the number of content rules still in process
   */
  public void close() {
    // Only logs the count; the sessions opened by runContentRule are closed there.
    if (logger.isTraceEnabled()) { logger.trace ("Content rules in process: " + rulesInProcess.get()); }
  }


  /** 
   * runContentRule -- runs the subscription's content rule on the objects in scope of the first triggering event
   */
  public void runContentRule(DSSubscription sub, List<DSHandle> eventHandles, List<DSEventObj> events) {
    // These properties are fetched for each target, both for the filter and for the workflow data.
    DSSelectSet crSelectSet = new DSSelectSet(new String[] {"title", "description", "summary",
        "revision_comments", "create_date", "abstract", "original_file_name"});
    // Both sessions stay null until they are created, so the finally block closes only those that
    // were actually opened.
    DSSession subOwnerSession = null, principalSession = null;
    utils.getConfig();
    try {
    	// The count goes up before the workflow-name check, so the early return still passes
    	// through finally and the decrement keeps the count balanced.
    	rulesInProcess.incrementAndGet();
    	String  wfName = sub.getWorkflowName();
    	if(wfName == null || wfName.length() == 0) {
    		logger.error("runContentRule: workflow script name is empty for " + sub.getHandle());
    		return;
    	}
    	DSAdminSession adminSession = (DSAdminSession) utils.getAdminSession();
    	
    	// The first event's principal supplies the credential for the principal session, whichever
    	// event later triggers the rule, so events must not be empty.
    	DSHandle princ = events.get(0).getPrincipal();
      subOwnerSession = adminSession.getServer().createSession(
          adminSession.getCredential(sub.getOwner().getHandle()), "Subscription");
      principalSession = adminSession.getServer().createSession(
          adminSession.getCredential(princ), "Subscription");

      // The admin session is needed only to get the two credentials; all later queries go through
      // the owner session.
      utils.closeSession(adminSession);
      // the subscription owner must be allowed to run content rules
      if (!subOwnerSession.canDo("com.cymelia.docushare.runContentRule").equals("yes")) {
        throw new DSException(DSException.INSUFFICIENT_PRIVILEGE,
            "Owner of " + sub.getHandle() + " is not permitted to run content rules");
      }
      // A break at the end of this loop body means that at most one event, the first one that
      // matches, is processed per call.
      for (DSEventObj event : events) {
        // skip events this subscription does not listen for
        if (!thisEventTriggersThisSubscription(event, sub)) {
          continue;
        }
        // If the transform cannot be read, rule stays empty, so it matches none of the task names
        // below and every filtered target is kept.
        String rule = "";
        HashSet<DSHandle> targetHandles = new HashSet<DSHandle>();
        // get the first template's first attribute's value
        try {
          // The first lookup takes the DSTask attribute value from the template named 'doit'.
          XPath xpath = XPath.newInstance(
              "/xsl:stylesheet/xsl:template[@name='doit']/attributes/attribute[name='DSTask']/value");
          xpath.addNamespace("xsl", "http://www.w3.org/1999/XSL/Transform");
          Document xmldoc = JDOMUtil.jdomParse((String) sub.get("DSWorkflow_Transform_"));
          rule = JDOMUtil.ref(xmldoc, xpath, "no match");
          // If that fails, the match-based template is tried; if it also fails, rule becomes
          // "still no match", which again matches no known task.
          if (rule.equals("no match")) {
            XPath xpath2 = XPath.newInstance("/xsl:stylesheet/xsl:template[@match='/workflow/task/task/attributes']/attributes/attribute[name = 'DSTask']/value");
            rule = JDOMUtil.ref(xmldoc, xpath2, "still no match");
          }
          if (logger.isDebugEnabled()) { logger.debug("runContentRule: action will be this rule: " + rule); }
        } catch (Exception e) {
          utils.setLastException(e);
          logger.error("runContentRule: rule fetch failed with this exception: " + e.toString());
          e.printStackTrace();
        }
        boolean haveScope = false;
        DSHandle fromHere = null;
        boolean sawDocument = false, sawContainer = false;
        // With exactly one event handle, the scope is just the object named by the event's trigger
        // handle, and no tree is walked.
        if (eventHandles.size() == 1) {
          targetHandles.add(utils.getEventTriggerHandle(new DSEventObj[] {event}));
          haveScope = true;
          if (logger.isDebugEnabled()) { logger.debug("runContentRule: single object scope"); }
        } else {
          DSHandle publisher = sub.getPublisher(DSSelectSet.NO_PROPERTIES).getHandle();
          // determine whether publisher is above or below top object in tree,
          //  and where the scope starts from
          int levelCount = sub.getSubscriptionScope().equals("oneLevel") ? 1 : 0;
          int eventType = event.getType();
          // The owner's container link types decide what is reachable from what, so the scope is
          // judged with the owner's view.
          String[] scopeLinks = subOwnerSession.getContainerLinkTypes();
          // Only types 16 and 8, which the map below ties to "changeACL" and "changeOwner", are
          // treated as events whose object is the top of a tree.
          if (eventType == 16 || eventType == 8) {
            DSHandle top = ((DSObjectEvent) event).getObjectHandle();
            if (top.equals(publisher)) {
              fromHere = top;
              if (logger.isDebugEnabled()) {logger.debug("runContentRule: publisher is top of event tree"); }
            } else {
              // An empty result means the publisher is not reached from top, which the branch
              // below treats as the event tree lying under the publisher.
              List<DSHandle> topDestOfPublisher = subOwnerSession.isDestinationFrom(
                  new HashSet<DSHandle>(Arrays.asList(publisher)), 
                  scopeLinks, 0, top);
              if (topDestOfPublisher.size() == 0) {
                // event tree lies BELOW publisher.
                //  do oneLevel from publisher, or just use top
                if (levelCount == 1) {
                  if (logger.isDebugEnabled()) { 
                    logger.debug("runContentRule: event tree is BELOW publisher, only top in scope"); 
                  }
                  targetHandles.add(top);
                  fromHere = top;
                  haveScope = true;
                } else {
                  if (logger.isDebugEnabled()) { logger.debug("runContentRule: event tree is BELOW publisher"); }
                  // For any other scope the walk starts at top, and the targets are gathered
                  // further down.
                  fromHere = top;                  
                }
              } else {
                if (logger.isDebugEnabled()) {
                  logger.debug("runContentRule: event tree starts ABOVE publisher, using subtree");
                }
                // Top lies above the publisher, so only the publisher's subtree counts.
                fromHere = publisher;
              }
            }
            // these rules run only once, on the scope root
            if (rule.equals("com.cymelia.docushare.workflow.impl.DSChangeOwnerTaskImpl") 
                || rule.equals("com.cymelia.docushare.workflow.impl.DSRemoveFromCollectionTaskImpl") 
                || rule.equals("com.cymelia.docushare.workflow.impl.DSInheritPermissionsTaskImpl")) {
              if (logger.isDebugEnabled()) { logger.debug("runContentRule: This one is run-once"); }
              targetHandles.add(fromHere);
              haveScope = true;
            }        
          } else {
            if (logger.isDebugEnabled()) { logger.debug("runContentRule: multiple event handles but not hierarchy"); }
            // Events of other types that carry several handles are scoped from the publisher.
            fromHere = publisher;
          }
          if (!haveScope) {
            // collect the event objects that lie in scope of fromHere
            HashSet<DSHandle> eventHandlesSet = new HashSet<DSHandle>(eventHandles);
            // The root is added only when it is itself one of the event objects.
            if (eventHandlesSet.contains(fromHere)) {
              targetHandles.add(fromHere);
            }
            // Adds the event objects reachable from fromHere over scopeLinks, limited by
            // levelCount.
            List<DSHandle> rawTargets = subOwnerSession.isDestinationFrom(eventHandlesSet, scopeLinks, levelCount, fromHere);
            for (DSHandle h : rawTargets) {
              targetHandles.add(h);
            }
          }
        }
        // So now we have a list of raw hits in targetHandles.
        // apply the filter to the hits and, for content rules that work on documents
        //  or containers, remove objects that are redundant with other objects in targetHandles

        // first: get rid of versions, renditions, and subscriptions
        Iterator<DSHandle> targetsIter = targetHandles.iterator();
        while (targetsIter.hasNext()) {
          DSHandle h = targetsIter.next();
          // Versions, renditions and subscriptions are dropped before the filter runs, so they
          // never reach a workflow.
          if (subOwnerSession.isTypeOf(h.getClassName(), "Version") 
              || subOwnerSession.isTypeOf(h.getClassName(), "Rendition")) {
            targetsIter.remove();
          } else if (subOwnerSession.isTypeOf(h.getClassName(), "Subscription")) {
            targetsIter.remove();
          } else { 
            // apply filter here, so that later processing can assume filter has passed
            DSObject obj = subOwnerSession.getObject(h, crSelectSet);
            // The filter sees the object together with the triggering event; a target that fails
            // it is removed before any type is recorded.
            if (!WrkflowFilter.processSubsciptionFilter(subOwnerSession, sub, obj, event)) {
            	if(logger.isDebugEnabled()) {
            		logger.debug(sub.getHandle() + " didn't pass filter, skipping");
            	}
                targetsIter.remove();
              } else  {
                // Also capture type info.
                if (subOwnerSession.isTypeOf(h.getClassName(), "Document")) {
                  sawDocument = true;
                } else if (containerTypesForCR.contains(h.getClassName())) {
                  sawContainer = true;
                }
              }
          }
        }
        // Rules in neither list leave every filtered target in place.
        boolean ruleWorksOnDoc = false, ruleWorksOnContainer = false;
        if (rule.equals("com.cymelia.docushare.workflow.impl.DSInvokeConverterTaskImpl") 
            || rule.equals("com.cymelia.docushare.workflow.impl.DSVersionDocumentTaskImpl") 
            || rule.equals("com.cymelia.docushare.workflow.impl.DSEmailDocumentsTaskImpl") 
            || rule.equals("com.cymelia.docushare.workflow.impl.DSExportDocumentsTaskImpl") 
            || rule.equals("com.cymelia.docushare.workflow.impl.DSRouteForApprovalTaskImpl")) {
          ruleWorksOnDoc = true;
        } else if (rule.equals("com.cymelia.docushare.workflow.impl.DSCreateCollectionTaskImpl")
            || rule.equals("com.cymelia.docushare.workflow.impl.DSCreatePlaceholderDocumentTaskImpl")) {
          ruleWorksOnContainer = true;
        }
        // When both documents and containers matched, drop the redundant targets:
        // for document rules, remove containers that are in-scope parents of targets;
        // for container rules, remove non-containers whose parent is also a target.
        if ((ruleWorksOnDoc || ruleWorksOnContainer) && sawDocument && sawContainer) {
          // One call returns the parent link pairs for all targets; only the branch that matches
          // the rule reads the iterator.
          DSLinkIterator parentIter = subOwnerSession.getSourcesLinkPairs(
              targetHandles.toArray(new DSHandle[targetHandles.size()]),
              containerAndInternalLinks, false, null, DSSelectSet.NO_PROPERTIES);
    
          if (ruleWorksOnDoc) {
            HashSet<DSHandle> parents = new HashSet<DSHandle>();
            while (parentIter.hasNext()) {
              DSLinkItem nextPair = parentIter.nextObject();
              // The linked object on each pair is a parent of one of the targets.
              parents.add(nextPair.getLinkedObjectHandle());
            }
            // now get those parents that are in this document's event tree
            List<DSHandle> inScopeParents = subOwnerSession.isDestinationFrom(parents, containerAndInternalLinks, 0, fromHere);
            parents = new HashSet<DSHandle>();
            parents.add(fromHere);
            for (DSHandle h : inScopeParents) {
              parents.add(h);
            }
            // remove containers that are also in-scope parents
            Iterator<DSHandle> targetsIter2 = targetHandles.iterator();
            while (targetsIter2.hasNext()) {
              DSHandle h = targetsIter2.next();
              // Only container-type targets can be removed; documents and other kinds stay.
              if (containerTypesForCR.contains(h.getClassName()) && parents.contains(h)) {
                targetsIter2.remove();
              }
            }
          } else {
            // Each target handle is mapped to the set of its parents, built from the pairs keyed
            // by getHandle.
            HashMap<DSHandle, HashSet<DSHandle>> parents = new HashMap<DSHandle, HashSet<DSHandle>>();
            while (parentIter.hasNext()) {
              DSLinkItem pair = parentIter.nextObject();
              if (!parents.containsKey(pair.getHandle())) {
                parents.put(pair.getHandle(), new HashSet<DSHandle>());
              }
              parents.get(pair.getHandle()).add(pair.getLinkedObject().getHandle());
            }
            // Removals are gathered first and applied after the loop, so the set is not changed
            // while it is being iterated.
            ArrayList<DSHandle> removeThese = new ArrayList<DSHandle>();
            Iterator<DSHandle> targetsIter2 = targetHandles.iterator();
            while (targetsIter2.hasNext()) {
              DSHandle h = targetsIter2.next();
              // Containers are always kept when the rule works on containers.
              if (containerTypesForCR.contains(h.getClassName())) {
                // done!  no change
              } else {
                HashSet<DSHandle> thisOnesParents = parents.get(h);
                for (DSHandle p : thisOnesParents) {
                  // a parent is also a target, so this one goes
                  if (targetHandles.contains(p)) {
                    removeThese.add(h);
                    break;
                  }
                }
              }
            }
            for (DSHandle h : removeThese) {
              targetHandles.remove(h);
            }
          }
        }

        // ok, iterate here, 
        for (DSHandle h : targetHandles) {
          DSObject obj = subOwnerSession.getObject(h, crSelectSet);
          // send each object off to its own workflow
          if (logger.isDebugEnabled()) {
            logger.debug("Here I will call runWorkflow for " + sub.getHandle() + ", " + event.getType() + ", " + h);
          }
          // The sub-object set passed here is always empty.
          runWorkFlow(sub, event, wfName, obj, new HashSet<DSHandle>(new ArrayList<DSHandle>()), subOwnerSession, principalSession);
          if (logger.isDebugEnabled()) { logger.debug("runContentRule finished with " + h); }
        }
        if (logger.isDebugEnabled()) { logger.debug("runContentRule finished with all"); }
        // only the first triggering event is processed
        break;
      }
    } catch(DSException e) {
    	utils.setLastException(e);
      logger.error("ContentRuleManager: Unable to run content rule for " + sub.getHandle() + " because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage(), e);
      e.printStackTrace();
    } finally {
      // close everything up
      try {
        // Runs on every exit, including the early return and the exception paths.
        if (subOwnerSession != null) {
          subOwnerSession.close();
        }
        if (principalSession != null) {
          principalSession.close();
        }
        // Balances the increment made at the start of the call.
        rulesInProcess.decrementAndGet();
      } catch (DSException e) {
        logger.warn("runContentRule: unable to close session, continuing anyway after this exception: " 
            + e.getClass().getName() + e.getClass().getName() + " with this message: " + e.getMessage(), e);
      }
    }
  }


  // maps event types to the subscription event names they trigger
  private static Map<Integer, List> eventToSubscriptionEvent = new HashMap<Integer, List>();
  static {
    // Each subscription event name list is a new list; types 32 and 524288 share one list, and so
    // do 64 and 256.
    List <String> values = new ArrayList<String>();
    values.add("add"); 
    values.add("addNewVersion");
    eventToSubscriptionEvent.put(new Integer(4), values);

    values = new ArrayList<String>();
    values.add("changeOwner");
    eventToSubscriptionEvent.put(new Integer(8), values);

    values = new ArrayList<String>();
    values.add("changeACL"); 
    eventToSubscriptionEvent.put(new Integer(16), values); 

    values=new ArrayList<String>();
    values.add("changeProps");
    eventToSubscriptionEvent.put(new Integer(32), values); 
    eventToSubscriptionEvent.put(new Integer(524288), values);

    values = new ArrayList<String>();
    values.add("remove");
    eventToSubscriptionEvent.put(new Integer(64), values);
    eventToSubscriptionEvent.put(new Integer(256), values);   

    values = new ArrayList<String>();
    values.add("lockCheckout");
    eventToSubscriptionEvent.put(new Integer(512), values);

    values = new ArrayList<String>();
    values.add("unlock");
    eventToSubscriptionEvent.put(new Integer(1024), values);

    values = new ArrayList<String>();
    values.add("changeLocation"); 
    // Type 2048 triggers subscriptions that listen for either "changeLocation" or "add".
    values.add("add");
    eventToSubscriptionEvent.put(new Integer(2048), values);

    values = new ArrayList<String>();
    values.add("changeProps");
    values.add("changeACL");
    eventToSubscriptionEvent.put(new Integer(262144), values);
  }


  /**
   * Returns true at the first subscription action that is "anyChange" or that appears in the list
   * for this event type; for example, actions {"changeACL"} with type 262144 find it in
   * [changeProps, changeACL] and return true.
   */
  private boolean thisEventTriggersThisSubscription(DSEventObj event, DSSubscription sub) throws DSException {
    long start = System.currentTimeMillis();
    String[] actions = sub.getEvents();
    Integer eventType = new Integer(event.getType());
    for (int i = 0; i < actions.length; i++) {  
      // anyChange matches every event
      if (actions[i].equals("anyChange"))      
        return true;
      // or check explicitly according to event to subscription event map
      List<String> subActions = eventToSubscriptionEvent.get(eventType);
      for (String nextAction : subActions) {
        if (nextAction.equals(actions[i])) {
          return true;
        }
      }
    }
    return false;
  }


  /** 
   * runWorkFlow -- launches the workflow for one object on its own thread and waits for the launch to finish
   */
  private void runWorkFlow(final DSSubscription sub, final DSEventObj event, final  String wfName, final DSObject obj, final Set subobjs, final DSSession subOwnerSession, final DSSession principalSession) throws DSException {
	  // The workflow data is read here, outside the thread, and is passed unchanged to
	  // launchWorkflow.
	  String wfData = (String) sub.get("workflow_data");
	  if (logger.isDebugEnabled()) {
		  logger.debug("runWorkFlow: " + sub.getHandle() + ", obj: " + obj.getHandle() + ", handles: " + HandleSetToString(subobjs));
	  }
    contentRulesLaunched.incrementAndGet();
    utils.getConfig();
    if(logger.isTraceEnabled()) {logger.trace("runWorkFlow() : start creating xmlEvent+xmlSubs...\n");}

    // The caller holds sub's monitor while it starts the thread, and the thread's own
    // synchronized(sub) blocks until sub.wait() releases that monitor, so the thread's notifyAll
    // cannot happen before the caller is waiting.
    synchronized (sub) {
      // A one-element array lets the anonymous thread change a flag that it captures as a final
      // variable.
      final Boolean[] waitsemaphore = new Boolean[] { new Boolean(true) };     
      // A new WFThreadGroup for each thread sends uncaught runtime exceptions to that group's
      // handler.
      Thread t = new Thread(new WFThreadGroup("WorkFlow"), "WFLaunchingThread_" + event.toString()) {
        @Override
        public void run() {
          synchronized (sub) {
            try {
              WrkflowDataImpl wfxd = new WrkflowDataImpl(event, sub, obj, subobjs, utils);
              Document evtDoc = wfxd.getXml();
              // The on-behalf element is added to the event document before the launch, so the
              // workflow receives it.
              evtDoc = addOnBehalfProp(evtDoc, subOwnerSession);
              
              Wrkflow.launchWorkflow(wfName, evtDoc, wfData, sub, subOwnerSession, principalSession);

              if(logger.isTraceEnabled())
                {logger.trace("runWorkFlow() : sub("+sub.getHandle()+") workflow script("+wfData+") WFXD("+wfxd+")");}
            } catch(RuntimeException re) {
              utils.setLastException(re);
              logger.error("runWorkflow caught " + re + "message =" + re.getMessage());
              re.printStackTrace();
              // The rethrown exception ends the thread and reaches
              // WFThreadGroup.uncaughtException, not runContentRule.
              throw re;
            } finally {
              if(logger.isDebugEnabled()) {logger.trace("runWorkFlow releasing semaphore");}
              // The flag is cleared in finally, so the waiting caller wakes even when the launch
              // throws.
              waitsemaphore[0] = new Boolean(false);//inform the parent thread waiting
              sub.notifyAll();
            }
          } //synchronized
        }
      };
      t.start(); 

      //wait for t to finish 
      while (waitsemaphore[0].booleanValue() == true) {
        try {
          sub.wait();
        } catch (InterruptedException ie) { }
      }
    }//synchronized..released
    contentRulesFinished.incrementAndGet();
    if(logger.isTraceEnabled()) {logger.trace("runWorkFlow done, "+sub.getHandle());}
  }


  /**
   * Returns a new document whose EventDoc root gains a behalf child under its event element; that
   * child holds just a newline unless the system property com.cymelia.docushare.mail.onbehalf is
   * "true" in any case. When it is, the child holds a localized footnote naming the owner and the
   * owner's email. On a DSException or JDOMException the passed document is returned.
   */
  protected Document addOnBehalfProp(Document evtDoc, DSSession subOwnerSession) {
    try {
      Element behalf = new Element("behalf").addContent("\n");
      // The root is detached because a JDOM element can belong to only one document, and it is
      // needed as the root of the new one.
      Element el = (Element) XPath.selectSingleNode(evtDoc, "/EventDoc");
      el.detach();

      // Retrieve the value from system property
      String flag = System.getProperty("com.cymelia.docushare.mail.onbehalf");
      if (flag != null && flag.equalsIgnoreCase("true")) {
        // get onbehalf message here
        String locale  = subOwnerSession.getLocale().toString();

        EmailMessageFile mf = utils.getMessageFile(locale);
        String[] tokens;
        DSUser user = (DSUser) subOwnerSession.getObject(subOwnerSession.getLoginPrincipalHandle());
        // The display name is built from the last and first names; if it is empty after trimming,
        // the user name is used instead.
        String un = mf.getDisplayName(new String[] {user.getLastName(), user.getFirstName()}).trim();
        if (un.length() == 0) { un = user.getUserName(); }
        tokens = new String[] {un, user.getEmail()};
        String suf = mf.getMessage("footnote.text.behalf", tokens);
        behalf = new Element("behalf").addContent("\n" + suf);
      }
      el.getChild("event").addContent(behalf);
      return new Document(el);
    } catch (DSException e) {
      logger.error("addOnBehalfProp() met DSException: " + e.toString(), e);
    } catch (JDOMException e) {
      logger.error("addOnBehalfProp() met JDOMException: " + e.toString(), e);
    }
    return evtDoc;
  }

  /**
   * Returns "" for a null or empty set; otherwise the handles appear in the bracketed form of
   * Arrays.toString, in the set's iteration order.
   */
  private String HandleSetToString(Set<DSHandle> s) {
     if((s==null)||(s.isEmpty())) return "";
     else return Arrays.toString(s.toArray(new DSHandle[s.size()]));
  }


  /**
   * serializeXML - serialize XML document
   * this method is to serialize the JDOM document into XML text without the XML declaration line
   *
   */
  private String serializeXML(Document document) {
    XMLOutputter outputter = null;
    // Raw format adds no indentation; each line ends with "\n", and the XML declaration is left
    // out.
    Format format = Format.getRawFormat();
    format.setLineSeparator("\n");
    format.setOmitDeclaration(true);
    outputter = new XMLOutputter(format);
    return outputter.outputString(document);
  }


  /**
   * One group is created for each launching thread so that its uncaught exceptions are handled
   * below.
   */
  class WFThreadGroup extends ThreadGroup {
    /**
     * WFThreadGroup - constructor
     */
    public WFThreadGroup(String name) {
      super(name);
    }


    /**
     * uncaughtException - logs runtime exceptions, passes others to the parent group
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
      // Runtime exceptions are logged at trace level only, while Errors and other Throwables are
      // passed to the parent group's handler.
      if(e instanceof RuntimeException) {// Ignore all RuntimeException, log as trace message
        logger.trace ("Unhandled Exception by WorkflowSubscription: " + e.toString(), e);
      } else {
        getParent().uncaughtException(t, e);
      }
    }
  }

  /**
   * Each getter returns the counter's current value at the moment it is called.
   */
  public int getRulesInProcess() {
    return this.rulesInProcess.get();
  }
  public int getContentRulesLaunched() {
    return this.contentRulesLaunched.get();
  }
  public int getContentRulesFinished() {
    return this.contentRulesFinished.get();
  }
  public int getContentRulesDisabled() {
    return this.contentRulesDisabled.get();
  }
}
