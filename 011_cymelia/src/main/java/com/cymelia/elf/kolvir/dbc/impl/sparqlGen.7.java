package com.cymelia.elf.kolvir.dbc.impl;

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

public class sparqlGen
{
	DbCImpl parent;
	DbMembership caller;
	private Set<String> selectListVariables;


	private HashMap<String, SymbolTableEntry> symbolTable;
	private boolean rootConstrainedByHandle;

	private Map <String, String> aliasTableRegistry;

	private Map<String, KVClass> classes;
	Map<String, KVMixin> mixins;

	ArrayList<ResultObject> mainResultObjects;
	HashMap<String, ResultObject> ancillaryResultObjects;


	class Constraint
		{
		public String constraintPattern;
		public String predicateValue;  // This is the property name, not the column name
		public String value;
		public boolean star;
		public AliasDef constraintAlias;

		public Constraint( String constraintPattern, String predicateValue, String value, boolean star)
			{
			this.constraintPattern = constraintPattern;
			this.predicateValue = predicateValue;
			this.value = value;
			this.star = star;
			}
		public void setConstraintAlias( AliasDef constraintAlias )
			{
			this.constraintAlias = constraintAlias;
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

						if  (( p != null )  && ( p.getType() == 24 ) && ( j.joinToThisTable.equalsIgnoreCase( "Object_table" )))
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

}
