package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Primary implementation methods to get lists.
 *
 */
public interface PagedList {

  /**
   * Returns the list items for the arguments in the map.
   */
  public ArrayList getList(Map arg) throws DSWebException, DSException;
  
  /**
   * Get the total count of items.
   *
   * @param bean
   * @param arg Hash map of argument name, value pairs
   * @return int
   * @exception DSWebException
   * @exception DSException
   */
  public int getTotalCount(DSPagedObjectBean bean, Map arg)
          throws DSWebException, DSException;

  /**
   * Returns the increment size for the list.
   *
   * @return int
   */
  public int getIncrement();

  /**
   * Get the prefix view classes, if any
   *
   * @return ArrayList of VDFObject.getViewClasses() Strings
   */
  public ArrayList getPrefixList();

  /**
   * Get the unique key signature of the list
   *
   * @return String
   */
  public String getKey();  
}
