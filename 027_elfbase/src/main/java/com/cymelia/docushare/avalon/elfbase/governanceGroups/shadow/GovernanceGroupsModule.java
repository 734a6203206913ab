/*
 * Registers the governance-groups features with Guice: it links UserAccess to UserAccessImpl,
 * exposes GovernanceGroupsResource, and adds observer classes to the shared create, set-properties
 * and expunge hook sets. It also adds a license-change check, an assertion handler keyed
 * "governance" and the isGovernanceGroupMember XPath function. None of this runs per request; each
 * contribution only takes effect once the injector is built.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.elements.AssertionHandler;
import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.BeforeExpungeObserver;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.servlet.LicenseChangePermitted;

public class GovernanceGroupsModule 
    extends AbstractShadowModule
    implements Module
{
    @Override public void configure() {
        // Every injection of UserAccess resolves to UserAccessImpl, including the
        // Provider<UserAccess> that IsGovernanceGroupMember takes. If another installed module
        // also binds UserAccess, injector creation fails.
        bind(UserAccess.class).to(UserAccessImpl.class);
        bindResource(GovernanceGroupsResource.class);

        // newSetBinder lets several modules add to one Set<AfterCreateObserver>, so these classes
        // join what other modules contribute rather than replacing it.
        Multibinder<AfterCreateObserver> afterCreateObservers = Multibinder.newSetBinder(binder(), AfterCreateObserver.class);
        afterCreateObservers.addBinding().to(CreateGroupLicenseObserver.class);
        afterCreateObservers.addBinding().to(CreateUserObserver.class);
    
        Multibinder<BeforeCreateObserver> beforeCreateObservers = Multibinder.newSetBinder(binder(), BeforeCreateObserver.class);
        beforeCreateObservers.addBinding().to(ConsumerCreate.class);
        beforeCreateObservers.addBinding().to(ContributorCreate.class);
        beforeCreateObservers.addBinding().to(CreateCacheObserver.class);
    
        Multibinder<BeforeExpungeObserver> beforeExpungeObservers = Multibinder.newSetBinder(binder(), BeforeExpungeObserver.class);
        beforeExpungeObservers.addBinding().to(ExpungeCacheObserver.class);
    
        Multibinder<AfterSetPropertiesObserver> afterSetPropertiesObservers = Multibinder.newSetBinder(binder(), AfterSetPropertiesObserver.class);
        afterSetPropertiesObservers.addBinding().to(SetPropertiesUserObserver.class);
        afterSetPropertiesObservers.addBinding().to(SetPropertiesMembershipObserver.class);
    
        Multibinder<BeforeSetPropertiesObserver> beforeSetPropertiesObservers = Multibinder.newSetBinder(binder(), BeforeSetPropertiesObserver.class);
        beforeSetPropertiesObservers.addBinding().to(ConsumerSetProperties.class);
        beforeSetPropertiesObservers.addBinding().to(ContributorSetProperties.class);
        beforeSetPropertiesObservers.addBinding().to(SetPropertiesCacheObserver.class);
        
        // Adds CheckGroups to the set-bound LicenseChangePermitted checks, alongside any that
        // other modules add.
        Multibinder<LicenseChangePermitted> licenseChangeChecks = Multibinder.newSetBinder(binder(), LicenseChangePermitted.class);
        licenseChangeChecks.addBinding().to(CheckGroups.class);

        // Handlers are keyed by name. Duplicates are not permitted on this map binder, so a second
        // binding of "governance" anywhere makes injector creation fail.
        MapBinder<String, AssertionHandler> assertionHandlers = MapBinder.newMapBinder(binder(), String.class, AssertionHandler.class);
        defassert(assertionHandlers, "governance", AssertGovernance.class);
        
        // Registering the class through the binder lets Guice construct the function with its
        // UserAccess provider injected.
        ExtensionFunctionBinder extensionFunctionBinder = new ExtensionFunctionBinder(binder());
        extensionFunctionBinder.def(IsGovernanceGroupMember.class);
    }
    /**
     * Binds one handler class under the given key of the assertion map.
     */
    private void defassert(MapBinder<String, AssertionHandler> assertionHandlers, String name, Class<? extends AssertionHandler> klass) {
        assertionHandlers.addBinding(name).to(klass);
    }
}
