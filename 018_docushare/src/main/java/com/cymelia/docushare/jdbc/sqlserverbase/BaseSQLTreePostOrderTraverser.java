package com.cymelia.docushare.jdbc.sqlserverbase;

import java.sql.SQLException;

/**
 * Each child's subtree is handled before the child is visited. The root itself is never passed to
 * visit.
 */
public final class BaseSQLTreePostOrderTraverser extends BaseSQLTreeTraverser
{
    private static String footprint = "$Revision:   3.0.7.0  $"; 
    
    /**
    *   Tree traversial method
    *   @param root The root node of the subtree to traverse
    *   @return the result of the last visit call, true if no visit was made
    **/

    public boolean traverse(BaseSQLTreeNode root) throws SQLException
    {
        BaseSQLTreeNode currentChild;
        boolean         visit = true;
        
        // level starts at -1 in the base class, so the root's children are visited at level 0.
        level++;
        if (root != null && visit)       
        {
            currentChild = root.leftMostChild();
            
            // A false from visit stops this sibling list only; the parent level keeps going. The
            // result of the nested traverse call is not used.
            while (currentChild != null && visit)
            {
                // Traverse children
                
                traverse(currentChild);
                
                // Make the visit call.
                
                visit = visit(currentChild, level);
                
                // Get next child
                
                currentChild = currentChild.getRightSibling();
            }
        }

        level--;
        
        return (visit);
    }
}
