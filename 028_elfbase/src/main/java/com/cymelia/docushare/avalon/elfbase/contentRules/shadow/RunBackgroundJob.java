/*
 * Runs a content rule's background property job so that it can resume after a restart. body reads
 * its progress from the status object in the content rule document. On a fresh start it marks the
 * status running and saves the request's properties. It then saves side effects page by page, each
 * page in its own transaction that also records the next batchStart. Whatever happens, the nested
 * finally blocks delete the job under the rule's handle and then post the final executionState.
 * The three builder methods make the request documents posted to the properties resource.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.BackgroundProperties;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WithTransaction;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.session.WithShadowSession;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.dbc.SideEffectContext;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Event worker to run a background job.  The work is done in batches, each in its own
 * transaction, and the start of the next batch is recorded on the content rule status
 * after each batch.
 * <p/>
 * Any correct implementation of this code is also correct in the face of a
 * restart.  In other words, a restart may cause an initial part of the code to
 * be executed, and the code must handle that possibility.
 * <p/>
 * When done, the background job is removed and the execution state of the
 * content rule status is set to "completed" or "failed".
 */
public class RunBackgroundJob extends WithShadowSession {
    private final Provider<ElfSession> elfSessionProvider;
    private final Provider<Events> eventsProvider;
    /**
     * Lookup result: objects[1] holds the content rule, whose handle names the job to delete, and
     * objects[2] holds its ContentRuleStatus, which carries progress and state.
     */
    private final Document contentRule;
    /**
     * Supplies the event id, the triggered object's handle and the request element whose
     * properties are saved.
     */
    private final Element event;
    private final String token;
    private final Diagnostics diagnostics;
    private final Provider<ShadowAccess> shadowAccessProvider;

    private final Provider<ResourceAccess> resourceAccessProvider;
    private final Provider<BackgroundProperties> backgroundPropertiesProvider;

    /**
     * Key under which the job's total run time is reported to diagnostics.
     */
    private static final String BACKGROUND_JOB = "com.cymelia.xcm.elf.BackgroundJob";

    private static final String PROPERTIES_RESOURCE = "/elf/properties";
    /**
     * Filled with the rule handle, so a handle h gives the path /object/h/elf.
     */
    private static final String EXPUNGE_RESOURCE_FORMAT = "/object/%s/elf";

    @Inject
    public RunBackgroundJob(
            @Assisted("token") String token,
            @Assisted Element event,
            @Assisted Document contentRule,

            Provider<ElfSession> elfSessionProvider,
            Provider<ShadowAccess> shadowAccessProvider,

            Provider<ResourceAccess> resourceAccessProvider,
            Provider<Events> eventsProvider,

            Provider<BackgroundProperties> backgroundPropertiesProvider,
            Diagnostics diagnostics) {
        this.token = token;
        this.event = event;
        this.contentRule = contentRule;
        this.elfSessionProvider = elfSessionProvider;
        this.shadowAccessProvider = shadowAccessProvider;
        this.resourceAccessProvider = resourceAccessProvider;
        this.eventsProvider = eventsProvider;
        this.backgroundPropertiesProvider = backgroundPropertiesProvider;
        this.diagnostics = diagnostics;
    }

