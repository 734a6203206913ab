<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.AccountPoliciesPage" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader, java.util.HashMap" %>
<html>
<head><title>AccountPoliciesPage</title></head>
<body>
<% if (mXML != null) { Element root = new SAXBuilder().build(new StringReader(mXML)).getRootElement();
   HashMap<String, String> v = new HashMap<String, String>();
   for (Object o : root.getChildren("property")) { Element p = (Element) o; v.put(p.getAttributeValue("name"), p.getChildText("value")); } %>
<p><%= root.getChildText("success") == null ? "" : root.getChildText("success") %></p>
<form method="post" action="<%= root.getAttributeValue("actionPage") %>">
<p><input type="checkbox" name="expireChk" value="true"<%= "0".equals(v.get("PasswordAgeInterval")) ? "" : " checked" %>> PasswordAgeInterval
<input name="expire" value="<%= v.get("PasswordAgeInterval") %>"></p>
<p><input type="checkbox" name="adminChangePasswordReset" value="true"<%= "true".equals(v.get("AdminChangePasswordReset")) ? " checked" : "" %>> AdminChangePasswordReset</p>
<p><input type="checkbox" name="firstLoginPasswordChangeChk" value="true"<%= "1".equals(v.get("ChangePasswordAtFirstLogin")) ? " checked" : "" %>> ChangePasswordAtFirstLogin</p>
<p><input type="checkbox" name="passLengthChk" value="true" checked> MinimumPasswordLength
<input name="passLength" value="<%= v.get("MinimumPasswordLength") %>"></p>
<p><input type="checkbox" name="alphaCharChk" value="true"<%= "true".equals(v.get("MustContainAlpha")) ? " checked" : "" %>> MustContainAlpha</p>
<p><input type="checkbox" name="numCharChk" value="true"<%= "true".equals(v.get("MustContainNumeric")) ? " checked" : "" %>> MustContainNumeric</p>
<p><input type="checkbox" name="punctCharChk" value="true"<%= "true".equals(v.get("MustContainPunctuation")) ? " checked" : "" %>> MustContainPunctuation</p>
<p><input type="checkbox" name="mixedCaseCharChk" value="true"<%= "true".equals(v.get("MustContainMixedCase")) ? " checked" : "" %>> MustContainMixedCase</p>
<p><input type="checkbox" name="noNameIncludeChk" value="true"<%= "true".equals(v.get("MayUseUsernameVariants")) ? "" : " checked" %>> MayUseUsernameVariants: no</p>
<p><input type="checkbox" name="noReuseChk" value="true"<%= "true".equals(v.get("MayReuseCurrentPassword")) ? "" : " checked" %>> MayReuseCurrentPassword: no</p>
<p><input type="radio" name="sessionLogout" value="<%= SESSION_LOGOUT_TIMED() %>"<%= "0".equals(v.get("TimeIntervalForInactiveSessions")) ? "" : " checked" %>> TimeIntervalForInactiveSessions
<input name="sessionLogoutValue" value="<%= v.get("TimeIntervalForInactiveSessions") %>"><br>
<input type="radio" name="sessionLogout" value="<%= SESSION_LOGOUT_PERSISTENT() %>"<%= "true".equals(v.get("EnablePersistentLogin")) ? " checked" : "" %>> EnablePersistentLogin<br>
<input type="radio" name="sessionLogout" value="<%= SESSION_LOGOUT_NEITHER() %>"<%= "0".equals(v.get("TimeIntervalForInactiveSessions")) && !"true".equals(v.get("EnablePersistentLogin")) ? " checked" : "" %>> <%= SESSION_LOGOUT_NEITHER() %></p>
<p><input type="checkbox" name="enablePasswordLoginFailMax" value="true"<%= "true".equals(v.get("EnablePasswordLoginFailMax")) ? " checked" : "" %>> FailedLoginMaxTries
<input name="failedLoginMaxTries" value="<%= v.get("FailedLoginMaxTries") %>"></p>
<input type="submit" name="Submit" value="Submit">
</form>
<% } %>
</body>
</html>
