package com.cymelia.docushare.shadow.application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.resource.ShadowDefaultResource;
import com.cymelia.docushare.shadow.restlet.ShadowRestletApplication;
import com.cymelia.docushare.shadow.restlet.ShadowRestletComponent;

import java.util.Set;

import org.restlet.resource.ServerResource;
import org.restlet.routing.Template;
import org.restlet.routing.TemplateRoute;
import org.restlet.routing.Variable;

/**
 * Manager for the Shadow module
 * <ul>
 * <li>Attaches the resource classes and child route managers bound to "/shadow"
 * <li>Attaches a default resource for unmatched paths
 * <li>Attaches the generation id route
 * </ul>
 */
@Singleton
@BaseRoute("/shadow")
public class ShadowApplicationManager extends BaseRouteManager implements ApplicationRouteManager {

	private final ShadowGenerationIDRestlet shadowGenerationIDRestlet;
	private final Set<ChildRouteManager> childRouteManagers;
	private final Set<Class<? extends ServerResource>> resourceClasses;
	private final PathAnnotationProcessor pathAnnotationProcessor;

	/**
	 * 
	 * @param shadowRestletApplication the core restlet application
	 * @param shadowRestletComponent the restlet component
	 * @param pathAnnotationProcessor a utility to process the routes
	 * @param shadowGenerationIDRestlet the restlet handling generation id routes
	 * @param resourceClasses the resources to attach as path routes
	 * @param childRouteManagers the managers of child routes
	 */
	@Inject
	public ShadowApplicationManager(
			ShadowRestletApplication shadowRestletApplication, 
			ShadowRestletComponent shadowRestletComponent,
			PathAnnotationProcessor pathAnnotationProcessor, 
			ShadowGenerationIDRestlet shadowGenerationIDRestlet,
			@Named("/shadow") Set<Class<? extends ServerResource>> resourceClasses,
			@Named("/shadow") Set<ChildRouteManager> childRouteManagers) {
		super(shadowRestletApplication, shadowRestletComponent);
		this.shadowGenerationIDRestlet = shadowGenerationIDRestlet;
		this.childRouteManagers = childRouteManagers;
		this.pathAnnotationProcessor = pathAnnotationProcessor;
		this.resourceClasses = resourceClasses;
	}

	/**
	 * Prestart the route mapping.  Specifically start prestarting any route managers attached to this application
	 * manager.
	 */
	@Override
	public void prestart() {
		super.prestart();
		// prestart child route managers
		for (final ChildRouteManager childRouteManager : childRouteManagers) {
			childRouteManager.prestart();
		}
	}

	/**
	 * start building the router for this application - traverse the tree through the routes recursively
	 */
	@Override
	public void start() {

		// if no routes are mapped to this URL path then use the default resource
		getRouter().attachDefault(getFinderFactory().finderFor(ShadowDefaultResource.class));

		// hook the resource classes (recursively) to routes
		this.pathAnnotationProcessor.attachServerResources(this, resourceClasses);

		// hook the route managers (recursively) to routes
		this.pathAnnotationProcessor.attachChildRouteManagers(this, childRouteManagers);

		// attach the generation id restlet that will map the path to correct generation
		/*
		 * /shadow/generation/{generation_id}/site-navigation/menu
		 * finds the resource at:
		 * /shadow/site-navigation/menu
		 */
		final TemplateRoute generationRoute = getNext().attach("/generation/{generation}/{resource}",
				shadowGenerationIDRestlet);
		// Matching the query too lets a URL with a query string still match this route.
		generationRoute.setMatchingQuery(true);
		final Template template = generationRoute.getTemplate();
		// the resource variable may span several path segments
		template.getVariables().put("resource", new Variable(Variable.TYPE_ALL));
		// The base start runs last, after the default resource, server resources, child managers
		// and the generation route are attached.
		super.start();
	}

	@Override
	public void attach(final String uriTemplate, final ChildRouteManager routeManager) {
		// start prior to attaching in order to ensure router is present
		routeManager.start();
		attach(uriTemplate, routeManager.getRouter());
	}

	/**
	 * @return returns "/shadow"
	 * @see com.cymelia.docushare.shadow.application.BaseRouteManager#getApplicationPath()
	 */
	@Override
	public String getApplicationPath() {
		// This fixed path must stay in step with the @BaseRoute value and the @Named("/shadow")
		// bindings.
		return "/shadow";
	}

	/**
	 * @return returns ""
	 * @see com.cymelia.docushare.shadow.application.BaseRouteManager#getRoutePath()
	 */
	@Override
	public String getRoutePath() {
		// The empty route path marks this manager as the root of the "/shadow" tree.
		return "";
	}
}
