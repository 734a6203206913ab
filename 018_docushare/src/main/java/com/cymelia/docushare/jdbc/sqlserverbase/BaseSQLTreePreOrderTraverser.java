/*
 * Walks a node tree depth-first in pre-order without recursion, calling visit on each node with
 * its depth, root at level 0. It moves down through leftMostChild, across through rightSibling and
 * back up through parent, so parent links must be set; the root's own siblings are never visited.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import java.sql.SQLException;

public final class BaseSQLTreePreOrderTraverser extends BaseSQLTreeTraverser
{
    private static String footprint = "$Revision:   3.2.4.0  $";
    private boolean notDoneTraversingLeft; 
    
    /**
    *   Tree traversial method 
    *   @param root The root node of the subtree to traverse
    *   @return always false
    **/

    public boolean traverse(BaseSQLTreeNode root) throws SQLException
    {
        BaseSQLTreeNode currentNode = root;
        
        if (currentNode == null)
        {
            return false;
        }
        
        // Visit all nodes in pre-order fashion
        
        level = 0;
        
        outer:
            while (true) {
            
            notDoneTraversingLeft = true;
            
            // A false result from visit ends the whole traversal at once, not just the current
            // subtree.
            while (visit(currentNode, level)) 
            {
                if (currentNode.leftMostChild == null) {
                    
                    notDoneTraversingLeft = false;
                } 
                else {
                    
                    //  Traverse
                    
                    currentNode = currentNode.leftMostChild;
                    
                    level++;
                }
                 
                if (!notDoneTraversingLeft) {
                
                    // From a leaf, climb until a node with a right sibling is found or the root
                    // level is reached.
                    while ((currentNode.rightSibling == null) && (level != 0)) 
                    { 
                        currentNode = currentNode.parent;
                        
                        level--; 
                    } 
                    
                    currentNode = currentNode.rightSibling;
                    
                    // Back at level 0 means every descendant of the root has been visited.
                    if (level == 0)
                    {
                        return false;
                    }
                    else 
                    {
                        continue outer;
                    }
                } 
            }
            
            return false;

        }
    }
}
