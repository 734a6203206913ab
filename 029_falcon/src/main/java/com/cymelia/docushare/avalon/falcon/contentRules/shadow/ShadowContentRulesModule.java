/*
 * Guice wiring for the content rules features: it registers the two REST resources and defines the
 * two action managers and the event option manager as config managers. It also adds TrashObserver
 * and CreateObserver to the multibound sets of before-set-properties and before-create observers.
 * Multibinder sets let other modules contribute their own observers alongside these.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;

public class ShadowContentRulesModule extends AbstractShadowModule implements Module
{
  public void configure()
  {
    bindResource(EventOptionsResource.class);
    bindResource(ContentRuleExecutionToken.class);
    
    ConfigManagerBinder configManagerBinder = new ConfigManagerBinder(binder());
    configManagerBinder.def(ActionManagerImpl.class);
    configManagerBinder.def(FailureActionManagerImpl.class);
    configManagerBinder.def(EventOptionManagerImpl.class);

    Multibinder<BeforeSetPropertiesObserver> beforeSetPropertiesObservers = Multibinder.newSetBinder(binder(),
            BeforeSetPropertiesObserver.class);
    beforeSetPropertiesObservers.addBinding().to(TrashObserver.class);
    Multibinder<BeforeCreateObserver> beforeCreateObservers = Multibinder.newSetBinder(binder(),
            BeforeCreateObserver.class);
    beforeCreateObservers.addBinding().to(CreateObserver.class);
  }
}
