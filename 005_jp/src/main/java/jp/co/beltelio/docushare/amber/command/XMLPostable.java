package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.XMLWebRequest;

import org.jdom.Document;

/** 
 * Analogous to WebCommand in form and function, this interface is used
 * to execute XML POST requests. 
 */
public interface XMLPostable {
    /** 
     * Perform an XML POST.  
     *
     * @param req The XMLWebRequest corresponding to this action.
     */
    public Document xmlPost(XMLWebRequest req) throws DSWebException, DSException, ServletException;
}
