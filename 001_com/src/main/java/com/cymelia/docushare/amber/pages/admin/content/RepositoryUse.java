package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSOwnedContentIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Repository Use processing for the 'Content' admin. Generates disk use info
 * information by user
 * 
 */
public abstract class RepositoryUse extends ServicePage
{
	/**
	 * this is where we store all the column names and related data
	 */
	private HashMap labelMap = new HashMap();

	/**
	 * This is the data we return to the XSL page
	 */
	private String displayString = null;

	/**
	 * The process
	 * 
	 * @param aRequest
	 *            The request object
	 * @param aResponse
	 *            The response object
	 */	
	protected void process(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws ServletException
	{

	}

	/**
	 * get the XML string that we want to pass to the XSL
	 * 
	 * @param request
	 *            the request
	 * @return "XML" -- a string that serves as the data document for the XSLT
	 * @throws RedirectionException
	 */
	protected String getDisplayString(HttpServletRequest request)
			throws ServletException, RedirectionException 
	{
		StringBuffer buf = new StringBuffer();

		if (request.getParameter("GenerateButton") != null)
		{
			try
			{
				// check if the map is empty -- this means we
				// went to another page and came back to
				// this page
				if (this.labelMap.isEmpty())
					this.getPropertyList(request, false);

				// special case: re-sorting the data
				String sort = request.getParameter("sortBy");

				if (sort != null)
				{
					updateDisplayStringSort(sort);
					// A sort request reuses the cached report instead of querying again, so
					// displayString must already hold a report from an earlier generate on this
					// page instance.
					return this.displayString;
				}

				//
				// set up outer XML stuff
				//
				buf.append("<Repository locale='");
				buf.append(mLocale);
				buf.append("' sortBy='").append("user");
				buf.append("' sortOrder='").append(ColumnInfo.asc);
				buf.append("' sortType='").append(ColumnInfo.text).append("'>");

				// some variables to hold some numbers
				long nFiles = 0;
				long diskUsage = 0;

				// holds total files used and total disk usage
				long totalFiles = 0;
				long totalDiskUsage = 0;
				long totalUsers = 0;

				buf.append("<Column name='user'>").append(getMessage("User"))
						.append("</Column>");
				buf.append("<Column name='nFiles'>").append(
						getMessage("DocumentContentFiles")).append("</Column>");
				buf.append("<Column name='diskUsage'>")
						.append(getMessage("size")).append("</Column>");

				// check if we have new properties to add to the msg
				DSSelectSet set = new DSSelectSet(new String[] { "username",
						"first_name", "last_name" });
				String[] selectedPropsArray = null;

				selectedPropsArray = getSelectedProps(request);

				if (selectedPropsArray != null)
				{
					for (int i = 0; i < selectedPropsArray.length; i++)
					{
						buf.append("<Column name='")
								.append(parseToEntity(selectedPropsArray[i]));
						buf.append("'>");
						// Every selected property must have an entry in labelMap; a name absent
						// from the User property list makes this lookup null and the report
						// generation fails through the redirect.
						buf
								.append(parseToEntity(((ColumnInfo) this.labelMap
										.get(selectedPropsArray[i]))
										.getPropLabel()));
						buf.append("</Column>");
					}
					// Any extra selected column switches the query to all properties, because the
					// three default properties (username, first_name, last_name) only cover the
					// user label.
					if (selectedPropsArray.length > 0)
						set = DSSelectSet.ALL_PROPERTIES;
				}

				//
				// Loop through all the users
				//

				DSOwnedContentIterator i = null;
				// With admin level 16 but not level 2 the report is limited to the session's own
				// domain; otherwise all owned content is listed.
				if (mDSSession.isAdmin(16) && !mDSSession.isAdmin(2))
					i = mDSSession.ownedContent(mDSSession.getDomain(), set);
				else
					i = mDSSession.ownedContent(set);

				while (i.hasNext())
				{
					DSOwnedContentItem contentItem = i.nextContentItem();
					DSObject member = contentItem.getUser();
					// The entry whose handle equals domain principal 1 is left out of both the
					// rows and the totals.
					if (mDSSession.getDomainPrincipal(1).equals(member.getHandle()))
						continue;
					
					//get information
					nFiles = contentItem.getFileCount();
					diskUsage = contentItem.getByteCount();

					// add up some totals
					totalFiles += nFiles;
					totalDiskUsage += diskUsage;
					totalUsers++;

					// append
					buf.append("<UserInfo>");
					buf.append("<Prop name='user'><value>");
					buf.append(transformMember(member)).append("</value></Prop>");
					buf.append("<Prop name='nFiles'><value>");
					buf.append(nFiles).append("</value></Prop>");
					buf.append("<Prop name='diskUsage'><value>");
					buf.append(diskUsage).append("</value></Prop>");
					buf.append(getMemberProps(request, member,selectedPropsArray));
					buf.append("</UserInfo>");
				}

				// end root
				buf.append("<Totals user='").append(totalUsers)
						.append("' nFiles='");
				buf.append(totalFiles).append("' diskUsage='").append(
						totalDiskUsage);
				// The column count is the three fixed columns (user, nFiles, diskUsage) plus one
				// per selected property; selectedPropsArray is never null here because
				// getSelectedProps always returns an array.
				buf.append("' nColumns='").append(3 + selectedPropsArray.length);
				buf.append("'></Totals>");
				buf.append("</Repository>");
			}
			catch (Exception e)
			{
				// deal with it
				throw redirect(request.getRequestURI(), e);
			}

			this.displayString = buf.toString();

			if (mLogger.isDebugEnabled())
			{
				mLogger.debug("Repository =" + this.displayString);
			}
		}
		else buf.append(getPropertyList(request, true));
		return buf.toString();
	}

	/**
	 * CleanUp -- must remember to call the base class method!
	 */
	protected void cleanup()
	{
		super.cleanup();
	}

	private String size_string(long theSize)
	{
		// Sizes of 1024 or more are shown in whole kilobytes, rounded down: 2047 gives "1K".
		if (theSize >= 1024)
		{
			return Long.toString(theSize / 1024) + "K";
		}
		else
		{
			return Long.toString(theSize);
		}
	}

	/**************************************************************************
	 * ColumnInfo A 'struct' with all the information for a column
	 *************************************************************************/
	class ColumnInfo
	{
		/**
		 * sort order
		 */
		public static final String number = "number";

		public static final String text = "text";

		public static final String asc = "ascending";

		public static final String desc = "descending";

		/*
		 * DATA
		 */

		private String propLabel = null;

		private int dataType = -1;

		private String sortOrder = null;

		private String sortType = null;
		
		private boolean isMultiValued = false;
		
		/**
		 * Constructor
		 * 
		 * @param label
		 *            the column's label
		 * @param dataType
		 *            the column's data type
		 */
		public ColumnInfo(String label, int dataType, String order,
				String sortType)
		{
			this.propLabel = label;
			this.dataType = dataType;
			this.sortOrder = order;
			this.sortType = sortType;
		}

		public ColumnInfo(String label, int dataType, String order,
				String sortType, boolean isMultiValued)
		{
			this(label, dataType, order, sortType);
			this.isMultiValued = isMultiValued;
		}

		public String getPropLabel()
		{
			return this.propLabel;
		}

		public int getDataType()
		{
			return this.dataType;
		}

		public String getSortOrder()
		{
			return this.sortOrder;
		}

		public String getSortType()
		{
			return this.sortType;
		}

		public boolean getIsMultiValued()
		{
			return this.isMultiValued;
		}

		public void updateSortOrder()
		{
			// Any order other than ascending, including an unexpected value, becomes ascending.
			if (this.sortOrder.equals(ColumnInfo.asc))
				this.sortOrder = ColumnInfo.desc;
			else
				this.sortOrder = ColumnInfo.asc;
		}
	}

	/**
	 * update the 'sorting' information in the displayString
	 */
	private void updateDisplayStringSort(String sort)
	{
		StringBuffer buf = new StringBuffer();

		// find the end of the opening Repository tag
		int pos = this.displayString.indexOf(">");

		buf.append("<Repository locale='");
		buf.append(mLocale);
		buf.append("' sortBy='").append(parseToEntity(sort)).append("' ");
		buf.append(this.getSortParameters(sort));
		buf.append(this.displayString.substring(pos));

		this.displayString = buf.toString();
	}

	/**
	 * gets sort parameters from the labelMap
	 * 
	 * @param sort
	 *            column name
	 * @return XML string
	 */
	private String getSortParameters(String sort)
	{
		StringBuffer buf = new StringBuffer();

		// set the defaults
		String order = ColumnInfo.asc;
		String type = ColumnInfo.text;

		// Looking up the sort column also flips its stored order, so clicking the same column
		// twice goes ascending then descending. An unknown column name falls back to ascending
		// text and changes nothing.
		ColumnInfo info = (ColumnInfo) this.labelMap.get(sort);
		if (info != null)
		{
			// The order written out is the one stored before the flip; the flipped value is what
			// the next click on this column gets.
			order = info.getSortOrder();
			info.updateSortOrder();
			type = info.getSortType();
		}

		buf.append("sortOrder='").append(order).append("' sortType='");
		buf.append(type).append("'");
		return buf.toString();
	}

	/**
	 * get the extra selected properties from the request
	 * 
	 * @param request
	 *            the request
	 * @return String array with property names
	 * @throws Exception
	 */
	private String[] getSelectedProps(HttpServletRequest request)
			throws Exception
	{
		DSSelectSet set = new DSSelectSet();
		String[] params = request.getParameterValues("PropsMenuItem");

		if (params != null)
		{
			for (int i = 0; i < params.length; i++)
				set.add(params[i]);
		}

		// Names collected through the select set go into the array; with no PropsMenuItem
		// parameters the result is whatever the empty set gives.
		String[] selectedPropsArray = set.toArray();
		return selectedPropsArray;
	}

	private String transformMember(DSObject member) throws Exception
	{
		String displayLabel = null;
		String lastName = (String) member.get("last_name");
		String firstName = (member.get("first_name") != null) ? (String) member
				.get("first_name")
				: null;
		String username = (String) member.get("username");
		//choose the correct string according to the number of 
		//arguments
		if (firstName != null && firstName.length() != 0)
            displayLabel = getMessage("format.userString", new Object[] {username, lastName, firstName});
		else 
		   displayLabel = getMessage("format.userStringNoFirstName", new Object[] {username, lastName});
		
		return parseToEntity(displayLabel);
	}

	private String getMemberProps(HttpServletRequest request, DSObject member,
			String[] chosenProps) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		String propLabel = null;
		String className = null;
		try
		{
			if( chosenProps != null)
			{
				for (int i = 0; i < chosenProps.length; i++)
				{
					buf.append("<Prop name='");
					buf.append(parseToEntity(chosenProps[i])).append("'");
	
					Object propValue = member.get(chosenProps[i]);
					if (propValue != null)
					{
						ColumnInfo info = (ColumnInfo) this.labelMap
								.get(chosenProps[i]);
						// Type 3 values are shown with the class's localized true or false label;
						// if that lookup throws, the label stays at its earlier value, which may
						// be null or carried over from a previous property.
						if (info.getDataType() == 3)
						{
							DSClass theClass = mDSSession.getDSClass("User");
							className = "User."+chosenProps[i];
							if (propValue.toString().equals("true"))
							{
								try
								{
								propLabel = theClass.getTrueLabel(className, mLocale);
								}
								catch (Exception e) {
									//just in case
								}
							}
							else
							{
								try
								{
								propLabel = theClass.getFalseLabel(className, mLocale);
								}
								catch (Exception e) {
									//just in case
								}
							}
							buf.append("><value>");
							buf.append(parseToEntity(propLabel)).append( "</value>");
						} else if (info.getDataType() == 4){
							if( propValue instanceof Date ){ 
								buf.append(" label='")
								   .append(GenericUtil.dateToString((Date)propValue, 
										(mLocale.toString().equalsIgnoreCase("th")) ? 
										new Locale("th", "TH") : mLocale))
								   .append( "'><value>");
								buf.append( Long.toString( ((Date)propValue).getTime() ) );
								buf.append("</value>");
							}
							else{
								//just in case -- if not Date instance, just format and display
								buf.append("><value>");
								buf.append(this.format(propValue)).append("</value>");
							}
						} else if( info.getDataType() == 10 ||  info.getDataType() == 20){
							//a multi-valued property of any type ...
							if (  info.getIsMultiValued() )
							{
								buf.append("><value>");
								buf.append(getMultiValuedProperty(propValue)).append("</value>");
							} 
							//a single-valued property of menu type -- get menu desc label
                            else if(info.getDataType() == 20){
                                // A single-valued menu property shows its localized menu
                                // description label, which is appended after entity parsing.
                                String propMenuLabel = member.getDSClass().getMenuDescLabel(chosenProps[i], propValue.toString(), mLocale);	
			                         	buf.append("><value>");
								buf.append(parseToEntity(propMenuLabel)).append( "</value>");
							}
							// any other single-valued property
                            else {
							buf.append("><value>");
							buf.append(this.format(propValue)).append("</value>");
							}
							
				
						}
						else
						{
							buf.append("><value>");
							buf.append(this.format(propValue)).append("</value>");
							// add a <displayValue> if the property has a special
							// display string
							if( "docCountQuota".equals(chosenProps[i]) )
								appendQuotaforDisplay(buf, (Integer)propValue);
							else if( "contentSizeMBQuota".equals(chosenProps[i])) 
								appendQuotaforDisplay(buf, (Integer)propValue);
						}
					}
					else
					{
						buf.append("><value>");
						buf.append(this.format(propValue)).append("</value>");
					}
					buf.append("</Prop>");
				}
			}
		}
		catch (Exception e)
		{
			// deal with it
			throw redirect(request.getRequestURI(), e);
		}

		return buf.toString();
	}

