<%@ page extends="com.cymelia.docushare.routing.RoutingJSPBase" contentType="text/html; charset=UTF-8" %>
<%@ page import="java.net.URLEncoder, java.util.Enumeration" %>
<%-- The task link of a routing e-mail: url names the task page, the other parameters are its query. --%>
<% StringBuilder target = new StringBuilder(request.getParameter("url"));
   char separator = '?';
   for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
       String name = (String) names.nextElement();
       if (name.equals("url")) continue;
       target.append(separator).append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(request.getParameter(name), "UTF-8"));
       separator = '&';
   }
   response.sendRedirect(target.toString()); %>
