package com.cymelia.docushare.amber.pages.view;

import java.util.Vector;

/**
* A CategorySearchTreeNode represents
*    1. all needed attributes
*    2. link to Parent
*    3. list of references to Sons
*    4. references to the related 'TreeNodes'
*
* NOTE (internal) : references
* must consider 2 different trees :
*    a simple structure view ('classification tree')
*    a plain navigation one (toward a selected node in classification tree)
*		 ('current selection tree')
*
*/
public class CategorySearchTreeNode
{
	/**
	 * Operators and escaped parentheses are appended as they are into the search expression
	 * string.
	 */
	private final String strAND = "+AND+";
	private final String strOR = "+OR+";
	private final String parenOpen = "%5c%5c%5c%28+";
	private final String parenClose = "+%5c%5c%5c%29";
	/**
	 * Nodes with this code are structural only and never count as searchable.
	 */
	private final String NonSearchableCode = "XXXXX";

	//  simple attributes
	private String strDescr;
	private String strParent;
	private String strCode;
	private int intPosition;

  public String strContext;
  public String link;
  public String subLinks;
  public boolean enabled = true;


  private CategorySearchTreeNode nodeParent;
	private Vector nodeChildren = new Vector();

	//  references to TreeView nodes
	private TreeNode linkToTreeNodeInClassificationTreeView;
	private TreeNode linkToTreeNodeInCurrentSelectionView;

	//  status info related to selection in the tree of values
	//  valid only for nodes in classification tree
	//  It shows whether the term is included in the
	//  current search expression.
	private boolean isInCurrentSelection;
	/**
	 * Set once the grandchildren's view nodes exist, so the lazy creation runs only once per node.
	 */
	private boolean isProperExpandedViewCreated;
	private boolean isExpanded;

  /**
  * CategorySearchTreeNode Constructor
  */
  public CategorySearchTreeNode(String theDescription, String theParent, String theClassCode, int thePosition, String theContext, String theLink, String theSubLinks, boolean isEnabled)
  {
    strDescr = theDescription;
  	strParent = theParent;
 	  strCode = theClassCode;
  	intPosition = thePosition;
    strContext = theContext;

    link = theLink;
    subLinks = theSubLinks;
    enabled = isEnabled;

    nodeParent = null;

  	linkToTreeNodeInCurrentSelectionView = null;
    linkToTreeNodeInClassificationTreeView = null;

  	isExpanded = false;
  	isProperExpandedViewCreated = false;
  	isInCurrentSelection = false;
  }

	/**
	* *******************    Methods related to Syntactic 'tree'
	*/

	/**
	*  Generates an internal reference (upward pointing) to the node referenced by 'theParent'
	*  Note : the link must be created by the Parent
	*/
	public void buildReferenceToParent(CategorySearchTreeNode theParent) {
		if (theParent != null) {
		  nodeParent = theParent;
	   	// The child registers itself, so the parent's ordered list is always filled through this
	   	// one path.
	   	theParent.registerAsChildByChild(this);
    }
  }

	/**
	*  returns the node of the ('current selection') tree structure which precedes
	*  'me' with the same parent (otherwise: null)
	*/
	public CategorySearchTreeNode getOwnNodeSibbling() {
		if (nodeParent == null) {
			return null;  // Root is this node (no parent)
		} else {
		  return nodeParent.getNodeSibblingByChild(this);
    }
	}

	/**
	*  returns the node of the ('current selection') tree structure which precedes
	*  'theChild' in the children of 'me' (otherwise: null)
	* assumption : children are ordered (private registerAsChildByChild)
	*/
	private CategorySearchTreeNode getNodeSibblingByChild(CategorySearchTreeNode theChild) {
		CategorySearchTreeNode result = null;
		int indexOfChild = nodeChildren.indexOf(theChild);
		// Index 0 has no predecessor, and -1 means not a child; both return null.
		if (indexOfChild > 0) {
		  result = (CategorySearchTreeNode) nodeChildren.elementAt(indexOfChild - 1);
    }
		return result;
  }

	/**
	*  returns the last of the children; the others are then reached
	*  backwards through getOwnNodeSibbling
	*/
	private CategorySearchTreeNode getOwnNodeChild() {
		// Callers must check that the node has children first; an empty vector throws here.
		return (CategorySearchTreeNode) nodeChildren.elementAt(nodeChildren.size()-1);
  }

