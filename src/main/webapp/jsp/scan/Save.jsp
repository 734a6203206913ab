<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.DSClass, com.cymelia.docushare.property.DSPropDesc, com.cymelia.docushare.DSSession" %>
<%-- The save form of a scan: the destination collection and the properties of the document class, for ScanServlet's MoveScan. --%>
<% DSSession adminSession = (DSSession) request.getAttribute("AdminSession");
   String base = request.getContextPath() + "/dsweb/Scan/";
   String doc = String.valueOf(request.getAttribute("doc"));
   String visitedTimes = request.getAttribute("visitedTimes") != null ? String.valueOf(request.getAttribute("visitedTimes")) : request.getParameter("visitedTimes") != null ? request.getParameter("visitedTimes") : "1";
   String prevDegrees = request.getAttribute("prevDegrees") != null ? String.valueOf(request.getAttribute("prevDegrees")) : request.getParameter("prevDegrees") != null ? request.getParameter("prevDegrees") : "0";
   String docType = session.getAttribute("docType") == null ? "Document" : (String) session.getAttribute("docType");
   String destination = session.getAttribute("destHandle") == null ? "" : (String) session.getAttribute("destHandle");
   DSPropDesc[] props = adminSession.getDSClass(docType).getPropDescs(); %>
<html>
<head><title>Save</title></head>
<body>
<form method="post" action="<%= base %>MoveScan/<%= doc %>">
<input type="hidden" name="visitedTimes" value="<%= visitedTimes %>">
<input type="hidden" name="prevDegrees" value="<%= prevDegrees %>">
<input type="hidden" name="documentType" value="<%= docType %>">
<p>destination <input name="destination" value="<%= destination %>"> <a href="<%= base %>SelectDest/<%= doc %>?visitedTimes=<%= visitedTimes %>&amp;prevDegrees=<%= prevDegrees %>">SelectDest</a></p>
<table>
<% for (int i = 0; i < props.length; i++) { if (props[i].isReadOnly() || !props[i].isVisible() || props[i].getName().equals("content_type")) continue; %>
<tr><td><%= props[i].getName() %></td><td><input name="<%= props[i].getName() %>"></td></tr>
<% } %>
</table>
<p><input type="checkbox" name="inherit" value="on"> inherit <input type="checkbox" name="email" value="on"> email
<select name="route_document"><option value="false">false</option><option value="publish">publish</option></select></p>
<input type="submit" name="button.save" value="button.save"> <input type="submit" name="button.cancel" value="button.cancel">
</form>
</body>
</html>
