package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Generates SQL from SPARQL.
 * <p>
 * The SPARQL is parsed into a symbol table of SymbolTableEntries, keyed by variable name, from
 * which the SELECT list, the joins, the constraints, the filters and the ACL clause of the SQL
 * query are emitted.
 */
public class sparqlGen {

    DbCImpl parent;
    Logger logger;
    DatabasePropertyBean b;
    String queryName;                       // inserted as a comment into the generated SELECT.

    // All the data structures that get filled in by the parse:
    private Set<String> selectListVariables;                   // the actual select-list variables from "SELECT ?a ?b ?d".
    private Set<String> groupByThese;                          // the actual GROUP BY variables.
    private ArrayList<OrderByComponent> orderBy;               // the actual ORDER BY variables - first in the list is primary order by, etc.
    private HashMap<String, String> boundVariables;            // variables bound to literal values, keyed by variable name.
    private boolean doingDistinct;                             // true if this is a DISTINCT select.
    private String countVariable;                              // this holds the symbol name when we do an aggregate such as COUNT().
    private String countAlias;                                 // the alias of the aggregate result.
    private String aggregateFunction;                          // the function that maps to COUNT, SUM, AVG, etc.
    private boolean doingEffectivePermissionQuery;             // true if every predicate is an EffectivePermission predicate.
    private boolean doingRecipientsUnderFolder;                // true if this is a count query over UserRecipientsUnderFolder predicates only.
    private String limit;                                      // LIMIT and OFFSET values.
    private String offset;
    private ArrayList<Element> filterElements;                 // each FILTER() clause at this level.
    private HashMap<String, SymbolTableEntry> symbolTable;      // keyed by the SPARQL variable name: ?person2, ?workstation1, etc.
    private SymbolTableEntry rootHit;                          // invalid until set in makeSymbolsFromSparql()
    private boolean multipleCoFilteredRoots;                   // true if disconnected roots are joined together by a filter.
    private String multipleCoFilteredFilterComponent;          // and if that is true, then this is the filter that joins them.

    private boolean getClassesInMainPass;
    private ArrayList<SymbolTableEntry> deferTheseMVSelectVariables;     // these SELECT variables refer to multi-valued properties, which must be deferred until later
    private HashMap<String, ArrayList<String>> deferredMVMixins;// variables of multi-valued mixins, keyed by the mixin they are defined in, deferred until later
    private boolean doingGroupBy;
    private boolean doingAudit;
    private boolean doingNonObjectAudit;    
    private int pureAuditPredicateCount;   // number of predicates reserved for audit filtering
    private int predicateCount;
    String thingyPrefix;
    
    /**
     * One ORDER BY term. The position in the orderBy list gives its precedence.
     */
    class OrderByComponent {
        public String variableName;
        public boolean descending;
        
        public OrderByComponent(String varName, boolean desc) {
            this.variableName = varName;
            this.descending = desc;
        }
    }
    /**
     * One triple of the query pattern, together with whether the owning symbol appears in it as
     * the subject and the kind of expression it was found in.
     */
    class Triple {
        public String subject;
        public String predicate;
        public String object;
        public boolean symbolAppearsAsSubject;
        public String expressionType;

        public Triple(String s, String p, String o, boolean appearsAsSubject, String exprType) {
            this.subject = s;
            this.predicate = p;
            this.object = o;
            this.symbolAppearsAsSubject = appearsAsSubject;
            this.expressionType = exprType;
        }
    }

    /**
     * A constraint on a symbol.  The value is kept as a <code>String</code>, since the real datatype
     * of the object isn't known here; it is expected to be escaped with
     * {@link com.cymelia.elf.kolvir.dbc.impl.DbCImpl#escapePropValue escapePropValue}.
     */
    class Constraint {
        public String constraintPattern;
        public String predicateValue;
        public String value;
        public boolean star;
        public AliasDef constraintAlias;
        
        public Constraint(String constraintExpression, String p, String o, boolean asterisk) {
            this.constraintPattern = constraintExpression;
            this.predicateValue = p;
            this.value = o;
            this.star = asterisk;   // i.e., the constraint was marked with "*".
        }
        public void setConstraintAlias(AliasDef a) {
            this.constraintAlias = a;
        }
    }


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
                            && s.propDescForGettingMyValue.getType() == 10) {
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

}