	/**
	* add as children (sorted, ascending on position) this node to the fatherNode
	*  private : called only by CategorySearchTreeNode's buildReferenceToParent
	*/
	private void registerAsChildByChild(CategorySearchTreeNode theNewChild) {
		int positionOfNewChild = theNewChild.getPosition();
		int i = 0;
		// Uses >=, so a child whose position equals an existing one goes after it. For example,
		// positions 1,3 plus a new 3 give 1,3,new.
		for (i = 0; (i < nodeChildren.size()) && (positionOfNewChild >= ( (CategorySearchTreeNode) nodeChildren.elementAt(i)).getPosition()); i++) {
		  // if position of new child < than position of i-th child -> insert before i-th child (stop while)
		  // otherwise next child
    }
		// insert new child in i-th position
		nodeChildren.insertElementAt(theNewChild,i);
  }

	private int getPosition() {
		return intPosition;
	}

	public String getParentString() {
	  return strParent;
  }

	public CategorySearchTreeNode getParentNode() {
		return nodeParent;
  }

	public int getNumChildren() {
		return nodeChildren.size();
  }

	public Vector getChildren() {
		// Returns the live vector, so changes made by callers alter the tree.
		return nodeChildren;
  }

	/**
	* recursive method
	*    returns the flat vector of elements, starting with this node
	*					and with all children at all level (recursively)
	*/
	public Vector getSelfAndChildrenRecursive() {
	  // an element at a time
	  Vector result = new Vector();
		result.addElement(this);
	  Vector childAndGrandChildren;
		for (int i = 0; i < nodeChildren.size(); i++) {
		  childAndGrandChildren = ( (CategorySearchTreeNode) nodeChildren.elementAt(i)).getSelfAndChildrenRecursive();
		  for (int j = 0; j < childAndGrandChildren.size(); j++) {
		    result.addElement(childAndGrandChildren.elementAt(j));
			}
		}
		return result;
	}

	public String getTitle() {
		return strDescr;
  }

	public String getCode() {
		return strCode;
  }

	public String getLink() {
		return link;
  }

	public String getSubLinks() {
		return subLinks;
  }

	///////////////////////////////////////////////////////////////

	/**
	* *******************    Methods for TreeView Interaction
	*/

	/**
	* set's the link to TreeView Node linked to the 'classification' tree (complete)
	*/
	public void setLinkClassificationTreeView(TreeNode n) {
		linkToTreeNodeInClassificationTreeView = n;
  }

	/**
	* set's the link to TreeView Node in the 'Current Selection' tree
	*/
	public void setLinkCurrentSelectionView(TreeNode n) {
		linkToTreeNodeInCurrentSelectionView = n;
  }

	/**
	* is passed a TreeView node (belonging to the classification tree)
	* returns true if
	*   (a) this node is linked to the TreeView node, or
	*		(b) the TreeView Node is linked to it but in the 'Current selection' tree
	*/
	public boolean hasLinkToTVNode(TreeNode n) {
		return ( (n == linkToTreeNodeInClassificationTreeView) || (n == linkToTreeNodeInCurrentSelectionView) );
  }

	///////////////////////////////////////////////////////////////
	/**
	* lazy loading of nodes in the visual tree (on expanding requests)
	*/

	/**
	* (a) expand the classification tree
	* (b) checks if its sons are created in the
	*		TreeView (classification tree)
	*/
	public void expandClassificationTreeView(TreeView tv) {
		checkExpandedNodeView(tv);
		if (linkToTreeNodeInClassificationTreeView != null) { linkToTreeNodeInClassificationTreeView.expand();  isExpanded = true; }
  }

	/**
	* (a) collapse the classification tree
	*/
	public void collapseClassificationTreeView(TreeView tv) {
		if (linkToTreeNodeInClassificationTreeView != null) { linkToTreeNodeInClassificationTreeView.collapse(); isExpanded = false; }
  }

	/**
	* expand the 'current selection' tree
	*/
	public void expandCurrentSelectionView(TreeView tv) {
		linkToTreeNodeInCurrentSelectionView.expand();
	}

	private TreeNode createNode() {
		return new TreeNode(this);
  }

