<#-- EIPServer/Home and Login: the login of a button that is not for guests. -->
<html lang="${EIP_lang}">
<head><title>${EIP_Login}</title></head>
<body class="${EIP_Style}">
<h1>${EIP_Login}</h1>
<p>${EIP_LoginMessage}</p>
<form method="post" action="${EIP_URLForward}">
<input type="hidden" name="buttonId" value="${EIP_ButtonId!}">
<p>${EIP_Username} <input type="text" name="Username${EIP_suppressKeyboard}"></p>
<p>${EIP_Password} <input type="password" name="Password${EIP_suppressKeyboard}"></p>
<p><input type="submit" value="${EIP_LoginButton}"></p>
</form>
<p><a href="${EIP_URLAllServices}">${EIP_AllServices}</a></p>
</body>
</html>
