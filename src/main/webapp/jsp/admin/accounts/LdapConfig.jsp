<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.LdapConfig" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<jsp:useBean id="ldapDirectoryServiceBean" class="com.cymelia.docushare.amber.pages.admin.accounts.LdapDirectoryServiceBean" scope="session"/>
<jsp:useBean id="ldapConfigBean" class="com.cymelia.docushare.amber.pages.admin.accounts.LdapConfigBean" scope="session"/>
<html>
<head><title>LdapConfig</title></head>
<body>
<% String message = null;
   ldapDirectoryServiceBean.initialize(mLogger, mDSSession);
   ldapConfigBean.initialize(mLogger, configurable);
   updateParameters(ldapConfigBean, request);
   try {
       processRequest(ldapConfigBean, ldapDirectoryServiceBean, request);
   } catch (ServletException e) {
       message = e.getMessage();
   }
   Element ldapConfig = new SAXBuilder().build(new StringReader(getDisplayString(ldapConfigBean, request))).getRootElement();
   String[] fields = {"hosts", "port", "sslPort", "nameSpaceRoot", "rdnKey", "agentDn", "agentPwd"}; %>
<% if (message != null) { %><p><%= message %></p><% } %>
<form method="post" action="LdapConfig.jsp">
<table>
<% for (int i = 0; i < fields.length; i++) { if (ldapConfig.getAttribute(fields[i]) == null) continue; %>
<tr><td><%= parseToEntity(ldapConfig.getAttributeValue(fields[i] + "_label")) %></td><td><input type="<%= fields[i].equals("agentPwd") ? "password" : "text" %>" name="<%= fields[i] %>" value="<%= parseToEntity(ldapConfig.getAttributeValue(fields[i])) %>"></td></tr>
<% } %>
<% if (ldapConfig.getAttribute("isSecureConnection") != null) { %>
<tr><td><%= parseToEntity(ldapConfig.getAttributeValue("isSecureConnection_label")) %></td><td><input type="checkbox" name="isSecureConnection" value="true"<%= "true".equals(ldapConfig.getAttributeValue("isSecureConnection")) ? " checked" : "" %>><input type="hidden" name="_isSecureConnection" value="<%= ldapConfig.getAttributeValue("isSecureConnection") %>"></td></tr>
<% } %>
<tr><td><%= parseToEntity(ldapConfig.getAttributeValue("serverType_label")) %></td><td><select name="serverType">
<option value="0"<%= "0".equals(ldapConfig.getAttributeValue("serverType")) ? " selected" : "" %>><%= parseToEntity(typeActiveDirectoryLabel) %></option>
<option value="1"<%= "1".equals(ldapConfig.getAttributeValue("serverType")) ? " selected" : "" %>><%= parseToEntity(typeSunOneIPlanetLabel) %></option>
</select></td></tr>
</table>
<input type="submit" name="applyButton" value="applyButton"> <input type="submit" name="resetButton" value="resetButton">
<p><select name="testMode">
<option value="0"<%= "0".equals(ldapConfig.getAttributeValue("testMode")) ? " selected" : "" %>><%= parseToEntity(agentTypeAnonLabel) %></option>
<option value="1"<%= "1".equals(ldapConfig.getAttributeValue("testMode")) ? " selected" : "" %>><%= parseToEntity(agentTypeAgentLabel) %></option>
<option value="2"<%= "2".equals(ldapConfig.getAttributeValue("testMode")) ? " selected" : "" %>><%= parseToEntity(ldapConfig.getAttributeValue("testUser_label")) %></option>
</select>
<%= parseToEntity(ldapConfig.getAttributeValue("name_label")) %> <input name="name" value="<%= parseToEntity(ldapConfig.getAttributeValue("name")) %>">
<%= parseToEntity(ldapConfig.getAttributeValue("password_label")) %> <input type="password" name="password">
<input type="submit" name="testButton" value="testButton"></p>
</form>
</body>
</html>
