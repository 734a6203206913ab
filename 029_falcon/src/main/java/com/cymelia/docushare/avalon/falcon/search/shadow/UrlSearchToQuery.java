package com.cymelia.docushare.avalon.falcon.search.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.object.BaseObjectResource;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;

/**
 * UrlSearchToQuery.class creates a PropertyQuery to be used by Object resource.
 * 
 *
 */
@BaseRoute("/shadow")
@Path("/falcon/search/url/query/{pageStart}")
@Documentation("documentation.xml")
public class UrlSearchToQuery extends BaseObjectResource {
	public static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

	private static final String HANDLE = "handle"; 
	private static final String FIELDNAME = "fieldName";
	private static final String VALUE = "value";
	private static final String MIXIN = "mixin";
	private static final String TRASH_MIXIN = "com.cymelia.xcm.falcon.Trash";
	private static final String DO_COUNT = "doCount";
	
	private static final String NE = "ne";
	private static final String EQ = "eq";
	private static final String GT = "gt";
	private static final String GE = "ge";
	private static final String LT = "lt";
	private static final String LE = "le";
	private static final String DURING = "during";
	private static final String AND = "and";
	private static final String ALL_LEVELS = "allLevels";
	private static final String COUNT = "count";
	
	private static final String FROM = "from";
	private static final String QUERY = "query";
	private static final String SCOPE = "scope";
	private static final String SELECT = "select";
	private static final String WHERE = "where";
	private static final String CLASSNAME = "class";
	private static final String APPLICATION = "application";
	private static final String PREFERENCE = "preference";
	private static final String APPLICATIONNAME = "applicationName";
	private static final String PREFERENCENAME = "preferenceName";
	private static final String SIZE = "size";
	private static final String START = "start";
	private static final String OFFSET = "offset";
	private static final String DEFAULT_OPERATOR = EQ;
	private static final String DEFAULT_LOGICAL = AND;
	private static final String DEFAULT_APPLICATION = "falcon.Search.QuickSearchResults";
	private static final String DEFAULT_PREFERENCE = "quickSearch";
	private static final String DEFAULT_OFFSET = "0";
		
	private final ShadowAccess shadowAccess;
		
	/**
	 * Creates a UrlSearchToQuery instance with passed in {@code shadowAccess}.
	 * 
	 * @param shadowAccess: used to transform date queries.
	 */
	@Inject
	public UrlSearchToQuery(final ShadowAccess shadowAccess) {
		this.shadowAccess = shadowAccess; 
	}
	
