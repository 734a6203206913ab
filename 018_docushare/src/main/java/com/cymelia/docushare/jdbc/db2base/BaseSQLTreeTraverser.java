/*
 * Base for the tree walkers: subclasses move through the nodes and call visit with each node and
 * its depth, and visit passes them to the visitor set through setVisitor. With no visitor set,
 * visit prints the node instead, as an indented line holding the type name and value, so any walk
 * becomes a dump of the tree. The level field is shared with the subclasses, which reset or adjust
 * it as they walk.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

public class BaseSQLTreeTraverser {

  private static String footprint = "$Revision:   3.1.8.0  $";

  /**
   * Starts at -1, so the post-order walker, which increments on entry, visits the root's children
   * at level 0; the preorder walker sets it to 0 itself.
   */
  int level = -1; //push down level
  /**
   * When null, visit falls back to printing.
   */
  private BaseSQLTreeTraversalVisitor visitor;
  /**
   * Stored by setExceptions; the callers shown set it before calling traverse.
   */
  BaseExceptions exceptions;

 public BaseSQLTreeTraverser() {
 }

  public void setVisitor(BaseSQLTreeTraversalVisitor visitor) {
    this.visitor = visitor;
  }

  public void setExceptions(BaseExceptions exceptions) {

    this.exceptions = exceptions;
  }

  public boolean visit (BaseSQLTreeNode node, int level) throws SQLException {

    if (visitor != null) {
      return visitor.visit(node, level);
    }
    else {
      // Five spaces per level, so a node at level 2 is indented ten spaces.
      for (int i = 0; i < level; i++) {
        System.out.print("     ");
      }

      // Types with no case here, such as the insert, update, delete, create table, comment and
      // predicate codes, print under the default label.
      switch (node.type) {
        case BaseSQLTreeNode.NODE_ROOT :      System.out.print("NODE_ROOT - ");break;
        case BaseSQLTreeNode.NODE_STATEMENT_ROOT : System.out.print("NODE_STATEMENT_ROOT - ");break;
        case BaseSQLTreeNode.NODE_SELECT_STATEMENT : System.out.print("NODE_SELECT_STATEMENT - ");break;
        case BaseSQLTreeNode.NODE_UNKNOWN_STATEMENT : System.out.print("NODE_UNKNOWN_STATEMENT - ");break;
        case BaseSQLTreeNode.NODE_PAREN_ROOT : System.out.print("NODE_PAREN_ROOT - ");break;
        case BaseSQLTreeNode.NODE_FROM_CLAUSE : System.out.print("NODE_FROM_CLAUSE - ");break;
        case BaseSQLTreeNode.NODE_WHERE_CLAUSE : System.out.print("NODE_WHERE_CLAUSE - ");break;
        case BaseSQLTreeNode.NODE_GROUPBY_CLAUSE : System.out.print("NODE_GROUPBY_CLAUSE - ");break;
        case BaseSQLTreeNode.NODE_SETOP_ROOT : System.out.print("NODE_SETOP_ROOT - ");break;
        case BaseSQLTreeNode.NODE_ORDERBY_CLAUSE : System.out.print("NODE_ORDERBY_CLAUSE - ");break;
        case BaseSQLTreeNode.NODE_HAVING_CLAUSE : System.out.print("NODE_HAVING_CLAUSE - ");break;
        case BaseSQLTreeNode.NODE_LIST_PART :      System.out.print("NODE_LIST_PART - ");break;
        case BaseSQLTreeNode.NODE_STATEMENT_SEPARATOR :    System.out.print("NODE_STATEMENT_SEPARATOR - ");break;
        case BaseSQLTreeNode.NODE_UNKNOWN : System.out.print("NODE_UNKNOWN - ");break;
        case BaseSQLTreeNode.NODE_PARAMETER :      System.out.print("NODE_PARAMETER - ");break;
        case BaseSQLTreeNode.NODE_COMMA :       System.out.print("NODE_COMMA - ");break;
        case BaseSQLTreeNode.NODE_WHITESPACE :       System.out.print("NODE_WHITESPACE - ");break;
        case BaseSQLTreeNode.NODE_QUERY_EXP : System.out.print("NODE_QUERY_EXP - ");break;
        case BaseSQLTreeNode.NODE_TABLE_REFERENCE :      System.out.print("NODE_TABLE_REFERENCE - ");break;
        case BaseSQLTreeNode.NODE_ESCAPE_PARAMETER :      System.out.print("NODE_ESCAPE_PARAMETER - ");break;
        case BaseSQLTreeNode.NODE_TIME_ESCAPE :      System.out.print("NODE_TIME_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_DATE_ESCAPE :      System.out.print("NODE_DATE_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_TIMESTAMP_ESCAPE :      System.out.print("NODE_TIMESTAMP_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_FUNCTION_ESCAPE :      System.out.print("NODE_FUNCTION_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_OUTER_JOIN_ESCAPE :      System.out.print("NODE_OUTER_JOIN_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_CALL_PROCEDURE_ESCAPE :      System.out.print("NODE_CALL_PROCEDURE_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_CALL_FUNCTION_ESCAPE :      System.out.print("NODE_CALL_FUNCTION_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_ESCAPE_ESCAPE :      System.out.print("NODE_ESCAPE_ESCAPE - ");break;
        case BaseSQLTreeNode.NODE_LEFT_OUTER_JOIN_OP :      System.out.print("NODE_LEFT_OUTER_JOIN_OP - ");break;
        case BaseSQLTreeNode.NODE_RIGHT_OUTER_JOIN_OP :      System.out.print("NODE_RIGHT_OUTER_JOIN_OP - ");break;
        case BaseSQLTreeNode.NODE_FULL_OUTER_JOIN_OP :      System.out.print("NODE_FULL_OUTER_JOIN_OP - ");break;
        case BaseSQLTreeNode.NODE_SEARCH_CONDITION :      System.out.print("NODE_SEARCH_CONDITION - ");break;

      default:                       System.out.print("*** Uknown Node *** - ");

      }

      // A node with no value prints NULL after its type name.
      if (node.value != null) {
        System.out.println(node.value);
      }
      else {
        System.out.println("NULL");
      }

      // The dump never stops the walk.
      return true;
    }

  }
  

}
