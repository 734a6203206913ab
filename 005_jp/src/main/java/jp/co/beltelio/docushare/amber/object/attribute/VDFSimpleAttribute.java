/*
 * Holds a plain attribute whose name, type code and value are fixed at construction, with label
 * and help text looked up in the configuration's messages for the session locale. The value is
 * returned as given, and DSException failures from the accessors are rewrapped as
 * DSWebSystemException by toExternalForm and getEnclosedObject.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFBaseProxyObject;

public class VDFSimpleAttribute
    extends VDFBaseProxyObject
    implements VDFAttribute
{
    private VDFSession session;
    private String     category;
    private String     fullname;
    private String     name;
    private int        type;
    private Object     value;

    public VDFSimpleAttribute(VDFSession session, String category, String fullname, String name, int type, Object value)
    {
        super(session);
        this.session  = session;
        this.category = category;
        this.fullname = fullname;
        this.name     = name;
        this.type     = type;
        this.value    = value;
    }

    public String name()
    {
        return name;
    }

    public String fullname()
    {
        return fullname;
    }

    public String label() throws DSException, DSWebException
    {
        // The key joins category and fullname with a dot, so category "c" and fullname "f" look up
        // "c.f"; with no message the short name, not fullname, is returned.
        String key = category + "." + fullname;
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        String label = config.getMessage(key, session.getLocale());
        if (label == null) return name;
        return label;
    }

    public Object get() throws DSException
    {
        return value;
    }

    public String gets() throws DSException
    {
        Object value = get();
        if (value == null)
        {
            return "";
        }
        // A null value renders as an empty string, anything else through String.valueOf, so an
        // Integer 7 gives "7".
        return String.valueOf(value);
    }

    public String type()
    {
        return VDFAttributeTypes.getTypeName(type);
    }

    public boolean is_multi_valued()
    {
        return false;
    }

    public String help() throws DSException, DSWebException
    {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        // Help uses its own key family, category plus "Help." plus fullname, e.g. "cHelp.f", and
        // defaults to an empty string rather than a name.
        String key = category + "Help." + fullname;
        String help = config.getMessage(key, session.getLocale());
        if (help != null)
        {
            return help;
        }
        return "";
    }

    public String toExternalForm() throws DSWebException
    {
        try
        {
            return gets();
        }
        catch (DSException e)
        {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    public Object getEnclosedObject() throws DSWebException
    {
        try {
            return get();
        }
        catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }


}
