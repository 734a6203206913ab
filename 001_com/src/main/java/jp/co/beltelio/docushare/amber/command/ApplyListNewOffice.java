package jp.co.beltelio.docushare.amber.command;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
  * class for Collection/ListNewOffice.   <br>
  *                                      <br>
  **/

public class ApplyListNewOffice extends ApplyListNew {

    public static final String OFFICE_SEARCH_APPLICATION = "filePickerSearchPaging"; //NOTLOC
    public static final String PAGE_NAME = "pageName";

  /**
    * Constructor.  <br>
    *               <br>
    **/
    public ApplyListNewOffice() {
	super();
    }

  /**
    * Execute required processing of Collection/ListNew page.    <br>
    * To set correctly the source list in Destination Box, and this command adds processing for VDFSession.   <br>
    * And process by the base class. <br>
    *                                <br>
    * @param req <tt>WebRequest</tt> object.  <br>
    * @exception jp.co.beltelio.docushare.amber.DSWebException  <br>
    **/

    public void run(WebRequest req) throws DSWebException {
        try {

            // Drop any paging state left by an earlier Office search, so the list does not open on
            // a stale search page.
            req.getVDFSession().removePagedData(OFFICE_SEARCH_APPLICATION);
            // The Office home picker is set to open on its "recent" page before the base class
            // builds the list.
            req.getVDFSession().setSiteSpecificPagingValue("filePickerOfficeHome", PAGE_NAME, "recent"); //NOTLOC

            // Called last so the base class sees the paging state reset just above.
            super.run(req);
        } catch (DSWebIncompleteException e) {
            // Each failure is rethrown as its Office variant. Incomplete and info errors keep
            // their message, key and arguments; any other exception is wrapped whole.
            throw new DSWebOfficeIncompleteException(e.getMessage());
        } catch (DSWebInfoException e) {
            throw new DSWebOfficeInfoException(e.getMessageKey(),e.getArgs());
        } catch (Exception e) {
            throw new DSWebOfficeException(e);
        }
    }

}
