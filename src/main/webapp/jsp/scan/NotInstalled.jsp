<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>NotInstalled</title></head>
<body>
<p>com.cymelia.docushare.scan.ScanServlet</p>
</body>
</html>
