<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.FederationMembershipPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<%! /** The message of key, or key itself where the messages hold none. */
    private String text(String key) { String message = getMessage(key); return message == null ? key : message; } %>
<html>
<head><title>FederationMembershipPage</title></head>
<body>
<% if (mXML == null) { %>
<p><a href="FederationMembershipPage.jsp?create=true">create</a> <a href="FederationMembershipPage.jsp?create=false">join</a></p>
<% } %>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement(); %>
<% if (root.getAttributeValue("action") != null) { %><form method="post" action="<%= root.getAttributeValue("action") %>"><% } %>
<% for (Object s : root.getChildren("section")) { Element section = (Element) s; %>
<h2><%= parseToEntity(text(section.getAttributeValue("label"))) %></h2>
<table>
<% for (Object f : section.getChildren("field")) { Element field = (Element) f; String name = field.getAttributeValue("name"); %>
<tr><td><%= parseToEntity(text(field.getAttributeValue("label"))) %></td><td>
<% if (name == null || !"true".equals(field.getAttributeValue("edit"))) { %><%= parseToEntity(field.getText()) %>
<% } else if ("true".equals(field.getAttributeValue("textarea"))) { %><textarea name="<%= name %>"><%= parseToEntity(field.getText()) %></textarea>
<% } else { %><input type="<%= "true".equals(field.getAttributeValue("obscure")) ? "password" : "text" %>" name="<%= name %>" value="<%= parseToEntity(field.getText()) %>">
<% } %><%= field.getAttributeValue("error") == null ? "" : parseToEntity(text(field.getAttributeValue("error"))) %></td></tr>
<% } %>
</table>
<% } %>
<% if (root.getAttributeValue("action") != null) { %><input type="submit" name="<%= root.getAttributeValue("applyName") %>" value="<%= root.getAttributeValue("applyName") %>"> <input type="submit" name="cancel" value="cancel"></form><% } %>
<% } %>
<% if (mXML != null && mXML.contains(" member=\"")) { %>
<form method="post" action="FederationMembershipPage.jsp"><input type="submit" name="removeFederation" value="removeFederation"></form>
<% } %>
</body>
</html>
