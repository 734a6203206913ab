/*
 * Loads database connection settings and extra schema text from a DatabaseConfig XML element,
 * keeps them in memory, and can write them back out as XML. The constructor first checks the
 * config version. It then reads each section in turn: flat properties go into an immutable string
 * map, followed by action walk directions, startup commands, per-table, per-property, system-table
 * and per-index suffixes, and special index create statements. Typed getters read the flat map and
 * fall back to defaults, while setters replace that map copy-on-write under a lock. The suffix
 * lookups lowercase their keys to match how the constructor stored them, and toXML rebuilds a
 * document from the current state, which main prints after a parse.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVPropDesc;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Flat settings live in valueMap, and each structured section has its own map, filled once by the
 * XML constructor and changed afterwards only through the explicit add, drop and set methods.
 */
public class DatabasePropertyBean implements Serializable {
    static final long serialVersionUID = -845648299074043818L;

    /**
     * Starts empty and unmodifiable. setValueMap swaps in an unmodifiable copy, and the private
     * put swaps in a changed copy, so a map already handed to a reader is never altered.
     */
    private Map<String, String> valueMap = Collections
            .unmodifiableMap(new HashMap<String, String>());

    /**
     * Monitor shared by the two writers of valueMap. Each put copies the latest map, so concurrent
     * puts do not lose each other's updates; readers never take this lock.
     */
    private Boolean valueMapLock = new Boolean(true);

    // Attribute name/value pairs of each property element in the config file.
    private Map<String, List<Map<String, String>>> propertyAttrs = new HashMap<String, List<Map<String, String>>>();

    /**
     * Lowercased table name to suffix text, from tableSuffixes entries; both parts must be
     * non-empty to load.
     */
    private Map<String, String> tableSuffixes = new HashMap<String, String>();

    /**
     * Two levels: lowercased table name, then lowercased index name, to suffix. For example, index
     * IX_A on table Docs with suffix S is stored as docs -> {ix_a -> S}.
     */
    private Map<String, Map<String, String>> tableIndexSuffixes = new HashMap<String, Map<String, String>>();

    /**
     * Lowercased qualified property name to its suffix. Audit suffixes go into the second map, and
     * each map receives a value only when it is non-empty.
     */
    private Map<String, String> propertySuffixes = new HashMap<String, String>();
    private Map<String, String> auditPropertySuffixes = new HashMap<String, String>();

    /**
     * Keyed by one of the two keywords the constructor accepts, lowercased.
     */
    private Map<String, String> systemTableSuffixes = new HashMap<String, String>();

    /**
     * Per-table constraint text, filled only through the setters; the constructor never reads it
     * and toXML never writes it.
     */
    private Map<String, String> alterConstraintAdds = new HashMap<String, String>();
    private Map<String, String> alterConstraintDrops = new HashMap<String, String>();

    /**
     * Lowercased special index name to its create statement. indexTableMap holds the table for the
     * same key, and a name must be unique across all tables.
     */
    private Map<String, String> indexCreates = new HashMap<String, String>();

    private Map<String, String> indexTableMap = new HashMap<String, String>();

    /**
     * Lowercased action name to the direction text exactly as written, which from XML is up or
     * down in any case.
     */
    private Map<String, String> actionDirectionMap = new HashMap<String, String>();

    /**
     * Startup commands in the order they were added; duplicates are kept.
     */
    private ArrayList<String> startupDatabaseCommands = new ArrayList<String>();

    /**
     * Raw attribute text. The XML constructor only accepts text that parses to 1.
     */
    private String configVersion = null;

    public DatabasePropertyBean() {

    }

