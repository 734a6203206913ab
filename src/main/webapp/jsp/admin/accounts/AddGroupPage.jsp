<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.AddGroupPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<html>
<head><title>AddGroupPage</title></head>
<body>
<% boolean edit = true; %>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement(); Element object = root.getChild("DSObject"); %>
<% if (root.getChild("ErrorMessages") != null) { for (Object e : root.getChild("ErrorMessages").getChildren("Error")) { %><p><%= ((Element) e).getAttributeValue("message") %></p>
<% } } %>
<form method="post" action="AddGroupPage.jsp">
<input type="hidden" name="handle" value="<%= parseToEntity(request.getParameter("handle")) %>">
<table>
<% for (Object o : object.getChildren()) { Element p = (Element) o; String name = p.getAttributeValue("name"); String value = p.getAttributeValue("value");
   if ("false".equals(p.getAttributeValue("isVisible"))) continue;
   boolean readOnly = !edit || "true".equals(p.getAttributeValue("isReadOnly"));
   java.util.List<String> chosen = java.util.Arrays.asList(String.valueOf(value).split(",")); %>
<tr><td><%= p.getAttributeValue("label") %></td><td>
<% if (!p.getChildren("MenuItem").isEmpty() && readOnly) { for (Object c : p.getChildren("MenuItem")) { Element item = (Element) c; if (value == null || chosen.contains(item.getAttributeValue("ID"))) { %><%= parseToEntity(item.getAttributeValue("Label")) %><br>
<% } } } else if (!p.getChildren("MenuItem").isEmpty()) { %><select name="<%= name %>"<%= "true".equals(p.getAttributeValue("isMultiValued")) ? " multiple" : "" %>>
<% for (Object c : p.getChildren("MenuItem")) { Element item = (Element) c; %><option value="<%= parseToEntity(item.getAttributeValue("ID")) %>"<%= chosen.contains(item.getAttributeValue("ID")) ? " selected" : "" %>><%= parseToEntity(item.getAttributeValue("Label")) %></option>
<% } %></select>
<% } else if (!p.getChildren("RadioItem").isEmpty()) { for (Object c : p.getChildren("RadioItem")) { Element item = (Element) c; %><input type="radio" name="<%= name %>" value="<%= item.getAttributeValue("value") %>"<%= item.getAttributeValue("value").equals(p.getAttributeValue("selected")) ? " checked" : "" %><%= readOnly ? " disabled" : "" %>><%= item.getAttributeValue("label") %>
<% } } else if (readOnly) { %><%= parseToEntity(p.getAttributeValue("valueLabel") != null ? p.getAttributeValue("valueLabel") : value) %>
<% } else { %><input type="<%= "Password".equals(p.getAttributeValue("type")) ? "password" : "text" %>" name="<%= name %>" value="<%= parseToEntity(value) %>">
<% } %><% if (!readOnly) { %><input type="hidden" name="<%= name %>_type" value="<%= p.getAttributeValue("type") %>"><input type="hidden" name="<%= name %>_previous" value="<%= value == null ? "" : parseToEntity(value) %>"><input type="hidden" name="<%= name %>_label" value="<%= parseToEntity(p.getAttributeValue("label")) %>"><% if ("true".equals(p.getAttributeValue("isRequired"))) { %><input type="hidden" name="<%= name %>_required" value="true"><% } } %></td></tr>
<% } %>
</table>
<% if (edit) { %><input type="submit" name="Submit" value="Submit"><% } %>
</form>
<% } %>
</body>
</html>
