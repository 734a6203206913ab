package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class prohibits users in the consumer group from doing set properties, except for properties
 * listed in the site preferences resource.
 */
public class ConsumerSetProperties implements BeforeSetPropertiesObserver {

    private static final String MESSAGE_FILE = "messages.xml";

    private static final String MESSAGE_PATH = "elfbase/governanceGroups";

    private final Provider<MessageFileUtil> messageFileUtilProvider;

    private final UserHandleProvider userHandleProvider;

    private final Provider<ShadowAccess> shadowAccessProvider;

    private final UserAccess userAccess;

    private static final String PREFERENCE_RESOURCE = "/elf/preferences/elfbase.governanceGroups/editProperties/site";

    /**
     * Every child of each object is taken as a class or mixin block whose children are the
     * properties being set.
     */
    private static final String CLASS_MIXIN_XPATH = "/request/objects/object/*";

    /**
     * Looks up a prefix declared in the request whose name equals the block's element name; its
     * text stands in for the long class name.
     */
    private static final String PREFIX_FORMAT = "/request/prefixes/prefix[@name='%s']";

    private static final String PREFERENCES_FORMAT = "/preferences/allowedProperties/property[@name='%s']";

    /**
     * This constructor is only used by Guice's {@link Inject} annotation.
     * 
     * @param userAccess
     *            an instance of {@link UserAccess}
     * @param userHandleProvider
     *            an instance of {@link UserHandleProvider}
     * @param messageFileUtilProvider
     *            an instance of {@link Provider<MessageFileUtil>}
     * @param shadowAccessProvider
     *            an instance of {@link Provider<ShadowAccess>}
     */
    @Inject
    public ConsumerSetProperties(UserAccess userAccess, UserHandleProvider userHandleProvider,
            Provider<MessageFileUtil> messageFileUtilProvider,
            Provider<ShadowAccess> shadowAccessProvider) {
        this.userAccess = userAccess;
        this.userHandleProvider = userHandleProvider;
        this.messageFileUtilProvider = messageFileUtilProvider;
        this.shadowAccessProvider = shadowAccessProvider;
    }

    @Override
    public String getXPathFilter() {
        // Matches every set-properties request; membership in the consumer group is decided in
        // notify.
        return "true()";
    }

    @Override
    public ObserverResults notify(Document doc) {
        // if the current user is in the consumer group then they're not allowed to do set
        // properties...
        if (userAccess.governanceGroupMember(GovernanceGroupConstants.CONSUMERS)) {

            // Get the properties that the site allows a consumer to edit
            Document allowedProps = shadowAccessProvider.get().get(PREFERENCE_RESOURCE);

            for (Element objectElement : JDOMUtil.selectElements(doc, CLASS_MIXIN_XPATH)) {
                // Null when the request declares no prefix for this block, in which case the
                // element name is used as is.
                String thisPrefix = JDOMUtil.ref(doc,
                        String.format(PREFIX_FORMAT, objectElement.getName()), null);

                for (Element property : JDOMUtil.getElementChildren(objectElement)) {

                    // With a prefix the prefix text is joined directly, so it is expected to end
                    // in "/"; without one a "/" is inserted, e.g. block "a.b.C" and property
                    // "title" give "a.b.C/title".
                    String longPropertyName = thisPrefix == null ? objectElement.getName() + "/"
                            + property.getName() : thisPrefix + property.getName();

                    // a property name containing a quote cannot be matched safely and is refused
                    if (longPropertyName.indexOf('\'') >= 0 || JDOMUtil.selectElement(allowedProps,
                            String.format(PREFERENCES_FORMAT, longPropertyName)) == null) {
                        // Any one property not on the allowed list refuses the whole request at
                        // once.
                        return new ObserverResults(
                                ObserverResults.NotificationReturn.ERROR_PROHIBITED,
                                getErrorMessage());
                    }
                }
            }

        }
        // Non-consumers and requests with no property children pass.
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    /**
     * Create the error message from the internationalized text.
     * 
     * @return A {@link String} containing the localized error message
     */
    protected String getErrorMessage() {
        return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE,
                "consumerCannotEdit");
    }

}