    // INITIALIZATION
    public DatabasePropertyBean(Document document, String xpath)
            throws Exception {
        // The section is looked up under the given path, and nothing can be read without it.
        Element root = JDOMUtil.selectElement(document, xpath
                                                        + "/DatabaseConfig");
        if (root == null) {
            throw new KVException(10,
                                  "unrecognized root element");
        }

        String version = root.getAttributeValue("configVersion");
        int newV = 0;
        try {
            // The version text must parse as an int equal to 1. "1" and "01" pass, while "1.0",
            // "one" or a missing attribute make Integer throw NumberFormatException, which leaves
            // 0 and fails the check below.
            newV = new Integer(version).intValue();
        }
        catch (NumberFormatException nfe) {
            // throw away
        }
        if (newV != 1) {
            throw new KVException(9,
                                  "Illegal config version: "
                                          + (version == null ? "null"
                                                  : version));
        }
        // The text is stored as read, so "01" is written back as "01".
        setConfigVersion(version);

        // Every section is looked up once here. The loops below skip any that are null, and
        // properties is the only section used without a null check.
        Element propertiesElement = JDOMUtil.selectElement(root, "properties");
        Element actionWalkDirectionElt = JDOMUtil.selectElement(root,
                                                                "actionWalkDirection");
        Element startupDatabaseCommandElt = JDOMUtil.selectElement(root,
                                                                   "startupDatabaseCommands");
        Element tableSuffixesElt = JDOMUtil.selectElement(root, "tableSuffixes");
        Element propertySuffixesElt = JDOMUtil.selectElement(root,
                                                             "propertySuffixes");
        Element systemTableSuffixesElt = JDOMUtil.selectElement(root,
                                                                "systemTableSuffixes");
        Element indexSuffixesElt = JDOMUtil.selectElement(root, "indexSuffixes");
        Element specialIndexesElt = JDOMUtil.selectElement(root,
                                                           "specialIndexes");
        Element tablesElt = JDOMUtil.selectElement(root, "tables");

        // Values go into a Properties table first and are then copied into an unmodifiable map.
        Properties properties = new Properties();

        List<Element> entries = JDOMUtil.getElementChildren(propertiesElement);
        for (Element entry : entries) {
            // The element name is the setting key, so <poolSize>10</poolSize> gives poolSize ->
            // 10. A repeated element overwrites the earlier value.
            String key = entry.getName();
            // remove whitespace from beginning and end of value text
            // (e.g. from line breaks)
            String value = entry.getTextTrim();

            properties.put(key, value);

            // Each attribute becomes its own one-entry map, and their order is kept so toXML can
            // put them back on the same element. A repeated element without attributes leaves the
            // earlier element's list in place.
            List<Attribute> attrs = entry.getAttributes();
            if (attrs.size() > 0) {
                List<Map<String, String>> attrTuples = new ArrayList<Map<String, String>>();
                for (Attribute attr : attrs) {
                    Map tuple = new HashMap<String, String>();
                    tuple.put(attr.getName(), attr.getValue());
                    attrTuples.add(tuple);
                }
                this.propertyAttrs.put(key, attrTuples);
            }
        }

        // Replaces the initially empty map in one assignment, without going through put.
        this.valueMap = propertiesToMap(properties);

        if (actionWalkDirectionElt != null) {
            for (Element nextElement : JDOMUtil.getElementChildren(actionWalkDirectionElt,
                                                                   "action")) {
                // Action names are lowercased as keys, but the direction keeps its case, so "Up"
                // is stored as "Up".
                String actionName = nextElement.getAttribute("name").getValue().toLowerCase();
                String value = nextElement.getTextTrim();
                // Only up or down, in any case, is accepted; any other text, including empty text,
                // stops construction.
                if (!value.equalsIgnoreCase("up")
                        && !value.equalsIgnoreCase("down")) {
                    throw new KVException(9,
                                          "Illegal direction value for action "
                                                  + actionName);
                }
                this.actionDirectionMap.put(actionName, value);
            }
        }

        if (startupDatabaseCommandElt != null) {
            List<Element> commandsElement = JDOMUtil.getElementChildren(startupDatabaseCommandElt,
                                                                        "startupDatabaseCommand");
            for (Element commandElement : commandsElement) {
                // Trimmed text is added as is, so an empty element adds an empty command.
                String command = commandElement.getTextTrim();
                addStartupDatabaseCommand(command);
            }
        }

        if (tableSuffixesElt != null) {
            for (Element nextElement : JDOMUtil.getElementChildren(tableSuffixesElt,
                                                                   "table")) {
                String tableName = nextElement.getAttributeValue("name");
                // getValue gives the suffix element's text without trimming, so surrounding
                // whitespace becomes part of the suffix.
                String suffix = nextElement.getChild("suffix").getValue();
                if (tableName == null || tableName.length() == 0
                        || suffix == null || suffix.length() == 0) {
                    throw new KVException(9,
                                          "missing table name or suffix for tableSuffixes entry");
                }
                // The name is lowercased so that getTableCreateSuffix matches it in any case; the
                // suffix keeps its case.
                tableSuffixes.put(tableName.toLowerCase(), suffix);
            }
        }

        if (propertySuffixesElt != null) {
            for (Element nextElement : JDOMUtil.getElementChildren(propertySuffixesElt,
                                                                   "property")) {
                String propName = nextElement.getAttributeValue("name");
                Element suffixElement = nextElement.getChild("suffix");
                Element auditSuffixElement = nextElement.getChild("auditReportableSuffix");
                // Unlike table entries, both suffix children are read before any check and either
                // may be empty. Only the name is required.
                String suffix = suffixElement.getValue();
                String auditSuffix = auditSuffixElement.getValue();
                if (propName == null || propName.length() == 0) {
                    throw new KVException(9,
                                          "missing property name for propertySuffixes entry");
                }
                String[] parts = KVPropDesc.splitQualifiedName(propName);

                // A null first part from splitQualifiedName means the name has no qualifier, and
                // the entry is rejected.
                if (parts[0] == null) {
                    throw new KVException(9,
                                          "property name is not qualified name (e.g. com.something.foo/propname) "
                                                  + propName);
                }

                // An empty suffix leaves no entry, and the lookup then returns empty text just as
                // it would for an unknown name.
                if (suffix != null && suffix.length() > 0) {
                    propertySuffixes.put(propName.toLowerCase(), suffix);
                }
                if (auditSuffix != null && auditSuffix.length() > 0) {
                    auditPropertySuffixes.put(propName.toLowerCase(),
                                              auditSuffix);
                }
            }
        }

        if (systemTableSuffixesElt != null) {
            for (Element nextElement : JDOMUtil.getElementChildren(systemTableSuffixesElt,
                                                                   "table")) {
                String keyword = nextElement.getAttributeValue("keyword");
                String suffix = nextElement.getChild("suffix").getValue();
                // Both the keyword attribute and the suffix text must be non-empty.
                if (keyword == null || keyword.length() == 0 || suffix == null
                        || suffix.length() == 0) {
                    throw new KVException(9,
                                          "missing keyword or suffix for systemTableSuffixes entry");
                }
                // Only "walker" and "com.cymelia.xcm.elf.EventFilter" are accepted, compared without
                // case.
                if (keyword.equalsIgnoreCase("walker")) {
                    // ok
                }
                else if (keyword.equalsIgnoreCase("com.cymelia.xcm.elf.EventFilter")) {
                    // ok
                }
                else {
                    throw new KVException(9,
                                          "illegal keyword for systemTableSuffixes: "
                                                  + keyword);
                }
                // Stored lowercased to match getSystemTableCreateSuffix.
                systemTableSuffixes.put(keyword.toLowerCase(), suffix);
            }
        }

        if (indexSuffixesElt != null) {
            for (Element nextElement : JDOMUtil.getElementChildren(indexSuffixesElt,
                                                                   "index")) {
                String indexName = nextElement.getAttributeValue("name");
                String tableName = nextElement.getAttributeValue("tableName");
                String suffix = nextElement.getChild("suffix").getValue();
                if (indexName == null || indexName.length() == 0
                        || tableName == null || tableName.length() == 0
                        || suffix == null || suffix.length() == 0) {
                    throw new KVException(9,
                                          "missing index name, table name, or suffix for indexSuffixes entry");
                }

                // The inner map is created on first use for each table. A second entry for the
                // same table and index replaces the suffix without error.
                Map<String, String> indexesForTable = tableIndexSuffixes.get(tableName.toLowerCase());
                if (indexesForTable == null) {
                    indexesForTable = new HashMap<String, String>();
                    tableIndexSuffixes.put(tableName.toLowerCase(),
                                           indexesForTable);
                }
                indexesForTable.put(indexName.toLowerCase(), suffix);
            }
        }

        // When specialIndexes is present, special indexes nested under tables are ignored; only
        // one of the two layouts is ever read.
        if (specialIndexesElt != null) { // new way
            for (Element nextIndex : JDOMUtil.getElementChildren(specialIndexesElt,
                                                                 "specialIndex")) {
                if (nextIndex.getAttribute("name") == null
                        || nextIndex.getChild("create") == null) {
                    // A missing name or create child is reported as an IOException rather than a
                    // KVException.
                    throw new IOException("Bad XML for at element "
                                                  + nextIndex.getName());
                }
                String indexname = nextIndex.getAttribute("name").getValue().toLowerCase();
                Attribute tableAttr = nextIndex.getAttribute("tableName");
                if (tableAttr == null) {
                    throw new IOException(
                                          "Missing tableName attribute for specialIndex "
                                                  + indexname);
                }
                String tablename = tableAttr.getValue().toLowerCase();
                String create = nextIndex.getChild("create").getValue();
                // Empty create text skips the index without error, so the index gets no table
                // mapping and is not written back.
                if (create == null || create.length() == 0) {
                    continue;
                }
                // Names are compared lowercased, so IX_A and ix_a count as duplicates and stop
                // construction.
                if (!indexCreates.containsKey(indexname)) {
                    indexCreates.put(indexname, create);
                    indexTableMap.put(indexname, tablename);
                }
                else {
                    throw new KVException(9,
                                          "duplicate index " + indexname);
                }
            }
        }
        else if (tablesElt != null) {
            // Older layout: each table lists its own special indexes, and the table name comes
            // from the parent element. Duplicates are still checked across all tables, so ix_a
            // under two different tables is rejected.
            for (Element nextElement : JDOMUtil.getElementChildren(tablesElt,
                                                                   "table")) {
                String tablename = nextElement.getAttribute("name").getValue().toLowerCase();
                for (Element nextIndex : JDOMUtil.getElementChildren(nextElement,
                                                                     "specialIndex")) {
                    if (nextIndex.getAttribute("name") == null
                            || nextIndex.getChild("create") == null) {
                        throw new IOException("Bad XML for index on table "
                                                      + tablename);
                    }
                    String indexname = nextIndex.getAttribute("name").getValue().toLowerCase();
                    String create = nextIndex.getChild("create").getValue();
                    if (create == null || create.length() == 0) {
                        continue;
                    }
                    if (!indexCreates.containsKey(indexname)) {
                        indexCreates.put(indexname, create);
                        indexTableMap.put(indexname, tablename);
                    }
                    else {
                        throw new KVException(9,
                                              "duplicate index " + indexname);
                    }
                }
            }
        }
    }

