/*
 * Turns the workflow open in the current Studio frame into a content-rule action and packages it
 * as a jar chosen by the user. actionPerformed exports the workflow to XML, parses it with JDOM,
 * asks for the action name, label and optional labels directory, and cleans the document with
 * SharedTransform.xsl. It then copies every nested task into the doit template of an in-memory
 * copy of RuntimeTransform.xsl, marking attribute values that hold ${...} or $[...] patterns.
 * CreateForm.xsl or CreateNoForm.xsl runs against that edited stylesheet through MyResolver,
 * CreateView.xsl builds the view definition, and constructConfig and writeJar assemble the config,
 * files and manifest.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.InternalFrame;
import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;
import org.jdom.transform.XSLTransformException;
import org.jdom.transform.XSLTransformer;
import org.jdom.xpath.XPath;

/**
 * A Swing action whose work all happens in actionPerformed; the only instance state is the cr
 * namespace, which is shared by every generated config element and every pattern attribute.
 */
public class DSExportContentAction extends AbstractAction
{

	public DSExportContentAction()
	{
		super();
	}

	
	/**
	* @param name name of the action
	*/
	public DSExportContentAction(String name)
	{
		super(name);
	}


	/**
	* @param name name of the action
	*/
	public DSExportContentAction(String name, Icon icon)
	{
		super(name, icon);
	}

	/**
	 * Namespace for the actionConfig tree built by constructConfig and for the pattern attribute
	 * set on task value elements.
	 */
	private Namespace cr = 
		Namespace.getNamespace("cr","http://www.cymelia.com/2006/dsbu/docushare/contentRule");

