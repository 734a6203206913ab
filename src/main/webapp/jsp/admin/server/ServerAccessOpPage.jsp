<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.ServerAccessOpPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<html>
<head><title>ServerAccessOpPage</title></head>
<body>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement();
   Element props = root.getChild("Body").getChild("Properties"); %>
<p><%= props.getAttributeValue("message") == null ? "" : props.getAttributeValue("message") %></p>
<form method="post" action="<%= root.getAttributeValue("action") %>">
<table>
<% for (Object o : props.getChildren("Prop")) { Element p = (Element) o; String name = p.getAttributeValue("name"); String value = p.getAttributeValue("value"); %>
<tr><td><%= "null".equals(p.getAttributeValue("text")) ? p.getAttributeValue("label") : p.getAttributeValue("text") %></td><td>
<% if ("SectionTitle".equals(p.getAttributeValue("html_type"))) { %>
<% } else if ("checkbox".equals(p.getAttributeValue("html_type"))) { %><input type="checkbox" name="<%= name %>_selected" value="true"<%= "true".equals(value) ? " checked" : "" %><%= "false".equals(p.getAttributeValue("editable")) ? " disabled" : "" %>>
<% } else if ("false".equals(p.getAttributeValue("editable"))) { %><%= parseToEntity(value) %>
<% } else if (p.getChild("Select") != null) { %><select name="<%= name %>">
<% for (Object c : p.getChild("Select").getChildren("Option")) { Element option = (Element) c; %><option value="<%= option.getAttributeValue("value") %>"<%= option.getAttributeValue("value").equals(value) ? " selected" : "" %>><%= option.getAttributeValue("name") %></option>
<% } %></select>
<% } else { %><input name="<%= name %>" value="<%= parseToEntity(value) %>">
<% } %><%= p.getAttributeValue("error") == null ? "" : getMessage(p.getAttributeValue("error")) %></td></tr>
<% } %>
</table>
<input type="submit" name="Submit" value="Submit">
</form>
<% } %>
</body>
</html>
