<#-- EIPServer/ScanSuccess: the scan was sent; scan another or leave. -->
<html>
<head><title>${EIP_ButtonName!}</title></head>
<body class="${EIP_Style}">
<h1>${EIP_ButtonName!}</h1>
<p>${EIP_ScanSuccess}</p>
<p><a href="${EIP_URLScanForward}?buttonId=${EIP_ButtonId}">${EIP_ReScan}</a></p>
<p>${EIP_UserName!}<#if !isGuest> <a href="${EIP_URLLogout}">Logout</a></#if> <a href="${EIP_URLAllServices}">${EIP_AllServices}</a></p>
</body>
</html>
