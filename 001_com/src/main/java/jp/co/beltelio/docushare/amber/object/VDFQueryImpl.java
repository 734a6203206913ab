/*
 * Wraps one DSQuery for the templates of a search UI. It reports the query's scope, class filter
 * and sort order, and gives a localized readable form of the query. It also turns the query
 * expression back into the flat list of search terms that an advanced search form shows. On first
 * use of any term accessor, setupSearchInfo walks the expression through getSearchTerms and
 * expressionTerms into UISearchTerm objects, then deals them in order into content types, text,
 * absolute date, relative date, numeric and menu lists that the index-based accessors read through
 * their search_term argument. Several results are computed once and cached in fields, and the
 * class also lists classes, properties and menu items for building the form and saves search
 * preferences for the query's scope.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSDurationRelExp;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import jp.co.beltelio.docushare.amber.ClassComparator;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebQueryException;
import jp.co.beltelio.docushare.amber.PropDescComparator;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;

/**
 * VDF wrapper for DSQuery
 */
public class VDFQueryImpl extends VDFBaseProxyObject implements VDFQuery {

    /**
     * logger instance. 
     */
    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * Server session taken from the VDFSession at construction; used for class, property and label
     * lookups and for the locale of every localized string built here.
     */
    private DSSession dssession;

    /**
     * The wrapped query that every accessor reads; only the collection-scope constructor changes
     * it after it is set.
     */
    private DSQuery dsquery;

    /**
     * Preference payload given to one constructor; initPreference stores it, or stores null when
     * it is null or empty.
     */
    private String selectedPropsStr = null;
    
    /**
     *  A list of property names that will be ignored for searchable properties.
     */
    private final List<String> IGNORED_PROPS = Collections.unmodifiableList(new ArrayList<String>() {
        {
            add("Object.title");
            add("Object.summary");
            add("Object.modified_date");
            add("Document.size");
        }
    });

    /**
     * @param vdfsession
     * @param dsquery
     */
    public VDFQueryImpl(final VDFSession vdfsession, final DSQuery dsquery) {
        // Wraps an existing query as it is, with no selected-properties string, so initPreference
        // would store null.
        super(vdfsession);
        this.dssession = vdfsession.getDSSession();
        this.dsquery = dsquery;
    }
    
    /**
     * @param vdfsession
     * @param dsquery
     * @param selectedPropsStr
     */
    public VDFQueryImpl(final VDFSession vdfsession, final DSQuery dsquery, final String selectedPropsStr) {
        // Same as the two-argument form, but also keeps selectedPropsStr for initPreference.
        super(vdfsession);
        this.dssession = vdfsession.getDSSession();
        this.dsquery = dsquery;
        this.selectedPropsStr = selectedPropsStr;
    }    

    /**
     * Hit limit for a query built by the session-only constructor; field initializers run before
     * that constructor's body, so the new query gets 100.
     */
    int defaultNResults = 100;

    /**
     * Passed as the sort argument of a new default query; it is null here.
     */
    String defaultSortProp = null;

    /**
     * When non-null, the session-only constructor builds a content-type match from it; it is null
     * here.
     */
    String defaultDocType = null;

    /**
     * @param vdfsession
     */
    public VDFQueryImpl(final VDFSession vdfsession) {
        // Builds a query over all properties with no collection scope, no class scopes and no
        // expression, using defaultSortProp and defaultNResults as its limit.
        super(vdfsession);
        this.dssession = vdfsession.getDSSession();
        DSQueryExp expr = null;
        if (null != defaultDocType) {
            expr = DSQuery.matches("Document.content_type", defaultDocType);
        }

        // Arguments in order: collection scope, select set, class scopes, expression, sort, max
        // hits.
        this.dsquery = new DSQuery(null, // collection scope
            DSSelectSet.ALL_PROPERTIES, // selectset
            null, // class scopes
            null, // DSQueryExp
            defaultSortProp, // sort specs
            defaultNResults); // maxhits
    }

    /**
     * @param vdfsession
     * @param targetCollection
     */
    public VDFQueryImpl(final VDFSession vdfsession, final DSHandle targetCollection) {
        // Starts from the default query of the session-only constructor, then narrows it to the
        // single collection given.
        this(vdfsession);
        DSCollectionScope scope = new DSCollectionScope(new DSHandle[] { targetCollection }, true);
        this.dsquery.setCollectionScope(scope);
    }

    public int nresults() throws DSWebException {
        // Reads the nresults request parameter and falls back to 100 when it is absent; this is
        // the request's value, not the query's own limit, which getMaxResults returns.
        return getIntParameter("nresults", 100);
    }

    /**
     * Looks the name up in the current web request's parameter map and parses only its first
     * value. A missing parameter returns defaultValue, and a value such as "abc" becomes a
     * DSWebIllegalFormatException that carries the parameter name.
     */
    private int getIntParameter(final String name, final int defaultValue) throws DSWebException {
        String[] arg = (String[]) session.getWebRequest().getParameterMap().get(name);

        if (arg == null) {
            return defaultValue;
        }

        int nresults = defaultValue;

        try {
            nresults = Integer.parseInt(arg[0]);
        } catch (NumberFormatException ex) {
            throw new DSWebIllegalFormatException(name);
        }

        return nresults;
    }

