package com.cymelia.docushare.amber.pages.view;

import java.awt.Image;
import java.io.Serializable;

/**
 * A node of the tree shown by the TreeView. Each node links to its parent,
 * its first child and its next sibling, and may wrap a
 * CategorySearchTreeNode.
 * <p>
 *
 * @see com.cymelia.docushare.amber.pages.view.CondensedSearchPanel
 * @see com.cymelia.docushare.amber.pages.view.TreeView
 * @see com.cymelia.docushare.amber.pages.view.TreeApplet
 *
 */
public class 	TreeNode		implements Serializable
{

	// mapping for condensed search panel
    CategorySearchTreeNode mCategorySearchTreeNode = null;


    TreeNode 	sibling;
    TreeNode 	child;
    TreeNode 	parent;
    String 		text;
    /**
     * Transient, so after deserialization both images are null and getImage() may return null.
     */
    transient Image	collapsedImage;
    transient Image	expandedImage;
    int 		numberOfChildren;
    Object		dataObject;
    TreeView	treeView;
    /**
     * -1 means no depth has been assigned yet through setDepth().
     */
    int		  	depth = -1;
    boolean		isExpanded = false;// whether this node's children are shown
    boolean		hidden;

    /*! \fn 		TreeNode()
        \brief  Default constructor for the TreeNode.
     */
    public TreeNode()
    {
    }


    /*! \fn 		TreeNode( String text )
        \brief  Constructor for the TreeNode.
        \param  text - the label associated with the node.
     */
    public TreeNode( String text )
    {
        this( text, null, null, null );
    }

    /*! \fn 		TreeNode( String text, Image collapsedImage, Image expandedImage )
        \brief  Constructor for the TreeNode.
        \param  text - the label associated with the node.
        \param  collapsedImage - the image to display if node is collapsed.
        \param  expandedImage  - the image to display if node is expanded.
     */
    public TreeNode( String text, Image collapsedImage, Image expandedImage )
    {
        this( text, collapsedImage, expandedImage, null );
    }

    /*!
        \brief wrapper for CategorySearchTreeNode
     */

    public TreeNode(CategorySearchTreeNode aNode)
    {
	   // aNode must be non-null, since its title is read before the node is stored.
	   this( aNode.getTitle(), null, null, null );
	   mCategorySearchTreeNode = aNode;
    }


    /*! \fn 		TreeNode( String text, TreeView treeView )
        \brief  Constructor for the TreeNode.
        \param  text - the label associated with the node.
        \param  treeView - the TreeView object containing this node.
     */
    public TreeNode( String text, TreeView treeView )
    {
        this( text, null, null, treeView );
    }


    /*! \fn 		TreeNode( String text, Image collapsedImage, Image expandedImage, TreeView treeView )
        \brief  Constructor for the TreeNode.
        \param  text - the label associated with the node.
        \param  collapsedImage - the image to display if node is collapsed.
        \param  expandedImage  - the image to display if node is expanded.
        \param  treeView - the TreeView object containing this node.
     */
    public TreeNode( String text, Image collapsedImage, Image expandedImage,
                     TreeView treeView )
    {
        this.text			= text;
        this.sibling 		= null;
        this.child		 	= null;
        this.collapsedImage = collapsedImage;
        this.expandedImage 	= expandedImage;
        this.numberOfChildren= 0;
        this.dataObject		= null;	////default state is that no data is in the data object
        this.treeView      = treeView;
    }


	/*!
		\brief if node is enabled: this is from a CategorySearchTreeNode
		\return true if enabled or if no backing node CategorySearchTreeNode
	 */

	public boolean isEnabled()
	{
		// A node without a backing CategorySearchTreeNode counts as enabled.
		return (mCategorySearchTreeNode == null ? true : mCategorySearchTreeNode.enabled);
	}

	void setDepth( int depth )
	{
		this.depth = depth;
	}

	public int getDepth()
	{
		return depth;
	}

	public boolean isExpanded()
	{
		return isExpanded;
	}

	public boolean isExpandable()
	{
		// Only having a first child counts; numberOfChildren is not consulted.
		return (child!=null);
	}

	public void expand()
	{
		// Expanding a leaf does nothing, so isExpanded never becomes true for a node without
		// children.
		if ( isExpandable() )
		{
			isExpanded = true;
			if ( this.treeView != null )
				this.treeView.triggerRedraw();
		}
	}

	public void collapse()
	{
		// Collapsing is unconditional and redraws even when the node was already collapsed.
		this.isExpanded = false;
		if ( this.treeView != null )
			this.treeView.triggerRedraw();
	}

   	public void toggle()
   	{
   		// An expanded node always collapses; a collapsed leaf stays unchanged.
   		if ( this.isExpanded )
   	    	collapse();
   	 	else if ( this.isExpandable() )
   	    	expand();
   	}

	public Image getImage()
	{
		// Falls back to the collapsed image when expanded without an expanded image.
		return ((this.isExpanded && expandedImage != null)? expandedImage : collapsedImage);
	}

    public void setExpandedImage( Image image )
    {
    	this.expandedImage = image;
    	// Only redraws when the changed image is the one currently shown.
    	if ( isExpanded() && this.treeView != null )
		this.treeView.triggerRedraw();
    }

    public void setCollapsedImage( Image image )
    {
    	this.collapsedImage = image;
    	if ( !isExpanded() && this.treeView != null )
		this.treeView.triggerRedraw();
    }

    public CategorySearchTreeNode getCategorySearchTreeNode()
    {
	 return mCategorySearchTreeNode;
   	}

   	public String getText()
   	{
        return text;
    }

    public void setText( String s )
    {
	  // Stores a fresh String copy of s; a null s throws NullPointerException.
	  text = new String (s);
        if ( this.treeView != null )
		this.treeView.triggerRedraw();
    }

    public Object getDataObject()
    {
        return dataObject;
    }

    public void setDataObject( Object theObject )
    {
        this.dataObject = theObject;
    }


    public TreeNode getParent()
    {
        return parent;
    }

    public TreeNode getChild()
    {
        return child;
    }

    public TreeNode getSibling()
    {
        return sibling;
    }

    public void setHidden( boolean f )
    {
        hidden = f;
        // Hiding uses repaint(true) instead of triggerRedraw, unlike the other setters.
        if ( this.treeView != null )
		this.treeView.repaint( true );
    }

    public boolean isHidden()
    {
        return hidden;
    }


    public boolean isASiblingVisible()
    {
        if( sibling == null )
            return false;
        if( !sibling.isHidden() )
            return true;

        // Walks the rest of the sibling chain, which was already checked for the first sibling
        // above, and stops at the first visible node.
        TreeNode node = sibling;
        while( node.sibling != null )
        {
            node = node.sibling;
            if( !node.isHidden() )
                return true;
        }
        return false;
    }

    public boolean isAChildVisible()
    {
        if( child == null )
            return false;
        if( !child.isHidden() )
            return true;
        if( child.sibling == null )
            return false;
        // The first child was already found hidden, so this only searches the siblings that follow
        // it.
        return child.isASiblingVisible();
    }

}///end TreeNode
