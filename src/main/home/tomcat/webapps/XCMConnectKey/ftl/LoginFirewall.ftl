<#-- EIPRegister: the registration password, asked before the registration files are downloaded. -->
<html lang="${locale}">
<head><title>${EIP_Login}</title></head>
<body>
<h1>${EIP_Login}</h1>
<p>${EIP_LoginMessage}</p>
<form method="post" action="${EIP_URLForward}">
<p>${EIP_Password} <input type="password" name="Password"></p>
<p><input type="submit" value="${EIP_LoginButton}"></p>
</form>
</body>
</html>
