package com.cymelia.docushare.amber.pages.common;

import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Resolves a tooltip's label into mName and its text into mDescription. The source is the session
 * by class, resource bundles by name, or the session by operation key, chosen by which request
 * parameters are present.
 */
public abstract class HelpTextPage extends AuthenticatedPage
{
  protected String mDescription = "";
  protected String mName = null;

  /**
   * Processing method executed after an incoming request.
   * 
   * @param aRequest The current request object.
   * @param aResponse The current response object.
   * @throws ServletException If an error occurs cleaning
   * up and returning to the JSP, this exception is thrown.
   */
  @Override
  public void process(HttpServletRequest aRequest,
                         HttpServletResponse aResponse)
    throws ServletException
  {
    //the help key used to look up the label and help properties
    String key = mRequest.getParameter("key");

    //Adding a check to handle 'forward' slash in help key and 
    // discards everything after 'forward' slash.
    if (key != null)
    {
      // Everything from the first "/" on is dropped, so "title_help/x" becomes "title_help".
      int keyIndex = key.indexOf("/");
      if (keyIndex > -1)
      {
        key = key.substring(0, keyIndex);
      } 
    }

    String className = mRequest.getParameter("class");

    if (className != null)
    {
      //uses class to get label and help properties out of session. If these
      //properties are not found, then it tries to use the key and the label
      //name derived from it to get the label and help out of the resources.
      getHelpFromSession(key, className);

      // A description equal to the key counts as not found, and the resource bundles are tried.
      // Key is non-null here because the session lookup redirects on a null key.
      if (mDescription.equals(key))
      {
        // The label name is derived from the key: "title_help" gives "title_label". Without
        // "_help" in the key, the class name itself is used as the label name.
        int helpUnderscore = key.indexOf( "_help" );
        if ( helpUnderscore > -1 )
          className = key.substring( 0, helpUnderscore ) + "_label";

        getHelpFromResourceBundles(key, className);
      }
    }
    else if (mRequest.getParameter("name") != null)
      getHelpFromResourceBundles(key, mRequest.getParameter("name"));
    else
      getHelpFromSession(key);

    if (mLogger.isDebugEnabled())
    {
      mLogger.debug("mName = " + mName);
      mLogger.debug("mDescription = " + mDescription);
    }
  }

  /**
   * use the class to get the label and help properties out of the session.
   * @param key The key name to get the help tooltip 
   * @param className The class name of the object
   */
  private void getHelpFromSession(String key, String className)
  {
    if (key == null)
      throw redirect(new Exception(getMessage("MissingRequiredHelpTextParameters")));

    mName = getPropLabel( className, key); 
    mDescription = getHelpLabel( className, key );
  }

  /**
   * used when only resource properties are available for labels and help text
   * @param key The name of the help tooltip 
   * @param name The name of the label 
   */
  private void getHelpFromResourceBundles(String key, String name)
  {
    String params = null;
    String nameParams = null;
    StringTokenizer st = null;

    if (key != null && name != null)
    {
      params = mRequest.getParameter("params");
      nameParams = mRequest.getParameter("nameParams");

      if (nameParams != null)
      {
        st = new StringTokenizer(nameParams, ",", false);
        // The array has one more slot than there are tokens, so the last slot stays null. "a,b"
        // gives {"a", "b", null}. StringTokenizer skips empty tokens, so "a,,b" also gives two
        // arguments.
        String[] args = new String[st.countTokens()+1];
        int i = 0;

        while(st.hasMoreTokens())
          args[i++] = st.nextToken();

        mName = getMessage(name, args);
      }
      else
        mName = getMessage(name); 

      if (params != null)
      {
        st = new StringTokenizer(params, ",", false);
        String[] args = new String[st.countTokens()+1];
        int i = 0;

        while(st.hasMoreTokens())
          args[i++] = st.nextToken();

        mDescription = getMessage( key, args );
      }
      else
        mDescription = getMessage( key );
    }
    else
      throw redirect(new Exception(getMessage("MissingRequiredHelpTextParameters")));
  }

  /**
   * use the operation key to get the label and help properties out of the session.
   * @param key The key name to get the help tooltip 
   */
  private void getHelpFromSession(String key)
  {
    if (key == null)
      throw redirect(new Exception(getMessage("MissingRequiredHelpTextParameters")));

    mName = getOpLabel(key);
    mDescription = getOpHelpLabel(key);
  }

  /**
   * The help text page does no URL check.
   */
  @Override
  protected boolean hasURLCheck()
  {
    return false;
  }

  /**
   * Clears the help label and description.
   */
  @Override
  protected void cleanup()
  {
    super.cleanup();
    // The values are reset to their initial state so the next request does not see the previous
    // tooltip.
    mDescription = "";
    mName = null;
  }
}
