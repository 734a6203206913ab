/*
 * Singleton controller that finds spyglass page resources through the PathwayResourceFinderFactory
 * named "/spyglass" and manages them as PageManager instances. It is also a ConfigReset, and
 * PageModule registers it for that role.
 */
package com.cymelia.docushare.spyglass.page;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.pathway.AbstractPathwayResourceControllerImpl;
import com.cymelia.docushare.shadow.pathway.PathwayResourceFinderFactory;
import com.cymelia.docushare.spyglass.SpyglassApplicationManager;

@Singleton
public class PageControllerImpl extends AbstractPathwayResourceControllerImpl<PageManager> implements PageController, ConfigReset {

    @Inject
    public PageControllerImpl( ConfigMaster configMaster, @Named("/spyglass") PathwayResourceFinderFactory finderFactory, final Provider<SpyglassApplicationManager> applicationRouteManagerProvider ) {
        // The application manager is passed as a Provider, so it is looked up lazily rather than
        // when this controller is built.
        super(configMaster, finderFactory, applicationRouteManagerProvider, null);
    }



    @Override
    protected Class<PageManager> getPathwayManagerClass() {
        // This class object ties the managed resource type to PageManager, matching the type
        // parameter.
        return PageManager.class;
    }
}
