package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.Nullable;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.session.WithShadowSession;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

/**
 * Event worker that reads a content rule together with the objects that hang off it. The result
 * is a found document whose first objects element holds the content rule and whose second holds
 * its event actions, failure actions and execution status, each of which refers to the rule
 * through its contentRule property.
 * <p/>
 * execute returns null when the rule no longer exists.
 */
public class ContentRuleActions extends WithShadowSession {
    private static final String SEARCH_RESOURCE = "/elf/search/noPrefixes";

    /**
     * %s takes crHandle. The OPTIONAL block keeps a row for the rule even when nothing refers to
     * it, so a rule without dependents is still found.
     */
    private static final String QUERY_FORMAT =
            "#sparqlGenQueryName \"elfbase.contentRules.ContentRuleActions\"\n" +
            "BASE <http://localhost:8080/schema/>\n" +
            "PREFIX EventActionParent: <com.cymelia.xcm.elf.ContentRuleEventActionParent/>\n" +
            "PREFIX FailureActionParent: <com.cymelia.xcm.elf.ContentRuleFailureActionParent/>\n" +
            "PREFIX ContentRuleStatus: <com.cymelia.xcm.elf.ContentRuleStatus/>\n" +
            "SELECT ?hit ?dependent WHERE {\n" +
            "  BIND( <com.cymelia.xcm.elf.handle/%s> AS ?hit )\n" +
            "  OPTIONAL {\n" +
            "    { ?dependent EventActionParent:contentRule ?hit . }\n" +
            "    UNION { ?dependent FailureActionParent:contentRule ?hit . }\n" +
            "    UNION { ?dependent ContentRuleStatus:contentRule ?hit . }\n" +
            "  }\n" +
            "}";

    private final String token;
    private final String crHandle;
    private final Provider<ResourceAccess> resourceAccessProvider;
    private final RepresentationConvert representationConvert;

    @Inject
    public ContentRuleActions(
            @Assisted("token") String token,
            @Assisted("crHandle") @Nullable String crHandle,

            Provider<ResourceAccess> resourceAccessProvider,
            RepresentationConvert representationConvert) {
        this.token = token;
        this.crHandle = crHandle;
        this.resourceAccessProvider = resourceAccessProvider;
        this.representationConvert = representationConvert;
    }

    @Override
    public Object body() throws Exception {
        // An event without a filter handle has no rule to run.
        if (crHandle == null || crHandle.isEmpty()) {
            return null;
        }
        // The query is sent as plain text. The response is converted only after its status has
        // been checked.
        Stuple found = resourceAccessProvider.get().postStuple(SEARCH_RESOURCE,
                new StringRepresentation(String.format(QUERY_FORMAT, crHandle), MediaType.TEXT_PLAIN));
        // An error status throws with its cause and the response body, instead of returning null.
        // A failed read is therefore not taken for a deleted rule.
        if (found.status.isError()) {
            throw new ActionException(String.format("Unable to read content rule %s.", crHandle),
                    found.status.getThrowable(), found.representation);
        }
        Document contentRule = representationConvert.toDocument(found.representation);
        // No object in the first objects element means the rule no longer exists.
        if (JDOMUtil.selectElement(contentRule, "/found/objects[1]/object") == null) {
            return null;
        }
        return contentRule;
    }

    @Override
    public String getToken() {
        return token;
    }
}
