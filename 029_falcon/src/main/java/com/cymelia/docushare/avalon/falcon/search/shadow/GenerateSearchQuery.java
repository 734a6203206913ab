/*
 * Turns a posted XML search request into an XML query document with select, from, where, sort,
 * rows and start children. It is returned for a POST on a path that carries the page start.
 * parseSearchQuery drives the build: addFromElement and addClassesAndMixins fill the scope, and
 * property-filter and date-filter terms pass through createExp, propertyExpression and
 * createTextElement to grow the where expression. transformMimetypes then ANDs in a file-type
 * filter, and addSort and addPageSize finish the query. The class schema, the filter transforms
 * and the localized messages come from other shadow resources through shadowAccess. The running
 * expression and operator move between terms in a Storage object, while groups ended by an or
 * operator wait in the instance field orQuerySet until the property pass ends.
 */
package com.cymelia.docushare.avalon.falcon.search.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * Routed under /shadow at /falcon/search/engine/{pageStart}; the pageStart segment becomes the
 * query's start value.
 */
@BaseRoute("/shadow")
@Path("/falcon/search/engine/{pageStart}")
@Documentation("documentation.xml")
/**
 * This class will parse a search request and output the resulting query document.
 *
 */
public class GenerateSearchQuery extends BaseObjectResource {

	private static final String ANCESTOR = "ancestor";

	private static final String HANDLE = "handle";

	private static final String DEPTH = "depth";

	private static final String FIELDNAME = "fieldname";

	private static final String TEXT = "text";

	private static final String MIXIN = "mixin";

	/**
	 * Comparison and logical operator names; each is used directly as the name of an element in
	 * the query expression.
	 */
	private static final String NE = "ne";
	private static final String NOTCONTAINS = "notcontains";
	private static final String NOT = "not";
	private static final String EQ = "eq";
	private static final String CONTAINS = "contains";
	private static final String AND = "and";
	private static final String OR = "or";
	private static final String MATCHES = "matches";
	private static final String NOTMATCHES = "notmatches";

	/**
	 * Element names of the query document's top-level parts, built in parseSearchQuery.
	 */
	private static final String FROM = "from";
	private static final String QUERY = "query";
	private static final String SELECT = "select";
	private static final String WHERE = "where";
	private static final String SORT = "sort";
	private static final String START = "start";
	private static final String ROWS = "rows";
	private static final String CLASSNAME = "classname";
	private static final String CLASSTYPE = "classType";

	private static final String ORDER = "order";
	private static final String ASC = "asc";
	private static final String DESC = "desc";

	private static final String RANKED = "ranked";
	private static final String DATE = "date";
	private static final String TITLE = "title";
	private static final String TYPE = "type";
	private static final String VALUE = "value";

	private static final String ICON = "icon";
	private static final String TITLESUMMARY = "titleSummary";
	private static final String TYPEANDTITLE = "typeandtitle";
	private static final String OWNER = "owner";
	private static final String ASCENDING = "ascending";

	private static final String CONTENT = "content";
	/**
	 * Field matched against each requested file extension in addMimetypes.
	 */
	private static final String MIXIN_MIMETYPE = "com.cymelia.xcm.elf.ContentBearing.mimetype";
	/**
	 * Mixin listed with value false in the from element to leave trash out of results.
	 */
	private static final String MIXIN_TRASH = "com.cymelia.xcm.falcon.Trash";


	/**
	 * Expressions joined with OR, collected during the property filter pass
	 * and combined into the query afterwards. Element doesn't override
	 * equals, so the set compares by identity.
	 */
	Set<Element> orQuerySet = new HashSet();

	/**
	 * Reaches other shadow resources: the class schema, the property, date and class filter
	 * transforms, and localized messages.
	 */
	private final ShadowAccess shadowAccess;
	
	@Inject
	public GenerateSearchQuery(ShadowAccess shadowAccess) {
		this.shadowAccess = shadowAccess;
	}


	@Post("xml")
	public Representation acceptRepresentation(Representation entity)
			throws ResourceException {

		String pageStart = (String) getRequest().getAttributes().get("pageStart");
		// An empty segment defaults to 0, the first row.
		if (pageStart.isEmpty()){
			pageStart = "0";
		}

		Document doc = parseSearchQuery(getValidatedEntityAsDocument(entity),pageStart);

		JDomRepresentation representation = null;

		if (doc == null) {
			return new EmptyRepresentation();
		} else {
			representation = new JDomRepresentation(MediaType.APPLICATION_XML, doc);
		}

		return representation;
	}
	
