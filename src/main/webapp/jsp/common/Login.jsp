<%@ page extends="com.cymelia.docushare.amber.pages.common.ErrorPage" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Login</title></head>
<body>
<% if (mError != null) { %><p><%= mError %></p><% } %>
<form method="post" action="<%= mDocumentBase %>jsp/admin/Main.jsp">
<input type="hidden" name="LOGIN_PAGE" value="true">
<p>username <input name="username"></p>
<p>password <input type="password" name="password"></p>
<input type="submit" value="Login">
</form>
</body>
</html>