	private void appendQuotaforDisplay(StringBuffer buf, Integer value)
	{
		// -1 displays as unlimited and -2 as not set; any other value gets no displayValue
		// element.
		if( -1 == value.intValue() )
		{
			buf.append("<displayValue>");
			buf.append(getMessage("user_quota_unlimited"));
			buf.append("</displayValue>");
		}
		else if( -2 == value.intValue() )
		{
			buf.append("<displayValue>");
			buf.append(getMessage("group_quota_notset"));
			buf.append("</displayValue>");
		}
			
	}

	private String getMultiValuedProperty(Object propValue)
	{
		// append the values as a comma delimited string
		if (propValue instanceof String[])
		{
			StringBuilder sb = new StringBuilder();

			// Array values are joined with ", ", for example {"a","b"} gives "a, b", and then
			// formatted as one string.
			String[] value = (String[]) propValue;
			for (int i = 0; i < value.length; i++)
			{
				sb.append(value[i]);
				if (i + 1 < value.length)
				{
					sb.append(", ");
				}
			}
			return this.format(sb.toString());
		}
		else
		{
			return this.format(propValue);
		}
	}

	/*
	 * formats the string so that it conforms to the <string> type in the
	 * xsd/dtd If the object is null, it returns "&#160;, as some browsers can't
	 * handle empty strings entirely
	 */
	private String format(Object prop)
	{
		String formatVal = null;
		// Null and whitespace-only values become a non-breaking space entity so the value element
		// is never empty.
		if (prop == null)
		{
			formatVal = "&#160;";
		}
		else if (prop.toString().trim().length() == 0)
		{
			formatVal = "&#160;";
		}
		else
		{
			formatVal = parseToEntity(prop.toString());
		}
		return formatVal;
	}

