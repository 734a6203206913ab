package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.dbc.SparqlQueryStats;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import com.cymelia.elf.kolvir.property.KVPropTypes;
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
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.jdom.Document;
import java.sql.Timestamp;
import java.io.IOException;
import java.math.BigDecimal;
import org.jdom.Attribute;
import org.jdom.JDOMException;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.io.FileInputStream;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;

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
					Element resultElement = resultEI.next();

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

    /**
     * Debug dump of every symbol. Alias and join details are only shown when showAliases is true,
     * because before alias definition they are not yet set.
     */
    private void dumpSymbolTable(boolean showAliases) {

        // Only dumped at the "debug" or "all" log levels.
        if (!b.getSparqlLogLevel().toLowerCase().equals("debug") && !b.getSparqlLogLevel().toLowerCase().equals("all")) {
            return;
        }

        logDebug("    Symbol Table: ");
        for (String v : symbolTable.keySet()) {
            SymbolTableEntry s = symbolTable.get(v);
            logDebug("        variable: " + s.variableName + "   (defined in " + s.expressionType
                    + " as " + (s.definedAsSubject ? "a subject" : "an object") + " )");

            logDebug("            Constraints: ");
            for (Constraint c : s.constraints) {
                if (c.constraintAlias != null) {
                    logDebug("                pattern: " + c.constraintPattern + ", predicateValue: " + c.predicateValue
							+ (c.star ? "*" : "")
							+ ", value: " + c.value + ", aliasName: "
							+ c.constraintAlias.aliasName + ", tableName: " + c.constraintAlias.tableName);
                } else {
                    logDebug("                pattern: " + c.constraintPattern + ", predicateValue: " + c.predicateValue
							+ (c.star ? "*" : "") + ", value: " + c.value);
                }
            }

            logDebug("            inFilterExpression: " + s.inFilterExpression);
            logDebug("            propDescForGettingMyValue: " + s.propDescForGettingMyValue);
            logDebug("            pathsFromMe: ");
            for (String p : s.pathsFromMe.keySet()) {
                ArrayList<SymbolTableEntry> pathsFromMe = s.pathsFromMe.get(p);
                for (SymbolTableEntry fromMeS : pathsFromMe) {
                    logDebug("                " + p + " ---> " + fromMeS.variableName);
                }
            }

            logDebug("            pathsToMe: ");
            for (String p : s.pathsToMe.keySet()) {
                ArrayList<SymbolTableEntry> pathsToMe = s.pathsToMe.get(p);
                for (SymbolTableEntry toMeS : pathsToMe) {
                    logDebug("                " + p + " <--- " + toMeS.variableName);
                }
            }

            if (showAliases == false) {
                logDebug("");
                continue;
            }

            logDebug("            definingAlias:           " + s.definingAlias);
            logDebug("            definingTable:           " + s.definingTable);
            logDebug("            aliasForGettingMyValue:  " + s.aliasForGettingMyValue);
            logDebug("            columnForGettingMyValue: " + s.columnForGettingMyValue);
            logDebug("            zeroPathPredicate        " + s.zeroPathPredicate);
            logDebug("            isMultiValued:           " + s.isMultiValued + ", deferToMVPass: " + s.deferToMVPass
                    + ", starConstrained: " + s.starConstrained
                    + ", permissionFilterVariable: " + s.permissionFilterVariable
                    + ", deferToMVMixinPass: " + s.deferToMVMixinPass);
            logDebug("            filteredWith:            ");
            for (String variableName : s.filteredWithTheseVariables) {
                logDebug("                " + variableName);
            }
            logDebug("            joinInfo:");
            for (JoinInfo j : s.joinInfo) {
                logDebug("                joinToThisAlias: " + j.joinToThisAlias + ", joinThroughThisColumn: " + j.joinThroughThisColumn
						+ ", from this symbol: " + j.joinToThisSymbol.variableName
						+ ", join to this table: " + j.joinToThisTable
						+ ", crossTableConstraint = " + j.crossTableConstraint);
            }
            logDebug("");
        }

    }
    /**
     * Debug report of the parse results, written just after the root has been chosen.
     */
    private void dumpy() {

        // Only dumped at the "debug" or "all" log levels.
        if (!b.getSparqlLogLevel().toLowerCase().equals("debug") && !b.getSparqlLogLevel().toLowerCase().equals("all")) {
            return;
        }
        logDebug("------------All done ----------------------------------");
        logDebug("Report:");
        logDebug("    root dependencies: ");

        logDebug("    select list:");
        for (String s : selectListVariables) {
            logDebug("        " + s);
        }

        logDebug("    group by these: ");
        for (String g : groupByThese) {
            logDebug("        " + g);
        }

        logDebug("    order by these: ");
        for (OrderByComponent c : orderBy) {
            logDebug("        " + c.variableName + " - descending? " + c.descending);
        }

        logDebug("    limit " + (limit == null ? "(none)" : limit));
        logDebug("    offset " + (offset == null ? "(none)" : offset));

        // filter expressions are not reported.

        logDebug("    bound variables: ");
        for (String v : boundVariables.keySet()) {
            logDebug("        " + v + " bound to " + boundVariables.get(v));
        }
        logDebug("    doing DISTINCT?: " + doingDistinct);
        logDebug("    count variable: " + countVariable + " with alias " + countAlias);
        dumpSymbolTable(false);
    }
    /**
     * This gets the JDOM tree, walks it, and generates the symbol table (and all of the global
     * variables) along the way.  This needn't know or care whether it was given a COUNT query or a
     * "regular" one.
     */
    private void makeSymbolsFromSparql(String sparqlQuery) throws KVException {

        String xmlString = null;
        Element rootElement = null;
        try {
            xmlString = ParserTest.getXML(sparqlQuery);
            org.jdom.Document parsedSPARQL = JDOMUtil.jdomParse(xmlString);
            rootElement = parsedSPARQL.getRootElement();
        } catch (Exception e) {
            logger.info("This SPARQL was deemed illegal: ");
            logger.info(sparqlQuery);
            StringWriter output = new StringWriter();
            e.printStackTrace(new PrintWriter(output));
            String stackTrace = output.toString();
            String exceptionMessage = "Illegal SPARQL (unusual stacktrace - see logs)";
            // Use the first line of the parser's MalformedQueryException as the message, if there is one.
            if (stackTrace.indexOf("org.openrdf.query.MalformedQueryException") != -1) {
                String startsWithGoodLine = stackTrace.substring(stackTrace.indexOf("org.openrdf.query.MalformedQueryException"), stackTrace.length());
                if (startsWithGoodLine.indexOf("\n") != -1) {
                    exceptionMessage = startsWithGoodLine.substring(0, startsWithGoodLine.indexOf("\n"));
                }
                // When the trace has both "\r" and "\n", this second cut wins, so a "\r\n" line
                // ending still yields a message of exactly one line with no trailing "\r".
                if (startsWithGoodLine.indexOf("\r") != -1) {
                    exceptionMessage = startsWithGoodLine.substring(0, startsWithGoodLine.indexOf("\r"));
                }
            }
            // Every parse or XML failure is rethrown as IllegalArgumentException rather than
            // KVException, keeping the original exception as the cause.
            throw new java.lang.IllegalArgumentException(exceptionMessage, e);
        }

        // This first pass fills in the constraints, triples, filters and counters that everything
        // below depends on.
        sparqlParse(rootElement.getChildren(), false);// this is the pass that fills up the constraints for symbols.

        // If every predicate is an audit predicate, this may be a non-object audit query.
        doingNonObjectAudit = this.reallyDoingNonObjectAudit(pureAuditPredicateCount > 0 && pureAuditPredicateCount == predicateCount, filterElements);

        logDebug("doingAudit is " + doingAudit + ", and doingNonObjectAudit is " + doingNonObjectAudit
                + ", derived from pureAuditPredicateCount of " + pureAuditPredicateCount + " and predicateCount of " + predicateCount);


        // This must be done before the multiple root hit fixup.
        associateFilterVariables(filterElements);

        if (this.getRootCurrentHitCount() != 1) {
            logDebug("---- before multiple root hit fixup --- ");
            this.dumpSymbolTable(true);
        }

        if (b.getSparqlLogLevel().toLowerCase().equals("info") || b.getSparqlLogLevel().toLowerCase().equals("debug")) {
            logInfo(sparqlQuery);
            logInfo("");
        }
        if (b.getSparqlLogLevel().toLowerCase().equals("debug")) {
            logDebug(xmlString);
            logDebug("");

        }

        // An EffectivePermission or UserRecipientsUnderFolder query returns early. No root is
        // chosen and no aliases are defined for it.
        this.doingEffectivePermissionQuery = lookForEffectivePermission();
        if (this.doingEffectivePermissionQuery) {

            return;
        }
        
        this.doingRecipientsUnderFolder = lookForRecipientsUnderFolder();
        if (this.doingRecipientsUnderFolder) {

            return;
        }

        // This picks the single root hit. Aliases and the ACL clause are all relative to this
        // root.
        rootHit = multipleRootHitFixup();

        this.dumpy();

        for (SymbolTableEntry s : symbolTable.values()) {
            // A bound symbol, e.g., BIND (blah AS ?var), needs no alias name: "?var" appears in the
            // select list as "'blah' ?var".
            if (boundVariables.containsKey(s.variableName)) {
                // These variables need no alias name.

            } else
            {
                // the symbol holding the aggregate result has a symbol name but no alias name.
                if (this.countAlias != null && s.variableName.equals(this.countAlias)) {
                    // These variables need no alias name.

                } else {
                    deepDefineAlias(s);
                }
            }
        }

        // Filter and constraint variables that are not in the select list still need aliases, so
        // that the joins and the WHERE clause can refer to them.
        defineAliasesForFiltersNotInSelect(this.selectListVariables);

        defineAliasesForConstraintsNotInSelect(this.selectListVariables);

        // A non-aggregate query whose root is not in Object_table does not fetch classes in the
        // main pass.
        if (this.countAlias == null) {
            if (!rootHit.definingTable.equalsIgnoreCase("Object_table")) {
                getClassesInMainPass = false;
            }
        }

        logDebug("This main pass is to the Object_table: " + getClassesInMainPass + " (i.e., getClassesInMainPass is " + getClassesInMainPass + ")");
    }
    /**
     * This returns true only if every triple uses an EffectivePermission predicate, and false if
     * none does. A mix of the two fails with 1005.
     */
    private boolean lookForEffectivePermission() throws KVException {
        int totalTripleCount = 0;
        int effectivePermissionTriples = 0;

        for (SymbolTableEntry s : symbolTable.values()) {
            for (Triple nextTriple : s.participatingTriples) {
                totalTripleCount++;
                if (nextTriple.predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.EffectivePermission/")) {
                    effectivePermissionTriples++;
                }
            }
        }
        if (effectivePermissionTriples == 0) {
            return false;
        }
        if (effectivePermissionTriples != totalTripleCount) {
            throw new KVException(1005, "unsupported SPARQL: a query that uses both predicates with EffectivePermission and predicates without");
        }
        return true;
    }
    /**
     * The same all-or-nothing rule applies to UserRecipientsUnderFolder predicates, which are
     * additionally only allowed in an aggregate query, that is, when countAlias is set.
     */
    private boolean lookForRecipientsUnderFolder() throws KVException {
        int totalTripleCount = 0;
        int recipientUnderFolderTriples = 0;

        for (SymbolTableEntry s : symbolTable.values()) {
            for (Triple nextTriple : s.participatingTriples) {
                totalTripleCount++;
                if (nextTriple.predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.UserRecipientsUnderFolder/")) {
                    recipientUnderFolderTriples++;
                }
            }
        }
        if (recipientUnderFolderTriples == 0) {
            return false;
        }
        // A query with no triples at all returns false above, so it never reaches this check.
        if (recipientUnderFolderTriples != totalTripleCount // mixture of predicates
		|| countAlias == null) {
            throw new KVException(1005, "unsupported SPARQL: a query that uses both predicates with UserRecipientsUnderFolder and predicates without, OR uses UserRecipientsUnderFolder outside of a COUNT query");
        }
        return true;
    }
    /**
     * Builds the final SQL text in order: paging prefix, constraint prefix, SELECT, FROM, WHERE,
     * ACL clause, GROUP BY or ORDER BY, and finally the paging postfix.
     */
    private String getSQLFromSymbols(String sparqlQuery, boolean doingQueryToCursor) throws KVException {

        ArrayList<String> selectOverhead = new ArrayList();
        ArrayList<String> selectStrings = new ArrayList();
        ArrayList<String> fromClause = new ArrayList();
        ArrayList<String> whereStrings = new ArrayList();

        for (SymbolTableEntry s : symbolTable.values()) {
            // All variables of the same multi-valued mixin are grouped under that mixin's name.
            // They are skipped in the main select list and handled in a later pass.
            if (s.propDescForGettingMyValue != null && s.propDescForGettingMyValue.isInMVMixin()) {
                // Variables of multi-valued mixins are collected per mixin and deferred.
                ArrayList<String> variables = deferredMVMixins.get(s.propDescForGettingMyValue.getDefinedIn());
                if (variables == null) {
                    variables = new ArrayList<String>();
                    deferredMVMixins.put(s.propDescForGettingMyValue.getDefinedIn(), variables);
                }
                s.setDeferToMVMixinPass();
                variables.add(s.variableName);
            }
        }

        {
            if (doingQueryToCursor) {
                // No select list is built when querying to a cursor.

            } else {
                for (String v : selectListVariables) {
                    if (boundVariables.containsKey(v)) {
                        // a bound variable is selected as a quoted literal named after the variable.
                        selectStrings.add("'" + parent.escapePropValue(boundVariables.get(v)) + "' " + v);
                    } else {
                        if (countAlias != null && v.equals(countAlias)) {
                            // the aggregate result is added below.
                        } else {
                            SymbolTableEntry s = symbolTable.get(v);

                            // Every selected variable that is neither bound nor the aggregate
                            // result must have a symbol table entry. If it does not, the query
                            // fails with 1025.
                            if (s == null) {
                                throw new KVException(1025, "This select variable didn't get defined: " + v);
                            }

                            // Skip deferred multi-valued fields, do not emit these columns
                            if (!s.deferToMVPass && !s.deferToMVMixinPass) {
                                // PostgreSQL and SQLServer get an explicit AS before the column
                                // alias. Other providers use a bare alias.
                                if(parent.b.getProviderName().equals("postgresql") || parent.b.getProviderName().equals("SQLServer")) {
                                    selectStrings.add(s.aliasForGettingMyValue + "." + s.columnForGettingMyValue + " AS " + s.makeFetchAliasName());
                                } else {
                                    selectStrings.add(s.aliasForGettingMyValue + "." + s.columnForGettingMyValue + " " + s.makeFetchAliasName());
                                }
                            }
                        }
                    }
                }
            }

            if (countAlias == null) {

                // Look at the root's top level relationships for a REFERENCE RULE predicate without a star constraint.
                boolean usingReferenceRulePredicateNoStar = false;
                String rulePredicate = null;

                // Only the first rule predicate from the root that has no star constraint is used.
                // The loop stops as soon as one is found.
                for (String p : rootHit.pathsFromMe.keySet()) {
                    if (isRulePredicate(p)) {
                        boolean usingStar = false;
                        // a star constraint on this predicate means the rule columns are not selected.
                        for (Constraint c : rootHit.constraints) {
                            if (c.predicateValue.equals(p) && c.star == true) {
                                usingStar = true;
                            }
                        }

                        if (usingStar == false) {
                            usingReferenceRulePredicateNoStar = true;
                        }
                    }
                    if (usingReferenceRulePredicateNoStar == true) {
                        rulePredicate = p;
                        break;
                    }
                }
                if (usingReferenceRulePredicateNoStar) {
                    // select each column of the rule: x.Rule_column_name_1, x.Rule_column_name_2, ...
                    HashSet<String> columnNames = getColumnNamesFromRulePredicate(rulePredicate);

                    for (String column : columnNames) {
                        selectStrings.add(rootHit.definingAlias + "." + column + " " + makeNameLegal(column, "_rr"));
                    }
                    // Marks the root so that later passes know the rule's columns are already in
                    // the select list.
                    rootHit.setUsingRefRuleNoStar();

                }

            } else {    // if there IS a count variable, we need to set up the aggregate function.

                // An aggregate cannot be combined with a query to a cursor, because no select list
                // is built for a cursor.
                if (doingQueryToCursor) {
                    throw new KVException(1050, "COUNT operator is not legal");
                }

                boolean multiValuedStarConstrained = doConstraintsIncludeMVStar();
                boolean multiValuedFilterConstrained = doConstraintsIncludeMVFilter();

                String exprValue;
                SymbolTableEntry s = symbolTable.get(countVariable);
                if (s == null) {
                    throw new KVException(1025, "The 'count' variable " + countVariable + " is undefined in this expression");
                }

                // Verify SUM and AVG can not be used against string
                if (aggregateFunction.equalsIgnoreCase("org.openrdf.query.algebra.Avg")
                        || aggregateFunction.equalsIgnoreCase("org.openrdf.query.algebra.Sum")) {
                    if (s.propDescForGettingMyValue != null
                            && s.propDescForGettingMyValue.getType() == KVPropTypes.STRING) {
                        throw new KVException(1068,
                                "The aggregate function '" + aggregateFunction + "' cannot be executed against string datatype");
                    }
                }

                // SQLServer needs a cast to FLOAT for AVG
                exprValue = "";
                if (DbCImpl.b.getProviderName().equals("SQLServer") && "org.openrdf.query.algebra.Avg".equalsIgnoreCase(aggregateFunction)) {
                    // DISTINCT is added when a multi-valued star or filter constraint could repeat
                    // rows for the same value. The closing parenthesis is emitted here because the
                    // function name and its opening parenthesis are prepended in the switch below.
                    exprValue = ((multiValuedStarConstrained || multiValuedFilterConstrained) == true ? "DISTINCT " : "")
                            + "CAST (" + s.aliasForGettingMyValue + "." + s.columnForGettingMyValue
                            + " AS FLOAT ) ) " + countAlias;
                } else {

                    // DISTINCT if the path is multi-valued
                    exprValue = ((multiValuedStarConstrained || multiValuedFilterConstrained) == true ? "DISTINCT " : "")
                            + s.aliasForGettingMyValue + "." + s.columnForGettingMyValue
                            + ") " + countAlias;
                }


                // Example: with aggregateFunction "org.openrdf.query.algebra.Count", countAlias
                // "?n" and no multi-valued constraint, this yields "COUNT( x.col) ?n". Any
                // function name not listed here is rejected with 1069.
                switch (aggregateFunction) {
                    case "org.openrdf.query.algebra.Count":
                        selectStrings.add("COUNT( " + exprValue);
                        break;
                    case "org.openrdf.query.algebra.Max":
                        selectStrings.add("MAX( " + exprValue);
                        break;
                    case "org.openrdf.query.algebra.Min":
                        selectStrings.add("MIN( " + exprValue);
                        break;
                    case "org.openrdf.query.algebra.Avg":
                        selectStrings.add("AVG( " + exprValue);
                        break;
                    case "org.openrdf.query.algebra.Sum":
                        selectStrings.add("SUM( " + exprValue);
                        break;
                    default:
                        throw new KVException(1069,
                                "AGGREGATE operator '" + aggregateFunction + "' provided is not supported");
                }

            }
        }

        logDebug("----- AFTER SELECT processing -----");
        this.dumpSymbolTable(true);

        for (SymbolTableEntry s : deferTheseMVSelectVariables) {
            logDebug("Deferring this mv select variable: " + s.variableName);
        }
        logDebug("The root hit is: " + rootHit.variableName);
        if (deferredMVMixins.size() == 0) {
            logDebug("No multi-valued mixins to process later");
        } else {
            logDebug("These multi-valued mixins:");
            for (String nextMVMixinName : deferredMVMixins.keySet()) {
                logDebug("    " + nextMVMixinName);

                for (String firstSymbol : deferredMVMixins.get(nextMVMixinName)) {
                    logDebug("      symbol: " + firstSymbol);
                }
            }
        }

        if (this.multipleCoFilteredRoots) {
            logDebug("(Note that we have multiple co-filtered roots, and that the multipleCoFilteredFilterComponent is '" + this.multipleCoFilteredFilterComponent + "' )");
        }

        this.assignClassesToSymbols();

        this.emitJoinClauses(fromClause);

        thingyPrefix = this.appendConstraints(whereStrings);

        this.appendFilterExpressions(this.filterElements, whereStrings);

        // Select overhead is only generated for non-aggregate queries. This is why an aggregate
        // query's SELECT starts directly with the aggregate column.
        if(this.countVariable == null) {
            this.generateSelectOverhead(selectOverhead, doingQueryToCursor);    
        }

        StringBuilder selectPrefix = new StringBuilder();
        StringBuilder selectSuffix = new StringBuilder();
        StringBuilder queryPostfix = new StringBuilder();

        // Paging and ordering are built against the root's defining alias, so rootHit must already
        // be set by makeSymbolsFromSparql before this method runs.
        String rootHitAlias = rootHit.definingAlias;
        logDebug("rootHitAlias is " + rootHitAlias);
        // Aggregate queries and cursor queries get no paging, so limit, offset and the paging
        // order are ignored for them.
        if (countVariable != null || doingQueryToCursor) {
            // no paging for aggregate queries or queries to a cursor.
        } else {
            // builds the paging and ordering strings around the query, relative to the root alias.
            makePagingStrings(rootHitAlias, orderBy, offset, limit, parent.b.getProviderName(), selectPrefix, selectSuffix, queryPostfix);
        }

        StringBuilder finalQuery = new StringBuilder();

        // SQLServer needs thingyPrefix before selectPrefix for its OFFSET/LIMIT clause
        if(parent.b.getProviderName().equals("SQLServer")) {
            finalQuery.append(thingyPrefix);
            finalQuery.append(selectPrefix.toString());
        } else {
            finalQuery.append(selectPrefix.toString());
            finalQuery.append(thingyPrefix);
        }

        finalQuery.append("\nSELECT /* " + queryName + " */");			// and now the variables that participate in this SELECT.

        if (doingDistinct) {
            finalQuery.append(" DISTINCT");
        }

        for (int i = 0; i < selectOverhead.size(); i++) {
            finalQuery.append("\n    " + selectOverhead.get(i) + (i == selectOverhead.size() - 1 ? "" : ","));
        }

        // The separator is only written when there are no aggregate columns. An aggregate query
        // emits no select overhead, so the aggregate column must not be preceded by a comma.
        if (selectStrings.size() > 0 && countAlias == null) {
            finalQuery.append(", ");
        }

        if (doingQueryToCursor) {

            // do nothing.

        } else {
            for (int i = 0; i < selectStrings.size(); i++) {
                finalQuery.append("\n    " + selectStrings.get(i) + (i == selectStrings.size() - 1 ? "" : ","));
            }
        }

        finalQuery.append(selectSuffix.toString());

        finalQuery.append("\nFROM ");

        for (String f : fromClause) {
            finalQuery.append("\n    " + f);
        }

        // The WHERE keyword is written only if there is at least one constraint or filter string,
        // and the strings are joined with AND. The ACL clause is appended afterwards regardless.
        for (int i = 0; i < whereStrings.size(); i++) {
            if (i == 0) {
                finalQuery.append("\nWHERE ");
            }

            finalQuery.append("\n    " + whereStrings.get(i) + (i == whereStrings.size() - 1 ? "" : " AND "));
        }

        String aclPart = emitAliasACLClause(this.rootHit.definingTable, this.rootHit.definingAlias, this.rootHit.possibleClasses);

        if (aclPart.length() > 0) {
            finalQuery.append(aclPart);
        }

        // GROUP BY and ORDER BY are only emitted for grouped queries. Variables that have no
        // symbol table entry are dropped from GROUP BY, but an ORDER BY name with no entry is
        // written out as given.
        if (this.doingGroupBy) {
            if (this.groupByThese != null) {
                String groupByComma = "";
                finalQuery.append("\nGROUP BY ");
                for (String selectVar : this.groupByThese) {
                    SymbolTableEntry selectSymbol = this.symbolTable.get(selectVar);

                    if (selectSymbol != null) {
                        finalQuery.append(groupByComma);
                        groupByComma = ",";
                        finalQuery.append(selectSymbol.aliasForGettingMyValue + "." + selectSymbol.columnForGettingMyValue);
                    }
                }

            }

            if (this.orderBy.size() > 0 && this.orderBy != null) {
                String orderByComma = "";
                finalQuery.append("\nORDER BY ");
                for (OrderByComponent orderByVar : this.orderBy) {
                    if (orderByVar != null) {
                        SymbolTableEntry selectSymbol = this.symbolTable.get(orderByVar.variableName);

                        if (selectSymbol != null) {
                            finalQuery.append(orderByComma);
                            orderByComma = ",";
                            finalQuery.append(selectSymbol.aliasForGettingMyValue + "." + selectSymbol.columnForGettingMyValue);
                        } else {
                            // not a symbol: order by the name as given.
                            finalQuery.append(orderByComma);
                            orderByComma = ",";
                            finalQuery.append(orderByVar.variableName);
                        }
                    }
                }

            }

        }

        finalQuery.append(queryPostfix.toString());		

        return finalQuery.toString();

    }
    /** Turn the constraints of all symbols into where clause strings.
     * Star constraints on reference properties are expressed with a
     * tree view ("thingy") or a scope table subselect.
     * @param whereStrings A list where we store the where 
     * constraint strings that we find
     * @return the WITH prefix of a star constraint's tree view, or an empty string.
     */
    private String appendConstraints(ArrayList<String> whereStrings)
        throws KVException
    {
        String thingyPrefix = ""; // The WITH thingy that's for us
        int starCount = 0;
        for (SymbolTableEntry s: symbolTable.values())
        {
            // If it's got no constraints then move on.
            if (s.constraints.size() == 0) continue;

            for (Constraint c: s.constraints){
 
                // The permission one has already done its shit
                if (constrainedOnPermission(c)) continue;
                
                // The hX? pattern is an easy one -- just do the constraint
                // now and then move on.
                String alias = c.constraintAlias.aliasName;
                if (c.constraintPattern.equals("hX?")){
                    whereStrings.add(alias 
                        + ".handle = "
                        + prepRDFValueForSQL(c.value, null));
                    continue;
                }
                
                // These are the pieces we need for the rest of 
                // this constraint.
                String column = null;
                String objectValue = null;
 
                // If the predicate is "type" and the object is a class or
                // mixin then we need special treatment.
                if (isPredicateTypePredicate(c.predicateValue))
                {
                   String classOrMixinName = 
                       getRawRDFValue(
                            getPathPartFromPrefixName(c.value),
                            getPropDescFromPredicate(c.predicateValue));
                    if (classes.containsKey(classOrMixinName)){
                        objectValue = getClassID(classOrMixinName);
                        column = "handle_class";
                    } 
                    else {
                        objectValue = "1";
                        if (mixins.get(classOrMixinName) == null){
                            throw new KVException(1009,
                                "This is an illegal class or mixin name: " + classOrMixinName);
                        }
                        column = mixins.get(classOrMixinName).getColumn();
                    }
                } 
                else {
                    column = getColumnNameFromPredicate(c.predicateValue);
                    objectValue = prepRDFValueForSQL(
                                          c.value,
                                          getPropDescFromPredicate(c.predicateValue));
                }
                
                // Whether the predicate is a reference property
                boolean isReferenceProperty = isPredicateReferenceProperty(c.predicateValue);
                
                // If we have multiple star constraints 
                // then we should signal an error condition.
                boolean traverseDown = true;  // Statements default TO the object
                String thingyString   = null;
                if (c.star && isReferenceProperty){
                    if (++starCount > 1){
                    	throw new IllegalArgumentException(
                                "Unsupported SPARQL:  Can't support more than one * per query");
                    }
                    if (c.constraintPattern.equals("?XX")){
                        traverseDown = true;
                    }else if (c.constraintPattern.equals("XX?")
                            || c.constraintPattern.equals("hX?")){
                    	traverseDown = false;
                    }
                    // Find out what columns are involved, find out 
                    // if they comprise a scope table, and 
                    // generate the thingy string that'll limit the query.
                    HashSet<String> starColumns = null;
                    if (isRulePredicate(c.predicateValue)){
                        starColumns = getColumnNamesFromRulePredicate(c.predicateValue);
                    } 
                    else {
                    	starColumns = new HashSet<String>();
                        starColumns.add(column);
                    }
                    String table = getTableNameFromPredicate(c.predicateValue);
                    if (parent.isAllScopeTableColumns(starColumns)){
                        thingyPrefix = "";
                        thingyString = parent.generateScopeTableThingyString(
                            starColumns, 
                            traverseDown,
                            getRawRDFValue(
                                  getPathPartFromPrefixName(c.value),
                                  getPropDescFromPredicate(c.predicateValue)));
                    }
                    else if (!DbCImpl.b.getProviderName().equals("postgresql")
                            && !DbCImpl.b.getProviderName().equals("SQLServer"))
                    {
                    	thingyPrefix = "";
                        thingyString = " SELECT handle FROM ( "
                               + parent.generateTreeView(
                                       "thingy", 
                                       table, 
                                       "handle", 
                                       starColumns, 
                                       traverseDown, 
                                       DbCImpl.b.getProviderName(),
                                       objectValue,
                                       0)
                               + " )";
                    }else{
                        thingyPrefix = parent.generateTreeView(
                                    "thingy", 
                                    table, 
                                    "handle", 
                                    starColumns, 
                                    traverseDown, 
                                    DbCImpl.b.getProviderName(),
                                    getRawRDFValue(
                                          getPathPartFromPrefixName(c.value),
                                          getPropDescFromPredicate(c.predicateValue)),
                                    0);
                        thingyString = " SELECT handle FROM thingy ";
                    }
                }
                // This is to make the switch below cleaner
                KVPropDesc propDesc = getPropDescFromPredicate(c.predicateValue);
                // Whether we've got X? or ?X the logic is different.
                if (c.constraintPattern.equals("?XX")){
                    if(isReferenceProperty)
                    {
                        if (c.star){
                        	if (multipleCoFilteredRoots)
                        		multipleCoFilteredFilterComponent = thingyString;
                        	else
                                whereStrings.add(
                            	alias + ".handle IN ( "
                                    + thingyString
                                    + " )");
                            s.setStarConstrained();
                        }
                        else {
                            if (objectValue.equals("")){
                                whereStrings.add(
                                    alias + "." + column + " IS NULL ");
                            }
                            else{            
                                whereStrings.add(
                                    alias + "." + column + " IN ( "
                                        + objectValue + " )");
                            }
                        }
                    }  // If this is a string property then our constraint can contain * wildcard characters
                    // which we'll treat like % on the database side
                    else if (propDesc != null 
                            && propDesc.getType() == KVPropTypes.STRING
                            && objectValue.indexOf("*") != -1)
                    {
                        whereStrings.add(alias + "." 
                            + column 
                                + " LIKE " 
                                + objectValue.replace('*', '%')); 
                    }
                    else {
                        // Normal flat-valued property
                        whereStrings.add(
                            alias + "." 
                                + column 
                                + " = " 
                                + objectValue);
                    }
                } 
                else if (c.constraintPattern.equals("XX?")){
                	// Require the constrained alias to have actually joined a row.
                    String guardAgainstNullSuffix = 
                        " AND "
                        + c.constraintAlias.aliasName
                        + ".handle IS NOT NULL";
                    
                    if (isReferenceProperty){
                        if (c.star){
                        	if (multipleCoFilteredRoots)
                        		multipleCoFilteredFilterComponent = thingyString;
                        	else
                        		whereStrings.add( "rooty.handle  IN ( " 
                                    + thingyString
                                    + " )"
                                    + guardAgainstNullSuffix);
                            s.setStarConstrained();
                        }
                        // If the root is constrained by handle or this is a rule predicate
                        // then constrain the root; otherwise constrain the alias itself.
                        else if (rootConstrainedByHandle || isRulePredicate(c.predicateValue))
                        {
                            whereStrings.add(
                                "rooty.handle IN ( " 
                                    + objectValue
                                    + " )"
                                    + guardAgainstNullSuffix);                          
                        }
                        else {
                        	if (!s.definingTable.equalsIgnoreCase("Object_table"))
                        		guardAgainstNullSuffix =
                                    " AND "
                                    + c.constraintAlias.aliasName
                                    + "."
                                    + s.columnForGettingMyValue
                                    + " IS NOT NULL";
                            whereStrings.add(
                            	 c.constraintAlias.aliasName 
                                    + ".handle IN ( " 
                                    + objectValue
                                    + " )"
                                    + guardAgainstNullSuffix);
                        }
                    }
                    else     				
                        whereStrings.add(alias + ".handle = " 
                            + objectValue
                            + guardAgainstNullSuffix);
                }
                else if (c.constraintPattern.equals("?bX"))
                    whereStrings.add(alias + "." + column + " = " + objectValue);
                else throw new KVException(1004, 
                        "Internal error: Illegal constraint pattern: "
                        + c.constraintPattern);             
            } // Iterate over constraints
        } // iterate over symbol table
        return thingyPrefix;
    }
    /** Returns true if there's some constraint with a star
     *  that's an mvrp
     */
    private boolean doConstraintsIncludeMVStar()
        throws KVException
    {
        for (SymbolTableEntry s: symbolTable.values())
        {
            // If it's got no constraints then move on.
            if (s.constraints.size() == 0) continue;
            for (Constraint c: s.constraints){
                // The permission one has already done its shit
                if (constrainedOnPermission(c)) continue;
                
                boolean isReferenceProperty = 
                    isPredicateReferenceProperty(c.predicateValue);
                if (c.star
                         && isReferenceProperty
                         && isPredicateMultiValued(c.predicateValue)) {
                    return true;
                }
            }
        }
        return false;
    }
    /** Returns true if a multi-valued property appears in the
     * FILTER expression.  Throws if a symbol's property is in a
     * multi-valued mixin.
     */
    private boolean doConstraintsIncludeMVFilter()
        throws KVException
    {
        for (SymbolTableEntry s: symbolTable.values())
        {
            KVPropDesc propDesc = s.propDescForGettingMyValue;
            if (propDesc == null)
                propDesc = s.getDefiningPropDescFromPath();
            
            if (s.inFilterExpression
                    && propDesc != null
                    && propDesc.isMultiValued())
                return true;
            // Constraints on properties in a multi-valued mixin
            // are not supported.
            if (propDesc != null && propDesc.isInMVMixin()){
                throw new KVException(1005,
                    "constraints on properties that are in a multi-valued mixin");
            }
        }
    	return false;
    }
    /** This builds up the select list entries for the symbols.
     * @param selectOverhead The list where we put the names of all the columns
     * @param doingQueryToCursor true -- only select the root's handle
     *            false -- select the columns of all the symbols
     */
    private void generateSelectOverhead(
              ArrayList<String> selectOverhead,
              boolean doingQueryToCursor)
        throws KVException
    {
        // If we're generating the query to the cursor then only the root handle is needed
        if (doingQueryToCursor){
            selectOverhead.add(
                rootHit.definingAlias 
                            + ".handle");
        }
        else {
            for (SymbolTableEntry s: symbolTable.values())
            {
                // If we're not deferring to the mv pass or the mv-in-a-mixin
                // pass, etc., then we've got stuff to do
                if (!s.deferToMVPass
                        && !s.deferToMVMixinPass
                        && !s.permissionFilterVariable
                        // Skip symbols that only came from a type predicate.
                        && (s.pathsToMe.size() <= 0
                                || !s.pathsToMe.keySet().contains(getTypePredicateValue()))
                    && s.definingAlias != null)
                {                
                    if (s.starConstrained){
                        if (!multipleCoFilteredRoots)
                            selectOverhead.add(
                                s.definingAlias 
                                     + ".handle "
                                     + makeNameLegal(s.variableName, "_h"));
                    }
                    else if (isColumnReferenceProperty(s.columnForGettingMyValue)
                                && aliasTableRegistry.get(s.definingAlias).equalsIgnoreCase("Object_table"))
                    {
                    	// The value is stashed in the handle column.
                    	selectOverhead.add(
                            s.definingAlias 
                                 + ".handle "
                                 + makeNameLegal(s.variableName, "_h"));
                    }
                    else if (isColumnReferenceProperty(s.columnForGettingMyValue)
                    		&& ! aliasTableRegistry.get(s.definingAlias).equalsIgnoreCase("Object_table"))
                    {
                        // The value is stashed in the reference column.
                    	selectOverhead.add(
                            s.definingAlias 
                                + "." +
                                s.columnForGettingMyValue
                                 + " "
                                 + makeNameLegal(s.variableName, "_h"));
                    }
                    else if (s.definingTable != null
                    		&& ! s.definingTable.equalsIgnoreCase("Object_table")
                    		&& ! s.definingTable.equalsIgnoreCase("AuditEvent_table"))
                    	// Defined in some other table, so we're getting the handle
                    	selectOverhead.add(
                            s.definingAlias 
                                 + ".handle "
                                 + makeNameLegal(s.variableName, "_h"));
               		// If this is a predicate or variable symbol then get the handle, not the object
                    else if (s.zeroPathPredicate != null)
                    {
                        selectOverhead.add(
                            s.definingAlias 
                                 + ".handle "
                                 + makeNameLegal(s.variableName, "_h"));
                    }
                    else if (s.getPathToMeSymbol() != null
                    		&& s.getPathToMeSymbol().definingTable != null
                    		&& s.getPathToMeSymbol().definingTable.equalsIgnoreCase("AuditEvent_table"))
                    {
                        selectOverhead.add(
                            s.definingAlias 
                                 + ".handle "
                                 + makeNameLegal(s.variableName, "_h"));
                    }
                    // Normal case
                    else
                        selectOverhead.add(
                            s.definingAlias 
                                + "." +
                                s.columnForGettingMyValue
                                 + " "
                                 + makeNameLegal(s.variableName, "_h"));
                    logDebug("SelectOverhead pass:  symbol " + s.variableName + " has definingAlias "
                            + s.definingAlias);
                    // If we're just getting from the query to a cursor then that's
                    // all folks.
                    if (doingQueryToCursor) return;
                    
                    // If class info was asked for then also select class, ACL, owner
                    // and single-valued mixin columns.
                    if (getClassesInMainPass){
                        if (s.definingTable.equalsIgnoreCase("Object_table")){
                            selectOverhead.add(
                                    s.definingAlias 
                                      + ".handle_class "
                                      + makeNameLegal(s.variableName, "_c"));
                            selectOverhead.add(
                                    s.definingAlias  + ".effective_ACL "
                                    + makeNameLegal(s.variableName, "_a"));
                            selectOverhead.add(
                                    s.definingAlias  + ".effective_owner "
                                    + makeNameLegal(s.variableName, "_o"));
                            
                            for (String mixinName: prefixMap.keySet()){
                                if (mixins.containsKey(mixinName)    
                                        && !mixins.get(mixinName).isMultiValued())
                                {
                                    logDebug("    SelectOverhead:  mixinName " 
                                            + mixinName 
                                            + " yields column "
                                            + mixins.get(mixinName).getColumn());
                                    selectOverhead.add(
                                            s.definingAlias
                                             + "." 
                                             + mixins.get(mixinName).getColumn()
                                             + " "
                                             + makeNameLegal(s.definingAlias, mixins.get(mixinName).getColumn()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /** Stash the handles returned by the given query in
     * the given temporary table.
     */
    private void getQueryToCursorResults(String sqlQuery, String tempTableName)
        throws KVException, SQLException
    {
        Statement s = null;
        try {
            s = parent.getStatement();
            StringBuilder update = 
               new StringBuilder("INSERT INTO " + tempTableName + " ( handle ) ");
            update.append(sqlQuery);
            logDebug("Here's the query to cursor: "
                    + update.toString());
            s.executeUpdate(update.toString());
        }
        finally {
            parent.closeStatement(s);
        }
    }
    /** Calls the db to figure out which permissions the
     *  user has on which resources.
     * @return The xml document.
     * @throws KVException
     * @throws SQLException
     */
    private Document getEffectivePermissionQueryXML()
        throws KVException, SQLException
         {
        Element foundElement = new Element("found");
        Document d = new Document(foundElement);
        stuffPrefixesIntoResults(foundElement);
      
        Statement statement = null;
        ResultSet rs = null;
        // Maps a target handle to its permission names and their "true"/"false" values.
        HashMap<String, HashMap<String, String>> resultsData = new HashMap<String, HashMap<String,String>>();
        try {
            statement = parent.getStatement();

            for(String selectString : selectListVariables){
                SymbolTableEntry s =
                    symbolTable.get(selectString);
                if (s == null)
                    throw new KVException(1025,
                        "(2) This select variable didn't get defined: " + selectString);

                for (Constraint c: s.constraints){
                    String predicate = c.predicateValue;
                    String predicateMinusBase = getPathPartFromPrefixName(predicate);
                    String permissionName = predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);
                    if (!c.value.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.handle/"))
                        throw new KVException(1005,
                            "unsupported SPARQL:  Use of EffectivePermission predicates on anything but handles");

                    String targetHandlePredicateMinusBase = getPathPartFromPrefixName(c.value);
                    String targetHandle = targetHandlePredicateMinusBase.substring(targetHandlePredicateMinusBase.indexOf("/") + 1);
                    String userHandle = caller.getPrincipalHandle();
                    
                    // Without a principal handle the permission is granted
                    if (userHandle == null){
                        HashMap<String, String> resultData = resultsData.get(targetHandle);
                        if (resultData == null){
                        	resultData = new HashMap<String, String>();
                        	resultsData.put(targetHandle, resultData);
                        }
                        resultData.put(permissionName, "true");
                        continue;
                    }
                    // Count the ACL entries that give the caller's memberships this
                    // permission on the target, or the caller owns the target.
                    StringBuilder query =
                        new StringBuilder("SELECT COUNT(*) FROM aclID_table88 a, Object_table"
                            + " o WHERE a.acl_id = o.effective_acl AND o.handle = "); 
                    query.append(targetHandle);
                    query.append(   " AND ( ( principal_id IN( ");
                    boolean didOne = false;
                    for (String nextMemberHandle : caller.getMembership()){
                        if (didOne)
                            query.append(", ");
                        query.append(nextMemberHandle); didOne = true;
                    }
                    query.append(" ) AND a.");
                    query.append(permissionName); query.append(" = 1 )");
                    query.append(" OR ( o.effective_owner = ");
                    query.append(userHandle);
                    query.append(" ) ) ");
                    logInfo(query.toString());
                    rs = statement.executeQuery(query.toString());
                    while(rs.next()){
                        String permissionValue =
                            (rs.getInt(1) == 0 ? "false" : "true");
                        HashMap<String, String> resultData = resultsData.get(targetHandle);
                        if (resultData == null){
                            resultData = new HashMap<String, String>();
                            resultsData.put(targetHandle, resultData);
                        }
                        resultData.put(permissionName, permissionValue);
                    }
                    rs.close(); rs = null;
                }
            }
            // get the mapping to handle_class for the results
            HashMap<String,String> handleToClassName = new HashMap<String,String>();
            if (resultsData.size() > 0){
                StringBuilder classQuery = new StringBuilder("SELECT handle, handle_class FROM Object_table WHERE handle IN( ");
                boolean didOne = false;
                for (String nextHandle: resultsData.keySet()){
                    if (didOne){
                        classQuery.append(", ");
                    }
                    classQuery.append(nextHandle);
                    didOne = true;
                }
                classQuery.append(")");
                logger.debug("getEffectivePermissionQueryXML: running this query to map handles to class: " + classQuery.toString());
                rs = statement.executeQuery(classQuery.toString());
                while (rs.next()){
                    String handle = rs.getString("handle");
                    String handle_class = rs.getString("handle_class");
                    handleToClassName.put(handle, handleClassIDToName.get(handle_class));
                }
                rs.close(); rs = null;
            }
            // Generate the XML.
            Element objectsElement = new Element("objects");
            foundElement.addContent(objectsElement);
            
            for (String nextHandle: resultsData.keySet()){
                HashMap<String, String> resultData = resultsData.get(nextHandle);
                if (resultData != null && handleToClassName.get(nextHandle) != null){
                    Element objectElement = new Element("object").setAttribute("handle", nextHandle);
                    objectElement.setAttribute("class", handleToClassName.get(nextHandle));
                    objectsElement.addContent(objectElement);
                    Element effectivePermissionElement = new Element("EffectivePermission");
                    objectElement.addContent(effectivePermissionElement);
                    for (String permissionName : resultData.keySet()){
                        Element permissionElement = new Element(permissionName);
                        effectivePermissionElement.addContent(permissionElement);
                        permissionElement.setText(resultData.get(permissionName));
                    }
                }
            }
        }
        catch (SQLException sqle){
            sqle.printStackTrace();
            throw new KVException(
                1003, sqle);
        }
        finally
        {
            try { if (rs != null) rs.close(); } catch (SQLException e){}
            parent.closeStatement(statement);
        }
 
        logInfo("The permission results: " );
        logInfo(JDOMUtil.jdomToString(d, true));
        
        return d;
    }
    private Document getRecipientsUnderFolderXML()
        throws KVException, SQLException
    {
        Element foundElement = new Element("found");
        Document d = new Document(foundElement);
        SymbolTableEntry s =
            symbolTable.get(countVariable);
        if (symbolTable.size() != 1)
            throw new KVException(1005,
                "unsupported SPARQL: a query that uses UserRecipientsUnderFolder uses more than one symbol");
        String constraintValue = s.constraints.get(0).value;
        String folderHandle = constraintValue.substring("http://localhost:8080/schema/com.cymelia.xcm.elf.handle/".length(), constraintValue.length());
        String recursive = (DbCImpl.b.getProviderName().equals("SQLServer") ? "" : " RECURSIVE ");
        String scopeTableKey = propSets.get("com.cymelia.xcm.falcon.Containable").get("parent").getScopeTableKey();
        HashSet<String> aclElementNames = new HashSet<String>();
        aclElementNames.add("readProperties");
        HashSet<String> aclIds =
            parent.getMembershipACLIds(caller, aclElementNames);

        StringBuffer query = new StringBuffer("WITH ");
        query.append(recursive);
        query.append(" thingy (handle, Principals_memberOf, routingTemplates, level) AS ( ");
        query.append("       SELECT distinct m.handle, m.Principals_memberOf, r.TemplateRecip_routingTemplates, 1 FROM memberOf_table m, routingTemplates_table r ");
        query.append("          WHERE m.handle = r.handle AND r.TemplateRecip_routingTemplates in (SELECT o.QueueEntry_routingTemplate routingTemplate " + 
                     "FROM Object_table o  INNER JOIN Object_table routedObject ON( routedObject.handle = o.QueueEntry_routedObject )  " + 
                     "                     INNER JOIN Object_table parent ON( routedObject.Containable_parent = parent.handle )  " + 
                     "                     INNER JOIN Object_table routingTemplate ON( o.QueueEntry_routingTemplate = routingTemplate.handle )  " + 
                     " WHERE o.handle IN( SELECT handle FROM scope_table WHERE scope = " + folderHandle + " AND propertyKey IN( " + scopeTableKey + " ) ) AND o.Trash_ != 1 " + 
                     "   AND parent.BaseClassType_classType != 'com.cymelia.xcm.pnp.Archive' AND routingTemplate.BaseClassType_classType = 'com.cymelia.xcm.pnp.AcknowledgePolicy' " + 
                     "   AND( (o.effective_owner = " + caller.getPrincipalHandle() + ") OR ( o.effective_acl IN( ");
        boolean didOne = false;
        for (String nextAclID : aclIds){
            if (didOne) query.append(",");
            query.append(nextAclID);
            didOne = true;
        }
        query.append(" ) ) )");
        query.append("        ) ");
        query.append("           UNION ALL ");
        query.append("           SELECT o.handle, o.Principals_memberOf, thingy.routingTemplates, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf ");
        query.append("        ) ");
        query.append("        select sum(countie) theCount from ( ");
        query.append("        select routingTemplates, count( distinct o.handle) countie ");
        query.append("        FROM Object_table o, thingy t ");
        query.append("        WHERE t.handle = o.handle AND o.handle_class = 4 ");
        query.append("        group by routingTemplates ");
        query.append("        ) as a ");
        logger.debug("getRecipientsUnderFolder: running this query: " + query.toString());
        int leafUserCount = 0;
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = parent.getStatement();
            rs = statement.executeQuery(query.toString());
            if (rs.next()) 
                leafUserCount = rs.getInt("theCount");
        }catch (SQLException sqle){
            sqle.printStackTrace();
            throw new KVException(1003, sqle);
        }
        finally {
           try {if (rs != null) rs.close(); } catch (SQLException sqle){}
           parent.closeStatement(statement);
        }
       // Now pack the results into the XML document
        Element countElement = new Element("count");
        countElement.setText(Integer.toString(leafUserCount));
        foundElement.addContent(countElement);
        logInfo("The results: " );
        logInfo(JDOMUtil.jdomToString(d, true));
        return d;
    }
    private void getSparqlResults(String sqlQuery) throws KVException, SQLException, Exception
    {
        Statement statement = null;
        ResultSet rs = null;

        long t1 = System.currentTimeMillis();

        try
        {
            statement = parent.getStatement();

            try
            {
                //
                // Retrieve the main result set.
                //

                rs = statement.executeQuery(sqlQuery);

                mainResultObjects = new ArrayList<ResultObject>();
                ancillaryResultObjects = new HashMap<String, ResultObject>();
                HashMap<String, ResultObject> mainObjectsMade = new HashMap<String, ResultObject>();

                // A non-grouped count reads only the first row; an empty result set is an error
                // (1017), and a null count becomes "0".
                if (doingGroupBy == false && countVariable != null)
                {
                    logDebug("Doing count...");
                    if (rs.next() == false)
                        throw new KVException(1017, countVariable + " / " + countAlias);
                    finalCountValue = rs.getString(countAlias);
                    if (finalCountValue == null)
                        finalCountValue = "0";
                    // a count needs none of the later passes
                    return;
                }

                else if (doingGroupBy)
                {
                    groupResultObjects = new ArrayList<GroupResultObject>();
                    while (rs.next())
                    {
                        SymbolTableEntry s = rootHit;
                        //get rootHitProps
                        GroupResultObject result = new GroupResultObject();
                        HashMap<String, String> resultPredicate = new HashMap<String, String>();

                        for (String predicate : s.pathsFromMe.keySet())
                        {
                            for (SymbolTableEntry sRootsProps : s.pathsFromMe.get(predicate))
                            {
                                if (selectListVariables.contains(sRootsProps.variableName))
                                {
                                    // Only the class-id column is treated as a class: it is looked
                                    // up and stored by class name, while every other selected
                                    // property is stored by its qualified name or, lacking a prop
                                    // desc, by the path part of the predicate.
                                    if (!sRootsProps.columnForGettingMyValue.equalsIgnoreCase("handle_class"))
                                    {
                                        String qualifiedName = null;

                                        if (sRootsProps.propDescForGettingMyValue != null)
                                            qualifiedName = sRootsProps.propDescForGettingMyValue.getQualifiedName();
                                        else
                                            qualifiedName = getPathPartFromPrefixName(predicate);
                                        String fetchString = sRootsProps.makeFetchAliasName();

                                            // Allow the count field to have an alias of any type
                                        if (countVariable != null && sRootsProps.variableName.equals(countVariable))
                                        {
                                            // The count column is fetched by its alias instead of
                                            // the alias derived from the variable, so an aggregate
                                            // alias of any form can be read here.
                                            fetchString = countAlias;
                                        }

                                        resultPredicate.put(qualifiedName, rs.getString(fetchString));
                                    }
                                    else if (sRootsProps.columnForGettingMyValue.equalsIgnoreCase("handle_class"))
                                    {
                                        result.setHandleClass(parent.getClassByID(rs.getString((
                                            sRootsProps.makeFetchAliasName()))).getName());
                                    }
                                }

                                // Nested paths are walked even when this property is not selected,
                                // so deeper selected values land in the same predicate map.
                                if (sRootsProps.pathsFromMe.size() > 0)
                                {
                                    groupByDeepFetch(sRootsProps, rs, resultPredicate);
                                }
                            }

                            // These three setters run once per predicate inside the loop, so a row
                            // with no paths from the root leaves the result without aggregate or
                            // predicate map before it is added.
                            result.setAggregate(aggregateFunction);
                            result.setAggregateValue(rs.getString(countAlias));
                            result.setPredicate(resultPredicate);
                        }

                        groupResultObjects.add(result);
                    }
                }

                else if (doingAudit)
                {
                    auditResultObjects = new ArrayList<AuditResultObject>();

                    String eventIDColumnName = null;
                    // A non-object audit uses the root variable's handle column for the event id;
                    // otherwise the symbol that carries the eventID predicate supplies it, and the
                    // break only leaves the inner loop, so a later symbol with that predicate
                    // wins.
                    if (doingNonObjectAudit)
                    {
                        eventIDColumnName = makeNameLegal(rootHit.variableName, "_h");
                    }
                    else
                    {
                        for (String v : symbolTable.keySet())
                        {
                            SymbolTableEntry s = symbolTable.get(v);
                            for (String predicate : s.pathsFromMe.keySet())
                            {
                                if (predicate.equals("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/eventID"))
                                {
                                    eventIDColumnName = makeNameLegal(s.variableName, "_h");
                                    break;
                                }
                            }
                        }
                    }

                    logDebug("getSparqlResults/audit path: eventIDColumnName is " + eventIDColumnName);

                    // Audit rows are grouped by event id, so a query without an eventID predicate
                    // cannot be unpacked.
                    if (eventIDColumnName == null)
                        throw new KVException(1084, "This sparql query fetchs audit trail information and therefore requires a predicate that fetches eventID");

                    while (rs.next())
                    {
                        String eventID = rs.getString(eventIDColumnName);
                        AuditResultObject mainObject = new AuditResultObject(eventID);

                        for (String selectListVariableName : selectListVariables)
                        {
                            SymbolTableEntry s = symbolTable.get(selectListVariableName);
                            String predicate = s.getPathToMePredicate();

                            // The event id is already held on the result object and is not
                            // repeated as a value.
                            if (predicate.equals("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/eventID"))
                                continue;

                            KVPropDesc propDesc = getPropDescFromPredicate(predicate);

                            String value = null;
                            int type = -1;

                            if (propDesc == null)
                            {
                                // Audit predicates without a prop desc get fixed type codes:
                                // triggerTime is read as a timestamp and formatted as an ISO date
                                // (empty when null), eventDocument is read as a string, and
                                // anything else as a plain string.
                                if (predicate != null && predicate.equals("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/triggerTime"))
                                {
                                    Timestamp stamp = rs.getTimestamp(s.makeFetchAliasName());
                                    if (stamp == null)
                                        value = "";
                                    else
                                        value = KVPropDesc.getIsoDate(new Date(stamp.getTime()), 5);
                                    type = 5;
                                }
                                else if (predicate != null && predicate.equals("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/eventDocument"))
                                {
                                    value = rs.getString(s.makeFetchAliasName());
                                    type = 21;
                                }
                                else
                                {
                                    value = rs.getString(s.makeFetchAliasName());
                                    type = 10;
                                }
                            }
                            else
                            {
                                value = parent.prepReturnValue(rs, s.makeFetchAliasName(), propDesc, caller);
                                if (propDesc.getType() == KVPropTypes.XML)
                                    type = 21;
                                else
                                    type = 10;
                            }

                            String handleString = null;
                            // A handle is fetched only for object audits whose symbol is reached
                            // from the AuditEvent table; otherwise it stays null.
                            if ( !doingNonObjectAudit &&
                                s.getPathToMeSymbol() != null &&
                                s.getPathToMeSymbol().definingTable != null &&
                                s.getPathToMeSymbol().definingTable.equalsIgnoreCase("AuditEvent_table") )
                            {
                                // the handle is only fetched when the symbol is reached from the AuditEvent table
                                handleString = rs.getString(fetchLegalName(s.variableName, "_h"));
                            }

                            mainObject.addAuditValue(predicate, value, type, handleString);
                            // A new result object is made for every row, so each row adds one
                            // entry; the check only stops the same row's object being added once
                            // per select variable.
                            if (auditResultObjects.contains(mainObject) == false)
                                auditResultObjects.add(mainObject);
                        }
                    }
                }

                else
                {
                    while (rs.next())
                    {
                        SymbolTableEntry s = rootHit;
                        // The root hit must be read in the main pass, since every row is keyed by
                        // its handle; deferred roots are rejected.
                        if (s.deferToMVPass || s.deferToMVMixinPass)
                        {
                            throw new KVException(1004, "I'm confused with " + s.variableName + ", because if it's deferred to a later pass, which is it the root hit?");
                        }
                        String handleString = rs.getString(fetchLegalName(s.variableName, "_h"));

                        // Rows sharing a root handle are merged into one result object, so a root
                        // with several joined values yields one object with several values.
                        ResultObject mainObject = mainObjectsMade.get(handleString);

                        if (mainObject == null)
                        {
                            mainObject = new ResultObject(handleString);
                        }

                        // A root with no paths from it holds the selected value itself, stored
                        // under its zero-path predicate.
                        if (s.pathsFromMe.size() == 0 && selectListVariables.contains(s.variableName))
                        {
                            mainObject.addPropertyValue(
                                s.zeroPathPredicate,
                                parent.prepReturnValue(
                                    rs,
                                    s.makeFetchAliasName(),
                                    s.propDescForGettingMyValue,
                                    caller),
                                s.propDescForGettingMyValue);
                        }

                        // Class, effective ACL and owner come from the main row only when the root
                        // is an object-table entry and classes were requested in this pass; other
                        // roots get them in the class and mixin pass.
                        if (getClassesInMainPass && s.definingTable.equalsIgnoreCase("Object_table"))
                        {
                            mainObject.setHandleClass(rs.getString(fetchLegalName(s.variableName, "_c")));
                            mainObject.setEffectiveACL(rs.getString(fetchLegalName(s.variableName, "_a")));
                            mainObject.setOwner(rs.getString(fetchLegalName(s.variableName, "_o")));
                            for (String mixinName : prefixMap.keySet())
                            {
                                // Only single-valued mixins known to the mixin map are read from
                                // the row; multi-valued ones are not checked here.
                                if (mixins.containsKey(mixinName) == false)
                                    continue;
                                if (mixins.get(mixinName).isMultiValued())
                                    continue;
                                String mixinColumnName = fetchLegalName(s.aliasForGettingMyValue, mixins.get(mixinName).getColumn());
                                boolean mixinEnabled = getThisBooleanColumnValue(rs, mixinColumnName);
                                if (mixinEnabled)
                                    mainObject.addEnabledMixin(mixinName);
                            }
                        }

                        for (String predicate : s.pathsFromMe.keySet())
                        {
                            for (SymbolTableEntry sRootsProps : s.pathsFromMe.get(predicate))
                            {
                                // Deferred variables are not in this row's columns; the
                                // multi-valued passes fill them later.
                                if (sRootsProps.deferToMVPass || sRootsProps.deferToMVMixinPass)
                                {
                                    continue;
                                }

                                if (selectListVariables.contains(sRootsProps.variableName))
                                {
                                    // Each rule reference is fetched from a column named after the
                                    // reference property's own column, not from the variable's
                                    // alias.
                                    if (isRulePredicate(predicate) && s.usingReferenceRulePredicateNoStar)
                                    {
                                        // a rule predicate stands for several reference properties;
                                        // add a reference under each of their own predicates

                                        HashSet<KVPropDesc> propDescs = getPropDescsFromRulePredicate(predicate);
                                        for (KVPropDesc propDesc : propDescs)
                                        {
                                            String fakePredicate = "http://localhost:8080/schema/" + propDesc.getDefinedIn() + "/" + propDesc.getName();
                                            mainObject.addReference(
                                                fakePredicate,
                                                rs.getString(fetchLegalName(propDesc.getColumn(), "_rr")),
                                                propDesc);
                                        }
                                    }
                                    else if (isPredicateReferenceProperty(predicate))
                                    {
                                        mainObject.addReference(
                                            predicate,
                                            rs.getString(sRootsProps.makeFetchAliasName()),
                                            sRootsProps.propDescForGettingMyValue);
                                    }
                                    else
                                    {
                                        mainObject.addPropertyValue(
                                            predicate,
                                            parent.prepReturnValue(
                                                rs, 
                                                sRootsProps.makeFetchAliasName(),
                                                sRootsProps.propDescForGettingMyValue,
                                                caller),
                                            sRootsProps.propDescForGettingMyValue);
                                    }
                                }

                                // An intermediate node (it has its own alias and further paths,
                                // and is not a type predicate) becomes a reference on the main
                                // object and an ancillary object, filled from the same row.
                                if (sRootsProps.definingAlias != null &&
                                    sRootsProps.pathsFromMe.size() > 0 &&
                                    isPredicateTypePredicate(predicate) == false)
                                {
                                    String handle = rs.getString(fetchLegalName(sRootsProps.variableName, "_h"));
                                    mainObject.addReference(predicate, handle, sRootsProps.propDescForGettingMyValue);
                                    String handle_class = null;
                                    String effective_ACL = null;
                                    String effective_owner = null;
                                    if (getClassesInMainPass && sRootsProps.definingTable.equalsIgnoreCase("Object_table"))
                                    {
                                        handle_class = rs.getString(fetchLegalName(sRootsProps.variableName, "_c"));
                                        effective_ACL = rs.getString(fetchLegalName(sRootsProps.variableName, "_a"));
                                        effective_owner = rs.getString(fetchLegalName(sRootsProps.variableName, "_o"));
                                    }
                                    deepFetchResults(handle, handle_class, effective_ACL, effective_owner, sRootsProps, rs, ancillaryResultObjects);
                                }
                            }
                        }

                        // An object is listed only the first time its handle is seen, which keeps
                        // the results in first-seen order without duplicates.
                        if (mainObjectsMade.containsKey(handleString) == false)
                        {
                            mainResultObjects.add(mainObject);
                            mainObjectsMade.put(handleString, mainObject);
                        }

                        // check limit on all but count
                        if (mainResultObjects.size() > b.getSearchResultLimit())
                            throw new KVException(1054, "More than " + b.getSearchResultLimit() +
                            " results returned for main results on query '" + queryName + "'");
                    }
                }
            }
            finally
            {
                // A failure to close the result set is ignored so it does not hide an exception
                // from the unpacking above.
                try
                {
                    if(rs != null)
                    rs.close();
                }
                catch (SQLException sqle) {}
            }

            // These passes need the statement but not the closed result set, and must run in this
            // order: classes and mixins first, since the read checks below look up each object's
            // class.
            classAndMixinPass(mainResultObjects, ancillaryResultObjects, statement);
            tossUnreadableResults(mainResultObjects, ancillaryResultObjects, statement);

            // Property filtering runs before the multi-valued passes, so values added by those
            // passes are not filtered here.
            for (ResultObject r : mainResultObjects)
            {
                tossPropertiesFromResult(r, statement);
            }

            for (ResultObject r : ancillaryResultObjects.values())
            {
                tossPropertiesFromResult(r, statement);
            }

            tossUnreadableReferenceProperties(mainResultObjects, ancillaryResultObjects, statement);

            // Now that we have our result set unpacked, do the post-pass
            // for multi-valued properties

            if (deferTheseMVSelectVariables.size() > 0)
            {
                multiValuedPropertyPasses(mainResultObjects, ancillaryResultObjects, rootHit, statement);
            }

            // Ancillaries still lacking a class after all passes, including any added by the
            // multi-valued passes, get one more class and mixin pass with an empty main list.
            HashMap<String, ResultObject> ancillariesWithoutClass = new HashMap<String, ResultObject>();
            for (ResultObject r : ancillaryResultObjects.values())
            {
                if (r.handle_class == null)
                {
                    ancillariesWithoutClass.put(r.handleIndex, r);
                }
            }

            if (ancillariesWithoutClass.size() > 0)
            {
                logDebug("Fetching " + ancillariesWithoutClass.size() + " class/mixin definitions for those ancillaries without class");
                classAndMixinPass(new ArrayList<ResultObject>(), ancillariesWithoutClass, statement);
            }
        }
        finally
        {
            // The statement is closed even when unpacking or a later pass throws.
            parent.closeStatement(statement);
        }



        logDebug("\nMain results: (" + (System.currentTimeMillis() - t1) + " ms)");
        for (ResultObject r : mainResultObjects)
        {
            logDebug("    " + r.handleIndex + ", class " + r.handle_class);
            for (String predicate : r.propertyValues.keySet())
            {
                for (String nextValue : r.propertyValues.get(predicate))
                {
                    logDebug("        prop " + predicate + " - " + nextValue);
                }
            }

            for (String predicate : r.references.keySet())
            {
                for (String nextValue : r.references.get(predicate))
                {
                    logDebug("        ref  " + predicate + " - " + nextValue);
                }
            }

            for (String enabledMixin : r.enabledMixins)
                logDebug("        enabled mixin: " + enabledMixin);
        }

        logDebug("Ancillary results: ");
        for (ResultObject r : ancillaryResultObjects.values())
        {
            logDebug("    " + r.handleIndex + ", class " + r.handle_class);
            for (String predicate : r.propertyValues.keySet())
            {
                for (String nextValue : r.propertyValues.get(predicate))
                {
                    logDebug("        prop " + predicate + " - " + nextValue);
                }
            }

            for (String predicate : r.references.keySet())
            {
                for (String nextValue : r.references.get(predicate))
                {
                    logDebug("        ref  " + predicate + " - " + nextValue);
                }
            }

            for (String enabledMixin : r.enabledMixins)
                logDebug("        enabled mixin: " + enabledMixin);
        }

        if (doingAudit && auditResultObjects != null)
        {
            for (AuditResultObject aro : auditResultObjects)
            {
                logDebug("    audit row eventId = " + aro.eventId);
                for (String predicate : aro.auditValues.keySet())
                {
                    logDebug("        predicate " + predicate);
                    logDebug("            value " + aro.auditValues.get(predicate) );
                    logDebug("            type " + aro.auditPropTypes.get(predicate) );
                    logDebug("            handle " + aro.auditHandles.get(predicate) );
                    logDebug("");
                }
            }
        }
    }
    /**
     * Filtering applies only to a caller with a principal handle that is not a service account;
     * everyone else sees every value.
     */
    private void tossPropertiesFromResult(ResultObject r, Statement s) throws KVException, SQLException
    {
        if
        (
            this.caller != null &&
            this.caller.getPrincipalHandle() != null &&
            parent.isServiceAccount(s, caller) == false
        )
        {
            // Predicates are gathered first and removed afterwards so the maps are not changed
            // while they are iterated.
            ArrayList<String> removeThesePropertyValues = new ArrayList<String>();
            for (String predicate : r.propertyValues.keySet())
            {
                if (shouldITossThis(r, predicate))
                    removeThesePropertyValues.add(predicate);
            }

            ArrayList<String> removeTheseReferences = new ArrayList<String>();
            for (String predicate : r.references.keySet())
            {
                if (shouldITossThis(r, predicate))
                    removeTheseReferences.add(predicate);
            }

            for (String propertyPredicate : removeThesePropertyValues)
                r.removeProperty(propertyPredicate);
            for (String referencePredicate : removeTheseReferences)
                r.removeReference(referencePredicate);
        }
    }
    /**
     * Returns true when the caller may not read this predicate on this object. Predicates without
     * a prop desc are always kept.
     */
    private boolean shouldITossThis(ResultObject r, String predicate) throws KVException, SQLException
    {
        if  (
            this.caller == null ||
            this.caller.getPrincipalHandle() == null ||
            parent.isServiceAccount(caller)
        )
            return false;

        KVPropDesc propDesc = r.propDescs.get(predicate);
        if (propDesc == null)
            return false;

        // The handle class is first mapped to a class name and then to the class, so the class
        // must already be known for every object that is checked.
        KVClass definedInClass = this.classes.get(handleClassIDToName.get(r.handle_class));
        if (definedInClass.isSubjectToACL() == false)
            return false;

        // The owner can always read; an owner-only property is hidden from anyone else. With no
        // known owner, only read restrictions apply.
        if  (r.effective_owner != null)
        {
            if (this.caller.getPrincipalHandle().equals(r.effective_owner))
                return false;
            if (propDesc.isOwnerOnlyRead(definedInClass.getName(), null))
                return true;
        }

        List<String> readRestrictions = propDesc.getReadRestrictionPermissions(handleClassIDToName.get(r.handle_class));
        // Every read restriction must be met: the object's effective ACL must be among the ACLs
        // granting the caller that single permission, and one miss hides the value.
        for (String readRestriction : readRestrictions)
        {
            HashSet<String> perm = new HashSet<String>();
            perm.add(readRestriction);
            HashSet<String> aclIds = parent.getMembershipACLIds(caller, perm);
            if (aclIds.contains(r.effective_ACL) == false)
                return true;
        }

        return false;
    }
	/**
	 * Checks the reference values of the main and ancillary results against the caller's read
	 * rights. Objects the caller may not read have their handle blanked.
	 */
	private void tossUnreadableReferenceProperties(ArrayList<ResultObject> mainResultObjects,
			HashMap<String, ResultObject> ancillaryResultObjects, Statement statement) 
	throws SQLException, KVException {
		// With no caller, no principal handle, or a service account, no filtering is done and
		// every reference is kept.
		if (caller == null || caller.getPrincipalHandle() == null ||
				parent.isServiceAccount(statement, caller)) {
			return;
		}
		HashSet<String> handlesNeeded = new HashSet<String>();

		for (ResultObject r:mainResultObjects) {
			for (String predicate:r.references.keySet()) {
				for (String value:r.references.get(predicate)) {
					if (value != null) {
						handlesNeeded.add(value);
					}
				}
			}
		}

		for (ResultObject r:ancillaryResultObjects.values()) {
			for (String predicate:r.references.keySet()) {
				for (String value:r.references.get(predicate)) {
					if (value != null) {
						handlesNeeded.add(value);
					}
				}
			}
		}

		// An empty set would produce an empty IN list, so the method returns before building the
		// query.
		if (handlesNeeded.size() == 0) {
			return;
		}

		// Handles are appended without quotes, so each must be a numeric handle string.
		StringBuilder query = new StringBuilder("SELECT handle, handle_class, effective_ACL, effective_owner FROM Object_table WHERE handle IN( ");
		boolean didOne = false;
		for (String handleIndex:handlesNeeded) {
			if (didOne) {
				query.append(", ");
			}
			query.append(handleIndex);
			didOne = true;
		}
		query.append(" )");

		ResultSet rs = null;

		HashMap<String, String> handlesClass = new HashMap<String, String>();
		HashMap<String, String> handlesOwner = new HashMap<String, String>();
		HashMap<String, String> effectiveACLs = new HashMap<String, String>();

		try {
			logDebug("tossUnreadableReferenceProperties: doing this query: " + query.toString());
			rs = statement.executeQuery(query.toString());

			while (rs.next()) {	
				String handle = rs.getString("handle");
				handlesClass.put(handle, rs.getString("handle_class"));
				effectiveACLs.put(handle, rs.getString("effective_ACL"));
				handlesOwner.put(handle, rs.getString("effective_owner"));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		for (ResultObject r:mainResultObjects) {
			for (String predicate:r.references.keySet()) {
				ArrayList<String> replacementValues = new ArrayList<String>();
				for (String value:r.references.get(predicate)) {
					if (value == null) continue;
					String effective_ACL = effectiveACLs.get(value);
					String effective_owner = handlesOwner.get(value);

					// Every referenced handle must have come back from the query above, and its
					// class ID must map to a known class. Otherwise this lookup chain fails.
					if (!classes.get(handleClassIDToName.get(handlesClass.get(value))).isSubjectToACL()) {
						replacementValues.add(value);
						continue;
					}

					HashSet<String> readPermissionsNeeded = new HashSet<String>();
					readPermissionsNeeded.add(classes.get(handleClassIDToName.get(handlesClass.get(value))).getReadRestriction());
					// The ACL IDs are fetched again for every single value, even when many values
					// share one read restriction.
					HashSet<String> permissionsIHave = parent.getMembershipACLIds(caller, readPermissionsNeeded);

					// The reference is kept if the caller holds the target's effective ACL for the
					// class's read restriction, or if the caller is its effective owner.
					if (permissionsIHave.contains(effective_ACL) ||
							(effective_owner != null && effective_owner.equals(caller.getPrincipalHandle()))) {
						replacementValues.add(value);
					} else {
						// Unreadable references become an empty string rather than being dropped,
						// so each list keeps one entry per non-null value. Null values are dropped
						// here.
						replacementValues.add("");
					}
				}
				r.references.put(predicate, replacementValues);
			}
		}

		for (ResultObject r:ancillaryResultObjects.values()) {
			for (String predicate:r.references.keySet()) {
				ArrayList<String> replacementValues = new ArrayList<String>();
				for (String value:r.references.get(predicate)) {
					if (value == null) continue;
					String effective_ACL = effectiveACLs.get(value);
					String effective_owner = handlesOwner.get(value);

					if (!classes.get(handleClassIDToName.get(handlesClass.get(value))).isSubjectToACL()) {
						replacementValues.add(value);
						continue;
					}

					HashSet<String> readPermissionsNeeded = new HashSet<String>();
					readPermissionsNeeded.add(classes.get(handleClassIDToName.get(handlesClass.get(value))).getReadRestriction());
					HashSet<String> permissionsIHave = parent.getMembershipACLIds(caller, readPermissionsNeeded);

					if (permissionsIHave.contains(effective_ACL) ||
							(effective_owner != null && effective_owner.equals(caller.getPrincipalHandle()))) {
						replacementValues.add(value);
					} else {
						replacementValues.add("");
					}
				}
				r.references.put(predicate, replacementValues);
			}
		}
	}
	/**
	 * Drops result objects whose class is subject to ACL when the caller neither owns them nor
	 * holds their effective ACL for the class's read restriction. Objects of classes not subject
	 * to ACL always pass.
	 */
	private void tossUnreadableResults(ArrayList<ResultObject> mainResultObjects,
			HashMap<String, ResultObject> ancillaryResultObjects,
			Statement statement) 
	throws KVException, SQLException {
		// Null caller, no principal handle, or a service account means nothing is removed.
		if (caller == null || caller.getPrincipalHandle() == null ||
				parent.isServiceAccount(statement, caller)) {
			return;
		}
		HashSet<String> sourceHandles = new HashSet<String>();
		HashSet<String> readPermissionsNeeded = new HashSet<String>();
		for (ResultObject r:mainResultObjects) {
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			sourceHandles.add(r.handleIndex);
			readPermissionsNeeded.add(kvClass.getReadRestriction());
		}
		for (ResultObject r:ancillaryResultObjects.values()) {
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			sourceHandles.add(r.handleIndex);
			readPermissionsNeeded.add(kvClass.getReadRestriction());
		}
		// None of the result classes is subject to ACL, so there is nothing to check and no query
		// is run.
		if (readPermissionsNeeded.size() == 0) {
			return;  // if there are no classes left that have ACLs.
		}

		HashMap<String, HashSet<String> > aclIdsForThisPermission = new HashMap<String, HashSet<String> >();
		// There is one membership lookup per distinct read restriction, not per object. For
		// example, 50 objects sharing two restrictions need two lookups.
		for (String readPermissionNeeded:readPermissionsNeeded) {
			HashSet<String> permissionNames = new HashSet<String>();
			permissionNames.add(readPermissionNeeded);
			aclIdsForThisPermission.put(readPermissionNeeded, parent.getMembershipACLIds(caller, permissionNames));
		}
		
		HashMap<String, String> eachEffectiveACL = new HashMap<String, String>();
		HashMap<String, String> eachOwnerHandle = new HashMap<String, String>();
		
		getEffectiveACLsAndOwners(sourceHandles, eachEffectiveACL, eachOwnerHandle, statement);
		
		// The iterator's remove is used so the list can shrink while it is being walked.
		Iterator<ResultObject> mainIter = mainResultObjects.iterator();
		while (mainIter.hasNext()) {
			ResultObject r = mainIter.next();
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			HashSet<String> aclIdsIHaveForThisPermission = aclIdsForThisPermission.get(classes.get(handleClassIDToName.get(r.handle_class)).getReadRestriction());
			
			// The owner map holds "0" for a null owner column, so a principal handle of "0" would
			// count as the owner here.
			boolean callerIsOwner = eachOwnerHandle.get(r.handleIndex) != null &&
			                        eachOwnerHandle.get(r.handleIndex).equals(caller.getPrincipalHandle());
			if (!callerIsOwner &&
					!aclIdsIHaveForThisPermission.contains(eachEffectiveACL.get(r.handleIndex))) {
				mainIter.remove();
			}
		}
		
		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its key set would throw.
		HashSet<String> removeTheseHandles = new HashSet<String>();
		for (String handle:ancillaryResultObjects.keySet()) {
			ResultObject r = ancillaryResultObjects.get(handle);
			KVClass kvClass = classes.get(handleClassIDToName.get(r.handle_class));
			if (!kvClass.isSubjectToACL()) {
				continue;
			}
			HashSet<String> aclIdsIHaveForThisPermission = aclIdsForThisPermission.get(classes.get(handleClassIDToName.get(r.handle_class)).getReadRestriction());
			
			boolean callerIsOwner = eachOwnerHandle.get(r.handleIndex) != null &&
			                        eachOwnerHandle.get(r.handleIndex).equals(caller.getPrincipalHandle());
			if (!callerIsOwner &&
					!aclIdsIHaveForThisPermission.contains(eachEffectiveACL.get(r.handleIndex))) {
				removeTheseHandles.add(handle);
			}
		}
		
		for (String handle:removeTheseHandles) {
			ancillaryResultObjects.remove(handle);
		}
	}
	/**
	 * Fills the two maps with effective ACL and owner, keyed by handle, for the given handles. It
	 * does nothing for an empty set.
	 */
	private void getEffectiveACLsAndOwners(HashSet<String> sourceHandles,
			HashMap<String, String> eachEffectiveACL, HashMap<String, String> eachOwnerHandle,
			Statement statement) 
	throws KVException, SQLException {

		if (sourceHandles.size() == 0) {
			return;
		}

			ResultSet rs = null;
			try {
				StringBuilder query = new StringBuilder("SELECT handle, effective_acl, effective_owner FROM Object_table WHERE handle IN( ");
				boolean didOne = false;
				for (String h:sourceHandles) {
					if (didOne) {
						query.append(",");
					}
					query.append(h);
					didOne = true;
				}

				query.append(")");


				logDebug("getEffectiveACLs: here's the query to get effective_acl from handles: " + query.toString());
				rs = statement.executeQuery(query.toString());

				while (rs.next()) {
					// The values are read as longs and turned into strings, so a SQL NULL becomes
					// "0". The keys must match the decimal form of handleIndex.
					String handle = Long.toString(rs.getLong("handle"));
					String effective_acl = Long.toString(rs.getLong("effective_acl"));
					String effective_owner = Long.toString(rs.getLong("effective_owner"));
					eachEffectiveACL.put(handle, effective_acl);
					eachOwnerHandle.put(handle, effective_owner);
				}

				// Clearing rs after closing it keeps the finally block from closing it a second
				// time.
				rs.close();
				rs = null;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}		
	}
	/**
	 * Each prefix element carries the short name as an attribute and the full value plus a
	 * trailing "/" as text. A value "x" gives "x/".
	 */
	private void stuffPrefixesIntoResults(Element foundElement) {
		if (wantPrefixes) {
			Element prefixesElement = new Element("prefixes");
			foundElement.addContent(prefixesElement);
			for (String prefixValue:prefixMap.keySet()) {
				Element prefixElement = new Element("prefix")
				.setAttribute("name", prefixMap.get(prefixValue));
				prefixesElement.addContent(prefixElement);
				prefixElement.addContent(prefixValue + "/");
			}
		}
	}
	/**
	 * Builds the reply document. Count-only, group-by, audit and plain object results are checked
	 * in that order, and the first that applies returns.
	 */
	Document getXMLFromResults()  throws Exception { 
		// Count-only result: the element is named after the text after the last "." of the
		// aggregate function, lowercased. "a.b.Count" gives "count", and a name without a dot is
		// used whole.
		if (!doingGroupBy && countVariable != null) {
			Element foundElement = new Element("found");
			Document d = new Document(foundElement);
			Element countElement = new Element(this.aggregateFunction.substring(this.aggregateFunction.lastIndexOf(".")+1).toLowerCase());
			foundElement.addContent(countElement);
			countElement.addContent(this.finalCountValue);
			return d;
		}

		if (doingGroupBy) {
			Element foundElement = new Element("found");
			Document d = new Document(foundElement);
			for (GroupResultObject g:groupResultObjects) {
				Element groupElement = new Element("group");
				foundElement.addContent(groupElement);

				// A group without a class gets no class element.
				if (g.handle_classOrNull != null) {
					Element propElement = new Element("class");
					propElement.addContent(g.handle_classOrNull);
					groupElement.addContent(propElement);
				}
				HashMap<String, Element> valueElements = new HashMap<String, Element>();
				for (String qualifiedName:g.predicate.keySet()) {
					// Group keys have the form "definedIn/name", split at the first "/".
					// Properties with the same definedIn share one child element.
					String definedIn = qualifiedName.substring(0, qualifiedName.indexOf("/"));
					String name = qualifiedName.substring(qualifiedName.indexOf("/")+1);
					Element valueElement = valueElements.get(definedIn);
					if (valueElement == null) {
						valueElement = new Element(definedIn);
						valueElements.put(definedIn, valueElement);
						groupElement.addContent(valueElement);
					}
					Element propElement = new Element(name);
					propElement.addContent(g.predicate.get(qualifiedName));
					valueElement.addContent(propElement);
				}
				Element aggElement = new Element(g.aggregate.substring(this.aggregateFunction.lastIndexOf(".")+1).toLowerCase());
				aggElement.addContent(g.aggregateValue);
				groupElement.addContent(aggElement);
			}
			return d;
			
		}
		
		if (doingAudit) {
			Element foundElement = new Element("found");
			Document d = new Document(foundElement);
			for (AuditResultObject a:auditResultObjects) {
				Element eventElement = new Element("event").setAttribute("eventID", a.eventId);
				foundElement.addContent(eventElement);
			
				Element auditElement = new Element("audit");
				eventElement.addContent(auditElement);
				HashMap<String, Element> valueElements = new HashMap<String, Element>();
				for (String predicate:a.auditValues.keySet()) {
					// The first pass takes only predicates in the audit namespace. The second pass
					// below takes all the others.
					if (!predicate.startsWith("http://localhost:8080/audit/")) {
						continue;
					}
				
					KVPropDesc propDesc = getPropDescFromPredicate(predicate);
					String elementName = "";
					// Audit predicates without a property description are grouped under the Audit
					// class element.
					if (propDesc == null) {
						elementName = "com.cymelia.xcm.elf.Audit";
					} else {
						elementName = propDesc.getDefinedIn();
					}
					Element valueElement = valueElements.get(elementName);
					if (valueElement == null) {
						valueElement = new Element(elementName);
						valueElements.put(elementName, valueElement);
						auditElement.addContent(valueElement);
					}
					String value = a.auditValues.get(predicate);
					// The property element is named after the last path segment of the predicate.
					Element propElement = new Element(predicate.substring(predicate.lastIndexOf("/") + 1));
					// The trigger class value is a class ID, so it is written out as the class
					// name. The match ignores case.
					if (predicate.equalsIgnoreCase("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/triggerHandleClass")) {
						propElement.addContent(parent.getClassByID(value).getName());
					} else {
						addAuditContent(propElement, value, a.auditPropTypes.get(predicate));
					}
					valueElement.addContent(propElement); 
				}
			
				Element currentElement = new Element("current");
				eventElement.addContent(currentElement);
				HashMap<String, Element> objectElements = new HashMap<String, Element>();
				HashMap<Element, Element>	objectsValueElements = new HashMap<Element, Element>();

				for (String predicate:a.auditValues.keySet()) {
					if (predicate.startsWith("http://localhost:8080/audit/")) {
						continue;
					}		
				
					// Non-audit values without an owning handle or without a value are left out of
					// "current".
					if (a.auditHandles.get(predicate) == null ||
							a.auditValues.get(predicate) == null) {
						continue;
					}
					
					KVPropDesc propDesc = getPropDescFromPredicate(predicate);
					String handle = a.auditHandles.get(predicate);
					Element objectElement = objectElements.get(handle);
				
					if (objectElement == null) {
						objectElement = new Element("object");
						objectElement.setAttribute("handle", handle);
						currentElement.addContent(objectElement);
	                    objectElements.put(handle, objectElement);
					}
					// Each object gets one value element, named after the definedIn of its first
					// predicate. Later predicates of that object go under it whatever their own
					// definedIn.
					Element valueElement = objectsValueElements.get(objectElement);
					if (valueElement == null) {
						valueElement = new Element(propDesc.getDefinedIn());
						objectsValueElements.put(objectElement, valueElement);
						objectElement.addContent(valueElement);
					}
					
					Element propElement = new Element(propDesc.getName());
					this.addAuditContent(propElement, a.auditValues.get(predicate), a.auditPropTypes.get(predicate));
					valueElement.addContent(propElement);

				}
			} // for each event result object
			return d;
		} // if doingAudit
		
		Element foundElement = new Element("found");
		Document d = new Document(foundElement);

		// In the plain object output, prefixes come before the two "objects" elements. The first
		// holds main results, the second ancillary ones.
		stuffPrefixesIntoResults(foundElement);

		// objects retrieved in first phase go in their own element,
		// apart from those retrieved purely for references
		Element firstObjectsElement = new Element("objects");
		foundElement.addContent(firstObjectsElement);
		for (ResultObject r:mainResultObjects) {
			Element objectElement = new Element("object").setAttribute("handle", r.handleIndex);
			String className = handleClassIDToName.get(r.handle_class);
			objectElement.setAttribute("class", className);

			firstObjectsElement.addContent(objectElement);
			// keep track of mixin elements. Might have multiple props with same mixin.
			HashMap<String, Element> mixinElements = new HashMap<String, Element>();
			HashSet<String> alreadyDidThisPredicate = new HashSet<String>();
			// need to track prefixes separately, too, so that enabled mixins without
			// any written property still get an element below.

			HashSet<String> alreadyDidThisPrefix = new HashSet<String>();
			// Null predicates and predicates not legal on the object's class are skipped.
			for (String predicate:r.propertyValues.keySet()) {
				if (predicate == null) {
					continue;
				}
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				KVPropDesc propDesc = r.propDescs.get(predicate); // may be null
				// A property from a mixin the object has not enabled is left out. Properties with
				// no description are kept.
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				// An empty value list still writes one empty element for main results, so the
				// property stays visible.
				if (r.propertyValues.get(predicate).size() > 0) {
					for (String nextValue:r.propertyValues.get(predicate)) {
						String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, prefixMap, 
								mixinElements, r.propDescs.get(predicate));
						// The predicate is recorded so the reference pass below does not write it
						// a second time.
						alreadyDidThisPredicate.add(predicate);
						alreadyDidThisPrefix.add(didThisPrefix);
					}
				} else {
					String didThisPrefix = addObjectsPredicateToXML(predicate, "", objectElement, prefixMap, 
							mixinElements, r.propDescs.get(predicate));
					alreadyDidThisPredicate.add(predicate);
					alreadyDidThisPrefix.add(didThisPrefix);
				}
			}
			
			// References are written with no property description, and only when the property pass
			// has not already written the same predicate.
			for (String predicate:r.references.keySet()) {
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				
				KVPropDesc propDesc = r.propDescs.get(predicate); 
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				
				// don't do the same predicate twice --- because we're doing propertyValues and then references,
				// properties and references needn't be separated !!!
				
				if (alreadyDidThisPredicate.contains(predicate)) {
					continue;
				}
				// An empty reference list still writes one empty element for main results.
				if (r.references.get(predicate).size() > 0) {
					for (String nextValue:r.references.get(predicate)) {
						String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, 
								prefixMap, mixinElements, null);
						alreadyDidThisPrefix.add(didThisPrefix);
					}
				} else {
					String didThisPrefix = addObjectsPredicateToXML(predicate, "", objectElement, prefixMap, 
							mixinElements, null);
					alreadyDidThisPrefix.add(didThisPrefix);
				}

			}
			// An enabled mixin that got no property element still gets an empty element. It is
			// named by its prefix when prefixes are wanted, otherwise by the mixin name.
			for (String enabledMixin:r.enabledMixins) {
				// now check: if it's enabled, but we haven't added the element by this prefix, we need
				// to add it now!!!
				if (!alreadyDidThisPrefix.contains(prefixMap.get(enabledMixin))) {
					if (wantPrefixes) {
						objectElement.addContent(new Element(prefixMap.get(enabledMixin)));
					} else {				
						objectElement.addContent(new Element(enabledMixin));
					}
				}	
			}
		}

		Element secondObjectsElement = new Element("objects");
		foundElement.addContent(secondObjectsElement);
		for (ResultObject r:ancillaryResultObjects.values()) {
			Element objectElement = new Element("object").setAttribute("handle", r.handleIndex);
			String className = handleClassIDToName.get(r.handle_class);
			objectElement.setAttribute("class", className);

			secondObjectsElement.addContent(objectElement);
			
			// keep track of mixin elements. Might have multiple props with same mixin.
			HashMap<String, Element> mixinElements = new HashMap<String, Element>();
			HashSet<String> alreadyDidThisPredicate = new HashSet<String>();
			// need to track prefixes separately, too, so that enabled mixins without
			// any written property still get an element below.

			HashSet<String> alreadyDidThisPrefix = new HashSet<String>();

			// Unlike the main results, predicates here are not checked for null.
			for (String predicate:r.propertyValues.keySet()) {
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				KVPropDesc propDesc = r.propDescs.get(predicate); // may be null
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				// For ancillary objects an empty value list writes nothing, unlike the main
				// results.
				for (String nextValue:r.propertyValues.get(predicate)) {
					String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, 
							prefixMap, mixinElements, r.propDescs.get(predicate));
					alreadyDidThisPredicate.add(predicate);
					alreadyDidThisPrefix.add(didThisPrefix);
				}
			}
			for (String predicate:r.references.keySet()) {
				if (!isPredicateLegalOnClass(predicate, className)) {
					continue;
				}
				KVPropDesc propDesc = r.propDescs.get(predicate); // may be null
				if (propDesc != null) {
					if (mixins.containsKey(propDesc.getDefinedIn())) {
						if (!r.enabledMixins.contains(propDesc.getDefinedIn())) {
							continue; // if not enabled, skip it!!
						}
					}
				}
				// don't do the same predicate twice --- because we're doing propertyValues and then references,
				// properties and references needn't be separated !!!
				
				if (alreadyDidThisPredicate.contains(predicate)) {
					continue;
				}
				
				// Empty reference lists also write nothing here.
				for (String nextValue:r.references.get(predicate)) {
					String didThisPrefix = addObjectsPredicateToXML(predicate, nextValue, objectElement, prefixMap, 
							mixinElements, null);
					alreadyDidThisPrefix.add(didThisPrefix);
				}
			}
			for (String enabledMixin:r.enabledMixins) {
				// now check: if it's enabled, but we haven't added the element by this prefix, we need
				// to add it now!!!
				if (!alreadyDidThisPrefix.contains(prefixMap.get(enabledMixin))) {
					if (wantPrefixes) {
					   objectElement.addContent(new Element(prefixMap.get(enabledMixin)));
					} else {
						objectElement.addContent(new Element(enabledMixin));
					}
				}
			}
		}
	return d;
	}
  // Audit references are parsed into XML; other values are added as plain text.
  private void addAuditContent(Element addHere, String value, int propType) throws JDOMException, IOException 
  {
    // Type 21 values are parsed as XML. The root element is rebuilt with copies of its attributes
    // and children, and its text is kept only when it has no child elements.
    if (propType == 21) {
      if (value == null || value.isEmpty()) {
        addHere.addContent("");
      } else {
        Element r = JDOMUtil.jdomParse(value).getRootElement();
        Element entries = new Element(r.getName());
        for ( Attribute attr : JDOMUtil.getAttributes(r)) {
          entries.setAttribute( (Attribute)attr.clone());
        }
        List<Element> children = r.getChildren();
        if ( children.size() > 0) {
          for (Element c : children) {
            entries.addContent( (Element)c.clone());
          }
        } else {
          // this is a node with no kids. Just set the text.
          entries.setText(r.getText());
        }
        addHere.addContent( entries );
      }
    } else {
      addHere.addContent( value ); // no prep needed.
    }
  }
  private void multiValuedPropertyPasses( ArrayList<ResultObject> mainResultObjects, HashMap<String, ResultObject> ancillaryResultObjects, SymbolTableEntry rootHit, Statement statement ) throws KVException, SQLException, Exception
  {
    // Both main and ancillary objects act as sources, because deferred properties can hang off
    // objects that were reached only through references in the main pass.
    int totalSourceHitCount = mainResultObjects.size() + ancillaryResultObjects.size();
    
    logDebug( "MVP/multiValuedPropertyPasses: called for deferred properties given root " + rootHit.variableName + " and " + totalSourceHitCount + " source hits" );
    
    if( totalSourceHitCount == 0 )
    {
      return;
    }
    
        // Put all the results into a hashmap, keyed on handle, so we can modify them.
    HashMap<String, ArrayList<ResultObject>> sourceObjects = new HashMap<String, ArrayList<ResultObject>>();
    ArrayList<String> handlesFromPreviousPass = new ArrayList<String>();
    ArrayList<ResultObject> objects;
    
    for( ResultObject r : mainResultObjects )
    {
      objects = sourceObjects.get(r.handleIndex);
      
      if( objects == null )
      {
        objects = new ArrayList<ResultObject>();
        sourceObjects.put(r.handleIndex, objects );
      }
      objects.add(r);
      
      handlesFromPreviousPass.add(r.handleIndex);
    }

    for( String h : ancillaryResultObjects.keySet() )
    {
      objects = sourceObjects.get(h);
      
      if( objects == null )
      {
        objects = new ArrayList<ResultObject>();
        sourceObjects.put(h, objects );
      }
      // A handle found both as a main result and as an ancillary object ends up with both objects
      // in its list, so values fetched for that handle go to both.
      objects.add( ancillaryResultObjects.get(h) );
      
      handlesFromPreviousPass.add(h);
    }

        // Start the chain of nextMultiValuedPropertyPass() calls
        // with the first deferred symbols found below the rootHit.
    ArrayList<SymbolTableEntry> rootHits = new ArrayList<SymbolTableEntry>();
    rootHits.add( rootHit );
    
    ArrayList<SymbolTableEntry> firstDeferredLevel = new ArrayList<SymbolTableEntry>();
    getFirstDeferredLevel( rootHits, firstDeferredLevel );
    
    nextMultiValuedPropertyPass( sourceObjects, ancillaryResultObjects, handlesFromPreviousPass, firstDeferredLevel, statement );
  }
  /**
   * Walks down the tree level by level. Deferred nodes are collected and not descended into, while
   * non-deferred nodes become the next level's roots. Nodes deferred only to a mixin pass are
   * neither collected nor descended into.
   */
  private void getFirstDeferredLevel( ArrayList<SymbolTableEntry> thisLevelRoots, ArrayList<SymbolTableEntry> theseAreDeferred )
  {
    ArrayList<SymbolTableEntry> nextLevelRoots = new ArrayList<SymbolTableEntry>();

    for( SymbolTableEntry nextRootHit : thisLevelRoots )
      {
      for( String predicate : nextRootHit.pathsFromMe.keySet() )
      {
          // A node is the next root if it is not deferred to a multi-value pass.
          // If a node is deferred, we want to keep looking for the first node
          // that is not deferred.
        for( SymbolTableEntry s : nextRootHit.pathsFromMe.get(predicate) )
        {
          // A node deferred to the mixin pass is not a root and is not collected here either; its
          // subtree is skipped in this walk.
          if( s.deferToMVPass || s.deferToMVMixinPass )
          {
            if( s.deferToMVPass )
            {
              theseAreDeferred.add(s);
            }
          } else
          {
            nextLevelRoots.add(s);
          }
        }
      }
    }

        // Keep looking in the next level.
    if( nextLevelRoots.size() > 0 )
    {
      getFirstDeferredLevel( nextLevelRoots, theseAreDeferred );
    }    
  }
      // If this pass gets an ancillary object, then it builds an ancillary
      // object and adds that object to ancillaryResultObjects.
  private void nextMultiValuedPropertyPass( HashMap<String, ArrayList<ResultObject>> sourceObjects, HashMap<String, ResultObject> ancillaryResultObjects, ArrayList<String> handlesFromPreviousPass, ArrayList<SymbolTableEntry> rootHits, Statement statement ) throws KVException, SQLException, Exception
  {
    // An empty handle list would produce "IN( )", so the pass stops here; this is also the
    // recursion's end case.
    if( handlesFromPreviousPass.size() == 0 )
    {
      return;
    }
    ArrayList<String> thisPassResults;
    ArrayList<ResultObject> needMixinsOnThese;

        // Collect the properties to get, indexed by predicate.
        // We're going to run one query per property later on.
    HashMap<String, SymbolTableEntry> propertiesToGet = new HashMap<String, SymbolTableEntry>();

    for( SymbolTableEntry nextRootHit : rootHits )
    {
      for( String predicate : nextRootHit.pathsToMe.keySet() )
      {
        // One query is run per predicate; if two roots are reached by the same predicate, the
        // later root replaces the earlier one in this map and its propDesc is the one used to read
        // values.
        propertiesToGet.put( predicate, nextRootHit );
      }
    }
    
   logDebug( "MVP/nextMultiValuedPropertyPass: here are the source roots I started from: " );
      for( SymbolTableEntry nextRootHit : rootHits )
      {
        logDebug( "    " + nextRootHit.variableName );
      }
    
    logDebug( "MVP/nextMultiValuedPropertyPass: here are the deferred properties I'm going to do in this pass:" );
      for( String predicate : propertiesToGet.keySet() )
      {
        logDebug( "    " + propertiesToGet.get(predicate).variableName + " on this predicate: " + predicate + " on behalf of symbol " + propertiesToGet.get(predicate).variableName );
      }
    
        // For each property, do a query on the objects from the previous pass and get the property.
    thisPassResults = new ArrayList<String>();
    
        // Mixins can show up on ancillary objects that aren't represented in the main pass,
        // so we need to track adding the object to ancillaryResultObjects and to need-mixins-on-this
        // independently.
    needMixinsOnThese = new ArrayList<ResultObject>();
    
    for( String predicate : propertiesToGet.keySet() )
    {
      SymbolTableEntry s = propertiesToGet.get( predicate );
      
      String tableName = getTableNameFromPredicate( predicate );
      String columnName = getColumnNameFromPredicate( predicate );

      StringBuffer query = new StringBuffer( "SELECT ");
      
      query.append( "x.handle the_parent, " );
      query.append( "x." + columnName );
      query.append( " FROM " );
      query.append( tableName + " x" );
      // For reference columns the join to Object_table is needed so the ACL clause added below can
      // filter on the target object.
      if(isColumnReferenceProperty( columnName ) )
      {
        query.append( ", Object_table o " );
        query.append( " WHERE x." + columnName + " = o.handle" );
        query.append( " AND x.handle IN( " );
      } else
      {
        query.append( " WHERE x.handle IN( " );
      }
      boolean didOne = false;
      for( String nextHandle : handlesFromPreviousPass )
      {
        if( didOne )
        {
          query.append(", " );
        }
        // Handles are written straight into the SQL text, so each entry of handlesFromPreviousPass
        // has to be a value that can stand in an SQL IN list.
        query.append( nextHandle );
        didOne = true;
      }
      query.append( " ) AND x." );
      query.append( columnName );
      query.append( " IS NOT NULL " );
        // ACLs
      if( isColumnReferenceProperty( columnName ) )
      {
        HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate( predicate );
        HashSet<String> possibleClasses = getClassesTargettedByProperties( propDescs );
        
        query.append( emitAliasACLClause( "Object_table", "o", possibleClasses ) );
      }

      logDebug( "MVP/makeNextMultiValuedPassQuery: Next query: " + query.toString());
      ResultSet rs = null;
      try
      {
        rs = statement.executeQuery( query.toString() );
        while( rs.next() )
        {
          String parentHandle = rs.getString( "the_parent" );

          String dataValue = parent.prepReturnValue( rs, columnName, s.propDescForGettingMyValue, caller );
          
          logDebug( "MVP/makeNextMultiValuedPassQuery: this object: " +parentHandle + " gets this value (if it passes ACL): " + dataValue );

            // For every source object that has this parent.
          ArrayList<ResultObject> rObjects = sourceObjects.get( parentHandle );
          // sourceObjects holds a list for every handle sent in the IN list, so a returned
          // the_parent always finds an entry; several result objects can share one handle, and
          // each gets the value.
          for( ResultObject r : rObjects )
          {
            if( isColumnReferenceProperty( columnName ) )
            {
              r.addReference( predicate, dataValue, s.propDescForGettingMyValue );

              // A referenced handle already present in sourceObjects is only linked, not created
              // again, so an object reached by two paths stays a single ancillary object and is
              // queried only once in later passes.
              ArrayList<ResultObject> ancillaryObjects = sourceObjects.get( dataValue );
              if( ancillaryObjects == null )
              {
                ResultObject ancillaryObject = new ResultObject( dataValue );
                ancillaryResultObjects.put( dataValue, ancillaryObject );

                needMixinsOnThese.add( ancillaryObject );

                ArrayList<ResultObject> listToAddThisTo = new ArrayList<ResultObject>();
                listToAddThisTo.add(ancillaryObject);

                sourceObjects.put( dataValue, listToAddThisTo );

                // Only handles first seen in this pass feed the next pass; this is what ends the
                // recursion once a level adds no new objects.
                thisPassResults.add( dataValue );

                // The limit check counts every ancillary object gathered so far across all passes,
                // so with a limit of 100 the 101st new referenced object raises error 1054.
                if( ancillaryResultObjects.size() > b.getSearchResultLimit() )
                {
                  throw new KVException( 1054, "More than " + b.getSearchResultLimit() + " results returned for ancillary results on query '" + queryName + "'" );
                }
              }
            } else
            {
              r.addPropertyValue( predicate, dataValue, s.propDescForGettingMyValue );
            }
          }
        }

        rs.close();
        rs = null;
        
        // Every source object gathered so far is passed through tossPropertiesFromResult after
        // each predicate's query, and not only the objects this query touched.
        for( String nextHandle : sourceObjects.keySet() )
        {
          for( ResultObject r : sourceObjects.get(nextHandle) )
          {

            tossPropertiesFromResult( r, statement );
          }
        }

        // Only objects first created in this pass get their class and mixins; objects already
        // known had theirs set in an earlier pass.
        classAndMixinPass( needMixinsOnThese, new HashMap<String, ResultObject>(), statement );
      } finally
      {
        if( rs != null )
        {
          rs.close();
        }
      }
    }
    
    // The next pass works from the symbols one step below this pass's roots, and it runs only when
    // this pass reached at least one new referenced object.
    if( thisPassResults.size() > 0 )
    {      
      ArrayList<SymbolTableEntry> nextPassSymbols = new ArrayList<SymbolTableEntry>();
      
      for( SymbolTableEntry nextRootHit : rootHits )
      {
        for( String predicate : nextRootHit.pathsFromMe.keySet() )
        {
          for( SymbolTableEntry s : nextRootHit.pathsFromMe.get(predicate) )
          {
            nextPassSymbols.add( s );
          }
        }
      }
    
      nextMultiValuedPropertyPass( sourceObjects, ancillaryResultObjects, thisPassResults, nextPassSymbols, statement );
    }
    
  }
  /**
   * Marks this symbol and every symbol below it as deferred, and adds each one to
   * deferTheseMVSelectVariables. A symbol reached by more than one path is added once for each
   * path.
   */
  private void recurseAndDefer( SymbolTableEntry parentDeferree )
  {
    if( parentDeferree.definingTable == null || parentDeferree.definingTable.equals("AuditEvent_table") )
    {
      parentDeferree.setDeferToMVPass();
      deferTheseMVSelectVariables.add(parentDeferree);

      for( ArrayList<SymbolTableEntry> pathsFromMe : parentDeferree.pathsFromMe.values() )
      {
        for( SymbolTableEntry s : pathsFromMe )
        {
          recurseAndDefer( s );
        }
      }
    } else
    {
      parentDeferree.setDeferToMVPass();
      deferTheseMVSelectVariables.add(parentDeferree);

      for( ArrayList<SymbolTableEntry> pathsFromMe : parentDeferree.pathsFromMe.values() )
      {
        for( SymbolTableEntry s : pathsFromMe )
        {
          recurseAndDefer( s );
        }
      }
    }
  }
  /**
   * Returns true when some descendant must be fetched in the first pass. Such an ancestor is then
   * kept in the first pass too, because the join path down to that descendant has to exist in the
   * main query.
   */
  private boolean deepSetupMVPasses( SymbolTableEntry candidate, String firstPassTable )
  {
    boolean neededFirstPassBecauseOfChild = false;
    
    for( ArrayList<SymbolTableEntry> pathsFromMe : candidate.pathsFromMe.values() )
    {
      for( SymbolTableEntry s : pathsFromMe )
      {
        if( IAmNeededFirstPass( s ) )
        {
          neededFirstPassBecauseOfChild = true;
        }
        if( deepSetupMVPasses( s, firstPassTable ) )
        {
          neededFirstPassBecauseOfChild = true;
        }
      }
    }

    // The parent's own deferral check is skipped here, so a parent is never deferred while one of
    // its children needs the first pass.
    if( neededFirstPassBecauseOfChild )
    {
      return true;
    }
    
    boolean neededFirstPass = false;

    if( IAmNeededFirstPass( candidate ) )
    {
      neededFirstPass = true;
    }
    
        // If I'm not needed directly in the first pass,
        // Then, if I am 
        //  defined in a table
        //  not in the first pass table.
        //  not in the audit event table
        //  not part of a multi-value mixin,
        //  defer me to a multi-value pass.
    if( !neededFirstPass
        && candidate.definingTable != null 
        && !candidate.definingTable.equals( firstPassTable ) 
        && !candidate.definingTable.equals("AuditEvent_table")
        && ( candidate.propDescForGettingMyValue == null || !candidate.propDescForGettingMyValue.isInMVMixin() ) )
    {
      candidate.setDeferToMVPass();
    }
    
    return false;
  }
  /**
   * A symbol is needed in the first pass when the database itself has to evaluate it: for a
   * constraint, a filter, the count or the ordering.
   */
  private boolean IAmNeededFirstPass( SymbolTableEntry s )
  {
    if( s.constraints.size() > 0 )
    {
      return true;
    }
    
        // Used in a filter expression.
    if( s.inFilterExpression )
    {
      return true;
    }
    
        // If I am a count variable, then I will need to be done in the first pass so that I can do that calculation.
    if( countVariable != null && countVariable.equals( s.variableName ) )
    {
      return true;
    }
    
    if( orderedBy( s ) )
    {
      return true;
    }
    
    return false;
  }
  private boolean orderedBy( SymbolTableEntry s )
  {
    boolean IAmOrderedBy = false;
      // If I am one of the properties in the order-by clause,
      // then I will need to be done in the first pass so that the
      // query engine in the DB can apply an order-by clause.
    for( OrderByComponent o : orderBy )
    {
      if( o.variableName.equals( s.variableName ))
      {
        IAmOrderedBy = true;
        break;
      }
    }
    
    return IAmOrderedBy;
  }
  private void setupMVPasses( SymbolTableEntry rootHit )
  {
    // Deferral flags have to be settled over the whole tree before the propagation below reads
    // them; otherwise a subtree would be deferred from a partial marking.
    deepSetupMVPasses( rootHit, rootHit.definingTable );

        // Now that we're all done with the previous step,
        // run through the entire list of symbols and defer
        // everything below the symbols marked as deferred.
    for( SymbolTableEntry s : symbolTable.values() )
    {
      if( s.deferToMVPass )
        {
        recurseAndDefer( s );
        }
      }
    }
      // Returns false if the column value is null or not recognized.
  private boolean getThisBooleanColumnValue( ResultSet rs, String columnName ) throws KVException, SQLException
  {
    Object columnValue = rs.getObject( columnName );

    if( columnValue == null )
    {
      return false;
    }
    
    if( columnValue instanceof Integer )
    {
      return ( ((Integer)columnValue ).intValue() == 1 );
    } else
    if( columnValue instanceof BigDecimal )
    {
      return ( ((BigDecimal)columnValue ).intValue() == 1 );
    } else
    if( columnValue instanceof String )
    {
      // A string that is not an integer makes new Integer throw NumberFormatException; the false
      // return in the method's comment does not cover this case.
      return ( new Integer((String)columnValue ).intValue() == 1 );
    } else
    {
      return false;
    }
  }
  private boolean isPredicateLegalOnClass( String predicate, String className ) throws KVException
  {
    // The predicate's path part with the last segment removed is the class or mixin name; a class
    // name matches only the object's own class, and a mixin name matches only if that class lists
    // the mixin.
    String classOrMixinName = getClassOrMixinNameFromPredicate( predicate );

        // Hack in acl built-ins
    if( classOrMixinName.equals( "com.cymelia.xcm.elf.AclInternal" ) )
    {
      return true;
    }

    if( classOrMixinName.equals( "com.cymelia.xcm.elf.EffectivePermission" ) )
    {
      return true;
    }

        // If the mixin for this property is the class of this object,
        // return true;
    if( classes.get(classOrMixinName ) != null )
    {
      if( classOrMixinName.equals( className ) )
      {
        return true;
      }
    } else
    {
      // If className is not found in classes, thisObjectsClass is null, and the call below throws.
      KVClass thisObjectsClass = classes.get(className);
      if( thisObjectsClass.getMixinNames().contains( classOrMixinName ))
      {
        return true;
      }
    }

    return false;
  }
  private String addObjectsPredicateToXML( String predicate, String propertyValue, Element objectElement, Map<String, String> prefixMap, Map<String, Element> mixinElements, KVPropDesc propDesc ) throws Exception
  {
    // rdf:type and rule predicates return an empty prefix and add no element to the XML.
    if( predicate.equals( "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" ))
    {
      return "";
    }

    if( isRulePredicate(predicate ))
    {
      return "";
    }
    
    String prefixName = getPrefixNameFromPredicate( predicate, prefixMap );
    String propertyName = getPropertyNameFromPredicate( predicate );
    
    // Mixin elements are cached by prefix, so all of an object's properties from one mixin end up
    // under a single element.
    Element mixinElement = mixinElements.get(prefixName);
    if( mixinElement == null )
    {
      if( wantPrefixes )
      {
        mixinElement = new Element(prefixName);
      } else
      {
        // Without prefixes the element is named after the full class or mixin name, but it is
        // still cached under the prefix key.
        mixinElement = new Element( getClassOrMixinNameFromPredicate( predicate ));
      }
      objectElement.addContent(mixinElement );
      mixinElements.put( prefixName, mixinElement );
    }
    
    Element valueElement = new Element( propertyName );
    mixinElement.addContent( valueElement );
    // Audit values are parsed into XML.
    if (propDesc != null && propDesc.getType() == KVPropTypes.XML
        && propertyValue != null  && propertyValue.length() > 0) {
      Element r = JDOMUtil.jdomParse(propertyValue).getRootElement();
      Element entries = new Element(r.getName());
      for ( Attribute attr : JDOMUtil.getAttributes(r)) {
        entries.setAttribute( (Attribute)attr.clone());
      }
      List<Element> children = r.getChildren();
      if ( children.size() > 0) {
        for (Element c : children) {
          entries.addContent( (Element)c.clone());
        }
      } else {
        // this is a node with no kids. Just set the text.
        entries.setText(r.getText());
      }
      valueElement.addContent( entries );
    } else {
      valueElement.addContent( propertyValue ); // no prep needed.
    }
    
    return prefixName;
  }
  /**
   * Example: for a path part "a/b/Prop", characters are removed from the end until "a/b/" is left,
   * and then the final "/" is cut, giving "a/b". A path part with no "/" in it makes substring
   * throw once the string is empty.
   */
  private String getClassOrMixinNameFromPredicate( String predicate )
  {
    String predicatePathPart = getPathPartFromPrefixName( predicate );
    while( !predicatePathPart.endsWith("/" ))
    {
      predicatePathPart = predicatePathPart.substring( 0, predicatePathPart.length() - 1);
    }
    // Clip off the trailing "/"
    predicatePathPart = predicatePathPart.substring( 0, predicatePathPart.length() - 1);

    return predicatePathPart;
  }
    private String getPrefixNameFromPredicate( String predicate, Map<String, String> prefixMap )
  {
    String predicatePathPart = getClassOrMixinNameFromPredicate( predicate );
    
    return prefixMap.get( predicatePathPart );
  }
  private String getPropertyNameFromPredicate( String predicate )
  {
    // Returns the text after the last "/"; for "a/b/Prop" that is "Prop". If there is no "/", the
    // whole string comes back.
    return predicate.substring( predicate.lastIndexOf("/") + 1, predicate.length() );
  }
  private void deepFetchResults( String handleString, String handle_class, String effective_ACL, String effective_owner, SymbolTableEntry fromThisObject, ResultSet rs, HashMap<String, ResultObject> ancillaryResultObjects  ) throws SQLException, KVException
  {
        // If this alias expresses the mixin's columns,
        // and this symbol wasn't deferred to another pass, fetch the properties for this object.
    if( fromThisObject.definingAlias != null && !fromThisObject.deferToMVPass )
    {
      ResultObject ancillaryObject = ancillaryResultObjects.get( handleString );
      // A null handle is a reference that resolved to no object in this row, so nothing is built
      // below it.
      if( ancillaryObject == null )
      {
        if( handleString == null )
        {
          return;
        }

        ancillaryObject = new ResultObject( handleString );
        ancillaryResultObjects.put( handleString, ancillaryObject );
      }

      // Rows from the main query can repeat the same object; because objects are looked up by
      // handle, the limit counts distinct objects only.
      if( ancillaryResultObjects.size() > b.getSearchResultLimit() )
      {
        throw new KVException( 1054, "More than "+b.getSearchResultLimit() + " results returned for ancillary results 2 on query '" + queryName + "'" );
      }

          // Set the class, ACL, owner and enabled mixins fetched in the main pass.
      if( getClassesInMainPass && fromThisObject.definingTable.equalsIgnoreCase( "Object_table" ))
      {
          ancillaryObject.setHandleClass( handle_class );
          ancillaryObject.setEffectiveACL( effective_ACL );
          ancillaryObject.setOwner( effective_owner );
      
          Set<String> mixinNameSet = prefixMap.keySet();

          boolean mixinEnabled;

          for( String mixinName : mixinNameSet )
          {
              // Multi-valued mixins do not have an enable bit!
            if( mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued() )
            {
              String mixinColumnName = fetchLegalName( fromThisObject.definingAlias, mixins.get(mixinName).getColumn() );

              mixinEnabled = getThisBooleanColumnValue( rs, mixinColumnName );
              if( mixinEnabled )
              {
                ancillaryObject.addEnabledMixin( mixinName );
              }
            }
          }
        }
      
          // Fetch all my non-reference columns on this object into this object.
          // Pass all my reference columns downward and make these children.
      for( String predicate : fromThisObject.pathsFromMe.keySet() )
        {
        for( SymbolTableEntry pathSymbol : fromThisObject.pathsFromMe.get(predicate) )
        {
          if( pathSymbol.deferToMVPass || pathSymbol.deferToMVMixinPass )
          {
            continue;
          }

          // A selected non-reference value is stored on this object; a reference that has further
          // paths instead leads down into the referenced object.
          if( selectListVariables.contains( pathSymbol.variableName ) && !isPredicateReferenceProperty( predicate ))
          {
            ancillaryObject.addPropertyValue( predicate, parent.prepReturnValue( rs, pathSymbol.makeFetchAliasName(), pathSymbol.propDescForGettingMyValue, caller ), pathSymbol.propDescForGettingMyValue );
          } else
          if( pathSymbol.pathsFromMe.size() > 0 && !isPredicateTypePredicate( predicate ) )
          {
              // If this object is referenced by anything else, we need to get the actual handle from the DB.
            String handle = rs.getString( fetchLegalName( pathSymbol.variableName, "_h" ));
            ancillaryObject.addReference( predicate, handle, pathSymbol.propDescForGettingMyValue );
            
            String nextHandle_class = null;
            String nextEffectiveACL = null;
            String nextEffectiveOwner = null;
            
            if( getClassesInMainPass && pathSymbol.definingTable.equalsIgnoreCase( "Object_table" ) )
            {
                nextHandle_class = rs.getString(  fetchLegalName( pathSymbol.variableName, "_c" ) );
                nextEffectiveACL = rs.getString(  fetchLegalName( pathSymbol.variableName, "_a" ) );
                nextEffectiveOwner = rs.getString(  fetchLegalName( pathSymbol.variableName, "_o" ) );
            }
            deepFetchResults( handle, nextHandle_class, nextEffectiveACL, nextEffectiveOwner, pathSymbol, rs, ancillaryResultObjects );
          } else
          if( !isPredicateTypePredicate(predicate))
          {
            // A leaf reference stores its handle only when a fetch alias was selected for it.
            if( pathSymbol.fetchAliasName != null )
            {
                ancillaryObject.addReference( predicate, rs.getString( pathSymbol.makeFetchAliasName() ), pathSymbol.propDescForGettingMyValue );
            }
          }
            
        }
      }
    }
  }
	private void classAndMixinPass( ArrayList<ResultObject> mainResultObjects, HashMap<String, ResultObject> ancillaryResultObjects, Statement statement )
		throws KVException, SQLException
		{
		if ((mainResultObjects.size() == 0) && (ancillaryResultObjects.size() == 0))
			{
			return;
			}

		HashSet<String> handleIndexes = new HashSet <String>();

		for (ResultObject r : mainResultObjects)
			{
			if (( r.handle_class == null ) || ( r.effective_ACL == null ) || ( r.effective_owner == null ))
				{
				handleIndexes.add( r.handleIndex );
				}
			}

		for (String handleIndex : ancillaryResultObjects.keySet())
			{
			ResultObject r = ancillaryResultObjects.get( handleIndex );

			if (( r.handle_class == null ) || ( r.effective_ACL == null ) || ( r.effective_owner == null ))
				{
				handleIndexes.add( r.handleIndex );
				}
			}

		if ( handleIndexes.size() == 0 ) return;

		StringBuilder query = new StringBuilder( "SELECT handle, handle_class, effective_ACL, effective_owner" );

		for (KVMixin mixin : mixins.values())
			{
			query.append( ", " );
			query.append( mixin.getColumn() );
			}

		query.append( " FROM Object_table WHERE handle IN( " );
		boolean didOne = false;

		for (String handleIndex : handleIndexes)
			{
			if ( didOne )
				{
				query.append( ", " );
				}

			query.append( handleIndex );

			didOne = true;
			}

		query.append( " )" );

		ResultSet rs = null;

		try
			{
			logDebug( "classAndMixinPass: doing this query: " + query.toString() );
			rs = statement.executeQuery( query.toString() );

			while( rs.next())
				{
				String handleString = rs.getString( "handle" );
				String handle_class = rs.getString( "handle_class" );
				String effective_ACL = rs.getString( "effective_ACL" );
				String effective_owner = rs.getString( "effective_owner" );

				logDebug( "classAndMixinPass: doing " + handleString );

				for (ResultObject r : mainResultObjects)
					{
					if ( r.handleIndex.equals( handleString ))
						{
						r.setHandleClass( handle_class );
						r.setEffectiveACL( effective_ACL );
						r.setOwner( effective_owner );

						for (String mixinName : mixins.keySet())
							{
							boolean enabled = getThisBooleanColumnValue( rs, mixins.get( mixinName ).getColumn());

							if ( enabled )
								{
								r.addEnabledMixin( mixinName );
								}
							}
						}
					}

				ResultObject resultObject = ancillaryResultObjects.get( handleString );

				if ( resultObject != null )
					{
					logDebug( "    classAndMixinPass: " + handleString + " is ancillary: " + resultObject );
					resultObject.setHandleClass( handle_class );
					resultObject.setEffectiveACL( effective_ACL );
					resultObject.setOwner( effective_owner );
					logDebug( "    classAndMixinPass: set the handle_class for ANCILLARY " + resultObject.handleIndex + " to " + handle_class + " on " + resultObject );

					for (String mixinName : mixins.keySet())
						{
						boolean enabled = getThisBooleanColumnValue( rs, mixins.get( mixinName ).getColumn());

						if ( enabled )
							{
							resultObject.addEnabledMixin( mixinName );
							logDebug( "    classAndMixinPass: enabled mixin " + mixinName + " for " + resultObject.handleIndex + " on " + resultObject );
							}
						}
					}
				}
			}
		finally
			{
			try
				{
				if ( rs != null )
					{
					rs.close();
					}
				}
			catch( SQLException e )
				{
				}
			}
		}
	private void emitNestedJoinClauses( Set<SymbolTableEntry> variablesToJoin, boolean areRoots, ArrayList<String> fromClause )
		throws KVException
		{
		logDebug( "emitNestedJoinClauses, asked to join with " );

		for (SymbolTableEntry s : variablesToJoin ) logDebug( "    " + s.variableName );

		int didThisMany = 0;
		HashSet<SymbolTableEntry> nestedVariablesToJoin = new HashSet<SymbolTableEntry>();

		for (SymbolTableEntry s : variablesToJoin)
			{
			if ( areRoots )
				{
				Constraint rootyConstraint = null;

				for (Constraint c : s.constraints)
					{
					if ( c.constraintPattern.equals( "XX?" ) && isPredicateReferenceProperty( c.predicateValue ))
						{
						rootyConstraint = c;
						}
				}

				if ( rootyConstraint != null )
					{
					String consensusTable = null;

					if ( s.joinInfo.size() > 0 )
						{
						HashSet<String> representedTables = new HashSet<String>();

						for (JoinInfo j : s.joinInfo)
							{
							if  (( !j.joinToThisSymbol.deferToMVPass ) && ( !j.joinToThisSymbol.deferToMVMixinPass ))
								{
								//
								// Joins to variables deferred to the MV passes don't count here.
								//
								representedTables.add( j.joinToThisTable );
								}
							}

						if ( representedTables.size() == 1 )
							{
							//
							// Only one table is represented in the joins; so that's our consensus table.
							//
							consensusTable = representedTables.iterator().next();
							}
						else
							{
							consensusTable = "Object_table";
							}
						}
					else
						{
						consensusTable = s.definingTable;
						}

					if  (( rootyConstraint.star )  ||
						( s.joinInfo.size() > 0 )  ||
						( s.constraints.size() > 1 )  ||
						( s.filteredWithTheseVariables.size() != 0 )  ||
						( consensusTable.equalsIgnoreCase( "Object_table" )))
						{
						if ( !isRulePredicate( rootyConstraint.predicateValue ))
							{
							String column = null;

							if ( rootyConstraint.star )
								{
								column = "handle";
								}
							else
								{
								column = getColumnNameFromPredicate( rootyConstraint.predicateValue );
								}

							rootConstrainedByHandle = true;
							fromClause.add( s.definingTable + " rooty" );

							if ( s.definingTable.equalsIgnoreCase( "Object_table" ))
								{
								fromClause.add( "   LEFT OUTER JOIN " + consensusTable + " " + rootyConstraint.constraintAlias.aliasName + " ON( rooty." + column + " = " + rootyConstraint.constraintAlias.aliasName + ".handle " );
								}
							else
								{
								fromClause.add( "   JOIN " + consensusTable + " " + rootyConstraint.constraintAlias.aliasName + " ON( rooty." + column + " = " + rootyConstraint.constraintAlias.aliasName + ".handle " );
								fromClause.add( emitAliasACLClause( consensusTable, rootyConstraint.constraintAlias.aliasName, s.possibleClasses ));
								}

							fromClause.add( " ) " );
							}
						else
							{
							if ( rootyConstraint.star )
								{
								fromClause.add( s.definingTable + " rooty" );
								fromClause.add( "   LEFT OUTER JOIN " + consensusTable + " " + rootyConstraint.constraintAlias.aliasName + " ON( rooty.handle = " + rootyConstraint.constraintAlias.aliasName + ".handle )" );
								}
							else
								{
								fromClause.add( s.definingTable + " rooty" );
								StringBuilder giantFromJoin = new StringBuilder( "   LEFT OUTER JOIN " + consensusTable + " " + rootyConstraint.constraintAlias.aliasName + " ON( " );
								boolean didOne = false;

								for (String column : getColumnNamesFromRulePredicate( rootyConstraint.predicateValue ))
									{
									if ( didOne )
										{
										giantFromJoin.append( " OR " );
										}

									giantFromJoin.append( "( rooty." + column + " = " + rootyConstraint.constraintAlias.aliasName + ".handle )" );
									didOne = true;
									}

								giantFromJoin.append( emitAliasACLClause( s.definingTable, rootyConstraint.constraintAlias.aliasName, s.possibleClasses ));
								giantFromJoin.append( ")" );

								fromClause.add( giantFromJoin.toString() );
								}
							}
						}
					else
						{
						fromClause.add( s.definingTable + " " + s.definingAlias );
						}

					aliasTableRegistry.put( rootyConstraint.constraintAlias.aliasName, consensusTable );

					if ( !consensusTable.equals( s.definingTable ))
						{
						if ( selectListVariables.contains( s.variableName ))
							{
							//
							// With this indirection we can't tell which alias to return for the original defining alias, so we bail out.
							//
							throw new KVException( 1004, "This variable, ?" + s.variableName + ", needlessly (but legally) appears in the SELECT list. Please take it out and re-run the query, until this internal bug can be fixed" );
							}
						}
					}
				else
					{
					fromClause.add( s.definingTable + " " + s.definingAlias );
					aliasTableRegistry.put( s.definingAlias, s.definingTable );
					}
				}

			for (JoinInfo j : s.joinInfo)
				{
				logDebug( "next join info: joinThroughThisColumn: " + j.joinThroughThisColumn + ", joinToThisAlias: " + j.joinToThisAlias + ", joinToThisSymbol: " + j.joinToThisSymbol.variableName + ", crossTableConstraint = " + j.crossTableConstraint );
				logDebug( "    defining alias is " + s.definingAlias + " and the registry says its table is " + aliasTableRegistry.get( s.definingAlias ));

				if  (( !j.joinToThisSymbol.deferToMVPass ) && ( !j.joinToThisSymbol.deferToMVMixinPass ))
					{
					if ( isColumnReferenceProperty( j.joinThroughThisColumn ))
						{
						String joinThroughThisColumn = j.joinThroughThisColumn;

						if  (( aliasTableRegistry.get( s.definingAlias ).equalsIgnoreCase( "Object_table" ))  &&
							( !s.definingTable.equalsIgnoreCase( "Object_table" )))
							{
							//
							// The alias was registered as Object_table, which lacks the reference column; join through the handle instead.
							//
							joinThroughThisColumn = "handle";
							fromClause.add( "   LEFT OUTER JOIN " + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + s.definingAlias + "." + joinThroughThisColumn + " = " + j.joinToThisAlias + ".handle " + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
							}
						else
							{
							logDebug( "Self-table case on " + s.variableName + ", whose expressionType is " + s.expressionType + ", joining to " + j.joinToThisSymbol.variableName + ".  expressionType is " + j.joinToThisSymbol.expressionType + ", definedAsSubject: " + j.joinToThisSymbol.definedAsSubject + ".  s.definingAlias is " + s.definingAlias + ".  j.joinToThisAlias is " + j.joinToThisAlias + ".  joinThroughThisColumn is " + joinThroughThisColumn );

							if  (( !j.joinToThisSymbol.expressionType.equals( "?XX" ))  &&
								(  (  !j.joinToThisSymbol.expressionType.equals( "?X?" ))  ||
								( !j.joinToThisSymbol.definedAsSubject ))  ||
								( !s.expressionType.equals( "hX?" )))
								{
								//
								// Normal self-table case.
								//
								fromClause.add( "   LEFT OUTER JOIN " + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + s.definingAlias + "." + joinThroughThisColumn + " = " + j.joinToThisAlias + ".handle " + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
								}
							else
								{
								//
								// Join backwards: the target's reference column points at this alias's handle.
								//
								fromClause.add( "   LEFT OUTER JOIN " + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + s.definingAlias + ".handle = " + j.joinToThisAlias + "." + joinThroughThisColumn + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
								}
							}
						}
					else if ( j.crossTableConstraint )
						{
						if  (( s.definingTable.equalsIgnoreCase( "AuditEvent_table" ))  &&
							( !j.joinToThisSymbol.definingTable.equalsIgnoreCase( "AuditEvent_table" )))
							{
							fromClause.add( "   LEFT OUTER JOIN " + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + j.joinToThisSymbol.definingAlias + ".handle = " + s.definingAlias + "." + j.joinThroughThisColumn + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
							}
						else
							{
							fromClause.add( "   LEFT OUTER JOIN " + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + j.joinToThisSymbol.definingAlias + "." + j.joinThroughThisColumn + " = " + j.joinToThisAlias + "." + j.joinThroughThisColumn + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
							}
						}
					else
						{
						String joinString = "LEFT OUTER JOIN ";

						if ( !aliasTableRegistry.get( s.definingAlias ).equalsIgnoreCase( "Object_table" ))
							{
							joinString = " JOIN ";
							}

						//
						// A composite property is joined through the target's value column.
						//
						KVPropDesc p = j.joinToThisSymbol.getDefiningPropDescFromPath();

						if  (( p != null )  && ( p.getType() == KVPropTypes.REFERENCE ) && ( j.joinToThisTable.equalsIgnoreCase( "Object_table" )))
							{
							fromClause.add( "   " + joinString + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + s.definingAlias + "." + j.joinToThisSymbol.columnForGettingMyValue + " = " + j.joinToThisAlias + "." + j.joinThroughThisColumn + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
							}
						else if  (( j.joinToThisTable.equals( "AuditEvent_table" ))  &&
							(!fromClause.contains(  "   JOIN " + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + s.definingAlias + "." + j.joinThroughThisColumn + " = " + j.joinToThisAlias + ".triggerHandle" + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" )))
							{
							//
							// Audit events are joined through their trigger handle, and only once.
							//
							fromClause.add( "   JOIN " + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + s.definingAlias + "." + j.joinThroughThisColumn + " = " + j.joinToThisAlias + ".triggerHandle" + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
							}
						else if (! j.joinToThisTable.equals( "AuditEvent_table" ))
							{
							//
							// Normal case:
							//
							fromClause.add( "  " + joinString + j.joinToThisTable + " " + j.joinToThisAlias + " ON ( " + s.definingAlias + "." + j.joinThroughThisColumn + " = " + j.joinToThisAlias + "." + j.joinThroughThisColumn + emitAliasACLClause( j.joinToThisTable, j.joinToThisAlias, j.joinToThisSymbol.possibleClasses ) + " )" );
							}
						}

					aliasTableRegistry.put( j.joinToThisAlias, j.joinToThisTable );


					//
					// If what we were asked to join to already has join information, then we have to come back around and chase it down.
					// Joins of a variable to itself are skipped.
					//
					if  (( !j.joinToThisSymbol.variableName.equals( s.variableName )) &&
						( j.joinToThisSymbol.joinInfo.size() > 0 ))
						{
						nestedVariablesToJoin.add( j.joinToThisSymbol );
						}
					}
				}
			}

		//
		// Emit the joins of the variables reached through the joins above.
		//
		if ( nestedVariablesToJoin.size() > 0 )
			{
			emitNestedJoinClauses( nestedVariablesToJoin, false, fromClause );
			}
		}
	private void emitJoinClauses( ArrayList<String> fromClause )
		throws KVException
		{
		int joinsInEntireQuery = 0;

		for (SymbolTableEntry s : symbolTable.values())
			{
			joinsInEntireQuery += s.joinInfo.size();
			}

		HashSet<SymbolTableEntry> variablesToJoin = new HashSet<SymbolTableEntry>();

		for (SymbolTableEntry s : symbolTable.values())
			{
			if  (( !s.deferToMVPass )  &&
				( !s.deferToMVMixinPass )  &&
				( !s.permissionFilterVariable ))
				{
				/*
				 * If I am not pointed to by anyone,
				 * and
				 *   I have joins of my own
				 * or
				 *   a) I have a defining alias on myself
				 *   AND
				 *   b) there are no join clauses in the entire query
				 */
				boolean iAmPointedTo = false;

				for (JoinInfo j : s.joinInfo)
					{
					if ( j.joinToThisSymbol.variableName.equals( s.variableName ))
						{
						variablesToJoin.add( s );
						}

					for (SymbolTableEntry pointsToS : symbolTable.values())
						{
						if  (( !pointsToS.deferToMVPass )  &&
							( !pointsToS.deferToMVMixinPass ))
							{
							for (JoinInfo pointsToJ : pointsToS.joinInfo)
								{
								if ( pointsToJ.joinToThisSymbol.variableName.equals( s.variableName ))
									{
									iAmPointedTo = true;
									break;
									}
								}
							}
						}
					}

				logDebug( "emitJoinClauses: s = " + s.variableName + ".  iAmPointedTo?: " + iAmPointedTo + ".  s.joinInfo.size() = " + s.joinInfo.size() + ", s.definingAlias is " + s.definingAlias + " and joinsInEntireQuery = " + joinsInEntireQuery );

				if (!iAmPointedTo)
					{
					if  (( s.joinInfo.size() > 0 ) ||
						(( s.definingAlias != null ) && ( joinsInEntireQuery == 0 )))
						{
						variablesToJoin.add( s );
						}
					}
				}
			}

		emitNestedJoinClauses( variablesToJoin, true, fromClause );
		}
	private String emitAliasACLClause( String definingTable, String aliasName, HashSet<String> possibleClasses )
		throws KVException
		{
		if  (( caller == null ) || ( caller.getPrincipalHandle() == null ) || ( parent.isServiceAccount( caller )))
			{
			return( "" );
			}

		if ( !definingTable.equalsIgnoreCase( "Object_table" ))
			{
			// Only Object_table carries the ACL columns.
			return( "" );
			}

		HashMap<String, HashSet<String>> permissionClasses = new HashMap <String, HashSet<String>>();
		HashSet<String> classesNotSubjectToACL = new HashSet <String>();

		//
		// For every possible class for this variable in the symbol table,
		// organize possibleClasses by their read ACL.
		//
		for (String nextClassName : possibleClasses)
			{
			KVClass nextClass = classes.get( nextClassName );

			if ( !nextClass.isSubjectToACL())
				{
				classesNotSubjectToACL.add( nextClassName );
				continue;
				}

			String readRestriction = nextClass.getReadRestriction();

			HashSet<String> classesWithThisRestriction = permissionClasses.get( readRestriction );

			if ( classesWithThisRestriction == null )
				{
				classesWithThisRestriction = new HashSet<String>();
				permissionClasses.put( readRestriction, classesWithThisRestriction );
				}

			classesWithThisRestriction.add( nextClassName );
			}

		StringBuilder clause = new StringBuilder();

		if ( classesNotSubjectToACL.size() > 0 )
			{
			clause.append( " AND( " );
			clause.append( aliasName + ".handle_class IN( " );

			boolean didOne = false;

			for (String nextClassNotSubjectToACL : classesNotSubjectToACL)
				{
				if ( didOne )
					{
					clause.append( "," );
					}

				clause.append( classes.get( nextClassNotSubjectToACL ).getClassID());

				didOne = true;
				}

			clause.append( ") " );

			if ( permissionClasses.size() > 0 )
				{
				clause.append( " OR " );
				}
			}
		else if ( permissionClasses.size() > 0 )
			{
			clause.append( " AND( " );
			}

		//
		// The clause reads "class not subject to ACL  OR  ( ownership/ACL checks )".
		//
		if ( permissionClasses.size() == 0 )
			{
			if ( classesNotSubjectToACL.size() > 0 )
				{
				//
				// Close the "AND(" opened above.
				//
				clause.append( " ) " );
				}

			return( clause.toString());
			}

		clause.append( " ( (" + aliasName + ".effective_owner = " + caller.getPrincipalHandle() + " ) " );

		HashMap<HashSet<String>, HashSet<String>> aclIDsToClassNames = new HashMap <HashSet<String>, HashSet<String>>();

		for (String nextRestriction : permissionClasses.keySet())
			{
			HashSet<String> permissionNames = new HashSet <String>();
			permissionNames.add( nextRestriction );
			HashSet<String> aclIdsForThisPermission = parent.getMembershipACLIds( caller, permissionNames );
			HashSet<String> classNamesWithTheseAclIds = aclIDsToClassNames.get( aclIdsForThisPermission );

			if ( classNamesWithTheseAclIds == null )
				{
				classNamesWithTheseAclIds = new HashSet<String>();
				aclIDsToClassNames.put( aclIdsForThisPermission, classNamesWithTheseAclIds );
				}

			classNamesWithTheseAclIds.addAll( permissionClasses.get( nextRestriction ));
			}

		//
		// Restrictions that map to the same ACL ID set share one "IN" criterion.
		//
		for (HashSet<String> aclIdsForThisPermission : aclIDsToClassNames.keySet())
			{
			HashSet<String> classNames = aclIDsToClassNames.get( aclIdsForThisPermission );

			if ( aclIdsForThisPermission.size() == 0 )
				{
				//
				// No ACL grants this permission; only the ownership check applies to these classes.
				//
				continue;
				}

			clause.append( " OR ( " + aliasName + ".handle_class IN( " );

			boolean didOne = false;

			for (String nextClassName : classNames)
				{
				if ( didOne )
					{
					clause.append( "," );
					}

				clause.append( Long.toString( classes.get( nextClassName ).getClassID()));
				didOne = true;
				}

			clause.append( ") AND " + aliasName + ".effective_acl IN( " );

			didOne = false;

			for (String nextAclID : aclIdsForThisPermission)
				{
				if ( didOne )
					{
					clause.append( "," );
					}

				clause.append( nextAclID );
				didOne = true;
				}

			clause.append( ") )" );
			}

		clause.append( ") )" );

		return( clause.toString());
		}
	private boolean aclSetsAreEquals( HashSet<String> set1, HashSet<String> set2 )
		{
		for (String nextAcl : set1)
			{
			if ( !set2.contains( nextAcl ))
				{
				return( false );
				}
			}

		return( true );
		}
    /**
     * Every entry starts with all known classes, and later constraints only intersect this set, so
     * it can shrink but never grow.
     */
    private void assignClassesToSymbols() throws KVException {
        for (String className: classes.keySet()) {
            for (SymbolTableEntry s: symbolTable.values()) {
                s.addPossibleClass(className);
            }
        }

        // Next, let's start at the aliases associated with variables and work our way backwards
        HashSet<SymbolTableEntry> classAssignmentComplete = new HashSet<>();
        // Iteration order does not matter, since assignClassesToSymbol resolves ancestors first
        // and skips entries already completed.
        for (SymbolTableEntry s: symbolTable.values()) {
            assignClassesToSymbol(s, classAssignmentComplete);
        }
    }
    private void assignClassesToSymbol(SymbolTableEntry s, HashSet<SymbolTableEntry> classAssignmentComplete) throws KVException {
        // The completed set stops repeat work when several children share an ancestor; an entry is
        // only marked done at the very end, so a cycle through pathsToMe would recurse without
        // end.
        if (classAssignmentComplete.contains(s)) return;

        // Entries without a defining alias get no class assignment
        if (s.definingAlias == null) return;

        // First, recurse up the tree to make sure that our "ancestors" have been assigned
        for (String p: s.pathsToMe.keySet()) {
            // Parents are narrowed before this entry, so each ancestor's possible classes are
            // final before any child is processed.
            for (SymbolTableEntry sParent: s.pathsToMe.get(p)) {
                assignClassesToSymbol(sParent, classAssignmentComplete);
            }
        }

        // Next, apply constraints to the potential classes if the constraint is applied against this entry
        for (Constraint c: s.constraints) {

            String value = getRawConstraintValue(c.value);

            // The entry is the source of the constraint's predicate
            if (c.constraintPattern.equals("?XX")) {
                HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(c.predicateValue);
                HashSet<String> sourceClassNames = getClassesSourcingProperties(propDescs);
                s.intersectPossibleClasses(sourceClassNames);
            }
            // Reference property constraints on the value side
            if (c.constraintPattern.equals("XX?") && isPredicateReferenceProperty(c.predicateValue)) {
                // With star set, the value-side entry is narrowed to the classes that source the
                // predicate, not those it targets.
                if (c.star) {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(c.predicateValue);
                    HashSet<String> sourceClassNames = getClassesSourcingProperties(propDescs);
                    s.intersectPossibleClasses(sourceClassNames);
                }
                else {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(c.predicateValue);
                    HashSet<String> targetClassNames = getClassesTargettedByProperties(propDescs);
                    s.intersectPossibleClasses(targetClassNames);
                }
            }

            // type definitions put constraints on the class of the type
            if (c.predicateValue.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
                // A type value that names a class narrows to that one class; otherwise it is tried
                // as a mixin name, and a value matching neither leaves the entry unchanged.
                KVClass kvClass = classes.get(value);
                if (kvClass != null) {
                    s.intersectPossibleClasses(kvClass.getName());
                } else {
                    KVMixin mixin = mixins.get(value);
                    HashSet <String> possibleClasses = new HashSet<>();
                    if (mixin != null) {
                        HashSet<KVPropDesc> propDescs = new HashSet<>();
                        // A mixin type keeps only classes that list the mixin; if no class does,
                        // the intersection is with an empty set.
                        for (KVClass nextClass: classes.values()) {
                            if (nextClass.getMixinNames().contains(mixin.getName())) possibleClasses.add(nextClass.getName());
                        }
                        s.intersectPossibleClasses(possibleClasses);
                    }
                }
            }
        }

        // Lastly, narrow using constraints provided by following the path to the Root of the tree
        if (!rootHit.equals(s)) {
            // First find the defining path of the ancestor from rootHit
            Triple pathToMeFromRoot = null;
            // Only the first participating triple whose predicate is a key of pathsToMe is used;
            // any later matching triples are ignored.
            for(Triple nextTriple: s.participatingTriples) {
                if(s.pathsToMe.keySet().contains(nextTriple.predicate)) {
                    pathToMeFromRoot = nextTriple;
                    break;
                }
            }

             // A null defining-path expression type would throw here; paths typed "hX?" or "?bX"
             // add no narrowing from the root side.
             if (pathToMeFromRoot != null && !(pathToMeFromRoot.expressionType.equals("hX?") || pathToMeFromRoot.expressionType.equals("?bX"))) {
                logDebug("Defining path to root on "+s.variableName+" uses predicate "+pathToMeFromRoot.predicate+".  Am I the source?: "+pathToMeFromRoot.symbolAppearsAsSubject);
                // Being the triple's subject means this entry is the property's source, so it is
                // narrowed to sourcing classes; otherwise to targeted classes.
                if (pathToMeFromRoot.symbolAppearsAsSubject) {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(pathToMeFromRoot.predicate);
                    HashSet<String> sourceClassNames = getClassesSourcingProperties(propDescs);
                    s.intersectPossibleClasses(sourceClassNames);
                } else {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(pathToMeFromRoot.predicate);
                    HashSet<String> targetClassNames = getClassesTargettedByProperties(propDescs);
                    s.intersectPossibleClasses(targetClassNames);
                }
            }
        }
        classAssignmentComplete.add(s);

        logDebug("PossibleClasses for " +s.variableName+" is ");
        // Each class name must contain a "."; otherwise lastIndexOf returns -1 and substring
        // throws. The printed text keeps the leading dot.
        for (String possibleClass: s.possibleClasses) logDebug("    "+possibleClass.substring(possibleClass.lastIndexOf("."), possibleClass.length()));
    }
			// WITH clause used sometimes.

	/**
	 * Bulk of this algorithm is traversing a list of elements in
	 * this filter expression, and calling appendFilterElement on
	 * each one. It calls itself recursively depending on the
	 * logical composition of elements denoted by the element.
	 **/

	@SuppressWarnings("unchecked")
	private void appendFilterElement(Element f, StringBuilder query) throws KVException {
		// loop until we get to a compare.
		if (f.getName().equals("and")) {
			List<Element> children = f.getChildren();
			boolean didOne = false;
			for (Element child : children) {
				if (didOne) {
					query.append(" AND ");
				}
				didOne = true;
				if (child.getName().equals("and"))	// don't put parens around 3 or more 'and' expressions.
				{
					appendFilterElement(child, query);
				} else {
					query.append(" ( ");
					appendFilterElement(child, query);
					query.append(" ) ");
				}
			}
		} else if (f.getName().equals("or")) {
			List<Element> children = f.getChildren();
			boolean didOne = false;
			for (Element child : children) {
				if (didOne) {
					query.append(" OR ");
				}
				didOne = true;
				if (child.getName().equals("or"))	// don't put parens around 3 or more 'or' expressions.
				{
					appendFilterElement(child, query);
				} else {
					query.append(" ( ");
					appendFilterElement(child, query);
					query.append(" ) ");
				}
			}
		} else if (f.getName().equals("not")) {
			query.append(" NOT ( ");
			List<Element> children = f.getChildren();
			for (Element child : children) {
				appendFilterElement(child, query);
			}
			query.append(" ) ");
		} else if (f.getName().equals("compare")) {
			String operator = f.getAttributeValue("symbol");
			List<Element> operands = f.getChildren();
			// each operand is either a constant or an element that wraps a variable.
			boolean leftOperandIsVariable = compareOperandIsVariable(operands.get(0));
			boolean rightOperandIsVariable = compareOperandIsVariable(operands.get(1));
			SymbolTableEntry sLeft = leftOperandIsVariable
					? symbolTable.get(operands.get(0).getAttributeValue("name"))
					: null;
			SymbolTableEntry sRight = rightOperandIsVariable
					? symbolTable.get(operands.get(1).getAttributeValue("name"))
					: null;

			// special case for a FILTER variable that names or compares with a reference property.
			if (leftOperandIsVariable) {
				if (rightOperandIsVariable) {
					if (operator.equals("=")) {
						if ((isColumnReferenceProperty(sLeft.columnForGettingMyValue)
								|| isColumnReferenceProperty(sRight.columnForGettingMyValue))) {
							if (sLeft.columnForGettingMyValue.equals("effective_ACL")) {
								String permissionPredicate = null;
								DbMembership membershipToUse = null;
								if (sRight.constraints.size() == 1
										&& constrainedOnPermission(sRight.constraints.get(0))) {
									permissionPredicate = sRight.constraints.get(0).predicateValue;
									String handleRdfValue = sRight.constraints.get(0).value;
									String userHandleString = handleRdfValue.substring(handleRdfValue.lastIndexOf("/") + 1);
									membershipToUse = new DbMembership(userHandleString,
											parent.getMembership(userHandleString));
								} else {
									for (String nextPredicate : sRight.pathsToMe.keySet()) {
										permissionPredicate = nextPredicate;
									}
									membershipToUse = caller;
								}
								// should be something like 'http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/read'
								HashSet<String> permissions = new HashSet<>();
								String predicateMinusBase = getPathPartFromPrefixName(permissionPredicate);
								predicateMinusBase.substring(0, predicateMinusBase.indexOf("/"));
								String permissionName = predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);
								permissions.add(permissionName);
								SymbolTableEntry pathsToMeSymbol = sLeft.pathsToMe
										.get("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/effectiveACL").get(0);
								query.append((this.parent.appendMembership(pathsToMeSymbol.definingAlias, membershipToUse, permissions)));
								return;
							}
							else {
								if (!multipleCoFilteredRoots) {
									throw new KVException(1005,
											"unsupported SPARQL:  FILTER expression that equates two variables and one of them is a reference property.  There are alternatives outside of FILTER for this");
								}	// we already found and built the subquery for the single root variable.  use it as our equated variable.
								if (sLeft.variableName.equals(rootHit.variableName)) {
									query.append(
											sRight.aliasForGettingMyValue + "." + sRight.columnForGettingMyValue + " IN ("
													+ multipleCoFilteredFilterComponent + ")");
								} else {
									query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " IN ("
											+ multipleCoFilteredFilterComponent + ")"); // important to wrap this sub-query in parens.
								}
							}
						} else {
							query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + operator
									+ sRight.aliasForGettingMyValue
									+ "." + sRight.columnForGettingMyValue);
						}
					} else {
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + operator
								+ sRight.aliasForGettingMyValue
								+ "." + sRight.columnForGettingMyValue);
					}
				} else {
					String rightOperand = null;
					// possible cases:
					// 1) it's a type or mixin check (e.g. FILTER( ?currentRoutingTemplate != <http://localhost:8080/schema/com.cymelia.xcm.falcon.ChooseContractedEvaluator> ))
					// 2) it's one of the special filter constants
					// 3) real comparison of a value

					if (isColumnForTypeOperator(sLeft.columnForGettingMyValue)) {
						// case 1: type or mixin check
						String classOrMixinName = getRawRDFValue((operands.get(1)).getTextTrim(), null);
						String column = null;
						if (classes.containsKey(classOrMixinName)) {
							rightOperand = getClassID(classOrMixinName);
							column = "handle_class";
							query.append(sLeft.aliasForGettingMyValue + "." + column + operator + rightOperand);
						} else if (mixins.containsKey(classOrMixinName)) {
							column = mixins.get(classOrMixinName).getColumn();
							if (operator.equals("!=")) {
								query.append("(" + sLeft.aliasForGettingMyValue + "." + column + " IS NULL OR "
										+ sLeft.aliasForGettingMyValue + "." + column + "= 0 )");
							} else {
								query.append(sLeft.aliasForGettingMyValue + "." + column + operator + "1");
							}
						} else {
							throw new KVException(1009, classOrMixinName);
						}

					} else if (isSpecialQueueCompletedByOperand((operands.get(1)))) {
						String userHandle = handleLiteral(getRawRDFValue(getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue));
						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( SELECT tc.containable_parent from object_table tc where tc.handle_class = "
								+ classes.get("com.cymelia.xcm.falcon.TaskCompletion").getClassID()
								+ " and tc.TaskCompletion_performer = " + userHandle + " )");
					} else if (isSpecialUsersQueueEntriesOperand((operands.get(1)))) {
						String userHandle = handleLiteral(getRawRDFValue(getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue));
						StringBuffer usersQueueEntrySubquery = new StringBuffer(
								"(SELECT handle FROM Object_table WHERE QueueEntry_performer = ");
						usersQueueEntrySubquery.append(userHandle);
						usersQueueEntrySubquery.append(") UNION (SELECT handle FROM Object_table WHERE QueueEntry_routingTemplate IN( SELECT TemplateRecip_routingTemplates FROM routingTemplates_table WHERE handle IN( ");
						// optimization: if looking up our existing user,
						// pre-fetch
						// the membership list
						List<String> membership = null;
						if (caller.getPrincipalHandle().equals(userHandle)) {
							membership = caller.getMembership();
						} else {
							membership = parent.getMembership(userHandle);
						}
						boolean didOne = false;
						for (String nextMemberHandle : membership) {
							if (didOne) {
								usersQueueEntrySubquery.append(", ");
							}
							usersQueueEntrySubquery.append(nextMemberHandle);
							didOne = true;
						}
						usersQueueEntrySubquery.append(" ) )");
						// third component.
						usersQueueEntrySubquery.append(" AND handle NOT IN( SELECT handle FROM Object_table WHERE ( QueueEntry_performer  != ");
						usersQueueEntrySubquery.append(userHandle);
						usersQueueEntrySubquery.append(" ) ) )");
						logger.debug("appendFilterElement: special 'UsersQueueEntries' subquery: "
								+ usersQueueEntrySubquery.toString());
						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( " + usersQueueEntrySubquery.toString() + " ) ");
					} else if (isSpecialUncompleteTaskRecipients(operands.get(1))) {
						if (!thingyPrefix.isEmpty()) {
							throw new KVException(1005,
									"unsupported SPARQL: any usage of '*' on a reference property predicate in the same query as use of the special filter variable called 'UncompleteTaskRecipients'");
						}

						String queueEntryHandle = handleLiteral(getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue));
						String recursive = parent.b.getProviderName().equals("SQLServer") ? "" : " RECURSIVE ";
						// there's a WITH clause to add to our query.
						// it doesn't follow the WITH * rule (prefix design
						// for
						// reference properties) so it's ready to go.
						thingyPrefix = "WITH " + recursive
								+ " thingy (handle, Principals_memberOf, level) AS "
								+ "(SELECT handle, Principals_memberOf, 1 FROM memberOf_table "
								+ "WHERE handle IN ( select handle from routingTemplates_table where TemplateRecip_routingTemplates = "
								+ "( select QueueEntry_routingTemplate FROM object_table where handle = "
								+ queueEntryHandle
								+ " ) ) UNION ALL "
								+ "SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o "
								+ "WHERE thingy.handle = o.Principals_memberOf)";
						String inClauseExpression = "SELECT DISTINCT handle FROM thingy WHERE handle NOT IN( "
								+ "SELECT TaskCompletion_performer FROM object_Table WHERE handle_class = "
								+ getClassID("com.cymelia.xcm.falcon.TaskCompletion") + " "
								+ "AND Containable_parent = " + queueEntryHandle + " )";

						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( " + inClauseExpression + " ) ");
					} else if (isSpecialUserTaskRecipients(operands.get(1))) {
						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";

						String queueEntryHandle = handleLiteral(getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue));
						String recursive = parent.b.getProviderName().equals("SQLServer") ? "" : " RECURSIVE ";
						// there's a WITH clause to add to our query.
						// it doesn't follow the WITH * rule (prefix design
						// for
						// reference properties) so it's ready to go.
						thingyPrefix = "WITH " + recursive
								+ " thingy (handle, Principals_memberOf, level) AS "
								+ "(SELECT handle, Principals_memberOf, 1 FROM memberOf_table "
								+ "WHERE handle IN ( select handle from routingTemplates_table where TemplateRecip_routingTemplates = "
								+ "( select QueueEntry_routingTemplate FROM object_table where handle = "
								+ queueEntryHandle
								+ " ) ) UNION ALL "
								+ "SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o "
								+ "WHERE thingy.handle = o.Principals_memberOf)";

						StringBuilder sql = new StringBuilder(
								" select distinct handle from Object_table where handle_class = 4 and handle in( select handle from thingy ) ");
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( " + sql.toString() + " ) ");
					} else if (isSpecialDescendentsUnderFolder(operands.get(1))) {
						if (!thingyPrefix.isEmpty()) {
							throw new KVException(1005,
									"unsupported SPARQL: any usage of '*' on a reference property predicate in the same query as use of the special filter variable called 'descendentsUnderFolder'");
						}

						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";
						String rootHandle = handleLiteral(getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue));
						HashSet<String> refPropColumnNames = getColumnNamesFromRulePredicate(
								"http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor");
						String inClauseExpression = parent.generateScopeTableThingyString(refPropColumnNames, true,
								rootHandle);
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( " + inClauseExpression + " ) ");
					} else if (isSpecialObjectsInOpenQueuesByType(operands.get(1))) {
						if (!thingyPrefix.isEmpty()) {
							throw new KVException(1005,
									"unsupported SPARQL: any usage of '*' on a reference property predicate in the same query as use of the special filter variable called 'ObjectsInOpenQueuesByType'");
						}

						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";
						String routingTemplateClassTypesString = getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue);
						String[] classTypes = routingTemplateClassTypesString.split(",");
						StringBuilder inClauseExpression = new StringBuilder(
								"SELECT DISTINCT QueueEntry_routedObject FROM Object_table WHERE QueueEntry_status != 'completed' "
										+ "AND QueueEntry_routingTemplate IN( SELECT handle FROM Object_table WHERE handle_class = ");
						inClauseExpression.append(classes.get("com.cymelia.xcm.falcon.RoutingTemplate").getClassID());
						inClauseExpression.append(" AND BaseClassType_classType IN( ");
						boolean didOne = false;
						for (String classType : classTypes) {
							if (didOne) {
								inClauseExpression.append(",");
							}
							inClauseExpression.append("'" + parent.escapePropValue(classType) + "'");
							didOne = true;
						}
						inClauseExpression.append(") )");
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( " + inClauseExpression + " ) ");
					} else if (isSpecialOverdueObjects(operands.get(1))) {
						if (!thingyPrefix.isEmpty()) {
							throw new KVException(1005,
									"unsupported SPARQL: any usage of '*' on a reference property predicate in the same query as use of the special filter variable called 'OverdueObjects'");
						}

						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";
						// there is only one argument to the special filter
						// variable - an ISO date string.
						String isoDateString = getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue);
						StringBuilder inClauseExpression = new StringBuilder(
								"SELECT DISTINCT QueueEntry_routedObject FROM Object_table WHERE "
										+ "handle_class = ");
						inClauseExpression.append(classes.get("com.cymelia.xcm.falcon.QueueEntry").getClassID());
						inClauseExpression.append(" AND QueueEntry_status != 'completed' AND QueueEntry_dueDate < ");
						inClauseExpression.append(parent.prepDateValue(isoDateString, 4));

						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( " + inClauseExpression + " ) ");
					} else if (isSpecialLeafUsersWhoAreNotMembersOf(operands.get(1))) {
						/**
						 * example SPARQL query:
						 * SELECT ?myUsersNotAssigned WHERE {
						 * ?illegalDollarTaskOrFolderObject prop:DollarTaskOrFolder_performOnAllRecipients ?myUsersNotAssigned .
						 * ?illegalDollarTaskOrFolderObject * <http: //localhost:8080/schema/com.cymelia.xcm.elf.Principal/memberOf> ?myUserNotAssignedGroup .
						 * FILTER( ?myUserNotAssignedGroup = <http: //localhost:8080/schema/leafUsersWhoAreNotMembersOf?role=2203090&handles=2203048> ) }
						 * -- note the predicate's value is 'subQuery' - the value contains special constant names and argument values.
						 **/

						if (!thingyPrefix.isEmpty()) {
							throw new KVException(1005,
									"unsupported SPARQL: any usage of '*' on a reference property predicate in the same query as use of the special filter variable called 'leafUsersWhoAreNotMembersOf'");
						}
						String userHandleClass = Long.toString(classes.get("com.cymelia.xcm.elf.User").getClassID());
						String roleAndChosenPrincipalsString = getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue);
						// first value is the role handle, the rest are the chosen principals
						String[] roleAndChosenPrincipals = roleAndChosenPrincipalsString.split(",");
						String roleHandle = handleLiteral(roleAndChosenPrincipals[0]);
						StringBuilder chosenPrincipals = new StringBuilder();
						for (int i = 1; i < roleAndChosenPrincipals.length; i++) {
							chosenPrincipals.append(handleLiteral(roleAndChosenPrincipals[i]));
							if (i < roleAndChosenPrincipals.length - 1) {
								chosenPrincipals.append(", ");
							}
						}
						String recursive = parent.b.getProviderName().equals("SQLServer") ? "" : " RECURSIVE ";
						// note use of WITH clause.  doesn't follow the WITH * rule(prefix design for
						// reference properties) so it's ready to go.
						thingyPrefix = "WITH " + recursive
								+ " thingy (handle, Principals_memberOf, level) AS "
								+ "(SELECT handle, Principals_memberOf, 1 FROM memberOf_table "
								+ "WHERE handle IN ( "
								+ chosenPrincipals.toString()
								+ " ) UNION ALL "
								+ "SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o "
								+ "WHERE thingy.handle = o.Principals_memberOf), "
								+ "thangy (handle, Principals_memberOf, level) AS "
								+ "(SELECT handle, Principals_memberOf, 1 FROM memberOf_table "
								+ "WHERE handle IN ( "
								+ roleHandle
								+ " ) UNION ALL "
								+ "SELECT o.handle, o.Principals_memberOf, thangy.level+1 FROM thangy, memberOf_table o "
								+ "WHERE thangy.handle = o.Principals_memberOf)";
						logger.debug("leafUsersWhoAreNotMembersOf: generating this WITH clause: " + thingyPrefix);
						String inOperator = operator.equals("!=") ? "NOT IN" : "IN";
						String inClauseExpression = "SELECT handle from Object_table where handle_class = "
								+ userHandleClass
								+ " and handle IN( SELECT DISTINCT handle FROM thingy) AND handle NOT IN( SELECT DISTINCT handle FROM thangy )";

						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " "
								+ inOperator + "( " + inClauseExpression + " ) ");

						logger.debug("leafUsersWhoAreNotMembersOf: appended this in clause; " + inClauseExpression);
					} else if (isSpecialDurationFromNow(operands.get(1))) {
						// only valid if the 'leaf' var's type is
						// DATE not DATETIME.
						if (sLeft.propDescForGettingMyValue.getType() != KVPropTypes.DATE) {
							throw new KVException(1005,
									"May only use a variable whose data type is DATE (not DATETIME) with the special duration constant 'durationFromNow'");
						}
						Date dateToUse = dateForDurations != null ? dateForDurations : new Date();
						String isoDurationValue = getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue);
						// start of today, moved by the duration
						Date adjustedDate = parent.adjustTimeForDuration(
								parent.adjustToStartOfDay(dateToUse), isoDurationValue);
						query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " " + operator
								+ parent.prepDateValue(adjustedDate, 4));
					} else if (isSpecialIsEmpty(operands.get(1)) || isSpecialIsNotEmpty(operands.get(1))) {
						// special case for 'isEmpty' and 'isNotEmpty' filter
						// variables: the value names the property to check.
						// multi-valued properties and properties in a MV mixin
						// must consider both missing rows in the table and
						// rows with a null column.

						String fullPropName = getRawRDFValue(
								getPathPartFromPrefixName(operands.get(1).getTextTrim()),
								sLeft.propDescForGettingMyValue);
						String propSetName = fullPropName.substring(0, fullPropName.indexOf("/"));
						String propName = fullPropName.substring(fullPropName.indexOf("/") + 1);
						logger.debug("sparqlGen, processing isEmpty: fullPropName is " + fullPropName
								+ ", propSetName is " + propSetName + " and propName is " + propName);
						KVPropDesc propDesc = propSets.get(propSetName).get(propName);
						String aliasPlusHandle = sLeft.aliasForGettingMyValue + ".handle";
						StringBuilder inClauseExpression = new StringBuilder();
						if (propDesc.isInMVMixin() || propDesc.isMultiValued())
						// for MV properties, we have to consider missing rows
						// or rows where it's set to null value
						{
							inClauseExpression.append("SELECT ");
							inClauseExpression.append(aliasPlusHandle);
							inClauseExpression.append(" WHERE ");
							inClauseExpression.append(aliasPlusHandle);
							inClauseExpression.append(" NOT IN( SELECT handle FROM ");
							inClauseExpression.append(propDesc.getTable());
							inClauseExpression.append(") OR ");
							inClauseExpression.append(aliasPlusHandle);
							inClauseExpression.append(" IN( SELECT handle FROM ");

							inClauseExpression.append(propDesc.getTable());
							inClauseExpression.append(" WHERE ");
							inClauseExpression.append(propDesc.getColumn());
							inClauseExpression.append(" IS NULL )");
						} else {
							inClauseExpression.append("SELECT handle FROM ");
							inClauseExpression.append(propDesc.getTable());
							inClauseExpression.append(" WHERE ");
							inClauseExpression.append(propDesc.getColumn());
							inClauseExpression.append(" IS NULL ");
						}
						if (isSpecialIsEmpty(operands.get(1))) {
							query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + " IN ( "
									+ inClauseExpression + " ) ");
						} else {
							query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue
									+ " NOT IN ( " + inClauseExpression + " ) ");
						}
					} else {
						rightOperand = getCompareOperandValue(operands.get(1),
								sLeft == null ? null : sLeft.propDescForGettingMyValue, sLeft.getPathsToMePredicates());

						// support 'like' for text values containing '*'.
						if (sLeft.propDescForGettingMyValue != null
								&& sLeft.propDescForGettingMyValue.getType() == KVPropTypes.STRING
								&& rightOperand.indexOf("*") != -1) {
							if (operator.equals("=")) {
								operator = " LIKE ";
							} else {
								operator = " NOT LIKE ";
							}
							rightOperand = rightOperand.replace('*', '%');
						}
						// if a value of another type is being compared
						// to null, use the "IS NULL" or "IS NOT NULL" form.
						if (sLeft.propDescForGettingMyValue != null
								&& sLeft.propDescForGettingMyValue.getType() != KVPropTypes.STRING
								&& sLeft.propDescForGettingMyValue.getType() != KVPropTypes.TEXT
								&& sLeft.propDescForGettingMyValue.getType() != KVPropTypes.XML
								&& (rightOperand == null || rightOperand.equalsIgnoreCase("null"))) {
							if (operator.equals("=")) {
								query.append("(" + sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue
										+ " IS NULL ) ");
							} else if (operator.equals("!=")) {
								query.append("(" + sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue
										+ " IS NOT NULL )");
							} else {
								throw new KVException(1005,
										"May only compare to null (empty value) using equals or not equals operator");
							}
						} else if (operator.equals("!=")) {
							// "OR IS NULL" covers rows that don't have a value for
							// the column in question.
							query.append("(" + sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue
									+ operator + rightOperand
									+ " OR " + sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue
									+ " IS NULL )");
						} else {
							query.append(sLeft.aliasForGettingMyValue + "." + sLeft.columnForGettingMyValue + operator
									+ rightOperand);
						}
					}
				}
			}
			else if (rightOperandIsVariable) {
				String leftOperand = null;
				// possible cases:
				// 1) it's a factored object or user
				// 2) it's a type check (e.g. FILTER( ?currentRoutingTemplate != <http://localhost:8080/schema/com.cymelia.xcm.falcon.ChooseContractedEvaluator> ))
				// 3) it's a mixin check (e.g. FILTER( ?report != <http://localhost:8080/schema/com.cymelia.example.mortgage.Archived> ))
				// 4) real comparison of a value
				if (isColumnForTypeOperator(sRight.columnForGettingMyValue)) {
					// case 2: type or mixin check
					String classOrMixinName = getRawRDFValue(operands.get(0).getTextTrim(), null);
					String column = null;
					if (classes.containsKey(classOrMixinName)) {
						leftOperand = getClassID(classOrMixinName);
						column = "handle_class";
						query.append(leftOperand + operator + sRight.aliasForGettingMyValue + "." + column);
					} else {
						// case 3: mixin check
						column = mixins.get(classOrMixinName).getColumn();
						if (operator.equals("!=")) {
							query.append("(" + sRight.aliasForGettingMyValue + "." + column + " IS NULL OR "
									+ sRight.aliasForGettingMyValue + "." + column + "= 0 )");
						} else {
							query.append(sRight.aliasForGettingMyValue + "." + column + operator + "1");
						}
					}
				} else {
					// case 1 or 4: factored object/user or real comparison
					leftOperand = getCompareOperandValue(operands.get(0),
							sRight == null ? null : sRight.propDescForGettingMyValue, sRight.getPathsToMePredicates());
					// "OR IS NULL" covers rows that don't have a value for
					// the column in question.
					if (operator.equals("!=")) {
						query.append(
								"(" + leftOperand + operator + sRight.aliasForGettingMyValue + "."
										+ sRight.columnForGettingMyValue
										+ " OR " + sRight.aliasForGettingMyValue + "."
										+ sRight.columnForGettingMyValue + " IS NULL ) ");
					} else {
						query.append(leftOperand + operator + sRight.aliasForGettingMyValue + "."
								+ sRight.columnForGettingMyValue);
					}
				}

				if (operator.equals("=") && isColumnReferenceProperty(sRight.columnForGettingMyValue)) {
					throw new KVException(1005,
							"unsupported SPARQL:  FILTER expression that equates anything with a reference property");
				}
				// support 'like' as long as we use '*'.
				if (sRight.propDescForGettingMyValue != null
						&& sRight.propDescForGettingMyValue.getType() == KVPropTypes.STRING
						&& leftOperand.indexOf("*") != -1) {
					if (operator.equals("=")) {
						operator = " LIKE ";
					} else {
						operator = " NOT LIKE ";
					}
					leftOperand = leftOperand.replace('*', '%');
					query.append(leftOperand + operator + sRight.aliasForGettingMyValue + "."
							+ sRight.columnForGettingMyValue);
				}
			} else {
				String leftOperand = getCompareOperandValue(operands.get(0), null, new HashSet<String>());
				String rightOperand = getCompareOperandValue(operands.get(1), null, new HashSet<String>());
				// if they're both using persistence values, then they're
				// strings.
				// thwart injection for this phase also
				query.append("'" + parent.escapePropValue(leftOperand) + "'" + operator + "'"
						+ parent.escapePropValue(rightOperand) + "'");
			}
		} else if (f.getName().equalsIgnoreCase("org.openrdf.query.algebra.Regex"))
		{
			// Example: regex (?__const-1, "approved", "i")
			// first parameter is a variable,
			// second is a value constant,
			// third is 'i' for case insensitive
			// anything else barfs
			String operator = "=";
			Element varElement = f.getChild("var");
			List<Element> valueConstants = f.getChildren("valueConstant");
			if ((varElement == null) || (varElement.getAttributeValue("name") == null)
					|| (valueConstants == null) || (valueConstants.size() == 0)) {
				throw new KVException(1005,
						"unsupported SPARQL:  can't support this regular expression (probably too complex)");
			}
			if (valueConstants.size() < 2 || !valueConstants.get(1).getTextTrim().equals("\"i\"")) {
				throw new KVException(1005,
						"unsupported SPARQL:  Can only do the regular expression that does case insensitive searches");
			}

			logDebug("Generating for regex( " + varElement.getAttributeValue("name")
					+ ", " + valueConstants.get(0).getTextTrim() + ", " + valueConstants.get(1).getTextTrim() + ")");

			SymbolTableEntry s = symbolTable.get(varElement.getAttributeValue("name"));
			KVPropDesc workingPropDesc = s.propDescForGettingMyValue;

			if ((workingPropDesc == null) && (s.pathsToMe.size() > 0)) {
				// find the prop desc through the first predicate leading to this variable
				String pathToMePredicate = null;
				for (Iterator iterator = s.pathsToMe.keySet().iterator(); iterator.hasNext();) {
					String predicate = (String) iterator.next();
					pathToMePredicate = predicate;
					break;
				}
				workingPropDesc = getPropDescFromPredicate(pathToMePredicate);
			}
			if ((s.propDescForGettingMyValue != null)
					&& (s.propDescForGettingMyValue.getType() != KVPropTypes.STRING)
					&& (s.propDescForGettingMyValue.getType() != KVPropTypes.TEXT)) {
				throw new KVException(1005,
						"unsupported SPARQL:  Can only do the regular expression on variables of type Text or String");
			}

			// grab the value and isolate it, unquoting it and restoring
			// wildcards
			String value = valueConstants.get(0).getTextTrim();
			if (value.startsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}
			if (value.indexOf("*") != -1) {
				value = value.replace('*', '%');
				operator = "LIKE";
			}

			// create the filter expression; case insensitivity
			// depends on the db platform.
			String filterExpression = null;
			if (parent.b.getProviderName().equals("SQLServer")) {
				filterExpression = " " + s.aliasForGettingMyValue + "." + s.columnForGettingMyValue + " " + operator +
						" " + parent.prepValueForSQL(value, s.propDescForGettingMyValue) + " ";
			} else {
				filterExpression = "lower( " + s.aliasForGettingMyValue + "." + s.columnForGettingMyValue + " ) " +
						operator + " lower( " + parent.prepValueForSQL(value, s.propDescForGettingMyValue) + ")";
			}

			logDebug("... this filter expression: " + filterExpression);
			query.append(filterExpression);
		} else if (f.getName().equalsIgnoreCase("org.openrdf.query.algebra.Bound")) {
			// Example: bound( ?__const-2 )
			// one parameter, a variable
			// anything else barfs
			// generated as a check that the variable's column is not null
			Element varElement = f.getChild("var");
			if ((varElement == null) || (varElement.getAttributeValue("name") == null)) {
				throw new KVException(1005,
						"unsupported SPARQL:  can't support this form of bound()");
			}
			SymbolTableEntry s = symbolTable.get(varElement.getAttributeValue("name"));

			query.append(s.aliasForGettingMyValue + "." + s.columnForGettingMyValue + " IS NOT NULL ");
		}
		// add more things to check for, if necessary.
	}
	private static String handleLiteral(String handle) throws KVException {
		try {
			return Long.toString(Long.parseLong(handle.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			throw new KVException(1005, "unsupported SPARQL:  expected a numeric handle but found '" + handle + "'");
		}
	}
class FilterExpressionAuditReport
    {
    public int countOfGoodEventTypeComparisons;
    public int countOfBadEventTypeComparisons;
    
    public FilterExpressionAuditReport()
        {
        this.countOfGoodEventTypeComparisons=0;
        this.countOfBadEventTypeComparisons=0;
        }
    }
    private void appendFilterExpressions(List<Element> filterElements, ArrayList <String> whereStrings) throws KVException
		{
		boolean didOne=false;
		Iterator<Element> i=filterElements.iterator();
		while(i.hasNext())
			{
			StringBuilder query=new StringBuilder();
			// Each filter goes into its own entry in whereStrings; every entry after the first
			// starts with " AND ", so joining the entries in order ANDs the filters together.
			if(didOne) query.append(" AND ");
			didOne=true;
			Element filterElement = i.next();
			query.append(" ( ");
			appendFilterElement(filterElement, query);
			query.append(" ) ");
			whereStrings.add(query.toString());
			}
		}
	private void findNextFilterVariablePair(Element f) throws KVException
		{
		// The logical operators carry no variables of their own; only their children are searched.
		if(f.getName().equals("and")||f.getName().equals("or") || f.getName().equals("not"))
			{
			List<Element> children=f.getChildren();
			for(Element child:children)
				{
				findNextFilterVariablePair(child);
				}
			}
		else if(f.getName().equals("compare"))
			{
			List<Element> operands = f.getChildren();
		    // The null property description and empty predicate set mean this yields a variable's
		    // name, or a constant prepared with no type hint.
		    String leftOperand=getCompareOperandValue(operands.get(0), null, new HashSet());
            // A variable that already has a bound value is treated as a constant and is never
            // paired or marked.
            boolean leftOperandIsVariable=compareOperandIsVariable(operands.get(0)) && (boundVariables.get(leftOperand)==null);
            String rightOperand=getCompareOperandValue(operands.get(1), null, new HashSet());
            boolean rightOperandIsVariable=compareOperandIsVariable(operands.get(1)) && (boundVariables.get(rightOperand)==null);
            
            // mark the variable touches
            SymbolTableEntry leftSymbol=null;
            SymbolTableEntry rightSymbol=null;
			if(leftOperandIsVariable)
			    {
			    leftSymbol=symbolTable.get(leftOperand);
			    if(leftSymbol==null) throw new KVException(1025, "This filter variable didn't get defined: "+leftOperand);
			    leftSymbol.setInFilterExpression();
				}
			if(rightOperandIsVariable)
			    {
			    rightSymbol=symbolTable.get(rightOperand);
			    if(rightSymbol==null) throw new KVException(1025, "This filter variable didn't get defined: "+rightOperand);
			    rightSymbol.setInFilterExpression();
				}
				
			// only a variable-to-variable comparison pairs the two symbols
			if(leftOperandIsVariable&&rightOperandIsVariable)
			    {
			    ArrayList<String> equatedPair=new ArrayList();
			    equatedPair.add(leftOperand);
			    equatedPair.add(rightOperand);

			    // Both symbols were already looked up and null-checked above, so this check cannot
			    // fail when reached.
			    if(leftSymbol==null||rightSymbol==null) throw new KVException(1025, "one of these filter variables is undefined: ?"+leftOperand+", ?"+rightOperand);
			    // The pairing is recorded on both sides, so doesAFilterOnB can test from either
			    // symbol.
			    leftSymbol.addFilteredWithVariable(rightOperand);
			    rightSymbol.addFilteredWithVariable(leftOperand);
			    }
			}
        else if(f.getName().equalsIgnoreCase("org.openrdf.query.algebra.Bound"))
            {
            Element varElement=f.getChild("var");
            // Unlike the Regex case, an undefined variable here is not checked, so s is null and
            // setInFilterExpression throws a NullPointerException.
            SymbolTableEntry s=symbolTable.get(varElement.getAttributeValue("name"));
            s.setInFilterExpression();
            }
        else if(f.getName().equalsIgnoreCase("org.openrdf.query.algebra.Regex")) 
            {
            Element varElement=f.getChild("var");
            SymbolTableEntry s=symbolTable.get(varElement.getAttributeValue("name"));
            if(s==null) throw new KVException(1025, "This filter variable didn't get defined: "+varElement.getAttributeValue("name"));
            s.setInFilterExpression();
            }
		}
    private void associateFilterVariables(List<Element> filterElements) throws KVException
        {
        Iterator<Element> i=filterElements.iterator();
		while(i.hasNext())
			{
			Element filterElement = i.next();
			findNextFilterVariablePair(filterElement);
			}
        }
    // counts the comparisons of the event-type variable against constants, good ones being "=" against a system event type
    private void assureFilteringTypeOnSystemEventsOnly(Element f, FilterExpressionAuditReport auditInfo, String eventTypeSymbol) throws KVException
        {
        if(f.getName().equals("and")||f.getName().equals("or") || f.getName().equals("not"))
            {
            List<Element> children=f.getChildren();
            for(Element child:children)
                {
                assureFilteringTypeOnSystemEventsOnly(child, auditInfo, eventTypeSymbol);
                }
            }
        else if(f.getName().equals("compare"))
            {
            List<Element> operands=f.getChildren();
            String operator=f.getAttributeValue("symbol");
            String leftOperand=getCompareOperandValue(operands.get(0), null, new HashSet());
            boolean leftOperandIsVariable=compareOperandIsVariable(operands.get(0)) && (boundVariables.get(leftOperand)==null);
            String rightOperand=getCompareOperandValue(operands.get(1), null, new HashSet());
            boolean rightOperandIsVariable=compareOperandIsVariable(operands.get(1)) && (boundVariables.get(rightOperand)==null);
            if(leftOperandIsVariable && !rightOperandIsVariable)
                {
                // The constant is expected to be a quoted RDF literal; the value runs from after
                // the first character up to the last double quote, so "abc"^^<type> yields abc. A
                // constant with no double quote makes lastIndexOf return -1 and substring throw.
                String rawValue=operands.get(1).getTextTrim();
                /* take out the quotes */
                rightOperand=rawValue.substring(1,rawValue.lastIndexOf("\"",rawValue.length()));
                // Only comparisons that involve the event-type variable are counted; other
                // comparisons are ignored.
                if(leftOperand.equals(eventTypeSymbol))
                    {
                    if(operator.equals("="))
                        {
                        if(systemEventTypes.contains(rightOperand)) auditInfo.countOfGoodEventTypeComparisons++;
                        else auditInfo.countOfBadEventTypeComparisons++;
                        }
                    else // any other operator
                        {
                        // Using a system event type with any operator other than "=" is counted as
                        // bad, because it could reach events beyond the system types.
                        if(systemEventTypes.contains(rightOperand)) auditInfo.countOfBadEventTypeComparisons++;
                        }
                    logDebug("assureFilteringTypeOnSystemEventsOnly: leftOperand is "+leftOperand+", operator is "+operator+", value is "+rightOperand+", and countOfGoodEventTypeComparisons is now "+auditInfo.countOfGoodEventTypeComparisons+" and countOfBadEventTypeComparisons is now "+auditInfo.countOfBadEventTypeComparisons);
                    }
                }
            if(!leftOperandIsVariable && rightOperandIsVariable)
                {
                String rawValue=operands.get(0).getTextTrim();
                /* take out the quotes */
                leftOperand=rawValue.substring(1,rawValue.lastIndexOf("\"",rawValue.length()));
                if(rightOperand.equals(eventTypeSymbol))
                    {
                    if(operator.equals("="))
                        {
                        if(systemEventTypes.contains(leftOperand)) auditInfo.countOfGoodEventTypeComparisons++;
                        else auditInfo.countOfBadEventTypeComparisons++;
                        }
                    else // any other operator
                        {
                        if(systemEventTypes.contains(leftOperand)) auditInfo.countOfBadEventTypeComparisons++;
                        }
                    logDebug("assureFilteringTypeOnSystemEventsOnly: rightOperand is "+rightOperand+", operator is "+operator+", value is "+leftOperand+", and countOfGoodEventTypeComparisons is now "+auditInfo.countOfGoodEventTypeComparisons+" and countOfBadEventTypeComparisons is now "+auditInfo.countOfBadEventTypeComparisons);
                    }
                }
            }
        }
    private boolean reallyDoingNonObjectAudit(boolean haveAllNonObjectPredicates, List<Element> filterElements)
        {
        // This is only considered when every predicate is a non-object predicate.
        if(!haveAllNonObjectPredicates) return false;
        
        /* the filter must compare the variable reached by the predicate http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/eventType to RDF constants that are in the system list */
        String eventTypeSymbol=null;
        Iterator i=symbolTable.keySet().iterator();
        Iterator j;
        String p;
        while(i.hasNext())
            {
            SymbolTableEntry s=symbolTable.get((String)i.next());
            j=s.pathsToMe.keySet().iterator();
            while(j.hasNext())
                {
                p=(String)j.next();
                // The loop takes the symbol reached through the audit eventType predicate. The
                // break leaves only the inner loop, so if several symbols match, the last one
                // scanned wins.
                if(p.equals("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/eventType"))
                    {
                    eventTypeSymbol=s.variableName;
                    break;
                    }
                }
            }
        
        if(eventTypeSymbol==null) return false;
        
        FilterExpressionAuditReport auditInfo=new FilterExpressionAuditReport();
        i=filterElements.iterator();
		while(i.hasNext())
			{
			Element filterElement = (Element) i.next();
			assureFilteringTypeOnSystemEventsOnly(filterElement, auditInfo, eventTypeSymbol);
			}
        
        // The audit holds only if at least one "=" comparison hits a system event type and no
        // comparison is bad; for example one good and zero bad passes, and two good and one bad
        // fails.
        if(auditInfo.countOfGoodEventTypeComparisons==0 || auditInfo.countOfBadEventTypeComparisons>0) 
            {
            return false;
            }
		
		return true;
		}
	/**
	 * This counts the symbols with no paths to them, which are the root hit candidates.
	 */
	private int getRootCurrentHitCount()
	    {
	    int count=0;
	    Iterator i=symbolTable.values().iterator();
        while(i.hasNext())
            {
            SymbolTableEntry s=(SymbolTableEntry)(i.next());
            if(s.pathsToMe.size()==0) count++;
            }
	    return count;
	    }
	// picks the single root hit among the symbols with no paths to them, or throws if the query cannot be resolved to one;
	// may set multipleCoFilteredRoots
    private SymbolTableEntry multipleRootHitFixup()  throws KVException
        {
        // A symbol with no paths to it is a candidate for the root hit.
        ArrayList <SymbolTableEntry>noPathsToMe=new ArrayList(); // every symbol with no paths leading to it
        Iterator i=symbolTable.values().iterator();
        while(i.hasNext())
            {
            SymbolTableEntry s=(SymbolTableEntry)(i.next());
            if(s.pathsToMe.size()==0)
                {
                logDebug("multipleRootHitFixup: Root HIT Candidate: "+s.variableName); 
                noPathsToMe.add(s);
                }
            }
            
        // A query with no root candidates cannot be translated.
        if(noPathsToMe.size()==0) throw new IllegalArgumentException("This is unsupported sparql:  there aren't any variables");
        if(noPathsToMe.size()==1) return noPathsToMe.get(0);
        // a variable whose only constraint is on a permission is a permission filter, not a root hit candidate
        for(int z=0;z<noPathsToMe.size();z++)
            {
            SymbolTableEntry s=noPathsToMe.get(z);
            if(s.constraints.size()==1)
                {
                Constraint c=s.constraints.get(0);
                if(c.constraintPattern.equals("XX?")) if(constrainedOnPermission(c))
                    {
                    logDebug("Removing a constraint variable based on AclInternal, from the candidacy as a root hit:  "+s.variableName);
                    // Removing at index z shifts the next candidate into slot z, and the loop then
                    // moves past it without checking it.
                    noPathsToMe.remove(z);
                    s.setPermissionFilterVariable();
                    }
                }
            }
        if(noPathsToMe.size()==1) return noPathsToMe.get(0);
        
        // Remedy #1:  when one of two candidates filters on the other, keep the one that has paths from it
        if(noPathsToMe.size()==2)
            {
            SymbolTableEntry s1=noPathsToMe.get(0);
            SymbolTableEntry s2=noPathsToMe.get(1);
            if(doesAFilterOnB(s1, s2)||doesAFilterOnB(s2, s1)) 
                {
                logDebug("Remedy 1:  "+s1.variableName+" vs. "+s2.variableName+": They do filter on each other");
                if(s1.pathsFromMe.size()>0 && s2.pathsFromMe.size()>0) throw new IllegalArgumentException("This is unsupported sparql:  "+"multiple root hits both with paths from them.  Cannot resolve: "+s1.variableName+" vs "+s2.variableName);
                else if(s1.pathsFromMe.size()==0 && s2.pathsFromMe.size()==0) throw new IllegalArgumentException("This is unsupported sparql:  "+"multiple root hits neither with paths from them.  Cannot resolve: "+s1.variableName+" vs "+s2.variableName);
                else // exactly one has paths from it.
                    {
                    SymbolTableEntry rootHitCandidate=null;
                    SymbolTableEntry loserCandidate=null;
                    if(s1.pathsFromMe.size()>0) 
                        {
                        rootHitCandidate=s1;
                        loserCandidate=s2;
                        }
                    else if(s2.pathsFromMe.size()>0) 
                        {
                        rootHitCandidate=s2;
                        loserCandidate=s1;
                        }
                    if(rootHitCandidate!=null)
                        {
                        // A loser whose single constraint is star-marked means the two roots are
                        // filtered together; the flag records that for later query building.
                        if(loserCandidate.constraints.size()==1 && loserCandidate.constraints.get(0).star) 
                            multipleCoFilteredRoots=true;
                        return rootHitCandidate;
                        }
                    }
                }
            }
        
        // every remaining candidate may have at most one constraint
        Iterator j=noPathsToMe.iterator();
        while(j.hasNext()) if(((SymbolTableEntry)j.next()).constraints.size()>1) throw new IllegalArgumentException("This is unsupported sparql:  "+
        "multiple root hits, one having multiple constraints");
        
        // This reads indexes 0 and 1, so it assumes at least two candidates remain; with three or
        // more, the check covers only the first two, though the equal-value loop below walks all
        // of them.
        boolean bothAreConstrained=noPathsToMe.get(0).constraints.size()==1 && noPathsToMe.get(1).constraints.size()==1;
        // if all the constraint values are equal, link the candidates to a new common root
        if(bothAreConstrained)
            {
            // The values are compared pairwise along the list, so equality carries through: for
            // candidates a, b, c it checks a=b and b=c.
            for(int z=0;z<noPathsToMe.size()-1;z++)
                {
                if(!noPathsToMe.get(z).constraints.get(0).value.equals(noPathsToMe.get(z+1).constraints.get(0).value)) throw new IllegalArgumentException("This is unsupported sparql:  "+"multiple root hits with differing constraint values");
                }

            // The synthetic root gets a name not already in the symbol table: "fakeRootHit", then
            // "fakeRootHitX", "fakeRootHitXX", and so on.
            String variableName="fakeRootHit";
            while(symbolTable.containsKey(variableName)) variableName+="X";
            SymbolTableEntry sNewRoot=new SymbolTableEntry(variableName, "hX?", false);
            // The new root takes the shared constraint value, so each former candidate's
            // constraint predicate becomes an edge from this root.
            sNewRoot.addConstraint(new Constraint("hX?", "com.cymelia.xcm.elf.BaseProps/create_date", noPathsToMe.get(0).constraints.get(0).value, false)); 
            sNewRoot.addTriple(new Triple("com.cymelia.xcm.elf.handle/handle", "com.cymelia.xcm.elf.BaseProps/create_date", 
            variableName, false, "hX?"));
            Iterator k=noPathsToMe.iterator();
            SymbolTableEntry s;
            while(k.hasNext())
                {
                s=(SymbolTableEntry)k.next();
                // the former constraint becomes a path from the new root
                s.addPathToMe(s.constraints.get(0).predicateValue, sNewRoot);
                sNewRoot.addPathFromMe(s.constraints.get(0).predicateValue, s);
                // The candidates' constraints are cleared because they are now carried as paths
                // from the new root; leaving them would apply the value twice.
                s.constraints=new ArrayList();
                }
            // The root is registered last, after every candidate is linked to it, so a later scan
            // of symbols with no paths to them finds only this root.
            symbolTable.put(variableName, sNewRoot);
            return sNewRoot;
            }
        
        // exactly one of the two candidates must be filtered; that one loses
        SymbolTableEntry rootCandidate=noPathsToMe.get(0);
        SymbolTableEntry loserCandidate=noPathsToMe.get(1);
        // In the fallback case exactly one of the two candidates may be filtered with other
        // variables; the filtered one loses and the other becomes the root.
        if(rootCandidate.filteredWithTheseVariables.size()>0 && loserCandidate.filteredWithTheseVariables.size()>0)  throw new IllegalArgumentException("This is unsupported sparql:  multiple root hits, but the both are filtered");
        if(rootCandidate.filteredWithTheseVariables.size()==0 && loserCandidate.filteredWithTheseVariables.size()==0)  throw new IllegalArgumentException("This is unsupported sparql:  multiple root hits, but neither is filtered");
        if(rootCandidate.filteredWithTheseVariables.size()>0)
            {
            rootCandidate=noPathsToMe.get(1);
            loserCandidate=noPathsToMe.get(0);
            }
            
        if(!(loserCandidate.filteredWithTheseVariables.size()==1)) throw new IllegalArgumentException("This is unsupported sparql:  multiple root hits, but the filtered one is multiply filtered");
        
        if(!(loserCandidate.constraints.size()==1)) throw new IllegalArgumentException("This is unsupported sparql:  multiple root hits, and one is not constrained by one single infinate-depth reference property (e.g., Principals:memberOf*)");
        
        // the loser's single constraint must be an infinite-depth reference property
        if(!loserCandidate.constraints.get(0).star) throw new IllegalArgumentException("This is unsupported sparql:  multiple root hits, and one is not constrained by an infinate-depth reference property (e.g., Principals:memberOf*)");
        
        // The loser is filtered with exactly one variable (checked above), so index 0 is that
        // variable.
        String filterVariableName=loserCandidate.filteredWithTheseVariables.get(0);
        
        // the variable the loser is filtered with has to lead back to the root candidate
        String rootCandidateName=rootCandidate.variableName;
        SymbolTableEntry gettingBackToRoot=symbolTable.get(filterVariableName);
        
        boolean rootCandidateWins=false;
        while(gettingBackToRoot.pathsToMe.size()>0)
            {
            Iterator k=gettingBackToRoot.pathsToMe.keySet().iterator();
            String predicate;
            while(k.hasNext())
                {
                predicate=(String)k.next();
                // Only the first entry of each predicate's list is followed, so a variable reached
                // from several subjects is walked back along one branch only; the outer loop stops
                // once a symbol with no paths to it is reached.
                gettingBackToRoot=gettingBackToRoot.pathsToMe.get(predicate).get(0);
                // Reaching the root candidate ends only the inner loop; the outer loop keeps
                // climbing until it hits a symbol with no paths to it, and rootCandidateWins stays
                // true.
                if(gettingBackToRoot.variableName.equals(rootCandidateName)) 
                    {
                    rootCandidateWins=true;
                    break;
                    }
                }
            } 
        if(!rootCandidateWins) throw new IllegalArgumentException("This is unsupported sparql:  multiple root hits, but the unconstrained one's filter has no path to the other root hit");
        multipleCoFilteredRoots=true;
        return rootCandidate;
        }
	// recursive
	private boolean doesAFilterOnB(SymbolTableEntry A, SymbolTableEntry B)
	    {
	    // This is true if B is filtered with A, or with any variable reachable from A through
	    // paths from it; a cycle in paths from A would recurse without end.
	    if(B.filteredWithTheseVariables.contains(A.variableName)) return true;
	    Iterator i=A.pathsFromMe.values().iterator();
	    Iterator j;
	    while(i.hasNext())
	        {
	        j=((ArrayList<SymbolTableEntry>)i.next()).iterator();
	        SymbolTableEntry APath;
	        while(j.hasNext())
	            {
	            APath=(SymbolTableEntry)j.next();
	            if(B.filteredWithTheseVariables.contains(APath.variableName)) return true;
	            if(doesAFilterOnB(APath, B)) return true;
	            }
	        }
	    return false;
	    }
    private boolean isSpecialQueueCompletedByOperand(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.QueueCompletedBy>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialUsersQueueEntriesOperand(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.UsersQueueEntries>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialUncompleteTaskRecipients(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.UncompleteTaskRecipients>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialUserTaskRecipients(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.UserTaskRecipients>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialDescendentsUnderFolder(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.descendentsUnderFolder>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialObjectsInOpenQueuesByType(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.ObjectsInOpenQueuesByType>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialOverdueObjects(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.OverdueObjects>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialLeafUsersWhoAreNotMembersOf(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.leafUsersWhoAreNotMembersOf>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialDurationFromNow(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.durationFromNow>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialIsEmpty(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.isEmpty>"))
            {
            return true;
            }
        return false;
        }
    private boolean isSpecialIsNotEmpty(Element operand)
        {
        if(operand.getName().equals("valueConstant") && operand.getTextTrim().endsWith("^^<http://www.w3.org/2001/XMLSchema#com.cymelia.xcm.falcon.isNotEmpty>"))
            {
            return true;
            }
        return false;
        }
    private String getCompareOperandValue(Element operand, KVPropDesc propDesc, Set <String> predicatesToMe) throws KVException
        {
        if(operand.getName().equals("var"))
        	{	 
			return operand.getAttributeValue("name");
			}
		// The predicates decide the type: the trigger-time predicate makes a constant a date, and
		// with a null or empty set the result is -1.
		int possibleKVPropType=getTypeFromPathPredicates(predicatesToMe);
		if(operand.getName().equals("valueConstant")) 
			{
			// 5 marks a date, which gets the time zone added when needed before it is prepared as
			// a date value.
			if(possibleKVPropType==5)
			    {
			    String rawValue=getRawRDFValue(operand.getTextTrim(), propDesc);
			    return parent.prepDateValue(parent.addTimeZoneIfNeeded(rawValue, 5, caller), 5);
			    }
		    // The constant is looked up by its raw value in the class map; an unknown class name
		    // returns null and throws a NullPointerException.
		    if(predicatesToMe.contains("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/triggerHandleClass"))
		        {
		        // the constant is a class name; compare on its class id
		        return Long.toString(classes.get(getRawRDFValue(operand.getTextTrim(), propDesc)).getClassID());
		        }
            return prepRDFValueForSQL(operand.getTextTrim(), propDesc);
			}
		else throw new KVException(1004,"Internal error parsing SPARQL: "+operand.getName());
        }
    // 5 (date) when one of the predicates is the audit trigger time, 10 for any other predicates,
    // -1 when there are no predicates
    private int getTypeFromPathPredicates(Set <String> pathsToMePredicates)
        {
        if(pathsToMePredicates==null || pathsToMePredicates.size()==0) return -1;
        Iterator i=pathsToMePredicates.iterator();
        while(i.hasNext()) if(((String)i.next()).equals("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/triggerTime")) return 5;
        return 10;
        }
    private boolean compareOperandIsVariable(Element operand)
        {
        return operand.getName().equals("var");
        }
	/**
	 * Finds the legal name for this alias/column pair that was already
	 * created when the sql was generated.
	 */
	private String fetchLegalName(String alias, String mixinColumnName) throws KVException {
		// The key is "alias/column", the same form makeNameLegal stores under, so only pairs that
		// went through makeNameLegal during SQL generation are found.
		String legalName = legalNames.get(alias + "/" + mixinColumnName);
		if (legalName == null)
			throw new KVException(2,
					"Internal sparql error: this alias/column pair wasn't defined " + "when the sql was generated: "
							+ alias + "/" + mixinColumnName);

		return legalName;
	}
	/**
	 * Makes a name out of the alias name + column name, shortening it a bit to
	 * make it fit in a 30-char limit, cleaning up characters that aren't
	 * allowed to start the name, and making sure of its uniqueness.
	 * 
	 * If it's already been made legal, returns that.
	 */
	private String makeNameLegal(String alias, String mixinColumnName) throws KVException {
		// find out if we've been called before, and if so return the previously
		// used name
		String legalName = legalNames.get(alias + "/" + mixinColumnName);
		if (legalName != null)
			return legalName;

		// construct a new candidate name that meets the minimum criteria
		String candidate = null;
		// Each pass drops one more leading character of the column name and tries again, until the
		// candidate is not yet used by any other pair. Lowercasing happens before the comparison,
		// so names that differ only in case count as taken.
		for (int i = 0; i < mixinColumnName.length(); i++) {
			candidate = tryMakingLegalName(alias, mixinColumnName.substring(i, mixinColumnName.length())).toLowerCase();

			// see if the candidate is acceptable
			if (!legalNames.values().contains(candidate))
				break;

			// This check runs only after a candidate has collided with an existing name.
			if (candidate.length() == 0)
				throw new KVException(2,
						"Internal sparql error: this alias/column pair didn't turn into a legal name " + "(went zero length): " + alias
								+ "/" + mixinColumnName);
		}

		// The name is remembered per pair, so a later call for the same alias and column returns
		// the identical name and the SELECT list and the result reader agree.
		legalNames.put(alias + "/" + mixinColumnName, candidate);
		return candidate;
	}
	/**
	 * A helper function to try out a candidate legalName, cleaning up
	 * characters, chopping it down to size, etc.
	 */
	private String tryMakingLegalName(String alias, String mixinColumnName) throws KVException {
		// The underscore joins alias and column, e.g. "Obj_x" and "title" give "Obj_x_title".
		String aliasCandidate = alias + "_" + mixinColumnName;

		// first, trim extra characters to make the acceptable-length limit
		int providerCharacterCount = 30;
		// Characters are cut from the front, so the column end, the most distinctive part,
		// survives. For example, a 35-char candidate loses its first 5 chars to reach 30.
		while (aliasCandidate.length() > 0 && aliasCandidate.length() > providerCharacterCount) {
			aliasCandidate = aliasCandidate.substring(1, aliasCandidate.length());
		}

		// replace a leading underscore
		if (aliasCandidate.startsWith("_")) {
			// Only the first character is replaced; the length stays the same, so the 30-char
			// limit still holds.
			aliasCandidate = "X" + aliasCandidate.substring(1, aliasCandidate.length());
		}

		// replace a leading digit
		if (Character.isDigit(aliasCandidate.charAt(0))) {
			// This runs after the underscore step, so a name can start with neither "_" nor a
			// digit.
			aliasCandidate = "W" + aliasCandidate.substring(1, aliasCandidate.length());
		}

		return aliasCandidate;
	}
	/**
	 * Makes an alias from the table name and the variable.
	 * 
	 * @param tableName
	 * @param variable
	 * @return the alias created
	 */
	private AliasDef makeAliasFromTableAndVariable(String tableName, String variable) {
		// prefix with 3 letters of the table name to help debugging
		String aliasCandidate = tableName.substring(0, 3) + "_" + variable;

		// first, trim extra characters to make the acceptable-length limit
		int providerCharacterCount = 30;
		// This uses the same front-trimming rule as tryMakingLegalName. For example, tableName
		// "Object_table" and variable "x" give "Obj_x", which is well under 30. substring(0, 3)
		// requires the table name to have at least 3 characters.
		while (aliasCandidate.length() > 0 && aliasCandidate.length() > providerCharacterCount) {
			aliasCandidate = aliasCandidate.substring(1, aliasCandidate.length());
		}

		// When the result is empty, a placeholder alias is returned instead of failing.
		if (aliasCandidate.length() == 0)
			return new AliasDef("INTERNAL_BUG_aliasName", tableName);

		// replace a leading underscore
		if (aliasCandidate.startsWith("_")) {
			aliasCandidate = "X" + aliasCandidate.substring(1, aliasCandidate.length());
		}

		// replace a leading digit
		if (Character.isDigit(aliasCandidate.charAt(0))) {
			aliasCandidate = "W" + aliasCandidate.substring(1, aliasCandidate.length());
		}

		return new AliasDef(aliasCandidate, tableName);
	}
	/**
	 * Makes an alias from the table of the predicate and the variable.
	 * 
	 * @param predicate
	 * @param variable
	 * @return the alias created
	 */
	private AliasDef makeAliasFromPredicateAndVariable(String predicate, String variable) throws KVException {
		// The alias is built from the predicate's table, not from the variable's own table, so two
		// symbols constrained through the same table get the same 3-letter prefix.
		return makeAliasFromTableAndVariable(getTableNameFromPredicate(predicate), variable);
	}
	/**
	 * Makes the defining alias of a symbol from its constraints. Initializes
	 * the constraintAlias of each non-permission constraint found.
	 * 
	 * @param s
	 * @return the alias created
	 */
	private AliasDef makeDefiningAliasFromConstraints(SymbolTableEntry s) throws KVException {
		// Scan the constraints to determine their tables, keeping track of any
		// XX? constraints
		HashSet<String> representedTables = new HashSet<String>();
		// This holds the alias of the single XX? constraint, if any. A second XX? constraint
		// throws below.
		AliasDef definingAlias = null;
		for (Constraint c : s.constraints) {
			// skip perm constraints
			if (constrainedOnPermission(c))
				continue;

			// a second XX? constraint makes the definition ambiguous
			if (c.constraintPattern.equals("XX?") && definingAlias != null)
				throw new KVException(1040,
						"Unsupported SPARQL.  A symbol has been defined "
								+ "as the target of a reference predicate twice, resulting in an ambiguous definition: "
								+ s.variableName);

			// a starred ?XX constraint is based on the Object table
			if (c.constraintPattern.equals("?XX") && c.star) {
				// Starred ?XX constraints are not tied to a predicate's table, so the alias comes
				// from the Object table.
				String definingTable = "Object_table";
				AliasDef nextAlias = makeAliasFromTableAndVariable(definingTable, s.variableName);
				c.setConstraintAlias(nextAlias);

				// Put this in the list of represented tables
				representedTables.add(definingTable);
			} else {
				AliasDef nextAlias = makeAliasFromPredicateAndVariable(c.predicateValue, s.variableName);
				c.setConstraintAlias(nextAlias);

				if (c.constraintPattern.equals("XX?"))
					definingAlias = nextAlias;

				// Put this in the list of represented tables
				representedTables.add((getTableNameFromPredicate(c.predicateValue)));
			}
		}

		// All constraints in one table: use the first constraint's alias.
		if (representedTables.size() == 1) {
			// This takes constraints.get(0) even when that is a permission constraint, whose
			// constraintAlias was never set by the loop above.
			return s.constraints.get(0).constraintAlias;
		}

		// Otherwise choose an XX? constraint if there is one
		if (definingAlias != null)
			return definingAlias;

		// or fall back to an Object table alias.
		return makeAliasFromTableAndVariable("Object_table", s.variableName);
	}
	/**
	 * Deep recursion to follow back to where a path originates, making the
	 * topmost of the bunch always get its own alias.
	 * 
	 * Also defines columnForGettingMyValue, aliasForGettingMyValue and the
	 * joins between the symbols.
	 * 
	 * @param s
	 */
	private void deepDefineAlias(SymbolTableEntry s) throws KVException {
		// Once a symbol has a defining alias it is never redefined. This stops the recursion and
		// keeps aliases stable when several paths reach the same symbol.
		if (s.definingAlias != null)
			return;

		// on the "top puppy" path, define the alias
		if (s.pathsToMe.size() == 0) {
			// if it has constraints, make it a defining table
			if (s.constraints.size() > 0) {
				// Choose a constraint alias
				AliasDef alias = makeDefiningAliasFromConstraints(s);

				// This is who I am for doing references to me.
				s.setDefiningAlias(alias);
				// this is also who I am for getting my own value
				s.setAliasForGettingMyValue(alias.aliasName);

				// Infer any remaining joins, based on the constraints.
				HashMap<String, String> crossTableJoinsAlreadyDone = new HashMap<String, String>();
				// Every non-permission constraint whose alias differs from the defining alias adds
				// a join on "handle". crossTableJoinsAlreadyDone records each alias with its table
				// so the same join is added only once.
				for (Constraint c : s.constraints) {

					// Build information about how the symbol gets its value.
					if (constrainedOnPermission(c)) {
						// permission constraints get no join
						continue;
					} else if (c.constraintPattern.equals("?XX")) {
						// In ?XX the symbol is the subject, so its value is the object handle. In
						// XX? it is the predicate's column value.
						s.setColumnForGettingMyValue("handle");
						s.setIsMultiValued(isPredicateMultiValued(c.predicateValue));
					} else if (c.constraintPattern.equals("XX?")) {
						s.setColumnForGettingMyValue(getColumnNameFromPredicate(c.predicateValue));
						s.setIsMultiValued(isPredicateMultiValued(c.predicateValue));
						s.setPropDescForGettingMyValue(getPropDescFromPredicate(c.predicateValue));
						// no paths from me: remember the predicate
						if (s.pathsFromMe.size() == 0) {
							// A symbol with no outgoing paths keeps its XX? predicate for later
							// use.
							s.setZeroPathPredicate(c.predicateValue);
						}
					} else if (c.constraintPattern.equals("?bX")) {
						s.setColumnForGettingMyValue("handle");
					} else if (c.constraintPattern.equals("hX?")) {
						s.setColumnForGettingMyValue("handle");
						s.setIsMultiValued(isPredicateMultiValued(c.predicateValue));
						s.setPropDescForGettingMyValue(getPropDescFromPredicate(c.predicateValue));
					}

					// Join in the constraint's alias unless it is the defining
					// alias or the same join was already made.
					if (c.constraintAlias.aliasName.equals(s.definingAlias)) {
						// same alias, no join necessary
					} else if (crossTableJoinsAlreadyDone.get(c.constraintAlias.aliasName) == null
							|| !crossTableJoinsAlreadyDone.get(c.constraintAlias.aliasName).equals(c.constraintAlias.tableName)) {
						s.addJoinInfo(new JoinInfo(c.constraintAlias.aliasName, "handle", s,
								c.constraintAlias.tableName));
					}

					// Remember the join handled on this pass
					crossTableJoinsAlreadyDone.put(c.constraintAlias.aliasName, c.constraintAlias.tableName);
				}

				// If one of the symbol's paths is pointing to an object,
				// this symbol gets its value by its handle too.
				predicateScan: if (!s.definingTable.equalsIgnoreCase("Object_table"))
					for (String predicateFromMe : s.pathsFromMe.keySet())
						if (getTableNameFromPredicate(predicateFromMe).equalsIgnoreCase("Object_table")) {
							s.setColumnForGettingMyValue("handle");
							break predicateScan;
						}

				logDebug("Symbol " + s.variableName + " got its own alias " + s.definingAlias
						+ " because it's a bottom puppy with constraints, with columnForGettingMyValue of "
						+ s.columnForGettingMyValue);
			} else {
				String topDogDefiningTable = "Object_table";
				String topDogColumnForGettingValue = "handle";
				// Only when both audit flags are set does a root without constraints come from the
				// AuditEvent table, keyed by eventID. Otherwise it comes from the Object table,
				// keyed by handle.
				if (doingAudit && doingNonObjectAudit) {
					topDogDefiningTable = "AuditEvent_table";
					topDogColumnForGettingValue = "eventID";
				}
				AliasDef alias = makeAliasFromTableAndVariable(topDogDefiningTable, s.variableName);
				s.setDefiningAlias(alias);
				s.setAliasForGettingMyValue(alias.aliasName);
				s.setColumnForGettingMyValue(topDogColumnForGettingValue);
				logDebug("Symbol " + s.variableName + " got its own alias " + s.definingAlias + " because it's a top dog");
			}

			return;
		}

		// Intermediate steps on the path
		for (String predicate : s.pathsToMe.keySet()) {
			// Only the first symbol on each incoming predicate is followed. That symbol is defined
			// first by recursion, because its alias and table are needed for the join below.
			SymbolTableEntry sPointsToMe = s.pathsToMe.get(predicate).get(0);

			if (sPointsToMe.definingAlias == null)
				deepDefineAlias(sPointsToMe);

			// Case 1: this symbol will get its own alias based on a cross-table
			// reference.
			if (!getTableNameFromPredicate(predicate).equals(sPointsToMe.definingTable)) {
				// Any predicate into the audit table gets an alias from the fixed audit eventID
				// predicate, with "eventID" as the variable, rather than from this symbol's name.
				if (getTableNameFromPredicate(predicate).equalsIgnoreCase("AuditEvent_table")) {
					// A predicate into the audit table gets an alias based on
					// eventID.
					AliasDef alias = makeAliasFromPredicateAndVariable(
							"http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/eventID", "eventID");
					s.setDefiningAlias(alias);

					sPointsToMe.addJoinInfo(new JoinInfo(alias.aliasName, "handle", s,
							getTableNameFromPredicate(predicate)));

					s.setAliasForGettingMyValue(alias.aliasName);
				} else {
					AliasDef alias = makeAliasFromPredicateAndVariable(predicate, s.variableName);
					s.setDefiningAlias(alias);

					// joining from the audit table is done as a left outer
					// join on the audit symbol's value column.
					if (sPointsToMe.definingTable.equals("AuditEvent_table")) {
						// A join out of the audit table uses the audit symbol's value column
						// instead of "handle", and is built as an outer join (the trailing true).
						sPointsToMe.addJoinInfo(new JoinInfo(alias.aliasName, sPointsToMe.columnForGettingMyValue, s,
								getTableNameFromPredicate(predicate), true));
					} else {
						sPointsToMe.addJoinInfo(new JoinInfo(alias.aliasName, "handle", s, getTableNameFromPredicate(predicate)));
					}

					s.setAliasForGettingMyValue(alias.aliasName);
				}
				logDebug("Symbol " + s.variableName + " got its own alias " + s.definingAlias
						+ " because it's referenced cross-table.");
			} else {
				// Case 2: same-table reference. The symbol gets its own alias
				// only if it has paths from it or constraints.
				if (s.pathsFromMe.size() > 0 || s.constraints.size() > 0) {
					AliasDef alias = makeAliasFromPredicateAndVariable(predicate, s.variableName);
					s.setDefiningAlias(alias);

					sPointsToMe.addJoinInfo(new JoinInfo(alias.aliasName, getColumnNameFromPredicate(predicate), s,
							getTableNameFromPredicate(predicate)));

					s.setAliasForGettingMyValue(sPointsToMe.definingAlias);
				} else {
					s.setAliasForGettingMyValue(sPointsToMe.definingAlias);
				}

				logDebug("Symbol " + s.variableName + " is based on its points-to-me's alias " + sPointsToMe.definingAlias
						+ " because it's referenced same-table.");
			}

			// These setters run for every incoming predicate, so with several predicates the last
			// one processed decides multi-valuedness, the property description and the value
			// column.
			s.setIsMultiValued(isPredicateMultiValued(predicate));

			s.setPropDescForGettingMyValue(getPropDescFromPredicate(predicate));

			s.setColumnForGettingMyValue(getColumnNameFromPredicate(predicate));

			// Build left outer joins for any constraints that cross into
			// other tables.
			if (s.constraints.size() > 0) {
				for (Constraint c : s.constraints) {
					logDebug("Symbol " + s.variableName + ", constraints I: from constraint predicate: " + getTableNameFromPredicate(c.predicateValue) + ", defining table: "
							+ s.definingTable + ".  constraint predicate: " + c.predicateValue);
					// Constraints in another table are joined as outer joins from the pointing
					// symbol on "handle". Same-table constraints just reuse the defining alias.
					if (!getTableNameFromPredicate(c.predicateValue).equals(s.definingTable)) {
						logDebug("Symbol " + s.variableName + ", constraints II: starting constraint alias is " + c.constraintAlias);
						if (c.constraintAlias == null)
							c.setConstraintAlias(makeAliasFromPredicateAndVariable(c.predicateValue, s.variableName));
						logDebug("Symbol " + s.variableName + ", constraints III: resulting constraint alias is "
								+ c.constraintAlias.aliasName + " table " + c.constraintAlias.tableName);
						sPointsToMe.addJoinInfo(new JoinInfo(c.constraintAlias.aliasName, "handle", s, getTableNameFromPredicate(c.predicateValue), true));
					} else {
						if (c.constraintAlias == null)
							c.setConstraintAlias(new AliasDef(s.definingAlias, s.definingTable));
					}
				}
			}
		}
	}
	/**
	 * Adds a join from addToThis down to joinDownToThis, choosing the join
	 * column by the tables of the two symbols.
	 * 
	 * @param addToThis
	 * @param predicate
	 * @param joinDownToThis
	 */
	private void addJoinInfo(SymbolTableEntry addToThis, String predicate, SymbolTableEntry joinDownToThis) {
		// If both symbols share a table or an alias, the join uses the predicate's column.
		// Otherwise the join uses "handle", except when only the lower symbol is in the Object
		// table; then the upper symbol's value column is used.
		if ((addToThis.definingTable != null && joinDownToThis.definingTable != null
						&& addToThis.definingTable.equals(joinDownToThis.definingTable))
						|| addToThis.definingAlias.equals(joinDownToThis.definingAlias)) {
			addToThis.addJoinInfo(new JoinInfo(joinDownToThis.definingAlias, getColumnNameFromPredicate(predicate), joinDownToThis,
							joinDownToThis.definingTable));
		} else if (addToThis.definingTable.equalsIgnoreCase("Object_table")) {
			addToThis.addJoinInfo(new JoinInfo(joinDownToThis.definingAlias, "handle", joinDownToThis, joinDownToThis.definingTable));
		} else if (!joinDownToThis.definingTable.equalsIgnoreCase("Object_table")) {
			addToThis.addJoinInfo(new JoinInfo(joinDownToThis.definingAlias, "handle", joinDownToThis, joinDownToThis.definingTable));
		} else {
			addToThis.addJoinInfo(new JoinInfo(joinDownToThis.definingAlias, addToThis.columnForGettingMyValue, joinDownToThis,
							joinDownToThis.definingTable));
		}

	}
	/**
	 * Runs queries for the values that were deferred because they are
	 * multi-valued, and adds them to the XML result.
	 * 
	 * @param doc
	 */
	private void addMVMixinsToXMLResult(Document doc) throws KVException {

		// When there are no main or ancillary result objects, there are no handles for the IN
		// list, and the query would otherwise be built with an empty "IN()".
		if (mainResultObjects.size() == 0 && ancillaryResultObjects.size() == 0)
			// early return for null search
			return;

		// group the result objects by handle
		HashMap<String, ArrayList<ResultObject>> sourceObjects = new HashMap<String, ArrayList<ResultObject>>();
		// The result objects are grouped by handle so each handle appears exactly once in the IN
		// list, even when a main and an ancillary object share it.
		for (ResultObject r : mainResultObjects) {
			ArrayList<ResultObject> objects = sourceObjects.get(r.handleIndex);
			if (objects == null) {
				objects = new ArrayList<ResultObject>();
				sourceObjects.put(r.handleIndex, objects);
			}
			objects.add(r);
		}

		for (String h : ancillaryResultObjects.keySet()) {
			ArrayList<ResultObject> objects = sourceObjects.get(h);
			if (objects == null) {
				objects = new ArrayList<ResultObject>();
				sourceObjects.put(h, objects);
			}
			objects.add(ancillaryResultObjects.get(h));
		}

		for (String nextMixinName : deferredMVMixins.keySet()) {
			// figure out the table name and build a separate sql query to get
			// all the values for the symbols corresponding to that table name
			StringBuffer mvMixinQuery = new StringBuffer();
			String tableName = null;
			mvMixinQuery.append("SELECT handle");
			for (String variableName : deferredMVMixins.get(nextMixinName)) {
				SymbolTableEntry s = symbolTable.get(variableName);
				// All deferred symbols of one mixin are expected to share a table. The last
				// symbol's table is the one used in FROM.
				tableName = s.propDescForGettingMyValue.getTable();
				mvMixinQuery.append(", ").append(s.propDescForGettingMyValue.getColumn());
			}
			mvMixinQuery.append(" FROM " + tableName);
			mvMixinQuery.append(" WHERE handle IN( ");
			boolean didOne = false;
			for (String nextHandle : sourceObjects.keySet()) {
				if (didOne)
					mvMixinQuery.append(", ");
				didOne = true;
				// The handles are appended as raw SQL text, unquoted, so they must already be
				// valid numeric literals.
				mvMixinQuery.append(nextHandle);
			}
			// Ordering by handle and then by ordering makes each object's multiple values arrive
			// in their stored sequence, which becomes the order of the appended elements.
			mvMixinQuery.append(") order by handle, ordering");

			logInfo("addMVMixinsToXMLResult: running this query for mixin " + nextMixinName + ": " + mvMixinQuery.toString());

			// Run the search
			Statement statement = null;
			ResultSet rs = null;
			try {
				statement = parent.getStatement();
				rs = statement.executeQuery(mvMixinQuery.toString());

				while (rs.next()) {
					String handle = rs.getString("handle");

					// Construct the new mixin element.
					Element mixinElement = null;
					// With prefixes on, the element name is looked up in prefixMap. A mixin that
					// is missing from the map gives a null name.
					if (wantPrefixes) {
						mixinElement = new Element(prefixMap.get(nextMixinName));
					} else {
						mixinElement = new Element(nextMixinName);
					}
					// add mv values to mixin
					for (String variableName : deferredMVMixins.get(nextMixinName)) {
						SymbolTableEntry symbol = symbolTable.get(variableName);
						// The column is read by its plain name, not a legal alias, because this
						// query selects the raw columns.
						String value = rs.getString(symbol.propDescForGettingMyValue.getColumn());
						Element valueElement = new Element(symbol.propDescForGettingMyValue.getName());
						valueElement.addContent(value);
						mixinElement.addContent(valueElement);
					}

					// Stick the finished element into the matching object
					// elements of the result tree.
					List<Element> objectElements = JDOMUtil.selectElements(doc, "/found/objects/object[@handle='" + handle + "']");
					if (objectElements.size() > 0)
						objectElements.get(0).addContent(mixinElement);
					if (objectElements.size() == 2)
						objectElements.get(1).addContent((Element) mixinElement.clone());
				}

			} catch (SQLException sqle) {
				sqle.printStackTrace();
				throw new KVException(1003, sqle);

			} finally {
				// Cleanup
				if (rs != null)
					try {
						rs.close();
					} catch (Exception ignore) {
					}
				// The statement is handed back through the parent whether the query succeeded or
				// threw.
				parent.closeStatement(statement);
			}

		}
	}
	/**
	 * Scans a filter element (recursively), adding the variable operands of
	 * its compare elements that weren't done yet to variablesInFiltersNotDone.
	 * 
	 * @throws KVException
	 */
	private void findNextUndoneFilterVariable(Element filter, Set<String> theseWereDone, Set<String> variablesInFiltersNotDone) throws KVException {

		// The and/or/not elements are only containers; the recursion descends to the compare
		// leaves.
		if (filter.getName().equals("and") || filter.getName().equals("or") || filter.getName().equals("not")) {
			List<Element> children = filter.getChildren();
			for (Element child : children) {
				findNextUndoneFilterVariable(child, theseWereDone, variablesInFiltersNotDone);
			}
		} else if (filter.getName().equals("compare")) {

			// get left and right operand info
			List<Element> operands = filter.getChildren();
			// Each compare is read as having at least two children, with left operand first and
			// right second.
			String leftOperand = getCompareOperandValue(operands.get(0), null, new HashSet<String>());
			boolean leftOperandIsVariable = compareOperandIsVariable(operands.get(0));
			String rightOperand = getCompareOperandValue(operands.get(1), null, new HashSet<String>());
			boolean rightOperandIsVariable = compareOperandIsVariable(operands.get(1));

			if (leftOperandIsVariable && !theseWereDone.contains(leftOperand)) {
				variablesInFiltersNotDone.add(leftOperand);
			}
			if (rightOperandIsVariable && !theseWereDone.contains(rightOperand)) {
				variablesInFiltersNotDone.add(rightOperand);
			}
		}
	}
	/**
	 * For each filter element, scans the filter tree for symbols that have not
	 * yet been defined.
	 */
	private void findUndoneFilterVariables(List<Element> filterElements, Set<String> theseWereDone, Set<String> variablesInFiltersNotDone)
			throws KVException {
		for (Element filterElement : filterElements) {
			findNextUndoneFilterVariable(filterElement, theseWereDone, variablesInFiltersNotDone);
		}
	}
	private void defineAliasesForFiltersNotInSelect(Set<String> theseWereDone) throws KVException {

		Set<String> variablesInFiltersNotDone = new HashSet<String>();
		findUndoneFilterVariables(filterElements, theseWereDone, variablesInFiltersNotDone);

		// First, find all the filter variables and mark them as filter
		// expression variables.
		for (String filterVariable : variablesInFiltersNotDone) {
			// Filter variables not in the symbol table are skipped.
			if (symbolTable.get(filterVariable) != null) {
				symbolTable.get(filterVariable).setInFilterExpression();
			}
		}

		// Then we'll come back around and deep-define them, once they all know
		// they're in the filter.
		for (String filterVariable : variablesInFiltersNotDone) {
			if (symbolTable.get(filterVariable) != null) {
				deepDefineAlias(symbolTable.get(filterVariable));
			}
		}
	}
	/**
	 * For each element in the symbol table that has no alias for getting its
	 * value yet, defines how to get its value and the join info that's
	 * associated with it.
	 */
	private void defineAliasesForConstraintsNotInSelect(Set<String> theseWereDone) throws KVException {

		// This catches symbols left undefined by the select and filter passes. Symbols already
		// defined through recursion have an alias set, so they are skipped.
		for (SymbolTableEntry s : symbolTable.values()) {
			if (s.aliasForGettingMyValue == null)
				deepDefineAlias(s);
		}
	}
/**
 * This method returns a map of prefix values (and of the site's mixin and class names) to their short prefix names
 * @param sparqlQuery the SPARQL query whose prefixes are to be parsed
 * @return the map of prefixes, or null on failure
 */

private Map<String,String> getPrefixMap(String sparqlQuery) {
// Any parse failure below, such as a PREFIX line with no ':' or no '<', lands in the catch and
// makes this method return null rather than throw.
try {
Map<String,String> prefixMap=new HashMap<String,String>();
HashSet<String> allPrefixShortNames=new HashSet<String>();
BufferedReader reader=new BufferedReader(new StringReader(sparqlQuery));
String nextLine=null;
while ((nextLine=reader.readLine())!=null) {
while (nextLine.startsWith(" ") || nextLine.startsWith("\t")) nextLine=nextLine.substring(1);
if (nextLine.toLowerCase().startsWith("prefix")) {
nextLine=nextLine.substring(6);
while (nextLine.startsWith(" ") || nextLine.startsWith("\t")) nextLine=nextLine.substring(1);
// The prefix name is everything before the first ':', so the colon must sit on the same line as
// the PREFIX keyword.
String prefixName=nextLine.substring(0,nextLine.indexOf(":"));
nextLine=nextLine.substring(prefixName.length()+1);
while (!nextLine.startsWith("<")) nextLine=nextLine.substring(1);
nextLine=nextLine.substring(1);
while (!nextLine.endsWith(">")) nextLine=nextLine.substring(0,nextLine.length()-1);
// Removes the '>' itself.
String prefixValue=nextLine.substring(0,nextLine.length()-1);
prefixValue=prefixValue.substring(0,prefixValue.length()-1);
// The map is keyed by the full value, not the short name. Two PREFIX lines with the same IRI keep
// only the later short name.
prefixMap.put(prefixValue,prefixName);
allPrefixShortNames.add(prefixName);
}
}

// now, we need to add in as prefixes all the classes and mixins
for (String siteMixinName:mixins.keySet()) {
if (!prefixMap.containsKey(siteMixinName)) {
// The short name is the part after the last '.'. For example, "com.a.Foo" becomes "Foo". A name
// with no '.' is used whole.
String shortName=siteMixinName.substring(siteMixinName.lastIndexOf(".")+1);
while (allPrefixShortNames.contains(shortName)) shortName=shortName+"x";
prefixMap.put(siteMixinName,shortName);
allPrefixShortNames.add(shortName);
}
}

for (String siteClassName:classes.keySet()) {
// A class or mixin already declared by a PREFIX line keeps its declared short name.
if (!prefixMap.containsKey(siteClassName)) {
String shortName=siteClassName.substring(siteClassName.lastIndexOf(".")+1);
while (allPrefixShortNames.contains(shortName)) shortName=shortName+"x";
prefixMap.put(siteClassName,shortName);
allPrefixShortNames.add(shortName);
}
}

return prefixMap;
}
catch (Exception e) {
e.printStackTrace();
return null;
}
}
/**
 * Reject a query with a filter term that starts or ends with a double quote
 * @param sparqlQuery the query text in the incoming query
 * @throws KVException a 1065 warning
 */

private void assureLegalQuotes(String sparqlQuery) throws KVException {
// This rejects any run of four double quotes in the query text.
if (sparqlQuery.indexOf("\"\"\"\"")!=-1) throw new KVException(1065,"A filter term in this expression starts or ends with a double quote.  Due to an internal error, this cannot be run.  The search must be rewritten.  Hint:  start or end with *");
}
/**
 * This method will create the right stuff to properly page this list of results
 * @param rootHitAlias a String containing the table alias for the items being sorted
 * @param orderBy the sequence of variables (and order) on which to sort
 * @param offsetString a String containing the integer offset
 * @param pageSizeString a String containing the integer page size
 * @param providerName a String containing the name of the database provider (e.g. postgresql)
 * @param selectPrefix a StringBuilder into which things will be appended just prior to the SELECT
 * @param selectSuffix a StringBuilder into which things will be appended just prior to the FROM
 * @param queryPostfix a StringBuilder into which things will be appended at the very end of the query (like ORDER BY)
 */

private void makePagingStrings(String rootHitAlias, ArrayList<OrderByComponent> orderBy, String offsetString, String pageSizeString,
							   String providerName, StringBuilder selectPrefix, StringBuilder selectSuffix, StringBuilder queryPostfix) {
ArrayList<OrderByColumns> orderByColumns=new ArrayList<OrderByColumns>();
// Missing paging values default to offset 0 and a page size of 1000.
if (offsetString==null) offsetString="0";
if (pageSizeString==null) pageSizeString="1000";
// the paging values go into the SQL text, so only numbers are accepted
offsetString=Long.toString(Long.parseLong(offsetString.trim()));
pageSizeString=Long.toString(Long.parseLong(pageSizeString.trim()));

// Providers other than postgresql need an ORDER BY to page. With none requested, rows are ordered
// by eventID for a non-object audit and by handle otherwise.
if (!providerName.equals("postgresql") && orderBy.size()==0) {
if (doingNonObjectAudit)
orderByColumns.add(new OrderByColumns(rootHitAlias+".eventID",false));
else
orderByColumns.add(new OrderByColumns(rootHitAlias+".handle",false));
}
for (OrderByComponent nextOrderByComponent:orderBy) {
// Every ORDER BY variable must already be in the symbol table from parsing, or error 1025 is
// thrown.
SymbolTableEntry s=symbolTable.get(nextOrderByComponent.variableName);
if (s==null) throw new KVException(1025,"This ORDER BY variable didn't get defined: "+nextOrderByComponent.variableName);
orderByColumns.add(new OrderByColumns(s.aliasForGettingMyValue+"."+s.columnForGettingMyValue,nextOrderByComponent.descending));
}

PagingManager.makePagingStringsFromColumns(rootHitAlias,orderByColumns,offsetString,pageSizeString,providerName,selectPrefix,selectSuffix,queryPostfix);

}
/**
 * Turn a value into just the path part, if the value starts with http.
 * @param prefixName the thing to turn into a pathPart
 * @return the pathPart if possible, just the input if not
 */

private String getPathPartFromPrefixName(String prefixName) {
// The rdf:type predicate is returned unchanged, so it never gets split into a path.
if (prefixName.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) return prefixName;
// Values not starting with "http" are treated as already being a path part.
if (!prefixName.startsWith("http")) return prefixName;
try {
String pathPart=new URL(prefixName).getPath();
// Only an absolute path is trimmed. Any other path is returned as is.
if (!pathPart.startsWith("/")) return pathPart;
String ax=pathPart.substring(pathPart.indexOf("/")+1);
String minusHost=pathPart.substring(pathPart.indexOf("/")+1);
return minusHost.substring(minusHost.indexOf("/")+1);
}
catch (Exception e) {
// A malformed URL is logged with its text and passed back unchanged, so the caller still gets a
// usable string.
new Throwable("Recovered from a Bad prefix name: >"+prefixName+"<").printStackTrace();
return prefixName;
}
}
/**
 * Return true only if we are selecting on AclInternal, other than on effectiveACL or aclParent
 * @param mixinOrClassName the name of the mixin or class being checked for constraints
 * @param propertyName the name of the property being checked for constraints
 * @return true if there are permission-like constraints
 */

private boolean constrainedOnPermission(String mixinOrClassName, String propertyName) {
// Only AclInternal counts as a permission constraint. Its effectiveACL and aclParent properties
// are excluded.
if (mixinOrClassName.equals("com.cymelia.xcm.elf.AclInternal") && !propertyName.equals("effectiveACL") && !propertyName.equals("aclParent")) return true;
return false;
}
/**
 * Return true if we are looking at permissions (as just a predicate)
 * @param predicateValue the predicate value
 * @return true if we are looking at permissions
 * @throws KVException if the predicate has no '/'
 */

private boolean constrainedOnPermission(String predicateValue) throws KVException {
String predicateMinusBase=getPathPartFromPrefixName(predicateValue);
if (predicateMinusBase.indexOf("/")==-1) throw new KVException(1009,"This predicate: "+predicateMinusBase+", is missing a '/', perhaps in its PREFIX definition");
// The text before the first '/' is the mixin or class name. Everything after it, including any
// further '/', is the property name.
String mixinOrClassName=predicateMinusBase.substring(0,predicateMinusBase.indexOf("/"));
String propertyName=predicateMinusBase.substring(predicateMinusBase.indexOf("/")+1);
return constrainedOnPermission(mixinOrClassName, propertyName);
}
/**
 * Return true if we are looking at permissions
 * @param c the constraint to check
 * @return true if we are looking at permissions
 * @throws KVException if the constraint's predicate has no '/'
 */

private boolean constrainedOnPermission(Constraint c) throws KVException {
return constrainedOnPermission(c.predicateValue);
}
// methods for the query handlers implemented in this class

/**
 * Get the current handle's parameter, not caring what it is, not caring about error checking
 * @param handlerKey the identifier at the start of the query
 * @param parameterName the name of the parameter to look for
 * @param sparqlQuery the query text
 * @return e.g. given there's a foo="24" in the text, get the 24
 */

private String getNextHandlerParameter(String handlerKey, String parameterName, String sparqlQuery) {

// find the function
int handlerKeyIndex=sparqlQuery.indexOf(handlerKey);
// A missing handler key, parameter or opening quote yields "" rather than null, so callers can
// test length() or equals("").
if (handlerKeyIndex==-1) return "";

// find a parameter of the type you want
int parameterIndex=sparqlQuery.indexOf(parameterName,handlerKeyIndex+handlerKey.length());
if (parameterIndex==-1) return "";
int valuesQuoteIndex=sparqlQuery.indexOf("\"",parameterIndex+parameterName.length());
if (valuesQuoteIndex==-1) return "";

// normal case, we have a value to return
return sparqlQuery.substring(valuesQuoteIndex+1,sparqlQuery.indexOf("\"",valuesQuoteIndex+1));

}
/**
 * Return the users reached through the routing templates of a queue entry, along with the task completions in that queue entry
 * @param sparqlQuery the request in question
 * @return the found users and task completions, or null on failure
 * @throws KVException on unexpected failure
 */

protected Document handlerGetQueueUserStatus(String sparqlQuery) throws KVException {

try {

Document d=null;

// Every parameter is looked up under the same handler key, so they all must follow that key in the
// query text.
String queueEntry=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","queueEntry",sparqlQuery);
String order_by1=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by1",sparqlQuery);
String order_by_direction1=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by_direction1",sparqlQuery);
String order_by2=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by2",sparqlQuery);
String order_by_direction2=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","order_by_direction2",sparqlQuery);
String offset=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","offset",sparqlQuery);
String limit=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserStatus","limit",sparqlQuery);

logger.debug("sparqlGen: the value of getQueueUserStatus parameter queueEntry is >"+queueEntry+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by1 is >"+order_by1+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by2 is >"+order_by2+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by_direction1 is >"+order_by_direction1+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter order_by_direction2 is >"+order_by_direction2+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter offset is >"+offset+"<");
logger.debug("sparqlGen: the value of getQueueUserStatus parameter limit is >"+limit+"<");

// the handle goes into the SQL text, so only a number is accepted
queueEntry=Long.toString(Long.parseLong(queueEntry));

StringBuilder selectPrefix=new StringBuilder();
StringBuilder selectSuffix=new StringBuilder();
StringBuilder queryPostfix=new StringBuilder();

// Paging is set up only when order_by1 is given. Without it the query has no ORDER BY, OFFSET or
// limit.
ArrayList<OrderByColumns> orderByColumns=new ArrayList<OrderByColumns>();
if (order_by1.length()>0)
orderByColumns.add(new OrderByColumns("u."+getColumnNameFromPredicate(order_by1),order_by_direction1.equals("descending")));
if (order_by1.length()>0) {
if (offset.equals("")) offset="0";
// The default page size here is 25, not the 1000 used by makePagingStrings.
if (limit.equals("")) limit="25";
// the paging values go into the SQL text, so only numbers are accepted
offset=Long.toString(Long.parseLong(offset.trim()));
limit=Long.toString(Long.parseLong(limit.trim()));
PagingManager.makePagingStringsFromColumns("u",orderByColumns,offset,limit,DbCImpl.b.getProviderName(),selectPrefix,selectSuffix,queryPostfix);
}

StringBuilder query=new StringBuilder();
// SQL Server takes a recursive CTE without the RECURSIVE keyword, which the other providers
// require.
if (DbCImpl.b.getProviderName().equals("SQLServer")) {
// The CTE seeds level 1 with the template recipients of the queue entry's routing template. Each
// UNION ALL step adds one more level by following memberOf, so it collects everyone reachable
// through group membership.
query.append("WITH thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append(" SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append("))UNION ALL SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
else {
query.append("WITH RECURSIVE thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append(" SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append(") ) UNION ALL  SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
// The paging prefix must come right after the CTE and before SELECT, and the suffix must come
// before the FROM. This matches the order PagingManager expects.
query.append(selectPrefix.toString());

query.append(" SELECT u.handle uh, u.handle_class uc, u.User_username u_username ");
query.append(selectSuffix.toString());

// Each single-valued mixin named in prefixMap is selected as a boolean column aliased
// "u_<column>". The result loop reads these back by the same alias.
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued())
query.append(", u."+mixins.get(mixinName).getColumn()+" u_"+mixins.get(mixinName).getColumn());
}

query.append(" FROM Object_table u ");
// The same user can appear at several levels of the CTE. The IN keeps one row per user.
query.append("WHERE u.handle IN ( SELECT handle FROM thingy ) ");
query.append(" AND u.handle_class = ");
// Only rows of the User class are returned. The User class must be present in classes, or this
// throws.
query.append(Long.toString(classes.get("com.cymelia.xcm.elf.User").getClassID()));

HashSet<String> possibleClasses=new HashSet<String>(); possibleClasses.add("com.cymelia.xcm.elf.User");
// The ACL clause is built for the alias "u", so it must stay in step with the FROM alias above.
query.append(emitAliasACLClause("Object_table","u",possibleClasses));
query.append(queryPostfix.toString());

logger.debug("sparqlGen.handlerGetQueueUserStatus: here's the main query: "+query.toString());

// Now, build up an element

Element foundElement=new Element("found");
d=new Document(foundElement);
Element prefixesElement=new Element("prefixes");
foundElement.addContent(prefixesElement);
for (String prefixValue:prefixMap.keySet()) {
Element prefixElement=new Element("prefix").setAttribute("name",prefixMap.get(prefixValue));
prefixesElement.addContent(prefixElement);
// The '/' stripped during prefix parsing is restored here.
prefixElement.addContent(prefixValue+"/");
}

Element objectsElement=new Element("objects");
foundElement.addContent(objectsElement);

// now run the query

Statement statement=null; ResultSet rs=null;
try {
statement=parent.getStatement();
logger.debug("handlerGetQueueUserStatus: running this query: "+query.toString());
// The same statement is reused for the ancillary query. That is why the first result set is closed
// before the second executeQuery.
rs=statement.executeQuery(query.toString());
while (rs.next()) {
String handle=rs.getString("uh");
// The class id is read as a string to match the keys of handleClassIDToName. An unknown id gives a
// null class name.
String className=handleClassIDToName.get(rs.getString("uc"));
Element objectElement=new Element("object"); objectsElement.addContent(objectElement);
objectElement.setAttribute("handle",handle);
objectElement.setAttribute("class",className);
Element userElement=new Element(prefixMap.get("com.cymelia.xcm.elf.User")); objectElement.addContent(userElement);
userElement.addContent(new Element("username").addContent(rs.getString("u_username")));
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued()) {
boolean mixinEnabled=getThisBooleanColumnValue(rs,"u_"+mixins.get(mixinName).getColumn());
// A mixin element is added only when its column is true. Disabled mixins leave no trace in the
// output.
if (!mixinEnabled) continue;
Element mixinElement=new Element(prefixMap.get(mixinName)); objectElement.addContent(mixinElement);
}
}
} // main result set loop
rs.close();

// now do the ancillary objects

Element ancillaryObjectsElement=new Element("objects");
foundElement.addContent(ancillaryObjectsElement);

query=new StringBuilder("SELECT tc.handle tch, tc.handle_class tcc, tc.TaskCompletio_completionStatus tc_completionStatus, tc.taskCOmpletion_performer");
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued())
query.append(", tc."+mixins.get(mixinName).getColumn()+" tc_"+mixins.get(mixinName).getColumn());
}
// The ancillary objects are the direct children of the queue entry, and the ACL clause limits them
// to TaskCompletion.
query.append(" FROM Object_table tc WHERE tc.Containable_parent = ");
query.append(queueEntry);

possibleClasses.clear(); possibleClasses.add("com.cymelia.xcm.falcon.TaskCompletion");
query.append(emitAliasACLClause("Object_table","tc",possibleClasses));

logger.debug("sparqlGen.handlerGetQueueUserStatus: here's the ancillary query: "+query.toString());

rs=statement.executeQuery(query.toString());
while (rs.next()) {
String tcHandle=rs.getString("tch");
String className=handleClassIDToName.get(rs.getString("tcc"));
String performer=rs.getString("taskCOmpletion_performer");
Element ancillaryObjectElement=new Element("object"); ancillaryObjectsElement.addContent(ancillaryObjectElement);
ancillaryObjectElement.setAttribute("handle",tcHandle);
ancillaryObjectElement.setAttribute("class",className);

ancillaryObjectElement.addContent(new Element("performer").addContent(performer));

String completionStatus=rs.getString("tc_completionStatus");
// A null completion status gives no completionStatus element, where the performer element is
// always added.
if (completionStatus!=null)
ancillaryObjectElement.addContent(new Element("completionStatus").addContent(completionStatus));
if (tcHandle!=null) {
for (String mixinName:prefixMap.keySet()) {
if (mixins.containsKey(mixinName) && !mixins.get(mixinName).isMultiValued()) {
boolean mixinEnabled=getThisBooleanColumnValue(rs,"tc_"+mixins.get(mixinName).getColumn());
if (!mixinEnabled) continue;
Element mixinElement=new Element(prefixMap.get(mixinName)); ancillaryObjectElement.addContent(mixinElement);
// An ApprovalTaskCompletion mixin also gets a nested element of the same name holding the
// completion status.
if (mixinName.equals("com.cymelia.xcm.falcon.ApprovalTaskCompletion")) {
Element taskCompletionElement=new Element(prefixMap.get("com.cymelia.xcm.falcon.ApprovalTaskCompletion"));
mixinElement.addContent(taskCompletionElement);
if (taskCompletionElement!=null) {
taskCompletionElement.addContent(rs.getString("tc_completionStatus"));
}
}
}
}
}

} // ancillary result set loop
} finally {
// Close failures are ignored so that the statement is always handed back to the parent.
try {if (rs!=null) rs.close();} catch (SQLException e) {}
parent.closeStatement(statement);

}

logInfo("The results: ");
logInfo(JDOMUtil.jdomToString(d,true));

return d;
}
catch (Exception e) {
e.printStackTrace();
logger.error("sparqlGen: got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
return null;
}

}
/**
 * Count the users reached through the routing templates of a queue entry
 * @param sparqlQuery the request in question
 * @return a Document holding the count, or null on failure
 * @throws KVException on unexpected failure
 */

protected Document handlerGetQueueUserCount(String sparqlQuery) throws KVException {

try {

Document d=null;
String queueEntry=getNextHandlerParameter("#sparqlGenTemplate:getQueueUserCount","queueEntry",sparqlQuery);
logDebug("sparqlGen: the value of getQueueUserCount parameter queueEntry is >"+queueEntry+"<");

// the handle goes into the SQL text, so only a number is accepted
queueEntry=Long.toString(Long.parseLong(queueEntry));

StringBuilder query=new StringBuilder();
if (DbCImpl.b.getProviderName().equals("SQLServer")) {
query.append("WITH thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append("SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append(" ) ) UNION ALL SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
else {
query.append("WITH RECURSIVE thingy (handle, Principals_memberOf, level) AS ( SELECT handle, Principals_memberOf, 1 FROM memberOf_table WHERE handle IN( ");
query.append("SELECT distinct handle FROM routingTemplates_table WHERE TemplateRecip_routingTemplates IN( SELECT QueueEntry_routingTemplate FROM Object_table WHERE handle = ");
query.append(queueEntry);
query.append(")) UNION ALL SELECT o.handle, o.Principals_memberOf, thingy.level+1 FROM thingy, memberOf_table o WHERE thingy.handle = o.Principals_memberOf )");
}
// This counts distinct users, since the IN removes duplicates reached through several groups.
query.append("  SELECT count(*) totalCount FROM Object_table WHERE handle IN ( SELECT handle FROM thingy ) AND handle_class = ");
query.append(Long.toString(classes.get("com.cymelia.xcm.elf.User").getClassID()));

HashSet<String> possibleClasses=new HashSet<String>(); possibleClasses.add("com.cymelia.xcm.elf.User");
// No alias is used here, so the ACL clause is built on the table name itself.
query.append(emitAliasACLClause("Object_table","Object_table",possibleClasses));

// Now, build up an element

Element foundElement=new Element("found");
d=new Document(foundElement);
Element countElement=new Element("count");
foundElement.addContent(countElement);

Statement statement=null; ResultSet rs=null;
logDebug("sparqlGen.handlerGetQueueUserCount: here's the query: "+query.toString());
try {
statement=parent.getStatement();
rs=statement.executeQuery(query.toString());
// A query that returns no row leaves the count element empty.
if (rs.next()) {
String count=rs.getString("totalCount");
countElement.addContent(count);
}
} finally {
try {if (rs!=null) rs.close();} catch (SQLException e) {}
parent.closeStatement(statement);
}

logInfo("The results: ");
logInfo(JDOMUtil.jdomToString(d,true));

return d;
}
catch (Exception e) {
e.printStackTrace();
logger.error("sparqlGen: got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
return null;
}

}
/**
 * Given a stream, get the name of the query in that stream
 * @param is the InputStream to parse
 * @return the query name string
 * @throws com.cymelia.elf.kolvir.KVException if the stream can't be read
 */

public static String getQueryName(InputStream is) throws KVException {
StringBuilder query=new StringBuilder();
try {
byte[] buf=new byte[1024]; int len=0;
while ( (len=is.read(buf,0,1024))!=-1) query.append(new String(buf,0,len));
} catch (IOException ioe) {
throw new KVException(1006,ioe);
}
return getQueryName(query.toString());
}
    public static String getQueryName(String sparqlQuery) {
        // Get the query name
        int queryNameIndex = sparqlQuery.indexOf("#sparqlGenQueryName");
        if (queryNameIndex != -1) {
            // Skips the marker, the space and the opening quote to land on the first character of
            // the name.
            int nameIndex = queryNameIndex + "#sparqlGenQueryName \"".length();
            String queryNamePart = sparqlQuery.substring(nameIndex);
            return queryNamePart.substring(0, queryNamePart.indexOf("\""));
        } else {
            return "unnamed";
        }
    }
    /**
     * Runs the sparql query and returns its results as an XML doc.
     *
     * @param sparqlQuery
     * @return org.jdom.Document
     * @throws KVException
     */
    public Document search(String sparqlQuery, boolean wantPrefixes) throws KVException {
        return runSearch(sparqlQuery, wantPrefixes, false, null);
    }
    /**
     * Version of this that also sets the date used for durations.
     */
    public Document search(String sparqlQuery, boolean wantPrefixes, Date dateForDurations) throws KVException {
        // The date stays on the instance after the search, so later searches on the same object
        // see it too.
        this.dateForDurations = dateForDurations;
        return runSearch(sparqlQuery, wantPrefixes, false, null);
    }
    /**
     * Runs the query on the sparql passed in, dumping the results into a
     * temptable.
     *
     * @param sparqlQuery
     * @param tempTableName
     * @throws KVException
     */
    protected void queryToCursor(String sparqlQuery, String tempTableName) throws KVException {
        runSearch(sparqlQuery, false, true, tempTableName);
    }
    /**
     * Parses the sparql, generates the SQL and runs it, either returning the results as XML
     * or (when doingQueryToCursor is set) dumping them into the given temptable and returning null.
     */
    private Document runSearch(String sparqlQuery, boolean wantPrefixes, boolean doingQueryToCursor,
            String tempTableName) throws KVException {
        long startTime = System.currentTimeMillis();
        this.wantPrefixes = wantPrefixes;
        propSets = parent.getPropertySets();
        classes = parent.getClasses();
        mixins = parent.getMixins();
        prefixMap = getPrefixMap(sparqlQuery);
        // Each search call sets the prefixes, property sets, classes and mixins again before
        // parsing, so these fields hold the schema as it stood when this query started.
        assureLegalQuotes(sparqlQuery);
        // Rebuilds the reverse map from a class ID, as a decimal string, to its class name. A
        // class with ID 42 is stored under the key "42".
        for (String nextClassName : classes.keySet()) {
            KVClass nextClass = classes.get(nextClassName);
            handleClassIDToName.put(Long.toString(nextClass.getClassID()), nextClassName);
        }

        queryName = getQueryName(sparqlQuery);
        // A query that carries neither a name marker nor a template annotation is logged in full
        // at debug level, so it can be found and given a name.
        if ((sparqlQuery.indexOf("#sparqlGenQueryName") == -1) && (sparqlQuery.indexOf("#sparqlGenTemplate:") == -1)) {
            logger.debug("EVIL!!!! Unnamed query: ");
            logger.debug(sparqlQuery);
        }
        // Queries in the skip set stay quiet unless the bean asks for internal SPARQL to be
        // logged. The flag is only ever cleared here.
        if (dontLogTheseQueries.contains(queryName) && !b.getLogInternalSPARQL()) {
            logThisQuery = false;
        }

        // Annotated queries are dispatched to a special handler
        int annotationIndex = sparqlQuery.indexOf("#sparqlGenTemplate");
        if (annotationIndex != -1) {
            // A template handler returns its own XML and has no SQL to write into a temp table, so
            // cursor mode is refused for these queries.
            if (doingQueryToCursor) {
                throw new KVException(1050, "Cannot query to cursor on annotated queries");
            }
            // The handler name runs from just after the colon up to the next space. A query such
            // as "#sparqlGenTemplate:getQueueUserCount ..." dispatches to getQueueUserCount. A
            // name with no space after it raises StringIndexOutOfBoundsException.
            int handlerIndex = annotationIndex + "#sparqlGenTemplate:".length();
            String handlerNamePart = sparqlQuery.substring(handlerIndex);
            String handlerName = handlerNamePart.substring(0, handlerNamePart.indexOf(" "));
            logDebug("sparqlGen: found special handler handlerName >" + handlerName + "<. Proceeding with special handling.");
            switch (handlerName) {
                case "getQueueUserStatus":
                    return handlerGetQueueUserStatus(sparqlQuery);
                case "getQueueUserCount":
                    return handlerGetQueueUserCount(sparqlQuery);
                default:
                    throw new KVException(1043, "Unknown handler: " + handlerName);
            }
        }

        // Parsing sets rootHit and the effective-permission and recipients flags, which the steps
        // below read, so it has to run first.
        makeSymbolsFromSparql(sparqlQuery);
        long parseDuration = System.currentTimeMillis() - startTime;

        long sqlGenStartTime = System.currentTimeMillis();
        String sqlQuery = null;
        // Effective-permission and recipients queries build their XML directly, so for them no SQL
        // is generated and sqlQuery stays null.
        if (!doingEffectivePermissionQuery && !doingRecipientsUnderFolder) {
            setupMVPasses(rootHit);
            sqlQuery = getSQLFromSymbols(sparqlQuery, doingQueryToCursor);
            logInfo(sqlQuery);
        }
        long sqlGenDuration = System.currentTimeMillis() - sqlGenStartTime;

        long runQueryStartTime = System.currentTimeMillis();
        try {
            Document d = null;
            // In cursor mode the rows go into the temp table and the method returns null without
            // updating the stats or logging timings.
            if (doingQueryToCursor) {
                getQueryToCursorResults(sqlQuery, tempTableName);
                return null;
            }
            if (doingEffectivePermissionQuery) {
                d = getEffectivePermissionQueryXML();
            } else if (doingRecipientsUnderFolder) {
                d = getRecipientsUnderFolderXML();
            } else {
                getSparqlResults(sqlQuery);
                d = getXMLFromResults();
                addMVMixinsToXMLResult(d);
                logInfo("The results: ");
                logInfo(JDOMUtil.jdomToString(d, true));
            }
            long runQueryDuration = System.currentTimeMillis() - runQueryStartTime;
            long totalDuration = System.currentTimeMillis() - startTime;
            // Stats are only recorded for queries that finish. Failed queries skip this and are
            // wrapped in a KVException instead.
            updateSparqlStats(queryName, parseDuration, sqlGenDuration, runQueryDuration, runQueryStartTime);
            logInfo("Total time for query " + queryName + ": " + totalDuration + ", parse time: " + parseDuration
                    + ", SQL generation time: " + sqlGenDuration + ", execute sql time: " + runQueryDuration);
            return d;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new KVException(1003, sqle);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KVException(0, e);
        }
    }
    /**
     * Reads the sparql query from the stream and runs it.
     */
    public Document search(InputStream is, boolean wantPrefixes) throws KVException {
        StringBuilder query = new StringBuilder();
        try {
            byte[] buf = new byte[1024];
            int len = 0;
            // The bytes are decoded with the platform default charset. A multi-byte character
            // split across two 1024-byte reads can be decoded wrongly.
            while ((len = is.read(buf, 0, 1024)) != -1) {
                query.append(new String(buf, 0, len));
            }
        } catch (IOException ioe) {
            throw new KVException(1006, ioe);
        }
        // The query runs with no date for durations; dateForDurations keeps whatever an earlier
        // call on this instance set.
        return search(query.toString(), wantPrefixes);
    }
    /**
     * Type, ACL, effective-permission, audit, rule and permission-constrained predicates always
     * count as single-valued. Anything else uses the schema's flag for propset/property.
     */
    private boolean isPredicateMultiValued(String predicate) {
        if (predicate.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
            return false;
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/effectiveACL")) {
            return false;
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/aclParent")) {
            return false;
        }


        if (predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.EffectivePermission/")) {
            return false;
        }

        if (predicate.startsWith("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/")) {
            return false;
        }

        if (isRulePredicate(predicate)) {
            return false;
        }

        String predicateMinusBase = getPathPartFromPrefixName(predicate);
        // Everything after the base is read as "propset/property", split at the first slash. A
        // path with no slash makes substring throw before the schema is looked up.
        String propsetName = predicateMinusBase.substring(0, predicateMinusBase.indexOf("/"));
        String propertyName = predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);
        if (constrainedOnPermission(propsetName, propertyName)) {
            return false;
        }

        // An unknown propset or property ends up here as a NullPointerException and is treated as
        // single-valued.
        try {
            return propSets.get(propsetName).get(propertyName).isMultiValued();
        } catch (Exception e) {
            e.printStackTrace();
            // what else can we do here?
            return false;
        }
    }
    private boolean isRulePredicate(String predicate) {
        boolean result = false;

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor")) {
            result = true;
        } else if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/eventScope")) {
            result = true;
        }

        return result;
    }
    /**
     * Null means the predicate has no column of its own: permission-constrained and
     * effective-permission predicates. Rule predicates map to the handle column.
     */
    private String getColumnNameFromPredicate(String predicate) {
        if (predicate.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
            return "handle_class";
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/effectiveACL")) {
            return "effective_ACL";
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/aclParent")) {
            return "acl_parent";
        }

        if (isRulePredicate(predicate)) {
            return "handle";
        }

        String predicateMinusBase = getPathPartFromPrefixName(predicate);
        String propsetName = predicateMinusBase.substring(0, predicateMinusBase.indexOf("/"));
        String propertyName = predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);

        // This check runs before the audit and effective-permission prefix checks, so constrained
        // properties give null even under those prefixes.
        if (constrainedOnPermission(propsetName, propertyName)) {
            return null;
        }

        if (predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.EffectivePermission/")) {
            return null;
        }

        // For audit predicates the column name is the property part of the path, taken as it
        // stands.
        if (predicate.startsWith("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/")) {
            return predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);
        }

        // A lookup failure logs the trace and returns null, like the no-column cases, so callers
        // cannot tell the two apart.
        try {
            return propSets.get(propsetName).get(propertyName).getColumn();
        } catch (Exception e) {
            e.printStackTrace();
            // what else can we do here?
            return null;
        }
    }
    /**
     * Looks up the table that holds the property named by the predicate.
     *
     * @param predicate
     * @return the table name for the given predicate
     */
    private String getTableNameFromPredicate(String predicate) throws KVException {
        if (predicate.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
            return "Object_table";
        }

        if (predicate.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
            return "Object_table";
        }

        if (predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/")) {
            return "Object_table";
        }

        if (predicate.startsWith("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/")) {
            return "AuditEvent_table";
        }

        if (predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.EffectivePermission/")) {
            return "";
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/effectiveACL")) {
            return "Object_table";
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/aclParent")) {
            return "Object_table";
        }

        if (isRulePredicate(predicate)) {
            return "Object_table";
        }

        String predicateMinusBase = getPathPartFromPrefixName(predicate);
        // A path without a slash cannot be split into propset and property, so it is rejected
        // before the split.
        if (predicateMinusBase.indexOf("/") == -1) {
            throw new IllegalArgumentException("Can't 4 get a table from predicate, where predicateMinusBase is " + predicateMinusBase + ".  Expected a slash");
        }

        String propsetName = predicateMinusBase.substring(0, predicateMinusBase.indexOf("/"));
        String propertyName = predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);

        try {
            // Each of the three IllegalArgumentExceptions below is caught by this method's own
            // catch block and rethrown as KVException 1013. Their messages only reach the printed
            // stack trace.
            if ((propsetName == null) || (propertyName == null) || (propSets.get(propsetName) == null)) {
                // If the memberOf prop is requested but its propset is unknown, hint at a missing schema
                String extra = propertyName.equals("memberOf") ? "  Missing schema?" : "";
                throw new IllegalArgumentException("Can't get a table from predicate, where predicateMinusBase is " + predicateMinusBase + " and propsetName is " + propsetName + " and propertyName is " + propertyName + extra);
            } else if (propSets.get(propsetName).get(propertyName) == null) {
                throw new IllegalArgumentException("Can't 2 get a table from predicate, where predicateMinusBase is " + predicateMinusBase + " and propsetName is " + propsetName + " and propertyName is " + propertyName);
            } else if (propSets.get(propsetName).get(propertyName).getTable() == null) {
                throw new IllegalArgumentException("Can't 3 get a table from predicate, where predicateMinusBase is " + predicateMinusBase + " and propsetName is " + propsetName + " and propertyName is " + propertyName);
            }

            KVPropDesc propDesc = propSets.get(propsetName).get(propertyName);
            // This branch is for audit predicates outside the Audit class prefix handled above,
            // since that prefix already returned.
            if (predicate.startsWith("http://localhost:8080/audit/")) {
                // the table name is the audit event table UNLESS this is multi-valued or in a multi-valued mixin, in which case the prop desc holds the audit table name.
                if (propDesc.isMultiValued() || propDesc.isInMVMixin()) {
                    return propDesc.getAuditTable();
                } else {
                    return "AuditEvent_table";
                }
            } else {
                return propDesc.getTable();
            }
        } catch (Exception e) {
            // Saying that this propname is illegal is much more useful than saying X table is illegal
            // print the stack trace so we know what actually went on.
            e.printStackTrace();

            // Throws an exception, basically saying that the predicate that we're associated with is unusable.
            throw new KVException(1013, "This predicate: " + predicate + " does not have a property value associated with it");
        }
    }
    /**
     * Collects the columns of all ancestor (or event-scope) properties of the known
     * classes and their mixins.
     *
     * @param predicate
     * @return The names of the columns matching the rule predicate.
     * @throws KVException
     */
    private HashSet<String> getColumnNamesFromRulePredicate(String predicate) throws KVException {
        if ((!predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor")) &&
                (!predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/eventScope"))) {
            // generalized rule handling is not supported.
            throw new KVException(1005, "unsupported SPARQL:  the only rule-based predicate supported is 'ancestor' and 'eventScope'");
        }

        HashSet<String> uniqueColumns = new HashSet<String>();

        // Collect all classes and mixins that have an ancestor or event-scope property
        for (KVClass kvClass : classes.values()) {
            for (String nextPropName : kvClass.getPropNames()) {
                KVPropDesc propDesc = kvClass.getPropDesc(nextPropName);

                if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor")) && (propDesc.isAncestor())) {
                    uniqueColumns.add(propDesc.getColumn());
                } else if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/eventScope")) && (propDesc.isEventScope(kvClass.getName(), null)) && (!propDesc.isMultiValued()) && (!propDesc.isInMVMixin())) {
                    uniqueColumns.add(propDesc.getColumn());
                }
            }
            for (String nextMixinName : kvClass.getMixinNames()) {
                // Every mixin name a class lists must be in the mixin map, or the loop throws
                // NullPointerException.
                KVMixin kvMixin = mixins.get(nextMixinName);
                for (String nextPropName : kvMixin.getPropNames()) {
                    KVPropDesc propDesc = kvMixin.getPropDesc(nextPropName);
                    if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor")) && (propDesc.isAncestor())) {
                        uniqueColumns.add(propDesc.getColumn());
                    } else if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/eventScope")) && (propDesc.isEventScope(nextMixinName, null)) && (!propDesc.isMultiValued()) && (!propDesc.isInMVMixin())) {
                        uniqueColumns.add(propDesc.getColumn());
                    }
                }
            }
        }

        return uniqueColumns;
    }
    /**
     * Same selection as getColumnNamesFromRulePredicate, but it returns the descriptors
     * themselves. The two methods must use the same filters, or columns and descriptors will
     * disagree.
     */
    private HashSet<KVPropDesc> getPropDescsFromRulePredicate(String predicate) throws KVException {
        if ((!predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor")) &&
                (!predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/eventScope"))) {
            // generalized rule handling is not supported.
            throw new KVException(1005, "unsupported SPARQL:  the only rule-based predicate supported is 'ancestor' and 'eventScope'");
        }

        HashSet<KVPropDesc> uniquePropDescs = new HashSet<KVPropDesc>();

        // Collect all classes and mixins that have an ancestor or event-scope property
        for (KVClass kvClass : classes.values()) {
            for (String nextPropName : kvClass.getPropNames()) {
                KVPropDesc propDesc = kvClass.getPropDesc(nextPropName);

                if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor")) && (propDesc.isAncestor())) {
                    uniquePropDescs.add(propDesc);
                } else if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/eventScope")) && (propDesc.isEventScope(kvClass.getName(), null)) && (!propDesc.isMultiValued()) && (!propDesc.isInMVMixin())) {
                    uniquePropDescs.add(propDesc);
                }
            }
            for (String nextMixinName : kvClass.getMixinNames()) {
                KVMixin kvMixin = mixins.get(nextMixinName);
                for (String nextPropName : kvMixin.getPropNames()) {
                    KVPropDesc propDesc = kvMixin.getPropDesc(nextPropName);
                    if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/ancestor")) && (propDesc.isAncestor())) {
                        uniquePropDescs.add(propDesc);
                    } else if ((predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.ReferenceRule/eventScope")) && (propDesc.isEventScope(nextMixinName, null)) && (!propDesc.isMultiValued()) && (!propDesc.isInMVMixin())) {
                        uniquePropDescs.add(propDesc);
                    }
                }
            }
        }

        return uniquePropDescs;
    }
    /**
     * Returns null for predicates with no single schema property: null, type, ACL, rule,
     * effective-permission, audit and permission-constrained ones. An unknown propset throws
     * NullPointerException here.
     */
    private KVPropDesc getPropDescFromPredicate(String predicate) {
        if (predicate == null) { return null; }

        if (predicate.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
            return null;
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/effectiveACL")) {
            return null;
        }

        if (predicate.equals("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/aclParent")) {
            return null;
        }

        if (isRulePredicate(predicate)) {
            return null;
        }

        if (predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.EffectivePermission/")) {
            return null;
        }

        if (predicate.startsWith("http://localhost:8080/audit/com.cymelia.xcm.elf.Audit/")) {
            return null;
        }

        String predicateMinusBase = getPathPartFromPrefixName(predicate);
        String propsetName = predicateMinusBase.substring(0, predicateMinusBase.indexOf("/"));
        String propertyName = predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);

        if (constrainedOnPermission(propsetName, propertyName)) {
            return null;
        }

        return propSets.get(propsetName).get(propertyName);
    }
    /**
     * Never returns null. A predicate with no descriptor gives an empty set, and a rule predicate
     * gives every descriptor it matches.
     */
    private HashSet<KVPropDesc> getPropDescsFromPredicate(String predicate) throws KVException {
        if (isRulePredicate(predicate)) {
            return getPropDescsFromRulePredicate(predicate);
        }

        HashSet<KVPropDesc> propDescs = new HashSet<KVPropDesc>();
        KVPropDesc propDesc = getPropDescFromPredicate(predicate);
        if (propDesc != null) {
            propDescs.add(propDesc);
        }

        return propDescs;
    }
    /**
     * Uses a prefix match, unlike the exact equals checks in the lookups above.
     */
    private boolean isPredicateTypePredicate(String predicate) {
        return (predicate.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"));
    }
    private String getTypePredicateValue() {
        return ("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
    }
    /**
     * Matches the handle name form, which has no http base.
     */
    private boolean isHandle(String predicate) {
        return (predicate.startsWith("com.cymelia.xcm.elf.handle/"));
    }
    private boolean isColumnForTypeOperator(String columnName) {
        return (columnName.equals("handle_class"));
    }
    /**
     * Rule predicates always count as references. For any other predicate the answer comes from
     * its column name.
     */
    private boolean isPredicateReferenceProperty(String predicate) {
        if (predicate.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
            return false;
        }

        if (predicate.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.EffectivePermission/")) {
            return false;
        }

        if (isRulePredicate(predicate)) {
            return true;
        }

        String predicateMinusBase = getPathPartFromPrefixName(predicate);
        String propsetName = predicateMinusBase.substring(0, predicateMinusBase.indexOf("/"));
        String propertyName = predicateMinusBase.substring(predicateMinusBase.indexOf("/") + 1);
        if (constrainedOnPermission(propsetName, propertyName)) {
            return false;
        }

        return isColumnReferenceProperty(getColumnNameFromPredicate(predicate));
    }
    /**
     * For testing purposes only.
     *
     * @param args
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: sparqlGen file.rq");
            System.exit(-1);
        }

        DatabaseImpl db = null;
        DbCImpl dbc = null;
        try {
            FileInputStream fis = new FileInputStream(args[0]);
            db = DatabaseImpl.getInstance();
            dbc = (DbCImpl) db.getConnection("sparqlGen main");

            // Setup the real logger... and all the initial stuff
            BasicConfigurator.configure();
            Logger logger = Logger.getLogger("com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl");
            logger.setLevel(Level.toLevel("DEBUG"));
            // The membership passed here has the ID "50" and an empty group list.
            sparqlGen t = new sparqlGen(dbc, logger, new DatabasePropertyBean(), new DbMembership("50", new ArrayList<>()));
            Document results = t.search(fis, true);
            String queryResultString = JDOMUtil.jdomToString(results, true);
            System.out.println();
            System.out.println(queryResultString);
        } catch (Exception e) {
            System.out.println("Got this exception processing the sparql (" + args[0] + "): " + e.getClass().getName() + " with message: " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        } finally {
            // The connection is released on both the success and the error path. A failure to
            // release is printed and then ignored.
            try {
                if ((db != null) && (dbc != null)) {
                    db.releaseConnection(dbc);
                }
            } catch (KVException e) {
                System.out.println("CONTINUING after this exception trying to release the connection: " + e.getClass().getName() + " with this message: " + e.getMessage());
            }
        }

        System.exit(0);
    }
	private String getClassID(String className) throws KVException {
		// looks up class ID (a number) for a given class. This is used in select statements
		// based on the classid column.
		if(className == null || className.length() == 0 || classes.get(className) == null) {
			// A missing, empty or unknown class name is rejected with code 1009 and never returns
			// a default ID.
			throw new KVException(1009, className);
		}
		return Long.toString((classes.get(className).getClassID()));
	}
	private boolean isColumnReferenceProperty(String colName) {
		KVPropDesc propDesc=null;
		
		if(colName == null)
			return false;
		
		// effective_acl is always treated as a reference column, with no need for a property
		// entry.
		if(colName.equalsIgnoreCase("effective_acl")){
			return true;
		}
		try {
		for(Map<String,KVPropDesc> pSet: propSets.values())
			for(Iterator<KVPropDesc> propIt = pSet.values().iterator(); propIt.hasNext();) {
				propDesc = propIt.next();
				// The first property anywhere in propSets that uses this column decides the
				// result, even if other property sets map the same column to another type.
				if(propDesc.getColumn().equals(colName)){
					return (propDesc.getType() == KVPropTypes.REFERENCE);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	private String getRawRDFValue(String alreadyPrefixParsedExpression, KVPropDesc getPropValuesOfThisProperty) throws KVException {
		// Look for constructs delimited by "com.cymelia.xcm.elf.handle/" and extract the UUID and the
		// comment to return the UUID as the value of the expression
		// At this time we don't parse the handle's class name.
		String procConstruct = "com.cymelia.xcm.elf.handle/";
		if(alreadyPrefixParsedExpression.startsWith(procConstruct)) {
			String valueMaybeWithClass = alreadyPrefixParsedExpression.substring(procConstruct.length(), 
				alreadyPrefixParsedExpression.length());
			// indexOf returns -1 when there is no dash, so the +1 keeps the whole remainder; with
			// a dash, everything up to and including the first dash is dropped.
			String returnThis = valueMaybeWithClass.substring(valueMaybeWithClass.indexOf("-") + 1);
			if(returnThis.length() == 0) {
				throw new KVException(9,
					"There was no handle value for a '" + procConstruct + "' construct in this expression");
			}
			return returnThis;
		}

		// Look for constructs delimited by "com.cymelia.xcm.elf.UsersRoutingTemplates/" and extract the UUID.
		// If the UUID has members, build a select of the routing templates of all those members
		// by appending each member handle to the IN list.
		procConstruct = "com.cymelia.xcm.elf.UsersRoutingTemplates/";
		if(alreadyPrefixParsedExpression.startsWith(procConstruct)) {
			String valueMaybeWithClass = alreadyPrefixParsedExpression.substring(procConstruct.length(), 
				alreadyPrefixParsedExpression.length());
			String returnThis = valueMaybeWithClass.substring(valueMaybeWithClass.indexOf("-") + 1);
			if(returnThis.length() == 0) {
				throw new KVException(9,
					"There was no handle value for a '" + procConstruct + "' construct in this expression");
			}
			// When the handle has no members, the bare handle is returned instead of SQL, so
			// callers get one of two very different shapes from this branch.
			if(parent.getMembership(returnThis) == null || parent.getMembership(returnThis).isEmpty()) {
				// This may be some handleInfo for some other resource
				return returnThis;
			}
			StringBuilder templatesQuery = new StringBuilder();
			templatesQuery.append("SELECT TemplateRecip_routingTemplates FROM routingTemplates_table WHERE handle IN(");
			boolean didOne = false;
			for(String nextMemberHandle : parent.getMembership(returnThis)) {
				if(didOne) {
					templatesQuery.append(", ");
				}
				// Each member handle is escaped and single-quoted before it goes into the IN list,
				// and the commas go only between entries.
				templatesQuery.append("'").append(parent.escapePropValue(nextMemberHandle)).append("'");
				didOne = true;
			}
			templatesQuery.append(" )");
			return templatesQuery.toString();
		}
		// Anything that matches neither construct is taken as a quoted literal: the first
		// character is dropped and the text runs up to the last double quote. A value that opened
		// with a single quote, or has no closing double quote, gets cut wrongly or throws
		// StringIndexOutOfBoundsException.
		return alreadyPrefixParsedExpression.substring(1, 
			alreadyPrefixParsedExpression.lastIndexOf("\"", alreadyPrefixParsedExpression.length()));
	}
	private String getRawConstraintValue(String alreadyPrefixParsedExpression) throws KVException {
		// Look for constructs delimited by "com.cymelia.xcm.elf.handle/" and extract the UUID and the
		// comment to return the UUID as the value of the expression
		// At this time we don't parse the handle's class name.
		String procConstruct = "com.cymelia.xcm.elf.handle/";
		if(alreadyPrefixParsedExpression.startsWith(procConstruct)) {
			String valueMaybeWithClass = alreadyPrefixParsedExpression.substring(procConstruct.length(), 
				alreadyPrefixParsedExpression.length());
			String returnThis = valueMaybeWithClass.substring(valueMaybeWithClass.indexOf("-") + 1);
			if(returnThis.length() == 0) {
				throw new KVException(9,
					"There was no handle value for a '" + procConstruct + "' construct in this expression");
			}
			return returnThis;
		}
		// This is the same handle construct written as a full URI; it is checked after the short
		// form and yields the same value.
		procConstruct = "http://localhost:8080/schema/com.cymelia.xcm.elf.handle/";
		if(alreadyPrefixParsedExpression.startsWith(procConstruct)) {
			String valueMaybeWithClass = alreadyPrefixParsedExpression.substring(procConstruct.length(), 
				alreadyPrefixParsedExpression.length());
			String returnThis = valueMaybeWithClass.substring(valueMaybeWithClass.indexOf("-") + 1);
			if(returnThis.length() == 0) {
				throw new KVException(9,
					"There was no handle value for a 'com.cymelia.xcm.elf.handle/' construct in this expression");
			}
			return returnThis;
		}
		if(alreadyPrefixParsedExpression.startsWith("'") ||
				alreadyPrefixParsedExpression.startsWith("\"")) {
			// This branch also accepts an opening single quote, but it still cuts at the last
			// double quote, so a value wrapped only in single quotes gets no matching end.
			return alreadyPrefixParsedExpression.substring(1, 
				alreadyPrefixParsedExpression.lastIndexOf("\"", alreadyPrefixParsedExpression.length()));
		}
		return alreadyPrefixParsedExpression;
	}
	private HashSet<String> getClassesSourcingProperties(HashSet<KVPropDesc> propsToBeReturned) throws KVException {
		// Compile a superset of classes having access to all the properties listed in the properties param.
		HashSet<String> sourcingClassNames = new HashSet<String>();
		for(KVPropDesc pd : propsToBeReturned) {
			// definedIn is looked up as a class first and as a mixin only if that fails; a name
			// that is neither adds nothing.
			KVClass kvClass = classes.get(pd.getDefinedIn());
			// If the property is inherited from a class, then the name would be exactly that class' name.
			if(kvClass != null) {
				sourcingClassNames.add(kvClass.getName());
			} else {
				KVMixin mixin = mixins.get(pd.getDefinedIn());
				// If the property is inherited from a mixin, then the name would be exactly that mixin's name.
				if(mixin != null) {
					// Hunt for all classes enabling this mixin.
					for(KVClass testKVClass : classes.values()) {
						if(testKVClass.getMixinNames().contains(mixin.getName())) {
							sourcingClassNames.add(testKVClass.getName());
						}
					}
				}
			}
		}
		return sourcingClassNames;
	}
	private HashSet<String> getClassesTargettedByProperties(HashSet<KVPropDesc> propsToBeReturned) throws KVException {
		HashSet<String> legalTargetClasses = new HashSet<String>();
		// Compile a superset of classes targetted by all the properties listed in the properties param.
		for(KVPropDesc pd : propsToBeReturned) {
			List<String> allTargets = pd.getAllLegalTargets();
			// A null target list means the property can point at any class; the set becomes every
			// class name, and further properties can't add anything.
			if(allTargets == null) {
				// The legal targets are all the classes.
				legalTargetClasses = new HashSet<String>(classes.keySet());
				// No more adding, we've included the universe
				break;
			} else {
				for(String legalTarget : allTargets) {
					// Lookup classes, only they will have tables and thus join operations
					KVClass kvClass = classes.get(legalTarget);
					// If the property can target a class, then the name would be exactly that class' name.
					if(kvClass != null) {
						legalTargetClasses.add(kvClass.getName());
					} else {
						KVMixin mixin = mixins.get(legalTarget);
						// If the property can target a mixin, then hunt thru the classes for
						// the ones enabling that mixin.
						if(mixin != null) {
							for(KVClass testKVClass : classes.values()) {
								if(testKVClass.getMixinNames().contains(mixin.getName())) {
									legalTargetClasses.add(testKVClass.getName());
								}
							}
						}
					}
				}
			}
		}
		return legalTargetClasses;
	}
	private String prepRDFValueForSQL(String alreadyPrefixParsedExpression, KVPropDesc compareAgainstThisPropDesc) throws KVException {
		String rawReturnValue = null;
		String handleVal = getPathPartFromPrefixName(alreadyPrefixParsedExpression);
		rawReturnValue = getRawRDFValue(handleVal, compareAgainstThisPropDesc);
		// Plain handle values skip quoting and escaping here; they come back exactly as
		// getRawRDFValue extracted them.
		if(handleVal.startsWith("com.cymelia.xcm.elf.handle/")) {
			// No comparison processing needed at this time for ordinary handle values.
			// Refer comment in getRawRDFValue.
			return rawReturnValue;
		}
		// With no property to compare against, the value is always treated as an escaped, quoted
		// string literal.
		if(compareAgainstThisPropDesc == null) {
			return "'" + parent.escapePropValue(rawReturnValue) + "'";
		}
		else if(compareAgainstThisPropDesc.getType() == KVPropTypes.DATETIME) {
			// date values may need a time zone
			return parent.prepValueForSQL(parent.addTimeZoneIfNeeded(rawReturnValue, 5, caller), compareAgainstThisPropDesc);
		}
		else {
			return parent.prepValueForSQL(rawReturnValue, compareAgainstThisPropDesc);
		}
	}
	private void logDebug(String toThis) {
		// The configured level is read before the logThisQuery check, so b and its sparql log
		// level must be non-null even when logging is off.
		String slog = b.getSparqlLogLevel().toLowerCase();
		if(!logThisQuery) {
			return;
		}
		if(slog.equals("debug")) {
			// Both the configured level and the logger's own level must allow debug; a logger that
			// only inherits its level returns null from getLevel and logs nothing.
			if(
				(logger.getLevel() == Level.DEBUG ||
						logger.getLevel() == Level.ALL)
			) {
				logger.debug(toThis);
			}
		}
	}
	private void logInfo(String toThis) {
		String slog = b.getSparqlLogLevel().toLowerCase();
		if(!logThisQuery) {
			return;
		}
		// A configured level of debug also lets info messages through.
		if(slog.equals("info") || slog.equals("debug")) {
			if(
				(logger.getLevel() == Level.INFO ||
				logger.getLevel() == Level.DEBUG ||
				logger.getLevel() == Level.ALL)
			) {
				logger.info(toThis);
			}
		}
	}
	/**
	 * The check-then-put and the += updates are not atomic, so two threads that record the same
	 * queryType at once can lose a count or a sum, even though the map itself is concurrent.
	 */
	protected void updateSparqlStats(String queryType, long parseTime, long sqlgenTime, long sqlrunTime, long queryRunTime) {
		SparqlQueryStats sStats = sparqlStatsMap.get(queryType);
		if(sStats == null) {
			// first time
			sStats = new SparqlQueryStats();
			sStats.queryCount = 1;
			sStats.parseDurationMS = parseTime;
			sStats.highestParse = parseTime;
			// The *Time fields keep the queryRunTime value of the call that set the highest or
			// lowest, not a duration.
			sStats.highestParseTime = queryRunTime;
			sStats.lowestParse = parseTime;
			sStats.lowestParseTime = queryRunTime;
			
			sStats.sqlGenDurationMS = sqlgenTime;
			sStats.highestSqlGen = sqlgenTime;
			sStats.highestSqlGenTime = queryRunTime;
			sStats.lowestSqlGen = sqlgenTime;
			sStats.lowestSqlGenTime = queryRunTime;

			sStats.runQueryDurationMS = sqlrunTime;
			sStats.highestRunQuery = sqlrunTime;
			sStats.highestRunQueryTime = queryRunTime;
			sStats.lowestRunQuery = sqlrunTime;
			sStats.lowestRunQueryTime = queryRunTime;

			sparqlStatsMap.put(queryType, sStats);
		} else {
			// Durations are totals, so the average is the total divided by queryCount; for
			// example, parse times of 4 and 6 give parseDurationMS 10 over a count of 2.
			sStats.queryCount += 1;

			sStats.parseDurationMS += parseTime;
			if(parseTime > sStats.highestParse) {
				sStats.highestParse = parseTime;
				sStats.highestParseTime = queryRunTime;
			}
			if(parseTime < sStats.lowestParse) {
				sStats.lowestParse = parseTime;
				sStats.lowestParseTime = queryRunTime;
			}
			
			sStats.sqlGenDurationMS += sqlgenTime;
			if(sqlgenTime > sStats.highestSqlGen) {
				sStats.highestSqlGen = sqlgenTime;
				sStats.highestSqlGenTime = queryRunTime;
			}
			if(sqlgenTime < sStats.lowestSqlGen) {
				sStats.lowestSqlGen = sqlgenTime;
				sStats.lowestSqlGenTime = queryRunTime;
			}

			sStats.runQueryDurationMS += sqlrunTime;
			if(sqlrunTime > sStats.highestRunQuery) {
				sStats.highestRunQuery = sqlrunTime;
				sStats.highestRunQueryTime = queryRunTime;
			}
			if(sqlrunTime < sStats.lowestRunQuery) {
				sStats.lowestRunQuery = sqlrunTime;
				sStats.lowestRunQueryTime = queryRunTime;
			}
		}
	}
	public static Map<String, SparqlQueryStats> getSparqlStatsMap() {
		return sparqlStatsMap;
	}
	public static void resetSparqlStatsMap() {
		if(sparqlStatsMap != null) {
			sparqlStatsMap.clear();
		}
	}
	/**
	 * This walks the property paths from this subject recursively, so every nested level fills the
	 * same map m; a later value stored under the same qualified name replaces an earlier one.
	 */
	private void groupByDeepFetch(SymbolTableEntry s, ResultSet rs, HashMap<String,String> m) throws SQLException {
		// pathsFromMe keeps all the properties mentioned in the query and related to this subject.
		// Only the ones in the select list are put into the result map, under their predicates.
		for(String predicate : s.pathsFromMe.keySet()) {
			for(SymbolTableEntry sPathSymbol : s.pathsFromMe.get(predicate)) {
				// If this is a selected variable, then put this value into the outbound map.
				if(selectListVariables.contains(sPathSymbol.variableName)) {
					String qualifiedName = null;
					if(sPathSymbol.propDescForGettingMyValue != null) {
						qualifiedName = sPathSymbol.propDescForGettingMyValue.getQualifiedName();
					} else {
						// When there is no property description, the predicate's path part is used
						// as the key.
						qualifiedName = getPathPartFromPrefixName(predicate);
					}
					m.put(qualifiedName, rs.getString(sPathSymbol.makeFetchAliasName()));
				}
				if(sPathSymbol.pathsFromMe.size() > 0) {
					groupByDeepFetch(sPathSymbol, rs, m);
				}
			}
		}
	}
	class ResultObject {
		
		public String handleIndex;
		public String handle_class;
		public String effective_ACL;
		public String effective_owner;
		public HashMap<String, ArrayList<String>> propertyValues = new HashMap<String, ArrayList<String>>();
		public HashMap<String, KVPropDesc> propDescs = new HashMap<String, KVPropDesc>();
		public HashMap<String, ArrayList<String>> references = new HashMap<String, ArrayList<String>>();
		public HashSet<String> enabledMixins = new HashSet<String>();

		public ResultObject(String handleIndex) {
			this.handleIndex = handleIndex;
		}
		public void addEnabledMixin(String mixinName) {
			enabledMixins.add(mixinName);
		}
		public void setHandleClass(String klass) {
			handle_class = klass;
		}
		public void setEffectiveACL(String effective_acl) {
			effective_ACL = effective_acl;
		}
		public void setOwner(String effective_owner) {
			this.effective_owner = effective_owner;
		}
		public void addReference(String predicate, String objectHandleNS, KVPropDesc propDescPassedIn) {
			ArrayList<String> valuesSoFar = references.get(predicate);
			if(valuesSoFar == null) {
				valuesSoFar = new ArrayList<String>();
				references.put(predicate, valuesSoFar);
			} else if(!isPredicateMultiValued(predicate)) {
				// A single-valued predicate already has its value; ignore repeats from the join.
				return;
			}
			valuesSoFar.add(objectHandleNS);
			propDescs.put(predicate, propDescPassedIn);
		}
		public void addPropertyValue(String predicate, String propertyValue, KVPropDesc propDescPassedIn) {
			ArrayList<String> valuesSoFar = propertyValues.get(predicate);
			if(valuesSoFar == null) {
				valuesSoFar = new ArrayList<String>();
				propertyValues.put(predicate, valuesSoFar);
			} else if(!isPredicateMultiValued(predicate)) {
				// A single-valued predicate already has its value; ignore repeats from the join.
				return;
			}
			valuesSoFar.add(propertyValue);
			propDescs.put(predicate, propDescPassedIn);
		}
		public void removeReference(String predicate) {
			// Removing leaves an empty list rather than deleting the key, so the predicate is
			// still listed with no values.
			references.put(predicate, new ArrayList<String>());
		}
		public void removeProperty(String predicate) {
			propertyValues.put(predicate, new ArrayList<String>());
		}
	}
	class JoinInfo {
		public String joinToThisAlias;
		public String joinThroughThisColumn;
		public SymbolTableEntry joinToThisSymbol;
		public String joinToThisTable;
		public String joinToThisColumn;
		public boolean crossTableConstraint = false;
		public JoinInfo(String joinWithAlias, String joinOnField, SymbolTableEntry ste, String aliasTable) {
			joinToThisAlias = joinWithAlias;
			joinThroughThisColumn = joinOnField;
			joinToThisSymbol = ste;
			joinToThisTable = aliasTable;
			// joinToThisColumn is set to aliasTable as well; this constructor gives it no separate
			// value.
			joinToThisColumn = aliasTable;
		}
		public JoinInfo(String joinWithAlias, String joinOnField, SymbolTableEntry ste, 
				String aliasTable, boolean isCross) {
			this(joinWithAlias, joinOnField, ste, aliasTable);
			crossTableConstraint = isCross;
		}
	}
	class SymbolTableEntry {
		public String variableName;
		public String expressionType;
		public boolean definedAsSubject;
		ArrayList<Triple> participatingTriples = new ArrayList<Triple>();
		public ArrayList<Constraint> constraints = new ArrayList<Constraint>();
		public HashMap<String, ArrayList<SymbolTableEntry>> pathsFromMe = new HashMap<String, ArrayList<SymbolTableEntry>>();
		public HashMap<String, ArrayList<SymbolTableEntry>> pathsToMe = new HashMap<String, ArrayList<SymbolTableEntry>>();
		public HashSet<String> possibleClasses = new HashSet<String>();
		public String definingAlias = null;
		public String definingTable = null;
		public String aliasForGettingMyValue = null;
		public String columnForGettingMyValue = null;
		public String fetchAliasName = null;
		public String zeroPathPredicate = null;
		public KVPropDesc propDescForGettingMyValue = null;
		public boolean isMultiValued = false;
		public boolean deferToMVPass = false;
		public boolean deferToMVMixinPass = false;
		public boolean starConstrained = false;
		public boolean usingReferenceRulePredicateNoStar = false;
		public boolean permissionFilterVariable = false;
		public boolean inFilterExpression = false;
		public ArrayList<String> filteredWithTheseVariables = new ArrayList<String>();
		public ArrayList<JoinInfo> joinInfo = new ArrayList<JoinInfo>();

		public SymbolTableEntry(String variableName, String expressionType,
				boolean definedAsSubject) {
			this.variableName = variableName;
			this.expressionType = expressionType;
			this.definedAsSubject = definedAsSubject;
		}

		/**
		 * Returns the cached fetchAliasName if set; otherwise builds aliasForGettingMyValue + "_"
		 * + columnForGettingMyValue and trims it to at most 29 characters. A null alias or column
		 * yields the text "null" in the candidate.
		 */
		public String makeFetchAliasName() {
			// alias length is limited, so build a compressed alias
			// that is still unique among the symbol table entries.

			// have we already computed it?
			if (fetchAliasName != null) {
				return fetchAliasName;
			}

			String aliasCandidate = null;
			int salt = 0;
			String saltString = "";

			while (true) {
				aliasCandidate = aliasForGettingMyValue + "_"
						+ columnForGettingMyValue + saltString;

				// Candidates longer than 29 characters lose characters from the front, so the
				// column end is kept. For example, a 35-character candidate loses its first 6
				// characters.
				int providerCharacterCount = 29;
				// After each dropped character the new first character is fixed up: a leading "_"
				// becomes "X" and a leading digit becomes "W", so the trimmed alias never starts
				// with either.
				while (aliasCandidate.length() > 0
						&& aliasCandidate.length() > providerCharacterCount) {
					// drop the first character
					aliasCandidate = aliasCandidate.substring(1, aliasCandidate
							.length());

					// if it started with _, turn into X
					if (aliasCandidate.startsWith("_")) {
						aliasCandidate = "X"
								+ aliasCandidate.substring(1, aliasCandidate
										.length());
					}

					// if it started with a number, turn into W
					if (Character.isDigit(aliasCandidate.charAt(0))) {
						aliasCandidate = "W"
								+ aliasCandidate.substring(1, aliasCandidate
										.length());
					}
				}

				// Uniqueness is checked only against entries that have already computed
				// fetchAliasName. An entry whose alias is computed later may pick a name an
				// earlier entry would have collided with, so the call order decides which entry
				// gets the unsalted name.
				boolean aliasCandidateInUse = false;
				// if the alias name is already being used by someone else, do
				// again with the salt
				for (SymbolTableEntry s : symbolTable.values()) {
					// Entries are compared by variableName, not identity, so an entry never counts
					// as colliding with itself.
					if (!s.variableName.equals(this.variableName)) {
						if (s.fetchAliasName != null
								&& s.fetchAliasName.equals(aliasCandidate)) {
							aliasCandidateInUse = true;
							break;
						}
					}
				}

				// On a collision the salt is appended to the untrimmed candidate and trimming is
				// redone, giving suffixes 1, 2, 3 and so on. Because trimming drops leading
				// characters, the salt digits survive at the end.
				if (aliasCandidateInUse) {
					salt++;
					saltString = Integer.toString(salt);
					continue;
				} else {
					break;
				}
			} // loop again if need be.

			// Caching the alias here makes later calls return the same name and makes it visible
			// to other entries' collision checks.
			this.fetchAliasName = aliasCandidate;
			return aliasCandidate;
		}

		public void addPathFromMe(String pathFromMePredicate,
				SymbolTableEntry objectIPointTo) {
			// Duplicate targets under the same predicate are ignored, unlike in addPathToMe, which
			// adds every subject even if it repeats.
			ArrayList<SymbolTableEntry> e = pathsFromMe.get(pathFromMePredicate);
			if (e == null) {
				e = new ArrayList<SymbolTableEntry>();
				pathsFromMe.put(pathFromMePredicate, e);
			}

			if (!e.contains(objectIPointTo)) {
				e.add(objectIPointTo);
			}
		}

		public void addPathToMe(String pathToMePredicate,
				SymbolTableEntry subjectPointsToMe) {
			ArrayList<SymbolTableEntry> e = pathsToMe.get(pathToMePredicate);
			if (e == null) {
				e = new ArrayList<SymbolTableEntry>();
				pathsToMe.put(pathToMePredicate, e);
			}

			e.add(subjectPointsToMe);
		}

		public Set<String> getPathsToMePredicates() {
			return pathsToMe.keySet();
		}

		/**
		 * Picks the first key in HashMap iteration order, which is unspecified. With several
		 * incoming predicates, the choice is arbitrary. Returns null when there are none.
		 */
		public String getPathToMePredicate() {
			String predicateToMe = null;

			// pick one of the predicates leading to this entry
			for (String p : pathsToMe.keySet()) {
				predicateToMe = p;
				break;
			}

			return predicateToMe;
		}

		/**
		 * Returns the first subject under an arbitrary incoming predicate, or null when pathsToMe
		 * is empty. Every list in pathsToMe has at least one element, since addPathToMe always
		 * adds after creating it.
		 */
		public SymbolTableEntry getPathToMeSymbol() {
			SymbolTableEntry pathToMe = null;
			for (String p : pathsToMe.keySet()) {
				pathToMe = pathsToMe.get(p).get(0);
				break;
			}
			return pathToMe;
		}

		public void overrideDefinedAs(boolean definedAsSubject) {
			this.definedAsSubject = definedAsSubject;
		}

		public void addConstraint(Constraint c) {
			constraints.add(c);
		}

		public void setDefiningAlias(AliasDef def) {
			definingAlias = def.aliasName;
			definingTable = def.tableName;
		}

		public void setAliasForGettingMyValue(String aliasForGettingMyValue) {
			this.aliasForGettingMyValue = aliasForGettingMyValue;
		}

		public void setColumnForGettingMyValue(String columnForGettingMyValue) {
			this.columnForGettingMyValue = columnForGettingMyValue;
		}

		public void setPropDescForGettingMyValue(
				KVPropDesc propDescForGettingMyValue) {
			this.propDescForGettingMyValue = propDescForGettingMyValue;
		}

		public void setZeroPathPredicate(String predicate) {
			this.zeroPathPredicate = predicate;
		}

		public void setIsMultiValued(boolean isMultiValued) {
			this.isMultiValued = isMultiValued;
		}

		/**
		 * The AclInternal check reads pathsToMe at call time, so paths added after this call do
		 * not set permissionFilterVariable.
		 */
		public void setInFilterExpression() {
			this.inFilterExpression = true;
			// a path to me through an AclInternal predicate marks me as a
			// permission filter variable.
			for (String pathToMePredicate : pathsToMe.keySet()) {
				if (pathToMePredicate
						.startsWith("http://localhost:8080/schema/com.cymelia.xcm.elf.AclInternal/")) {
					setPermissionFilterVariable();
				}
			}
		}

		public void addFilteredWithVariable(String filteredWithThisVariable) {
			filteredWithTheseVariables.add(filteredWithThisVariable);
		}

		public void setDeferToMVPass() {
			this.deferToMVPass = true;
		}

		public void setDeferToMVMixinPass() {
			this.deferToMVMixinPass = true;
		}

		public void addJoinInfo(JoinInfo info) {
			joinInfo.add(info);
		}

		public void setStarConstrained() {
			this.starConstrained = true;
		}

		public void setPermissionFilterVariable() {
			this.permissionFilterVariable = true;
		}

		public void setUsingRefRuleNoStar() {
			this.usingReferenceRulePredicateNoStar = true;
		}

		public void addPossibleClass(String className) {
			possibleClasses.add(className);
		}

		/**
		 * Narrows possibleClasses to the shared classes; an empty argument leaves the set empty.
		 */
		public void intersectPossibleClasses(HashSet<String> newPossibleClasses) {
			possibleClasses.retainAll(newPossibleClasses);
		}

		/**
		 * Unlike the set overload, this replaces possibleClasses with the single class even if
		 * that class was not in the set before.
		 */
		public void intersectPossibleClasses(String className) {
			possibleClasses.clear();
			possibleClasses.add(className);
		}

		public void mergePossibleClasses(HashSet<String> newPossibleClasses) {
			possibleClasses.addAll(newPossibleClasses);
		}

		public void addTriple(Triple triple) {
			participatingTriples.add(triple);
		}

		/**
		 * Uses the same arbitrary first incoming predicate as getPathToMePredicate. Returns null
		 * when nothing points to this entry.
		 */
		public KVPropDesc getDefiningPropDescFromPath() {
			String predicateToMe = null;

			for (String p : pathsToMe.keySet()) {
				predicateToMe = p;
				break;
			}

			if (predicateToMe == null) {
				return null;
			}

			return getPropDescFromPredicate(predicateToMe);
		}

	}

}
