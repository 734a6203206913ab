<%@ page extends="com.cymelia.docushare.amber.pages.admin.object.CustomClass" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader, com.cymelia.docushare.amber.pages.common.BrowseSession" %>
<html>
<head><title>CustomClass</title></head>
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
<% Element root = new SAXBuilder().build(new StringReader(getDisplayString(pageContext, request))).getRootElement(); %>
<form method="post" action="CustomClass.jsp">
<% if (root.getName().equals("ChangeLabel")) { %>
<input type="hidden" name="_ClassName" value="<%= parseToEntity(root.getAttributeValue("name")) %>">
<%= parseToEntity(root.getAttributeValue("name")) %> <input name="_ClassLabel" value="<%= parseToEntity(root.getAttributeValue("label")) %>">
<input type="submit" name="RenameApplyButton" value="RenameApplyButton">
<% } else { %>
<p>ClassName <input name="ClassName" value="<%= parseToEntity(root.getAttributeValue("name")) %>"></p>
<p>ClassLabel <input name="ClassLabel" value="<%= parseToEntity(root.getAttributeValue("label")) %>"></p>
<p><select name="ListMenuItem">
<% for (Object o : root.getChildren("ClassType")) { Element type = (Element) o; %><option value="<%= type.getAttributeValue("type") %>"<%= type.getAttributeValue("type").equals(root.getAttributeValue("clone")) ? " selected" : "" %>><%= parseToEntity(type.getAttributeValue("label")) %></option>
<% } %></select>
<input type="submit" name="ApplyButton" value="ApplyButton"></p>
<p><select name="NewObjectsMenuItem">
<% for (Object o : root.getChildren("NewClass")) { Element type = (Element) o; %><option value="<%= parseToEntity(type.getAttributeValue("newName")) %>"><%= parseToEntity(type.getAttributeValue("newLabel")) %></option>
<% } %></select>
<input type="submit" name="RenameButton" value="RenameButton"></p>
<% } %>
</form>
</body>
</html>
