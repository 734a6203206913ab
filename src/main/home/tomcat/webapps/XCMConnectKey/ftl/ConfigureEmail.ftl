<#-- EIPAdmin/ConfigureEmail: the mail server of the e-mail buttons; saved with action=update, tried
     with action=test and a test address. -->
<#include "/locale/messages_${locale}.ftl">
<#assign email = serverConfigData.EIPConfig.EmailConfig>
<html lang="${locale}">
<head><title>${msg.email}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.email}</h1>
<form method="post" action="${EIP_RealPath}/EIPAdmin/ConfigureEmail">
<table>
<tr><td>${msg.emailHost}</td><td><input type="text" name="emailHost" value="${(email.emailHost[0]!"")?html}"></td></tr>
<tr><td>${msg.protocol}</td><td><input type="text" name="emailProtocol" value="${(email.emailProtocol[0]!"")?html}"></td></tr>
<tr><td>${msg.port}</td><td><input type="text" name="emailPort" value="${(email.emailPort[0]!"")?html}"></td></tr>
<tr><td>${msg.user}</td><td><input type="text" name="emailUsername" value="${(email.emailUsername[0]!"")?html}"></td></tr>
<tr><td>${msg.password}</td><td><input type="password" name="emailPassword" value="${(email.emailPassword[0]!"")?html}"></td></tr>
<tr><td>${msg.emailFrom}</td><td><input type="text" name="emailAddressFrom" value="${(email.emailAddressFrom[0]!"")?html}"></td></tr>
<tr><td>${msg.emailSubject}</td><td><input type="text" name="emailSubject" value="${(email.emailSubject[0]!"")?html}"></td></tr>
<tr><td>${msg.emailBody}</td><td><textarea name="emailBody">${(email.emailBody[0]!"")?html}</textarea></td></tr>
<tr><td>${msg.isHTML}</td><td><input type="text" name="isHTML" value="${(email.isHTML[0]!"")?html}"></td></tr>
<tr><td>${msg.emailTimeout}</td><td><input type="text" name="emailTimeout" value="${(email.emailTimeout[0]!"")?html}"></td></tr>
<tr><td>${msg.keystore}</td><td><input type="text" name="emailSSLCertKeystore" value="${(email.emailSSLCertKeystore[0]!"")?html}"></td></tr>
<tr><td>${msg.keystorePassword}</td><td><input type="password" name="emailKeystorePassword" value="${(email.emailKeystorePassword[0]!"")?html}"></td></tr>
<tr><td>${msg.emailAddress}</td><td><input type="text" name="emailAddress"></td></tr>
</table>
<p><button type="submit" name="action" value="update">${msg.save}</button> <button type="submit" name="action" value="test">${msg.test}</button></p>
</form>
${ds_admin_site_footer!}
</body>
</html>
