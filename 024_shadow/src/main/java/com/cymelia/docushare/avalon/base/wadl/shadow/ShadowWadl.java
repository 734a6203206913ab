/*
 * Serves the shadow service's WADL from WADLAccess as XML, trimmed by the ShowResources settings.
 * Requests to "/wadl" are redirected to "/wadl/shadow.wadl", and both paths route to this class.
 * When the filter or the level is not "all", resources are removed from a copy of the document
 * through ResourceFilter. The response carries the last-modified time reported by WADLAccess.
 */
package com.cymelia.docushare.avalon.base.wadl.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.Paths;
import com.cymelia.docushare.shadow.features.ShowResources;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;
import com.cymelia.docushare.shadow.resource.WADLAccess;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Paths(paths = { @Path("/wadl"), @Path("/wadl/shadow.wadl") })
@Documentation("ShadowWadl.xml")
/**
 * 
 * <p>The WADL for the ShadowService.</p>
 */
public class ShadowWadl extends ShadowGenerationCacheableResource {

	private final WADLAccess wadlAccess;
	private final ShowResources showResources;
	
	@Inject
	public ShadowWadl(final WADLAccess wadlAccess, final ShowResources showResources) {
		this.wadlAccess=wadlAccess;
		this.showResources = showResources;
	}

	@Get("xml")
	@Override
	public Representation represent() throws ResourceException {
	    return super.represent();
	}

	@Override
	public Representation getCacheableRepresentation() throws ResourceException {

		// Returning null after redirect means no body is built for the bare "/wadl" path; the
		// client follows the redirect back into this method.
		if ("/wadl".equals(getResourcePath())) {
            redirect("/wadl/shadow.wadl");
            return null;
        }

		Document wadlDoc = wadlAccess.getWADL();

		//filter resources based on the show resources settings.
		String filter = showResources.getShowResources();
		String level = showResources.getResourcesLevel();
		// Filtering is skipped only when both settings are "all", compared without case; for
		// example filter "all" with level "basic" still filters, keeping only resources whose
		// level attribute is "basic".
		if (!"all".equalsIgnoreCase(filter) || !"all".equalsIgnoreCase(level)) {
		    // The removals act on this clone, so the document returned by getWADL is left
		    // unchanged.
		    Document clonedDoc = Document.class.cast(wadlDoc.clone());
		    XPath path = JDOMUtil.newXPathInstance("/wadl:application/wadl:resources");
		    path.addNamespace("wadl","http://wadl.dev.java.net/2009/02");
			Element e = JDOMUtil.selectElement(clonedDoc, path);
		    // removeContent drops each direct child of the resources element for which
		    // ResourceFilter.matches returns true.
		    e.removeContent(new ResourceFilter(filter,level));
		    wadlDoc=clonedDoc;
		}

		Representation representation = new JDomRepresentation(MediaType.APPLICATION_XML, wadlDoc);
		// Date(long) reads getLastModified as milliseconds since the epoch.
		representation.setModificationDate(new Date(wadlAccess.getLastModified()));
		return representation;

	}
}
