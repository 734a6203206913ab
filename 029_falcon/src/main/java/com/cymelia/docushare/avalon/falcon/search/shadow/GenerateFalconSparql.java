/*
 * Turns an XML description of requested properties, sorting and paging into a SPARQL query string
 * and returns it as plain text in the response. acceptRepresentation reads the request fields and
 * generateSparql assembles the query. A schema document from ShadowAccess tells plain properties
 * apart from reference properties. findSparqlParts fills two shared sets: SELECT variables and
 * WHERE triples. composeSparqlBody, composeOrderBy and composePagingParams then render them in
 * that order, so duplicate variables or triples collapse, and their printed order follows HashSet
 * iteration.
 */
package com.cymelia.docushare.avalon.falcon.search.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/search/sparql")
@Documentation("documentation.xml")
public class GenerateFalconSparql extends ShadowResource {

	private static final String BASE = "http://localhost:8080/schema/";
	private static final String SELECT = "SELECT ";
	private static final String WHERE = " WHERE {";
	private static final String FILTER = " FILTER ";
	private static final String SELECTEND = "}";
	private static final String ORDERBY = "ORDER BY";
	private static final String OFFSET = "OFFSET %s";
	private static final String LIMIT = "LIMIT %s";
	private static final String TITLE_LONG_PROPNAME = "com.cymelia.xcm.elf.Displayable/title";
	private static final String SUMMARY_LONG_PROPNAME = "com.cymelia.xcm.elf.Displayable/summary";
	private static final String MIMETYPE_LONG_PROPNAME = "com.cymelia.xcm.elf.ContentBearing/mimetype";

	/**
	 * Used only to fetch the class schema once per request in generateSparql.
	 */
	private final ShadowAccess shadowAccess;

	private static final String REFERENCE_TITLE = "com.cymelia.xcm.elf.Displayable/title";
	private static final String REFERENCE_USERNAME = "com.cymelia.xcm.elf.User/username";
	private static final String REFERENCE_FAMILYNAME = "com.cymelia.xcm.elf.User/familyName";
	private static final String REFERENCE_GIVENNAME = "com.cymelia.xcm.elf.User/givenName";
	private static final String REFERENCE_BASETYPE = "com.cymelia.xcm.elf.BaseClassType/classType";

	private static final String VAR_FORMAT = "%s_%s";

	@Inject
	public GenerateFalconSparql(ShadowAccess shadowAccess) {
		this.shadowAccess = shadowAccess;
	}

	/**
	 * Missing comments and paging elements come back as null, while the rdf elements default to
	 * empty strings. The {schemaBase} placeholder is replaced with BASE in bind,
	 * uniqueTriplePattern and filter, but not in subject.
	 */
	@Post("xml")
	public void acceptRepresentation(Representation entity) throws ResourceException {
		Document properties = getValidatedEntityAsDocument(entity);
		String comments = JDOMUtil.ref(properties, "/properties/comments", null);
		List<Element> propNames = JDOMUtil.selectElements(properties, "/properties/property");
		List<String> longPropertyNames = new ArrayList<String>();
		// getValue is the element's text content, so each property element contributes one long
		// name such as "com.a.B/title" or a pseudo-name such as "icon".
		for (Element props : propNames)
			longPropertyNames.add(props.getValue());
		List<Element> sortByList = JDOMUtil.selectElements(properties, "/properties/sort");
		String pageStart = JDOMUtil.ref(properties, "/properties/paging/start", null);
		String pageSize = JDOMUtil.ref(properties, "/properties/paging/size", null);
		String subject = JDOMUtil.ref(properties, "/properties/rdf/subject", "");
		String bind = JDOMUtil.ref(properties, "/properties/rdf/bind", "");
		bind = bind.replace("{schemaBase}", BASE);
		String uniqueTriplePattern = JDOMUtil.ref(properties, "/properties/rdf/uniqueTriplePattern", "");
		uniqueTriplePattern = uniqueTriplePattern.replace("{schemaBase}", BASE);
		// Holds whitespace-separated variable names, without '?', that the unique triple pattern
		// binds and that must also appear in SELECT.
		String uniqueTripleSelect = JDOMUtil.ref(properties, "/properties/rdf/uniqueTriplePattern/@variablesForSelect", "");
		String filter = JDOMUtil.ref(properties, "/properties/rdf/filter", "");
		filter = filter.replace("{schemaBase}", BASE);

		String query =
				generateSparql(comments, subject, bind, uniqueTriplePattern, uniqueTripleSelect, filter,
						longPropertyNames, sortByList, pageStart, pageSize);
		// The query is only returned as text; nothing here runs it.
		getResponse().setEntity(new StringRepresentation(query, MediaType.TEXT_PLAIN));
	}

