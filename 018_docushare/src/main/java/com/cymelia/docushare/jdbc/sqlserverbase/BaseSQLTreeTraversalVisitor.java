package com.cymelia.docushare.jdbc.sqlserverbase;

import java.sql.SQLException;

/**
 * Callback used by both traversers. A false result does different things depending on the
 * traverser; see the traversers for details.
 */
public interface BaseSQLTreeTraversalVisitor
{
    final String footprint = "$Revision:   3.0.9.0  $"; 

    /**
    *   Visitor function
    *
    *   @param node Node currently being visited
    *   @param level Traversal level, starting with 0
    *   @return true to visit left child first (if there is one)
    *           false to skip children
    *           All return values are honored if the traversal
    *           choice is pre-order.  Only skip and visit return
    *           value is used if post-order traversal is the choice.
    **/
     
    public boolean visit(BaseSQLTreeNode node, int level) throws SQLException;
}
