/*
 * Turns the parameters of a search request into one DSQuery, and picks a mode from what the
 * constructor was given: a what's-new date, a user lookup string, query XML, an old or new simple
 * search term, a wiki page's attachments, or else the full compound form. createDSQuery tests
 * these modes in that fixed order. It builds a query expression from the matching parameters, adds
 * class, collection, space or federation scopes and a sort, and caches the result so that later
 * calls return the same object. In the compound form, numbered rows of string, date,
 * relative-date, numeric and menu parameters are turned into expressions by helper methods and
 * combined. Free-text terms are widened by addMenuTerms and addBooleanTerms with matches on
 * localised menu and boolean labels. parseDateString reads date patterns that createDSQuery stores
 * in a field, so date parsing depends on that call having run, and cleanup empties the parameter
 * map once the query is no longer needed.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSDurationRelExp;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSNumberRelExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;
import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextPatternExp;
import com.cymelia.docushare.query.DSTextProximityExp;
import com.cymelia.docushare.query.DSTextSimpleExp;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

/**
 * A SearchQuery that can describe a complicated compound query on several
 * properties.
 */

public class CompoundQuery implements SearchQuery {

    // Prefix for the keys made by createKey
    private static final String QUERY_KEY = DSPagedObjectBean.createKey();

    /**
     * Keys of the parameter map read by createDSQuery and its helpers. NRESULTS gives the result
     * limit through getNumberOfItems, and CONTEXT holds a handle string that the collection and
     * wiki-page scopes turn into a DSHandle.
     */
    public static final String NRESULTS = "nresults";
    public static final String NO_SORT = "no_sort";
    public static final String CONTEXT = "context";
    public static final String SCOPE = "scope";

    /**
     * Values accepted for the scope parameter. They are compared with equals, so case matters. Any
     * other value, or no value, leaves the compound query without a collection, space or
     * federation restriction, and WikiPageAttachments is handled in its own branch before the
     * compound form.
     */
    public static final String SCOPE_SITE = "Site";
    public static final String SCOPE_SPACE = "Space";
    public static final String SCOPE_COLL_DEEP = "Collection+";
    public static final String SCOPE_COLL = "Collection";
    public static final String SCOPE_WIKIPAGE_ATTACHMENTS = "WikiPageAttachments";
    public static final String SCOPE_ALL_FEDERATED = "AllFederated";
    public static final String SCOPE_SELECT_FEDERATED = "SelectFederated";
    /**
     * Multi-valued parameter used by SCOPE_SELECT_FEDERATED; each value becomes one DSServerID
     * added to the federation scope, and an empty array adds no federation scope at all.
     */
    public static final String FEDERATED_NAME = "fed_name";

    /**
     * In the compound form, OBJECT_TYPE_ENABLE must be "select" for the OBJECT_TYPE values to
     * become the class scope, and DOCUMENT_TYPE_ENABLE works the same way for DOCUMENT_TYPE.
     * getClassScopes instead treats "any" as no restriction.
     */
    public static final String OBJECT_TYPE_ENABLE = "object_type_enable";
    public static final String OBJECT_TYPE = "object_type";
    public static final String DOCUMENT_TYPE = "document_type";
    public static final String DOCUMENT_TYPE_ENABLE = "document_type_enable";
    public static final String RETRIEVED_PROPS = "retrieved_props";
    /**
     * OPERATOR and DATE_OPERATOR get the row index appended, as in operator0 or date_operator0.
     * SEARCHFOR holds the free-text term of the compound form. BEFORE is the relative-date sign
     * that makes parseDuration return a negative duration.
     */
    public static final String OPERATOR = "operator";
    public static final String DATE_OPERATOR = "date_operator";
    public static final String SEARCHFOR = "SearchFor";
    public static final String BEFORE = "before";
    public static final String AFTER = "after";

    // a convenient array to use if you just want the names of the
    // parameters for a compound query
    public static final String[] parameterNames = {
        NRESULTS, NO_SORT, OBJECT_TYPE_ENABLE, SCOPE, OBJECT_TYPE,
        DOCUMENT_TYPE, DOCUMENT_TYPE_ENABLE, RETRIEVED_PROPS
    };

    public static final String ASCENDING = "ascending";
    public static final String DESCENDING = "descending";
    /**
     * Row kinds for the compound form. A row parameter name is built as kind plus suffix plus
     * index, so string row 2 reads string_value2 and string_prop2, and date row index 0 reads
     * date_value0, date_prop0 and date_cmp0.
     */
    private static final String STRING = "string";
    private static final String DATE = "date";
    private static final String RELATIVE_DATE = "relative_date";
    private static final String RELATIVE_DATE_SIGN = "relative_date_sign";
    private static final String NUMERIC = "numeric";
    private static final String INT = "int";
    private static final String MENU = "menu";
    private static final String BOOLEAN = "boolean";
    private static final String _PROP = "_prop";
    private static final String _VALUE = "_value";
    private static final String _BOOLEAN_OP = "_boolean_op";
    private static final String _CMP = "_cmp";
    /**
     * NQUERIES_ plus a kind names the row count, such as nqueries_string or nqueries_menu.
     * Relative dates use the full key NQUERIES_RELATIVE_DATE instead. A missing or non-numeric
     * count is read as zero rows everywhere it is parsed.
     */
    private static final String NQUERIES_ = "nqueries_";
    private static final String NQUERIES_RELATIVE_DATE = "nqueries_relative_date";

    // sort key  that arrives from the web interface
    public static final String SORT_KEY = "sort_key";
    // sort order  that arrives from the web interface
    public static final String SORT_ORDER = "sort_order";

    private static final String[] propTypes = {
        STRING, DATE, INT, MENU, BOOLEAN
    };

    /**
     * Date patterns that parseDateString tries in order. The array is filled on each createDSQuery
     * call that is not answered from the cache, so date parsing only works after that point.
     */
    private String[] dateFormat = null;

    /**
     * Maps each parameter name to a String array. getParameter returns element 0 and
     * getParameterValues returns the whole array. The map is null after cleanup.
     */
    private Map parameterMap;
    /**
     * Set only by the what's-new constructors. A non-null date makes createDSQuery take the
     * what's-new branch before every other mode. When whatsNewSortSpec is null, that branch stores
     * a newest-first sort into the field.
     */
    private Date whatsNewDate;
    private String[] whatsNewClassScope = null;
    private DSCollectionScope whatsNewCollectionScope = null;
    private DSSortSpec[] whatsNewSortSpec = null;
    /**
     * Non-null only from the StringBuffer constructor; it selects the user and group lookup
     * branch.
     */
    private String userString = null;
    /**
     * Non-null only from the String constructor. The text is parsed by the session inside
     * createDSQuery, not when the object is built.
     */
    private String queryXMLString = null;
    /**
     * Term and scopes for the two simple-search modes. The federation and space scopes are applied
     * only in the new simple search and, for federation, in the wiki-page branch.
     */
    private String simpleSearchTerm = null;
    private DSCollectionScope simpleScope = null;
    private DSFederationScope simpleFedScope = null;
    private DSSpaceScope simpleSpaceScope = null;
    /**
     * The constructors set at most one of these flags. doingSimpleSearch selects the old simple
     * search. doingNewSimpleSearch selects the newer one, which also reads the object_type,
     * document_type, string_prop, date_value and sort_key0 parameters.
     */
    private boolean doingSimpleSearch = false;
    private boolean doingNewSimpleSearch = false;
    /**
     * Debug output from this logger also decides whether queryDumper walks each query that is
     * built.
     */
    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * Set by every WebRequest constructor and left null by the Map constructor. When present, it
     * supplies the date-time format strings and the clone lists behind the AllDocumentTypes and
     * AllCollectionTypes shortcuts.
     */
    private VDFSession vdfsession = null;


    /**
     * Keys built here share the QUERY_KEY prefix, so the key for search id X is that prefix with X
     * appended.
     */
    public static String createKey(final String searchId) {
        return QUERY_KEY + searchId;
    }

    /**
     * Builds from a plain map. No VDF session is kept, so createDSQuery reads the date-time format
     * from the locale's messages instead.
     */
    public CompoundQuery(Map map)
        throws DSWebException {
        /* Copy of the given parameters */
        parameterMap = new HashMap(map);
    }

