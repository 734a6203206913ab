<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.AddExternalUser" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<%!
    /** The option elements of the children named child of parent, the one whose value is selected chosen. */
    private String options(Element parent, String child, String valueAttribute, String labelAttribute, String selected) {
        StringBuilder buf = new StringBuilder();
        for (Object o : parent == null ? java.util.Collections.emptyList() : parent.getChildren(child)) {
            Element e = (Element) o;
            String value = e.getAttributeValue(valueAttribute) == null ? "" : e.getAttributeValue(valueAttribute);
            String label = labelAttribute == null ? value : e.getAttributeValue(labelAttribute);
            buf.append("<option value=\"").append(parseToEntity(value)).append('"').append(value.equals(selected) ? " selected" : "")
               .append('>').append(parseToEntity(label)).append("</option>\n");
        }
        return buf.toString();
    }
%>
<jsp:useBean id="ldapDirectoryServiceBean" class="com.cymelia.docushare.amber.pages.admin.accounts.LdapDirectoryServiceBean" scope="session"/>
<jsp:useBean id="ldapConfigBean" class="com.cymelia.docushare.amber.pages.admin.accounts.LdapConfigBean" scope="session"/>
<html>
<head><title>AddExternalUser</title></head>
<body>
<% String message = null;
   ldapDirectoryServiceBean.initialize(mLogger, mDSSession);
   ldapConfigBean.initialize(mLogger, configurable);
   try {
       processRequest(ldapDirectoryServiceBean, request);
   } catch (ServletException e) {
       message = e.getMessage();
   }
   Element root = new SAXBuilder().build(new StringReader(getDisplayString(ldapDirectoryServiceBean, request, ldapConfigBean))).getRootElement();
   Element filter = root.getChild("Filter"); %>
<% if (message != null) { %><p><%= message %></p><% } %>
<form method="post" action="AddExternalUser.jsp">
<p><select name="AccountType"><option value="Users"<%= "Users".equals(root.getAttributeValue("accountType")) ? " selected" : "" %>>Users</option><option value="Groups"<%= "Groups".equals(root.getAttributeValue("accountType")) ? " selected" : "" %>>Groups</option></select>
<select name="ByDomainMenuItem"><%= options(root, "Domain", "name", null, root.getChild("ByItem").getAttributeValue("pick")) %></select>
<select name="Limit"><%= options(root, "Limit", "value", null, root.getAttributeValue("limitPick")) %></select></p>
<p><select name="NameFilterBy"><%= options(filter, "NameProp", "value", "label", filter.getAttributeValue("nameFilterBy")) %></select>
<select name="Operand"><option value="match"<%= "match".equals(filter.getAttributeValue("operand")) ? " selected" : "" %>>match</option><option value="range1"<%= "range1".equals(filter.getAttributeValue("operand")) ? " selected" : "" %>>range1</option><option value="range2"<%= "range2".equals(filter.getAttributeValue("operand")) ? " selected" : "" %>>range2</option></select>
<input name="matchVal" value="<%= parseToEntity(filter.getAttributeValue("nameFilter")) %>">
<input name="range1Val" value="<%= parseToEntity(filter.getAttributeValue("nameFilter")) %>">
<input name="range2Val1" value="<%= parseToEntity(filter.getAttributeValue("nameFilter")) %>"> <input name="range2Val2" value="<%= parseToEntity(filter.getAttributeValue("nameFilter2")) %>"></p>
<p><select name="PropFilterBy"><%= options(filter, "Prop", "value", "label", filter.getAttributeValue("propFilterBy")) %></select>
<input name="PropFilter" value="<%= parseToEntity(filter.getAttributeValue("propFilter")) %>">
<input type="submit" name="ByMenuGoButton" value="ByMenuGoButton"></p>
<p><select name="PossibleMenu" multiple size="8"><%= options(root.getChild("ByItem"), "Item", "value", "label", null) %></select>
<input type="submit" name="DownArrowAdd" value="DownArrowAdd"> <input type="submit" name="UpArrowRemove" value="UpArrowRemove">
<select name="SelectedMenu" multiple size="8"><%= options(root.getChild("SelectItem"), "Item", "value", "label", null) %></select></p>
<p><input type="checkbox" name="AutoMemberCreation" value="true"<%= "true".equals(root.getAttributeValue("autoMemberCreation")) ? " checked" : "" %>> AutoMemberCreation
<input type="submit" name="AddButton" value="AddButton"></p>
</form>
</body>
</html>
