<#-- EIPAdmin/Button?action=edit_email: the mail server of the e-mail buttons, saved with
     action=update_email or removed with action=delete_email. -->
<#include "/locale/messages_${locale}.ftl">
<#assign email = buttonData.EIPConfig.EmailConfig>
<html lang="${locale}">
<head><title>${msg.email}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.email}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/Button">
<table>
<tr><td>${msg.emailHost}</td><td><input type="text" name="emailHost" value="${email.emailHost[0]!}"></td></tr>
<tr><td>${msg.protocol}</td><td><input type="text" name="emailProtocol" value="${email.emailProtocol[0]!}"></td></tr>
<tr><td>${msg.port}</td><td><input type="text" name="emailPort" value="${email.emailPort[0]!}"></td></tr>
<tr><td>${msg.user}</td><td><input type="text" name="emailUsername" value="${email.emailUsername[0]!}"></td></tr>
<tr><td>${msg.password}</td><td><input type="password" name="emailPassword"></td></tr>
<tr><td>${msg.emailFrom}</td><td><input type="text" name="emailAddressFrom" value="${email.emailAddressFrom[0]!}"></td></tr>
<tr><td>${msg.emailSubject}</td><td><input type="text" name="emailSubject" value="${email.emailSubject[0]!}"></td></tr>
<tr><td>${msg.emailBody}</td><td><textarea name="emailBody">${email.emailBody[0]!}</textarea></td></tr>
<tr><td>${msg.isHTML}</td><td><input type="text" name="isHTML" value="${email.isHTML[0]!}"></td></tr>
<tr><td>${msg.emailTimeout}</td><td><input type="text" name="emailTimeout" value="${email.emailTimeout[0]!}"></td></tr>
<tr><td>${msg.keystore}</td><td><input type="text" name="emailSSLCertKeystore" value="${email.emailSSLCertKeystore[0]!}"></td></tr>
<tr><td>${msg.keystorePassword}</td><td><input type="password" name="emailKeystorePassword"></td></tr>
</table>
<p><button type="submit" name="action" value="update_email">${msg.save}</button> <button type="submit" name="action" value="delete_email">${msg.delete}</button></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
