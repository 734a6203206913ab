/*
 * Turns form submissions into ingest protos by wrapping an inner lister that is created by
 * reflection from the lister element's className. iterator pulls the inner lister's protos and
 * parses each one's first content element as form XML. Files with a LF__FormGUID value become a
 * form proto carrying the DS__ fields as properties, the document ending in "_1.pdf" as its
 * preferred PDF rendition, and one extra proto for each other listed document. clientData ties
 * each produced proto to its inner proto and to the files it consumed, so acknowledgeSuccess and
 * reportFailure can forward results and move failed files to errorDirectory. init must succeed
 * before iterator or start do anything.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSSocketStats;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class FormInputLister implements DSIngesterProtoLister {
	
	private String listerName;
	private String parserClass;
	private String watchDirectory;
	/**
	 * Optional target for reportFailure's file moves; when null, failed files stay where they are.
	 */
	private String errorDirectory;
	/**
	 * Container-path template whose ${fieldId} placeholders are expanded by processPath for each
	 * form; null or empty means no container description is set.
	 */
	private String path;
	private Element config;
	
	/**
	 * Supplies the raw protos and receives acknowledgements only for form protos, because
	 * attachment protos carry a null sub.
	 */
	private DSIngesterProtoLister myLister = null;
	/**
	 * Default owner of every proto; an XP__submitter field overrides it for the form proto only.
	 */
	private DSHandle user = null;
	private DSHandle container = null;
	static boolean debug = false;
	
	private boolean keepGoing = false;
	private Logger logger = null;
    private String documentType = null;
    private String dateFormat = null;
    private String decimalCharacter = null;

	/**
	 * Running totals reported by getSocketStats; they are never reset.
	 */
	private int attemptedDocumentsProduced = 0;
	private int sourceFilesProcessed = 0;
	private int successfulCreations = 0;
	private int failedCreations = 0;
	private int processingFailures = 0; 
	private long waitTime = 0L;
	private long overheadTime = 0L;
	private Exception lastCreateDocumentException = null;
	private Exception lastOverheadException = null;
	
	/**
	 * Starts true and is cleared only after the session check in init passes, so iterator and
	 * start stay inert until init succeeds.
	 */
	private boolean licenseFail = true;

	@Override
	public void acknowledgeSuccess(DSIngesterProto proto, DSHandle resultingDocument) {
		// Counts every acknowledged proto, attachments included, so it can exceed the inner
		// lister's count.
		successfulCreations++;
		clientData cd = (clientData)proto.getClientData();
		// Only form protos have a sub, so the inner lister is acknowledged at most once per source
		// XML.
		if(cd.sub != null)
			myLister.acknowledgeSuccess(cd.sub, resultingDocument);
	}

	@Override
	public void init(Element configElement, DSIngesterBatchRecovery recoverer, DSLogger logger, DSSession dssession) throws DSException {

	   // Runs before anything else; if it throws, licenseFail stays true and the lister produces
	   // nothing.
	   if(!dssession.isEnabled(75L)) throw new DSException(57);
       System.out.println("********** Custom Eform CIM ********** ");	
   		licenseFail = false;
		
		this.logger = logger;
        
        Element listerElement = configElement.getChild("lister");
        config = configElement;
        // Optional, but if it is given the directory must already exist, otherwise init fails with
        // code 21.
        errorDirectory  = JDOMUtil.ref(config, "@errorDirectory", null);
        if((errorDirectory != null) && !(new File(errorDirectory)).exists()) 
        	throw new DSException(21,
        			errorDirectory + " does not exist (errorDirectory)");
        
        // Mandatory: a missing attribute fails with code 2, and a path that does not exist fails
        // with code 21.
        watchDirectory  = JDOMUtil.ref(config, "lister/@watchDirectory", null);
        if(watchDirectory != null) {
        	if(!(new File(watchDirectory)).exists())
        		throw new DSException(21, 
        				watchDirectory + " does not exist(watchDirectory");
        }
        else throw new DSException(2, 
        		"watchDirectory attribute is missing");
        
        path = JDOMUtil.ref(config, "@path", null);
        // Read from the parent of the config element; without it every proto is owned by "User-2".
        String tmp = JDOMUtil.ref(config, "../@userHandle", null);
        if(tmp != null) user = new DSHandle(tmp);
        else user = new DSHandle("User-2");
        
        // Required; init stops here with code 2 if it is absent, before the inner lister is
        // created.
        tmp = JDOMUtil.ref(config, "../@defaultCollection", null);
        if(tmp != null) container = new DSHandle(tmp);
        else throw new DSException(2, 
        		"no defualtCollection specified");

        // JDOM's getAttribute returns null for an absent attribute, so getValue throws the
        // NullPointerException that selects the default.
        try {
        	documentType = configElement.getAttribute("documentType").getValue().trim();
        } catch (NullPointerException tnpe) {
        	// Old config files lack this attribute:
        	//  use default, log error
        	documentType = "Document";
        	logger.error("Old ingester config, missing Document Class specification.  Please delete and re-install");
        }
        
        try {
        	dateFormat    = configElement.getAttribute("dateFormat").getValue().trim();
        } catch (NullPointerException dnpe) {
        	//  use default, log error
        	dateFormat = "MM/dd/yyyy";
        	logger.error("Old ingester config, missing date specification specification.  Please delete and re-install");
        }
        
        try {
        	decimalCharacter = configElement.getAttribute("decimalCharacter").getValue().trim();
        } catch (NullPointerException npe) {
        	decimalCharacter = ".";
        	logger.error("Old ingester config, missing decimal character specification.  Please delete and re-install");
        } 
         
        // Needs a public no-argument constructor; all three reflection failures are wrapped as
        // code 26, and the inner lister is initialised with the same recoverer, logger and
        // session.
        try {
            myLister =
                (DSIngesterProtoLister)Class.forName(
                    listerElement.getAttribute("className").getValue()).newInstance();
            myLister.init(listerElement, recoverer,logger, dssession);
        } catch (ClassNotFoundException cnfe) {
            throw new DSException(26, cnfe);
        } catch (InstantiationException ie) {
            throw new DSException(26, ie);
        } catch (IllegalAccessException iea) {
            throw new DSException(26, iea);
        }
        
         if(logger.isTraceEnabled()) {
 
        }
        
        logger.trace("FormInputLister.init: starting up with these config values:");
        logger.trace("  Error directory: " + (errorDirectory == null ? "(null)" : errorDirectory));
        logger.trace("  Watch directory: " + (watchDirectory == null ? "(null)" : watchDirectory));
        logger.trace("  Path: " + (path == null ? "(null)" : path));
        // Set last, so an init that throws part-way leaves iterator returning empty batches.
        keepGoing =true;
	}

	
	/**
	 * Per-proto payload: sub is the inner proto (null for attachments) and files holds the local
	 * paths that reportFailure moves.
	 */
	class clientData {
		
		clientData(DSIngesterProto s, Set<String> f) {
			sub = s;
			files = f;
		}

		DSIngesterProto sub = null;
		Set<String> files = null;
	}
	// each form must contain structured data, literal & rendition. may have attachments
	@Override
	public DSIngesterProtoIterator iterator() throws DSException {

		// Timing is split so that waitTime covers the inner lister's call and overheadTime covers
		// this method's processing; a call made at 1000 ms whose inner iterator returns at 1300 ms
		// and finishes at 1500 ms adds 300 to waitTime and 200 to overheadTime.
		DSIngesterProtoIterator iter = null;
		long callStartTime = System.currentTimeMillis();
		long processingStartTime = 0;
		
		// Before a successful init or after stop, an empty iterator is returned without touching
		// the inner lister.
		if(licenseFail) return new DSIngesterProtoIterator();
		
		if(!keepGoing) return new DSIngesterProtoIterator();
		
		DSContentElement[] rend0 = null;
		String[] imageFileNames = null;
		DSIngesterProto xmlProto = null;
		
		if(logger.isTraceEnabled()) {
			logger.trace("++++ Here I am in FormInputLister.iterator!!!!");
		}
		
		try {
			DSIngesterProtoIterator it = new DSIngesterProtoIterator();
			iter = myLister.iterator();
			
			processingStartTime = System.currentTimeMillis();
			waitTime += processingStartTime - callStartTime;
			// Counts every inner proto, including XML that is later skipped as non-form.
			sourceFilesProcessed += iter.size();
			while(iter.hasNext()) {
				if(logger.isTraceEnabled() || debug)
					logger.trace("++++ FormInputLister.iterator, have iter with this many protos: "
					+ iter.size());
				
				if(!iter.hasNext())
				{ 
				overheadTime += System.currentTimeMillis() - processingStartTime;
				return new DSIngesterProtoIterator();
				}
				// Paths belonging to this form only; attachments get their own sets further down.
				Set<String> files = new HashSet<String>(2);
				
				rend0 = new DSContentElement[1];
				DSContentElement[] rend1 = new DSContentElement[1];
				xmlProto = iter.nextProto();
				String title = null;
				String processedPath = null;
				title = (String)xmlProto.getPropValue("title");
				DSIngesterProto[] protos = null;
				Element rootElement;
				Document xmlDoc = null;
				String ptitle = null;
				try {
					// Only content element 0 is read, and the same element becomes the form's own
					// content through rend0.
					rend0[0] = xmlProto.getContentElements()[0];
					xmlProto.getContentElements()[0].open();
					xmlDoc = JDOMUtil.jdomParse(xmlProto.getContentElements()[0]);
					rootElement = xmlDoc.getRootElement();
					// A file counts as a form only if the LF__FormGUID value is present and
					// non-blank; otherwise the loop moves on and the finally block still closes
					// the element.
					Element fid = JDOMUtil.selectElement(rootElement,"/Records/Record/Field[@id='LF__FormGUID']/Value");
					if((fid==null)||(fid.getTextTrim().equals(""))) {
						// ignore.
						logger.info("ignoring non form xml in watch dir "+xmlProto.getContentElements()[0].getLocalFileName());
						continue;
					}
					if(logger.isDebugEnabled())
						logger.debug("handling form "+fid.getTextTrim());
					files.add(xmlProto.getContentElements()[0].getLocalFileName());
				}
				finally
				{
					xmlProto.getContentElements()[0].close();
				}
				// Multi-valued Values/Value entries are tried first, and a single Value is the
				// fallback.
				List<Element> listOfFiles = JDOMUtil.selectElements(rootElement,"/Records/Record/Field[@id='LF__Document']/Values/Value");
				if(listOfFiles.isEmpty())
					listOfFiles = JDOMUtil.selectElements(rootElement,"/Records/Record/Field[@id='LF__Document']/Value");
				Element pdfDoc = null;
				// The first entry ending exactly in "_1.pdf" becomes the rendition and is removed
				// from the attachment list. For example, "a/b_1.pdf" has pos 3 = 9 - 6 and is
				// chosen, while "x_1.pdf.bak" has pos 1 against 5, so it is warned about and kept
				// as an attachment. The break right after remove stops the for-each from advancing
				// over the modified list.
				for (Element pdfP :  listOfFiles)
				{
					String s = pdfP.getTextTrim();
					int pos = s.lastIndexOf("_1.pdf");
					if(pos==-1)
						continue;
					if(pos==(s.length()-6))
					{
						pdfDoc = pdfP;
						listOfFiles.remove(pdfP);
						break;
					}
					logger.warn("not at end of filename"+pos+", "+(s.length()-6));
				}
				// Default title is the XML file name after its last separator, so "/watch/f12.xml"
				// becomes "f12.xml".
				String deftitle = xmlProto.getContentElements()[0].getLocalFileName();
				int cut = deftitle.lastIndexOf(File.separator);
				if(cut!=-1)
					deftitle = deftitle.substring(cut+1);
				
				DSIngesterProto form =  new DSIngesterProto();
				form.setOwner(user);
				form.setTargetClass(documentType);
				logger.debug("store form as "+documentType+" defname = "+deftitle);
				String strDSHandle = null;
				String strSubmitter= null;
		        // XP__ fields have their four-character prefix stripped. Only when both handle and
		        // submitter yield a non-null value through validateHash does the form switch to
		        // update mode, targeting that handle and owned by the submitter.
		        List<Element>	xpElms= 
		              JDOMUtil.selectElements(rootElement, "/Records/Record/Field[starts-with(@id,'XP__')]");
		          for (Element xpEl: xpElms) {
		             String name  = xpEl.getAttribute("id").getValue();
		             name = name.substring(4);
		             if(name.equals("handle"))
		             {
		            	String strDSHandleWithHash  = xpEl.getChildText("Value");
		            	strDSHandle = validateHash(strDSHandleWithHash);
		             }
		             
		             if(name.equals("submitter"))
		             {
			            	String strSubmitterWithHash  = xpEl.getChildText("Value");
			            	strSubmitter = validateHash(strSubmitterWithHash);
		             }
		          }
		          if((strDSHandle!=null)&&(strSubmitter!=null))
		          {
			          form.setContainerHandle(new DSHandle(strDSHandle));
			          form.setDoingUpdateProperties(true);
			          form.setOwner(new DSHandle(strSubmitter));
			          
		          }

		          // DS__ fields become properties. A field with no Value child adds one value for
		          // each Values/Value entry, DSClassname in any case sets the target class instead
		          // of a property, an empty title is skipped so the default applies later, and a
		          // non-empty title is kept in ptitle for attachment titles.
		          List<Element>	elms= 
		              JDOMUtil.selectElements(rootElement, "/Records/Record/Field[starts-with(@id,'DS__')]");
	            for (Element el: elms) {
	              String name  = el.getAttribute("id").getValue();
	              name = name.substring(4);
	              String value = el.getChildText("Value");
	              if (value == null) {
                
	                  List<Element>	values =
	                      JDOMUtil.selectElements(el, "Values/Value");
                   	  if(values!=null&&values.size()>0){
                   	  for (Element elm: values) {
                   		  String mvalue = elm.getTextTrim();
		                  form.addPropertyValue(name, mvalue, true);
		                  logger.debug("Setting Multi-valued prop "+name+ " to "+mvalue);
	                    
		                  };
                      }
                   	  else
          					logger.debug("ignoring "+name);
	                  continue;
	              }
				logger.debug("propname "+name+" = "+value);
            	if(name.equalsIgnoreCase("DSClassname")) {
            		logger.trace("setting class of form to "+value);
            		form.setTargetClass(value);
            		
            		continue;
            	}
				if(name.equals("title")) {
					if(value.equals("")) {
						// retain default set previously
						continue;
					}
					else {
					ptitle = value;
					}
				} 
					form.addPropertyValue(name, value);
					if(logger.isTraceEnabled()) logger.trace("Adding prop( " + name + " ) = " + value);
	           		
	            }
	
	
	            
	            
	            // The form's content is the original XML; its clientData links it to the inner
	            // proto for acknowledgement and failure forwarding.
	            form.setContentElements(rend0);
				form.setMimeType("text/xml");
				
				
					form.setClientData(new clientData(xmlProto,files));
					
					if(pdfDoc != null) {
						File t = new File(pdfDoc.getTextTrim());
						String name = t.getName();
						if(logger.isDebugEnabled())
							logger.debug("adding pdf rendition of form");
						File f = new File(pdfDoc.getTextTrim());
						// Polls up to 20 times, one second apart, for the PDF to appear; wait
						// releases this object's monitor while sleeping. If the file is still
						// absent, the rendition is built from the path anyway, and an interrupt
						// ends the whole batch through the handler below.
						for(int i=0;i<20;i++)
						{
							if(f.exists())
								break;
							// wait 1 second and continue
							System.out.println("pdf not present, when referenced.  Delay..."+f.getCanonicalPath());
							synchronized(this){
								wait(1000);
							}
						}
						rend1[0] = new FileContentElement(pdfDoc.getTextTrim(), true);
						// The PDF joins the form's file set, so a failed form moves its rendition
						// to errorDirectory as well.
						files.add(rend1[0].getLocalFileName());
						form.setRenditionContent(rend1);
						form.setRenditionContentMimeType("application/pdf");
						form.setRenditionContentPreferred(true);
					}
	            
					// The default file-name title applies only when no non-empty DS__title was
					// added.
					String ftitle = (String) form.getPropValue("title");
				
					if(ftitle == null ) {
					if(logger.isTraceEnabled()) logger.trace("Setting default title, as none was found");
					ftitle = deftitle;
					form.addPropertyValue("title", deftitle);

				} else {
					
					logger.trace("Title = " + ftitle);
					
				}
				 
				
				// When path is unset, processedPath stays null, and attachments below receive that
				// null container description too.
				if(path != null && path.length() > 0 ) {
					processedPath = processPath(container, rootElement, path);
					form.setContainerDescription(processedPath);
				}
			// Each property gets the configured date format; the decimal character is per proto,
			// so setting it repeatedly stores the same value.
			String[] propNames = form.getPropertyNames();
			for(String propName : propNames) {
				form.setDateFormat(propName, dateFormat);
				form.setNumericDecimalCharacter(decimalCharacter);
			
				
			}
				// The form is queued before its attachments, so they follow it in iteration order.
				it.addProto(form);
				logger.debug("Handling attachments if any");
				 // Each remaining LF__Document entry becomes its own proto with the same DS__
				 // properties as the form, except for a derived title.
				 while(!listOfFiles.isEmpty())
				 {
					 // A fresh array is needed because the previous one is still held by the form
					 // or the previous attachment.
					 rend0 = new DSContentElement[1];
					 File t = new File(listOfFiles.get(0).getTextTrim());
					 String defAttachName = t.getName();
					logger.debug("adding attachment "+t.getName());
					
					DSIngesterProto attach =  new DSIngesterProto();
					attach.setTargetClass(documentType);
			    	rend0[0] = new FileContentElement(listOfFiles.get(0).getTextTrim(), true);
			    	attach.setContentElements(rend0);
			    	listOfFiles.remove(0);
			    	for (Element el: elms) {
			              String name  = el.getAttribute("id").getValue();
			              name = name.substring(4);
			              String value = el.getChildText("Value");
			              if (value == null) {
		                    
		                      List<Element>	values =
		                          JDOMUtil.selectElements(el, "Values/Value");
		                       	  if(values!=null&&values.size()>0){
		                       	  for (Element elm: values) {
		                       		  String mvalue = elm.getTextTrim();
		                          attach.addPropertyValue(name, mvalue, true);
		                          logger.debug("Setting Multi-valued prop "+name+ " to "+mvalue);
		                        
		                          };
		                          }
		                       	  else
		              					logger.debug("ignoring "+name);
		                      continue;
		                  }
			            logger.debug("propname "+name+" = "+value);
		            	if(name.equalsIgnoreCase("DSClassname")) {
		            		logger.trace("setting class of form to "+value);
		            		attach.setTargetClass(value);
		            		
		            		continue;
		            	}
						// The attachment title is the form title plus the file name's tail from
						// its last underscore: title "Claim" with "scan_3.tif" gives
						// "Claim_3.tif", and "scan.tif" gives "Claim_scan.tif". ptitle falls back
						// to ftitle when the form had no non-empty DS__title.
						if(name.equals("title")) {
							if(ptitle==null)
								ptitle = ftitle;
							int us = defAttachName.lastIndexOf("_");
							String suffix = (us == -1) ? "_" + defAttachName : defAttachName.substring(us);
							attach.addPropertyValue(name, ptitle+suffix);
							if(logger.isTraceEnabled()) logger.trace("Adding prop( " + name + " ) = " + ptitle+suffix);
							continue;

						} else {
							attach.addPropertyValue(name, value);
							if(logger.isTraceEnabled()) logger.trace("Adding prop( " + name + " ) = " + value);
							
						}
			    	}
			    	for(String propName : attach.getPropertyNames())
			    		attach.setDateFormat(propName, dateFormat);
			    	attach.setNumericDecimalCharacter(decimalCharacter);
				    // A new set, so a failed attachment moves only its own file.
				    files = new HashSet<String>();
					attach.setContainerDescription(processedPath);
					files.add(rend0[0].getLocalFileName());

					// Reached only when no DS__title field exists; the attachment then uses its
					// bare file name.
					String noTitle =  (String) attach.getPropValue("title");
					if(noTitle == null) {
					if(logger.isTraceEnabled()) logger.trace("Setting default title(attach), as none was found "+defAttachName);
						attach.addPropertyValue("title", defAttachName);

					}

				    // A null sub keeps attachment outcomes from reaching the inner lister.
				    attach.setClientData(new clientData(null,files));
				    it.addProto(attach);
				 }
			}
			// attemptedDocumentsProduced counts forms plus attachments.
			overheadTime += System.currentTimeMillis() - processingStartTime;
			attemptedDocumentsProduced += it.size();
			return it;
		} catch (JDOMException jde) {
			processingFailures++;
			lastOverheadException = jde;
			logger.error("JDOM issue",jde);
			throw new DSException(26, jde);
		} catch (IOException ioe) {
			processingFailures++;
			lastOverheadException = ioe;
			logger.error("IOE",ioe);
			throw new DSException(26, ioe);
		} catch (InterruptedException ie) {
			processingFailures++;
			lastOverheadException = ie;
			logger.error("IE",ie);
			overheadTime += System.currentTimeMillis() - processingStartTime;
			return null;
		}
		
    }

	/**
	 * Repeatedly replaces the first ${name} with the trimmed Value of the field whose id is name,
	 * and uses an empty string when no such field exists. With path "/forms/${Dept}/${Region}",
	 * Dept=HR and Region=North, the first pass gives "/forms/HR/${Region}" and the second gives
	 * "/forms/HR/North".
	 */
	String processPath( DSHandle h, Element root, String path) throws JDOMException, DSException{

        int idx = path.indexOf("${");
        while(idx != -1) {
            int end = path.indexOf("}");
            // With no closing brace, the name runs to the end of the string, and the whole tail is
            // replaced.
            if(end == -1) {
                logger.error("missing } in path " + path);
                end = path.length();
            }
            String name = path.substring(idx+2, end);
            if(logger.isDebugEnabled())  logger.debug("name = " + name + " string = " + path );
            
            String xpath = "/Records/Record/Field[@id='"+name+"']/Value";
            String value = null;
            
            try {
            	Element node = JDOMUtil.selectElement(root, xpath);
	            
	            if(node != null ) {
	                value = node.getTextTrim();
	                if(logger.isDebugEnabled()) logger.debug("Replacing ${" + name + "} with " + value);
	            
	            } else {
	            	value = "";
	            	logger.error("Substituion for " + name + " not found using an empty string instead.");
	            	if(logger.isDebugEnabled())
	            		logger.debug("xpath = "+xpath);
	            }
            } catch (NullPointerException npe) {
            	value = "";
            	npe.printStackTrace();
            	throw new DSException(26, npe);
            }
            
            if(idx==0)
            	path = value + path.substring(end+1);
            else
            	path = path.substring(0,idx) + value + path.substring(end+1);
            
            idx = path.indexOf("${");
        }
        
        return path;

	}
	
	/* (non-Javadoc)
	 * @see com.cymelia.docushare.ingester.DSIngesterProtoLister#postProcess(com.cymelia.docushare.DSSession, com.cymelia.docushare.DSHandle, com.cymelia.docushare.ingester.DSIngesterProto)
	 */
	@Override
	public void postProcess(DSSession s, DSHandle h, DSIngesterProto p)
			throws DSException {
		
	}

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.ingester.DSIngesterProtoLister#preProcess(com.cymelia.docushare.DSSession, com.cymelia.docushare.ingester.DSIngesterProto)
	 */
	@Override
	public void preProcess(DSSession s, DSIngesterProto p) throws DSException {
		
	}

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.ingester.DSIngesterProtoLister#reportFailure(com.cymelia.docushare.ingester.DSIngesterProto, java.lang.Exception)
	 */
	@Override
	public DSIngesterProto reportFailure(DSIngesterProto proto, Exception e) {
		
		// Counts the failure and keeps its exception for getSocketStats. Each file in the proto's
		// set is renamed into errorDirectory; if the rename fails, it is skipped when the target
		// already exists, otherwise copied. The source is then deleted, falling back to
		// deleteOnExit.
		logger.trace("Reporting failure on proto " + proto);
		failedCreations++;
		lastCreateDocumentException = e;
		clientData cd = (clientData) proto.getClientData();
		try {
			if(errorDirectory != null) {
			File edir = new File(errorDirectory);
			logger.trace("Error dir "+errorDirectory);
		    for(String fname : cd.files) {
		    	File f = new File(fname);
		    	logger.trace("moving "+fname);
		        if(f.renameTo(new File(edir, f.getName()))) logger.trace("done");
		        else {
					logger.error(" Rename of "+fname+" to "+edir+" failed");
					if(new File(edir, f.getName()).exists())
						continue;
					copy(f,edir);
		        	
		        }
		        if(!f.delete()) {
					f.deleteOnExit();
	        }
		        
		    }
			}
		    // Only for protos not in update mode are the rendition and form XML elements closed;
		    // an IOException here is logged and not rethrown.
		    if(!proto.getDoingUpdateProperties())
		    {
		    	// close rendition
				if(proto.getRenditionContent() != null && proto.getRenditionContent()[0] != null)
					proto.getRenditionContent()[0].close();
				// close form xml
		    	if(proto.getContentElements() != null && proto.getContentElements()[0] != null)
		    		proto.getContentElements()[0].close();
		    }
		} catch (IOException ioe) {
			logger.error("Closing pdf rendition",ioe);
		}
		
		// Forwards only failures of form protos and always returns null.
		if(cd.sub != null) myLister.reportFailure(cd.sub, e);
		return null;

			
	}

	/**
	 * Copies f into dir under the same name, only when no file with that name exists there, in
	 * chunks of up to 4096 bytes while available reports data. An IOException becomes a
	 * RuntimeException that propagates out of reportFailure.
	 */
	private void copy(File f, File dir) {
		FileOutputStream os = null;
		FileInputStream is = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			File n = new File(dir,f.getName());
			
			if(!n.exists()){
				os = new FileOutputStream(n);
				is = new FileInputStream(f);
				bos = new BufferedOutputStream(os);
				bis = new BufferedInputStream(is);
				while(bis.available()>0){
					byte[] buf = new byte[4096];
					int chunk = bis.read(buf,0,4096);
					bos.write(buf, 0, chunk);
				}	
				
			}
		}catch (IOException ioe)
		{
			logger.error("ioe "+ioe);
			ioe.printStackTrace();
			throw new RuntimeException(ioe);
		}
		finally
		{
			// The buffered streams are closed before the raw ones, so closing bos flushes its
			// buffer to the file first.
			try {
				if(bis != null)
					bis.close();
				if(bos != null)
					bos.close();
				if(is != null)
					is.close();
				if(os != null)
					os.close();
			}catch (Exception e) {
				 e.printStackTrace();
			}
		
		}
		
	}

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.ingester.DSIngesterProtoLister#getSocketStats()
	 */
	@Override
	public DSSocketStats getSocketStats() throws DSException {
		// A snapshot of the cumulative counters and the last recorded exceptions.
		return new DSSocketStats(
				sourceFilesProcessed, 
				attemptedDocumentsProduced, 
				successfulCreations,
				failedCreations,
				processingFailures,
				waitTime,
				overheadTime,
				lastCreateDocumentException,
				lastOverheadException);
	}

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.ingester.DSIngesterProtoLister#start()
	 */
	@Override
	public void start() throws DSException {
		// Has no effect before a successful init; afterwards it re-enables iteration following a
		// stop.
		if(licenseFail) return;

		if(!keepGoing) keepGoing = true;
	}

	/* (non-Javadoc)
	 * @see com.cymelia.docushare.ingester.DSIngesterProtoLister#stop()
	 */
	@Override
	public void stop() throws DSException {
		// Later iterator calls return empty batches, and the stop is passed on to the inner
		// lister.
		keepGoing = false;
		myLister.stop();
	}
	
	private 
	String validateHash(String strWithHash)
	{
		// Returns the part before the last '-', so "Doc-12-ab" gives "Doc-12", and returns null
		// when there is no '-', which keeps the form out of update mode.
		int delimiter = strWithHash.lastIndexOf('-');
		if(delimiter==-1)
			return null;
		String str = strWithHash.substring(0,delimiter);;
		String hash = strWithHash.substring(delimiter+1);
		return str;
		
	}
}