	/**
	* creates the node under the parent's node in the 'current selection' tree
	*/
	public void createNodeCurrentSelectionView(TreeView tv) {
	  TreeNode treeviewNode = createNode();
	  // Needs the parent's current-selection node to exist; on the root, nodeParent is null and
	  // this throws.
	  tv.insert(treeviewNode, nodeParent.linkToTreeNodeInCurrentSelectionView, 0);
	  linkToTreeNodeInCurrentSelectionView = treeviewNode;
  }

	/**
	* need to be created when the father was created
	*/
	public void createNodeClassificationTreeView(TreeView tv) {
		// Guard against a second insert when the lazy pass and the full pass both reach this node.
		if (linkToTreeNodeInClassificationTreeView == null) {
		  TreeNode treeviewNode = createNode();
		  // Always inserts at index 0. The lazy walk goes from the last child to the first, so the
		  // view ends up in ascending order.
		  tv.insert(treeviewNode, nodeParent.linkToTreeNodeInClassificationTreeView, 0);
		  linkToTreeNodeInClassificationTreeView = treeviewNode;
    }
  }

	/**
	* Called from its father when is expanded : checks if the needed expanded version (mine and sons) are created
	*/
	private void createCorrectNodeView(TreeView tv) {
	  if (linkToTreeNodeInClassificationTreeView == null) {
			createNodeClassificationTreeView(tv);
    }
    if (getNumChildren() > 0) {
	    // Only the last child is created, presumably so the view shows an expand handle without
	    // building the whole level.
	    getOwnNodeChild().createNodeClassificationTreeView(tv);
    }
  }

	/**
	* built after the tree 'root' CategorySearchTreeNode is created
	* so the 'proper' view is created
	*/
	public void checkExpandedNodeView(TreeView tv) {
	  if (!isProperExpandedViewCreated) {
			if (getNumChildren() > 0) {
		  	CategorySearchTreeNode currGrandChild;
		    // for each child ownNodeChild to ...
		    CategorySearchTreeNode currChild = getOwnNodeChild();
		    // Walks the children backwards, from the last to the first, through the
		    // previous-sibling links.
		    while (currChild != null) {
					int numGrandChildren = currChild.getNumChildren();
					if (numGrandChildren > 0) {
			      // for each grandchild ownNodeChild.toLeaf
			      currGrandChild = currChild.getOwnNodeChild();
		  	    while (currGrandChild != null) {
		      	  currGrandChild.createCorrectNodeView(tv);
		      	  currGrandChild = currGrandChild.getOwnNodeSibbling();
		      	}
					}
		      currChild = currChild.getOwnNodeSibbling();
		  	}
			}
		}
	  isProperExpandedViewCreated = true;
		// Marks the node expanded even when it has no children and even though the view node is
		// not expanded here.
		isExpanded = true;
  }

	public boolean isSearchableAndSelected() {
		return isInCurrentSelection && isSearchable();
	}

