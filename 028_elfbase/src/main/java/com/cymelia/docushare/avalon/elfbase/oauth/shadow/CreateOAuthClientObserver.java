/*
 * Vets requests that create OAuthClient objects before they run. getXPathFilter supplies an XPath
 * count expression that is true when the request holds at least one OAuthClient object, and notify
 * then decides the outcome from the same document. A client carrying the OAuthKVService mixin is
 * let through only while the service mode is install. Any other client needs the current user to
 * belong to the administrators or coordinators governance group.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;

public class CreateOAuthClientObserver implements BeforeCreateObserver {

private final String XPATH_CREATE_CLIENT = "count(/request/objects/object[@class=\"com.cymelia.xcm.elf.OAuthClient\"])>0";

    @Inject
    private MutableProvider<KVService.ServiceMode> modeProvider;

    @Inject
    private Provider<UserAccess> userAccessProvider;

    @Override
    public String getXPathFilter() {
        return XPATH_CREATE_CLIENT;
    }

    @Override
    public ObserverResults notify(Document doc) {
        if(JDOMUtil.selectElement(doc, "/request/objects/object[@class=\"com.cymelia.xcm.elf.OAuthClient\"]/*[name()=\"com.cymelia.xcm.elf.OAuthKVService\"]")!= null){
            // equals is called on the constant, so a null mode from the provider counts as not
            // install and is refused.
            if(!KVService.ServiceMode.install.equals(modeProvider.get())){
                return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, "Creating OAUTH client with OAuthKVService mixin is strictly prohibited.");
            }
        }
        else{
            if(!userAccessProvider.get().governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS) && !userAccessProvider.get().governanceGroupMember(GovernanceGroupConstants.COORDINATORS)){
                return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, "Falcon OAuth Client can only be created by administrators or coordinators.");
            }
        }
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }
}
