/*
 * Serves and updates the server-transform setting over HTTP at /xsltforms/serialize. GET returns
 * an XSLTFormsTransform element with a server child of true or false. POST reads that same shape,
 * stores the value, and replies with the new state.
 */
package com.cymelia.docushare.spyglass.xsltforms;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Documentation("documentation.xml")
@Path("/xsltforms/serialize")
public class XSLTFormsTransformResource extends ShadowResource {
	
	private final XSLTFormsTransform xsltformsTransform;

	@Inject
	public XSLTFormsTransformResource(XSLTFormsTransform xsltformsTransform) {
		this.xsltformsTransform = xsltformsTransform;
	}
	
	@Get("xml")
	public Representation represent() throws ResourceException {
		return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(new Element(
				"XSLTFormsTransform").addContent(getElement())));
	}
	
	private Element getElement() {
		Element serverElement = new Element("server").addContent(xsltformsTransform.getServerTransform() ? "true" : "false");
		return serverElement;
	}

	@Post("xml")
	public Representation acceptRepresentation(Representation entity)
			throws ResourceException {
		Document indoc = getValidatedEntityAsDocument(entity);
		
		// A missing server element counts as false, and Boolean.valueOf treats any text other than
		// true, ignoring case, as false. So a body whose server value is absent or not true turns
		// server transforms off instead of failing.
		this.xsltformsTransform.setServerTransform( Boolean.valueOf(JDOMUtil.ref(indoc, "/XSLTFormsTransform/server", "false")));

		return represent();
	}

}
