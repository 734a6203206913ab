/*
 * Refuses a property-setting request that touches ownership when any targeted object carries the
 * MailReceivable mixin. The filter matches requests whose objects include an Owned element,
 * prefixed or not. notify then reads each object's current properties through ShadowAccess and
 * answers prohibited, completed or bad data.
 */
package com.cymelia.raptor.kite.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.ObserverResults.NotificationReturn;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Prohibits changing the owner of objects with the MailReceivable mixin.
 */
public class SetOwnerObserver implements BeforeSetPropertiesObserver
{
    /**
     * True when at least one request object has a child named either the prefixed Owned or plain
     * Owned.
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
        // Every object's handle in the request is checked.
        List<Element> objects = JDOMUtil.selectElements(d, "/*/objects/object[@handle]");
        // Stops at the first match: with handles A and B where only B has the mixin, two lookups
        // run, then ERROR_PROHIBITED.
        for (Element eObject : objects) {
            String objHandle = eObject.getAttributeValue("handle");
            Document result = shadowAccess.get(String.format("/object/%s/falcon/properties?usePrefixes=false", objHandle));
            Element eMailReceivable = JDOMUtil.selectElement(result, "/found/objects/object/*[name()=\"com.cymelia.xcm.falcon.MailReceivable\"]");
            if (null != eMailReceivable) {
                return new ObserverResults(NotificationReturn.ERROR_PROHIBITED, "Change ownership for objects with MailReceivable mixin is prohibited.");
            }
        }
        // Reached only when no object has the mixin; a request without handle-bearing objects
        // yields ERROR_BAD_DATA, not success.
        if (!objects.isEmpty()) {
            return new ObserverResults(NotificationReturn.COMPLETED);
        } else {
            return new ObserverResults(NotificationReturn.ERROR_BAD_DATA, "Unable to get object handle");
        }
    }
}
