package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import static com.cymelia.docushare.shadow.features.EventConstants.EVENT_FORMAT_XPATH;
import static com.cymelia.docushare.shadow.features.EventConstants.EVENT_ID;
import static com.cymelia.docushare.util.JDOMUtil.jdomToString;
import static com.cymelia.docushare.util.JDOMUtil.ref;
import static com.cymelia.docushare.util.JDOMUtil.selectElement;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Worker task for processing an event using Content Rules. Instantiated once per
 * event.
 */
public class ContentRuleTask implements Runnable {
	/**
	 * Logs under the service's logger name, so task and service output share one category.
	 */
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService");
	/**
	 * Matches a ContentRuleEventAction whose affectedObject is walker or queryToCursor in the
	 * second objects list; such rules go to the walker path.
	 */
	private static final String QUERY_XPATH = "/found/objects[2]/object[com.cymelia.xcm.elf.BaseClassType/classType='com.cymelia.xcm.elf.ContentRuleEventAction']/com.cymelia.xcm.elf.ContentRuleAction/affectedObject[.='walker' or .='queryToCursor']";
	private static final String CR_BACKGROUNDJOB = "/found/objects[1]/object/com.cymelia.xcm.elf.BackgroundJob";
	private static final String EXECUTION_XPATH = "/found/objects[1]/object/com.cymelia.xcm.elf.ContentRuleExecution/actionExecution";
	private static final String SYSTEMINVARIANT_XPATH = "/found/objects[1]/object/com.cymelia.xcm.elf.SystemInvariant";
	private static final String OWNER_XPATH = "/found/objects[1]/object/com.cymelia.xcm.elf.Owned/owner";
	
	// all worker factories
	private final CommitEventsFactory commitEventsFactory;
	private final ContentRuleActionsFactory contentRuleActionsFactory;
	private final RunErrorActionFactory runErrorActionFactory;
	private final RunEventActionFactory runEventActionFactory;
	private final RunWalkerFactory runWalkerFactory;
	private final RunBackgroundJobFactory runBackgroundJobFactory;
	private final DisasterLoggingFactory disasterLoggingFactory;
	
	private final String token;        // identifying token for Content Rule Engine user
	private final Element event;       // the event to be processed
	private final Diagnostics diagnostics; //monitoring info for task
	private final int walkerChunkSize; // the size of the page of managed objects to retrieve per chunk
	
    private String eventId; // the event's ID
    private String crHandle; //content rule identifier
    private String userHandle;
    
    private Document contentRule; //content rule object
    
    /**
     * Set once the event is handled by an action path, so the finally block does not commit it a
     * second time.
     */
    private boolean eventCommitted = false;
 

	
	@Inject
	private OAuthShadowAccessFactory oauthShadowAccessFactory;

	@Inject
	public ContentRuleTask(@Assisted String token, @Assisted Element event,
	    @Assisted int walkerChunkSize,
			CommitEventsFactory commitEventsFactory,
			ContentRuleActionsFactory contentRuleActionsFactory,
			RunErrorActionFactory runErrorActionFactory,
			RunEventActionFactory runEventActionFactory,
			RunWalkerFactory runWalkerFactory,
			RunBackgroundJobFactory runBackgroundJobFactory,
			Diagnostics diagnostics, DisasterLoggingFactory disasterLoggingFactory) {
		this.commitEventsFactory = commitEventsFactory;
		this.contentRuleActionsFactory = contentRuleActionsFactory;
		this.runErrorActionFactory = runErrorActionFactory;
		this.runEventActionFactory = runEventActionFactory;
		this.runWalkerFactory = runWalkerFactory;
		this.runBackgroundJobFactory = runBackgroundJobFactory;
		this.disasterLoggingFactory = disasterLoggingFactory;
		this.token = token;
		this.event = event;
		this.diagnostics = diagnostics;
		this.walkerChunkSize = walkerChunkSize;
	}

