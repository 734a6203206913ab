package com.cymelia.docushare.amber.pages.admin.services.server;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <b>Description: ServerServicePage</b>
 *
 * <p>Page to allow users to modify a DocuShare server service.</p>
 *
 * <p>This page performs its own data source retrieval and update tasks using
 *    the <code>IConfigurable</code> interface.</p>
 *
 * <p>Users may view the current configuration details of the DocuShare server</p>
 *
 */
public abstract class ServerServicePage extends ServicePage
{
    /**
     * Handle the case where the DS Server parameters are modified by
     * the user
     *
     * @param aRequest HttpServletRequest- servlet request
     * @param aResponse HttpServletResponse - servlet response
     *
     * @exception RedirectionException Message is thrown if redirection is unable to complete
     * @exception ServletException Message is thrown if servlet request has error
     */
    protected void process(HttpServletRequest aRequest,
        HttpServletResponse aResponse)
    throws ServletException,
    RedirectionException
    {
        IConfigurable bean = getIConfigurable("DSServer",2);

        DSServerPropertyBean prop = null;

        HashMap params = new HashMap();
        params.put("actionPage", "ServerServicePage.jsp");

        // Getters listed here are not shown on the form; the keys must match the getter names
        // exactly.
        HashMap ignoreMethods = new HashMap();
        ignoreMethods.put("getLogLevel", null);
        ignoreMethods.put("getDBClassname", null);
        ignoreMethods.put("getGuessFileType", null);

        ignoreMethods.put("getDefaultMimeType",null);

        params.put("ignore", ignoreMethods);

        // Any request carrying "Submit" saves the config again; with no fields copied from the
        // request, the stored values are unchanged.
        if (mRequest.getParameter("Submit") != null)
        {
            // case 1: Submit button
            try
            {
                prop = (DSServerPropertyBean)bean.getConfig("123");

                // Writes back the object just read, under the same "123" key.
                bean.setConfig(prop,"123");
                
                params.put("success", parseToEntity(getMessage("dscommand.succeed")));

                generateXML(prop, params);
            }
            catch (Exception e)
            {              
                // Any failure from read, save or XML generation ends as a redirect, and no success
                // message is shown.
                throw redirect(e);
            }
        }
        else
        {
            // case 2: View only
            try
            {
                // View only reads the config and builds the page, with no save.
                prop = (DSServerPropertyBean)bean.getConfig("123");

                generateXML(prop, params);
            }
            catch(Exception e)
            {
                throw redirect(e);
            }
        }
    }

    /**
     * Call to set the status of the page after processing is finished.
     */
    protected void cleanup()
    {
        super.cleanup();
    }
}
