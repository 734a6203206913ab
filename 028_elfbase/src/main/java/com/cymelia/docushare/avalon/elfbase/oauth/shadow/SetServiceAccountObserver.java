/*
 * Screens set-properties requests that add the SystemInvariant mixin. For each object carrying it,
 * notify looks up the object's current class through ShadowAccess and allows the change only for a
 * known object that is not a User. The loop stops at the first object that fails this test.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Refuses adding SystemInvariant through set-properties, unless every object carrying it is known
 * and is not a User.
 */
public class SetServiceAccountObserver implements BeforeSetPropertiesObserver {

    private final String XPATH_SET_USER_MIXIN = "count(/request/objects/object/*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"])>0";

    @Inject
    private ShadowAccess shadowAccess;

    @Override
    public String getXPathFilter() {
        return XPATH_SET_USER_MIXIN;
    }

    @Override
    public ObserverResults notify(Document doc) {
        // When an object carrying SystemInvariant has no handle, the request is refused.
        boolean allowed = false;
        for (Element object : JDOMUtil.selectElements(doc, "/request/objects/object[*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"]]")) {
            String handle = object.getAttributeValue("handle");
            // allowed is reset for each object, so after the loop it reflects the last object
            // checked, which is the failing one when the loop breaks. With no matching objects it
            // stays false and the request is refused.
            allowed = false;
            if(handle != null){
                Document d = shadowAccess.get(String.format("/object/%s/falcon/properties", handle));
                // A lookup reply without a class attribute defaults to the User class and is
                // therefore refused.
                String className = JDOMUtil.selectAttributeValue(d, "/found/objects/object/@class", "com.cymelia.xcm.elf.User");
                allowed = !className.equalsIgnoreCase("com.cymelia.xcm.elf.User");
            }
            if (!allowed) {
                break;
            }
        }
        if (allowed) {
            return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
        }
        return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, "Set user with SystemInvariant mixin" + "is strictly prohibited.");
    }
}
