<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.LicensePage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Attribute, org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<html>
<head><title>LicensePage</title></head>
<body>
<% if (needsConfirmation) { %>
<p><%= getErrorMessageConfirmationPage() %></p>
<form method="post" action="LicensePage.jsp">
<input type="hidden" name="licenseKey" value="<%= parseToEntity(licenseKey) %>">
<input type="submit" name="confirmLicense" value="confirmLicense"> <input type="submit" name="cancelLicense" value="cancelLicense">
</form>
<% } else { %>
<p><%= getLicenseHelpText() %></p>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement(); %>
<table>
<% for (Object o : root.getAttributes()) { Attribute a = (Attribute) o; %><tr><td><%= a.getName() %></td><td><%= parseToEntity(a.getValue()) %></td></tr>
<% } %>
</table>
<% if (root.getChild("Services") != null) { %><table>
<% for (Object o : root.getChild("Services").getChildren("Service")) { Element s = (Element) o; %><tr><td><%= parseToEntity(s.getAttributeValue("text")) %></td><td><%= s.getAttributeValue("enabled") %></td></tr>
<% } %></table><% } %>
<% } %>
<form method="post" action="LicensePage.jsp">
<textarea name="licenseKey"></textarea>
<input type="submit" name="submit" value="submit">
</form>
<% } %>
</body>
</html>
