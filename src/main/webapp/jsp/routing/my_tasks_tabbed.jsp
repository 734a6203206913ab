<%@ page extends="com.cymelia.docushare.routing.RoutingJSPBase" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.DSSession, com.cymelia.docushare.routing.DSRouting, com.cymelia.docushare.routing.TaskBean, java.util.ArrayList" %>
<%-- The routing tasks of the user: sent to me, started by me, and the history. --%>
<% DSRouting routing = new DSRouting();
   routing.setDSSession(request);
   String user = ((DSSession) request.getAttribute("DSSession")).getLoginPrincipalHandle().toString();
   String tab = request.getParameter("tab") == null ? "toMe" : request.getParameter("tab");
   String[] fields = {"subject", "uri", "action", "routingStatus", "taskDate_toMe", "workflowDate_byMe", "dueDate"};
   ArrayList beans = tab.equals("byMe") ? routing.getTaskBeanForOwner(user, fields, 1, 100)
                   : tab.equals("history") ? routing.getTaskBeanHistory(user, fields, 1, 100)
                   : routing.getTaskBeanForRecipient(user, fields, 1, 100); %>
<html>
<head><title>my_tasks_tabbed</title></head>
<body>
<p><a href="my_tasks_tabbed.jsp?tab=toMe">toMe</a> <a href="my_tasks_tabbed.jsp?tab=byMe">byMe</a> <a href="my_tasks_tabbed.jsp?tab=history">history</a></p>
<table>
<% for (int i = 0; i < beans.size(); i++) { TaskBean bean = (TaskBean) beans.get(i); %>
<tr><td><a href="<%= bean.getUri() %>"><%= bean.getSubject() %></a></td><td><%= bean.get("action") %></td><td><%= bean.get("routingStatus") %></td>
<td><%= bean.get(tab.equals("toMe") ? "taskDate_toMe" : "workflowDate_byMe") %></td><td><%= bean.get("dueDate") == null ? "" : bean.get("dueDate") %></td></tr>
<% } %>
</table>
</body>
</html>
