package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class sparqlGen {

	DbCImpl parent;
	DbMembership caller;
	Logger								logger;

	private HashMap<String, SymbolTableEntry> symbolTable;
	private SymbolTableEntry			rootHit;
	private boolean						multipleCoFilteredRoots;
	private String						multipleCoFilteredFilterComponent;

	private Map<String, Map<String, KVPropDesc>> propSets;
	private Map<String, KVClass>		classes;
	Map<String, KVMixin>				mixins;
	Date								dateForDurations;		// when set, used instead of the current date for durations.
	String								thingyPrefix;			// WITH clause used sometimes.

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
						if (sLeft.propDescForGettingMyValue.getType() != 4) {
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
								&& sLeft.propDescForGettingMyValue.getType() == 10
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
								&& sLeft.propDescForGettingMyValue.getType() != 10
								&& sLeft.propDescForGettingMyValue.getType() != 11
								&& sLeft.propDescForGettingMyValue.getType() != 21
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
						&& sRight.propDescForGettingMyValue.getType() == 10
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
					&& (s.propDescForGettingMyValue.getType() != 10)
					&& (s.propDescForGettingMyValue.getType() != 11)) {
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

}
