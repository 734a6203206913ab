/*
 * Builds the description of one user event from its configuration element, or nothing when the
 * event is not licensed. create checks an optional license, then emits the name, label, trash flag
 * and at most one auto-emit condition, preferring propertyChanged over mixinDisabled. The
 * propertyChanged and mixinDisabled elements it produces have the shape
 * EmitPropertiesChangedEvents selects under /events/event.
 */
package com.cymelia.docushare.avalon.elfbase.events.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.events.UserEventsManager;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * UserEventsManagerImpl is an implementation of UserEventsManager, built from an event
 * configuration element.
 */
public class UserEventsManagerImpl extends BaseConfigManager implements UserEventsManager {

    private Provider<ShadowAccess> shadowAccessProvider;

    /**
     * These names are used as XPaths relative to the configuration element, so each selects a
     * direct child with that name.
     */
    private static final String CONFIG_TRIGGER_OBJECT_IN_TRASH_XPATH = EventConstants.TRIGGER_OBJECT_IN_TRASH;

    private static final String CONFIG_PROPERTY_CHANGED_XPATH = EventsConstants.PROPERTY_CHANGED;

    private static final String CONFIG_MIXIN_DISABLED_XPATH = EventsConstants.MIXIN_DISABLED;

    private static final String CONFIG_OBJECT_CREATED_XPATH = EventsConstants.OBJECT_CREATED;

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService");

    /**
     * Basic UserEventsManager implementation.
     *
     * @param shadowAccessProvider provider used to look up labels and licenses
     */
    @Inject
    public UserEventsManagerImpl(Provider<ShadowAccess> shadowAccessProvider) {
        this.shadowAccessProvider = shadowAccessProvider;
    }

    public Element create() {
        // A null return makes BaseEventsResource.doGet leave this event out of the listing.
        if (licenseCheck()) {
            Element event = new Element(EventConstants.EVENT);
            event.addContent(new Element(EventConstants.NAME).addContent(getEventName()));
            event.addContent(new Element(EventConstants.LABEL).addContent(getLabel()));
            event.addContent(new Element(EventConstants.TRIGGER_OBJECT_IN_TRASH).addContent(getTriggerObjectInTrash()));

            Element eventAutoEmit = getEventAutoEmit();

            if (eventAutoEmit != null) {
                event.addContent(eventAutoEmit);
            }

            return event;
        }
        return null;
    }

    private boolean licenseCheck() {
        // Without a license child, the event counts as licensed and this default of true is
        // returned.
        boolean isLicensed = true;
        String licenseName = "";
        String testpath = "";

        if (JDOMUtil.ref(getElement(), EventsConstants.LICENSE, null) != null) {
            try {
                licenseName = JDOMUtil.ref(getElement(), EventsConstants.LICENSE_NAME_XPATH, null);
                testpath = JDOMUtil.ref(getElement(), EventsConstants.LICENSE_TEST_XPATH, null);
                // For example, license name 'x' gives the resource shadow:/elf/license/x, and the
                // configured test XPath is evaluated against that document.
                StringBuffer licenseResource = new StringBuffer("shadow:/elf/license/").append(licenseName);
                Document licenseDoc = shadowAccessProvider.get().get(licenseResource.toString());
                // The test must evaluate to a Boolean. A non-Boolean result raises
                // ClassCastException and a null result raises NullPointerException on unboxing;
                // both are caught below.
                isLicensed = (Boolean) XPath.selectSingleNode(licenseDoc, testpath);
            } catch (Exception ex) {
                logger.info("EVENT name=" + getEventName() + ", LICENSE name=" + licenseName + " test=" + testpath
                        + " is invalid");
                // Any failure in the lookup or evaluation is logged at info level and makes the
                // event count as unlicensed.
                return false;
            }
        }
        return isLicensed;
    }

    private String getEventName() {
        return JDOMUtil.ref(getElement(), EventsConstants.NAME_XPATH, null);
    }

    private String getLabel() {
        Document labels = shadowAccessProvider.get().get(JDOMUtil.ref(getElement(), EventsConstants.LABEL_XPATH, null));

        return JDOMUtil.ref(labels, "/labels/*[1]", null);
    }

    private String getTriggerObjectInTrash() {
        // Defaults to the string 'false' when the configuration has no such child.
        return JDOMUtil.ref(getElement(), CONFIG_TRIGGER_OBJECT_IN_TRASH_XPATH, "false");
    }

    private Element getEventAutoEmit() {
        // A propertyChanged condition wins, and mixinDisabled is consulted only when none is
        // configured, so an event never carries both.
        Element eventAutoEmit = getPropertyChanged();

        if (eventAutoEmit != null) {
            return eventAutoEmit;
        }

        eventAutoEmit = getMixinDisabled();

        return eventAutoEmit;
    }

    private Element getPropertyChanged() {
        Element prop = JDOMUtil.selectElement(getElement(), CONFIG_PROPERTY_CHANGED_XPATH);

        if (prop == null) {
            return null;
        }

        // Copies only the trimmed text, the watched property name, into a new element rather than
        // reusing the configuration element.
        Element propertyChanged = new Element(EventsConstants.PROPERTY_CHANGED).addContent(prop.getTextTrim());

        String action = prop.getAttributeValue(EventsConstants.PROPERTY_CHANGED_ACTION);

        // An empty action is dropped, and EmitPropertiesChangedEvents treats that the same as a
        // missing one: any change triggers.
        if (action == null || action.isEmpty()) {

            return propertyChanged;
        }
        else {
            propertyChanged.setAttribute(EventsConstants.PROPERTY_CHANGED_ACTION, action);

            return propertyChanged;
        }
    }

    private Element getMixinDisabled() {
        Element mixin = JDOMUtil.selectElement(getElement(), CONFIG_MIXIN_DISABLED_XPATH);

        if (mixin == null) {
            return null;
        }

        // Only the trimmed mixin name is kept; no attributes of the configured element are copied.
        return new Element(EventsConstants.MIXIN_DISABLED).addContent(mixin.getTextTrim());
    }
}
