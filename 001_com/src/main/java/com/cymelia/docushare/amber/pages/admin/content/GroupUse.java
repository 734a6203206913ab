package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides access to the Group Use reports.
 */
public abstract class GroupUse extends ServicePage {

    private HashMap labelMap = new HashMap();
	private String displayString =null;

    /**
     * Does nothing; the report is built by getDisplayString.
     *
     * @param aRequest
     * @exception ServletException
     */
    protected void process(HttpServletRequest aRequest,
        HttpServletResponse aResponse) throws ServletException {

    }

    /**
     * Get the display string to display the information for the
     * group use report.
     *
     * @param request
     * @return XML String to be transformed to HTML.
     */

	protected String getDisplayString(HttpServletRequest request) throws ServletException, RedirectionException
	{
		StringBuffer buf = new StringBuffer();
		if(request.getParameter("GenerateButton")!=null)
		{
			try {
                // labelMap is filled by getPropertyList; it must be populated before columns are
                // labelled or sorted, because lookups below cast its entries without a null check.
                if (labelMap.isEmpty()) {
                    getPropertyList(request, false);
                }
				String sort = request.getParameter("sortBy");
				//sort the list if requested
			 	if(sort!=null){
					// A sort request reuses the report cached from the previous Generate call
					// instead of querying the repository again; displayString must already be set
					// or this fails.
					updateDisplayStringSort(sort);
					return displayString;
				}

				// The XML header is rebuilt from scratch here, while the sort path below patches
				// only the root element's attributes of the cached displayString.
				buf.append("<Repository locale='").append(mLocale);
				buf.append("' sortBy='").append("group");
				buf.append("' sortOrder='").append(ColumnInfo.asc);
				buf.append("' sortType='").append(ColumnInfo.text).append("'>");

				long totalGroups = 0;

				//Get column information - if only the default group name props are going to be shown this step
				//won't exist -- must generate group information next

				buf.append("<Column name='group'>").append(getMessage("Group")).append("</Column>");

				//these are user chosen props
				DSSelectSet set = new DSSelectSet(new String[] {"title"});
				//get all the selected props
				String[] selectedPropsArray = getSelectedProps(request);

				// getSelectedProps always returns an array, so this check never skips; with no
				// PropsMenuItem values the array is empty and only the group column is emitted.
				if(selectedPropsArray!=null)
				{
					for(int i=0; i<selectedPropsArray.length; i++)
					{
						buf.append("<Column name='").append(selectedPropsArray[i]);
						buf.append("'>");
						// Every selected name must be a key in labelMap, or the cast result is
						// null and this throws, which ends in a redirect.
						buf.append(parseToEntity(((ColumnInfo)labelMap.get(selectedPropsArray[i])).getPropLabel()));
						buf.append("</Column>");
					}

					if(selectedPropsArray.length>0)
						set = DSSelectSet.ALL_PROPERTIES;
				}

				 //get all the information for all the groups
				DSObjectIterator i = mDSSession.instances("Group", DSSelectSet.ALL_PROPERTIES);
				while(i.hasNext())
				{
					DSObject member = i.nextObject();
					//should not display global principal
					if(mDSSession.getDomainPrincipal(1).equals(member.getHandle()))
						continue;

					totalGroups++;
					buf.append("<GroupInfo>");

					//display the member info
					buf.append("<Prop name='group'>");
					buf.append("<value>").append(transformMember(member)).append("</value>");
					buf.append("</Prop>");
					//the rest of the props
					//get the props and values for the members
					buf.append(getMemberProps(request, member, selectedPropsArray));
					buf.append("</GroupInfo>");
				}

				buf.append("<Totals group='").append(totalGroups);
				// The column count is the selected properties plus three; for example, two chosen
				// properties give nColumns='5'.
				buf.append("' nColumns='").append(selectedPropsArray.length+3);
				buf.append("'></Totals>");

				buf.append("</Repository>");
			}
			catch(Exception e)
			{
				// Any failure while building the report, including from getMemberProps, becomes a
				// redirect back to the requested page.
				throw redirect(request.getRequestURI(), e);
			}

			// Make a String of the Report
			displayString = buf.toString();
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("Repository =" + displayString );
			}
		}
		//generate the property list
		else
			buf.append(getPropertyList(request,true));
		// On the Generate path the return value equals displayString; otherwise it is the property
		// selection XML.
		return buf.toString();
	}


    /**
     * Cleanup after the servlet is finished.
     */
    protected void cleanup() {
        super.cleanup();
    }

    /**
     * Convert the size from a byte format to a K byte format.
     *
     * @param theSize The size to convert.
     * @return The converted string.
     */
    private String size_string(long theSize) {
        // Integer division truncates: 1023 stays "1023", while 2047 becomes "1K".
        if (theSize >= 1024) {
            return Long.toString(theSize/1024) + "K";
        } else {
            return Long.toString(theSize);
        }
    }

	/**
	 * Keeps everything from the first '>' of the cached report onward and replaces only the
	 * opening Repository tag, so the rows are left as they were.
	 */
	private void updateDisplayStringSort(String sort)
	{
		StringBuffer buf = new StringBuffer();
		//insert the sort by column name and sort params for the column
		int pos = displayString.indexOf(">");
		buf.append("<Repository locale='");
		buf.append(mLocale);
		buf.append("' sortBy='").append(parseToEntity(sort)).append("' ");
		buf.append(getSortParameters(sort));
		buf.append(displayString.substring(pos));
		displayString = buf.toString();
	}

	private String getSortParameters(String sort)
	{
		StringBuffer buf = new StringBuffer();
		String order = ColumnInfo.asc;
		String type = ColumnInfo.text;

		ColumnInfo info = (ColumnInfo)labelMap.get(sort);
		//without column info the defaults are used
		if(info!=null){
			order = info.getSortOrder();
			// The stored order flips after it is read, so each repeated sort on the same column
			// alternates ascending and descending, starting with ascending.
			info.updateSortOrder();
			type = info.getSortType();
		}

		buf.append("sortOrder='").append(order).append("' sortType='");
		buf.append(type).append("'");
		return buf.toString();
	}

	/**
	 * Get the properties selected in the request.
	 */
	private String[] getSelectedProps(HttpServletRequest request) throws Exception
	{
		// Names are collected through a DSSelectSet, which may collapse duplicate request values
		// before the array is built.
		DSSelectSet set = new DSSelectSet();
		String[] params = request.getParameterValues("PropsMenuItem");

		if(params!=null)
		{
			for(int i=0; i<params.length;  i++)
			{
				set.add(params[i]);
			}
		}
		String[] selectedPropsArray = set.toArray();
		return selectedPropsArray;
	}

	/**
	 * Transform Member - members are represented by their titles
	 */
	private String transformMember(DSObject member)
	throws Exception
	{
		String displayLabel = (String)member.get("title");
		return parseToEntity(displayLabel);
	}

	/**
	 * Transform Member's properties into something that can be displayed
	 * in the report.
	 */
	private String getMemberProps(HttpServletRequest request, DSObject member, String[] chosenProps)
	throws Exception
	{
	    StringBuffer buf = new StringBuffer();

	    String propLabel = null, className = null;

	    try {
	        //First we will display the user chosen props
	        if(chosenProps != null)
	        {
	            for(int i=0; i<chosenProps.length; i++)
	            {
	                buf.append("<Prop name='");
	                buf.append(chosenProps[i]).append("'");

	                Object propValue = member.get(chosenProps[i]);
	                if(propValue!=null){
	                    ColumnInfo info = (ColumnInfo)labelMap.get(chosenProps[i]);
	                    // Data type 3 is shown through the class's true or false label; when the
	                    // label lookup fails, propLabel keeps its earlier value, which may come
	                    // from a previous property or be null.
	                    if(info.getDataType() == 3){
	                        DSClass theClass = mDSSession.getDSClass("Group");
	                        className = "Group."+chosenProps[i];
	                        if(propValue.toString().equals("true"))
	                        {
	                            try
	                            {
	                                propLabel = theClass.getTrueLabel(className, mLocale);
	                            }
	                            catch (Exception e)
	                            {
	                            }
	                        }
	                        //propValue must be false
	                        else
	                        {
	                            try
	                            {
	                                propLabel = theClass.getFalseLabel(className, mLocale);
	                            }
	                            catch (Exception e)
	                            {
	                            }
	                        }
	                        buf.append("><value>").append(parseToEntity(propLabel)).append("</value>");
	                    }
	                    else if(info.getDataType()==4)
	                    {
	                        // Dates carry a localized label for display and the raw epoch
	                        // milliseconds as the value, so sorting is numeric.
	                        if(propValue instanceof java.util.Date){
	                            //add the label
	                        	//add corner case for 'th' as locale, its needs 'th-TH' as the locale
	                            buf.append(" label='").append(GenericUtil.dateToString((Date) propValue,(mLocale.toString().equalsIgnoreCase("th")? new Locale("th","TH"):mLocale)));
	                            buf.append("'><value>");
	                            buf.append(Long.toString(((Date) propValue).getTime()));
	                            buf.append("</value>");
	                        }
	                        else
	                            buf.append("><value>").append(format(propValue)).append("</value>");
	                    }
	                    else
	                    {
	                        buf.append("><value>").append(format(propValue)).append("</value>");
	                        //Display the appropriate message for Quota
	                    	if ("docCountQuota".equals(chosenProps[i])) {
	                    		// The quota properties are cast to Integer; -1 and -2 also get a
	                    		// message as display text, beside the raw value.
	                    		appendQuotaforDisplay(buf,(Integer)propValue);
	                    	} else if ("contentSizeMBQuota".equals(chosenProps[i])) {
	                    		appendQuotaforDisplay(buf,(Integer)propValue);	                    		
	                    	}
	                    }
	                }
	                else
	                {
	                    // A missing value is rendered as a non-breaking space so the cell still
	                    // appears.
	                    buf.append("><value>").append(format(propValue)).append("</value>");
	                }
	                buf.append("</Prop>");
	            }
	        }
	    }
	    catch(Exception e)
	    {
			throw redirect(request.getRequestURI(), e);
	    }
	    return buf.toString();
	}

	/**
	 * Helper to Append custom Labels for User/Group Quota
	 * This method can be more generic and be used to create label/value
	 * pair based on definition of property value and label key.
	 * @param buf
	 * @param value
	 */	
	private void appendQuotaforDisplay(StringBuffer buf, Integer value) {
		if (-1 == value.intValue()) {
			buf.append("<displayValue>");
			buf.append(getMessage("user_quota_unlimited"));
			buf.append("</displayValue>");
		} else if (-2 == value.intValue()) {
			buf.append("<displayValue>");
			buf.append(getMessage("group_quota_notset"));
			buf.append("</displayValue>");
		}		
	}
	
    /**
     * Format the property value no matter what type
     */
    private String format(Object prop) {
        String formatVal = null;

        if (prop == null) {
            // An entity is used instead of an empty string so the transformed cell is not empty.
            formatVal = "&#160;";
        } else {

            if (prop.toString().trim().length() == 0) {
                formatVal = "&#160;";
            } else {
                //should be string/number/boolean
                formatVal = parseToEntity(prop.toString());
            }
        }

        return formatVal;
    }

  /**
   * Get a list of properties for a group.
   *
   * @param request The current request.
   * @param generateXML true to generate Selection XML, false otherwise
   * @return an XML String representing the prop list if generateXML is true, null otherwise
   */
  private String getPropertyList(HttpServletRequest request, boolean generateXML)
  {
  	boolean ldapEnabled = isLDAPEnabled();

    StringBuffer buf = null;
    if(generateXML)
    {
		buf = new StringBuffer("<PropList locale='");
		buf.append(mLocale);
		//set the tooltip for the prop selection dialog
		buf.append("' help='");
		buf.append(parseToEntity(getMessage("group.use.report.help")));
		buf.append("'>");
	}

    DSClass theClass = null;

    try {
      // The map is rebuilt on every call, so sort orders toggled earlier return to ascending.
      labelMap.clear();

      theClass = mDSSession.getDSClass("Group");
      DSPropDesc [] props = theClass.getPropDescs();
      if (props != null)
      {
      	int dataType = -1;
      	String sortType = null;

        for (int i=0; i < props.length; i++)
        {
            if (props[i].isVisible())
            {
                // The Domain should not be displayed if LDAP sync is turned off
                // The Group Description property is not part of the report
                if ((ldapEnabled || !props[i].getName().equals("domain")) && !props[i].getName().equals("description"))
                {
                	// The property type maps to the column's data type and to whether it sorts as
                	// a number or as text; unlisted types fall back to 10 and text.
                	switch (props[i].getType())
                	{
                		case 1:
							dataType = 1;
							sortType = ColumnInfo.number;
							break;
						case 2:
				            dataType = 2;
				            sortType = ColumnInfo.number;
				            break;
				        case 3:
				            dataType = 3;
				            sortType = ColumnInfo.text;
				            break;
				        case 4:
				            dataType = 4;
				            sortType = ColumnInfo.number;
				            break;
				        case 20:
				            dataType = 20;
				            sortType = ColumnInfo.text;
				            break;
				        case 22:
				            dataType = 22;
				            sortType = ColumnInfo.number;
				            break;
				        case 23:
							dataType = 23;
							sortType = ColumnInfo.number;
							break;
						default:
				            dataType = 10;
				            sortType = ColumnInfo.text;
				        }

                        String propLabel = null;
                        try
                        {
                            propLabel = theClass.getPropLabel(props[i].getFullName(), mLocale);
                        }
                        catch (Exception e)
                        {
                            // If the localized label cannot be found, the raw property name is
                            // used as the label.
                            propLabel = props[i].getName();
                        }
                        //this will probably happen when an extensible type is created
                        //but dclasshints is needed still
                        if(propLabel != null)
                        {
                        	ColumnInfo info = new ColumnInfo(propLabel, dataType, ColumnInfo.asc, sortType);
                            labelMap.put(props[i].getName(), info);
                            if(generateXML){
                            	buf.append("<Prop label='");
                            	buf.append(parseToEntity(propLabel));
                            	buf.append("' value='").append(props[i].getName()).append("'>");
                            	buf.append("</Prop>");
						    }
                        }

                } //should desc be visible
            } //check visible
        } //for
    }

		//add the group name prop to the list
		ColumnInfo info = new ColumnInfo(getMessage("Group"), 10, ColumnInfo.asc, ColumnInfo.text);
		// The built-in group column is added after the loop, so it is not listed in the selection
		// dialog yet can still be sorted.
		labelMap.put("group", info);


	}
	catch (Exception e)
	{
		throw redirect(request.getRequestURI(), e);
	}


  	if(generateXML)
  	{
		buf.append("</PropList>");
		return buf.toString();
	}

	// With generateXML false the method is called only to fill labelMap.
	return null;
  }

    /**
     * This class represents the column attributes in the report (Default/Custom/Group props).
     */
    class ColumnInfo
    {
		public final static String number = "number";
		public final static String text = "text";
		public final static String asc = "ascending";
		public final static String desc = "descending";

		private String propLabel = null;
		private int dataType = -1;
		private String sortOrder = null;
		private String sortType = null;

		public ColumnInfo(String label, int dataType, String order, String sortType)
		{
			this.propLabel = label;
			this.dataType = dataType;
			this.sortOrder = order;
			this.sortType = sortType;
		}

		public String getPropLabel() {
			return propLabel;
		}

		public int getDataType() {
			return dataType;
		}

		public String getSortOrder() {
			return sortOrder;
		}

		public String getSortType() {
			return sortType;
		}

		//this will switch between the asc and desc setting of the column
		public void updateSortOrder()
		{
			if(sortOrder.equals(asc))
				sortOrder = desc;
			else
				sortOrder = asc;
		}
	}



}