	private Document parseSearchQuery(Document inputQuery, String pageStart) {
		Element query = new Element(QUERY);

		/*
		 * The storage class allows us to pass data between calls to create the
		 * expression.
		 */
		Storage storage = null;
		Element queryExp = null;
		String logical = null;

		Document schema = shadowAccess.get("/falcon/schema/classes");

		// Stemming stays on unless the option is literally "false"; only then do contains
		// comparisons get op="exact".
		String stemming = JDOMUtil.ref(inputQuery, "/data/searchOptions/includeSimilarWordRoots", "true");
		boolean exactMatch = stemming.equals("false") ? Boolean.TRUE : Boolean.FALSE;
		boolean includeMyTrash = Boolean.parseBoolean(JDOMUtil.ref(inputQuery, "/data/searchOptions/includeMyTrash", "false"));
		boolean searchDocVersions = Boolean.parseBoolean(JDOMUtil.ref(inputQuery, "/data/searchOptions/searchDocumentVersions", "false"));

		// Children are added in this order: select, from, where, sort, rows, start.
		query.addContent(new Element(SELECT));
		query.addContent(addFromElement(includeMyTrash, searchDocVersions, inputQuery));

		// Property filter
		Document propertyQuery = shadowAccess.post("/falcon/Search/propertyFilter/transform", inputQuery);
		for (Element searchTerm : JDOMUtil.selectElements(propertyQuery,
				"/propertyQuery/search")) {
			// A null result means the term's expression was moved into orQuerySet; the running
			// expression and operator then start again from empty.
			storage = createExp(searchTerm, new Storage(queryExp, logical),
					exactMatch, schema.getRootElement());
			if (storage == null) {
				queryExp = null;
				logical = null;
				continue;
			}
			queryExp = storage.getQueryExp();
			logical = storage.getLogical();
		}

		// Combine the collected OR expressions into the query.
		logical = "or";
		// Example: property terms A (operator and), B (or), C (and). B's call builds and(A,B),
		// moves it to orQuerySet and resets the running state. C then starts afresh, so queryExp
		// is C here and this loop yields or(and(A,B),C).
		for (Element searchTerm : orQuerySet) {
			if (queryExp == null) {
				queryExp = searchTerm;
				continue;
			} else if (queryExp.getName().equals(logical)) {
				queryExp.addContent(searchTerm);
			} else {
				queryExp = logical(searchTerm, queryExp, logical);
			}

		}

		Document dateQuery = shadowAccess.post("/falcon/control/dateFilter/transform", inputQuery);
		// Date terms are joined to the result with and; when createExp returns null, the running
		// expression is left as it was.
		logical = "and";
		for (Element searchTerm : JDOMUtil.selectElements(dateQuery, "/dateQuery/search")) {
			storage = createExp(searchTerm, new Storage(queryExp, logical), exactMatch, schema.getRootElement());
			if (storage == null) {
				continue;
			}
			queryExp = storage.getQueryExp();
			logical = storage.getLogical();
		}

		if (queryExp == null){
			// Reached when no term had a value; the message text comes from the localized
			// messages, with the given default.
			throw new WebUserException(
					JDOMUtil.ref(
							shadowAccess.get("/l10n/messages/falcon.Search.SearchResults/messages.xml?key=missingParametersError"),
							"/labels/missingParametersError",
							"missing search parameters"));
		}
		// The mimetype filter is ANDed with the rest of the query.
		Element and = new Element(AND);
		transformMimetypes(and, inputQuery);

		Element where = new Element(WHERE);

		// Example: file types "pdf, doc" give where(and(or(matches pdf, matches doc), queryExp));
		// with no file types, queryExp sits directly under where.
		if(and.getChildren().size()>0) {
			and.addContent(queryExp);
			where.addContent(and);
		} else {
			where.addContent(queryExp);
		}

		query.addContent(where);
		query.addContent(addSort(inputQuery));
		query.addContent(addPageSize(inputQuery));
		query.addContent(new Element(START).addContent(pageStart));

		return new Document(query);
	}

