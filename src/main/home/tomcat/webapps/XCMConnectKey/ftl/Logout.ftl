<#-- EIPServer/HardLogout: the user is logged out; the device goes back to its services. -->
<html>
<head><title>Logout</title></head>
<body>
<p><a href="${EIP_RealPath}/EIPServer/Home">Home</a></p>
</body>
</html>
