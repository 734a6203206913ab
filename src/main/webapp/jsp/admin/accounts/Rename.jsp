<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.Rename" contentType="text/html; charset=UTF-8" %>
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
<head><title>Rename</title></head>
<body>
<% String message = null;
   ldapDirectoryServiceBean.initialize(mLogger, mDSSession);
   ldapConfigBean.initialize(mLogger, getIConfigurable("directory", 2));
   try {
       processRequest(ldapDirectoryServiceBean, request);
   } catch (ServletException e) {
       message = e.getMessage();
   }
   Element root = new SAXBuilder().build(new StringReader(getDisplayString(ldapDirectoryServiceBean, request, ldapConfigBean))).getRootElement();
   Element filter = root.getChild("Filter"); %>
<% if (message != null) { %><p><%= message %></p><% } %>
<form method="post" action="Rename.jsp">
<p><select name="Limit"><%= options(root, "Limit", "value", null, root.getAttributeValue("limitPick")) %></select></p>
<p><select name="ExtDomainFromMenuItem"><%= options(root, "Domain", "name", null, root.getChild("From") == null ? null : root.getChild("From").getAttributeValue("pick")) %></select>
<select name="FromNameFilterBy"><%= options(filter, "NameProp", "value", "label", filter.getAttributeValue("fromNameFilterBy")) %></select>
<select name="FromOperand"><option value="match"<%= "match".equals(filter.getAttributeValue("fromOperand")) ? " selected" : "" %>>match</option><option value="range1"<%= "range1".equals(filter.getAttributeValue("fromOperand")) ? " selected" : "" %>>range1</option><option value="range2"<%= "range2".equals(filter.getAttributeValue("fromOperand")) ? " selected" : "" %>>range2</option></select>
<input name="FromMatchVal" value="<%= parseToEntity(filter.getAttributeValue("fromNameFilter")) %>">
<input name="FromRange1Val" value="<%= parseToEntity(filter.getAttributeValue("fromNameFilter")) %>">
<input name="FromRange2Val1" value="<%= parseToEntity(filter.getAttributeValue("fromNameFilter")) %>"> <input name="FromRange2Val2" value="<%= parseToEntity(filter.getAttributeValue("fromNameFilter2")) %>">
<input type="submit" name="ExtDomainFromMenuGoButton" value="ExtDomainFromMenuGoButton"></p>
<p><select name="FromUserMenuItem" size="8"><%= options(root.getChild("From"), "Item", "value", "label", null) %></select></p>
<p><select name="ExtDomainToMenuItem"><%= options(root, "Domain", "name", null, root.getChild("To") == null ? null : root.getChild("To").getAttributeValue("pick")) %></select>
<select name="ToNameFilterBy"><%= options(filter, "NameProp", "value", "label", filter.getAttributeValue("toNameFilterBy")) %></select>
<select name="ToOperand"><option value="match"<%= "match".equals(filter.getAttributeValue("toOperand")) ? " selected" : "" %>>match</option><option value="range1"<%= "range1".equals(filter.getAttributeValue("toOperand")) ? " selected" : "" %>>range1</option><option value="range2"<%= "range2".equals(filter.getAttributeValue("toOperand")) ? " selected" : "" %>>range2</option></select>
<input name="ToMatchVal" value="<%= parseToEntity(filter.getAttributeValue("toNameFilter")) %>">
<input name="ToRange1Val" value="<%= parseToEntity(filter.getAttributeValue("toNameFilter")) %>">
<input name="ToRange2Val1" value="<%= parseToEntity(filter.getAttributeValue("toNameFilter")) %>"> <input name="ToRange2Val2" value="<%= parseToEntity(filter.getAttributeValue("toNameFilter2")) %>">
<input type="submit" name="ExtDomainToMenuGoButton" value="ExtDomainToMenuGoButton"></p>
<p><select name="ToUserMenuItem" size="8"><%= options(root.getChild("To"), "Item", "value", "label", null) %></select></p>
<p><input type="submit" name="RenameButton" value="RenameButton"></p>
</form>
</body>
</html>
