/*
 * Singleton Restlet application mounted as "/spyglass": prestart installs the status service,
 * attaches the application manager's router to the inbound router, starts the manager and page
 * controller, and then reports the start to the rendezvous.
 */
package com.cymelia.docushare.spyglass.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.restlet.ApplicationRendezvous;
import com.cymelia.docushare.shadow.restlet.RestletApplication;
import com.cymelia.docushare.spyglass.SpyglassApplicationManager;
import com.cymelia.docushare.spyglass.page.PageController;

@Singleton
public class SpyglassRestletApplication extends RestletApplication {

	private final Provider<SpyglassApplicationManager> spyglassApplicationManagerProvider;
	private final SpyglassStatusService statusService;
	private final PageController pageController;
	private final Provider<ApplicationRendezvous> applicationRendezvousProvider;

	@Inject
	public SpyglassRestletApplication(
			SpyglassRestletComponent component,
			SpyglassStatusService statusService,
			Provider<SpyglassApplicationManager> spyglassApplicationManagerProvider,
			PageController pageController,
			Provider<ApplicationRendezvous> applicationRendezvousProvider
	) {
		super(component);
		this.spyglassApplicationManagerProvider = spyglassApplicationManagerProvider;
		this.statusService = statusService;
		this.pageController = pageController;
		this.applicationRendezvousProvider = applicationRendezvousProvider;
	}

	/**
	 * Order matters: the manager is prestarted before its router is attached and started after it,
	 * and the rendezvous is told last, under the name set at the top, so it hears of the start
	 * only after routing and the page controller are running.
	 */
	@Override
	public synchronized void prestart() throws Exception {
		setName("/spyglass");

		setStatusService(statusService);

		SpyglassApplicationManager spyglassApplicationManager = spyglassApplicationManagerProvider.get();
		spyglassApplicationManager.prestart();
		getInboundRouter().attach(spyglassApplicationManager.getRouter());
		spyglassApplicationManager.start();
		pageController.start();
		applicationRendezvousProvider.get().started(getName());
	}

	/**
	 * Only delegates to the superclass; prestart does the Spyglass setup.
	 */
	@Override
	public synchronized void start() throws Exception {
		super.start();
	}

}
