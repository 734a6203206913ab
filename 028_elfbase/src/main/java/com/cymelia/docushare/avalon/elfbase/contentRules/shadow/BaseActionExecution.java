/*
 * Runs a content rule's actions for one event and then reports the event as done. For each action
 * it builds an action document from the event data, the action's settings and the handle of the
 * object the action affects, and posts it to that action's resource. Before posting, settings text
 * flagged with cr:substitution has its ${name,op,args} placeholders replaced. The values come from
 * the built-in urlBase, from the event data, or from one SPARQL search built from the variable
 * definitions stored on the rule object. After every action succeeds, the event is committed and a
 * rule-ran event carrying the subclass's success flag is raised.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.restlet.RepresentationConvert;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;
import com.cymelia.docushare.shadow.iso8601.DateParser;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

/**
 * Subclasses only have to say, through getSuccessfulCompletion, whether a finished run counts as
 * successful.
 */
public abstract class BaseActionExecution extends WithSessionTransaction {
    /**
     * The logger is named after the content rule service, so its messages appear under that
     * category rather than under this class.
     */
    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService");

    @Inject
    private Provider<ResourceAccess> resourceAccessProvider;
    @Inject 
    private Diagnostics diagnostics;
    @Inject
    private Provider<Events> eventsProvider;
    @Inject
    private Provider<ShadowAccess> shadowAccessProvider;
    @Inject
    private RepresentationConvert representationConvert;
    @Inject
    private Provider<TimeZone> timeZoneProvider;
    @Inject
    private Provider<Locale> localeProvider;
    
    /**
     * Prefix used when the reserved urlBase placeholder is replaced.
     */
    @Inject
    @Named("com.cymelia.docushare.serverBase")
    private String serverBase;
    
    @Inject
    private Provider<Paths> pathsProvider;
    
    /**
     * Reserved variable name that is built from serverBase and the context base; it is never
     * looked up in the variable definitions or in the search.
     */
    private final static String URL_BASE = "urlBase";
    
    private final static String EVENT_DATA_START = "/eventData/";
    private final static String VARIABLES_RESOURCE_FORMAT = "/object/%s/elf/preferences/elfbase.contentRules/variableDefinitions";
    private final static String VARIABLE_XPATH_FORMAT = "/preferences/variables/variable[@name='%s']";
    private final static String HANDLE_XPATH = "/found/objects[1]/object/@handle";
    /**
     * The first %s is an object handle and the second is a property path, which picks that
     * property from the object's entry in the search results.
     */
    private final static String OBJECT_SELECT_FORMAT = "/found/objects/object[@handle='%s']/%s";
    private final static String SEARCH_RESOURCE = "/elf/search/noPrefixes";
    
    /**
     * Namespace of the cr:substitution='true' marker that flags which settings elements take
     * placeholders.
     */
    private static final Namespace CR_NS = Namespace.getNamespace("cr", ContentRuleConstants.CONTENT_RULE_NAMESPACE_URI);
    
    private static final String ANCESTOR_RESOURCE_FORMAT = "/object/%s/elf/ancestor";
    private static final String ANCESTOR_CLASS_RESOURCE_FORMAT = "/object/%s/elf/ancestor/class/%s";
    private static final String ACTION_QUERY_XPATH = "com.cymelia.xcm.elf.ContentRuleAction/actionQuery";
    private static final String HIT = "hit";
    private static final String ACTION_OBJECT = "actionObject";
    private static final String SELECT_FORMAT = "/preferences/variables/variable[@name='%s']/@select";
    private static final String OBJECT_FORMAT = "/preferences/variables/variable[@name='%s']/@object";
    private static final String REFERENCE_FORMAT = "/preferences/variables/variable[@name='%s']/@reference";
    
    private static final String DISPLAYABLE_TITLE = "com.cymelia.xcm.elf.Displayable/title";
    private static final String JUST_GET_IN_QUERY_FORMAT = "%sJustGetInQuery";
    
    private static final String HANDLE_FORMAT = "/preferences/variables/variable[@name='%s']/@handle";
    private static final String FORMAT = "format";
    private static final String SUBSTRING = "substring";
    private static final String REGEX = "regex";
    