	/**
	 * Changes request query parameters to a PropertyQuery XML definition.
	 * 
	 * Parameters can contain a property, operator, logical structure and property, each with different syntax:
	 *  - '{@code property__operator}={@code value}'
	 *  - '{@code property__operator__logical}={@code value}' * Assuming the operator and logical are compatible.
	 *  - '{@code property}={@code value}'
	 *  
	 * Property mapping:
	 *  - Use a period '.' to indicate local properties, getting translated to a slash '/' separated PropertyQuery format.
	 *  - 'class' is mapped to 'className'.
	 *  - Unless a 'mixin' parameter names the Trash mixin, a condition excluding the 'Recycle Bin' objects is added.
	 * 
	 * Operators:
	 * - '{@code eq}', '{@code ne}', '{@code gt}','{@code ge}', '{@code lt}', '{@code le}', '{@code during}', '{@code from}'
	 *   - leave empty for '{@code eq}' at '{@code and}
	 *   
	 * Logicals:
	 * - '{@code and}' by default
	 * 
	 * SELECT: The selectElement is built by the following in order: 
	 * - parameter value, {@code applicationName} or {@code preferencename}
	 * - default to {@code falcon.Search.QuickSearchResults} or {@code quickSearch} if not supplied
	 * 
	 * SCOPE: {@code handle} or {@code handle__eq} parameter creates a scope for search.
	 * 
	 * FROM: In the form of {@code fieldName__from = value} string parameter, create a from element to pass through once.
	 * 
	 * WHERE: The left side of each parameter, the property, can have supported operator possibilities:
	 *        1. no underscores will default to an equal comparison.  Ex: objectTypeName=Collection.
	 *        2. the following : {@code __ne}, {@code __eq}, {@code __gt}, {@code __ge}, {@code __lt}, {@code __le}; Ex: size__ge=123.
	 *        3. a logical as follows: {@code fieldName__eq__and}.
	 *  
	 * SIZE, START: When {@code doCount} is false, add an offset from the page start or {@code start}, and a size element from {@code size}.
	 * 
	 * @return
	 * 			Representation of PropertyQuery definition in XML.
	 */
	@Get("xml")
	public Representation represent() {
		String pageStart = (String) this.getRequest().getAttributes().get("pageStart");
		if (pageStart == null || pageStart.isEmpty()) {
			pageStart = DEFAULT_OFFSET;
		}
	    Element query = new Element(QUERY);
	    query.setAttribute("name", "falcon.search.url");
		
	    Form queryParams = getQueryAsForm();
	    
	    // a count query gets a count element instead of a select element
	    String doCount = queryParams.getFirstValue(DO_COUNT);
	    // Only the exact value "true" makes a count query; any other value builds a select
	    // element.
	    if (doCount != null && doCount.equals("true")) {
	    	query.addContent(new Element(COUNT));
	    }
	    // take the regular path when not Count queries
    	else {
    	    addSelectElement(query, queryParams);
	    }

		// add a scope element if the handle parameter exists
	    String handle = queryParams.getFirstValue(HANDLE);
	    if (handle != null) {
	    	addScopeElement(query, handle);
	    }
	    
	    // add a scope element if the handle - eq parameter exists
	    String handle__eq = queryParams.getFirstValue("handle__eq");
	    if (handle__eq != null) {
	    	addScopeElement(query, handle__eq);
	    }
	    
	    Set<Element> fromSet = new HashSet<Element>();
	    // From elements are collected during where parsing and appended after the where element;
	    // being a HashSet, their order is not fixed.
	    query.addContent(addWhereElement(queryParams, fromSet));
	    
	    for (Element from : fromSet) {
	    	query.addContent(from);
	    }
	    
	    // paging only applies when doCount is explicitly false
    	if (doCount != null && doCount.equals("false")) {
    	    // add the offset element
		    query.addContent(addPageOffset(pageStart, queryParams));
	
		    // add the size element
		    addPageSize(query, queryParams);
	    }
	    
		return createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(query));
	}
	
	/**
	 * The where element is built by parsing the query string 
	 * 
	 * @param paramForm
	 * 			Form of all of the URL GET parameters.
	 * @return
	 * 			Element for the WHERE request parameter of the request form. 
	 */
	private Element addWhereElement (Form paramForm, Set<Element> fromSet) {
		Element queryExp = null;
		String termSeparator = null;
		String operator;
		String logical;

		Storage storage = null;
		Element where = new Element(WHERE);
		boolean foundTrashMixin = false;
		
		// iterate through the request parameters
		for (Parameter entry : paramForm) {
			String key = entry.getName();
			String value = entry.getValue();
			// Empty values are dropped here, so createExp never receives an empty value from this
			// loop.
			if (value == null || value.isEmpty()) {
				continue;
			}
			// skip all these parameters, not part of the query
			if (key.equals(HANDLE) || key.equals("handle__eq") 
					|| key.equals(APPLICATIONNAME) || key.equals(PREFERENCENAME) 
					|| key.equals(SIZE) || key.equals(START) || key.equals(DO_COUNT)) {
				continue;
			}
			
			String field_op_logical = key;
			// Splits keys such as "size__ge__or" into property, operator and logical.
			String tokens[] = (field_op_logical).split("__");

			// remove the '__operator__logical' portion
			final String prop = tokens[0];
			
			// find the last '.', used to separate the local property from everything else
			int pos = prop.lastIndexOf(".");
			
			// determine property value
			String property = null;
			// Only the exact key "class" maps to className; "class__ne" is handled as a plain
			// property name.
			if (key.equals(CLASSNAME)) {
				property = "className";
			} else if (prop.equals(MIXIN)) {
				property = "mixinName";
				
				// check if our mixin is the Trash, if not then add the property to the where clause.
				if (TRASH_MIXIN.equals(value)) {
					foundTrashMixin = true;
				}
			// if local property, substitute '.' for '/'.
			} else if (pos > -1) {
				// Only the last period becomes a slash, e.g. "a.b.c" becomes "a.b/c". Without a
				// period the property name is used as is.
				property = new StringBuilder(prop.substring(0,pos)).append("/").append(prop.substring(pos+1,prop.length())).toString();
			} else {
				property = prop;
			}
			
			operator = DEFAULT_OPERATOR;
			logical = DEFAULT_LOGICAL;
			if (tokens.length > 1) {
				operator = tokens[1];
			} 
			if (tokens.length > 2) {
				logical = tokens[2];
			}
			
			if (DURING.equals(operator)) {
				// Date ranges are expanded by another shadow resource; the returned root element
				// is detached so it can be placed into this query.
				Document dateQuery = shadowAccess.get(("/falcon/search/url/transformDate?property=" + property + ";value=" + value));
				storage = createDateExp(dateQuery.detachRootElement(), operator, logical, new Storage(queryExp, termSeparator));
				if(storage != null) {
					queryExp = storage.getQueryExp();
					termSeparator = storage.getLogical();
				}
			} else if (FROM.equals(operator)){
				Element from = new Element(FROM).addContent(new Element(FIELDNAME).addContent(property));
				from.addContent(createTextElement(value));
				fromSet.add(from);
			} else {
				storage = createExp(value, property, operator, logical, new Storage(queryExp, termSeparator));
				if(storage != null){
					queryExp = storage.getQueryExp();
					termSeparator = storage.getLogical();
				}
			}
		}
		
		// Unless the Trash mixin was requested, every query excludes trashed objects, merging into
		// an existing top-level and when present.
		if (!foundTrashMixin) {
			Element ne = new Element(NE).addContent(new Element(FIELDNAME).addContent("mixinName"));
			ne.addContent(createTextElement(TRASH_MIXIN));
			if (queryExp != null) {
				if (queryExp.getName().equals(AND)) {
					where.addContent(queryExp.addContent(ne));
				} else {
					where.addContent(new Element(AND).addContent(queryExp).addContent(ne));
				}
			} else {
				where.addContent(ne);
			}
		}
		
		return where;
	}
	
	/**
	 * Creates the XML elements for a comparison statement.
	 *  For ex, <i>size greater or equal 123</i>
	 *   -property: <code>size</code>
	 *   -operator: <code>ge</code>
	 *   -value: 123
	 * 
	 * @param property
	 * 			Used with operator to define a property XPath comparison, can be in the form 'objects/fieldName'
	 * @param operator
	 * 			Used to compare the property and value, who are on the left and right side of the comparison, respectively 
	 * @param value
	 * 			Used to compare to property, can be any arbitrary value
	 * @return
	 * 			Element representing a comparison statement
	 */
	private Element propertyExpression(String property, String operator, String value) {
		Element nextExp = null;
		if (operator.equals(NE)) {
			nextExp = new Element(NE);
		}
		else if (operator.equals(EQ)) {
			nextExp = new Element(EQ);
		}
		else if (operator.equals(GT)) {
			nextExp = new Element(GT);
		}
		else if (operator.equals(GE)) {
			nextExp = new Element(GE);
		}
		else if (operator.equals(LT)) {
			nextExp = new Element(LT);
		}
		else if (operator.equals(LE)) {
			nextExp = new Element(LE);
		}
		
		// An unrecognised operator leaves nextExp null and this line throws NullPointerException.
		nextExp.addContent(new Element(FIELDNAME).addContent(property));
		nextExp.addContent(createTextElement(value));
		
		return nextExp;
	}
	
	private Storage createDateExp(Element dateExp, String operator, String logical, Storage storage) {
		Element queryExp = storage.getQueryExp();
		String termSeparator = storage.getLogical();
		
		if (queryExp == null) {
			queryExp = dateExp;
		}
		else if (logical.equals(termSeparator) && queryExp.getName().equals(termSeparator)) {
			queryExp.addContent(dateExp);
		}
		else {
			// The wrapping uses the previous term's logical, not the new one, so a logical applies
			// between its term and the one that follows.
			queryExp = logical(queryExp, dateExp, termSeparator);
		}
		
		return new Storage(queryExp, logical);
	}
	
	private Storage createExp(String value, String property, String operator, String logical, Storage storage){
		Element queryExp = storage.getQueryExp();
		String termSeparator = storage.getLogical();
		
		if ("".equals(value)) {// return null if the value of the comparison statement is empty
			return null;
		}
			
		Element nextExp = propertyExpression(property, operator, value);
		if (queryExp == null) {
			queryExp = nextExp;
		}
		else if (logical.equals(termSeparator) && queryExp.getName().equals(termSeparator)) {
			queryExp.addContent(nextExp);
		}
		else {
			queryExp = logical(queryExp, nextExp, termSeparator);
		}
		
		return new Storage(queryExp, logical);
	}
	
	private Element createTextElement(String value){
		Element textEl = new Element(VALUE);
		return textEl.addContent(value);
	}

	
	private void addSelectElement(Element query, Form params) {
		String applicationName = params.getFirstValue(APPLICATIONNAME);
		if (applicationName == null) {
			applicationName = DEFAULT_APPLICATION;
		}
		String preferenceName = params.getFirstValue(PREFERENCENAME);
		if (preferenceName == null) {
			preferenceName = DEFAULT_PREFERENCE;
		}
		Element selectElement = new Element(SELECT);
		selectElement.addContent(new Element(APPLICATIONNAME).addContent(applicationName));
		selectElement.addContent(new Element(PREFERENCENAME).addContent(preferenceName));
		query.addContent(selectElement);
	}
	
	
	private void addScopeElement(Element query, String handle) {
		if (handle != null && !handle.equals("")) {
			// Only the part after the last hyphen is used as the scope handle, e.g.
			// "Collection-42" becomes "42".
			int index = handle.lastIndexOf("-");
			handle = index == -1 ? handle : handle.substring(index+1);
			
			Element scope = new Element(SCOPE).setAttribute(ALL_LEVELS, "true").addContent(
					new Element(FIELDNAME).addContent("com.cymelia.xcm.elf.ReferenceRule/ancestor"));
			scope.addContent(new Element(VALUE).addContent(handle));
			query.addContent(scope);
		}
	}

	
	private void addPageSize(Element query, Form params) {
		String size = params.getFirstValue(SIZE);
	    if (size != null && size.length() > 0) { 
	    	query.addContent(new Element(SIZE).addContent(size));
	    }
	}
	
	private Element addPageOffset(String pageSize, Form params) {
		// The path's pageStart wins over the start parameter; represent always passes a non-empty
		// pageStart, so start is not read from there.
		String offset = pageSize.isEmpty() ? params.getFirstValue(START) : pageSize;
		if (offset == null || "".equals(offset)) {
			offset = DEFAULT_OFFSET;
		}
		return new Element(OFFSET).addContent(offset);
	}
	
	private Element logical (Element queryExp, Element nextExp, String logical) {
		Element term = new Element(logical).addContent(queryExp).addContent(nextExp);
		return term;
	}
	
	/**
	 * Carries the expression built so far and the logical of the last term between iterations.
	 */
	class Storage {
		Element queryExp;
		String logical;
		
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
