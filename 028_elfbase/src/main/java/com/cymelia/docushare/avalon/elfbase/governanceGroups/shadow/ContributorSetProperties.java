package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class prohibits users in the contributor group from saving access control information to
 * objects.LIMITATION: In the case of Collections or Typologies, you CAN still get to an access
 * control property, for example the acl property of a Collection, so this is limiting the
 * functionality provided, rather than preventing it.
 */
public class ContributorSetProperties implements BeforeSetPropertiesObserver {

    private static final String MESSAGE_FILE = "messages.xml";

    private static final String MESSAGE_PATH = "elfbase/governanceGroups";

    private final Provider<MessageFileUtil> messageFileUtilProvider;

    private final UserHandleProvider userHandleProvider;

    private final UserAccess userAccess;

    /**
     * Filled once in the static block and only read afterwards; matched by exact class name.
     */
    private static Set<String> aclClasses = new HashSet<String>();

    /**
     * Reads the class of the first object in each identified object's document.
     */
    static final String CLASSPATH = "/found/objects[1]/object/@class";

    static final String OBJECT_XPATH = "/request/objects/object";

    static {
        aclClasses.add("com.cymelia.xcm.elf.ACEntry");
        aclClasses.add("com.cymelia.xcm.elf.ACL");
        aclClasses.add("com.cymelia.xcm.elf.PermissionSet");
    }

    private final ElfObject elfObject;

    /**
     * This constructor is only used by Guice's {@link Inject} annotation.
     * 
     * @param userAccess
     *            an instance of {@link UserAccess}
     * @param userHandleProvider
     *            an instance of {@link UserHandleProvider}
     * @param messageFileUtilProvider
     *            an instance of {@link Provider<MessageFileUtil>}
     * @param elfObject
     *            an instance of {@link ElfObject}
     */
    @Inject
    public ContributorSetProperties(UserAccess userAccess, UserHandleProvider userHandleProvider,
            Provider<MessageFileUtil> messageFileUtilProvider, ElfObject elfObject) {
        this.userAccess = userAccess;
        this.userHandleProvider = userHandleProvider;
        this.messageFileUtilProvider = messageFileUtilProvider;
        this.elfObject = elfObject;
    }

    /**
     * Not referenced in the shown code.
     */
    private static final String HANDLE_XPATH_FORMAT = "count("
            + "/request/objects/object[@handle!='%s']" + ") > 0";

    @Override
    public String getXPathFilter() {
        // Matches every set-properties request; the class lookup in notify decides.
        return "true()";
    }

    @Override
    public ObserverResults notify(Document doc) {
        // if the current user is in the contributor group then they're not allowed to do set
        // properties on an acl object
        if (userAccess.governanceGroupMember(GovernanceGroupConstants.CONTRIBUTORS)) {

            // retrieve the class of this object
            Map<String, Document> objects = elfObject.identifyObjects(getHandles(doc));

            for (Document objectDoc : objects.values()) {
                // A missing class yields "", which never matches an access control class and so is
                // allowed.
                String objClass = JDOMUtil.ref(objectDoc, CLASSPATH, "");
                if (aclClasses.contains(objClass)) {
                    return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED,
                            getErrorMessage());
                }
            }
        }
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    /**
     * Create the error message from the internationalized text.
     * 
     * @return A {@link String} containing the localized error message
     */
    protected String getErrorMessage() {
        return messageFileUtilProvider.get().getXMLMessage(MESSAGE_PATH, MESSAGE_FILE,
                "contributorCannotEdit");
    }

    /**
     * Collects the distinct handle attributes of the request objects; a duplicate handle is
     * counted once, and an object without one adds null.
     */
    private Collection<String> getHandles(Document doc) {

        Collection<String> handles = new HashSet<String>();

        List<Element> objects = JDOMUtil.selectElements(doc, OBJECT_XPATH);
        for (Element object : objects) {
            handles.add(object.getAttributeValue(ShadowConstants.HANDLE));
        }

        return handles;
    }
}
