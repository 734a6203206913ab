/*
 * Turns each data line of a CSV file into an ingestion prototype, following an XML configuration,
 * and keeps a results log for each batch as the ingester reports every creation.
 * initializeTransformation must run first. It loads, for one docType, the column list, the
 * collection and title rules, the property-to-ACL rules and the ACL groups into the instance maps.
 * getPrototypes then reads the CSV, maps columns to properties, builds the container description
 * and the title with runRule, and attaches ACL arrays from those maps. startingBatch opens a
 * temporary log keyed by batch ID; successfulCreation and failedCreation append the source line to
 * it, and finishedBatch closes it and renames it into the results directory.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.ingester.DSFileCabinetTransformation;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * One instance carries configuration that is filled once and only read afterwards. It also carries
 * batch state (the current batch ID and the open log writers), which the batch callbacks change.
 */
public class FileCabinetTransformationImpl implements DSFileCabinetTransformation {
	private String docType;
	private String errorDirectory;
	private String resultsDirectory;
	/**
	 * Holds column names in CSV order. getPrototypes and runRule find a column's value by its
	 * position in this list, so the configured order must match the file's columns.
	 */
	private ArrayList<String> csvFieldNames = new ArrayList<String>();
	/**
	 * Maps a CSV field name to a property name. Only fields with a dsProperty child get an entry;
	 * other columns are ignored when a line is read.
	 */
	private HashMap<String,String> fieldPropertyNames = new HashMap<String, String>();
	/**
	 * These rules run in list order to build the container description; the title rules below work
	 * the same way.
	 */
	private ArrayList<fieldRule> collectionFieldRules = new ArrayList<fieldRule>(); 
	private ArrayList<fieldRule> titleFieldRules = new ArrayList<fieldRule>(); 
	/**
	 * Maps a property name to an inner map from a property value to an ACL group name from
	 * csvACLTemplate.
	 */
	private HashMap<String, HashMap<String, String>> propToACLRule = new HashMap<String, HashMap<String, String>>();
	/**
	 * Keyed by property rather than field, so two fields mapped to the same property share one
	 * format.
	 */
	private HashMap<String,String> propToDateFormat = new HashMap<String, String>();
	
	//maps for ACL management -- group name to entry array
	private HashMap<String,DSAclEntry[]> aclGroupEntryMap = new HashMap<String, DSAclEntry[]>();

	//maps for doc ACL support 
	private HashMap<Integer, DSAclEntry[]> collectionLevelToACL = new HashMap<Integer, DSAclEntry[]>();
	/**
	 * Holds level-to-group names as read. Only levels whose group exists in aclGroupEntryMap are
	 * copied into collectionLevelToACL.
	 */
	private HashMap<Integer, String> collectionLevelToACLPlaceholder = new HashMap<Integer, String>();

	/**
	 * Copied into every prototype. Until startingBatch sets a real ID, prototypes carry this text
	 * as their batch ID.
	 */
	private String currentBatchID = "Somebody didn't call startingBatch";

	public FileCabinetTransformationImpl() {
	}

