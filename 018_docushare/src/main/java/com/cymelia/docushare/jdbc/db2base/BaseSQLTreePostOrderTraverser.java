package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
 * Postorder traversal.  The subtree of each child is traversed before
 * the child itself is visited; children are handled from left to right.
 */
public final class BaseSQLTreePostOrderTraverser extends BaseSQLTreeTraverser {

  private static String footprint = "$Revision:   3.0.8.0  $";

  /**
   * Visits only descendants, never the root given to the first call. A false from a visitor stops
   * only the current child list; the caller's loop continues.
   */
  public boolean traverse(BaseSQLTreeNode parseTree) throws SQLException {

    boolean keepGoing = true;
    BaseSQLTreeNode ptr;


    // level is shared across the recursion, so children are visited at their parent's depth plus
    // one.
    level++;

    if (parseTree != null) {
      if (keepGoing) {
        ptr = parseTree.leftMostChild();
        while (ptr != null && keepGoing) {
          traverse(ptr);
          keepGoing = visit(ptr, level);
          ptr = ptr.getRightSibling();
        }
      }
    }

    level--;

    return keepGoing;
  }

  



}
