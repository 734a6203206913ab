<#-- EIPRegister: the error page of the registration download. -->
<html lang="${locale}">
<head><title>${EIP_ErrorMessage}</title></head>
<body>
<p>${EIP_ErrorMessage}</p>
<p><a href="${EIP_RealPath}/EIPRegister">${EIP_RealPath}/EIPRegister</a></p>
</body>
</html>
