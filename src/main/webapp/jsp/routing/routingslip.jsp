<%@ page extends="com.cymelia.docushare.routing.RoutingJSPBase" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.routing.StepData, java.util.ArrayList" %>
<jsp:useBean id="wizardBean" class="com.cymelia.docushare.routing.WizardBean" scope="session"/>
<%-- The routing slip wizard of WizardBean: 1 subject and action, 2 recipients, 3 escalation, 4 the steps and the submit. --%>
<% int step = wizardBean.setCmd_fromPage(request);
   String cmd = request.getParameter("cmd");
   int from = wizardBean.getFromPage();
   int show = cmd == null ? 1 : cmd.equals("Next") ? Math.min(from + 1, 4) : cmd.equals("Back") ? Math.max(from - 1, 1)
            : (cmd.startsWith("Edit") || cmd.equals("Add_Step") || cmd.equals("Load_Template")) ? 1 : 4;
   StepData data = wizardBean.getStep(step);
   String[] actions = {"Review", "Approval", "Acknowledge", "Information"}; %>
<html>
<head><title>routingslip</title></head>
<body>
<% if ("Submit".equals(cmd)) { %>
<p>workflow <%= wizardBean.getCreatedWorkflowID() %></p>
<% } else { %>
<p><% ArrayList documents = wizardBean.getDocuments(); for (int i = 0; documents != null && i < documents.size(); i++) { %><%= documents.get(i) %> <% } %></p>
<form method="post" action="routingslip.jsp">
<input type="hidden" name="fromPage" value="<%= show %>">
<% if (!wizardBean.getDocuments().isEmpty()) { %><input type="hidden" name="docs" value="<%= wizardBean.getDocumentsString() %>"><% } %>
<% if (show == 1) { %>
<p>subject <input name="subject" value="<%= wizardBean.getRoutingSubject() == null ? "" : wizardBean.getRoutingSubject() %>"></p>
<p>body <textarea name="body"><%= wizardBean.getRoutingBody() == null ? "" : wizardBean.getRoutingBody() %></textarea></p>
<p>routingAction <select name="routingAction">
<% for (int i = 0; i < actions.length; i++) { %><option value="<%= actions[i] %>"<%= data != null && data.getAction() != null && data.getAction().startsWith(actions[i]) ? " selected" : "" %>><%= actions[i] %></option>
<% } %></select></p>
<% for (int i = 0; i < actions.length; i++) { %><p><%= actions[i] %>Order <select name="<%= actions[i] %>Order"><option value="Ordered">Ordered</option><option value="<%= StepData.REPLY_SINGLE %>"><%= StepData.REPLY_SINGLE %></option><option value="<%= StepData.REPLY_MAJORITY %>"><%= StepData.REPLY_MAJORITY %></option><option value="<%= StepData.REPLY_ALL %>" selected><%= StepData.REPLY_ALL %></option></select></p>
<% } %>
<p><input type="checkbox" name="shareReview" value="true"> shareReview <input type="checkbox" name="lastReviewerEnabled" value="true"> lastReviewerEnabled
<input type="checkbox" name="allowRecipientMakeChanges" value="true"> allowRecipientMakeChanges <input type="checkbox" name="makeRoutedVersionPreferredWhenApproved" value="true"> makeRoutedVersionPreferredWhenApproved</p>
<% } else if (show == 2) { %>
<p>recipients <input name="recipients" value="<%= wizardBean.getRecipients(step) == null ? "" : String.join("&", wizardBean.getRecipients(step)) %>"></p>
<p>recipientNames <input name="recipientNames" value="<%= wizardBean.getRecipientNames(step) == null ? "" : String.join("&", wizardBean.getRecipientNames(step)) %>"></p>
<% } else if (show == 3) { %>
<p><input type="checkbox" name="hasByDate" value="true"> hasByDate <input type="hidden" name="isReal" value="false">
<select name="RelativeList"><option>1</option><option>2</option><option>3</option><option>7</option><option>14</option></select> CustomDays <input name="CustomDays"></p>
<p>escalationAction <select name="escalationAction"><option><%= StepData.ESCALATION_REMIND %></option><option><%= StepData.ESCALATION_NEXT %></option><option><%= StepData.ESCALATION_CANCEL %></option></select></p>
<p><input type="checkbox" name="notifyOverdue" value="true"> notifyOverdue <input type="checkbox" name="notifyCompletion" value="true"> notifyCompletion <input type="checkbox" name="notifyReply" value="true"> notifyReply</p>
<% } else { %>
<table>
<% for (int i = 1; i <= wizardBean.getSteps(); i++) { StepData s = wizardBean.getStep(i); %>
<tr><td><%= i %></td><td><%= s == null ? "" : s.getAction() %></td><td><%= wizardBean.getRecipientNames(i) == null ? "" : String.join(", ", wizardBean.getRecipientNames(i)) %></td>
<td><input type="submit" name="cmd" value="Edit_<%= i %>"> <input type="submit" name="cmd" value="Remove_<%= i %>"></td></tr>
<% } %>
</table>
<p><input type="submit" name="cmd" value="Add_Step"> <input type="submit" name="cmd" value="Submit"></p>
<p>saveAs <input name="saveAs"> <input type="hidden" name="asPrivate" value="true"> <input type="hidden" name="wfID_overwrite" value="0"> <input type="submit" name="cmd" value="Save_Template"></p>
<% } %>
<% if (show > 1) { %><input type="submit" name="cmd" value="Back"><% } %>
<% if (show < 4) { %><input type="submit" name="cmd" value="Next"><% } %>
</form>
<% } %>
</body>
</html>
