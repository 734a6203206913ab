package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 *
 * A JavaScript-accessible interface to the search property manager
 */

public interface VDFSearchMgr extends VDFProxyObject {
  /**
   * Returns a VDFArrayList of properties, supplies the basic search propDescs
   */
  VDFArrayList searchable_props() throws DSWebException, DSException;

    /**
     * Returns a VDFArrayList of properties, supplies the searchable numeric props
     */    
    VDFArrayList searchable_numeric_props() throws DSWebException, DSException;
    /**
     * Fills and caches the numeric list on first use, the same way as searchable_numeric_props().
     */
    int searchable_numeric_props_size() throws DSWebException, DSException;
    /**
     * Returns a VDFArrayList of properties, supplies the date propDescs
     */

  VDFArrayList searchable_non_object_date_props(Map argmap) throws DSWebException, DSException;

  /**
   * Unlike the Map variant, this applies no filter and leaves out every searchable date property
   * declared on Object.
   */
  VDFArrayList searchable_non_object_date_props() throws DSWebException, DSException;

} // interface VDFSearchMgr
