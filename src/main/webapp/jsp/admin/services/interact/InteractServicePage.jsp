<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.interact.InteractServicePage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<html>
<head><title>InteractServicePage</title></head>
<body>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement(); int index = 0; %>
<p><%= root.getChildText("success") == null ? "" : root.getChildText("success") %></p>
<form method="post" action="<%= root.getAttributeValue("actionPage") %>">
<table>
<% for (Object o : root.getChildren("property")) { Element p = (Element) o; String name = p.getAttributeValue("name"); String value = p.getChildText("value"); %>
<tr><td><%= p.getAttributeValue("label") %></td><td>
<% if ("true".equals(p.getAttributeValue("readonly"))) { %><%= parseToEntity(value) %>
<% } else if (!p.getChildren("option").isEmpty()) { %><select name="<%= name %>">
<% for (Object c : p.getChildren("option")) { Element option = (Element) c; %><option value="<%= parseToEntity(option.getAttributeValue("value")) %>"<%= option.getAttribute("selected") != null ? " selected" : "" %>><%= getMessage(option.getAttributeValue("name")) == null ? option.getAttributeValue("name") : getMessage(option.getAttributeValue("name")) %></option>
<% } %></select>
<% } else if ("boolean".equals(p.getAttributeValue("type"))) { %><select name="<%= name %>"><option value="true"<%= "true".equals(value) ? " selected" : "" %>>true</option><option value="false"<%= "true".equals(value) ? "" : " selected" %>>false</option></select>
<% } else { %><input type="<%= String.valueOf(p.getAttributeValue("htmlType")).startsWith("password") ? "password" : "text" %>" name="<%= name %>" value="<%= parseToEntity(value) %>">
<% } %><%= p.getChildText("error") == null ? "" : p.getChildText("error") %></td></tr>
<% } %>
</table>
<input type="submit" name="Submit" value="Submit">
</form>
<% } %>
</body>
</html>
