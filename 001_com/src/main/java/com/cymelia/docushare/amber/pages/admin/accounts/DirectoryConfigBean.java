/*
 * Backs the admin pages that list, add, edit and delete directory domains and switch directory
 * service providers on or off. initialize loads three tables from the directory configuration: the
 * domain table, the provider table and the provider combo table. The render methods build HTML
 * fragments from these tables, choosing a combo row from the ProviderMenu request parameter or
 * from the domain row named by the Key parameter. processButtons sends each form submission to a
 * handler that edits domain rows and tags them with an OP code. persistDomainTable then saves the
 * table and reloads everything. initialize must run before any render method. processButtons must
 * run before getDeleteOptions, because it fills the localized labels that method uses.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBean;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBeanCommon;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBeanCommon;
import com.cymelia.docushare.directory.impl.RdnSequence;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class DirectoryConfigBean {

    // Loggers
    private DSLogger mLogger = null;

    // Initialize
    private IConfigurable configurable=null;

    /**
     * Holder of the common bean; persisting puts the changed common bean back into it before
     * saving.
     */
    private DirectoryPropertyBean dirBean=null;
    /**
     * Owns the domain and provider tables; the setters here receive the edited maps before each
     * save.
     */
    private DirectoryPropertyBeanCommon commonBean=null;

    // Initialize CharToEntityReference
    public CharToEntityReference mCharToEntity = null;

    /**
     * Domain name to String[] row, indexed by the column constants TYPE through
     * DEFAULTDOMAIN_ENABLED; handlers mutate these rows in place.
     */
    public Map domainTable=null;
    /**
     * Provider key (e.g. "LDAP") to String[] row indexed by the PROV_ constants.
     */
    public Map providerTable=null;
    /**
     * Each element is a String[] indexed by the COMBO_ constants. ProviderMenu values are indexes
     * into this array.
     */
    public Object[] provComboTable=null;
    /**
     * Domain names in natural String order, rebuilt by sortKeys on every initialize; drives the
     * transfer menu.
     */
    public Object[] sortedKeys=null;

    /**
     * The six labels below are filled per request by processButtons in the caller's locale; the
     * page-rendering methods read them afterwards.
     */
    private String  delOption1=null;
    private String  delOption2=null;
    private String  domainError=null;
    /**
     * Only listDeleteUsersGroupsOptions reads these two labels.
     */
    private String  delUserGroupOption1=null;
    private String  delUserGroupOption2=null;
    /**
     * Localized text of the placeholder transfer option; doDeleteDomain compares the submitted
     * TransferMenu value against it.
     */
    private String  none=null;

    /**
     * Option values written into the DeleteMenu select.
     */
    private static final int DELETE_XFER_ADMIN =1;
    private static final int DELETE_ALL = 2;

    public static final String docushare = "DocuShare";

    /**
     * Column positions in a domain row. The numbers are not in declaration order: LAST_SYNC is 10
     * and LDAP_SERVER is 11, while DEFAULTDOMAIN_ENABLED is 12. This gives 13 columns, matching
     * the array size in getNewValues.
     */
    public static final int
            TYPE          = 0,
            AUTHPROV      = 1,
            AUTHLOC       = 2,
            DIRPROV       = 3,
            DIRLOC        = 4,
            EDITABLE      = 5,
            OP            = 6,
            OP_DATA       = 7,
            SUBTREE_ENABLED	=8,
            LISTENER_ENABLED = 9,
            DEFAULTDOMAIN_ENABLED = 12,
            LAST_SYNC     = 10,
            LDAP_SERVER   = 11;

    /**
     * Form field names per domain column. Edit pages use them as they are, and add pages prefix
     * them with "_".
     */
    public static final String[] names = DirectoryConfigCommon.LABEL_DOMAIN_COLUMNS;
    public static final String SYSTEM_TYPE = "System";
    public static final String INTERNAL    = "Internal";
    public static final String EXTERNAL    = "External";
	/**
	 * Column of the enabled flag in an authentication provider row, read in getProviderMenu.
	 */
	public static final int  AUTH_PROV_ENABLED = 3;

    /**
     * Columns of a provider combo row. The two DISPLAY columns hold "true" or "false" and decide
     * whether a locator is rendered as an input box.
     */
    public static final int
            COMBO_AUTH      = 0,
            COMBO_DIR       = 1,
            COMBO_DISPLAY_AUTH_LOC = 2,
            COMBO_DISPLAY_DIR_LOC  = 3;

    /**
     * Columns of a provider table row; PROV_ENABLED and PROV_EDITABLE hold "true"/"false" strings.
     */
    public static final int
            PROV_TYPE         = 0,
            PROV_SERVER_CLASS = 1,
            PROV_CLASS        = 2,
            PROV_ENABLED      = 3,
            PROV_EDITABLE     = 4;


    public static final String[] provNames = DirectoryConfigCommon.KEY_PROVIDER_COLUMNS;

    /**
     * Which page calls in; processButtons only runs a handler when the button matches this code.
     */
    public static final int
        ADD=0,
        EDIT=1,
			DEL=2,
				PROV=3;

    public static final int
            INIT=0,
            RUNNING=1;
    /**
     * Reset to INIT on every initialize; RUNNING is never assigned here.
     */
    public int state = INIT;

    public DirectoryConfigBean() {
    }

    /**
     * Stores the injected logger and configuration first, so the no-argument initialize does not
     * replace them with its own lookups.
     */
    public void initialize(DSLogger logger, IConfigurable config )
            throws Exception, ServletException {
        mLogger = logger;
        configurable = config ;
        if (mLogger != null && mLogger.isDebugEnabled()) {
	    mLogger.debug("<<<DirectoryConfigBean...Ready to Initialize");
		}
		initialize();
    }

    /**
     * Reloads all three tables from the configuration. It throws a ServletException carrying a
     * message key when a bean or table is missing. It runs again after every domain save and on
     * the Refresh and Initialize buttons.
     */
    public void  initialize() throws Exception , ServletException {
        if (mLogger == null ) {
            mLogger = DSLogger.getInstance(
				"com.cymelia.docushare.amber.pages.admin.accounts");
            if (mLogger != null && mLogger.isDebugEnabled()) {
                    mLogger.debug("DirectoryConfigBean reinitialized logger");
            }
        }

        // Falls back to the "directory" configuration locator when nothing was injected.
        if(configurable ==null) {
            configurable = ConfigLocatorFactory.getIConfigurable("directory");
            if (mLogger != null && mLogger.isDebugEnabled()) {
                mLogger.debug("DirectoryConfigBean reinitialized IConfigurable");
            }
	}

    	// Empties the map held from the previous load before the common bean's table replaces the
    	// reference.
    	if (domainTable != null) {
    		if (mLogger.isDebugEnabled()) {
    			mLogger.debug("<<<DirectoryConfigBean...Ready to clear domainTable");
    		}
    		domainTable.clear();
    	}
        if (mLogger.isDebugEnabled()) {
    		mLogger.debug("<<<DirectoryConfigBean...Initializing...");
		}
        // Now get the Directory Service Config Bean
        dirBean = (DirectoryPropertyBean)configurable.getConfig("123");
        if(dirBean == null) {
	         throw new ServletException("error.null.directoryConfig");
        }
        // The bean and the common bean are both checked, and a null in either fails with the same
        // message key.
        commonBean = dirBean.getPropertyBeanCommon();
        if (commonBean == null) {
			throw new ServletException("error.null.directoryConfig");
        }
        // get the Directory Service domain Table
        domainTable=commonBean.getDomainTable();
        if(domainTable == null) {
	        throw new ServletException("error.null.domainTable");
        }
        // get a sorted key list for domains
        sortKeys();
		// get Directory Service provider table
        providerTable=commonBean.getProviderTable();
        if(providerTable == null) {
	        throw new ServletException("error.null.providerTable");
        }
        provComboTable=commonBean.getProviderComboTable();

		if(provComboTable == null) {
	        System.out.println("+++DirectoryConfigBean.initialize() provComboTable=null");
		}



        // A missing combo table aborts initialization, because every render method indexes into it
        // without checking.
        if(provComboTable == null) {
			throw new ServletException("error.null.comboProvTable");
        }
        // Reached only when the domain, provider and combo tables are all present.
        state = INIT;
    }
    // Button event handlers
    public void processButtons(HttpServletRequest request,int calledBy, Locale locale )
            throws Exception   {
        // Labels are looked up before dispatch so that later renders of the delete page in the
        // same request see the caller's locale.
        delOption1 = MessageDB.get("form.domain.delete.option1",locale);
        delOption2 = MessageDB.get("form.domain.delete.option2",locale);
        domainError= MessageDB.get("error.persist",
		new Object[]{MessageDB.get("form.domain",locale)},locale);
        delUserGroupOption1 = MessageDB.get("form.domain.delete.user_group.option1",locale);
        delUserGroupOption2 = MessageDB.get("form.domain.delete.user_group.option2",locale);
        none = MessageDB.get("form.none",locale);

        // A save button runs its handler only when calledBy matches the page it belongs to, so a
        // stray parameter from another page is ignored. Refresh and Initialize reload from any
        // page.
        if (request.getParameter("UpdateEditButton") != null && (calledBy ==EDIT))
            doUpdateEditDomain(request, locale);
        else if (request.getParameter("ApplyDeleteButton") != null &&  (calledBy ==DEL))
            doDeleteDomain(request, locale);
        else if (request.getParameter("AddButton.x") != null &&  (calledBy ==ADD))
            doAddDomain(request, locale);
        else if (request.getParameter("ApplyDirProviderButton") != null
                 &&  calledBy ==PROV)
            doDirectoryServiceProviderUpdates(request);
        else if (request.getParameter("RefreshButton") != null)
            initialize();
        else if (request.getParameter("Initialize") != null)
            initialize();

    }

    // return a drop down menu with a selected provider
    public String getProviderMenu(HttpServletRequest request, int calledBy,
            Locale locale)
            throws Exception , ServletException {
        // Passes a null domain type, so the plain-text System shortcut in the overload never
        // applies.
        return getProviderMenu(request, calledBy, null, locale);
    }


    // return a drop down menu with a selected provider
    public String getProviderMenu(HttpServletRequest request, int calledBy,
            String domainType, Locale locale)
            throws Exception , ServletException {
        // Stays 0 whenever no selection can be worked out, so the first combo row is the fallback.
        int index=0;

        // Loads the tables lazily if the bean was never initialized.
        if(dirBean == null || commonBean == null   )
        {
	        initialize();
        }

        if(provComboTable == null) {
	        throw  new ServletException("error.noProviders");
        }

        String req = request.getParameter("ProviderMenu");
        // The first time, there is no selection. Pick one based on what is the
        // domain attributes

        if (req == null) {
            // On edit or delete pages, the selection is the first combo row whose auth and
            // directory providers both equal the domain's AUTHPROV and DIRPROV. If no row matches,
            // req stays null, parseInt fails below, and index stays 0.
            if (calledBy != ADD) {
                String[] comboRow=null;
				String[] domainRow=null;
				String auth=null;
				String dir=null;
				for(int k=0;k<provComboTable.length;k++) {
				   comboRow = (String[])provComboTable[k];
				   auth=comboRow[0];
				   dir=comboRow[1];


				   // The domain row is looked up on every pass. A Key that names no domain fails
				   // with error.noProviders, but only when the combo table has rows.
				   domainRow = (String [])domainTable.get(request.getParameter("Key"));
				   if (domainRow == null) {
					   throw new ServletException("error.noProviders");
					}
				   if (auth.equals(domainRow[AUTHPROV])
				       && dir.equals(domainRow[DIRPROV])) {
					   req = Integer.toString(k);
					   break;
				   }

				}
			} else {
			   // Add pages start on the first combo row.
			   req = new String("0");
			}
        }
        // if called from add.jsp etc, then the
        // ProviderMenu will be the index into the provComboTable
        try {
            // A non-numeric or null value leaves index at 0; the exception is swallowed on
            // purpose.
            index = Integer.parseInt(req);
        } catch (NumberFormatException nfe) {
        }

        String [] row=null;
        StringBuffer buf = new StringBuffer();
        String message = null;
        String[] provRow=null;
        String sLdapEnabled=null;
        boolean bSingleChoice=false;
        // The onchange handler calls a page-side callProvider function, which the page must
        // define.
        buf.append("<SELECT SIZE='1' NAME='ProviderMenu' ONCHANGE='javascript:callProvider()' tabindex=\"1\" >");
        for(int i=0; i<provComboTable.length; i++) {
            row = (String[])provComboTable[i];
            // An LDAP combo entry is left out unless LDAP is enabled in both the directory and the
            // authentication provider tables. Any failure while reading the auth configuration
            // also leaves it out. Only the option at index is written SELECTED.
            if (row[COMBO_DIR].equalsIgnoreCase("LDAP") ) {
		// Assumes the provider table has an "LDAP" row whenever some combo row uses LDAP as its
		// directory provider.
		provRow = (String [])providerTable.get("LDAP");
		sLdapEnabled=provRow[PROV_ENABLED];
		if (sLdapEnabled != null && sLdapEnabled.length()>0){
                    if (sLdapEnabled.equalsIgnoreCase("false")){
                        bSingleChoice=true;
                        continue;
                    } else { // if mLdapServerProviderEnabled is true
                          try {
				IConfigurable authConfigurable = ConfigLocatorFactory.getIConfigurable("auth");
				AuthenticationPropertyBean authBean = (AuthenticationPropertyBean)authConfigurable.getConfig("123");
				if(authBean ==null) {
					bSingleChoice=true;
					continue;
				}
				AuthenticationPropertyBeanCommon authCommonBean = authBean.getPropertyBeanCommon();
				if(authCommonBean==null){
					bSingleChoice=true;
					continue;
				}
				Map authProviderTable=authCommonBean.getProviderTable();
				if(authProviderTable==null){
					bSingleChoice=true;
					continue;
				}
				String[]  authRow=(String [])authProviderTable.get("LDAP");
				if (authRow!=null && authRow.length>0) {
				    if (authRow[AUTH_PROV_ENABLED].equalsIgnoreCase("false")){
					bSingleChoice=true;
					continue;
				    }
				} else {
					bSingleChoice=true;
					continue;
				}
			  } catch (Exception ex) {
				mLogger.debug("DirectoryConfigBean getProviderMenu met exception:"+ex.getMessage());
				bSingleChoice=true;
				continue;
		      } // end of try-catch
		  } // end of else
		} else {
			bSingleChoice=true;
			continue;
		} // end of if (sLdapEnabled != null )
	    } // end of LDAP if
				
            // The option value is the combo index i itself, not a counter of shown options, so
            // values stay aligned with provComboTable even when LDAP rows are skipped.
            buf.append("<OPTION VALUE=\"").append(i).append("\"");

            // If index points at a skipped LDAP row, no option is marked selected and message
            // stays null.
            if(index == i) {
                buf.append(" SELECTED>");
                // Label is the localized auth provider, a comma, then the localized directory
                // provider, e.g. "Local, Local".
                message=MessageDB.get(row[COMBO_AUTH],locale)
			+ ", " + MessageDB.get(row[COMBO_DIR],locale);
            } else
                buf.append(">");
			buf.append(new StringBuffer().append(MessageDB.get(row[COMBO_AUTH],locale)).append(", ").append(MessageDB.get(row[COMBO_DIR],locale)).toString());
	}
		buf.append("</SELECT>");
        // A System domain on the edit page gets only the label text, not a select. This label
        // comes from the chosen row, so it is null when that row was skipped.
        if (calledBy ==EDIT && SYSTEM_TYPE.equals(domainType)) {
            return message;
        }
        return buf.toString();
    }// end getProviderMenu


    /**
     * Renders the authentication locator for the chosen provider pair: an input box when the combo
     * row allows editing, otherwise the escaped value as plain text. The row comes from
     * ProviderMenu if present. On edit pages it is the first combo row whose auth provider matches
     * the domain's, and otherwise row 0.
     */
    public String getAuthLocator(HttpServletRequest request,String authLocVal,
                                 int calledBy) {
       StringBuffer buf = new StringBuffer();
        String [] row=null;
        int index=0;

        String value  = request.getParameter("ProviderMenu");

       	if (value != null) {
            try {
                index = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }
        } else  if ( calledBy ==EDIT ) {
	       String [] rowCombo=null;
	       String auth=null;
		   for(int k=0;k<provComboTable.length;k++) {
			   rowCombo = (String[])provComboTable[k];
			   auth=rowCombo[0];
			   // Only the auth column is compared here, so a domain can map to a different combo
			   // row than the one getProviderMenu picks from both columns.
			   if (auth.equals(((String [])domainTable.get(request.getParameter("Key")))[AUTHPROV])) {
					index = k;
			        break;
			    }
		   }
	     }
        row = (String[])provComboTable[index];
        // The Boolean constructor gives true only for "true" in any case; any other text, or null,
        // means read-only.
        boolean isEditable = (new Boolean(row[COMBO_DISPLAY_AUTH_LOC])).booleanValue();

        if (isEditable) {
            if ( calledBy ==EDIT ) {
               // Edit pages use the bare field name and add pages the "_" prefix; getNewValues
               // reads the same names back.
               buf.append("<INPUT TYPE=\"text\" NAME=\"").append(DirectoryConfigBean.names[DirectoryConfigBean.AUTHLOC]);
            } else {
                   buf.append("<INPUT TYPE=\"text\" NAME=\"").append("_"+DirectoryConfigBean.names[DirectoryConfigBean.AUTHLOC]);
            }
            // The literal string "null" is treated like a missing value, so a stored "null" shows
            // as an empty box rather than the word.
            buf.append("\" VALUE=\"").append((authLocVal==null || authLocVal.equals("null"))?"":escape(authLocVal))
            .append("\" tabindex=\"1\" >");
        } else if(authLocVal == null || authLocVal.equals("null"))
            buf.append("");
        else
            buf.append(escape(authLocVal));

        return buf.toString();
    }//end getAuthLocator

    /**
     * Same as getAuthLocator for the directory locator, except that on edit pages it matches the
     * directory provider column and reads COMBO_DISPLAY_DIR_LOC for editability.
     */
    public String getDirLocator(HttpServletRequest request,String dirLocVal,
                                int calledBy) {
        StringBuffer buf = new StringBuffer();
        String [] row=null;
        int index=0;

        String value  = request.getParameter("ProviderMenu");

        if (value != null) {
            try {
                 index = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }
       } else if(calledBy ==EDIT ) {
	       String [] rowCombo=null;
	       String dir=null;
		   for(int k=0;k<provComboTable.length;k++) {
			   rowCombo = (String[])provComboTable[k];
			   dir=rowCombo[1];
			   if (dir.equals(((String [])domainTable.get(request.getParameter("Key")))[DIRPROV])) {
			   index = k;
			   break;
			   }
		   }
         }
        row = (String[])provComboTable[index];

        boolean isEditable = (new Boolean(row[COMBO_DISPLAY_DIR_LOC])).booleanValue();

        if (isEditable) {
            if ( calledBy ==EDIT ) {
                buf.append("<INPUT TYPE=\"text\" NAME=\"").append(DirectoryConfigBean.names[DirectoryConfigBean.DIRLOC]);
            } else{
                        buf.append("<INPUT TYPE=\"text\" NAME=\"").append("_"+DirectoryConfigBean.names[DirectoryConfigBean.DIRLOC]);
            }
            buf.append("\" VALUE=\"").append((dirLocVal==null ||dirLocVal.equals("null"))?"":escape(dirLocVal))
            .append("\" tabindex=\"1\" >");
        } else if(dirLocVal == null || dirLocVal.equals("null")) 
            buf.append("");
        else
            buf.append(escape(dirLocVal));

        return buf.toString();

    }//end getDirLocator

   /**
    * Works out the domain type for a new or edited row. With ProviderMenu present, the type comes
    * from the provider table row of the chosen combo's directory provider. Otherwise it comes from
    * the TYPE column of the domain named by Key. It falls back to INTERNAL. For example,
    * ProviderMenu "2" whose directory provider row has type "External" yields "External".
    */
   public String getDirType(HttpServletRequest request) {
	int index = 0;
        String type=INTERNAL;

        String value = request.getParameter("ProviderMenu");
        if (value != null) {
            try {
                 index = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }

		   // An unparsable ProviderMenu leaves index at 0, so the first combo row is used.
		   String [] row = (String[])provComboTable[index];
		   String dirProv = row[COMBO_DIR];
		   String[] provRow = (String [])providerTable.get(dirProv);
           if (provRow != null) {
      	       type = provRow[PROV_TYPE];
		   }
		   System.out.println("Directory Provider = "+dirProv + ", type = "+type+", index = "+index);
	} else {
		String key = request.getParameter("Key");
		if (key != null) {
			String [] row = (String [])domainTable.get(key);
            if (row != null) {
               type = row[TYPE];
			}
			System.out.println("Directory Provider key = "+key + ", type = "+type);
        }

	}
         return type;
    }

    /**
     * Renders the subtree flag column through getDirFeatureEnabled.
     */
    public String getDirSubtreeEnabled(HttpServletRequest request,String dirLocVal, int calledBy, Locale locale) {
	return getDirFeatureEnabled( request,dirLocVal, calledBy, locale, SUBTREE_ENABLED) ;
    } // end getDirSubtreeEnabled()

    /**
     * Renders the listener flag column through getDirFeatureEnabled.
     */
    public String getDirListenerEnabled(HttpServletRequest request,String dirLocVal, int calledBy, Locale locale) {
	return getDirFeatureEnabled( request,dirLocVal, calledBy, locale, LISTENER_ENABLED) ;
    } // end getDirListenerEnabled()

    /**
     * Renders the default-domain flag, which getDirFeatureEnabled draws as a true/false radio pair
     * for existing domains.
     */
    public String getDefaultDomainEnabled(HttpServletRequest request,String dirLocVal, int calledBy, Locale locale) {
	return getDirFeatureEnabled( request,dirLocVal, calledBy, locale, DEFAULTDOMAIN_ENABLED) ;
    } // end getDefaultDomainEnabled()


    /**
     * Renders the on/off control for the domain column given by pos. The combo row is chosen as in
     * getDirLocator. When that row allows editing, an existing domain gets a checkbox or radio
     * pair set from its stored value. A new form gets an unchecked checkbox, and otherwise the
     * result is a localized Enabled or Disabled label.
     */
    public String getDirFeatureEnabled(HttpServletRequest request,String dirLocVal, int calledBy, Locale locale, int pos) {
        StringBuffer buf = new StringBuffer();
        String [] row=null;
        int index=0;

        String value  = request.getParameter("ProviderMenu");

        if (value != null) {
            try {
                 index = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }
        } else if(calledBy ==EDIT ) {
			String [] rowCombo=null;
			String dir=null;
			for(int k=0;k<provComboTable.length;k++) {
			   rowCombo = (String[])provComboTable[k];
			   dir=rowCombo[1];
			   if (dir.equals(((String [])domainTable.get(request.getParameter("Key")))[DIRPROV])) {
					index = k;
					break;
			   }
		    }
         }
        row = (String[])provComboTable[index];

		// DIRPROV is 3, the same position as COMBO_DISPLAY_DIR_LOC, so this reads the combo row's
		// directory-locator display flag. The default-domain flag is also made editable on every
		// edit page, whatever that flag says.
		boolean isEditable = (new Boolean(row[DIRPROV])).booleanValue() || ((pos==DEFAULTDOMAIN_ENABLED) && (calledBy ==EDIT)) ;
        if (isEditable) {
	      // Stays as the localized "false" label when Key names no domain row.
	      String sEnabled = MessageDB.get( "form.domain.label.false",locale);
	      String key=null;

           key= request.getParameter("Key");
          String enabledLabel; 
		try {
			// A label lookup that throws falls back to fixed English text, so the control still
			// renders.
			enabledLabel = MessageDB.get("form.domain.label.true", locale);
		} catch (Exception e) {
			enabledLabel = "Enabled";
		}
		String DisabledLabel; 
		try {
			DisabledLabel = MessageDB.get("form.domain.label.false", locale);
		} catch (Exception e) {
			DisabledLabel = "Disabled";
		}
		// A missing or quoted-empty Key means there is no stored row to read, so the checkbox
		// starts unchecked.
		if (key  == null || key.equals("''")) {
			if ( calledBy ==EDIT ) {
				buf.append("<INPUT TYPE=\"checkbox\" tabindex=\"1\" NAME=\"").append(DirectoryConfigBean.names[pos]+"\">");
			} else{
				buf.append("<INPUT TYPE=\"checkbox\" tabindex=\"1\" NAME=\"").append("_"+DirectoryConfigBean.names[pos]+"\">");
			}
		} else {
               String [] row2 = (String [])domainTable.get(key);
	       if (row2 !=null) {
		       sEnabled=row2[pos];
		   }

				// The default domain uses a radio pair with explicit true/false values and always
				// the bare field name, even for add pages. The pair's "true" value is what
				// getNewValues and doUpdateEditDomain accept as enabled.
				if(pos==DEFAULTDOMAIN_ENABLED) {
	                if (sEnabled !=null &&
							(sEnabled.equalsIgnoreCase("on") || sEnabled.equalsIgnoreCase("true")))	 {
							buf.append("<INPUT TYPE=\"radio\" NAME=\"")
                             .append(DirectoryConfigBean.names[pos]+"\" VALUE=\"true\" CHECKED />")
							 .append(enabledLabel)
	          			 	 .append("<INPUT TYPE=\"radio\" NAME=\"")
                             .append(DirectoryConfigBean.names[pos]+"\" VALUE=\"false\" />")
							 .append(DisabledLabel);
					} else {
							buf.append("<INPUT TYPE=\"radio\" NAME=\"")
                             .append(DirectoryConfigBean.names[pos]+"\" VALUE=\"true\" />")
							 .append(enabledLabel)
	          			 	 .append("<INPUT TYPE=\"radio\" NAME=\"")
                             .append(DirectoryConfigBean.names[pos]+"\" VALUE=\"false\" CHECKED />")
							 .append(DisabledLabel);
					}
				} else {
		                // A domain whose EDITABLE column is "false" shows the raw stored string
		                // instead of a control.
		                if(row2[EDITABLE].equalsIgnoreCase("false")) {
			                buf.append(sEnabled);
		                } else {
	                    // Stored values "on" and "true", in any case, both count as enabled,
	                    // matching what a checked checkbox submits.
	                    if (sEnabled !=null &&
							(sEnabled.equalsIgnoreCase("on") || sEnabled.equalsIgnoreCase("true")))	 {
		              		if ( calledBy ==EDIT ) {
	              		   		buf.append("<INPUT TYPE=\"checkbox\" tabindex=\"1\" checked=\"true\" NAME=\"")
	                             .append(DirectoryConfigBean.names[pos]+"\">");
		               		} else{
	              		   		buf.append("<INPUT TYPE=\"checkbox\" tabindex=\"1\" checked=\"true\" NAME=\"")
	                             .append("_"+DirectoryConfigBean.names[pos]+"\">");
		               		}
						} else {
		              		if ( calledBy ==EDIT ) {
	              		   		buf.append("<INPUT TYPE=\"checkbox\" tabindex=\"1\" NAME=\"")
	                             .append(DirectoryConfigBean.names[pos]+"\">");
		               		} else{
	              		   		buf.append("<INPUT TYPE=\"checkbox\" tabindex=\"1\" NAME=\"")
	                             .append("_"+DirectoryConfigBean.names[pos]+"\">");
		               		}
						}
					}		
				 }
			}
       } else if(dirLocVal == null || dirLocVal.equals("null"))  {
		String label ;
		try {
			label = MessageDB.get("form.domain.label.false", locale);
		} catch (Exception e) {
			label = "Disabled";
		}
		buf.append(label);
	} else {
		String label;
		try {
			// Builds the message key from the lower-cased value. For example, "TRUE" becomes
			// form.domain.label.true. If the lookup throws, only "on" and "true" map to Enabled.
			label = MessageDB.get("form.domain.label."+dirLocVal.toLowerCase(), locale);
		} catch (Exception e) {
			if (dirLocVal.equalsIgnoreCase("on") ||dirLocVal.equalsIgnoreCase("true")){
				label = "Enabled";
			} else {
				label = "Disabled";
			}
		}
		buf.append(label);
	}													                



        return buf.toString();

    } // end getDirFeatureEnabled


    /**
     * Renders the LDAP server column the same way getDirLocator renders the directory locator,
     * with editability taken from combo column 3.
     */
    public String getDomainLdapServer (HttpServletRequest request,String dirLocVal, int calledBy, Locale locale) {
         StringBuffer buf = new StringBuffer();
        String [] row=null;
        int index=0;

        String value  = request.getParameter("ProviderMenu");

        if (value != null) {
            try {
                 index = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
            }
        } else if(calledBy ==EDIT ) {
			String [] rowCombo=null;
			String dir=null;
			for(int k=0;k<provComboTable.length;k++) {
			   rowCombo = (String[])provComboTable[k];
                dir=rowCombo[1];
			   if (dir.equals(((String [])domainTable.get(request.getParameter("Key")))[DIRPROV])) {
					index = k;
					break;
			   }
		    }
         }
        row = (String[])provComboTable[index];

        boolean isEditable = (new Boolean(row[DIRPROV])).booleanValue();

        if (isEditable) {
           if ( calledBy ==EDIT ) {
                buf.append("<INPUT TYPE=\"text\" NAME=\"").append(DirectoryConfigBean.names[LDAP_SERVER]);
            } else{
                     buf.append("<INPUT TYPE=\"text\" NAME=\"").append("_"+DirectoryConfigBean.names[LDAP_SERVER]);
            }
            buf.append("\" VALUE=\"").append((dirLocVal==null ||dirLocVal.equals("null"))?"":escape(dirLocVal))
            .append("\" tabindex=\"1\" >");
		} else if(dirLocVal == null || dirLocVal.equals("null"))  {
				buf.append("");
		} else {
				buf.append(escape(dirLocVal));
		}

         return buf.toString();

    }
