/*
 * Pairs a session cookie with a user handle; the pair is parsed from, and written back to, the
 * text form handle;cookie.
 */
package com.cymelia.docushare.opencmis.fileshare;

public class DSCookie
{
   private String _cookie = null;
   private String _userHandle = null;

   public DSCookie(String cookie, String userHandle)
   {
      _cookie = cookie;
      _userHandle = userHandle;
   }

   public static DSCookie create(String dsCookieStr)
   {
      DSCookie dsCookie = null;

      if (dsCookieStr == null)
         return dsCookie;

      String cookie = null;
      String userHandle = null;
      // Splits at the first semicolon: for u1;a=b;c=d the handle is u1 and the cookie is a=b;c=d.
      // Without a semicolon both parts stay null, but an object is still returned.
      int userHandleDelimiter = dsCookieStr.indexOf(';');

      if (userHandleDelimiter != -1) { 
         userHandle = dsCookieStr.substring(0, userHandleDelimiter);
         cookie = dsCookieStr.substring(userHandleDelimiter + 1);
      }

      dsCookie = new DSCookie(cookie, userHandle);

      return dsCookie;
   }

   public String getCookie()
   {
      return _cookie;
   }

   public String getUserHandle()
   {
      return _userHandle;
   }

   public String toString()
   {
      // Rebuilds the handle;cookie form that create parses; a null part prints as the text null.
      return _userHandle + ";" + _cookie;
   }
}
