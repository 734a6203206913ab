<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.RedundantAccountsPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.impl.server.Attribute" %>
<html>
<head><title>RedundantAccountsPage</title></head>
<body>
<form method="post" action="RedundantAccountsPage.jsp">
<table>
<% int count = 0; for (int i = 0; mRemoveUsers != null && i < mRemoveUsers.size(); i++) { Attribute user = (Attribute) mRemoveUsers.get(i); %>
<tr><td><input type="hidden" name="user<%= count++ %>" value="<%= user.getName() %>"><%= parseToEntity(user.getValue()) %></td></tr>
<% } %>
</table>
<select name="user<%= count %>">
<% for (int i = 0; mMergeUsers != null && i < mMergeUsers.size(); i++) { Attribute user = (Attribute) mMergeUsers.get(i); %><option value="<%= user.getName() %>"><%= parseToEntity(user.getValue()) %></option>
<% } %></select>
<input type="submit" value="Add">
</form>
</body>
</html>
