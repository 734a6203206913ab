package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.object.VDFConfig;
import jp.co.beltelio.docushare.amber.object.VDFObject;

import org.jdom.Element;

/**
 * The action icons of an object (the actions an icons file lists for its class): an icon is
 * given only for an action the user may take on the object. The element names the action, the
 * command URL for the object and the image:
 * &lt;icon name="edit" href="{command base}edit/{handle}" image="{amber base}images/edit.gif"/&gt;.
 */
public class Icon
{
    /** Actions that change the properties of the object. */
    private static final String[] WRITE_PROPERTIES = { "edit", "rename", "delete", "move", "cut" };
    /** Actions that change the content of the object. */
    private static final String[] WRITE_CONTENT = { "upload", "version", "content", "checkin", "checkout", "lock", "unlock", "replace" };
    /** Actions that change who may do what with the object. */
    private static final String[] MANAGE = { "permission", "acl", "owner", "access" };
    /** Actions that add to the object. */
    private static final String[] ADD = { "add", "new", "create", "paste" };

    private final VDFSession session;
    private final VDFConfig config;

    public Icon(VDFSession session, VDFConfig config)
    {
        this.session = session;
        this.config = config;
    }

    /**
     * The icon of the action, or null when the user may not take it.
     */
    public Element enableActionIcon(Map args, String name, VDFObject o) throws DSWebException, DSException
    {
        // Matching ignores case; the icon keeps the name as given.
        String action = name.toLowerCase();
        boolean allowed;
        // Checked in this order, and the first match decides, since a name may contain words of
        // several groups. For example, "newversion" contains "new" and "version" and counts as
        // ADD.
        if (matches(action, MANAGE)) {
            allowed = o.is_managable();
        } else if (matches(action, ADD)) {
            allowed = o.canIAdd();
        } else if (matches(action, WRITE_CONTENT)) {
            allowed = o.is_writable_content();
        } else if (matches(action, WRITE_PROPERTIES)) {
            allowed = o.is_writable_properties();
        } else {
            // An action in no group is always offered.
            allowed = true;
        }
        return allowed ? icon(name, o) : null;
    }

    /**
     * While the system is read-only: the icon of an action that changes nothing, else null.
     */
    public Element enableReadOnlyActionIcon(Map args, String name, VDFObject o) throws DSWebException, DSException
    {
        String action = name.toLowerCase();
        // Leaves out every action that enableActionIcon checks against a permission.
        if (matches(action, MANAGE) || matches(action, ADD) || matches(action, WRITE_CONTENT)
            || matches(action, WRITE_PROPERTIES)) {
            return null;
        }
        return icon(name, o);
    }

    private Element icon(String name, VDFObject o) throws DSWebException, DSException
    {
        Element icon = new Element("icon");
        icon.setAttribute("name", name);
        icon.setAttribute("href", session.getCommandBase() + name + "/" + o.handle());
        icon.setAttribute("image", config.getUrlAmberBase() + "images/" + name + ".gif");
        return icon;
    }

    /**
     * True when the action contains one of the words anywhere; for example, "addfolder" matches
     * "add".
     */
    private static boolean matches(String action, String[] words)
    {
        for (int i = 0; i < words.length; i++) {
            if (action.indexOf(words[i]) >= 0) {
                return true;
            }
        }
        return false;
    }
}
