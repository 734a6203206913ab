<%@ page extends="com.cymelia.docushare.routing.RoutingJSPBase" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.DSSession, com.cymelia.docushare.routing.DSRouting" %>
<%-- The notice of a draft left from a routing: the document, and the end of the notice task. --%>
<% DSRouting routing = new DSRouting();
   routing.setDSSession(request);
   String user = ((DSSession) request.getAttribute("DSSession")).getLoginPrincipalHandle().toString();
   int workflow = Integer.parseInt(request.getParameter("workFlowJobName"));
   int notice = Integer.parseInt(request.getParameter(request.getParameter("notifyID") != null ? "notifyID" : "routingSlipRequestID"));
   if (request.getParameter("done") != null && routing.isTaskActive(notice)) {
       routing.removeWorkFlowTaskForUser(user, notice, "Completed");
   } %>
<html>
<head><title>OrphanDraftRequest</title></head>
<body>
<h1><%= routing.getSubject(workflow) %></h1>
<p><a href="../Get/<%= request.getParameter("document") %>"><%= request.getParameter("document") %></a></p>
<% if (routing.isTaskActive(notice)) { %>
<form method="post" action="OrphanDraftRequest.jsp">
<input type="hidden" name="workFlowJobName" value="<%= workflow %>">
<input type="hidden" name="routingSlipRequestID" value="<%= request.getParameter("routingSlipRequestID") %>">
<% if (request.getParameter("notifyID") != null) { %><input type="hidden" name="notifyID" value="<%= request.getParameter("notifyID") %>"><% } %>
<input type="hidden" name="document" value="<%= request.getParameter("document") %>">
<input type="submit" name="done" value="done">
</form>
<% } %>
</body>
</html>
