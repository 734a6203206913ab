/*
 * Refuses every set-properties request that adds the OAuthComponent mixin, under its full or short
 * name, to any object. The filter alone does the selecting, and notify returns the refusal without
 * reading the document.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.ObserverResults;

import org.jdom.Document;

public class SetOAuthClientObserver implements BeforeSetPropertiesObserver {

    private final String XPATH_SET_CLIENT_COMPONONT_MIXIN = "count(/request/objects/object/*[name()=\"com.cymelia.xcm.falcon.OAuthComponent\" or name()=\"OAuthComponent\"])>0";

    @Override
    public String getXPathFilter() {
        return XPATH_SET_CLIENT_COMPONONT_MIXIN;
    }

    @Override
    public ObserverResults notify(Document doc) {
        return new ObserverResults(ObserverResults.NotificationReturn.ERROR_PROHIBITED, "Creating OAUTH Falcon Component is strictly prohibited.");
    }
}