	private Element addFromElement(boolean includeMyTrash,
			boolean searchDocVersions, Document inputQuery) {
		// build the "from" part of a query such as search scope,
		// classes, mixins, trash, versions, et cetera
		Element from = new Element(FROM);

		/*
		 * Exclude trash unless the value is TRUE otherwise trash is shown. In
		 * effect, we have to exclude trash explicitly.
		 */
		if (includeMyTrash == Boolean.FALSE) {
			from.addContent(new Element(MIXIN).setAttribute(VALUE,
					Boolean.toString(includeMyTrash)).setText(MIXIN_TRASH));
		}

		String classFilterMode = JDOMUtil.ref(inputQuery, "/data/classFilter/@filterMode", "any");
		// In "any" mode versions are excluded here; in other modes addClassesAndMixins adds the
		// Version class itself when versions are searched.
		if ((searchDocVersions == Boolean.FALSE)&& classFilterMode.equals("any")) {
			from.addContent(new Element(CLASSNAME).setAttribute("include",
					"false").setText("com.cymelia.xcm.falcon.Version"));
		}

		// add the classes and mixins
		addClassesAndMixins(from, inputQuery);

		Element ancestorData = JDOMUtil.selectElement(inputQuery,"/data/searchOptions/ancestor");

		// create the "ancestor" element only when the scope isn't the whole site
		// and a handle is given
		if (ancestorData != null) {
			// Scope defaults to site, so a missing scope means no ancestor restriction.
			if ((!JDOMUtil.ref(ancestorData, "scope", "site").equals("site"))
				&& (!JDOMUtil.ref(ancestorData, "handle", "").equals(""))) {
				Element handle = new Element(HANDLE).setText(JDOMUtil.ref(ancestorData, "handle", ""));
				// set depth to -1 to recurse through all ancestors
				Element depth = new Element(DEPTH).setText("-1");

				Element ancestor = new Element(ANCESTOR).addContent(handle).addContent(depth);
				from.addContent(ancestor);
			}
		}
		return from;
	}

	private void transformMimetypes(Element root, Document inputQuery) {
		// Each child of selectedFileTypes holds extensions split on runs of commas or whitespace.
		// With more than one token they go under an or node added to root; with one, the single
		// matches goes straight into root.
		Element or = new Element(OR);
		boolean multiple = false;
		boolean foundSome = false;
		List<String> extensionList = new ArrayList();
		Element selectedFileTypes = JDOMUtil.selectElement(inputQuery, "/data/selectedFileTypes");
		if ( selectedFileTypes == null){
			return;
		}
		for (Element extensions : JDOMUtil.getElementChildren(selectedFileTypes)) {
			if (extensions.getText().isEmpty()) {
				continue;
			}
			foundSome = true;
			extensionList.addAll(new ArrayList(Arrays.asList(extensions.getText().split("[\\s,]+"))));
			// Tokens are counted across all children, so one extension in each of two children
			// also counts as multiple.
			if ( extensionList.size() > 1){
				multiple = true;
			}
		}
		if ( multiple ) {
			root.addContent(or);
		}
		if ( foundSome ){
			addMimetypes( (multiple ? or : root), extensionList);
		}
	}


	private void addMimetypes(Element root, List<String> list) {
		for (String mimetype : list) {
			// A leading separator, as in ", pdf", makes split yield an empty first token, which is
			// skipped here.
			if (mimetype.length() == 0){
				continue;
			}
			Element matches = new Element(MATCHES)
			.addContent(new Element(FIELDNAME).addContent(MIXIN_MIMETYPE));
			String value = mimetype;
			matches.addContent(new Element(TEXT).addContent(value));
			root.addContent(matches);
		}
	}

	private void addClassesAndMixins(Element from, Document inputquery) {

		// filter the classnames first
		Document classQuery = shadowAccess.post("/falcon/control/classFilter/transform", inputquery);
		// Class names come from the class filter transform; a classType attribute is copied when
		// present.
		for ( Element classname : JDOMUtil.selectElements(classQuery,"/classFilter/classname")){
			Element thisClass = new Element("classname");
			if (classname.getAttribute("classType") != null) {
				thisClass.setAttribute("classType", classname.getAttribute("classType").getValue());
			}
			from.addContent(thisClass.addContent(classname.getText()));
		}

		// Filter the mixins
		for ( Element mixinname : JDOMUtil.selectElements(inputquery,"/data/mixinFilter/mixin")){				
				Element thisMixin = new Element(MIXIN);
				thisMixin.setAttribute(VALUE, mixinname.getAttribute("value").getValue());
				from.addContent(thisMixin.addContent(mixinname.getText()));
		}

		String classFilterMode = JDOMUtil.ref(inputquery, "/data/classFilter/@filterMode", "any");
		boolean searchDocVersions = Boolean.parseBoolean(JDOMUtil.ref(inputquery, "/data/searchOptions/searchDocumentVersions", "false"));

		// Complements the version exclusion in addFromElement for modes other than any.
		if (!classFilterMode.equals("any") && searchDocVersions) {
			Element thisClass = new Element("classname");
			from.addContent(thisClass.addContent("com.cymelia.xcm.falcon.Version"));
		}
	}