    /**
     * Every other WebRequest constructor starts here. The request's own parameter map is used, and
     * a failure to get the VDF session is rethrown as DSWebSystemException.
     */
    public CompoundQuery(WebRequest request)
        throws DSWebException {
        parameterMap = request.getParameterMap();
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * What's-new search for objects modified since date, optionally limited to the given
     * collection scope.
     */
    public CompoundQuery(WebRequest request, Date date, DSCollectionScope collectionScope)
        throws DSWebException {
        this(request);
        whatsNewDate = date;
        whatsNewCollectionScope = collectionScope;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Same as the previous constructor, with an explicit sort; a null sortSpec still becomes
     * newest-first in createDSQuery.
     */
    public CompoundQuery(WebRequest request, Date date, DSCollectionScope collectionScope, DSSortSpec[] sortSpec)
        throws DSWebException {
        this(request);
        whatsNewDate = date;
        whatsNewCollectionScope = collectionScope;
        whatsNewSortSpec = sortSpec;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Same as the previous constructor, with class names to search. AllDocumentTypes and
     * AllCollectionTypes are expanded into clone lists later, in createDSQuery.
     */
    public CompoundQuery(WebRequest request, Date date, DSCollectionScope collectionScope, DSSortSpec[] sortSpec, String[] classScope)
        throws DSWebException {
        this(request);
        whatsNewDate = date;
        whatsNewCollectionScope = collectionScope;
        whatsNewSortSpec = sortSpec;
        whatsNewClassScope = classScope;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * User and group lookup. The buffer's current text is copied into a String here, so later
     * changes to the buffer don't affect the query.
     */
    public CompoundQuery(WebRequest request, final StringBuffer userString)
        throws DSWebException {
        this(request);
        this.userString = userString.toString();
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Query given as XML. Malformed XML is only detected when createDSQuery parses it, and the
     * error then arrives as DSWebQueryException.
     */
    public CompoundQuery(WebRequest request, final String queryXMLString)
        throws DSWebException, DSException {
        this(request);
        this.queryXMLString = queryXMLString;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Old simple search over all text properties and menu labels, limited to simpleScope.
     */
    public CompoundQuery(final WebRequest request, final String simpleSearchTerm, final DSCollectionScope simpleScope)
        throws DSWebException {
        this(request);
        this.simpleSearchTerm = simpleSearchTerm;
        this.simpleScope = simpleScope;
        this.doingSimpleSearch = true;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * New simple search. Only this overload's presence matters: whatever newSimpleSearch holds,
     * doingNewSimpleSearch becomes true.
     */
    public CompoundQuery(final WebRequest request, final String simpleSearchTerm, final DSCollectionScope simpleScope, final boolean newSimpleSearch)
        throws DSWebException {
        this(request);
        this.simpleSearchTerm = simpleSearchTerm;
        this.simpleScope = simpleScope;
        this.doingNewSimpleSearch = true;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * New simple search that is also restricted to the given federation members.
     */
    public CompoundQuery(final WebRequest request, final String simpleSearchTerm, final DSCollectionScope simpleScope, DSFederationScope federationScope)
        throws DSWebException {
        this(request);
        this.simpleSearchTerm = simpleSearchTerm;
        this.simpleScope = simpleScope;
        simpleFedScope = federationScope;
        this.doingNewSimpleSearch = true;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * New simple search that is also restricted to the given spaces.
     */
    public CompoundQuery(final WebRequest request, final String simpleSearchTerm, final DSCollectionScope simpleScope, DSSpaceScope spaceScope)
        throws DSWebException {
        this(request);
        this.simpleSearchTerm = simpleSearchTerm;
        this.simpleScope = simpleScope;
        simpleSpaceScope = spaceScope;
        this.doingNewSimpleSearch = true;
        try {
            vdfsession = request.getVDFSession();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Renders the query built or cached by createDSQuery, so it follows the same caching and
     * throws the same exceptions.
     */
    public String getQueryString(DSSession session)
        throws DSWebException {

        return createDSQuery(session).toString();
    }

    /**
     * Get the document classes that will be searched upon.
     */

    public String[] getClassScopes() {

        // No document scope if they've chosen to search all types.

        String allType = getParameter(OBJECT_TYPE_ENABLE);
        // An empty array stands for every class.
        if (allType != null && allType.equals("any")) {
            return new String[0];
        }

        String[] objTypes = getParameterValues(OBJECT_TYPE);

        // A first value of "any" wins even if other types were picked too; for example, {any,
        // Document} yields the empty array.
        if (objTypes == null || objTypes.length <= 0 || objTypes[0].equals("any")) {
            // Assume all document classes will be searched upon
            return new String[0];
        }

        return objTypes;
    }

    /**
     * Number of items to show in the results list.
     */
    public int getNumberOfItems()
        throws DSWebException {
        // A missing nresults gives 100. A value that isn't an integer throws
        // DSWebIllegalFormatException instead of falling back to 100.
        return getIntParameter(NRESULTS, 100);
    }

    public String getParameter(String name) {
        // Expects each map value to be a String array with at least one element. Only the first
        // value comes back, so multi-valued parameters need getParameterValues.
        final String[] val = (String[]) parameterMap.get(name);
        if (val != null) {
            return val[0];
        }
        return null;
    }

    public String[] getParameterValues(String name) {
        return (String[]) parameterMap.get(name);
    }

    /**
     * Returns the stored map itself, so changes made by the caller are seen by later query
     * building.
     */
    public Map getParameterMap() {
        return parameterMap;
    }

    /**
     * Set just before every successful return of createDSQuery. Once set, createDSQuery returns it
     * without reading the session or the parameters again.
     */
    private DSQuery cachedDSQuery = null;

    public static String[] parseDateFormatString(final String formatString) {
        // Splits on '|', and StringTokenizer drops empty pieces. For example,
        // "MM/dd/yyyy|yyyy-MM-dd" gives two patterns, and "a||b" also gives two, not three.
        final StringTokenizer st = new StringTokenizer(formatString, "|", false);
        final List l = new ArrayList();
        while (st.hasMoreTokens()) {
            l.add(st.nextToken());
        }
        return (String[]) l.toArray(new String[l.size()]);
    }

    @Override
    public DSQuery createDSQuery(DSSession session)
        throws DSWebException {

        // A later call, even with another session, gets this first query, whose locale and date
        // formats were fixed when it was built.
        if (cachedDSQuery != null) {
            return cachedDSQuery;
        }

        DSQueryExp queryExp = null;
        String[] classScope = null;
        DSQueryExp docQueryExp = null;
        Locale locale = null;
        try {
            // Any failure reading the session locale falls back to English for messages, date
            // patterns and label comparison.
            locale = session.getLocale();
        } catch (Exception e) {
            locale = Locale.ENGLISH;
        }

        // Date formatters

        String format = null;
        boolean im24HourClock = false;

        final String clock = com.cymelia.docushare.amber.util.MessageDB.get("24_hour_clock", locale);
        // Only a message value of "yes", in any case, selects the 24-hour formatter keys; a
        // missing message keeps the 12-hour ones.
        if (clock != null && clock.equalsIgnoreCase("yes")) {
            im24HourClock = true;
        }

        // The format found here decides dateFormat below. A missing or empty value, or one
        // starting with "form", falls back to the locale's MEDIUM date-time pattern. Any other
        // value is split on '|' into several patterns.
        try {
            // A query built from a parameter map has no VDF session and reads the format from
            // the locale's messages.
            if (!im24HourClock) {
                // 12 hour clock date and time format
                format = vdfsession != null ? vdfsession.getDateTimeStringFormat("form.date.formatter")
                                            : MessageDB.get("form.date.formatter", locale);
            } else {
                // 24 hour clock date and time format
                format = vdfsession != null ? vdfsession.getDateTimeStringFormat("form.date.formatter_24")
                                            : MessageDB.get("form.date.formatter_24", locale);
            }
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }

        // Parse options

        if (format == null || format.length() == 0 || format.startsWith("form")) {
            // No format configured: use the locale's default date and time pattern.

            dateFormat = new String[] { ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)).toLocalizedPattern() };
        } else {

            // The configured format lists all date parsing formats, separated by '|'.

            dateFormat = parseDateFormatString(format);
        }

        // Checked first, so a what's-new date overrides any user string, XML or simple term that
        // the object might also hold.
        if (whatsNewDate != null) {
            // A stemmed "*" matches every object; the following date bound then keeps only objects
            // modified on or after whatsNewDate.
            queryExp = DSQuery.in(null, exactOrStemmedExpression("*"));
            queryExp = DSQuery.and(queryExp, DSQuery.ge("Object.modified_date", whatsNewDate, 1));
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("CompoundQuery.createDSQuery: about to search for \'what's new\' since this date: " + whatsNewDate.toString());
            }
            // If whatsNewClassScope is null...
            classScope = getDefaultClassScope(session);
            // Names pass through unchanged except the two shortcuts, which expand to every
            // containment clone of Document or of Collection. The set removes duplicates and does
            // not keep the order of the names.
            if (whatsNewClassScope != null) {
                try {
                    Set requestedClassScope = new HashSet();
                    for(String scope : whatsNewClassScope) {
                        if ("AllDocumentTypes".equals(scope)) {
                            requestedClassScope.addAll(vdfsession.getClonesOfType("Document", "containment"));
                        } else if ("AllCollectionTypes".equals(scope)) {
                            requestedClassScope.addAll(vdfsession.getClonesOfType("Collection", "containment"));
                        } else {
                            requestedClassScope.add(scope);
                        }
                    }
                    classScope = (String[])requestedClassScope.toArray(new String[requestedClassScope.size()]);
                } catch (DSException e) {
                    throw new DSWebSystemException(e.getMessage(), e);
                }
            }
            if (whatsNewSortSpec == null) {
                // newest first
                whatsNewSortSpec = new DSSortSpec[] {new DSSortSpec("Object.modified_date", 1)};
            }
            // Fixed list of properties fetched for each what's-new result, independent of any
            // request parameter.
            final DSSelectSet selectSet = new DSSelectSet(new String[] {"Object.title", "original_file_name", "create_date", "content_type", "abstract", "size", "Object.summary", "Object.modified_date", "canAddVersions", "space"});
            final DSQuery query = new DSQuery(queryExp, selectSet, whatsNewCollectionScope, classScope, whatsNewSortSpec, getNumberOfItems());
            // Results are limited to the session's current space when there is one; otherwise no
            // space scope is set.
            final String thisSpace = session.getSpace();
            if (thisSpace != null) {
                query.setSpaceScope(new DSSpaceScope(new String[] {thisSpace}));
            }
            if (mLogger.isDebugEnabled()) {
                queryDumper(query, session);
            }
            cachedDSQuery = query;
            return query;
        }

        // If user originally typed a user string to search on...

        if (userString != null) {
            // Adds a trailing wildcard: "smi" becomes "smi*", while "smi*" stays as it is.
            final StringBuffer filter = new StringBuffer(userString);
            if (!userString.endsWith("*")) {
                filter.append("*");
            }
            final String qterm = filter.toString();

            // construct the query expression

            final DSQueryExp[] queryExps1 =
                new DSQueryExp[] {
                    DSQuery.matches("User.last_name", qterm),
                    DSQuery.matches("User.first_name", qterm),
                    DSQuery.matches("User.username", qterm),
                    DSQuery.matches("Object.title", qterm)};

            // A hit on any of the four properties qualifies, and only User and Group objects are
            // searched.
            final DSLogicalExp exp = DSQuery.or(queryExps1);
            classScope = new String[] {"User", "Group"};
            DSSortSpec[] sortSpecs = null;

            DSSelectSet selectSet =
                new DSSelectSet(
                    new String[] {
                        "Object.create_date",
                        "Object.title",
                        "User.last_name",
                        "User.first_name",
                        "User.username",
                        "space"
                });

            // whatsNewCollectionScope is set only by the what's-new constructors, so for this mode
            // it is null and the lookup has no collection scope.
            final DSQuery query = new DSQuery(exp, selectSet, whatsNewCollectionScope, classScope, sortSpecs, getNumberOfItems());

            if (mLogger.isDebugEnabled()) {
                queryDumper(query, session);
            }

            cachedDSQuery = query;
            return query;
        }

        // For a query given as XML.

        if (queryXMLString != null) {
            try {
                // The XML alone defines the query. No parameters, scopes or sort from the form are
                // added to it.
                final DSQuery query = session.parseQueryXML(queryXMLString);
                cachedDSQuery = query;

                if (mLogger.isDebugEnabled()) {
                    queryDumper(query, session);
                }

                return query;
            } catch (DSException e) {
                throw new DSWebQueryException(e);
            }
        }

        // Old simple search

        if (doingSimpleSearch) {
            // A null or empty term throws DSWebIncompleteException carrying the localised
            // SearchTerms message.
            if (simpleSearchTerm == null || simpleSearchTerm.length() == 0) {
                throw new DSWebIncompleteException(MessageDB.get("SearchTerms", locale));
            }

            // A null property name searches all text properties for the term.

            queryExp = DSQuery.in(null, exactOrStemmedExpression(simpleSearchTerm));

            // This method seeks further matches amongst menu values.
            queryExp = addMenuTerms(session, queryExp, simpleSearchTerm, null, null, null, new Integer(1), TOTAL_STRING_COUNT);

            // The old simple search fetches every property and searches with no class restriction,
            // because getDefaultClassScope returns null.
            final DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;
            classScope = getDefaultClassScope(session);
            DSSortSpec sortSpec = null;
            // sortSpec stays null, so no sort array is passed and the result order is left to the
            // search service.
            final DSQuery query = new DSQuery(queryExp, selectSet, simpleScope, classScope, sortSpec == null ? null : new DSSortSpec[] {sortSpec}, getNumberOfItems());

            if (mLogger.isDebugEnabled()) {
                queryDumper(query, session);
            }

            cachedDSQuery = query;
            return query;
        }

        if (doingNewSimpleSearch) {
            if (simpleSearchTerm == null || simpleSearchTerm.length() == 0) {
                throw new DSWebIncompleteException(MessageDB.get("SearchTerms", locale));
            }
            // object_type holds a comma-separated list. A missing parameter or "ANY" in any case
            // means no class restriction.
            classScope = null;

            final String obj_type = getParameter("object_type");

            if (obj_type != null && !obj_type.toUpperCase().equals("ANY")) {
                // For example, "Document, Report" gives {Document, Report}. A value made only of
                // commas splits to an empty array and becomes null.
                classScope = obj_type.split("\\s*,\\s*");
                if (classScope != null && classScope.length == 0) {
                    classScope = null;
                } else
                if (classScope != null) {
                    // The same shortcut expansion as in the what's-new branch. The HashSet removes
                    // repeated names but loses their order.
                    try {
                        Set requestedClassScope = new HashSet();
                        for(String scope : classScope) {
                            if ("AllDocumentTypes".equals(scope)) {
                                requestedClassScope.addAll(vdfsession.getClonesOfType("Document", "containment"));
                            } else if ("AllCollectionTypes".equals(scope)) {
                                requestedClassScope.addAll(vdfsession.getClonesOfType("Collection", "containment"));
                            } else {
                                requestedClassScope.add(scope);
                            }
                        }
                        classScope = (String[])requestedClassScope.toArray(new String[requestedClassScope.size()]);
                    } catch (DSException e) {
                        throw new DSWebSystemException(e.getMessage(), e);
                    }
                }
            }

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("CompoundQuery.createDSQuery: here's classScope: " + classScope);
            }

            String[] document_type = null;

            String doc = null;

            doc = getParameter(DOCUMENT_TYPE);
            // Each listed content type matches the plain content_type property and, for every
            // Document clone in the class scope other than Document itself, that clone's own
            // Class.content_type property.
            if (doc != null && !doc.toUpperCase().equals("ANY")) {

                DSQueryExp nextExp = null;
                document_type = doc.split("\\s*,\\s*");
                if (document_type != null && document_type.length == 0) {
                	document_type = null;
                } else
                if (document_type != null) {
                    Set expSet = new HashSet();
                    try {
                        final DSClass documentClass = session.getDSClass("Document");
                        for (int j = 0; j < document_type.length; j++) {
                            expSet.add(DSQuery.matches("content_type", document_type[j]));
                            if (classScope != null) {
                                for (int i = 0; i < classScope.length; i++) {
                                    DSClass nextScopeClass = session.getDSClass(classScope[i]);
                                    if (nextScopeClass.isClonedFrom(documentClass) && ! nextScopeClass.getName().equals("Document")) {
                                        expSet.add(DSQuery.matches((nextScopeClass.getName() + ".content_type"), document_type[j]));
                                    }
                                }
                            }
                        }
                    } catch (DSException e) {
                        throw new DSWebQueryException(e);
                    }
                    final DSQueryExp[] expressions = (DSQueryExp[]) expSet.toArray(new DSQueryExp[expSet.size()]);
                    // A single expression is used on its own; several are ORed, so a hit on any
                    // listed content type qualifies.
                    if (expressions.length == 1) {
                        nextExp = expressions[0];
                    } else
                    if (expressions.length > 1) {
                        nextExp = DSQuery.or(expressions);
                    }
                }
                // docQueryExp is ANDed in front of the rest of the query just before the DSQuery
                // is built.
                if (docQueryExp == null) {
                    docQueryExp = nextExp;
                }
            }

            // Select the attributes, then search upon them.

            final String propName = getParameter("string_prop");
            // string_prop is a comma-separated list of property names; "ANY" in any case, or no
            // parameter, searches all properties instead.
            String[] propertyNames = null;
            if (propName != null && !propName.toUpperCase().equals("ANY")) {
                propertyNames = propName.split("\\s*,\\s*");
            }
            if (propertyNames != null) {
                for (int i = 0; i < propertyNames.length; i++) {
                    DSQueryExp nextExp = null;
                    final boolean useTextModel = false; // true if there is ever a content prop in propertyNames
                    if (useTextModel) {
                        nextExp = DSQuery.in(propertyNames[i], exactOrStemmedExpression(simpleSearchTerm));
                    } else {
                        // The resolved label is kept per property, so later property names in
                        // the loop still see what the user typed.
                        final String mappedTerm = menuOrBooleanValueForLabel(session, propertyNames[i], simpleSearchTerm, classScope);
                        nextExp = DSQuery.contains(propertyNames[i], mappedTerm);
                    }
                    // queryExp is still null when this loop starts, so the first property begins
                    // the expression and every later one is ORed in; the term may match any listed
                    // property.
                    if (queryExp == null ) {
                        queryExp = nextExp;
                    } else if (i == 0) {
                        queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
                    } else {
                        queryExp = DSQuery.or(new DSQueryExp[] {queryExp, nextExp});
                    }
                }
            } else {
                DSQueryExp nextExp = null;
                // Without string_prop, the term goes to DSQuery.in as typed, not through
                // exactOrStemmedExpression, so surrounding quotes aren't read as an exact-phrase
                // marker here. Menu-label matches are ORed in, and boolean-label matches follow
                // when the count is below TOTAL_STRING_COUNT.
                nextExp = DSQuery.in(null, simpleSearchTerm);
                Integer currentCount = new Integer(1);
                nextExp = addMenuTerms(session, nextExp, simpleSearchTerm, classScope, null, null, currentCount, TOTAL_STRING_COUNT);
                int count = currentCount.intValue();
                if (count < TOTAL_STRING_COUNT) {
                    nextExp = addBooleanTerms(session, nextExp, simpleSearchTerm, classScope, null, null, currentCount, TOTAL_STRING_COUNT);
                }
                if (queryExp == null ) {
                    queryExp = nextExp;
                } else {
                    queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
                }
            }

            // date_value is a number of seconds counted back from the end of today. For example,
            // "604800" gives the start of the day six days ago, so the last seven calendar days
            // are kept; "none" or no parameter adds no date bound.
            final String dateValue = getParameter("date_value");
            if (dateValue != null && !dateValue.equals("none")) {
                Date theDay = null;
                try {
                    theDay = getDateOffset(dateValue, session.getLocale());
                } catch (DSException e) {
                    throw new DSWebQueryException(e);
                }
                DSDateRelExp exp = null;
                exp = DSQuery.ge("Object.modified_date", theDay, makeAccurateTo(theDay));
                if (queryExp == null ) {
                    queryExp = exp;
                } else {
                    queryExp = DSQuery.and(new DSQueryExp[] {queryExp, exp});
                }
            }
            DSSortSpec[] sortSpecs = null;

            // Only sort_key0 is read; getSort returns null for unknown keys, which leaves the
            // query unsorted.
            final String key = getParameter("sort_key0");
            sortSpecs = getSort(key, session);

            // The new simple search fetches only title, creation date and space.
            final DSSelectSet selectSet = new DSSelectSet(new String[] {"title", "create_date", "space"});

            if (docQueryExp != null) {
                queryExp = DSQuery.and(new DSQueryExp[] {docQueryExp, queryExp});
            }

            final DSQuery query = new DSQuery(queryExp, selectSet, simpleScope, classScope, sortSpecs, getNumberOfItems());

            // The federation and space scopes come from the constructor used. Each is applied only
            // when it is non-null.
            if (simpleFedScope != null) {
                query.setFederationScope(simpleFedScope);
            }
            if (simpleSpaceScope != null) {
                query.setSpaceScope(simpleSpaceScope);
            }

            if (mLogger.isDebugEnabled()) {
                queryDumper(query, session);
            }

            cachedDSQuery = query;
            return query;
        }

        final String scope = getParameter(SCOPE);

        // Checked before the compound form, so this scope ignores SearchFor, every row parameter
        // and the object and document type choices.
        if (SCOPE_WIKIPAGE_ATTACHMENTS.equals(scope)) {
            final String handleString = getParameter(CONTEXT);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("CompoundQuery: it's SCOPE_WIKIPAGE_ATTACHMENTS");
            }
            // Only Document objects are searched, and the handle in CONTEXT must name an object
            // that the session can treat as a DSWikiPage.
            classScope = new String[] {"Document"};
            DSHandle wikiPageHandle = new DSHandle(handleString);
            try {
                DSWikiPage wikiPage = (DSWikiPage) session.makeEmptyObject(wikiPageHandle);
                DSObjectIterator iter = wikiPage.getWikiPageAttachments(DSSelectSet.NO_PROPERTIES);
                // Attachment handles are ORed, so the query matches exactly the listed
                // attachments. nextObject is called once per pass, so each attachment is read
                // once.
                while (iter.hasNext()) {
                    if (queryExp == null) {
                        queryExp = DSQuery.matches("handle", new DSTextSimpleExp(2, iter.nextObject().getHandle().toString()));
                    } else {
                        queryExp = DSQuery.or(queryExp, DSQuery.contains("handle", iter.nextObject().getHandle().toString()));
                    }
                }
            } catch (final DSException e) {
                throw new DSWebSystemException(e);
            }
            if (queryExp == null) {
                // no attachments: a query that matches nothing
                queryExp = DSQuery.matches("handle", new DSTextSimpleExp(2, "Document-1"));
                // An object has only one handle, so requiring two different handles at once can
                // never match.
                queryExp = DSQuery.and(queryExp, DSQuery.matches("handle", new DSTextSimpleExp(2, "Document-2")));
            }

            // No properties are fetched, so callers have only handles to work with.
            final DSSelectSet selectSet = DSSelectSet.NO_PROPERTIES;
            DSSortSpec[] sortSpecs = null;
            final String key = getParameter("sort_key0");
            sortSpecs = getSort(key, session);

            final DSQuery query = new DSQuery(queryExp, selectSet, simpleScope, classScope, sortSpecs, getNumberOfItems());

            if (simpleFedScope != null) {
                query.setFederationScope(simpleFedScope);
            }

            if (mLogger.isDebugEnabled()) {
                queryDumper(query, session);
            }

            cachedDSQuery = query;
            return query;
        }

        // search term from the SearchFor parameter

        final String searchForValue = getParameter(SEARCHFOR);

        // The free-text term is stemmed unless it is quoted. It is then ORed with matches on menu
        // items whose label equals the term, across the menus of all classes, because classScope
        // is passed as null.
        if (searchForValue != null && searchForValue.length() > 0) {
            queryExp = DSQuery.in(null, exactOrStemmedExpression(searchForValue));
            queryExp = addMenuTerms(session, queryExp, searchForValue, null, null, null, new Integer(1), TOTAL_STRING_COUNT);
        }

        // getDefaultClassScope returns null, so the class scope stays open unless
        // object_type_enable is "select".
        classScope = getDefaultClassScope(session);

        /* We may restrict the search to certain classes of objects. */

        final String allType = getParameter(OBJECT_TYPE_ENABLE);
        if (allType != null && allType.equals("select")) {
            classScope = getParameterValues(OBJECT_TYPE);
            // An empty selection is treated like no selection, which means no class restriction.
            if (classScope != null && classScope.length == 0) {
                classScope = null;
            }
        }

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("CompoundQuery.createDSQuery: here's classScope: " + classScope);
        }

        /* We may restrict the search to certain document (content) types.
         * content_type is matched on Document and also on every clone
         * of Document in the class scope.
         */

        String[] document_type = null;

        final String allDocType = getParameter(DOCUMENT_TYPE_ENABLE);

        // document_type_enable must be "select" for document types to apply; an empty array counts
        // as no choice.
        if (allDocType != null && allDocType.equals("select")) {
            document_type = getParameterValues(DOCUMENT_TYPE);
            if (document_type != null && document_type.length == 0) {
                document_type = null;
            }
        }

        if (document_type != null && !allDocType.equals("any")) {
            DSQueryExp nextExp = null;
            // For example, types {pdf, doc} with a class scope holding a Document clone X give
            // content_type:pdf OR X.content_type:pdf OR content_type:doc OR X.content_type:doc,
            // built up left to right.
            for (int j = 0; j < document_type.length; j++) {
                final DSQueryExp nextExp1 = DSQuery.matches("content_type", document_type[j]);
                if (nextExp == null) {
                    nextExp = nextExp1;
                } else {
                    nextExp = DSQuery.or(nextExp, nextExp1);
                }

                try {
                    if (classScope != null) {
                        final DSClass documentClass = session.getDSClass("Document");
                        for (int i = 0; i < classScope.length; i++) {
                            DSClass nextScopeClass = session.getDSClass(classScope[i]);
                            if (nextScopeClass.isClonedFrom(documentClass) && ! nextScopeClass.getName().equals("Document")) {
                                nextExp = (DSQuery.or(nextExp, DSQuery.matches((nextScopeClass.getName() + ".content_type"), document_type[j])));
                            }
                        }
                    }
                } catch (DSException e) {
                    throw new DSWebQueryException(e);
                }
            }
            // docQueryExp is still null at this point, so the type expression is taken as it is
            // and later ANDed in front of the main query.
            if (docQueryExp == null) {
                docQueryExp = nextExp;
            }
        }

        // Select the attributes, then search upon them.

        int stringCount = 0;
        try {
            // A missing nqueries_string gives zero rows, because parseInt(null) also throws and
            // the catch turns any failure into 0.
            stringCount = Integer.parseInt(getParameter(NQUERIES_ + STRING));
        } catch (Exception e) {
            stringCount = 0;
        }
        // Rows are handled in index order, and each row is linked to the expression built so far
        // by the boolean operator of the row before it.
        for (int i = 0; i < stringCount; i++) {
            queryExp = doStringQueries(i, session, queryExp, classScope, locale);
        }

        int dateCount = 0;

        try {
            dateCount = Integer.parseInt(getParameter(NQUERIES_ + DATE));
        } catch (Exception e) {
            dateCount = 0;
        }

        DSQueryExp dateExp = null;

        // Each date row uses two parameter indexes, 2i and 2i+1. For example, nqueries_date=2
        // reads date_value0 and date_value1, then date_value2 and date_value3.
        for (int i = 0; i < dateCount * 2; i += 2) {

            final String nextValue1 = getParameter(DATE + _VALUE + Integer.toString(i));
            final String nextValue2 = getParameter(DATE + _VALUE + Integer.toString(i + 1));

            // A pair is skipped when its first value is empty, even if its second value is filled
            // in.
            if (nextValue1 != null && nextValue1.length() > 0) {
                final String propName = getParameter(DATE + _PROP + Integer.toString(i));
                final Date date1 = parseDateString(nextValue1, propName, locale);
                final String operator1 = getParameter(DATE + _CMP + Integer.toString(i));
                final String operator2 = getParameter(DATE + _CMP + Integer.toString(i + 1));
                DSDateRelExp exp1 = null;
                // "range" on the first value gives the same strict greater-than as ">". The second
                // value of the pair supplies the upper end.
                if (operator1.equals(">")) {
                    exp1 = DSQuery.gt(propName, date1, makeAccurateTo(date1));
                } else if (operator1.equals("<")) {
                    exp1 = DSQuery.lt(propName, date1, makeAccurateTo(date1));
                } else if (operator1.equals(">=")) {
                    exp1 = DSQuery.ge(propName, date1, makeAccurateTo(date1));
                } else if (operator1.equals("<=")) {
                    exp1 = DSQuery.le(propName, date1, makeAccurateTo(date1));
                } else if (operator1.equals("=")) {
                    exp1 = DSQuery.eq(propName, date1, makeAccurateTo(date1));
                } else if (operator1.equals("range")) {
                    exp1 = DSQuery.gt(propName, date1, makeAccurateTo(date1));
                }
                // The second value can only be an upper bound, with "<" or "<=" taken from the cmp
                // parameter at index 2i+1.
                if (nextValue2 != null && nextValue2.length() > 0) {
                    final Date date2 = parseDateString(nextValue2, propName, locale);
                    DSDateRelExp exp2 = null;
                    if (operator2.equals("<")) {
                        exp2 = DSQuery.lt(propName, date2, makeAccurateTo(date2));
                    } else if (operator2.equals("<=")) {
                        exp2 = DSQuery.le(propName, date2, makeAccurateTo(date2));
                    }
                    final String dateOperator = getParameter(DATE_OPERATOR + Integer.toString(i));
                    DSQueryExp nextExp = null;
                    // A date_operator value of "and" keeps dates inside both bounds. Any other
                    // value ORs the two comparisons.
                    if (dateOperator.equals("and")) {
                        nextExp = DSQuery.and(new DSQueryExp[] {exp1, exp2});
                    } else {
                        nextExp = DSQuery.or(new DSQueryExp[] {exp1, exp2});
                    }
                    // Each filled pair is ANDed with the pairs before it. The whole date group is
                    // then ANDed once onto the main query.
                    if (dateExp == null ) {
                        dateExp = nextExp;
                    } else {
                        dateExp = DSQuery.and(new DSQueryExp[] {dateExp, nextExp});
                    }
                } else {
                    if (dateExp == null ) {
                        dateExp = exp1;
                    } else {
                        dateExp = DSQuery.and(new DSQueryExp[] {dateExp, exp1});
                    }
                }
            }
        }

        if (dateExp != null) {
            if (queryExp == null ) {
                queryExp = dateExp;
            } else {
                queryExp = DSQuery.and(new DSQueryExp[] {queryExp, dateExp});
            }
        }

        // Relative-date rows are read from index 0 and ANDed onto the query as one group.
        queryExp = doRelativeDateQueries(0, session, queryExp);

        int numericCount = 0;
        try {
            numericCount = Integer.parseInt(getParameter(NQUERIES_ + NUMERIC));
        } catch (Exception e) {
            numericCount = 0;
        }

        DSQueryExp numericExp = null;

        // Numeric rows are combined among themselves first with their own numericboolean_op
        // parameters, and the group is then ANDed onto the main query.
        for (int i = 0; i < numericCount; i++) {
            numericExp = doNumericQueries(i, session, numericExp, locale);
        }

        if (numericExp != null) {
            if (queryExp == null ) {
                queryExp = numericExp;
            } else {
                queryExp = DSQuery.and(new DSQueryExp[] {queryExp, numericExp});
            }
        }

        int menuCount = 0;
        try {
            menuCount = Integer.parseInt(getParameter(NQUERIES_ + MENU));
        } catch (Exception e) {
            menuCount = 0;
        }

        DSQueryExp menuExp = null;

        // Menu rows are combined among themselves with menuboolean_op parameters, and the group is
        // then ANDed onto the main query.
        for (int i = 0; i < menuCount; i++) {
            menuExp = doMenuQueries(i, session, menuExp, locale);
        }

        if (menuExp != null) {
            if (queryExp == null ) {
                queryExp = menuExp;
            } else {
                queryExp = DSQuery.and(new DSQueryExp[] {queryExp, menuExp});
            }
        }

        Object scopeValue = null;
        DSFederationScope federationScope = null;
        DSSpaceScope spaceScope = null;

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("CompoundQuery: scope parameter equals " + scope + "." + CONTEXT + " parameter is " + getParameter(CONTEXT));
        }

        // The scope parameter may restrict the search to a collection
        // (optionally with its subfolders), the space or federation members.

        if (scope != null) {
            // The second argument is true here and false for SCOPE_COLL, which is how Collection+
            // also covers the collection's subfolders.
            if (scope.equals(SCOPE_COLL_DEEP)) {
                final String handleString = getParameter(CONTEXT);
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("CompoundQuery: it's SCOPE_COLL_DEEP");
                }
                scopeValue = new DSCollectionScope(new DSHandle[] {new DSHandle(handleString)}, true);
            } else if (scope.equals(SCOPE_COLL)) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("CompoundQuery: it's SCOPE_COLL");
                }
                // When the context handle belongs to a Workspace clone, the scope follows the
                // source container link types of Workspace and Collection instead of plain
                // collection membership.
                final String handleString = getParameter(CONTEXT);
                try {
                    DSHandle theHandle = new DSHandle(handleString);
                    DSClass dsclass = session.getDSClass(theHandle.getClassName());
                    if (dsclass.isClonedFrom(session.getDSClass(("Workspace")))) {
                        String[] linkTypes = GenericUtil.getSourceContainerLinkTypes (new String[] {"Workspace", "Collection"}, session);
                        scopeValue = new DSLinkScope(new DSHandle[] {theHandle}, linkTypes, false);
                    } else {
                        scopeValue = new DSCollectionScope(new DSHandle[] {new DSHandle(handleString)}, false);
                    }
                } catch (Exception e) {
                    // Any failure while resolving the handle's class falls back to a plain
                    // collection scope without subfolders.
                    scopeValue = new DSCollectionScope(new DSHandle[] {new DSHandle(handleString)}, false);
                }
            } else if (scope.equals(SCOPE_SPACE)) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("CompoundQuery: it's SCOPE_SPACE");
                }
                // A failure reading the session's space is ignored, and the query then has no
                // space scope.
                try {
                    final String thisSpace = session.getSpace();
                    if (thisSpace != null) {
                        spaceScope = new DSSpaceScope(new String[] {thisSpace});
                    }
                } catch (Exception e) {
                    // no space scope
                }
            } else if (scope.equals(SCOPE_SITE)) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("CompoundQuery: it's SCOPE_SITE");
                }
                scopeValue = null;
            } else if (scope.equals(SCOPE_ALL_FEDERATED)) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("CompoundQuery: it's SCOPE_ALL_FEDERATED");
                }
                try {
                    // Every federation member the session reports becomes part of the scope, and a
                    // lookup failure is rethrown as DSWebQueryException.
                    DSServerID[] svrIds = session.getMSession().getFederationMembers(3, true);
                    federationScope = new DSFederationScope(svrIds);
                } catch (DSException e) {
                    throw new DSWebQueryException(e);
                }
            } else if (scope.equals(SCOPE_SELECT_FEDERATED)) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("CompoundQuery: it's SCOPE_SELECT_FEDERATED");
                }
                String[] fed_name = null;
                fed_name = getParameterValues(FEDERATED_NAME);
                // Each fed_name value is turned into a server ID; a missing or empty list leaves
                // the query without a federation scope.
                if (fed_name != null) {
                    if (fed_name.length == 0) {
                        fed_name = null;
                    } else {
                        federationScope = new DSFederationScope();
                        for (int j = 0; j < fed_name.length; j++) {
                            DSServerID svrId = new DSServerID(fed_name[j]);
                            federationScope.addServer(svrId);
                        }
                    }
                }
            }
        }

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("CompoundQuery: here's collectionScope: " + scopeValue);
        }

        DSSortSpec[] sortSpecs = null;
        // Only sort_key0 is consulted, through the same getSort mapping that the other branches
        // use.
        final String key = getParameter("sort_key0");
        sortSpecs = getSort(key, session);

        // Without search terms, match everything when restricted by
        // document type or class scope.

        if (docQueryExp != null) {
            // A document type restriction with no search terms matches every object of those
            // types: the stemmed "*" stands in for the missing terms.
            if (queryExp == null) {
                queryExp = DSQuery.in(null, exactOrStemmedExpression("*"));
            }

            queryExp = DSQuery.and(new DSQueryExp[] {docQueryExp, queryExp});
        } else if (classScope != null) {
            if (queryExp == null) {
                queryExp = DSQuery.in(null, exactOrStemmedExpression("*"));
            }
        } else {
            if (queryExp == null) {
                // Without terms, document types or a class scope there is nothing to search for,
                // so the localised SearchTerms message is thrown.
                throw new DSWebIncompleteException(MessageDB.get("SearchTerms", locale));
            }
        }

        // No properties are fetched for compound results.
        final DSSelectSet selectSet = DSSelectSet.NO_PROPERTIES;

        final DSQuery query = new DSQuery(queryExp, selectSet, (DSCollectionScope) scopeValue, classScope, sortSpecs, getNumberOfItems());

        if (federationScope != null) {
            query.setFederationScope(federationScope);
        }

        if (spaceScope != null) {
            query.setSpaceScope(spaceScope);
        }

        if (mLogger.isDebugEnabled()) {
            queryDumper(query, session);
        }

        cachedDSQuery = query;
        return query;
    }

    /**
     * Turns a day count into a day-only Duration. A negative value, or the sign "before", gives a
     * negative duration: "3" gives P3D, "-3" gives -P3D, and "3" with "before" also gives -P3D.
     * Only "before" changes the sign, so "-3" with "after" stays negative.
     */
    private Duration parseDuration(DSSession session, String value, String sign)
        throws DSWebException {
        Locale locale = null;
        try {
            locale = session.getLocale();
        } catch (Exception e) {
            locale = Locale.ENGLISH;
        }

        // A missing or empty value throws with the searchPosNegExpected message, and a value that
        // isn't an integer throws with searchDayExpected.
        if (value == null || value.length() <= 0) {
            throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchPosNegExpected", locale)));
        }

        int numberOfDays = 0;
        try {
            numberOfDays = Integer.valueOf(value).intValue();
        } catch (NumberFormatException e) {
            throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchDayExpected", locale)));
        }

        DatatypeFactory dtf = null;

        try {
            dtf = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new DSWebQueryException(e);
        }

        boolean isPositive = true;

        if (numberOfDays < 0) {
            numberOfDays = -numberOfDays;
            isPositive = false;
        }

        if (BEFORE.equals(sign)) {
            isPositive = false;
        }

        // Hours, minutes and seconds are always zero, so only whole days can be expressed.
        final Duration duration = dtf.newDurationDayTime(isPositive, numberOfDays, 0, 0, 0);
        return duration;
    }

    /**
     * Returns 0 for a date whose time of day is exactly midnight and 1 for any other time, using
     * the default time zone. The value is passed as the third argument of the DSQuery date
     * comparisons.
     */
    private int makeAccurateTo(Date date) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);
        final int second = c.get(Calendar.SECOND);
        if (hour == 0 && minute == 0 && second == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Maps a sort key to sort specs. Fixed keys cover title, date, type plus title, type plus
     * date, reversed title and owner. Any other key of the form Class.prop is accepted only if
     * that class has such a property, so "Document.title" works when Document describes title.
     * Unknown keys, keys without a dot and lookup errors give null, which means no sort.
     */
    private DSSortSpec[] getSort(String key, DSSession session)
        throws DSWebException {
        DSSortSpec[] sortSpecs = null;
        if (key != null) {
            if (key.equals("title")) {
                sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.title")};
            } else if (key.equals("date")) {
                // The second argument 1 orders like the newest-first what's-new default, and 0
                // gives the opposite order.
                sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.modified_date", 1)};
            } else if (key.equals("date_ascending")) {
                sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.modified_date", 0)};
            } else if (key.equals("type_and_title")) {
                sortSpecs = new DSSortSpec[] {new DSSortSpec("classname"), new DSSortSpec("Object.title")};
            } else if (key.equals("type_and_date")) {
                sortSpecs = new DSSortSpec[] {new DSSortSpec("classname"), new DSSortSpec("Object.modified_date", 1)};
            } else if (key.equals("title_reversed")) {
                sortSpecs = new DSSortSpec[] {new DSSortSpec("Object.title", 1)};
            } else if (key.equals("owner")) {
                sortSpecs = new DSSortSpec[] {new DSSortSpec("owner")};
            } else {
                try {
                    final int dotIndex = key.indexOf(".");
                    if (dotIndex > -1) {
                        final String className = key.substring(0, key.indexOf("."));
                        final String shortPropName = key.substring(key.indexOf(".") + 1);

                        final DSClass theClass = session.getDSClass(className);

                        if (theClass != null) {
                            DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
                            if (propDesc != null) {
                                sortSpecs = new DSSortSpec[] {new DSSortSpec(key)};
                            }
                        }
                    }
                } catch (DSException e) {
                    // allow sortSpecs to be null
                }
            }
        }
        return sortSpecs;
    }

    /**
     * Counts the given seconds back from midnight at the end of today. For example, "86400" gives
     * midnight today, "0" gives midnight tomorrow, and "172800" gives midnight yesterday. A
     * non-numeric string throws with the searchNumberExpected message.
     */
    private Date getDateOffset(String dateString, Locale locale)
        throws DSWebException {

        long secondsBeforeToday = 0;
        try {
            secondsBeforeToday = Long.parseLong(dateString);

            // Count the given seconds back from the end of today
            // and convert them to milliseconds.

            secondsBeforeToday = (secondsBeforeToday - 86400) * 1000;

        } catch (final NumberFormatException nfe) {
            throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchNumberExpected", locale)));
        }
        final Calendar today = new GregorianCalendar(locale);
        final int day_int = today.get(Calendar.DAY_OF_MONTH);
        final int month_int = today.get(Calendar.MONTH);
        final int year_int = today.get(Calendar.YEAR);
        // Rebuilds today's date at 00:00:00 in the default time zone; the locale only shapes the
        // calendar that supplies the day, month and year.
        final Calendar todaySinceMidnight = new GregorianCalendar(year_int, month_int, day_int, 0, 0, 0);


        long millis = todaySinceMidnight.getTimeInMillis();
        millis -= secondsBeforeToday;
        final Date returnDate = new Date(millis);
        return returnDate;
    }

    /**
     * Builds the expression for string row i and links it to queryExp. A row with an empty value
     * returns queryExp unchanged. Otherwise the property type chooses integer equality or text
     * matching, and an "Any" property also pulls in menu and boolean label matches. Rows after the
     * first are linked with boolean_op of the previous index, so a skipped row does not shift the
     * operators of later rows.
     */
    private DSQueryExp doStringQueries(final int i, final DSSession session, DSQueryExp queryExp, final String[] classScope, final Locale locale)
        throws DSWebException {
        String nextValue = getParameter(STRING + _VALUE + Integer.toString(i));
        String propName = getParameter(STRING + _PROP + Integer.toString(i));
        // "Any" becomes a null property, which the search API reads as all properties.
        if (propName != null && propName.equals("Any")) {
            propName = null;
        }
        if (nextValue != null && nextValue.length() > 0) {
            final String operator = getParameter(OPERATOR + Integer.toString(i));
            DSQueryExp nextExp = null;
            boolean useIntegerModel = false;
            boolean useTextModel = false;
            /*
             * How do we decide whether to do queries based on the integer
             * index (if it's searchable) or to do a query based on contains
             * (if it's not searchable)?  That is, what might we do for
             * DSQuery.eq() instead of DSQuery.in()?   Well, we might just
             * look for the property in the property description.  This 
             * may not be kosher if it's dubious whether there actually is
             * an index.  Still, that's what we'll do for now.
             */
            if (propName == null || propName.equals("content") || propName.equals("handle") || propName.equals("classname") || propName.equals("owner") || propName.equals("lockedBy") || propName.equals("modifiedBy")) {
            } else {
                // Names other than the built-in ones listed above must have the form Class.prop.
                // The class is looked up, and the property's type code decides whether the value
                // is compared as an integer.
                final String className = propName.substring(0, propName.indexOf("."));
                final String shortPropName = propName.substring(propName.indexOf(".") + 1);
                try {
                    final DSClass theClass = session.getDSClass(className);
                    if (theClass != null) {
                        final DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
                        if (propDesc != null) {
                            // These type codes switch the row to integer equality, so the value
                            // must parse as an int.
                            useIntegerModel = propDesc.getType() == 1 || propDesc.getType() == 2 || propDesc.getType() == 4 || propDesc.getType() == 23 || propDesc.getType() == 22;
                        }
                    }
                } catch (DSException e) {
                    throw new DSWebQueryException(e);
                }
            }
            // In integer mode, "contains", "string" and "equals" all become equality, and their
            // "not-" forms become inequality. For example, "42" with equals gives eq(prop, 42),
            // while "abc" throws with searchNumberExpected.
            if (useIntegerModel) {
                try {
                    if (operator.equals("contains") || operator.equals(STRING)) {
                        nextExp = DSQuery.eq(propName, Integer.parseInt(nextValue));
                    } else if (operator.equals("not-contains") || operator.equals("not-" + STRING)) {
                        nextExp = DSQuery.not(DSQuery.eq(propName, Integer.parseInt(nextValue)));
                    } else if (operator.equals("equals")) {
                        nextExp = DSQuery.eq(propName, Integer.parseInt(nextValue));
                    } else if (operator.equals("not-equals")) {
                        nextExp = DSQuery.not(DSQuery.eq(propName, Integer.parseInt(nextValue)));
                    }
                } catch (NumberFormatException nfe) {
                    throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchNumberExpected", locale)));
                }
            } else if (useTextModel) {
                if (operator.equals("contains")) {
                    nextExp = DSQuery.in(propName, exactOrStemmedExpression(nextValue));
                } else if (operator.equals("not-contains")) {
                    nextExp = DSQuery.not(DSQuery.in(propName, exactOrStemmedExpression(nextValue)));
                } else if (operator.equals("equals")) {
                    nextExp = DSQuery.in(propName, exactOrStemmedExpression(nextValue));
                } else if (operator.equals("not-equals")) {
                    nextExp = DSQuery.not(DSQuery.in(propName, exactOrStemmedExpression(nextValue)));
                } else if (operator.equals(STRING)) {
                    nextExp = DSQuery.string(propName, exactOrStemmedExpression(nextValue));
                } else if (operator.equals("not-string")) {
                    nextExp = DSQuery.not(DSQuery.string(propName, exactOrStemmedExpression(nextValue)));
                }
            } else {
                // For menu and boolean properties, the typed label is first replaced by the stored
                // menu value or by "true" or "false". Text operators then map: contains to
                // contains, equals to matches, and string to string, each with its "not-"
                // negation.
                nextValue = menuOrBooleanValueForLabel(session, propName, nextValue, classScope);
                if (operator.equals("contains")) {
                    nextExp = DSQuery.contains(propName, nextValue);
                } else if (operator.equals("not-contains")) {
                    nextExp = DSQuery.not(DSQuery.contains(propName, nextValue));
                } else if (operator.equals("equals")) {
                    nextExp = DSQuery.matches(propName, nextValue);
                } else if (operator.equals("not-equals")) {
                    nextExp = DSQuery.not(DSQuery.matches(propName, nextValue));
                } else if (operator.equals(STRING)) {
                    nextExp = DSQuery.string(propName, nextValue);
                } else if (operator.equals("not-string")) {
                    nextExp = DSQuery.not(DSQuery.string(propName, nextValue));
                }
            }

            // For a search on any property, also match menu and boolean labels.

            if (propName == null) {
                // Only an all-properties row is widened with label matches, and only when rows
                // after it leave room under nqueries_string.
                int stringCount = 0;
                try {
                    stringCount = Integer.parseInt(getParameter(NQUERIES_ + STRING));
                } catch (Exception e) {
                    stringCount = 0;
                }
                String boolean_op = null;
                if (nextExp != null && i > 0) {
                    boolean_op = getParameter("boolean_op" + Integer.toString(i - 1));
                }
                // The label count starts at i+1. For example, with nqueries_string 3 and row 1,
                // the count starts at 2 and addMenuTerms returns after one menu match brings it to
                // 3.
                if (i + 1 < stringCount) {
                    Integer currentCount = new Integer(i + 1);
                    nextExp = addMenuTerms(session, nextExp, nextValue, classScope, operator, boolean_op, currentCount, stringCount);
                    int count = currentCount.intValue();
                    if (count < stringCount) {
                        nextExp = addBooleanTerms(session, nextExp, nextValue, classScope, operator, boolean_op, currentCount, stringCount);
                    }
                }
            }
            // For example, three filled rows with boolean_op0 "<OR>" and boolean_op1 "<AND-NOT>"
            // give ((row0 OR row1) AND NOT row2). A boolean_op value not listed below leaves the
            // row out.
            if (queryExp == null ) {
                queryExp = nextExp;
            } else if (i == 0) {
                queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
            } else {
                final String boolean_op = getParameter("boolean_op" + Integer.toString(i - 1));
                if (boolean_op.equals("<AND>")) {
                    queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
                } else if (boolean_op.equals("<OR>")) {
                    queryExp = DSQuery.or(new DSQueryExp[] {queryExp, nextExp});
                } else if (boolean_op.equals("<ACCRUE>")) {
                    queryExp = DSQuery.accrue(new DSQueryExp[] {queryExp, nextExp});
                } else if (boolean_op.equals("<AND-NOT>")) {
                    queryExp = DSQuery.and(new DSQueryExp[] {queryExp, DSQuery.not(nextExp)});
                }
            }
        }
        return queryExp;
    }

    /**
     * Builds an inclusive range for numeric row i from numeric0_value<i> as the lower bound and
     * numeric1_value<i> as the upper bound. The property's type code decides whether the bounds
     * are parsed as int, float, long or BigDecimal, and an unparsable bound throws
     * searchNumberExpected. Rows after the first are linked with numericboolean_op of the previous
     * index.
     */
    private DSQueryExp doNumericQueries(final int i, final DSSession session, DSQueryExp queryExp, final Locale locale)
        throws DSWebException {
        final String nextValue0 = getParameter(NUMERIC + "0" + _VALUE + Integer.toString(i));
        final String nextValue1 = getParameter(NUMERIC + "1" + _VALUE + Integer.toString(i));
        final String propName = getParameter(NUMERIC + _PROP + Integer.toString(i));
        // Both bounds are required. A row with either bound empty adds nothing.
        if (nextValue0 != null && nextValue0.length() > 0 && nextValue1 != null && nextValue1.length() > 0) {
            DSQueryExp nextExp = null;
            DSQueryExp nextExp0 = null;
            DSQueryExp nextExp1 = null;
            boolean useIntegerModel = false;
            boolean useFloatModel = false;
            boolean useLongIntegerModel = false;
            boolean useBigDecimalModel = false;
            // The property must have the form Class.prop so that the class and the short property
            // name can be split at the first dot.
            if (propName != null) {
                final String className = propName.substring(0, propName.indexOf("."));
                final String shortPropName = propName.substring(propName.indexOf(".") + 1);
                try {
                    final DSClass theClass = session.getDSClass(className);
                    if (theClass != null) {
                        final DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
                        if (propDesc != null) {
                            useIntegerModel = propDesc.getType() == 1;
                            useFloatModel = propDesc.getType() == 2;
                            useLongIntegerModel = propDesc.getType() == 23;
                            useBigDecimalModel = propDesc.getType() == 22;
                        }
                    }
                } catch (DSException e) {
                    throw new DSWebQueryException(e);
                }
            }
            // For example, bounds "10" and "20" give prop >= 10 AND prop <= 20, so both ends are
            // included.
            if (useIntegerModel) {
                try {
                    nextExp0 = DSQuery.ge(propName, Integer.parseInt(nextValue0));
                    nextExp1 = DSQuery.le(propName, Integer.parseInt(nextValue1));
                    nextExp = DSQuery.and(new DSQueryExp[] {nextExp0, nextExp1});
                } catch (NumberFormatException nfe) {
                    throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchNumberExpected", locale)));
                }
            } else if (useFloatModel) {
                try {
                    nextExp0 = DSQuery.ge(propName, Float.parseFloat(nextValue0));
                    nextExp1 = DSQuery.le(propName, Float.parseFloat(nextValue1));
                    nextExp = DSQuery.and(new DSQueryExp[] {nextExp0, nextExp1});
                } catch (NumberFormatException nfe) {
                    throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchNumberExpected", locale)));
                }
            } else if (useLongIntegerModel) {
                try {
                    nextExp0 = DSQuery.ge(propName, Long.parseLong(nextValue0));
                    nextExp1 = DSQuery.le(propName, Long.parseLong(nextValue1));
                    nextExp = DSQuery.and(new DSQueryExp[] {nextExp0, nextExp1});
                } catch (NumberFormatException nfe) {
                    throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchNumberExpected", locale)));
                }
            } else if (useBigDecimalModel) {
                try {
                    nextExp0 = DSQuery.ge(propName, new BigDecimal(nextValue0));
                    nextExp1 = DSQuery.le(propName, new BigDecimal(nextValue1));
                    nextExp = DSQuery.and(new DSQueryExp[] {nextExp0, nextExp1});
                } catch (NumberFormatException nfe) {
                    throw new DSWebQueryException(new DSException(DSException.ILLEGAL_VALUE, MessageDB.get("searchNumberExpected", locale)));
                }
            }
            // A property whose type code matches none of the four models adds nothing, so an
            // unsupported property is quietly left out of the query.
            if (useIntegerModel || useFloatModel || useLongIntegerModel || useBigDecimalModel) {
                if (queryExp == null ) {
                    queryExp = nextExp;
                } else if (i == 0) {
                    queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
                } else {
                    final String boolean_op = getParameter("numericboolean_op" + Integer.toString(i - 1));
                    if (boolean_op.equals("<AND>")) {
                        queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
                    } else if (boolean_op.equals("<OR>")) {
                        queryExp = DSQuery.or(new DSQueryExp[] {queryExp, nextExp});
                    } else if (boolean_op.equals("<ACCRUE>")) {
                        queryExp = DSQuery.accrue(new DSQueryExp[] {queryExp, nextExp});
                    } else if (boolean_op.equals("<AND-NOT>")) {
                        queryExp = DSQuery.and(new DSQueryExp[] {queryExp, DSQuery.not(nextExp)});
                    }
                }
            }
        }
        return queryExp;
    }

    /**
     * Builds the expression for menu row i from menu0_value<i>, menu_prop<i> and menuoperator<i>.
     * The operator maps contains, equals and string to contains, matches and string, each with its
     * "not-" negation. Rows after the first are linked with menuboolean_op of the previous index,
     * and a class lookup error is rethrown as DSWebQueryException.
     */
    private DSQueryExp doMenuQueries(final int i, final DSSession session, DSQueryExp queryExp, final Locale locale)
        throws DSWebException {
        String nextValue = getParameter(MENU + "0" + _VALUE + Integer.toString(i));
        final String propName = getParameter(MENU + _PROP + Integer.toString(i));
        if (nextValue != null && nextValue.length() > 0) {
            final String operator = getParameter("menuoperator" + Integer.toString(i));
            DSQueryExp nextExp = null;
            if (propName != null && propName.length() > 0) {
                // Values may arrive prefixed with the property name and three underscores. For
                // example, with prop "Document.status", the value "Document.status___draft"
                // becomes "draft". The cut is made at the prefix's length, so the prefix is
                // expected at the start of the value.
                String thisProp = propName + "___";
                // strip the "<propName>___" prefix from the value
                if (nextValue.contains(thisProp)) {
                	nextValue = nextValue.substring(thisProp.length());
                }
                final String className = propName.substring(0, propName.indexOf("."));
                final String shortPropName = propName.substring(propName.indexOf(".") + 1);
                try {
                    final DSClass theClass = session.getDSClass(className);
                    if (theClass != null) {
                        DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
                        if (propDesc != null) {
                            if (operator.equals("contains")) {
                                nextExp = DSQuery.contains(propName, nextValue);
                            } else if (operator.equals("not-contains")) {
                                nextExp = DSQuery.not(DSQuery.contains(propName, nextValue));
                            } else if (operator.equals("equals")) {
                                nextExp = DSQuery.matches(propName, nextValue);
                            } else if (operator.equals("not-equals")) {
                                nextExp = DSQuery.not(DSQuery.matches(propName, nextValue));
                            } else if (operator.equals(STRING)) {
                                nextExp = DSQuery.string(propName, nextValue);
                            } else if (operator.equals("not-string")) {
                                nextExp = DSQuery.not(DSQuery.string(propName, nextValue));
                            }
                        }
                        // Linking happens only when the class was found; a row with no property
                        // name adds nothing.
                        if (queryExp == null ) {
                            queryExp = nextExp;
                        } else if (i == 0) {
                            queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
                        } else {
                            final String boolean_op = getParameter("menuboolean_op" + Integer.toString(i - 1));
                            if (boolean_op.equals("<AND>")) {
                                queryExp = DSQuery.and(new DSQueryExp[] {queryExp, nextExp});
                            } else if (boolean_op.equals("<OR>")) {
                                queryExp = DSQuery.or(new DSQueryExp[] {queryExp, nextExp});
                            } else if (boolean_op.equals("<ACCRUE>")) {
                                queryExp = DSQuery.accrue(new DSQueryExp[] {queryExp, nextExp});
                            } else if (boolean_op.equals("<AND-NOT>")) {
                                queryExp = DSQuery.and(new DSQueryExp[] {queryExp, DSQuery.not(nextExp)});
                            }
                        }
                    }
                } catch (DSException e) {
                    throw new DSWebQueryException(e);
                }
            }
        }
        return queryExp;
    }

    /**
     * Reads nqueries_relative_date rows starting at index searchTermNumber. Each filled row
     * compares its property with a day Duration from parseDuration, using relative_date_sign<i>
     * and relative_date_cmp<i>. All rows are ANDed, and the group is ANDed onto queryExp.
     */
    private DSQueryExp doRelativeDateQueries(int searchTermNumber, final DSSession session, DSQueryExp queryExp)
        throws DSWebException {
        int relativeDateCount = 0;
        try {
            relativeDateCount = Integer.parseInt(getParameter(NQUERIES_RELATIVE_DATE));
        } catch (Exception e) {
            relativeDateCount = 0;
        }

        DSQueryExp relativeDateExp = null;

        // With searchTermNumber 0 and a count of 2, rows 0 and 1 are read.
        for (int i = searchTermNumber; i < (searchTermNumber + relativeDateCount); i++) {

            final String nextValue1 = getParameter(RELATIVE_DATE + _VALUE + Integer.toString(i));

            if (nextValue1 != null && nextValue1.length() > 0) {
                final String propName = getParameter(RELATIVE_DATE + _PROP + Integer.toString(i));
                final String sign = getParameter(RELATIVE_DATE_SIGN + Integer.toString(i));
                final Duration duration1 = parseDuration(session, nextValue1, sign);
                final String operator1 = getParameter(RELATIVE_DATE + _CMP + Integer.toString(i));
                DSDurationRelExp exp1 = null;
                // "range" behaves like ">" here too. The third argument is always 0 for durations.
                if (operator1.equals(">")) {
                    exp1 = DSQuery.gt(propName, duration1, 0);
                } else if (operator1.equals("<")) {
                    exp1 = DSQuery.lt(propName, duration1, 0);
                } else if (operator1.equals(">=")) {
                    exp1 = DSQuery.ge(propName, duration1, 0);
                } else if (operator1.equals("<=")) {
                    exp1 = DSQuery.le(propName, duration1, 0);
                } else if (operator1.equals("=")) {
                    exp1 = DSQuery.eq(propName, duration1, 0);
                } else if (operator1.equals("range")) {
                    exp1 = DSQuery.gt(propName, duration1, 0);
                }

                if (relativeDateExp == null) {
                    relativeDateExp = exp1;
                } else {
                    relativeDateExp = DSQuery.and(new DSQueryExp[] {relativeDateExp, exp1});
                }
            }
        }

        if (relativeDateExp != null) {
            if (queryExp == null ) {
                queryExp = relativeDateExp;
            } else {
                queryExp = DSQuery.and(new DSQueryExp[] {queryExp, relativeDateExp});
            }
        }

        return queryExp;
    }
    
    // Maximum number of terms added for menu and boolean label matches;
    // may be overridden by a system property.
    private static int TOTAL_STRING_COUNT = 21;
    static {
        // Read once when the class loads. If the system property is set to something that isn't an
        // integer, class initialisation fails with NumberFormatException.
        if (System.getProperty("com.cymelia.docushare.amber.query.total_string_count") != null) {
            TOTAL_STRING_COUNT = Integer.parseInt(System.getProperty("com.cymelia.docushare.amber.query.total_string_count"));
        }
    }
    
    /**
     * ORs onto queryExp a term for every menu item whose label in any label language equals the
     * search term, ignoring case. Classes come from classScope, or all classes when it is null. An
     * operator turns each match into the matching contains, matches or string test; with no
     * operator, DSQuery.in is used. Returns early once the running count reaches stringCount.
     */
    private DSQueryExp addMenuTerms(DSSession session, DSQueryExp queryExp, String simpleSearchTerm, String[] classScope, String operator, String boolean_op, Integer currentCount, int stringCount)
        throws DSWebException {
        try {
            final String[] locales = session.getLabelLanguages();
            
            DSClass[] classes = null;
            final ArrayList list = new ArrayList();
            
            // Class names in classScope that the session doesn't know are skipped, and the order
            // of the names in classScope is kept.
            if (classScope == null) {
            	classes = session.getDSClasses();
            } else {
                final DSClass[] tempClasses = session.getDSClasses();
                for (int m = 0; m < classScope.length; m++) {
                    for (int n = 0; n < tempClasses.length; n++) {
                        if (classScope[m].equals(tempClasses[n].getName())) {
                            list.add(tempClasses[n]);
                            break;
                        }
                    }
                }
                classes = (DSClass[]) list.toArray(new DSClass[list.size()]);
            }
            
            // Holds the full names of menu properties already handled, so that a property shared
            // by several classes is expanded only once.
            final ArrayList doneThese = new ArrayList();
            
            for (int ci = 0; ci < classes.length; ci++) {
                final DSClass nextClass = classes[ci];
                final DSPropDesc[] propDescs = nextClass.getPropDescs();
                
                for (int i = 0; i < propDescs.length; i++) {
                    // searchable menu properties
                    if (propDescs[i].isSearchable() && propDescs[i].getType() == 20 && !doneThese.contains(propDescs[i].getFullName())) {
                        doneThese.add(propDescs[i].getFullName());
                        final String[] menuValues = ((DSMenuPropDesc) propDescs[i]).getMenuItems();
                        for (int j = 0; j < menuValues.length; j++) {
                            for (int k = 0; k < locales.length; k++) {
                                try {
                                    // A failed label lookup in one language moves on to the next
                                    // language instead of failing the search.
                                    String label = nextClass.getMenuDescLabel(propDescs[i].getFullName(), menuValues[j], getLocale(locales[k]));
                                    if (label.toUpperCase().equals(simpleSearchTerm.toUpperCase())) {
                                        if (operator != null) {
                                            DSQueryExp nextExp1 = null;
                                            if (operator.equals("contains")) {
                                                nextExp1 = DSQuery.contains(propDescs[i].getFullName(), menuValues[j]);
                                            } else if (operator.equals("not-contains")) {
                                                nextExp1 = DSQuery.not(DSQuery.contains(propDescs[i].getFullName(), menuValues[j]));
                                            } else if (operator.equals("equals")) {
                                                nextExp1 = DSQuery.matches(propDescs[i].getFullName(), menuValues[j]);
                                            } else if (operator.equals("not-equals")) {
                                                nextExp1 = DSQuery.not(DSQuery.matches(propDescs[i].getFullName(), menuValues[j]));
                                            } else if (operator.equals(STRING)) {
                                                nextExp1 = DSQuery.string(propDescs[i].getFullName(), menuValues[j]);
                                            } else if (operator.equals("not-string")) {
                                                nextExp1 = DSQuery.not(DSQuery.string(propDescs[i].getFullName(), menuValues[j]));
                                            }
                                            if (queryExp == null) {
                                                queryExp = nextExp1;
                                            } else {
                                                queryExp = DSQuery.or(queryExp, nextExp1);
                                            }
                                        } else {
                                            // Without an operator, each matching menu item becomes
                                            // an in-test on the stored value. For example, the
                                            // label "Approved" for stored value "appr" adds
                                            // in(Class.prop, "appr").
                                            DSQueryExp nextExp1 = DSQuery.in(propDescs[i].getFullName(), menuValues[j]);
                                            if (queryExp == null) {
                                                queryExp = nextExp1;
                                            } else {
                                                queryExp = DSQuery.or(queryExp, nextExp1);
                                            }
                                        }
                                        // Counting from 1 with stringCount 21, the twentieth match
                                        // brings the count to 21 and returns, so at most 20 label
                                        // terms are added. After a match the language loop ends
                                        // and the next menu item is checked.
                                        int count = currentCount.intValue();
                                        currentCount = new Integer(++count);
                                        if (count == stringCount) {
                                            return queryExp;
                                        }
                                        // go to next menu value
                                        break;
                                    }
                                } catch (DSException ex) {
                                    // try next locale
                                }
                            }
                        }
                    }
                }
            }
            
            return queryExp;
        } catch (DSException dse) {
            throw new DSWebQueryException(dse);
        }
        
    }
    
    /**
     * Like addMenuTerms but for searchable boolean properties: a term equal to a property's true
     * label or false label in some label language ORs in a test on "true" or "false". With no
     * operator, or one not listed, the test is contains. At most one term is added per property,
     * and the same running count and early return apply.
     */
    private DSQueryExp addBooleanTerms(DSSession session, DSQueryExp queryExp, String simpleSearchTerm, String[] classScope, String operator, String boolean_op, Integer currentCount, int stringCount)
        throws DSWebException {
        try {
            String[] locales = session.getLabelLanguages();
            DSClass[] classes = null;
            final ArrayList list = new ArrayList();
            if (classScope == null) {
            	classes = session.getDSClasses();
            } else {
                final DSClass[] tempClasses = session.getDSClasses();
                for (int m = 0; m < classScope.length; m++) {
                    for (int n = 0; n < tempClasses.length; n++) {
                        if (classScope[m].equals(tempClasses[n].getName())) {
                            list.add(tempClasses[n]);
                            break;
                        }
                    }
                }
                classes = (DSClass[]) list.toArray(new DSClass[list.size()]);
            }
            final ArrayList doneThese = new ArrayList();
            for (int ci = 0; ci < classes.length; ci++) {
                final DSClass nextClass = classes[ci];
                final DSPropDesc[] propDescs = nextClass.getPropDescs();
                for (int i = 0; i < propDescs.length; i++) {
                    // searchable boolean properties
                    if (propDescs[i].isSearchable() && propDescs[i].getType() == 3 && !doneThese.contains(propDescs[i].getFullName())) {
                        // Each boolean property full name is handled once across all classes in
                        // the list.
                        doneThese.add(propDescs[i].getFullName());
                        {
                            for (int k = 0; k < locales.length; k++) {
                                try {
                                    String trueLabel = nextClass.getTrueLabel(propDescs[i].getFullName(), getLocale(locales[k]));
                                    String falseLabel = nextClass.getFalseLabel(propDescs[i].getFullName(), getLocale(locales[k]));
                                    // The true label is compared first, so a label text shared by
                                    // true and false selects "true".
                                    if (trueLabel.toUpperCase().equals(simpleSearchTerm.toUpperCase())) {
                                        DSQueryExp nextExp1 = null;
                                        if (operator != null) {
                                            if (operator.equals("contains")) {
                                                nextExp1 = DSQuery.contains(propDescs[i].getFullName(), "true");
                                            } else if (operator.equals("not-contains")) {
                                                nextExp1 = DSQuery.not(DSQuery.contains(propDescs[i].getFullName(), "true"));
                                            } else if (operator.equals("equals")) {
                                                nextExp1 = DSQuery.matches(propDescs[i].getFullName(), "true");
                                            } else if (operator.equals("not-equals")) {
                                                nextExp1 = DSQuery.not(DSQuery.matches(propDescs[i].getFullName(), "true"));
                                            } else if (operator.equals(STRING)) {
                                                nextExp1 = DSQuery.string(propDescs[i].getFullName(), "true");
                                            } else if (operator.equals("not-string")) {
                                                nextExp1 = DSQuery.not(DSQuery.string(propDescs[i].getFullName(), "true"));
                                            } else {
                                                nextExp1 = DSQuery.contains(propDescs[i].getFullName(), "true");
                                            }
                                        } else {
                                            nextExp1 = DSQuery.contains(propDescs[i].getFullName(), "true");
                                        }
                                        if (queryExp == null) {
                                            queryExp = nextExp1;
                                        } else {
                                            queryExp = DSQuery.or(queryExp, nextExp1);
                                        }
                                        int count = currentCount.intValue();
                                        currentCount = new Integer(++count);
                                        if (count == stringCount) {
                                            return queryExp;
                                        }
                                        // go to next prop
                                        break;
                                    } else if (falseLabel.toUpperCase().equals(simpleSearchTerm.toUpperCase())) {
                                        DSQueryExp nextExp1 = null;
                                        if (operator != null) {
                                            if (operator.equals("contains")) {
                                                nextExp1 = DSQuery.contains(propDescs[i].getFullName(), "false");
                                            } else if (operator.equals("not-contains")) {
                                                nextExp1 = DSQuery.not(DSQuery.contains(propDescs[i].getFullName(), "false"));
                                            } else if (operator.equals("equals")) {
                                                nextExp1 = DSQuery.matches(propDescs[i].getFullName(), "false");
                                            } else if (operator.equals("not-equals")) {
                                                nextExp1 = DSQuery.not(DSQuery.matches(propDescs[i].getFullName(), "false"));
                                            } else if (operator.equals(STRING)) {
                                                nextExp1 = DSQuery.string(propDescs[i].getFullName(), "false");
                                            } else if (operator.equals("not-string")) {
                                                nextExp1 = DSQuery.not(DSQuery.string(propDescs[i].getFullName(), "false"));
                                            } else {
                                                nextExp1 = DSQuery.contains(propDescs[i].getFullName(), "false");
                                            }
                                        } else {
                                            nextExp1 = DSQuery.contains(propDescs[i].getFullName(), "false");
                                        }
                                        if (queryExp == null) {
                                            queryExp = nextExp1;
                                        } else {
                                            queryExp = DSQuery.or(queryExp, nextExp1);
                                        }
                                        int count = currentCount.intValue();
                                        currentCount = new Integer(++count);
                                        if (count == stringCount) {
                                            return queryExp;
                                        }
                                        // go to next prop
                                        break;
                                    }
                                } catch (DSException ex) {
                                    // try next locale
                                }
                            }
                        }
                    }
                }
            }
            return queryExp;
        } catch (DSException dse) {
            throw new DSWebQueryException(dse);
        }
    }
    
    /**
     * Create a DSTextPatternExp from the user's term: a term in double
     * quotes gives an exact expression, anything else a stemmed one.
     */

    private DSTextPatternExp exactOrStemmedExpression(final String whatTheUserTyped) {
        // Leading and trailing spaces are removed first. For example, " \"annual report\" " is
        // searched exactly as annual report, while report alone is stemmed.
        final String userString = whatTheUserTyped.trim();
        // Only a term both starting and ending with a double quote is searched exactly; a lone
        // quote character is not such a term.
        if (userString.length() > 1 && userString.startsWith("\"") && userString.endsWith("\"")) {
            return DSQuery.exact(userString.substring(1, userString.length() - 1));
        } else {
            return DSQuery.stem(userString);
        }
    }

    // get the menu description label for a particular menu item and for a specified locale
    private String getMenuDescLabel(DSClass theClass, String propName, String menuValue, Locale locale) { 
        // These wrappers return an empty label instead of throwing, so a missing label in one
        // language only skips that language in menuOrBooleanValueForLabel.
        try { return theClass.getMenuDescLabel(propName, menuValue, locale); } catch (DSException e) { return ""; }
    }
    
    private String getTrueLabel(DSClass theClass, String propName, Locale locale) { 
        try { return theClass.getTrueLabel(propName, locale); } catch (DSException e) { return ""; }
    }
    
    private String getFalseLabel(DSClass theClass, String propName, Locale locale) { 
        try { return theClass.getFalseLabel(propName, locale); } catch (DSException e) { return ""; }
    }
    
    // For a property name of the form "Class.prop" that is a menu or boolean, map the label
    // given by the user to the underlying menu value, or to "true" or "false".  If none of
    // these help us, just return the value passed in.
    private String menuOrBooleanValueForLabel(final DSSession session, String propName, String nextValue, String[] classScope)
        throws DSWebException {

        // A null property name or one without a dot cannot be looked up, so the value is returned
        // unchanged.
        if (propName == null) {
            return nextValue;
        }
        
        final int dotAt = propName.indexOf(".");
        if (dotAt == -1) {
            return nextValue;
        }
        
        final String className = propName.substring(0, dotAt);
        final String shortPropName = propName.substring(propName.indexOf(".") + 1);
        
        try {  // outer
        	final DSClass theClass = session.getDSClass(className);
        	final DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
        
            // Only the menu and boolean type codes are mapped; every other property type keeps the
            // typed value.
            if (propDesc.getType() == 20 || propDesc.getType() == 3) {
        
                if (propDesc.getType() == 20) { // menu
                    final String[] menuValues = ((DSMenuPropDesc) propDesc).getMenuItems();
                    // compare the string against all menu labels and return the underlying menu value
            	    for (int i = 0; i < menuValues.length; i++) {
                	    // The session's own locale is tried before the other label languages, and
                	    // the first label that matches wins. For example, a label "Draft" typed as
                	    // "draft" returns the stored menu item.
                	    String labelInNativeLanguage = getMenuDescLabel(theClass, propName, menuValues[i], session.getLocale());
                	    if (labelInNativeLanguage.toUpperCase().equals(nextValue.toUpperCase())) {
                	        return menuValues[i];
                	    }
            	    }

            	    final String[] locales = session.getLabelLanguages();
            	    for (int j = 0; j < locales.length; j++) {
                        for (int i = 0; i < menuValues.length; i++) {
                            String labelInNextLanguage = getMenuDescLabel(theClass, propName, menuValues[i], getLocale(locales[j]));
                            if (labelInNextLanguage.toUpperCase().equals(nextValue.toUpperCase())) {
                                return menuValues[i];
                            }
                        }
            	    }
            	    return nextValue;

                } else { // boolean
                
                    // Here the label lookups for the session locale throw on failure, and the
                    // error is rethrown as DSWebQueryException. The later loop over label
                    // languages uses the wrappers and skips failures.
                    String trueValue = theClass.getTrueLabel(propName, session.getLocale());
                    if (nextValue.equalsIgnoreCase(trueValue)) {
                        return "true";
                    }
                    String falseValue = theClass.getFalseLabel(propName, session.getLocale());
                    if (nextValue.equalsIgnoreCase(falseValue)) {
                        return "false";
                    }
                    final String[] locales = session.getLabelLanguages();
                    for (int j = 0; j < locales.length; j++) {
                        trueValue = getTrueLabel(theClass, propName, getLocale(locales[j]));
                        if (nextValue.equalsIgnoreCase(trueValue)) {
                            return "true";
                        }
                        falseValue = getFalseLabel(theClass, propName, getLocale(locales[j]));
                        if (nextValue.equalsIgnoreCase(falseValue)) {
                            return "false";
                        }
                    }
                    return nextValue;
                }
            }
            
            return nextValue;

        } catch (DSException dse) {
            throw new DSWebQueryException(dse);
        }
    }

    /**
     * Parse a date string with the first date format that accepts it.
     */
    private Date parseDateString(final String text, final String propName, final Locale locale)
        throws DSWebIllegalFormatException {

        // A null text yields null instead of an exception.
        if (text == null) {
            return null;
        }

        final String textCopy = text.trim();
        Date value = null;
        // A SimpleDateFormat is made for each pattern in the session locale, and the first pattern
        // that parses wins, so the order of dateFormat decides between ambiguous readings.
        for (int i = 0; i < dateFormat.length; i++) {
            final DateFormat df = new SimpleDateFormat(dateFormat[i], locale);
            try {
                value = df.parse(textCopy);
            } catch (final ParseException e) {
                // try the next format
            }
            if (value != null) {
                break;
            }
        }
        // If no pattern accepts the text, DSWebIllegalFormatException names the property being
        // searched; the same happens when dateFormat is empty.
        if (value == null) {
            throw new DSWebIllegalFormatException(propName);
        }
        return value;
    }

    private int getIntParameter(String name)
        throws DSWebException {
        // A missing parameter throws DSWebIncompleteException. A value that isn't an integer
        // throws DSWebIllegalFormatException, each naming the parameter.
        final String[] arg = (String[]) parameterMap.get(name);
        if (arg == null) {
            throw new DSWebIncompleteException(name);
        }
        try {
            return Integer.parseInt(arg[0]);
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }

    /**
     * @param session
     * @return array of strings with class names.
     * The default scope to be searched when the set is not
     * specifically given on the form; null means no restriction.
     */

    private String[] getDefaultClassScope(DSSession session)
        throws DSWebQueryException {
        // Returns null, which every caller treats as no class restriction.
        return null;
    }

    private static Locale getLocale(String theLocale) {

        // Splits on '_' or '-'. For example, "en_US" gives en/US, "pt-BR" gives pt/BR and "en"
        // gives en with no country. A language part not exactly two letters long gives null, and a
        // country part not two letters long is dropped.
        StringTokenizer theTokens = new StringTokenizer(theLocale, "_-");

        String theLanguage = null;
        String theCountry = null;

        if (theTokens.hasMoreTokens()) {
            theLanguage = theTokens.nextToken();
        }
        if (theTokens.hasMoreTokens()) {
            theCountry = theTokens.nextToken();
        }

        if (theLanguage != null && theLanguage.length() == 2) {
            if (theCountry != null && theCountry.length() == 2) {
                return new Locale(theLanguage, theCountry);
            } else {
                return new Locale(theLanguage, "");
            }
        } else {
            return null;
        }
    }

    private int getIntParameter(String name, int defaultValue)
        throws DSWebException {
        // A missing parameter gives defaultValue, but a present value that isn't an integer still
        // throws DSWebIllegalFormatException.
        final String[] arg = (String[]) parameterMap.get(name);
        if (arg == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(arg[0]);
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }

    @Override
    public void cleanup() {
        // After cleanup, any method that reads parameters fails, so call it only once the query
        // has been built; createDSQuery still returns a cached query because that path doesn't
        // read the map.
        parameterMap.clear();
        parameterMap = null;
        whatsNewDate = null;
    }

    /**
     * Runs only when debug logging is on. Logs the class scopes, collections, limit, selected
     * properties and sort specs, then walks the expression tree through dumpExp.
     */
    private void queryDumper(DSQuery query, DSSession session)
        throws DSWebException {

        mLogger.debug("CompoundQuery.queryDumper: starting...");

        final String[] classScope = query.getClassScopes();
        if (classScope == null) {
            mLogger.debug("CompoundQuery.queryDumper: classScope is null");
        } else {
            mLogger.debug("CompoundQuery.queryDumper: will be searching on this many classes in class scope: " + classScope.length);
            for (int i = 0; i < classScope.length; i++) {
                mLogger.debug("CompoundQuery.queryDumper: next class scope: " + classScope[i]);
            }
        }

        final DSCollectionScope collectionScope = query.getCollectionScope();
        if (collectionScope == null) {
            mLogger.debug("CompoundQuery.queryDumper: collectionScope is null");
        } else {
            for (int i = 0; i < collectionScope.getCollections().length; i++) {
                if (collectionScope.getCollections()[i] != null) {
                    mLogger.debug(
                        "CompoundQuery.queryDumper: searching on this collection: " + collectionScope.getCollections()[i] + ", with these ancestors: " + collectionScope.allAncestors());
                }
            }
        }

        mLogger.debug("CompoundQuery.queryDumper: searching to this limit: " + query.getLimit());

        final DSSelectSet selectSet = query.getSelectSet();
        if (selectSet == null) {
            mLogger.debug("CompoundQuery.queryDumper: select set is null");
        } else {
            final Iterator iter = selectSet.iterator();
            while (iter.hasNext()) {
                mLogger.debug("CompoundQuery.queryDumper: next prop name in select set: " + iter.next());
            }
        }

        final DSSortSpec[] sortSpecs = query.getSortSpecs();
        if (sortSpecs == null) {
            mLogger.debug("CompoundQuery.queryDumper: sortSpecs is null");
        } else {
            mLogger.debug("CompoundQuery.queryDumper: got this many sort specs: " + sortSpecs.length);
            for (int i = 0; i < sortSpecs.length; i++) {
                mLogger.debug("CompoundQuery.queryDumper: sorting on this property: " + sortSpecs[i].getProperty() + " in this order: " + sortSpecs[i].getOrder() + " and ascending is " + sortSpecs[i].isAscending());
            }
        }

        final DSQueryExp exp = query.getExpression();
        if (exp == null) {
            mLogger.debug("CompoundQuery.queryDumper: expression is null");
        } else {
            try {
                dumpExp(exp, session);
            } catch (DSException e) {
                throw new DSWebSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Shared indentation for dumpExp; it grows by two spaces for each nested logical expression.
     */
    String indent = "";

    /**
     * Logs one expression and, for logical nodes, recurses into each subexpression. indent is
     * restored after the children, so siblings line up. Operator codes are turned into short names
     * only for the log text.
     */
    private void dumpExp(DSQueryExp exp, DSSession session)
        throws DSException {

        if (exp instanceof DSLogicalExp) {

            String opString = "HUH?";
            if (((DSLogicalExp) exp).operator == 2) {
                opString = "And";
            } else if (((DSLogicalExp) exp).operator == 1) {
                opString = "Not";
            } else if (((DSLogicalExp) exp).operator == 4) {
                opString = "Accrue";
            } else if (((DSLogicalExp) exp).operator == 3) {
                opString = "OR";
            }
            mLogger.debug(indent + "CompoundQuery.queryDumper: For DSLogicalExp operator " + opString + ", here are the subexpressions: ");
            // The matching substring call after the loop removes these two spaces again, so indent
            // returns to its earlier depth.
            indent = indent + "  ";
            // uses the expressions field of DSLogicalExp
            final Iterator iter = ((DSLogicalExp) exp).expressions.iterator();
            while (iter.hasNext()) {
                mLogger.debug(indent + "CompoundQuery.queryDumper: next subexpression inside \'" + opString + "\': ");
                dumpExp((DSQueryExp) iter.next(), session);
            }
            indent = indent.substring(0, indent.length() - 2);
            mLogger.debug(indent + "CompoundQuery.queryDumper: For the above DSLogicalExp operator " + opString + ", DONE with the subexpressions");

        } else if (exp instanceof DSNumberRelExp) {

            String opString = "Huh?";
            if (exp.operator == 1) {
                opString = "Eq";
            } else if (exp.operator == 2) {
                opString = "Ne";
            } else if (exp.operator == 3) {
                opString = "Lt";
            } else if (exp.operator == 4) {
                opString = "Le";
            } else if (exp.operator == 5) {
                opString = "Gt";
            } else if (exp.operator == 6) {
                opString = "Ge";
            }
            mLogger.debug(indent + "CompoundQuery.queryDumper: next DSNumberRelExp is prop=" + ((DSNumberRelExp) exp).propname + ", value=" + ((DSNumberRelExp) exp).literal + " and the operator is " + opString);

        } else if (exp instanceof DSDateRelExp) {

            String opString = "Huh?";
            if (exp.operator == 1) {
                opString = "Eq";
            } else if (exp.operator == 2) {
                opString = "Ne";
            } else if (exp.operator == 3) {
                opString = "Lt";
            } else if (exp.operator == 4) {
                opString = "Le";
            } else if (exp.operator == 5) {
                opString = "Gt";
            } else if (exp.operator == 6) {
                opString = "Ge";
            }
            mLogger.debug(indent + "CompoundQuery.queryDumper: next DSDateRelExp is prop=" + ((DSDateRelExp) exp).propname + ", value=" + ((DSDateRelExp) exp).literal + " and the operator is " + opString);

        } else if (exp instanceof DSTextMatchExp) {

            final DSTextPatternExp pattern = ((DSTextMatchExp) exp).textExpression;
            String opString = "HUH?";
            if (((DSTextMatchExp) exp).operator == 1) {
                opString = "Contains";
            } else if (((DSTextMatchExp) exp).operator == 4) {
                opString = "String";
            } else if (((DSTextMatchExp) exp).operator == 2) {
                opString = "Matches";
            } else if (((DSTextMatchExp) exp).operator == 3) {
                opString = "In";
            } else if (((DSTextMatchExp) exp).operator == 4) {
                opString = MessageDB.get("SearchResults.pprint.SUBSTRING", session.getLocale());
            }
            mLogger.debug(indent + "CompoundQuery.queryDumper: modifier is " + exp.modifier + " and operator is " + opString);

            if ((Object) pattern instanceof DSTextProximityExp) {
                mLogger.debug(indent + "CompoundQuery.queryDumper: next DSTextMatchExp is prop=" + ((DSTextMatchExp) exp).propname + "(a proximity expression????)");
            } else if (pattern instanceof DSTextSimpleExp) {
                mLogger.debug(indent + "CompoundQuery.queryDumper: next DSTextMatchExp is prop=" + ((DSTextMatchExp) exp).propname + "value=" + ((DSTextSimpleExp) pattern).literal);
            } else {
                mLogger.debug(indent + "CompoundQuery.queryDumper: next DSTextMatchExp is prop=" + ((DSTextMatchExp) exp).propname + "NEITHER a proximity nor a DSTextSimpleExp???");
            }
        } else if ((Object) exp instanceof DSTextPatternExp) {

            mLogger.debug(indent + "CompoundQuery.queryDumper: next DSTextPatternExp is ...later...");

        } else {

            mLogger.debug(indent + "CompoundQuery.queryDumper: rats.  Got this kind of exp: " + exp.getClass().getName());

        }
    }

    /**
     * Joins the values with commas and keeps a separator for null or empty entries. For example,
     * {"a", null, "b"} gives "a,,b", and a null or empty array gives null.
     */
    private String arrayToString(String[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if ((array[i] != null) && (array[i].length() != 0)) {
                buf.append(array[i]);
            }
            if (i + 1 < array.length) {
                buf.append(",");
            }
        }
        return buf.toString();
    }
}
