package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;

/**
 *  Paginating.
 *
 */
public interface DSPaging {

  /** Next page. */
  public String      next               (Map request, VDFSession session)   throws  DSWebException,  DSException;

  /** Previous page. */
  public String      previous           (Map  request, VDFSession session)  throws  DSWebException,  DSException;
  
  /** Range selection. */
  public String      getRangeSelection    (Map request, VDFSession session, String rangeText)  throws  DSWebException,  DSException;

  /** Gets the "x of y" page text. */
  public String      get_x_of_y_page    (Map request, VDFSession session)   throws  DSWebException,  DSException;

  /** Children list. */
  public VDFArrayList pagedChildren     (Map request, VDFSession session)    throws  DSWebException,  DSException;

  /** Object count. */
  public int         pagedNumChildren   (Map request, VDFSession session)   throws  DSWebException,  DSException;

  /** Total count. */
  public int         totalNumChildren   (Map request, VDFSession session)   throws  DSWebException,  DSException;

  /** View format. */
  public String      pagedViewFormat       ()            throws  DSWebException,  DSException;

  /** Uri. */
  public String      pagedUri           (Map request, VDFSession session)   throws  DSWebException,  DSException;

  /** Sets the links. */
  public void        pagedSetLinks      (Map request, VDFSession session)  throws  DSWebException,  DSException;
  
  /** Select set. */
  public void        pagedSelectSet     (Map request, VDFSession session)   throws  DSWebException,  DSException;
  
  /** Setting and initialization. */
  public void        pagedInit          (Map request, VDFSession session)   throws  DSWebException,  DSException;
  
  /** Sets the next page. */
  public void        pageSetNext        (String pageType);

  /** Sets the previous page. */
  public void        pageSetPrevious        (String pageType);
  
  /** Selects a page number. */
  public void        pageSelectPageNumber        (String page, String pageType);

  /** Shows all. */
  public void        pageShowAll        (String pageType);

  /** Sets the view classes. */
  public void        pageSetViewClasses (String pageType, String viewClasses);
  
  /** Resets the paging. */
  public void        pagedReset         (Map request, VDFSession session)   throws  DSWebException,  DSException;
}
