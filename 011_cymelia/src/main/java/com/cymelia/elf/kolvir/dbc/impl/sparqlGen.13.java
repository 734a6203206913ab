package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;

public class sparqlGen {
    // A convenience set to be able to limit logging some queries.
    private static HashSet<String> dontLogTheseQueries = new HashSet<String>();

    DbCImpl parent;
    Logger logger;
    DatabasePropertyBean b;
    boolean logThisQuery;
    String queryName;
    private boolean doingEffectivePermissionQuery;
    private boolean doingRecipientsUnderFolder;
    private SymbolTableEntry rootHit;
    private Map<String, Map<String, KVPropDesc>> propSets;
    private Map<String, KVClass> classes;
    private Map<String, String> handleClassIDToName;
    Map<String, KVMixin> mixins;
    boolean wantPrefixes;
    Map<String, String> prefixMap;
    Date dateForDurations;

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

}