	/**
	 * Exactly one route per event: missing rule, missing execution token, loop detected,
	 * background job, walker or query, or plain event action. The event is committed in finally
	 * unless an action path already handled it.
	 */
	@Override
	public void run() {
        Element thisCRInHistory = null;
        String executionToken = null;
        try {

        	if (logger.isDebugEnabled()) {
        		logger.debug(jdomToString(event));
        	}
        	eventId = ref(event, EVENT_ID, "");
        	crHandle = ref(event, "eventFilterHandle", null);
        	// A null result is treated as a deleted rule; the event is still committed in finally.
        	contentRule = (Document) contentRuleActionsFactory.create(token, crHandle).execute();
        	if(contentRule == null) {
        		//The content rule must have been deleted.
        		logger.info("Content rule is missing for event " + eventId);
        		diagnostics.completion(false);
        	} else {

				executionToken = getExecutionToken();
				if (executionToken == null) {
					// crHandle is passed but the format has no placeholder, so the message is
					// fixed text.
					String errorMsg = String.format("Unable to get Execution Token", crHandle);
					disasterLoggingFactory.create(token, new RuntimeException(errorMsg)).execute();
					logger.error(errorMsg);
					diagnostics.completion(false);
					// Returning here still runs finally, so the event is committed even without a
					// token.
					return;
				}
        		
        		
        		
        		// A history entry for this rule means the rule's own actions raised the event, so
        		// running it again would loop.
        		thisCRInHistory = selectElement(event, String.format(EVENT_FORMAT_XPATH, crHandle));
        		
        		//See if this CR is one of the CRs in the event's history.
        		if(thisCRInHistory == null) {
        			//Execute local backgroundjob, walker and contentRule
        			
        			boolean isBackgroundJob = selectElement(contentRule, CR_BACKGROUNDJOB) != null;
        			if (isBackgroundJob) {
        				runBackgroundJobFactory.create(executionToken, event, contentRule).execute();
        			} else {
        				boolean isWalkerOrQuery = (selectElement(contentRule, QUERY_XPATH) != null);  // create walker, makeQuery task
        				if (isWalkerOrQuery) {  // create walker, makeQuery task
        					runWalkerFactory.create(executionToken, walkerChunkSize, event,
        							contentRule).execute();
        				} else {  // content rule
        					runEventActionFactory.create(executionToken, event, contentRule).execute();
        				}
        			}
        			eventCommitted = true;
        		    diagnostics.completion(true);
        		} else {
					String errorMsg = String
					    .format(
					        "An event triggered by this content rule's actions: %s caused it to run again.  Aborting to avoid a loop.",
					        crHandle);
					disasterLoggingFactory.create(executionToken, new RuntimeException(errorMsg)).execute();
	        		logger.error(errorMsg);
	        		diagnostics.completion(false);
        		}
        	}
        
        } catch (Exception e) {
        		/* for the DisasterLog, use the execution token if one was obtained.
        		 * Otherwise, use the service token.
        		 */
        		String tokenForException = executionToken == null 
        				? token : executionToken; 
        		// The error action gets the rule document, which may be null if the failure came
        		// before the rule was loaded.
        		try {
        			disasterLoggingFactory.create(tokenForException, e).execute();
             				
        			runErrorActionFactory.create(tokenForException, event, contentRule).execute();
        			eventCommitted = true;
        			diagnostics.completion(false);
        			logger.error("Unable to process event " + eventId, e);
        		} catch (Exception ee) {
        			// log the error action failure to the disaster log. note that if we can't log this,
        			// there isn't anything else we can do at this point!
        			try {
            			disasterLoggingFactory.create(tokenForException, ee).execute();        				
        			} catch (Exception ignored) { }
        			logger.error("Unable to run error action for event " + eventId, ee);
        		}
        } finally {
            // always commit event if all processing is completed
        	 try {
        	  if (! eventCommitted) {
	        	  commitEventsFactory.create(token, getCommitEventDoc(eventId), crHandle).execute();
	        	  diagnostics.eventCommitted();
	        	  eventCommitted = true;
        	  }
           } catch (Exception e) {
              logger.error("Unable to commit event " + eventId, e);
              // A failed commit is rethrown so the calling executor sees the task failed.
              throw new RuntimeException(e);
           }
        }
	}

	protected Document getCommitEventDoc(String eventId) {
		final Element processed = new Element("commitEvent");
		processed.addContent(new Element("eventID").addContent(eventId));
		return new Document(processed);
	}

   
   /**
    * Get an execution token. This will come from 1) ContentRuleExecution,
    * 2) Event, or 3) the service token if the CR is a system invariant
    *
    * @return String execution token to run this CR, null if UNKNOWN
    */
   protected String getExecutionToken() {
	   // Priority: the token stored on the execution, then the event's contentRule access token,
	   // then the service token for system invariant rules. An empty string counts as absent at
	   // each step.
	   String encryptedToken = ref(contentRule, EXECUTION_XPATH, null);
	   if (encryptedToken == null || encryptedToken.isEmpty()) {
		   if (logger.isDebugEnabled()) {
			   logger.debug("ContentRuleTask.getAccessToken.event -- " + jdomToString(event));
		   }
		   encryptedToken = ref(event, "eventData/accessTokens/accessToken[@listener='contentRule']", null);
		   if (logger.isDebugEnabled()) {
			   logger.debug("ContentRuleTask.getAccessToken.accessToken - encryptedToken: " + encryptedToken);
		   }
	   }
	   String executionToken = null;
	   if (encryptedToken != null && !encryptedToken.isEmpty()) {
		   // May return null if decryption fails; the caller treats null as having no token.
		   executionToken = oauthShadowAccessFactory.create(token).decryptToken(encryptedToken);
		   if (logger.isDebugEnabled()) {
			   logger.debug("ContentRuleTask.getAccessToken.accessToken - afterDecrption: " + (executionToken != null ? "decrypted" : "null"));
		   }
		   } else if (selectElement(contentRule, SYSTEMINVARIANT_XPATH) != null){
		   executionToken = token;
		   if (logger.isDebugEnabled()) {
			   logger.debug("ContentRuleTask.getAccessToken.accessToken - running system content rule: " + crHandle);
		   }
	   }
	   return executionToken;
   }

}
