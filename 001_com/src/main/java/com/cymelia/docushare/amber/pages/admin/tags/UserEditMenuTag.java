package com.cymelia.docushare.amber.pages.admin.tags;

import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.object.DSUser;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the user edit drop-down menu, listing only the actions that the current administrator
 * roles allow for the user being edited.
 */
public class UserEditMenuTag extends TagSupport
{

    private String mBrowser     = null; // will be "IE", "Netscape" or "Other"
    private String mInternal    = null; // will be "true" or "false"
    private String mHandle      = null; // user's handle being modified
    private String mAdminHandle = null; // the admin user's handle
    private String mSystem      = null; // will be "true" or "false"
    private String mDomainEnabled    = null;
    private Locale mLocale      = null;
    private String mIsSiteAdmin = null;
    private String mIsContentAdmin = null;
    private String mIsAccountAdmin = null;

    private static String ADMIN_HANDLE = DSUser.admin_handle.toString();

    /**
     * Gets the browser.
     * @return The browser.
     */
    public String getBrowser()
    {
       return mBrowser;
    }

    /**
     * Sets the browser.
     * @param browser The browser, or null.
     */
    public void setBrowser(String browser)
    {
        mBrowser = browser;
    }

    /**
     * Get the internal flag.
     * @return isInternal will return "true" or "false"
     */
    public String getInternal()
    {
       return mInternal;
    }

    /**
     *  Set the internal flag.
     *  @param internal This string will be "true" or "false"
     */
    public void setInternal(String internal)
    {
       mInternal = internal;
    }

    public String getHandle()
    {
       return mHandle;
    }

    public void setHandle(String handle)
    {
       mHandle = handle;
    }

    public String getSystem()
    {
       return mSystem;
    }

    public void setSystem(String system)
    {
       mSystem = system;
    }

    /**
     * Set if the domain is enabled.
     * @param enabled "true" if domains are enabled.
     */
    public void setDomainEnabled(String enabled)
    {
       mDomainEnabled = enabled;
    }

    public String getDomainEnabled()
    {
        return mDomainEnabled;
    }

    public void setLocale(Locale localeStr)
    {
       mLocale = localeStr;
    }

    public Locale getLocale()
    {
       return mLocale;
    }

    public String getAdminHandle()
    {
       return mAdminHandle;
    }

    public void setAdminHandle(String handle)
    {
       mAdminHandle = handle;
    }

    public String getSiteAdmin()
    {
       return mIsSiteAdmin;
    }

    public void setSiteAdmin(String isSiteAdmin)
    {
       mIsSiteAdmin = isSiteAdmin;
    }

    public String getContentAdmin()
    {
       return mIsContentAdmin;
    }

    public void setContentAdmin(String isContentAdmin)
    {
       mIsContentAdmin = isContentAdmin;
    }

    public String getAccountAdmin()
    {
       return mIsAccountAdmin;
    }

    public void setAccountAdmin(String isAccountAdmin)
    {
       mIsAccountAdmin = isAccountAdmin;
    }

    /**
    * Generate the html for the toolbar
    * Order of rendering is:
    *  Edit Props
    *  if Internal
    *    Change Domain
    *    Change Username
    *    Change Password
    *  if !System
    *    Delete User
    */
   @Override
   public int doEndTag() throws JspException
   {
       JspWriter out = pageContext.getOut();

       try
       {
           // get important properties
           boolean siteAdmin = Boolean.valueOf( mIsSiteAdmin ).booleanValue();
           boolean contentAdmin = Boolean.valueOf( mIsContentAdmin ).booleanValue();
           boolean acctAdmin = Boolean.valueOf( mIsAccountAdmin ).booleanValue();
           // Unlike the role flags, the admin handle, system flag, browser, internal flag, handle
           // and domain flag are dereferenced directly, so each must be set or this method throws
           // NullPointerException.
           boolean adminHandle = Boolean.valueOf(mAdminHandle.equals(DSUser.admin_handle.toString())).booleanValue();
           boolean systemUser = (mSystem.equals("true") ? true: false);

           out.println("<Form Name=\"ActionBar\" Method=\"Post\" Action=\"UserActionPage.jsp\">");
           out.println("<TABLE CELLPADDING=\"0\" CELLSPACING=\"1\" WIDTH=\"100%\" CLASS=\"highlightstrip\">");
           out.println("<TR><TD>");
           // Only "Netscape" submits the form directly on change; every other browser value goes
           // through handleUserMenuEvent.
           if ( mBrowser.equals("Netscape" ) )
           {
              out.println("<Select Name=\"choicemenu\" Size=\"1\" ONCHANGE=\"javascript:document.ActionBar.submit()\">");
           }
           else
           {
              out.println("<Select Name=\"choicemenu\" Size=\"1\" ONCHANGE=\"javascript:handleUserMenuEvent(document)\">");
           }
           out.println("<Option Value=\"null\">");
           out.print(XSLTMessage.getMessage("EditToolbar", mLocale ));
           out.print("</Option>");

           // Only account and content admins may edit props; the admin user only by an account admin
           if ( (!mHandle.equals( ADMIN_HANDLE)) || acctAdmin )
           {
              if ( acctAdmin|| contentAdmin)
              {
                  out.println("<Option Value=\"Edit\">");
                  out.print(XSLTMessage.getMessage("CMD_EditProps", mLocale ));
                  out.print("</Option>");
              }
           }

           if ( mInternal.equals( "true" ) )
           {
              //don't allow change domain on system accounts
              if (!systemUser)
              {
                 if ( mDomainEnabled.equals("true") )
                 {
                     if (acctAdmin|| contentAdmin)
                     {
                        out.println("<Option Value=\"ChangeDomain\">");
                        out.print(XSLTMessage.getMessage("CMD_ChangeDomain", mLocale ));
                        out.print("</Option>");
                     }
                 }
              }
   
              // Name and password changes on the built-in admin account are offered only when the
              // acting user is that admin account itself.
              if((!mHandle.equals( ADMIN_HANDLE)) || adminHandle)
              {
                  // only account admins may change user name and password
                  if (acctAdmin)
                  {
                    out.println("<Option Value=\"ChangeUserName\">");
                    out.print(XSLTMessage.getMessage("CMD_ChangeUserName", mLocale ));
                    out.print("</Option>");
        
                    out.println("<Option Value=\"ChangePassword\">");
                    out.print(XSLTMessage.getMessage("CMD_ChangePassword", mLocale ));
                    out.print("</Option>");
                  }
              }
           }

           //don't allow deleting system accounts
           if (!systemUser)
           {
              if (acctAdmin|| contentAdmin)
              {
                 out.println("<Option Value=\"Delete\">");
                 out.print(XSLTMessage.getMessage("CMD_DeleteEvent", mLocale ));
                 out.print("</Option>");
              }
           }
           out.println("</Select>");
           out.print("<INPUT TYPE=\"Submit\" Value=\"");
           out.print(XSLTMessage.getMessage("button.go", mLocale ));
           out.println("\"></TD></TR></TABLE>");
           out.print("<INPUT TYPE=\"Hidden\" Name=\"handle\" value=\"");
           out.print(mHandle);
           out.print("\">");

           out.print("</Form>");
       }
       catch (IOException ex)
       {
          throw new JspTagException("IOException: " + ex.toString());
       }
       return super.doEndTag();
   }
}  // class UserEditMenuTag
