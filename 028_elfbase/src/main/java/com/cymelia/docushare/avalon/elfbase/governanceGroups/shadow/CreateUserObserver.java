package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * When a user is created with a membership attribute we need to check their group membership
 */
public class CreateUserObserver extends BaseMembershipObserver implements AfterCreateObserver {

    /**
     * notify runs only when the request creates at least one User object.
     */
    private static final String USER_FILTER_XPATH =
        "count(/request/objects/object[@class = 'com.cymelia.xcm.elf.User']) > 0";

    /**
     * Same predicate as the filter, so every User object in the request is checked, not just the
     * first.
     */
    private static final String USER_XPATH =
        "/request/objects/object[@class = 'com.cymelia.xcm.elf.User']";

    private static final String MESSAGE_FILE = "messages.xml";

    private static final String MESSAGE_PATH = "elfbase/governanceGroups";

    private final Provider<MessageFileUtil> messageFileUtilProvider;

    /**
     * Only used by Guice's {@link Inject} annotation.
     * 
     * @param messageFileUtilProvider
     *            an instance of {@link Provider} of type {@link MessageFileUtil}
     */
    @Inject
    public CreateUserObserver(Provider<MessageFileUtil> messageFileUtilProvider) {
        this.messageFileUtilProvider = messageFileUtilProvider;
    }

    @Override
    public String getXPathFilter() {
        return USER_FILTER_XPATH;
    }

    @Override
    protected List<Element> getUserList(Document doc) {
        return JDOMUtil.selectElements(doc, USER_XPATH);
    }

    /**
     * Craft an appropriate error message
     */
    @Override
    protected String getErrorMessage(Element currUser) {
        // The message does not name the refused user; currUser is unused.
        return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE,
                "unableToCreateUser");
    }

}
