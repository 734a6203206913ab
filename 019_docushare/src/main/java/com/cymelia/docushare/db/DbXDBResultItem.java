/*
 * Wraps a DbResultItem together with a list of hit rows, each a HashMap describing one node of a
 * matched XML fragment, and renders those rows as XML or as plain text. toHitString creates a DOM
 * document with a resultset root, lets toHitElement fill it, and serializes the result to a
 * string. toHitElement picks one of four builders from dbProvider and syntax. The non-SQLServer
 * builders find each row's parent by its level, using a list as a stack; the SQLServer builders
 * find it by context_nodeid, using a map of elements already built. Parents must come before their
 * children, and each level-1 row starts a new value element.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** XDB version of a result item.  It wraps a DbResultItem, and also keeps the hit strings
*   in a list.
*/
public class DbXDBResultItem implements Serializable {
  static final long serialVersionUID = 32043743080328L;

  /**
   * getHandle and toAscii dereference this, so it must not be null when they are called.
   */
  private DbResultItem dbResultItem = null;
  /**
   * Each entry must be a HashMap with Integer values under level and nodetype and String values
   * under nodedata and nodename; the SQLServer builders also read Integer nodeid and
   * context_nodeid, the others a String rowid.
   */
  private ArrayList hitStrings = null;
  /**
   * Only the exact value xml selects the element-building builders; any other value gives the
   * generic context/content layout.
   */
  private String syntax = "default";
  /**
   * Only the exact value SQLServer selects the nodeid-linked builders; every other value,
   * including this default, uses the level-stack builders.
   */
  private String dbProvider = "Oracle";
  /**
   * Read only by the non-SQLServer builders when showXDBAttributes is set: true writes the row's
   * rowid under attribute rowid, false under attribute nodeid.
   */
  private boolean useRowid = false;
  
  private String webdavPath = null;

  /** Constructor.
  */
  public DbXDBResultItem(DbResultItem dbResultItem) {
    this.dbResultItem = dbResultItem;
    // Starts with an empty list so the builders and addHitString have a list to work on.
    hitStrings = new ArrayList();
  }

  /** Constructor.
  */
  public DbXDBResultItem(DbResultItem dbResultItem, ArrayList hitStrings) {
    this.dbResultItem = dbResultItem;
    // The list is kept as given rather than copied, so later changes by the caller show up here; a
    // null list is replaced on the first addHitString.
    this.hitStrings = hitStrings;
  }

  /** Constructor.
   */
  public DbXDBResultItem(DbResultItem dbResultItem, ArrayList hitStrings, String syntax, String dbProvider) {
    this.dbResultItem = dbResultItem;
    this.hitStrings = hitStrings;
    // A null argument keeps the field's default instead of overwriting it, so the string
    // comparisons in toHitElement always have a non-null receiver.
    if (syntax != null) this.syntax = syntax;
    if (dbProvider != null) this.dbProvider = dbProvider;
  }
  
  /** Constructor.
   */
  public DbXDBResultItem(DbResultItem dbResultItem, ArrayList hitStrings, String syntax, String dbProvider, boolean useRowid) {
    this.dbResultItem = dbResultItem;
    this.hitStrings = hitStrings;
    if (syntax != null) this.syntax = syntax;
    if (dbProvider != null) this.dbProvider = dbProvider;
    this.useRowid = useRowid;
  }


  /** Returns the handle for this resultItem
  */
  public DSHandle getHandle() {
    return dbResultItem.getHandle();
  }

  public String getWebdavPath() {
    return webdavPath;
  }

  public void setWebdavPath(String davUri) {
    webdavPath = davUri;
  }

  public DbResultItem getDbResultItem() {
    return dbResultItem;
  }

  public ArrayList getHitStrings() {
    return hitStrings;
  }
  
  public String getSyntax() {
    return syntax;
  }

  /** Adds hitstrings to the list. If hitStrings is null, create a new ArrayList
   */
  public void addHitString(Object hitString) {
    if (hitStrings == null)
      hitStrings = new ArrayList();
    
    // Any object is accepted, but the builders and toAscii cast each entry to HashMap.
    hitStrings.add(hitString);
  }

