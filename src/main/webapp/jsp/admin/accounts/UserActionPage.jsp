<jsp:forward page="ListUserDetailPage.jsp"/>
