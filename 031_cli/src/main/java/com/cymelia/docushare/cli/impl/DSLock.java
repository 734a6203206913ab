package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSDocument;

/**
 * Locks each document named by a handle argument, optionally acting as the user given with -u.
 */
public class DSLock
extends DSCommand
{
  /**
   * Message key for the lock confirmation message.
   */
  final static String msgLock = "dslock.set";
  

  static {
      registerCommandName("dslock");
      // The -u value is read back as a DSHandle in run().
      registerOption("-u", getMessage("help.user"), 4 );
  }
  
  public DSLock() {
      _dscLog = DSLogger.getInstance(DSLock.class);
  }


  public void run() throws CommandException, DSException
  {
      // try creating session based on defaults
      createLocalSession();
      
      // if user option is specified, set the login principal for the session
      // to the given user.
      if( hasOption("-u") ) {
          DSHandle handleUser = (DSHandle)getOption("-u");
          // Only handles of class User are accepted as the acting principal; others give error
          // 3403.
          if( handleUser.getClassName().equals("User") == false ) {
              // invalid handle class name
              throw new CommandException( 3403, "-u " + handleUser.toString() );
          }
          DSLoginPrincipal userLP = 
            (DSLoginPrincipal)dssession.getObject( handleUser, DSSelectSet.NO_PROPERTIES );
          // A handle of the right class that names no object gives error 3402.
          if( userLP == null ) {
              // non-existent user
              throw new CommandException( 3402, handleUser.toString() );
          }
          printMessage( "lockDocument(" + userLP.getHandle() + ") : " +
                    				"before - " + dssession.getLoginPrincipalHandle() );
          // set the sessions login principal to the same user
          setLoginPrincipal( userLP.getHandle() );              
          printMessage( "lockDocument(" + userLP.getHandle() 
                  + ") : after - " + dssession.getLoginPrincipalHandle() );

      }

      // process each handle specified as argument
      for( int i = 0; i < args.length; i++ )
      {
          lockDocument(args[i]);
      }
  }

  /*
   * Process each handle specified as a document and attempt to lock it.
   */
  private void lockDocument( String sHandle )
          throws DSException, CommandException {
      // Invalid handles are only warned about; nothing is thrown, so later arguments still run.
      DSObject myDSObj = null;
      // check for valid handle
      if( Utils.parseHandle(sHandle, dssession) == null ) {
          // did not get a handle
          printMessage(DSPriority.WARN, "lockDocument(): invalid DSHandle - "
                                     + sHandle);
      }
      // we have a valid handle
      else {
              // need a handle to the object
              DSHandle objHandle = new DSHandle(sHandle);
              // get an instance of the document, no properties
              myDSObj = dssession.getObject( objHandle, DSSelectSet.NO_PROPERTIES );
        	  // is it a Document?
        	  if( (myDSObj instanceof DSDocument) ) {
        		  try {
                	  // lock the document
           		      ((DSDocument)myDSObj).lock();
        		      printMessage( getMessage(msgLock, sHandle) );
        		  }
        		  catch( DSAuthorizationException drae ) {
        		      printMessage(DSPriority.WARN, dssession.getLoginPrincipalHandle() +
        		                               " is not authorized to lock >"
        		                               + objHandle + "<");
        		  }
        	  }
        	  else {
        	      // not a Doc
        	      printMessage(DSPriority.WARN, "lockDocument(): " + sHandle 
        	                               + " is not an valid DSDocument class.");
        	  }
      }
  }
    
}