    /**
     * Perform a pretty print on the query statement. The brief labels for search
     * like "<" and "AND" are changed into locale specific long forms. For example,
     * "<" -> "less than".
     *
     * @return human readable string of query statement.
     */
    public String pprint() {

        // A query without an expression prints as empty text before any config or session lookups
        // are made.
        DSQueryExp myExp = this.dsquery.getExpression();
        if (myExp == null) {
            return "";
        }

        DSConfig config = ConfigManager.getInstance().getDSConfig();

        // Maps the keys that toPrintString looks up to display text: operator keys to localized
        // messages, and property full names to property labels.
        HashMap stringMap = new HashMap();

        try {

            // Each operator key is paired with a SearchResults.pprint message in the session
            // locale; STRING and NOT_STRING use the CONTAINS_CHARACTERS messages.
            stringMap.put("AND", config.getMessage("SearchResults.pprint.AND", this.dssession.getLocale()));
            stringMap.put("NOT", config.getMessage("SearchResults.pprint.NOT", this.dssession.getLocale()));
            stringMap
                .put("AND_NOT", config.getMessage("SearchResults.pprint.AND_NOT", this.dssession.getLocale()));
            stringMap.put("ACCRUE", config.getMessage("SearchResults.pprint.ACCRUE", this.dssession.getLocale()));
            stringMap.put("OR", config.getMessage("SearchResults.pprint.OR", this.dssession.getLocale()));
            stringMap.put("EQUALS", config.getMessage("SearchResults.pprint.EQUALS", this.dssession.getLocale()));
            stringMap
                .put("NOT_EQUALS", config.getMessage("SearchResults.pprint.NOT_EQUALS", this.dssession.getLocale()));
            stringMap
                .put("LESS_THAN", config.getMessage("SearchResults.pprint.LESS_THAN", this.dssession.getLocale()));
            stringMap
                .put(
                    "LESS_THAN_OR_EQUALS",
                    config.getMessage("SearchResults.pprint.LESS_THAN_OR_EQUALS", this.dssession.getLocale()));
            stringMap
                .put(
                    "GREATER_THAN",
                    config.getMessage("SearchResults.pprint.GREATER_THAN", this.dssession.getLocale()));
            stringMap
                .put(
                    "GREATER_THAN_OR_EQUALS",
                    config.getMessage("SearchResults.pprint.GREATER_THAN_OR_EQUALS", this.dssession.getLocale()));
            stringMap
                .put("IS_BEFORE", config.getMessage("SearchResults.pprint.IS_BEFORE", this.dssession.getLocale()));
            stringMap
                .put("IS_AFTER", config.getMessage("SearchResults.pprint.IS_AFTER", this.dssession.getLocale()));
            stringMap
                .put(
                    "IS_BEFORE_OR_ON",
                    config.getMessage("SearchResults.pprint.IS_BEFORE_OR_ON", this.dssession.getLocale()));
            stringMap.put(
                "IS_AFTER_OR_ON",
                config.getMessage("SearchResults.pprint.IS_AFTER_OR_ON", this.dssession.getLocale()));
            stringMap.put("IS_ON", config.getMessage("SearchResults.pprint.IS_ON", this.dssession.getLocale()));
            stringMap.put("IS_NOT_ON", config.getMessage("SearchResults.pprint.IS_NOT_ON", this.dssession.getLocale()));
            stringMap.put("CONTAINS", config.getMessage("SearchResults.pprint.CONTAINS", this.dssession.getLocale()));
            stringMap.put(
                "STRING",
                config.getMessage("SearchResults.pprint.CONTAINS_CHARACTERS", this.dssession.getLocale()));
            stringMap.put(
                "NOT_STRING",
                config.getMessage("SearchResults.pprint.NOT_CONTAINS_CHARACTERS", this.dssession.getLocale()));
            stringMap
                .put("NOT_CONTAINS", config.getMessage("SearchResults.pprint.NOT_CONTAINS", this.dssession.getLocale()));
            stringMap.put("ANY_PART", config.getMessage("SearchResults.pprint.ANY_PART", this.dssession.getLocale()));
            stringMap
                .put("BEFORE_SIGN", config.getMessage("SearchResults.pprint.BEFORE_SIGN", this.dssession.getLocale()));
            stringMap.put("AFTER_SIGN", config.getMessage("SearchResults.pprint.AFTER_SIGN", this.dssession.getLocale()));

            // Adds a label for every property of every class, keyed by the property's full name; a
            // later class overwrites an earlier entry for the same full name.
            DSClass dsclasses[] = this.dssession.getDSClasses();
            DSPropDesc[] propDescs;

            for (int i = 0; i < dsclasses.length; i++) {
                propDescs = dsclasses[i].getPropDescs();
                // Properties reached through the Object or Workspace class get the bare label;
                // those of any other class get the class label as a prefix.
                if (dsclasses[i].getName().equalsIgnoreCase("Object")
                    || dsclasses[i].getName().equalsIgnoreCase("Workspace")) {

                    for (DSPropDesc propDesc : propDescs) {
                        String label = "";
                        // The label lookup falls back from the session locale to English and then
                        // to the property's short name, logging each miss at info level.
                        try {
                            label = propDesc.getPropLabel(this.dssession.getLocale());
                        } catch (DSException de1) {
                            mLogger.info("fail to find " + this.dssession.getLocale() + " label for: "
                                + propDesc.getFullName() + " in class: " + dsclasses[i].getName() + ". Try English Locale.");
                            try {
                                label = propDesc.getPropLabel(Locale.ENGLISH);
                            } catch (DSException de2) {
                                mLogger
                                    .info("fail to find English label for: " + propDesc.getFullName() + " in class: "
                                        + dsclasses[i].getName() + ". Use class name.");
                                label = propDesc.getName();
                            }
                        }

                        stringMap.put(propDesc.getFullName(), label);
                    }
                } 
                else {

                    for (DSPropDesc propDesc : propDescs) {
                        String label = "";
                        String labelClassName = "";
                        try {
                            label = propDesc.getPropLabel(this.dssession.getLocale());
                        } catch (DSException de1) {
                            mLogger.info("fail to find " + this.dssession.getLocale() + " label for: "
                                + propDesc.getFullName() + " in class: " + dsclasses[i].getName() + ". Try English Locale.");
                            try {
                                label = propDesc.getPropLabel(Locale.ENGLISH);
                            } catch (DSException de2) {
                                mLogger
                                    .info("fail to find English label for: " + propDesc.getFullName() + " in class: "
                                        + dsclasses[i].getName() + ". Use class name.");
                                label = propDesc.getName();
                            }
                        }                       
                        
                        // The class label uses the same fallback chain as the property label:
                        // session locale, then English, then the class name.
                        try {
                            labelClassName = dsclasses[i].getLabel(this.dssession.getLocale());
                        } catch (DSException de1) {
                            mLogger.info("fail to find " + this.dssession.getLocale() + " label for: "
                                + dsclasses[i].getName() + " " + propDesc.getFullName() + " in class: " + dsclasses[i].getName() + ". Try English Locale.");
                            try {
                                labelClassName = dsclasses[i].getLabel(Locale.ENGLISH);
                            } catch (DSException de2) {
                                mLogger
                                    .info("fail to find English label for: "
                                        + dsclasses[i].getName() + " " + propDesc.getFullName() + " in class: "
                                        + dsclasses[i].getName() + ". Use class name.");
                                labelClassName = dsclasses[i].getName();
                            }
                        }
                        
                        // Example: class label "Memo" and property label "Author" give "(Memo)
                        // Author".
                        String propName_ClassName = "(" + labelClassName + ") " + label;
                        stringMap.put(propDesc.getFullName(), propName_ClassName);
                    }
                }
            }
            String formatString = null;
            boolean is24HourClock = false;            
            // The 24-hour short date-time format is used only when MessageDB returns "yes" (any
            // case) for 24_hour_clock; any other value or null keeps date_time_short.
            String twenty_four_hour_clock = MessageDB.get("24_hour_clock", this.dssession.getLocale());
                if (twenty_four_hour_clock != null && 
                		twenty_four_hour_clock.equalsIgnoreCase("yes")) {
                		is24HourClock = true;
                }
            if(!is24HourClock) {
                formatString = session.getDateTimeStringFormat("date_time_short");     
            }
            else {
                formatString = session.getDateTimeStringFormat("date_time_short_24");
            }

            // The query renders itself with the map and format built above, and the text passes
            // through AmberUtility.escapeValue before it is returned.
            String expstring = this.dsquery.toPrintString(stringMap, formatString, this.dssession.getLocale());
            return AmberUtility.escapeValue(expstring);
        } catch (DSException dex) {
        		
        }

        // Reached only after a DSException was caught above, so any failure while collecting
        // messages or labels yields an empty string.
        return "";

    }

    // is_filtered returns true if query is filtered on type (eg. just
    // Documents)
    public boolean is_filtered() throws DSException {
        // True when the query lists at least one class scope.
        return this.dsquery.getClassScopes().length > 0;
    }

    public VDFArrayList types() throws DSException {
        // Builds one entry per class scope, with "name" set to the scope string and "label" to the
        // class label in the session locale. The class name is used when the label lookup throws
        // or returns null.
        VDFArrayList a_types = new VDFArrayList();
        String[] classes = this.dsquery.getClassScopes();
        for (int i = 0; i < classes.length; i++) {
            DSClass dsclass = this.dssession.getDSClass(classes[i]);
            VDFSimpleObject ent = new VDFSimpleObject();
            String label = null;
            try {
                label = dsclass.getLabel(this.dssession.getLocale());
            } catch (Exception ex) {
            };
            if (label == null) {
                label = dsclass.getName();
            }
            ent.put("name", classes[i]);
            ent.put("label", label);
            a_types.add(ent);
        }
        return a_types;
    }

    public boolean is_scoped() {
        // Scoped means a first collection handle exists and its text is not "Site", compared
        // ignoring case. A null scope, a null or empty handle array, or a null first handle all
        // count as unscoped.
        DSCollectionScope myCollScope = this.dsquery.getCollectionScope();
        if (myCollScope == null)
            return false;
        DSHandle scopeHandles[] = myCollScope.getCollections();
        if (scopeHandles == null)
            return false;
        if (scopeHandles.length <= 0)
            return false;
        if (scopeHandles[0] == null)
            return false;
        if (scopeHandles[0].toString().equalsIgnoreCase("Site"))
            return false;
        return true;
    }

    public boolean is_federation_scoped() {
        // True only when a federation scope exists and names at least one server ID.
        DSFederationScope fedScope = this.dsquery.getFederationScope();
        
        if (fedScope == null)
        	return false;
        
        DSServerID svrIds[] = fedScope.getServerIDs();
            
        if (svrIds == null || svrIds.length <= 0)
            return false;

        return true;        
    }

    public boolean is_deep_scoped() {
        // Reports the scope's allAncestors flag; a query with no collection scope gives false.
        DSCollectionScope myCollScope = this.dsquery.getCollectionScope();
        if (myCollScope == null)
            return false;
        return myCollScope.allAncestors();
    }
    
    /**
     * Cache for scope(); it is filled on the first call and then returned unchanged.
     */
    VDFObject firstScopedObject = null;

