/*
 * Wires the OAuth features into the shadow application's injector. It registers two command
 * resources and adds this package's observers to the shared before-create and
 * before-set-properties observer sets. Resources such as the set-properties endpoint receive those
 * sets injected and run every member against each matching request.
 */
package com.cymelia.docushare.avalon.elfbase.oauth.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;

public class ShadowOAuthModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(OAuthCommand.class);
        bindResource(CreateServiceAccounts.class);

        // Multibinder adds to one set per observer type, which other modules can also add to. Each
        // addBinding line contributes one more observer to that set and replaces none.
        Multibinder<BeforeCreateObserver> m =
                Multibinder.newSetBinder(binder(), BeforeCreateObserver.class);
        m.addBinding().to(CreateOAuthClientObserver.class);
        m.addBinding().to(CreateOAuthTokenObserver.class);
        m.addBinding().to(CreateServiceAccountObserver.class);
        m.addBinding().to(CreateServiceContentRuleObserver.class);

        Multibinder<BeforeSetPropertiesObserver> m1 =
            Multibinder.newSetBinder(binder(), BeforeSetPropertiesObserver.class);
        m1.addBinding().to(SetOAuthClientObserver.class);
        m1.addBinding().to(SetServiceAccountObserver.class);
        m1.addBinding().to(SetServiceContentRuleObserver.class);
    }

}