	/**
	 * Runs the actions in list order, and the first failure throws; later actions are then skipped
	 * and the event is neither committed nor reported.
	 */
	protected void executionLoop(
							List<Element> actions, Element event, 
							Document contentRule, Document allActions) throws Exception {
		// The rule handle is taken from the first object in the rule document and is null when
		// there is none.
		String crHandle = JDOMUtil.ref(contentRule, HANDLE_XPATH, null);
		String eventId = JDOMUtil.ref(event, EventConstants.EVENT_ID, "");
		for (Element currAction : actions) {
			String actionName = JDOMUtil.ref(currAction, "com.cymelia.xcm.elf.ContentRuleAction/actionName", "");
			// The action's resource is found by its name in the list of all actions, and is null
			// when that name is not listed.
			String actionResource = JDOMUtil.ref(allActions, 
					String.format(ContentRuleConstants.ACTION_NAME_FORMAT_XPATH, actionName), null);
			
			// The start time is taken before the argument is evaluated, so the measured time
			// includes building the action document and any variable search, not just the post.
			long startAction = System.currentTimeMillis();
			Stuple response = resourceAccessProvider.get().postStuple(actionResource, 
					getActionDocument(event, contentRule, currAction, crHandle, eventId));
			// An error status becomes an ActionException that keeps the status throwable and the
			// response body for the caller.
			if (response.status.isError()) {
				throw new ActionException(String.format("Unable to process event %s.  Action " +
						"resource %s returned an error.", eventId, actionResource), response.status.getThrowable(),
						response.representation);
			}
			long endAction = System.currentTimeMillis();
			diagnostics.actionExecutionTime(actionName, (endAction-startAction));
		}
		
		//Now that we have completed all of the actions, we want to notify the event service that this
		//event has been finished.
		eventsProvider.get().commitEvents("com.cymelia.xcm.elf.ContentRule", getCommitEventDoc(eventId));
		diagnostics.eventCommitted();
		
		// The rule-ran event names the rule handle as its triggered object.
		eventsProvider.get().triggerEvent("com.cymelia.dsbu.events.elf.contentRuleRan", 
				makeEventDoc(crHandle, getSuccessfulCompletion()));
	}
	
	/**
	 * Builds an <action> root holding a copy of eventData, the resolved actionSettings and an
	 * actionObject element with the affected handle.
	 */
	protected Document getActionDocument(Element event, Document contentRule,
			Element currAction, String crHandle, String eventId) throws Exception {
		// The settings are rewritten in place by resolve and then detached below, so after this
		// call currAction no longer holds them.
		Element actionSettings = JDOMUtil.selectElement(currAction, "com.cymelia.xcm.elf.ContentRuleAction/actionSettings");
		Element eventData = JDOMUtil.selectElement(event, "eventData");
		
		String actionObjectHandle = getActionObject(event, eventId, contentRule, currAction);
		// A null handle means the affected-object kind is unknown or a lookup found nothing; an
		// empty handle from the thisObject case passes this check.
		if (actionObjectHandle == null) {
			throw new RuntimeException(String.format("Unable to get affected object handle for " +
					"content rule %s on event %s", crHandle, eventId));
		}
		resolve(actionSettings, eventData, actionObjectHandle, crHandle);
		
		Element root = new Element("action");
		Element actionObject = new Element(ACTION_OBJECT);
		actionObject.setAttribute("handle", actionObjectHandle);
		// eventData is cloned because the same event element is reused for every action, while the
		// settings are detached because they belong to this action alone.
		root.addContent(Element.class.cast(eventData.clone()));
		root.addContent(Element.class.cast(actionSettings.detach()));
		root.addContent(actionObject);
		return new Document(root);
	}