	private String generateSparql(String comments, String subjectName, String bindStatement, String uniqueTriple,
			String uniqueTripleSelect, String filter, List<String> longPropertyNames, List<Element> sortBy,
			String startOffset, String pageSize) {
		Set<String> selectNames = new HashSet<String>();
		Set<String> rdf = new HashSet<String>();

		// The same schema document is used both to classify selected properties and to classify
		// sort properties in composeOrderBy.
		Document schema = shadowAccess.get("/falcon/schema/classes?labels=false");
		findSparqlParts(subjectName, longPropertyNames, sortBy, selectNames, rdf, schema);

		StringBuffer query = new StringBuffer();
		if (comments != null && !comments.isEmpty())
			query.append(comments).append("\n");
		// Must run before composeSparqlBody so these variables reach the SELECT clause.
		addTripleSelectVariables(uniqueTripleSelect, selectNames);
		query.append(composeSparqlBody(bindStatement, uniqueTriple, filter, selectNames, rdf));
		if (!sortBy.isEmpty()) {
			// composeOrderBy yields null when no sort element has a non-empty property, and then
			// no ORDER BY line is written.
			String sort = composeOrderBy(sortBy, schema, subjectName);
			if (sort != null)
				query.append(sort);
		}
		// Paging is added only when both start and size were sent; either one alone is dropped.
		if (startOffset != null && pageSize != null)
			query.append(composePagingParams(startOffset, pageSize));
		String queryString = query.toString();
		return queryString;
	}

	private void findSparqlParts(String subjectName, List<String> longPropertyNames, List<Element> sortBy,
			Set<String> selectNames, Set<String> rdf, Document schema) {
		String varName;
		// The first pass selects and binds each requested property; the second pass below only
		// binds sort properties that the first pass did not already bind.
		for (String longPropName : longPropertyNames) {
			String propertyName = getShortPropName(longPropName);
			// "icon" binds the subject's class, its base class type and its mimetype. The
			// containment check keeps mimetype from being handled twice when "titleSummary" was
			// also requested.
			if (longPropName.equals("icon")) {
				selectNames.add("?childsClass");
				rdf.add(String.format("?%s a ?childsClass .", subjectName));
				if (!selectNames.contains("?mimetype")) {
					selectNames.add("?mimetype");
					formatRDFQuery(subjectName, MIMETYPE_LONG_PROPNAME, "mimetype", rdf);
				}
				selectNames.add("?childsClassType");
				formatRDFQuery(subjectName, REFERENCE_BASETYPE, "childsClassType", rdf);
			} else if (longPropName.equals("titleSummary")) {
				selectNames.add("?title");
				selectNames.add("?summary");
				formatRDFQuery(subjectName, TITLE_LONG_PROPNAME, "title", rdf);
				formatRDFQuery(subjectName, SUMMARY_LONG_PROPNAME, "summary", rdf);
				if (!selectNames.contains("?mimetype")) {
					selectNames.add("?mimetype");
					formatRDFQuery(subjectName, MIMETYPE_LONG_PROPNAME, "mimetype", rdf);
				}
			} else if (longPropName.equals("actions")) {
				// ignore actions.
				continue;
			} else if (longPropName.equals("settings")) {
				// ignore settings.
				continue;
			} else {

				// a reference property selects the referenced object and its
				// display values.
				boolean isReference = administerReferenceProperty(subjectName, longPropName, selectNames, rdf, sortBy, schema);

				// now the plain property
				if (!isReference) {
					// For example "com.a.B/title" gives the variable com_a_B_title and the triple
					// binding it to the subject.
					varName = getVarName(longPropName, propertyName);
					// select variable
					selectNames.add(String.format("?%s", varName));

					// RDFQuery line
					formatRDFQuery(subjectName, longPropName, varName, rdf);
				}
			}
		}

		// make sure every sort property is bound in the WHERE clause, even if
		// it is not selected.
		for (Element sort : sortBy) {
			// "handle" sorts by the subject variable itself, so it needs no triple.
			String longPropName = JDOMUtil.ref(sort, "property", null);
			if (longPropName == null || longPropName.isEmpty() || longPropName.equals("handle"))
				continue;
			else if (longPropName.equals("icon")) {
				if (selectNames.contains("?childsClass"))
					continue;
				else
					rdf.add(String.format("?%s a ?childsClass .", subjectName));
			} else if (longPropName.equals("titleSummary")) {
				if (selectNames.contains("?title"))
					continue;
				else
					formatRDFQuery(subjectName, TITLE_LONG_PROPNAME, "title", rdf);
			} else {
				// A reference sort property goes through the same reference handling, so its
				// handle and display variables are also added to SELECT.
				boolean isReference = administerReferenceProperty(subjectName, longPropName, selectNames, rdf, sortBy, schema);
				if (!isReference) {
					// Builds the same name the first pass would have built, so the check finds a
					// property that was already selected.
					varName = getVarName(longPropName);
					if (selectNames.contains("?" + varName))
						continue;
					else
						formatRDFQuery(subjectName, longPropName, varName, rdf);
				}
			}
		}
	}

