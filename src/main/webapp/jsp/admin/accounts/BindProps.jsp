<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.BindProps" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader, java.util.Hashtable, com.cymelia.docushare.amber.pages.admin.accounts.LdapConfigBean" %>
<jsp:useBean id="ldapConfigBean" class="com.cymelia.docushare.amber.pages.admin.accounts.LdapConfigBean" scope="session"/>
<html>
<head><title>BindProps</title></head>
<body>
<% ldapConfigBean.initialize(mLogger, configurable);
   boolean users = "User".equals(mObjectType);
   boolean writeback = ldapConfigBean.getIsWriteBack();
   Hashtable table = users ? ldapConfigBean.getPropertyTableUsers() : ldapConfigBean.getPropertyTableGroups();
   Hashtable changed = processButtons(request, table, LdapConfigBean.INDEX_PROPERTY_MAP_LDAP_ATTR, LdapConfigBean.INDEX_PROPERTY_MAP_READONLY, LdapConfigBean.INDEX_PROPERTY_MAP_TYPE, writeback);
   if (changed != null) {
       if (users) {
           ldapConfigBean.setPropertyTableUsers(changed);
           ldapConfigBean.persistPropTableUsers();
       } else {
           ldapConfigBean.setPropertyTableGroups(changed);
           ldapConfigBean.persistPropTableGroups();
       }
       table = changed;
   }
   Element root = new SAXBuilder().build(new StringReader(getDisplayString(mObjectType, table, LdapConfigBean.INDEX_PROPERTY_MAP_LDAP_ATTR, LdapConfigBean.INDEX_PROPERTY_MAP_READONLY, LdapConfigBean.INDEX_PROPERTY_MAP_TYPE, writeback))).getRootElement(); %>
<form method="post" action="BindProps.jsp">
<input type="hidden" name="OBJECT_TYPE" value="<%= parseToEntity(mObjectType) %>">
<input type="hidden" name="SERVICE_TYPE" value="<%= parseToEntity(mServiceType) %>">
<table>
<% for (Object o : root.getChildren()) { Element p = (Element) o; Element service = p.getChild("DirService"); String attr = service == null ? "" : service.getAttributeValue("externalPropName"); %>
<tr><td><%= parseToEntity(p.getAttributeValue("label")) %></td>
<td><input name="Attr" value="<%= parseToEntity(attr) %>"><input type="hidden" name="_Attr" value="<%= parseToEntity(attr) %>">
<input type="hidden" name="_Prop" value="<%= p.getAttributeValue("name") %>"><input type="hidden" name="_Type" value="<%= p.getAttributeValue("type") %>"></td>
<td><% if (writeback) { boolean readOnly = service != null && "true".equals(service.getAttributeValue("externalIsRO")); %><input type="checkbox" name="IsRO" value="<%= p.getAttributeValue("name") %>"<%= readOnly ? " checked" : "" %>><% if (readOnly) { %><input type="hidden" name="_IsRO" value="<%= p.getAttributeValue("name") %>"><% } } %></td></tr>
<% } %>
</table>
<input type="submit" name="ApplyButton" value="<%= apply %>">
</form>
</body>
</html>