	/**
	 * Chooses the handle by the action's affectedObject setting, which defaults to thisObject when
	 * the setting is absent.
	 */
	protected String getActionObject(Element event, String eventId,
			Document contentRule, Element currAction) throws Exception {
		String triggerObject = JDOMUtil.ref(event, "eventData/triggeredObject/@handle", null);
		String affectedObject = JDOMUtil.ref(currAction, "com.cymelia.xcm.elf.ContentRuleAction/affectedObject", "thisObject");
		
		switch(affectedObject) {
		case "thisObject":
			// thisObject takes the filterOn value of the rule's first object and returns "" rather
			// than null when it is missing.
			return JDOMUtil.ref(contentRule, "/found/objects[1]/object/com.cymelia.xcm.elf.EventFilter/filterOn", "");
		case "triggeredObject":
			return triggerObject;
		// parent asks the ancestor resource of the triggered object, narrowed to parentClass when
		// one is given, and takes the first object's handle.
		case "parent":
			String parentClass = JDOMUtil.ref(currAction, "com.cymelia.xcm.elf.ContentRuleAction/parentClass", null);
			Document classTriggerObject =  parentClass == null || parentClass.isEmpty() ?
					getShadowAccess().get(String.format(ANCESTOR_RESOURCE_FORMAT, triggerObject)) :
						getShadowAccess().get(String.format(ANCESTOR_CLASS_RESOURCE_FORMAT, triggerObject, parentClass));
			return JDOMUtil.ref(classTriggerObject, "/found/objects[1]/object/@handle", null);				
		// query posts the action's query text as plain text to the search resource and takes the
		// first hit's handle.
		case "query":
			String sparqlQuery = JDOMUtil.ref(currAction, ACTION_QUERY_XPATH, "");
			Stuple searchStuple = resourceAccessProvider.get().postStuple(SEARCH_RESOURCE, 
					new StringRepresentation(sparqlQuery, MediaType.TEXT_PLAIN));
			if (searchStuple.status.isError()) {
				throw new RuntimeException("Unable to get affected object from query for event: " + eventId);
			}
			return JDOMUtil.ref(representationConvert.toDocument(searchStuple.representation), 
					"/found/objects[1]/object[1]/@handle", null);
		// Unknown kinds yield null, and getActionDocument turns that into an exception.
		default:
			return null;
		}
	}

	/**
	 * Resolve variable dereferencing in the action settings.
	 * @param actionSettings the action settings
	 * @param eventData the event data, from which select values may be retrieved
	 * @param actionObject the handle of the object the action applies to
	 * @param crHandle the content rule handle
	 * @throws Exception
	 */
	private void resolve(Element actionSettings,
			Element eventData, String actionObject, String crHandle) throws Exception {
		
		// Matches every descendant carrying cr:substitution='true'.
		XPath substitutionXPath = XPath.newInstance(".//*[@cr:substitution='true']");
		substitutionXPath.addNamespace(CR_NS);
		Set<String> variables = variablesPresent(actionSettings);
		
		// With no placeholders anywhere, only the markers are stripped, so there is no preference
		// fetch and no search.
		if (variables.isEmpty()) {
			List<Element> substitutionElements = JDOMUtil.selectElements(actionSettings, substitutionXPath);    					
			for (Element curr : substitutionElements) {
				curr.removeAttribute("substitution", CR_NS);
			}
			return;
		}
		
		ShadowAccess shadowAccess = getShadowAccess();
		// The variable definitions are fetched once per action and shared by every placeholder in
		// it.
		Document variablePreferences = shadowAccess.get(String.format(VARIABLES_RESOURCE_FORMAT, crHandle));
		
		Document searchDoc = null;
		// searchDoc stays null unless at least one defined variable needs data beyond the event
		// and urlBase.
		if (needsSearch(variables, variablePreferences)) {
			String sparql = generateVariableSparql(eventData, actionObject, variables, variablePreferences);
			
			Stuple searchStuple = resourceAccessProvider.get().postStuple(SEARCH_RESOURCE, 
					new StringRepresentation(sparql, MediaType.TEXT_PLAIN));
			if (searchStuple.status.isError()) {
				throw new RuntimeException("Unable to resolve variables");
			}
			searchDoc = representationConvert.toDocument(searchStuple.representation);
		}
		
		// Group 1 is the text inside ${...}; "${created, format, yyyy-MM-dd}" gives name
		// "created", operation "format" and argument "yyyy-MM-dd". Because the text is split on
		// every comma and a match stops at '}', arguments cannot contain either character.
		String pattern = "\\$\\{([^}]+)\\}";
		Pattern p = Pattern.compile(pattern);
		String newValue;
		//Apply the substitutions
		List<Element> substitutionElements = JDOMUtil.selectElements(actionSettings, substitutionXPath);    					
		for (Element curr : substitutionElements) {
			String value = curr.getText();
			// The marker is removed before the empty check, so empty elements lose it too.
			curr.removeAttribute("substitution", CR_NS);
			
			if (value == null || value.isEmpty()) {
				continue;
			}
			Matcher m = p.matcher(value);
			// begin is the end of the previous match, and text between matches is copied
			// unchanged.
			int begin = 0;
			StringBuilder sb = new StringBuilder();
			while(m.find()) {
				String substitutionPattern = m.group(1);
				String[] patternParts = substitutionPattern.split(",");
				String varName = patternParts[0].trim();
				
				logger.info("ContentRule action execution found pattern ${" + varName + "} at " + m.start());
				
				// With serverBase "S" and a context base "C", the result is "S/C"; with an empty
				// or null context base it is just "S". Any operation parts are ignored here.
				if(URL_BASE.equals(varName)) {
					String contextBase = pathsProvider.get().getContextBase();
					if(contextBase != null && !contextBase.isEmpty()) {
						newValue = serverBase + "/" + contextBase;
					} else 
						newValue = serverBase;
				} else {
					Element thisVariable = JDOMUtil.selectElement(
							variablePreferences, String.format(VARIABLE_XPATH_FORMAT, varName));
					// An undefined variable leaves its whole placeholder, for example "${x}", in
					// the text.
					if (thisVariable == null) {
						newValue = m.group(0);
					} else {
						// Values are read relative to the action object, unless the variable's
						// object attribute names another variable whose value (a handle) is then
						// used; an empty result throws.
						String variableObject = actionObject;
						
						String thisVariableObject = thisVariable.getAttributeValue("object");
						if (thisVariableObject != null && !thisVariableObject.isEmpty()) {
							Element referencedVariable = JDOMUtil.selectElement(
									variablePreferences, String.format(VARIABLE_XPATH_FORMAT, thisVariableObject));
							// The referenced variable is resolved with no operations, so only the
							// placeholder's own variable is formatted.
							variableObject = getValue(referencedVariable, variableObject, eventData, searchDoc, null);
							if (variableObject == null || variableObject.isEmpty()) {
								throw new RuntimeException("Unable to find definition of variable: " + thisVariableObject);
							}
						} 
						
						newValue = getValue(thisVariable, variableObject, eventData, searchDoc, patternParts);
					}
				}
				if (m.start() != begin) {
					sb.append(value.substring(begin, m.start()));
				}
				sb.append(newValue);
				begin = m.end();
			}
			
			// Text after the last placeholder is appended; text with no match is rebuilt
			// unchanged.
			if (begin < value.length()) {
				sb.append(value.substring(begin));
			}
			
			curr.setText(sb.toString());
		}
	}

