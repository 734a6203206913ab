package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class sparqlGen {
	class Triple {
		public String subject;
		public String predicate;
		public String object;
		public boolean symbolAppearsAsSubject;
		public String expressionType;

		public Triple(String subject, String predicate, String object,
				boolean symbolAppearsAsSubject, String expressionType) {
			this.subject = subject;
			this.predicate = predicate;
			this.object = object;
			this.symbolAppearsAsSubject = symbolAppearsAsSubject;
			this.expressionType = expressionType;
		}
	}

	class AliasDef {
		public String aliasName;
		public String tableName;

		public AliasDef(String aliasName, String tableName) {
			this.aliasName = aliasName;
			this.tableName = tableName;
		}
	}

	class Constraint {
		public String constraintPattern;
		public String predicateValue;
		public String value;
		public boolean star;
		public AliasDef constraintAlias;

		public Constraint(String constraintPattern, String predicateValue,
				String value, boolean star) {
			this.constraintPattern = constraintPattern;
			this.predicateValue = predicateValue;
			this.value = value;
			this.star = star;
		}

		public void setConstraintAlias(AliasDef constraintAlias) {
			this.constraintAlias = constraintAlias;
		}
	}

	// symbol table entries of the query's variables, keyed by variable name
	private HashMap<String, SymbolTableEntry> symbolTable;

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

	class GroupResultObject {
		public HashMap<String, String> predicate;
		public String handle_classOrNull;
		public String aggregate;
		public String aggregateValue;

		public void setAggregate(String aggregate) {
			this.aggregate = aggregate;
		}

		public void setAggregateValue(String aggregateValue) {
			this.aggregateValue = aggregateValue;
		}

		public void setPredicate(HashMap<String, String> predicate) {
			this.predicate = predicate;
		}

		public void setHandleClass(String value) {
			this.handle_classOrNull = value;
		}
	}

	class AuditResultObject {
		public String eventId;
		public HashMap<String, String> auditValues = new HashMap<String, String>();
		public HashMap<String, Integer> auditPropTypes = new HashMap<String, Integer>();
		public HashMap<String, String> auditHandles = new HashMap<String, String>();

		public AuditResultObject(String eventId) {
			this.eventId = eventId;
		}

		/**
		 * All three maps are keyed by predicate, so a repeated predicate overwrites its earlier
		 * value, type and handle together.
		 */
		public void addAuditValue(String predicate, String auditValue,
				int kvPropTypeType, String handleString) {
			auditValues.put(predicate, auditValue);
			auditPropTypes.put(predicate, new Integer(kvPropTypeType));
			auditHandles.put(predicate, handleString);
		}
	}

	class FilterExpressionAuditReport {
		public int countOfGoodEventTypeComparisons = 0;
		public int countOfBadEventTypeComparisons = 0;
	}

}
