/*
 * Refuses creating a system ContentRule, one carrying the SystemInvariant mixin, whose execution
 * token is blank, except in install mode. The filter picks out requests with such a rule, and
 * notify checks the mode before inspecting the rules.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;
import org.jdom.Element;

public class CreateServiceContentRuleObserver implements BeforeCreateObserver {

    private final String XPATH_CREATE_CR = "count(/request/objects/object[@class=\"com.cymelia.xcm.elf.ContentRule\"]/*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"])>0";

    @Inject
    private MutableProvider<KVService.ServiceMode> modeProvider;

    @Override
    public String getXPathFilter() {
        return XPATH_CREATE_CR;
    }

    @Override
    public ObserverResults notify(Document doc) {
        // As in the other observers, a null mode counts as not install.
        if(!KVService.ServiceMode.install.equals(modeProvider.get())){
            // Selects the first system ContentRule that has no ContentRuleExecution child, under
            // its full or short name, with a non-blank actionExecution after normalize-space. A
            // value of only spaces counts as blank, so such a rule is refused, while a rule with
            // at least one non-blank actionExecution passes.
            Element eRuleWithoutToken = JDOMUtil.selectElement(doc, "/request/objects/object[@class=\"com.cymelia.xcm.elf.ContentRule\"][*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"]][not(*[name()=\"com.cymelia.xcm.elf.ContentRuleExecution\" or name()=\"ContentRuleExecution\"]/actionExecution[normalize-space(.)!=\"\"])]");
            if(eRuleWithoutToken != null){
                return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, "Creating System Content Rule with empty token value is strictly prohibited.");
            }
        }
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }
}
