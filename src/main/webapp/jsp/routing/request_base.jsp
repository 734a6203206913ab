<%@ page extends="com.cymelia.docushare.routing.RoutingJSPBase" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.DSSession, com.cymelia.docushare.routing.DSRouting, java.util.ArrayList" %>
<%-- A routing request to the user: its subject and documents, and the response that ends the user's task. --%>
<% DSRouting routing = new DSRouting();
   routing.setDSSession(request);
   String user = ((DSSession) request.getAttribute("DSSession")).getLoginPrincipalHandle().toString();
   int workflow = Integer.parseInt(request.getParameter("workFlowJobName"));
   int task = Integer.parseInt(request.getParameter("routingSlipRequestID"));
   String response_ = request.getParameter("response");
   if (response_ != null && routing.isTaskActive(task)) {
       routing.setRecipientComment(task, user, request.getParameter("comment"));
       routing.removeWorkFlowTaskForUser(user, task, response_);
   }
   ArrayList documents = routing.getDocuments(workflow); %>
<html>
<head><title>request_base</title></head>
<body>
<h1><%= routing.getTaskRequestType(task) %>: <%= routing.getSubject(workflow) %></h1>
<p><%= routing.getBody(workflow) %></p>
<p><% for (int i = 0; documents != null && i < documents.size(); i++) { %><a href="../Get/<%= documents.get(i) %>"><%= documents.get(i) %></a> <% } %></p>
<% if (routing.isTaskActive(task)) { %>
<form method="post" action="request_base.jsp">
<input type="hidden" name="workFlowJobName" value="<%= workflow %>">
<input type="hidden" name="routingSlipRequestID" value="<%= task %>">
<select name="response"><option>Reviewed</option><option>Approved</option><option>Disapproved</option><option>Acknowledged</option></select>
<textarea name="comment"></textarea>
<input type="submit" value="response">
</form>
<% } else { %><p><%= routing.getRecipientStatus(workflow, user) %></p><% } %>
</body>
</html>
