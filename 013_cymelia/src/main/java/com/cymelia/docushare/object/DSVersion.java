package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSProperties;

/**
* An interface for versions.  A version represents one revision of a
* document.  Its content consists of renditions, each of which in turn
* includes one or more content elements (often just one). 
*/
public interface DSVersion extends DSObject 
{
//! The version classname.
static public final String  classname = "Version";    

//! The version number property tag.
static public final String  version_number     = "version_number";

//! The revision property tag.
static public final String  revision_comments  = "revision_comments";

//! The abstract property tag.
static public final String  abstract_property  = "abstract";



/** 
* This method returns the original unconverted rendition.  
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - The original rendition. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSRendition  getOriginalRendition(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the preferred rendition for the version. 
* The preferred rendition is to be used when determining which 
* rendition of the version to display for viewing.
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - The preferred rendition for the version. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSRendition  getPreferredRendition(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the preferred rendition.
*
*
* @param  prefrend - The rendition to be flagged as the preferred rendition.  
* Its preferred property will also be set to true. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the current version. 
*/ 
void  setPreferredRendition(DSRendition prefrend)
	throws DSException, DSAuthorizationException;


/** 
* This method returns a rendition of the specified type.
*
*
* @param  renditiontype - The requested rendition type.
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - The requested rendition.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSRendition  getRendition(String renditiontype, DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns a converted rendition of an unconverted file related to
* the version  to the specified type.
*
* @param  conversionProperties - This parameter sets the source and
* the target mediatypes.
* 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*
* @exception DSConversionException - In the case of conversion error.
*/
DSRendition getRendition(String renditiontype, DSSelectSet selectList, 
			boolean addasnewversion, 
			DSProperties conversionProperties)
	throws DSException, DSAuthorizationException, DSConversionException;


/** 
* This method returns the rendition of the given type and detail, made by
* conversion when it does not exist and create is set.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*
* @exception DSConversionException - In the case of conversion error.
*/
DSRendition getRendition(String renditiontype, String renditiondetail,
			DSSelectSet selectList, boolean create,
			DSProperties prototype)
	throws DSException, DSAuthorizationException, DSConversionException;


/** 
* This method returns the rendition of the given type and detail, made by
* the named converter when it does not exist and create is set.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*
* @exception DSConversionException - In the case of conversion error.
*/
DSRendition getRendition(String renditiontype, String renditiondetail,
			DSSelectSet selectList, boolean create,
			DSProperties prototype, String converterName)
	throws DSException, DSAuthorizationException, DSConversionException;


/** 
* This method returns the document to which this version belongs. 
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - The document to which this version belongs.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSDocument  getDocument(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the number of renditions in a version.
*
*
* @return - The number of renditions associated with the version. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int getRenditionCount()
	throws DSException, DSAuthorizationException;


/** 
* This method returns an iterator over the renditions associated this version.
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - An iterator over the renditions of the version. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSObjectIterator  getRenditions(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method adds a rendition to a version.
*
*
* @param  values - The values for the new rendition.
*
* @param contentElements - The content elements to be added to the rendition. 
*
* @return The handle of the newly created rendition. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PUBDEPOSIT
* permission for the data being accessed. 
*/ 
DSHandle  addRendition(DSProperties values, 
                          DSContentElement[] contentElements)
	throws DSException, DSAuthorizationException, 
            DSLockException, DSInvalidLicenseException;


/** 
* This method drops a rendition from the version. 
*
*
* @param  renditiontype - The type of rendition (Jpeg for example) to be removed.
*
* @exception DSException - on general failures not explicitly named below.
* 
* @exception DSAuthorizationException - If the user does not have PUBDEPOSIT 
* permission for the data being accessed. 
*/ 
void  removeRendition(String renditiontype)
	throws DSException, DSAuthorizationException;


/** 
* This method returns a boolean value which indicates whether the current
* version is a draft. 
*
*
* @return - True if the current version is a draft. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean isDraft()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the version_number.
*
*
* @return - The version number of the version. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
public int getVersionNumber()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the revision_comments property of a version.  
*
*
* @return - The revision_comments for the version. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String getRevisionComments()
	throws DSException, DSAuthorizationException;


/** 
* This method returns the abstract for the version. 
*
*
* @return - The abstract for this document, preferably devoid of formatting.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String getAbstract()
	throws DSException, DSAuthorizationException;

}
