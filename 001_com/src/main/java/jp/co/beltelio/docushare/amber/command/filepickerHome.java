/*
 * Handles the file picker's home command. It reads the mode and open-with request parameters,
 * answers 403 unless the session enables office integration, and stores both values as
 * site-specific paging values so later picker pages can read them. It then redirects in this
 * order: to site favorites when personal collections are turned off, else to the user's existing
 * associated collection, else to a newly created one. When none of these applies it sends the
 * browser to the picker login page, with a return URL back to this command.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.object.DSCollection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFConfig;
import jp.co.beltelio.docushare.amber.object.VDFConfigImpl;

public class filepickerHome implements WebCommand
{
    /**
     * Application key under which the mode and open-with values are kept in the session, followed
     * by parameter names and the values they may take.
     */
    public static final String FILE_PICKER_APPLICATION_HOME = "filePickerOfficeHome";
    public static final String FILE_PICKER_MODE = "mode";
    public static final String FILE_PICKER_MODE_OPEN = "open";
    public static final String FILE_PICKER_MODE_SAVEAS = "save-as";
    public static final String FILE_PICKER_PERMISSION = "permission";
    public static final String FILE_PICKER_EDIT = "edit";
    public static final String FILE_PICKER_READONLY = "read-only";
    public static final String FILE_PICKER_OPEN_WITH = "open-with";
    public static final String FILE_PICKER_WORD = "word";
    public static final String FILE_PICKER_EXCEL = "excel";
    public static final String FILE_PICKER_POWERPOINT = "powerpoint";
    
    @Override
    public void run(WebRequest request)	throws DSWebException, DSException
    {
        // Only the first value of a repeated parameter is used; a missing mode defaults to "open",
        // and a missing open-with defaults to "".
        String modes[] = request.getHttpRequest().getParameterValues("mode");
        String mode = "open"; 
        if (modes != null)
        {
            mode = modes[0];
        }
        
        String openWithProducts[] = request.getHttpRequest().getParameterValues("open-with");
        String openWith = ""; 
        if (openWithProducts != null)
        {
            openWith = openWithProducts[0];
        }
        
        // Call enableOfficeIntegration by passing in the required features
        StringBuffer officeFeatures = new StringBuffer(); 
        // The features go to the session as one comma-separated string under the key "features".
        officeFeatures.append("windows_only").append(","); // platform
        officeFeatures.append("not_fx_market").append(","); // market
        officeFeatures.append("not_opt_out").append(","); // opt-out option
        officeFeatures.append("checkout_enabled").append(","); // checkout option is enabled
        officeFeatures.append("valid_auth_type");  // auth type is ok
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("features", officeFeatures.toString());
        
        // When integration is refused the response is only a 403 status: nothing is stored and no
        // redirect is sent.
        if (!request.getVDFSession().enableOfficeIntegration(map))
        {
            HttpServletResponse httpResp = request.getHttpResponse();

            httpResp.setStatus( HttpServletResponse.SC_FORBIDDEN );
            return;
        }
        
        
        System.out.println("++about to set mode in " + filepickerHome.class.getSimpleName() + " to " + mode +
                ", application=" + FILE_PICKER_APPLICATION_HOME + 
                ", open-with=" + openWith);
        
        // Stored before any redirect, so every branch below, including the login round trip,
        // leaves the chosen mode and open-with in the session.
        request.getVDFSession().setSiteSpecificPagingValue(FILE_PICKER_APPLICATION_HOME, FILE_PICKER_MODE, mode);
        request.getVDFSession().setSiteSpecificPagingValue(FILE_PICKER_APPLICATION_HOME, FILE_PICKER_OPEN_WITH, openWith);
        
        VDFConfig config = new VDFConfigImpl(request.getVDFSession());
        // An unset setting counts as true, so personal collections are used unless turned off
        // explicitly.
        boolean wantCollection = config.getBoolean("docushare.enable_personal_collection", true);
        if (! wantCollection) {
            redirectFavorites(request, mode, openWith);
            return;
        }
        
        String personalCollectionString = "";
        try
        {
            // Fetches the user's associated collection with only the listed properties; any
            // failure is swallowed and leaves the string empty, which sends control on to the
            // creation path.
            DSCollection collection =  request.getDSSession().getAssociatedCollection(new DSSelectSet(new String[] {"title", "modified_date", "create_date", "space"}));
            if (collection!=null)
            {
                personalCollectionString = collection.getHandle().toString();
            }
        }
        catch (Exception e) {}
        
        // For example a collection handle string H gives a redirect to the command base plus
        // "filepicker/H".
        if (!personalCollectionString.isEmpty())
        {
            // Redirect to the user's associated collection
            request.sendRedirect(request.getCommandBase() + "filepicker/" + personalCollectionString);
            return;
        } 

        // A collection is created only for a logged-in principal; creation errors are swallowed,
        // leaving assocHandle null.
        DSHandle handle = request.getLoginPrincipalHandle();
        
        if (handle != null) {
            DSObject associatedCollection = null;
            DSHandle assocHandle = null;

            try {
                AssociatedCollectionBean bean = new AssociatedCollectionBean();
                associatedCollection = bean.createAssociatedCollection(request.getDSSession());
                assocHandle = associatedCollection.getHandle();
            }
            catch (Exception e) {
            }
            
            if (assocHandle != null) {
                request.sendRedirect(request.getCommandBase() + "filepicker/" + assocHandle.toString());
                return;
            }
        }
        // Reached when there is no principal or no collection could be found or created.
        login(request, mode, openWith);
    }
    
    private void redirectFavorites(WebRequest request, String mode, String openWith) throws DSWebException, DSException
    {
        // Logged-in users go to the site favorites page; anonymous users are sent to log in first.
        DSHandle handle = request.getLoginPrincipalHandle();
        if (handle != null) {
            request.sendRedirect(request.getCommandBase() + "filepickerFavorites/Site");
            return;
        }
        login(request, mode, openWith);
    }
    
    private void login(WebRequest request, String mode, String openWith) throws DSWebException, DSException 
    {
        String encode;
        try {
            // The whole return URL is encoded as one value; for example base "/b/", mode "open"
            // and an empty open-with give "%2Fb%2FfilepickerHome%3Fmode%3Dopen%26open-with%3D".
            encode = URLEncoder.encode(request.getCommandBase() + "filepickerHome?mode=" + mode +
                    "&open-with=" + openWith, "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this fallback is not expected
            // to run.
            encode = "filepickerLogin";
        }
        request.sendRedirect(request.getCommandBase() + "filepickerLogin?DocushareRedirectUrl=" + encode);
    }



}
