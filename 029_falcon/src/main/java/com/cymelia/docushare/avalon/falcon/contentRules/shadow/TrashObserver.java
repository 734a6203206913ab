/*
 * Adds an EventFilter mixin to content rules whenever a request sets their Trash mixin, so the two
 * settings stay opposite. Before properties are set, notify scans each object in the request. It
 * handles only objects that carry the Trash mixin under its full name or under the short prefix
 * the request declares for it, and only when the object's handle resolves to the content-rule
 * class. For each such object it appends an EventFilter element whose enabled value is the
 * negation of the Trash enabled value. getXPathFilter returns an expression that is true when at
 * least one object has a Trash child under either name.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class TrashObserver implements BeforeSetPropertiesObserver {
    private final Provider<ElfObject> elfObjectProvider;
    private static final String CONTENT_RULE_CLASS = "com.cymelia.xcm.elf.ContentRule";
    private static final String EVENT_FILTER_MIXIN = "com.cymelia.xcm.elf.EventFilter";
    private static final String TRASH_MIXIN = "com.cymelia.xcm.falcon.Trash";
    /**
     * Selects the name attribute of the prefix whose text is the Trash mixin name plus a trailing
     * slash, so objects may name the mixin by that short prefix.
     */
    private static final String PREFIX_NAME = "/request/prefixes/prefix[. = '" + TRASH_MIXIN + "/']/@name";
	

	@Inject
    public TrashObserver(Provider<ElfObject> elfObjectProvider) {
        this.elfObjectProvider = elfObjectProvider;
    }

	@Override
    public ObserverResults notify(Document doc) {
        List<Element> objects = JDOMUtil.selectElements(doc, "/request/objects/object");
        // This is null when the request declares no prefix for the Trash mixin; the loop's null
        // check then skips the prefix lookup.
        String prefix = JDOMUtil.ref(doc, PREFIX_NAME, null);
        // One ElfObject is obtained per notification and shared by all objects in the loop.
        ElfObject elfObject = elfObjectProvider.get();
        for (Element o : objects) {
            if ((prefix != null && o.getChild(prefix) != null) || o.getChild(TRASH_MIXIN) != null) {
            	// An object without a handle attribute passes an empty string to getClass.
            	String handle = JDOMUtil.ref(o, "@" + ShadowConstants.HANDLE, "");
                if (CONTENT_RULE_CLASS.equals(elfObject.getClass(handle))) {
                	// The full-name child is preferred; the prefixed child is used only when it is
                	// absent, which the outer condition allows only when prefix is non-null.
                	Element trashMixin = o.getChild(TRASH_MIXIN);
                	if (trashMixin == null) {
                		trashMixin = o.getChild(prefix);
                	}
                	// Enabled is read first as child text, then as an attribute, then defaults to
                	// "true". For example, enabled="false" gives trashEnabled false, so the
                	// EventFilter gets "true".
                	boolean trashEnabled = Boolean.parseBoolean(JDOMUtil.ref(trashMixin, ShadowConstants.ENABLED,
                			JDOMUtil.ref(trashMixin, "@" + ShadowConstants.ENABLED, "true")));
                	Element ef = new Element(EVENT_FILTER_MIXIN);
                	// The EventFilter enabled setting is the opposite of the 
                	// Trash mixin enabled setting.
                	Element enabled = new Element(ShadowConstants.ENABLED).addContent(String.valueOf(!trashEnabled));
                	ef.addContent(enabled);
                	// The filter is appended to the object itself, so it is set together with the
                	// other properties in the request.
                	o.addContent(ef);
                }
            }
        }
        // The result is COMPLETED even when no object matched.
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED); 
    }

	public String getXPathFilter() {
		return "count(/request/objects/object/*[local-name()='" + TRASH_MIXIN +
				"' or local-name()=/request/prefixes/prefix[. = '" + TRASH_MIXIN + "/']/@name]) > 0";
	}

}
