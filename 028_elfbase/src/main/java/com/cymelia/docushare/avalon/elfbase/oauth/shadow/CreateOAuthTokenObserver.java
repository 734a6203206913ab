/*
 * Refuses creation of OAuthAccessToken objects unless the current user is the OAuth service
 * account or the service mode is install. getXPathFilter makes notify run only for requests
 * holding at least one such object. notify combines the injected mode with isOAuthServiceAccount,
 * which looks up the current user's properties through ShadowAccess.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;

public class CreateOAuthTokenObserver implements BeforeCreateObserver {

    private final String XPATH_CREATE_TOKEN = "count(/request/objects/object[@class=\"com.cymelia.xcm.elf.OAuthAccessToken\"])>0";

    @Inject
    private UserHandleProvider userHandleProvider;

    @Inject
    private MutableProvider<KVService.ServiceMode> modeProvider;

    @Inject
    private ShadowAccess shadowAccess;

    @Override
    public String getXPathFilter() {
        return XPATH_CREATE_TOKEN;
    }

    @Override
    public ObserverResults notify(Document doc) {
        // The account check runs first, so its lookup happens even in install mode.
        if (!isOAuthServiceAccount() && !KVService.ServiceMode.install.equals(modeProvider.get())) {
            return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, "Creating OAUTH Access Token is not allowed here.");
        }
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }

    /**
     * Fetches the current user's properties by handle and compares the username, ignoring case, to
     * OAuthCommand.OAUTH_SERVICE. A null handle gives false without any lookup, and exceptions
     * from the lookup reach notify unchanged.
     */
    private boolean isOAuthServiceAccount() {
        String userHandle = userHandleProvider.get();
        if (userHandle != null) {
            try {
                Document d = shadowAccess.get(String.format("/object/%s/falcon/properties", userHandle));
                String userName = JDOMUtil.selectElement(d, "/found/objects/object/User/username").getText();
                if (!userName.equalsIgnoreCase(OAuthCommand.OAUTH_SERVICE)) {
                    return false;
                }
            } catch (Exception e) {
                throw e;
            }
            return true;
        }
        return false;
    }
}
