<#-- EIPAdmin/Emulator: the buttons of each device, opened here as the device opens them (EIPServer/Init
     in debug mode). -->
<#include "/locale/messages_${locale}.ftl">
<html lang="${locale}">
<head><title>${msg.emulator}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.emulator}</h1>
<#list deviceData.DeviceConfig.device as d>
<h2>${d.name[0]!} (${d.host[0]!})</h2>
<ul>
<#list d.buttons.buttonId as id><#list buttonData["//button[@buttonId='" + id + "']"] as b>
<li><a href="${EIP_RealPath}/EIPServer/Init?buttonId=${id}&amp;deviceId=${d.@deviceId}&amp;debug=true">${b.@name}</a></li>
</#list></#list>
</ul>
</#list>
${ds_admin_site_footer!}
</body>
</html>
