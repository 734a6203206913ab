<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.workflow.ChangeTaskOwner" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<html>
<head><title>ChangeWorkflowTaskOwner</title></head>
<body>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement(); %>
<p><%= root.getChildText("TaskID") %> <%= root.getChildText("TaskName") %></p>
<% if (root.getName().equals("ChangeTaskOwner")) { Element owners = root.getChild("Owners"); %>
<form method="post" action="<%= root.getAttributeValue("action") %>">
<input type="hidden" name="id" value="<%= root.getChildText("TaskID") %>">
<input type="hidden" name="user" value="<%= "User".equals(owners.getAttributeValue("type")) %>">
<select name="owner">
<% for (Object o : owners.getChildren("Option")) { Element option = (Element) o; %><option value="<%= option.getAttributeValue("value") %>"<%= "true".equals(option.getAttributeValue("selected")) ? " selected" : "" %>><%= option.getAttributeValue("name") %></option>
<% } %></select>
<input type="submit" name="Submit" value="Submit">
</form>
<% } else { %>
<p><%= root.getName() %> <%= root.getChildText("Owner") == null ? "" : root.getChildText("Owner") %></p>
<p><a href="ListWorkflowsPage.jsp">ListWorkflowsPage</a></p>
<% } %>
<% } %>
</body>
</html>
