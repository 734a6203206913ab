package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;

/**
 * DSRendition represents a DocuShare rendition for a content element. A 
 * rendition is an alternate representation of the content, such as 
 * a thumbnail image. The generated property indicates whether the rendition
 * exists yet -- if <code>false</code>, it may exist in the future.
 */
public interface DSRendition extends DSObject
{
  /**
   * The name of the DocuShare class that DSRendition represents.
   */
  public static final String classname = "Rendition";
    
  /**
   * The name of the
   * <em>rendition_type</em>
   * property of DSRendition.
   * <p>
   *
   * @see #getRenditionType
   */
  final static public String rendition_type = "rendition_type";  
  /**
   * The name of the
   * <em>size</em>
   * property of DSRendition.
   * <p>
   *
   * @see #getSize
   */
  final static public String size = "size";
    
  /**
   * The name of the
   * <em>generated</em>
   * property of DSRendition.
   * <p>
   *
   * @see #getGenerated
   * @see #setGenerated
   */
  final static public String generated = "generated";
    
  /**
   * The name of the
   * <em>rendition_detail</em>
   * property of DSRendition.
   * <p>
   *
   * @see #getRenditionDetail
   */
  final static public String rendition_detail = "rendition_detail";  

  /**
   * Returns the number of ContentElements in this DSRendition.
   *
   * @return an int representing the count of ContentElements associated
   *         with this DSRendition object.
   **/
  public int getContentElementCount()
    throws DSException;


  /**
   * Returns the list of contentElements associated with this rendition.
   *
   * @return An array of DSContentElement objects,
   *  that represent the contentElements of this rendition.
   */
  public DSContentElement[] getContentElements()
    throws DSException;


  /**
   * Gets the version associated with this rendition.  
   *
   * @param ss the properties to be returned.
   * @return A version associated with the rendition
   */
  public DSVersion getVersion(DSSelectSet ss)
    throws DSException, DSAuthorizationException;


  /**
   * Gets the type of rendition.  
   *
   * @return The type of the rendition
   */
  public String getRenditionType()
    throws DSException, DSAuthorizationException;


  /**
   * Gets the size of the rendition (in bytes).                             
   *
   * @return The size of the rendition in bytes
   */
  public long getSize()
    throws DSException, DSAuthorizationException;


  /**
   * Indicates whether this rendition exists, or may be generated later.
   *
   * @return True if the rendition already exists
   */
  public boolean getGenerated()
    throws DSException, DSAuthorizationException;


  /**
   * Gets the detail of the rendition.  
   *
   * @return The detail of the rendition
   */
  public String getRenditionDetail()
    throws DSException, DSAuthorizationException;

  /**
   * Changes the value of the "generated" property.  <code>true</code>
   * means that the rendition exists, <code>false</code> means that the
   * rendition does not exist.
   *
   * @param generated  True if the rendition already exists
   */
  public void setGenerated(boolean generated)
    throws DSException, DSAuthorizationException;

  /**
   * Return an array of strings containing the preferred (main) filenames
   * of this rendition.
   *
   * @return an array of preferred filenames.
   */
  public String[] getPreferredFileNames()
    throws DSException, DSAuthorizationException;

}