// the delete page page
    public String getDeleteOptions(HttpServletRequest request)
    throws ServletException  {

        StringBuffer buf = new StringBuffer();
        buf.append("<UL><INPUT TYPE=\"radio\" NAME=\"DelOption\" VALUE=\"DelOption1\" CHECKED tabindex=\"1\" > ");
        buf.append(delOption1);
        buf.append("<BR><TABLE BORDER=\"0\" CELLSPACING=\"1\" CELLPADDING=\"0\">")
        .append("<TR><TD>")
        .append("<INPUT TYPE=\"radio\" NAME=\"DelOption\" VALUE=\"DelOption2\" tabindex=\"1\" >")
        .append(delOption2)
        .append("</TD><TD>")
        .append(listDomainsOfSameTransferTypeMenu(request))
        .append("</TD></TR></TABLE></UL>");
        return buf.toString();
    }

    /**
     * Label for a domain row: the localized auth provider, a comma, then the localized directory
     * provider.
     */
    public String getProviders(String[] row, Locale locale) {
         String label = MessageDB.get(row[DirectoryConfigBean.AUTHPROV],locale)+
                        ", "+MessageDB.get(row[DirectoryConfigBean.DIRPROV],locale);
        return label;

    }
    /**
     * Returns the first key in map iteration order whose TYPE is System. With no System row it
     * returns the last key visited, and with an empty table it returns null.
     */
    public String getSystemDomainName() {
         String [] row=null;
	 String domainName=null;
         for (Iterator iter = domainTable.keySet().iterator(); iter.hasNext(); ) {
                    domainName    = (String)iter.next();
                    row = (String [])domainTable.get(domainName);
                    if (SYSTEM_TYPE.equals(row[DirectoryConfigBean.TYPE]))
                       break;
			}
			return domainName;
    }

