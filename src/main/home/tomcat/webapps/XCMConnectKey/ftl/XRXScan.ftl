<#-- EIPServer/XRXScan: starts the scan on the device with the job template made for it; the device
     sends the file to EIP_CreateDoc's upload script. -->
<html>
<head><title>${EIP_ButtonName!}</title></head>
<body class="${EIP_Style}">
<h1>${EIP_ButtonName!}</h1>
<p>${EIP_ScanMessage}</p>
<form method="post" action="${EIP_CreateDoc}">
<input type="hidden" name="fileId" value="${EIP_FileId}">
<input type="hidden" name="buttonId" value="${EIP_ButtonId}">
<input type="hidden" name="collHandle" value="${EIP_CollHandle!}">
<input type="hidden" name="uncPath" value="${EIP_uncPath!}">
<input type="hidden" name="emailAddress" value="${EIP_EmailAddress}">
<input type="hidden" name="simulate" value="${simulate}">
<input type="hidden" name="scanConfirmation" value="${scanConfirmation}">
<textarea name="scanTemplate" hidden>${EIP_ScanTemplate}</textarea>
</form>
<p>${EIP_UserName!}<#if !isGuest> <a href="${EIP_URLLogout}">Logout</a></#if> <a href="${EIP_URLAllServices}">${EIP_AllServices}</a></p>
</body>
</html>
