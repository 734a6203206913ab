<#-- EIPAdmin/ConfigureDevices: the registered devices and their buttons; add, edit and delete
     (DeviceRegister, action=delete) a device, or add devices from a CSV file (csv_file). -->
<#include "/locale/messages_${locale}.ftl">
<html lang="${locale}">
<head><title>${msg.devices}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.devices}</h1>
<table>
<#list deviceData.DeviceConfig.device as d>
<tr><td>${d.name[0]!}</td><td>${d.host[0]!}</td>
<td><#list d.buttons.buttonId as id><#list buttonData["//button[@buttonId='" + id + "']"] as b>${b.@name} </#list></#list></td>
<td><a href="${EIP_RealPath}/EIPAdmin/Device?action=edit&amp;deviceId=${d.@deviceId}">${msg.edit}</a>
 <a href="${EIP_RealPath}/EIPAdmin/DeviceRegister?action=delete&amp;deviceId[]=${d.@deviceId}">${msg.delete}</a></td></tr>
</#list>
</table>
<p><a href="${EIP_RealPath}/EIPAdmin/Device?action=add">${msg.add}</a></p>
<form method="post" enctype="multipart/form-data" action="${EIP_RealPath}/EIPAdmin/DeviceRegister">
${msg.csv} <input type="file" name="csv_file"> <input type="submit" value="${msg.add}">
</form>
${ds_admin_site_footer!}
</body>
</html>
