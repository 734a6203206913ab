<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.cymelia.docushare.DSObject, com.cymelia.docushare.DSObjectIterator, com.cymelia.docushare.DSSelectSet, com.cymelia.docushare.DSSession, com.cymelia.docushare.object.DSUser, java.util.ArrayList" %>
<%-- The choice of the collection a scan is saved to, listed as ScanServlet's SelectDest action asks. --%>
<% DSSession loginSession = (DSSession) request.getAttribute("DSSession");
   String base = request.getContextPath() + "/dsweb/Scan/";
   String doc = String.valueOf(request.getAttribute("doc"));
   String action = (String) request.getAttribute("currAction");
   if ("go_sort".equals(action) || action == null) {
       action = (String) request.getAttribute("prevAction");
   }
   String filter = (String) request.getAttribute("prevFilter");
   DSSelectSet titles = new DSSelectSet("title");
   ArrayList<DSObject> collections = new ArrayList<DSObject>();
   DSObjectIterator found = null;
   if ("showFavorites".equals(action)) {
       found = ((DSUser) loginSession.getObject(loginSession.getLoginPrincipalHandle())).getFavorites(titles);
   } else if ("showPersonalCollection".equals(action)) {
       DSObject personal = loginSession.getAssociatedCollection(titles);
       if (personal != null) {
           collections.add(personal);
       }
   } else if ("showAll".equals(action) || "search".equals(action)) {
       found = loginSession.instances("Collection", titles);
   }
   while (found != null && found.hasNext()) {
       DSObject o = found.nextObject();
       if (o.isTypeOf("Collection") && (!"search".equals(action) || filter == null
               || String.valueOf(o.getTitle()).toLowerCase().contains(filter.toLowerCase()))) {
           collections.add(o);
       }
   } %>
<html>
<head><title>SelectDest</title></head>
<body>
<form method="post" action="<%= base %>SelectDest/<%= doc %>">
<input type="hidden" name="visitedTimes" value="<%= request.getAttribute("visitedTimes") %>">
<input type="hidden" name="prevDegrees" value="<%= request.getAttribute("prevDegrees") %>">
<input type="hidden" name="prevAction" value="<%= action == null ? "" : action %>">
<p><input type="submit" name="showAll" value="showAll"> <input type="submit" name="showFavorites" value="showFavorites"> <input type="submit" name="showPersonalCollection" value="showPersonalCollection">
<input name="string_value1" value="<%= filter == null ? "" : filter %>"> <input type="submit" name="filter" value="filter"></p>
<table>
<% for (DSObject c : collections) { %>
<tr><td><input type="radio" name="selected_dest" value="<%= c.getHandle() %>"></td><td><%= c.getTitle() %> (<%= c.getHandle() %>)</td></tr>
<% } %>
</table>
<input type="submit" name="button.apply" value="button.apply"> <input type="submit" name="button.cancel" value="button.cancel">
</form>
</body>
</html>
