<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.workflow.DeleteArchivePage" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>DeleteArchivePage</title></head>
<body>
<form method="post" action="ListWorkflowsPage.jsp">
<select name="Period">
<option value="<%= mOneDayAgo %>"><%= mOneDayAgo %></option>
<option value="<%= mOneWeekAgo %>"><%= mOneWeekAgo %></option>
<option value="<%= mOneMonthAgo %>"><%= mOneMonthAgo %></option>
<option value="<%= mOneYearAgo %>"><%= mOneYearAgo %></option>
<option value="specific">specific</option>
</select>
<input name="specific_date" value="<%= mOneDayAgo %>">
<% if (mShowDelete) { %>
<input type="checkbox" name="Incomplete" value="true"> Incomplete
<input type="submit" name="DeleteOld" value="DeleteOld">
<% } else { %>
<input type="submit" name="Archive" value="Archive">
<% } %>
</form>
</body>
</html>
