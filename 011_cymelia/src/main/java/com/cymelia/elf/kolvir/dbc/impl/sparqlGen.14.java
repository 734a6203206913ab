package com.cymelia.elf.kolvir.dbc.impl;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.dbc.SparqlQueryStats;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class sparqlGen	{

	DbCImpl parent;
	DbMembership caller;
	Logger logger;
	DatabasePropertyBean b;
	boolean logThisQuery = false;
	private Set<String> selectListVariables;
	
	private Map<String, Map<String,KVPropDesc>> propSets;
	private Map<String,KVClass> classes;
	Map<String,KVMixin> mixins;
	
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
					// 24 is the reference property type
					return (propDesc.getType() == 24);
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
		else if(compareAgainstThisPropDesc.getType() == 5) {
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
	private static Map<String, SparqlQueryStats> sparqlStatsMap = new ConcurrentHashMap<String, SparqlQueryStats>();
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
	
	class OrderByComponent {
		public String variableName;
		public boolean descending;
		// assume ascending unless specified as descending
		public OrderByComponent(String variableName, boolean isDescending) {
			this.variableName = variableName;
			this.descending = isDescending;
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
	
	class Triple {
		public String subject;
		public String predicate;
		public String object;
		public boolean symbolAppearsAsSubject;
		public String expressionType;
		public Triple(String subjectPassedIn, String predicatePassedIn, 
			String objectPassedIn, boolean symbolAppearsAsSubjectPassedIn,
			String expressionTypePassedIn) {
			subject = subjectPassedIn;
			predicate = predicatePassedIn;
			object = objectPassedIn;
			symbolAppearsAsSubject = symbolAppearsAsSubjectPassedIn;
			expressionType = expressionTypePassedIn;
		}
	}
	class AliasDef {
		// aliasName may be exactly tableName or an extension,
		// (like tableName_threadAlias_0)
		public String aliasName;
		public String tableName;
		public AliasDef(String aliasNameToUse, String tableName) {
			aliasName = aliasNameToUse;
			this.tableName = tableName;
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
	class Constraint {
		public String constraintPattern;
		public String predicateValue;
		public String value;
		/**
		 * When star is set, the constraint matches if any one of a multi-valued property's values
		 * matches.
		 */
		public boolean star; // match any one of the possible multi values
		
		public AliasDef constraintAlias;
		
		public Constraint(String aliasPattern, 
				String predicate, 
				String value,
				boolean matchAnyOfTheMulti) {
			constraintPattern = aliasPattern;
			predicateValue = predicate;
			this.value = value;
			star = matchAnyOfTheMulti;
		}
		public void setConstraintAlias(AliasDef ad) {
			constraintAlias = ad;
		}
	}
}
