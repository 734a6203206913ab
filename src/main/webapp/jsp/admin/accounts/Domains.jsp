<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.Domains" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.amber.pages.admin.accounts.DirectoryConfigBean" %>
<jsp:useBean id="directoryConfigBean" class="com.cymelia.docushare.amber.pages.admin.accounts.DirectoryConfigBean" scope="session"/>
<html>
<head><title>Domains</title></head>
<body>
<% directoryConfigBean.initialize(mLogger, configurable);
   directoryConfigBean.processButtons(request, DirectoryConfigBean.ADD, mLocale); %>
<form method="post" action="Domains.jsp">
<table>
<tr><th><%= parseToEntity(nameLabel) %></th><th><%= parseToEntity(typeLabel) %></th><th><%= parseToEntity(providerCombo) %></th><th><%= parseToEntity(ldapServerLabel) %></th></tr>
<% for (int i = 0; directoryConfigBean.sortedKeys != null && i < directoryConfigBean.sortedKeys.length; i++) { String key = (String) directoryConfigBean.sortedKeys[i]; String[] row = (String[]) directoryConfigBean.domainTable.get(key); %>
<tr><td><%= parseToEntity(key) %></td><td><%= parseToEntity(row[DirectoryConfigBean.TYPE]) %></td><td><%= parseToEntity(directoryConfigBean.getProviders(row, mLocale)) %></td><td><%= row.length > DirectoryConfigBean.LDAP_SERVER && row[DirectoryConfigBean.LDAP_SERVER] != null ? parseToEntity(row[DirectoryConfigBean.LDAP_SERVER]) : "" %></td></tr>
<% } %>
</table>
<input type="submit" name="RefreshButton" value="<%= refresh %>">
</form>
</body>
</html>