	private String getPropertyList(HttpServletRequest request, boolean generateXML)
	{
		boolean ldapEnabled = this.isLDAPEnabled();

		StringBuffer buf = null;
		if (generateXML)
		{
			buf = new StringBuffer("<PropList locale='");
			buf.append(mLocale);
			buf.append("' help='").append(
					parseToEntity(getMessage("repository.use.report.help"))).append(
					"'>");
		}

		DSClass theClass = null;
		try
		{
			// clear the map
			this.labelMap.clear();

			theClass = mDSSession.getDSClass("User");
			DSPropDesc[] props = theClass.getPropDescs();

			if (props != null)
			{
				// set up the data type
				int dataType = -1;
				String sortType = null;

				boolean rmLicense = mDSSession.isEnabled(34L);
                boolean emailLicense = mDSSession.isEnabled(36L);

				for (int i = 0; i < props.length; i++)
				{
					if (props[i].isVisible()
							&& (ldapEnabled || !props[i].getName().equals(
									"domain"))
							&& !props[i].getName().equals("description")
							&& (rmLicense || (!props[i].getName().equals(
									"isRMContributorEnabled")
									&& !props[i].getName().equals(
											"isRMAdminEnabled")
									&& !props[i].getName().equals(
											"isRMCoordinatorEnabled")
									&& !props[i].getName().equals(
											"canDeclareIfContributor") && !props[i]
									.getName().equals("readyForDeclare")))
                            && (emailLicense || (!props[i].getName().equals(
                                    "noEmailAgentNotifyFor"))))
					{
						// map the property type to a column data type and sort type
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
							break;
						}

						String propLabel = null;
						try
						{
							propLabel = theClass.getPropLabel(
									props[i].getFullName(), mLocale);
						}
						catch (Exception e)
						{
							// If the localized label lookup throws, the property's internal name
							// is used as the label instead.
							propLabel = props[i].getName();
						}

						// A property whose label lookup returns null gets no column and is not
						// offered in the picker.
						if (propLabel != null)
						{
							ColumnInfo info = new ColumnInfo(propLabel,
									dataType, ColumnInfo.asc, sortType, props[i].isMultiValued());
							this.labelMap.put(props[i].getName(), info);

							if (generateXML)
							{
								buf.append("<Prop label='");
								buf.append(parseToEntity(propLabel));
								buf.append("' value='").append(
										props[i].getName()).append("'>");

								buf.append("</Prop>");
							}
						}
					}
				}
			}

			//
			// add the others to our map
			//
			ColumnInfo info = new ColumnInfo(getMessage("User"),
					10, ColumnInfo.asc, ColumnInfo.text);
			this.labelMap.put("user", info);

			info = new ColumnInfo(getMessage("files"),
					1, ColumnInfo.asc, ColumnInfo.number);
			this.labelMap.put("nFiles", info);

			info = new ColumnInfo(getMessage("size"), 1,
					ColumnInfo.asc, ColumnInfo.number);
			this.labelMap.put("diskUsage", info);
		}
		catch (Exception e)
		{
			// deal with it
			throw redirect(request.getRequestURI(), e);
		}

		if( generateXML )
		{
			buf.append("</PropList>");
			return buf.toString();
		}
		else
		{
			// Callers that only need labelMap filled get null back when no XML is requested.
			return null;
		}
	}
}
