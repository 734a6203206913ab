<%@ page extends="com.cymelia.docushare.amber.pages.admin.content.TrashCanContentsPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.amber.pages.admin.content.TrashCanItem, com.cymelia.docushare.impl.server.Attribute" %>
<html>
<head><title>TrashCanContentsPage</title></head>
<body>
<p><a href="TrashCanContentsPage.jsp">Trash</a>
<% for (int i = 0; mBreadcrumbs != null && i < mBreadcrumbs.size(); i++) { %> / <a href="TrashCanContentsPage.jsp?handle=<%= mBreadcrumbs.get(i) %>"><%= mBreadcrumbs.get(i) %></a><% } %></p>
<form method="post" action="TrashCanContentsPage.jsp">
<input type="hidden" name="handle" value="<%= mCurrentHandle %>">
<select name="class">
<% for (int i = 0; mClasses != null && i < mClasses.size(); i++) { Attribute c = (Attribute) mClasses.get(i); %><option value="<%= c.getName() %>"<%= c.getName().equals(mSelectedClass) ? " selected" : "" %>><%= parseToEntity(c.getValue()) %></option>
<% } %></select>
<input type="submit" name="requery" value="requery">
</form>
<table>
<tr><th><a href="TrashCanContentsPage.jsp?sort=type&amp;handle=<%= mCurrentHandle %>">type</a></th><th><a href="TrashCanContentsPage.jsp?sort=title&amp;handle=<%= mCurrentHandle %>">title</a></th><th><a href="TrashCanContentsPage.jsp?sort=dateModified&amp;handle=<%= mCurrentHandle %>">dateModified</a></th><th><a href="TrashCanContentsPage.jsp?sort=size&amp;handle=<%= mCurrentHandle %>">size</a></th><th><a href="TrashCanContentsPage.jsp?sort=deletedBy&amp;handle=<%= mCurrentHandle %>">deletedBy</a></th><th><a href="TrashCanContentsPage.jsp?sort=dateDeleted&amp;handle=<%= mCurrentHandle %>">dateDeleted</a></th></tr>
<% for (int i = 0; mTrashCanItems != null && i < mTrashCanItems.length; i++) { TrashCanItem item = mTrashCanItems[i]; %>
<tr><td><%= parseToEntity(item.getClassName()) %></td><td><a href="TrashCanContentsPage.jsp?handle=<%= item.getHandle() %>"><%= parseToEntity(item.getTitle()) %></a></td><td><%= parseToEntity(item.getCreateDate()) %></td><td><%= parseToEntity(item.getSize()) %></td><td><%= parseToEntity(item.modifiedBy()) %></td><td><%= parseToEntity(item.modifiedDate()) %></td></tr>
<% } %>
</table>
<% if (mEnableTrashcanPaging && mPageStart > 0) { %><a href="TrashCanContentsPage.jsp?pageStart=<%= Math.max(0, mPageStart - mPageSize) %>&amp;handle=<%= mCurrentHandle %>">&lt;</a><% } %>
<% if (mEnableTrashcanPaging && mPageEnd < mTotalCount) { %><a href="TrashCanContentsPage.jsp?pageStart=<%= mPageEnd %>&amp;handle=<%= mCurrentHandle %>">&gt;</a><% } %>
</body>
</html>
