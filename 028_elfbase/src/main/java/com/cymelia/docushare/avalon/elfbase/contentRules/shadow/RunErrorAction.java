/*
 * Runs a content rule's failure completion actions through the shared executionLoop of
 * BaseActionExecution. body fetches the catalog of failure actions from the shadow resource and
 * selects the rule's own failure action objects. It then passes both to the loop together with the
 * event and the rule. getSuccessfulCompletion returns false so the base class runs the failure
 * path.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class RunErrorAction extends BaseActionExecution {
    /**
     * Matches status-group objects whose classType equals ContentRuleFailureAction and selects
     * none when the rule defines no failure action.
     */
    private final static String CR_ACTION_FAILURE_XPATH
            = "/found/objects[2]/object[com.cymelia.xcm.elf.BaseClassType/classType='com.cymelia.xcm.elf.ContentRuleFailureAction']";

    private final Provider<ShadowAccess> shadowAccessProvider;

    private final Document contentRule;
    private final Element event;
    private final String token;

    @Inject
    public RunErrorAction(
            @Assisted("token") String token,
            @Assisted Element event,
            @Assisted Document contentRule,

            Provider<ShadowAccess> shadowAccessProvider) {
        this.token = token;
        this.event = event;
        this.contentRule = contentRule;

        this.shadowAccessProvider = shadowAccessProvider;
    }

    @Override
    public Object body() throws Exception {
        // Catalog of failure completion actions, handed to executionLoop together with the
        // selected action elements.
        Document allActions = shadowAccessProvider.get().get("/elf/contentRules/actions/completion/failure");

        List<Element> actions = JDOMUtil.selectElements(contentRule, CR_ACTION_FAILURE_XPATH);
        executionLoop(actions, event, contentRule, allActions);
        return null;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    protected boolean getSuccessfulCompletion() {
        return false;
    }
}
