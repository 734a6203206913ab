/*
 * Keeps the routes of every pathway of one manager type attached to the shadow routers. On start,
 * and again on each configuration reset, it walks the managers from ConfigMaster and, for each URI
 * pattern, picks the child route manager with the longest matching route path. It attaches a
 * finder for the rest of the pattern, records documentation and typed template variables from the
 * pathway's WADL, and remembers the finder by full pattern. A reset first detaches each remembered
 * finder, and both entry points hold the allRoutes lock, so they never interleave.
 */
package com.cymelia.docushare.shadow.pathway;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.ApplicationRouteManager;
import com.cymelia.docushare.shadow.application.ChildRouteManager;
import com.cymelia.docushare.shadow.application.RouteManager;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.application.doc.ResourceDocumentationMap;
import com.cymelia.docushare.shadow.resource.WADLDocumentationCache;
import com.cymelia.docushare.util.JDOMUtil;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Context;
import org.restlet.resource.Finder;
import org.restlet.routing.TemplateRoute;
import org.restlet.routing.Variable;

public abstract class AbstractPathwayResourceControllerImpl<T extends PathwayManager> implements PathwayResourceController<T>, ConfigReset {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    @Inject
    private ResourceDocumentationMap resourceDocumentationMap;

    @Inject
    private WADLDocumentationCache wadlDocumentationCache;

    private final ConfigMaster configMaster;
    /**
     * Maps each full URI pattern to the finder attached for it, so reset knows what to detach; it
     * is also the lock for start and reset.
     */
    private final Map<String, Finder> allRoutes = new HashMap<String, Finder>();
    private final PathwayResourceFinderFactory finderFactory;
    private final Provider<? extends ApplicationRouteManager> applicationRouteManagerProvider;
    private final Provider<Set<ChildRouteManager>> routeManagersProvider;

    public AbstractPathwayResourceControllerImpl(ConfigMaster configMaster, PathwayResourceFinderFactory finderFactory,
            Provider<? extends ApplicationRouteManager> applicationRouteManagerProvider, Provider<Set<ChildRouteManager>> routeManagersProvider) {
        this.configMaster = configMaster;
        this.finderFactory = finderFactory;
        this.applicationRouteManagerProvider = applicationRouteManagerProvider;
        this.routeManagersProvider = routeManagersProvider;
    }

    /**
     * Selects which manager type ConfigMaster returns for this controller.
     */
    protected abstract Class<T> getPathwayManagerClass();

    @Override
    public Collection<T> getPathwayManagers() {
        return configMaster.getManagers(getPathwayManagerClass());
    }

    @Override
    public T getPathwayManager(String name) {
        return configMaster.getManager(getPathwayManagerClass(), name);
    }

    @Override
    public void reset() {
        // detach the previously attached routes and attach the routes of the
        // current configuration
        synchronized (allRoutes) {
            initialize(true);
        }
    }

    @Override
    public void start() {
        synchronized (allRoutes) {
            initialize(false);
        }
    }

    private void initialize(boolean refreshing) {
        ApplicationRouteManager applicationRouteManager = applicationRouteManagerProvider.get();
        Context context = applicationRouteManager.getContext();
        // Without a provider no child managers exist, so every pattern falls back to the
        // application route manager.
        Set<ChildRouteManager> routeManagers = routeManagersProvider != null ? routeManagersProvider.get() : new HashSet<ChildRouteManager>();
        if (refreshing) {
            // For each remembered pattern, the route manager is chosen again by the same
            // longest-prefix rule used when it was attached.
            for (Map.Entry<String, Finder> entry : allRoutes.entrySet()) {
                String uriPattern = entry.getKey();
                RouteManager routeManager = getRouteManager(applicationRouteManager, routeManagers, uriPattern);
                if (logger.isInfoEnabled()) {
                    logger.info(String.format("AbstractPathwayResourceControllerImpl: removing existing route for %s from %s%s", uriPattern, applicationRouteManager.getApplicationPath(),
                            routeManager.getRoutePath()));
                }
                routeManager.detach(entry.getValue());
            }
        }
        for (PathwayManager mgr : getPathwayManagers()) {
            // Entries for patterns seen again are overwritten with the new finder.
            allRoutes.putAll(processManager(mgr, applicationRouteManager, routeManagers, context));
        }
    }

