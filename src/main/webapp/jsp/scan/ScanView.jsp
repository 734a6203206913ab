<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.DSObject, com.cymelia.docushare.DSObjectIterator, com.cymelia.docushare.DSSelectSet, com.cymelia.docushare.DSSession, com.cymelia.docushare.object.DSCollection, com.cymelia.docushare.scan.ScanPropsBean, com.cymelia.docushare.scan.ScanServlet, com.cymelia.docushare.scan.ScanUtil" %>
<%-- The scans of the scan repository that carry the passcode of this HTTP session, as ScanServlet lists them. --%>
<% DSSession adminSession = (DSSession) request.getAttribute("AdminSession");
   String base = request.getContextPath() + "/dsweb/Scan/";
   String passcode = (String) session.getAttribute(ScanServlet.passcodeName);
   if (passcode == null) {
       passcode = ScanPropsBean.getInstance().getDefaultPasscode();
   }
   DSCollection repository = ScanUtil.findScanRepository(adminSession, ScanPropsBean.getInstance(), false); %>
<html>
<head><title>ScanView</title></head>
<body>
<form method="post" action="<%= base %>UpdatePasscode">
<%= ScanServlet.passcodeName %> <input type="password" name="<%= ScanServlet.passcodeName %>"> <input type="submit" value="<%= ScanServlet.passcodeName %>">
</form>
<% if (request.getAttribute("prevSavedDoc") != null) { %><p><a href="<%= request.getContextPath() %>/dsweb/View/<%= request.getAttribute("prevSavedDoc") %>"><%= request.getAttribute("prevSavedDoc") %></a></p><% } %>
<table>
<% if (repository != null) { DSObjectIterator scans = repository.children(new DSSelectSet("title"));
     while (scans.hasNext()) { DSObject scan = scans.nextObject(); Object scanPasscode = scan.get(ScanServlet.passcodeName);
       if (!passcode.equals(scanPasscode == null ? "" : scanPasscode)) continue; String handle = scan.getHandle().toString(); %>
<tr><td><a href="<%= base %>Get/<%= handle %>"><%= scan.getTitle() %></a></td>
<td><form method="post" action="<%= base %>ProcessScan/<%= handle %>"><input type="hidden" name="visitedTimes" value="1"><input type="hidden" name="prevDegrees" value="0"><input type="submit" name="Save" value="Save..."> <input type="submit" name="Del" value="Del"></form></td>
<td><form method="post" action="<%= base %>RotateScan/<%= handle %>"><input type="hidden" name="visitedTimes" value="1"><input type="hidden" name="prevDegrees" value="0"><select name="degrees"><option>90</option><option>180</option><option>270</option></select> <input type="submit" name="rotate" value="rotate"></form></td></tr>
<% } } %>
</table>
<p><a href="<%= base %>SelectDest/def">SelectDest</a></p>
</body>
</html>