	public boolean isSelected() {
	  return isInCurrentSelection;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	* prepare the selection of the current node (leaf) in the 'current selection'
	* (a) mark this node and ALL its hierarchical parents as selected
	* (b) deselect all its descendants
	*/
	public void setSelected() {
	  CategorySearchTreeNode n = this;
		// All ancestors are marked up to the root, so the root itself always becomes selected.
		while (n != null) {
		  n.isInCurrentSelection = true;
	    n = n.nodeParent;
		}
	  // Selecting a node clears its descendants, so a selection never holds both an ancestor
	  // leaf-choice and its children.
	  resetSelectedChildren();
	}

	private boolean isSearchable() {
	  return ( strCode.compareTo(NonSearchableCode) != 0 );
	}


	/**
	* deselects this node and all its descendants
	*/
	private void resetSelectedAll() {
	  resetSelected();
		resetSelectedChildren();
	}

	// deselects all descendants
	private void resetSelectedChildren() {
	  if (getNumChildren() > 0) {
	    CategorySearchTreeNode c = getOwnNodeChild();
	    while (c != null) {
				c.isInCurrentSelection = false;
	      c.resetSelectedChildren();
	      c = c.getOwnNodeSibbling();
	    }
	  }
	}

  /**
	* Method to be called only when the whole tree is
	* rebuild : must not traverse the tree
	*/
	public void resetSelectedSingleNode() {
		isInCurrentSelection = false;
		linkToTreeNodeInCurrentSelectionView = null;
  }

	public void resetSelected() {
	  isInCurrentSelection = false;
		linkToTreeNodeInCurrentSelectionView = null;
	  // if parent is not searchable and has no other selected children -> deselect it too
	  if ( (nodeParent != null) && (!nodeParent.isSearchable()) && (! nodeParent.hasSelectedChildren()) ) nodeParent.resetSelected();
		resetSelectedChildren();
	}

	  // return true if at least one direct child is in current selection
	private boolean hasSelectedChildren() {
	  if (getNumChildren() > 0) {
	    CategorySearchTreeNode c = getOwnNodeChild();
	    while (c != null) {
	      if (c.isInCurrentSelection) return true;
	      c = c.getOwnNodeSibbling();
	    }
	  }
		return false;
	}

	public boolean hasChildren() {
	  return getNumChildren() > 0;
	}

	/**
	* creates the (fragment) expression for the current node.
	* return the expression or the empty string (if this node has no expression)
	*/
	public String getSearchExpression() {
		String exprThisLevel = "";
		int numAtThisLevel = 0;
		String exprLowerLevels = "";
		int numAtLowerLevels = 0;
		// check children
		if (getNumChildren() > 0) {
		  CategorySearchTreeNode child = getOwnNodeChild();
		  while (child != null) {
	      // a selected child without selected children contributes its own code
				if ((child.isInCurrentSelection) && (! child.hasSelectedChildren())) {
			    if (numAtThisLevel == 0) {
				    exprThisLevel = new String(child.strCode);
				  } else {
				    exprThisLevel += strOR + child.strCode;
				  }
				  numAtThisLevel++;
		    } else {
		      String childExpr = child.getSearchExpression();
					if (childExpr.length() > 0) {
					  if (numAtLowerLevels == 0) {
				  	  exprLowerLevels = childExpr;
				  	} else {
				  	  // Separate branches are combined with AND. For example, "X" and "Y" from two
				  	  // subtrees give "X+AND+Y".
				  	  exprLowerLevels += strAND + childExpr;
				  	}
				  	numAtLowerLevels++;
		  		}
		    }
		    child = child.getOwnNodeSibbling();
		  }
		} else {
		  // no children : I'm a leaf
			if (isInCurrentSelection) {  // is a selected leaf
			  numAtThisLevel = 1;
				// Only leaves that have no parent to supply their code reach this. The root with
				// no children returns its own code when it is selected.
				exprThisLevel = new String(strCode);
      }
		}

		String expression;

		if (numAtThisLevel == 0) {
		  expression = exprLowerLevels;
    } else {
		  if (numAtThisLevel > 1) {
		    expression = parenOpen + exprThisLevel + parenClose;
		  } else {
		    expression = exprThisLevel;
		  }
			if (numAtLowerLevels > 0) {
		    expression += strAND + exprLowerLevels;
		  }
		}
		return expression;
	}

	/**
	* return a vector with ALL the leaf currently selected values
	* recursive: 1st ask all children, then look at me
	*/
	public Vector getSelectedLeafs() {
		Vector result = new Vector();
	  if (getNumChildren() > 0) {
			Vector grandChildren;
		  for (int i = 0; i < nodeChildren.size(); i++) {
		    grandChildren = ( (CategorySearchTreeNode) nodeChildren.elementAt(i)).getSelectedLeafs();
				for (int j = 0; j < grandChildren.size(); j++) {
		      result.addElement(grandChildren.elementAt(j));
				}
			}
		}
		// Only the deepest selected nodes are reported; selected ancestors are left out.
		if (isInCurrentSelection && !hasSelectedChildren()) {
		  result.addElement( getCode() );
		}
		return result;
	}

	///////////////////////////////////////////////////////////////

	public boolean equals(Object theObject) {
	  // Any non-node argument throws ClassCastException. hashCode is not overridden, so the keys
	  // are compared only by Vector.indexOf.
	  CategorySearchTreeNode that = (CategorySearchTreeNode) theObject;
		return getKey().equals(that.getKey());
	}

	public String getKey() {
		return strCode+"++"+strContext;
  }

	public String getParentKey() {
		// Parents whose name starts with "+" are looked up with the "null" context, which matches
		// the root key.
		if (strParent.startsWith("+")) {
		  return strParent+"++"+"null";
		} else {
		  return strParent+"++"+strContext;
    }
  }
}
