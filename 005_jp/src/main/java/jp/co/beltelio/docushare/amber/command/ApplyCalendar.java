/*
 * Handles posts from the home-page calendar portlet. A hide or show button is handled first by
 * setPortletHiddenState, which rewrites the hidePortlet entry in the user's layoutDefaults
 * preference string, saves the user and redirects. Otherwise at most one navigation or view button
 * is acted on, copying a value from the request into the HTTP session attribute CombinedCal or
 * LastCalView, and the browser is then sent back to MyHomePage.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.portlet.impl.PortletPreferencesImpl;
import com.cymelia.docushare.object.DSUser;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Process Apply Calendar
 */
public class ApplyCalendar implements WebCommand 
{
    /**
     * Run Apply Calendar
     *
     * @param request the http servlet request
     * @exception DSWebException error processing command
     * @exception DSException DocuShare error
     */
    public void run(WebRequest request) 
	throws DSWebException, DSException, ServletException 
    {
	String returnStr = "MyHomePage";;
	// A true result means a hide or show button was handled, with its own redirect when the save
	// worked, so returning here keeps run from sending a second redirect.
	if (setPortletHiddenState(request))
		return;
			
	HttpSession httpSession = request.getHttpSession();       
	// Image buttons submit either their name or a name.x click coordinate, so both forms are
	// tested; the else-if chain acts only on the first button it finds.
	if (request.getParameter("nextDayImg") != null ||
	  request.getParameter("nextDayImg.x") != null)
	{
	    // If the button arrives without its date field, the stored CombinedCal value is left
	    // unchanged.
	    if (request.getParameter("nextDay") != null)
	    {
		httpSession.setAttribute("com.cymelia.docushare.CombinedCal",
					request.getParameter("nextDay"));
	    }
	}
	else if (request.getParameter("previousDayImg") != null ||
	  request.getParameter("previousDayImg.x") != null)
	{
	    if (request.getParameter("previousDay") != null)
	    {
		httpSession.setAttribute("com.cymelia.docushare.CombinedCal",
					request.getParameter("previousDay"));
	    }
	}
	else if (request.getParameter("nextWeekImg") != null ||
	  request.getParameter("nextWeekImg.x") != null)
	{
	    if (request.getParameter("nextWeek") != null)
	    {
		httpSession.setAttribute("com.cymelia.docushare.CombinedCal",
					request.getParameter("nextWeek"));
	    }
	}
	else if (request.getParameter("previousWeekImg") != null ||
	  request.getParameter("previousWeekImg.x") != null)
	{
	    if (request.getParameter("previousWeek") != null)
	    {
		httpSession.setAttribute("com.cymelia.docushare.CombinedCal",
					request.getParameter("previousWeek"));
	    }
	}
	else if (request.getParameter("goCalView") != null)
	{
	    // calView is stored as sent, so a missing calView sets the attribute to null, which the
	    // servlet API treats as a removal.
	    httpSession.setAttribute("com.cymelia.docushare.LastCalView",
				     request.getParameter("calView"));
	}
	else if (request.getParameter("refresh") != null)
	{
	    // Refresh removes CombinedCal from the session for the Day view and for every other view
	    // alike.
	    if ("Day".equals(request.getParameter("calView"))) {
		request.getHttpSession().setAttribute("com.cymelia.docushare.CombinedCal", null);
	    } else {	
		request.getHttpSession().setAttribute("com.cymelia.docushare.CombinedCal", null);
	    }
	}

	// Also reached when no button matched, so every post that is not hide or show ends on
	// MyHomePage.
	request.sendRedirect(returnStr);
    }
    
    /**
     * Saves the hidden state of the calendar portlet
     * in the user's layoutDefaults property
     *
     * @param request the http servlet request
     * @return true if state was set
     * @exception DSWebException error processing command
     * @exception DSException DocuShare error
     */
    protected boolean setPortletHiddenState(WebRequest request) 
	throws DSWebException, DSException
    {
	request.getDSSession();       
	DSUser loginUser = request.getLoginPrincipal();
	
	String portletApplicationStr =
	  request.getParameter("sessionKey");

	// Get the preferences of this portlet
	String user_prefs = (String)loginUser.get("layoutDefaults");
	PortletPreferencesImpl pref = new PortletPreferencesImpl(
				portletApplicationStr, user_prefs);
	
	// Update hidePortlet setting, if a hide or show button was pressed
	String hidePortletStr = null;
	// Any one of the four hide names counts, and hide is tested first, so it wins if a show name
	// is also present.
	if (!(request.getParameter("hidePortlet") == null &&
	  request.getParameter("hidePortlet.x") == null &&
	  request.getParameter("hidePortlet2") == null &&
	  request.getParameter("hidePortlet2.x") == null))
	{
	    hidePortletStr = "true";
	}
	else if (!(request.getParameter("showPortlet") == null &&
	  request.getParameter("showPortlet.x") == null &&
	  request.getParameter("showPortlet2") == null &&
	  request.getParameter("showPortlet2.x") == null))
	{
	    hidePortletStr = "false";
	}
	                                 
	// If neither button was pressed, nothing is stored, and false lets run go on to the navigation
	// checks.
	if (hidePortletStr != null)
	{
	    pref.setContent("hidePortlet", hidePortletStr);
	    
	    // Store to layoutDefaults
	    try
	    {
		// The whole preference set is written back and saved; if this fails, true is still
		// returned so run stops, but the redirect below is not sent.
		String preferences = pref.toExternalForm();
		loginUser.set("layoutDefaults", preferences);
		loginUser.save();       
	    }
	    catch (Exception ex)
	    {
		// Must return something
		return true;
	    }
	    request.sendRedirect("MyHomePage");
	    return true;
	}
	
	return false;
    }
}