	/**
	 * Get the value of the variable, relative to the objectId provided.
	 * 
	 * @param thisVariable the variable element for which to retrieve a value
	 * @param variableObject the object id from which the element can be retrieved
	 * @param eventData the eventData, from which select values may be retrieved
	 * @param searchDoc the results of execution of the search resource
	 * @param patternParts the parts of the substitution pattern (name, operation, arguments), or null
	 * @return the value of the variable
	 */
	private String getValue(Element thisVariable, String variableObject,
			Element eventData, Document searchDoc, String[] patternParts) {
		// Reads from one of three sources: event data, a referenced object in the search, or the
		// variable's object in the search. Each lookup falls back to "".
		String newValue = null;
		
		String select = thisVariable.getAttributeValue("select");
		if (select != null && !select.isEmpty() && select.startsWith(EVENT_DATA_START)) {
			newValue = JDOMUtil.ref(eventData, select.substring(EVENT_DATA_START.length()), "");
		} else {
			String reference = thisVariable.getAttributeValue("reference");
			// Reference lookup first reads the reference property of variableObject's search entry
			// to get another handle. It then reads select from that handle's entry, or returns the
			// handle itself when there is no select.
			if (reference != null && !reference.isEmpty()) {
				String refObject = JDOMUtil.ref(searchDoc, 
						String.format(OBJECT_SELECT_FORMAT, variableObject, reference), 
						"");
				if (select != null && !select.isEmpty()) {
					newValue = JDOMUtil.ref(searchDoc, 
							String.format(OBJECT_SELECT_FORMAT, refObject, select), 
							"");
				} else {
					newValue = refObject;
				}
			} else {
				newValue = JDOMUtil.ref(searchDoc, 
						String.format(OBJECT_SELECT_FORMAT, variableObject, select), 
						"");
			}
		}
		
		//Look through the patternParts, and figure out what we should do to our value to get the output we want.
		if(patternParts!=null && patternParts.length >= 3) {
		
			switch(patternParts[1].trim()) {
			// format parses the value as an ISO 8601 date and prints it with the given pattern in
			// the injected locale and time zone; a parse failure becomes a WebSystemException.
			case FORMAT:
				try {
					final Locale localeForFormatter = localeProvider.get();
					SimpleDateFormat df = new SimpleDateFormat(patternParts[2].trim(), localeForFormatter);
					Calendar c = DateParser.toCalendar(newValue);
					df.setCalendar(getCalendarInTimeZone(c, localeForFormatter));
					newValue = df.format(c.getTimeInMillis());
				} catch (ParseException e) {
					throw new WebSystemException(e);
				}	
				break;
			// substring takes one or two indices as String.substring does, so "${title, substring,
			// 0, 3}" turns "Report" into "Rep"; non-numeric indices become a WebSystemException.
			case SUBSTRING:
				try {
					newValue = patternParts.length==4?newValue.substring(Integer.parseInt(patternParts[2].trim()), 
							Integer.parseInt(patternParts[3].trim())):newValue.substring(Integer.parseInt(patternParts[2].trim()));
				} catch (NumberFormatException e) {
					throw new WebSystemException(e);
				}
				break;
			// regex uses the third part as the expression and the fourth as the replacement in
			// replaceAll, so "${title, regex, \s, _}" turns "A B" into "A_B".
			case REGEX:
				final String expression = patternParts[2].trim();
				final String replacement = patternParts[3].trim();
				newValue = newValue.replaceAll(expression, replacement);
				break;
			}
		}
		return newValue;
	}

