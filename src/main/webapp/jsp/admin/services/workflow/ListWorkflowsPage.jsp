<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.workflow.ListWorkflowsPage" contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/admin.tld" prefix="admin" %>
<html>
<head><title>ListWorkflowsPage</title></head>
<body>
<admin:listWorkflowsFilter dsSession="<%= mDSSession %>" locale="<%= mLocale %>" isActive="<%= mShowActive %>" isCompleted="<%= mShowCompleted %>"
  isUnactivated="<%= mShowUnactivated %>" isAborted="<%= mShowAborted %>" hasAbortedTasks="<%= mShowAbortedTasks %>" isTemplate="<%= mShowTemplate %>"
  pageStart="<%= mPageStart %>" pageEnd="<%= mPageEnd %>" pageSize="<%= mPageSize %>" totalCount="<%= mTotalCount %>"
  workflowBeans="<%= getWorkflowBeans() %>" workflowSubjects="<%= getWorkflowSubjects() %>"/>
<form method="post" action="ListWorkflowsPage.jsp">
<input type="hidden" name="PageStart" value="<%= mPageStart %>">
<input type="submit" name="Head" value="Head"> <input type="submit" name="Prev" value="Prev"> <input type="submit" name="Next" value="Next"> <input type="submit" name="Tail" value="Tail">
</form>
</body>
</html>
