package com.cymelia.docushare.jdbc.sqlserverbase;

import java.sql.SQLException;

public class BaseSQLTreeNode 
{       
    private final static String footprint = "$Revision:   3.10.3.0  $"; 

    // "Escape" root node type
    
    final static int NODE_ESCAPE_ROOT               = 8192;
    final static int NODE_TIME_ESCAPE               = 8193;
    final static int NODE_DATE_ESCAPE               = 8194;
    final static int NODE_TIMESTAMP_ESCAPE          = 8196;
    final static int NODE_FUNCTION_ESCAPE           = 8200;
    final static int NODE_OUTER_JOIN_ESCAPE         = 8208;
    final static int NODE_CALL_PROCEDURE_ESCAPE     = 8209;
    final static int NODE_CALL_FUNCTION_ESCAPE      = 8210;
    final static int NODE_ESCAPE_ESCAPE             = 8212;
    
    // Root node
    
    final static int NODE_ROOT                      = 1001;
    
    // Statement roots
    
    final static int NODE_STATEMENT_ROOT            = 1002;
	final static int NODE_SELECT_STATEMENT          = 1003; 
	final static int NODE_INSERT_STATEMENT          = 1004; 
	final static int NODE_UPDATE_STATEMENT          = 1005;
    final static int NODE_UNKNOWN_STATEMENT         = 1006; 
    final static int NODE_PAREN_ROOT                = 1007; 
	
	// Statement components
	
	final static int NODE_FROM_CLAUSE               = 1008; 
	final static int NODE_WHERE_CLAUSE              = 1009; 
    final static int NODE_GROUPBY_CLAUSE            = 1010;
    final static int NODE_SETOP_ROOT                = 1011;
	final static int NODE_ORDERBY_CLAUSE            = 1012;
	final static int NODE_HAVING_CLAUSE             = 1013;
	final static int NODE_LIST_PART                 = 1014; 
    final static int NODE_STATEMENT_SEPARATOR       = 1015;
    final static int NODE_UNKNOWN                   = 1016;
    final static int NODE_PARAMETER                 = 1018;
	final static int NODE_COMMA                     = 1019;
	final static int NODE_WHITESPACE                = 1020;
    final static int NODE_COMMENT                   = 1021;
    final static int NODE_QUERY_EXP                 = 1022;
    final static int NODE_TABLE_REFERENCE           = 1023;  
    
	final static int NODE_ESCAPE_PARAMETER          = 1024;
	
    final static int NODE_LEFT_OUTER_JOIN_OP        = 1035;
    final static int NODE_RIGHT_OUTER_JOIN_OP       = 1036;
    final static int NODE_FULL_OUTER_JOIN_OP        = 1037;
    final static int NODE_SEARCH_CONDITION          = 1038;
    final static int NODE_CREATE_TABLE_STATEMENT	= 1039;	// CREATE TABLE statement.
    final static int NODE_FOR_CLAUSE                = 1040;

    final static int NODE_PREDICATE_ROOT            = 1041;
    final static int NODE_PREDICATE_TYPE_ROOT       = 1042;
    final static int NODE_COMPARISON_PREDICATE_ROOT = 1043;
    final static int NODE_BETWEEN_PREDICATE_ROOT    = 1044;
    final static int NODE_IN_PREDICATE_ROOT         = 1045;
    final static int NODE_LIKE_PREDICATE_ROOT       = 1046;
    final static int NODE_VALUE_EXPRESSION_ROOT     = 1047;
    final static int NODE_DELETE_STATEMENT          = 1048;
	
	/**
	*	Data members
	**/
	
	int type;
	String value;
	BaseSQLTreeNode parent;
	BaseSQLTreeNode rightSibling;
	BaseSQLTreeNode leftMostChild;




    /**
    *   The following class methods manage the tree structure.
    **/

    /**
    *   Constructor
    **/

    BaseSQLTreeNode(int type)
    {
        this.type = type;
    } 
    
    /**
    *   Constructor
    **/

    BaseSQLTreeNode(int type, String value)
    {
        this.type = type;
        this.value = value;
    }
    
    /** 
    *   Set the node's parent.
    **/

    public void setParent (BaseSQLTreeNode parent) 
    {
        // Set node's parent
        
        this.parent = parent;
    } 
    
    /** 
    *   Get the node's parent. 
    **/

    public BaseSQLTreeNode getParent() 
    {
        return (parent);
    } 
    
    /**
    *   When a child is added, the first child added becomes the leftMostChild.
    *   Each additional child added is connected to it's siblings via the
    *   rightSibling member. 
    **/

    public void setNextChild (BaseSQLTreeNode newChild) 
    {
        // Adding a node that already has right siblings attaches that whole chain, and each node
        // in it takes this node as parent.
        BaseSQLTreeNode currentNode;
        
        if (newChild != null) 
        {
            // Set the new child's parent
            
            newChild.parent = this;
                      
            if (leftMostChild == null) 
            {
               
                // New child is the first child
                
                leftMostChild = newChild;
               
            }
            else 
            {
               
                // New child is pushed to the end of the sibling list
                // Get the leftmost child
                
                currentNode = leftMostChild;
                
                // Walk the list of left most child's right siblings
                // The currentNode variable will point to the right most
                // sibling of the leftmost child when the while condition
                // is false
                
                while (currentNode.rightSibling != null) 
                {
                    currentNode = currentNode.rightSibling;
                }
                
                currentNode.rightSibling = newChild;
            }
            
            // Set the parent of all of the new child's right siblings.
            
            while (newChild.rightSibling != null) 
            {
                newChild = newChild.rightSibling;
            
                newChild.parent = this;
            }
        }
    }
    
