package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectLinkInfo;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSSortSpec;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Provides different functions which are used to generate a CSV file of search results.
 * 
 */
public class CSVReportingFunctions {

	/**
	 * Shared across all calls and threads; it caps entries collected by getAllChildrenHandle and
	 * is set back to 0 when each GenerateReport starts; GenerateReport runs one call at a time.
	 */
	static int noOfEntries = 0;

	/**
	 * Copies the contents of Property name list to a temporary list with added Title and Object properties
	 * 
	 * @param propNameList  List containing property names
	 * @return tempPropertiesList a List containing temporary property list
	 */
	@SuppressWarnings("unchecked")
	private static List<String> copyToTempListForSelectSet(List<String> propNameList) {
		
		List<String> tempPropertiesList = new ArrayList();

		for (int i = 0; i < propNameList.size(); i++)
			tempPropertiesList.add(propNameList.get(i));

		// Title and the Object properties are always requested in addition to the caller's list,
		// even when they are already in it.
		tempPropertiesList.add("title");
		tempPropertiesList.add("Object");
		
		return tempPropertiesList;
	}

	/**
	 * Reads column headers from the configured parameters
	 * 
	 * @param ClassName  Name of Class
	 * @return propLabelList  List of properties defined for a class
	 */
	@SuppressWarnings("unchecked")
	private static List<String> getObjectPropFromFile(String ClassName) {

		String propertiesToAdd = PropertyManager.getParameter("propertiesToAdd-" + ClassName);
		List<String> propLabelList = new ArrayList();
		
		if (StringUtils.isNotEmpty(propertiesToAdd)) {
			// StringTokenizer treats each ':' as a delimiter, so "a::b" and "a:b" both give [a, b]
			// and empty tokens are dropped.
			StringTokenizer st = new StringTokenizer(propertiesToAdd, "::");
			
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				propLabelList.add(token);
			}
		}