	/**
	 * Keys of the map returned by getUserInput; the labels directory key is present only when the
	 * user picked a directory.
	 */
	private static String ACTION_NAME = "actionName";
	private static String ACTION_LABEL = "actionLabel";
	private static String LABELS_DIRECTORY_NAME = "labelsDirectory";
 
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent arg0)
	{
		// Declared outside the try so the finally block can close them on every exit path.
		StringReader reader = null;
		InputStream runtimeTransformStream = null;

		try {
			Studio studio = Studio.getStudio();
			// Without a Studio there is nothing to export, so the action returns without any
			// message.
			if(studio == null){ return; }
		 	InternalFrame frame = studio.getCurrentFrame();

		 	// if current frame is still coming up, then, there is
		 	// no useably initialized frame...
		 	Workflow workflow = null;
	 		// A null frame leaves workflow null, and that null is passed to exportXML unchanged.
	 		if( frame != null ){
			 	workflow = frame.getWorkflow();
			 } 
		 	
			DSSession session = StudioUtility.getDSSession();
			session.getDSWorkflowManager();
			String xml = WorkflowManager.exportXML(workflow);
        
			reader = new StringReader(xml);
			SAXBuilder builder = new SAXBuilder();
			Document sourceDocument = builder.build(reader);

			// A null result means the user cancelled the name dialog, so nothing is transformed or
			// written.
			HashMap userParameters = getUserInput();
			if(userParameters == null) { return; }
			String actionName = (String)userParameters.get(ACTION_NAME);
			
			// Do the clean up, remove disabled nodes and replace transform
			// system variables with XPaths
			sourceDocument = transformDocument( sourceDocument, getResource("SharedTransform.xsl") );

			// get all the tasks
			XPath xpath = XPath.newInstance( "/workflow/task/task" );
			// Selects task elements that are children of a task under the workflow root, taken
			// from the cleaned document.
			List tasks = xpath.selectNodes( sourceDocument );
	
			// Add all tasks to template doit of RuntimeTransform
			runtimeTransformStream = new FileInputStream( 
				DSUtil.getConfigLocation( "RuntimeTransform.xsl") );
			// RuntimeTransform.xsl is read from the configuration location rather than the
			// classpath and parsed into JDOM so it can be edited in memory and served later by
			// MyResolver.
			Document runtimeTransform = builder.build( runtimeTransformStream );
			xpath = XPath.newInstance(
				"/xsl:stylesheet/xsl:template[@name='doit']" );
			xpath.addNamespace( "xsl", 
				"http://www.w3.org/1999/XSL/Transform" );
			Element doitTemplate = (Element)( 
				xpath.selectSingleNode( runtimeTransform ) );
			// Insertion starts after the template's existing content, and the increment below
			// keeps the cloned tasks in their source order.
			int addTo = doitTemplate.getContentSize();
	
			
			// prepare the attribute xpath to use in for loop
			boolean promptsExist = false;
			XPath attrXPath = 
				XPath.newInstance( "attributes/attribute" );

			// for each task in tasks, mark values containing substitution
			// patterns and look for user defined prompts to decide if an
			// input form is necessary or not
			for( int i=0; i<tasks.size(); i++ ){
        
				// A JDOM element can have only one parent, so a clone is inserted; the pattern
				// marks below go on the clone, which leaves sourceDocument unmarked.
				Element clone = (Element)((Element)tasks.get(i)).clone();		
				doitTemplate.addContent( addTo, clone );
				++addTo;

				// Matches "${", one or more characters other than "}", then "}", e.g. "Folder
				// ${owner}"; such values are only marked, not changed.
				String subst = "\\$\\{([^}]+)\\}";
				Pattern p0 = Pattern.compile(subst);
					 
				// Matches a user prompt "$[" ... "]"; because the character class excludes only
				// "}", the greedy match runs to the last "]", so "$[a] and $[b]" is removed as a
				// single match.
				String user = "\\$\\[([^}]+)\\]";
				Pattern p1 = Pattern.compile(user);
				List attributes = attrXPath.selectNodes( clone );
				for( int j=0; j<attributes.size(); j++ ){
					Element curr = (Element)(attributes.get(j));
				
					Element valElem = curr.getChild( "value" );
					if( valElem == null ){ continue; }
				
					// An empty value element yields "" from getChildText, so it is skipped just
					// like a missing one.
					String val = curr.getChildText( "value" );
					if(  val == null || val.length() == 0 ){ continue; }
				
					Matcher m0 = p0.matcher(val);
					if( m0.find() ){
						valElem.setAttribute( "pattern", "true", cr );
					}
				 
					Matcher m1 = p1.matcher(val);
					if( m1.find() ){
						// A single prompt in any task is enough to switch the export to the
						// form-producing stylesheet.
						promptsExist = true;
						// The prompt text is stripped from the stored value, e.g. "Doc $[Title]"
						// becomes "Doc ", and the value is marked as a pattern.
						val = m1.replaceFirst( "" );
						valElem.setText( val );
						valElem.setAttribute( "pattern", "true", cr );
					}			 
				}
			}
  
       	    // Now, transform with CreateForm or CreateNoForm to create the
			// edit form, depending on whether there were user prompts or not
			// Use the custom resolver to get the modified RunTime transformer
			//  with the tasks added
			TransformerFactory tf= new TransformerFactoryImpl();
			// The factory's default resolver is wrapped so that only the request for
			// runtimeTransform.xsl is redirected to the edited in-memory stylesheet.
			URIResolver orig = tf.getURIResolver();
			URIResolver myResolver = ( URIResolver ) new MyResolver( 
				orig, runtimeTransform );
			String transformName = "CreateNoForm.xsl";
			if( promptsExist ){
				transformName = "CreateForm.xsl";
			}
			// The result is an XHTML edit form when prompts exist and a plain XML file otherwise.
			Document formOrXML = 
				transformDocument(
					sourceDocument, getResource( transformName ), myResolver);

			// now generate view definition
			HashMap parameters = new HashMap();
			// These become XSLT parameters of CreateView.xsl; both values come from the name
			// dialog.
			parameters.put ( "actionDisplayName", 
				userParameters.get( ACTION_LABEL ) );
			parameters.put ( "actionName", 
				userParameters.get( ACTION_NAME ) );
			Document vdf = transformDocument(sourceDocument, 
					getResource("CreateView.xsl"), parameters);

			// name the edit form or the XML file depending on whether
			// prompts were present
			String nameEditFormOrXML = promptsExist ?
				actionName + "/Create_" + actionName + ".xhtml" :
				actionName + "/" + actionName + ".xml";
			String nameViewVDF = "View_" + actionName + ".vdf";
			// A labels file is used exactly when the dialog returned a labels directory.
			Document config = constructConfig( promptsExist, 
				(String)userParameters.get( ACTION_LABEL ),
				actionName,
				nameEditFormOrXML,
				nameViewVDF,
				sourceDocument,
				userParameters.get( LABELS_DIRECTORY_NAME ) != null );

			// Now write all those files to a jar					
			writeJar( session, actionName, config, 
				actionName +  "/config.xml",
				// files to pop in jar
				formOrXML, nameEditFormOrXML,
				vdf, nameViewVDF, // view definition
				getLabelsFiles( (File)userParameters.get( LABELS_DIRECTORY_NAME )) );
		}
		catch ( DSException dse ){ dse.printStackTrace(); }
		catch ( JDOMException jdome ){ jdome.printStackTrace(); }
		catch ( IOException ioe ){ ioe.printStackTrace(); }
		catch ( TransformerException te ){ te.printStackTrace(); }
		finally {			
			// StringReader.close declares no checked exception, so unlike the stream below it
			// needs no try.
			if (reader != null) {
				reader.close();
			}
			if (runtimeTransformStream != null) {
				try {
					// A failure while closing is ignored so it cannot hide an exception from the
					// try block.
					runtimeTransformStream.close();
				} catch ( IOException ioe ){ }
			}
		}
	}


	// Transform the workflow document into the 
	// Workflow Document Content Rules Configuration
	private Document constructConfig(
		boolean promptsExist,
		String actionLabel, 
		String actionName,
		String nameEditFormOrXML, 
		String nameViewVDF, 
		Document sourceDocument,
		boolean useLabelsFile ) throws JDOMException {
		// Children of action are added in a fixed order: label or labelKey, value, an optional
		// editForm, viewVDF, containerOnly and triggerExistsAfterExecution.
		Element wdcActConfig = new Element("actionConfig", cr);
		Document config = new Document(wdcActConfig);
		Element wdcAction = new Element("action", cr);
		// Add label branch - either with labels file or without
		Element label = useLabelsFile ?
			new Element( "labelKey", cr ) :
			new Element( "label", cr );
		// With a labels file the action label is written as a key into the localized label files
		// rather than as display text.
		label.setText( actionLabel );
		wdcAction.addContent( label );
		
		// Add the <value> node
		Element value = new Element("value", cr);
		value.setText(actionName);
		wdcAction.addContent(value);
		
		// Add the edit form branch 
		if( promptsExist ){
			Element editForm = new Element("editForm", cr);
			wdcAction.addContent( editForm );
			// The edit form is registered as page 1 and only exists when prompts were found.
			editForm.setAttribute( "page", "1" );
			editForm.setAttribute( "src", nameEditFormOrXML );
		}
		// add the view vdf files info
		Element vdf = new Element( "viewVDF", cr );
		vdf.setAttribute( "src", nameViewVDF );
		wdcAction.addContent( vdf );
		// add containerOnly children
		Element containerOnly = new Element( "containerOnly", cr );
		containerOnly.setText( "true" );
		wdcAction.addContent(containerOnly);
	
		// Retrieve final task
		XPath xpath = XPath.newInstance( 
			"/workflow/attributes/attribute[name = '" + 
			"FinalTask']" );
		// Looks for a workflow-level attribute named FinalTask, not a task attribute; its presence
		// alone makes triggerExistsAfterExecution "true".
		Element el = ( Element )xpath.selectSingleNode( 
			sourceDocument );
		// add triggerExistsAfterExecution
		Element triggerExistsAfterExecution = 
			new Element( 
				"triggerExistsAfterExecution", cr );
		triggerExistsAfterExecution.setText( 
			(el == null) ?
				"false" : "true" );
		wdcAction.addContent( triggerExistsAfterExecution );
	
		wdcActConfig.addContent(wdcAction);
		return config;
	}


	private void displayMessage(
		boolean success, 
		String xml, 
		int workflowIdNumber, 
		Exception exception) {

	 // On failure the text comes from exception.getMessage, so exception must be non-null whenever
	 // success is false.
	 String message = null;
	 if (success) {
		 // report success
		 message = Studio.messageHandler.getMessage(
			 "docushare.deploy.success",
			 new String[] { xml, Integer.toString(workflowIdNumber)});
	 } else {
		 // report error
		 message = Studio.messageHandler.getMessage(
			 "docushare.deploy.error",
			 new String[] { exception.getMessage() });
	 }
	 String title = success ? 
		 Studio.messageHandler.getMessage("dialog.ok") 
		 : Studio.messageHandler.getMessage("message.deploy_exception");
	 new ErrorDialog(Studio.getStudio(), title, message);
	}



	private String documentToString(Document d) {
		// Raw format adds no indentation and fixes the line separator at "\n" whatever the
		// platform.
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n");
		XMLOutputter outputter = new XMLOutputter(format);
		return outputter.outputString(d);
	}


	private String elementToString(Element el) {
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n");
		XMLOutputter outputter = new XMLOutputter(format);
		return outputter.outputString(el);
	}


	/**
	 * Returns the chosen directory, or null when the chooser is cancelled or closed.
	 */
	private File getJarDirectory(String jarFileName) {
		File directory = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String saveMsg = Studio.messageHandler.getMessage(
			"docushare.exportContentAction.saveJar",
			new String[] { jarFileName });
		int returnVal = chooser.showDialog(null, saveMsg);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			directory = chooser.getSelectedFile();
		}
		return directory;
	}


	/**
	 * Maps locale to file for every ".xml" file (case-insensitive) with an underscore before the
	 * extension; the text after the last underscore is the locale, e.g. "labels_fr.xml" gives
	 * "fr". Returns null when no directory was chosen.
	 */
	private HashMap getLabelsFiles( File labelsDirectory ){
		if( labelsDirectory == null ){ return null; }
		class FindLabelsFiles implements FilenameFilter {
			public boolean accept( File dir, String name ){
				// Divider is the last dot, so only the final extension is tested.
				int dividerIndex = name.lastIndexOf( "." );
				String extension = dividerIndex == -1 ? null :
					name.substring( dividerIndex + 1 );
				if( extension != null && "xml".equalsIgnoreCase(extension) ){
					int labelsIndex = name.lastIndexOf( "_", dividerIndex );
					String labels = labelsIndex == -1 ? null :
						name.substring( labelsIndex + 1, dividerIndex );
					if( labels != null ){
						String resourceName = name.substring(0, labelsIndex);
						return( resourceName != null );
					}
				}
				return false;
			}
		}
		File[] labelsFiles = labelsDirectory.listFiles( new FindLabelsFiles() );
		HashMap labelsMap = new HashMap();
		int labelsIndex = -1;
		for( int i=0; i<labelsFiles.length; i++ ){
			String filename = labelsFiles[i].getName();
			// For an accepted ".xml" name, length()-4 is the dot's index, so this finds the same
			// underscore the filter used.
			labelsIndex = filename.lastIndexOf( "_", filename.length()-4 );
			String locale =
				filename.substring( labelsIndex + 1, filename.length()-4 );
			// Two files with the same locale share one key, and the later one in listing order
			// replaces the earlier.
			labelsMap.put( locale, labelsFiles[i] );
		}
		return labelsMap;
	} 


	private InputStream getResource( String resourceName ){
		InputStream inputStream = null;
		// When the WORKFLOWHACKDIR property is set, stylesheets come only from that directory and
		// a missing file yields null; otherwise they are loaded relative to this class's package.
		String fname = System.getProperty( "WORKFLOWHACKDIR" );
		if( fname != null ){
			try {
				inputStream = new FileInputStream(
					fname + File.separator + resourceName );
			} catch( FileNotFoundException fne ){ }
		} else {
			inputStream = getClass().getResourceAsStream( resourceName );
		} 	
		return inputStream;
	}


	/**
	 * Returns null if either name is missing, which is how a cancel is detected; the dialog is
	 * disposed in every case.
	 */
	private HashMap getUserInput(){
		// open the Action Name Dialog
		ActionNameDialog dialog = new ActionNameDialog("Content rule", 
			true);
			try{
				String actionName = dialog.getActionName();
				String displayName = dialog.getDisplayActionName();
		 
				// allow the user to cancel out of the action
				if( actionName == null || displayName == null ){ return null; }
					
				HashMap userInput = new HashMap();
				userInput.put( ACTION_NAME, actionName );		
				userInput.put( ACTION_LABEL, displayName );
				File labelsDirectory = dialog.getLabelsDirectory();	
				if( labelsDirectory != null ){
					userInput.put( LABELS_DIRECTORY_NAME, labelsDirectory );
				}
				return userInput;
			} finally {
				dialog.dispose();
			} 
	}


	/**
	 * Each transformDocument variant closes the stylesheet stream whether or not the transform
	 * succeeds, so callers must pass a new stream from getResource each time.
	 */
	private Document transformDocument(
		Document sourceDocument, InputStream transform ) 
		throws XSLTransformException {
        try {
            XSLTransformer transformer = new XSLTransformer( transform );
	        return transformer.transform( sourceDocument );
        } finally {
        	try{ 
				transform.close(); 
			} catch( IOException ise ){ }
        }
	}


	/**
	 * Uses a Xalan factory with the given resolver so that stylesheets importing
	 * runtimeTransform.xsl receive the edited in-memory copy.
	 */
	private Document transformDocument( 
		Document sourceDocument, 
		InputStream transform, 
		URIResolver myResolver)
				throws TransformerException {
		try{
			TransformerFactory tf= new TransformerFactoryImpl();
			tf.setURIResolver(myResolver);
		
			Transformer transformer = null;
			transformer = tf.newTransformer( 
				new StreamSource( transform ) );
			// Output is XML without a declaration; the result is captured as a JDOM document
			// rather than text.
			transformer.setOutputProperty( 
				OutputKeys.OMIT_XML_DECLARATION, "yes" );
			transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
	
			JDOMResult result = new JDOMResult();
			transformer.transform( new JDOMSource( sourceDocument ), result );
			return result.getDocument();		
        } finally {
        	try{ 
				transform.close(); 
			} catch( IOException ise ){ }
        }
	}


	/**
	 * Every parameter value is cast to String, so the map may only hold String values.
	 */
	private Document transformDocument( 
		Document sourceDocument, 
		InputStream transform, 
		HashMap parameters)
				throws TransformerException {
		try{
			TransformerFactory tf= new TransformerFactoryImpl();
			Transformer transformer = null;
			transformer = tf.newTransformer( 
				new StreamSource( transform ) );
			transformer.setOutputProperty( 
				OutputKeys.OMIT_XML_DECLARATION, "yes" );
			transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
			Iterator keys = parameters.keySet().iterator();
			while( keys.hasNext() ){
				String name = (String)keys.next();
				String value = (String)parameters.get( name );
				transformer.setParameter( name, value );
			}
	
			JDOMResult result = new JDOMResult();
			transformer.transform( new JDOMSource( sourceDocument ), result );
			return result.getDocument();		
        } finally {
        	try{ 
				transform.close(); 
			} catch( IOException ise ){ }
        }
	}


	/**
	 * Writes actionName + "_action.jar" into a user-chosen directory, or writes nothing if the
	 * chooser is cancelled. Entries go in order: config, edit form, label files, view definition,
	 * then the manifest.
	 */
	private void writeJar( DSSession session, String actionName, Document config, 
		String nameConfigFile, Document editForm,
		String nameEditForm, Document vdf, String vdfName, HashMap labelsFiles )
		throws FileNotFoundException, IOException {
		String jarFileName = actionName + "_action.jar";
		File directory = getJarDirectory( jarFileName );
		if( directory == null ){ return; }
		
		File jarFile = new File( directory, jarFileName );
		FileOutputStream fileOutputStream = new FileOutputStream(jarFile);
		JarOutputStream jar = null;
		try{
			jar = 	new JarOutputStream(fileOutputStream);
			
			// add config.xml
			JarEntry entry = new JarEntry(nameConfigFile);	
			jar.putNextEntry( entry );
			// Documents are serialized with documentToString and stored as UTF-8 bytes.
			byte[] bytes = documentToString( config ).getBytes( "UTF-8" );
			jar.write( bytes, 0, bytes.length );
			jar.closeEntry();
							
			// if editForm != null, add the edit form or XML file
			if( editForm != null ){
				entry = new JarEntry( nameEditForm );
				jar.putNextEntry( entry );
				bytes = documentToString( editForm ).getBytes( "UTF-8" );
				jar.write( bytes, 0, bytes.length );
				jar.closeEntry();
			}
			
			
			// add localization files if desired and collect
			// their manifest entries
			StringBuffer manifestLabelsEntry = new StringBuffer();
			int bufsize = 1024;
			byte[] buffer = new byte[ bufsize ];
			if( labelsFiles != null ){
				Iterator iter = labelsFiles.keySet().iterator();
				while( iter.hasNext() ){
					String locale = (String)iter.next();
					File currFile = (File)labelsFiles.get( locale );
					// Each label file gets its own manifest section naming its jar path and
					// locale, e.g. "Name: Approve/labels_fr.xml"; the blank line ends the section.
					manifestLabelsEntry.append(
						"Name: " + actionName + "/" + currFile.getName() + "\n" +
						"com-xerox-docushare-messages-locale: " +
						locale + "\n\n" );
					
					// add to jar
					entry = new JarEntry(
						actionName + "/" + currFile.getName() );	
					jar.putNextEntry( entry );
					InputStream messagesStream = null;
					try {
						// copy to jar
						messagesStream = new FileInputStream( currFile );
						// Copies in 1024-byte chunks until read returns -1 at end of file.
						int numBytesRead =
							messagesStream.read( buffer, 0, bufsize );
						while( numBytesRead != -1 ){
							jar.write( buffer, 0, numBytesRead );
							numBytesRead = 
								messagesStream.read( buffer, 0, bufsize );
						}
					} finally {
						// The source file is closed even if copying fails, before the jar entry is
						// closed.
						if( messagesStream != null ){ messagesStream.close(); }
					} 
					jar.closeEntry();
				}
			}
			
			// add view def file
			bytes = documentToString( vdf ).getBytes( "UTF-8" );
			entry = new JarEntry( actionName + "/" + vdfName );
			jar.putNextEntry( entry );
			jar.write( bytes, 0, bytes.length );
			jar.closeEntry();
					
			// add manifest
			String manifest = manifestStart + nameConfigFile + 
				maninfestEnd + manifestLabelsEntry.toString();
			// The manifest is written as an ordinary entry after all the others.
			entry = new JarEntry( "META-INF/MANIFEST.MF" );
			jar.putNextEntry( entry );
			bytes = manifest.getBytes( "UTF-8" );
			jar.write( bytes, 0, bytes.length );
			jar.closeEntry();
		} finally {
			// Closing the jar stream also closes the file stream; the file stream is closed
			// directly only if the jar stream was never created.
			if( jar != null ){ jar.close(); }
			else { fileOutputStream.close(); }
		}

		

	}


	/**
	 * Together with maninfestEnd, frames the manifest section for the config file in writeJar.
	 */
	private static String manifestStart = "\nName: ";


	private static String maninfestEnd = "\n" +
	   	"com-xerox-docushare-contentrules-config: true\n" +
	   	"com-xerox-docushare-vdfSupplier: true\n\n" ;


	/**
	 * Only the exact href "runtimeTransform.xsl" is answered with the in-memory stylesheet that
	 * now holds the exported tasks; every other reference is passed to the factory's original
	 * resolver.
	 */
	class MyResolver implements URIResolver {
		URIResolver orig = null;
		Document runtimeTransform = null;

		MyResolver( URIResolver resolver, Document runtimeTransform ){
			orig = resolver;
			this.runtimeTransform = runtimeTransform;
		}
		
		public Source resolve( String href, String base ) 
			throws TransformerException {
			if( href.equals("runtimeTransform.xsl") ){
				return new JDOMSource( runtimeTransform );
			} else {
				return orig.resolve( href, base );
			}
		}
	}
}
