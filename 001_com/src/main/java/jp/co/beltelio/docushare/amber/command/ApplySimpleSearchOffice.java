package jp.co.beltelio.docushare.amber.command;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * This is the file picker variant of the simple search. Failures leave it as Office exception
 * types.
 */
public class ApplySimpleSearchOffice extends ApplySimpleSearch
{ 
    /**
     * Web command for handling simple searches.
     * 
     * @param request The WebRequest containing the information from user's search
     * @throws DSWebOfficeException if ApplySimpleSearch encounters a general exception
     */
    public void run( WebRequest request )
        throws DSWebException
    {
        // File picker paging is reset and its page is marked as search results before the search
        // runs, so results start at the first page.
        try {
            // we have to remove the paged data for this type of search. 
            request.getVDFSession().removePagedData("filePickerSearchPaging");
            
            request.getVDFSession().setSiteSpecificPagingValue("filePickerOfficeHome", "pageName", "searchresults");
            
            super.run(request);
            return;
        }
        catch (DSWebIncompleteException incompleteEx ) {
            throw new DSWebOfficeIncompleteException(
                    incompleteEx.getMessage()
            );
        }
        catch (DSWebInfoException infoEx ) {
            throw new DSWebOfficeInfoException(
                    infoEx.getMessageKey(),
                    infoEx.getArgs()                    
            );
        }
        catch ( Exception e ) {
            // Any other failure, including a DSException from the parent, becomes a
            // DSWebOfficeException.
            throw new DSWebOfficeException(e);
        }
        
    }
}
