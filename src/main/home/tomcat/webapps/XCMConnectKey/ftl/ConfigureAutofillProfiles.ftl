<#-- EIPAdmin/AutofillProfiles: the autofill profiles (DBAgent, agentType=autoFill), which fill document
     properties from a database table. -->
<#include "/locale/messages_${locale}.ftl">
<html lang="${locale}">
<head><title>${msg.autofill}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.autofill}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/DBAgent">
<input type="hidden" name="agentType" value="autoFill">
<#list buttonData.EIPConfig.DBAgent as a>
<p><input type="checkbox" name="name[]" value="${a.name}"> <a href="${EIP_RealPath}/EIPAdmin/DBAgent?agentType=autoFill&amp;action=edit&amp;name=${a.name?url('UTF-8')}">${a.name}</a> ${a.documentType[0]!} ${a.table[0]!}</p>
</#list>
<p><button type="submit" name="action" value="delete">${msg.delete}</button> <a href="${EIP_RealPath}/EIPAdmin/DBAgent?agentType=autoFill&amp;action=add">${msg.add}</a></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
