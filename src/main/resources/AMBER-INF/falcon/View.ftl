<#assign object = instance.found.objects[0].object[0]>
<html xmlns="http://www.w3.org/1999/xhtml">
<head><title>${handle?xml}</title></head>
<body>
<h1>${object.@class?xml} ${handle?xml}</h1>
<table>
<#list object.* as part>
<#list part.* as property>
<tr><th>${part?node_name?xml}/${property?node_name?xml}</th><td>${property?xml}<#if property.@handle[0]??>${property.@handle?xml}</#if></td></tr>
</#list>
</#list>
</table>
</body>
</html>
