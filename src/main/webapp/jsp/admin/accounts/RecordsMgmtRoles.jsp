<%@ page extends="com.cymelia.docushare.amber.pages.admin.accounts.RecordsMgmtRoles" contentType="text/html; charset=UTF-8" %>
<html>
<head><title>RecordsMgmtRoles</title></head>
<body>
<form method="post" action="RecordsMgmtRoles.jsp">
<p><select name="RMRoles">
<% for (int i = 0; i < mRMRoles.length; i++) { %><option value="<%= mRMRoles[i] %>"<%= mRMRoles[i].equals(mRMRole) ? " selected" : "" %>><%= mRMRoles[i] %></option>
<% } %></select>
<% for (int i = 0; i < mAvailable.length; i++) { %><%= mAvailable[i] == null ? "" : parseToEntity(mAvailable[i]) %> <% } %></p>
<p><select name="RMUsers" multiple size="8">
<% for (int i = 0; mRMUsers != null && i < mRMUsers.length; i++) { %><option value="<%= parseToEntity(mRMUsers[i].getValue()) %>"><%= parseToEntity(mRMUsers[i].getName()) %></option>
<% } %></select></p>
<% if (mAddAction) { %>
<p><select name="RMUserGroups">
<% for (int i = 0; mRMUserGroups != null && i < mRMUserGroups.length; i++) { %><option value="<%= parseToEntity(mRMUserGroups[i].getValue()) %>"<%= String.valueOf(mRMUserGroups[i].getValue()).equals(mRMUserGroup) ? " selected" : "" %>><%= parseToEntity(mRMUserGroups[i].getName()) %></option>
<% } %></select>
<input name="RMUsername"> <input type="submit" name="RMUserSearchSubmit" value="RMUserSearchSubmit"></p>
<p><select name="RMSelectUsers" multiple size="8">
<% for (int i = 0; mRMSelectUsers != null && i < mRMSelectUsers.length; i++) { %><option value="<%= parseToEntity(mRMSelectUsers[i].getValue()) %>"><%= parseToEntity(mRMSelectUsers[i].getName()) %></option>
<% } %></select>
<input type="submit" name="UpAddUsersSubmit" value="UpAddUsersSubmit"> <input type="submit" name="AddRemoveUserSubmit" value="AddRemoveUserSubmit"> <input type="submit" name="StopAddingUsersSubmit" value="StopAddingUsersSubmit"></p>
<% } else if (mAssignAction) { %>
<p><select name="AssigningRoles">
<% for (int i = 0; i < mRMRoles.length; i++) { %><option value="<%= mRMRoles[i] %>"><%= mRMRoles[i] %></option>
<% } %></select>
<input type="submit" name="UpReassigningSubmit" value="UpReassigningSubmit"> <input type="submit" name="RemoveReassigningUserSubmit" value="RemoveReassigningUserSubmit"> <input type="submit" name="StopReassigningSubmit" value="StopReassigningSubmit"></p>
<% } else { %>
<p><input type="submit" name="AddUserSubmit" value="AddUserSubmit"> <input type="submit" name="RemoveUserSubmit" value="RemoveUserSubmit"> <input type="submit" name="ReassignUserSubmit" value="ReassignUserSubmit"></p>
<% } %>
<p><input type="submit" name="ApplySubmit" value="ApplySubmit"> <input type="submit" name="CancelSubmit" value="CancelSubmit"></p>
</form>
</body>
</html>
