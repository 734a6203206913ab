/*
 * Lists the server's MIME types and handles two commands on them. process loads the mimetypes and
 * DSServer configurables. With no command parameter, it reads both beans, takes the
 * guess-file-type flag from the server bean and renders the MIME types bean. The "delete" command
 * removes the named type and saves the MIME types bean, and "setFileType" negates the posted
 * guessFileType value and stores it in the server bean. Each handled branch renders the MIME types
 * bean through generateXML with MimeTypesPage.jsp as the action page, and any exception becomes a
 * redirect.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Set/reset Mime Type properties for server.
 */
public abstract class MimeTypesPage extends ServicePage
{
    /**
     * Holds the MIME types bean loaded during the current request; every branch renders it.
     */
    protected MimeTypesBean      mBean = null;
    protected MimeType           mMimeType = null;
    protected DSServerPropertyBean mDSServerBean = null;    
    protected boolean            mGuessFileType = false;
    /**
     * Set from the User-Agent header in process and cleared by cleanup.
     */
    protected boolean            mIsIE = false;

    public MimeTypesPage() {}

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException
    {
        IConfigurable mimeTypesConfigurable 
            = getIConfigurable("mimetypes", 2);
        IConfigurable dsServerConfigurable =
            getIConfigurable("DSServer", 2);

        /* 
         * Determine browser type
         */
        String agentDecl = mRequest.getHeader("User-Agent").toLowerCase();

        if (agentDecl.indexOf("msie") != -1 && agentDecl.indexOf("en") == -1)
        {
            mIsIE = true;
        }

        // Commands are matched case-sensitively; a command other than delete or setFileType falls
        // through both branches and renders nothing.
        if(mRequest.getParameter("command") != null)
        {
            String command = mRequest.getParameter("command");
            if(command.equals("delete"))
            {
                try
                {
                    String name = mRequest.getParameter("type");
                    mBean = (MimeTypesBean)mimeTypesConfigurable.getConfig("123");
                    // The type parameter names the entry to remove.
                    MimeType mime = mBean.getMimeType(name);
                    // When removeMimeType reports false, the MimeTypeRemovalError message is
                    // raised and the bean is not saved.
                    boolean result = mBean.removeMimeType(mime);
                    if(!result)
                    {
                        String message = getMessage("MimeTypeRemovalError");
                        throw redirect(new Exception(message)); //mime type not removed
                    }
                    // Saved under the same "123" key it was read from, and only after a successful
                    // removal.
                    mimeTypesConfigurable.setConfig(mBean, "123");

                    HashMap templateArgs = new HashMap();
                    templateArgs.put("actionPage", "MimeTypesPage.jsp");

                    generateXML(mBean, templateArgs);
                }
                catch(Exception e)
                {
                    throw redirect(e); //mime type delete
                }
            }
            else if(command.equals("setFileType"))
            {
                // The posted guessFileType is parsed with Boolean.valueOf and then negated before
                // storing, so posting "true" stores false, and a missing parameter parses as false
                // and stores true.
                try
                {
                    //get the mime types bean
                    mBean = (MimeTypesBean)mimeTypesConfigurable.getConfig("123");
                    //get the dsserver bean
                    mDSServerBean =
                        (DSServerPropertyBean)dsServerConfigurable.getConfig("123");
                    //get guess Boolean from browser
                    mGuessFileType = Boolean.valueOf(mRequest.getParameter("guessFileType")).booleanValue();
                    //reverse the value from browser side
                    mGuessFileType = !mGuessFileType;
                    mLogger.debug("setting GuessFileType to: " + mGuessFileType);
                    //set the bean
                    mDSServerBean.setGuessFileType(mGuessFileType);
                    //store the bean
                    dsServerConfigurable.setConfig(mDSServerBean, "123");

                    HashMap templateArgs = new HashMap();
                    templateArgs.put("actionPage", "MimeTypesPage.jsp");

                    // Renders the MIME types bean even though only the server bean changed in this
                    // branch.
                    generateXML(mBean, templateArgs);
                }
                catch(Exception e)
                {
                    throw redirect(e); //Set Guess File Type
                }
            }
        }
        else
        {
            try
            {
                //Get the data from the configurable.
                mBean = (MimeTypesBean)mimeTypesConfigurable.getConfig("123");
                //Get the dsserver bean
                mDSServerBean =
                    (DSServerPropertyBean)dsServerConfigurable.getConfig("123");
                //get the Guess setting
                mGuessFileType = mDSServerBean.getGuessFileType();
                // The default view reads the flag from the stored server bean rather than from the
                // request.
                mLogger.debug("mGuessFileType currently set to: " + mGuessFileType);
                //render page
                HashMap templateArgs = new HashMap();
                templateArgs.put("actionPage", "MimeTypesPage.jsp");

                generateXML(mBean, templateArgs);
            }
            catch(Exception e)
            {
                throw redirect(e); // mime types list
            }
        }
    }

    /**
     * Clears the per-request flags after the superclass cleanup; mBean and the server bean are
     * left as they are.
     */
    protected void cleanup()
    {
        super.cleanup();
        mGuessFileType = false;
        mIsIE = false;
    }
}
