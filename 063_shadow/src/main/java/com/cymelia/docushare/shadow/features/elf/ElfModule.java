/*
 * Guice module that wires the elf-backed feature layer. Each feature interface is bound to an
 * implementation class here, and ElfObjectCache is registered with ConfigResetBinder. Two named
 * String MutableProviders are supplied by RemoteUserNameProvider and SessionTokenProvider, and
 * ClearMembershipCache joins the AfterSetPropertiesObserver set. The module also provides the
 * schema version as a named long read from ElfSession.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.BackgroundProperties;
import com.cymelia.docushare.shadow.features.CIMRecovery;
import com.cymelia.docushare.shadow.features.CheckObservers;
import com.cymelia.docushare.shadow.features.DateLocalizer;
import com.cymelia.docushare.shadow.features.DebugJar;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.features.EventFilterHistory;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ExceptionDetail;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.shadow.features.License;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.features.Preferences;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.features.ShowResources;
import com.cymelia.docushare.shadow.features.SparqlSearch;
import com.cymelia.docushare.shadow.features.Walker;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.guice.MutableProviders;

public class ElfModule extends AbstractModule implements Module {

    @Override
    public void configure() {
        // These are linked bindings: injecting any of these interfaces yields the implementation
        // class, and that class's own scope annotation (such as @ShadowSessionScoped or
        // @Singleton) decides how often it is built.
        bind(BackgroundProperties.class).to(BackgroundPropertiesImpl.class);
        bind(CheckObservers.class).to(CheckObserversImpl.class);
        bind(CIMRecovery.class).to(CIMRecoveryImpl.class);
        bind(DateLocalizer.class).to(DateLocalizerImpl.class);
        bind(DebugJar.class).to(DebugJarImpl.class);
        bind(DisasterRecording.class).to(DisasterRecordingImpl.class);
        bind(Events.class).to(EventsImpl.class);
        bind(EventFilterHistory.class).to(EventFilterHistoryImpl.class);
        bind(ExceptionDetail.class).to(ExceptionDetailImpl.class);
        bind(Groups.class).to(GroupsImpl.class);
        bind(License.class).to(LicenseFeatureImpl.class);
        bind(ObjectOperations.class).to(ObjectOperationsImpl.class);
        bind(Paths.class).to(PathsImpl.class);
        bind(Preferences.class).to(PreferencesImpl.class);
        bind(Schema.class).to(SchemaImpl.class);
        bind(ShowResources.class).to(ShowResourcesImpl.class);
        bind(SparqlSearch.class).to(SparqlSearchImpl.class);
        bind(Walker.class).to(WalkerImpl.class);

        // ElfObjectCache is handed to ConfigResetBinder.def; the cache implements ConfigReset, and
        // its reset empties the memoized handle documents.
        ConfigResetBinder crb = new ConfigResetBinder(binder());
        crb.def(ElfObjectCache.class);

        // The key is the type returned by MutableProviders.of(String.class) plus the name, so
        // consumers must request that exact type with @Named("remoteUserName") rather than a plain
        // String.
        bind(MutableProviders.of(String.class)).
                annotatedWith(Names.named("remoteUserName")).
                to(RemoteUserNameProvider.class);

        // This uses the same key shape, named "onBehalfOfToken" and supplied by
        // SessionTokenProvider.
        bind(MutableProviders.of(String.class)).
                annotatedWith(Names.named("onBehalfOfToken")).
                to(SessionTokenProvider.class);

        // observers run after properties are set
        Multibinder<AfterSetPropertiesObserver> mb = Multibinder
                .newSetBinder(binder(), AfterSetPropertiesObserver.class);
        // Multibinder contributions merge across modules, so other modules may add observers to
        // the same set; this module adds only ClearMembershipCache.
        mb.addBinding().to(ClearMembershipCache.class);
    }

    /**
     * Exposes the ElfSession's schema ID under the name com.cymelia.docushare.schemaVersion,
     * provided within the shadow session scope rather than per injection.
     */
    @Provides
    @ShadowSessionScoped
    @Named("com.cymelia.docushare.schemaVersion")
    public long getSchemaVersion(ElfSession elfSession) {
        return elfSession.getSchemaID();
    }

}
