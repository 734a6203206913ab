package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;

/**
 * DSSpace represents a DocuShare Space.
 *
 */
public interface DSSpace extends DSObject
{
  /**
   * The name of the DocuShare class that DSSpace represents.
   */
  public static final String classname = "Space";

  /**
   * The name of the
   * <em>classNames</em>
   * property of DSSpace
   * <p>
   * This string array property stores the names of the DocuShare Classes
   * associated with the Space.
   *
   * @see DSSpace#getClassNames
   * @see DSSpace#setClassNames
   */
  final static public String classNames = "classNames";
    
  /**
   * The name of the
   * <em>spaceName</em>
   * property of DSSpace. Read only; there is no setter.
   *
   * @see DSSpace#getSpaceName
   */
  final static public String spaceName = "spaceName";
    
  /**
   * The name of the
   * <em>spaceSettings</em>
   * property of DSSpace.
   * <p>
   * This string property can be used to store settings of the space.
   *
   * @see DSSpace#getSpaceSettings
   * @see DSSpace#setSpaceSettings
   */
  final static public String spaceSettings = "spaceSettings";

  /**
   * Single blank string used as the "no space" value.
   * 
   */
  final static public String NO_SPACE = " ";

  /**
   * Returns the array classnames associated with this space.
   *
   * @return An array of classnames as strings representing the classes associated with this space
   */
  public String[] getClassNames()
    throws DSException;


  /**
   * Set the classnames associated with this space.
   *
   * @param names An array of classnames as strings to associated with this space
   */
  public void setClassNames(String[] names)
    throws DSAuthorizationException, DSException; 


  /**
   * Returns the SpaceName.
   *
   * @return spacename
   */
  public String getSpaceName()
    throws DSException; 


  /**
   * Returns the settings of this space.
   *
   * @return  spaceSettings
   */
  public String  getSpaceSettings()
    throws DSException; 

  /**
   * Sets the settings of this space.
   *
   * @param sSettings The new space settings
   * 
   */
  public void setSpaceSettings( String sSettings )
    throws DSAuthorizationException, DSException; 

  /**
   * Returns the user list with access rights
   *
   * @return access list
   */
  public DSUser[] getSpaceMemberList(DSSelectSet ss)
    throws DSException;


  /**
   * Returns whether this space is empty.
   *
   * @return true if the space is empty
   */
  public boolean isEmpty()
    throws DSException; 

}
