<jsp:forward page="FederationMembershipPage.jsp"/>
