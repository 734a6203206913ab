<#-- EIPServer: the error page of the device pages. -->
<html>
<head><title>${EIP_Error}</title></head>
<body class="${EIP_Style}">
<h1>${EIP_Error}</h1>
<p>${EIP_ErrorMessage}</p>
<p><a href="${EIP_URLAllServices}">${EIP_AllServices}</a></p>
</body>
</html>
