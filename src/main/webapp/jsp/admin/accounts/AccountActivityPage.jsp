<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.AccountActivityPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.amber.pages.admin.accounts.AccountActivityUser" %>
<html>
<head><title>AccountActivityPage</title></head>
<body>
<form method="post" action="AccountActivityPage.jsp">
<select name="viewMethod">
<% String[] methods = {"ByUsername", "ByOldDate", "ByNewDate"}; for (int i = 0; i < methods.length; i++) { %><option value="<%= methods[i] %>"<%= methods[i].equals(request.getParameter("viewMethod")) ? " selected" : "" %>><%= methods[i] %></option>
<% } %></select>
<input type="submit" value="Go">
</form>
<table>
<% for (int i = 0; mUsers != null && i < mUsers.size(); i++) { AccountActivityUser user = (AccountActivityUser) mUsers.get(i); %>
<tr><td><a href="ListUserDetailPage.jsp?handle=<%= user.mHandle %>"><%= user.mName %></a></td><td><%= parseToEntity(user.mDateString) %></td></tr>
<% } %>
</table>
</body>
</html>
