package com.cymelia.docushare.jsr168portlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

public class LoadDocushareObject extends GenericPortlet {
	
	public final String frameName = "docuSharePortletFrame";

	/**
	 * Initial state of the per-user flag kept in the portlet session: the first render includes
	 * the JSP and clears it, the following render shows the iframe and sets it again. The JSP is
	 * also included while the portal address of its action is not yet in the session.
	 */
	private boolean firstTimeAccess = true;

	public void doView(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {

		response.setContentType("text/html");

		PrintWriter pw = response.getWriter();
		
		//first time or not
		PortletSession portletSession = request.getPortletSession();
		Boolean firstTimeFlag = (Boolean) portletSession.getAttribute("firstTimeAccess");
		if((firstTimeFlag == null ? firstTimeAccess : firstTimeFlag.booleanValue())
				|| portletSession.getAttribute("portalAddress") == null)
		{
			portletSession.setAttribute("firstTimeAccess", Boolean.FALSE);
			//show the view page on first access
			PortletRequestDispatcher dispatcher = getPortletContext()
					.getRequestDispatcher("/jsp/docushare_doView.jsp");

			dispatcher.include(request, response);
			return;
		}
		
		//end: first time or not

		//encode the portalAddress
		String portalAddress = (String) request.getPortletSession().getAttribute(
				"portalAddress");
		// The session attribute is set in processAction for VIEW mode; the JSP above is shown
		// until it is.
		portalAddress = URLEncoder.encode(portalAddress, "UTF-8");
		//end: encode the portalAddress
		
		//get selected docushare object
		String docuShareObjectHandle = request
				.getParameter("objectSelected_edit_view");
		// length() is never negative, so only a missing parameter falls back to the saved
		// preference.
		if (docuShareObjectHandle == null || docuShareObjectHandle.length() < 0) {
			docuShareObjectHandle = request.getPreferences().getValue(
					"selectedDocushareObjectHandle", null);
		}
		//end:get selected docushare object
		
		//check of docushare server address
		String docushareServerAddress = request.getPreferences().getValue(
				"docushare_server_address", "http://dms.example");
		// The URL below appends "dsweb/..." directly, so the address must end in a slash.
		if(!docushareServerAddress.endsWith("/"))
		{
			docushareServerAddress=docushareServerAddress+"/";
		}
		//end: docushare server address
		
		// compose the url to be loaded
		String url;
		// The length test is always true, so any non-null handle, even empty, builds a View URL.
		if (docuShareObjectHandle != null
				&& docuShareObjectHandle.length() >= 0) {
			url = docushareServerAddress +  "dsweb/View/" 
					+ docuShareObjectHandle
					+ "?portalStyle=naked&portalAddress=" + portalAddress;
		} else {
			url = docushareServerAddress +  "dsweb/HomePage?style=naked";
		}

		//end:url


	
		StringBuffer iFrameBuffer = new StringBuffer();

		String docusharePortletHeight = request.getParameter("docusharePortletHeight_edit_view");
		if(docusharePortletHeight==null||docusharePortletHeight.length()<0)
		{
			docusharePortletHeight=request.getPreferences().getValue("docusharePortletHeight", "400");
		}
		// Both the URL and the height come from request data or preferences, so they are escaped
		// before going into quoted attributes.
		String iFrameString = "<iframe src=\"" + escapeHtmlAttribute(url) + "\" id=\""
				+ frameName + "\" name=\"" + frameName + "\" " +
				"frameborder=\"0\" width=\"100%\" height=\""+escapeHtmlAttribute(docusharePortletHeight)+"\" >\n"
				+ "         IFRAME not supported.\n" + "</iframe>";

		iFrameBuffer.append(iFrameString);

		// Only in the maximized state is the frame stretched to the available screen height.
		if (request.getWindowState() == WindowState.MAXIMIZED) {
			iFrameBuffer
					.append("<script language=\"javascript\">document.all."+frameName+".height=screen.availHeight;</script>");
		}

		pw.write(iFrameBuffer.toString());
		
		// Reset so the next render after a full view shows the JSP page again; the flag is kept
		// in each user's portlet session.
		portletSession.setAttribute("firstTimeAccess", Boolean.TRUE);

	}

	// escape a value written into a double-quoted HTML attribute
	private static String escapeHtmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	protected void doEdit(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
		response.setContentType("text/html");

		PortletRequestDispatcher dispatcher = getPortletContext()
				.getRequestDispatcher("/jsp/docushare_doEdit.jsp");

		dispatcher.include(request, response);
	}

	public void processAction(ActionRequest request,
			ActionResponse actionResponse) throws PortletException, IOException {
		if (request.getPortletMode().equals(PortletMode.EDIT)) {
			String errorMsg = null;
			boolean editOK;

			// The try body cannot throw, so editOK is always true and the error branch never runs.
			try {
				editOK = true;
			} catch (Exception ex) {
				editOK = false;
				errorMsg = ex.getMessage();
			}

			if (editOK) {
				String objectSelected = request.getParameter("objectSelected");
				// trim() throws if the height parameter is absent.
				String docusharePortletHeightFromEditMode = request.getParameter("docushare_portlet_height").trim();
				actionResponse.setRenderParameter("objectSelected_edit_view",
						objectSelected);
				actionResponse.setRenderParameter("docusharePortletHeight_edit_view", docusharePortletHeightFromEditMode);
				actionResponse.setPortletMode(PortletMode.VIEW);
			} else {
				actionResponse.setRenderParameter("error", errorMsg);
			}
		}
		if (request.getPortletMode().equals(PortletMode.VIEW)) {
			String errorMsg = null;
			boolean viewOK;

			try {
				viewOK = true;
			} catch (Exception ex) {
				viewOK = false;
				errorMsg = ex.getMessage();
			}

			if (viewOK) {
				// Stores the portal address for the next doView, which encodes it into the iframe
				// URL.
				request.getPortletSession().setAttribute("portalAddress",
						request.getParameter("portalAddress"));
				actionResponse.setRenderParameter("objectSelected_edit_view",
						request.getParameter("objectSelected_edit_view"));
				actionResponse.setRenderParameter("docusharePortletHeight_edit_view",
						request.getParameter("docusharePortletHeight_edit_view"));
				actionResponse.setPortletMode(PortletMode.VIEW);
			} else {
				actionResponse.setRenderParameter("error", errorMsg);
			}
		}
	}

}
