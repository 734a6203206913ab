<html xmlns="http://www.w3.org/1999/xhtml">
<head><title>${currentApplication?xml}</title></head>
<body>
<h1>${currentApplication?xml}</h1>
<#if currentUserHandle != "">
<p><a href="${spyglassCommandBase}${applicationURLBase}/View/${currentUserHandle}">${currentUserHandle?xml}</a></p>
</#if>
</body>
</html>
