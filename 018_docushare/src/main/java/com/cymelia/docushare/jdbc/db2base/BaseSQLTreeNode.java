/*
 * A node of the parsed SQL tree, stored as first-child and right-sibling links with a back link to
 * the parent, carrying a type code and an optional token value. Its methods append children and
 * siblings, find the preceding node, and splice nodes out of the tree. The editing methods set
 * parent links on the nodes they attach; setRightSibling sets none, and nodes removed by
 * replaceRange keep their old parent.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

public class BaseSQLTreeNode {
  private static final String footprint = "$Revision:   3.10.4.0  $";

  /**
   * Every escape type carries the 0x2000 bit, which none of the other codes here has; the low
   * parts overlap (0x11 contains 0x1 and 0x10), so compare whole values, not single bits.
   */
  static final int NODE_ESCAPE_ROOT = 0x2000;
  static final int NODE_TIME_ESCAPE = (NODE_ESCAPE_ROOT | 0x1);
  static final int NODE_DATE_ESCAPE = (NODE_ESCAPE_ROOT | 0x2);
  static final int NODE_TIMESTAMP_ESCAPE = (NODE_ESCAPE_ROOT | 0x4);
  static final int NODE_FUNCTION_ESCAPE = (NODE_ESCAPE_ROOT | 0x8);
  static final int NODE_OUTER_JOIN_ESCAPE = (NODE_ESCAPE_ROOT | 0x10);
  static final int NODE_CALL_PROCEDURE_ESCAPE = (NODE_ESCAPE_ROOT | 0x11);
  static final int NODE_CALL_FUNCTION_ESCAPE = (NODE_ESCAPE_ROOT | 0x12);
  static final int NODE_ESCAPE_ESCAPE = (NODE_ESCAPE_ROOT | 0x14);

  static final int NODE_ROOT = 0x3E9;
  static final int NODE_STATEMENT_ROOT = 0x3EA;
  static final int NODE_SELECT_STATEMENT = 0x3EB;
  static final int NODE_INSERT_STATEMENT = 0x3EC;
  static final int NODE_UPDATE_STATEMENT = 0x3ED;
  static final int NODE_UNKNOWN_STATEMENT = 0x3EE;
  static final int NODE_PAREN_ROOT = 0x3EF;
  static final int NODE_FROM_CLAUSE = 0x3F0;
  static final int NODE_WHERE_CLAUSE = 0x3F1;
  static final int NODE_GROUPBY_CLAUSE = 0x3F2;
  static final int NODE_SETOP_ROOT = 0x3F3;
  static final int NODE_ORDERBY_CLAUSE = 0x3F4;
  static final int NODE_HAVING_CLAUSE = 0x3F5;
  static final int NODE_LIST_PART = 0x3F6;
  static final int NODE_STATEMENT_SEPARATOR = 0x3F7;
  static final int NODE_UNKNOWN = 0x3F8;
  static final int NODE_PARAMETER = 0x3FA;
  static final int NODE_COMMA = 0x3FB;
  //white space
  static final int NODE_WHITESPACE = 0x3FC;
  static final int NODE_COMMENT = 0x3FD;
  static final int NODE_QUERY_EXP = 0x3FE;
  //table reference
  static final int NODE_TABLE_REFERENCE = 0x3FF;

  static final int NODE_ESCAPE_PARAMETER = 0x400;

  static final int NODE_LEFT_OUTER_JOIN_OP = 0x40B;
  static final int NODE_RIGHT_OUTER_JOIN_OP = 0x40C;
  static final int NODE_FULL_OUTER_JOIN_OP = 0x40D;
  static final int NODE_SEARCH_CONDITION = 0x40E;

  static final int NODE_CREATE_TABLE_STATEMENT = 0x40F;

  static final int NODE_FOR_CLAUSE = 0x410;

  static final int NODE_PREDICATE_ROOT = 0x411;
  static final int NODE_PREDICATE_TYPE_ROOT = 0x412;
  static final int NODE_COMPARISON_PREDICATE_ROOT = 0x413;
  static final int NODE_BETWEEN_PREDICATE_ROOT = 0x414;
  static final int NODE_IN_PREDICATE_ROOT = 0x415;
  static final int NODE_LIKE_PREDICATE_ROOT = 0x416;
  static final int NODE_VALUE_EXPRESSION_ROOT = 0x417;

  static final int NODE_DELETE_STATEMENT = 0x418;


  int type;
  String value;

  /**
   * A node's children are leftMostChild followed by that child's chain of rightSibling links.
   */
  BaseSQLTreeNode parent;
  BaseSQLTreeNode rightSibling;
  BaseSQLTreeNode leftMostChild;

  BaseSQLTreeNode(int type) {
    this.type = type;
  }

  BaseSQLTreeNode(int type, String value) {
    this.type = type;
    this.value = value;
  }

  public void setParent(BaseSQLTreeNode node) {
	  this.parent = node;
  }

  public BaseSQLTreeNode getParent() {
	  return this.parent;
  }

  /**
   * Appends child at the end of this node's child list; any siblings already chained after child
   * come along and also get this node as parent. A null child is ignored.
   */
  public void setNextChild(BaseSQLTreeNode child) {
    if (child != null) {
    	
      child.parent = this;
      
      BaseSQLTreeNode toSet = child;
      if (this.leftMostChild == null) {
    	  this.leftMostChild = toSet;
      }
      else {
        BaseSQLTreeNode ptr = this.leftMostChild;
        while (ptr.rightSibling != null) {
          ptr = ptr.rightSibling;
        }
        ptr.rightSibling = toSet;
      }
      
      while(child.rightSibling != null) {
      	child.rightSibling.parent = this;
      	child = child.rightSibling;
      }
      
    }
  }

  public void setRightSibling(BaseSQLTreeNode node) {
      this.rightSibling = node;
  }

  /**
   * Links node after the last sibling in this chain and gives it this node's parent; siblings
   * already chained after node keep their own parent links.
   */
  public void addNextSibling(BaseSQLTreeNode node) {
    if (node != null) {
      BaseSQLTreeNode ptr = this;
      while (ptr.rightSibling != null) {
        ptr = ptr.rightSibling;
      }
      ptr.rightSibling = node;
      node.parent = this.parent;
    }
  }

  public BaseSQLTreeNode leftMostChild() {
      return leftMostChild;
  }

  public BaseSQLTreeNode getRightSibling() {
      return rightSibling;
  }

  /**
   * Gives the sibling just before this node, the parent when this is the first child, or null at a
   * root; assumes this node lies on its parent's child chain.
   */
  public BaseSQLTreeNode getPrevious() {
    if (parent != null) {
      BaseSQLTreeNode lastLookedAt = null;
      BaseSQLTreeNode childLookedAt = parent.leftMostChild;
      while (childLookedAt != this) {
        lastLookedAt = childLookedAt;
        childLookedAt = childLookedAt.rightSibling;
      }
      if (lastLookedAt == null) {
        return parent;
      }
      else {
        return lastLookedAt;
      }
    }
    else {
      return null;
    }

  }

  /**
   * Clears the parent link of each former child but leaves their sibling links, so the detached
   * chain stays linked to itself.
   */
  public void removeChildren() {
    if (this.leftMostChild != null) {
      BaseSQLTreeNode toRemove = this.leftMostChild;
      this.leftMostChild = null;
      while (toRemove != null) {
        toRemove.parent = null;
        toRemove = toRemove.rightSibling;
      }
    }

  }

  /**
   * Makes the given node the left-most child of this node, dropping the
   * reference to the previous children.
   */
  public void replaceSubTreeWithSingleNode(BaseSQLTreeNode newNodeOnly) {
    this.leftMostChild = newNodeOnly;
    newNodeOnly.parent = this;
  }

  /**
   * Puts newRoot where start was and drops start through the sibling whose subtree holds end; e.g.
   * children A, B, C, D with start B and end inside C leave A, newRoot, D. Start needs a parent,
   * and end must lie under start or a later sibling.
   */
  public void replaceRange(BaseSQLTreeNode start, BaseSQLTreeNode end, BaseSQLTreeNode newRoot,BaseExceptions exceptions) throws SQLException {

    BaseSQLTreeNode startParent = start.getParent();
	
	if (startParent.leftMostChild == start) {
		startParent.leftMostChild = newRoot;
	  newRoot.parent = startParent;
	}
	else {
	  BaseSQLTreeNode childPtr = startParent.leftMostChild;
	  while (childPtr.rightSibling != start) {
	    childPtr = childPtr.rightSibling;
	  }
	  childPtr.rightSibling = newRoot;
	  newRoot.parent = childPtr.parent;
	}
    
    BaseSQLTreeNode ptr = start;
    while (!existsInSubtree(ptr, end,exceptions)) {
      ptr = ptr.rightSibling;
    }
    // Only newRoot is linked in; any sibling chain newRoot had is replaced by the rest of the
    // original list.
    newRoot.rightSibling = ptr.rightSibling;
  }

  /**
   * Checks identity first, then hands the deeper search below subTree to BaseSQLNodeLocator.
   */
  private boolean existsInSubtree(BaseSQLTreeNode subTree,BaseSQLTreeNode toFind,BaseExceptions exceptions) throws SQLException {
    if (subTree == toFind) {
      return true;
    }

    BaseSQLNodeLocator locator = new BaseSQLNodeLocator();
    return locator.exists(subTree, toFind,exceptions);
    
  }
  
}
