/*
 * Guards a pipeline step by asserting that the current user belongs to at least one governance
 * group named in the step's authorization element; otherwise it throws a WebUserException with the
 * localized assertionFailed message. handle reads the element's trimmed text as a space-separated
 * list of role names. checkAuthorization fetches every governance group once from
 * /elf/governanceGroups, maps each role name to a group handle with the XPath format below, and
 * tests that handle against the user's group membership from Groups.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.elements.AssertionHandler;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

@PipelineScoped
public class AssertGovernance implements AssertionHandler {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private static final String GOVERNANCE_GROUPS = "/elf/governanceGroups";
    private final Groups groups;
    private final ShadowAccess shadowAccess;
    private final MessageFileUtil messageFileUtil;
    private static final String MESSAGE_FILE = "messages.xml";
    private static final String MESSAGE_PATH = "elfbase/governanceGroups";
    /**
     * For the role Auditor, this selects the handle attribute of the object in the first objects
     * list whose Governance roleName is 'Auditor'.
     */
    private static final String HANDLE_XPATH_FORMAT = "/found/objects[1]/object[com.cymelia.xcm.elf.Governance/roleName='%s']/@handle";

    @Inject
    protected AssertGovernance(Groups groups, ShadowAccess shadowAccess, MessageFileUtil messageFileUtil) {
        this.groups = groups;
        this.shadowAccess = shadowAccess;
        this.messageFileUtil = messageFileUtil;
    }

    public void handle(Element authorizationElement, PipelineOps pipeline) throws ResourceException {
        String types = authorizationElement.getTextTrim();
        if (logger.isDebugEnabled())
            logger.debug("Authorizing pipeline for " + types);
        if (! checkAuthorization(types))
            throw new WebUserException(messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "assertionFailed", Collections.singletonMap("role", types)));
    }

    /*
    Loop through the roles and return true if the user is in any of them
     */
    private boolean checkAuthorization(String types) {
        Document allGovernanceGroups = shadowAccess.get(GOVERNANCE_GROUPS);
        List<String> groupMembership = groups.groupMembership();
        // Splitting on a single space turns doubled spaces into empty entries, e.g. "A  B" gives
        // A, an empty entry, and B; the empty entries are skipped below.
        for (String type : types.split(" ")) {
            if (! type.equals("")) {
                String currHandle = JDOMUtil.ref(allGovernanceGroups, String.format(HANDLE_XPATH_FORMAT, type), null);
                // A role with no matching group is logged and ignored rather than failing, so only
                // known roles can grant access; if none is known, or the text is blank, the loop
                // ends and false is returned.
                if (currHandle == null)
                    logger.info("Ignoring assertion check for governance group: " + type);
                else
                    if (groupMembership.contains(currHandle))
                        return true;
            }
        }
        return false;
    }
}
