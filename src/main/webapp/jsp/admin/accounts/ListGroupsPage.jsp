<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.ListGroupsPage" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>ListGroupsPage</title></head>
<body>
<form method="post" action="ListGroupsPage.jsp">
<select name="DomainFilter"><option value="All">All</option>
<% for (int i = 0; mDomains != null && i < mDomains.length; i++) { %><option value="<%= parseToEntity(mDomains[i]) %>"<%= mDomains[i].equals(mDomainFilter) ? " selected" : "" %>><%= parseToEntity(mDomains[i]) %></option>
<% } %></select>
<input type="submit" value="Go">
</form>
<table>
<% for (int i = 0; mGroups != null && i < mGroups.length; i++) { %>
<tr><td><%= mImageURL %></td><td><a href="ListGroupDetailPage.jsp?handle=<%= mGroups[i].getName() %>"><%= mGroups[i].getValue() %></a></td></tr>
<% } %>
</table>
</body>
</html>
