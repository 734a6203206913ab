<#-- EIPAdmin/Device: the form of one device (action=add or edit), sent to DeviceRegister with the
     buttons to register on it. -->
<#include "/locale/messages_${locale}.ftl">
<#assign name = "" host = "" user = "" firewall = "false" ids = ",">
<#if action == "edit">
<#list deviceData.DeviceConfig.device as d>
<#if d.@deviceId == deviceId>
<#assign name = d.name[0]!"" host = d.host[0]!"" user = d.username[0]!"" firewall = d.mfd_firewall[0]!"false">
<#list d.buttons.buttonId as id><#assign ids = ids + id + ","></#list>
</#if>
</#list>
</#if>
<html lang="${locale}">
<head><title>${msg.device}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.device}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/DeviceRegister">
<input type="hidden" name="action" value="${action}">
<#if action == "edit"><input type="hidden" name="deviceId[]" value="${deviceId}"></#if>
<table>
<tr><td>${msg.name}</td><td><input type="text" name="mfd_name" value="${name?html}"></td></tr>
<tr><td>${msg.host}</td><td><input type="text" name="mfd_ip" value="${host?html}"></td></tr>
<tr><td>${msg.user}</td><td><input type="text" name="mfd_user" value="${user?html}"></td></tr>
<tr><td>${msg.password}</td><td><input type="password" name="mfd_pass"></td></tr>
<tr><td>${msg.firewall}</td><td><input type="checkbox" name="mfd_firewall" value="true"<#if firewall == "true"> checked</#if>></td></tr>
</table>
<h2>${msg.buttons}</h2>
<#list buttonData.EIPConfig.button as b>
<p><input type="checkbox" name="buttonId[]" value="${b.@buttonId}"<#if ids?contains("," + b.@buttonId + ",")> checked</#if>> ${b.@name}</p>
</#list>
<p><input type="submit" value="${msg.save}"></p>
</form>
<p>${msg.server}: ${serverName!}</p>
${ds_admin_site_footer!}
</body>
</html>
