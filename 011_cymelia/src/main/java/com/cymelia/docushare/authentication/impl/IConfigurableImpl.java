/*
 * Exposes the authentication service's common configuration over RMI. Every method first checks
 * the credential. getConfig and setConfig also require the service state to be Initialized or
 * Running. getConfig copies AuthenticationConfigCommon into a property bean, and setConfig writes
 * a bean's common part back and saves it.
 */
package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.config.IConfigurable;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class IConfigurableImpl extends UnicastRemoteObject implements IConfigurable
{
   /**
    * The body is empty; UnicastRemoteObject's constructor exports the object, which is why
    * RemoteException is declared.
    */
   public IConfigurableImpl() throws RemoteException
   {
   }

   // get config data from common bean.
   public Object getConfig( Object credential ) throws Exception 
   {
      if(!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(credential)) 
      {
         // A rejected credential raises code 16 before any state or configuration is read.
         throw new com.cymelia.docushare.authentication.AuthenticationException(16, "Invalid credentials");
      }
      // verify execution state.
      String state = com.cymelia.docushare.authentication.AuthenticationService.getState();
      // equals is case-sensitive, so any other state, even "running", is rejected with code 501.
      if ( !state.equals("Initialized") &&
           !state.equals("Running") )
      {
         throw new com.cymelia.docushare.authentication.AuthenticationException(501, "Invalid service state");
      }

      AuthenticationPropertyBeanCommon apbCommon = new AuthenticationPropertyBeanCommon();
      AuthenticationConfigCommon acCommon = AuthenticationConfigCommon.getConfig();
      
      apbCommon.setSpiFactory( acCommon.getSpiFactory() );
      apbCommon.setProviderTable( AuthenticationConfigCommon.getProviderTable() );
      // The log level is sent as a string; setConfig turns it back into a level with
      // DSLevel.toDSLevel.
      apbCommon.setLogLevel( acCommon.getLogLevel().toString() );
      
      AuthenticationPropertyBean apb = new AuthenticationPropertyBean(apbCommon); 
      return apb;
   }

   // set config data to common bean.
   public void setConfig( Object configData, Object credential ) throws Exception 
   {
      if(!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(credential)) 
      {
         throw new com.cymelia.docushare.authentication.AuthenticationException(16, "Invalid credentials");
      }
      // verify execution state.
      String state = com.cymelia.docushare.authentication.AuthenticationService.getState();
      if ( !state.equals("Initialized") &&
           !state.equals("Running") )
      {
         throw new com.cymelia.docushare.authentication.AuthenticationException(501, "Invalid service state");
      }

      // configData must be an AuthenticationPropertyBean; any other type throws ClassCastException
      // here, before anything is written.
      AuthenticationPropertyBean apb = (AuthenticationPropertyBean)configData;
      AuthenticationPropertyBeanCommon apbCommon=null;

      // When the common part is not marked updated, nothing is written or saved and the call
      // returns silently.
      if( apb.isCommonUpdated() )
      {
         apbCommon = apb.getPropertyBeanCommon();
         AuthenticationConfigCommon acCommon = AuthenticationConfigCommon.getConfig();

         acCommon.setSpiFactory( apbCommon.getSpiFactory() );
         // The provider table is copied into a new Hashtable, so the stored table is not the
         // bean's own instance.
         AuthenticationConfigCommon.setProviderTable( new java.util.Hashtable( apbCommon.getProviderTable() ) );
         // toDSLevel also receives the current level along with the new string.
         acCommon.setLogLevel( com.cymelia.docushare.impl.util.DSLevel.toDSLevel( apbCommon.getLogLevel(), acCommon.getLogLevel() ) );
         // save runs only after all three values are set on acCommon.
         acCommon.save();         
      }
      
   }

   // Only checks the credential; the config itself is always accepted
   public boolean testConfig( Object property, Object credential) throws java.lang.Exception
   {
      if(!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(credential)) 
      {
         throw new com.cymelia.docushare.authentication.AuthenticationException(16, "Invalid credentials");
      }
      return true;
   }

   // Returns true if service supports testConfig
   public boolean canTestConfig( Object credential ) throws java.lang.Exception
   {
      if(!com.cymelia.docushare.authentication.AuthenticationUtilities.validateCredential(credential))
      {
         throw new com.cymelia.docushare.authentication.AuthenticationException(16, "Invalid credentials");
      }
      // Returns false even for a valid credential, while testConfig returns true for a valid
      // credential.
      return false;
   }
   
} // public class IConfigurableImpl
