<#-- EIPAdmin: the error page of the administration pages. -->
<#include "/locale/messages_${locale}.ftl">
<html>
<head><title>${EIP_Error}</title>${ds_admin_site_style!}</head>
<body>
${ds_admin_site_header!}
<h1>${EIP_Error}</h1>
<p>${EIP_ErrorMessage}</p>
${ds_admin_site_footer!}
</body>
</html>
