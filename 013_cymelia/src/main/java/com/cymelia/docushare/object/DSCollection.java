package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

/**
* An interface for collections:  Whereas
* folders are collections of shared documents, channels are collections of
* subscription information, and inboxes are collections of inbox entries,
* collections are simply collections of objects.  They do not have any
* special properties, but support the general <CODE>DSObject</CODE> methods.
* Collection membership is not restricted: objects of any class or type
* can be put into a collection.  Thus collections can factor into the
* organization of delivery, publishing, and subscription, but they
* resist charting the path to a certain type of content and its
* appearance in the DocuShare user interface.   
*/
public interface DSCollection extends DSObject 
{
//! The collection classname
static public final String classname = "Collection";    

//! The logo property tag
static public final String logo           = "logo";           

//! The background image property tag
static public final String bg_image       = "bg_image";       

//! The sort order property tag
static public final String sort_order     = "sort_order";     

//! The view format property tag
static public final String view_format    = "view_format";
 
//! The add_as_draft property tag
static public final String add_as_draft   = "add_as_draft";



/** 
* This method returns the number of children of the collection. 
* This property can be used to define predicates in rule properties. 
*
*
* @return - The number of children in the collection. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getChildCount() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns an iterator over a collection's children.
*
*
* @param selectList - The properties and custom properties to be 
* retrieved in order to instantiate the objects.
*
* @return - An iterator over the children of the Collection.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSObjectIterator  children(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method adds an object to a collection. 
*
*
* @param  obj - The object to be added to the collection.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PubDeposit
* permission for the collection being modified.  
*/ 
void  addChild(DSObject obj)
	throws DSException, DSAuthorizationException;


/** 
* This method removes an object from a collection.
*
*
* @param obj - The object to be removed to the collection.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PubDeposit
* permission for the collection being modified.  
*/ 
void  removeChild(DSObject obj)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the name of the collection's logo. 
*
*
* @return - The collection's logo.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getLogo() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the name of the collection's background image. 
*
*
* @return - The collection's background image name.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getBackgroundImage() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the collection's sort order.
*
*
* @return - the sort order. Can be any one of the following:
* "LastPublished", "LastModified", "Alphabetical" 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getSortOrder() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the collection's preferred view format.
*
*
* @return - the view format. Can be "Simple", "Detailed", "ThumbNail" 
* or "ContentSummary" 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
public String  getViewFormat() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the collection's logo property.
*
*
* @param  logoval - The collection's logo name.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setLogo(String logoval)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the collection's background image property.
*
*
* @param  backgroundval - The collection's background image name.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setBackgroundImage(String backgroundval)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the collection's sort order property.
*
*
* @param  sortval - The collection's sortval setting. 
* Can be any one of the following: 
* "LastPublished", "LastModified", "LastAccessed", "Alphabetical" 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setSortOrder(String sortval)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the collection's preferred view format property.
*
*
* @param  view_formatval - The collection's view_formatval setting. 
* Can be any one of the following: 
* "Simple", "Detailed", "ThumbNail", "ContentSummary"
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setViewFormat(String view_formatval)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the add_as_draft property setting.
*
*
* @return - the add as draft setting. If true, content
* contributed to folder will be draft content.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getAddAsDraft() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the add_as_draft property.
*
*
* @param add_as_draftval - the add as draft setting.  Set to true for 
* content contributed to folder to default to be draft content.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void setAddAsDraft(boolean add_as_draftval)
	throws DSException, DSAuthorizationException;

/**
* This method returns the spamControl property.
*
*
* @return - the spam control setting of the collection.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed.
*/
String getSpamControl()
	throws DSException, DSAuthorizationException;
}
