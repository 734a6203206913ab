<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.LanguagePage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader, com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean" %>
<html>
<head><title>LanguagePage</title></head>
<body>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement();
   String language = request.getParameter("installedLanguage") == null ? "en" : request.getParameter("installedLanguage");
   boolean enabled = ((AmberSettingsBean) getAmberIConfigurable(mDSSession.getDomain()).getConfig("123")).getEnableLanguage(language); %>
<p><%= root.getChildText("success") == null ? "" : root.getChildText("success") %></p>
<% for (Object o : root.getChildren("error")) { %><p><%= ((Element) o).getText() %></p><% } %>
<form method="post" name="LanguageBean" action="<%= root.getAttributeValue("actionPage") %>">
<p>defaultLanguage <%= theDefaultLanguage %></p>
<p>installedLanguage <%= displayInstalledLanguages %> <input type="submit" value="installedLanguage"></p>
<p>EnableLanguage <select name="EnableLanguage"><option value="true"<%= enabled ? " selected" : "" %>>true</option><option value="false"<%= enabled ? "" : " selected" %>>false</option></select></p>
<p>DateFormatLocale <%= regionalDateFormatLocale %></p>
<input type="submit" name="Submit_Button" value="Submit_Button">
</form>
<% } %>
</body>
</html>
