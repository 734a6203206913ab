package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.recordsmgmt.ACLAdvice;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.RemoteStub;
import java.util.Date;

/**
 * Remote stub of BackendSessionImpl that forwards session calls to the server
 * through the inherited remote reference.
 */
public final class BackendSessionImpl_Stub
    extends RemoteStub
    implements BackendSession, Backend {

    // Simple forwarding.
    private static java.lang.reflect.Method $method_setPasswordExpiration_275;

    /**
     * Sends the handles and expiration date to the server in one call. The array is passed as a
     * whole, so an empty array is still sent and the server decides what it means.
     */
    public void setPasswordExpiration(DSHandle[] arg1, Date arg2)
	throws DSAdminPrivilegeException, DSException, RemoteException
    {
	try {
	    // The long passed to ref.invoke is the method hash the server uses to pick which remote
	    // method to run. It must match the value the server computes for this exact signature.
	    // Changing the name, parameter types or order on either side makes calls fail until both
	    // sides are regenerated together. The Object[] holds the arguments in declaration order,
	    // and the server unpacks them by position.
	    ref.invoke(this, $method_setPasswordExpiration_275,
		new java.lang.Object[] {arg1, arg2},
		5121198932357969688L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
   
    // Simple forwarding
    private static java.lang.reflect.Method $method_setChangePasswordAtLogin_263;

    public void setChangePasswordAtLogin(DSHandle[] arg1, boolean arg2)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setChangePasswordAtLogin_263,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2)},
		6710810039469646285L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
   
    // Simple forwarding
    private static java.lang.reflect.Method $method_setIsActive_269;

    /**
     * This declares DSInvalidLicenseException in addition to DSException. The stub has no separate
     * catch for it, so it reaches the caller only through the DSException catch or the wrapping
     * catch, depending on its type.
     */
    public void setIsActive(DSHandle[] arg1, boolean arg2)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setIsActive_269,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2)},
		-6764062329114616612L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
   
    // Simple forwarding
    private static java.lang.reflect.Method $method_setQuota_280;

    public void setQuota(DSHandle[] arg1, String arg2, int arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    // The int quota travels as an Integer in third position, after the handles and the string.
	    ref.invoke(this, $method_setQuota_280,
		new java.lang.Object[] {arg1, arg2,
		    new java.lang.Integer(arg3)},
		-3877943706579885954L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
   
    private static java.lang.reflect.Method $method_setPreferredRendition_276;

    /**
     * Both arguments are DSHandle, so the stub cannot detect if they are reversed. Only the server
     * can reject the call.
     */
    public void setPreferredRendition(DSHandle arg1, DSHandle arg2)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPreferredRendition_276,
		new java.lang.Object[] {arg1, arg2},
		-5580948802079936723L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_unmapUserFrom_296;

    /**
     * The three arguments are passed positionally. Swapping the two handles would not be caught
     * here, because both have the same type.
     */
    public void unmapUserFrom(DSHandle arg1, DSHandle arg2, DSServerID arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_unmapUserFrom_296,
		new java.lang.Object[] {arg1, arg2, arg3},
		-4382582076679042178L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setLocale_274;

    public java.util.Locale setLocale(java.util.Locale arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The result of invoke is cast to Locale. A value of another type raises
	    // ClassCastException, which passes through the RuntimeException catch.
	    return (java.util.Locale) ref.invoke(this, $method_setLocale_274,
		new java.lang.Object[] {arg1},
		-3802939253101121368L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
 
    // Simple forwarding
    private static java.lang.reflect.Method $method_updatePropertyInternal_299;

    public void updatePropertyInternal(DSHandle arg1, String arg2, java.lang.Object arg3)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // arg3 is sent as a plain Object, so its runtime value must be serializable or the call
	    // fails with a RemoteException-type marshalling error.
	    ref.invoke(this, $method_updatePropertyInternal_299,
		new java.lang.Object[] {arg1, arg2, arg3},
		3720153759598012484L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
  
    private static java.lang.reflect.Method $method_updateLastWhatsNew_298;

    public void updateLastWhatsNew(DSHandle arg1, Date arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_updateLastWhatsNew_298,
		new java.lang.Object[] {arg1, arg2},
		-1065657336625095262L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_submitRecordPropertyChange_291;

    public void submitRecordPropertyChange(DSHandle arg1, java.util.Map arg2)
	throws DSException, RemoteException 
    {
	try {
	    // The Map and its entries are serialized with the call. Changes the server makes to its
	    // copy are not seen by the caller.
	    ref.invoke(this, $method_submitRecordPropertyChange_291,
		new java.lang.Object[] {arg1, arg2},
		-4119614589627040079L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
  
    private static java.lang.reflect.Method $method_undeclareRecord_294;

    /**
     * The ACLAdvice object is serialized after the two strings, and its class must be available on
     * the server.
     */
    public void undeclareRecord(
	String arg1, String arg2, ACLAdvice arg3)
	throws DSAuthorizationException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_undeclareRecord_294,
		new java.lang.Object[] {arg1, arg2, arg3},
		6199566896657872863L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setEditablePropertyNames_268;

    public void setEditablePropertyNames(String arg1, String[] arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setEditablePropertyNames_268,
		new java.lang.Object[] {arg1, arg2},
		-4846321378776867007L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setPropertyMappings_279;

    /**
     * The mapping object is serialized as the first argument, so its class must be loadable on the
     * server side.
     */
    public void setPropertyMappings(com.cymelia.docushare.federated.DSEditablePropertyMapping arg1, String arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPropertyMappings_279,
		new java.lang.Object[] {arg1, arg2},
		5493387595348255541L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setUserLevel_287;

    /**
     * This has the same license-related throws clause as setIsActive, and the server's result
     * reaches the caller by the same route.
     */
    public void setUserLevel(DSHandle[] arg1, String arg2)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    ref.invoke(this, $method_setUserLevel_287,
		new java.lang.Object[] {arg1, arg2},
		-2004272975553546478L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setUserLicenseEnable_288;

    public void setUserLicenseEnable(
	long arg1, long arg2, DSHandle[] arg3, boolean arg4)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    ref.invoke(this, $method_setUserLicenseEnable_288,
		new java.lang.Object[] {new java.lang.Long(arg1),
		    new java.lang.Long(arg2), arg3, new java.lang.Boolean(arg4)},
		8893453607633263720L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setUserContributorDeclareEnable_286;

    public void setUserContributorDeclareEnable(
	DSHandle[] arg1, boolean arg2)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    ref.invoke(this, $method_setUserContributorDeclareEnable_286,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2)},
		-3370181627966193959L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setClassLabel_264;

    /**
     * The three arguments go in name, locale, text order. The Locale is serialized with the call.
     */
    public void setClassLabel(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setClassLabel_264,
		new java.lang.Object[] {arg1, arg2, arg3},
		5122249934139915297L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setClassLabelPlural_265;

    public void setClassLabelPlural(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setClassLabelPlural_265,
		new java.lang.Object[] {arg1, arg2, arg3},
		-8809927896916624999L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setLinkLabel_272;

    /**
     * The boolean is boxed and sent second, between the name and the locale.
     */
    public void setLinkLabel(String arg1, boolean arg2,
	java.util.Locale arg3, String arg4)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setLinkLabel_272,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2), arg3, arg4},
		8794955819490152684L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setLinkHelp_271;

    /**
     * This has the same argument layout as setLinkLabel: string, boxed boolean, locale, string.
     */
    public void setLinkHelp(String arg1, boolean arg2,
	java.util.Locale arg3, String arg4)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setLinkHelp_271,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2), arg3, arg4},
		-4735186017661408475L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setLinkTypeLabel_273;

    public void setLinkTypeLabel(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setLinkTypeLabel_273,
		new java.lang.Object[] {arg1, arg2, arg3},
		1599292012994324366L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setPropLabel_278;

    public void setPropLabel(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPropLabel_278,
		new java.lang.Object[] {arg1, arg2, arg3},
		-1782682462654575899L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setPropHelp_277;

    public void setPropHelp(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPropHelp_277,
		new java.lang.Object[] {arg1, arg2, arg3},
		-4455237792239722976L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setSystemMode_284;

    public void setSystemMode(int arg1)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    // The int mode is boxed into an Integer. The stub does not check its range; any validation
	    // happens on the server.
	    ref.invoke(this, $method_setSystemMode_284,
		new java.lang.Object[] {new java.lang.Integer(arg1)},
		4294937766249436325L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_wasteTime_301;

    public void wasteTime(long arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The long is boxed. The stub returns only when the remote call completes, so the caller
	    // blocks for as long as the server takes.
	    ref.invoke(this, $method_wasteTime_301,
		new java.lang.Object[] {new java.lang.Long(arg1)},
		-7104755190897830115L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setLicenseKey_270;

    public String setLicenseKey(String arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The returned String comes straight from the server. It may be null if the server returns
	    // null, since the stub does not check it.
	    return (String) ref.invoke(this, $method_setLicenseKey_270,
		new java.lang.Object[] {arg1},
		8167585873029175861L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setTraceInfo_285;

    public void setTraceInfo(String arg1) throws RemoteException 
    {
	try {
	    // This method declares only RemoteException, so there is no DSException catch. Any checked
	    // exception other than RemoteException, including a DSException from the server, reaches
	    // the last catch and is wrapped in UnexpectedException.
	    ref.invoke(this, $method_setTraceInfo_285,
		new java.lang.Object[] {arg1},
		5212079353544441092L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_storeUserMapping_290;

    public void storeUserMapping(DSHandle arg1)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_storeUserMapping_290,
		new java.lang.Object[] {arg1},
		-2675509478127028486L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_unsetDomainPrincipals_297;

    public void unsetDomainPrincipals(String arg1)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_unsetDomainPrincipals_297,
		new java.lang.Object[] {arg1},
		-1345627369026763663L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setDomainPrincipals_267;

    public void setDomainPrincipals(java.util.Map arg1, String arg2)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // The Map argument is marshalled by value. Its keys and values must all be serializable.
	    ref.invoke(this, $method_setDomainPrincipals_267,
		new java.lang.Object[] {arg1, arg2},
		302559712967749277L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setRelatedRecords_281;

    /**
     * The whole String array is sent. A null array is marshalled as null, and the server decides
     * what that means.
     */
    public void setRelatedRecords(String[] arg1)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setRelatedRecords_281,
		new java.lang.Object[] {arg1},
		3746882215478614582L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setSuccessor_283;

    /**
     * Both arguments are strings, so the order of arg1 and arg2 is kept only by convention with
     * the server signature.
     */
    public void setSuccessor(String arg1, String arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setSuccessor_283,
		new java.lang.Object[] {arg1, arg2},
		9078644041281997630L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_versionify_300;

    public DSHandle versionify(DSHandle arg1, DSHandle arg2)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // The server returns a DSHandle, and the cast fails with ClassCastException if it returns
	    // anything else.
	    return (DSHandle) ref.invoke(this, $method_versionify_300,
		new java.lang.Object[] {arg1, arg2},
		5964622922564219797L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setContentRuleClientData_266;

    public void setContentRuleClientData(Serializable arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The Serializable argument is copied to the server. Later changes to the caller's object
	    // are not sent.
	    ref.invoke(this, $method_setContentRuleClientData_266,
		new java.lang.Object[] {arg1},
		-1546176759873715987L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_setStartupTimeoutMS_282;

    public void setStartupTimeoutMS(long arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The timeout is sent as a boxed Long. The stub does not check whether it is zero or
	    // negative.
	    ref.invoke(this, $method_setStartupTimeoutMS_282,
		new java.lang.Object[] {new java.lang.Long(arg1)},
		7915634009145179899L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_sortByAccess_289;

    public DSHandle[] sortByAccess(DSHandle[] arg1, int arg2)
	throws DSException, RemoteException 
    {
	try {
	    // The argument array and the returned array are serialized across the call. The returned
	    // DSHandle[] is a separate object from arg1, so changes to one do not show in the other.
	    return (DSHandle[]) ref.invoke(this, $method_sortByAccess_289,
		new java.lang.Object[] {arg1, new java.lang.Integer(arg2)},
		6342696052996893640L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_synchronize_292;

    /**
     * Like setSuccessor, the two string arguments can only be told apart by position.
     */
    public void synchronize(String arg1, String arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_synchronize_292,
		new java.lang.Object[] {arg1, arg2},
		1963677597235631792L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_trimAccessBefore_293;

    /**
     * The Date is serialized by value, so later changes to the caller's Date do not affect the
     * call.
     */
    public void trimAccessBefore(Date arg1)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_trimAccessBefore_293,
		new java.lang.Object[] {arg1},
		-8211879868281354550L);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    private static java.lang.reflect.Method $method_unlock_295;

    public boolean unlock(DSHandle arg1)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // The server's Boolean result is cast and unboxed here. If the call returns null, this
	    // throws NullPointerException, and as a RuntimeException it passes through the first catch
	    // unchanged.
	    return ((java.lang.Boolean) ref.invoke(this, $method_unlock_295,
		new java.lang.Object[] {arg1},
		8685257846025370441L)).booleanValue();
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
}
