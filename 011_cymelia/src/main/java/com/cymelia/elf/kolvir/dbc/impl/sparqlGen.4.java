package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class sparqlGen {
    DbCImpl parent;
    DbMembership caller;
    DatabasePropertyBean b;
    String queryName;
    private Set<String> selectListVariables;
    private String countVariable;
    private String countAlias;
    private String aggregateFunction;
    private HashMap<String, SymbolTableEntry> symbolTable;
    private SymbolTableEntry rootHit;
    private boolean getClassesInMainPass;
    private ArrayList<SymbolTableEntry> deferTheseMVSelectVariables;
    private Map<String, KVClass> classes;
    private Map<String, String> handleClassIDToName;
    Map<String, KVMixin> mixins;
    Map<String, String> prefixMap;
    ArrayList<ResultObject> mainResultObjects;
    HashMap<String, ResultObject> ancillaryResultObjects;
    String finalCountValue;
    private boolean doingGroupBy;
    ArrayList<GroupResultObject> groupResultObjects;
    private boolean doingAudit;
    private boolean doingNonObjectAudit;
    ArrayList<AuditResultObject> auditResultObjects;

    class GroupResultObject
    {
        public HashMap<String, String> predicate;
        public String handle_classOrNull;
        public String aggregate;
        public String aggregateValue;

        public void setAggregate(String value)
        {
            aggregate = value;
        }

        public void setAggregateValue(String value)
        {
            aggregateValue = value;
        }

        public void setPredicate(HashMap<String, String> predicate)
        {
            this.predicate = predicate;
        }

        public void setHandleClass(String value)
        {
            handle_classOrNull = value;
        }
    }

    class AuditResultObject
    {
        public String eventId;
        public HashMap<String, String> auditValues = new HashMap<String, String>();
        public HashMap<String, Integer> auditPropTypes = new HashMap<String, Integer>();
        public HashMap<String, String> auditHandles = new HashMap<String, String>();

        public AuditResultObject(String eventId)
        {
            this.eventId = eventId;
        }

        public void addAuditValue(String predicate, String auditValue, int kvPropTypeType, String handleString)
        {
            this.auditValues.put(predicate, auditValue);
            this.auditPropTypes.put(predicate, new Integer(kvPropTypeType));
            this.auditHandles.put(predicate, handleString);
        }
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
                                if (propDesc.getType() == 21)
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
}
