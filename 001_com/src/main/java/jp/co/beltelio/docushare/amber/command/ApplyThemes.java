package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.util.JDOMUtil;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.ThemeFactory;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSpace;
import jp.co.beltelio.docushare.amber.object.VDFUser;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Applies a theme to a space or a user.
 *
 */
public class ApplyThemes implements WebCommand
{


    /**
     * These properties are fetched together with the target object.
     */
    private String[] props =
    {
            "title",
            "spaceName",
            "layoutDefaults"
    };

    /**
     *  Main processing method for the ApplyThemes object
     *
     * @param request web request object
     *
     *@exception  DSWebException  if the handle is missing or the theme is invalid
     *@exception  DSException     on repository errors
     */
    public void run(WebRequest request)
        throws DSWebException, DSException
    {
        DSHandle handle = request.getHandle();
        if ( handle == null )
        {
            throw new DSWebIncompleteException("handle");
        }

        // Theme names are checked against the logged in user's themes document, not the target's.
        VDFUser user = request.getVDFSession().loginUser();

        DSObject dsobj = request.getVDFSession().getDSObject(handle, new DSSelectSet(props));
        // Only Space and User objects take a theme. Anything else is rejected with
        // not_proper_object.
        if (!dsobj.isTypeOf("Space") && !dsobj.isTypeOf("User"))
        {
            throw new DSWebInfoException("not_proper_object");
        }

        String themeName = request.getParameter("ThemeName");

        // Validate the theme name
        if (themeName != null) {
            // Look up the theme by name in the user's themes document
            Document doc = user.getThemes();

            // For example, the name Blue gives /themes/theme[@name='Blue'].
            String path = String.format(
                    "/themes/theme[@name='%s']",
                    themeName
            );

            // A name with a quote cannot match and must not alter the expression
            Element ele = themeName.indexOf('\'') >= 0 ? null : JDOMUtil.selectElement( doc, path );

            // Unknown theme names other than the default are rejected
            if (
                    ele == null &&
                    !"__default__".equals( themeName )
            ) {
                // "__default__" is accepted even when no theme element matches it.
                throw new DSWebInfoException("not_exist");
            }

            // A space stores "__default__" as an ordinary name, while a user with that name has
            // themes turned off.
            if ( dsobj.isTypeOf("Space") )
            {
                VDFSpace vdfObject = (VDFSpace) request.getVDFSession().getVDFObject(dsobj);
                vdfObject.setThemeName(themeName);
                // Space themes are cached by ThemeFactory, so the cache is cleared after a change.
                // A change to a user does not clear it.
                ThemeFactory.getInstance().clearSpaceThemeCache();
            }
            else
            {
                VDFUser vdfObject = (VDFUser) request.getVDFSession().getVDFObject(dsobj);
                if ( "__default__".equals(themeName) )
                {
                    vdfObject.doNotUseThemes();
                }
                else
                {
                    vdfObject.setThemeName(themeName);
                }
            }
            request.redirectTo("ServicesLib", new String[]{handle.toString(),"Themes"});
        }
        else
        {
            // Without ThemeName nothing changes, and the user returns to the bookmarked page.
            request.redirectToBookmarkedPage();
        }
    }
}
