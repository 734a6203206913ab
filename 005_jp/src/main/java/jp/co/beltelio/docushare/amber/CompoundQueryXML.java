/*
 * Builds a repository search query (DSQuery) from one of three inputs: a query XML string parsed
 * by the session, a single simple search term, or a map of "Class.property" keys to values plus an
 * optional creation-date filter and sort key. createDSQuery is the single entry point, and the
 * constructor that was used decides which input is present. The first call builds the query, logs
 * its structure when debug logging is on, and caches it, so later calls return the same object.
 * Compound searches AND one typed sub-expression per property, while simple searches OR the text
 * term with menu values whose labels match it. Both paths may attach a space or federation scope
 * chosen from the same map.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSFederationScope;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class CompoundQueryXML
    implements SearchQuery
{

    /**
     * Date patterns picked by createDSQuery from the session's configured date-time format, or a
     * single locale MEDIUM pattern when that setting is absent; null until the first build.
     */
    private String[] dateFormat;

    /**
     * Compound-search constructor. map holds "Class.property" keys with their values, plus the
     * optional control keys "maximumResults", "wantSpace" and "federated_siteN". filter and
     * end_filter with operator add a condition on create_date, and sort is a key understood by
     * getSort. map must not be null, since it is read here before any check.
     */
    public CompoundQueryXML(WebRequest request, Map map, Date filter, Date end_filter, String operator, String scope, String sort)
        throws DSWebException
    {
        this(request);
        propertyMap = map;
        dateFilter = filter;
        endDateFilter = end_filter;
        dateOperator = operator;
        this.scope = scope;
        this.sort = sort;
        // maximumResults is optional and defaults to 100. A value that is not a decimal int, such
        // as "all" or "3000000000", makes Integer.parseInt throw NumberFormatException out of the
        // constructor.
        String maxResults = (String)map.get("maximumResults");
        if(maxResults == null)
            maxResults = "100";
        maximumResults = Integer.parseInt(maxResults);
    }

    /**
     * Base constructor, run first by every other constructor. It sets the defaults (limit 100, no
     * XML, not a simple search) and obtains the session wrapper, wrapping a DSException into
     * DSWebSystemException.
     */
    public CompoundQueryXML(WebRequest request)
        throws DSWebException
    {
        dateFormat = null;
        maximumResults = 100;
        queryXMLString = null;
        simpleSearchTerm = null;
        doingSimpleSearch = false;
        mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
        vdfsession = null;
        try
        {
            // vdfsession is read later by createDSQuery to look up the configured date-time
            // format, so a session that cannot be obtained fails construction rather than the
            // later query build.
            vdfsession = request.getVDFSession();
        }
        catch(DSException e)
        {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * XML constructor: createDSQuery hands this string to session.parseQueryXML and returns before
     * the property map, date filter and sort are consulted; those stay null here.
     */
    public CompoundQueryXML(WebRequest request, String queryXMLString)
        throws DSWebException, DSException
    {
        this(request);
        this.queryXMLString = queryXMLString;
        try
        {
            vdfsession = request.getVDFSession();
        }
        catch(DSException e)
        {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Simple-search constructor: simpleSearchTerm is matched as free text and against menu labels.
     * map is required and supplies "wantSpace", "federated_siteN" and "maximumResults"; its
     * "Class.property" entries are not read on this path.
     */
    public CompoundQueryXML(WebRequest request, String simpleSearchTerm, Map map)
        throws DSWebException
    {
        this(request);
        this.simpleSearchTerm = simpleSearchTerm;
        doingSimpleSearch = true;
        propertyMap = map;
        try
        {
            vdfsession = request.getVDFSession();
        }
        catch(DSException e)
        {
            throw new DSWebSystemException(e.getMessage(), e);
        }
        String maxResults = (String)map.get("maximumResults");
        if(maxResults == null)
            maxResults = "100";
        maximumResults = Integer.parseInt(maxResults);
    }

    /**
     * Builds the query, or reuses the cached one, and returns its string form; any failure
     * surfaces as the DSWebException thrown by createDSQuery.
     */
    public String getQueryString(DSSession dssession)
        throws DSWebException
    {
        return createDSQuery(dssession).toString();
    }

    /**
     * Splits a comma-separated list of date patterns. StringTokenizer skips empty tokens and does
     * not return the separators, so "yyyy/MM/dd,,MM/dd" yields two patterns.
     */
    public static String[] parseDateFormatString(String string)
    {
        ArrayList list = new ArrayList();
        for(StringTokenizer st = new StringTokenizer(string, ",", false); st.hasMoreTokens(); list.add(st.nextToken()));
        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * Records classname as the class scope fallback before building. Because the built query is
     * cached, the name only takes effect if no query has been built yet.
     */
    public DSQuery createDSQuery(DSSession session, String classname)
        throws DSWebException
    {
        xml_classname = classname;
        return createDSQuery(session);
    }

    /**
     * Resolves the date patterns into dateFormat first, then takes one of three paths in order:
     * parse queryXMLString if set, else the simple-search path, else the compound path over
     * propertyMap and the date filter. The simple and compound paths attach scope, limit and an
     * optional class scope. Every path logs the query when debug logging is on and stores it in
     * cachedDSQuery.
     */
    public DSQuery createDSQuery(DSSession session)
        throws DSWebException
    {
        // An earlier result wins even when a different session is passed, so a new query needs a
        // new instance.
        if(cachedDSQuery != null)
            return cachedDSQuery;
        Locale locale = null;
        try
        {
            // A session whose locale cannot be read falls back to English, which then drives the
            // message lookups and the fallback date pattern below.
            locale = session.getLocale();
        }
        catch(Exception e)
        {
            locale = Locale.ENGLISH;
        }
        String format = null;
        boolean im24HourClock = false;
        // The localized message "24_hour_clock" set to "yes" (any case) selects the 24-hour
        // formatter key. Any other value, or no message, selects the 12-hour key.
        String clock = MessageDB.get("24_hour_clock", locale);
        if(clock != null && clock.equalsIgnoreCase("yes"))
            im24HourClock = true;
        try
        {
            if(!im24HourClock)
                format = vdfsession.getDateTimeStringFormat("form.date.formatter");
            else
                format = vdfsession.getDateTimeStringFormat("form.date.formatter_24");
        }
        catch(DSException e)
        {
            // A failure reading the configured format aborts the build as DSWebSystemException,
            // before any query path runs.
            throw new DSWebSystemException(e.getMessage(), e);
        }
        // An unresolved resource key still starts with "form"; fall back to the locale's pattern
        if(format == null || format.length() == 0 || format.startsWith("form"))
        {
            dateFormat = new String[1];
            // Style 2 is DateFormat.MEDIUM for both date and time. toLocalizedPattern gives the
            // pattern in the locale's own pattern characters, and that pattern is stored as the
            // only entry.
            dateFormat[0] = ((SimpleDateFormat)DateFormat.getDateTimeInstance(2, 2, locale)).toLocalizedPattern();
        } else
        {
            // A configured value such as "yyyy/MM/dd HH:mm,yyyy/MM/dd" becomes two patterns here.
            dateFormat = parseDateFormatString(format);
        }
        if(queryXMLString != null)
        {
            try
            {
                // The XML path skips scopes, sort and maximumResults entirely and uses whatever
                // the XML specifies as parsed. A parse failure is reported as DSWebQueryException.
                DSQuery query = session.parseQueryXML(queryXMLString);
                cachedDSQuery = query;
                if(mLogger.isDebugEnabled())
                    queryDumper(query);
                return query;
            }
            catch(DSException e)
            {
                throw new DSWebQueryException(e);
            }
        }
        if(doingSimpleSearch)
        {
            DSCollectionScope collectionScope = null;
            // The presence of "wantSpace", whatever its value, selects the current space as scope.
            // Otherwise, federated sites listed as federated_site0, federated_site1, ... are used.
            // Only one of the two is ever built.
            String scope = (String)propertyMap.get("wantSpace");
            DSSpaceScope spaceScope = null;
            DSFederationScope federationScope = null;
            if(scope != null)
                spaceScope = setSpaceScope(session, propertyMap);
            else
                federationScope = setFederatedScope(propertyMap);
            // The empty check comes after scoping, so a blank term still fails, with
            // DSWebIncompleteException carrying the localized "SearchTerms" message. A term of
            // only spaces passes this check and is trimmed later.
            if(simpleSearchTerm == null || simpleSearchTerm.length() == 0)
                throw new DSWebIncompleteException(MessageDB.get("SearchTerms", locale));
            // A null property name searches the term without naming a property. Wrapping the term
            // in double quotes switches it from stemmed to exact matching.
            DSQueryExp queryExp = DSQuery.in(null, exactOrStemmedExpression(simpleSearchTerm));
            // ORs in each menu value whose label, in any label language, equals the term ignoring
            // case. Starting the counter at 1 with a cap of 100 allows at most 99 such terms.
            queryExp = addMenuTerms(session, queryExp, simpleSearchTerm, null, null, new Integer(1), 100);
            // Simple results request all properties, while the compound path below requests none.
            DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;
            String classScope[] = null;
            // Only an explicit class name from createDSQuery(session, classname) narrows the
            // simple search; otherwise classScope stays null.
            if(xml_classname != null)
                classScope = (new String[] {
                    xml_classname
                });
            DSSortSpec sortSpec = null;
            // No sort is applied on this path, so the sort argument is null, and maximumResults is
            // the limit.
            DSQuery query = new DSQuery(queryExp, selectSet, collectionScope, classScope, sortSpec == null ? null : new DSSortSpec[] {
                sortSpec
            }, maximumResults);
            if(federationScope != null)
                query.setFederationScope(federationScope);
            if(spaceScope != null)
                query.setSpaceScope(spaceScope);
            if(mLogger.isDebugEnabled())
                queryDumper(query);
            cachedDSQuery = query;
            return query;
        }
        String classScope[] = null;
        // doQueries fills classSet with the class part of each property key whose class exists.
        // For example, a search on Document.title and Document.author yields the single class
        // scope Document.
        HashSet classSet = new HashSet();
        DSQueryExp queryExp = null;
        queryExp = doQueries(session, queryExp, propertyMap, classSet);
        if(!classSet.isEmpty())
        {
            classScope = new String[classSet.size()];
            classScope = (String[])classSet.toArray(classScope);
        }
        // The constructor's date filter is ANDed after the property terms and always targets
        // create_date.
        if(dateFilter != null)
            queryExp = doDateQuery(session, queryExp, dateFilter, endDateFilter, dateOperator);
        DSCollectionScope collectionScope = null;
        String scope = null;
        DSSpaceScope spaceScope = null;
        DSFederationScope federationScope = null;
        // propertyMap is null when only the base constructor was used; then no space or federation
        // scope is attached.
        if(propertyMap != null)
        {
            scope = (String)propertyMap.get("wantSpace");
            if(scope != null)
                spaceScope = setSpaceScope(session, propertyMap);
            else
                federationScope = setFederatedScope(propertyMap);
        }
        if(mLogger.isDebugEnabled())
            mLogger.debug("CompoundQueryXML: here's collectionScope: " + collectionScope);
        DSSortSpec sortSpecs[] = null;
        // A null or unrecognised sort key gives null, so no sort specification is passed.
        sortSpecs = getSort(sort, session);
        // Class scope from property keys takes precedence; xml_classname applies only when no
        // property key named an existing class.
        if(classScope == null && xml_classname != null)
        {
            classScope = new String[1];
            classScope[0] = xml_classname;
        }
        // Neither property terms nor a date filter produced an expression, so the request is
        // rejected as incomplete with the localized "SearchTerms" message.
        if(queryExp == null)
            throw new DSWebIncompleteException(MessageDB.get("SearchTerms", locale));
        DSSelectSet selectSet = DSSelectSet.NO_PROPERTIES;
        DSQuery query = new DSQuery(queryExp, selectSet, collectionScope, classScope, sortSpecs, maximumResults);
        if(federationScope != null)
            query.setFederationScope(federationScope);
        if(spaceScope != null)
            query.setSpaceScope(spaceScope);
        if(mLogger.isDebugEnabled())
            queryDumper(query);
        cachedDSQuery = query;
        return query;
    }

    /**
     * Scopes the search to the session's current space. Any exception, or a null space, yields
     * null. In that case the query carries neither a space nor a federation scope, because the
     * caller only builds one of the two.
     */
    private DSSpaceScope setSpaceScope(DSSession session, Map propertyMap)
        throws DSWebException
    {
        DSSpaceScope spaceScope = null;
        if(mLogger.isDebugEnabled())
            mLogger.debug("CompoundQueryXML: it's SCOPE_SPACE");
        try
        {
            String thisSpace = session.getSpace();
            if(thisSpace != null)
                spaceScope = new DSSpaceScope((new String[] {
                    thisSpace
                }));
        }
        catch(Exception e) { }
        return spaceScope;
    }

    /**
     * Reads federated_site0, federated_site1, ... and stops at the first missing key. With keys 0,
     * 1 and 3, only sites 0 and 1 are added. Returns null when federated_site0 is absent, leaving
     * the query without a federation scope.
     */
    private DSFederationScope setFederatedScope(Map propertyMap)
        throws DSWebException
    {
        DSFederationScope federationScope = null;
        for(int count = 0; count >= 0; count++)
        {
            String siteID = (String)propertyMap.get("federated_site" + count);
            if(siteID == null)
                break;
            if(federationScope == null)
                federationScope = new DSFederationScope();
            DSServerID memberSite = new DSServerID(siteID);
            federationScope.addServer(memberSite);
        }

        return federationScope;
    }

    /**
     * Maps a named sort key to sort specs: fixed names pick title, modified-date, class-name or
     * owner orders. Any other key of the form "Class.property" is accepted only if that class and
     * property exist. Everything else, including null, returns null.
     */
    private DSSortSpec[] getSort(String key, DSSession session)
        throws DSWebException
    {
        DSSortSpec sortSpecs[] = null;
        if(key != null)
            if(key.equals("title"))
            {
                sortSpecs = (new DSSortSpec[] {
                    new DSSortSpec("Object.title")
                });
            } else
            {
                if(key.equals("date"))
                {
                    // The second argument differs from the date_ascending case below, which passes
                    // 0 for the same property.
                    sortSpecs = (new DSSortSpec[] {
                        new DSSortSpec("Object.modified_date", 1)
                    });
                    return sortSpecs;
                }
                if(key.equals("date_ascending"))
                {
                    sortSpecs = (new DSSortSpec[] {
                        new DSSortSpec("Object.modified_date", 0)
                    });
                    return sortSpecs;
                }
                if(key.equals("type_and_title"))
                {
                    // Two specs sort by class name first, then by title within each class.
                    sortSpecs = (new DSSortSpec[] {
                        new DSSortSpec("classname"), new DSSortSpec("Object.title")
                    });
                    return sortSpecs;
                }
                if(key.equals("type_and_date"))
                {
                    sortSpecs = (new DSSortSpec[] {
                        new DSSortSpec("classname"), new DSSortSpec("Object.modified_date", 1)
                    });
                    return sortSpecs;
                }
                if(key.equals("title_reversed"))
                {
                    sortSpecs = (new DSSortSpec[] {
                        new DSSortSpec("Object.title", 1)
                    });
                    return sortSpecs;
                }
                if(key.equals("owner"))
                {
                    sortSpecs = (new DSSortSpec[] {
                        new DSSortSpec("owner")
                    });
                    return sortSpecs;
                }
                // Otherwise the key may name a "Class.property" to sort on
                try
                {
                    // For example, "Document.size" splits into class "Document" and property
                    // "size"; the full key is then used unchanged as the sort property.
                    int dotIndex = key.indexOf(".");
                    if(dotIndex > -1)
                    {
                        String className = key.substring(0, key.indexOf("."));
                        String shortPropName = key.substring(key.indexOf(".") + 1);
                        // Lookup failures are caught below and leave the result null, so an
                        // invalid key means no sort without any error.
                        DSClass theClass = session.getDSClass(className);
                        if(theClass != null)
                        {
                            DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
                            // Only a property the class actually describes is accepted as a sort
                            // key.
                            if(propDesc == null);
                            else
                                sortSpecs = (new DSSortSpec[] {
                                    new DSSortSpec(key)
                                });
                        }
                    }
                }
                catch(DSException e) { }
            }
        return sortSpecs;
    }

    /**
     * ANDs a date condition on create_date onto queryExp, or uses it alone when queryExp is null.
     */
    private DSQueryExp doDateQuery(DSSession session, DSQueryExp queryExp, Date date, Date endDate, String operator)
        throws DSWebException
    {
        String propName = "create_date";
        DSQueryExp nextExp = doDateQuery(session, propName, date, endDate, operator);
        if(queryExp == null)
            queryExp = nextExp;
        else
            queryExp = DSQuery.and((new DSQueryExp[] {
                queryExp, nextExp
            }));
        return queryExp;
    }

    /**
     * Builds one date comparison on propName, matching operator names ignoring case. "between"
     * requires endDate and uses strict bounds, keeping only values after date and before endDate,
     * with neither end included. An unknown or null operator, or "between" without endDate,
     * returns null.
     */
    private DSQueryExp doDateQuery(DSSession session, String propName, Date date, Date endDate, String operator)
        throws DSWebException
    {
        DSQueryExp exp1 = null;
        DSQueryExp nextExp = null;
        if("between".equalsIgnoreCase(operator))
        {
            if(endDate != null)
            {
                exp1 = DSQuery.gt(propName, date, 0);
                DSQueryExp exp2 = DSQuery.lt(propName, endDate, 0);
                nextExp = DSQuery.and((new DSQueryExp[] {
                    exp1, exp2
                }));
            }
        } else
        {
            if("before".equalsIgnoreCase(operator))
                exp1 = DSQuery.lt(propName, date, 0);
            else
            if("before_or_on".equalsIgnoreCase(operator))
                exp1 = DSQuery.le(propName, date, 0);
            else
            if("after_or_on".equalsIgnoreCase(operator))
                exp1 = DSQuery.ge(propName, date, 0);
            else
            if("on".equalsIgnoreCase(operator))
                exp1 = DSQuery.eq(propName, date, 0);
            else
            if("after".equalsIgnoreCase(operator))
                exp1 = DSQuery.gt(propName, date, 0);
            nextExp = exp1;
        }
        return nextExp;
    }

    /**
     * Checks that both bounds parse as int before building anything, so a bad value raises
     * VDFInvalidArgumentException naming the property and the offending text. Operators are
     * matched ignoring case. "between" needs the end value and is exclusive: between 10 and 20
     * matches 11 to 19 but not 10 or 20. An unknown operator returns null.
     */
    private DSQueryExp doIntegerQuery(DSSession session, String propName, DSQueryExp queryExp, String propValue0, String propValue1, String operator)
        throws DSWebException
    {
        DSQueryExp exp1 = null;
        DSQueryExp nextExp = null;
        try
        {
            // Parsed only to validate. A value outside int range, such as "3000000000", fails here
            // and is reported as invalid instead of overflowing.
            Integer.parseInt(propValue0);
        }
        catch(NumberFormatException e)
        {
            throw new VDFInvalidArgumentException(propName, propValue0);
        }
        if(propValue1 != null)
            try
            {
                Integer.parseInt(propValue1);
            }
            catch(NumberFormatException e)
            {
                throw new VDFInvalidArgumentException(propName, propValue1);
            }
        if("between".equalsIgnoreCase(operator))
        {
            if(propValue1 != null)
            {
                exp1 = DSQuery.gt(propName, Integer.parseInt(propValue0));
                DSQueryExp exp2 = DSQuery.lt(propName, Integer.parseInt(propValue1));
                nextExp = DSQuery.and((new DSQueryExp[] {
                    exp1, exp2
                }));
            }
        } else
        {
            if("less_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.lt(propName, Integer.parseInt(propValue0));
            else
            if("less_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.le(propName, Integer.parseInt(propValue0));
            else
            if("greater_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.ge(propName, Integer.parseInt(propValue0));
            else
            if("equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.eq(propName, Integer.parseInt(propValue0));
            else
            if("greater_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.gt(propName, Integer.parseInt(propValue0));
            nextExp = exp1;
        }
        return nextExp;
    }

    /**
     * Same contract as doIntegerQuery with float values. Float.parseFloat also accepts forms such
     * as "1e3" and "NaN", which pass validation.
     */
    private DSQueryExp doFloatQuery(DSSession session, String propName, DSQueryExp queryExp, String propValue0, String propValue1, String operator)
        throws DSWebException
    {
        DSQueryExp exp1 = null;
        DSQueryExp nextExp = null;
        try
        {
            Float.parseFloat(propValue0);
        }
        catch(NumberFormatException e)
        {
            throw new VDFInvalidArgumentException(propName, propValue0);
        }
        if(propValue1 != null)
            try
            {
                Float.parseFloat(propValue1);
            }
            catch(NumberFormatException e)
            {
                throw new VDFInvalidArgumentException(propName, propValue1);
            }
        if("between".equalsIgnoreCase(operator))
        {
            if(propValue1 != null)
            {
                exp1 = DSQuery.gt(propName, Float.parseFloat(propValue0));
                DSQueryExp exp2 = DSQuery.lt(propName, Float.parseFloat(propValue1));
                nextExp = DSQuery.and((new DSQueryExp[] {
                    exp1, exp2
                }));
            }
        } else
        {
            if("less_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.lt(propName, Float.parseFloat(propValue0));
            else
            if("less_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.le(propName, Float.parseFloat(propValue0));
            else
            if("greater_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.ge(propName, Float.parseFloat(propValue0));
            else
            if("equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.eq(propName, Float.parseFloat(propValue0));
            else
            if("greater_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.gt(propName, Float.parseFloat(propValue0));
            nextExp = exp1;
        }
        return nextExp;
    }

    /**
     * Same contract as doIntegerQuery with long values, so "3000000000" is accepted here while the
     * int variant rejects it.
     */
    private DSQueryExp doLongIntegerQuery(DSSession session, String propName, DSQueryExp queryExp, String propValue0, String propValue1, String operator)
        throws DSWebException
    {
        DSQueryExp exp1 = null;
        DSQueryExp nextExp = null;
        try
        {
            Long.parseLong(propValue0);
        }
        catch(NumberFormatException e)
        {
            throw new VDFInvalidArgumentException(propName, propValue0);
        }
        if(propValue1 != null)
            try
            {
                Long.parseLong(propValue1);
            }
            catch(NumberFormatException e)
            {
                throw new VDFInvalidArgumentException(propName, propValue1);
            }
        if("between".equalsIgnoreCase(operator))
        {
            if(propValue1 != null)
            {
                exp1 = DSQuery.gt(propName, Long.parseLong(propValue0));
                DSQueryExp exp2 = DSQuery.lt(propName, Long.parseLong(propValue1));
                nextExp = DSQuery.and((new DSQueryExp[] {
                    exp1, exp2
                }));
            }
        } else
        {
            if("less_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.lt(propName, Long.parseLong(propValue0));
            else
            if("less_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.le(propName, Long.parseLong(propValue0));
            else
            if("greater_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.ge(propName, Long.parseLong(propValue0));
            else
            if("equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.eq(propName, Long.parseLong(propValue0));
            else
            if("greater_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.gt(propName, Long.parseLong(propValue0));
            nextExp = exp1;
        }
        return nextExp;
    }

    /**
     * Same contract as doIntegerQuery with arbitrary-precision decimals, so a value such as
     * "12.345678901234567890" is compared without rounding.
     */
    private DSQueryExp doBigDecimalQuery(DSSession session, String propName, DSQueryExp queryExp, String propValue0, String propValue1, String operator)
        throws DSWebException
    {
        DSQueryExp exp1 = null;
        DSQueryExp nextExp = null;
        try
        {
            new BigDecimal(propValue0);
        }
        catch(NumberFormatException e)
        {
            throw new VDFInvalidArgumentException(propName, propValue0);
        }
        if(propValue1 != null)
            try
            {
                new BigDecimal(propValue1);
            }
            catch(NumberFormatException e)
            {
                throw new VDFInvalidArgumentException(propName, propValue1);
            }
        if("between".equalsIgnoreCase(operator))
        {
            if(propValue1 != null)
            {
                exp1 = DSQuery.gt(propName, new BigDecimal(propValue0));
                DSQueryExp exp2 = DSQuery.lt(propName, new BigDecimal(propValue1));
                nextExp = DSQuery.and((new DSQueryExp[] {
                    exp1, exp2
                }));
            }
        } else
        {
            if("less_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.lt(propName, new BigDecimal(propValue0));
            else
            if("less_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.le(propName, new BigDecimal(propValue0));
            else
            if("greater_than_or_equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.ge(propName, new BigDecimal(propValue0));
            else
            if("equals".equalsIgnoreCase(operator))
                exp1 = DSQuery.eq(propName, new BigDecimal(propValue0));
            else
            if("greater_than".equalsIgnoreCase(operator))
                exp1 = DSQuery.gt(propName, new BigDecimal(propValue0));
            nextExp = exp1;
        }
        return nextExp;
    }

    /**
     * Walks every map key, ANDs one sub-expression per property onto queryExp, and adds each
     * existing class name to set. The type code from the property descriptor picks the builder:
     * codes 1, 2, 23 and 22 go to the int, float, long and decimal builders, 11 and 21 to a text
     * match, and 4 to a date comparison. Any other code goes to a menu or boolean label lookup.
     * Keys whose class exists but whose property does not are skipped.
     */
    private DSQueryExp doQueries(DSSession session, DSQueryExp queryExp, Map propertyMap, Set set)
        throws DSWebException
    {
        if(propertyMap == null)
            return queryExp;
        Set keySet = propertyMap.keySet();
        Iterator iter = keySet.iterator();
        boolean useIntegerModel;
        do
        {
            if(!iter.hasNext())
                break;
            useIntegerModel = false;
            boolean useLongIntegerModel = false;
            boolean useBigDecimalModel = false;
            boolean useFloatModel = false;
            boolean useTextModel = true;
            boolean useDateModel = false;
            DSQueryExp nextExp = null;
            String propName = (String)iter.next();
            // Control keys are skipped by prefix, so any key starting with "federated",
            // "maximumResults" or "wantSpace" is never treated as a property.
            if(propName.startsWith("federated") || propName.startsWith("maximumResults") || propName.startsWith("wantSpace"))
                continue;
            String propValue = (String)propertyMap.get(propName);
            // Every remaining key must contain a dot. The part before the first dot is the class
            // and the rest is the property, so "Document.title_operator" splits into class
            // Document and property "title_operator".
            String className = propName.substring(0, propName.indexOf("."));
            String shortPropName = propName.substring(propName.indexOf(".") + 1);
            try
            {
                DSClass theClass = session.getDSClass(className);
                // When the class does not exist, the flags keep their defaults, so the value is
                // still searched as text on the full key and the class is not added to the scope.
                if(theClass != null)
                {
                    set.add(className);
                    DSPropDesc propDesc = null;
                    propDesc = theClass.getPropDesc(shortPropName);
                    if(propDesc == null)
                        continue;
                    // Rebuilds the same "Class.property" key. The companion keys below are found
                    // by appending "_end_value" and "_operator" to it.
                    propName = className + "." + shortPropName;
                    useIntegerModel = propDesc.getType() == 1;
                    useFloatModel = propDesc.getType() == 2;
                    useLongIntegerModel = propDesc.getType() == 23;
                    useBigDecimalModel = propDesc.getType() == 22;
                    // Each flag is computed on its own, but the branch below tests them in a fixed
                    // order, so only the first true flag is used.
                    useTextModel = propDesc.getType() == 11 || propDesc.getType() == 21;
                    useDateModel = propDesc.getType() == 4;
                }
            }
            catch(DSException e)
            {
                throw new DSWebQueryException(e);
            }
            if(useIntegerModel)
            {
                String endPropValue = (String)propertyMap.get(propName + "_end_value");
                String numericOperator = (String)propertyMap.get(propName + "_operator");
                nextExp = doIntegerQuery(session, propName, queryExp, propValue, endPropValue, numericOperator);
            } else
            if(useFloatModel)
            {
                String endPropValue = (String)propertyMap.get(propName + "_end_value");
                String numericOperator = (String)propertyMap.get(propName + "_operator");
                nextExp = doFloatQuery(session, propName, queryExp, propValue, endPropValue, numericOperator);
            } else
            if(useLongIntegerModel)
            {
                String endPropValue = (String)propertyMap.get(propName + "_end_value");
                String numericOperator = (String)propertyMap.get(propName + "_operator");
                nextExp = doLongIntegerQuery(session, propName, queryExp, propValue, endPropValue, numericOperator);
            } else
            if(useBigDecimalModel)
            {
                String endPropValue = (String)propertyMap.get(propName + "_end_value");
                String numericOperator = (String)propertyMap.get(propName + "_operator");
                nextExp = doBigDecimalQuery(session, propName, queryExp, propValue, endPropValue, numericOperator);
            } else
            if(useTextModel)
                nextExp = DSQuery.in(propName, exactOrStemmedExpression(propValue));
            else
            if(useDateModel)
            {
                Date dateFilter = null;
                String endPropValue = (String)propertyMap.get(propName + "_end_value");
                String dateOperator = (String)propertyMap.get(propName + "_operator");
                // An empty or missing start value leaves dateFilter null. A value GenericUtil
                // cannot parse, or one that parses to null, is reported as
                // VDFInvalidArgumentException for this property.
                if(propValue != null && propValue.length() > 0)
                    try
                    {
                        dateFilter = GenericUtil.stringToDate(propValue, session.getLocale());
                        if(dateFilter == null)
                            throw new VDFInvalidArgumentException(propName, propValue);
                    }
                    catch(Exception e1)
                    {
                        throw new VDFInvalidArgumentException(propName, propValue);
                    }
                Date endDateFilter = null;
                if(endPropValue != null && endPropValue.length() > 0)
                    try
                    {
                        endDateFilter = GenericUtil.stringToDate(endPropValue, session.getLocale());
                        if(endDateFilter == null)
                            throw new VDFInvalidArgumentException(propName, endPropValue);
                    }
                    catch(Exception e1)
                    {
                        throw new VDFInvalidArgumentException(propName, endPropValue);
                    }
                nextExp = doDateQuery(session, propName, dateFilter, endDateFilter, dateOperator);
            } else
            {
                // The typed text may be a menu label or a true/false label, so it is translated to
                // the stored value before matching; the match itself is built on the short
                // property name.
                String nextValue = menuOrBooleanValueForLabel(session, propName, propValue);
                nextExp = DSQuery.contains(shortPropName, exactOrStemmedExpression(nextValue));
            }
            // Terms are combined left to right in the map's key iteration order, so keys A, B and
            // C give and(and(A, B), C).
            if(queryExp == null)
                queryExp = nextExp;
            else
                queryExp = DSQuery.and((new DSQueryExp[] {
                    queryExp, nextExp
                }));
        } while(true);
        if(mLogger.isDebugEnabled())
            mLogger.debug("CompoundQueryXML.createDSQuery: here's classScope: " + set.toString());
        return queryExp;
    }

    /**
     * Extends queryExp by OR with a menu-value match for each searchable type-20 property whose
     * label equals simpleSearchTerm, ignoring case, in any of the session's label languages. When
     * classScope is given, only the classes it names are examined. Counting starts from
     * currentCount, and the whole search stops as soon as the count reaches stringCount.
     */
    private DSQueryExp addMenuTerms(DSSession session, DSQueryExp queryExp, String simpleSearchTerm, String classScope[], String boolean_op, Integer currentCount, int stringCount)
        throws DSWebException
    {
        try
        {
            String locales[] = session.getLabelLanguages();
            ArrayList list = new ArrayList();
            DSClass classes[] = null;
            if(classScope == null)
            {
                classes = session.getDSClasses();
            } else
            {
                // Classes are kept in classScope order, and names that match no class are dropped,
                // so a scope of only unknown names examines no classes.
                DSClass tempClasses[] = session.getDSClasses();
                for(int m = 0; m < classScope.length; m++)
                {
                    for(int n = 0; n < tempClasses.length; n++)
                        if(classScope[m].equals(tempClasses[n].getName()))
                        {
                            list.add(tempClasses[n]);
                            break;
                        }

                }

                classes = new DSClass[list.size()];
                classes = (DSClass[])list.toArray(classes);
            }
            // Holds the full property names already handled, so a property shared by several
            // classes contributes its terms only once.
            ArrayList doneThese = new ArrayList();
            int ci = 0;
            searchClasses:
            do
            {
                if(ci >= classes.length)
                    break;
                DSClass nextClass = classes[ci];
                DSPropDesc propDescs[] = nextClass.getPropDescs();
                int i = 0;
                do
                {
                    if(i >= propDescs.length)
                        break;
                    if(propDescs[i].isSearchable() && propDescs[i].getType() == 20 && !doneThese.contains(propDescs[i].getFullName()))
                    {
                        doneThese.add(propDescs[i].getFullName());
                        // Type-20 descriptors are treated as menu descriptors, and each stored
                        // menu value is compared through its label in each language.
                        String menuValues[] = ((DSMenuPropDesc)propDescs[i]).getMenuItems();
                        for(int j = 0; j < menuValues.length; j++)
                            for(int k = 0; k < locales.length; k++)
                                try
                                {
                                    // getLocale returns null for codes it cannot parse, and that
                                    // null is passed on. A DSException for one label is swallowed,
                                    // so the next language is tried.
                                    String label = nextClass.getMenuDescLabel(propDescs[i].getFullName(), menuValues[j], getLocale(locales[k]));
                                    if(!label.toUpperCase().equals(simpleSearchTerm.toUpperCase()))
                                        continue;
                                    // The query matches the stored menu value, not the label.
                                    DSQueryExp nextExp1 = DSQuery.in(propDescs[i].getFullName(), menuValues[j]);
                                    if(queryExp == null)
                                    {
                                        queryExp = nextExp1;
                                    } else
                                    {
                                        DSQueryExp previousExp = queryExp;
                                        queryExp = DSQuery.or(previousExp, nextExp1);
                                    }
                                    // currentCount is a local copy, so the count restarts on each
                                    // call. With a start of 1 and a cap of 100, the labelled break
                                    // fires after the 99th match.
                                    int count = currentCount.intValue();
                                    count++;
                                    currentCount = new Integer(count);
                                    if(count == stringCount)
                                        break searchClasses;
                                    // Leaves only the language loop: one match per menu value is
                                    // enough, and checking moves on to the next menu value.
                                    break;
                                }
                                catch(DSException xx) { }

                    }
                    i++;
                } while(true);
                ci++;
            } while(true);
        }
        catch(DSException dse)
        {
            throw new DSWebQueryException(dse);
        }
        return queryExp;
    }

    /**
     * Same walk as addMenuTerms, for searchable type-3 properties. When the term equals a
     * property's true label in some language, it ORs in a contains match on "true", and likewise
     * for the false label. Each property yields at most one term, taken from the first language
     * that matches.
     */
    private DSQueryExp addBooleanTerms(DSSession session, DSQueryExp queryExp, String simpleSearchTerm, String classScope[], String boolean_op, Integer currentCount, int stringCount)
        throws DSWebException
    {
        try
        {
            String locales[] = session.getLabelLanguages();
            ArrayList list = new ArrayList();
            DSClass classes[] = null;
            if(classScope == null)
            {
                classes = session.getDSClasses();
            } else
            {
                DSClass tempClasses[] = session.getDSClasses();
                for(int m = 0; m < classScope.length; m++)
                {
                    for(int n = 0; n < tempClasses.length; n++)
                        if(classScope[m].equals(tempClasses[n].getName()))
                        {
                            list.add(tempClasses[n]);
                            break;
                        }

                }

                classes = new DSClass[list.size()];
                classes = (DSClass[])list.toArray(classes);
            }
            ArrayList doneThese = new ArrayList();
            int ci = 0;
            searchClasses:
            do
            {
                if(ci >= classes.length)
                    break;
                DSClass nextClass = classes[ci];
                DSPropDesc propDescs[] = nextClass.getPropDescs();
                int i = 0;
                do
                {
                    if(i >= propDescs.length)
                        break;
                    if(propDescs[i].isSearchable() && propDescs[i].getType() == 3 && !doneThese.contains(propDescs[i].getFullName()))
                    {
                        doneThese.add(propDescs[i].getFullName());
                        for(int k = 0; k < locales.length; k++)
                            try
                            {
                                String trueLabel = nextClass.getTrueLabel(propDescs[i].getFullName(), getLocale(locales[k]));
                                String falseLabel = nextClass.getFalseLabel(propDescs[i].getFullName(), getLocale(locales[k]));
                                // The true label is tested first, so if both labels are equal in a
                                // language, only "true" is searched.
                                if(trueLabel.toUpperCase().equals(simpleSearchTerm.toUpperCase()))
                                {
                                    DSQueryExp nextExp1 = DSQuery.contains(propDescs[i].getFullName(), "true");
                                    if(queryExp == null)
                                    {
                                        queryExp = nextExp1;
                                    } else
                                    {
                                        DSQueryExp previousExp = queryExp;
                                        queryExp = DSQuery.or(previousExp, nextExp1);
                                    }
                                    int count = currentCount.intValue();
                                    count++;
                                    currentCount = new Integer(count);
                                    if(count == stringCount)
                                        break searchClasses;
                                    break;
                                }
                                if(falseLabel.toUpperCase().equals(simpleSearchTerm.toUpperCase()))
                                {
                                    DSQueryExp nextExp2 = DSQuery.contains(propDescs[i].getFullName(), "false");
                                    if(queryExp == null)
                                    {
                                        queryExp = nextExp2;
                                    } else
                                    {
                                        DSQueryExp previousExp = queryExp;
                                        queryExp = DSQuery.or(previousExp, nextExp2);
                                    }
                                    int count = currentCount.intValue();
                                    count++;
                                    currentCount = new Integer(count);
                                    if(count == stringCount)
                                        break searchClasses;
                                    break;
                                }
                            }
                            catch(DSException xx) { }

                    }
                    i++;
                } while(true);
                ci++;
            } while(true);
        }
        catch(DSException dse)
        {
            throw new DSWebQueryException(dse);
        }
        return queryExp;
    }

    // A term wrapped in double quotes is matched exactly, anything else is stemmed
    private DSTextPatternExp exactOrStemmedExpression(String whatTheUserTyped)
    {
        // Surrounding whitespace is trimmed first, so ' "budget" ' becomes an exact match on
        // budget. The length check keeps a lone quote character on the stemmed path.
        String userString = whatTheUserTyped.trim();
        if(userString.length() > 1 && userString.startsWith("\"") && userString.endsWith("\""))
        {
            String sub = userString.substring(1, userString.length() - 1);
            return DSQuery.exact(sub);
        } else
        {
            return DSQuery.stem(userString);
        }
    }

    /**
     * Converts a displayed label to the value stored for a menu (type 20) or boolean (type 3)
     * property. The input is returned unchanged for any other type, when propName is null or has
     * no dot, or when no label matches. Menu labels are compared in the session locale first, then
     * in every label language; boolean labels follow the same order and return "true" or "false".
     * Matching ignores case.
     */
    private String menuOrBooleanValueForLabel(DSSession session, String propName, String nextValue)
        throws DSWebException
    {
        if(propName == null)
            return nextValue;
        int dotAt = propName.indexOf(".");
        if(dotAt == -1)
            return nextValue;
        String className = propName.substring(0, dotAt);
        String shortPropName = propName.substring(propName.indexOf(".") + 1);
        try
        {
            // Precondition: propName names an existing class and property. doQueries reaches this
            // method only in that case.
            DSClass theClass = session.getDSClass(className);
            DSPropDesc propDesc = theClass.getPropDesc(shortPropName);
            if(propDesc.getType() != 20 && propDesc.getType() != 3)
                return nextValue;
            if(propDesc.getType() == 20)
            {
                String menuValues[] = ((DSMenuPropDesc)propDesc).getMenuItems();
                int i = 0;
                do
                {
                    if(i >= menuValues.length)
                        break;
                    try
                    {
                        // A missing label for any item ends this first pass at once, leaving the
                        // remaining items to the per-language pass below.
                        String labelInNativeLanguage = theClass.getMenuDescLabel(propName, menuValues[i], session.getLocale());
                        if(labelInNativeLanguage.toUpperCase().equals(nextValue.toUpperCase()))
                            return menuValues[i];
                    }
                    catch(Exception e)
                    {
                        mLogger.debug("CompoundQueryXML.menuOrBooleanValueForLabel: in the spirit of AR 26113, there isn't a label for property " + propName + " menu " + menuValues[i] + " in locale " + session.getLocale() + ".  Can't search this");
                        break;
                    }
                    i++;
                } while(true);
                String locales[] = session.getLabelLanguages();
                for(int lang_count = 0; lang_count < locales.length; lang_count++)
                {
                    for(int menuitem_count = 0; menuitem_count < menuValues.length; menuitem_count++)
                    {
                        try
                        {
                            // A failure here ends only the current language's loop, so the next
                            // language is still tried.
                            String labelInNextLanguage = theClass.getMenuDescLabel(propName, menuValues[menuitem_count], getLocale(locales[lang_count]));
                            if(labelInNextLanguage.toUpperCase().equals(nextValue.toUpperCase()))
                                return menuValues[menuitem_count];
                        }
                        catch(Exception e)
                        {
                            mLogger.debug("CompoundQueryXML.menuOrBooleanValueForLabel.2: in the spirit of AR 26113, there isn't a label for property " + propName + " menu " + menuValues[menuitem_count] + " in locale " + session.getLocale() + ".  Can't search this");
                            break;
                        }
                    }
                }
                return nextValue;
            }
            try
            {
                // Boolean labels are checked in the session locale first, then in each label
                // language; the first label equal to the text, ignoring case, decides.
                String trueValue = theClass.getTrueLabel(propName, session.getLocale());
                if(nextValue.equalsIgnoreCase(trueValue))
                    return "true";
                String falseValue = theClass.getFalseLabel(propName, session.getLocale());
                if(nextValue.equalsIgnoreCase(falseValue))
                    return "false";
                String locales[] = session.getLabelLanguages();
                for(int j = 0; j < locales.length; j++)
                {
                    trueValue = theClass.getTrueLabel(propName, getLocale(locales[j]));
                    if(nextValue.equalsIgnoreCase(trueValue))
                        return "true";
                    falseValue = theClass.getFalseLabel(propName, getLocale(locales[j]));
                    if(nextValue.equalsIgnoreCase(falseValue))
                        return "false";
                }

                return nextValue;
            }
            catch(DSException labelException)
            {
                // Error code 27 is logged and the text is used unchanged. Any other label error is
                // rethrown and reported through the outer catch as DSWebQueryException.
                if(labelException.getErrorCode() == 27)
                    mLogger.debug("CompoundQueryXML.menuOrBooleanValueForLabel: ***AR27344*** The property label for a given locale isn't in the database for this property name: " + propName + ", use the default value: " + nextValue);
                else
                    throw labelException;
            }
        }
        catch(DSException dse)
        {
            throw new DSWebQueryException(dse);
        }
        return nextValue;
    }

    private String[] getDefaultClassScope(DSSession session)
        throws DSWebQueryException
    {
        return null;
    }

    /**
     * Turns a label-language code into a Locale: "en_US" or "en-US" gives language en and country
     * US, and "ja" gives ja with no country. A country not of two letters is dropped, and a
     * language not of exactly two letters, such as "eng", yields null.
     */
    private static Locale getLocale(String theLocale)
    {
        StringTokenizer theTokens = new StringTokenizer(theLocale, "_-");
        String theLanguage = null;
        String theCountry = null;
        if(theTokens.hasMoreTokens())
            theLanguage = theTokens.nextToken();
        if(theTokens.hasMoreTokens())
            theCountry = theTokens.nextToken();
        if(theLanguage != null && theLanguage.length() == 2)
            if(theCountry != null && theCountry.length() == 2)
                return new Locale(theLanguage, theCountry);
            else
                return new Locale(theLanguage, "");
        else
            return null;
    }

    /**
     * Clears whatsNewDate; the cached query and the other fields are kept.
     */
    public void cleanup()
    {
        whatsNewDate = null;
    }

    /**
     * Logs the built query: class scopes, collection scope, limit, selected properties, sort specs
     * and then the expression tree through dumpExp. Every caller here invokes it only when debug
     * logging is enabled.
     */
    private void queryDumper(DSQuery query)
    {
        mLogger.debug("CompoundQueryXML.queryDumper: starting...");
        String classScope[] = query.getClassScopes();
        if(classScope == null)
        {
            mLogger.debug("CompoundQueryXML.queryDumper: classScope is null");
        } else
        {
            mLogger.debug("CompoundQueryXML.queryDumper: will be searching on this many classes in class scope: " + classScope.length);
            for(int i = 0; i < classScope.length; i++)
                mLogger.debug("CompoundQueryXML.queryDumper: next class scope: " + classScope[i]);

        }
        DSCollectionScope collectionScope = query.getCollectionScope();
        if(collectionScope == null)
        {
            mLogger.debug("CompoundQueryXML.queryDumper: collectionScope is null");
        } else
        {
            // getCollections is read again on each step, and null entries are skipped.
            for(int i = 0; i < collectionScope.getCollections().length; i++)
                if(collectionScope.getCollections()[i] != null)
                    mLogger.debug("CompoundQueryXML.queryDumper: searching on this collection: " + collectionScope.getCollections()[i] + ", with these ancestors: " + collectionScope.allAncestors());

        }
        mLogger.debug("CompoundQueryXML.queryDumper: searching to this limit: " + query.getLimit());
        DSSelectSet selectSet = query.getSelectSet();
        if(selectSet == null)
        {
            mLogger.debug("CompoundQueryXML.queryDumper: select set is null");
        } else
        {
            Iterator iter = selectSet.iterator();
            while(iter.hasNext()) 
                mLogger.debug("CompoundQueryXML.queryDumper: next prop name in select set: " + iter.next());
        }
        DSSortSpec sortSpecs[] = query.getSortSpecs();
        if(sortSpecs == null)
        {
            mLogger.debug("CompoundQueryXML.queryDumper: sortSpecs is null");
        } else
        {
            mLogger.debug("CompoundQueryXML.queryDumper: got this many sort specs: " + sortSpecs.length);
            for(int i = 0; i < sortSpecs.length; i++)
                mLogger.debug("CompoundQueryXML.queryDumper: sorting on this property: " + sortSpecs[i].getProperty() + " in this order: " + sortSpecs[i].getOrder() + " and ascending is " + sortSpecs[i].isAscending());

        }
        DSQueryExp exp = query.getExpression();
        if(exp == null)
            mLogger.debug("CompoundQueryXML.queryDumper: expression is null");
        else
            dumpExp(exp);
    }

    /**
     * Recursively logs an expression tree, labelling operator codes with the names listed in each
     * branch. Codes not listed fall back to "HUH?" or "Huh?". Nested logical expressions are
     * indented through the shared indent field.
     */
    private void dumpExp(DSQueryExp exp)
    {
        if(exp instanceof DSLogicalExp)
        {
            String opString = "HUH?";
            if(((DSLogicalExp)exp).operator == 2)
                opString = "And";
            else
            if(((DSLogicalExp)exp).operator == 1)
                opString = "Not";
            else
            if(((DSLogicalExp)exp).operator == 4)
                opString = "Accrue";
            else
            if(((DSLogicalExp)exp).operator == 3)
                opString = "OR";
// The labelled break always lands on the line that removes the two spaces added below, so indent
// returns to its previous width after each logical expression.
subexpressions:
            {
                mLogger.debug(indent + "CompoundQueryXML.queryDumper: For DSLogicalExp operator " + opString + ", here are the subexpressions: ");
                indent += "  ";
                // Each child is dumped recursively, so a tree and(A, or(B, C)) logs B and C four
                // spaces deeper than the "and" header.
                Iterator iter = ((DSLogicalExp)exp).expressions.iterator();
                DSQueryExp subExp;
                do
                {
                    if(!iter.hasNext())
                        break subexpressions;
                    subExp = (DSQueryExp)iter.next();
                    mLogger.debug(indent + "CompoundQueryXML.queryDumper: next subexpression inside '" + opString + "': ");
                    dumpExp(subExp);
                } while(true);
            }
            indent = indent.substring(0, indent.length() - 2);
            mLogger.debug(indent + "CompoundQueryXML.queryDumper: For the above DSLogicalExp operator " + opString + ", DONE with the subexpressions");
        } else
        if(exp instanceof DSNumberRelExp)
        {
            String opString = "Huh?";
            // Relational codes 1 to 6 are logged as Eq, Ne, Lt, Le, Gt and Ge; the date branch
            // below uses the same table.
            if(exp.operator == 1)
                opString = "Eq";
            else
            if(exp.operator == 2)
                opString = "Ne";
            else
            if(exp.operator == 3)
                opString = "Lt";
            else
            if(exp.operator == 4)
                opString = "Le";
            else
            if(exp.operator == 5)
                opString = "Gt";
            else
            if(exp.operator == 6)
                opString = "Ge";
            mLogger.debug(indent + "CompoundQueryXML.queryDumper: next DSNumberRelExp is prop=" + ((DSNumberRelExp)exp).propname + ", value=" + ((DSNumberRelExp)exp).literal + " and the operator is " + opString);
        } else
        if(exp instanceof DSDateRelExp)
        {
            String opString = "Huh?";
            if(exp.operator == 1)
                opString = "Eq";
            else
            if(exp.operator == 2)
                opString = "Ne";
            else
            if(exp.operator == 3)
                opString = "Lt";
            else
            if(exp.operator == 4)
                opString = "Le";
            else
            if(exp.operator == 5)
                opString = "Gt";
            else
            if(exp.operator == 6)
                opString = "Ge";
            mLogger.debug(indent + "CompoundQueryXML.queryDumper: next DSDateRelExp is prop=" + ((DSDateRelExp)exp).propname + ", value=" + ((DSDateRelExp)exp).literal + " and the operator is " + opString);
        } else
        if(exp instanceof DSTextMatchExp)
        {
            // Text matches also log their pattern: a simple pattern's literal is printed, while
            // proximity and other patterns are only named.
            DSTextPatternExp pattern = ((DSTextMatchExp)exp).textExpression;
            String opString = "HUH?";
            if(((DSTextMatchExp)exp).operator == 1)
                opString = "Contains";
            else
            if(((DSTextMatchExp)exp).operator == 2)
                opString = "Matches";
            else
            if(((DSTextMatchExp)exp).operator == 3)
                opString = "In";
            mLogger.debug(indent + "CompoundQueryXML.queryDumper: modifier is " + exp.modifier + " and operator is " + opString);
            if((Object)pattern instanceof DSTextProximityExp)
                mLogger.debug(indent + "CompoundQueryXML.queryDumper: next DSTextMatchExp is prop=" + ((DSTextMatchExp)exp).propname + "(a proximity expression????)");
            else
            if(pattern instanceof DSTextSimpleExp)
                mLogger.debug(indent + "CompoundQueryXML.queryDumper: next DSTextMatchExp is prop=" + ((DSTextMatchExp)exp).propname + "value=" + ((DSTextSimpleExp)pattern).literal);
            else
                mLogger.debug(indent + "CompoundQueryXML.queryDumper: next DSTextMatchExp is prop=" + ((DSTextMatchExp)exp).propname + "NEITHER a proximity nor a DSTextSimpleExp???");
        } else
        if((Object)exp instanceof DSTextPatternExp)
            mLogger.debug(indent + "CompoundQueryXML.queryDumper: next DSTextPatternExp is ...later...");
        else
            mLogger.debug(indent + "CompoundQueryXML.queryDumper: rats.  Got this kind of exp: " + exp.getClass().getName());
    }

    /**
     * Map key read for the result limit; the default used when it is absent follows.
     */
    public static final String MAXIMUM_RESULTS = "maximumResults";
    public static final String MAXIMUM_RESULTS_DEFAULT = "100";
    private String scope;
    /**
     * Limit handed to every DSQuery built outside the XML path.
     */
    private int maximumResults;
    /**
     * Search input: "Class.property" keys with their values and the "_end_value" and "_operator"
     * companions, plus the control keys for limit, space and federated sites.
     */
    private Map propertyMap;
    private Date dateFilter;
    private Date endDateFilter;
    private String dateOperator;
    private String sort;
    private Date whatsNewDate;
    public static final String SCOPE_SITE = "Site";
    public static final String SCOPE_SPACE = "Space";
    private static final String SCOPE_ALL_FEDERATED = "AllFederated";
    private static final String SCOPE_SELECT_FEDERATED = "SelectFederated";
    private static final String SCOPE = "scope";
    /**
     * Prefix for keys built by createKey, taken once from DSPagedObjectBean in the static
     * initialiser.
     */
    private static final String QUERY_KEY;
    private String queryXMLString;
    private String simpleSearchTerm;
    private boolean doingSimpleSearch;
    private DSLogger mLogger;
    private VDFSession vdfsession;

    /**
     * Forms a key by appending searchId to QUERY_KEY, so "42" gives the prefix followed by 42.
     */
    public static String createKey(String searchId)
    {
        return QUERY_KEY + searchId;
    }

    /**
     * First query built by createDSQuery; once set, every later call returns it unchanged.
     */
    private DSQuery cachedDSQuery;
    /**
     * Class name used as class scope when no property key names an existing class, and as the only
     * class scope for simple searches.
     */
    private String xml_classname;
    /**
     * Current indentation for dumpExp: two spaces per logical expression still being dumped.
     */
    String indent = "";

    static 
    {
        QUERY_KEY = DSPagedObjectBean.createKey();
    }
}
