<%@ page extends="com.cymelia.docushare.amber.pages.admin.content.RepositoryUse" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<html>
<head><title>RepositoryUse</title></head>
<body>
<% Element root = new SAXBuilder().build(new StringReader(getDisplayString(request))).getRootElement(); %>
<% if (root.getName().equals("Repository")) { %>
<table>
<tr><% for (Object o : root.getChildren("Column")) { Element column = (Element) o; %><th><a href="RepositoryUse.jsp?GenerateButton=true&amp;sortBy=<%= column.getAttributeValue("name") %>"><%= parseToEntity(column.getText()) %></a></th><% } %></tr>
<% for (Object o : root.getChildren("UserInfo")) { %>
<tr><% for (Object p : ((Element) o).getChildren("Prop")) { Element prop = (Element) p; %><td><%= parseToEntity(prop.getAttributeValue("label") != null ? prop.getAttributeValue("label") : prop.getChildText("value")) %></td><% } %></tr>
<% } Element totals = root.getChild("Totals"); %>
<tr><td><%= totals.getAttributeValue("user") %></td><td><%= totals.getAttributeValue("nFiles") %></td><td><%= totals.getAttributeValue("diskUsage") %></td></tr>
</table>
<% } %>
<form method="post" action="RepositoryUse.jsp">
<% if (!root.getName().equals("Repository")) { %>
<select name="PropsMenuItem" multiple>
<% for (Object o : root.getChildren("Prop")) { Element prop = (Element) o; %><option value="<%= prop.getAttributeValue("value") %>"><%= parseToEntity(prop.getAttributeValue("label")) %></option>
<% } %></select>
<% } %>
<input type="submit" name="GenerateButton" value="GenerateButton">
</form>
</body>
</html>
