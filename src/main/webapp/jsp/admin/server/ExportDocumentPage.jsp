<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.ExportDocumentPage" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>ExportDocumentPage</title></head>
<body>
<form method="post" action="ExportDocumentPage.jsp">
<% if (deleteConfirmation) { %>
<p><% for (int i = 0; markDeleteList != null && i < markDeleteList.size(); i++) { %><%= parseToEntity(markDeleteList.get(i)) %><br><% } %></p>
<input type="submit" name="ConfirmDeleteCommand" value="ConfirmDeleteCommand"> <input type="submit" name="CancelDeleteCommand" value="CancelDeleteCommand">
<% } else { %>
<table>
<% for (int i = 0; mTargets != null && i < mTargets.length; i++) { %>
<tr><td><input type="checkbox" name="<%= parseToEntity(mTargets[i].getName()) %>_selected" value="true"></td><td><%= parseToEntity(mTargets[i].getName()) %></td><td><%= parseToEntity(mTargets[i].getValue()) %></td><td><%= parseToEntity(mTargetTypes[i].getValue()) %></td></tr>
<% } %>
</table>
<input type="submit" name="DeleteCommand" value="DeleteCommand">
<% } %>
</form>
</body>
</html>
