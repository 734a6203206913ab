/*
 * Declares a remote interface for localized message text by key and locale, with an optional
 * argument array. It also covers the default and label locales, name strings for a handle under a
 * credential, a registry-access flag, and a scan job sequence number that can be read and set.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Because it extends Remote, each method declares RemoteException so it can be called through Java
 * RMI. All but the two scan-sequence methods also declare DSException.
 */
public interface AmberUtilAPI extends Remote
{
  String getMessage(String paramString, Locale paramLocale)
    throws RemoteException, DSException;
  
  String getMessage(String paramString, Object[] paramArrayOfObject, Locale paramLocale)
    throws RemoteException, DSException;
  
  Locale getDefaultLocale()
    throws RemoteException, DSException;
  
  Locale[] getLabelLocales()
    throws RemoteException, DSException;
  
  String getShortName(DSHandle paramDSHandle, DSCredential paramDSCredential)
    throws RemoteException, DSException;
  
  String getLongName(DSHandle paramDSHandle, DSCredential paramDSCredential)
    throws RemoteException, DSException;
  
  String getPersonalName(DSHandle paramDSHandle, DSCredential paramDSCredential)
    throws RemoteException, DSException;
  
  String getFullName(DSHandle paramDSHandle, DSCredential paramDSCredential)
    throws RemoteException, DSException;
  
  boolean hasRegistryAccess(DSCredential paramDSCredential)
    throws RemoteException, DSException;
  
  int getScanJobSequence()
    throws RemoteException;
  
  void setScanJobSequence(int paramInt)
    throws RemoteException;
}
