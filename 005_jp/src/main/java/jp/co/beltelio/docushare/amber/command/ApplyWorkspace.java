package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Command to return from workspace page.
 *
 */
public class ApplyWorkspace extends ProcessMultipleCommand {

    /**
     * @see WebCommand#run(WebRequest)
     */
    public void run(WebRequest request)
        throws DSWebException, DSException, ServletException {
        
        // With no page parameter, the user is sent to MyHomePage.
        String returnStr = request.getParameter("page");
        if (returnStr == null) {
            returnStr = "MyHomePage";
        }
        // Bookmark is updated during some of the multi_process_xxxx comands.
        // Store bookmark in VDFSession as "multi_process_bookmark".
        // This can be compared later to determine if user just updated the
        // screen, or completed some operation.
        String bookmark = (String)request.getVDFSession().getHttpSession().getAttribute("bookmark");
        // The snapshot is taken before the early returns below, so it is recorded even for portlet
        // and paging requests.
        request.getVDFSession().getHttpSession().setAttribute("multi_process_bookmark", bookmark);

        // Portlet hide/show and paging requests end here, without saving view or sort order and
        // without redirecting to the return page.
        if (setPortletHiddenState(request))
            return;
            
        if (pagingOperationPressed(request))
            return;
            
        HttpSession httpSession = request.getHttpSession();
        
        // Only parameters that are present are stored; an absent one keeps the previous session
        // value.
        if (request.getParameter("workspaceView") != null) {
            httpSession.setAttribute("com.cymelia.docushare.LastWorkspaceView", 
            request.getParameter("workspaceView"));
        }
        
        if (request.getParameter("sortOrder") != null) {
            httpSession.setAttribute("com.cymelia.docushare.LastWorkspaceSortOrder", 
            request.getParameter("sortOrder"));
        }

        request.sendRedirect(returnStr);
        
    }
}
