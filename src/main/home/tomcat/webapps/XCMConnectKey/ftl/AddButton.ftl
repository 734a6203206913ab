<#-- EIPAdmin/Button?action=add: a new button under parentId, saved with action=update_add. A scan
     button (buttonType=scan) sends scans of its owner to a collection, a network folder or e-mail;
     without a group every user may use it as a guest. -->
<#include "/locale/messages_${locale}.ftl">
<#assign parentId = (params.parentId[0])!"0">
<html lang="${locale}">
<head><title>${msg.button}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.button}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/Button">
<input type="hidden" name="action" value="update_add">
<input type="hidden" name="parentId" value="${parentId}">
<table>
<tr><td>${msg.name}</td><td><input type="text" name="buttonName"></td></tr>
<tr><td>${msg.button}</td><td><select name="buttonType"><option value="scan">scan</option><option value="menu">menu</option></select></td></tr>
<tr><td>${msg.group}</td><td><input type="text" name="groupHandle"></td></tr>
<#if EIP_domains??><tr><td>dsdomain</td><td><select name="dsdomain"><option value=""></option><#list EIP_domains as d><option>${d}</option></#list></select></td></tr></#if>
<tr><td>${msg.scanType}</td><td><select name="scanType"><option>DocuShare</option><option>Folder</option><option>Email</option></select></td></tr>
<tr><td>${msg.owner}</td><td><input type="text" name="ownerHandle"> <input type="password" name="ownerPassword"></td></tr>
<tr><td>${msg.collection}</td><td><input type="text" name="collHandle"> <input type="checkbox" name="browseCollection" value="true"></td></tr>
<tr><td>${msg.documentType}</td><td><select name="docType"><#list EIP_DSData.getDocumentObjectList() as t><option value="${t.value}">${t.label}</option></#list></select></td></tr>
<tr><td>${msg.uncPath}</td><td><input type="text" name="uncPath"> <input type="text" name="uncUser"> <input type="password" name="uncPassword"></td></tr>
<tr><td>${msg.defaultEmailAddress}</td><td><input type="text" name="defaultEmailAddress"></td></tr>
<tr><td>${msg.format}</td><td><input type="text" name="format" value="PDF"></td></tr>
<tr><td>${msg.resolution}</td><td><input type="text" name="resolution" value="300"></td></tr>
<tr><td>${msg.ocr}</td><td><input type="text" name="ocr"<#if isServerOCR> value="SERVER"</#if>></td></tr>
<tr><td></td><td><input type="checkbox" name="scanConfirmation" value="true"> <input type="checkbox" name="exportScanSetting" value="true"> <input type="checkbox" name="exportMeta" value="true"></td></tr>
</table>
<p><input type="submit" value="${msg.save}"></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
