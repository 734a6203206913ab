/*
 * Builds the admin page for viewing and editing the search server settings. It gets a configurable
 * object from getIConfigurable, reads its properties, and hands them to generateXML along with a
 * map of rendering directives. The directives give the action page, a label prefix, getters to
 * leave out, getters shown read-only, and fields drawn as radio controls. When the request carries
 * a Submit parameter, the verbose and timing request values are copied onto the properties and
 * written back through setConfig before rendering, and a success message is added. Otherwise the
 * properties are rendered unchanged. Exceptions inside either branch are turned into a thrown
 * redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.search;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.search.server.SearchServerIdolProperties;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <b>Description: SearchServiceIdolPage</b>
 *
 * <p>Edit Service page for Idol Search Engine</p>
 *
 */
public abstract class SearchServiceIdolPage extends ServicePage
{
    /**
     * Handle the case where the DS Server Search parameters are modified by
     * the user
     *
     * resp HttpServletResponse - servlet response
     * req HttpServletRequest- servlet request
     *
     * @exception ServletException Message is thrown if servlet request has error
     */
    protected void process(HttpServletRequest mRequest,
        HttpServletResponse aResponse)
    throws ServletException
    {
        // Looked up once, before either branch. The same key is passed to getConfig and setConfig,
        // so a save writes back the object that was just read.
        IConfigurable bean = getIConfigurable("SearchServer",2);

        SearchServerIdolProperties prop = null;

        // generateXML receives this untyped map of directives together with the property object.
        HashMap params = new HashMap();
        params.put("prependLabel", "service.search.");
        params.put("actionPage", "SearchServiceIdolPage.jsp");

        // Only the presence of each key matters here, since every value put is null.
        HashMap ignoreMethods = new HashMap();
        ignoreMethods.put("getclassname",null);
        ignoreMethods.put("getlogLevel",null);
        ignoreMethods.put("gettokenization", null);
        params.put("ignore", ignoreMethods);

        // Keys use the same getter-name form as the ignore map, and their values are null.
        HashMap readOnlyMethods = new HashMap();
        readOnlyMethods.put("getDefaultLanguageType", null);
        readOnlyMethods.put("getDefaultEncoding", null);
        readOnlyMethods.put("getinstalldir",null);
        readOnlyMethods.put("getname",null);
        readOnlyMethods.put("getsearchHost",null);
        readOnlyMethods.put("getsearchPort",null);
        params.put("readonly", readOnlyMethods);

        // Maps field names to a control kind. Only verbose and timing are listed, and they are
        // also the only fields this page writes on submit.
        HashMap htmlType = new HashMap();
        htmlType.put("verbose", "radio");
        htmlType.put("timing","radio");

        params.put("htmlType", htmlType);


        // The presence of the Submit parameter selects the save path, whatever its value.
        if (mRequest.getParameter("Submit") != null)
        {
            // case 1: Submit button
            try
            {
                prop = (SearchServerIdolProperties) bean.getConfig("123");

                // Check for errors

                ErrorMessage[] errors = null;
                if (errors == null)
                {
                    // Only these two request values are copied, so every other field keeps what
                    // getConfig returned. An absent parameter gives null from getParameter, and
                    // that null is passed to the setter.
                    prop.setverbose(mRequest.getParameter("verbose"));
                    prop.settiming(mRequest.getParameter("timing"));
                    
                    // The save runs before the success entry is added. If setConfig throws,
                    // control goes to the catch and no success message is recorded.
                    bean.setConfig(prop, "123");
                    
                    params.put("success", parseToEntity(getMessage("dscommand.succeed")));
                }
                else
                {
                    if (mLogger.isDebugEnabled())
                    {
                        printErrors(errors);
                    }
                }
                // Rendering comes after the save, so the page shows the values just written.
                generateXML(prop, params);
            }
            catch (Exception e)
            {
                // redirect(e) builds the exception that is thrown here instead of the original
                // one.
                throw redirect(e);
            }
        }
        else
        {
            // case 2: View only
            try
            {
                prop = (SearchServerIdolProperties) bean.getConfig("123");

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
        // Adds nothing of its own and only delegates to the superclass.
        super.cleanup();
    }
}
