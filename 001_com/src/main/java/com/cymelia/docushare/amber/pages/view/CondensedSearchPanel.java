/*
 * Shows one classification tree in an applet panel and opens the document linked to a node when
 * the user selects it. getInstance hands out a single shared panel and swaps in the latest applet
 * on each call. The constructor derives a site prefix from the applet's document base. buildTree
 * builds a CategorySearchTree from the row data, replaces any earlier TreeView, registers the
 * panel as that view's item listener and maps the category nodes onto it, setting up the view that
 * paint and itemStateChanged use.
 */
package com.cymelia.docushare.amber.pages.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Vector;

/**
* CondensedSearchPanel displays a single classification tree
*/

public class CondensedSearchPanel extends Panel
  implements	ItemListener
{
  private static CondensedSearchPanel instance;
  static TreeApplet theApplet;

  private String rootname = null;
  private String infoType = null;
  public String mDocumentBase = null;

  private Vector mTreeData;
  private int mWidth = 0;
  private int mHeight = 0;

  private CardLayout cardLayout;

  private CategorySearchTree categorySearchTree;

  TreeView treeviewClassificationTree;

  // ******************* Constructor ************************ //

  private CondensedSearchPanel(TreeApplet applet) {
    //## Static so that the ItemListener can reach the applet
    theApplet = applet;
	  String docroot = TreeApplet.docbase;
		mDocumentBase = theApplet.getDocumentBase().toString();

    if (docroot == null)
      docroot = "/docushare/";
    mDocumentBase = mDocumentBase.substring(0, mDocumentBase.indexOf(docroot));

    setLayout(new BorderLayout());
    setBackground(Color.white);
  }

  // ******************** Public ********************** //
  public Dimension getPreferredSize() {
    // Until setDimensions gives a nonzero width, the applet's own preferred size is used.
    return (mWidth == 0)?theApplet.getPreferredSize():new Dimension(mWidth,mHeight);
  }

  public void setDimensions(int width, int height) {
    mWidth = width;
    mHeight = height;
  }

  /**
   * Later calls keep the same panel but repoint theApplet, so selections open documents through
   * the newest applet context.
   */
  public final static CondensedSearchPanel getInstance(TreeApplet applet) {
    if (instance == null) {
      instance = new CondensedSearchPanel(applet);
    } else {
      theApplet = null;
      theApplet = applet;
    }

    return instance;
  }

  private void addSelectedNodes() {
    // Adds the selected nodes.
    categorySearchTree.handleClickClassificationTree(treeviewClassificationTree,true);
  }

  // ******************** Methods to Build Tree ********************** //

  public void buildTree(String theRootName, String theInfoType, Vector data) {
    categorySearchTree = new CategorySearchTree(theRootName, theInfoType, data);

    // Empty current treeviewClassificationTree
    if (treeviewClassificationTree != null) {
      // The old view is removed first so only one tree occupies the center of the BorderLayout.
      remove(treeviewClassificationTree);
      treeviewClassificationTree = null;
    }

    // Instantiate Appropriate TreeView
    treeviewClassificationTree = new TreeView();
    // Attach ItemListener
    treeviewClassificationTree.addItemListener(this);
    
    // Maps the category tree onto the visible classification tree
    categorySearchTree.toClassificationTreeView(treeviewClassificationTree);

    add(treeviewClassificationTree,"Center");
    mTreeData = data;

    // Lays out the newly added view.
    validate();
  }

  // redraws the text of the selected node
  protected void defaultClear() {
    try {
      treeviewClassificationTree.drawNodeText(treeviewClassificationTree.selectedNode,0,true,true);
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

	public String getRootName() {
		return rootname;
  }

//  ================================ Listener section ================================

	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
	    // The category node is reached through the view's selected TreeNode, and nodes without one
	    // are ignored.
	    CategorySearchTreeNode node = treeviewClassificationTree.getSelectedNode().getCategorySearchTreeNode();
	    if (node == null) return;  // no classification info
	    URL url = null;
			try {
        String link = node.getLink();
        if (link == null || link.equals("null")) return;  // not linked
        link = (link.indexOf("http://") > -1) ? link : mDocumentBase+link;
        url = new URL(link);
			} catch (Exception ex) {
        ex.printStackTrace();
      }
      theApplet.getAppletContext().showDocument(url, "workarea");
      return;
    }
	}

  /**
   * Clears the visible area and redraws the tree
   */
  public void paint(Graphics g) {
    Rectangle r = g.getClipBounds();
	  // With no clip area there is nothing to repaint.
	  if (r == null) return;	// Do not paint if out of context

    g.setColor(Color.white);
    g.fillRect(r.x, r.y, r.width, r.height);

    g.setColor(Color.black);
    treeviewClassificationTree.redraw();
  }

  public Vector getTreeData() {
    return mTreeData;
  }

	public CategorySearchTree getCategorySearchTree() {
		return categorySearchTree;
	}

}