	private void addTripleSelectVariables(String uniqueTripleSelect, Set<String> selectNames) {
		// add select variable for this object if not already there.
		String[] vars = uniqueTripleSelect.split("[\\s]+");
		String varFormat = "?%s";
		for (int i = 0; i < vars.length; i++) {
			if (!vars[i].isEmpty())
				selectNames.add(String.format(varFormat, vars[i]));
		}
	}

	private String composeSparqlBody(String bindStatement, String uniqueTriple, String filter, Set<String> selectNames,
			Set<String> rdf) {
		// Produces "SELECT ?x ?y WHERE {", then the bind statement, the unique triple, the
		// triples, an optional FILTER line and a closing brace. Each part goes on its own line.
		StringBuilder body = new StringBuilder(SELECT);
		for (String selectName : selectNames) {
			body.append(String.format(" %s", selectName));
		}
		body.append(WHERE).append("\n");
		// Appended even when empty, which leaves a blank line in the body.
		body.append(bindStatement).append("\n");
		if (uniqueTriple != null && !uniqueTriple.isEmpty())
			body.append(uniqueTriple).append("\n");
		for (String rdfLine : rdf) {
			body.append(rdfLine).append("\n");
		}
		// The filter string is placed after FILTER exactly as given, so it must carry its own
		// parentheses.
		if (!filter.isEmpty()) {
			body.append(FILTER).append(filter).append("\n");
		}
		body.append(SELECTEND).append("\n");
		return body.toString();
	}

	private String composePagingParams(String startOffset, String pageSize) {
		// Values are inserted exactly as received; start "20" and size "10" give "OFFSET 20\nLIMIT
		// 10\n".
		StringBuilder sb = new StringBuilder(String.format(OFFSET, startOffset));
		sb.append("\n");
		sb.append(String.format(LIMIT, pageSize));
		sb.append("\n");
		return sb.toString();
	}

	private boolean administerReferenceProperty(String subjectName, String longPropName, Set<String> selectNames,
			Set<String> rdf, List<Element> sortBy, Document schema) {
		boolean isReference = false;
		String propertyName = getShortPropName(longPropName);
		String classOrMixinName = getClassOrMixinName(longPropName);
		// For "com.a.B/owner" this gives com_a_B_owner, and prop1 below becomes
		// com_a_B_ownerHandle.
		String varName = String.format(VAR_FORMAT, classOrMixinName.replace('.', '_'), propertyName);

		Element type =
				JDOMUtil.selectElement(schema, String.format("/classes/*[@name='%s']/property[@name='%s']/type",
						classOrMixinName, propertyName));
		// Only a schema type whose dstype is "reference" counts. Otherwise nothing is added and
		// the caller treats the property as plain.
		if (JDOMUtil.ref(type, "@dstype", "").equals("reference")) {
			isReference = true;
			String prop1 = String.format("%sHandle", varName);
			String prop2 = String.format(VAR_FORMAT, prop1, getShortPropName(REFERENCE_TITLE));
			String prop3 = String.format(VAR_FORMAT, prop1, getShortPropName(REFERENCE_USERNAME));
			String prop4 = String.format(VAR_FORMAT, prop1, getShortPropName(REFERENCE_FAMILYNAME));
			String prop5 = String.format(VAR_FORMAT, prop1, getShortPropName(REFERENCE_GIVENNAME));
			// Continuing the example, prop2 is com_a_B_ownerHandle_title and prop6 is
			// com_a_B_ownerHandle_classType.
			String prop6 = String.format(VAR_FORMAT, prop1, getShortPropName(REFERENCE_BASETYPE));
			// select dataname that points to the reference.
			selectNames.add(String.format("?%s", prop1));
			// always select the display values of the referenced object.
			selectNames.add(String.format("?%s", prop2));
			selectNames.add(String.format("?%s", prop3));
			selectNames.add(String.format("?%s", prop4));
			selectNames.add(String.format("?%s", prop5));
			selectNames.add(String.format("?%s", prop6));
			// RDF query to get the referenced object
			formatRDFQuery(subjectName, longPropName, prop1, rdf);
			// RDF query to get the title from a reference(document or group)
			formatRDFQuery(prop1, REFERENCE_TITLE, prop2, rdf);
			// RDFQuery to get the username of a reference(user)
			formatRDFQuery(prop1, REFERENCE_USERNAME, prop3, rdf);
			// RDFQuery to get the familyname of a reference(user)
			formatRDFQuery(prop1, REFERENCE_FAMILYNAME, prop4, rdf);
			// RDFQuery to get the givenname of a reference(user)
			formatRDFQuery(prop1, REFERENCE_GIVENNAME, prop5, rdf);
			// RDFQuery to get the base type of the referenced object
			formatRDFQuery(prop1, REFERENCE_BASETYPE, prop6, rdf);
		}
		return isReference;
	}

