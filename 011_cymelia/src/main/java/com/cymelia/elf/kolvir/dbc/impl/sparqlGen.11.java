package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>
 * Takes an XML description of a SPARQL query, and makes SQL code to implement
 * that query.
 * </p>
 */
public class sparqlGen {
	DbCImpl parent = null;

	// Keeps track of symbol info such as whoPointsToMe, MV mixins, alias names,
	// column names, etc.
	private HashMap<String, SymbolTableEntry> symbolTable = null;

	// The names of the mixins and their associated symbols whose values
	// will need to be fetched in an "IN" clause at the end, and added to the
	// XML result.
	private HashMap<String, ArrayList<String>> deferredMVMixins = null;

	// the filter elements
	private ArrayList<Element> filterElements = null;

	// Whether we create prefixed tags or not.
	boolean wantPrefixes;

	// prefix map
	Map<String, String> prefixMap = null;

	// Information we need to return from the select clause
	ArrayList<ResultObject> mainResultObjects = null;
	HashMap<String, ResultObject> ancillaryResultObjects = null;

	// indicates that we want to query the AuditEvent table instead of the
	// Object table
	private boolean doingAudit = false;

	// indicates that we want the Audit table but not the object-specific audit
	// table
	private boolean doingNonObjectAudit = false;

	// legal SQL names, keyed by "alias/column"
	private HashMap<String, String> legalNames;

	class AliasDef {
		public String aliasName;
		public String tableName;

		public AliasDef(String aliasName, String tableName) {
			this.aliasName = aliasName;
			this.tableName = tableName;
		}
	}

	class Constraint {
		public String constraintPattern; // e.g. "?XX", "XX?", "hX?", "?bX"
		public String predicateValue;
		public String value;
		public boolean star; // true = --star--, false = --pred--
		public AliasDef constraintAlias;

		public Constraint(String constraintPattern, String predicateValue, String value, boolean star) {
			this.constraintPattern = constraintPattern;
			this.predicateValue = predicateValue;
			this.value = value;
			this.star = star;
		}

		public void setConstraintAlias(AliasDef constraintAlias) {
			this.constraintAlias = constraintAlias;
		}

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

}
