<#-- EIPAdmin/DBAgent?agentType=autoFill: one autofill profile, saved with action=update (test tries the
     connection): the table's columns and the document properties they fill, the key columns marked
     primary. -->
<#include "/locale/messages_${locale}.ftl">
<#assign agentName = name!"">
<#assign agent = serverConfigData["//DBAgent[name='" + agentName + "']"]>
<html lang="${locale}">
<head><title>${msg.autofill}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.autofill}</h1>
<#if action != "add" && !dbconnFlag><p>${msg.dataSource}: -</p></#if>
<form method="post" action="${EIP_RealPath}/EIPAdmin/DBAgent">
<input type="hidden" name="agentType" value="autoFill">
<table>
<tr><td>${msg.name}</td><td><input type="text" name="name" value="${agentName}"></td></tr>
<tr><td>${msg.documentType}</td><td><select name="documentType"><#list EIP_DSData.getDocumentObjectList() as t><option value="${t.value}"<#if t.value == (agent.documentType[0])!""> selected</#if>>${t.label}</option></#list></select></td></tr>
<tr><td>${msg.dataSource}</td><td><select name="dataSource"><#list dataSources as s><option<#if s == (agent.dataSource[0])!""> selected</#if>>${s}</option></#list></select></td></tr>
<tr><td>${msg.host}</td><td><input type="text" name="host" value="${(agent.host[0])!}"></td></tr>
<tr><td>${msg.port}</td><td><input type="text" name="port" value="${(agent.port[0])!}"></td></tr>
<tr><td>${msg.dbname}</td><td><input type="text" name="dbname" value="${(agent.dbname[0])!}"></td></tr>
<tr><td>${msg.user}</td><td><input type="text" name="username" value="${(agent.username[0])!}"></td></tr>
<tr><td>${msg.password}</td><td><input type="password" name="password" value="${(agent.password[0])!}"></td></tr>
<tr><td>${msg.table}</td><td><select name="table"><#list DB_ListTables![] as t><option<#if t == (agent.table[0])!""> selected</#if>>${t}</option></#list></select></td></tr>
<tr><td>${msg.query}</td><td><input type="text" name="query" value="${(agent.query[0])!}"></td></tr>
</table>
<#list DB_ListColumns![] as c>
<p>${c}<input type="hidden" name="columnNames[]" value="${c}"> ${msg.property} <input type="text" name="dsProperty[]"> <select name="primary[]"><option>false</option><option>true</option></select></p>
</#list>
<p><button type="submit" name="action" value="update">${msg.save}</button> <button type="submit" name="action" value="test">${msg.test}</button></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
