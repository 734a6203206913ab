<#-- EIPAdmin/LogSettings: the level of the application's log; saved with action=Apply. -->
<#include "/locale/messages_${locale}.ftl">
<html lang="${locale}">
<head><title>${msg.logLevel}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.logLevel}</h1>
<p>${EIP_Message}</p>
<form method="post" action="${EIP_RealPath}/EIPAdmin/LogSettings">
<input type="hidden" name="action" value="Apply">
<select name="logLevel">
<#list EIP_LogLevelList as level>
<option value="${level.code}"<#if level.code == EIP_LogLevelSelected> selected</#if>>${level.value}</option>
</#list>
</select>
<input type="submit" value="${EIP_Save}">
</form>
<p><a href="${EIP_RealPath}/EIPAdmin/DownloadLogFile">${msg.csvDownload}</a></p>
${ds_admin_site_footer!}
</body>
</html>
