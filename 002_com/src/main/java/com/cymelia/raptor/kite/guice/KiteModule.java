/*
 * Guice module for the intake service: it builds implementations of the assisted-inject factory
 * interfaces and registers the content uploaders by batch type key. A class that injects one of
 * these factories gets a generated implementation whose create methods build the target from both
 * injected and caller-supplied arguments.
 */
package com.cymelia.raptor.kite.guice;

import com.google.inject.Binder;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.common.Module;
import com.cymelia.raptor.kite.intake.CSVUploader;
import com.cymelia.raptor.kite.intake.ContentUploader;
import com.cymelia.raptor.kite.intake.EmailUploader;
import com.cymelia.raptor.kite.intake.ShadowSessionAccessFactory;
import com.cymelia.raptor.kite.intake.UploadEFormTaskFactory;
import com.cymelia.raptor.kite.intake.UploadEmailTaskFactory;
import com.cymelia.raptor.kite.intake.UploadHierarchyTaskFactory;
import com.cymelia.raptor.kite.intake.UploadInvoiceTaskFactory;
import com.cymelia.raptor.kite.intake.UploadTaskManagerFactory;
import com.cymelia.raptor.kite.intake.XMLUploader;
import com.cymelia.raptor.kite.intake.XPIMUploader;
import com.cymelia.raptor.kite.service.ContentIntakeCommandFactory;
import com.cymelia.raptor.kite.service.ContentIntakeOAuthAccessFactory;
import com.cymelia.raptor.kite.service.DirectoryWatchServiceFactory;

public class KiteModule implements Module {

    public void configure(Binder binder) {
        binder.install(new FactoryModuleBuilder().build(DirectoryWatchServiceFactory.class));
        binder.install(new FactoryModuleBuilder().build(UploadTaskManagerFactory.class));
        binder.install(new FactoryModuleBuilder().build(UploadHierarchyTaskFactory.class));
        binder.install(new FactoryModuleBuilder().build(UploadEFormTaskFactory.class));
        binder.install(new FactoryModuleBuilder().build(UploadInvoiceTaskFactory.class));
        binder.install(new FactoryModuleBuilder().build(UploadEmailTaskFactory.class));

        // Contributes entries to an injectable Map<String, ContentUploader> keyed by batch type. A
        // new format needs a key and class here, and binding one key twice fails when the injector
        // is created.
        MapBinder<String, ContentUploader> mapbinder = MapBinder.newMapBinder(binder, String.class, ContentUploader.class);
        mapbinder.addBinding("csv").to(CSVUploader.class);
        mapbinder.addBinding("xpim").to(XPIMUploader.class);
        mapbinder.addBinding("email").to(EmailUploader.class);
        mapbinder.addBinding("xml").to(XMLUploader.class);

        binder.install(new FactoryModuleBuilder().build(ContentIntakeCommandFactory.class));
        // ShadowSessionAccessFactory and ContentIntakeOAuthAccessFactory are the factories
        // CSVUploader calls to fetch and decrypt a queue's upload token.
        binder.install(new FactoryModuleBuilder().build(ContentIntakeOAuthAccessFactory.class));

        binder.install(new FactoryModuleBuilder().build(ShadowSessionAccessFactory.class));
    }
}
