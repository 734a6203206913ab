<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.ShowAuthProviders" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.amber.pages.admin.accounts.AuthConfigBean" %>
<jsp:useBean id="authConfigBean" class="com.cymelia.docushare.amber.pages.admin.accounts.AuthConfigBean" scope="session"/>
<html>
<head><title>ShowAuthProviders</title></head>
<body>
<% authConfigBean.initialize(mLogger, configurable);
   authConfigBean.processButtons(request); %>
<form method="post" action="ShowAuthProviders.jsp">
<table>
<tr><th><%= parseToEntity(providersLabel) %></th><th><%= parseToEntity(typeLabel) %></th><th><%= parseToEntity(enabledLabel) %></th></tr>
<% for (int i = 0; authConfigBean.sortedKeys != null && i < authConfigBean.sortedKeys.length; i++) { String key = (String) authConfigBean.sortedKeys[i]; String[] row = (String[]) authConfigBean.providerTable.get(key); %>
<tr><td><%= parseToEntity(key) %></td><td><%= parseToEntity(row[AuthConfigBean.PROV_TYPE]) %></td>
<td><input type="checkbox" name="Enabled" value="<%= parseToEntity(key) %>"<%= "true".equals(row[AuthConfigBean.PROV_ENABLED]) ? " checked" : "" %><%= "true".equals(row[AuthConfigBean.PROV_EDITABLE]) ? "" : " disabled" %>></td></tr>
<% } %>
</table>
<input type="submit" name="ApplyAuthProviderButton" value="<%= apply %>">
</form>
</body>
</html>
