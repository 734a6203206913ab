<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.nxindex.NXIndexServicePage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader" %>
<html>
<head><title>NXIndexServicePage</title></head>
<body>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement(); int index = 0; %>
<p><%= root.getChildText("success") == null ? "" : root.getChildText("success") %></p>
<form method="post" action="<%= root.getAttributeValue("actionPage") %>">
<table>
<% for (Object o : root.getChildren("property")) { Element p = (Element) o; String name = p.getAttributeValue("name"); String value = p.getChildText("value"); %>
<tr><td><%= p.getAttributeValue("label") %></td><td>
<% if ("true".equals(p.getAttributeValue("readonly"))) { %><%= parseToEntity(value) %>
<% } else if (!p.getChildren("option").isEmpty()) { %><select name="<%= name %>">
<% for (Object c : p.getChildren("option")) { Element option = (Element) c; %><option value="<%= parseToEntity(option.getAttributeValue("value")) %>"<%= option.getAttribute("selected") != null ? " selected" : "" %>><%= getMessage(option.getAttributeValue("name")) == null ? option.getAttributeValue("name") : getMessage(option.getAttributeValue("name")) %></option>
<% } %></select>
<% } else if ("boolean".equals(p.getAttributeValue("type"))) { %><select name="<%= name %>"><option value="true"<%= "true".equals(value) ? " selected" : "" %>>true</option><option value="false"<%= "true".equals(value) ? "" : " selected" %>>false</option></select>
<% } else { %><input type="<%= String.valueOf(p.getAttributeValue("htmlType")).startsWith("password") ? "password" : "text" %>" name="<%= name %>" value="<%= parseToEntity(value) %>">
<% } %><%= p.getChildText("error") == null ? "" : p.getChildText("error") %></td></tr>
<% } %>
</table>
<table>
<% for (int i = 0; mRenditionPropertyTuples != null && i < mRenditionPropertyTuples.length; i++) { %>
<tr><td><%= parseToEntity(mRenditionPropertyTuples[i].propertyName) %></td><td><%= parseToEntity(mRenditionPropertyTuples[i].propertyValue) %></td><td><%= parseToEntity(mRenditionPropertyTuples[i].rendition_detail) %></td><td><%= mRenditionPropertyTuples[i].keepConversion %></td><td><input type="submit" name="RenditionDelete_<%= i %>" value="RenditionDelete"></td></tr>
<% } %>
<tr><td><select name="PropertyName_addProp">
<% for (int i = 0; mAllDocumentPropertyNames != null && i < mAllDocumentPropertyNames.length; i++) { %><option value="<%= mAllDocumentPropertyNames[i] %>"><%= parseToEntity(mAllDocumentProperties[i]) %></option>
<% } %></select></td><td><input name="PropertyValue_addProp"></td><td><input name="RenditionDetail_addProp"></td><td><select name="KeepConversion_addProp"><option>false</option><option>true</option></select></td><td><input type="submit" name="RenditionAdd" value="RenditionAdd"></td></tr>
</table>
<table>
<% for (int i = 0; mCollectionTuples != null && i < mCollectionTuples.length; i++) { %>
<tr><td><%= parseToEntity(mCollectionTuples[i].collectionHandleString) %></td><td><%= parseToEntity(mCollectionTuples[i].rendition_detail) %></td><td><%= mCollectionTuples[i].keepConversion %></td><td><input type="submit" name="CollectionDelete_<%= i %>" value="CollectionDelete"></td></tr>
<% } %>
<tr><td><input name="CollectionHandles_addColl"></td><td><input name="RenditionDetail_addColl"></td><td><select name="KeepConversion_addColl"><option>false</option><option>true</option></select></td><td><input type="submit" name="CollectionAdd" value="CollectionAdd"></td></tr>
<% for (int i = 0; mEnterErrors != null && i < mEnterErrors.length; i++) { %><tr><td colspan="4"><%= getMessage(mEnterErrors[i].getMessage(), mEnterErrors[i].getTextFormats()) %></td></tr>
<% } %>
</table>
<input type="submit" name="Submit" value="Submit">
</form>
<% } %>
</body>
</html>