    /**
     * Resolves the first handle of the collection scope through the session into a VDF object. It
     * expects a collection scope with at least one handle, which prefScope checks with is_scoped
     * before calling it.
     */
    public VDFObject scope() throws DSException, DSWebException {
    		// only the first handle of the collection scope is used

        if (this.firstScopedObject != null) {
            return this.firstScopedObject;
        }
        DSCollectionScope collScope = this.dsquery.getCollectionScope();
        DSHandle[] handles = collScope.getCollections();
        DSObject obj = this.session.getDSObject(handles[0]);

        this.firstScopedObject = this.session.getVDFObject(obj);

        return this.firstScopedObject;
    }

    public String toExternalForm() {
        // The external form is the DSQuery's own toString text.
        return this.dsquery.toString();
    }

    /**
     * Builds HTML table cells with one checkbox named object_type for each non-system class. runJS
     * "Yes" adds a SetSelect click handler, and object_type_set "true" leaves a box checked only
     * when its class is among the query's class scopes.
     */
    public String custom_classes(Map args) throws DSWebException, DSException {
        boolean runJS = false;
        String runJSString = (String) args.get("runJS");
        if (runJSString != null && runJSString.equals("Yes")) {
            runJS = true;
        }

        boolean objectTypeSet = false;
        String objectTypeSetString = (String) args.get("object_type_set");
        if (objectTypeSetString != null && objectTypeSetString.equals("true")) {
            objectTypeSet = true;
        }

        // get all the class descriptions from the server
        DSClass[] theClasses = this.dssession.getDSClasses();
        // collect the non-system classes only
        ArrayList clones = new ArrayList();
        // System classes are left out; when none are left, the method returns an empty string
        // instead of an empty fragment.
        for (int i = 0; i < theClasses.length; i++) {
            if (!theClasses[i].isSystem()) {
                clones.add(theClasses[i]);
            }
        }
        int rowCount = 0;
        // if there are no non-system classes, then return, there's nothing to do
        if (clones.size() == 0)
            return "";
        // create a string buffer to construct the html
        StringBuffer buf = new StringBuffer();
        // for each non-system class in the list
        for (int i = 0; i < clones.size(); i++) {
            // get the next class from the list
            DSClass nextClone = (DSClass) clones.get(i);
            
            // start a new table row every 4 classes
            if (i / 4 * 4 == i) {
                // With integer division, i / 4 * 4 == i holds for i = 0, 4, 8 and so on, so a row
                // opens before every fourth class, in step with rowCount, which closes a row after
                // four cells.
                buf.append("<tr valign=\"top\" style='white-space: nowrap;'><td width='10' />");
            }
            
            HashMap objTypeArgs = new HashMap();
            objTypeArgs.put("classname", nextClone.getName());
            // With object_type_set off, every box is checked. With it on, a class is checked only
            // when object_type_includes finds it in the class scopes; for example, scopes
            // [Document] check Document and leave Collection unchecked.
            if (!objectTypeSet || object_type_includes(objTypeArgs)) {
                buf.append("<td><input type=\"checkbox\" name=\"object_type\" value=\"");
                buf.append(nextClone.getName());
                buf.append("\" checked=\"checked\"");
                if (runJS) {
                    buf.append(" tabindex='1' onclick='SetSelect(this)' ");
                }
                buf.append(">");
                // Any exception from the label lookup is swallowed and the class name is used
                // instead, the same as for a null label.
                String label = null;
                try {
                    label = nextClone.getLabel(this.dssession.getLocale());
                } catch (Exception ex) {
                };
                if (label == null) {
                    label = nextClone.getName();
                }
                buf.append(label);
                buf.append("</input></td>");

            } else {
                buf.append("<td><input type=\"checkbox\" name=\"object_type\" value=\"");
                buf.append(nextClone.getName());
                buf.append("\"");
                if (runJS) {
                    buf.append(" tabindex='1' onClick='SetSelect(this)' ");
                }
                buf.append(">");
                String label = null;
                try {
                    label = nextClone.getLabel(this.dssession.getLocale());
                } catch (Exception ex) {
                };
                if (label == null) {
                    label = nextClone.getName();
                }
                buf.append(label);
                buf.append("</input></td>");
            }
            // Counts the cells in the current row; at 4 it closes the row and starts again at 0.
            rowCount++;
            if (rowCount == 4) {
                buf.append("</tr>");
                rowCount = 0;
            }
        }
        return buf.toString();
    }

    public VDFArrayList get_classes() throws DSWebException, DSException {
        // Sorts the classes with ClassComparator before filtering, leaves out Version, Rendition
        // and Object, and wraps every other class as a VDF class.
        DSClass[] theClasses = this.dssession.getDSClasses();

        Arrays.sort(theClasses, ClassComparator.getInstance());

        VDFArrayList classList = new VDFArrayList();
        for (int i = 0; i < theClasses.length; i++) {
            if (!theClasses[i].getName().equals("Version") && !theClasses[i].getName().equals("Rendition")
                && !theClasses[i].getName().equals("Object"))
                classList.add(VDFClassImpl.createInstance(theClasses[i], this.session));
        }

        return classList;
    }

    public VDFArrayList getClassesForCreate() throws DSWebException, DSException {
        // Uses the same sort and filter as get_classes, but takes the class list from
        // getDSClasses(3).
        DSClass[] theClasses = this.dssession.getDSClasses(3);

        Arrays.sort(theClasses, ClassComparator.getInstance());

        VDFArrayList classList = new VDFArrayList();
        for (int i = 0; i < theClasses.length; i++) {
            if (!theClasses[i].getName().equals("Version") && !theClasses[i].getName().equals("Rendition")
                && !theClasses[i].getName().equals("Object"))
                classList.add(VDFClassImpl.createInstance(theClasses[i], this.session));
        }

        return classList;
    }

    public VDFArrayList get_Properties(Map argmap) throws DSWebException, DSException {
        // Lists only properties declared on the named class itself, with the name compared
        // ignoring case, so inherited properties are dropped. It also skips the four names in
        // IGNORED_PROPS.
        String className = (String) argmap.get("className");
        VDFArrayList propList = new VDFArrayList();
        DSClass theClass = this.dssession.getDSClass(className);
        DSPropDesc[] propDescs = theClass.getPropDescs();
        
        for (DSPropDesc propDesc : propDescs) {	
	        	if (propDesc.getDeclaredClassName().equalsIgnoreCase(className) &&
	        			!IGNORED_PROPS.contains(propDesc.getFullName())) {
            	VDFPropertyImpl vdfProp = VDFPropertyImpl.createInstance(propDesc, this.session);
            	propList.add(vdfProp);
	        		
	        }
        }
        return propList;
    }

    public int getMaxResults() {
        // Returns the query's own hit limit, which can differ from the nresults request parameter.
        return this.dsquery.getLimit();
    }

    String searchForString = null;

    public String getSearchFor() {

        // Builds the cached term lists first, as every term accessor does.
        setupSearchInfo();

        return this.searchForString;
    }
    
