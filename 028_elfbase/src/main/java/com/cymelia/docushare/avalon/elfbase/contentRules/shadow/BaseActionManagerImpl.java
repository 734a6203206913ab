package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base for the managers of configured content rule actions. The configuration element holds the
 * action's name, a label resource, the action resource that runs it and an optional validation
 * resource; fromConfig turns these into the contentRuleAction element that the actions resources
 * list and that the action executions look up by name.
 */
public abstract class BaseActionManagerImpl extends BaseConfigManager implements ActionManager {

    /**
     * Fetched through the provider on each use rather than held as one instance.
     */
    @Inject
    private Provider<ShadowAccess> shadowAccessProvider;

    /**
     * Builds the contentRuleAction element with name, label and action children. The name falls
     * back to the manager's own name when the configuration gives none; label and action are left
     * out when not configured.
     */
    protected Element fromConfig() {
        Element action = new Element(ContentRuleConstants.CONTENT_RULE_ACTION);
        // The name child is always added, because getActionName falls back to getName.
        action.addContent(new Element(ContentRuleConstants.NAME).addContent(getActionName()));
        String label = getLabel();
        if (label != null) {
            action.addContent(new Element(ContentRuleConstants.LABEL).addContent(label));
        }
        String resource = getActionResource();
        if (resource != null) {
            action.addContent(new Element(ContentRuleConstants.ACTION).addContent(resource));
        }
        return action;
    }

    /**
     * @return true when no validation resource is configured. Otherwise the resource is fetched
     * and its /allowable/permit value decides: empty or "yes" is valid, a missing response is
     * invalid.
     */
    protected boolean validate() {
        // A blank validation element counts the same as a missing one, so the action is valid.
        String resource = JDOMUtil.ref(getElement(), ContentRuleConstants.VALIDATION_RESOURCE_XPATH, "").trim();
        if (resource.isEmpty()) {
            return true;
        }
        Document allowable = shadowAccessProvider.get().get(resource);
        // A missing allowable document denies the action. A document without a permit element is
        // an error instead.
        if (allowable == null) {
            return false;
        }
        Element permit = JDOMUtil.selectElement(allowable, "/allowable/permit");
        if (permit == null) {
            throw new WebSystemException(String.format("The response data from the allowable resource %s is invalid", resource));
        }
        String permitValue = permit.getTextTrim();
        // The comparison is case-sensitive, so any other value such as "no" or "Yes" is invalid.
        return permitValue.isEmpty() || permitValue.equals("yes");
    }

    protected String getActionName() {
        return JDOMUtil.ref(getElement(), ContentRuleConstants.NAME_XPATH, getName());
    }

    protected String getActionResource() {
        // Returns null rather than "" when unset, so fromConfig can leave the action element out.
        return JDOMUtil.ref(getElement(), ContentRuleConstants.ACTION_XPATH, null);
    }

    /**
     * The label comes from the first child of the labels document named by label/@resource; null
     * when no label resource is configured.
     */
    protected String getLabel() {
        String resource = JDOMUtil.ref(getElement(), ContentRuleConstants.LABEL_XPATH, null);
        if (resource == null) {
            return null;
        }
        Document labels = shadowAccessProvider.get().get(resource);
        // The label is the text of the first child of labels. A labels document with no child
        // gives the action name.
        return JDOMUtil.ref(labels, "/labels/*[1]", getActionName());
    }
}
