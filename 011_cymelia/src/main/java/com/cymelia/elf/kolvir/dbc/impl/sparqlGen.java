package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.dbc.SparqlQueryStats;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class sparqlGen {

	/**
	 * Shared by every instance, but filled from an instance initializer, so the names are re-added
	 * each time a sparqlGen is built; being a set keeps the repeated adds from growing it.
	 */
	private static HashSet<String> dontLogTheseQueries = new HashSet<String>();

	{
		dontLogTheseQueries.add("membership");
		dontLogTheseQueries.add("lookupUser");
		dontLogTheseQueries.add("needsIndexing");
		dontLogTheseQueries.add("getParents");
		dontLogTheseQueries.add("classTotalCount");
		dontLogTheseQueries.add("getClassHandles");
		dontLogTheseQueries.add("ixneededcountspql");

	}

	DbCImpl parent = null;
	DbMembership caller = null;
	Logger logger = null;
	DatabasePropertyBean b = null;

	boolean logThisQuery = true;

	String queryName = "unnamed";

	// The select/count variables in the SPARQL query
	private Set<String> selectListVariables = new HashSet<String>();

	// The group by variables in the SPARQL query, if any
	private Set<String> groupByThese = new HashSet<String>();

	// An order-by variable and whether it is sorted descending (true) or
	// ascending (false).
	class OrderByComponent {
		public String variableName;
		public boolean descending;

		public OrderByComponent(String variableName, boolean descending) {
			this.variableName = variableName;
			this.descending = descending;
		}
	};

	private ArrayList<OrderByComponent> orderBy = new ArrayList<OrderByComponent>();

	// Bound variables are variables that are bound to constants/literals in
	// their query instances.
	private HashMap<String, String> boundVariables = new HashMap<String, String>();

	class Triple {
		public String subject;
		public String predicate;
		public String object;
		public boolean symbolAppearsAsSubject;
		public String expressionType;

		public Triple(String subject, String predicate, String object,
				boolean symbolAppearsAsSubject, String expressionType) {
			super();
			this.subject = subject;
			this.predicate = predicate;
			this.object = object;
			this.symbolAppearsAsSubject = symbolAppearsAsSubject;
			this.expressionType = expressionType;
		}
	}

	private boolean doingDistinct = false;
	private String countVariable = null, countAlias = null, aggregateFunction = null;
	private boolean doingEffectivePermissionQuery = false;
	private boolean doingRecipientsUnderFolder = false;
	private String limit = null, offset = null;

	/* Filter expressions collected while parsing, handled later. */
	private ArrayList<Element> filterElements = new ArrayList<Element>();

	class AliasDef {

		public AliasDef(String aliasName, String tableName) {
			super();
			this.aliasName = aliasName;
			this.tableName = tableName;
		}

		public String aliasName, tableName;
	}

	class Constraint {
		public Constraint(String constraintPattern, String predicateValue,
				String value, boolean star) {
			super();
			this.constraintPattern = constraintPattern;
			// For "?XX" and "XX?" this holds the predicate text, and for binds the made-up handle
			// predicate; value is the constant on the other side.
			this.predicateValue = predicateValue; // not the predicate itself
													// necessarily, but the
													// value of the predicate
													// if it is a constant
			this.value = value;
			this.star = star;
		}

		public void setConstraintAlias(AliasDef constraintAlias) {
			this.constraintAlias = constraintAlias;
		}

		public String constraintPattern, predicateValue, value;
		public boolean star;
		public AliasDef constraintAlias;
	}

	class AuditResultObject {
		public AuditResultObject(String eventId) {
			this.eventId = eventId;
		}

		/**
		 * Values are keyed by predicate, so a second value for the same predicate replaces the
		 * first in all three maps.
		 */
		public void addAuditValue(String predicate, String auditValue,
				int kvPropTypeType, String handleString) {
			auditValues.put(predicate, auditValue);
			auditPropTypes.put(predicate, new Integer(kvPropTypeType));
			auditHandles.put(predicate, handleString);
		}

		public String eventId;
		public HashMap<String, String> auditValues = new HashMap<String, String>();
		public HashMap<String, Integer> auditPropTypes = new HashMap<String, Integer>();
		public HashMap<String, String> auditHandles = new HashMap<String, String>();
	};

	private HashMap<String, SymbolTableEntry> symbolTable = new HashMap<String, SymbolTableEntry>();

	private SymbolTableEntry rootHit = null;
	private boolean rootConstrainedByHandle = false;
	private boolean multipleCoFilteredRoots = false;
	private String multipleCoFilteredFilterComponent = null;
	private boolean getClassesInMainPass = true;
	private ArrayList<SymbolTableEntry> deferTheseMVSelectVariables = new ArrayList<SymbolTableEntry>();
	private HashMap<String, ArrayList<String>> deferredMVMixins = new HashMap<String, ArrayList<String>>();
	private Map<String, String> aliasTableRegistry = new HashMap<String, String>();
	private Map<String, Map<String, KVPropDesc>> propSets = null;
	private Map<String, KVClass> classes = null;
	private Map<String, String> handleClassIDToName = new HashMap<String, String>();
	Map<String, KVMixin> mixins = null;
	boolean wantPrefixes = true;
	Map<String, String> prefixMap = null;
	ArrayList<ResultObject> mainResultObjects = null;
	HashMap<String, ResultObject> ancillaryResultObjects = null;
	String finalCountValue = "";
	Date dateForDurations = null;

	public sparqlGen(DbCImpl parent, Logger logger, DatabasePropertyBean b,
			DbMembership caller) {
		this.parent = parent;
		this.logger = logger;
		this.caller = caller;
		this.b = b;
	}

	/**
	 * A non-handle value is stored in boundVariables and later read by processStatement as a
	 * constant, so a bind must be processed before any statement that uses its variable. A handle
	 * value instead becomes a "?bX" constraint on the variable, using a made-up handle predicate.
	 */
	private void processBindStatement(String variableName, String value,
			boolean doingLeftJoin) {
		// If it's not a handle, put it in the boundVariables hash map.
		// If it is, we're going to have to use the constraints mechanism.
		if (!isHandle(value)) {
			boundVariables.put(variableName, value);
		} else {
			String expressionType = "?bX";
			// Let's make up a mythical predicate
			String predicate = "com.cymelia.xcm.elf.handle/handle";
			Constraint c = new Constraint(expressionType, predicate, value,
					false);

			// Reuses an existing entry so constraints from several statements and binds on one
			// variable collect in a single SymbolTableEntry.
			SymbolTableEntry symbolEntry = symbolTable.get(variableName);

			if (symbolEntry == null) {
				symbolEntry = new SymbolTableEntry(variableName,
						expressionType, true);

				symbolTable.put(variableName, symbolEntry);
			}

			symbolEntry
					.addTriple(new Triple(variableName, predicate, value, true,
							expressionType));
			symbolEntry.addConstraint(c);

			logDebug("    --- this expression type is " + expressionType);
			logDebug("        subject is    " + variableName);
			logDebug("        predicate is  " + predicate);
			logDebug("        object is     " + value);
		}
	}

	// A statement element looks like:
	// <statement>
	// <var name="myMember" anonymous="false"/>
	// <var anonymous="true">predicate</var>
	// <var name="-const-0" anonymous="true"/>
	// </statement>
	private void processStatement(Element e, boolean arbitraryLengthPath,
			boolean doingLeftJoin) throws KVException {
		logDebug("Got a statement with arbitraryLengthPath = "
				+ arbitraryLengthPath + " whose element name is "
				+ e.getName());

		List<Element> vars = e.getChildren("var");

		Iterator<Element> VI = vars.iterator();

		while (VI.hasNext()) {
			Element v = VI.next();
			logDebug("   next var name = " + v.getAttributeValue("name"));
		}

		// Only constant predicates are handled; subject and object may each
		// be a constant, a bound variable or a variable.
		if (vars.get(1).getAttribute("anonymous") != null
				&& vars.get(1).getAttributeValue("anonymous").equals("true")) {

			String expressionType = "barf";
			String subject = vars.get(0).getAttributeValue("name");
			String predicate = vars.get(1).getTextTrim();
			String object = vars.get(2).getAttributeValue("name");

			// A var counts as constant only when it is anonymous and carries non-empty text; an
			// anonymous var with no text is the [] subject handled as subjectIsAnonymous.
			boolean subjectIsConstant = (
			 vars.get(0).getAttribute("anonymous") != null &&
			 vars.get(0).getAttributeValue("anonymous").equals("true") &&
			 vars.get(0).getTextTrim() != null &&
			 vars.get(0).getTextTrim().length() > 0);
			boolean objectIsConstant = (
			 vars.get(2).getAttribute("anonymous") != null &&
			 vars.get(2).getAttributeValue("anonymous").equals("true") &&
			 vars.get(2).getTextTrim() != null &&
			 vars.get(2).getTextTrim().length() > 0);

			String subjectConstantValue = vars.get(0).getTextTrim();
			String objectConstantValue = vars.get(2).getTextTrim();

			// Variables bound to constants are treated as constants, on
			// either side of the statement.
			if (!subjectIsConstant && boundVariables.containsKey(subject)) {
				subjectIsConstant = true;
				subjectConstantValue = boundVariables.get(subject);
			}

			if (!objectIsConstant && boundVariables.containsKey(object)) {
				objectIsConstant = true;
				objectConstantValue = boundVariables.get(object);
			}

			// An anonymous subject ([]) has no name text
			boolean subjectIsAnonymous = (vars.get(0).getAttribute("anonymous") != null &&
			vars.get(0).getAttributeValue("anonymous").equals("true") &&
			(vars.get(0).getTextTrim() == null || vars.get(0).getTextTrim().length() == 0));

			// Branch order matters: the "?XX" and "XX?" cases are tested before the
			// anonymous-subject case. An anonymous subject is never constant, so with a constant
			// object it falls into "?XX" keyed by its name attribute. Statements with both sides
			// constant match no branch and only add to the predicate counts.
			if (!subjectIsConstant && objectIsConstant) {
				// Pattern of <?X, something, value>
				expressionType = "?XX";

				logDebug("    --- this expression type is " + expressionType);
				logDebug("        subject is    " + subject);
				logDebug("        predicate is  " + predicate);
				logDebug("        object is     " + objectConstantValue);

				Constraint c = new Constraint(expressionType, predicate,
						objectConstantValue, arbitraryLengthPath);

				SymbolTableEntry symbolEntry = symbolTable.get(subject);

				// The new entry is created as defined by a subject position (true); an entry that
				// already exists keeps its original setting here.
				if (symbolEntry == null) {
					// A chain of constraints may begin from this symbol
					symbolEntry = new SymbolTableEntry(subject,
							expressionType, true);

					symbolTable.put(subject, symbolEntry);
				}

				symbolEntry.addTriple(new Triple(subject, predicate,
						objectConstantValue, true, expressionType));
				symbolEntry.addConstraint(c);
			} else if (subjectIsConstant && !objectIsConstant) {
				// Pattern "<value, something, ?X>"
				expressionType = "XX?";

				logDebug("    --- this expression type is "
						+ expressionType);
				logDebug("        subject is    " + subjectConstantValue);
				logDebug("        predicate is  " + predicate);
				logDebug("        object is     " + object);

				Constraint c = new Constraint(expressionType,
				 predicate, subjectConstantValue, arbitraryLengthPath);

				SymbolTableEntry symbolEntry = symbolTable.get(object);

				// Unlike the "?XX" case, an existing entry has its defined-as flag forced to
				// false, since this variable appears as an object.
				if (symbolEntry == null) {
					symbolEntry = new SymbolTableEntry(object,
							expressionType, false);
					symbolTable.put(object, symbolEntry);
				} else
					symbolEntry.overrideDefinedAs(false);

				symbolEntry.addTriple(new Triple(subjectConstantValue,
						predicate, object, false, expressionType));

				symbolEntry.addConstraint(c);

			} else if (subjectIsAnonymous && !objectIsConstant) {
				// s is Anonymous
				expressionType = "aX?";

				logDebug("    --- this expression type is "
						+ expressionType);
				logDebug("        subject is    []" );
				logDebug("        predicate is  " + predicate);
				logDebug("        object is     " + object);

				SymbolTableEntry objectSymbolEntry = symbolTable
						.get(object);

				if (objectSymbolEntry == null) {
					objectSymbolEntry = new SymbolTableEntry(object,
							expressionType, false);
					symbolTable.put(object, objectSymbolEntry);
				}

				objectSymbolEntry.addTriple(new Triple("[]", predicate,
						object, false, expressionType));

				// The anonymous subject has no symbol of its own, so the object variable takes its
				// value from an alias built from the predicate, along with that predicate's
				// column, multi-valued flag and PropDesc.
				AliasDef a = makeAliasFromPredicateAndVariable(
						predicate, object);

				// Use the predicate to set the PropDesc for later use
				String columnName = getColumnNameFromPredicate(predicate);

				objectSymbolEntry.setDefiningAlias(a);
				objectSymbolEntry.setAliasForGettingMyValue(a.aliasName);
				objectSymbolEntry.setColumnForGettingMyValue(columnName);
				objectSymbolEntry.setIsMultiValued(isPredicateMultiValued(predicate));
				objectSymbolEntry.setPropDescForGettingMyValue(getPropDescFromPredicate(predicate));
			} else if (!subjectIsConstant && !objectIsConstant) {
				// Pattern "<?X, something, ?Z>"
				expressionType = "?X?";

				logDebug("    --- this expression type is " + expressionType);
				logDebug("        subject is    " + subject);
				logDebug("        predicate is  " + predicate);
				logDebug("        object is     " + object);

				SymbolTableEntry subjectSymbolEntry = symbolTable
						.get(subject);

				if (subjectSymbolEntry == null) {
					subjectSymbolEntry = new SymbolTableEntry(subject,
							expressionType, true);

					symbolTable.put(subject, subjectSymbolEntry);
				}

				// The same triple is added to the subject entry twice, once with
				// symbolAppearsAsSubject true and once false; the object entry gets no triple,
				// only the path link below.
				subjectSymbolEntry.addTriple(new Triple(subject, predicate,
						object, true, expressionType));

				SymbolTableEntry objectSymbolEntry = symbolTable
						.get(object);

				if (objectSymbolEntry == null) {
					objectSymbolEntry = new SymbolTableEntry(object,
							expressionType, false);

					symbolTable.put(object, objectSymbolEntry);
				}

				subjectSymbolEntry.addTriple(new Triple(subject, predicate,
						object, false, expressionType));

				// Links both entries in each direction by predicate, so later passes can walk the
				// join chain from either end.
				objectSymbolEntry.addPathToMe(predicate, subjectSymbolEntry);
				subjectSymbolEntry.addPathFromMe(predicate,
						objectSymbolEntry);
			}

			// doingAudit is set by any predicate containing the Audit name, while
			// pureAuditPredicateCount counts only the full audit URI form; comparing it with
			// predicateCount shows whether every predicate was an audit one.
			if (predicate.contains("com.cymelia.xcm.elf.Audit"))
				doingAudit = true;
			if (predicate.contains("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit"))
				pureAuditPredicateCount++;
			predicateCount++;
		} else {
			logDebug("You're kidding, right?  I don't handle variables as predicates: "
					+ vars.get(1).getAttributeValue("anonymous")
					+ " really?: "
					+ vars.get(1).getAttributeValue("anonymous").equals("true")
					+ " called " + vars.get(1).getAttributeValue("name"));
		}
	}

	/**
	 * Walks the JDOM tree of the parsed query depth-first, filling the select list, order-by,
	 * group-by, limit/offset, symbol table and deferred filters. doingLeftJoin is passed down and
	 * reset per node kind: leftJoin, extension and group set it true, join, filter and slice set
	 * it false.
	 */
	private void sparqlParse(List<Element> elements, boolean doingLeftJoin) throws KVException {
		Iterator<Element> i = elements.iterator();

		while (i.hasNext()) {
			Element n = i.next();

			if (n.getName().equals("select")) {
				sparqlParse(n.getChildren(), doingLeftJoin);
			} else
			if (n.getName().equals("project")) {
				List<Element> resultEs = JDOMUtil.selectElements(n, "result");

				Iterator<Element> resultEI = resultEs.iterator();

				while (resultEI.hasNext()) {
					Element resultElement = (Element) resultEI.next();

					logDebug("next select variable: "
							+ resultElement.getTextTrim());

					selectListVariables.add(resultElement.getTextTrim());
				}
			} else
			if (n.getName().equals("count")) {
				countAlias = n.getAttributeValue("name");
				countVariable = n.getChild("org.openrdf.query.algebra.Count")
						.getChild("var").getAttributeValue("name");
				aggregateFunction = "org.openrdf.query.algebra.Count";
			} else
			if (n.getName().equals("extensionElem")) {
				// extensionElem's attribute "name" is the alias name, its
				// "ValueExprClass" attribute names the aggregate child
				countAlias = n.getAttributeValue("name");
				// The ValueExprClass value is used as the child element name; a missing attribute
				// or child makes getChild return null and the chained call throws
				// NullPointerException.
				aggregateFunction = n.getAttributeValue("ValueExprClass");
				countVariable = n.getChild(aggregateFunction).getChild("var")
						.getAttributeValue("name");
			} else {
			// Because "count" is matched in the branch above, the later "count" branch that only
			// logs is never reached.
			if (n.getName().equals("order")) {
				sparqlParse(n.getChildren(), doingLeftJoin);
			} else
			if (n.getName().equals("ascending")) {
				logDebug("Doing 'ascending' with "
						+ n.getChild("var").getAttributeValue("name"));

				orderBy.add(new OrderByComponent(n.getChild("var")
						.getAttributeValue("name"), false));
			} else
			if (n.getName().equals("descending")) {
				logDebug("Doing 'descending' with "
						+ n.getChild("var").getAttributeValue("name"));
				orderBy.add(new OrderByComponent(n.getChild("var")
						.getAttributeValue("name"), true));
			} else
			if (n.getName().equals("org.openrdf.query.algebra.Distinct")) {
				doingDistinct = true;
				sparqlParse(n.getChildren(), doingLeftJoin);
			} else
			if (n.getName().equals("leftJoin")) {
				sparqlParse(n.getChildren(), true);
			} 
			else if (n.getName().equals("join")) {
				sparqlParse(n.getChildren(), false);
			} 
			else if (n.getName().equals("statement")) {
				processStatement(n, false, doingLeftJoin);
			} 
			else if (n.getName().equals("org.openrdf.query.algebra.ArbitraryLengthPath")) {
				processStatement(n.getChild("statement"), true, doingLeftJoin);
			}
			else if (n.getName().equals("filter")) {
				sparqlParse(n.getChildren(), false);
			}
			else if ( // comparisons like ?Y > 2 will require a constraint
			n.getName().equals("and") || n.getName().equals("or")
					|| n.getName().equals("not")
					|| n.getName().equals("compare")) {
				filterElements.add(n);
			} else if (n.getName().equals("org.openrdf.query.algebra.Regex")) {
				filterElements.add(n);
			} else if (n.getName().equals("org.openrdf.query.algebra.Bound")) {
				// <org.openrdf.query.algebra.Bound name="Foo"/>
				filterElements.add(n);
			} else if (n.getName().equals("extension")) {
				sparqlParse(n.getChildren(), true);
			} else if (n.getName().equals("bind")) {
				// <bind name="juice">
				// <valueConstant>whoa</valueConstant>
				// </bind>
				// Used for setting bound values
				processBindStatement(n.getAttributeValue("name"),
						n.getChild("valueConstant").getTextTrim(), doingLeftJoin);
			} else if (n.getName().equals("count")) {
				 logDebug("Got me a count, on alias: " + n.getAttributeValue("name")
				 + ", on variable: " +
				 n.getChild("org.openrdf.query.algebra.Count").getChild("var").getAttributeValue("name"));
			} else if (n.getName().equals("group")) {// Element group
				// A bindingName element means there is a group by variable;
				// recursively descend into the group element's children
				sparqlParse(n.getChildren(), true);
			} else if (n.getName().equals("bindingName")) {
				groupByThese.add(n.getTextTrim());
			} else if (n.getName().equals("slice")) {
				// <slice limit="2">
				// limit="2" constains the limit-number to apply
				// offset="1" contains an (optional) offset
				limit = n.getAttributeValue("limit");
				// With limit="2" and no offset attribute this gives limit "2", offset "0". Both
				// stay strings exactly as given in the attributes.
				offset = (n.getAttributeValue("offset") != null) ? n
						.getAttributeValue("offset") : "0";
				sparqlParse(n.getChildren(), false);
			} else if (groupByThese.size() > 0
					&& n.getName().equals(
							"org.openrdf.query.algebra.GroupElem")) {
				doingGroupBy = true;
			} else {
				logDebug("Skipping " + n.getName()
						+ " for now");
			}
			}
		}
	}

	/**
	 * Static and concurrent, so statistics are shared across all instances and threads.
	 */
	private static Map<String, SparqlQueryStats> sparqlStatsMap = new ConcurrentHashMap<String, SparqlQueryStats>();

	private boolean doingGroupBy = false;

	ArrayList<GroupResultObject> groupResultObjects = null;

	class GroupResultObject {
		public void setAggregate(String aggregateFunction) {
			this.aggregate = aggregateFunction;
		}

		public void setAggregateValue(String aggregateValue) {
			this.aggregateValue = aggregateValue;
		}

		public void setPredicate(HashMap<String, String> predicate) {
			this.predicate = predicate;
		}

		public void setHandleClass(String handleClassOrNull) {
			this.handle_classOrNull = handleClassOrNull;
		}

		public HashMap<String, String> predicate;
		public String handle_classOrNull;
		public String aggregate;
		public String aggregateValue;
	}

	private boolean doingAudit = false, doingNonObjectAudit = false;
	private int pureAuditPredicateCount = 0, predicateCount = 0;

	ArrayList<AuditResultObject> auditResultObjects = null;

	/**
	 * Like dontLogTheseQueries, this static set is filled from an instance initializer on every
	 * construction; the duplicate systemStarted entry is absorbed by the set.
	 */
	private static HashSet<String> systemEventTypes = new HashSet<String>();
	{
		systemEventTypes.add("com.cymelia.xcm.shadow.systemStarted");
		systemEventTypes.add("com.cymelia.dsbu.events.elf.TimerEvent");
		systemEventTypes
				.add("com.cymelia.dsbu.events.falcon.AuditReporting");
		systemEventTypes.add("com.cymelia.dsbu.events.elf.readOnlyMode");
		systemEventTypes.add("com.cymelia.dsbu.events.elf.readWriteMode");
		systemEventTypes.add("com.cymelia.dsbu.events.elf.schemaChanged");
		systemEventTypes.add("com.cymelia.xcm.shadow.systemShutdown");
		systemEventTypes.add("com.cymelia.xcm.shadow.systemStarted");
		systemEventTypes.add("com.cymelia.dsbu.events.elf.objectExpunged");
	}

	String thingyPrefix = "";

	private HashMap<String, String> legalNames = new HashMap<String, String>();

}
