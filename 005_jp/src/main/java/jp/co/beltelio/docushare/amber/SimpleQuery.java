/*
 * Holds the object classes, property names and search value of one query for the SearchQuery
 * interface; getSearchString hands back the value and cleanup drops all three references.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;

public class SimpleQuery
        implements SearchQuery
{
    private static final String OBJECT_TYPE = "object_type";
    private static final String STRING_PROP = "string_prop";
    private static final DSSelectSet SELECT_SET = new DSSelectSet("title");

    private String[] classes;
    private String[] properties;
    private String value;

    /**
     * The arrays are stored as given, not copied, so later changes the caller makes to them show
     * through here.
     */
    public SimpleQuery(String classes[], String properties[], String value)
    {
        super();
        this.classes = classes;
        this.properties = properties;
        this.value = value;
    }

    public SimpleQuery(String classes[], String property, String value)
    {
        // Wraps the single property in a one-element array, so both constructors leave properties
        // as an array.
        this(classes, new String[] {
                    property
        }
        , value);
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.docushare.amber.SearchQuery#createDSQuery(com.cymelia.docushare.DSSession)
     */
    public DSQuery createDSQuery(DSSession session)
            throws DSWebException
    {
        return null;
    }

    public String getSearchString() {
        return value;
    }

    /**
     * After this call getSearchString returns null.
     */
    public void cleanup()
    {
        classes = null;
        properties = null;
        value = null;
    }
}
