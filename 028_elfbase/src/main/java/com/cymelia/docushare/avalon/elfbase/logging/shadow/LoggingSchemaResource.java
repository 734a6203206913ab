/*
 * Builds, on each request, a RELAX NG compact schema text that describes the document
 * LoggingResource accepts. The logging element takes maxSize and maxIndex int attributes,
 * interleaved with one element per known service and a final web element. Each of these elements
 * is declared through addLogElement.
 */
package com.cymelia.docushare.avalon.elfbase.logging.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.shadow.servlet.LoggingUtil;

import java.util.Set;

import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/logging/schema/rnc")
@Documentation("documentation.xml")
public class LoggingSchemaResource extends ShadowResource {

	private final KVServiceProcessor kvServiceProcessor;

	@Inject
	public LoggingSchemaResource(final KVServiceProcessor kvServiceProcessor) {
		this.kvServiceProcessor = kvServiceProcessor;
	}

	@Get("text")
	public Representation represent() throws ResourceException {
		Set<String> services = kvServiceProcessor.listServices();
		StringBuffer sb = new StringBuffer();
		sb.append("logging = element logging {\n");
		sb.append("attribute maxSize { xsd:int } &\n");
		sb.append("attribute maxIndex { xsd:int } &\n");
		// Every service element ends with an ampersand so that the interleave continues into the
		// web element, which is written last without one.
		for (String service : services) {
			addLogElement(sb, service, kvServiceProcessor.getLogLevel(service).toString(), true);
		}
		addLogElement(sb, "web", LoggingUtil.getInstance().getWebLogLevel().toString(), false);
		sb.append("\n}\n");
		// Lists the level names allowed in the level attribute of every log element.
		sb.append("levelAttribute = attribute level {\"ALL\" | \"DEBUG\" | \"ERROR\" | \"FATAL\" | \"INFO\" | \"OFF\" | \"TRACE\" | \"WARN\" }\n");
		sb.append("localizedLabel = element label {xsd:string}\n");
		return new StringRepresentation(sb.toString());
	}

	/**
	 * Appends one element declaration with a required level and an optional label. For the name
	 * web with no ampersand, it appends element web { levelAttribute, empty, localizedLabel? }.
	 */
	private void addLogElement(StringBuffer sb, String name, String level, boolean addAmpersand) {
		sb.append("element ");
		sb.append(name);
		sb.append(" { levelAttribute, empty, localizedLabel? }");
		if (addAmpersand)
			sb.append("&\n");
	}

}