	private void formatRDFQuery(String subject, String predicate, String object, Set<String> linesOfBody) {
		// With subject "doc", predicate "com.a.B/title" and object "t", this yields "?doc <" +
		// BASE + "com.a.B/title> ?t .".
		linesOfBody.add(String.format("?%s <%s%s> ?%s .", subject, BASE, predicate, object));
	}

	/**
	 * Builds one ORDER BY line from the sort elements in list order. An element with an empty
	 * property is skipped, and a missing order element means ascending.
	 */
	private String composeOrderBy(List<Element> sortBy, Document schema, String subject) {
		StringBuilder sb = new StringBuilder(ORDERBY);
		boolean found = false;
		for (Element sortElement : sortBy) {
			String prop = JDOMUtil.ref(sortElement, "property", "");
			String order = JDOMUtil.ref(sortElement, "order", "ascending");
			if (!prop.isEmpty()) {
				if (prop.equals("icon")) {
					// class of the child
					sb.append(administerSort("childsClass", order));
				} else if (prop.equals("titleSummary")) {
					// title
					sb.append(administerSort("title", order));
				} else if (prop.equals("handle")) {
					// sort by subject
					sb.append(administerSort(subject, order));
				} else {
					String propertyName = getShortPropName(prop);
					String classOrMixinName = getClassOrMixinName(prop);
					// Repeats the schema lookup from administerReferenceProperty so that variable
					// names here match the ones bound there.
					String type =
							JDOMUtil.ref(schema, String.format("/classes/*[@name='%s']/property[@name='%s']/type/@dstype",
									classOrMixinName, propertyName), "");
					// A reference sorts first by the referenced title and then by username, both
					// of which administerReferenceProperty bound.
					if (type.equals("reference")) {
						String prop1 = String.format("%sHandle", getVarName(prop));
						sb.append(administerSort(String.format(VAR_FORMAT, prop1, getShortPropName(REFERENCE_TITLE)), order));
						sb.append(administerSort(String.format(VAR_FORMAT, prop1, getShortPropName(REFERENCE_USERNAME)), order));
					} else {
						sb.append(administerSort(getVarName(prop), order));
					}
				}
				found = true;
			}
		}
		sb.append("\n");
		// Returns null unless at least one sort element had a property.
		return found ? sb.toString() : null;
	}

	private String administerSort(String varName, String order) {
		// Only the exact string "descending" reverses the order, so "descending" with title gives
		// " DESC(?title)", and any other value sorts ascending.
		return order.equals("descending") ? String.format(" DESC(?%s)", varName) : String.format(" ?%s", varName);
	}

	private String getClassOrMixinName(String longPropName) {
		// "com.a.B/title" gives "com.a.B"; a name with no slash is returned whole, so
		// getShortPropName returns that same string.
		int pos = longPropName.lastIndexOf("/");
		if (pos == -1)
			return longPropName;
		return longPropName.substring(0, pos);
	}

	private String getShortPropName(String longPropName) {
		int pos = longPropName.lastIndexOf("/");
		if (pos == -1)
			return longPropName;
		return longPropName.substring(pos + 1);
	}

	private String getVarName(String longPropName, String shortPropName) {
		// Dots become underscores so the name is a valid SPARQL variable; "com.a.B/title" gives
		// com_a_B_title.
		return String.format(VAR_FORMAT, getClassOrMixinName(longPropName).replace('.', '_'), shortPropName);
	}

	private String getVarName(String longPropName) {
		return getVarName(longPropName, getShortPropName(longPropName));
	}
}
