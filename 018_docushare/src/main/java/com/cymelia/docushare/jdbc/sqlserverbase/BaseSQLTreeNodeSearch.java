/*
 * Finds a node of a given type in a tree: search runs a pre-order traversal with this object as
 * the visitor, and visit records a matching node and returns false. Because a false visit ends the
 * pre-order walk, the result is the first match in pre-order, or null if none.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.sql.SQLException;

public class BaseSQLTreeNodeSearch implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision:   3.1.5.0  $"; 
    
    int searchNodeType;
    BaseSQLTreeNode foundNode;
    private UtilVectorUnsynced objectsInSpecification;
           
    /** 
    *   Main entry point into object.
    **/

    protected BaseSQLTreeNode search(BaseSQLTreeNode ast, int nodeType, BaseExceptions e) throws SQLException
    {        
        //  Set up traverser
        
        BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();        
        // Reset so a search with no match cannot return an earlier call's node.
        foundNode = null;
        searchNodeType = nodeType;
        traverser.setExceptions(e);
        traverser.setVisitor(this);
        traverser.traverse(ast);
         
        return foundNode;
    }
    
    /**
    *   Visitor call back method for traverser object.
    *   @return true if traverser should continue traveral, false otherwize
    **/

    public boolean visit(BaseSQLTreeNode currentNode, int level) throws SQLException
    {
        boolean visit = true;    

        if (currentNode.type == searchNodeType)
        {
            // Returning false here stops the traverser at this node.
            visit = false;
            foundNode = currentNode;        
        }

        return (visit);
    }
}