    @Override
    public Object body() throws Exception {
        long startJob = System.currentTimeMillis();
        String eventId = JDOMUtil.ref(event, EventConstants.EVENT_ID, "");
        String objHandle = JDOMUtil.ref(event, "eventData/triggeredObject/@handle", "");
        // The request is cloned because a JDOM element that still has a parent cannot become the
        // root of a new Document.
        final Document saveProps = new Document(Element.class.cast(JDOMUtil.selectElement(event, "eventData/data/request").clone()));
        final BackgroundProperties backgroundProperties = backgroundPropertiesProvider.get();
        final SideEffectContext context;
        // Starts as "failed" and becomes "completed" only after the event commit, so any exception
        // before that posts "failed" from the finally.
        String finishState = "failed";
        final String stateHandle = JDOMUtil.ref(contentRule, "/found/objects[2]/object/@handle", "");
        final String crHandle = JDOMUtil.ref(contentRule, "/found/objects[1]/object/@handle", "");

        try {
            // Missing values default to batchStart 0, batchSize 100 and descendantsCount 1; a
            // non-numeric value makes parseInt throw, and the finally blocks still run.
            int batchStart = Integer.parseInt(JDOMUtil.ref(contentRule, "/found/objects[2]/object/com.cymelia.xcm.elf.ContentRuleStatus/batchStart", "0"));
            int batchSize = Integer.parseInt(JDOMUtil.ref(contentRule, "/found/objects[2]/object/com.cymelia.xcm.elf.ContentRuleStatus/batchSize", "100"));
            int descendantsCount = Integer.parseInt(JDOMUtil.ref(contentRule, "/found/objects[2]/object/com.cymelia.xcm.elf.ContentRuleStatus/descendantsCount", "1"));
            String currState = JDOMUtil.ref(contentRule, "/found/objects[2]/object/com.cymelia.xcm.elf.ContentRuleStatus/executionState", "");

            final Element savedContext = JDOMUtil.selectElement(contentRule, "/found/objects[2]/object/com.cymelia.xcm.elf.ContentRuleStatus/sideEffectContext");

            // For a status already "completed" all work is skipped, but the finally blocks still
            // delete the job and post finishState.
            if (!"completed".equals(currState)) {
                // A fresh start needs both batchStart 0 and state "ready". After a restart the
                // status reads "running" or has a larger batchStart, so the context is rebuilt
                // from the saved sideEffectContext and the initial save is not repeated.
                if (batchStart == 0 && "ready".equals(currState)) {
                    context = backgroundProperties.getSideEffectContext(objHandle);
                    final SideEffectContext finalContext = context;

                    new WithTransaction() {
                        @Override
                        public Object body() throws Exception {
                            // The context is stored with the "running" state so that a restart can
                            // rebuild it; an error response throws before savePropertiesOnly runs.
                            Stuple response = resourceAccessProvider.get().postStuple(PROPERTIES_RESOURCE,
                                    getUpdateExecutionStateDoc("running", stateHandle, context.toElement()));

                            if (response.status.isError()) {
                                throw new ActionException(String.format("Unable to process event %s.  Updating state of %s returned an error.", eventId, stateHandle), response.status.getThrowable(), response.representation);
                            }

                            backgroundProperties.savePropertiesOnly(saveProps, finalContext);

                            return null;
                        }
                    }.execute(elfSessionProvider.get());
                } else {
                    context = backgroundProperties.getSideEffectContext(savedContext);
                }

                // With descendantsCount 250 and batchSize 100, batches start at 0, 100 and 200 and
                // record 100, 200 and 300, and the loop stops at 300; a restart that reads 200
                // runs only the last page.
                while (batchStart < descendantsCount) {
                    final int thisBatchStart = batchStart;
                    final SideEffectContext finalContext = context;

                    new WithTransaction() {
                        // perform batch
                        @Override
                        public Object body() throws Exception {
                            // The page save and the batchStart update share one WithTransaction,
                            // so the recorded start follows only a page whose body finished
                            // without throwing.
                            backgroundProperties.savePropertySideEffectsPaged(saveProps, finalContext, thisBatchStart, batchSize);
                            Stuple response = resourceAccessProvider.get().postStuple(PROPERTIES_RESOURCE,
                                    getUpdateBatchStartDoc(thisBatchStart + batchSize, stateHandle)
                            );
                            if (response.status.isError()) {
                                throw new ActionException(String.format("Unable to process event %s.  Updating batch size on state of %s returned an error.", eventId, stateHandle), response.status.getThrowable(), response.representation);
                            }

                            return null;
                        }
                    }.execute(elfSessionProvider.get());

                    // Advances the local counter by the same step that was just posted as the new
                    // batchStart.
                    batchStart += batchSize;
                }

                // Runs once after all pages; the event is committed only if this call and every
                // batch returned without throwing.
                backgroundProperties.savePropertySideEffects(saveProps, context);
                eventsProvider.get().commitEvents("com.cymelia.xcm.elf.ContentRule", getCommitEventDoc(eventId));
                diagnostics.eventCommitted();
                finishState = "completed";
            }
        } finally {
            // The state update sits in an inner finally so it still runs when the delete fails; an
            // exception thrown here replaces any exception from the body.
            try {
                Stuple response = resourceAccessProvider.get().deleteStuple(String.format(EXPUNGE_RESOURCE_FORMAT, crHandle));
                if (response.status.isError()) {
                    throw new ActionException(String.format("Unable to process event %s.  Removing background job %s returned an error.", eventId, crHandle), response.status.getThrowable(), response.representation);
                }
            } finally {
                // A null context leaves out the sideEffectContext element, so only executionState
                // is sent.
                Stuple response = resourceAccessProvider.get().postStuple(PROPERTIES_RESOURCE, getUpdateExecutionStateDoc(finishState, stateHandle, null));
                long endJob = System.currentTimeMillis();
                // Run time is reported before the error check, so failed updates are timed too.
                diagnostics.actionExecutionTime(BACKGROUND_JOB, endJob - startJob);
                if (response.status.isError()) {
                    throw new ActionException(String.format("Unable to process event %s.  Updating state of %s returned an error.", eventId, stateHandle), response.status.getThrowable(), response.representation);
                }
            }
        }

        return null;
    }

    /**
     * Builds a commitEvent root holding a single eventID child with the given id.
     */
    protected Document getCommitEventDoc(String eventId) {
        Element processed = new Element("commitEvent");
        processed.addContent(new Element("eventID").addContent(eventId));
        return new Document(processed);
    }

    /**
     * Builds request/objects/object with the handle attribute, then
     * ContentRuleStatus/executionState; a non-null context is cloned so the passed element is not
     * moved into this tree.
     */
    protected Document getUpdateExecutionStateDoc(String newState, String stateHandle, Element context) {
        Element request = new Element(ShadowConstants.REQUEST);
        Element objects = new Element(ShadowConstants.OBJECTS);
        request.addContent(objects);
        Element object = new Element(ShadowConstants.OBJECT).setAttribute(ShadowConstants.HANDLE, stateHandle);
        objects.addContent(object);
        Element status = new Element("com.cymelia.xcm.elf.ContentRuleStatus").addContent(new Element("executionState").setText(newState));
        object.addContent(status);

        if (context != null) {
            Element sideEffectContext = new Element("sideEffectContext").addContent(Element.class.cast(context.clone()));
            status.addContent(sideEffectContext);
        }
        return new Document(request);
    }

    /**
     * Same shape as the execution state document, but only batchStart is set, so no other status
     * field appears in the request.
     */
    protected Document getUpdateBatchStartDoc(int newBatchStart, String stateHandle) {
        Element request = new Element(ShadowConstants.REQUEST);
        Element objects = new Element(ShadowConstants.OBJECTS);
        request.addContent(objects);
        Element object = new Element(ShadowConstants.OBJECT).setAttribute(ShadowConstants.HANDLE, stateHandle);
        objects.addContent(object);
        Element status = new Element("com.cymelia.xcm.elf.ContentRuleStatus").addContent(new Element("batchStart").setText(Integer.toString(newBatchStart)));
        object.addContent(status);
        return new Document(request);
    }

    /**
     * Returns the token given through assisted injection.
     */
    @Override
    public String getToken() {
        return token;
    }

}
