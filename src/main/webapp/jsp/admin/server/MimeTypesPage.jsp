<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.MimeTypesPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.impl.server.MimeType" %>
<html>
<head><title>MimeTypesPage</title></head>
<body>
<% if (mBean != null) { %>
<form method="post" action="MimeTypesPage.jsp">
<input type="hidden" name="command" value="setFileType">
<input type="hidden" name="guessFileType" value="<%= mGuessFileType %>">
GuessFileType: <%= mGuessFileType %> <input type="submit" value="setFileType">
</form>
<table>
<% MimeType[] types = mBean.getMimeTypes(); for (int i = 0; i < types.length; i++) { %>
<tr><td><%= parseToEntity(types[i].getType()) %></td><td><%= types[i].getExtensions() == null ? "" : parseToEntity(String.join(" ", types[i].getExtensions())) %></td>
<td><% if (!types[i].isSystem()) { %><form method="post" action="MimeTypesPage.jsp"><input type="hidden" name="command" value="delete"><input type="hidden" name="type" value="<%= parseToEntity(types[i].getType()) %>"><input type="submit" value="delete"></form><% } %></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
