<#-- EIPAdmin/DBAgent?agentType=dependentMenu: one profile of dependent menus, its menus saved with
     action=updateProfile; menuData holds each menu's values per value of the menu it depends on. -->
<#include "/locale/messages_${locale}.ftl">
<#assign profile = profileName!"">
<html lang="${locale}">
<head><title>${msg.dependentMenus}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.dependentMenus}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/DBAgent">
<input type="hidden" name="agentType" value="dependentMenu">
<input type="hidden" name="action" value="updateProfile">
<p>${msg.profile} <input type="text" name="profileName" value="${profile}"></p>
<#list serverConfigData.EIPConfig.MenuAgent as a>
<p><input type="checkbox" name="menuAgents[]" value="${a.name}"<#if serverConfigData["//DependentMenuProfile[@name='" + profile + "']/menuAgent[.='" + a.name + "']"]?size != 0> checked</#if>> ${a.name}</p>
</#list>
<p><input type="submit" value="${msg.save}"></p>
</form>
<#if menuData??>
<#list menuData.EditDependentMenuAgents.MenuAgent as m>
<h2>${m.name}</h2>
<#list m.dependency.depend as d><p>${d.@keyLabel}: <#list d.options.option as o>${o.@label} </#list></p></#list>
</#list>
</#if>
${ds_admin_site_footer!}
</body>
</html>
