/*
 * Finds the first node of a given type in preorder, the root included, by running the preorder
 * traverser with itself as visitor. Visit stops the walk at the first match, and search returns
 * that node, or null when none matches.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.sql.SQLException;

public class BaseSQLTreeNodeSearch implements BaseSQLTreeTraversalVisitor {

  private static String footprint = "$Revision:   3.1.6.0  $";


  int searchNodeType;
  BaseSQLTreeNode foundNode;
  private UtilVectorUnsynced objectsInSpecification;

  public BaseSQLTreeNodeSearch() {
  }


  protected BaseSQLTreeNode search(BaseSQLTreeNode tree,int type,BaseExceptions bExceptions) throws SQLException {
  	BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
  	foundNode = null;
  	searchNodeType = type;
  
  	traverser.setExceptions(bExceptions);
  	traverser.setVisitor(this);
  	traverser.traverse(tree);
  
  	return foundNode;
  }
  
  
  public boolean visit(BaseSQLTreeNode node, int level) throws SQLException {

    if (node.type == searchNodeType) {
    	foundNode = node;
    	return false;
    }
    else {
    	return true;
    }
  
  }
}
