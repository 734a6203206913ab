package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;

import java.util.Collections;

/**
 * This class is responsible for intercepting the calls to create a new group, or user, and check
 * that it does not exceed the licensed number of groups of the same type. For example, if your
 * license only allows 1 group in the administrator governance group, then this observer will not
 * allow you to create a 2nd group as a member of administrators.
 * 
 * This will not prevent you from creating groups of another type however.
 * 
 */
public class CreateGroupLicenseObserver extends BaseLicenseObserver implements AfterCreateObserver {

    /**
     * Fires only when a created User or Group has a non-empty memberOf in its Principals block,
     * given by full name or by prefix; creates with no membership skip the license check.
     */
    private static final String USER_FILTER_XPATH =
        "count("
            + "/request/objects/object[@class = 'com.cymelia.xcm.elf.User']/*[local-name()='com.cymelia.xcm.elf.Principals' or local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]/memberOf[. != ''] | "
            + "/request/objects/object[@class = 'com.cymelia.xcm.elf.Group']/*[local-name()='com.cymelia.xcm.elf.Principals' or local-name()=/request/prefixes/prefix[. = 'com.cymelia.xcm.elf.Principals/']/@name]/memberOf[. != '']"
            + ") > 0";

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
    CreateGroupLicenseObserver(Provider<MessageFileUtil> messageFileUtilProvider) {
        this.messageFileUtilProvider = messageFileUtilProvider;
    }

    @Override
    public String getXPathFilter() {
        // The union "|" counts Users and Groups together, so one matching object is enough.
        return USER_FILTER_XPATH;
    }

    /**
     * Craft an appropriate error message
     */
    @Override
    protected String getErrorMessage(String governanceGroup) {
        // The group name is passed as the "role" parameter of the "unableToCreate" message.
        return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE,
                "unableToCreate", Collections.singletonMap("role", governanceGroup));
    }

}
