/*
 * Base for the tree traversers: it holds the visitor, the current depth and an exception source,
 * and its visit method is the single hook the pre-order and post-order subclasses call for each
 * node. With a visitor set, visit forwards node and level and passes back the visitor's answer;
 * with none, it prints the node as one indented line, which turns a traverser into a tree dump.
 * setVisitor must be called before traverse for the visitor's result to steer the walk.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import java.sql.SQLException;

public class BaseSQLTreeTraverser
{
    private static String footprint = "$Revision:   3.1.7.0  $"; 

    /**
     * Depth counter shared with subclasses. The pre-order walk resets it to 0 on each traverse;
     * the post-order walk raises it on entry and lowers it on exit, so starting at -1 gives the
     * root's children level 0 there.
     */
    int level = -1;
    /**
     * Left null, visit prints instead of delegating.
     */
    private BaseSQLTreeTraversalVisitor visitor;
    /**
     * Set by setExceptions and package-visible for subclasses; the visit method here does not read
     * it.
     */
    BaseExceptions exceptions;
        
    /**
     * BaseSQLStringGenerator and BaseSQLTreeNodeSearch call this with themselves right before
     * traverse, so the walk feeds their own visit.
     */
    public void setVisitor(BaseSQLTreeTraversalVisitor v)
    {
        visitor = v;
    }  
    
    public void setExceptions(BaseExceptions e)
    {
        exceptions = e;
    }
    
    /**
    *   Visits a node: delegates to the visitor if one is set, otherwise
    *   prints the node in a formatted fashion.
    *
    *   @param current The node being visited
    *   @param indentLevel The traversal level used for indentation
    *   @return the visitor's result, or true when no visitor is set
    **/

    public boolean visit(BaseSQLTreeNode current, int indentLevel) throws SQLException
    {
        // Defaults to true so the print-only path lets the walk go on into every child.
        boolean visit = true;    

        // The visitor's boolean goes back unchanged: under pre-order, false ends the walk; under
        // post-order, false stops visiting the remaining siblings under the same parent.
        if (visitor != null)
            visit = visitor.visit(current, indentLevel);        
        else
        {
            int count;           
        
            // Five spaces per level, so a node at level 2 is prefixed by ten spaces.
            for (count=0; count<indentLevel; count++)
            {
                System.out.print("     ");
            }
        
            // Types without a case here print the default label.
            switch (current.type)
            {
                case BaseSQLTreeNode.NODE_ROOT:
                {
                    System.out.print("NODE_ROOT - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_STATEMENT_ROOT:
                {
                    System.out.print("NODE_STATEMENT_ROOT - ");
                    break;                
                }
                case BaseSQLTreeNode.NODE_SELECT_STATEMENT:
                {
                    System.out.print("NODE_SELECT_STATEMENT - ");
                    break;     
                }
                case BaseSQLTreeNode.NODE_UNKNOWN_STATEMENT:
                {
                    System.out.print("NODE_UNKNOWN_STATEMENT - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_PAREN_ROOT:
                {
                    System.out.print("NODE_PAREN_ROOT - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_FROM_CLAUSE:
                {
                    System.out.print("NODE_FROM_CLAUSE - ");
                    break;
                }
                // Where clause nodes are the ones the SQL string generator replaces with a where 0
                // = 1 predicate.
                case BaseSQLTreeNode.NODE_WHERE_CLAUSE:
                {
                    System.out.print("NODE_WHERE_CLAUSE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_GROUPBY_CLAUSE:
                {
                    System.out.print("NODE_GROUPBY_CLAUSE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_SETOP_ROOT:
                {
                    System.out.print("NODE_SETOP_ROOT - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_ORDERBY_CLAUSE:
                {
                    System.out.print("NODE_ORDERBY_CLAUSE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_HAVING_CLAUSE:
                {
                    System.out.print("NODE_HAVING_CLAUSE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_LIST_PART:
                {
                    System.out.print("NODE_LIST_PART - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_STATEMENT_SEPARATOR:
                {
                    System.out.print("NODE_STATEMENT_SEPARATOR - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_UNKNOWN:
                {
                    System.out.print("NODE_UNKNOWN - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_PARAMETER:
                {
                    System.out.print("NODE_PARAMETER - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_COMMA:
                {
                    System.out.print("NODE_COMMA - ");
                    break;
                }
                // Whitespace nodes are the ones the generator's verb search keeps walking past.
                case BaseSQLTreeNode.NODE_WHITESPACE:
                {
                    System.out.print("NODE_WHITESPACE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_QUERY_EXP:
                {
                    System.out.print("NODE_QUERY_EXP - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_TABLE_REFERENCE:
                {
                    System.out.print("NODE_TABLE_REFERENCE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_ESCAPE_PARAMETER:
                {
                    System.out.print("NODE_ESCAPE_PARAMETER - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_LEFT_OUTER_JOIN_OP:
                {
                    System.out.print("NODE_LEFT_OUTER_JOIN_OP - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_RIGHT_OUTER_JOIN_OP:
                {
                    System.out.print("NODE_RIGHT_OUTER_JOIN_OP - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_FULL_OUTER_JOIN_OP:
                {
                    System.out.print("NODE_FULL_OUTER_JOIN_OP - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_SEARCH_CONDITION:
                {
                    System.out.print("NODE_SEARCH_CONDITION - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_TIME_ESCAPE:
                {
                    System.out.print("NODE_TIME_ESCAPE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_DATE_ESCAPE:
                {
                    System.out.print("NODE_DATE_ESCAPE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_TIMESTAMP_ESCAPE:
                {
                    System.out.print("NODE_TIMESTAMP_ESCAPE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_FUNCTION_ESCAPE:
                {
                    System.out.print("NODE_FUNCTION_ESCAPE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_OUTER_JOIN_ESCAPE:
                {
                    System.out.print("NODE_OUTER_JOIN_ESCAPE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_CALL_PROCEDURE_ESCAPE:
                {
                    System.out.print("NODE_CALL_PROCEDURE_ESCAPE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_CALL_FUNCTION_ESCAPE:
                {
                    System.out.print("NODE_CALL_FUNCTION_ESCAPE - ");
                    break;
                }
                case BaseSQLTreeNode.NODE_ESCAPE_ESCAPE:
                {
                    System.out.print("NODE_ESCAPE_ESCAPE - ");
                    break;
                }
                // Any type not matched above prints this label; the node's value still follows on
                // the same line.
                default:
                {
                     System.out.print("*** Uknown Node *** - ");
                     break;
                }
            }
            
            // Each line ends with the node's value, or NULL when it has none, so a select node
            // holding no text at level 1 prints five spaces then NODE_SELECT_STATEMENT - NULL.
            if (current.value != null)            
                System.out.println(current.value);
            else
                System.out.println("NULL");
        }
      
        // On the print-only path this is true, so a pre-order dump reaches every node.
        return (visit);
    }
}
