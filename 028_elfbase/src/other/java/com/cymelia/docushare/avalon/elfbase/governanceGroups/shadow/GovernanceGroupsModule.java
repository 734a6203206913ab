/*
 * Registers this package's governance-group pieces with Guice when the shadow application loads
 * its modules. Observers go into Guice multibinder sets keyed by lifecycle phase, so each phase
 * receives every observer registered here alongside those from any other module. The consumer and
 * contributor checks rely on the UserAccess binding to decide group membership, and the cache
 * observers share the singleton GovernanceGroupCache, so their invalidations reach the instance
 * other code reads.
 */
package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.elements.AssertionHandler;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.AfterCreateObserver;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.BeforeExpungeObserver;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.servlet.LicenseChangePermitted;

/**
 * Binds the governance group resource, observers, license check and assertion handler.
 */
public class GovernanceGroupsModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        // ConsumerCreate, ContributorCreate and the set-properties checks each inject UserAccess,
        // so none of them can be constructed without this binding.
        bind(UserAccess.class).to(UserAccessImpl.class);

        bindResource(GovernanceGroupsResource.class);

        // bind the after create observer
        Multibinder<AfterCreateObserver> observers =
            Multibinder.newSetBinder(binder(), AfterCreateObserver.class);

        observers.addBinding().to(CreateGroupLicenseObserver.class);
        observers.addBinding().to(CreateUserObserver.class);

        Multibinder<BeforeCreateObserver> beforeObservers =
            Multibinder.newSetBinder(binder(), BeforeCreateObserver.class);

        // Each before-create observer decides through its own XPath filter whether it sees a
        // request: ConsumerCreate matches every request, while ContributorCreate matches only
        // requests that create access-control classes.
        beforeObservers.addBinding().to(ConsumerCreate.class);
        beforeObservers.addBinding().to(ContributorCreate.class);
        // Clears the whole shared cache before any create that carries a Governance mixin, so
        // later lookups reload the groups.
        beforeObservers.addBinding().to(CreateCacheObserver.class);

        Multibinder<BeforeExpungeObserver> beforeExpungeObservers =
            Multibinder.newSetBinder(binder(), BeforeExpungeObserver.class);
        // Invalidates only when the expunged handle appears among the cached groups.
        beforeExpungeObservers.addBinding().to(ExpungeCacheObserver.class);

        // bind the after setproperties observer
        Multibinder<AfterSetPropertiesObserver> afterObservers =
            Multibinder.newSetBinder(binder(), AfterSetPropertiesObserver.class);

        afterObservers.addBinding().to(SetPropertiesUserObserver.class);
        afterObservers.addBinding().to(SetPropertiesMembershipObserver.class);

        // bind the before setproperties observer
        Multibinder<BeforeSetPropertiesObserver> beforeSetPropertiesObservers =
            Multibinder.newSetBinder(binder(), BeforeSetPropertiesObserver.class);

        beforeSetPropertiesObservers.addBinding().to(ConsumerSetProperties.class);
        beforeSetPropertiesObservers.addBinding().to(ContributorSetProperties.class);
        beforeSetPropertiesObservers.addBinding().to(SetPropertiesCacheObserver.class);

        Multibinder<LicenseChangePermitted> licenseObservers =
            Multibinder.newSetBinder(binder(), LicenseChangePermitted.class);

        licenseObservers.addBinding().to(CheckGroups.class);

        // MapBinder contributions from all modules merge into one map, and a second binding for
        // the same key makes injector creation fail.
        MapBinder<String, AssertionHandler> assertBinder =
            MapBinder.newMapBinder(binder(), String.class, AssertionHandler.class);

        defassert(assertBinder, "governance", AssertGovernance.class);
    }

    private void
            defassert(MapBinder<String, AssertionHandler> mbinder, String sn, Class<? extends AssertionHandler> klass) {
        mbinder.addBinding(sn).to(klass);
    }
}