// update and edit handle in the same method

    private void doUpdateEditDomain(HttpServletRequest request, Locale locale)
    throws Exception, ServletException  {
        String name=request.getParameter("DName");
        String original=request.getParameter("Key");

        if(name == null || name.trim().length() == 0)
	         name=original;
        else
	         name=name.trim();
        
	 String[] results=null;
	 String value=null;
		// First get the existing row and determine if this is a System row
         String[] row = (String [])domainTable.get(original);
         if (row[DirectoryConfigBean.TYPE].equals(SYSTEM_TYPE)) {
	   results=row.clone();
		   value=request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]);
                // "on", "true" and "Enabled" in any case become "true"; anything else, including a
                // missing field, becomes "false".
                if (value == null || 
											(!value.equalsIgnoreCase("on") && !value.equalsIgnoreCase("true"))) {
											if(value == null || !value.equalsIgnoreCase("Enabled")) {
												value="false";
											} else {	
													value="true";
											}
                } else 
                    value="true";
				results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]=value.trim();

	  } else {
		   // Locator values are rewritten through RdnSequence into the form the configuration
		   // stores.
		   results = getNewValues(request, DirectoryConfigBean.EDIT, locale);
			results[DirectoryConfigBean.AUTHLOC]= new RdnSequence(results[DirectoryConfigBean.AUTHLOC]).getCorrectConfigRdnValue();
			results[DirectoryConfigBean.DIRLOC]= new RdnSequence(results[DirectoryConfigBean.DIRLOC]).getCorrectConfigRdnValue();
	  }

        // OP "2" marks an in-place update of an unchanged name.
        if(original.equals(name)){ // Same name
		  results[DirectoryConfigBean.OP]="2";
		  // Turning the flag on first sets every row whose flag is "true" to "false" with OP "2".
		  // Turning it off on a non-System domain hands the default to the System domain. A System
		  // domain cannot give it up, so its flag is forced back to "true".
		  if (row[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("false") && results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("true")) {
			updateDefaultDomainInDomainTable(original);
		  } 
		  if (row[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("true") && results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("false")) {
			if (!row[DirectoryConfigBean.TYPE].equals(SYSTEM_TYPE)) {
				setSystemDomainAsDefaultDomain();
			  } else {
				   results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]="true";
			 }
		  }
			domainTable.put(original,results);
		} else	 {

		// we need to check whether the name already exists (case-insensitive)

          if(duplicateNameChecking(domainTable, name))
             throw new ServletException(MessageDB.get("error.duplicate",
				new Object[]{MessageDB.get("form.name", locale)},locale));

		 // reject names containing quotes or markup characters
		 if( (name.indexOf("\"") >= 0)
			|| (name.indexOf("&") >= 0)
			|| (name.contains("&amp;"))
			|| (name.contains("&lt;"))
			|| (name.indexOf("<") >= 0)
			|| (name.contains("&gt;"))
			|| (name.indexOf(">") >= 0) ){
			throw new ServletException(MessageDB.get("error.field.label", locale)+
			" "+MessageDB.get("error.domain.nodoublequote", new Object[]{MessageDB.get("form.name", locale)},locale));
		}


		// Same default-domain handling as the same-name branch.
		if (row[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("false") && results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("true")) {
			updateDefaultDomainInDomainTable(original);
		} 
		if (row[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("true") && results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("false")) {
			if (!row[DirectoryConfigBean.TYPE].equals(SYSTEM_TYPE)) {
				setSystemDomainAsDefaultDomain();
			} else {
				results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]="true";
			}
		}
		  // OP "3" with OP_DATA set to the old name marks a rename. The row moves to the new key
		  // so exactly one entry stays.
		  results[DirectoryConfigBean.OP]="3";
		  results[DirectoryConfigBean.OP_DATA]=original;
		  domainTable.remove(original);
		  domainTable.put(name,results);
	}
         // Saves and then reloads, so the tables and sorted keys reflect the stored state.
         persistDomainTable();
    }// end doUpdateEditDomain


    /**
     * Sets the default flag to "false" on rows whose flag is "true", and marks each changed row
     * with OP "2" so the save records it. Rows are changed in place in domainTable.
     */
    private void updateDefaultDomainInDomainTable(String newDefaultDomainName) {
		Iterator iter = domainTable.keySet().iterator();
		String sDomain=null;
        while (iter.hasNext()) {
			Object val =iter.next();
			sDomain=val.toString();
			String [] myRow=(String [])domainTable.get(sDomain);
            if(iter.toString().equalsIgnoreCase(newDefaultDomainName)){
				continue;
            }
            else {
				if (myRow[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("true")) {
					myRow[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]="false";
					myRow[DirectoryConfigBean.OP]="2";
					domainTable.put(sDomain, myRow);
				}
			}
		}
     }

    /**
     * Sets the default flag to "true" with OP "2" on every row of System type; the rows are
     * changed in place.
     */
    private void setSystemDomainAsDefaultDomain( ) {
		Iterator iter = domainTable.keySet().iterator();
		String sDomain=null;
        while (iter.hasNext()) {
			Object val =iter.next();
			sDomain=val.toString();
			String [] myRow=(String [])domainTable.get(sDomain);
				if (myRow[DirectoryConfigBean.TYPE].equals(SYSTEM_TYPE)) {
					myRow[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]="true";
					myRow[DirectoryConfigBean.OP]="2";
					domainTable.put(sDomain, myRow);
				}
		}
     }

   /**
    * True when any existing key equals name ignoring case, e.g. "SALES" against a stored "Sales".
    * A null map has no names.
    */
   private static boolean duplicateNameChecking(Map ht, String name) {

        String key;
        if(ht == null)
            return false;
        for (Enumeration e = java.util.Collections.enumeration(ht.keySet()) ; e.hasMoreElements() ;) {
                key = (String)e.nextElement();
                // Make this case insensitive so only one domain name can be used
                if(key.equalsIgnoreCase(name))
                    return true;
        }
        return false;
	}


// delete action
    private void doDeleteDomain(HttpServletRequest request, Locale locale)
    throws Exception, ServletException  {
           String name=request.getParameter("DName");
           if(name == null || name.trim().length() == 0)
                name=request.getParameter("Key");
           String delAll=request.getParameter("DelAll");

		   String[] results = (String[])domainTable.get(name);
		   results[DirectoryConfigBean.OP]="4";
		    // Deleting the default domain makes the System domain the default before the save.
		    if (results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED].equalsIgnoreCase("true")) {
				setSystemDomainAsDefaultDomain();
		   }

           String option=request.getParameter("DelOption");
           // DelOption1 with DelAll equal to "DELALL" in any case stores "[REMOVEALL]". Any other
           // DelAll value gives "[REMOVE]". Every other option choice counts as a transfer.
           if (option != null && option.equals("DelOption1")) { // delete all
			   if (delAll.equalsIgnoreCase("DELALL")) {
                    results[DirectoryConfigBean.OP_DATA] = "[REMOVEALL]";
			   }
			   else {
					results[DirectoryConfigBean.OP_DATA] = "[REMOVE]";
			   }
		   }
		   else {
				// The placeholder option has no VALUE attribute, so it submits its own text. That
				// text is the localized none label, and matching it means no target domain exists.
				String transDomain=request.getParameter("TransferMenu");
				if (transDomain.equals(none))
					throw new ServletException(MessageDB.get("error.delete.transfer.none",locale));;
                // The target name follows a colon, e.g. "[TRANSFER]:Sales".
                results[DirectoryConfigBean.OP_DATA] = "[TRANSFER]:"+transDomain;
		   }
           domainTable.put(name,results);
           try {
               persistDomainTable();
            } catch (DirectoryException e)  {
                if (results[DirectoryConfigBean.OP_DATA] == "[REMOVE]" && 
																			e.getErrorCode()==1862) {
					throw new ServletException(MessageDB.get("error.delete.user.ownobj",locale));
		   		}
		   		throw e;
		   }

	}

    /**
     * Creates a domain from the add form, whose fields all carry the "_" prefix. The name must be
     * non-blank and must not clash with an existing name in any letter case. It also may not
     * contain a double quote, an ampersand, or angle brackets.
     */
    private void doAddDomain(HttpServletRequest request, Locale locale) throws Exception, ServletException  {

        String name=request.getParameter("_DName");
        if(name == null || name.trim().length() == 0) {
	   	 // return error message that domain name is needed
	            throw new ServletException(MessageDB.get("error.field.blank",
			new Object[]{MessageDB.get("form.name",locale)},locale));
		} else
			name=name.trim();

	    // we need to check whether the name already exists - a duplicate operation
		if(duplicateNameChecking(domainTable, name))
            throw new ServletException(MessageDB.get("error.duplicate",
			new Object[]{MessageDB.get("form.name", locale)},locale));
		// we need to check whether the name has the hack attempt
		String sTmp="&lt;";
		boolean val =name.contains(sTmp);
		int ind = name.indexOf("<");
		val =name.contains("&gt;");
		ind = name.indexOf(">");
		val =name.contains("&amp;");
		ind = name.indexOf("&");
		// reject names containing quotes or markup characters
		if((name.indexOf("\"") >= 0)
			|| (name.indexOf("&") >= 0)
			|| (name.contains("&amp;"))
			|| (name.contains("&lt;"))
			|| (name.indexOf("<") >= 0)
			|| (name.contains("&gt;"))
			|| (name.indexOf(">") >= 0) ){
			throw new ServletException(MessageDB.get("error.field.label", locale)+
			" "+MessageDB.get("error.domain.nodoublequote", new Object[]{MessageDB.get("form.name", locale)},locale));
		}
		// OP "1" marks a new row. Locators are normalized through RdnSequence as on edit.
		String[] results = getNewValues(request, DirectoryConfigBean.ADD, locale);
		results[DirectoryConfigBean.OP]="1";
		results[DirectoryConfigBean.AUTHLOC]= new RdnSequence(results[DirectoryConfigBean.AUTHLOC]).getCorrectConfigRdnValue();
		results[DirectoryConfigBean.DIRLOC]= new RdnSequence(results[DirectoryConfigBean.DIRLOC]).getCorrectConfigRdnValue();

		// The row is inserted before persisting, so a failed save leaves it in the in-memory table
		// until the next initialize.
		domainTable.put(name,results);

		System.out.println("ADD domain="+name+", authProv="+results[AUTHPROV] + ", dirProv="+ results[DIRPROV]
			+ ", authLoc="+ results[AUTHLOC] + ", dirLoc="+results[DIRLOC] + ", type="+results[TYPE]+".");
		persistDomainTable();

	}

    /**
     * Builds a 13-column domain row from the form. ADD reads the "_"-prefixed field names and EDIT
     * the bare ones. OP and OP_DATA are left null for the caller to fill.
     */
    private String[] getNewValues(HttpServletRequest request, int calledBy, Locale locale) throws  ServletException {
        String[] results = new String[13];

        String[] comboRow=null;
		boolean authLocEditable = false;
		boolean dirLocEditable = false;
		int index = 0;
        String value = null;

        String provIndex = request.getParameter("ProviderMenu");

        // Without ProviderMenu, the provider columns stay null and both locator-editable flags
        // stay false.
        if (provIndex != null) {
            try {
                index = Integer.parseInt(provIndex);
            } catch (NumberFormatException nfe) {
            }

            comboRow = (String[])provComboTable[index];
            results[DirectoryConfigBean.AUTHPROV] = comboRow[COMBO_AUTH];
            results[DirectoryConfigBean.DIRPROV]  = comboRow[COMBO_DIR];

            authLocEditable = (new Boolean(comboRow[DirectoryConfigBean.COMBO_DISPLAY_AUTH_LOC])).booleanValue();
            dirLocEditable =  (new Boolean(comboRow[DirectoryConfigBean.COMBO_DISPLAY_DIR_LOC])).booleanValue();

        }

		if (calledBy ==ADD)
           value = request.getParameter("_"+DirectoryConfigBean.names[DirectoryConfigBean.AUTHLOC]);
		else 
           value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.AUTHLOC]);
        if(value == null)
			value = "";

        results[DirectoryConfigBean.AUTHLOC] = value.trim();

		if (calledBy ==ADD)
           value = request.getParameter("_"+DirectoryConfigBean.names[DirectoryConfigBean.LDAP_SERVER]);
		else 
           value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.LDAP_SERVER]);
        if(value == null)
			value = "";

        results[DirectoryConfigBean.LDAP_SERVER] = value.trim();
		
		if (calledBy ==ADD)
           value = request.getParameter("_"+DirectoryConfigBean.names[DirectoryConfigBean.SUBTREE_ENABLED]);
		else 
           value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.SUBTREE_ENABLED]);

        // A checked checkbox with no VALUE submits "on", and an unchecked one submits nothing. So
        // only "on" or "true" stores "true", and anything else stores "false".
        if(value==null || (!value.equalsIgnoreCase("on") && !value.equalsIgnoreCase("true"))) {
			value="false";
		}	else {
			value="true";
		}					 
		results[DirectoryConfigBean.SUBTREE_ENABLED]=value.trim();

		if (calledBy ==ADD)
           value = request.getParameter("_"+DirectoryConfigBean.names[DirectoryConfigBean.LISTENER_ENABLED]);
		else 
           value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.LISTENER_ENABLED]);

        if(value==null || (!value.equalsIgnoreCase("on") && !value.equalsIgnoreCase("true"))) {
			value="false";
		}	else {
			value="true";
		}					 
			results[DirectoryConfigBean.LISTENER_ENABLED]=value.trim();


		// New domains are never created as the default; on edit, "Enabled" is accepted as well,
		// matching doUpdateEditDomain.
		if (calledBy ==ADD)
			value = "false";
		else
			value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]);

        if(value==null || (!value.equalsIgnoreCase("on") && !value.equalsIgnoreCase("true"))) {
			if(value == null || !value.equalsIgnoreCase("Enabled")) { 
				value = "false";
			} else {
				value="true";
			}
		}	else  {
			value="true";
		}

		results[DirectoryConfigBean.DEFAULTDOMAIN_ENABLED]=value.trim();

           if (calledBy ==ADD)
			value = request.getParameter("_"+DirectoryConfigBean.names[DirectoryConfigBean.LAST_SYNC]);
		else 
           value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.LAST_SYNC]);
        // A literal "null" is stored as an empty string.
        if(value == null || value.equals("null"))
			value = "";

        results[DirectoryConfigBean.LAST_SYNC] = value.trim();


      	if (calledBy ==ADD)
           value = request.getParameter("_"+DirectoryConfigBean.names[DirectoryConfigBean.DIRLOC]);
		else 
           value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.DIRLOC]);
        if(value == null)
			value = "";

        results[DirectoryConfigBean.DIRLOC] = value.trim();

        // When the form carries no type, it is derived from the provider choice or the existing
        // row by getDirType.
        if (calledBy ==ADD)
		value = request.getParameter("_"+DirectoryConfigBean.names[DirectoryConfigBean.TYPE]);
        else 
		value = request.getParameter(DirectoryConfigBean.names[DirectoryConfigBean.TYPE]);

        results[DirectoryConfigBean.TYPE] = value;

        if(value == null || value.length() == 0)
			results[DirectoryConfigBean.TYPE] = getDirType(request);

        // Rows built from the form are always stored as editable.
        results[DirectoryConfigBean.EDITABLE] = (new Boolean(true)).toString();
	
		return results;

    }//end getNewValues

    /**
     * Puts the edited domain table back into the beans, saves through the configuration, then
     * calls initialize. Because initialize runs last, the tables are replaced and sortedKeys is
     * rebuilt after every domain change.
     */
    private void persistDomainTable() throws Exception {
       commonBean.setDomainTable(domainTable);
       dirBean.setPropertyBeanCommon(commonBean);
        if(mLogger.isInfoEnabled()) {
		mLogger.info("Request to persist directory service config data...");
		}
		// now persist the change to the Directory  Configuration DocuShareObject
        configurable.setConfig(dirBean, "123");
	// reinitialize
       initialize();
    }

    /**
     * Builds the TransferMenu of other domains eligible to receive the contents of the domain
     * named by Key. The Key must name an existing row.
     */
    private String listDomainsOfSameTransferTypeMenu(HttpServletRequest request)  {
        StringBuffer buf = new StringBuffer();

        String domainName=null;
        String [] row=null;
		boolean found = false;
        String key = request.getParameter("Key");
	     String authProv = ((String [])domainTable.get(key))[AUTHPROV];
	     String dirProv = ((String [])domainTable.get(key))[DIRPROV];
	     String authLoc = ((String [])domainTable.get(key))[AUTHLOC];
	     String dirLoc = ((String [])domainTable.get(key))[DIRLOC];
	     String type = ((String [])domainTable.get(key))[TYPE];
		 String subtreeEnabled = ((String [])domainTable.get(key))[SUBTREE_ENABLED];
		 String listenerEnabled = ((String [])domainTable.get(key))[LISTENER_ENABLED];


        // list the other domains of the same type, in sorted order
        buf.append("<SELECT SIZE='1' NAME='TransferMenu' tabindex=\"1\" >");


        // sortedKeys gives a stable alphabetical order.
        for(int i=0; i<sortedKeys.length; i++) {
            domainName    = (String)sortedKeys[i];

			if (!domainName.equals(key)) {
                row = (String [])domainTable.get(domainName);
				// A domain of the same TYPE qualifies. An Internal domain can also transfer to a
				// System domain. For example, for an Internal source, "Sales" (Internal) and the
				// System domain are listed, while "Partners" (External) is not.
				if (type.equals(row[TYPE]) || (type.equals(INTERNAL) && row[TYPE].equals(SYSTEM_TYPE))) {
				buf.append("<OPTION VALUE=\"");
				buf.append(escape(domainName));
			   		buf.append("\">").append(escape(domainName)).append("</Option>\n");
				found = true;
			   }
			}
        }
		// With no candidate, a single option without a value is written; doDeleteDomain rejects
		// its submitted text.
		if (!found)
			buf.append("<OPTION>").append(none);

        buf.append("</SELECT>");
        return buf.toString();
    }
    /**
     * Arrays.sort uses String natural order, which is case-sensitive, so "Zeta" sorts before
     * "alpha".
     */
    private void sortKeys() {
        sortedKeys = domainTable.keySet().toArray();
        Arrays.sort(sortedKeys);

    }

    /**
     * Select with values 1 and 2 from the DELETE_ constants, labelled with the cached per-request
     * texts; the first is selected.
     */
    private String listDeleteUsersGroupsOptions() {
        StringBuffer buf = new StringBuffer();
        buf.append("<SELECT SIZE='1' NAME='DeleteMenu'><OPTION VALUE='");
        buf.append(DirectoryConfigBean.DELETE_XFER_ADMIN)
        .append("' SELECTED >");
        buf.append(delUserGroupOption1)
        .append("<OPTION VALUE='")
        .append(DirectoryConfigBean.DELETE_ALL)
        .append("' >");
        buf.append(delUserGroupOption2)
        .append("</SELECT>");
        return buf.toString();
    }
