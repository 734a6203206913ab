<%@ page extends="com.cymelia.docushare.amber.pages.common.HelpTextPage" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>PropHelp</title></head>
<body>
<h1><%= mName %></h1>
<p><%= mDescription %></p>
</body>
</html>
