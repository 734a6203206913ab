<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.ListUsersPage" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>ListUsersPage</title></head>
<body>
<form method="post" action="ListUsersPage.jsp">
<select name="DomainFilter"><option value="All">All</option>
<% for (int i = 0; mDomains != null && i < mDomains.length; i++) { %><option value="<%= parseToEntity(mDomains[i]) %>"<%= mDomains[i].equals(mDomainFilter) ? " selected" : "" %>><%= parseToEntity(mDomains[i]) %></option>
<% } %></select>
<select name="StatusFilter">
<% String[] status = {"ListAllUsers", "ListActiveUsers", "ListInactiveUsers"}; for (int i = 0; i < status.length; i++) { %><option value="<%= status[i] %>"<%= status[i].equals(mStatusFilter) ? " selected" : "" %>><%= status[i] %></option>
<% } %></select>
<input type="submit" value="Go">
</form>
<table>
<% for (int i = 0; mUsers != null && i < mUsers.length; i++) { %>
<tr><td><%= mImageURL %></td><td><a href="ListUserDetailPage.jsp?handle=<%= mUsers[i].getName() %>"><%= mUsers[i].getValue() %></a></td></tr>
<% } %>
</table>
</body>
</html>