// directory service provider table related method(s)

    private void doDirectoryServiceProviderUpdates(HttpServletRequest request) throws Exception  {

        String[] row=null;

        for (Iterator iter = providerTable.keySet().iterator(); iter.hasNext(); ) {
            String key = (String)iter.next();
            row = (String [])providerTable.get(key);
            if((new Boolean(row[PROV_EDITABLE])).booleanValue()) {
                row[PROV_ENABLED] = (new Boolean(false)).toString();
                providerTable.put(key,row);
            }
        }
        String[] results=request.getParameterValues("Enabled");
        if(results != null)
            for (int i=0; i<results.length; i++) {
                row = (String [])providerTable.get(results[i]);
                row[PROV_ENABLED] = (new Boolean(true)).toString();
                providerTable.put(results[i],row);
            } // for loop
        commonBean.setProviderTable(providerTable);
        dirBean.setPropertyBeanCommon(commonBean);
        if(mLogger.isInfoEnabled()) {
		mLogger.info("Request to persist directory service config data -- provider table...");
		}
        configurable.setConfig(dirBean, "123");
    }

    /**
     * Prints each domain key to standard output.
     */
    public void showDomainNames() {
	 String domainName=null;
         for (Iterator iter = domainTable.keySet().iterator(); iter.hasNext(); ) {
                    domainName    = (String)iter.next();
                    System.out.println("++++domainName="+domainName);
		}
    }	
	/**
	 * Runs text through the shared CharToEntityReference instance before it is written into HTML,
	 * in both attribute values and option text.
	 */
	public String escape(String key) {
		mCharToEntity = CharToEntityReference.getInstance();
		return mCharToEntity.parse(key);
	}

 }// end class