    /**
     * Attaches finders to routes for the specified pathway manager.
     * 
     * @param pathwayManager
     * @param applicationRouteManager
     * @param routeManagers
     * @param context
     * @return map of uri patterns to the attached finders
     */
    private Map<String, Finder> processManager(PathwayManager pathwayManager, ApplicationRouteManager applicationRouteManager, Set<ChildRouteManager> routeManagers, Context context) {
        Map<String, Finder> newRoutes = new HashMap<String, Finder>();

        for (String uriPattern : pathwayManager.getURIPatterns()) {
            RouteManager routeManager = getRouteManager(applicationRouteManager, routeManagers, uriPattern);
            // for course-grained mounting points, the uri pattern has to be
            // made more specific
            String actualURIPattern = uriPattern.substring(routeManager.getRoutePath().length());
            // With pattern "/objects/{id}" and route path "/objects", the actual pattern is
            // "/{id}", and that is what the finder, route and documentation entry receive.
            Finder finder = finderFactory.create(context, pathwayManager, applicationRouteManager.getApplicationPath(), routeManager.getRoutePath(), actualURIPattern);
            TemplateRoute route = routeManager.attach(actualURIPattern, finder);

            // Documentation is keyed by the application path plus route path, together with the
            // relative pattern.
            resourceDocumentationMap.addResourceDocumentationURL(applicationRouteManager.getApplicationPath() + routeManager.getRoutePath(), actualURIPattern,
                    pathwayManager.getPathwayDocumentationURL(), pathwayManager.getPath());

            addVariableType(route, actualURIPattern, pathwayManager.getPathwayDocumentationURL());

            // The map is keyed by the full pattern rather than the relative one, so reset can
            // recompute the route manager from it.
            newRoutes.put(uriPattern, finder);
            if (logger.isInfoEnabled()) {
                logger.info(String.format("AbstractPathwayResourceControllerImpl: name=%s adding route for %s to %s%s", pathwayManager.getName(), uriPattern, applicationRouteManager
                        .getApplicationPath(), routeManager.getRoutePath()));
            }
        }
        return newRoutes;
    }

    /**
     * Read in variable types from the WADL, and created TemplateVariables for those with types.
     * 
     * @param route the TemplateRoute to set the TemplateVariables in.
     * @param actualURIPattern the specific URIPattern for the route.
     * @param docURL the WADL document URL.
     */
    private void addVariableType(TemplateRoute route, String actualURIPattern, URL docURL) {
        // Pathways without a documentation URL keep untyped template variables.
        if (docURL == null) {
            return;
        }
        Document doc = wadlDocumentationCache.getWADLDocumentation(docURL);
        if (logger.isInfoEnabled()) {
            logger.debug("reading wadl for " + actualURIPattern);
        }
        // The pattern's first character, its leading slash, is dropped to match the WADL resource
        // path, so "/{id}" looks up path='{id}' and an empty pattern looks up path=''.
        // ancestor-or-self also collects parameters declared on enclosing resources.
        String xpath = String.format("/wadldoc/resource[@path='%s']/ancestor-or-self::*/templateParameters/parameter", actualURIPattern.isEmpty() ? "" : actualURIPattern.substring(1));
        List<Element> params = JDOMUtil.selectElements(doc, xpath);
        for (Element p : params) {
            String type = p.getAttributeValue("variableType");
            // Parameters with a missing or empty variableType are left untyped.
            if (type != null && !type.isEmpty()) {
                String name = p.getAttributeValue("name");
                TemplateVariable tvar = TemplateVariable.forType(type);
                // An unknown type throws IllegalArgumentException, which propagates out of
                // initialize and stops the remaining pathways from being processed.
                if (tvar == null) {
                    throw new IllegalArgumentException(String.format("Template variable %s has invalid type: %s in %s", name, type, actualURIPattern));
                }
                // Puts the typed variable into the template's variable map, replacing any entry
                // already under that name.
                route.getTemplate().getVariables().put(name, new Variable(tvar.getCode()));
            }
        }
    }

    /**
     * Find a RouteManager that can handle the specified uriPattern. Find the RouteManager with the longest matching uriPattern.
     * 
     * @param applicationRouteManager default route manager to use if none of the routeManagers work.
     * @param routeManagers set of route managers to consider.
     * @param uriPattern the pattern to match against.
     * @return the RouteManager for the uriPattern.
     */
    private RouteManager getRouteManager(ApplicationRouteManager applicationRouteManager, Set<ChildRouteManager> routeManagers, String uriPattern) {
        ChildRouteManager foundMgr = null;
        // Starting at -1 lets a child with an empty route path still match. For "/objects/{id}",
        // both "/object" (length 7) and "/objects" (length 8) are prefixes, and "/objects" wins.
        int baseRouteLength = -1;
        for (ChildRouteManager mgr : routeManagers) {
            String baseRoute = mgr.getRoutePath();
            if (uriPattern.startsWith(baseRoute) && baseRoute.length() > baseRouteLength) {
                foundMgr = mgr;
                baseRouteLength = baseRoute.length();
            }
        }
        // If no child route path is a prefix of the pattern, the application route manager takes
        // it.
        return foundMgr != null ? foundMgr : applicationRouteManager;
    }

}