    public boolean matchFederatedScope(Map argmap) {

        // Compares the "id" argument with the text form of each server ID in the federation scope.
        // No scope, no IDs, no match or any exception all give false.
        String id = (String) argmap.get("id");
        try {
            DSFederationScope federationScope = this.dsquery.getFederationScope();

            if (federationScope != null) {
                DSServerID thisQueryIds[] = federationScope.getServerIDs();

                if (thisQueryIds != null) {

                    for (int i = 0; i < thisQueryIds.length; i++) {
                        if (thisQueryIds[i].toString().equals(id))
                            return true;
                    }

                    return false;
                }
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }
    
    String withinString = null;

    public String within() {
        // DSCollectionScope: "Collection+" "Collection"
        // DSFederationScope: "SelectFederated" "AllFederated"
        // DSSpaceScope: "Space"
        // DSQuery Expression && NO Top Scope: "Site"

        if (this.withinString != null) {
            return this.withinString;
        }

        // Setting "" before the checks marks the value as computed, so later calls return the
        // cache even when none of the cases below applies.
        this.withinString = "";

        // A federation scope wins over every other scope kind. "AllFederated" is chosen when the
        // query names as many servers as getFederationMembers returns, compared by count only; for
        // example, 3 of 3 gives AllFederated and 2 of 3 gives SelectFederated.
        DSFederationScope federationScope = this.dsquery.getFederationScope();
        if (federationScope != null) {

            // you can check if it's all, or selected federation members;
            DSServerID thisQueryIds[] = federationScope.getServerIDs();

            try {
                if (thisQueryIds != null) {
                    DSServerID totalServerIds[] = this.session.getDSSession().getMSession().getFederationMembers(
                        3, true);
                    if (totalServerIds != null && totalServerIds.length == thisQueryIds.length) {
                        // all federated
                        this.withinString = "AllFederated";

                    } else {
                        // selected federated
                        this.withinString = "SelectFederated";
                    }
                }

            } catch (DSException de) {
            }
            ;

            // If the member lookup throws, or the scope has no IDs, the cached value stays empty.
            return this.withinString;
        }

        // A space scope is checked only after federation and before collections.
        DSSpaceScope spaceScope = this.dsquery.getSpaceScope();
        if (spaceScope != null) {
            this.withinString = "Space";
            return this.withinString;
        }

        DSCollectionScope scope = this.dsquery.getCollectionScope();
        if (scope != null) {

            DSHandle[] handles = scope.getCollections();
            // Uses the same test as is_scoped (a first handle that is present and not "Site"); a
            // deep scope gives "Collection+" and a shallow one gives "Collection".
            if (handles.length != 0 && handles[0] != null && !handles[0].toString().equalsIgnoreCase("Site")) {
                // scoped search
                if (scope.allAncestors()) {
                    this.withinString = "Collection+";
                } else {
                    this.withinString = "Collection";
                }
            }
        }

        // When no scope matched, any expression makes this a site-wide search; a query with
        // neither a scope nor an expression returns "".
        if (this.withinString.length() == 0) {
            DSQueryExp expression = this.dsquery.getExpression();
            if (expression != null) {
                this.withinString = "Site";

            }
        }

        return this.withinString;
    }

    /**
     * True only when the session reports a non-empty space; any exception counts as no space.
     */
    public boolean within_space() {

        try {
            String space = this.dssession.getSpace();
            if (space == null)
                return false;
            if (space.length() <= 0)
                return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Shared by withinThisTitle and withinThisURL; once both this and targetTitle are set,
     * withinThisTitle returns the combined "title (handle)" form.
     */
    DSHandle targetHandle = null;

    String targetTitle = null;

    /**
     * The first call fetches only the title of the first scoped collection and returns it alone.
     * Later calls, or a call made after withinThisURL, find both fields filled and return "title
     * (handle)" instead.
     */
    public String withinThisTitle() {

        if (this.targetHandle != null && this.targetTitle != null) {
            return this.targetTitle + " (" + this.targetHandle.toString() + ")";
        }

        DSCollectionScope scope = this.dsquery.getCollectionScope();
        if (scope == null) {
            return "";
        }

        DSHandle[] handles = scope.getCollections();
        // A missing first handle or the "Site" handle means a site-wide search, so there is no
        // title to show.
        if (handles.length == 0 || handles[0] == null || handles[0].toString().equalsIgnoreCase("Site")) {
            return "";
        }

        try {

            this.targetHandle = handles[0];
            DSObject targetObject = this.dssession.getObject(this.targetHandle, new DSSelectSet("title"));
            this.targetTitle = targetObject.getTitle();

            return this.targetTitle;
        } catch (Exception ex) {
            // Any failure while fetching the object gives an empty string; targetHandle may
            // already be set by then.
            return "";
        }
    }

    /**
     * Fetches the first scoped collection with only its title selected, caches its handle and
     * title as withinThisTitle does, and returns the VDF object's URL. An unscoped query or any
     * failure returns "".
     */
    public String withinThisURL() {
        DSCollectionScope scope = this.dsquery.getCollectionScope();
        if (scope == null) {
            return "";
        }

        DSHandle[] handles = scope.getCollections();
        if (handles.length == 0 || handles[0] == null || handles[0].toString().equalsIgnoreCase("Site")) {
            return "";
        }

        try {

            this.targetHandle = handles[0];
            DSObject targetObject = this.dssession.getObject(this.targetHandle, new DSSelectSet("title"));
            VDFObject vdfObj = this.session.getVDFObject(targetObject);
            this.targetTitle = targetObject.getTitle();

            return vdfObj.get_url();
        } catch (Exception ex) {
            return "";
        }
    }

    public String sort_results() {
        DSSortSpec[] sortSpecs = this.dsquery.getSortSpecs();
        // Delegates to the session to turn the sort specs into its sort-order string.
        return session.getSortOrder(sortSpecs);
    }

    public boolean is_sorted() {
        DSSortSpec[] sortSpecs = this.dsquery.getSortSpecs();
        // Null or empty sort specs mean the results are unsorted.
        return !(sortSpecs == null || sortSpecs.length == 0);
    }

    /**
     * Picks a localized sort-order label from the first one or two sort specs. The checks run in
     * order: title (reversed when descending), class name with modified date in either order,
     * modified date alone (descending gives "Date"), class name then title, and owner.
     */
    public String sort_results_string() {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        DSSortSpec[] sortSpecs = this.dsquery.getSortSpecs();

        if (sortSpecs == null || sortSpecs.length == 0) {
            return "";
        }
        // Properties are matched by suffix, so any property ending in "title" counts; for example,
        // [Object.title descending] gives TitleReversed.
        if (sortSpecs[0].getProperty().endsWith("title") && sortSpecs[0].isDescending()) {
            return config.getMessage("prop.Collection.sort_order.TitleReversed", this.session.getLocale());
        } else if (sortSpecs[0].getProperty().endsWith("title")) {
            return config.getMessage("prop.Collection.sort_order.Title", this.session.getLocale());
        } else if ((sortSpecs[0].getProperty().equals("classname") && sortSpecs.length > 1 && sortSpecs[1].getProperty()
            .endsWith("modified_date"))
            || (sortSpecs[0].getProperty().endsWith("modified_date") && sortSpecs.length > 1 && sortSpecs[1]
                .getProperty().equals("classname"))) {
            // Reached for [classname, ...modified_date] or [...modified_date, classname]; this
            // check comes before the single-date check, so such a pair is not reported as a plain
            // date sort.
            return config.getMessage("prop.Collection.sort_order.TypeAndDate", this.session.getLocale());
        } else if (sortSpecs[0].getProperty().endsWith("modified_date")) {
            if (sortSpecs[0].isDescending())
                return config.getMessage("prop.Collection.sort_order.Date", this.session.getLocale());
            return config.getMessage("prop.Collection.sort_order.DateAscending", this.session.getLocale());
        } else if (sortSpecs[0].getProperty().equals("classname") && sortSpecs.length > 1
            && sortSpecs[1].getProperty().endsWith("title")) {
            return config.getMessage("prop.Collection.sort_order.TypeAndTitle", this.session.getLocale());
        } else if (sortSpecs[0].getProperty().equals("owner")) {
            return config.getMessage("prop.Collection.sort_order.Owner", this.session.getLocale());
        }

        // When no known pattern matches, the raw name of the first sort property is shown.
        return sortSpecs[0].getProperty();
    }

    /**
     * Tells whether the class filter narrows the search. It is false when there are no class
     * scopes, or when the scopes cover every server class except Version and Rendition, and true
     * otherwise.
     */
    public boolean object_type_set() throws DSException {
        String[] scopes = this.dsquery.getClassScopes();
        if (scopes == null || scopes.length == 0) {
            return false;
        }

        boolean allClassesButVandR = true;
        DSClass[] classes = this.dssession.getDSClasses();
        // Example: server classes Document, Collection and Version with scopes [Document,
        // Collection] find both and return false; scopes [Document] miss Collection and return
        // true.
        SEARCH_CLASSES : for (int j = 0; j < classes.length; j++) {
            if (classes[j].getName().equals("Version") || classes[j].getName().equals("Rendition"))
                continue;
            boolean foundThisOne = false;
            SCOPES : for (int i = 0; i < scopes.length; i++) {
                if (classes[j].getName().equals(scopes[i])) {
                    foundThisOne = true;
                    break SCOPES;
                }
            }
            if (!foundThisOne) {
                allClassesButVandR = false;
                break SEARCH_CLASSES;
            }
        }
        if (allClassesButVandR)
            return false;
        return true;
    }

    public boolean object_type_includes(Map args) {
        // Matches the "classname" argument exactly, case-sensitive, against the class scopes; a
        // query with no scopes gives false.
        String[] scopes = this.dsquery.getClassScopes();
        if (scopes == null || scopes.length == 0)
            return false;
        String className = (String) args.get("classname");
        for (int i = 0; i < scopes.length; i++) {
            if (scopes[i].equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Content-type values from the leading content_type terms, filled by setupSearchInfo; stays
     * null when the query has none.
     */
    ArrayList docType = null;

    /**
     * Matches the "type" argument exactly against those content types.
     */
    public boolean doc_type_includes(Map args) {
        setupSearchInfo();
        if (this.docType == null || this.docType.size() == 0)
            return false;
        String type = (String) args.get("type");
        for (int i = 0; i < this.docType.size(); i++) {
            if (this.docType.get(i).equals(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean doc_type_set() {
        setupSearchInfo();
        if (this.docType == null || this.docType.size() == 0)
            return false;
        return true;
    }

    /**
     * Returns only the first content type, or null when none were found.
     */
    public String doc_type() {
        setupSearchInfo();
        if (this.docType == null || this.docType.size() <= 0)
            return null;
        return (String) this.docType.get(0);
    }

    /**
     * Text terms that setupSearchInfo takes after the content types, kept in query order; the
     * where_* methods read them by index.
     */
    ArrayList<UISearchTerm> whereInfo = new ArrayList<UISearchTerm>();

    /**
     * The index comes from the "search_term" argument. A missing argument throws
     * DSWebIncompleteException, non-numeric text throws NumberFormatException from parseInt, and
     * an index past the end returns "". Every indexed accessor below follows the same pattern.
     */
    public String where_prop(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String whereProp = "";
        if (searchTerm < whereInfo.size()) {
            UISearchTerm thisTerm = whereInfo.get(searchTerm);
            whereProp = (thisTerm.prop == null) ? "" : thisTerm.prop;
        }
        return whereProp;
    }

    /**
     * The operators are the strings made in expressionTerms, such as "contains", "not-equals" or
     * "=".
     */
    public String where_op(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String whereOp = "";
        if (searchTerm < whereInfo.size()) {
            UISearchTerm thisTerm = whereInfo.get(searchTerm);
            whereOp = (thisTerm.op == null) ? "" : thisTerm.op;
        }
        return whereOp;
    }

    public String where_value(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String whereValue = "";
        if (searchTerm < whereInfo.size()) {
            UISearchTerm thisTerm = whereInfo.get(searchTerm);
            whereValue = (thisTerm.value == null) ? "" : thisTerm.value;
        }
        return whereValue;
    }

    /**
     * The ligature is the connector after this term, such as "<AND>" or "<OR>"; setupSearchInfo
     * clears it to "" on the query's last term.
     */
    public String where_ligature(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String ligature = "";
        if (searchTerm < whereInfo.size()) {
            UISearchTerm thisTerm = whereInfo.get(searchTerm);
            ligature = (thisTerm.ligature == null) ? "" : thisTerm.ligature;
        }
        return ligature;
    }

    /**
     * Absolute date terms, at most 4, taken after the text terms.
     */
    ArrayList<UISearchTerm> dateInfo = new ArrayList<UISearchTerm>();

    public String date_prop(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String datePropName = "";
        if (searchTerm < dateInfo.size()) {
            UISearchTerm thisTerm = dateInfo.get(searchTerm);
            datePropName = (thisTerm.prop == null) ? "" : thisTerm.prop;
        }
        return datePropName;
    }

    public String date_op(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String dateOp = "";
        if (searchTerm < dateInfo.size()) {
            UISearchTerm thisTerm = dateInfo.get(searchTerm);
            dateOp = (thisTerm.op == null) ? "" : thisTerm.op;
            // A ">" term whose next date term is "<" on the same property is reported as "range".
            // A pair [create_date > A, create_date < B] reads as "range" at index 0 and as "<" at
            // index 1.
            if (dateOp.equals(">") && (dateInfo.size() > (searchTerm + 1))) {
                UISearchTerm nextTerm = dateInfo.get(searchTerm + 1);
                if ("<".equals(nextTerm.op) && thisTerm.prop.equals(nextTerm.prop)) {
                    dateOp = "range";
                }
            }
        }
        return dateOp;
    }

    public String date_value(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String dateValue = "";
        if (searchTerm < dateInfo.size()) {
            UISearchTerm thisTerm = dateInfo.get(searchTerm);
            dateValue = (thisTerm.value == null) ? "" : thisTerm.value;
        }
        return dateValue;
    }

    public String date_ligature(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String ligature = "";
        if (searchTerm < dateInfo.size()) {
            UISearchTerm thisTerm = dateInfo.get(searchTerm);
            ligature = (thisTerm.ligature == null) ? "" : thisTerm.ligature;
        }
        return ligature;
    }

    /**
     * Date-property terms whose value parses as an XML duration, at most 4, taken after the
     * absolute dates.
     */
    ArrayList<UISearchTerm> relativeDateInfo = new ArrayList<UISearchTerm>();

    public String relative_date_prop(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String datePropName = "";
        if (searchTerm < relativeDateInfo.size()) {
            UISearchTerm thisTerm = relativeDateInfo.get(searchTerm);
            datePropName = (thisTerm.prop == null) ? "" : thisTerm.prop;
        }
        return datePropName;
    }

    public String relative_date_op(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String dateOp = "";
        if (searchTerm < relativeDateInfo.size()) {
            UISearchTerm thisTerm = relativeDateInfo.get(searchTerm);
            dateOp = (thisTerm.op == null) ? "" : thisTerm.op;
            // Applies the same range rule as date_op.
            if (dateOp.equals(">") && (relativeDateInfo.size() > (searchTerm + 1))) {
                UISearchTerm nextTerm = relativeDateInfo.get(searchTerm + 1);
                if ("<".equals(nextTerm.op) && thisTerm.prop.equals(nextTerm.prop)) {
                    dateOp = "range";
                }
            }
        }
        return dateOp;
    }

    /**
     * Returns only the day count of the stored duration text; for example, "-P10D" gives "10", and
     * the direction comes from relative_date_sign.
     */
    public String relative_date_value(Map args) throws DSWebException, DSException {

        setupSearchInfo();

        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String dateValue = "";

        if (searchTerm < relativeDateInfo.size()) {
            UISearchTerm thisTerm = relativeDateInfo.get(searchTerm);
            dateValue = parseDurationDays(thisTerm.value);
        }

        return dateValue;
    }

    /**
     * Gives "before" for a negative stored duration and "after" otherwise; for example, "P7D"
     * gives "after".
     */
    public String relative_date_sign(Map args) throws DSWebException, DSException {

        setupSearchInfo();

        String search_term = (String) args.get("search_term");
        if (search_term == null) {
            throw new DSWebIncompleteException("search_term");
        }

        int searchTerm = Integer.parseInt(search_term);
        String dateSign = "";

        if (searchTerm < relativeDateInfo.size()) {
            UISearchTerm thisTerm = relativeDateInfo.get(searchTerm);
            dateSign = parseDurationSign(thisTerm.value);
        }

        return dateSign;
    }

    public String relative_date_ligature(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String ligature = "";
        if (searchTerm < relativeDateInfo.size()) {
            UISearchTerm thisTerm = relativeDateInfo.get(searchTerm);
            ligature = (thisTerm.ligature == null) ? "" : thisTerm.ligature;
        }
        return ligature;
    }

    /**
     * Parses an XML Schema duration with DatatypeFactory and keeps only its days field, which
     * carries no sign. "P3D" and "-P3D" both give "3", "P1M" gives "0", and null or empty text
     * gives "". Text that is not a duration makes newDuration throw IllegalArgumentException,
     * which is not caught here.
     */
    private String parseDurationDays(String value) throws DSWebException {

        if (value == null || value.length() <= 0) {
            return "";
        }

        int numberOfDays = 0;
        // only the number of days is taken from the duration string
        DatatypeFactory dtf = null;
        try {
            dtf = DatatypeFactory.newInstance();
            Duration dur = dtf.newDuration(value);
            numberOfDays = dur.getDays();
        } catch (DatatypeConfigurationException e) {
            // A factory that cannot be created is wrapped as a DSWebQueryException.
            throw new DSWebQueryException(e);
        }

        return Integer.toString(numberOfDays);
    }

    /**
     * Reads the duration's sign: only a negative duration, such as "-P2D", yields "before", while
     * zero and positive durations yield "after". Null or empty text gives "".
     */
    private String parseDurationSign(String value) throws DSWebException {

        if (value == null || value.length() <= 0) {
            return "";
        }

        String signStr = "after";
        DatatypeFactory dtf = null;

        try {
            dtf = DatatypeFactory.newInstance();
            Duration dur = dtf.newDuration(value);
            int sign = dur.getSign();
            if (sign < 0) 
                signStr = "before";
        } catch (DatatypeConfigurationException e) {
            throw new DSWebQueryException(e);
        }

        return signStr;
    }

    /**
     * Numeric terms, at most 4, taken after the relative dates.
     */
    ArrayList<UISearchTerm> numericInfo = new ArrayList<UISearchTerm>();

    public String numeric_prop(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String numericProp = "";
        if (searchTerm < numericInfo.size()) {
            UISearchTerm thisTerm = numericInfo.get(searchTerm);
            numericProp = (thisTerm.prop == null) ? "" : thisTerm.prop;
        }
        return numericProp;
    }

    public String numeric_op(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String numericOp = "";
        if (searchTerm < numericInfo.size()) {
            UISearchTerm thisTerm = numericInfo.get(searchTerm);
            numericOp = (thisTerm.op == null) ? "" : thisTerm.op;
        }
        return numericOp;
    }

    public String numeric_value(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String numericValue = "";
        if (searchTerm < numericInfo.size()) {
            UISearchTerm thisTerm = numericInfo.get(searchTerm);
            numericValue = (thisTerm.value == null) ? "" : thisTerm.value;
        }
        return numericValue;
    }

    public String numeric_ligature(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String ligature = "";
        if (searchTerm < numericInfo.size()) {
            UISearchTerm thisTerm = numericInfo.get(searchTerm);
            ligature = (thisTerm.ligature == null) ? "" : thisTerm.ligature;
        }
        return ligature;
    }

    /**
     * Menu terms, at most 4, taken last; setupSearchInfo rewrites their values to "prop___value"
     * to match all_menu_items.
     */
    ArrayList<UISearchTerm> menuInfo = new ArrayList<UISearchTerm>();

    public String menu_prop(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String menuProp = "";
        if (searchTerm < menuInfo.size()) {
            UISearchTerm thisTerm = menuInfo.get(searchTerm);
            menuProp = (thisTerm.prop == null) ? "" : thisTerm.prop;
        }
        return menuProp;
    }

    /**
     * Collects every property of every class into a HashSet, which drops duplicates by equals, and
     * sorts them with PropDescComparator for the session locale. It then emits one entry per menu
     * item of each searchable menu property not declared by Rendition.
     */
    public VDFArrayList all_menu_items() throws DSException {
        VDFArrayList menuItems = new VDFArrayList();
        Set propDescSet = new HashSet();

        DSClass[] dsclasses = this.session.getDSSession().getDSClasses();
        DSPropDesc[] propDescs = null;

        for (int i = 0; i < dsclasses.length; i++) {
            propDescs = dsclasses[i].getPropDescs();
            for (int j = 0; j < propDescs.length; j++) {
                propDescSet.add(propDescs[j]);
            }
        }

        propDescs = (DSPropDesc[]) propDescSet.toArray(new DSPropDesc[propDescSet.size()]);
        Arrays.sort(propDescs, new PropDescComparator(this.session.getDSSession(), this.session.getLocale()));

        for (int i = 0; i < propDescs.length; i++) {
            if (!propDescs[i].isSearchable()) {
                continue;
            }
            // menu properties only
            if (propDescs[i].getType() != 20) {
                continue;
            }
            if (propDescs[i].getDeclaredClassName().equals("Rendition")) {
                continue;
            }
            String propName = propDescs[i].getFullName();
            String className = propDescs[i].getDeclaredClassName();
            String shortName = propDescs[i].getName();

            // The cast relies on the type check above: only descriptors of type 20 reach it.
            DSMenuPropDesc menuPropDesc = (DSMenuPropDesc) propDescs[i];
            String[] menuItemStrings = menuPropDesc.getMenuItems();
            for (int j = 0; j < menuItemStrings.length; j++) {
                VDFSimpleObject result = new VDFSimpleObject();

                String label = null;
                String name = menuItemStrings[j];
                try {
                    // When the label lookup throws, or returns null, the raw item name is used as
                    // the label.
                    label = menuPropDesc.getMenuDescLabel(name, this.dssession.getLocale());
                } catch (Exception ex) {
                    label = name;
                }
                result.put("prop", propName);
                // "value" joins the property and the item with "___", for example
                // "Document.status___Draft". This is the same form menu_value returns for a menu
                // term, so the two can be compared.
                result.put("value", propName + "___" + name);
                result.put("name", name);
                if (label == null) {
                    result.put("label", name);
                } else {
                    result.put("label", label);
                }
                menuItems.add(result);
            }
        }
        return menuItems;
    }

    public String menu_op(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String menuOp = "";
        if (searchTerm < menuInfo.size()) {
            UISearchTerm thisTerm = menuInfo.get(searchTerm);
            menuOp = (thisTerm.op == null) ? "" : thisTerm.op;
        }
        return menuOp;
    }

    public String menu_value(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String menuValue = "";
        if (searchTerm < menuInfo.size()) {
            UISearchTerm thisTerm = menuInfo.get(searchTerm);
            menuValue = (thisTerm.value == null) ? "" : thisTerm.value;
        }
        return menuValue;
    }

    public String menu_ligature(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String search_term = (String) args.get("search_term");
        if (search_term == null)
            throw new DSWebIncompleteException("search_term");
        int searchTerm = Integer.parseInt(search_term);
        String ligature = "";
        if (searchTerm < menuInfo.size()) {
            UISearchTerm thisTerm = menuInfo.get(searchTerm);
            ligature = (thisTerm.ligature == null) ? "" : thisTerm.ligature;
        }
        return ligature;
    }

    /**
     * Set at the start of the first setupSearchInfo call, so parsing runs once per instance and
     * the term lists are never rebuilt afterwards.
     */
    private boolean setupIsDone = false;

    /**
     * Flattens the query expression into terms and deals them into the typed lists in a fixed
     * order: leading content_type terms, text terms, up to 4 absolute dates, up to 4 relative
     * dates, up to 4 numbers and up to 4 menu values. Each stage stops at the first term it does
     * not accept, and a term left over after the menu stage goes into no list.
     */
    private void setupSearchInfo() {

        if (this.setupIsDone) {
            return;
        }
        this.setupIsDone = true;

        UISearchTerm[] terms = this.getSearchTerms(this.dsquery);

        if (terms.length == 0) {
            return;
        }

        // The last term has nothing after it, so its connector is cleared.
        terms[terms.length - 1].ligature = "";

        int i = 0;

        // docs
        while ((terms[i].prop != null) && ((terms[i].prop).endsWith("content_type"))) {
            // Leading terms on a property ending in content_type become document types. For
            // example, two content_type terms followed by a title term give docType two entries
            // and leave i on the title term; a query made only of content types returns here.
            if (this.docType == null) {
                this.docType = new ArrayList();
            }
            this.docType.add(terms[i].value);
            i++;
            if (i == terms.length) {
                // no search text there
                return;
            }
        }

        // skip any remaining content_type terms
        while ((terms[i].prop != null) && ((terms[i].prop).endsWith("content_type"))) {
            i++;
            if (i == terms.length) {
                // no search text there
                return;
            }
        }

        // searchFor
        SEARCH_FOR: for (int j = 0; j < terms.length; j++) {

            // Text terms continue until a term has no value or is on a date, numeric or menu
            // property; j only bounds the loop while i walks the terms.
            if (terms[i].value == null) {
                break SEARCH_FOR;
            }

            // A term with a null property stays a text term as long as it carries a value.
            if (terms[i].prop != null && (this.isDateProp(terms[i].prop) || this.isNumericProp(terms[i].prop)
                || this.isMenuProp(terms[i].prop))) {
                break SEARCH_FOR;
            }

            this.whereInfo.add(terms[i]);

            i++;
            if (i == terms.length) {
                break SEARCH_FOR;
            }

        }

        // date
        SEARCH_DATE: for (int k = 0; k < 4; k++) {
            if (i == terms.length) {
                return;
            }

            // Any term not on a numeric, relative-date or menu property is taken as an absolute
            // date, including a term with a null property.
            if (terms[i].prop != null) {
                if (this.isNumericProp(terms[i].prop) || this.isRelativeDateProp(terms[i].prop, terms[i].value)
                    || this.isMenuProp(terms[i].prop)) {
                    break SEARCH_DATE;
                }
            }
            this.dateInfo.add(terms[i]);
            i++;
            if (i == terms.length) {
                break SEARCH_DATE;
            }
        }

        // relative date
        SEARCH_RDATE: for (int k = 0; k < 4; k++) {
            if (i == terms.length) {
                return;
            }

            if (terms[i].prop != null) {
                // Only terms on a date property whose value parses as a duration are taken here;
                // expressionTerms stores a DSDurationRelExp literal as its duration text, so those
                // terms pass this test.
                if (this.isNumericProp(terms[i].prop) || !this.isRelativeDateProp(terms[i].prop, terms[i].value)
                    || this.isMenuProp(terms[i].prop)) {
                    break SEARCH_RDATE;
                }
            }
            this.relativeDateInfo.add(terms[i]);
            i++;
            if (i == terms.length) {
                break SEARCH_RDATE;
            }
        }

        // numeric
        SEARCH_NUMERIC: for (int k = 0; k < 4; k++) {
            if (i == terms.length) {
                return;
            }

            // A numeric term must have a value, and a menu property ends this stage.
            if (terms[i].value == null) {
                break SEARCH_NUMERIC;
            }

            if (terms[i].prop != null) {
                if (this.isMenuProp(terms[i].prop)) {
                    break SEARCH_NUMERIC;
                }
            }
            this.numericInfo.add(terms[i]);
            i++;
            if (i == terms.length) {
                break SEARCH_NUMERIC;
            }
        }

        // menu props: the value is prefixed with the prop name and "___"
        SEARCH_MENU: for (int k = 0; k < 4; k++) {
            if (i == terms.length) {
                return;
            }

            if (terms[i].value == null) {
                break SEARCH_MENU;
            }

            // Rewrites the value in place; for example, prop Document.status with value Draft
            // becomes "Document.status___Draft", the same form as the "value" key of
            // all_menu_items.
            terms[i].value = terms[i].prop + "___" + terms[i].value;

            this.menuInfo.add(terms[i]);
            i++;
            if (i == terms.length) {
                break SEARCH_MENU;
            }
        }

    }

    /**
     * A query with no expression, or one that expressionTerms rejects, yields no terms; a
     * rejection is logged as an error and any partial list is discarded.
     */
    private UISearchTerm[] getSearchTerms(DSQuery dsquery) {
        DSQueryExp exp = dsquery.getExpression();

        if (exp == null) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("CompoundQuery.makeSearchTerms: expression is null");
            }
            return new UISearchTerm[0];
        }

        ArrayList<UISearchTerm> terms = new ArrayList<UISearchTerm>();

        try {
            this.expressionTerms(exp, terms, false);
        } catch (Exception ex) {
            mLogger.error("Illegal search");
            return new UISearchTerm[0];
        }

        return terms.toArray(new UISearchTerm[terms.size()]);
    }

    /**
     * Walks the expression depth first, adding one term for each relational or simple text-match
     * leaf and taking ligatures from the logical nodes above. negateMyOperator is true only under
     * a one-child logical node and changes only text-match operators.
     */
    private void expressionTerms(DSQueryExp exp, ArrayList<UISearchTerm> terms, boolean negateMyOperator)
        throws Exception {

        // only 1 or 2 allowed TERMS
        if (exp instanceof DSLogicalExp) {
            List expressions = ((DSLogicalExp) exp).expressions;
            // More than two children makes the whole query unrepresentable; the exception reaches
            // getSearchTerms, which then returns no terms.
            if (expressions.size() > 2) {
                throw new Exception("Illegal");
            }

            // A single child is treated as a negation. When that child is itself a group, the term
            // added just before it gets "<AND-NOT>" as its connector, which needs an earlier term:
            // get(-1) would throw, and getSearchTerms would then return no terms.
            if (expressions.size() == 1) {
                // got a NOT
                DSQueryExp nottedExp = (DSQueryExp) expressions.get(0);
                if (nottedExp instanceof DSLogicalExp) {
                    // got a NOT group
                    UISearchTerm lastTerm = terms.get(terms.size() - 1);
                    lastTerm.ligature = "<AND-NOT>";
                }
                this.expressionTerms(nottedExp, terms, true);
                return;
            }

            String ligature = "ERROR";

            // Operator 2 gives "<AND>", operator 1 gives "<AND-NOT>", operators 3 and 4 both give
            // "<OR>", and any other code leaves "ERROR".
            if (((DSLogicalExp) exp).operator == 2) {
                ligature = "<AND>";
            } else if (((DSLogicalExp) exp).operator == 1) {
                ligature = "<AND-NOT>";
            } else if (((DSLogicalExp) exp).operator == 4) {
                ligature = "<OR>";
            } else if (((DSLogicalExp) exp).operator == 3) {
                ligature = "<OR>";
            }

            // After each child, the last term added gets this node's ligature, so an outer node
            // overwrites the ligature an inner group set on its last term. Example: (A AND B) OR C
            // gives A "<AND>", B "<OR>" and C "<OR>"; setupSearchInfo then clears C's ligature, so
            // the form shows A AND B OR C.
            Iterator iter = expressions.iterator();
            while (iter.hasNext()) {
                this.expressionTerms((DSQueryExp) iter.next(), terms, false);
                UISearchTerm lastTerm = terms.get(terms.size() - 1);
                lastTerm.ligature = ligature;
            }

        } else if (exp instanceof DSNumberRelExp) {
            // Operator codes 1 to 6 map to "=", "<>", "<", "<=", ">" and ">="; any other code
            // keeps the placeholder string.
            String opString = "Huh?";
            // exp.modifier is IGNORED
            if (exp.operator == 1) {
                opString = "=";
            } else if (exp.operator == 2) {
                opString = "<>";
            } else if (exp.operator == 3) {
                opString = "<";
            } else if (exp.operator == 4) {
                opString = "<=";
            } else if (exp.operator == 5) {
                opString = ">";
            } else if (exp.operator == 6) {
                opString = ">=";
            }

            // The literal is stored in its toString form with an empty ligature, which the parent
            // logical node sets later.
            UISearchTerm newTerm = new UISearchTerm(((DSNumberRelExp) exp).propname, opString,
                ((DSNumberRelExp) exp).literal.toString(), "");
            terms.add(newTerm);

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("VDFQueryImpl.expressionTerms: next DSNumberRelExp is prop="
                    + ((DSNumberRelExp) exp).propname + ", value=" + ((DSNumberRelExp) exp).literal
                    + " and the operator is " + opString);
            }

        } else if (exp instanceof DSDateRelExp) {
            String opString = "Huh?";
            // exp.modifier is IGNORED
            if (exp.operator == 1) {
                opString = "=";
            } else if (exp.operator == 2) {
                opString = "<>";
            } else if (exp.operator == 3) {
                opString = "<";
            } else if (exp.operator == 4) {
                opString = "<=";
            } else if (exp.operator == 5) {
                opString = ">";
            } else if (exp.operator == 6) {
                opString = ">=";
            }

            // A null literal yields an empty value string.
            Date dateValue = ((DSDateRelExp) exp).literal;
            DSConfig config = ConfigManager.getInstance().getDSConfig();
           
            StringBuffer buf = new StringBuffer();

            if (null != dateValue) {
                String value = null;
                DateFormat df = null;
                // The date_short_4 format is used as a SimpleDateFormat pattern unless it is null,
                // empty or starts with "date"; in those cases the SHORT date format of the session
                // locale is used.
                String formatString = session.getDateTimeStringFormat("date_short_4");
                if (formatString == null || formatString.startsWith("date") || formatString.length() == 0 ) {
                		df = DateFormat.getDateInstance(DateFormat.SHORT, dssession.getLocale());
                }
                if (df == null) {
                		df = new SimpleDateFormat(formatString, dssession.getLocale());
                }

                buf.append(df.format(dateValue));
            }

            String dateString = buf.toString();

            UISearchTerm newTerm = new UISearchTerm(((DSDateRelExp) exp).propname, opString, dateString, "");

            terms.add(newTerm);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("VDFQueryImpl.expressionTerms: next DSDateRelExp is prop="
                    + ((DSDateRelExp) exp).propname + ", value=" + ((DSDateRelExp) exp).literal
                    + " and the operator is " + opString);
            }

        } else if (exp instanceof DSDurationRelExp) {
            String opString = "Huh?";
            // exp.modifier is IGNORED
            if (exp.operator == 1) {
                opString = "=";
            } else if (exp.operator == 2) {
                opString = "<>";
            } else if (exp.operator == 3) {
                opString = "<";
            } else if (exp.operator == 4) {
                opString = "<=";
            } else if (exp.operator == 5) {
                opString = ">";
            } else if (exp.operator == 6) {
                opString = ">=";
            }

            // The duration literal is kept as XML duration text, such as "-P7D", which
            // parseDurationDays and parseDurationSign read back later.
            Duration durationValue = ((DSDurationRelExp) exp).literal;

            UISearchTerm newTerm = new UISearchTerm(((DSDurationRelExp) exp).propname, opString, durationValue.toString(), "");
            terms.add(newTerm);

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("VDFQueryImpl.expressionTerms: next DSDurationRelExp is prop="
                    + ((DSDurationRelExp) exp).propname + ", value=" + ((DSDurationRelExp) exp).literal
                    + " and the operator is " + opString);
            }

        } else if (exp instanceof DSTextMatchExp) {
            DSTextPatternExp pattern = ((DSTextMatchExp) exp).textExpression;
            String opString = "HUH?";
            // pattern.modifier is IGNORED
            if ((negateMyOperator)) {
                if (((DSTextMatchExp) exp).operator == 1) {
                    opString = "not-contains";
                } else if (((DSTextMatchExp) exp).operator == 2) {
                    opString = "not-equals";
                } else if (((DSTextMatchExp) exp).operator == 3) {
                    opString = "not-contains";
                } else if (((DSTextMatchExp) exp).operator == 4) {
                    opString = "not-string";
                }
            } else {

                if (((DSTextMatchExp) exp).operator == 1) {
                    opString = "contains";
                } else if (((DSTextMatchExp) exp).operator == 2) {
                    opString = "equals";
                } else if (((DSTextMatchExp) exp).operator == 3) {
                    opString = "contains";
                } else if (((DSTextMatchExp) exp).operator == 4) {
                    opString = "string";
                }

            }
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("VDFQueryImpl.expressionTerms: modifier is " + exp.modifier
                    + " and operator is " + opString);
            }

            // A proximity pattern aborts the whole conversion, a simple pattern adds one term, and
            // any other pattern kind adds nothing.
            if ((Object) pattern instanceof DSTextProximityExp) {
                throw new Exception("Illegal proximity");
            } else if (pattern instanceof DSTextSimpleExp) {
                UISearchTerm newTerm = new UISearchTerm(((DSTextMatchExp) exp).propname, opString,
                    ((DSTextSimpleExp) pattern).literal.toString(), "");
                terms.add(newTerm);
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("VDFQueryImpl.expressionTerms: next DSTextMatchExp is prop="
                        + ((DSTextMatchExp) exp).propname + "value=" + ((DSTextSimpleExp) pattern).literal);
                }
            }

        } else if ((Object) exp instanceof DSTextPatternExp) {
            // A bare text pattern, or any other expression type, also aborts the conversion.
            throw new Exception("Illegal DSTextPatternExp");
        } else {
            throw new Exception(" Illegal: " + exp.getClass().getName());
        }

    }

    /**
     * Splits "Class.prop" at the first dot, so "Document.size" becomes "Document" and "size", and
     * checks for type code 4. A name with no dot, an unknown class or property, or any other
     * exception gives false.
     */
    private boolean isDateProp(final String propName) {
        boolean isDateProp = false;

        try {

            int on = propName.indexOf(".");
            String className = propName.substring(0, on);
            String shortName = propName.substring(on + 1);
            DSClass theClass = this.dssession.getDSClass(className);
            DSPropDesc propDesc = theClass.getPropDesc(shortName);

            isDateProp = propDesc.getType() == 4;
        } catch (Exception ex) {
            // not a date prop
        }

        return isDateProp;
    }

    /**
     * True only for a property of type code 4 whose value parses as an XML duration; a date
     * formatted by DateFormat does not parse, so it gives false.
     */
    private boolean isRelativeDateProp(final String propName, final String value) {
        boolean isRelativeDateProp = false;

        try {

            int on = propName.indexOf(".");
            String className = propName.substring(0, on);
            String shortName = propName.substring(on + 1);
            DSClass theClass = this.dssession.getDSClass(className);
            DSPropDesc propDesc = theClass.getPropDesc(shortName);

            if (propDesc.getType() != 4) {
                return isRelativeDateProp;
            }

            DatatypeFactory dtf = null;

            // a relative date value parses as a duration
            dtf = DatatypeFactory.newInstance();
            Duration dur = dtf.newDuration(value);
            isRelativeDateProp = true;
        } catch (Exception ex) {
            // not a relative date prop
        }

        return isRelativeDateProp;
    }

    /**
     * Uses the same lookup as isDateProp; type codes 1, 2, 22 and 23 count as numeric.
     */
    private boolean isNumericProp(final String propName) {
        boolean isNumericProp = false;

        try {

            int on = propName.indexOf(".");
            String className = propName.substring(0, on);
            String shortName = propName.substring(on + 1);
            DSClass theClass = this.dssession.getDSClass(className);
            DSPropDesc propDesc = theClass.getPropDesc(shortName);

            isNumericProp = (propDesc.getType() == 1 || propDesc.getType() == 2
                || propDesc.getType() == 23 || propDesc.getType() == 22);
        } catch (Exception ex) {
            // not a numeric prop
        }

        return isNumericProp;
    }

    /**
     * Uses the same lookup; type code 20 counts as a menu property, the same code that
     * all_menu_items filters on.
     */
    private boolean isMenuProp(final String propName) {
        boolean isMenuProp = false;

        try {

            int on = propName.indexOf(".");
            String className = propName.substring(0, on);
            String shortName = propName.substring(on + 1);
            DSClass theClass = this.dssession.getDSClass(className);
            DSPropDesc propDesc = theClass.getPropDesc(shortName);

            isMenuProp = (propDesc.getType() == 20);
        } catch (Exception ex) {
            // not a menu prop
        }

        return isMenuProp;
    }

    /**
     * With no text terms, returns the "default" argument, which may be null; otherwise returns the
     * count plus 2, so 3 text terms give "5".
     */
    public String nqueries_string(Map args) throws DSWebException, DSException {
        setupSearchInfo();
        String defaultSize = (String) args.get("default");

        int count = whereInfo.size();
        if (count == 0) {
            return defaultSize;
        }

        String sizeStr = null;
        try {
            sizeStr = Integer.toString(count + 2);
        } catch (Exception ex) {
            sizeStr = defaultSize;
        }

        return sizeStr;

    }

    /**
     * Returns the strings "0" up to default_size minus 1 for a template loop, so "3" gives ["0",
     * "1", "2"]; a missing or non-numeric size gives an empty list.
     */
    public VDFArrayList iter_loop(Map args) {

        VDFArrayList list = new VDFArrayList();

        String defaultSize = (String) args.get("default_size");
        int size = 0;
        try {
            size = Integer.parseInt(defaultSize);
        } catch (Exception ex) {}
        ;
        for (int i = 0; i < size; i++) {
            list.add((Integer.toString(i)));
        }

        return list;

    }

	/**
	 * Saves the SearchPreference entry for this query's scope with the selected-properties string,
	 * or with null when that string is null or empty. Any exception is printed and not rethrown.
	 */
	public void initPreference() {
        try {

            VDFPreferenceImpl prefUtil = new VDFPreferenceImpl(session);
            if(this.selectedPropsStr != null && selectedPropsStr.length() > 0){
                prefUtil.setPreferenceData("SearchPreference", prefScope(), this.selectedPropsStr, false);
            }
            else {
            		prefUtil.setPreferenceData("SearchPreference", prefScope(), null, false);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
	}

	/**
	 * The preference scope is "Site" for an unscoped query and otherwise the handle of the first
	 * scoped object; an exception while resolving it also gives "Site".
	 */
	@Override
	public String prefScope() {
        try {
            if(!is_scoped()) {
                return "Site";
            }
            else {
                return scope().handle();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "Site";
	}

}
