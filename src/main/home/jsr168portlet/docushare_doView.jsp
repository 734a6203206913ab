<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%-- First view of LoadDocushareObject: its action keeps the portal's address for the frame it shows next. --%>
<% String selected = renderRequest.getParameter("objectSelected_edit_view");
   if (selected == null) {
       selected = renderRequest.getPreferences().getValue("selectedDocushareObjectHandle", "");
   }
   String height = renderRequest.getParameter("docusharePortletHeight_edit_view");
   if (height == null) {
       height = renderRequest.getPreferences().getValue("docusharePortletHeight", "400");
   } %>
<form method="post" action="<portlet:actionURL/>">
<input type="hidden" name="portalAddress" value="<portlet:renderURL/>">
<input type="hidden" name="objectSelected_edit_view" value="<%= selected %>">
<input type="hidden" name="docusharePortletHeight_edit_view" value="<%= height %>">
<input type="submit" value="<%= renderRequest.getPreferences().getValue("docushare.submit.label", "Submit") %>">
</form>
