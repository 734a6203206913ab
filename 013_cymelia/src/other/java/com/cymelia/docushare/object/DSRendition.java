package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;

/**
* An interface for renditions, the copies of a version's content.
* Renditions are used for web viewing, content elements for printing.
*/
public interface DSRendition extends DSObject 
{
//! The rendition classname
static public final String classname = "Rendition";     

//! The rendition_type property tag
static public final String rendition_type = "rendition_type";

//! The size property tag
static public final String size = "size";

//! The generated property tag
static public final String generated = "generated";



/** 
* This method returns the number of content elements in a rendition.
*
*
* @return The number of content elements associated with the rendition.
*
* @exception DSException - on general failures not explicitly named below.
*/ 
int  getContentElementCount() 
	throws DSException;


/** 
* This method returns the array of content elements for a rendition
*   
*
* @return  The array of content elements for a rendition.
*
* @exception DSException - on general failures not explicitly named below.
*/ 
DSContentElement[] getContentElements()
	throws DSException;


/** 
* This method returns the version to which this rendition belongs. 
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - The version to which this rendition belongs.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSVersion  getVersion(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the type of rendition (i.e. Ascii, JPEG, HTML, GIF, etc). 
*
*
* @return - The rendition type.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getRenditionType() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the size in bytes of the rendition (the sum of all its
* content element sizes).
*
*
* @return - The size in bytes of the rendition.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getSize() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the generated property setting.
*
*
* @return - The generated property setting. If true, rendition
* was generated server-side by the addVersion method with 
* DSVersion.GENERATE_RENDITIONS
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean getGenerated() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the property for whether a rendition was generated
* server-side by the addVersion method with DSVersion.GENERATE_RENDITIONS.
*
*
* @param generated - If true, rendition was generated server-side.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void setGenerated(boolean generated)
	throws DSException, DSAuthorizationException;

}
