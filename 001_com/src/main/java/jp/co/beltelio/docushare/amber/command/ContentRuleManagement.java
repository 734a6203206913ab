/*
 * Resets the content rule manager's paging state and redirects to CRManager under the command
 * base. Any saved paging map is replaced by a new one whose container is "Site".
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ContentRuleManagement implements WebCommand
{
    public void run(WebRequest request)
        throws DSWebException, DSException, ServletException
    {
        // Discard any saved paging data and start again from the site
        Map pagedData =
            (Map)request.getHttpSession().getAttribute("contentRuleMgrPaging");

        // The old map is removed and pagedData is nulled. The next branch therefore always runs,
        // and each call starts from a fresh map.
        if ( pagedData != null )
        {
            request.getHttpSession().removeAttribute("contentRuleMgrPaging");
            pagedData = null;
        }
        if ( pagedData == null )
        {
            pagedData = new HashMap();
            // initialize paging attributes
            pagedData.put("container", "Site");
            request.getHttpSession().setAttribute("contentRuleMgrPaging",pagedData);
        }
        // The redirect happens only after the new paging map is stored in the HTTP session.
        request.sendRedirect(request.getCommandBase() + "CRManager");
    }
}
