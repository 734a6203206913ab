<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.FederationListMembersPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<%! /** The message of key, or key itself where the messages hold none. */
    private String text(String key) { String message = getMessage(key); return message == null ? key : message; } %>
<html>
<head><title>FederationListMembersPage</title></head>
<body>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement(); %>
<h1><%= parseToEntity(text(root.getAttributeValue("label"))) %></h1>
<table>
<% for (Object o : root.getChildren("member")) { Element member = (Element) o; %>
<tr><td><a href="<%= member.getAttributeValue("homepage") %>"><%= parseToEntity(member.getAttributeValue("name")) %></a></td><td><%= parseToEntity(member.getAttributeValue("description")) %></td>
<td><%= parseToEntity(member.getChildText("contactName")) %> <%= parseToEntity(member.getAttributeValue("contactAddr")) %></td><td><%= member.getAttributeValue("serverID") %></td>
<td><% if (member.getAttributeValue("cancel") != null) { %><form method="post" action="<%= root.getAttributeValue("action") %>"><input type="hidden" name="cancelServer" value="<%= member.getAttributeValue("serverID") %>"><input type="submit" name="cancelMembership" value="<%= parseToEntity(text(member.getAttributeValue("cancel"))) %>"></form><% } %></td></tr>
<% } %>
</table>
<% if (root.getAttributeValue("moderator") != null || root.getAttributeValue("member") != null) { %>
<form method="post" action="<%= root.getAttributeValue("action") %>"><input type="submit" name="removeFederation" value="removeFederation"></form>
<% } %>
<% if (root.getAttributeValue("moderator") != null) { %><p><a href="FederationAddMemberPage.jsp?pending=<%= root.getAttributeValue("pending") %>">federation_addMember</a></p><% } %>
<% } %>
</body>
</html>
