<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.workflow.ListWorkflowDetailPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.workflow.DSTask" %>
<html>
<head><title>ListWorkflowDetailPage</title></head>
<body>
<% if (mWorkflow != null) { %>
<h1><%= parseToEntity(mWorkflow.getName()) %> (<%= mWorkflow.getDSWorkflowID() %>)</h1>
<% if (mView == GRAPHICAL_VIEW) { %><img src="<%= mImageFile %>">
<% } else if (mView == XML_VIEW) { %><pre><%= parseToEntity(mXML) %></pre>
<% } else { %>
<table>
<tr><td>state</td><td><%= mWorkflow.getState() %></td></tr>
<tr><td>activated</td><td><%= mWorkflow.isActivated() %></td></tr>
<tr><td>template</td><td><%= mWorkflow.isTemplate() %></td></tr>
<tr><td>owner</td><td><%= parseToEntity(mWorkflow.getRootTaskOwner()) %></td></tr>
<% DSTask[] tasks = mWorkflow.getTasks(); for (int i = 0; tasks != null && i < tasks.length; i++) { %>
<tr><td><%= parseToEntity(tasks[i].getName()) %></td><td><%= tasks[i].getState() %> <%= tasks[i].getResource() == null ? "" : tasks[i].getResource() %></td></tr>
<% } %>
</table>
<% } %>
<form method="post" action="ListWorkflowDetailPage.jsp">
<input type="hidden" name="id" value="<%= request.getParameter("id") %>">
<input type="submit" value="TabularView"> <input type="submit" name="GraphicalView" value="GraphicalView"> <input type="submit" name="XMLView" value="XMLView">
</form>
<% } %>
</body>
</html>