	private Element addPageSize(Document inputQuery) {
		return new Element(ROWS).addContent(JDOMUtil.ref(inputQuery, "/data/preferences/size", "10"));
	}

	private Element addSort(Document inputQuery) {
		Element sortElement = new Element(SORT);

		Element item = null;
		int counter = 0;
		// counter counts every sort term, including ones skipped below.
		for (Element sortTerm : JDOMUtil.selectElements(inputQuery,"/data/preferences/current/sort")) {
			counter++;
			Element prop = JDOMUtil.selectElement(sortTerm, "property");
			// getValue includes the text of nested elements while getText takes only direct text.
			// A property whose text sits in child elements therefore passes this check with an
			// empty sort; the first such term defaults to title and later ones are skipped.
			if (prop == null || prop.getValue().equals("")) {
				continue;
			}
			String sort = prop.getText();
			if ((counter == 1) && (sort.isEmpty()) ) {
				sort = "title";
			}
			if ( sort.isEmpty() ){
				continue;
			}
			// Any order other than "ascending", the default, becomes desc.
			String order = JDOMUtil.ref(sortTerm, ORDER, ASCENDING);
			if (sort.equals(RANKED)) {
				// Ranked order adds no sort item.
				item = null;
			} else if (sort.equals(DATE)) {
				item = new Element("com.cymelia.xcm.elf.BaseProps.modified_date");
			} else if (sort.equals(TITLE) || sort.equals(TITLESUMMARY)) {
				item = new Element("com.cymelia.xcm.elf.Displayable.title");
			} else if ((sort.equals(ICON)) || (sort.equals(TYPE))) {
				// Sorting by icon or type sorts by class name.
				item = new Element(CLASSNAME);
			} else if (sort.equals(TYPEANDTITLE)) {
				// typeandtitle adds two sort keys, class name then title, both in the same order.
				item = new Element(CLASSNAME).setAttribute(ORDER, order.equals(ASCENDING) ? ASC : DESC);
				sortElement.addContent(item);
				item = new Element("com.cymelia.xcm.elf.Displayable.title");
			} else if (sort.equals(OWNER)) {
				item = new Element("com.cymelia.xcm.elf.Owned.owner");
			} else {
				// Other properties come in class/property form and are written with dots, e.g.
				// "X/y" becomes element "X.y".
				sort = sort.replace('/', '.');
				item = new Element(sort);
			}
			
			if (item != null) {
				item.setAttribute(ORDER, order.equals(ASCENDING) ? ASC : DESC);
				sortElement.addContent(item);
			}
		}

		return sortElement;
	}

	/**
	 * Create a docushare query expression from a search term and combine it
	 * with the expression built so far.
	 *
	 * @param searchTerm
	 * @param storage
	 * @param exactMatch
	 * @param schema
	 * @return the resulting expression and logical operator (the given storage
	 * if the search term has no value), or null if the expression was ORed
	 * and collected separately.
	 */
	private Storage createExp(Element searchTerm, Storage storage,
			boolean exactMatch, Element schema) {


		Element queryExp = storage.getQueryExp();
		String logical = storage.getLogical();


		// Defaults: any property, eq comparison, empty value and operator and.
		String property = JDOMUtil.ref(searchTerm, "property", "any");
		String comparison = JDOMUtil.ref(searchTerm, "comparison", EQ);
		String value = JDOMUtil.ref(searchTerm, "value", "");
		String operator = JDOMUtil.ref(searchTerm, "operator", AND);

		// A term without a value is ignored; the storage comes back unchanged, so its operator is
		// not applied.
		if ("".equals(value)) {
			return storage;
		}

		Element nextExp = propertyExpression(property, comparison, value, exactMatch, schema);

		// The join uses the operator carried over from the previous term, while this term's
		// operator decides how the next one joins. Example: with queryExp and(A,B), logical and,
		// and a term C whose operator is or, the append test fails and the result is
		// and(and(A,B),C).
		if (queryExp == null) {
			queryExp = nextExp;
		} else if (operator.equals(logical)
				&& queryExp.getName().equals(logical)) {
			queryExp.addContent(nextExp);
		} else {
			// Join both expressions with the current logical operator.
			queryExp = logical(queryExp, nextExp, logical);
		}


		// An or operator closes the current group: the group goes into orQuerySet and the null
		// return tells parseSearchQuery to restart.
		if (OR.equals(operator)) {
			orQuerySet.add(queryExp);
			return null;
		}
		
		logical = operator;
		
		return new Storage(queryExp, logical);
	}

