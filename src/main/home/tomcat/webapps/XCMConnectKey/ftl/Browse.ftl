<#-- EIPServer/Browse: the sub-buttons of a button, or, for a button without any, the form of its
     scan: the document properties of the button and the scan settings, sent to XRXScan. -->
<html lang="${EIP_lang}">
<head><title>${EIP_ButtonName}</title></head>
<body class="${EIP_Style}">
<h1>${EIP_ButtonName}</h1>
<p>${EIP_UserName!}<#if !isGuest> <a href="${EIP_URLLogout}">${EIP_LogoutLabel}</a></#if></p>
<#if EIP_MissingScanButton??>
<p>${EIP_ScanMessage}</p>
</#if>
<#if (EIP_ChildrenCounts > 0)>
<ul>
<#list EIP_ChildrenIdList as id>
<li><a href="${EIP_URLBrowseForward}?buttonId=${id}">${EIP_ChildrenNameList[id?index]!id}</a><#if (EIP_SubChildrenCountList[id?index] > 0)> (${EIP_SubChildrenCountList[id?index]})</#if></li>
</#list>
</ul>
<#else>
<#if EIP_ButtonBrowseCollection == "true" && EIP_ButtonCollectionHandle != "">
<p><a href="${EIP_RealPath}/EIPServer/BrowseCollection?searchType=subCollection&amp;buttonId=${EIP_ButtonId}&amp;collHandle=${EIP_ButtonCollectionHandle}">${EIP_ButtonCollectionHandle}</a></p>
</#if>
<form method="post" action="${EIP_URLScanForward}">
<input type="hidden" name="buttonId" value="${EIP_ButtonId}">
<input type="hidden" name="collHandle" value="${EIP_ButtonCollectionHandle}">
<input type="hidden" name="uncPath" value="${EIP_ButtonUNCPath}">
<#list EIP_MetaName as name>
<#if EIP_MetaType[name?index] != "read">
<p>${EIP_MetaLabel[name?index]!name} <input type="text" name="${name}${EIP_suppressKeyboard}" value="${EIP_MetaValue[name?index]!}"></p>
</#if>
</#list>
<#if EIP_DisplayEmailAddress>
<p><input type="text" name="emailAddress" value="${EIP_EmailAddress}"></p>
<#else>
<input type="hidden" name="emailAddress" value="${EIP_EmailAddress}">
</#if>
<#if EIP_exportScanSetting == "true">
<p><input type="text" name="scan_format" value="${EIP_scanFormat!}"> <input type="text" name="scan_res" value="${EIP_scanRes!}">
<input type="text" name="scan_color" value="${EIP_scanColor!}"> <input type="text" name="scan_ocr" value="${EIP_scanOCR!}"></p>
</#if>
<p>${EIP_ScanMessage}</p>
<p><input type="submit" value="${EIP_Scan}"></p>
</form>
</#if>
<p><#if EIP_GoBack == "true"><a href="javascript:history.back()">&lt;</a> </#if><a href="${EIP_URLAllServices}">${EIP_AllServices}</a></p>
</body>
</html>
