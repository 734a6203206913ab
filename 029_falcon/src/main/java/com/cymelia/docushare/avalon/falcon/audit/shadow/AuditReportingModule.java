/*
 * Wires the audit reporting feature into Guice. It binds the three activity-history resources. It
 * installs an assisted-inject factory, so CSVRepresentationFactory gets a generated implementation
 * that builds CSVRepresentation objects. It also adds SetAuditReportingObserver to the shared set
 * of AfterSetPropertiesObserver bindings.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;

public class AuditReportingModule extends AbstractShadowModule implements Module {
    public void configure() {
        bindResource(ActivityHistoryResource.class);
        bindResource(AnalyticsResource.class);
        bindResource(ObjectHistoryResource.class);
        // FactoryModuleBuilder generates the factory implementation: create arguments fill the
        // @Assisted constructor parameters, and Guice supplies the rest, such as ShadowAccess.
        install(new FactoryModuleBuilder().build(CSVRepresentationFactory.class));
        // A multibinder adds to a set that other modules may also contribute to, so this does not
        // replace any other observer.
        Multibinder<AfterSetPropertiesObserver> m = Multibinder.newSetBinder(binder(), AfterSetPropertiesObserver.class);
        m.addBinding().to(SetAuditReportingObserver.class);
    }
}
