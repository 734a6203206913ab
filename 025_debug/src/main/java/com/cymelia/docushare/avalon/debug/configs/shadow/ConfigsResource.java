package com.cymelia.docushare.avalon.debug.configs.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.application.config.ConfigManager;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Implementation of a {@link org.restlet.resource.Resource} that returns a list of configuration
 * managers and their properties.
 *
 * <p>This resource supports only <b>GET</b> semantics.</p>
 *
 * <p>The following is an example of the {@link org.jdom.Document} returned for the URL path
 * <code>"/configs/com.cymelia.docushare.shadow.application.config.FileConfigManager"</code>:</p>
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;managers&gt;
 *   &lt;manager&gt;
 *     &lt;base&gt;/Applications/Development/DocuShare/ShadowHome/config&lt;/base&gt;
 *     &lt;path&gt;shadow/etc/pipeline&lt;/path&gt;
 *   &lt;/manager&gt;
 *   &lt;!-- snip --&gt;
 * &lt;/managers&gt;
 * </pre>
 *
 * <p>If you do not specify a <code>manager</code> parameter or specify the value
 * <code>*</code> the search will apply for all configuration managers.</p>
 *
 * <p>Requestors may also specify a <code>manager</code> value that is not a {@link
 * com.cymelia.docushare.shadow.application.config.ConfigManager} class.  In this case a not found
 * error is returned.</p>
 *
 * <p>This resource recognizes the following parameters:</p>
 *
 * <ul>
 *
 *   <li><b>manager</b>: The name of the class that implements {@link
 *       com.cymelia.docushare.shadow.application.config.ConfigManager}, or the special value
 *       <code>*</code> which match all classes that implement {@link
 *       com.cymelia.docushare.shadow.application.config.ConfigManager}. Default is
 *       <code>*</code>.</li>
 *
 *   <li><b>path</b>: String to match against the {@link
 *       com.cymelia.docushare.shadow.application.config.ConfigManager#getPath()} property. For regex
 *       matching use the <code>filter</code> query parameter while path equality matching works
 *       well with a static 'name-less' configuration manager. Do not use both.</li>
 *
 *   <li><b>filter</b>: Regular expression ({@link java.util.regex.Pattern}) used to filter the
 *       results. The path is the fully qualified representation of the managed resource. If a
 *       relative resource is returned, the path is the path of the managed resource when
 *       considered against the root destination of the global search path. If the filter is not
 *       specified, all results are acceptable. This regex algorithm uses {@link
 *       java.util.regex.Matcher#matches()} . If you only want to know if a regex is contained (as in
 *       containment) you can use the regex <code>.*?insertRegexHere.*?</code>, or the
 *       <code>glob</code>, or the <code>contains</code> parameter.</li>
 *   <li><b>glob</b>: A glob style pattern. Only supports * and ?. Do not use with
 *       any of the other filtering parameters. Converts the glob pattern into a regex that tests
 *       against the full qualified path like the <code>filter</code></li>
 *    <li><b>contains</b> Filters results containing the value. Simplest case is the equivalent to
 *        the non-regex equality test, but will also contain regex patterns. This parameter requires
 *        the full path. Do not use with any of the other filtering
 *        parameters.</li>
 * </ul>
 *
 */
@BaseRoute("/shadow")
@Paths(paths =
{
    @Path("/configs"), @Path("/configs/{manager}"), @Path("/configs/{manager}/"),
    @Path("/configs/{manager}/{path}")
})
@Documentation("ConfigsResource.xml")
public class ConfigsResource extends ShadowResource
{
    private static final String MANAGER = "manager";
    private static final String MANAGERS = "managers";
    private static final String PATH = "path";
    private static final String BASE = "base";
    private static final String NAME = "name";
    private static final String FILTER = "filter";
    private static final String GLOB = "glob";
    private static final String CONTAINS = "contains";
    private static final String MANAGER_CLASS = "managerClass";
    private static final String STAR = "*";
    private final ConfigMaster configMaster;

    /**
     * Constructor.
     *
     * @param configMaster Dependency injected here.
     */
    @Inject
    public ConfigsResource(ConfigMaster configMaster)
    {
        this.configMaster = configMaster;
    }

    /**
     * Retrieve the root element.
     *
     * Gets the name of the class that manages the resource and it's path and the managed resources.
     */
    @Get("xml")
    public Representation represent()
            throws ResourceException, IllegalArgumentException
    {
        // The manager comes from the route, not the query. If it is absent or "*", it becomes the
        // ConfigManager interface name, which selects every manager class.
        String manager = (String) getRequest().getAttributes().get(MANAGER);
        if (manager == null || STAR.equals(manager))
            manager = ConfigManager.class.getName();

        // path is also a route attribute, from /configs/{manager}/{path}, while filter, glob and
        // contains are query parameters. An empty value counts as not given in the check below.
        String path = (String) getRequest().getAttributes().get(PATH);
        String filter = getQueryParameter(FILTER);
        String glob = getQueryParameter(GLOB);
        String contains = getQueryParameter(CONTAINS);

        // at most one of path, filter, glob and contains may be given.
        if (!ArgUtils.zerooneof(path, filter, glob, contains))
            throw new IllegalArgumentException(String.format(
                    "Both path equality match '%s' and filter regex test '%s' " +
                    "against the same value.  You cannot specify both.",
                    path, filter));

        // The root records the resolved class name, so a request with no manager or with "*"
        // reports the ConfigManager interface name.
        Element root = new Element(MANAGERS).setAttribute(MANAGER_CLASS, manager);
        // The pattern is null when none of filter, glob or contains is set, and then every manager
        // is kept.
        Pattern pattern = PatternMatcher.parse(filter, glob, contains);
        for (ConfigManager m : getConfigManagers(manager, path))
        {
            // matches() requires the whole path to match, so a filter of "shadow" does not keep
            // "shadow/etc/pipeline". The contains and glob patterns are built to cover the full
            // path.
            if (pattern != null && !pattern.matcher(m.getPath()).matches())
                continue;
            addManagerElement(root, m);
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }

    void addManagerElement(Element root, ConfigManager m)
    {
        Element managerElement = createManagerElement(m);
        // A newline text node follows each manager only to make the output readable; it carries no
        // data.
        root.addContent(managerElement).addContent("\n");
    }

    private Element createManagerElement(ConfigManager m)
    {
        return new Element("manager")
                .addContent(new Element(MANAGER_CLASS).addContent(m.getClass().getName()))
                .addContent("\n")
                .addContent(new Element(BASE).addContent(m.getBaseDir().toString()))
                .addContent("\n")
                .addContent(new Element(PATH).addContent(m.getPath()))
                .addContent("\n")
                .addContent(new Element(NAME).addContent(m.getName()))
                .addContent("\n");
    }

    /**
     * Find the {@link ConfigManager} instances.
     *
     * Finds all of the {@link ConfigManager} instances that match the criteria; or an empty list if
     * no configuration managers match the criteria.
     *
     * @param manager The fully qualified class name of the {@link ConfigManager} implementation.
     * @param name The name used to narrow the list.
     * @return A collection of {@link ConfigManager} instances.
     * @throws ResourceException Thrown when the class is not a {@link ConfigManager} or cannot be
     *                           found (most likely by a class missing in the class path).
     */
    private Collection<? extends ConfigManager> getConfigManagers(String manager, String name)
            throws ResourceException
    {
        try
        {
            // Class.forName loads and initializes the class named in the request. A class that
            // exists but is not a ConfigManager gives 404, and one that cannot be found is wrapped
            // in a ResourceException.
            Class<?> managerType = Class.forName(manager);
            if (!ConfigManager.class.isAssignableFrom(managerType))
                throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND);
            Class<? extends ConfigManager> managerClass = managerType.asSubclass(ConfigManager.class);
            // With no path, all managers of the class are returned; otherwise the path is passed
            // on as the name to narrow them.
            Collection<? extends ConfigManager> managers = name == null
                    ? configMaster.getManagers(managerClass)
                    : configMaster.getManagers(managerClass, name);
            // A null result becomes an empty list, so the caller's loop never sees null and the
            // response is an empty managers element.
            return managers != null ? managers : Collections.<ConfigManager>emptyList();
        }
        catch (ClassNotFoundException e)
        {
            throw new ResourceException(e);
        }
    }


}
