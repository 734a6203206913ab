<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<portlet:defineObjects/>
<%-- Edit mode of LoadDocushareObject: the object to show ("handle(title)" pairs of availableDocushareObjects) and the frame height. --%>
<% javax.portlet.PortletPreferences preferences = renderRequest.getPreferences();
   String selected = preferences.getValue("selectedDocushareObjectHandle", "");
   String[] objects = preferences.getValue("availableDocushareObjects", "").split(","); %>
<form method="post" action="<portlet:actionURL/>">
<p><%= preferences.getValue("docushare.select.view.label", "") %>
<select name="objectSelected">
<% for (int i = 0; i < objects.length; i++) { int open = objects[i].indexOf('('); if (open < 0) continue;
     String handle = objects[i].substring(0, open); String title = objects[i].substring(open + 1, objects[i].length() - 1); %>
<option value="<%= handle %>"<%= handle.equals(selected) ? " selected" : "" %>><%= title %></option>
<% } %>
</select></p>
<p><%= preferences.getValue("docushare.portlet.height.label", "") %>
<input name="docushare_portlet_height" value="<%= preferences.getValue("docusharePortletHeight", "400") %>"></p>
<input type="submit" value="<%= preferences.getValue("docushare.submit.label", "Submit") %>">
</form>
