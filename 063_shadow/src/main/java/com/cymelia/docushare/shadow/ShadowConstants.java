/*
 * Holds the string keys and short names shared across the shadow code as public static finals; the
 * class is abstract, so it cannot be instantiated directly. Every value except ALL passes through
 * the private identity method k, so one edit to k would rewrite them all when the class
 * initializes. Two kinds of value appear: dotted keys under com.cymelia.docushare, and short
 * case-sensitive names, a few of which are joined into slash-separated paths.
 */
package com.cymelia.docushare.shadow;

/**
 * Shadow constants.
 * <p>
 * Key strings are defined through k(String), so they can all be transformed in one place.
 * </p>
 */
public abstract class ShadowConstants {

    // Identity wrapper marking key strings
    private static String k(String x) { return x; }
    
    /** Key for a throwable. */
    public static final String THROWABLE_KEY = k("com.cymelia.docushare.Throwable");
    
    /** Key for an exception. */
    public static final String EXCEPTION_KEY = k("com.cymelia.docushare.exception");

    /**
     * Dotted key whose entry holds the Tomcat port; the string itself is a key name, not a port
     * number.
     */
    public static final String TOMCAT_PORT = k("com.cymelia.docushare.tomcatPort");
    
    /**
     * The key name ends in serverURL although the constant is called BASE_URI, so lookups must use
     * this exact string and not one derived from the constant's name.
     */
    public static final String BASE_URI = k("com.cymelia.docushare.serverURL");
    
