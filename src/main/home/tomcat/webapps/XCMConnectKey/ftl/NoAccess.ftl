<#-- EIPServer/Browse and CreateEmail: the user may not use the button. -->
<html>
<head><title>${EIP_Error}</title></head>
<body class="${EIP_Style}">
<h1>${EIP_Error}</h1>
<p>${EIP_ErrorMessage}</p>
<p><a href="${EIP_URLLogout}">${EIP_LogoutLabel}</a> <a href="${EIP_URLAllServices}">${EIP_AllServices}</a></p>
</body>
</html>
