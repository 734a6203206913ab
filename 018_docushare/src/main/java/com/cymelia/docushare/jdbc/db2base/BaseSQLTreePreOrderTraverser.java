package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
 * Left to right preorder traversal: visits a node, then descends to its
 * left-most child; at a leaf it moves to the right sibling, or climbs to
 * the nearest ancestor that has one.
 */
public final class BaseSQLTreePreOrderTraverser extends BaseSQLTreeTraverser {

  private static String footprint = "$Revision:   3.2.5.0  $";

  private boolean notDoneTraversingLeft;


  /**
  * Traverses until the visitor halts it or the traversal climbs back
  * to level zero.  Always gives false.
  **/

  public boolean traverse(BaseSQLTreeNode parseTree) throws SQLException {


    // Gives false whether the tree is null, fully walked, or halted by the visitor.
    if (parseTree == null) {
      return false;
    }
    else {
      // The root is at level zero; climbing back to it ends the walk, so the root's own siblings
      // are never visited.
      level = 0; //count from zero for this traversal

      traversal:
      while (true) {

          notDoneTraversingLeft = true;
          while (visit(parseTree, level)) {

            if (parseTree.leftMostChild != null) {
              parseTree = parseTree.leftMostChild;
              level++;
            }
            else {
              notDoneTraversingLeft = false;
            }
            if (!notDoneTraversingLeft) {
              // Climb until an ancestor with a right sibling is found, or the root is reached.
              while (parseTree.rightSibling == null && level != 0) {
                parseTree = parseTree.parent;
                level--;
              }
              // At level zero this may be null, so the level check must come before the next
              // visit.
              parseTree = parseTree.rightSibling;
              if (level == 0) {
                return false;
              }
              continue traversal;
            }
          }

          return false;
      }
    }
  }


 }
