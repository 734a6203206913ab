package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.EventFilterHistory;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Event worker to run all event actions associated with a Cotnent Rule.
 * <p/>
 * 1) Gets the event history and stuffs it into an EventFilterHistory object.  Also we get the String
 * ruleHandle of the rule that is currently executing.
 * 2) Collects the actions associated with the rule. Each action is represented
 * by an Element that looks like:
 * <object object="ac6cb9696bb64002a0a82ebead154909" rid="10.254:5">
 * <com.cymelia.xcm.elf.BaseClassType>
 * <classType>com.cymelia.xcm.elf.FailureEmailAction</classType>
 * </com.cymelia.xcm.elf.BaseClassType>
 * <com.cymelia.xcm.elf.ContentRuleAction>
 * <handleRef resolvedObject="c9ab071041220000174f7478a005f03b" handle="#thephoto">
 * </handleRef>
 * </com.cymelia.xcm.elf.ContentRuleAction>
 * </object>
 * 3) For each such element we instantiate an IContentRuleAction and call it's execute method.
 */
public class RunEventAction extends BaseActionExecution {
    /**
     * Matches only actions whose classType is ContentRuleEventAction. Failure actions are left to
     * RunErrorAction.
     */
    private final static String CR_ACTION_XPATH
            = "/found/objects[2]/object[com.cymelia.xcm.elf.BaseClassType/classType='com.cymelia.xcm.elf.ContentRuleEventAction']";

    private final Provider<EventFilterHistory> eventFilterHistoryProvider;
    private final Provider<ShadowAccess> shadowAccessProvider;

    private final Document contentRule;
    private final Element event;
    private final String token;

    @Inject
    public RunEventAction(
            @Assisted("token") String token,
            @Assisted Element event,
            @Assisted Document contentRule,

            Provider<EventFilterHistory> eventFilterHistoryProvider,
            Provider<ShadowAccess> shadowAccessProvider) {
        this.token = token;
        this.event = event;
        this.contentRule = contentRule;

        this.eventFilterHistoryProvider = eventFilterHistoryProvider;
        this.shadowAccessProvider = shadowAccessProvider;
    }

    @Override
    public Object body() throws Exception {
        // Every handle in the event history is added first, and the current rule's handle is added
        // last.
        List<Element> history = JDOMUtil.selectElements(event, EventConstants.EVENT_HISTORY_XPATH);
        EventFilterHistory eventFilterHistory = eventFilterHistoryProvider.get();
        for (Element h : history) {
            eventFilterHistory.add(h.getAttributeValue(ShadowConstants.HANDLE));
        }
        // This is null when the event has no eventFilterHandle, and the null is still passed to
        // add.
        String crHandle = JDOMUtil.ref(event, "eventFilterHandle", null);
        eventFilterHistory.add(crHandle);

        // The definitions of all event actions, which are handed to executionLoop with the
        // selected actions.
        Document allActions = shadowAccessProvider.get().get("/elf/contentRules/actions/event");

        List<Element> actions = JDOMUtil.selectElements(contentRule, RunEventAction.CR_ACTION_XPATH);
        executionLoop(actions, event, contentRule, allActions);

        // no commit event here
        return null;
    }

    @Override
    public String getToken() {
        return token;
    }

    /**
     * Returns true, the opposite of RunErrorAction, which runs the failure actions.
     */
    @Override
    protected boolean getSuccessfulCompletion() {
        return true;
    }
}
