<#-- EIPAdmin/DBAgent?agentType=simpleMenu: one menu of property values from a table column, saved with
     action=update (test tries the connection). -->
<#include "/locale/messages_${locale}.ftl">
<#assign agentName = name!"">
<#assign agent = serverConfigData["//MenuAgent[name='" + agentName + "']"]>
<html lang="${locale}">
<head><title>${msg.menus}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.menus}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/DBAgent">
<input type="hidden" name="agentType" value="simpleMenu">
<table>
<tr><td>${msg.name}</td><td><input type="text" name="name" value="${agentName}"></td></tr>
<tr><td>${msg.documentType}</td><td><input type="text" name="documentType" value="${(agent.documentType[0])!}"></td></tr>
<tr><td>${msg.property}</td><td><input type="text" name="property" value="${(agent.property[0])!}"></td></tr>
<tr><td>${msg.dataSource}</td><td><select name="dataSource"><#list dataSources as s><option<#if s == (agent.dataSource[0])!""> selected</#if>>${s}</option></#list></select></td></tr>
<tr><td>${msg.host}</td><td><input type="text" name="host" value="${(agent.host[0])!}"></td></tr>
<tr><td>${msg.port}</td><td><input type="text" name="port" value="${(agent.port[0])!}"></td></tr>
<tr><td>${msg.dbname}</td><td><input type="text" name="dbname" value="${(agent.dbname[0])!}"></td></tr>
<tr><td>${msg.user}</td><td><input type="text" name="username" value="${(agent.username[0])!}"></td></tr>
<tr><td>${msg.password}</td><td><input type="password" name="password" value="${(agent.password[0])!}"></td></tr>
<tr><td>${msg.table}</td><td><input type="text" name="table" value="${(agent.table[0])!}"></td></tr>
<tr><td>${msg.column}</td><td><input type="text" name="columnName" value="${(agent.column.@value[0])!}"> <input type="text" name="columnLabel" value="${(agent.column.@label[0])!}"></td></tr>
</table>
<p><button type="submit" name="action" value="update">${msg.save}</button> <button type="submit" name="action" value="test">${msg.test}</button></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