	private Element logical(Element queryExp, Element nextExp, String logical) {
			
			// The operator string becomes the element name, with the running expression as the
			// first child.
			Element term = new Element(logical)
					.addContent(queryExp)
					.addContent(nextExp);
		return term;
	}


	private Element propertyExpression(String property, String comparison, String value, boolean exactMatch, Element schema) {

		Element nextExp = null;
		Element result = nextExp;
		
		// Negated comparisons become not wrapping the positive form. nextExp is the inner element
		// that receives the field and text; result is the outer element that is returned.
		if (NE.equals(comparison)) {
			nextExp = new Element(EQ);
			result = new Element(NOT).addContent(nextExp);
			
		} else if (NOTCONTAINS.equals(comparison)) {
			nextExp = new Element(CONTAINS);
			result = new Element(NOT).addContent(nextExp);
		
		} else if (NOTMATCHES.equals(comparison)){
			nextExp = new Element(MATCHES);
			result = new Element(NOT).addContent(nextExp);
		
		} else {
			nextExp = new Element(comparison);
			result = nextExp;
		}
		


		// any becomes the wildcard field * and anyContent the content field.
		if (property.equals("any")) {
			property = "*";
		} else if (property.equals("anyContent")) {
			property = CONTENT;
		}

		// Only class/property forms are looked up in the schema, whose root comes from
		// /falcon/schema/classes.
		String[] classOrMixin_prop = property.split("/");
		String classMixinName = classOrMixin_prop[0];
		Element propertySchema = null;
		if ( classOrMixin_prop.length > 1){
			String propertyName = classOrMixin_prop[1];
			propertySchema = JDOMUtil.selectElement(schema,String.format("/classes/*[@name='%s']/property[@name='%s']",classMixinName,propertyName));
		}

		// Properties whose schema type has basetype xsd:dateTime are compared to date and time.
		if ( classOrMixin_prop.length > 1 && JDOMUtil.ref(propertySchema,"type/@basetype","").equals("xsd:dateTime")){
			nextExp.setAttribute("accurateTo", "date_and_time");
		}

		// anyContentOrProperty gives an empty fieldname element.
		if (property.equals("anyContentOrProperty")) {
			nextExp.addContent(new Element(FIELDNAME));
		} else {
			nextExp.addContent(new Element(FIELDNAME).addContent(property.replace('/', '.')));
		}

		nextExp.addContent(createTextElement(value, exactMatch, comparison));
		return result;
	}

	private Element createTextElement(String value, boolean exactMatch,
			String comparison) {
		Element textElement = new Element(TEXT);
		// op=exact is set only for contains and notcontains when stemming is off.
		if ((CONTAINS.equals(comparison) || NOTCONTAINS.equals(comparison))
				&& exactMatch) {
			textElement.setAttribute("op", "exact");
		}
		return textElement.addContent(value);
	}

	/**
	 *	Serves to pass data between calls to create an expression.
	 */
	class Storage {
		/**
		 * Expression built so far; null before the first term with a value.
		 */
		Element queryExp = null;
		/**
		 * Operator that joins the next term; null on the first call from parseSearchQuery.
		 */
		String logical = new String();
		
		public Storage(Element queryExp, String logical) {
			this.queryExp = queryExp;
			this.logical = logical;
		}

		public Element getQueryExp() {
			return queryExp;
		}

		public String getLogical() {
			return logical;
		}
		
		
	}
}
