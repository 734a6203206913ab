/*
 * Answers GET requests on the managers route with an XML list of the configuration manager class
 * names that the injected config master reports. Each name is loaded by reflection. When loading
 * succeeds, the element also gets the cached documentation text, if any, and interface and
 * abstract flags as attributes. When the class cannot be found, only the name element is written.
 */
package com.cymelia.docushare.avalon.debug.configs.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigManager;
import com.cymelia.docushare.shadow.application.config.ConfigManagerDocumentationCache;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Implementation of a
 * {@link org.restlet.resource.Resource} that returns a list of configuration manager classes and
 * their properties.
 *
 * <p>This resource supports only <b>GET</b> semantics.</p>
 *
 * <p>The following is an example of the {@link org.jdom.Document} returned for the URL path
 * <code>"/managers"</code>:</p>
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;managerClasses&gt;
 *   &lt;managerClass interface="false" abstract="true"&gt;
 *     &lt;managerClassName&gt;com.cymelia.docushare.shadow.application.config.ConfigManagerImpl&lt;/managerClassName&gt;
 *   &lt;/managerClass&gt;
 *   &lt;!-- snip --&gt;
 * &lt;/managerClasses&gt;
 * </pre>
 *
 */
@BaseRoute("/shadow")
@Path("/managers")
@Documentation("ManagersResource.xml")
public class ManagersResource extends ShadowResource
{

    private final ConfigMaster configMaster;
    private final ConfigManagerDocumentationCache configManagerDocumentationCache;

    /**
     * Constructor.
     *
     * @param configMaster Dependency injected here.
     * @param configManagerDocumentationCache Dependency injected here.
     */
    @Inject
    public ManagersResource(
            ConfigMaster configMaster,
            ConfigManagerDocumentationCache configManagerDocumentationCache
    )
    {
        this.configMaster = configMaster;
        this.configManagerDocumentationCache = configManagerDocumentationCache;
    }


    @Get("xml")
    public Representation represent()
            throws ResourceException
    {
        Element root = new Element("managerClasses");
        for (String name : configMaster.getManagerClassNames())
        {
            // A newline text node follows each element, so the serialized XML shows one
            // managerClass per line.
            root.addContent(createManagerElement(name)).addContent("\n");
        }
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document().addContent(root));
    }

    private Element createManagerElement(String name)
    {
        Element result = new Element("managerClass")
                .addContent(new Element("managerClassName").addContent(name));
        Class<? extends ConfigManager> configManagerClass = getConfigManagerClass(name);
        // Null means the class was not found. The element then has no documentation child and no
        // interface or abstract attributes.
        if (configManagerClass != null)
        {
            // Documentation is looked up by the loaded class, not by its name, so it is only
            // available when loading succeeded.
            Document documentation = configManagerDocumentationCache.getConfigManagerDocumentation(configManagerClass);
            // Only the root element's own text is copied, so any child elements inside the
            // documentation document are dropped.
            if (documentation != null)
                result.addContent(new Element("documentation").addContent(documentation.getRootElement().getText()));
            int modifiers = configManagerClass.getModifiers();
            // Both flags come from the one modifier bit mask and are always written, as the
            // literal strings true or false.
            boolean isInterface = (modifiers & 0x00000200) != 0;
            boolean isAbstract = (modifiers & 0x00000400) != 0;
            result.setAttribute("interface", isInterface ? "true" : "false");
            result.setAttribute("abstract", isAbstract ? "true" : "false");
        }
        return result;
    }

    private Class<? extends ConfigManager> getConfigManagerClass(String name)
    {
        Class<? extends ConfigManager> result;
        try
        {
            result = Class.forName(name)
                          .asSubclass(ConfigManager.class);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class becomes null instead of failing the request, and the caller then
            // writes the name alone.
            result = null;
        }
        return result;
    }

}
