<%@ page extends="com.cymelia.docushare.amber.pages.admin.object.AddProp" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader, com.cymelia.docushare.amber.pages.common.BrowseSession" %>
<html>
<head><title>AddProp</title></head>
<body>
<% if (session.getAttribute("browseSession") == null) {
       session.setAttribute("browseSession", new BrowseSession(mLogger, System.getProperty("amber.home.temp")));
   }
   String message = null;
   try {
       processMyRequest(pageContext, request);
   } catch (ServletException e) {
       message = e.getMessage();
   } %>
<% if (message != null) { %><p><%= message %></p><% } %>
<% Element root = new SAXBuilder().build(new StringReader(getAddDisplayString(pageContext, request))).getRootElement(); %>
<h1><%= parseToEntity(root.getAttributeValue("label")) %> (<%= parseToEntity(root.getAttributeValue("name")) %>)</h1>
<form method="post" action="AddProp.jsp">
<input type="hidden" name="addClass" value="<%= parseToEntity(request.getParameter("addClass")) %>">
<input type="hidden" name="addPropId" value="<%= parseToEntity(request.getParameter("addPropId")) %>">
<% for (Object o : root.getChildren()) { Element p = (Element) o; %>
<table>
<% for (Object a : p.getAttributes()) { org.jdom.Attribute attribute = (org.jdom.Attribute) a; String key = attribute.getName();
     String label = null;
     for (Object b : p.getAttributes()) { String other = ((org.jdom.Attribute) b).getName(); if (other.startsWith("prop.") && other.endsWith(".label." + key)) { label = ((org.jdom.Attribute) b).getValue(); } }
     if (key.indexOf('.') >= 0 || label == null) continue;
     String param = Character.toUpperCase(key.charAt(0)) + key.substring(1); String value = attribute.getValue(); %>
<tr><td><%= "null".equals(label) ? key : parseToEntity(label) %></td><td>
<% if ("true".equals(value) || "false".equals(value)) { %><select name="<%= param %>"><option value="true"<%= "true".equals(value) ? " selected" : "" %>>true</option><option value="false"<%= "true".equals(value) ? "" : " selected" %>>false</option></select>
<% } else { %><input name="<%= param %>" value="<%= parseToEntity(value) %>">
<% } %><input type="hidden" name="_<%= param %>" value="<%= parseToEntity(value) %>"></td></tr>
<% } %>
</table>
<% if (!p.getChildren("MenuItem").isEmpty()) { %>
<select name="ListMenuItem" size="5">
<% for (Object c : p.getChildren("MenuItem")) { Element item = (Element) c; %><option value="<%= parseToEntity(item.getAttributeValue("ID")) %>"><%= parseToEntity(item.getAttributeValue("ID")) %> <%= parseToEntity(item.getAttributeValue("Label")) %></option>
<% } %></select>
<input name="NewMenuItem_ID"> <input name="NewMenuItem_Label">
<input type="submit" name="MenuAddButton" value="MenuAddButton"> <input type="submit" name="MenuDelButton" value="MenuDelButton">
<% } %>
<% } %>
<input type="submit" name="AddButton" value="AddButton">
</form>
</body>
</html>