  /** Add list of hitStrings to resultItem. If resultItem.hitStrings is null, 
   * initialize array list.
   */
  public void addHitString(ArrayList hitStrings) {
    if (this.hitStrings == null)
      this.hitStrings = new ArrayList();

    // Even with a null argument, this.hitStrings ends up non-null; nothing is added.
    if (hitStrings != null)
      this.hitStrings.addAll(hitStrings);
  }

  public String toHitString() {
    // Stays null if building or serialization throws, so callers get null rather than a partial
    // string.
    String hitString = null;
    Document doc = new DocumentImpl();
    Element resultElement = doc.createElement("resultset");
    doc.appendChild( resultElement );
    try { 
      toHitElement(resultElement);
      OutputFormat format = new OutputFormat( doc );
      StringWriter stringOut = new StringWriter();
      XMLSerializer serial = new XMLSerializer( stringOut, format );
      // Only the resultset element is serialized, holding one value child per level-1 hit row.
      serial.serialize( resultElement );
      hitString = stringOut.toString();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return hitString;
  }
  
  /** Create a new element hierarchy below resultElement from the hit nodes.
   *  Nodetypes 2 and 3 become elements, 4 is an attribute, anything else is
   *  treated as text.
   */  
  public void toHitElement(Element resultElement) {
    toHitElement(resultElement, false);
  }
  
  public void toHitElement(Element resultElement, boolean showXDBAttributes) {
    // Provider is checked first, then syntax, giving four combinations.
    if( dbProvider.equals("SQLServer") ) {
      if(syntax.equals("xml"))
        toXMLHitElementSQLServer(resultElement, showXDBAttributes);
      else 
        toDefaultHitElementSQLServer(resultElement, showXDBAttributes);
    }
    else {
      if(syntax.equals("xml"))
        toXMLHitElement(resultElement, showXDBAttributes);
      else
        toDefaultHitElement(resultElement, showXDBAttributes);
    }
  }

	/**
	 * For rows (level 1, type 2, book), (level 2, type 4, id), (level 3, type 1, 42): book is
	 * added under a new value element at stack index 1; id becomes a pending attribute name
	 * because last_level 1 is not above 2; the text row's level drops to 2 and sets id="42" on
	 * book.
	 */
	private void  toXMLHitElement(Element resultElement, boolean showXDBAttributes) {
		Element currentElement = null;
		Element parentElement = null;
		ArrayList stack = new ArrayList();
		String attname = null;
		boolean att = false;
		Document doc = resultElement.getOwnerDocument();
		int last_level = 0;
		try {
			Iterator iter = hitStrings.iterator();
			while (iter.hasNext()) {
				HashMap result = (HashMap) iter.next();
				int level = ((Integer) result.get("level")).intValue();
				int type = ((Integer) result.get("nodetype")).intValue();
				String rowid = ((String) result.get("rowid"));
				if( level == 1 ) {
					parentElement = doc.createElement("value");
					stack.clear();
					stack.add(0, parentElement);
					resultElement.appendChild(parentElement);
				}
				if( att == true )
				  level--; // the value of a pending attribute sits one level deeper
        // A level deeper than any recorded element throws here; the catch below prints it and
        // leaves the tree built so far.
        parentElement = (Element) stack.get( level - 1 );
				if( type == 2 || type == 3 ) {
					currentElement = doc.createElement( (String) result.get("nodedata" ) );
					// Inserting at index level makes stack.get(level) this element, so rows at
					// level+1 attach to it.
					stack.add(level , currentElement);
				  parentElement.appendChild(currentElement);
					if( showXDBAttributes ) {
						if( useRowid )
							currentElement.setAttribute("rowid", rowid);
						else
							currentElement.setAttribute("nodeid", rowid);
						currentElement.setAttribute("nodetype", ((Integer) result.get("nodetype")).toString());
						currentElement.setAttribute("level", ((Integer) result.get("level")).toString());
						currentElement.setAttribute("parent_nodename", (String) result.get("nodename" ) );
					}
				}
				else if( type == 4 ) {
					// A type-4 row names an attribute of currentElement only if an element exists
					// and this row is not shallower than the previous one.
					att = true;
					// check if new "currentElement" or attribute
					if( currentElement != null && last_level <= level )
						attname = (String) result.get("nodedata" );
					else {
					   // Otherwise the type-4 row becomes an element named by its nodedata, and no
					   // attribute stays pending.
					   currentElement = doc.createElement( (String) result.get("nodedata" ) );
					   stack.add(level , currentElement);
					   parentElement.appendChild(currentElement);
						 att = false;
						 if( showXDBAttributes ) {
							 if( useRowid )
								 currentElement.setAttribute("rowid", rowid);
							 else
								 currentElement.setAttribute("nodeid", rowid);
							 currentElement.setAttribute("nodetype", ((Integer) result.get("nodetype")).toString());
							 currentElement.setAttribute("level", ((Integer) result.get("level")).toString());
							 currentElement.setAttribute("parent_nodename", (String) result.get("nodename" ) );
					   }
					}
				}
				else {
				  // A pending attribute takes this row's nodedata as its value; a null value sets
				  // nothing but still clears the pending state.
				  if( att == true && attname != null) {
				  	String nodedata = (String) result.get("nodedata");
				  	if( nodedata != null )
						  currentElement.setAttribute(attname, nodedata );
				  	attname = null;
						att = false;
				  }
					 else
				 		parentElement.appendChild(doc.createTextNode( (String) result.get("nodedata") ));
				}
				// Stores the level after any decrement, which the next type-4 row compares
				// against.
				last_level = level;
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row with nodetype above 1 becomes a context element holding its nodedata text and is
	 * recorded at its level, so deeper rows nest inside it; other rows become content leaves. Rows
	 * (1, type 2, a) and (2, type 1, x) give value/context "a" with a content "x" child.
	 */
	private void  toDefaultHitElement(Element resultElement, boolean showXDBAttributes) {
		Element currentElement = null;
		ArrayList stack = new ArrayList();
		Document doc = resultElement.getOwnerDocument();
		
		try{ 
			Iterator iter = hitStrings.iterator();
			while(iter.hasNext()) {
				HashMap result = (HashMap) iter.next();
				int level = ((Integer) result.get("level")).intValue();
				int type = ((Integer) result.get("nodetype")).intValue();
				String rowid = ((String) result.get("rowid"));
				if( level == 1 ) {
					currentElement = doc.createElement("value");
					stack.clear();
					stack.add(0, currentElement);
					resultElement.appendChild(currentElement);
				}
				Element parentElement =  (Element) stack.get( level - 1 );
				// Content elements are not pushed, so they never become parents.
				if( type > 1) {
					currentElement = doc.createElement("context");
					stack.add(level , currentElement);
				}
				else 
					currentElement = doc.createElement("content");
				parentElement.appendChild( currentElement );
				currentElement.appendChild(doc.createTextNode( (String) result.get("nodedata" )));
				if( showXDBAttributes ) {
					if( useRowid )
						currentElement.setAttribute("rowid", rowid);
					else
						currentElement.setAttribute("nodeid", rowid);
					currentElement.setAttribute("nodetype", ((Integer) result.get("nodetype")).toString());
					currentElement.setAttribute("level", ((Integer) result.get("level")).toString());
					currentElement.setAttribute("parent_nodename", (String) result.get("nodename" ) );
				}
			} 
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
  
  /**
   * Applies the same element, attribute and text rules as toXMLHitElement, but no exception is
   * caught here, so failures reach the caller of toHitElement; toHitString catches them.
   */
  private void  toXMLHitElementSQLServer(Element resultElement, boolean showXDBAttributes) {
    Element currentElement = null;
    Element parentElement = null;
    HashMap stack = new HashMap();
    String attname = null;
    boolean att = false;
    Document doc = resultElement.getOwnerDocument();
    
    Iterator iter = hitStrings.iterator();
    while (iter.hasNext()) {
      HashMap result = (HashMap) iter.next();
      int type = ((Integer) result.get("nodetype")).intValue();
      int nodeid = ((Integer) result.get("nodeid")).intValue();
      int context_nodeid = ((Integer) result.get("context_nodeid")).intValue();
      String nodename = (String) result.get("nodename");
      String nodedata = (String) result.get("nodedata");
      // The value element itself is not stored in the map, so it is the parent only of its level-1
      // row.
      if( ((Integer) result.get("level")).intValue() == 1 ) {
        parentElement = doc.createElement("value");
        resultElement.appendChild( parentElement );
        stack.clear();
      }
      else 
        parentElement = (Element) stack.get( new Integer( context_nodeid ) );
      // check type: 2 and 3 are elements, 4 is an attribute, anything else is text
      if( type == 2 || type == 3 ) {
        currentElement = doc.createElement( nodedata );
        stack.put( new Integer( nodeid ), currentElement);
        parentElement.appendChild(currentElement);
        if( showXDBAttributes ) {
          // Always written as nodeid; useRowid is not consulted on this path.
          currentElement.setAttribute("nodeid", Integer.toString( nodeid ));
          currentElement.setAttribute("nodetype", ((Integer) result.get("nodetype")).toString());
          currentElement.setAttribute("level", ((Integer) result.get("level")).toString());
          currentElement.setAttribute("parent_nodename", (String) result.get("nodename" ) );
        }
      }
      else if( type == 4 ) {
        // The row names an attribute, set later on currentElement, when its context node was built
        // as an element; otherwise it becomes an element named by nodename, not by nodedata as in
        // the other provider's builder.
        att = true;
        // check if new "currentElement" or attribute
        if( currentElement != null && stack.containsKey( new Integer( context_nodeid )))
          attname = nodedata;
        else {
           currentElement = doc.createElement( nodename );
           stack.put( new Integer( nodeid ), currentElement);
           parentElement.appendChild(currentElement);
           att = false;
           if( showXDBAttributes ) {
             currentElement.setAttribute("nodeid", Integer.toString( nodeid ));
             currentElement.setAttribute("nodetype", ((Integer) result.get("nodetype")).toString());
             currentElement.setAttribute("level", ((Integer) result.get("level")).toString());
             currentElement.setAttribute("parent_nodename", (String) result.get("nodename" ) );
           }
        }
      }
      else {
        if( att == true && attname != null) {
          currentElement.setAttribute(attname, nodedata);
          attname = null;
          att = false;
        }
        else
          parentElement.appendChild(doc.createTextNode( nodedata ));
      }
    }
  }
  
  /**
   * Same context/content layout as toDefaultHitElement, with each row's parent found through
   * context_nodeid instead of level.
   */
  private void toDefaultHitElementSQLServer(Element resultElement, boolean showXDBAttributes) {
    Element currentElement = null;
    Element parentElement = null;
    HashMap stack = new HashMap();
    Document doc = resultElement.getOwnerDocument();
    Iterator iter = hitStrings.iterator();
    while (iter.hasNext()) {
      HashMap result = (HashMap) iter.next();
      int type = ((Integer) result.get("nodetype")).intValue();
      int nodeid = ((Integer) result.get("nodeid")).intValue();
      int context_nodeid = ((Integer) result.get("context_nodeid")).intValue();
      String nodedata = (String) result.get("nodedata");
      if( ((Integer) result.get("level")).intValue() == 1 ) {
        parentElement = doc.createElement("value");
        resultElement.appendChild( parentElement );
        stack.clear();
      }
      else {
        parentElement = (Element) stack.get( new Integer( context_nodeid ) );
      }
      if( type > 1) {
        currentElement = doc.createElement("context");
        // Only context elements are stored, so only they can be looked up as parents.
        stack.put( new Integer(nodeid), currentElement);
      }
      else 
        currentElement = doc.createElement("content");
      parentElement.appendChild( currentElement );
      currentElement.appendChild(doc.createTextNode(  nodedata ));
      if(showXDBAttributes) {
        currentElement.setAttribute("nodeid", Integer.toString( nodeid ));
        currentElement.setAttribute("nodetype", ((Integer) result.get("nodetype")).toString());
        currentElement.setAttribute("level", ((Integer) result.get("level")).toString());
        currentElement.setAttribute("parent_nodename", (String) result.get("nodename" ) );
      }
    } 
  }

  /**
   * Writes url directly followed by the handle's string form, a slash and the title property, then
   * one line per hit row with its nodedata indented by one tab per level. A level-2 row with
   * nodedata abc gives two tabs, abc, and a newline. The wrapped item's property map must be
   * non-null.
   */
  public String toAscii(String url) {
    StringBuffer buf = new StringBuffer(url);
    buf.append(getHandle().toString()).append("/");
    buf.append(dbResultItem.getProperties().get("title"));
    buf.append("\n");

    Iterator iter = hitStrings.iterator();
		while(iter.hasNext()) {
			HashMap result = (HashMap) iter.next();
      String nodedata = (String) result.get("nodedata");
      int level = ((Integer) result.get("level")).intValue();
      for( int i = 0; i < level; i++ )
        buf.append("\t");
      buf.append(nodedata).append("\n");
    }
    return buf.toString();
  }
}
