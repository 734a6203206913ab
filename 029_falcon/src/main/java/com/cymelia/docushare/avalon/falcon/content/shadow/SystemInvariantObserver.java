package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class SystemInvariantObserver implements BeforeSetPropertiesObserver {
    private final Provider<ElfObject> elfObjectProvider;
    private final Provider<MessageFileUtil> messageFileUtilProvider;

    private static final String SYSTEM_INVARIANT_MIXIN = "com.cymelia.xcm.elf.SystemInvariant";
    private static final String SI_PREFIX_NAME = "/found/prefixes/prefix[. = "
            + "'com.cymelia.xcm.elf.SystemInvariant/']/@name";
    private static final String MIXIN_XPATH = "/found/objects[1]/object/"
            + "com.cymelia.xcm.elf.SystemInvariant";
    private static final String MIXIN_XPATH_FORMAT = "/found/objects[1]/object/%s";

    private static final String TRASH_MIXIN = "com.cymelia.xcm.falcon.Trash";
    private static final String TRASH_PREFIX_NAME = "/request/prefixes/prefix[. ="
            + " 'com.cymelia.xcm.falcon.Trash/']/@name";

    private static final String MESSAGE_FILE = "messages.xml";
    private static final String MESSAGE_PATH = "falcon/content";

    @Inject
    public SystemInvariantObserver(Provider<ElfObject> elfObjectProvider,
                                   Provider<MessageFileUtil> messageFileUtilProvider) {
        this.elfObjectProvider = elfObjectProvider;
        this.messageFileUtilProvider = messageFileUtilProvider;
    }

    /**
     * If the object is system invariant, its Trash enablement cannot be turned on
     */
    @Override
    public ObserverResults notify(Document doc) {
        // Objects are checked in order and the first prohibited one ends the call.
        List<Element> objects = JDOMUtil.selectElements(doc, "/request/objects/object");
        // The Trash mixin may appear under its full name or under a prefix declared in the
        // request.
        String trashPrefix = JDOMUtil.ref(doc, TRASH_PREFIX_NAME, null);
        ElfObject elfObject = elfObjectProvider.get();
        for (Element object : objects) {
            Element trashMixin = object.getChild(TRASH_MIXIN);
            if (trashMixin == null && trashPrefix != null) {
                trashMixin = object.getChild(trashPrefix);
            }
            // If the object is being set to enable Trash
            if (trashMixin != null) {
                boolean trashEnabled = Boolean.parseBoolean(JDOMUtil.ref(trashMixin, ShadowConstants.ENABLED,
                        JDOMUtil.ref(trashMixin, "@" + ShadowConstants.ENABLED, "true")));
                if (trashEnabled) {
                    String handle = JDOMUtil.ref(object, "@" + ShadowConstants.HANDLE, "");
                    // The stored object is looked up because the request itself does not show
                    // whether it carries the SystemInvariant mixin.
                    Document thisObj = elfObject.identify(handle);
                    // The SystemInvariant mixin likewise may be named in full or by a declared
                    // prefix in the identify response.
                    String siPrefix = JDOMUtil.ref(thisObj, SI_PREFIX_NAME, null);
                    String prefixXPath = siPrefix != null ?
                            String.format(MIXIN_XPATH_FORMAT, siPrefix) : null;
                    // Check if the object has the SI mixin
                    if (JDOMUtil.selectElement(thisObj, MIXIN_XPATH) != null
                            || (prefixXPath != null && JDOMUtil.selectElement(thisObj, prefixXPath) != null)) {
                        return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED,
                                getErrorMessage());
                    }
                }
            }
        }
        // Objects without a Trash mixin, or with it disabled, pass unchecked.
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    /**
     * Request must be for setProperties
     *
     * @return the xpath filter to call the observer
     */
    @Override
    public String getXPathFilter() {
        /*
         * If the setProperties operation has a Trash mixin, either by its name or by
         * its prefix in the namespace
         */
        return "count(/request/objects/object/*"
                + "[local-name()='" + TRASH_MIXIN + "'"
                + " or local-name()=" + TRASH_PREFIX_NAME
                + "]) > 0";
    }

    /**
     * @return the error message to display when DocuShare encounters an SI object and
     * attempts to set the Trash enablement property to true
     */
    private String getErrorMessage() {
        MessageFileUtil mfu = messageFileUtilProvider.get();
        return mfu.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, "systemInvariantRemoval");
    }
}
