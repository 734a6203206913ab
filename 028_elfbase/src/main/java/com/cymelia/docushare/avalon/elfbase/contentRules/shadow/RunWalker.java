/*
 * Handles one content-rule event by running its configured action over a set of object handles. It
 * records the event's filter history and the current filter's handle. It then reads the rule's
 * action entry from the shadow resource at /elf/contentRules/actions/event. It has the Walker
 * discover handles in one of two ways: a named walker action over the triggered objects, or the
 * rule's action query. It then takes the handles in chunks, one transaction per chunk, and posts
 * an action document for each handle to the configured action resource. The event is committed
 * only after every chunk is posted without error, and the walker state is cleaned up in a finally
 * block.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.EventFilterHistory;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.Walker;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.session.WithShadowSession;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class RunWalker extends WithShadowSession {
	/**
	 * These XPaths select the ContentRuleEventAction object in the second objects list of the
	 * content rule. The affectedObject value chooses between the walker branch and the query
	 * branch.
	 */
	private static final String AFFECTED_OBJECT_XPATH = "/found/objects[2]/object[com.cymelia.xcm.elf.BaseClassType/classType='com.cymelia.xcm.elf.ContentRuleEventAction']/com.cymelia.xcm.elf.ContentRuleAction/affectedObject";
	private static final String ACTION_QUERY_XPATH = "/found/objects[2]/object[com.cymelia.xcm.elf.BaseClassType/classType='com.cymelia.xcm.elf.ContentRuleEventAction']/com.cymelia.xcm.elf.ContentRuleAction/actionQuery";
	private static final String CR_ACTION_XPATH = "/found/objects[2]/object[com.cymelia.xcm.elf.BaseClassType/classType='com.cymelia.xcm.elf.ContentRuleEventAction']";
	/**
	 * Each format takes the rule's action name and looks up its exclude, walkerAction or action
	 * resource entries in the event actions document.
	 */
	private static final String EXCLUDE_FORMAT = "/actions/contentRuleAction[name='%s']/exclude";
	private static final String ACTION_FORMAT = "/actions/contentRuleAction[name='%s']/walkerAction";
	private static final String RESOURCE_FORMAT = "/actions/contentRuleAction[name='%s']/action";
	private final Provider<EventFilterHistory> eventFilterHistoryProvider;
	private final Provider<Walker> walkerProvider;
	private final Provider<ElfSession> elfSessionProvider;
	private final Provider<Events> eventsProvider;
	private final Document contentRule;
	private final Element event;
	private final String token;
	/**
	 * This is the most handles asked for in each nextChunkForAction call, and each chunk runs in
	 * its own transaction.
	 */
	private final int walkerChunkSize;
	private final Diagnostics diagnostics;
	private final Provider<ShadowAccess> shadowAccessProvider;
	private final Provider<ResourceAccess> resourceAccessProvider;
	
	@Inject
	public RunWalker(@Assisted("token") String token, @Assisted Element event,
			@Assisted Document contentRule, @Assisted int walkerChunkSize, Provider<EventFilterHistory> eventFilterHistoryProvider,
			Provider<Walker> walkerProvider, Provider<ElfSession> elfSessionProvider,Provider<ShadowAccess> shadowAccessProvider,
			Provider<ResourceAccess> resourceAccessProvider,Provider<Events> eventsProvider,Diagnostics diagnostics) {
		this.token = token;
		this.event = event;
		this.contentRule = contentRule;
		this.eventFilterHistoryProvider = eventFilterHistoryProvider;
		this.walkerProvider = walkerProvider;
		this.elfSessionProvider = elfSessionProvider;
		this.resourceAccessProvider = resourceAccessProvider;
		this.shadowAccessProvider = shadowAccessProvider;
		this.diagnostics = diagnostics;
		this.walkerChunkSize = walkerChunkSize;
		this.eventsProvider = eventsProvider;
	}
	
	public Object body() throws Exception {
		List<Element> history = JDOMUtil.selectElements(this.event, EventConstants.EVENT_HISTORY_XPATH);
		EventFilterHistory eventFilterHistory = eventFilterHistoryProvider.get();
		for(Element h : history) {
			eventFilterHistory.add(h.getAttributeValue(ShadowConstants.HANDLE));
		}
        //We need to add the handle of the currently processing filter to the history
        String crHandle =  JDOMUtil.ref(this.event, "eventFilterHandle", null);
        eventFilterHistory.add(crHandle);
	    Element action = JDOMUtil.selectElement(this.contentRule, CR_ACTION_XPATH);
	    // If actionName is missing it is empty, so the later lookups search for name=''.
	    String actionName = JDOMUtil.ref(action, "com.cymelia.xcm.elf.ContentRuleAction/actionName", ""); 
	    String eventId = JDOMUtil.ref(this.event, EventConstants.EVENT_ID, ""); 
		Walker walker = walkerProvider.get();
		
		Document crActions = shadowAccessProvider.get().get("/elf/contentRules/actions/event"); 
		//Crack the resource action reference out of the xml file
		String actionResource = JDOMUtil.ref(crActions, String.format(RESOURCE_FORMAT, actionName), null);
		String thisWalkerAction = null;
		// The same context, keyed by event id, is passed to the discover, nextChunk, removeChunk
		// and cleanup calls, so they all work on one walk.
		ElfWalkerContext walkerContext = walker.getWalkerContext(eventId);
		String queryType = JDOMUtil.ref(contentRule, AFFECTED_OBJECT_XPATH, null);
		try {
			long startAction;
			// Only the exact text "walker" selects the walker branch. Any other value, or none at
			// all, falls through to the query branch.
			if("walker".equals(queryType)) {
				//execute the appropriate walker action
				thisWalkerAction = JDOMUtil.ref(crActions, String.format(ACTION_FORMAT, actionName), null);
				if(thisWalkerAction == null) {
					// At this point thisWalkerAction is still null, so the finally block skips
					// cleanup.
					throw new RuntimeException(String.format("Unable to process event %s.  This is a walker action but the action is not properly configured with a walkerAction element", eventId));
				}
				// These are the handle attributes of every triggeredObject under the event's
				// eventData.
				List<Attribute> triggers = JDOMUtil.selectAttributes(this.event, "eventData/triggeredObject/@handle");
				List<String> triggeredObjects = new ArrayList<String>();
				for(Attribute a : triggers) {
					triggeredObjects.add(a.getValue());
				}
				List<String> excludedClassesOrMixins = new ArrayList<String>();
				List<Element> excluded = JDOMUtil.selectElements(crActions, String.format(EXCLUDE_FORMAT, actionName));
				// Exclusions are optional, and with none the empty list is passed.
				if(excluded != null) {
					for(Element e : excluded) {
						excludedClassesOrMixins.add(e.getTextTrim());
					}
				}
				// Timing starts after the configuration reads, so the reported time covers
				// discovery plus all the chunk posting.
				startAction = System.currentTimeMillis();
				// The configured walkerAction text must match a Walker.Action constant name
				// exactly, or valueOf throws IllegalArgumentException.
				walker.discoverForAction(Walker.Action.valueOf(thisWalkerAction), walkerContext, triggeredObjects, excludedClassesOrMixins);
				
			} else {
				//Otherwise run the configured query through the walker
				thisWalkerAction = "queryToCursor";
				// If the rule has no actionQuery, the query passed is the empty string.
				String sparqlQuery = JDOMUtil.ref(contentRule, ACTION_QUERY_XPATH, "");
				startAction = System.currentTimeMillis();
				walker.discoverForAction(Walker.Action.valueOf(thisWalkerAction), walkerContext, sparqlQuery);
			}
			
			Boolean done = Boolean.FALSE;
			// The anonymous WithTransaction body below can only capture an effectively final
			// variable. thisWalkerAction is reassigned, so it is copied here.
			final String walkerAction = thisWalkerAction;
			// Each pass runs one chunk in a new transaction. For example, three non-empty chunks
			// followed by an empty one take four transactions, and the last of these only returns
			// TRUE.
			while (Boolean.FALSE.equals(done)) {
				//Loop here chunks of handles returned by the walker 
				//While the handle is being processed call the post to the registered action
				//This processing needs to be done inside a transaction
				done = (Boolean) new WithTransaction() {
					public Object body() throws Exception {
						List<String> handles = walker.nextChunkForAction(Walker.Action.valueOf(walkerAction), walkerContext, walkerChunkSize);
						if(handles.size() == 0) {
							return Boolean.TRUE;
						}
						for(String h : handles) {
							//an error response from the action resource aborts the chunk
							Stuple response = resourceAccessProvider.get().postStuple(actionResource, getActionDocument(event, walkerContext, contentRule, crHandle, action, h));
							// Throwing here skips removeChunkForAction for this chunk. The
							// exception also leaves the loop, so the timing, the commit and the
							// eventCommitted count are never reached.
							if(response.status.isError()) {
								throw new ActionException(
										String.format("Unable to process event %s.  Action resource %s returned an error.", eventId, actionResource), 
										response.status.getThrowable(), response.representation
								);
							}
						}
						// Handles are removed only after every one in the chunk has been posted
						// without error, and this happens inside the same transaction.
						walker.removeChunkForAction(Walker.Action.valueOf(walkerAction), walkerContext, handles);
						//Returning false here runs thru the loop again getting and posting the next 
						//chunk of handles.
						return Boolean.FALSE;
					}	
				}.execute(elfSessionProvider.get());
			}
			
			long endAction = System.currentTimeMillis();
			diagnostics.actionExecutionTime(actionName, endAction-startAction);
 
			//Commit event in this transaction only if all the actions were executed without error
			this.eventsProvider.get().commitEvents("com.cymelia.xcm.elf.ContentRule", getCommitEventDoc(eventId));
			diagnostics.eventCommitted();
		} finally {

			// Cleanup runs on success and on failure, but only once an action name has been set.
			if(thisWalkerAction != null) {
				walker.cleanupForAction(Walker.Action.valueOf(thisWalkerAction), walkerContext);
			}
		}

		return null;
	}

	/**
	 * This builds <action> with copies of the event's eventData and the rule's actionSettings,
	 * plus an <actionObject handle="..."/> for the one object being acted on. Both source elements
	 * must exist, because clone is called on them.
	 */
	private Document getActionDocument(Element event, ElfWalkerContext walkerContext, Document contentRule, String crHandle, Element currAction,String objHandle) {
		//First select the actionSettings element from the cr
		Element actionSettings = JDOMUtil.selectElement(currAction, "com.cymelia.xcm.elf.ContentRuleAction/actionSettings");
		//Select the event data from the event
		Element eventData = JDOMUtil.selectElement(event, "eventData");
		//Create a new root called action
		Element root = new Element("action");
		//Add the eventData and the action settings
		root.addContent(Element.class.cast(eventData.clone()));
		// Copies are added because JDOM refuses to add an element that already has a parent.
		// Cloning also leaves the event and rule documents unchanged.
		root.addContent(Element.class.cast(actionSettings.clone()));
		//Need to add an actionObject.  This will have the handle of the object
		Element actionObject = new Element("actionObject").setAttribute("handle", objHandle);
		root.addContent(actionObject);
		return new Document(root);
	}

	/**
	 * This builds <commitEvent><eventID>id</eventID></commitEvent>, which is passed to
	 * commitEvents under the ContentRule type.
	 */
	protected Document getCommitEventDoc(String eventId) {
		Element processed = new Element("commitEvent");
		processed.addContent(new Element("eventID").addContent(eventId));
		return new Document(processed);
	}

	public String getToken() {
		return this.token;
	}
}