    /**
     * Only constant not wrapped in k, so any transformation added to k would leave "all" unchanged
     * while every other value changed.
     */
    public static final String ALL = "all";
    /**
     * Short names begin here. The values are case-sensitive and don't always follow the constant's
     * spelling: LOCKEDBY is "lockedby" and TRUELABEL is "truelabel", while LABEL_PLURAL is
     * "labelPlural".
     */
    public static final String ACCESS_LEVEL = k("accessLevel");
    public static final String ACTION = k("action");
    public static final String ADMIN_ONLY = k("adminOnly");
    public static final String APPLICATION = k("application");
    public static final String APPLICATIONS = k("applications");
    public static final String BASETYPE = k("basetype");
    public static final String BASERESOURCE = k("baseResource");
    public static final String BOOLEAN = k("boolean");
    public static final String CALENDAR = k("calendar");
    public static final String CAPABILITIES = k("capabilities");
    public static final String CAPABILITY = k("capability");
    public static final String CHILDREN = k("children");
    public static final String CLASS = k("class");
    public static final String CLASSES = k("classes");
    public static final String CLASSTYPE = k("classType");
    public static final String CHANGEHISTORY = k("changeHistory");
    public static final String CHANGELIST = k("changeList");
    public static final String CLICKHISTORY = k("clickHistory");
    public static final String CLIPBOARD = k("clipboard");
    public static final String COMMAND = k("command");
    public static final String CONFIGURATION = k("configuration");
    public static final String COUNT = k("count");
    public static final String COUNTS = k("counts");
    public static final String MOVED = k("moved");
    public static final String DEFAULT = k("default");
    public static final String DESTINATION = k("destination");
    public static final String DIRECTION = k("direction");
    public static final String DIRECTORY = k("directory");
    public static final String ENABLED = k("enabled");
    public static final String EVENTS = k("events");
    public static final String EXCLUDE = k("exclude");
    public static final String FAVORITE = k("favorite");
    public static final String FILENAME = k("filename");
    public static final String FILTER = k("filter");
    public static final String FIND = k("find");
    public static final String GROUP = k("group");
    public static final String HANDLES = k("handles");
    public static final String HANDLE = k("handle");
    public static final String HELP = k("help");
    public static final String HIDDEN = k("hidden");
    public static final String HINT = k("hint");
    public static final String ICON = k("icon");
    public static final String ICONS = k("icons");
    public static final String ID = k("id");
    public static final String IMPORT = k("import");
    public static final String INCLUDE = k("include");
    public static final String ITEMS = k("items");
    public static final String ITEM = k("item");
    public static final String KEY = k("key");
    public static final String LABEL = k("label");
    public static final String LABEL_PLURAL = k("labelPlural");
    public static final String LOCK = k("lock");
    public static final String LOCKED = k("locked");
    public static final String LOCKEDBY = k("lockedby");
    public static final String LOCATIONS = k("locations");
    public static final String MAPPING = k("mapping");
    public static final String MENU = k("menu");
    public static final String MESSAGE_FILE = k("messageFile");
    public static final String MINIMUM = k("minimum");
    public static final String MIN_OF_PATH = k("@minOf");
    public static final String MAXIMUM = k("maximum");
    public static final String MAX_OF_PATH = k("@maxOf");
    /**
     * "mime-type" is the only short name here that contains a hyphen.
     */
    public static final String MIMETYPE = k("mime-type");
    public static final String MULTIVALUED = k("multivalued");
    public static final String NAME = k("name");
    public static final String OBJECT = k("object");
    public static final String OBJECTS = k("objects");
    public static final String ORDER = k("order");
    /**
     * Second ordering name that differs from ORDER only by its trailing digit; SORT2 relates to
     * SORT in the same way.
     */
    public static final String ORDER2 = k("order2");
    public static final String ORDER_PROPERTIES = k("orderProperties");
    public static final String OWNED = k("owned");
    public static final String OWNER = k("owner");
    public static final String PARAMETER = k("parameter");
    public static final String PARAMETERS = k("parameters");
    public static final String PARENT = k("parent");
    public static final String PARENTS = k("parents");
    public static final String PERMISSION = k("permission");
    public static final String PERMISSIONS = k("permissions");
    public static final String PRECISION = k("precision");
    /**
     * Written as a literal rather than built from PREFERENCES, so changing PREFERENCES' value
     * would leave this "preferences/path" string as it is.
     */
    public static final String PREFERENCE_PATH = k("preferences/path");
    public static final String PREFERENCE = k("preference");
    public static final String PREFERENCES = k("preferences");
    public static final String PRESENCE_DETECTION = k("presenceDetection");
    public static final String PROPERTY = k("property");
    public static final String PROPERTIES = k("properties");
    public static final String REFERENCE = k("reference");
    public static final String REFRESH = k("refresh");
    public static final String REGISTRY = k("registry");
    public static final String REMOTE = k("remote");
    public static final String REQUEST = k("request");
    public static final String RESOURCE = k("resource");
    public static final String RESTORE = k("restore");
    public static final String REQUIRED = k("required");
    public static final String ROOTS = k("roots");
    public static final String SCALE = k("scale");
    public static final String SCHEMA = k("schema");
    public static final String SEQUENCE = k("sequence");
    public static final String SERVER = k("server");
    public static final String SERVERS = k("servers");
    public static final String SERVICE = k("service");
    public static final String SERVICES = k("services");
    public static final String SITESETTINGS = k("siteSettings");
    public static final String SITE = k("site");
    public static final String SITEACCESS = k("siteAccess");
    public static final String SIZE = k("size");
    public static final String START = k("start");
    public static final String SOURCE = k("source");
    public static final String SORT = k("sort");
    public static final String SORT2 = k("sort2");
    /**
     * Same value as SORT, so the two compare equal and cannot be told apart at run time.
     */
    public static final String TOPLEVELSORT_XPATH = k("sort");
    public static final String TYPE = k("type");
    public static final String TRUELABEL = k("truelabel");
    public static final String UNLIMITED = k("unlimited");
    public static final String VALUE = k("value");
    public static final String WANTALL = k("wantAll");
    public static final String DEPTH = k("depth");
    public static final String PAGING = k("paging");

    /**
     * CONTENT and FILE come before CONTENT_FILE_XPATH because its initializer reads them by simple
     * name. Java rejects that kind of forward reference, and static initializers run in textual
     * order.
     */
    public static final String CONTENT = k("content");
    public static final String FILE = k("file");
    /**
     * Yields "/object/content/file" from "/" + "object" + "/" + "content" + "/" + "file". The
     * pieces have already passed through k, so a k that changed its input would be applied to them
     * twice.
     */
    public static final String CONTENT_FILE_XPATH = k("/"+OBJECT+"/" +CONTENT + "/" + FILE);
    public static final String PREFERRED = k("preferred");
    /**
     * Yields "/object/properties/" with a trailing slash; appending NAME, for example, gives
     * "/object/properties/name".
     */
    public static final String OBJECT_PROPERTIES = k("/"+OBJECT+"/"+ PROPERTIES + "/");
}
