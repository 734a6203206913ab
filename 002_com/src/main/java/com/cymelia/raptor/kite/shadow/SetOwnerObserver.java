package com.cymelia.raptor.kite.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.ObserverResults.NotificationReturn;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Prohibits changing the owner of objects with the MailReceivable mixin.
 */
public class SetOwnerObserver implements BeforeSetPropertiesObserver
{
    /**
     * Matches requests that set the Owned property, with or without its namespace prefix.
     */
    private final String XPATH_SET_OWNER = "count(/request/objects/object/*[name()=\"com.cymelia.xcm.elf.Owned\" or name()=\"Owned\"])>0";

    @Inject
    private ShadowAccess shadowAccess;

    @Override
    public String getXPathFilter()
    {
        return XPATH_SET_OWNER;
    }

    @Override
    public ObserverResults notify(Document d)
    {
        // Only the first object's handle is checked, so other objects in a multi-object request
        // are not inspected.
        String objHandle = JDOMUtil.selectAttributeValue(d, "/request/objects/object/@handle", null);
        if (null != objHandle) {
            // Reads the object's current properties to see whether the MailReceivable mixin is
            // present.
            Document result = shadowAccess.get(String.format("/object/%s/falcon/properties?usePrefixes=false", objHandle));
            Element eMailReceivable = JDOMUtil.selectElement(result, "/found/objects/object/*[name()=\"com.cymelia.xcm.falcon.MailReceivable\"]");
            if (null != eMailReceivable) {
                return new ObserverResults(NotificationReturn.ERROR_PROHIBITED, "Change ownership for objects with MailReceivable mixin is prohibited.");
            } else {
                return new ObserverResults(NotificationReturn.COMPLETED);
            }
        } else {
            // Requests without a handle are rejected rather than let through.
            return new ObserverResults(NotificationReturn.ERROR_BAD_DATA, "Unable to get object handle");
        }
    }
}
