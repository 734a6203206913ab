<#-- EIPServer/Init: the first page of a button on the device. The device browser sends its model,
     serial number and display size on to Home; a device whose model is known goes on at once. -->
<html>
<head><title>${EIP_ButtonId!}</title></head>
<body<#if EIP_Model??> onload="document.forms[0].submit()"</#if>>
<form method="get" action="${EIP_URLForward}">
<input type="hidden" name="buttonId" value="${EIP_ButtonId!}">
<input type="hidden" name="model" value="${EIP_Model!}">
<input type="hidden" name="serial">
<input type="hidden" name="displayWidth">
<input type="hidden" name="displayHeight">
<noscript><input type="submit" value="OK"></noscript>
</form>
</body>
</html>
