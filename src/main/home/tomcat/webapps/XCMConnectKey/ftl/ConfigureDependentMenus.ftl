<#-- EIPAdmin/ConfigureDependentMenus: the profiles of menus whose values depend on another menu's
     choice (DBAgent, agentType=dependentMenu). -->
<#include "/locale/messages_${locale}.ftl">
<html lang="${locale}">
<head><title>${msg.dependentMenus}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.dependentMenus}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/DBAgent">
<input type="hidden" name="agentType" value="dependentMenu">
<#list buttonData.EIPConfig.DependentMenuProfile as p>
<p><input type="checkbox" name="profileName[]" value="${p.@name}"> <a href="${EIP_RealPath}/EIPAdmin/DBAgent?agentType=dependentMenu&amp;action=edit&amp;profileName=${p.@name?url('UTF-8')}">${p.@name}</a>
<#list p.menuAgent as m> ${m}</#list></p>
</#list>
<p><button type="submit" name="action" value="delete">${msg.delete}</button> <a href="${EIP_RealPath}/EIPAdmin/DBAgent?agentType=dependentMenu&amp;action=add">${msg.add}</a></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