    // Utility methods for getting properties
    private String nonNullString(String result) {
        // Turns an absent value into empty text. getPassword, getActionWalkDirection and
        // getIndexTablename don't use it and can return null.
        if (result == null) {
            return "";
        }
        else {
            return result;
        }
    }

    /**
     * An absent key gives the default. Present text goes to Integer.parseInt without trimming, so
     * text that isn't a plain integer throws NumberFormatException instead of falling back.
     */
    private int get(String key, int defaultValue) {
        String value = valueMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any case, so "yes" or "1" read as false
     * rather than as the default.
     */
    private boolean get(String key, boolean defaultValue) {
        String value = valueMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        else {
            return Boolean.parseBoolean(value);
        }
    }

    private String get(String key, String defaultValue) {
        String value = valueMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        else {
            return value;
        }
    }

    /**
     * Raw lookup for subclasses; returns null when the key is absent.
     */
    protected Object get(String key) {
        return valueMap.get(key);
    }

    // INSTANCE METHODS
    public Map<String, String> getValueMap() {
        // Hands out a fresh unmodifiable copy, so callers cannot change the bean's settings
        // through it.
        return Collections.unmodifiableMap(new HashMap<String, String>(valueMap));
    }

    public void setValueMap(Map<String, String> valueMapIn) {
        synchronized (valueMapLock) {
            // Copies the input, so later changes to the caller's map don't reach the bean.
            valueMap = Collections.unmodifiableMap(new HashMap<String, String>(valueMapIn));
        }
    }

    /**
     * Copy-on-write: the current map is copied, changed and swapped in under the lock, so a reader
     * holding the old map never sees it change.
     */
    private void put(String key, String value) {
        synchronized (valueMapLock) {
            Map<String, String> map = new HashMap<String, String>(valueMap);
            map.put(key, value);
            valueMap = map;
        }
    }

    private void put(String key, int value) {
        // Ints and booleans are stored as text, for example 50 as "50", and the typed get
        // overloads parse them back.
        put(key, String.valueOf(value));
    }

    private void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    /**
     * Casts each key to String; here every key comes from an element name.
     */
    private static Map<String, String> propertiesToMap(Properties props) {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<Object> enumeration = props.keys();
        while (enumeration.hasMoreElements()) {
            String s = (String) enumeration.nextElement();
            map.put(s, props.getProperty(s));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Used only by toXML.
     */
    private static Properties mapToProperties(Map<String, String> map) {
        Properties p = new Properties();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            p.put(entry.getKey(), entry.getValue());
        }
        return p;
    }

    public String getProviderName() {
        return nonNullString(valueMap.get("providerName"));
    }

    public void setProviderName(String providerNameString) {
        put("providerName", providerNameString);
    }

    public String getDriver() {
        return nonNullString(valueMap.get("driver"));
    }

    public void setDriver(String driverString) {
        put("driver", driverString);
    }

    public String getUser() {
        return nonNullString(valueMap.get("user"));
    }

    public void setUser(String userString) {
        put("user", userString);
    }

    /**
     * No empty-text fallback here, so an absent password reads as null.
     */
    public String getPassword() {
        return valueMap.get("password");
    }

    public void setPassword(String passwordString) {
        put("password", passwordString);
    }

    public String getDatabase() {
        return nonNullString(valueMap.get("database"));
    }

    public void setDatabase(String database) {
        put("database", database);
    }

    public String getUrl() {
        return nonNullString(valueMap.get("url"));
    }

    public void setUrl(String urlString) {
        put("url", urlString);
    }

    @Deprecated
    public String getDataTablespace() {
        // Every tablespace accessor throws IllegalArgumentException on every call, whatever the
        // argument.
        throw new IllegalArgumentException("not supported");
    }

    @Deprecated
    public void setDataTablespace(String dataTablespaceString) {
        throw new IllegalArgumentException("not supported");
    }

    @Deprecated
    public String getIndexTablespace() {
        throw new IllegalArgumentException("not supported");
    }

    @Deprecated
    public void setIndexTablespace(String indexTablespaceString) {
        throw new IllegalArgumentException("not supported");
    }

    @Deprecated
    public String getOverflowTablespace() {
        throw new IllegalArgumentException("not supported");
    }

    @Deprecated
    public void setOverflowTablespace(String overflowTablespaceString) {
        throw new IllegalArgumentException("not supported");
    }

    public int getWaitMS() {
        // Falls back to 120000 when waitMS is absent.
        return get("waitMS", 120000);
    }

    public void setWaitMS(int waitMSint) {
        put("waitMS", waitMSint);
    }

    public int getPoolSize() {
        // No default: poolSize must be present, because its value is trimmed and parsed directly.
        return Integer.parseInt(valueMap.get("poolSize").trim());
    }

    public void setPoolSize(int poolSizeint) {
        put("poolSize", poolSizeint);
    }

    public int getSleepTime() {
        // Falls back to 500 when sleepTime is absent.
        return get("sleepTime", 500);
    }

    public void setSleepTime(int sleepTimeint) {
        put("sleepTime", sleepTimeint);
    }

    public boolean getLogConnectionPool() {
        return get("logConnectionPool", false);
    }

    public void setLogConnectionPool(boolean logConnectionPool) {
        put("logConnectionPool", logConnectionPool);
    }

    // output lots of SPARQL in logs.
    public boolean getLogInternalSPARQL() {
        return get("logInternalSPARQL", false);
    }

    public void setLogInternalSPARQL(boolean logInternalSPARQL) {
        put("logInternalSPARQL", logInternalSPARQL);
    }

    // log level for the sparql log, "info" by default.
    public String getSparqlLogLevel() {
        return get("sparqlLogLevel", "info");
    }

    public void setSparqlLogLevel(String sparqlLogLevel) {
        put("sparqlLogLevel", sparqlLogLevel);
    }

    public boolean getEnablePoolManagement() {
        // Pool management is on unless the setting says otherwise.
        return get("enablePoolManagement", true);
    }

    public void setEnablePoolManagement(boolean enablePoolManagement) {
        put("enablePoolManagement", enablePoolManagement);
    }

    public int getMinPoolSize() {
        return get("minPoolSize", 3);
    }

    public void setMinPoolSize(int minPoolSize) {
        // Integer.toString gives the same text as the int overload of put.
        put("minPoolSize", Integer.toString(minPoolSize));
    }

    public int getPoolCheckFrequency() {
        // The default is 15 * 60, which is 900.
        return get("poolCheckFrequency", 15 * 60);
    }

    public void setPoolCheckFrequency(int poolCheckFrequency) {
        put("poolCheckFrequency", Integer.toString(poolCheckFrequency));
    }

    public boolean getConnectionPingDisable() {
        // Pinging is disabled unless the setting says otherwise.
        return get("connectionPingDisable", true);
    }

    public void setConnectionPingDisable(boolean connectionPingDisableBool) {
        put("connectionPingDisable", connectionPingDisableBool);
    }

    public String getConfigVersion() {
        // Empty text when no version was set, as happens after the no-argument constructor.
        return nonNullString(configVersion);
    }

    public void setConfigVersion(String configVersionString) {
        configVersion = configVersionString;
    }

    public int getSearchResultLimit() {
        return get("searchResultLimit", 1000);
    }

    public void setSearchResultLimit(int searchResultLimit) {
        put("searchResultLimit", searchResultLimit);
    }

    public int getBulkLoadChunkSize() {
        return get("bulkLoadChunkSize", 100);
    }

    public void setBulkLoadChunkSize(int bulkLoadChunkSize) {
        put("bulkLoadChunkSize", bulkLoadChunkSize);
    }

    public boolean getEnableServerSideCursor() {
        return get("enableServerSideCursor", true);
    }

    public void setEnableServerSideCursor(boolean enableServerSideCursor) {
        put("enableServerSideCursor", enableServerSideCursor);
    }

    public int getCursorFetchSize() {
        return get("cursorFetchSize", 50);
    }

    public void setCursorFetchSize(int fetchSizeint) {
        put("cursorFetchSize", fetchSizeint);
    }

    public boolean getEnableConnectionWarning() {
        return get("enableConnectionWarning", false);
    }

    public void setEnableConnectionWarning(boolean enableConnectionWarningBool) {
        put("enableConnectionWarning", enableConnectionWarningBool);
    }

    public int getTimedContentRuleChunkSize() {
        return get("timedContentRuleChunkSize", 200);
    }

    public void setTimedContentRuleChunkSize(int timedContentRuleChunkSize) {
        put("timedContentRuleChunkSize", timedContentRuleChunkSize);
    }

    public String getTableCreateSuffix(String tablename) {
        // The name is lowercased for the lookup, so Docs and DOCS both find an entry stored as
        // docs. No entry gives empty text.
        String suffix = tableSuffixes.get(tablename.toLowerCase());
        if (suffix == null) {
            suffix = "";
        }
        return suffix;
    }

    public String getPropertyCreateSuffix(String fullyQualifiedPropName) {
        // Same case-insensitive lookup keyed by the qualified property name; no entry gives empty
        // text.
        String suffix = propertySuffixes.get(fullyQualifiedPropName.toLowerCase());
        if (suffix == null) {
            suffix = "";
        }
        return suffix;
    }

    public String getAuditPropertyCreateSuffix(String fullyQualifiedPropName) {
        String suffix = auditPropertySuffixes.get(fullyQualifiedPropName.toLowerCase());
        if (suffix == null) {
            suffix = "";
        }
        return suffix;
    }

    public String getSystemTableCreateSuffix(String keyword) {
        String suffix = systemTableSuffixes.get(keyword.toLowerCase());
        if (suffix == null) {
            suffix = "";
        }
        return suffix;
    }

    public String getCreateIndexSuffix(String indexName, String tablename) {
        // Both names are lowercased. A missing table and a missing index both give empty text:
        // with docs -> {ix_a -> S}, (IX_A, Docs) gives S and (IX_B, Docs) gives empty text.
        Map<String, String> indexesForTable = tableIndexSuffixes.get(tablename.toLowerCase());
        String suffix = null;
        if (indexesForTable != null) {
            suffix = indexesForTable.get(indexName.toLowerCase());
        }
        if (suffix == null) {
            suffix = "";
        }
        return suffix;
    }

    public String getAlterAddConstraint(String tablename) {
        String constraint = alterConstraintAdds.get(tablename.toLowerCase());
        // Unlike the suffix getters, absent or empty constraint text gives null.
        return ((constraint != null && constraint.length() > 0) ? constraint
                : null);
    }

    public void setAlterAddConstraint(String tablename, String suffix) {
        // The text is not checked here, so an empty string is stored but reads back as null.
        alterConstraintAdds.put(tablename.toLowerCase(), suffix);
    }

    public String getAlterDropConstraint(String tablename) {
        String constraint = alterConstraintDrops.get(tablename.toLowerCase());
        return ((constraint != null && constraint.length() > 0) ? constraint
                : null);
    }

    public void setAlterDropConstraint(String tablename, String suffix) {
        alterConstraintDrops.put(tablename.toLowerCase(), suffix);
    }

    public List<String> getIndexNames() {
        // A copy of the names in HashMap order, not file order.
        return new ArrayList<String>(indexCreates.keySet());
    }

    public List<String> getCreateSpecialIndexText() {
        List<String> indexNames = getIndexNames();
        List<String> creates = new ArrayList<String>();
        for (String nextIndexName : indexNames) {
            String indexTablename = getIndexTablename(nextIndexName);
            // Each entry is the create text, a space, then the index suffix. Create text C with
            // suffix S gives "C S"; with no suffix, or no mapped table, it gives "C ".
            creates.add(indexCreates.get(nextIndexName)
                        + " "
                        + (indexTablename == null ? ""
                                : getCreateIndexSuffix(nextIndexName,
                                                       indexTablename)));
        }
        return creates;
    }

    public String getIndexTablename(String indexname) {
        // Keys are stored lowercased and this lookup does not lowercase, so the caller must pass
        // the lowercase name.
        return indexTableMap.get(indexname);
    }

    public void addSpecialIndex(String tablename, String indexname,
            String createIndexText) throws KVException {
        // The name is lowercased before the duplicate check, as in the constructor.
        String ix = indexname.toLowerCase();
        if (indexCreates.containsKey(ix)) {
            throw new KVException(9,
                                  "Duplicate index name: " + ix);
        }
        indexCreates.put(ix, createIndexText);
        if (tablename == null || tablename.length() == 0) {
            throw new KVException(9,
                                  "Missing tableName attribute for specialIndex "
                                          + indexname);
        }
        // The table name is stored as given, not lowercased as the constructor stores it.
        indexTableMap.put(ix, tablename);
    }

    public void dropSpecialIndex(String tablename, String indexname) {
        // tablename is not used; removal is by lowercased index name only, and an unknown name is
        // a no-op.
        String ix = indexname.toLowerCase();
        indexCreates.remove(ix);
        indexTableMap.remove(ix);
    }

    public String getActionWalkDirection(String action) {
        // The lookup isn't lowercased, so entries loaded from XML need the lowercase action name.
        // Returns null when no direction is set.
        return actionDirectionMap.get(action);
    }

    public void setActionWalkDirection(String action, String direction) {
        // Neither the direction nor the case is checked here, unlike in the constructor.
        actionDirectionMap.put(action, direction);
    }

    public String[] getStartupDatabaseCommands() {
        // A new array in insertion order.
        return startupDatabaseCommands.toArray(new String[startupDatabaseCommands.size()]);
    }

    public void addStartupDatabaseCommand(String databaseCommand) {
        startupDatabaseCommands.add(databaseCommand);
    }

    public Document toXML() {
        // Writes the version text as read, or empty text if none was set.
        Element root = new Element("DatabaseConfig").setAttribute("configVersion",
                                                                  getConfigVersion());

        // Settings go through a Properties copy, so their order follows its hashing, not the
        // original file.
        Properties properties = mapToProperties(valueMap);
        Element propertiesElement = new Element("properties");
        root.addContent(propertiesElement);
        for (String nextName : properties.stringPropertyNames()) {
            Element propertyElement = new Element(nextName).addContent((String) properties.get(nextName));
            // Saved attributes are put back on the element of the same name in stored order; when
            // an attribute name repeats, the last value wins.
            if (propertyAttrs.keySet().contains(nextName)) {
                List<Map<String, String>> attrTuples = propertyAttrs.get(nextName);
                for (Map<String, String> nextTuple : attrTuples) {
                    for (String attrName : nextTuple.keySet()) {
                        propertyElement.setAttribute(attrName,
                                                     nextTuple.get(attrName));
                    }
                }
            }
            propertiesElement.addContent(propertyElement);
        }

        Element actionWalkElement = new Element("actionWalkDirection");
        root.addContent(actionWalkElement);
        for (String action : actionDirectionMap.keySet()) {
            Element actionElement = new Element("action");
            actionWalkElement.addContent(actionElement);
            actionElement.setAttribute("name", action);
            // A newline follows the direction text, and the constructor trims it when the file is
            // read back.
            actionElement.addContent(actionDirectionMap.get(action)).addContent("\n");
        }

        // startup commands are only written out for SQLServer
        Element startupDbCmdsElement = new Element("startupDatabaseCommands");
        root.addContent(startupDbCmdsElement);
        // Only that exact provider name gets its commands written. For any other provider the
        // element stays empty, and a reload yields no commands.
        if (getProviderName().equals("SQLServer")) {
            for (String cmd : startupDatabaseCommands) {
                Element cmdElement = new Element("startupDatabaseCommand");
                startupDbCmdsElement.addContent(cmdElement);
                cmdElement.addContent(cmd);
            }
        }

        Element tableSuffixElement = new Element("tableSuffixes");
        root.addContent(tableSuffixElement);

        Element indexSuffixElement = new Element("indexSuffixes");
        root.addContent(indexSuffixElement);

        // Special indexes are always written in the specialIndexes layout, so a file that used the
        // tables layout comes back in that form, with the table as an attribute.
        Element specialIndexesElt = new Element("specialIndexes");
        root.addContent(specialIndexesElt);
        for (String indexName : indexCreates.keySet()) {
            String add = null;
            add = indexCreates.get(indexName);
            // Names whose create text is null are skipped.
            if (add == null) {
                continue;
            }
            Element indexElement = new Element("specialIndex");
            specialIndexesElt.addContent(indexElement);
            indexElement.setAttribute("name", indexName);
            indexElement.setAttribute("tableName", indexTableMap.get(indexName));
            indexElement.addContent(new Element("create").addContent(add));
        }

        return new Document(root);
    }

    /**
     * Parses the file named by the first argument, builds the bean with "/" as the path and prints
     * the regenerated XML. Any failure, including a missing argument, is printed rather than
     * thrown.
     */
    public static void main(String[] args) {
        try {
            String configFilename = args[0];
            Document doc = JDOMUtil.jdomParse(new File(configFilename));
            DatabasePropertyBean b = new DatabasePropertyBean(doc, "/");

            Document doc2 = b.toXML();

            System.out.println(JDOMUtil.jdomToString(doc2, true));

        }
        catch (Exception e) {
            System.out.println("Failed with this exception: " + e.toString());
            e.printStackTrace();
        }
    }
}
