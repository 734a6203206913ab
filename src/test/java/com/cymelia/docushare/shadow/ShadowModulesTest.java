/*
 * Checks, once for each pair of a service type and a module class name, that ServiceLoader lists a
 * module of exactly that class under that type, and that what the module declares is present in
 * the injector of the shared ShadowPlatform. The Parameterized runner takes the rows from
 * modules(), builds one test instance per row through the constructor, and runs the single test
 * method on it. The test first finds the module among the providers, then records its
 * configuration as Guice elements and looks up each binding key and scope annotation in the
 * platform's injector. Keys that Guice annotates with its own internal annotations are left out,
 * through isInternal. The platform is built on the first call to ShadowPlatform.get() and is
 * reused by every later row, so only the first row pays for starting it.
 */
package com.cymelia.docushare.shadow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.google.inject.spi.ScopeBinding;

import java.util.Arrays;
import java.util.Collection;
import java.util.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each Guice module of the platform and its plug-ins (002, 022, 024-029, 055, 063, 065, 073) is listed for
 * ServiceLoader under the Module type DSGuiceServletContextListener loads it by, and what it
 * binds is live in the injector the listener builds.
 */
@RunWith(Parameterized.class)
public class ShadowModulesTest {

    /**
     * The display name of each run is the row's second element, the module's class name, so a
     * failing run names the module it checked rather than an index.
     */
    @Parameters(name = "{1}")
    public static Collection<Object[]> modules() {
        // Each row is {service type, class name}, in the order the constructor takes them. The
        // type is what ServiceLoader is asked for, so the class must be listed in the services
        // entry named for that type; listing it only under another type fails the row. The array
        // is typed Object[][], so a first element that is not a subclass of the Guice Module
        // interface is caught only when the runner calls the constructor, not at compile time.
        // Rows whose type is Guice's own Module interface are looked up under that interface
        // itself.
        return Arrays.asList(new Object[][] {
            {com.google.inject.Module.class, "com.cymelia.docushare.avalon.elfbase.alarm.KVServiceModule"},
            {com.cymelia.docushare.amber.base.Module.class, "com.cymelia.docushare.amber.base.AmberBaseModule"},
            {com.cymelia.docushare.pipeline.Module.class, "com.cymelia.docushare.pipeline.PipelineModule"},
            {com.cymelia.docushare.pipeline.Module.class, "com.cymelia.docushare.pipeline.elements.ElementsModule"},
            {com.cymelia.docushare.pipeline.Module.class, "com.cymelia.docushare.pipeline.functions.saxon.FunctionsModule"},
            {com.cymelia.docushare.pipeline.Module.class, "com.cymelia.docushare.pipeline.transforms.TransformsModule"},
            {com.cymelia.docushare.pipeline.Module.class, "com.cymelia.docushare.pipeline.transforms.saxonpe.SaxonPETransformsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.base.wadl.shadow.ShadowWadlModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.debug.ShadowLab.shadow.Module"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.debug.configs.shadow.Module"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.debug.echo.shadow.EchoModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.debug.fake.shadow.FakeModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.debug.guice.shadow.Module"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.debug.refresh.shadow.RefreshConfigsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.debug.statistics.shadow.Module"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.dsdn.schema.shadow.ShadowSchemaModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.admin.AdminModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.admin.menu.AdminMenuModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.cimRecovery.shadow.ShadowCIMRecoveryModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.content.shadow.ShadowContentModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRulesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.email.shadow.ShadowEmailModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.events.shadow.ShadowEventsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.externalDatabase.shadow.ShadowExternalDatabaseModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.index.shadow.ShadowIndexModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.license.shadow.ShadowLicenseModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.logging.shadow.ShadowLoggingModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.oauth.shadow.ShadowOAuthModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.object.shadow.ShadowObjectModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.permission.shadow.ShadowPermissionModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.pipeline.shadow.ShadowPipelineModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.preferences.shadow.ShadowPreferencesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.schema.shadow.ShadowSchemaModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.search.shadow.ShadowSearchModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.service.shadow.ShadowServiceModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.site.shadow.ShadowSiteModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.elfbase.submissionStore.shadow.ShadowSubmissionStoreModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.application.ApplicationModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.application.asset.ShadowAssetModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.application.config.ApplicationConfigModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.application.dependency.ShadowDependencyModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.application.doc.ApplicationDocModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.application.theme.ThemesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.error.ErrorModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.events.EventsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.features.FeaturesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.features.elf.ElfModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.i18n.I18NModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.jdom.JDOMModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.object.ShadowObjectModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.objects.ShadowObjectsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.pathway.PathwayModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.pipeline.PipelineModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.pipeline.elements.ElementsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.pipeline.functions.saxon.FunctionsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.pipeline.macros.MacrosModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.platform.PlatformModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.plugins.PluginsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.preferences.PreferencesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.preferences.upgrader.UpgraderModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.preferences.validator.ValidatorModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.protocols.ProtocolsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.resource.ResourceModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.resource.localclient.LocalClientModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.restlet.RestletModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.servlet.ServletModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.session.SessionModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.shadow.transforms.functions.FunctionsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.actionIcons.shadow.ShadowActionIconsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.addMenu.shadow.ShadowAddMenuModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.admin.menu.shadow.ShadowAdminMenuModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.admin.server.version.shadow.ShadowServerVersionModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.audit.shadow.AuditReportingModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.changeUser.shadow.ShadowChangeUserModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.clipboard.shadow.ClipboardModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.content.shadow.ShadowContentModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow.ConversionModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.contentRules.shadow.ShadowContentRulesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.contentRules.updateExternalDatabase.shadow.UpdateExternalDatabaseModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.disasterLog.shadow.ShadowDisasterLogModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow.ShadowDocumentViewerModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.editSelected.shadow.ShadowEditSelectedModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.email.shadow.ShadowEmailModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.events.shadow.ShadowEventsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.export.shadow.ShadowExportModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.features.FeaturesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.history.shadow.ShadowHistoryModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.icons.shadow.ShadowIconsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.ldap.shadow.ShadowLdapModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.plugins.shadow.ShadowPluginsModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.processAutomation.shadow.ShadowProcessAutomationModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.registry.shadow.ShadowRegistryModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.scanServices.shadow.ShadowScanServicesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.schema.shadow.ShadowSchemaModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.search.shadow.GenerateSparqlModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.services.shadow.ShadowServicesModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.ShadowShrinkWrapModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.docushare.avalon.falcon.view.shadow.ShadowViewModule"},
            {com.cymelia.docushare.shadow.Module.class, "com.cymelia.raptor.kite.shadow.AdminModule"},
            {com.google.inject.Module.class, "com.cymelia.falcon.directory.service.DirectoryModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.SpyglassModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.controls.ControlsModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.dexss.DeXSSModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.error.SpyglassErrorModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.ftl.FTLModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.i18n.I18NModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.page.PageModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.pipeline.PipelineModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.pipeline.converters.ConvertersModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.pipeline.elements.ElementsModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.pipeline.functions.saxon.FunctionsModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.plugins.PluginsModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.resources.ResourcesModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.restlet.SpyglassRestletModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.restlet.localclient.LocalClientModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.servlet.ServletsModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.servlet.SpyglassServletModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.transforms.functions.FunctionsModule"},
            {com.cymelia.docushare.spyglass.Module.class, "com.cymelia.docushare.spyglass.xsltforms.XSLTFormsModule"},
            {com.cymelia.docushare.common.Module.class, "com.cymelia.raptor.kite.guice.KiteModule"},
        });
    }

