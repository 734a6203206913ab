package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSpace;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.ThemeFactory;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;

/**
 * SimpleObjectFacade implementation of the Space interface.
 *
 *@see        com.cymelia.docushare.object.DSSpace
 *@see        jp.co.beltelio.docushare.amber.object.VDFSpace
 *
 */
public class VDFSpaceImpl
    extends VDFRestfulObjectImpl
    implements VDFSpace, Restful, Sizeable
{

	/**
	 * A cached size value for use when the size must be faked for us.
	 */
	int cachedSize = -1;

	/**
	 * Global name for the application who's preferences are the
	 * preferred themes preferences.
	 *
	 */
	public static final String themeApplicationName = "com.cymelia.docushare.theme";

    /**
     * XML document of the Space settings associated with an
     * instance of this class.
     *
     */
    private Document settings = null;

    /**
     * Built lazily on a getPreference or setPreference call and reused while later calls name the
     * same application; a call naming another application rebuilds it.
     */
    private Preferences preferences = null;

    /**
     * The application name the cached preferences were built for.
     */
    private String preferencesApplication = null;

    /**
     * Loaded once from the ThemeFactory in the session locale and then kept, so a later change of
     * session locale does not rebuild it.
     */
    private Document themes = null;

    private ThemeFactory themeRegistry = null;
    /**
     * Filled lazily by allClasses or legal_class from the space's class names and shared by both,
     * so it reflects the space as it was at first use.
     */
    private String[] classesEnabled = null;

    /**
     * Construct a SimpleSpace instance to represent a the specified DSSpace
     * wrapper and belonging to the session specified by VDFSession.
     *
     *@see VDFSession
     *
     *@param ds               The space
     *@param session  An existing VDFSession
     *@throws     DSWebException  If there is an Amber error
     *
     */
    public VDFSpaceImpl (DSSpace ds, VDFSession session)
        throws DSWebException
    {
        super(ds, session);
    }

    /**
     * Override of VDFObject version to provide Space settings
     * to the context.
     * <p>
     * This method adds the value of the "/settings" key to the context
     * as well.
     * <p>
     *
     *@param  resource        The resource to be retrieved
     *@return                 The Document value
     *@throws DSWebException  if there is an Amber error
     *@throws DSException     if there is a DocuShare error
     *
     */
    public Document get (String resource)
        throws DSWebException, DSException
    {
    	// A prefix match, so any resource beginning with "/themes" returns the whole themes
    	// document.
    	if ( resource.startsWith("/themes")) {

    		return getThemes();

    	} else if (resource.equals("/settings")) {
            if (settings == null) {
                // The parsed settings are cached; if parsing yields null, parsing is tried again
                // on the next call.
                settings = Utils.parseXML(((DSSpace) dsobject).getSpaceSettings());
            }
            if (settings == null) {
                // Callers get a placeholder root element instead of null when the space has no
                // usable settings.
                return new Document(new Element("empty"));
            }
            return settings;
        } else {
            return super.get(resource);
        }
    }

  /**
   * Counts root objects under the space name through the session; it does not read cachedSize.
   */
  public long size() throws DSException {
    DSSession dsSession = session.getDSSession();
    long size = dsSession.getRootObjectCount( ((DSSpace)dsObject()).getSpaceName() );
    return size;
  }

  public void setCachedSize(int size) {
    cachedSize = size;
  }

  public boolean has_size() {
    return true;
  }


    /**
     * Override for the other version to provide a list of class
     * names and optional descriptions in the context.
     * 
     *@throws DSWebException
     *@throws DSException
     * 
     *@return The list of instantiable classes
     *
     */
    public VDFArrayList allClasses() throws DSWebException, DSException
    {
        DSSession dsSession = session.getDSSession();
        Locale locale = dsSession.getLocale();
        VDFConfig config = new VDFConfigImpl(session);
        VDFArrayList list = new VDFArrayList();
        // This reads the field dssession, while the filters below use the local dsSession taken
        // from the VDFSession.
        DSClass[] classes = dssession.getDSClassesAll();
        if ( classesEnabled == null )
        	classesEnabled = ((DSSpace) dsObject() ).getClassNames();
        // Sorted before filtering so the listed classes appear in collated label order for the
        // session locale.
        Arrays.sort(classes, new ClassComparator(locale));
        for (int i = 0; i < classes.length; i++) {
        	String className = classes[i].getName();
        		// Spaces, users, groups, versions, renditions and non-instantiable classes are
        		// left out of the list.
        		if (    ! dsSession.isTypeOf(className, "Space")
        				&& ! dsSession.isTypeOf(className, "User")
        				&& ! dsSession.isTypeOf(className, "Group") 
        				&& ! dsSession.isTypeOf(className, "Version") 
        				&& ! dsSession.isTypeOf(className, "Rendition")
        				&& classes[i].isInstantiable() )
            {
                VDFSimpleObject currClass = new VDFSimpleObject();
        		list.add(currClass);
                try {
                    currClass.put("classLabel", classes[i].getLabel(locale));
                } catch (DSException dse) {
                    // When no label is available in this locale, the raw class name stands in so
                    // the entry still has a label.
                    currClass.put("classLabel", className);
                }
                currClass.put("className", className);
                currClass.put("icon", config.getClassIconPath(className));
                // Stored as the string "true" or "false", not as a Boolean.
                currClass.put("enabled", isEnabled(classesEnabled, classes[i]) );
            }
        }
        return list;
    }
    
    /**
     * Return the handle of the group that manages the space membership.
     *@return                 Membership Group handle, or null if there is none
     *@throws DSException
     */
    public String getMembershipGroupHandle() throws DSException {
		DSObjectIterator iter;
		String handleString = null;

		// Asks for at most one destination with no properties, since only the first handle is
		// used.
		iter = dsObject().getDestinations("membershipGroup", 1, DSSelectSet.NO_PROPERTIES);
        if (iter != null && iter.hasNext() ) {
            handleString = iter.nextObject().getHandle().toString();
        }
        return handleString;
    }

    /**
     *Return true if the size of the space is zero.
     *
     *@throws DSException     if there is a DocuShare error
     *
     */
    public boolean isEmpty()
        throws DSException
    {
      // A positive root count settles the answer without a second server call; only a zero count
      // is checked against the space itself.
      if (this.size() > 0) {
        return false;  // return immediately if rootcount is not zero.
      } else {
        boolean isEmpty = ((DSSpace)dsObject()).isEmpty();
        return isEmpty;
      }
    }


    public String theme_xml_file(Map argmap)
        throws DSWebException, DSException
    {
        return null;
    }

    public String get_pref(Map argmap)
        throws DSWebException, DSException
    {
        String pref = (String) argmap.get("prefName");
        String appl = (String) argmap.get("application");
        if (pref == null || pref.length() == 0) {
            // An empty string is refused just like a missing argument.
            throw new DSWebIncompleteException("prefName");
        }
        if (appl == null || appl.length() == 0) {
            throw new DSWebIncompleteException("application");
        }
        return getPreference(appl, pref);
    }

    public String getPreference (String application, String prefName)
        throws DSWebException, DSException
    {
        return preferencesFor(application).getPref(prefName);
    }

    /**
     * The cached preferences, rebuilt when there are none yet or they were built for another
     * application.
     */
    private Preferences preferencesFor(String application)
        throws DSWebException, DSException
    {
        if (preferences == null || !Objects.equals(application, preferencesApplication)) {
            String spacePrefs = ((DSSpace)dsobject).getSpaceSettings();
            // Preferences are parsed from the current space settings and keyed by the application
            // given here.
            preferences = new PreferencesImpl(application, spacePrefs);
            preferencesApplication = application;
        }
        return preferences;
    }

    public void setPreference (String application, String prefName, String prefValue)
        throws DSWebException, DSException
    {
        if (prefName == null || prefName.length() == 0) {
            throw new DSWebIncompleteException(prefName);
        }
        preferencesFor(application);
        // The updated preferences are written back into the space settings and saved straight
        // away, so every call is a server save.
        preferences.setContent(prefName, prefValue);
        ((DSSpace)dsobject).setSpaceSettings(preferences.toExternalForm());
        dsobject.save();
    }

    public String theme_name()
        throws DSWebException, DSException
    {
        String pref = getPreference(themeApplicationName, "themeName");
        return pref;
    }
    
    private Document getThemes()
        throws DSWebException, DSException
    {
    	if ( themeRegistry == null ) {
        	themeRegistry = ThemeFactory.getInstance();
        }
    	if ( themes == null ) {
            themes = themeRegistry.getThemes(session.getDSSession().getLocale());
        }
    	return themes;
    }

    public void setThemeName(String themeNameValue)
        throws DSWebException, DSException
    {
        setPreference(themeApplicationName, "themeName", themeNameValue);
    }


    public String getViewBase()
        throws DSException
    {
        return session.getCommandBase(((DSSpace)dsObject()).getSpaceName());
    }

    private String isEnabled(String[] classesEnabled, DSClass thisClass) throws DSException{
        DSSession dsSession = session.getDSSession();
        	// A linear scan; an exact, case-sensitive name match gives "true".
        	for (int i = 0; i < classesEnabled.length; i++) {
        		if ( thisClass.getName().equals( classesEnabled[i]) )
        			return Boolean.TRUE.toString();
        	}
    	return Boolean.FALSE.toString();
    }
    
    public boolean legal_class( Map args ) throws DSException{
    	String classname = (String)args.get("classname");
    	if ( classname == null )
    		return false;
    	try {
    		// Any failure to resolve the class, of whatever kind, counts as an illegal class.
    		session.getDSSession().getDSClass(classname);
    	} catch ( Exception e ) {
    		return false;
    	}
    	if ( classesEnabled == null )
        	classesEnabled = ((DSSpace) dsObject() ).getClassNames();
    	// The class must exist on the server and also be enabled in this space.
    	for ( int i=0; i < classesEnabled.length; i++ )
    		if ( classesEnabled[i].equals(classname) )
    			return true;

    	return false;
    }
    

    /**
     * Class to compare two DSClass objects and order them according
     * to their label in the current locale.
     *
     */
    public class ClassComparator
        implements Comparator
    {

        private Locale locale;
        Collator collator;

        /**
         * Create a comparator
         */
        public ClassComparator(Locale locale)
        {
            // The collator is built for the locale so the order follows that language's rules, not
            // raw code-point order.
            collator = RuleBasedCollator.getInstance(locale);
            this.locale = locale;
        }

        /**
         * Compare objects
         */
        public int compare(Object o1, Object o2)
        {
            String label1 = null;
            String label2 = null;

            try {
                // A failed label lookup falls back to the class name; if that also fails the label
                // stays null.
                label1 = ((DSClass)o1).getLabel(locale);
            } catch (DSException dse) {
                try {
                    label1 = ((DSClass)o1).getName();
                } catch (DSException e) {
                }
            }
            try {
                label2 = ((DSClass)o2).getLabel(locale);
            } catch (DSException dse) {
                try {
                    label2 = ((DSClass)o2).getName();
                } catch (DSException e) {
                }
            }
            return collator.compare(label1, label2);
        }
    }
}
