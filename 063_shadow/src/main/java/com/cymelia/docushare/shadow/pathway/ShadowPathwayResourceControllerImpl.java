/*
 * Singleton controller for /shadow pathways that passes its injected dependencies to
 * AbstractPathwayResourceControllerImpl and names ShadowPathwayManager as the manager type to
 * handle.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.application.ChildRouteManager;
import com.cymelia.docushare.shadow.application.ShadowApplicationManager;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.application.config.ConfigReset;

import java.util.Set;

@Singleton
public class ShadowPathwayResourceControllerImpl extends AbstractPathwayResourceControllerImpl<ShadowPathwayManager> implements ShadowPathwayResourceController, ConfigReset {

	/**
	 * The "/shadow" qualifiers select the finder factory installed by PathwayModule and the
	 * matching set of child route managers; the Providers defer obtaining those objects until
	 * get() is called.
	 */
	@Inject
	public ShadowPathwayResourceControllerImpl(
			ConfigMaster configMaster, 
			@Named("/shadow") PathwayResourceFinderFactory finderFactory,
			Provider<ShadowApplicationManager> applicationRouteManagerProvider,
			@Named("/shadow") Provider<Set<ChildRouteManager>> routeManagersProvider) {
		super(configMaster, finderFactory, applicationRouteManagerProvider, routeManagersProvider);
	}

	@Override
	protected Class<ShadowPathwayManager> getPathwayManagerClass() {
		return ShadowPathwayManager.class;
	}

}
