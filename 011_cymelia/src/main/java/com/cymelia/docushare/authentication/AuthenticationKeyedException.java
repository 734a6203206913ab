package com.cymelia.docushare.authentication;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Locale;
import java.util.ResourceBundle;

public class AuthenticationKeyedException extends AuthenticationException {

  // Logger category
  private static DSLogger _dscLog = DSLogger.getInstance( "com.cymelia.docushare.authentication" );


  /**
   *
   * Create an authentication exception with a localized message.
   *
   * @param errorKey Localizes text messages
   */
  public AuthenticationKeyedException( String errorKey ) {
    // The message shown to callers comes from the bundle for the default locale. A missing key
    // throws MissingResourceException from this constructor.
    super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings",Locale.getDefault()).getString(errorKey));

    // Looks the key up without naming a locale; the logged message may therefore differ from the
    // one shown to callers.
    _dscLog.warn( ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").getString(errorKey) );

    this.setErrorKey( errorKey );
  }

  /**
   *
   * Create an authentication exception with a localized message.
   *
   * @param errorKey Localizes text messages
   * @param _details Brings more details to the Error
   * @param _id Brings the error id
   */
  public AuthenticationKeyedException( String errorKey, String _details,
                                        String _id ) {

    super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault()).getString(errorKey), _details, _id);

    String message=
            ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").getString(errorKey);

    String bundleMessage=
            ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings", Locale.getDefault()).getString(errorKey);

    // Logs only when the unlocalized text differs from the default-locale text.
    if(!message.equals(bundleMessage)){
      _dscLog.warn(message+" *** Details: "+_details);

    }

    this.setErrorKey( errorKey );

  }

  public static AuthenticationException makeKeyedException(String exceptionKey, String details, String _id) {
      // A bad key makes the constructor throw, so the caller falls back to a plain exception that
      // carries the raw key.
      try {
          return new AuthenticationKeyedException(exceptionKey, details, _id);
      } catch(Exception e) {
          return new AuthenticationException(_id+"Unknown exception key: "+exceptionKey+".  Details: "+details);
      }
  }


} // class AuthenticationKeyedException
