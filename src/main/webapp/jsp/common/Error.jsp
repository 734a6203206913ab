<%@ page extends="com.cymelia.docushare.amber.pages.common.ErrorPage" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<p><%= mSorry %></p>
<p><%= mError %></p>
<% if (mRetryURL != null) { %>
<p><a href="<%= mRetryURL %>"><%= mTryAgain %></a></p>
<% } %>
<% if (mResetURL != null) { %>
<p><a href="<%= mResetURL %>"><%= mResetMessage %></a></p>
<% } %>
<% if (mOfferLoginBox != null) { %>
<p><a href="<%= mLoginPage %>">Login</a></p>
<% } %>
<% if (mInhibitStackTrace == null && mStackTrace != null) { %>
<p><%= mStackTraceLabel %></p>
<pre><%= parseToEntity(mStackTrace) %></pre>
<% } %>
</body>
</html>
