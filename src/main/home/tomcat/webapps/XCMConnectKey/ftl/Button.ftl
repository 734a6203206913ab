<#-- EIPAdmin/Button?action=editsettings or editpermissions: the settings of a button, saved with
     action=update_settings, or its group, saved with action=update_permissions. -->
<#include "/locale/messages_${locale}.ftl">
<#assign b = buttonData["//button[@buttonId='" + buttonId + "']"][0]>
<html lang="${locale}">
<head><title>${b.@name}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${b.@name}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/Button">
<input type="hidden" name="buttonId" value="${buttonId}">
<input type="hidden" name="parentId" value="${parentId}">
<#if action == "editpermissions">
<input type="hidden" name="action" value="update_permissions">
<p>${msg.group} <input type="text" name="groupHandle" value="${b.@dsGroup[0]!}"></p>
<#else>
<input type="hidden" name="action" value="update_settings">
<input type="hidden" name="buttonType" value="<#if b.@scanType[0]??>scan<#else>menu</#if>">
<table>
<tr><td>${msg.name}</td><td><input type="text" name="buttonName" value="${b.@name}"></td></tr>
<tr><td>${msg.group}</td><td><input type="text" name="groupHandle" value="${b.@dsGroup[0]!}"></td></tr>
<tr><td>${msg.scanType}</td><td><input type="text" name="scanType" value="${b.@scanType[0]!}"></td></tr>
<tr><td>${msg.owner}</td><td>${b.@ownerName[0]!} <input type="text" name="ownerHandle"> <input type="password" name="ownerPassword"></td></tr>
<tr><td>${msg.collection}</td><td><input type="text" name="collHandle" value="${b.@collHandle[0]!}"> <input type="checkbox" name="browseCollection" value="true"<#if (b.@browseCollection[0]!"") == "true"> checked</#if>></td></tr>
<tr><td>${msg.documentType}</td><td><input type="text" name="docType" value="${b.@documentType[0]!}"></td></tr>
<tr><td>${msg.uncPath}</td><td><input type="text" name="uncPath" value="${b.@uncPath[0]!}"> <input type="text" name="uncUser" value="${b.@uncUser[0]!}"> <input type="password" name="uncPassword"></td></tr>
<tr><td>${msg.defaultEmailAddress}</td><td><input type="text" name="defaultEmailAddress" value="${b.@defaultEmailAddress[0]!}"></td></tr>
<tr><td>${msg.format}</td><td><input type="text" name="format" value="${b.@format[0]!}"></td></tr>
<tr><td>${msg.resolution}</td><td><input type="text" name="resolution" value="${b.@res[0]!}"></td></tr>
<tr><td>${msg.ocr}</td><td><input type="text" name="ocr" value="${b.@ocr[0]!}"></td></tr>
</table>
<#list b.metadata as m>
<p><input type="hidden" name="metaName[]" value="${m.@name}">${m.@name}
 <input type="text" name="metaValue[]" value="${m.@value[0]!}"> <input type="hidden" name="metaType[]" value="${m.@type[0]!}">
 <input type="hidden" name="metaMenu[]" value="${m.@menu[0]!}"> <input type="hidden" name="metaRequire[]" value="${m.@require[0]!}">
 <input type="hidden" name="menuAgent[]" value="${m.@menuAgent[0]!}"> <input type="hidden" name="dependentMenuProfile[]" value="${m.@dependentMenuProfile[0]!}"></p>
</#list>
</#if>
<p><input type="submit" value="${msg.save}"></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
