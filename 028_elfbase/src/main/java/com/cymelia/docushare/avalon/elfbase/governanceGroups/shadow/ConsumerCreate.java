package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Attribute;
import org.jdom.Document;

/**
 * This class is responsible for ensuring that Consumers don't create anything other than the
 * classes the site preferences allow them to create.
 */
public class ConsumerCreate implements BeforeCreateObserver {

    /**
     * Shared with the other governance group observers, so the "consumerCannotCreate" key must
     * exist in this one messages file.
     */
    private static final String MESSAGE_FILE = "messages.xml";

    private static final String MESSAGE_PATH = "elfbase/governanceGroups";

    private final Provider<MessageFileUtil> messageFileUtilProvider;

    private final UserAccess userAccess;

    private final Provider<ShadowAccess> shadowAccessProvider;

    /**
     * Site-wide preference resource; its document must hold /preferences/allowedClasses/class
     * elements with a name attribute.
     */
    private static final String PREFERENCE_RESOURCE = "/elf/preferences/elfbase.governanceGroups/createObjects/site";

    private static final String REQUEST_CLASS_XPATH = "/request/objects/object/@class";

    /**
     * The class name is spliced between single quotes, so a name holding a quote would end the
     * literal early and change the query.
     */
    private static final String PREF_CLASS_FORMAT = "/preferences/allowedClasses/class[@name='%s']";

    /**
     * This constructor is only used by Guice's {@link Inject} annotation.
     * 
     * @param userAccess
     *            an instance of {@link UserAccess}
     * @param messageFileUtilProvider
     *            an instance of {@link Provider<MessageFileUtil>}
     * @param shadowAccessProvider
     *            an instance of {@link Provider<ShadowAccess>}
     */
    @Inject
    public ConsumerCreate(UserAccess userAccess,
            Provider<MessageFileUtil> messageFileUtilProvider,
            Provider<ShadowAccess> shadowAccessProvider) {
        this.userAccess = userAccess;
        this.messageFileUtilProvider = messageFileUtilProvider;
        this.shadowAccessProvider = shadowAccessProvider;
    }

    /**
     * The class observes all create requests.
     */
    @Override
    public String getXPathFilter() {
        // Matches every create request, so the group check in notify decides for every create, not
        // the filter.
        return "true()";
    }

    /**
     * Stop a consumer from creating any new objects, unless the object is one of those specifically
     * allowed by the site preferences.
     */
    @Override
    public ObserverResults notify(Document doc) {
        // if the current user is in the consumer group then they're not allowed to do any creates...
        if (userAccess.governanceGroupMember(GovernanceGroupConstants.CONSUMERS)) {
            // Get the classes of objects that the site allows a consumer to create
            Document allowedObjs = shadowAccessProvider.get().get(PREFERENCE_RESOURCE);

            // For each class that the user is trying to create, check it's allowed by the site.
            for (Attribute attribute : JDOMUtil.selectAttributes(doc, REQUEST_CLASS_XPATH)) {
                // One disallowed class anywhere in a multi-object request refuses the whole
                // request, not just that object.
                String currClass = attribute.getValue();

                // now check with the site preferences to see if users in the consumer group are
                // allowed to create this type of object. The preferences have <class> elements with
                // names attributes for each class the consumer is allowed to create. A class name
                // containing a quote cannot be matched safely and is refused.
                if (currClass.indexOf('\'') >= 0 || JDOMUtil.selectElement(allowedObjs,
                        String.format(PREF_CLASS_FORMAT, currClass)) == null) {
                    // Returns on the first refused class; later objects in the same request are
                    // not examined.
                    return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED,
                            getErrorMessage());
                }
            }
        }
        // Users outside the consumer group, and requests naming no object class, pass unchanged.
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    /**
     * Create the error message from the internationalized text.
     * 
     * @return A {@link String} containing the localized error message
     */
    protected String getErrorMessage() {
        return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE,
                "consumerCannotCreate");
    }

}
