package com.cymelia.docushare.amber.pages.view;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* CategorySearchTree manages the Data Structure
* related to the Category Search Tree
*
*/
public class CategorySearchTree
{

  /** Hashtable of CategorySearchTreeNode */
  public Hashtable treeHT = new Hashtable();

	/**
	 * Maps a node's code plus "++" to its full key; selectNodes uses it to turn incoming class
	 * codes into keys.
	 */
	public Hashtable codeConversions = new Hashtable();

	private Vector tree = new Vector();

	/**
	* ********************   Constructor
	*/
  public CategorySearchTree(String theRootName, String theInfoType, Vector data) {
		// The whole tree is built here, so every accessor assumes root and tree are already set.
		read(theRootName, theInfoType, data);
  }

	/**
	* Returns total size of Tree
	*/
	public int getWholeTreeSize() {
		return tree.size();
	}

	/**
	* Returns true if there is some info selected
	*/
	public boolean hasSearchableSelection() {
		// Only the flattened nodes reachable from root are checked; orphan contexts are never
		// visited.
		Enumeration e = tree.elements();
		CategorySearchTreeNode currentNode;
		while (e.hasMoreElements()) {
			currentNode = (CategorySearchTreeNode) e.nextElement();
			if (currentNode.isSearchableAndSelected()) {
			  return true;
      }
		}
		return false;
	}
  ///////////////////////////////////////////////////////////////

	/**
	* ********************   Private
	*/

	static private final char TREENODEDELIMITERCHAR = '*';

	private CategorySearchTreeNode root;
	private Vector contexts = new Vector();

	/**
	* Builds the tree structure referenced by the root node
	*  1. a 'root' node is created with theRootName as Title
	*  2. the rest is created from data
	*  3. 'internal' references are set to create the link to the father node
	*  4. all the children of the father are added to his list (ordered)
	*/
	private void read(String theRootName, String theInfoType, Vector data) {
		// The root key is "+ROOT+++null", which is what getParentKey returns for any parent name
		// starting with "+".
		root = new CategorySearchTreeNode(theRootName,"null","+ROOT+",1,"null","null","null",true);
	  treeHT.put(root.getKey(),root);
		
		for (int i = 0; i < data.size(); i++) {
			String[] row = (String[])data.elementAt(i);
			// Each row needs at least seven fields: a missing field, or a non-numeric position,
			// throws here and aborts the build.
			CategorySearchTreeNode node = new CategorySearchTreeNode(
																						row[0],
																						(row[1].equals("null") ? "+ROOT+" : row[1]),
																						row[2],
																						new Integer(row[3]).intValue(),
																						(row[4].equals("null") ? row[2] : row[4]),
																						row[5],
																						row[6],
																						(!row[4].equals("Services"))
																					);
			// A later row with the same code replaces the earlier entry here, so the last row
			// wins.
			codeConversions.put(node.getCode() + "++", node.getKey());
			// Rows with the same code and context share a key, and the later row replaces the
			// earlier one.
			treeHT.put(node.getKey(), node);
		}

		// Parents are linked only after every row is stored, so rows may list children before
		// their parents.
		Enumeration e = treeHT.elements();
    CategorySearchTreeNode currentNode;
    while (e.hasMoreElements()) {
      currentNode   = (CategorySearchTreeNode) e.nextElement();
      CategorySearchTreeNode currentParent = 
				(CategorySearchTreeNode) treeHT.get(currentNode.getParentKey());
			currentNode.buildReferenceToParent(currentParent);
			// Nodes whose parent key is not found, the root included, are kept as contexts and
			// left out of the flat tree.
			if (currentParent == null) {
			  contexts.addElement(currentNode);
      }
    }
		// Builds a flat vector of all the categories.
		tree = root.getSelfAndChildrenRecursive();
	}

	/**
	* Prepare the tree with a basic status (root with just sons closed)
	*/
	public void toClassificationTreeView(TreeView tv) {
		// Creates the root in the Classification Tree View
		String[] emptyStruct = new String[1];
	  emptyStruct[0] = root.getTitle();
		tv.setTreeStructure(emptyStruct);
		// The root must be linked before the loop below, because each node inserts itself under
		// its parent's view node.
		root.setLinkClassificationTreeView(tv.getRootNode());

	  // Iterates in the NodeCategorySearchTree to map the nodes on the view
	  CategorySearchTreeNode currentNode;
		for (int i = 0; i < tree.size(); i++) {
		  currentNode = (CategorySearchTreeNode) tree.elementAt(i);
		  currentNode.createNodeClassificationTreeView(tv);
		}

    // Now checks the vector of element and expand them
		root.checkExpandedNodeView(tv);
		// Expanding the root only creates and expands its own level; deeper levels are created
		// lazily on later clicks.
		root.expandClassificationTreeView(tv);
		tv.redraw();
  }

