<%@ page extends="com.cymelia.docushare.routing.RoutingJSPBase" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.routing.DSRouting, com.cymelia.docushare.routing.ReplyBean, java.util.ArrayList" %>
<%-- The report of a routing: its subject, documents, and each recipient's status and comment. --%>
<% DSRouting routing = new DSRouting();
   routing.setDSSession(request);
   int workflow = Integer.parseInt(request.getParameter("workFlowJobName"));
   ArrayList documents = routing.getDocuments(workflow);
   ArrayList recipients = routing.getRecipients(workflow); %>
<html>
<head><title>report_base</title></head>
<body>
<h1><%= request.getParameter("reportType") %>: <%= routing.getSubject(workflow) %></h1>
<p><%= routing.getBody(workflow) %></p>
<p><%= DSRouting.getRoutingStatus(workflow) %> <%= routing.getWorkFlowOwner(workflow) %> <%= routing.getWorkFlowJobCreationTime(workflow) %></p>
<p><% for (int i = 0; documents != null && i < documents.size(); i++) { %><a href="../Get/<%= documents.get(i) %>"><%= documents.get(i) %></a> <% } %></p>
<table>
<% for (int i = 0; recipients != null && i < recipients.size(); i++) { String recipient = String.valueOf(recipients.get(i)); %>
<tr><td><%= recipient %></td><td><%= routing.getRecipientStatus(workflow, recipient) %></td><td><%= routing.getRecipientComment(workflow, recipient) == null ? "" : routing.getRecipientComment(workflow, recipient) %></td></tr>
<% } %>
</table>
</body>
</html>
