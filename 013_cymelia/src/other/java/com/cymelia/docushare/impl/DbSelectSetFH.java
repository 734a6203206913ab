package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSSelectSet;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A foundation type which combines in one object the select set
 * for properties and links data.
 */

public final class DbSelectSetFH {

    
    /**
     * Holds the property and link select sets for a query, plus the shared-ACL flag.
     */
    private DSSelectSet propsSet;
    private DSSelectSet linksSet;
    private boolean acl;
    private static final String delimiter = ",";


    /** 
     * The default constructor of an object, building empty
     * DSSelectSets and setting acl to false.
     */
    public DbSelectSetFH()  {
        // Both sets start empty and never null, so callers of the getters do not need to check for
        // null after this constructor.
        propsSet = new DSSelectSet();
        linksSet = new DSSelectSet();
        acl = false;
    }

    /** 
     * This constructor takes two comma separated strings, one
     * that contains a list of properties and one that contains a list
     * of links.  It is intended to provide a simpler (for string
     * generation) way to define an projected query.
     * 
     * @param  commaSepStringProps A comma separated string of property names.
     * @param  commaSepStringLinks A comma separated string of link names.
     * @param  acl                 The shared ACL status of this object.
     */  
    public DbSelectSetFH(String commaSepStringProps, String commaSepStringLinks, boolean acl)  {
        // Both strings are tokenized before delegating. A null string makes StringTokenizer throw
        // NullPointerException, whereas the array constructor accepts null arrays.
        this(  DbSelectSetFH.parseCommaSeparatedString(commaSepStringProps),
               DbSelectSetFH.parseCommaSeparatedString(commaSepStringLinks),
               acl );
    }

    /** 
     * This constructor takes a pair of String arrays to build the
     * select sets.
     * 
     * @param  propNames An array of String propert names.
     * @param  linkNames An array of String link names.
     * @param  acl       The shared ACL status of this object.
     */  
    public DbSelectSetFH(String [] propNames, String [] linkNames, boolean acl)  {
      // A null array becomes an empty set, so this constructor never leaves a null select set.
      if (propNames != null) {
	this.propsSet = new DSSelectSet(propNames);
      }
      else {
	this.propsSet = new DSSelectSet();
      }
      if (linkNames != null) {
	this.linksSet = new DSSelectSet(linkNames);
      }
      else {
	this.linksSet = new DSSelectSet();
      }
      this.acl = acl;
    }

    /** 
     * This constructor takes a pair of DSSelectSets and assigns them
     * the member variables.
     * 
     * @param  props A DSSelectSet of properties.
     * @param  links A DSSelectSet of links.
     * @param  acl   The shared ACL status of this object.
     */  
    public DbSelectSetFH(DSSelectSet props, DSSelectSet links, boolean acl)  {
        // Stores the given references as they are, so null is kept and later changes the caller
        // makes to these sets show through here.
        this.propsSet = props;
        this.linksSet = links;
        this.acl = acl;
    }

    /** 
     * This get method will return the propsSelectSet.
     *  
     * @return The DSSelectSet of all properties to be operated on.
     */ 
    public DSSelectSet getPropsSelectSet() {
        // Returns the held reference, not a copy.
        return this.propsSet;
    }

    /** 
     * This set method will replace the propsSelectSet.
     *
     * @param selectList The DSSelectSet to replace the propsSelectSet.
     */  
    public void setPropsSelectSet( DSSelectSet selectList ) {
        // Accepts null, in which case getPropsSelectSet then returns null.
        this.propsSet = selectList;
    }

    /** 
     * This get method will return the linksSelectSet.
     *  
     * @return The DSSelectSet of all links to be operated on.
     */ 
    public DSSelectSet getLinksSelectSet() {
        return this.linksSet;
    }

    /** 
     * This set method will replace the linksSelectSet.
     *
     * @param selectList The DSSelectSet to replace the linksSelectSet.
     */  
    public void setLinksSelectSet( DSSelectSet selectList ) {
        // Accepts null, in which case getLinksSelectSet then returns null.
        this.linksSet = selectList;
    }

    /* 
     * Gets the shared ACL status of this object.
     *
     * @return The shared ACL status sof this object.
     */ 
    public boolean getACL() {
        // True means the objects are treated as sharing an ACL.
        return this.acl;
    }    

    /* 
     * Sets the shared ACL status of this object.
     *
     * @param acl The shared ACL status of this object.
     */ 
    public void setACL( boolean acl ) {
        this.acl = acl;
    }    

    /** 
     * Creates a string array out of a comma separated string.
     *
     * @return String [] of tokens
     */ 
    private static String [] parseCommaSeparatedString(String string) {
        // Splits on both whitespace and commas, and drops empty tokens. For example, "a, b,,c "
        // gives [a, b, c], and "" gives an empty array.
        StringTokenizer st = new StringTokenizer(string, " \t\n\r\f,", false);
        List list = new ArrayList();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        } 
        // Passing an array of the exact size lets toArray fill it and return it as a String[].
        return (String [])list.toArray(new String[list.size()]);
    }

}
