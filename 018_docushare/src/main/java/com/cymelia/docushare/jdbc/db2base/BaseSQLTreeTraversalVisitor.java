/*
 * A traverser calls this for each node with its depth; returning false asks it to stop.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

public interface BaseSQLTreeTraversalVisitor {
  public String footprint = "$Revision:   3.0.10.0  $";
  

  public boolean visit(BaseSQLTreeNode node, int level) throws SQLException;
  
}
