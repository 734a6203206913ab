<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.ShowDirProviders" contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.amber.pages.admin.accounts.DirectoryConfigBean" %>
<jsp:useBean id="directoryConfigBean" class="com.cymelia.docushare.amber.pages.admin.accounts.DirectoryConfigBean" scope="session"/>
<html>
<head><title>ShowDirProviders</title></head>
<body>
<% directoryConfigBean.initialize(mLogger, configurable);
   directoryConfigBean.processButtons(request, DirectoryConfigBean.PROV, mLocale);
   sortKeys(new java.util.Hashtable(directoryConfigBean.providerTable)); %>
<form method="post" action="ShowDirProviders.jsp">
<table>
<tr><th><%= parseToEntity(providersLabel) %></th><th><%= parseToEntity(typeLabel) %></th><th><%= parseToEntity(enabledLabel) %></th></tr>
<% for (int i = 0; sortedKeys != null && i < sortedKeys.length; i++) { String key = (String) sortedKeys[i]; String[] row = (String[]) directoryConfigBean.providerTable.get(key); %>
<tr><td><%= parseToEntity(key) %></td><td><%= parseToEntity(row[DirectoryConfigBean.PROV_TYPE]) %></td>
<td><input type="checkbox" name="Enabled" value="<%= parseToEntity(key) %>"<%= "true".equals(row[DirectoryConfigBean.PROV_ENABLED]) ? " checked" : "" %><%= "true".equals(row[DirectoryConfigBean.PROV_EDITABLE]) ? "" : " disabled" %>></td></tr>
<% } %>
</table>
<input type="submit" name="ApplyDirProviderButton" value="<%= apply %>">
</form>
</body>
</html>
