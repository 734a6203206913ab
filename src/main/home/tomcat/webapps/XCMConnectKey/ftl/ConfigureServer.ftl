<#-- EIPAdmin/ConfigureServer: the server the devices reach, the registration password and the date
     format; saved with action=update. -->
<#include "/locale/messages_${locale}.ftl">
<html lang="${locale}">
<head><title>${msg.server}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.server}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/ConfigureServer">
<input type="hidden" name="action" value="update">
<table>
<tr><td>${msg.serverName}</td><td><input type="text" name="serverName" value="${EIP_serverName?html}"></td></tr>
<tr><td>${msg.protocol}</td><td><input type="text" name="protocol" value="${EIP_protocol?html}"></td></tr>
<tr><td>${msg.port}</td><td><input type="text" name="port" value="${EIP_port?html}"></td></tr>
<tr><td>${msg.firewallPassword}</td><td><input type="password" name="firewallPassword" value="${EIP_password?html}"></td></tr>
<tr><td>${msg.dateFormat}</td><td><input type="text" name="dateFormat" value="${EIP_dateFormat?html}"></td></tr>
<tr><td>${msg.regDevices}</td><td>${EIP_RegDevices}</td></tr>
<tr><td>${msg.download}</td><td><a href="${EIP_DownloadURL}">${EIP_DownloadURL}</a></td></tr>
</table>
<p><input type="submit" value="${msg.save}"></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
