<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.ConvertInt2ExtUser" contentType="text/html; charset=UTF-8" %>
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
<head><title>ConvertInt2ExtUser</title></head>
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
<% Element mode = root.getChild("SInt2Ext") != null ? root.getChild("SInt2Ext") : root.getChild("MInt2Ext") != null ? root.getChild("MInt2Ext") : root.getChild("SExt2Int"); %>
<form method="post" action="ConvertInt2ExtUser.jsp">
<p><select name="ConvertType">
<% String[] types = {"D2LSingle", "D2LMulti", "L2DSingle"}; for (int i = 0; i < types.length; i++) { %><option value="<%= types[i] %>"<%= types[i].equals(root.getAttributeValue("convertType")) ? " selected" : "" %>><%= types[i] %></option>
<% } %></select>
<select name="Limit"><%= options(root, "Limit", "value", null, root.getAttributeValue("limitPick")) %></select></p>
<p><select name="IntDomainMenuItem"><%= options(root.getChild("Internal"), "Domain", "name", null, mode == null ? null : mode.getAttributeValue("intPick")) %></select>
<select name="IntNameFilterBy"><%= options(filter, "NameProp", "value", "label", filter.getAttributeValue("intNameFilterBy")) %></select>
<select name="IntOperand"><option value="match"<%= "match".equals(filter.getAttributeValue("intOperand")) ? " selected" : "" %>>match</option><option value="range1"<%= "range1".equals(filter.getAttributeValue("intOperand")) ? " selected" : "" %>>range1</option><option value="range2"<%= "range2".equals(filter.getAttributeValue("intOperand")) ? " selected" : "" %>>range2</option></select>
<input name="IntMatchVal" value="<%= parseToEntity(filter.getAttributeValue("intNameFilter")) %>">
<input name="IntRange1Val" value="<%= parseToEntity(filter.getAttributeValue("intNameFilter")) %>">
<input name="IntRange2Val1" value="<%= parseToEntity(filter.getAttributeValue("intNameFilter")) %>"> <input name="IntRange2Val2" value="<%= parseToEntity(filter.getAttributeValue("intNameFilter2")) %>">
<input type="submit" name="IntMenuGoButton" value="IntMenuGoButton"></p>
<p><select name="IntUserMenuItem" size="8"><%= options(mode == null ? null : mode.getChild("IntUser"), "Item", "value", "label", null) %></select></p>
<p><select name="ExtDomainMenuItem"><%= options(root.getChild("External"), "Domain", "name", null, mode == null ? null : mode.getAttributeValue("extPick")) %></select>
<select name="ExtNameFilterBy"><%= options(filter, "NameProp", "value", "label", filter.getAttributeValue("extNameFilterBy")) %></select>
<select name="ExtOperand"><option value="match"<%= "match".equals(filter.getAttributeValue("extOperand")) ? " selected" : "" %>>match</option><option value="range1"<%= "range1".equals(filter.getAttributeValue("extOperand")) ? " selected" : "" %>>range1</option><option value="range2"<%= "range2".equals(filter.getAttributeValue("extOperand")) ? " selected" : "" %>>range2</option></select>
<input name="ExtMatchVal" value="<%= parseToEntity(filter.getAttributeValue("extNameFilter")) %>">
<input name="ExtRange1Val" value="<%= parseToEntity(filter.getAttributeValue("extNameFilter")) %>">
<input name="ExtRange2Val1" value="<%= parseToEntity(filter.getAttributeValue("extNameFilter")) %>"> <input name="ExtRange2Val2" value="<%= parseToEntity(filter.getAttributeValue("extNameFilter2")) %>">
<input type="submit" name="ExtMenuGoButton" value="ExtMenuGoButton"></p>
<p><select name="ExtUserMenuItem" size="8"><%= options(mode == null ? null : mode.getChild("ExtUser"), "Item", "value", "label", null) %></select></p>
<p>password <input type="password" name="password"> confirm <input type="password" name="confirm">
<input type="submit" name="ConvertButton" value="ConvertButton"></p>
</form>
</body>
</html>
