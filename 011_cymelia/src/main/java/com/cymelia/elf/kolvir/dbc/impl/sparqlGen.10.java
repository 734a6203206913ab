package com.cymelia.elf.kolvir.dbc.impl;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom.Element;

public class sparqlGen
	{
	DbCImpl parent;					// the invoking DbCImpl instance
	DbMembership caller;            // the calling DbMembership instance
	private HashMap<String, String> boundVariables;
	private ArrayList<Element> filterElements;
	private HashMap<String, SymbolTableEntry> symbolTable;         	// key is symbol, value is a SymbolTableEntry
	private boolean multipleCoFilteredRoots;
	private Map<String, KVClass> classes;
	private static HashSet<String> systemEventTypes = new HashSet<String>();
	
class Triple
	{
	public String subject;
	public String predicate;
	public String object;
	public boolean symbolAppearsAsSubject;
	public String expressionType;
	
	public Triple(String subject, String predicate, String object, boolean symbolAppearsAsSubject, String expressionType)
		{
		this.subject=subject;
		this.predicate=predicate;
		this.object=object;
		this.symbolAppearsAsSubject=symbolAppearsAsSubject;
		this.expressionType=expressionType;
		}
 	}
 	
class Constraint
	{
	public String constraintPattern;
	public String predicateValue;
    public String value;
    public boolean star;
    public AliasDef constraintAlias; 
	
	public Constraint(String constraintPattern, String predicateValue,
			String value, boolean star)
        {
        this.constraintPattern=constraintPattern;
        this.predicateValue=predicateValue;
        this.value=value;
        this.star=star;
        }
        
    public void setConstraintAlias(AliasDef constraintAlias)
        {
        this.constraintAlias=constraintAlias;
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
			    leftSymbol=(SymbolTableEntry)(symbolTable.get(leftOperand));
			    if(leftSymbol==null) throw new KVException(1025, "This filter variable didn't get defined: "+leftOperand);
			    leftSymbol.setInFilterExpression();
				}
			if(rightOperandIsVariable)
			    {
			    rightSymbol=(SymbolTableEntry)(symbolTable.get(rightOperand));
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
            SymbolTableEntry s=(SymbolTableEntry) symbolTable.get(varElement.getAttributeValue("name"));
            s.setInFilterExpression();
            }
        else if(f.getName().equalsIgnoreCase("org.openrdf.query.algebra.Regex")) 
            {
            Element varElement=f.getChild("var");
            SymbolTableEntry s=(SymbolTableEntry) symbolTable.get(varElement.getAttributeValue("name"));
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
            SymbolTableEntry s=(SymbolTableEntry)symbolTable.get((String)i.next());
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
        SymbolTableEntry gettingBackToRoot=(SymbolTableEntry)symbolTable.get(filterVariableName);
        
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
                gettingBackToRoot=((ArrayList<SymbolTableEntry>)(gettingBackToRoot.pathsToMe.get(predicate))).get(0);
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
		        return Long.toString(((KVClass)classes.get(getRawRDFValue(operand.getTextTrim(), propDesc))).getClassID());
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
	}
