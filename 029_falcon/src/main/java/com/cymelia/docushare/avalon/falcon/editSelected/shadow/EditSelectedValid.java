/*
 * Reports which of the handles named in the request path one named plugin can act on. The action
 * path segment selects the plugin from configuration, the handles segment is split on commas and
 * trimmed into a set, and the optional parent query parameter goes along to the plugin's
 * two-argument validate. The accepted handles are written as handle children of an editSelected
 * element carrying the action name. Neither the plugin's no-argument validate nor its socket
 * bindings are consulted here.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import java.util.HashSet;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * <p>
 * Parameter validation for a specific {@link FalconEditSelected } plugin.
 * 
 * <pre>
 * <code>
 * File:
 * (pretty-print of:
 *   {@link.uri /shadow/objects/foo/falcon/editSelected/bar })
 *
 * HEADERS: STANDARD
 * 
 * BODY:
 * &lt;editSelected action="bar"&gt;
 *   &lt;handle&gt;foo&lt;/handle&gt;
 * &lt;/editSelected&gt;
 * </code>
 * </pre>
 * 
 * </p>
 */

@BaseRoute("/shadow/objects")
@Path("/{handles}/falcon/editSelected/{action}")
@Documentation("documentation.xml")
public class EditSelectedValid extends ShadowResource {

    private final ConfigMaster configMaster;

    @Inject
    EditSelectedValid(ConfigMaster configMaster) {
        this.configMaster = configMaster;
    }

    @Get("xml")
    public Representation represent() throws ResourceException {
        String action = (String) getRequest().getAttributes().get("action");

        Element root = new Element(EditSelectedConstants.EDIT_SELECTED).setAttribute("action", action);

        FalconEditSelected editSelectedManager = configMaster.getManager(
                FalconEditSelected.class, action);
        String parentHandle = getQueryParameter("parent");
        // Output order follows the set the plugin returns.
        Set<String> validHandles = editSelectedManager.validate(getHandles(), parentHandle);

        addValidHandles(root, validHandles);
        return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root));
    }

    private void addValidHandles(Element handles, Set<String> validHandles) {
        for (String currHandle : validHandles) {
            Element h = new Element(ShadowConstants.HANDLE);
            h.addContent(currHandle.toString());
            handles.addContent(h);
        }
    }

    /**
     * Splits the path segment on commas, trims each piece and drops blanks, so " a , ,b " yields
     * {a, b}; duplicates collapse in the set.
     */
    private Set<String> getHandles() {
        String handleString = (String) getRequest().getAttributes().get("handles");
        Set<String> allHandles = new HashSet<String>();
        String[] splitHandles = handleString.split(",");
        for (String h : splitHandles) {
            String handleTrimmed = h.trim();
            if (!handleTrimmed.isEmpty()) {
                allHandles.add(handleTrimmed);
            }
        }
        return allHandles;
    }
}
