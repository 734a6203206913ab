<#-- EIPAdmin/ScanningLog: the scanning log (EIPTransactions gives its lines as JSON and as a CSV
     download) and how many lines it keeps and shows. -->
<#include "/locale/messages_${locale}.ftl">
<#assign config = buttonData.EIPConfig>
<html lang="${locale}">
<head><title>${msg.scanLog}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${msg.scanLog}</h1>
<p><a href="${EIP_RealPath}/EIPAdmin/EIPTransactions">${msg.scanLog}</a>
 <a href="${EIP_RealPath}/EIPAdmin/EIPTransactions?action=download_csv">${msg.csvDownload}</a></p>
<form method="post" action="${EIP_RealPath}/EIPAdmin/EIPTransactions">
<input type="hidden" name="action" value="set_capacity">
${msg.capacity} <input type="text" name="log_capacity" value="${config.scanLogCapacity[0]!}"> <input type="submit" value="${msg.save}">
</form>
<form method="post" action="${EIP_RealPath}/EIPAdmin/EIPTransactions">
<input type="hidden" name="action" value="set_display_lines">
${msg.displayLines} <input type="text" name="lines" value="${config.scanLogDisplayLines[0]!}"> <input type="submit" value="${msg.save}">
</form>
${ds_admin_site_footer!}
</body>
</html>
