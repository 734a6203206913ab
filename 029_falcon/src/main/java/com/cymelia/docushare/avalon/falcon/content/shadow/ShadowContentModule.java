/*
 * Guice module that registers five resource classes through bindResource and adds
 * SystemInvariantObserver to the multibound set of BeforeSetPropertiesObserver instances.
 */
package com.cymelia.docushare.avalon.falcon.content.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;

public class ShadowContentModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(DownloadZip.class);
        bindResource(FolderHierarchy.class);
        bindResource(UploadResource.class);
        bindResource(ContentLink.class);
        bindResource(DownloadZippedLogs.class);
        // A Multibinder set collects bindings from all modules, so this adds one observer without
        // replacing others.
        Multibinder<BeforeSetPropertiesObserver> observers = Multibinder.newSetBinder(binder(),
                BeforeSetPropertiesObserver.class);
        observers.addBinding().to(SystemInvariantObserver.class);
    }
}
