<%@ page extends="com.cymelia.docushare.amber.pages.admin.object.GlobalUpdate" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader, com.cymelia.docushare.amber.pages.common.BrowseSession" %>
<html>
<head><title>GlobalUpdate</title></head>
<body>
<% if (session.getAttribute("browseSession") == null) {
       session.setAttribute("browseSession", new BrowseSession(mLogger, System.getProperty("amber.home.temp")));
   }
   String message = null;
   try {
       processButtons(pageContext, request);
   } catch (ServletException e) {
       message = e.getMessage();
   } %>
<% if (message != null) { %><p><%= message %></p><% } %>
<% if (complete && mCompleteString != null) { %><p><%= mCompleteString %></p><% } %>
<form method="post" action="GlobalUpdate.jsp">
<% if (confirmEnabled) { %>
<input type="hidden" name="Reindex" value="<%= parseToEntity(mReindex) %>">
<input type="submit" name="SubmitFinalButton" value="SubmitFinalButton">
<% } else { %>
<p><%= getHaveLabelsChangedText(request) %></p>
<table>
<tr><td>ClassAddtions</td><td><%= getClassAddtions(pageContext, request) %></td></tr>
<tr><td>ClassModifications</td><td><%= getClassModifications(pageContext, request) %></td></tr>
<tr><td>ClassRemovals</td><td><%= getClassRemovals(pageContext, request) %></td></tr>
<tr><td>Addtions</td><td><%= getAddtions(pageContext, request) %></td></tr>
<tr><td>Modifications</td><td><%= getModifications(pageContext, request) %></td></tr>
<tr><td>Removals</td><td><%= getRemovals(pageContext, request) %></td></tr>
<tr><td>LabelChanges</td><td><%= getLabelChanges(pageContext, request) %></td></tr>
</table>
<p><input type="radio" name="Reindex" value="reindexLater" checked> reindexLater <input type="radio" name="Reindex" value="reindexNow"> reindexNow</p>
<input type="submit" name="SubmitButton" value="SubmitButton"> <input type="submit" name="ClearAllButton" value="<%= getButtonLabel(pageContext, request) %>">
<% } %>
</form>
</body>
</html>