	public void expandAllClassificationTreeView(TreeView tv) {
	  // Now expands all nodes
	  CategorySearchTreeNode currentNode;
		for (int i = 0; i < tree.size(); i++) {
		  currentNode = (CategorySearchTreeNode) tree.elementAt(i);
		  currentNode.expandClassificationTreeView(tv);
		}
		tv.redraw();
	}

	public void collapseAllClassificationTreeView(TreeView tv) {
	  // Now collapses all nodes excluding root
	  CategorySearchTreeNode currentNode;
		for (int i = 0; i < tree.size(); i++) {
		  currentNode = (CategorySearchTreeNode) tree.elementAt(i);
		  // The root is skipped so the top level stays visible.
		  if (currentNode.getParentNode() != null)  currentNode.collapseClassificationTreeView(tv);
		}
		tv.redraw();
	}

	/**
	* handles the selection and expansion or collapse of a node in the 'classification' tree
	*/
	public void handleClickClassificationTree(TreeView tv, boolean isMultipleSelect) {
		// get the 'selected' treeview node in the classification tree
		TreeNode selectedTVNode = tv.getSelectedNode();
		// The expansion state is read before any work, so a click on the expand handle can be told
		// apart from a click on the label.
		boolean isSelectedTVNodeExpanded = selectedTVNode.isExpanded();

		// get the 'tree' node
		CategorySearchTreeNode selectedNode = searchTVNode(selectedTVNode);

		if (selectedNode != null) {
		  // Check if has child and if there is a click on the handle
			if ((selectedNode.hasChildren()) &&
			  (selectedNode.isExpanded() != isSelectedTVNodeExpanded)) {
          selectedNode.checkExpandedNodeView(tv);
      } else {
				// updates selection status
				selectedNode.setSelected();
      }
		}
  }

	  // Is invoked when the user click on an item in the current selection view
	public void handleClickCurrentSelection(TreeView tv) {
		// get the 'selected' treeview node in the classification tree
		TreeNode selectedTVNode = tv.getSelectedNode();

		// get the corresponding 'tree' node
		CategorySearchTreeNode selectedNode = searchTVNode(selectedTVNode);

		if (selectedNode != null) {
		  selectedNode.resetSelected();
    }
  }

	  // Used only before the whole tree is rebuilt
	public void resetSelectedAll() {
	  CategorySearchTreeNode currentNode;
		for (int i = 0; i < tree.size(); i++) {
		  currentNode = (CategorySearchTreeNode) tree.elementAt(i);
		  currentNode.resetSelectedSingleNode();
		}
  }

	/**
	* internal method :
	*  given a treeNode of the treeView (same in classification and current sel. trees)
	*   return the corresponding CategorySearchTreeNode
	*/
	private CategorySearchTreeNode searchTVNode(TreeNode searchTVNode) {
		// search in the tree the node which has a treenode which is
		// equal to searchTVNode
		CategorySearchTreeNode currentNode;
		for (int i = 0; i < tree.size(); i++) {
		  currentNode = (CategorySearchTreeNode) tree.elementAt(i);
		  // This is a linear search, and it matches a view node in either the classification view
		  // or the current-selection view.
		  if ( currentNode.hasLinkToTVNode(searchTVNode) )  return currentNode;
		}
		return null;
	}

	public void selectNodes(Vector theClassCodes) {
		for (int i = 0; i < theClassCodes.size(); i++) {
		  CategorySearchTreeNode node;
			// Codes are used directly as keys only while the conversion table is empty; read
			// always fills it, unless data has no rows.
			if (codeConversions.size() == 0) {
		  	node = (CategorySearchTreeNode) treeHT.get((String) theClassCodes.elementAt(i));
			} else {
		  	node = (CategorySearchTreeNode) treeHT.get((String) codeConversions.get( (String) theClassCodes.elementAt(i) + "++" ));
			}
		  if ( node != null) {
        node.setSelected();
      }
		}
  }

	private int skipLeadChars(String csTree, int pos) {
    // Runs past the end and throws if no '*' follows pos.
    while (csTree.charAt(pos) != TREENODEDELIMITERCHAR) {
	    pos++;
    }
		// Returns the index just after the delimiter.
		return pos + 1;
  }

	private int readNodeStr(String csTree, int pos, StringBuffer value) {
	  value.setLength(0);
	  char c = csTree.charAt(pos);
		while (c != TREENODEDELIMITERCHAR) {
			value.append(c);
      pos++;
			c = csTree.charAt(pos);
    }
		return pos + 1;
  }

	private int readNodeStr(String csTree, int pos, StringBuffer value, int length) {
	  value.setLength(0);
		// Copies exactly length characters starting at pos; pos+length past the end throws.
		value.append( csTree.toCharArray(), pos, length );
		return pos + length;
  }

	/**
	* ****************   Search Expression
	*/

	public String getSearchExpression() {
		return root.getSearchExpression();
  }

	public Vector getSelectedLeafs() {
		return root.getSelectedLeafs();
	}

	/**
	* ******************   Aux methods
	*/

	public String getRootName() {
		return root.getTitle();
  }

	public String getRootClassCode() {
		return root.getCode();
	}

}
