/*
 * Declares a proxy object's queries for lists of searchable properties, split into general,
 * numeric, menu and non_object_date groups, with size queries for two groups.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * The SearchManager object allows retrieval of lists of searchable properties.
 * 
 */
public interface VDFSearchMgr extends VDFProxyObject {
  public VDFArrayList searchable_props() throws DSWebException, DSException;
  public VDFArrayList searchable_numeric_props() throws DSWebException, DSException;
  /**
   * In the implementation, this and searchable_numeric_props share one list cached after the first
   * call.
   */
  public int searchable_numeric_props_size() throws DSWebException, DSException;
  public VDFArrayList searchable_menu_props() throws DSWebException, DSException;
  public int searchable_menu_props_size() throws DSWebException, DSException;
  public VDFArrayList searchable_non_object_date_props() throws DSWebException, DSException;
  /**
   * The map filters which properties declared on Object are kept; the no-argument form leaves them
   * out.
   */
  public VDFArrayList searchable_non_object_date_props(Map argmap) throws DSWebException, DSException;
}
