/*
 * Refuses creating a User that carries the SystemInvariant mixin, under its full or short element
 * name, unless the service mode is install; the filter selects such requests and notify looks only
 * at the mode.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;

public class CreateServiceAccountObserver implements BeforeCreateObserver {

    private final String XPATH_CREATE_USER = "count(/request/objects/object[@class=\"com.cymelia.xcm.elf.User\"]/*[name()=\"com.cymelia.xcm.elf.SystemInvariant\" or name()=\"SystemInvariant\"])>0";

    @Inject
    private MutableProvider<KVService.ServiceMode> modeProvider;

    @Override
    public String getXPathFilter() {
        return XPATH_CREATE_USER;
    }

    @Override
    public ObserverResults notify(Document doc) {
        // A null mode from the provider fails the equals test and is treated as not install.
        if(!KVService.ServiceMode.install.equals(modeProvider.get())){
            return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, "Creating user with SystemInvariant mixin is strictly prohibited.");
        }
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }
}
