/*
 * Writes the content store size report as XML for site administrators on sites licensed for
 * partitioned content stores, and accepts only GET. run checks the method, administrator rights
 * and the license, then streams the document built by getContentStoreSizes to the response.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSWebAccessPolicyException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

public class ApplyContentStoreSizes implements WebCommand {

    public void run(WebRequest request)
        throws DSWebException, DSException {
        if(!request.getHttpRequest().getMethod().equals("GET")) {
            throw new DSWebSystemException("Unsupported method type "+request.getHttpRequest().getMethod());
        }
        if(!request.getDSSession().isAdmin(1)) {
            throw new DSWebAccessPolicyException("site_admin");
        }
        if(!isLicensed(request)) {
            throw new DSLicenseException(57, MessageDB.get("Partitioned_Content_Stores", request.getLocale()));
        }
        HttpServletResponse response = request.getHttpResponse();
        try {
            response.setContentType("application/xml");
            OutputStream out = response.getOutputStream();
            XMLOutputter jdomOutputter = JDOMUtil.jdomOutputter();
            // The cast requires the request's session to be a DSSessionSpecial, since only that
            // type offers getContentStoreSizes.
            jdomOutputter.output(getContentStoreSizes((DSSessionSpecial)request.getDSSession()), out);
            out.close();
        } catch (IOException e) {
            throw new DSWebSystemException(e);
        }
    }

    private boolean isLicensed(WebRequest request)
        throws DSException {
        return request.is_licensed("partitioned_content_stores");
    }

    /**
     * Fetches the size report text, prints it to standard output and parses it once, discarding
     * the result. It then fetches and parses it a second time for the returned document, so each
     * request calls getContentStoreSizes twice.
     */
    private Document getContentStoreSizes(DSSessionSpecial session)
        throws DSWebSystemException {
        try {
            String resultString = session.getContentStoreSizes();
            System.out.println("From DSSession: ");
            System.out.println(resultString);
            System.out.println("Does it parse?");
            
            // Text that does not parse fails here, as a DSWebSystemException, before the second
            // fetch.
            JDOMUtil.jdomParse(resultString);

            return JDOMUtil.jdomParse(session.getContentStoreSizes());
        } catch (IOException e) {
            throw new DSWebSystemException(e);
        } catch (JDOMException e) {
            throw new DSWebSystemException(e);
        }
    }

}
