/*
 * Serves, as plain text, a small RNC schema for one property of a class or mixin named in the
 * request path. getRNC reads both path attributes, fetches the class-schema document through
 * shadowAccess, and selects that property's xml-typed RNC schema element with an XPath whose
 * literals are built by xpathLiteral. createRnc then turns the element's include children and
 * attributes into RNC include and start lines. When no element matches, the response is 404 with
 * no body.
 */
package com.cymelia.docushare.avalon.elfbase.object.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

/**
 * Resource fetches a property's rnc schema as plain text.
 */
@BaseRoute(value = "/shadow")
@Path(value = "/elf/property/schema/rnc/{classOrMixin}/{propertyName}")
@Documentation(value = "documentation.xml")
public class PropertyRNCSchemaResource extends ShadowGenerationCacheableResource {

	private final String URL_SCHEMA = "/elf/schema/classes";
	/**
	 * The two %s slots take the class-or-mixin name and the property name, each already a complete
	 * XPath string literal, so no quotes surround them here.
	 */
	private final String XPATH_XML_PROPERTY_SCHEMA = "/classes/*[@name=%s]/property[@name=%s]/type[@dstype='xml']/schema[@type='rnc']";

	protected final ShadowAccess shadowAccess;

	@Inject
	PropertyRNCSchemaResource(ShadowAccess shadowAccess) {
		this.shadowAccess = shadowAccess;
	}

	@Get
	public Representation represent() throws ResourceException {
		// Exposes the inherited represent as this resource's GET handler.
		return super.represent();
	}

	@Override
	public Representation getCacheableRepresentation() throws ResourceException {
		String rnc = getRNC();
		if (rnc == null) {
			// Reached when the class, the property, or its xml-typed rnc schema is absent; the
			// body is null and the status 404.
			getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
		return new StringRepresentation(rnc, MediaType.TEXT_PLAIN);
	}

	@Override
	protected boolean allowPreloginAccess() {
		return true;
	}

	protected String getRNC() throws ResourceException {
		Map<String, Object> params = getRequest().getAttributes();
		String mixinOrClassName = (String) params.get("classOrMixin");
		String propertyName = (String) params.get("propertyName");

		Document schemaDoc = shadowAccess.get(URL_SCHEMA);
		// Get the schema
		Element schemaElement = null;
		schemaElement = JDOMUtil.selectElement(schemaDoc,
				String.format(XPATH_XML_PROPERTY_SCHEMA, xpathLiteral(mixinOrClassName), xpathLiteral(propertyName)));
		if (schemaElement != null) {
			return createRnc(schemaElement);
		}
		return null;
	}

	/**
	 * Quotes a value as an XPath literal: single quotes when it holds none, else double quotes
	 * when it holds none, else a concat of single-quoted pieces joined by a double-quoted
	 * apostrophe. Example: a'b"c splits into a and b"c, giving concat('a', "'", 'b"c'). A null
	 * value becomes the text null.
	 */
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		// Limit -1 keeps trailing empty pieces, so a"' splits into a" and an empty piece and still
		// yields its final apostrophe: concat('a"', "'", '').
		String[] parts = text.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		return sb.append(')').toString();
	}

	private String createRnc(Element schemaElement) throws ResourceException {

		String schemaURI = schemaElement.getAttributeValue("src");
		StringBuilder schemaSource = new StringBuilder();
		// Each include child's href is emitted in document order before the schema's own src; for
		// an include of base.rnc, src prop.rnc and start doc the result is include "base.rnc",
		// include "prop.rnc", start = doc, one per line.
		for (Element ele : JDOMUtil.selectElements(schemaElement, "include")) {
			schemaSource.append(String.format("include \"%s\"%n", ele.getAttributeValue("href")));
		}
		schemaSource.append(String.format("include \"%s\"%n", schemaURI.toString()));
		String start = schemaElement.getAttributeValue("start");
		// The start line is written only when the element has a start attribute.
		if (start != null) {
			schemaSource.append(String.format("start = %s%n", start));
		}

		return schemaSource.toString();
	}

}
