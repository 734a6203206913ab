package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class sparqlGen
{
    /** Our "parent" DbCImpl instance.  This needs to be set before
     *  we can do anything else.
     */
    DbCImpl parent;

    /** The caller of the query that we're running here; this
     *  "caller" instance contains user and group membership information.
     */
    DbMembership caller;

    /** A logger for us to use while constructing the SQL query. */
    Logger logger;

    /** Imagine that the SPARQL contains the line
     *    Select DISTINCT ?X ?Y
     *  If so then this set would contain "X", "Y" (without the QM)
     */
    private Set<String> selectListVariables;
    private String countVariable;

    /** All the points of interest in a SPARQL query
     * are entered in a symbol table, keyed by variable name.
     */
    private HashMap<String,SymbolTableEntry> symbolTable;
    
    /** The root symbol of the query. */
    private SymbolTableEntry rootHit;

    /** True if the root was filtered by a constraint on its handle.
     */
    private boolean rootConstrainedByHandle;
    
    /** True if more than one root filters the same symbols.  In that case
     * the star filter component is stored rather than added to the
     * where clause.
     */
    private boolean multipleCoFilteredRoots;
    
    /** The stored star filter component used when there are multiple
     * co-filtered roots.
     */
    private String multipleCoFilteredFilterComponent;
    
    /** Indicates that the user asked for class info in the select list
     *  to go back in the main pass.
     */
    private boolean getClassesInMainPass;
    
    /** This map gives us quick access to the table names of all the
     * aliases.
     */
    private Map<String,String> aliasTableRegistry;
    
    /** Property descriptors by property set name, then by property name.
     */
    private Map<String,    
    Map<String,KVPropDesc>> propSets;

    /** Known classes by name. */
    private Map<String,KVClass> classes;
    private Map<String,String> handleClassIDToName;

    /** Known mixins by name. */
    Map<String,KVMixin> mixins;

    /** A mapping to our prefixes.
     * It's from String prefixName -> String prefixUrl
     */
    Map<String,String> prefixMap;

    /** A simple class to represent a constraint -- give it the 
     *  pattern for the constrained object, the prefix:Name for 
     *  the property that's the predicate, the value for the
     *  symbol -- could be, e.g, a Variable_42, or an object
     *  handle, or a class handle, or 'true', etc., and whether 
     *  this constraint is a wildcard.
     */
    class Constraint 
    {
        public Constraint(
                String constraintPattern, 
                String predicateValue, 
                String value, 
                boolean star)
        {
            super();
            this.constraintPattern = constraintPattern;
            this.predicateValue = predicateValue;
            this.value = value;
            this.star = star;
        }
        
        /** The pattern for the constrained object (e.g. "?XX", "XX?",
         * "hX?" or "?bX").
         */
        public String constraintPattern;

        /** The prefix:Name of the predicate.
         */
        public String predicateValue;
        
        /** The right side of the predicate.  Could be a
         *  variable, a property value, a type reference,
         *  or a handle.
         */
        public String value;
        
        /** True if the constraining predicate is a wildcard
         */
        public boolean star;

        /** If this Constraint refers to an alias then this is
         * that alias.
         */
        public AliasDef constraintAlias;
        
        /** A setter for constraintAlias */
        public void setConstraintAlias(AliasDef constraintAlias)
        {this.constraintAlias = constraintAlias;}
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
                            && propDesc.getType() == 10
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

 }
