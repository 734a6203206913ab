package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.platform.UserAccess;

import org.jdom.Document;

/**
 * This class prohibits user in the contributor group from creating an instance of
 * com.cymelia.xcm.elf.ACL , com.cymelia.xcm.elf.ACEntry and com.cymelia.xcm.elf.PermissionSet
 */
public class ContributorCreate implements BeforeCreateObserver {

    private static final String MESSAGE_FILE = "messages.xml";

    private static final String MESSAGE_PATH = "elfbase/governanceGroups";

    private final Provider<MessageFileUtil> messageFileUtilProvider;

    private final UserAccess userAccess;

    /**
     * This constructor is only used by Guice's {@link Inject} annotation.
     * 
     * @param userAccess
     *            an instance of {@link UserAccess}
     * @param messageFileUtilProvider
     *            an instance of {@link Provider<MessageFileUtil>}
     */
    @Inject
    public ContributorCreate(UserAccess userAccess,
            Provider<MessageFileUtil> messageFileUtilProvider) {
        this.userAccess = userAccess;
        this.messageFileUtilProvider = messageFileUtilProvider;
    }

    /**
     * The class observes all create requests and filter those related to access control objects.
     */
    private static final String ACL_CLASS_XPATH = "count(" + "/request/objects/object" + "["
            + "@class='com.cymelia.xcm.elf.ACL' or" + " @class='com.cymelia.xcm.elf.ACEntry' or"
            + " @class='com.cymelia.xcm.elf.PermissionSet'" + "]" + ") > 0";

    @Override
    public String getXPathFilter() {
        // The class check lives entirely in this filter, so notify does not repeat it.
        return ACL_CLASS_XPATH;
    }

    /**
     * Stop a contributor from creating any new objects as access control.
     */
    @Override
    public ObserverResults notify(Document doc) {
        // Any contributor reaching here is refused; a request mixing access control objects with
        // other objects is refused as a whole.
        if (userAccess.governanceGroupMember(GovernanceGroupConstants.CONTRIBUTORS)) {
            return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED,
                    getErrorMessage());
        }
        // Members of other groups may create access control objects here.
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    /**
     * Create the error message from the internationalized text.
     * 
     * @return A {@link String} containing the localized error message
     */
    protected String getErrorMessage() {
        return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE,
                "contributorCannotCreate");
    }
}