    /**
    *   Add right sibling
    **/

    public void setRightSibling (BaseSQLTreeNode newSib) 
    {
        // Only the link is set. Neither parent nor the newSib chain is adjusted.
        rightSibling = newSib;
    }
    
    /**
    *   Add sibling to node
    *   Note:  parent links are set
    **/

    public void addNextSibling (BaseSQLTreeNode newSib)
    {
        BaseSQLTreeNode lastSibling;
        
        if (newSib != null) {
            
            // Walk the sibling list to determine the last sibling

            lastSibling = this;
            
            while (lastSibling.rightSibling != null) {
                
                lastSibling = lastSibling.rightSibling;
            }
            
            // Append the new sibling and set its parent.
            
            lastSibling.rightSibling = newSib;
            
            // The new node takes this node's parent. Any siblings chained after newSib keep their
            // old parent.
            newSib.parent = parent;
        }
    }
    
    /**
    *   Get (reference) a node's child.
    **/

    public BaseSQLTreeNode leftMostChild() 
    {
        return (leftMostChild);
    }
    
    /**
    *   Get (reference) the current nodes (or leftmostchild nodes) right sibling.
    **/

    public BaseSQLTreeNode getRightSibling() 
    {
        return (rightSibling);
    }
    
    /**
    *   Get a pointer to a nodes previous node sibling or
    *   if there is no previous sibling, return it's parent.
    *
    *   CAUTION should be used when we care whether or not the previous
    *       node is a sibling.
    **/

    public BaseSQLTreeNode getPrevious() 
    {
        // Returns null only for a node that has no parent. If this node is not among its parent's
        // children, the loop runs off the end and throws.
        BaseSQLTreeNode currentNode = null;
        BaseSQLTreeNode sibling;
        
        if (parent != null) {
            // get first child of parent
            
            sibling = parent.leftMostChild;
            
            // go until we are about to hit 'this'
            
            while (sibling != this) {
                currentNode = sibling;
                sibling = sibling.rightSibling;
            }
            
            // no previous sibling was found
            
            if (currentNode == null) {
                currentNode = parent;
            }
        }
        
        return (currentNode);
    }
    
    /**
    *   Remove a node's children.
    *   Note: NOTHING REFERING TO THESE NODES MAY BE USED ONCE THEY
    *   HAVE BEEN REMOVED FROM THE TREE. 
    **/

    public void removeChildren() 
    {
        BaseSQLTreeNode currentNode;
        BaseSQLTreeNode removalNode;
        
        currentNode = leftMostChild;
        leftMostChild = null;
        
        while (currentNode != null) {
            
            removalNode = currentNode;
            
            // Siblings are left linked to each other. Only the parent links are cleared.
            currentNode = currentNode.rightSibling;
            
            // The side effect of this statement is that nothing referenced
            // by the removalNode will be working
            
            removalNode.parent = null;
        }
    }
    
    /**
    *   This method quickly replaces an entire subtree with a single
    *   node
    *
    *   CAUTION
    *   This method is dangerous!!!
    *      - No sanity checking occurs.
    **/

    public void replaceSubTreeWithSingleNode(BaseSQLTreeNode replacementNode)
    {
        // The old children are dropped without changing their links, and any right sibling of
        // replacementNode stays attached.
        leftMostChild = replacementNode; // replacement node becomes the first child of this node
        replacementNode.parent = this;
    }
    
    /**
    *   Replace a range of nodes with a specified node
    **/

    public void replaceRange(BaseSQLTreeNode left, BaseSQLTreeNode right, BaseSQLTreeNode replacementNode, BaseExceptions e) throws SQLException
    {
        BaseSQLTreeNode currentNode;
        BaseSQLTreeNode parentNode;
        
        parentNode = left.getParent();
        
        // Both left and right must be children of the same parent as left, with right at or after
        // left. If not, the loops below run off the end of the list.
        if (parentNode.leftMostChild == left) {
            
            // New node becomes leftMostChild of parent
            
            parentNode.leftMostChild = replacementNode;
            replacementNode.parent = parentNode;
        }
        else {
            
            // Adjust previous sibling
            
            currentNode = parentNode.leftMostChild;
            
            while (currentNode.rightSibling != left) {
                currentNode = currentNode.rightSibling;
            }
            
            currentNode.rightSibling = replacementNode;
            // currentNode.parent equals parentNode here, because currentNode is a child of that
            // parent.
            replacementNode.parent = currentNode.parent;
        }
        
        // take care of next pointers
        
        currentNode = left;
        
        // This moves right from left until the sibling that is right, or that contains right below
        // it. The replacement then links to whatever follows that sibling.
        while (!existsInSubtree(currentNode, right, e)) {
            
            currentNode = currentNode.rightSibling;
        }
        
        replacementNode.rightSibling = currentNode.rightSibling;
    }
    
    private boolean existsInSubtree(BaseSQLTreeNode root, BaseSQLTreeNode subTree, BaseExceptions e) throws SQLException
    {
        boolean found = false;
        
        // A node counts as being inside its own subtree.
        if (root == subTree) {
            found = true;
        }
        else {
            BaseSQLNodeLocator nl = new BaseSQLNodeLocator();
            
            if (nl.exists(root, subTree, e)) {
                found = true;
            }
        }
        
        return (found);
    }


}