	/**
	 * Reads the configuration file once. The root must contain csvTransform and csvACLTemplate,
	 * and each required child and attribute named below must exist; a missing one throws, and the
	 * catch at the end wraps it in a DSException. A second call adds to the lists and maps already
	 * filled rather than replacing them.
	 */
	public void initializeTransformation(String dataTransformationFileName, String docType, String errorDirectory, String resultsDirectory) throws DSException {
		this.docType = docType;
		this.errorDirectory = errorDirectory;
		this.resultsDirectory = resultsDirectory;

		try {
			Element element = JDOMUtil.jdomParse(new File(dataTransformationFileName)).getRootElement();

			//grab the <csvTransform> child of the root element
			Element csvTransform = element.getChild("csvTransform");

			// Every csvDocument whose docType matches is merged in. If none matches, the field
			// list and rules stay empty.
			Iterator iter = csvTransform.getChildren("csvDocument").iterator(); 
			while(iter.hasNext()) {
				Element nextElement = (Element) iter.next();

				//just do the <csvDocument> element that matches the docType
				if(nextElement.getAttribute("docType").getValue().equals(docType)) {
					
					Iterator iterFields = nextElement.getChild("csvFieldList").getChildren("csvField").iterator();
					while(iterFields.hasNext()) {
						Element nextFieldElement = (Element) iterFields.next();
						// JDOM's getText returns only the element's own text, so the nested
						// dsProperty text is not part of the field name.
						String fieldName = nextFieldElement.getText().trim();
						this.csvFieldNames.add(fieldName);
						if(nextFieldElement.getChild("dsProperty") != null) {
							String propertyName = nextFieldElement.getChild("dsProperty").getText().trim();
							this.fieldPropertyNames.put(fieldName, propertyName);
							// A format is kept only when the attribute exists and its untrimmed
							// value is non-empty; the stored value is trimmed.
							if(nextFieldElement.getChild("dsProperty").getAttribute("dateFormat") != null && nextFieldElement.getChild("dsProperty").getAttribute("dateFormat").getValue().length() != 0) {
								this.propToDateFormat.put(propertyName, nextFieldElement.getChild("dsProperty").getAttribute("dateFormat").getValue().trim());
							}
						}
					}
					
					// The child is looked up as collectionHierachy, exactly as written here. Each
					// collectionTitle becomes one rule, in document order.
					Iterator iterCollectionHierarchy = nextElement.getChild("collectionHierachy").getChildren("collectionTitle").iterator();
					while(iterCollectionHierarchy.hasNext()) {
						Element nextCollectionHierarchy = (Element) iterCollectionHierarchy.next();
						// useCSVField is required. Boolean parsing yields true only for "true" in
						// any case, and false for anything else. quoteEntity is optional and
						// counts as false when absent.
						boolean isFieldName = (new Boolean(nextCollectionHierarchy.getAttribute("useCSVField").getValue().trim())).booleanValue();
						boolean isEscaped = (nextCollectionHierarchy.getAttribute("quoteEntity") == null) ? false : ((new Boolean(nextCollectionHierarchy.getAttribute("quoteEntity") .getValue().trim())).booleanValue());
						String value = nextCollectionHierarchy.getText().trim();
						this.collectionFieldRules.add(new fieldRule(isFieldName, isEscaped, value));
					}
					
					// Title sections follow the same attribute rules as collection titles and
					// build the title string in order.
					Iterator iterTitleHierarchy = nextElement.getChild("documentTitle").getChildren("titleSection").iterator();
					while(iterTitleHierarchy.hasNext()) {
						Element nextTitleHierarchy = (Element) iterTitleHierarchy.next();
						boolean isFieldName = (new Boolean(nextTitleHierarchy.getAttribute("useCSVField").getValue().trim())).booleanValue();
						boolean isEscaped = (nextTitleHierarchy.getAttribute("quoteEntity") == null) ? false : ((new Boolean(nextTitleHierarchy.getAttribute("quoteEntity").getValue().trim())).booleanValue());
						String value = nextTitleHierarchy.getText().trim();
						this.titleFieldRules.add(new fieldRule(isFieldName, isEscaped, value));
					}
					
					// This section is optional; without it no document ACL is chosen from property
					// values.
					Element propertyToACLTemplaceElement = nextElement.getChild("propertyToACLTemplate");
					if(propertyToACLTemplaceElement != null) {
						Iterator iterDSProp = propertyToACLTemplaceElement.getChildren("dsProp").iterator();
						while (iterDSProp.hasNext()) {
							Element dsPropElement = (Element) iterDSProp.next();
							String propName = dsPropElement.getAttribute("name").getValue().trim();
							Iterator iterDSPropItem = dsPropElement.getChildren("dsPropItem").iterator(); 
							while(iterDSPropItem.hasNext()) {
								Element dsPropItemElement = (Element) iterDSPropItem.next();
								String propValue = dsPropItemElement.getAttribute("Value").getValue().trim();
								String aclTemplateName = dsPropItemElement.getAttribute("ACLTemplate").getValue().trim();
								
								// Creates the inner map the first time a property is seen. A later
								// dsPropItem with the same Value replaces the earlier group name.
								HashMap<String, String> valueToTemplateNameMap = this.propToACLRule.get(propName); 
								if(valueToTemplateNameMap == null) {
									valueToTemplateNameMap = new HashMap<String, String>();
									this.propToACLRule.put(propName, valueToTemplateNameMap);
								} 
								valueToTemplateNameMap.put(propValue, aclTemplateName);
							}
						}
					}
					
					//Grab the list of collection levels and their corresponding ACL placeholders
					Element csvACLMappingElement = nextElement.getChild("csvACLMapping");
					// Optional section. CollectionLevel must parse as an integer, or the
					// NumberFormatException ends initialization.
					if(csvACLMappingElement != null) {
						Iterator iterCollectionLevels = csvACLMappingElement.getChildren("csvCollection").iterator();
						while(iterCollectionLevels.hasNext()) {
							Element collectionLevelElement = (Element) iterCollectionLevels.next();
							String collectionLevel = collectionLevelElement.getAttribute("CollectionLevel").getValue().trim();
							String aclPlaceHolder = collectionLevelElement.getAttribute("ACLPlaceHolder").getValue().trim();
							this.collectionLevelToACLPlaceholder.put(new Integer(collectionLevel), aclPlaceHolder);
						}
					}
				}
			}
			
			//Dump the parsed configuration for diagnostics
			for(String csvFieldName : this.csvFieldNames) {
				System.out.println("Next field name: " + csvFieldName + ".  It's property name is " + fieldPropertyNames.get(csvFieldName));
				System.out.println("   Here's its date format (likely null): " + this.propToDateFormat.get(this.fieldPropertyNames.get(csvFieldName)));
			}
			System.out.println();
			for(fieldRule nextRule : this.collectionFieldRules) {
				System.out.println("next collection field rule: " + nextRule.value + ".  Is this a field name? : " + nextRule.isFieldName + ", is it escaped? : " + nextRule.isEscaped);
			}
			
			System.out.println();
			for(fieldRule nextRule : this.titleFieldRules) {
				System.out.println("next title field rule: " + nextRule.value + ".  Is this a field name? : " + nextRule.isFieldName + ", is it escaped? : " + nextRule.isEscaped);
			}
			
			for(String nextPropertyName : this.propToACLRule.keySet()) {
				System.out.println("Property-ACL Template mappings for this property: " + nextPropertyName);
				HashMap<String, String> valueToTemplateNameMap = this.propToACLRule.get(nextPropertyName);
				for(String nextPropertyValue : valueToTemplateNameMap.keySet()) {
					System.out.println("    Value: " + nextPropertyValue + " maps to acl template " + valueToTemplateNameMap.get(nextPropertyValue));
				}
			}
			for(Integer nextLevel : this.collectionLevelToACLPlaceholder.keySet()) {
				System.out.println("Collection Level: " + nextLevel + ", acl: " + this.collectionLevelToACLPlaceholder.get(nextLevel));
			}

			HashMap<String, ArrayList> tempAclMap = new HashMap<String, ArrayList>();
			// ACL groups are read from the root, not from the matching csvDocument, so they are
			// shared by every docType in the file.
			Element aclElement = element.getChild("csvACLTemplate");
			Iterator iter1 = aclElement.getChildren("csvACLgroups").iterator();
			while (iter1.hasNext()) {
				Element nextGroupsElement = (Element) iter1.next();
				Iterator aclGroupIter = nextGroupsElement.getChildren("csvACLGroup").iterator();
				while(aclGroupIter.hasNext()) {
					Element nextGroupElement = (Element) aclGroupIter.next();
					// A later group with the same Name replaces the earlier entry array in
					// aclGroupEntryMap.
					String groupElementName = nextGroupElement.getAttribute("Name").getValue();

					//Build the list of ACL entries for this group
					ArrayList<DSAclEntry> aclForThisGroup = new ArrayList<DSAclEntry>();
					Iterator aclEntryIter = (nextGroupElement.getChildren("csvACLEntry")).iterator();
					while(aclEntryIter.hasNext()) {
						Element nextAclEntryElement = (Element) aclEntryIter.next();
						// Each of the seven attributes is required and sets its bit only when its
						// value is exactly "1". For example, Searchable=1 and ReadContent=1 with
						// the rest 0 gives 8|32 = 40, and all seven set gives 127.
						int permission = 0;
						DSHandle principal = new DSHandle(nextAclEntryElement.getAttribute("Principal").getValue());
						permission |= (nextAclEntryElement.getAttribute("Searchable").getValue().equals("1") ? 8 : 0);
						permission |= (nextAclEntryElement.getAttribute("ReadHistory").getValue().equals("1") ? 64 : 0);
						permission |= (nextAclEntryElement.getAttribute("ReadContent").getValue().equals("1") ? 32 : 0);
						permission |= (nextAclEntryElement.getAttribute("ReadProperties").getValue().equals("1") ? 4 : 0);
						permission |= (nextAclEntryElement.getAttribute("WriteContent").getValue().equals("1") ? 16 : 0);
						permission |= (nextAclEntryElement.getAttribute("WriteProperties").getValue().equals("1") ? 2 : 0);
						permission |= (nextAclEntryElement.getAttribute("Manage").getValue().equals("1") ? 1 : 0);

						aclForThisGroup.add(new DSAclEntry(principal, permission));
						System.out.println("Next acl element for acl group " + groupElementName + ":  principal = " + principal + ", permission = " + permission);
					}
					//Store this group's entry array under the group name
					this.aclGroupEntryMap.put(groupElementName, aclForThisGroup.toArray(new DSAclEntry[aclForThisGroup.size()]));
				}
			}
			
			//Having now filled in the mapping of group names to AclEntry arrays, now fill in a map of collection 
			//levels to Acl Entry arrays
			for(Integer nextCollectionLevel : this.collectionLevelToACLPlaceholder.keySet()) {
				String groupName = this.collectionLevelToACLPlaceholder.get(nextCollectionLevel);
				// A level whose group name is not defined is skipped without a message, so that
				// level gets no ACL.
				if(groupName != null) {
					DSAclEntry[] pathsEntries = this.aclGroupEntryMap.get(groupName);
					if(pathsEntries != null) {
						this.collectionLevelToACL.put(nextCollectionLevel, pathsEntries);
						System.out.println("Next collection description ACL for level " + nextCollectionLevel);
						for(int i=0; i<(pathsEntries.length); i++) {
							System.out.println("    " + pathsEntries[i].principal + " <= permission " + pathsEntries[i].permissions);
						}
					} 
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			// Any failure, including a missing element, is reported only as this wrapped
			// DSException.
			throw new DSException("Problem in FCR initialization.  See embedded exception", e);
		} 
	}
	
	/**
	 * Needs initializeTransformation done, and startingBatch called first so the prototypes carry
	 * the right batch ID. It returns one prototype per data line; any error on any line discards
	 * the whole list and throws.
	 */
	public ArrayList<DSIngesterProto> getPrototypes(DSContentElement csvInputStream) throws DSException {
		//This routine reads the csv file line-by-line.  For each line, create an IngesterProto and add it to 
		//the list.  Return the list

		ArrayList<DSIngesterProto> protos = new ArrayList<DSIngesterProto>();
		try {
			csvInputStream.open();
			//Determine the base directory that'll be used to discover the actual content file, given its name as in this file
			File baseDirectory = getContentFileDirectory(csvInputStream);
			
			// The CSV is decoded as UTF-8 whatever the platform's default charset is.
			BufferedReader in = new BufferedReader(new InputStreamReader(csvInputStream, "UTF-8"));
			String line = null;

			//The CSV is driven by a template.  The first line of this CSV is inapplicable
			HashMap<String, String> keyValuePairs = new HashMap<String, String>();
			// The header line is read and dropped. For an empty file this prints null, the loop
			// never runs and an empty list is returned.
			System.out.println("Dumping the first line of this CSV, because it's always a template line: " + in.readLine());
			
			//For each line in the CSV file, there's a file to put in DocuShare
			while((line = in.readLine()) != null) {
				System.out.println("Next CSV line: " + line);
				
				//Now, one line in the CSV is broken down into the different fields
				List components = parseCommas(line);
				// Takes the batch ID current at the time of the call.
				DSIngesterProto nextProto = new DSIngesterProto(this.currentBatchID);
				nextProto.setTargetClass(this.docType);
				// Column i is matched to csvFieldNames at index i. A line with fewer columns
				// leaves the remaining fields unset; a line with more columns than configured
				// fields throws IndexOutOfBoundsException and fails the whole file.
				for(int i=0; i<components.size(); i++) {
					List silly = new ArrayList();
					// The FileName column gives both the unique ID and the content file. With the
					// CSV at /watch/in.csv, "a.pdf" becomes /watch/a.pdf. "sub/a.pdf" already has
					// a parent, so it stays relative to the working directory.
					if(this.csvFieldNames.get(i).equals("FileName")) {
						nextProto.setUniqueID((String) components.get(i));
						File contentFile = new File((String) components.get(i));
						if(contentFile.getParentFile() == null) {
							contentFile = new File(baseDirectory, (String) components.get(i));
						}
						nextProto.setContentElements(new DSContentElement[] { new FileContentElement(contentFile.getPath(), false)});
						System.out.println("FileName is " + components.get(i));
					} else {
						// Columns without a property mapping are read but dropped.
						String propertyName = this.fieldPropertyNames.get(this.csvFieldNames.get(i));
						if(propertyName != null) {
							nextProto.addPropertyValue(propertyName, (String) components.get(i));
							// The date format is null for properties that have none configured.
							nextProto.setDateFormat(propertyName, this.propToDateFormat.get(propertyName));
 							System.out.println("Next property name is " + propertyName + " and its value is " + components.get(i) + " and it's likely-null date format is " + this.propToDateFormat.get(propertyName));
						}
					}
				}
				// Both strings are built from this line's values. A rule naming an unknown field
				// makes this throw.
				String collectionDescription = runRule(this.collectionFieldRules, components);
				String title = runRule(this.titleFieldRules, components);
				nextProto.setContainerDescription(collectionDescription);
				nextProto.addPropertyValue("title", title);
				
				//Set the ACLs for the collection levels
				nextProto.setContainerLevelsACLs(this.collectionLevelToACL);
				
				//Keep the contents of the line so it can be written to the results log
				//once the proto has been created
				nextProto.setClientData(line);

				//Enforce ACLs on the document only, respective of properties 
				for(String nextPropertyName : nextProto.getPropertyNames()) {
					// Each property whose value matches a configured rule calls setAclEntries, in
					// the order getPropertyNames returns. The title set above takes part like any
					// other property.
					HashMap<String, String> propValueMap = this.propToACLRule.get(nextPropertyName);
					if(propValueMap != null && nextProto.getPropValue(nextPropertyName) != null) {
						String aclPlaceholderName = propValueMap.get(nextProto.getPropValue(nextPropertyName));
						if(aclPlaceholderName != null) {
							DSAclEntry[] acl = this.aclGroupEntryMap.get(aclPlaceholderName);
							if(acl != null) {
								nextProto.setAclEntries(acl);
							}
						}
					}
				}
				protos.add(nextProto);
				System.out.println("collectionDescription is " + collectionDescription);
				System.out.println("title is " + title);
			}
			// The stream is closed here only after every line was read without error.
			csvInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DSException("Problem in CSV file.  See embedded exception", e);
		}
		return protos;
	}	
			
	/**
	 * Returns the parent directory of the CSV's local file. That is null when the name has no
	 * directory part, and new File(null, name) then uses the name as given.
	 */
	private File getContentFileDirectory(DSContentElement csvInputStream) throws DSException {
		try {
			File ceFile = new File(csvInputStream.getLocalFileName());
			return ceFile.getParentFile();
		} catch (IOException ioe) {
			throw new DSException(DSException.FILE_IO_FAILED, "Can't acquire the base directory for content files, given the CSV file name", ioe);
		}
		
	}
	
	/**
	 * Maps a batch ID to its open log writer; the entry exists from startingBatch until
	 * finishedBatch succeeds.
	 */
	HashMap<String, BufferedWriter> batchIDtoLogFile = new HashMap<String, BufferedWriter>();
	/**
	 * Remembers each writer's temporary path so finishedBatch can rename the file after closing
	 * it.
	 */
	HashMap<BufferedWriter, String> logFileToPath = new HashMap<BufferedWriter, String>();

	/**
	 * Sets the batch ID that getPrototypes stamps on prototypes, so it must run before
	 * getPrototypes. It opens the log that the other callbacks write to.
	 */
	public void startingBatch(String batchID) throws DSException {
		currentBatchID = batchID;
		
		try {
			//Create a new log file to record which documents (if any) were successfully ingested into the DB during this batch
			String logPath = getTempFileNameOnDir(batchID, this.resultsDirectory);
			BufferedWriter writer = new BufferedWriter(new FileWriter(logPath));
			this.batchIDtoLogFile.put(batchID, writer);
			this.logFileToPath.put(writer, logPath);
			String line = "Starting batch '"+batchID+"'";
			writer.write(line, 0, line.length());
			writer.newLine();
			writer.flush();
		} catch (IOException e) {
			System.out.println("FileCabinetTransformation.startingBatch: caught exception: " + e.getClass().getName() + " with message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(DSException.FILE_IO_FAILED, e);
		}
		
		System.out.println("FileCabinetTransformation.startingBatch: starting batch " + batchID);
	}

	/**
	 * Needs a startingBatch call for the same ID, or the writer lookup returns null. On success
	 * the temporary log gets its final name and the batch's entries are removed from both maps.
	 */
	public void finishedBatch(String batchID, Exception e) throws DSException {
		System.out.println("FileCabinetTransformation.finishedBatch: finished with batch " + batchID);
		if(e != null) {
			System.out.println("FileCabinetTransformation.finishedBatch: was passed this exception: " + e.getClass().getName() + " with message: " + e.getMessage());
			e.printStackTrace();
		}

		//Rename this batch's log file
		try {
			BufferedWriter writer = this.batchIDtoLogFile.get(batchID);
			String line = "Finished with batch '"+batchID+"'";
			writer.write(line, 0, line.length());
			// The exception is added on its own line after the closing line; no newline follows
			// the last line.
			if(e != null) {
				writer.newLine();
				line = "With Exception: " + e.getClass().getName() + " message: " + e.getMessage();
				writer.write(line, 0, line.length());
			}
			writer.flush();
			writer.close();

			File srcLogFile = new File(this.logFileToPath.get(writer));
			// Gives the CSV's name in the results directory. For example, "/in/orders.csv" becomes
			// "orders.csv", or "1_orders.csv" if that name is taken.
			File destLogFile = new File(getFileNameOnDir(batchID, this.resultsDirectory));
			System.out.println("FileCabinetTransformation.finishedBatch: rename: " + srcLogFile + " to " + destLogFile);
			srcLogFile.renameTo(destLogFile);
			this.logFileToPath.remove(writer);
			
		} catch (IOException ioe) {
			System.out.println("FileCabinetTransformation.finishedBatch: caught exception: " + ioe.getClass().getName() + " with message: " + ioe.getMessage());
			ioe.printStackTrace();
			throw new DSException(DSException.FILE_IO_FAILED, ioe);
		}
		
		//Forget about the BufferedWriter
		this.batchIDtoLogFile.remove(batchID);
	}

	/**
	 * Deletes the first content element's file, then logs the CSV line with the document's URL. A
	 * failed delete is only printed, and the log line is still written.
	 */
	public void successfulCreation(String batchID, DSHandle newDocumentHandle, DSIngesterProto proto) throws DSException {
		System.out.println("FileCabinetTransformation.successfulCreation: on batchID " + batchID + " made document " + newDocumentHandle);
		
		//Remove the ingested content file from the watch directory
		boolean reallyDead = new File(proto.getContentElements()[0].getLocalFileName()).delete();
		if(!reallyDead) {
			System.out.println("FileCabinetTransformation.successfulCreation: on batchID " + batchID + " for document " + newDocumentHandle + ", failed to delete the file from the watch directory.  Leaking this file: " + proto.getContentElements()[0].getLocalFileName());
		}
	
		//Copy the csv line from the file that I parsed to get the proto into the results file, along with the document's URL
		try {
			// The second element from getURLInfo is appended. For example, a line "a.pdf,Smith" is
			// logged as "a.pdf,Smith,<that value>". getURLInfo may retry the connection and sleep
			// first.
			String line = (String) proto.getClientData() + "," + getURLInfo().getURLInfo(newDocumentHandle)[1];
			BufferedWriter writer = this.batchIDtoLogFile.get(batchID);
			writer.write(line, 0, line.length());
			writer.newLine();
			writer.flush();
		} catch (IOException e) {
			System.out.println("FileCabinetTransformation.successfulCreation: caught exception: " + e.getClass().getName() + " with message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(DSException.FILE_IO_FAILED, e);
		}
	}

	/**
	 * Writes the log line and moves the content file to the error directory. A log write failure
	 * is held in throwThis so the move is still tried, and is thrown only after the move.
	 */
	public void failedCreation(String batchID, DSIngesterProto proto, Exception e) throws DSException {
		System.out.println("FileCabinetTransformation.failedCreation: failed to create something on batchID " + batchID);
		if(e != null) {
			System.out.println("FileCabinetTransformation.failedCreation: was passed this exception: " + e.getClass().getName() + " with message: " + e.getMessage());
			e.printStackTrace();
		}
		
		DSException throwThis = null;
		//Copy the csv line from the file that I parsed to get the proto into the results file
		try {
			// The exception class and message are appended only when an exception was passed in.
			String line = (String) proto.getClientData() + (e != null ? ", Exception: " + e.getClass().getName() + " message: " + e.getMessage() : "");
			BufferedWriter writer = this.batchIDtoLogFile.get(batchID);
			writer.write(line, 0, line.length());
			writer.newLine();
			writer.flush();
			
		} catch (IOException ioe) {
			System.out.println("FileCabinetTransformation.failedCreation: caught exception: " + ioe.getClass().getName() + " with message: " + ioe.getMessage());
			ioe.printStackTrace();
			throwThis = new DSException(DSException.FILE_IO_FAILED, ioe);
		}
		
		//Move the content file into the error directory
		DSContentElement ce = proto.getContentElements()[0];
		try {
			// The file keeps its name in the error directory unless taken, in which case it gets a
			// numbered prefix such as "1_a.pdf".
			moveFileTo(ce.getLocalFileName(), getFileNameOnDir(ce.getLocalFileName(), this.errorDirectory));
		} catch (IOException ioe) {
			System.out.println("FileCabinetTransformation.failedCreation: caught exception moving file: " + ioe.getClass().getName() + " with message: " + ioe.getMessage());
			ioe.printStackTrace();
			if(throwThis != null) {
				// When both steps fail, the log-write exception is the one thrown.
				throw throwThis;
			} else {
				throw new DSException(DSException.FILE_IO_FAILED, ioe);
			}
		}
		
		//Report a failure to write the log, once the file has been moved
		if(throwThis != null) {
			throw throwThis;
		}
	}
	
	/**
	 * Returns one element per field of the line; each element is cast to String by the callers.
	 */
	private List parseCommas(String line) {
		return com.cymelia.docushare.ingester.impl.lister.FileCabinetCsvParser.parseOneLine(line);
	}

	/* Builds a string from the rules: either literal text, or the value of the named CSV field,
	 * optionally wrapped in backslashes
	 */
	private String runRule(ArrayList<fieldRule> rules, List components) {
		// For example, a literal rule "Orders\" followed by the escaped field rule "Customer",
		// with Customer "Smith", gives "Orders\\Smith\". Escaping applies only to field rules.
		StringBuffer value = new StringBuffer();
		for(fieldRule nextRule : rules) {
			if(nextRule.isFieldName) {
				if(nextRule.isEscaped) {
					value.append("\\");
				}
				String myValue = nextRule.value;
				// The named field must be in csvFieldNames and present on the line; otherwise
				// get(-1) or a short line throws, and getPrototypes fails the file.
				int index = this.csvFieldNames.indexOf(nextRule.value);

				int count = components.size();
				Object[] componentJunk = new Object[components.size()];
				for(int i=0; i<count; i++) {
					componentJunk[i] = components.get(i);
				}
				String myOtherValue = (String) components.get(index);
				value.append(components.get(this.csvFieldNames.indexOf(nextRule.value)));
				if(nextRule.isEscaped) {
					value.append("\\");
				}
			} else {
				value.append(nextRule.value);
			}
		}
		return value.toString();
	}

	/**
	 * Cached connection, reused across calls and replaced when a ping fails.
	 */
	DSURLInfo urlInfo = null;
	
	/**
	 * Tries at most five connection attempts with 2000 ms between them. tries goes 5, 4, 3, 2, 1,
	 * each failure decrements it, and the fifth failure throws after four sleeps, about 8 seconds
	 * in all.
	 */
	private DSURLInfo getURLInfo() throws DSException {
		int tries = 5;
		long sleepBetweenTries = 2000;
		
		while(true) {
			if(tries != 5) {
				System.out.println("Retry to getURLInfo:  This many to go: " + (tries + 1));
			}
			
			//acquire URL info, if I haven't before
			if(this.urlInfo == null) {
				try {
					this.urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS); 
				} catch(Exception e) {
					System.out.println("FileCabinetTransformationImpl.getURLInfo:  got this exception on discovery: " + e.getClass().getName() + " with message: " + e.getMessage());
					e.printStackTrace();
			
					//Try again after a brief delay
					if(--tries > 0) {
						try { Thread.sleep(sleepBetweenTries);} catch(Exception ee){}
						continue;
					}
					throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
				}
			}
			
			//Ping it; rediscover if the connection is gone
			try {
				// getPrefix serves as a liveness check. After a failed ping and a successful
				// reconnect, the new instance is returned without another ping.
				urlInfo.getPrefix();
			} catch(Exception e) {
				System.out.println("FileCabinetTransformationImpl.getURLInfo:  got this exception on ping: " + e.getClass().getName() + " with message: " + e.getMessage());
				try {
					this.urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS); 
				} catch(Exception ioe) {
					System.out.println("FileCabinetTransformationImpl.getURLInfo:  got this exception on discovery after ping failure: " + ioe.getClass().getName() + " with message: " + ioe.getMessage());
					e.printStackTrace();
			
					//Try again after a brief delay
					if(--tries > 0) {
						try { Thread.sleep(sleepBetweenTries);} catch(Exception ee){}
						continue;
					}
					throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, ioe);
				}
			}
			return this.urlInfo;
		}
	}
	
	/**
	 * Tries the plain name, then 1_name, 2_name and so on. For example, "/watch/a.pdf" into "/err"
	 * gives "/err/a.pdf", then "/err/1_a.pdf". The name is unused only at the moment it is
	 * checked.
	 */
	private String getFileNameOnDir(String fileName, String resultsDirectory) throws IOException {
		File file = new File(fileName);
		String finalFileName = resultsDirectory + File.separator + file.getName();
		int count = 1;
		while (new File(finalFileName).exists()) {
			finalFileName = resultsDirectory + File.separator + Integer.toString(count++) + "_" + file.getName();
		}
		return finalFileName;
	}
	
	/**
	 * Strips "csv" and the character before its last occurrence, then adds ".tmp". The counter
	 * goes after the extension, as in "orders.tmp_1", unlike getFileNameOnDir's prefix.
	 */
	private String getTempFileNameOnDir(String fileName, String resultsDirectory) throws IOException {
		String tempName = fileName.substring(0, (fileName.lastIndexOf("csv")-1)) + ".tmp";
		File file = new File(tempName);
		String finalFileName = resultsDirectory + File.separator + file.getName();
		int count = 1;
		while (new File(finalFileName).exists()) {
			finalFileName = resultsDirectory + File.separator + file.getName() + "_" + Integer.toString(count++);
		}
		return finalFileName;
	}

	/**
	 * Copies the file in 1 KB chunks, then deletes the source. An IOException from any step is
	 * wrapped in a DSException.
	 */
	private void moveFileTo(String sourceFileName, String destinationFileName) throws DSException {
		try {
			FileInputStream fis  = new FileInputStream(sourceFileName);
			FileOutputStream fos = new FileOutputStream(destinationFileName);
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i=fis.read(buf)) != -1) {
				fos.write(buf, 0, i); 
			}
			fis.close();
			fos.close();
			File junkFile = new File(sourceFileName);
			junkFile.delete();
		} catch(IOException e) {
			System.out.println("FileCabinetTransformation.moveFileTo: caught exception moving file: " + e.getClass().getName() + " with message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(DSException.FILE_IO_FAILED, e);
		}

	}
	
	/********************** Simple, internal data structures ************************/

	class fieldRule {
		/**
		 * When true, value names a CSV field whose value is inserted; when false, value is
		 * inserted as literal text.
		 */
		public boolean isFieldName;
		/**
		 * Only field rules use this: their value is wrapped in a backslash on each side.
		 */
		public boolean isEscaped;
		public String value;

		public fieldRule(boolean isFieldName, boolean isEscaped, String value) {
			this.isFieldName = isFieldName;
			this.isEscaped = isEscaped;
			this.value = value;
		}
	}
}
