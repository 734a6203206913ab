/*
 * Builds an admin page where an administrator picks LDAP users or groups that have no DocuShare
 * account yet and creates accounts for them. processRequest acts on whichever form button was
 * pressed. A fetch loads candidates from the directory bean into an LdapSessionData. The arrow
 * buttons move entries between the possible and selected boxes. The add button creates accounts
 * for the selected entries and then empties the stored data. getDisplayString then renders the
 * filter form, the domain list and both boxes as XML. State between requests lives in
 * SessionDataManager under the session id plus a key built from the login principal, so each
 * action reads it with getSessionData and writes it back with putSessionData.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.config.IConfigurable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.SessionData;
import jp.co.beltelio.docushare.amber.SessionDataManager;

public abstract class AddExternalUser extends ServicePage implements LicenseCheckPage {

    /**
     * Reassigned at the start of every process call from the "directory" configurable.
     */
    protected IConfigurable configurable = null;
	/**
	 * Prefix of the session-data key; createKey appends the login principal to it so each
	 * principal gets its own entry.
	 */
	private static final String ADD_KEY = "add_external_user";
	protected Map entries = null;


    /**
     * Allow DocuShare administrators to choose which LDAP accounts to create.
     */
    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
      throws ServletException {
      	// Fetched before any parameter is looked at, so it is set even when the page only renders.
      	configurable = getIConfigurable("directory", 2);

      	// Initialize resets the stored state. It clears the map in place, drops it, and blanks
      	// domain and type to "". The domain/type match in getDisplayString then fails and both
      	// boxes render empty. Using "" rather than null keeps later getDomain().equals and
      	// getType().equals calls from failing.
      	if (aRequest.getParameter("Initialize") != null) {
      		LdapSessionData data = getSessionData(aRequest);
      		if (data != null) {
	        	if (data.getEntries() != null) {
	        		data.getEntries().clear();
	        	}
	        	data.entries = null;
				data.putDomain("");
				data.putType("");
      		}
        }
	} // process

    /**
     * The button parameters are tested in order, so when several are present only the first one
     * (Add, Go, down arrow, up arrow) takes effect.
     */
    protected void processRequest(LdapDirectoryServiceBean dirServiceBean, HttpServletRequest request) throws ServletException {
    	String domain = request.getParameter("ByDomainMenuItem");
    	String accountType = request.getParameter("AccountType");

        if (request.getParameter("AddButton") != null) {
        	addSelectedNames(dirServiceBean, request);
        } else if (request.getParameter("ByMenuGoButton") != null) { // Fetch account entries
			// Holds the entries the user had already moved to the selected box. It stays null
			// unless the refetch is for the same account type, so switching between Users and
			// Groups drops the old selection.
			Map selectedMap = null;
			//Check that we are refreshing the same type of entries.  If not we don't need to save the selected entries
			LdapSessionData data  = getSessionData(request);
			if (data != null) {
				if (data.getType().equals(accountType)) {
					selectedMap = getSelectedValues(data);
				}
        		// The old list is cleared before the new fetch. If the fetch throws, or no domain
        		// is given, the session is left with blank domain and type.
        		if (data.getEntries() != null) {
        			data.getEntries().clear();
        		}
	        	data.entries = null;
				data.putDomain("");
				data.putType("");
			}
			Map map = null;
            try {
			  // A missing or non-numeric Limit, such as "abc", falls back to 20.
			  String limitStr = (request.getParameter("Limit") == null) ? "20" : request.getParameter("Limit");
                          long limit;
                          try {
                              limit = Long.parseLong(limitStr);
                          } catch (NumberFormatException ex) {
                              limit = 20;
                          }

            	// Without a domain, map stays null and nothing new is stored. Any type other than
            	// "Users" is fetched as groups, and only the user lookup also takes the locale.
            	if (request.getParameter("ByDomainMenuItem") != null) {
            		if (accountType.equals("Users")) {
				    map = dirServiceBean.getExternalUsersWithoutDsAccounts(request.getParameter("ByDomainMenuItem"), getFilters(request), limit, mLocale);						
            		} else {
					map = dirServiceBean.getExternalGroupsWithoutDsAccounts(request.getParameter("ByDomainMenuItem"), getFilters(request), limit);		
            		}
	            }
            } catch (Exception ex) {
                // Any directory failure is wrapped by redirect back to the same page and thrown.
                throw redirect(request.getRequestURI(), ex);
            }

            if (map != null) {
            		// Turns the key-to-label result into PossibleEntry objects, all starting in
            		// the possible box.
            		Map entries = createPossibleList(map);
					// Old selections overwrite fetched entries with the same key and are added
					// even if the new search did not return them. For example, if "u1" was
					// selected and the new result has u1 and u2, u1 stays selected and u2 is
					// possible.
					if (entries != null && selectedMap != null) {
						addPreviouslySelectedValues(entries, selectedMap);
					}

					// Saved before the last-name check, so the list stays in the session even when
					// the warning below is thrown.
					data = new LdapSessionData(domain, accountType, entries);
					this.putSessionData(data, request);

            		if (accountType.equals("Users")) {
            			// Only user results are checked. The ServletException carries the
            			// localized warning followed by the list of affected keys.
            			String warnMsg = checkEmptyLastName(map);
            			if (warnMsg != null && warnMsg.length() > 0) {
            				throw new ServletException(getMessage("ldap_empty_last_name_warn") + warnMsg );
            			}
            		}
            }
        } else if (request.getParameter("DownArrowAdd") != null) {
        	// PossibleMenu values are entry keys; add flips each known key to SELECTED.
        	String[] names = request.getParameterValues("PossibleMenu");
        	if (names != null) {
	        	LdapSessionData data = getSessionData(request);
	        	this.add(data, names);
            	this.putSessionData(data, request);
        	}
        } else if (request.getParameter("UpArrowRemove") != null) {
        	// SelectedMenu values are entry keys; remove flips each known key back to POSSIBLE.
        	String[] names = request.getParameterValues("SelectedMenu");
        	if (names != null) {
	        	LdapSessionData data = this.getSessionData(request);
	        	this.remove(data, names);
            	this.putSessionData(data, request);
        	}
        }
    }

    /** Display names (and IDs if selected) for domain names
    *
    * @return the page content as XML.
    */
    protected String getDisplayString(LdapDirectoryServiceBean dirServiceBean, HttpServletRequest request, LdapConfigBean ldapBean) throws ServletException {
    	// Defaults for the page when parameters are absent: Users, autoMemberCreation "false" and
    	// limit "20".
    	StringBuffer  buf = new StringBuffer();

        String accountType = request.getParameter("AccountType");
        if (accountType == null) {
        	accountType = "Users";
        }

        String autoMemberCreation = request.getParameter("AutoMemberCreation");
        if (autoMemberCreation == null) {
        	autoMemberCreation = "false";
        }

        String domain = request.getParameter("ByDomainMenuItem");

		String limit = (request.getParameter("Limit") == null) ? "20" : request.getParameter("Limit");
		// If the message lookup returns nothing, or returns its own key (no localized list), the
		// comma-separated list from the directory bean is used. Each token becomes one Limit
		// element below.
		String limitlist = getMessage("limitValues");
		if (limitlist == null || limitlist.equals("limitValues")) {
			limitlist = dirServiceBean.getLimitValues();
		}

        String nameFilterBy = request.getParameter("NameFilterBy");
        // This default only affects the form shown. getFilters treats a missing NameFilterBy as
        // "none" even for users.
        if (nameFilterBy == null) {
        	if (accountType.equals("Users")) {
        		nameFilterBy = "last_name";
        	} else {
        		nameFilterBy = "none";
        	}
        }

		// Determine which radio button was selected and grab the appropriate text field
		String nameFilter = null;
		String nameFilter2 = null;
        // The operand picks which text fields fill the two filter values. range1 uses one field,
        // range2 uses two, and anything else uses matchVal. This mirrors the choice in getFilters.
        String operand = request.getParameter("Operand");
        if (operand == null) operand = "match";
		if (operand.equals("range1")) {
			nameFilter = request.getParameter("range1Val");
		} else if (operand.equals("range2")) {
			nameFilter = request.getParameter("range2Val1");
			nameFilter2 = request.getParameter("range2Val2");
		} else {
			nameFilter = request.getParameter("matchVal");
		}
		if (nameFilter == null) nameFilter = "";
		if (nameFilter2 == null) nameFilter2 = "";

    String propFilterBy = request.getParameter("PropFilterBy");
    propFilterBy = (propFilterBy == null) ? "none" : propFilterBy;
    String propFilter = request.getParameter("PropFilter");
    propFilter = (propFilter == null) ? "" : propFilter;

    	// Root element; the request-derived attribute values go through parseToEntity before being
    	// written.
    	buf.append("<DirectoryService locale=\"");
   	  	buf.append(mLocale).append("\" help=\"");
   	  	buf.append(parseToEntity(getMessage("ldap.add.accounts.help")));
   	  	buf.append("\" type=\"");
   	  	buf.append("LDAP");
   	  	buf.append("\" accountType=\"");
   	  	buf.append(parseToEntity(accountType));
   	  	buf.append("\" autoMemberCreation=\"");
   	  	buf.append(parseToEntity(autoMemberCreation));
   	  	buf.append("\" limitPick=\"");
   	  	buf.append(parseToEntity(limit));
   	  	buf.append("\">");

		StringTokenizer token = new StringTokenizer(limitlist, ",");
		while(token.hasMoreTokens()) {
			buf.append("<Limit value=\"");
			buf.append(token.nextToken());

			buf.append("\"></Limit>");
		}
   	  	buf.append("<Filter nameFilterBy=\"");
   	  	buf.append(parseToEntity(nameFilterBy));
   	  	buf.append("\" nameFilter=\"");
   	  	buf.append(parseToEntity(nameFilter));
   	  	buf.append("\" nameFilter2=\"");
   	  	buf.append(parseToEntity(nameFilter2));
   	  	buf.append("\" propFilterBy=\"");
   	  	buf.append(parseToEntity(propFilterBy));
   	  	buf.append("\" propFilter=\"");
   	  	buf.append(parseToEntity(propFilter));
   	  	buf.append("\" operand=\"");
   	  	buf.append(parseToEntity(operand));
   	  	buf.append("\">");
   	  	// Writes the name property first and then the remaining properties. Any type other than
   	  	// "Users" is rendered as group properties.
   	  	try {
   	  		if (accountType.equals("Users")) {
 				buf.append(ldapBean.getUserExternalNameProperty(mDSSession, mLocale));
 				buf.append(ldapBean.getUserExternalPropsExcludeName(mDSSession, mLocale));
  	     	} else { // default, group
 				buf.append(ldapBean.getGroupExternalNameProperty(mDSSession, mLocale));
 				buf.append(ldapBean.getGroupExternalPropsExcludeName(mDSSession, mLocale));
 			}
   	  	} catch (Exception ex) {
   	  		throw redirect(request.getRequestURI(), ex);
	    }
   	  	buf.append("</Filter>");

	  	try {
	    	buf.append(dirServiceBean.getDomainsExternalAsXML());
	    } catch (Exception ex) {
	    	throw redirect(request.getRequestURI(), ex);
	    }

	    buf.append("<ByItem pick=\"").append(parseToEntity(request.getParameter("ByDomainMenuItem"))).append("\">");
	    StringBuffer possibles = new StringBuffer();
	    StringBuffer selected = new StringBuffer();
	    try {
	    	LdapSessionData data = this.getSessionData(request);
	    	// The boxes are filled only when the stored data was fetched for this same domain and
	    	// type; otherwise both render empty. The ByItem closing tag is written in each branch
	    	// because the possible items go inside it.
	    	if (data != null
	    	    	&&  (data.getDomain().equals(domain) && data.getType().equals(accountType))) {
	    		this.getItemsAsXML(data, possibles, selected);
	    		buf.append(possibles.toString());
	    		buf.append("</ByItem>");
	    		buf.append("<SelectItem>");
	    		buf.append(selected.toString());
	    		buf.append("</SelectItem>");
	    	} else {
	    		buf.append("</ByItem>");
	    		buf.append("<SelectItem>");
	    		buf.append("</SelectItem>");
	    	}
	    } catch (Exception ex) {
	    	throw redirect(request.getRequestURI(), ex);
	    }
	    buf.append("</DirectoryService>");

		String xml = buf.toString();
		// The whole generated XML is logged at debug level.
		if (mLogger.isDebugEnabled()) {
			mLogger.debug(xml);
		}

		return xml;
    }

