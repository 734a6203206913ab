/*
 * Creates a saved-query object inside a collection from a web form and then redirects. doApplyAdd
 * checks that the request handle names a Collection and builds properties with the class's own
 * createPrototype. It then sets query_string and validates the properties. Finally it creates the
 * object in the collection by containment. The redirect in run depends only on whether the request
 * holds a last query, not on use_last_query.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

public
class ApplyAddSavedQuery
    extends ApplyAdd
{

    private static final String USE_LAST_QUERY = "use_last_query";
    private static final String DEFAULT_QUERY = "nresults=\"20\"\n"
    + "object_type=\"Collection\",\"Document\",\"Version\"\n";

    public ApplyAddSavedQuery()
    {
    }

    public void run(WebRequest request)
            throws DSWebException, DSException
    {
        DSHandle handle = doApplyAdd(request);
        String queryStr = request.getLastQuery();
        if (queryStr != null)
            request.redirectTo("Services", handle.toExternalForm());
        else
            request.redirectTo("EditQuery", handle.toExternalForm());
    }

    public DSHandle doApplyAdd(WebRequest request)
            throws DSWebException, DSException
    {
        // The returned arguments are not kept; the parameters are read one by one below.
        request.getArguments();
        DSSession dssession = request.getDSSession();
        DSHandle parentHandle = request.getHandle();
        if (parentHandle == null)
            throw new DSWebIncompleteException("handle");
        // The object is built from the handle only so its type can be tested before the cast.
        DSObject parentCandidate = dssession.makeEmptyObject(parentHandle);
        if (!parentCandidate.isTypeOf("Collection"))
            throw new DSWebIllegalFormatException("handle");
        DSCollection parent = (DSCollection)parentCandidate;
        String classname = request.getParameter("class");
        DSClass dsclass = dssession.getDSClass(classname);
        DSProperties props = createPrototype(request, dsclass);

        String queryStr = null;
        // The last query is used only when use_last_query is exactly "true". Otherwise, or when no
        // last query exists, a default query asks for 20 results across Collection, Document and
        // Version objects.
        String useLastQuery = request.getParameter("use_last_query");
        if (useLastQuery != null && useLastQuery.equals("true"))
            queryStr = request.getLastQuery();

        if (queryStr != null)
            props.setPropValue("query_string", queryStr);
        else
            props.setPropValue("query_string", "nresults=\"20\"\n" + "object_type=\"Collection\",\"Document\",\"Version\"\n");

        validateProps(props, request);

        // An empty ACL array is passed only when inherit is "false"; in every other case null
        // reaches createObject.
        DSAclEntry aclEntries[] = null;
        String inherit = request.getInherit();
        if (inherit != null && inherit.equals("false"))
            aclEntries = new DSAclEntry[0];

        DSHandle handle = dssession.createObject(props, "containment", parent, null, aclEntries);
        return handle;
    }


    /**
     * Copies each writable property from the form. Because && binds tighter than ||, query_string
     * is set even when empty and so never trips the required check; doApplyAdd overwrites it
     * afterwards. For any other property, a missing or empty value is skipped, or reported with
     * its label if the property is required. A value the property rejects becomes an
     * illegal-format error.
     */
    public static DSProperties createPrototype(WebRequest request, DSClass dsclass)
            throws DSException, DSWebException
    {
        DSProperties props = dsclass.createPrototype();
        DSPropDesc propdescs[] = dsclass.getPropDescs();
        for (int i = 0; i < propdescs.length; i++)
        {
            if (!propdescs[i].isReadOnly())
            {
                Object value = request.getParameter(propdescs[i]);
                if (value != null && !value.equals("") || propdescs[i].getName().equals("query_string"))
                {
                    String name = propdescs[i].getName();
                    try
                    {
                        props.setPropValue(name, value);
                    }
                    catch (IllegalArgumentException iex)
                    {
                        throw new DSWebIllegalFormatException(propdescs[i].getPropLabel(request.getLocale()));
                    }
                } else
                if (propdescs[i].isRequired())
                    throw new DSWebIncompleteException(propdescs[i].getPropLabel(request.getLocale()));
            }
        }

        return props;
    }
}
