package com.cymelia.docushare.common.watcher;

import antlr.ASTFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class NSATemplateParser {
		
	///////////// Parser Data Members //////////////
	private JTLAST parse;
	private static ASTFactory jtlFactory;
	private static Logger mLogger;
	
	///////////// Network Scan Account Data Members are not Thread Safe!!! /////////////
	protected String userID = null;
	protected String accountID = null;
	boolean lookedForAccounting = false;
	
	private NSATemplateParser(JTLAST parsedTemplateCopy) { 
		parse = parsedTemplateCopy;
	}
	/**
	 * Creates new NSATemplateParser to parse the given NSA template stream
	 * @param input InputStream: the template data to parse
	 * @param log Logger: the logger for debug output, or null for standard output
	 */
	public NSATemplateParser(InputStream input, Logger log) {
		// The logger is static, so the latest constructor call sets it for every instance and for
		// the static helpers; passing null sends all later debug output to standard output.
		this.mLogger = log;
		parse = parseStream(input);
          logDebug("NSATemplateParser="+this);		
	}	

	private static void logDebug(String msg) {
		if(mLogger != null) mLogger.debug(msg);
		else System.out.println(msg);
	}
	
	/**
	 * Dissects all nodes in the given parse tree constructed by the JTL Parser
	 * @param i int: the depth of the given tree
	 * @param tree JTLAST: the parse tree
	 */	
	private static void dumpTree(int i, JTLAST tree) {
		// Siblings are walked in a loop and children by recursion, so depth grows only with tree
		// nesting.
		while (tree != null) {
			logDebug(i + "  " + tree.getType() + "  "  + tree.toString()
				+ "  " + tree.getStatus());

			JTLAST child = (JTLAST) tree.getFirstChild();
			dumpTree(i + 1, child);

			tree = (JTLAST) tree.getNextSibling();
		}
	}//end dumpTree()

 
	/**
	 * Only direct children of the root are compared, ignoring case, and the first match is
	 * returned.
	 */
	private JTLAST getNamedService(String service) {
		JTLAST searchNode = (JTLAST) parse.getFirstChild();
		while (searchNode != null) {
			if (searchNode.getText().equalsIgnoreCase(service)) {
				logDebug("Service = " + searchNode.getText());
				return searchNode;
			}
			searchNode = (JTLAST) searchNode.getNextSibling();
		}
		return null;
	}

	private String findSectionName(String section) {
		JTLAST searchNode = getNamedService(section);
		if (searchNode != null) {
			searchNode = (JTLAST) searchNode.getFirstChild();
			if (searchNode != null) {
				return searchNode.getText();
			}
		}
		return null;
	}


	// Recurse down OBLCK (8) or CBLCK (7) looking for a SET (6) tree holding the attribute
	private JTLAST findAttribute(JTLAST subtree, String attribute) {

		// nothing to search
		if (subtree == null) {
			return null;
		} else if (subtree.getType() == 8) {

			JTLAST childNode = (JTLAST) subtree.getFirstChild();
			while (childNode != null) {
				JTLAST value = findAttribute(childNode, attribute);
				if (value != null) {
					return value;
				}
				childNode = (JTLAST) childNode.getNextSibling();
			}

		} else if (subtree.getType() == 7) {

			JTLAST childNode = (JTLAST) subtree.getFirstChild();
			while (childNode != null) {
				JTLAST value = findAttribute(childNode, attribute);
				if (value != null) {
					return value;
				}
				childNode = (JTLAST) childNode.getNextSibling();
			}

		} else if (subtree.getType() == 6) {

			JTLAST childNode = (JTLAST) subtree.getFirstChild();
			while (childNode != null) {
				// Matching ignores case, and the first matching child wins; later duplicates are
				// never seen.
				if (childNode.getText().equalsIgnoreCase(attribute)) {
					return childNode;
				}
				childNode = (JTLAST) childNode.getNextSibling();
			}
            return null;

		}
		// Reached for any node type other than the three handled above.
		logDebug("Invalid Subtree passed in:  " + subtree.getText());
		return null;
	}//end findAttribute()

 
	private JTLAST findAttribute(String section, String attribute) {
		JTLAST searchNode = (JTLAST) parse.getFirstChild();
		while (searchNode != null) {
			if (searchNode.getText().equalsIgnoreCase(section)) {
				return findAttribute(searchNode, attribute);
			}
			searchNode = (JTLAST) searchNode.getNextSibling();
		}
		return null;
	}

 
	private JTLAST findAttribute(String section, String name,
				     String attribute) {
		JTLAST searchNode = (JTLAST) parse.getFirstChild();
		while (searchNode != null) {
			if (searchNode.getText().equalsIgnoreCase(section)) {
				JTLAST childNode = (JTLAST) searchNode.getFirstChild();
				while (childNode != null) {
					if (childNode.getText().equalsIgnoreCase(name)) {
						return findAttribute(childNode,
								     attribute);
					}
					childNode = (JTLAST) childNode.getNextSibling();
				}
			}
			searchNode = (JTLAST) searchNode.getNextSibling();
		}
		return null;
	}

 
	private String findAttributeValue(JTLAST subtree, String attribute) {
		if (subtree != null) {
			JTLAST attributeTree = findAttribute(subtree, attribute);
			if (attributeTree != null) {
				// The value is the text of the first child of the matched attribute node; a node
				// with no child would fail here.
				return attributeTree.getFirstChild().getText();
			}
		}
		return null;
	}

 
	private String findAttributeValue(String section, String attribute) {
		JTLAST searchNode = (JTLAST) parse.getFirstChild();
		while (searchNode != null) {
			if (searchNode.getText().equalsIgnoreCase(section)) {
				return findAttributeValue(searchNode, attribute);
			}
			searchNode = (JTLAST) searchNode.getNextSibling();
		}
		return null;
	}

	private String findAttributeValue(String section, String name,
					  String attribute) {
		JTLAST searchNode = (JTLAST) parse.getFirstChild();
		while (searchNode != null) {
			if (searchNode.getText().equalsIgnoreCase(section)) {
				JTLAST childNode = (JTLAST) searchNode.getFirstChild();
				while (childNode != null) {
					if (childNode.getText().equalsIgnoreCase(name)) {
						logDebug("Correct Node Name =" +
							 childNode.getText());
						return findAttributeValue(
							      childNode, attribute);
					}
					childNode = (JTLAST) childNode.getNextSibling();
				}
			}
			searchNode = (JTLAST) searchNode.getNextSibling();
		}
		return null;
	}
	
	public JTLAST getParse(){
		// The copy is made through the factory saved by the most recent parseStream call, so at
		// least one stream must have parsed successfully first; a null copy is turned into an
		// exception here rather than handed to the caller.
		JTLAST template = (JTLAST)jtlFactory.dupTree (parse); 
		if(template == null) throw new NullPointerException("deep Copy returned null");
		return template;
	}

	/** 
	 * Returns the value of the named parameters. This method First tries to get the Parameter 
	 * from the named section, if not found it prepends the section with xrx_ and then xrx_svc_
	 * attempting section flexability because user does not need to add xrx_svc to every 
	 * section name in their JTL Templates.
	 * 
	 * If there is a ":" in the section name, then the section type is defined immediately to 
	 * the left of the colon and the subsection name to the right of it. 
	 * ex. getParameter("XRX_DOCUMENT:doc", "Resolution") will look for the resolution 
	 * parameter in the subsection "doc" of the first "XRX_DOCUMENT" section
	 * 
	 * @param section String: the section that contains the paramater
	 * @param name String: the name of the parameter to retrieve
	 * @return a String that is the value of the parameter, and null if not found
	 */
	public String getParameter(String section, String name) {
          logDebug("this="+this);
          logDebug("parse="+parse);
          logDebug("section="+section);
          logDebug("name="+name);
		
		String ret = null;
		
		// Only the first colon splits the argument, so "XRX_DOCUMENT:doc" looks in subsection
		// "doc"; the xrx_ and xrx_svc_ fallbacks are tried only when there is no colon.
		int colonAt = section.indexOf(':');
		if (colonAt > -1) {
			String sectionType = section.substring(0,colonAt);
			logDebug("sectionType = "+sectionType);
			ret = findAttributeValue(sectionType, section.substring(colonAt+1),name);
		} else {
			ret = findAttributeValue(section, name);
			if(ret == null) {
				 // The prefixes are tried in a fixed order: plain name, then xrx_ plus the name,
				 // then xrx_svc_ plus the name, so "scan" finds xrx_svc_scan last.
				 ret = findAttributeValue("xrx_"+section, name);
				 if(ret == null) {
				 	ret = findAttributeValue("xrx_svc_"+section, name);
				 }
			}
		}
		logDebug("getParameter( "+section+", "+name+") = "+ret);
		return ret;
	}
	
	/**
	 * Determines if the named parameter exists in the named section
	 * @param section String: the section that contains the parameter
	 * @param name String: the name of the particular parameter to 
	 * determine existance.
	 * @return true if the parameter exists, false if not
	 */
	public boolean hasParameter(String section, String name) {
		// Unlike getParameter, no prefix fallback and no colon form are tried here; the section
		// name must match exactly, ignoring case.
		String aValue = findAttributeValue(section, name);
		if (aValue != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines if the section exists in the given template
	 * @return true if the section exists, false if not
	 */
	public boolean hasSection(String name) {
		// The same search as getNamedService: the root's direct children.
		return parse != null && getNamedService(name) != null;
	}
	
	public static JTLAST parseStream(InputStream jobData){
		try {
			if (jobData == null) {
				logDebug("Could not read in JTL template!!!");
				return null;
			}
			logDebug("JTL template successfully read");
			JTLLexer lexer = new JTLLexer(jobData);
			
			JTLRecognizer parser = new JTLRecognizer(lexer);
			// Every node the parser builds is created as a JTLAST, which is what makes the casts
			// to JTLAST throughout this class hold.
			parser.setASTNodeType("com.cymelia.docushare.common.watcher.JTLAST");
			
			// get the root the AST tree based on the 
			// grammar we defined
			parser.jtl_Program();
			// The factory is kept in a static field so getParse and clone can deep-copy trees
			// later; each successful parse replaces it.
			jtlFactory = parser.getASTFactory();
			logDebug("Template successfully parsed");

			JTLAST template = (JTLAST)parser.getAST();
			logDebug("parse = "+template);
			if (template == null) {
				logDebug("parse = null! how'd that happen?");
			}
			return template;
		} catch (Exception e) {
			// Any lexer or parser failure ends up here and yields a null tree, so a bad template
			// surfaces only as null results from the lookup methods.
			logDebug("EXCEPTION!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			return null;
		}
	}
	
	protected Vector getFileOrders() {
		Vector file = new Vector();
		JTLAST eFileTree = getNamedService("xrx_svc_file");
		if (eFileTree != null) {
			JTLAST subtree = (JTLAST) eFileTree.getFirstChild();
			while (subtree != null) {
				// Only entries that carry a status other than xrx_status_completed are used; an
				// entry with no status at all is skipped as well.
				if (subtree.getStatus() != null && !subtree.getStatus().equalsIgnoreCase("xrx_status_completed")) {
					Hashtable<String, String> ent = new Hashtable<String, String>();
					String host = findAttributeValue(subtree, "RepositoryName");
					boolean anon = false;
					String anons = findAttributeValue(subtree, "EnableAnonymousLogin");
					// Anonymous login applies only when the value is ANONYMOUS, compared without
					// regard to case; any other value needs explicit credentials.
					if(anons != null && anons.equalsIgnoreCase("ANONYMOUS")) anon = true;
					String user = findAttributeValue(subtree, "UserNetworkFilingLoginName");
					String pass = findAttributeValue(subtree, "UserNetworkFilingLoginPassword");
					// An entry is returned only when it has a host and either anonymous login or
					// both a user name and a password; otherwise it is built but never added.
					if(host != null) {
						ent.put("host",host);
						if (anon) {
							ent.put("user", "anonymous");
							// The entry is added before directory and filename are put into it;
							// because the same table object is in the vector, those later puts
							// still show up in the result.
							file.add(ent);
						} else if (user!=null && pass!=null) {
							ent.put("user",user);
							ent.put("password",pass);
							file.add(ent);
						}
					}
					String dir = getDirectorySpecification();
					if (dir!=null)
						ent.put("directory",dir);
					String filename = getFileName();
					if (filename!=null)
						ent.put("filename",filename);
				}
				subtree = (JTLAST) subtree.getNextSibling();
			}
		}
		if (file.size() > 0) {
			return file;
		} else {
			// Null, not an empty vector, means no usable file entry was found.
			return null;
		}
	}
	
	/**
	 * Sources are tried in order: scan output, file input, then the first xrx_document subsection,
	 * which is returned as "xrx_document:name" so callers can split on the colon.
	 */
	public String getDocumentName() {
		String docName = null;
		String section = "xrx_svc_scan";
		docName = findAttributeValue(section, "OutputDocument");
		if(docName != null) return docName;
          
		section = "xrx_svc_file";
		docName = findAttributeValue(section, "InputDocument");
		if(docName != null) return docName;
          
		section = "xrx_document";
		docName = findSectionName(section);
		if(docName != null) return section+":"+docName;
		
		return null;
	}

	public Hashtable<String, String> getMetaData(String doc) {
          String HEADER = "NSATemplateParser.getMetaData(doc="+doc+") ";
		JTLAST eMeta = null;
		Hashtable<String, String> metaData = new Hashtable<String, String>();
          if(doc != null) {
               logDebug(HEADER+"doc="+doc);
			int colonAt = doc.indexOf(':');
			if (colonAt > -1) {
				// Both "xrx_document:doc" and a bare "doc" are accepted; only the part after the
				// first colon names the subsection.
				doc = doc.substring(colonAt+1);
			}
			JTLAST userData = findAttribute("xrx_document", doc, "UserData");
			if (userData != null) { 
	          		JTLAST currentUserDataEntry = (JTLAST)
				                userData.getFirstChild();
			     while (currentUserDataEntry != null) {
				     String userDataValue = currentUserDataEntry.getText();
	                    logDebug(HEADER+"userDataValue="+userDataValue);
					colonAt = userDataValue.indexOf(':');
					if (colonAt > -1) {
						userDataValue = userDataValue.substring(colonAt+1);
					}
	                    String metaDataFieldName = findAttributeValue("xrx_dscrpt_metadata",userDataValue, "MetaDataFieldName");
	                    String metaDataValue = findAttributeValue("xrx_dscrpt_metadata",userDataValue, "MetaDataValue");
	                    logDebug(HEADER+"MetaDataFieldName="+metaDataFieldName+" MetaDataValue="+metaDataValue);
	               	// A metadata entry missing either its field name or its value is skipped; a
	               	// repeated field name keeps the last value found.
	               	if (metaDataFieldName != null && metaDataValue != null) {
                              metaData.put(metaDataFieldName,metaDataValue);
	               	}
			          currentUserDataEntry = (JTLAST) currentUserDataEntry.getNextSibling();
	                 }
	               
			}
          } else {
			// With no document given, every metadata subsection in the template is collected
			// instead of only those the document refers to.
			eMeta = getNamedService("xrx_dscrpt_metadata");
	          if (eMeta != null) {
			     eMeta = (JTLAST) eMeta.getFirstChild();
	               while (eMeta != null) {
	                    String metaDataFieldName = findAttributeValue(eMeta, "MetaDataFieldName");
	                    String metaDataValue = findAttributeValue(eMeta, "MetaDataValue");
	               	if (metaDataFieldName != null && metaDataValue != null) {
                              metaData.put(metaDataFieldName,metaDataValue);
	               	}
		               eMeta = (JTLAST) eMeta.getNextSibling();
			     }
			}
          }
		return metaData;
	}
	
		
	public Vector<String> getEmailReceipients(String doc){
		Vector<String> mailto = new Vector<String>();
		JTLAST eEMailSvc = null;
		String foundDocName = null;
		
		eEMailSvc = getNamedService("xrx_svc_email");
		if (eEMailSvc == null) {
			logDebug("No Email found");
			return null;
		}
		JTLAST childTree = (JTLAST) eEMailSvc.getFirstChild();
		while (childTree != null) {
			// only enabled services for the given document
			String foundEnabled = findAttributeValue(childTree, "ServiceEnabled");
			logDebug("foundEnabled ="+foundEnabled);
			// A recipient list is taken only from email entries that are enabled, belong to the
			// given document (ignoring case) and use SMTP.
			if ("true".equalsIgnoreCase(foundEnabled)) {
				foundDocName = findAttributeValue(childTree, "InputDocument");
				logDebug("foundDocName ="+foundDocName);
				if (foundDocName != null && foundDocName.equalsIgnoreCase(doc)) {
					String mailProtocol = findAttributeValue(childTree, "EmailProtocol");
					if (mailProtocol != null && mailProtocol.equalsIgnoreCase("SMTP")) {
						JTLAST receiverTree = findAttribute(childTree, "ReceiverEmailAddress");
			
						if (receiverTree != null) {
							receiverTree = (JTLAST) receiverTree.getFirstChild();
							while (receiverTree != null) {
								if (receiverTree.getText() != null) {
									mailto.add(receiverTree.getText());
								}
								receiverTree = (JTLAST) receiverTree.getNextSibling();
							}
						}
					}
				}
			}
			childTree = (JTLAST) childTree.getNextSibling();
		}
		if (mailto.size() > 0) {
			return mailto;
		}
		// Null, not an empty vector, is returned when no recipient was found or there is no email
		// service.
		return null;
	}
	
	public String getDirectorySpecification() {
		String directory = null;
		
		JTLAST fileTree = getNamedService("xrx_svc_file");
		if (fileTree != null) {
			directory = findAttributeValue(fileTree, "DocumentPath");
		}
		return directory;
	}
	
	public String getFileName() {
		String docName = null;
		docName = getDocumentName();
		if(docName == null) return null;
		logDebug("docName ="+docName);
		int colonAt = docName.indexOf(':');
		if (colonAt > -1) {
			// The document name may carry a section prefix from getDocumentName; only the
			// subsection part is used to find the object name.
			docName = docName.substring(colonAt+1);
		}
		
		return findAttributeValue("xrx_document", docName, "DocumentObjectName");
	}
	
	/**
	 * Scans the file for the UserID of the Scan Job.
	 * @return A String that contains the Network SCan UserID Field.
	 */
	public String getUserID() {
		// The accounting lookup reads one metadata entry named by the general service; if its
		// field name matches neither the user ID name nor the account ID name, both stay null.
		if (!lookedForAccounting) {
			JTLAST generalService = getNamedService("xrx_svc_general");
			// The three attribute names can be overridden by system properties keyed by this class
			// name plus a suffix, for example NSATemplateParser's full name followed by
			// ".userIDName".
			String accountingInvocationName = System.getProperty(NSATemplateParser.class.getName()+".accountingInvocationName", "3rd_Party_Accounting_Enabled");
			String accountIDName = System.getProperty(NSATemplateParser.class.getName()+".accountIDName", "Equitrac_AccountID");
			String userIDName = System.getProperty(NSATemplateParser.class.getName()+".userIDName", "Equitrac_UserID");
			String accountingMetaData = findAttributeValue(generalService, accountingInvocationName);
	          if(accountingMetaData != null) {
       			// A reference such as "type:name" is reduced to the part after the first colon
       			// before it is looked up as a metadata subsection.
       			int colonAt = accountingMetaData.indexOf(':');
       			if (colonAt > -1) {
      				accountingMetaData = accountingMetaData.substring(colonAt+1);
       			}
	               String metaDataFieldName = findAttributeValue("xrx_dscrpt_metadata",accountingMetaData, "MetaDataFieldName");
	               String metaDataValue = findAttributeValue("xrx_dscrpt_metadata",accountingMetaData, "MetaDataValue");
	               if (metaDataFieldName != null && metaDataValue != null) {
	               		if(metaDataFieldName.equalsIgnoreCase(userIDName)) {
	               			userID = metaDataValue;
	               		} else if(metaDataFieldName.equalsIgnoreCase(accountIDName)) { 
                              accountID = metaDataValue;
	               		}
	               }
	          }
		}
		return userID;
	}

	public String getAccountID() {
		if (!lookedForAccounting) {
			getUserID();
		}
		return accountID;
	}
	
	@Override
	public Object clone(){
     	logDebug("in clone of "+this+" with parse.class= "+parse.getClass() +" value = "+parse);
     	JTLAST spt = getParse();
          logDebug("clone copy = "+spt);
          // The clone gets its own deep copy of the tree, but it is built through the private
          // constructor, so the logger and factory stay the shared static ones.
          NSATemplateParser n  = new NSATemplateParser(spt);
          logDebug("returning new NSATemplateParser "+n);
          logDebug("n.parse="+n.parse);
          return n;
	}
	
	/**
	 * Main line for testing the NSATemplateParser
	 * 
	 * @param args Accepts one argument. The file name of the template file to test with.
	 */
	public static void main(String[] args) {
		JTLAST parse = null;
		NSATemplateParser testParse = null;
		String template = null;
		String outFileName = "System Output";
		System.out.println("main() called" + args.length);
		// With no argument the test reads test.xst from the working directory.
		if (args.length == 0) {
			template = "test.xst";
		} else {
			template = args[0];
		}
		logDebug("Template = " +template);
		InputStream jobData = null;
		try {
			jobData = new FileInputStream(template);
			testParse = new NSATemplateParser(jobData, null);
		} catch (Exception e) {
			logDebug("main(): Exception caught: " + e);
			e.printStackTrace();
		}
		System.out.println("testParse = "+testParse);
		System.out.println("testParse.getClass() = "+ testParse.getClass());
		NSATemplateParser kopy = (NSATemplateParser)testParse.clone();
		System.out.println("kopy = testParse.clone = "+kopy);
          System.out.println("kopy.jtlParseTree = "+kopy.parse);
		System.out.println("testParse = kopy");
		testParse = kopy;
		
		String docName = testParse.getDocumentName();
		System.out.println("Document Name is " + docName);
		String fileName = testParse.getFileName();
		System.out.println("File Name is " + fileName);
          String directoryName = testParse.getDirectorySpecification();
          System.out.println("Directory Name is " + directoryName);
		System.out.println("value of XRX_DOCUMENT.Resolution = " + testParse.getParameter(docName, "Resolution"));
		System.out.println("value of XRX_DOCUMENT:DocumentObjectName = " + testParse.getParameter("XRX_DOCUMENT", "DocumentObjectName"));
		System.out.println("Value of Sides to Scan "+testParse.getParameter("scan","SidesToScan"));
          System.out.println("Document Meta-Data for " + docName + " = " + testParse.getMetaData(docName));
		
		System.out.println("UserID = " + testParse.getUserID());
		System.out.println("AccountID = "+testParse.getAccountID());
		
		System.out.println("Email recipients");
		Vector email = testParse.getEmailReceipients(docName);
		if (email != null) {
			Enumeration emails = email.elements();
			System.out.print("Email recipients found: ");
			boolean first = true;
			while (emails.hasMoreElements()) {
				if (first == true) {
					first = false;
					System.out.print((String) emails.nextElement());
				} else {
					System.out.print(", " + (String) emails.nextElement());
				}
			}
			System.out.println("");
		}
		testParse.getFileOrders();
	}//end main()
}//end NSATemplateParser
