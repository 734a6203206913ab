package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.ObserverResults.NotificationReturn;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;

public class SetServiceContentRuleObserver implements BeforeSetPropertiesObserver {
    /**
     * The filter is true when the request touches a SystemInvariant mixin under either its full or
     * short name, or sets ContentRuleExecution/actionExecution to the empty string. Any such
     * request reaches notify.
     */
    private final String XPATH_SET_CR_MIXIN = "count(/request/objects/object/*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"])+count(/request/objects/object/*[name()=\"com.cymelia.xcm.elf.ContentRuleExecution\" or name()=\"ContentRuleExecution\"]/actionExecution[.=''])>0";

    @Inject
    private ShadowAccess shadowAccess;

    public String getXPathFilter() {
        return XPATH_SET_CR_MIXIN;
    }

    /**
     * A request is allowed only when each object the filter matched either is not a ContentRule, or
     * clears actionExecution with no SystemInvariant mixin stored or sent. Everything else the
     * filter matched is refused.
     */
    public ObserverResults notify(Document updateProps) {
            // check each object of this update operation
        boolean allowed = false;
        // Only objects that the filter matched, touching SystemInvariant or clearing
        // actionExecution, are checked; other objects in the request pass unchanged.
        for (Element object : JDOMUtil.selectElements(updateProps, "/request/objects/object[*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"] or *[name()=\"com.cymelia.xcm.elf.ContentRuleExecution\" or name()=\"ContentRuleExecution\"]/actionExecution[.='']]")) {
        String handle = object.getAttributeValue("handle");
        if(handle != null) {

                // Get the stored properties of the object to check its class and existing mixins
            Document d = shadowAccess.get(String.format("/object/%s/falcon/properties", handle));
            // With no stored class, the default is ContentRule, so the object is treated as a
            // content rule and the checks below still apply.
            String className = JDOMUtil.selectAttributeValue(d , "/found/objects/object/@class", "com.cymelia.xcm.elf.ContentRule");
            // Objects of any other class are not this observer's concern and pass unchanged.
            if (!className.equalsIgnoreCase("com.cymelia.xcm.elf.ContentRule")) {
                allowed = true;
                continue;
            }

                // check if we are changing the actionExecution
            Element eActionExecution = JDOMUtil.selectElement(object, "*[name()=\"com.cymelia.xcm.elf.ContentRuleExecution\" or name()=\"ContentRuleExecution\"]/actionExecution");
            // A missing actionExecution element, or one with text, falls through to the final
            // prohibition.
            if(eActionExecution != null && eActionExecution.getText().isEmpty()) {

                    // we are removing the action type, check the existing mixins as well as the ones on the request
                if(JDOMUtil.selectElement(d, "/found/objects/object/SystemInvariant") != null ||
                   JDOMUtil.selectElement(updateProps, "/request/objects/object/*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"]") != null
                ) {
                    return new ObserverResults(
                        NotificationReturn.ERROR_PROHIBITED,
                        "Access token for content rules with SystemInvariant mixinis is not allowed to be removed."
                    );
                }

                    // no SystemInvariant mixin involved, so removing the actionExecution is allowed
                allowed = true;
                continue;
            }
        }
        allowed = false;
        break;
        }
        if (allowed) {
            return new ObserverResults(NotificationReturn.COMPLETED);
        }
            // not the case we are looking for
        return new ObserverResults(
            NotificationReturn.ERROR_PROHIBITED,
            "Set Content Rule with SystemInvariant mixinis strictly prohibited."
        );
    }
}