		return propLabelList;
	}

	/**
	 * Generates header of a CSV file - contains property names of all the properties searched
	 * 
	 * @param requestLocale  Locale of all the entries displayed in CSV file
	 * @param dssession  DSSession object which has already been created
	 * @param ClassName  Name of Class for the object currently being iterated
	 * @param result  StringBuffer which contains formatted output to be displayed in CSV file
	 * @param request   ServletRequest object which has already been created
	 * @param propLabelList  List of properties/properties User wants to display
	 * @param logger  LogWriter object for logging purpose
	 * @return requestLocale
	 */
	private static Locale getResultHeaderForCSVFile (Locale requestLocale, DSSession dssession, String ClassName, StringBuffer result,  HttpServletRequest request, List<String> propLabelList, LogWriter logger) {

		try {

			DSClass dsClass = dssession.getDSClass(ClassName);
			result.append("\n");

			// With no configured properties only a title column is written, matching the
			// title-only rows of getResultStringForCSVFile.
			if (propLabelList.isEmpty())
				result.append(MessageDB.get("reportgenerator.title", requestLocale) +" \t");

			// This null test follows isEmpty(), so a null list would already have thrown before
			// reaching it.
			if (propLabelList!= null) { 

				ListIterator<String> listIterator = propLabelList.listIterator();
				
				while (listIterator.hasNext()) {
					
					String propName = listIterator.next();

					if ("handle".equalsIgnoreCase(propName)) 
						result.append(MessageDB.get("reportgenerator.handle", requestLocale) +" \t");
					
					else if ("latestVersionDate".equalsIgnoreCase(propName)) 
						result.append(MessageDB.get("reportgenerator.create_date_latest_version", requestLocale) +" \t");

					else if ("owner".equalsIgnoreCase(propName)) 
						result.append(MessageDB.get("reportgenerator.owner", requestLocale) +" \t");
					
					else if ("pathtohome".equalsIgnoreCase(propName))
						result.append(MessageDB.get("reportgenerator.path_to_home", requestLocale) +" \t");

					else if ("objectURL".equalsIgnoreCase(propName))
						result.append(MessageDB.get("reportgenerator.object_URL", requestLocale) +" \t");					

					else {

						try{
							// Label lookup falls back from the request locale to English and
							// finally to the raw property name, so a column header is always
							// written.
							result.append(dsClass.getPropLabel(propName, requestLocale) + "\t");

						} catch (Exception ex) {
							logger.write("getResultHeaderForCSVFile(): Cannot find L10N label for this class:" + propName  +". Use ENGLISH. ", 6);
							try {
								result.append(dsClass.getPropLabel(propName, Locale.ENGLISH) + "\t");

							} catch (Exception e) {
								logger.write("getResultHeaderForCSVFile(): default fail for " + propName + ". will display property name. ", 4);
								result.append(propName + "\t");

							}

						}

					}
				}

				result.append("\n");
			}


		} catch (DSException e) {
			logger.write("Exception 1 in getResultHeaderForCSVFile():", 1, e);

		}
		
		return requestLocale;

	}

	/**
	 * Sets property values of the object currently being iterated
	 * 
	 * @param result  StringBuffer contains file content to be displayed
	 * @param request  ServletRequest object which has already been created
	 * @param mDSSession  DSSession object which has already been created
	 * @param propNameList  property names search is carried out on
	 * @param logger  LogWriter object for logging purpose
	 * @param requestLocale  Locale in which entries of file to be displayed
	 * @param childObject  Object for which property names and property values are put in result StringBuffer
	 * @return result  StringBuffer after formatting property values of current object is done
	 * @throws DSException
	 * @throws DSAuthorizationException
	 */
	private static StringBuffer getResultStringForCSVFile(StringBuffer result, HttpServletRequest request, DSSession mDSSession, List<String> propNameList, LogWriter logger, Locale requestLocale, DSObject childObject) throws DSException, DSAuthorizationException {
		
		if (propNameList.isEmpty()) {
			// Mirrors the header: an empty property list yields one title column per row.
			result.append("\"" + childObject.getTitle() + "\"\t");
		}
		
		ListIterator<String> listIterator = propNameList.listIterator();
		
		while (listIterator.hasNext()) {
			
			String property = listIterator.next();
			String strPropVal = "";
			DSClass docClass = childObject.getDSClass();

			// latestVersionDate is only computed for Document or classes cloned from it; for other
			// classes the field is skipped and only a tab is written, shifting later columns left.
			if (property.equalsIgnoreCase("latestVersionDate") && ((docClass.getName().equalsIgnoreCase("Document")) || 
						(docClass.isClonedFrom(mDSSession.getDSClass("Document"))))) {
				strPropVal = DocumentManager.getCreateDateOfPreferredVersion(childObject, request, requestLocale, logger);
				result.append("\"" + strPropVal + "\"");

			} else if (property.equalsIgnoreCase("Owner")) {
					String owner = null;
					DSSelectSet ownerProperties = new DSSelectSet(new String[]{"first_name", "last_name"});
					DSUser ownerUser = (DSUser)childObject.getOwner(ownerProperties);
					owner = ownerUser.getFirstName() + " " + ownerUser.getLastName();
					result.append("\"" + owner + "\"");

			} else if (property.equalsIgnoreCase("Handle")) {
				String objectHandle = null;
				objectHandle = childObject.getHandle().toString();
				result.append("\"" + objectHandle + "\"");
				
			} else if (property.equalsIgnoreCase("pathtohome")) {
				String pathtohome = null;
				pathtohome = DSObjectPropertyManager.getPathToRoot(childObject.getHandle(), mDSSession, logger);
				result.append("\"" + pathtohome + "\"");
				
			} else if (property.equalsIgnoreCase("objectURL")) {
				String objectURL = null;
				objectURL = DSObjectPropertyManager.getPropURL(childObject.getHandle(), logger);
				result.append("\"" + objectURL + "\"");
				
			} else {
				// Strips an optional class prefix, e.g. "Document.summary" becomes "summary";
				// names without a dot are kept whole since indexOf returns -1.
				String propertyName = property.substring(property.indexOf(".") + 1);
				strPropVal = DSObjectPropertyManager.getPropertyValue(childObject, propertyName, mDSSession, request, logger);
				// Only this branch doubles embedded quotes; the other branches wrap values in
				// quotes unchanged.
				strPropVal = escapeComma(strPropVal);
				result.append("\"" + strPropVal + "\"");
			}

			result.append("\t");
		}

		result.append("\n");

		return result;

	}

	/**
	 * Escapes double quotes by doubling them, as required inside quoted CSV fields
	 * 
	 * @param inputStr  property value
	 * @return inputStr property value with escaped double quotes
	 */
	private static String escapeComma(String inputStr) {
		
		if (inputStr.indexOf("\"") != -1) {
			// Example: He said "hi" becomes He said ""hi"", which stays one field inside the
			// surrounding quotes.
			inputStr = inputStr.replaceAll("\"", "\"\"");
		}

		return inputStr;
	}

	/**
	* Gets all the child objects of a collection. If collection contains other collections
	* and objects, it  recursively fetch all the child objects.
	* 
	* @param mObject  Collection whose children are fetched
	* @param handleList  List of object handles of all objects selected including child objects
	* @param propNameList  property names search is carried out on
	* @param logger  LogWriter object for logging purpose
	* @return handleList
	*/
	@SuppressWarnings("unchecked")
	public static List<String> getAllChildrenHandle(DSObject mObject, List<String> handleList, List<String> propNameList, LogWriter logger) {

		
		//  Sort the result from getDestinationsPaged().
		DSSortSpec[] sortSpecsObject = { new DSSortSpec( "Object.title", 0 ) };
		
		List<String> tempPropertiesList = copyToTempListForSelectSet(propNameList);

		String[] ALL_PROPERTIES = tempPropertiesList.toArray(new String[0]);
		
		DSSelectSet selectSet = new DSSelectSet(ALL_PROPERTIES);
		DSSelectSet ownerProperties = new DSSelectSet(new String[]{"first_name", "last_name"});
		DSCompoundSelectSet csChildrensOwnerProps = new DSCompoundSelectSet(ownerProperties, false, false, false, null, null);
		DSSelectLinkInfo ownerInfo = new DSSelectLinkInfo(new String[]{"owner"}, 1, csChildrensOwnerProps);

		DSCompoundSelectSet csChildren = new DSCompoundSelectSet(selectSet, false, false, false, new DSSelectLinkInfo[]{ownerInfo}, null);

		String[] linkTypes = new String[]{"containment"};
		
		int numberOfChildrenGotten = 0;

		// Paging offset starts at 1, and each page advances it by the page size: 1, 251, 501 and
		// so on.
		int offset = 1;

		//Get child objects 250 at a time
		int size = 250;

		// The loop ends on the first page that yields no children, including one cut short by the
		// entry limit or emptied by an exception.
		do {

			numberOfChildrenGotten = 0;
			try {
			
				DSObjectIterator objIterator = mObject.getDestinationsPaged( linkTypes, offset, size, sortSpecsObject, null, csChildren );
				
				//Iterate over the child objects
				while (objIterator.hasNext() && noOfEntries < ReportGeneratorConstants.LIMIT_TO_GENERATE_REPORT) {
					// Counts toward the shared limit before type checks, so collections and
					// skipped duplicates use up the quota too.
					noOfEntries++;
					numberOfChildrenGotten++;

					//Get the handle of the objects
					DSObject childObject = objIterator.nextObject();

					if (childObject.isTypeOf("Collection")) {
						// Visiting a collection only once keeps cyclic or repeated containment
						// from recursing forever.
						if (!handleList.contains(childObject.toString())) {
							handleList.add(childObject.toString());
							
							getAllChildrenHandle(childObject, handleList, propNameList, logger);
						}
					} else if (ReportGeneratorConstants.IF_INCLUDE_OBJECTS && (childObject.isTypeOf("Calendar") ||
							childObject.isTypeOf("Weblog") ||
							childObject.isTypeOf("Wiki") ||
							childObject.isTypeOf("BulletinBoard"))) {
						
						// Unlike the other branches this adds without a duplicate check, so such
						// an object can appear more than once.
						handleList.add(childObject.toString());
						getChildObejcts(childObject, handleList, propNameList, logger);
												
					} else	{
						if (!handleList.contains(childObject.toString())) {
							handleList.add(childObject.toString());
							
						}
					}

				}

			}catch (DSException e)	{
				logger.write("DSException in getAllChildrenHandle(): ", 1, e);

			}

			offset = offset + size;

		}while(numberOfChildrenGotten > 0);
		
		return handleList;
	}

	/**
	 * Writes the class label headers to the file
	 * 
	 * @param result  StringBuffer contains file content to be displayed
	 * @param ClassName  Name of Class for the object currently being iterated
	 * @param session  DSSession object which has already been created
	 * @param request  ServletRequest object which has already been created
	 * @param mObject  Object of the type DSObject for which property names and property values can be put in result StringBuffer
	 * @param logger  LogWriter object for logging purpose
	 * @return result  StringBuffer after formatting property values of current object is done
	 * @throws DSException
	 */
	public static StringBuffer getClassName(StringBuffer result, String ClassName,  DSSession session, HttpServletRequest request, DSObject mObject, LogWriter logger) throws DSException {

		Locale locale = Localized.getRequestLocale(request);
		result.append(MessageDB.get("reportgenerator.class_name", locale) +" \t");
		try {
			//Writing Class Label for the objects under Class
			result.append("\"" + mObject.getDSClass().getLabel(locale) + "\"\t");

		} catch (Exception ex) {
			logger.write("getClassName(): get class name with current lcale: " + locale.getDisplayLanguage()  +" failed. Try again with ENGLISH. ", 6);

			try {

				result.append("\"" + mObject.getDSClass().getLabel(Locale.ENGLISH) + "\"\t");

			} catch (Exception e) {
				logger.write("getClassName(): get class label failed. Will dispaly class name instead. ", 4, e);
				result.append("\"" + mObject.getDSClass().getName() + "\"\t");
			}
		}

		return result;
	}

	/**
	 * Creates a temporary file on the server and calls methods to carry out different operations to 
	 * generate the report
	 * 
	 * @param request  ServletRequest object which has already been created
	 * @param response  ServletResponse object to be associated with a response to be sent to client
	 * @param mDSSession  DSSession object which has already been created
	 * @param handleArrayObj  DSHandle of all objects selected to be searched upon
	 * @param propNameList  property names search is carried out on
	 * @param propLabelList  property labels which are displayed in CSV file
	 * @param logger  LogWriter object for logging purpose
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void GenerateReport(HttpServletRequest request, HttpServletResponse response, DSSession mDSSession,
			DSHandle[] handleArrayObj, List<String> propNameList, List<String> propLabelList, LogWriter logger) {

		String ext = ".csv";
		noOfEntries = 0;

		//getting the session ID so that each File is associated with a session for each user
		HttpSession hs1 = request.getSession();
		// One file per HTTP session, so concurrent reports in the same session write to the same
		// file.
		String filename = "SavePageAs_" + hs1.getId() + ext ;
		
		logger.write("The filename is " + filename, 9);

		String multiselect = (String) request.getAttribute("multiselect");

		StringBuffer result = new StringBuffer();

		try {

			String outFilePath = null;
			BufferedWriter outFile = null;
			
	      //Path for the Temporary folder to create a file and store it during the download process
			String filepath = System.getProperty("java.io.tmpdir");
			logger.write("The directory to store the file to download on server is " +filepath, 9);

			if (filepath != null && filename!= null) {
				// The file is placed inside the temp directory.
				outFilePath = new File(filepath, filename).getPath();
			}

			if(outFilePath != null) {
				FileOutputStream fos = new FileOutputStream(outFilePath);
				// UTF-16LE byte order mark
				fos.write(0xFF);
				fos.write(0xFE);
				outFile=new BufferedWriter(new OutputStreamWriter(fos,"UTF-16LE"));
			}

			ArrayList<String> handleList = new ArrayList<String>();

			for (int i = 0; i < handleArrayObj.length; i++) {

				try {

					DSObject mObject = mDSSession.getObject(handleArrayObj[i]);
					
					if (mObject.isTypeOf("Collection")) {

						// Assumes the request carries a multiselect attribute; a null one throws
						// here and is caught by the outer handler, skipping the report.
						if (multiselect.equalsIgnoreCase("true")) { 

							if (!handleList.contains(handleArrayObj[i].toString())) {

								handleList.add(handleArrayObj[i].toString());

							}

						}

						// The selected collection's own handle is only listed when multiselect is
						// true, but its children are always collected.
						getAllChildrenHandle(mObject, handleList, propNameList, logger);
					} else	{

						if (!handleList.contains(handleArrayObj[i].toString())) {

							handleList.add(handleArrayObj[i].toString());

						}

					}

				} catch (DSAuthorizationException e) {

					logger.write("Authorization exception in generateReport():", 3, e);

				} catch (DSException e) {

					logger.write("DSException exception in generateReport():", 3, e);
				}
			}
			
			//Filter all objects which does not satisfy queryconstraint from this list if the search was carried out  
			if ("search".equalsIgnoreCase((String)request.getAttribute("Page"))) {
				handleList = DocumentManager.getValidObjectsFromSearchResults(handleList, mDSSession, logger);
				
			}
			
			//Sort Object handle list based on Object handles
			Collections.sort(handleList, new HandleComparator());
			
			if (handleList.size() > 0) {
				// The class name is taken as the text before the first '-' in the handle; a handle
				// without '-' makes substring throw.
				String ObjectName = handleList.get(0).substring(0, handleList.get(0).indexOf("-"));
				
				DSObject mObject = mDSSession.getObject(new DSHandle(handleList.get(0)));
				result = getClassName( result, ObjectName, mDSSession,  request,  mObject,  logger); 
				propLabelList = getObjectPropFromFile(ObjectName);
				Locale locale = Localized.getRequestLocale(request);
				locale = getResultHeaderForCSVFile(locale, mDSSession, ObjectName, result, request, propLabelList, logger);
				// Sorting by handle groups objects of the same class together, so a new header is
				// only written when the prefix changes.
				outFile.write(result.toString());
						
				for (int i = 0;i < handleList.size(); i++) {

					String secondObject = handleList.get(i).substring(0, handleList.get(i).indexOf("-"));
					
				
					// A new section with its own class line and header starts whenever the class
					// prefix differs from the previous row's.
					if (!ObjectName.equalsIgnoreCase(secondObject)) {
						result = new StringBuffer();
						result.append("\n");
						ObjectName = secondObject;
						
						mObject = mDSSession.getObject(new DSHandle(handleList.get(i)));
						result = getClassName( result, ObjectName, mDSSession,  request,  mObject,  logger); 
						propLabelList = getObjectPropFromFile(ObjectName);
						locale = getResultHeaderForCSVFile(locale, mDSSession, ObjectName, result, request, propLabelList, logger);
						outFile.write(result.toString());
					}

					try {
						
						mObject = mDSSession.getObject(new DSHandle(handleList.get(i)));

						try {
							
							StringBuffer resultForDocObject = new StringBuffer();
							// Rows use the configured label list, the same list that produced the
							// header, so columns line up with it.
							resultForDocObject =  getResultStringForCSVFile( resultForDocObject, request, mDSSession, propLabelList, logger, locale, mObject);
							outFile.write(resultForDocObject.toString());
							
							logger.write("GenerateReport(): Inside try resultForDocObject.toString():" + resultForDocObject.toString(), 7);

						} catch (Exception e) {
							logger.write("Exception 2 in GenerateReport()",1, e);

						}
						
					}catch (DSAuthorizationException dsae) {
						logger.write("Authorization exception in generateReport():", 3, dsae);
					}

				}
			} else if (handleList.size() == 0) {
				if(outFile != null)
					outFile.close();
				logger.write("Emptying (replacing with file with a new empty one) the Reporting file now as handle list is empty",9);
				// The replacement file is written with the platform default encoding and no byte
				// order mark.
				outFile=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFilePath)));
			}
			outFile.close();
			// Reached only after a successful run; the next report also resets the counter when
			// it starts.
			noOfEntries = 0;
			createCSVFileWithResponseHeader(request, response, ext, outFilePath);

		} catch (Exception e) {
			logger.write("Exception 1 in generateReport():", 1, e);
		}

	}

	/**
	 * Gets Objects from the container
	 * 
	 * @param mObject  DSObject for which child objects are to be fetched
	 * @param handleList  List of object handles of all objects selected including child objects
	 * @param propNameList  property names search is carried out on
	 * @param logger LogWriter object for logging purpose
	 * @return handleList
	 */
	@SuppressWarnings("unchecked")
	private static List<String> getChildObejcts( DSObject mObject, List<String> handleList, List<String> propNameList, LogWriter logger) {

		try {

			HashSet<String> linkTypeList = new HashSet<String>();

			String[] immediateChildTypes = mObject.getDSClass().getContainerSourceFor();
			
			if (immediateChildTypes != null) {
				for (int i = 0;i< immediateChildTypes.length; i++) {
					linkTypeList.add(immediateChildTypes[i]);
				}
			}
			
			// The link types are the container-source types the class declares; a null array
			// yields an empty type list.
			String[] linkTypes =  linkTypeList.toArray(new String[linkTypeList.size()]);
			
			DSObjectIterator destIter = mObject.getDestinations(linkTypes, 1, DSSelectSet.NO_PROPERTIES);

			while (destIter.hasNext()) {

				DSObject obj = destIter.nextObject();

				if (!handleList.contains(obj.toString())) {
					// Only newly added objects are counted, unlike getAllChildrenHandle which
					// counts every object it iterates.
					noOfEntries++;
					handleList.add(obj.toString());

				}

			}

		} catch (DSException e) {
			logger.write("DSException in getChildObejcts():", 1, e);
			
		}

		return handleList;
	}
	
	/**
	 * Sets the download response headers, streams the file at outFilePath to the response and deletes the file
	 * 
	 * @param request  ServletRequest object which has already been created
	 * @param response  ServletResponse object to be associated with a response to be sent to client
	 * @param ext  contains extension of a file
	 * @param outFilePath  path where the file has been created
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	private static void createCSVFileWithResponseHeader(HttpServletRequest request, HttpServletResponse response, String ext, String outFilePath) throws IOException,  FileNotFoundException   {
		
		//getting Locale locale
		Locale locale = Localized.getRequestLocale(request);

		// The file is fully written and closed before this, so the download contains the complete
		// report.
		ServletOutputStream outputStream = response.getOutputStream();

		//Set ContentType and other attributes to make sure that server and client are on same page
		response.setContentType("application/x-download;charset=UTF-16LE");
		response.setHeader("Cache-Control", "must-revalidate, private");
		// The download name is fixed and does not carry the session id used for the server-side
		// file.
		response.setHeader("Content-Disposition", "attachment; filename=" + "SavePageAs" + ext);
		response.setLocale(locale);
		response.setHeader("Content-Language", locale.toString());

		File file = new File(outFilePath);
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
		
		byte[]buf=new byte [4096];
		int bytesRead;
		
		//reading bytes from file and writing it to OutputStream
		while((bytesRead = is.read(buf)) != -1) {
			outputStream.write(buf,0,bytesRead);
		}
		
		is.close();
		outputStream.close();

		// The temporary file is deleted after streaming, so a second download of the same report
		// needs regeneration.
		if (file.exists())
			file.delete();

	}

}
