/*
 * Stand-in for BaseSQLNodeLocator of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/** Finds whether a node is part of a parse tree. */
public class BaseSQLNodeLocator implements BaseSQLTreeTraversalVisitor {

    private BaseSQLTreeNode target;
    private boolean found;

    public boolean exists(BaseSQLTreeNode tree, BaseSQLTreeNode target, BaseExceptions exceptions) throws SQLException {
        BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
        this.target = target;
        found = false;
        traverser.setExceptions(exceptions);
        traverser.setVisitor(this);
        traverser.traverse(tree);
        return found;
    }

    public boolean visit(BaseSQLTreeNode node, int level) throws SQLException {
        if (node == target) {
            found = true;
            return false;
        }
        return true;
    }
}