/**
 * Converts characters to entity references with the CharToEntityReference singleton; used for item
 * values and labels.
 */
public String	escape(String	content) {
		String	newContent;
		mCharToEntity = CharToEntityReference.getInstance();
		newContent = mCharToEntity.parse(content);
		return	newContent;
	}

	/**
	 * Builds up to three filter strings of the form attribute, operator, value: the match or lower
	 * bound, the upper bound, then the property filter. Returns null rather than an empty array
	 * when none apply. Example: NameFilterBy=last_name, Operand=range2, range2Val1="A",
	 * range2Val2="M" yields {"last_name>=A", "last_name<=M"}.
	 */
	private String[] getFilters(HttpServletRequest request) {
		String name = null;
		String name2 = null;
		String prop = null;

        String nameFilterBy = request.getParameter("NameFilterBy");
        if (nameFilterBy == null) {
        	nameFilterBy = "none";
        }

        String operand = request.getParameter("Operand");
		// Name filtering needs both a filter attribute other than "none" and an operand.
		if (!nameFilterBy.equals("none") && operand != null) {

			StringBuffer buf = new StringBuffer();
			StringBuffer buf2 = new StringBuffer();
			if (operand.equals("range1")) {
				String range1 = request.getParameter("range1Val");
				// Blank checks use trim(), but the value is appended untrimmed.
				if (range1 != null && range1.trim().length() > 0) {
					buf.append(nameFilterBy).append(">=").append(range1);
				}
			} else if (operand.equals("range2")) {
				String range1 = request.getParameter("range2Val1");
				if (range1 != null && range1.trim().length() > 0) {
					buf.append(nameFilterBy).append(">=").append(range1);
					// The upper bound is read only when the lower bound is non-blank, so an upper
					// bound alone produces no name filter.
					String range2 = request.getParameter("range2Val2");
					if (range2 != null && range2.trim().length() > 0) {
						buf2.append(nameFilterBy).append("<=").append(range2);
					}
				}
			} else {
				String match = request.getParameter("matchVal");
				if (match != null && match.trim().length() > 0) {
					buf.append(nameFilterBy).append("=").append(match);
				}
			}
			if (buf.length() > 0) {
				name = buf.toString();
			}
			if (buf2.length() > 0) {
				name2 = buf2.toString();
			}
		}

        String propFilterBy = request.getParameter("PropFilterBy");
        if (propFilterBy == null) {
        	propFilterBy = "none";
        }

        if (!propFilterBy.equals("none")) {
        	String propFilter = request.getParameter("PropFilter");
        	// Unlike the name values, the property value is not trimmed, so a value of only spaces
        	// still yields a filter.
        	if (propFilter != null && propFilter.length() > 0) {
		        StringBuffer buf = new StringBuffer();
				buf.append(propFilterBy).append("=").append(propFilter);
				prop = buf.toString();
        	}
        }

		// Counts first so the array has no null slots, then fills it in fixed order.
		String[] ret = null;
		int count = 0;
		if (name != null) count++;
		if (name2 != null) count++;
		if (prop != null) count++;
		if (count > 0) {
			ret = new String[count];
			count = 0;
			if (name != null) {
				ret[count++] = name;
			}
			if (name2 != null) {
				ret[count++] = name2;
			}
			if (prop != null) {
				ret[count++] = prop;
			}
		}
		return ret;
	}

	/**
	 * Expects data.getEntries() to be non-null. An empty map writes one blank Item into each box.
	 * Otherwise entries with boxLocation POSSIBLE go to possibles and all others to selected.
	 * Iteration happens under the map's lock, in hash-map order.
	 */
	public void getItemsAsXML(LdapSessionData data, StringBuffer possibles, StringBuffer selected) {
		Map map = data.getEntries();
		if (map.isEmpty()) {
			possibles.append("<Item value=\"\" label=\"\"></Item>");
			selected.append("<Item value=\"\" label=\"\"></Item>");
		} else {
			Set set = null;
	  		PossibleEntry pe = null;
			synchronized(map) {
				set = map.entrySet();
		        for (Iterator i = set.iterator(); i.hasNext();) {
		            Map.Entry entry = (Map.Entry) i.next();
					pe = (PossibleEntry) entry.getValue();
					if (pe.boxLocation == POSSIBLE) {
						possibles.append("<Item value=\"");
						possibles.append(escape(pe.ldapValue));
						possibles.append("\" label=\"");
						possibles.append(escape(pe.label));
						possibles.append("\"></Item>");
					} else {
						selected.append("<Item value=\"");
						selected.append(escape(pe.ldapValue));
						selected.append("\" label=\"");
						selected.append(escape(pe.label));
						selected.append("\"></Item>");
					}
				}
			}
	    }
	}

	/**
	 * Creates accounts for the entries marked SELECTED, but only when the stored data matches the
	 * request's domain and type. Auto member creation applies only to groups and only when the
	 * checkbox value is "on", in any case.
	 */
	private void addSelectedNames(LdapDirectoryServiceBean dirServiceBean, HttpServletRequest request) {
		String domain = request.getParameter("ByDomainMenuItem");
		String accountType = request.getParameter("AccountType");

		String strAutoMemberCreation = request.getParameter("AutoMemberCreation");
        boolean autoMemberCreation = false;
        if (strAutoMemberCreation != null && strAutoMemberCreation.equalsIgnoreCase("on")) {
        	autoMemberCreation = true;
        }

		LdapSessionData data = getSessionData(request);

		if (data != null
				&&  (data.getDomain().equals(domain) && data.getType().equals(accountType))) {
    		Map map = data.getEntries();
    		// Nothing to create; session data is left as is.
    		if (map == null || map.isEmpty()) {
    			return;
    		}
			List list = new ArrayList();
			PossibleEntry pe = null;
			synchronized (map) {
	        	Set set = map.entrySet();
	            for (Iterator i = set.iterator(); i.hasNext();) {
	            	Map.Entry entry = (Map.Entry) i.next();
					String username = (String) entry.getKey();
					pe = (PossibleEntry) entry.getValue();
					if (pe.boxLocation == SELECTED) {
						list.add(username);
					}
				}
			}

			try {
				// An empty selection still reaches addUsers or addGroups, with an empty array.
				String[] add = (String[]) list.toArray(new String[list.size()]);
            	if (accountType.equals("Users")) {
            		dirServiceBean.addUsers(domain, add, true);
            	} else {
            		dirServiceBean.addGroups(domain, add, true, autoMemberCreation);	
            	}
            	// After creation the bean is reinitialized and the stored list is reset. If any
            	// step throws, the reset is skipped and the selection remains in the session.
            	dirServiceBean.initialize();

           		if (data != null) {
        			if (data.getEntries() != null) {
        				data.getEntries().clear();
        			}
	    			data.entries = null;
					data.putDomain("");
					data.putType("");
        		}

				this.putSessionData(data, request);
            } catch (Exception ex) {
                throw redirect(request.getRequestURI(), ex);
            }
		}
    }

	@Override
	public long getDSLicenseCode() {
		return 31L;
	}

	/**
	 * Looks up by session id plus createKey(). Callers treat a null result as no stored data.
	 */
	protected LdapSessionData getSessionData(HttpServletRequest request) {
		SessionDataManager dataMgr = SessionDataManager.getInstance();
		String key = createKey();
		String id = request.getSession().getId();
		LdapSessionData data = (LdapSessionData) dataMgr.get(id, key);

		return data;
	}

	/**
	 * Stores under the same session id and key, so it replaces what getSessionData would return.
	 */
	protected void putSessionData(LdapSessionData data, HttpServletRequest request) {
		SessionDataManager dataMgr = SessionDataManager.getInstance();
		String key = createKey();
		String id = request.getSession().getId();
		dataMgr.put(id, key, data);
	}

	/**
	 * If the principal cannot be read, the exception is ignored and the key is just the prefix.
	 */
	public String createKey() {
		String principal = "";
        try {
		  principal = mDSSession.getLoginPrincipalHandle().toString();
		} catch (Exception ex) {}
		return ADD_KEY + principal;
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

	/**
	 * Returns a new map of the SELECTED entries keyed by entry key, or an empty map when there are
	 * none. It holds the same PossibleEntry objects, not copies.
	 */
	private Map getSelectedValues(LdapSessionData data) {
		Map selectedMap = new HashMap();
		Map map = data.getEntries();
		if (map != null &&! map.isEmpty()) {
			PossibleEntry pe = null;
			synchronized (map) {
	        	Set set = map.entrySet();
	            for (Iterator i = set.iterator(); i.hasNext();) {
	            	Map.Entry entry = (Map.Entry) i.next();
					pe = (PossibleEntry) entry.getValue();
					if (pe.boxLocation == SELECTED) {
						String username = (String) entry.getKey();
						selectedMap.put(username, pe);
					}
				}
			}
		}
		return selectedMap;
	}

	/**
	 * Moves each named entry back to the possible box. Unknown names and a null data or names
	 * array are ignored.
	 */
	public void remove(LdapSessionData data, String[] names) {
		if (data == null || names == null) {
			return;
		}
		Map boxEntries = data.getEntries();
		if (boxEntries != null) {
			for (int i = 0; i < names.length; i++) {
				PossibleEntry pe = (PossibleEntry) boxEntries.get(names[i]);
				if (pe != null) {
					pe.boxLocation = POSSIBLE;
					boxEntries.put(names[i], pe);
				}
			}
		}
		data.putEntries(boxEntries);
 	}

	/**
	 * Moves each named entry to the selected box. Unknown names and a null data or names array are
	 * ignored.
	 */
	public void add(LdapSessionData data, String[] names) {
		if (data == null || names == null) {
			return;
		}
		Map boxEntries = data.getEntries();
		if (boxEntries != null) {
			for (int i = 0; i < names.length; i++) {
				PossibleEntry pe = (PossibleEntry) boxEntries.get(names[i]);
				if (pe != null) {
					pe.boxLocation = SELECTED;
					boxEntries.put(names[i], pe);
				}
			}
		}
		data.putEntries(boxEntries);
	}

	/**
	 * Expects a key-to-label map of strings. Returns an empty map, not null, for empty input. Each
	 * entry starts with both current and initial location POSSIBLE.
	 */
	public Map createPossibleList(Map map) {
		Map entries = new HashMap();

		if (map.isEmpty()) {
			return entries;
		}
		Set set = null;
		synchronized(map) {
			set = map.entrySet();
			if (set != null &&  !set.isEmpty()) {
		        for (Iterator i = set.iterator(); i.hasNext();) {
		            Map.Entry entry = (Map.Entry) i.next();
					String key = (String) entry.getKey();
					String label = (String) entry.getValue();
  					PossibleEntry pe = new PossibleEntry(key, label, POSSIBLE, POSSIBLE);
					entries.put(key, pe);
		    	}
			}
		}
		return entries;
	}


	/**
	 * Collects keys whose label is null or starts with the text "null". For keys u1 and u2 the
	 * result is "<br>User list: u1, u2." with the trailing ", " replaced by a period. Returns null
	 * for an empty map and "" when no label matches; the caller treats both as no warning.
	 */
	public String checkEmptyLastName(Map map) {
		if (map.isEmpty()) {
			return null;
		}
		String ret = "";
		Set set = null;
		synchronized(map) {
			set = map.entrySet();
			if (set != null &&  !set.isEmpty()) {
		        for (Iterator i = set.iterator(); i.hasNext();) {
		            Map.Entry entry = (Map.Entry) i.next();
					String key = (String) entry.getKey();
					String label = (String) entry.getValue();
					if ((label == null) || label.startsWith("null")) {
						if (ret != null && ret.length() > 0) {
							ret = ret + key + ", ";
						} else {
							ret = "<br>" + "User list: " + key + ", ";
						}
					}
		    	}
			}
		}
		if (ret != null && ret.length() >= 2) {
			return ret.substring(0, ret.length() - 2) + ".";
		} else {
			return ret; //nothing to do
		}
	}

	/**
	 * Each selected entry replaces any fetched entry with the same key.
	 */
	private void addPreviouslySelectedValues(Map entries, Map selectedMap) {
		Set set = null;
		synchronized(selectedMap) {
			set = selectedMap.entrySet();
			if (set != null &&  !set.isEmpty()) {
		        for (Iterator i = set.iterator(); i.hasNext();) {
		            Map.Entry selected = (Map.Entry) i.next();
					String key = (String) selected.getKey();
					PossibleEntry pe = (PossibleEntry) selected.getValue();
					entries.put(key, pe);
				}
		    }
		}
	}


    /**
     * Box codes stored in PossibleEntry.boxLocation. An int field left at its default 0 therefore
     * means POSSIBLE.
     */
    static public int POSSIBLE = 0;
    static public int SELECTED = 1;

    /**
     * One candidate account: ldapValue is the map key sent back by the form, label is the
     * displayed text and boxLocation is the box it currently sits in. Equality compares only
     * ldapValue.
     */
    class PossibleEntry {

    	public final String ldapValue;
    	public final String label;
    	public int boxLocation;
    	public int initBoxLocation;

    	/**
    	 * Leaves boxLocation at 0, which is POSSIBLE.
    	 */
    	public PossibleEntry(String ldapValue, String label) {
    		this.ldapValue = ldapValue;
    		this.label = label;
    	}

    	public PossibleEntry(String ldapValue, String label, int boxLocation, int initBoxLocation) {
    		this.ldapValue = ldapValue;
    		this.label = label;
    		this.boxLocation = boxLocation;
    		this.initBoxLocation = initBoxLocation;
    	}

    	@Override
    	public boolean equals(Object o) {
    		if (o == this)
     	    	return true;

    		if (o instanceof PossibleEntry) {
	    	 	PossibleEntry e = (PossibleEntry)o;
    	   		return ldapValue.equals(e.ldapValue);
    		}
    		return false;
    	}
    }


	/**
	 * Per-session state for this page: the domain and account type of the last fetch, and the
	 * key-to-PossibleEntry map. Blank domain and type mark a reset. Callers also assign entries
	 * directly.
	 */
	class LdapSessionData implements SessionData {

    	public String domain;
    	public String accountType;
    	public Map entries; // <String, PossibleEntry>

    	public LdapSessionData(String domain, String type, Map map) {
    		this.domain = domain;
    		this.entries = map;
    		this.accountType = type;
    	}

    	public void putDomain(String domain) {
    		this.domain = domain;
    	}

    	public String getDomain() {
    		return domain;
    	}

    	public void putType(String type) {
    		this.accountType = type;
    	}

    	public String getType() {
    		return accountType;
    	}

    	public void putEntries(Map map) {
    		this.entries = map;
    	}

    	public Map getEntries() {
    		return entries;
    	}

    	@Override
    	public void cleanup() {
    	}
    }
}