	/**
	 * Determine whether a search is needed to find this variable's value.
	 * @param variables the variables to attempt to find values for
	 * @param variablePreferences the list of variables and their select, reference and 
	 * object properties
	 * @return true if a SPARQL search is required to find the value of at least one variable
	 * in {@code variables}
	 */
	private boolean needsSearch(Set<String> variables, Document variablePreferences) {
		for (String curr : variables) {
			//urlBase is a reserved operation and doesn't need to be looked up in the variable list.
			if(URL_BASE.equals(curr))
				continue;
			
			Element e = JDOMUtil.selectElement(
					variablePreferences, String.format(VARIABLE_XPATH_FORMAT, curr));
			if (e == null) {
				continue;
			}
			String reference = e.getAttributeValue("reference");
			if (reference != null && !reference.isEmpty()) {
				return true;
			}
			String select = e.getAttributeValue("select");
			if (!select.startsWith(EVENT_DATA_START)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans all text under the settings' grandchildren, flagged or not, and collects only the
	 * variable names, so "${a, format, x}" and "${a}" both add "a".
	 */
	private Set<String> variablesPresent(Element actionSettings) {
		String pattern = "\\$\\{([^}]+)\\}";
		Pattern p = Pattern.compile(pattern);
		Set<String> variables = new HashSet<String>();
		List<Element> substitutionElements = JDOMUtil.selectElements(actionSettings, "*/*");    					
		for (Element curr : substitutionElements) {
			String value = curr.getValue();
			if (value == null || value.isEmpty()) {
				continue;
			}
			Matcher m = p.matcher(value);
			while (m.find()) {
				variables.add(getVariableFromSubstitution(m.group(1)));
			}
		}
		return variables;
	}
	
	private String getVariableFromSubstitution(String match) {
		String[] patternParts = match.split(",");
		return patternParts[0].trim();
	}
	
	/**
	 * Joins the names in set iteration order with bare commas, so {a, b} gives "a,b".
	 */
	private String commaJoin(Set<String> all) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String s : all) {
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Generate the SPARQL query needed to dereference the variables.
	 */
	private String generateVariableSparql(Element eventData, String handle,
			Set<String> variables, Document preferences) {
		StringBuilder sb = new StringBuilder("#sparqlGenQueryName" + " " + 
				"\"elfbase.contentRules.BaseActionExecution.generateVariableSparql\"");
		sb.append(System.lineSeparator());
		sb.append("SELECT");
		Set<String> variablesAlreadyAdded = new HashSet<String>();
		// ?hit is projected first and appears in every query, because results are matched to
		// objects by handle.
		conditionallyAddSelect(variablesAlreadyAdded, sb, HIT);
		//Select statement
		for (String currVar : variables) {
			//urlBase is a reserved operation and doesn't need to be looked up in the variable list.
			if(URL_BASE.equals(currVar))
				continue;
			
			generateSelectVariable(currVar, preferences, variablesAlreadyAdded, sb);
		}
		
		//where statement
		Set<String> whereAlreadyAdded = new HashSet<String>();
		sb.append(" WHERE {");
		
		for (String currVar : variables) {
			//urlBase is a reserved operation and doesn't need to be looked up in the variable list.
			if(URL_BASE.equals(currVar))
				continue;
			
			generateWhere(currVar, preferences, whereAlreadyAdded, sb);
			sb.append("\n");
		}
		
		StringBuilder filterBuilder = new StringBuilder();
		Set<String> filterHandles = new HashSet<String>();
		for (String currVar : variables) {
			//urlBase is a reserved operation and doesn't need to be looked up in the variable list.
			if(URL_BASE.equals(currVar))
				continue;
			
			generateFilter(currVar, handle, preferences, eventData, filterHandles);
		}
		
		// With no filter handles, ?hit is left unrestricted.
		if (!filterHandles.isEmpty()) {
			sb.append(" FILTER (?");
			sb.append(HIT);
			sb.append(" IN (");
			boolean prependComma = false;
			for (String h : filterHandles) {
				if (prependComma) {
					sb.append(",");
				} else {
					prependComma = true;
				}
				sb.append("<http://localhost:8080/schema/com.cymelia.xcm.elf.handle/");
				sb.append(h);
				sb.append(">");
			}
			sb.append("))");
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Follows object and reference chains down to the root variables. An event-data root adds its
	 * event value only when its handle attribute is "true"; any other root adds the action
	 * object's handle.
	 */
	private void generateFilter(String varName, String handle, 
			Document preferences, Element eventData, Set<String> filterHandles) {
		String isHandle = JDOMUtil.ref(preferences, String.format(HANDLE_FORMAT, varName), "false");
		String relativeObject = JDOMUtil.ref(preferences, String.format(OBJECT_FORMAT, varName), "");
		if (!relativeObject.isEmpty()) {
			generateFilter(relativeObject, handle, preferences, eventData, filterHandles);
		} else {
			relativeObject = JDOMUtil.ref(preferences, String.format(REFERENCE_FORMAT, varName), "");
			String select = JDOMUtil.ref(preferences, String.format(SELECT_FORMAT, varName), "");
			
			if (relativeObject.isEmpty() && select.isEmpty()) {
				return;
			} else {
				if (!relativeObject.isEmpty()) {
					generateFilter(relativeObject, handle, preferences, eventData, filterHandles);
				}
			}
			
			if (select.startsWith(EVENT_DATA_START)) {
				if ("true".equals(isHandle)) {
					filterHandles.add(JDOMUtil.ref(eventData, select.substring(EVENT_DATA_START.length()), ""));
				}
			} else {
				filterHandles.add(handle);
			}
		
		}
	}

	/**
	 * Returns whether any triple was written for this variable; a select under /eventData/ writes
	 * none. The subject is ?hit, or the object variable when that variable's own triples bind it.
	 */
	private boolean generateWhere(String varName,
			Document preferences, Set<String> variablesAlreadyAdded, StringBuilder sb) {
		
		String relativeObject = JDOMUtil.ref(preferences, String.format(OBJECT_FORMAT, varName), "");
		String reference = JDOMUtil.ref(preferences, String.format(REFERENCE_FORMAT, varName), "");
		String select = JDOMUtil.ref(preferences, String.format(SELECT_FORMAT, varName), "");
		
		if (relativeObject.isEmpty() && reference.isEmpty() && select.isEmpty()) {
			return false;
		} else {
			boolean generatedTriple = true;
			if (!select.startsWith(EVENT_DATA_START)) {
				if (!relativeObject.isEmpty()) {
					boolean objGeneratedTriple = generateWhere(relativeObject, 
							preferences, variablesAlreadyAdded, sb);
					if (!objGeneratedTriple) {
						conditionallyGenerateTriple(variablesAlreadyAdded, sb, HIT, select, varName);
					} else {
						conditionallyGenerateTriple(variablesAlreadyAdded, sb, relativeObject, select, varName);
					}
				} else if (reference.isEmpty()) {
					conditionallyGenerateTriple(variablesAlreadyAdded, sb, HIT, select, varName);
				} else if (select.isEmpty()) {
					conditionallyGenerateTriple(variablesAlreadyAdded, sb, HIT, reference, varName);
				} else {
					conditionallyGenerateTriple(variablesAlreadyAdded, sb, HIT, reference, varName + HIT);
					conditionallyGenerateTriple(variablesAlreadyAdded, sb, varName + HIT, select, varName);
				}
			} else {
				generatedTriple = false;
			}
			return generatedTriple;
		}
	}

	/**
	 * Writes "?subject <schema/predicate> ?object ." unless the object name is already in the set,
	 * and then records the subject name in the set.
	 */
	private void conditionallyGenerateTriple(Set<String> variablesAlreadyAdded,
			StringBuilder sb, String subject, String predicate, String object) {
		if (!variablesAlreadyAdded.contains(object)) {
			sb.append("?");
			sb.append(subject);
			sb.append(" ");
			sb.append("<http://localhost:8080/schema/");
			sb.append(predicate);
			sb.append(">");
			
			sb.append(" ?");
			sb.append(object);
			sb.append(" .");
			variablesAlreadyAdded.add(subject);
		}
	}

	/**
	 * Projects the object variable first, then the reference variable when there is no select,
	 * then this variable when its select comes from the search.
	 */
	private void generateSelectVariable(String varName,	Document preferences, 
			Set<String> variablesAlreadyAdded, StringBuilder sb) {
		
		String relativeObject = JDOMUtil.ref(preferences, String.format(OBJECT_FORMAT, varName), "");
		if (!relativeObject.isEmpty()) {
			generateSelectVariable(relativeObject, preferences, variablesAlreadyAdded, sb);
		}
		
		String referenceObject = JDOMUtil.ref(preferences, String.format(REFERENCE_FORMAT, varName), "");
		String select = JDOMUtil.ref(preferences, String.format(SELECT_FORMAT, varName), "");
		
		if (!referenceObject.isEmpty() && select.isEmpty()) {
			generateSelectVariable(referenceObject, preferences, variablesAlreadyAdded, sb);
		}
		
		if (!select.isEmpty() && !select.startsWith(EVENT_DATA_START)) {
			conditionallyAddSelect(variablesAlreadyAdded, sb, varName);
		}
		
	}

	/**
	 * Projects each name at most once.
	 */
	private void conditionallyAddSelect(Set<String> variablesAlreadyAdded, StringBuilder sb, String varName) {
		if (!variablesAlreadyAdded.contains(varName)) {
			sb.append(" ?");
			sb.append(varName);
			variablesAlreadyAdded.add(varName);
		}
	}
	
	/**
	 * Create the event document to commit.
	 * 
	 * The commit event document format is 
	 * <commitEvent>
	 * 		<eventID>id</eventID>
	 * </commitEvent>
	 * 
	 * @param eventId the event id to commit
	 * @return the created event document
	 */
	protected Document getCommitEventDoc(String eventId) {
		Element processed = new Element("commitEvent");
		processed.addContent(new Element("eventID").addContent(eventId));
		return new Document(processed);
	}

	protected ShadowAccess getShadowAccess() {
		return shadowAccessProvider.get();
	}
	
	/**
	 * Builds a version 1.0 event whose triggered object is the rule handle and whose data holds
	 * successful as "true" or "false".
	 */
	protected Document makeEventDoc(String crHandle, boolean successful) {
		Element root = new Element(EventConstants.EVENT);
		root.setAttribute(EventConstants.VERSION, "1.0");
        Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT).setAttribute("handle", crHandle);
        root.addContent(triggeredObject);
        Element data = new Element(EventConstants.DATA).addContent(
        					new Element("successful").addContent(Boolean.toString(successful)));
        root.addContent(data);
        return new Document(root);
	}
	
	/**
	 * The value is copied into the rule-ran event raised by executionLoop.
	 */
	protected abstract boolean getSuccessfulCompletion();
	
	/**
	 * Builds a calendar for the same instant in the injected time zone and locale, so formatting
	 * shows wall-clock time in that zone.
	 */
	protected Calendar getCalendarInTimeZone(Calendar c, Locale locale) {
        final Calendar tradeCalendar = Calendar.getInstance(timeZoneProvider.get(), locale);
        tradeCalendar.setTimeInMillis(c.getTimeInMillis());
        return tradeCalendar;
    }
}
