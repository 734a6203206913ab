<#-- EIPAdmin/ConfigureButtons: the buttons and their sub-buttons, with the devices each is registered
     on; add, edit and delete buttons (EIPAdmin/Button). -->
<#include "/locale/messages_${locale}.ftl">
<#macro buttons parent>
<ul>
<#list parent.button as b>
<li>${b.@name}
<#list deviceData["//device[buttons/buttonId='" + b.@buttonId + "']"] as d> [${d.name[0]!}]</#list>
 <a href="${EIP_RealPath}/EIPAdmin/Button?action=editsettings&amp;buttonId=${b.@buttonId}">${msg.edit}</a>
 <a href="${EIP_RealPath}/EIPAdmin/Button?action=add&amp;parentId=${b.@buttonId}">${msg.add}</a>
 <a href="${EIP_RealPath}/EIPAdmin/Button?action=delete&amp;buttonId=${b.@buttonId}">${msg.delete}</a>
<@buttons b/>
</li>
</#list>
</ul>
</#macro>
<html lang="${locale}">
<head><title>${msg.buttons}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.buttons}</h1>
<@buttons buttonData.EIPConfig/>
<p><a href="${EIP_RealPath}/EIPAdmin/Button?action=add&amp;parentId=0">${msg.add}</a>
 <a href="${EIP_RealPath}/EIPAdmin/ConfigureDevices">${msg.devices}</a>
 <a href="${EIP_RealPath}/EIPAdmin/Emulator">${msg.emulator}</a>
 <a href="${EIP_RealPath}/EIPAdmin/ConfigureServer">${msg.server}</a>
 <a href="${EIP_RealPath}/EIPAdmin/ConfigureEmail">${msg.email}</a>
 <a href="${EIP_RealPath}/EIPAdmin/LogSettings">${msg.logLevel}</a>
 <a href="${EIP_RealPath}/EIPAdmin/ScanningLog">${msg.scanLog}</a>
 <a href="${EIP_RealPath}/EIPAdmin/AutofillProfiles">${msg.autofill}</a>
 <a href="${EIP_RealPath}/EIPAdmin/DataSourceMenus">${msg.menus}</a>
 <a href="${EIP_RealPath}/EIPAdmin/ConfigureDependentMenus">${msg.dependentMenus}</a></p>
${ds_admin_site_footer!}
</body>
</html>
