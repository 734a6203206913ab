<%@ page extends="com.cymelia.docushare.amber.pages.admin.content.ListOrphans" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.amber.pages.admin.content.OrphanEntry, com.cymelia.docushare.impl.server.Attribute" %>
<html>
<head><title>ListOrphans</title></head>
<body>
<% if (mReturnVal != null) { %><p><%= mReturnVal %></p><% } %>
<% if (mIsReassigned) { %>
<form method="post" action="ListOrphans.jsp">
<input type="hidden" name="GlobalOptionsMenu" value="<%= parseToEntity(request.getParameter("GlobalOptionsMenu")) %>">
<% if (hasSpaces()) { %><input name="spaceChooser" value="<%= mSpace == null ? "" : parseToEntity(mSpace) %>"><% } %>
<input name="string_value1"> <input type="submit" name="filter" value="filter"> <input type="submit" name="showAll" value="showAll">
<p><%= reassignOrphans.getCollections(request, checkedOrphans, mLocale) %></p>
<input type="submit" name="ApplyButton" value="ApplyButton">
</form>
<% } else { %>
<form method="post" action="ListOrphans.jsp">
<select name="class">
<% for (int i = 0; mFilterValues != null && i < mFilterValues.size(); i++) { Attribute c = (Attribute) mFilterValues.get(i); %><option value="<%= c.getName() %>"<%= c.getName().equals(mSelectedClass) ? " selected" : "" %>><%= parseToEntity(c.getValue()) %></option>
<% } %></select>
<input type="submit" name="filterByClass" value="filterByClass">
<table>
<tr><th></th><th><a href="ListOrphans.jsp?sort=type">type</a></th><th><a href="ListOrphans.jsp?sort=title">title</a></th><th><a href="ListOrphans.jsp?sort=owner">owner</a></th><th><a href="ListOrphans.jsp?sort=modified">modified</a></th><th><a href="ListOrphans.jsp?sort=size">size</a></th></tr>
<% for (int i = 0; mOrphanEntries != null && i < mOrphanEntries.size(); i++) { OrphanEntry entry = (OrphanEntry) mOrphanEntries.get(i); %>
<tr><td><input type="checkbox" name="Handle" value="<%= entry.getHandle() %>"></td><td><%= parseToEntity(entry.getClassName()) %></td><td><a href="<%= entry.getURL() %>"><%= parseToEntity(entry.getTitle()) %></a></td><td><%= parseToEntity(entry.getOwner()) %></td><td><%= parseToEntity(entry.getModifiedDate()) %></td><td><%= parseToEntity(entry.getSize()) %></td></tr>
<% } %>
</table>
<% if (mEnableListOrphansPaging && mPageStart > 0) { %><a href="ListOrphans.jsp?pageStart=<%= Math.max(0, mPageStart - mPageSize) %>">&lt;</a><% } %>
<% if (mEnableListOrphansPaging && mPageEnd < mTotalCount) { %><a href="ListOrphans.jsp?pageStart=<%= mPageEnd %>">&gt;</a><% } %>
<select name="GlobalOptionsMenu">
<option value="DELETE_SELECT">DELETE_SELECT</option><option value="DELETE_ALL">DELETE_ALL</option><option value="REASSIGN_SELECT">REASSIGN_SELECT</option><option value="REASSIGN_ALL">REASSIGN_ALL</option>
</select>
<input type="submit" name="GoButton" value="GoButton">
</form>
<% } %>
</body>
</html>
