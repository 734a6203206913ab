/*
 * Builds a tab-separated report from a set of selected handles and sends it to the browser as a
 * download. Each document handle gives one row. Any other handle is walked through its containment
 * children page by page, and collections inside it are walked recursively. Rows go to a UTF-16LE
 * temporary file named after the session. The file is then streamed to the response and deleted. A
 * static counter shared by the recursive walk caps the row count at limitToGenerateReport, and the
 * synchronized entry point lets only one report at a time use that counter.
 */
package com.cymelia.docushare.lifecyclemanager.csvreporting;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectLinkInfo;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.util.DSObjectPropertyManager;
import com.cymelia.docushare.lifecyclemanager.util.DocumentManager;
import com.cymelia.docushare.lifecyclemanager.util.Localized;
import com.cymelia.docushare.lifecyclemanager.util.ProjectUtils;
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
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CSVReportingFunctions {

	/**
	 * The counter is static and shared by every recursive call of getAllChildren, so the limit
	 * applies to the whole report and not to each collection; GenerateReport sets it to zero when
	 * it starts.
	 */
	static int   noOfEntries = 0;      // Used to avoid creation of large CSV XLS files. Threshold value is the limitToGenerateReport property.
	/*
	 * This method is used to add the properties in temp list for creating the select set.
	 */
	private static List<String> copyToTempListForSelectSet(List<String> propNameList) {

		// Copying leaves the caller's list untouched. The added title and Object entries make each
		// fetched child carry its title and class, which every row needs.
		List<String> tempPropertiesList = new ArrayList<String>();
		for(int i = 0;i < propNameList.size();i++) {
			tempPropertiesList.add(propNameList.get(i));
		}
		tempPropertiesList.add("title");
		tempPropertiesList.add("Object");
		return tempPropertiesList;
	}

	/*
	 * This method is used to get all the children of the handles that are present in handleArray obtained from the jsp.This is done only for Documents and collections
	 * This method is called recursively if the Handle Array obtained is a collection
	 */
	public static BufferedWriter getAllChildren(DSObject mObject,List<String> propNameList,HttpServletRequest request, DSSession mDSSession,
			String includeObjectName,BufferedWriter outFile,Locale requestLocale ) {
		try {
			// Children come back ordered by Object.title.
			DSSortSpec[] sortSpecsObject = {new DSSortSpec("Object.title", 0)};
			List<String> tempPropertiesList = copyToTempListForSelectSet(propNameList);
			final String propsArray[] = tempPropertiesList.toArray(new String[0]);
			DSSelectSet selectSet = new DSSelectSet(propsArray);
			LifecycleManagerLogs.logger.debug("selectSet properties are: " + propsArray.length);

			// Following the owner link with first_name and last_name lets each page bring the
			// owners' names along with the children.
			final DSSelectSet ownerProperties = new DSSelectSet(new String[] { "first_name", "last_name" });
			DSCompoundSelectSet csChildrensOwnerProps = new DSCompoundSelectSet(ownerProperties, false, false, false, null, null);

			DSSelectLinkInfo ownerInfo = new DSSelectLinkInfo(new String[] { "owner" }, 1, csChildrensOwnerProps);

			DSCompoundSelectSet csChildren = new DSCompoundSelectSet(selectSet, false,
					false, false, new DSSelectLinkInfo[] { ownerInfo }, null);
			String[] linkTypes = new String[] { "containment" };
			int numberOfChildrenGotten = 0;
			// Paging starts at offset 1 in pages of 250, so offsets go 1, 251, 501 and so on. The
			// loop ends on the first page from which nothing is read, so 600 children take four
			// requests and the last returns none.
			int offset = 1;
			int size = 250;
			do {
				numberOfChildrenGotten = 0;
				LifecycleManagerLogs.logger.debug("offset :" + offset);
				LifecycleManagerLogs.logger.debug("size: " + size);
				DSObjectIterator objIterator = mObject.getDestinationsPaged(linkTypes, offset, size,
						sortSpecsObject, null, csChildren);
				LifecycleManagerLogs.logger.debug("objIterator from pages destinations " + objIterator.size());
				// Every child read counts toward the limit: documents, collections and children
				// the session may not read. Once the limit is reached this page stops, the next
				// page reads nothing, and the loop ends.
				while (objIterator.hasNext()&&noOfEntries<LifecycleManagerConstants.LIMIT_TO_GENERATE_REPORT) {
                    noOfEntries++;
                    LifecycleManagerLogs.logger.debug("noOfEntries " + noOfEntries);
					numberOfChildrenGotten++;
					try {
						DSObject childObject = objIterator.nextObject();

						if (childObject.isTypeOf("Document")) {
							StringBuffer resultForDocObject = new StringBuffer();
							resultForDocObject=getResultStringForCSVFile(resultForDocObject,request,mDSSession,propNameList,includeObjectName,requestLocale,childObject);
							outFile.write(resultForDocObject.toString());
						} else if (childObject.isTypeOf("Collection")&&noOfEntries<LifecycleManagerConstants.LIMIT_TO_GENERATE_REPORT) {
							// If it is collection we need to get the destinations of this
							// object as well
							LifecycleManagerLogs.logger.debug("Getting more children of "
									+ childObject.getHandle());
							// The recursive call writes into the same writer and returns it, so
							// nested documents appear in the file in depth-first order.
							outFile=getAllChildren(childObject, propNameList, request, mDSSession,includeObjectName,outFile,requestLocale);
						}
					} catch (DSAuthorizationException e) {
						// An authorization failure skips only that child. Any other exception ends
						// the walk of this collection at the outer catch, and rows already written
						// stay in the file.
						LifecycleManagerLogs.logger.info("Authorization exception in getAllChildren using getDestinationsPaged():", e);
					}
				}
				offset = offset + size;
			} while (numberOfChildrenGotten > 0);
		} catch (Exception e) {
			LifecycleManagerLogs.logger.error("Exception in getAllChildren using getDestinationsPaged():", e);

		}
		return outFile;
	}


	/**
	 * Writes the header from display labels, while rows are written from property names. Columns
	 * line up only if propLabelList and the row list have the same order and length. With a null
	 * list nothing is written, but the request locale is still returned for the rows.
	 */
	private static Locale getResultHeaderForCSVFile(StringBuffer result, HttpServletRequest request, List<String> propList, String includeObjectName) {
		ThirdPartyMessageDB lifecycleMessageObj = ProjectUtils.getLCMMessagesObjectFromRequest(request);
		Locale requestLocale = Localized.getRequestLocale(request);

		if(propList != null) {
			ListIterator<String> listIterator = propList.listIterator();

			// The object column appears only when includeObjectName is "true" ignoring case, which
			// is the same test the rows use.
			if(includeObjectName != null && includeObjectName.equalsIgnoreCase("true")) {
				result.append(AmberUtility.escapeValue(lifecycleMessageObj.get("lifeCycleManager.object_label",requestLocale) + " \t"));
			}
			result.append(AmberUtility.escapeValue(lifecycleMessageObj.get("lifeCycleManager.title",requestLocale) + " \t"));
			while (listIterator.hasNext()) {
				// A tab follows each label, so the header ends with a trailing tab, just as each
				// row does.
				result.append(listIterator.next() + "\t");
			}
			result.append("\n");
		}
		return requestLocale;
	}

	private static StringBuffer getResultStringForCSVFile(StringBuffer result, HttpServletRequest request, DSSession mDSSession, List<String>  propNameList,
			String includeObjectName, Locale requestLocale, DSObject childObject) throws DSException, DSAuthorizationException {

		// Objects that aren't documents leave result unchanged, so a collection never produces a
		// row of its own.
		if (childObject.isTypeOf("Document")) {
			if (includeObjectName != null
					&& includeObjectName.equalsIgnoreCase("true")) {
				try {
					result.append("\"" + childObject.getDSClass().getLabel(requestLocale) + "\"\t");
				} catch (Exception ex) {
					LifecycleManagerLogs.logger.error("Exception 1 in getResultStringForCSVFile()", ex);
					// If the class label can't be localized for the request locale, the class name
					// is written instead.
					result.append("\"" + childObject.getDSClass().getName()
							+ "\"\t");
				}
			}
            result.append("\"" + childObject.getTitle() + "\"\t");
            ListIterator<String> listIterator1 = propNameList.listIterator();
            while (listIterator1.hasNext()) {
                String property = listIterator1.next();
                String strPropVal = "";
                // Three names, compared ignoring case, get special handling: latestVersionDate,
                // Owner and Handle. Any other name is read through DSObjectPropertyManager.
                if (property.equalsIgnoreCase("latestVersionDate")) {
                    strPropVal = DocumentManager
                            .getCreateDateOfPreferredVersion(childObject,
                                    request, requestLocale);
                    result.append("\"" + strPropVal + "\"");
                } else if (property.equalsIgnoreCase("Owner")) {
                    String owner = null;

                    final DSSelectSet ownerProperties =
                            new DSSelectSet(new String[] { "first_name", "last_name" });
                    DSUser ownerUser =
                            (DSUser) childObject.getOwner(ownerProperties);

                    // The owner cell is the first name and last name joined by one space.
                    owner =
                            ownerUser.getFirstName() + " "
                                    + ownerUser.getLastName();
                    result.append("\"" + owner + "\"");
                } else if (property.equalsIgnoreCase("Handle")) {
                    String objectHandle = null;
                    objectHandle = childObject.getHandle().toString();
                    result.append("\"" + objectHandle + "\"");
                } else {
                    // Everything after the first dot is used as the name, so "Document.summary"
                    // becomes "summary". With no dot, indexOf returns -1 and the whole string is
                    // kept.
                    String  propertyName = property.substring(property
                            .indexOf(".") + 1);
                    strPropVal =
                            DSObjectPropertyManager.getPropertyValue(
                                    childObject, propertyName, mDSSession,
                                    request);
                    result.append("\"" + strPropVal + "\"");
                }
                result.append("\t");
            }
            result.append("\n");
        }
        return result;
	}

  /*
   * This method is used to generate the CSV file.
   */
  public static synchronized void GenerateReport(final HttpServletRequest request,
				    final HttpServletResponse response, final DSSession mDSSession,
				    final DSHandle[] handleArrayObj, List<String> propNameList, List<String> propLabelList,
				    String includeObjectName) {
    String ext = ".csv";
    // Resets the shared row counter so that the limit counts only this report's rows.
    noOfEntries = 0;

                    HttpSession hs1= request.getSession();

                    // Putting the session id in the name keeps the temporary files of different
                    // sessions apart, for example SavePageAs_<id>.csv under java.io.tmpdir.
                    String filename= "SavePageAs_"+ hs1.getId() + ext;

		    LifecycleManagerLogs.logger.debug("The filename is " + filename);

		    StringBuffer result= new StringBuffer();

                    try {

			    String outFilePath = null;
			    BufferedWriter outFile = null;

			    String  propsFile = DSUtil.getConfigLocation
				    ("com.cymelia.docushare.lifecyclemanager.config",
				     "LifecycleManager.properties");
			    FileInputStream sf = new FileInputStream(propsFile);

			    Properties props = new Properties();
			    props.load(sf);

			    String filepath = System.getProperty("java.io.tmpdir");

			    LifecycleManagerLogs.logger.debug("The directory to store the file to download on server is "
			    	     +  filepath);
			    if( filepath != null && filename != null) {
				    outFilePath = new File(filepath, filename).getPath();
			    }
			    if (outFilePath!=null){
				    // UTF-16LE byte order mark
				    FileOutputStream fos = new FileOutputStream(
					    outFilePath);
				    // These two bytes go straight to the stream before the writer wraps it, so
				    // they come before all encoded text.
				    fos.write((byte) 0xFF);
				    fos.write((byte) 0xFE);
				    outFile = new BufferedWriter(
					    new OutputStreamWriter(fos, "UTF-16LE"));
			    }

			    // The header is written first, and the locale it returns is reused for every row.
			    Locale requestLocale = getResultHeaderForCSVFile(result,request,propLabelList,includeObjectName);
			    outFile.write(result.toString());

			    try {

			    	LifecycleManagerLogs.logger.debug("Handle array length is " + handleArrayObj.length);
			    	for (int i = 0; i < handleArrayObj.length; i++) {
			    		try {
			    			LifecycleManagerLogs.logger.debug("Handle Array object from the jsp's are : " + handleArrayObj[i]);
			    			DSObject mObject = mDSSession.getObject(handleArrayObj[i]);

			    			try {
			    				// A root document gives one row and isn't counted against the
			    				// limit. Any other root is expanded through its containment
			    				// children.
			    				if (mObject.isTypeOf("Document")) {
			    					LifecycleManagerLogs.logger.debug("The above handle is document ");
			    					StringBuffer resultForDocObject = new StringBuffer();
			    					resultForDocObject=getResultStringForCSVFile(resultForDocObject,request,mDSSession,propNameList,includeObjectName,requestLocale,mObject);
			    					LifecycleManagerLogs.logger.debug("The result for root document is: " + resultForDocObject);
			    					outFile.write(resultForDocObject.toString());
			    				} else {
			    					outFile=getAllChildren(mObject,propNameList, request, mDSSession,includeObjectName,outFile,requestLocale);
			    				}
                                            } catch (Exception e) {
			    				LifecycleManagerLogs.logger.error("Exception 2 in GenerateReport()", e);
                                                // A failure on one handle is logged and the loop
                                                // goes on to the next handle.
                                                continue;
			    			}

                                    } catch (DSAuthorizationException e) {
                                        LifecycleManagerLogs.logger.info("Authorization exception in generateReport():", e);
			    		}
			    	}
			    } catch (Exception e) {
			    	LifecycleManagerLogs.logger.error("Exception 1 in generateReport():", e);
			    }
                            // The writer is closed before streaming so that all buffered text is
                            // in the file.
                            outFile.close();
                            // The next report also resets the counter when it starts; reports
                            // run one at a time.
                            noOfEntries = 0;
                            createCSVFileWithResponseHeader(request, response,
                                    ext, outFilePath);
                    } catch (IOException ex) {
				    LifecycleManagerLogs.logger.error("Exception  in GenerateReport()", ex);
			    }
    }


  /**
   * Sends the temporary file in 4096-byte chunks under the fixed download name SavePageAs.csv,
   * then deletes it, so each report file lasts only until it has been sent.
   */
  private static void createCSVFileWithResponseHeader(HttpServletRequest request,
          HttpServletResponse response, String ext, String outFilePath)
          throws IOException, FileNotFoundException {
              Locale locale = Localized.getRequestLocale(request);
                              ServletOutputStream outputStream = response.getOutputStream();
                              
                              response.setContentType("application/x-download;charset=UTF-16LE");

                              response.setHeader("Cache-Control", "must-revalidate, private");
                            
                              response.setHeader("Content-Disposition", "attachment; filename="
                                            + "SavePageAs" + ext);

                              response.setLocale(locale);

                              // Content-Language takes Locale.toString, so an English US request
                              // gives en_US.
                              response.setHeader("Content-Language", locale.toString());

                              File file = new File(outFilePath);
                              BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));

                              byte buf[] = new byte[4096];
                              int bytesRead;
                              while ((bytesRead = is.read(buf)) != -1) {
                                      outputStream.write(buf, 0, bytesRead);
                              }
                              is.close();
                              outputStream.close();
                              if(file.exists())
                      {
                          file.delete();
                      }
      }

}