    /**
     * The service interface handed to ServiceLoader.load; its bound lets each provider be read as
     * a Guice module.
     */
    private final Class<? extends com.google.inject.Module> type;
    /**
     * The expected name of the provider's class, compared exactly with getClass().getName(), so a
     * nested class would need its binary name with a dollar sign.
     */
    private final String module;

    /**
     * Called by the Parameterized runner once per row, with the row's two elements in order; it
     * only stores them for the test method.
     */
    public ShadowModulesTest(Class<? extends com.google.inject.Module> type, String module) {
        this.type = type;
        this.module = module;
    }

    /**
     * Fails at the first problem: the module not being listed, then the first declared binding or
     * scope that the injector lacks.
     */
    @Test
    public void isLoadedByTheListenerAndLive() throws Exception {
        // Stays null when no provider of the type has the expected class, which the assertion
        // below reports.
        com.google.inject.Module loaded = null;
        // ServiceLoader instantiates each listed provider as iteration reaches it, so every
        // provider of the type is created here, not only the one sought; a listed class that
        // cannot be found or instantiated makes the iteration throw ServiceConfigurationError and
        // fails this row. Each call to load returns a new loader, so these instances are fresh
        // ones, separate from any the platform holds.
        for (com.google.inject.Module m : ServiceLoader.load(type)) {
            // Iteration does not stop at a match; if the class were listed twice, loaded would end
            // as the later instance, and a non-matching provider leaves the earlier value in
            // place.
            loaded = m.getClass().getName().equals(module) ? m : loaded;
        }
        // Checked before the platform is fetched, so a row with an unlisted module fails without
        // depending on the platform starting.
        assertNotNull(module + " is not listed for " + type.getName(), loaded);
        // The first call builds the platform: it copies the home, runs the servlet context
        // listener to get the injector and starts both Restlet applications; later calls return
        // the same instance. If no injector results, get() throws and the row fails with an error,
        // not an assertion.
        Injector injector = ShadowPlatform.get().injector;
        // Elements.getElements runs the module's configure against a recorder rather than an
        // injector and returns what it declared, in declaration order. Elements other than
        // bindings and scope bindings, such as requests for injection or private environments,
        // fall through both branches and are not checked.
        for (Element element : Elements.getElements(loaded)) {
            // Bindings are compared by key only; whether the injector's binding has the same
            // target or scope as the recorded one is not checked.
            if (element instanceof Binding && !isInternal(((Binding<?>) element).getKey())) {
                // getExistingBinding returns an explicit binding, or a just-in-time binding that
                // has already been created, and otherwise null without creating one; so a key the
                // module declared but the injector never received fails here. The message is the
                // element's string form, which includes its key and source.
                assertNotNull(element.toString(), injector.getExistingBinding(((Binding<?>) element).getKey()));
            } else if (element instanceof ScopeBinding) {
                // The injector's scope map is keyed by scope annotation type, so this checks only
                // that the annotation is registered, not that it maps to the same Scope instance
                // the module bound.
                assertTrue(element.toString(), injector.getScopeBindings()
                        .containsKey(((ScopeBinding) element).getAnnotationType()));
            }
        }
    }

    /** Multibinder and MapBinder entries get keys of their own each time a module is read. */
    private static boolean isInternal(Key<?> key) {
        // Unannotated keys have a null annotation type and are checked, since the first condition
        // is false. For example, a key bound with the Named annotation has the annotation type
        // com.google.inject.name.Named, which does not start with the internal package name, so
        // isInternal returns false and the key is looked up. Only keys whose annotation type is a
        // class in that internal package return true and are skipped.
        return key.getAnnotationType() != null
                && key.getAnnotationType().getName().startsWith("com.google.inject.internal");
    }
}
