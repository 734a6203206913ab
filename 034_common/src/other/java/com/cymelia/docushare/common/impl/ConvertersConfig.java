package com.cymelia.docushare.common.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.XercesDOMAdapter;
import org.jdom.input.DOMBuilder;

// Reads converter properties from the Converters.xml config file

public class ConvertersConfig {
    
    /**
     * Static, so the most recently constructed instance decides which file and document every
     * instance uses.
     */
    private static String   configname = null;
	private static Document doc = null;

    // Strings

    public static final String CONVERTER     = "Converter";
    public static final String CV_NAME       = "ConName";
    public static final String CV_PROPS      = "ConProperties";
 
	public ConvertersConfig() {
		this(null);
	}

	// with no file name given, the config file under the install directory is used
	public ConvertersConfig(String xmlfilename){

        if (xmlfilename == null)  {
			String dshome = System.getProperty("com.cymelia.docushare.install");
			xmlfilename = dshome + File.separator + "config" + File.separator + "Converters.xml";
        }
			
		configname = xmlfilename;

		// load config info into object

		loadConfig();
	}

	private boolean loadConfig(){

		try  {
  			// Parses with validation off; any failure, including a missing file, leaves doc null
  			// or at its previous value and only prints a message.
  			DOMBuilder builder = new DOMBuilder("org.jdom.adapters.XercesDOMAdapter");
			XercesDOMAdapter xerces = new XercesDOMAdapter();
			doc = builder.build(xerces.getDocument(new FileInputStream(configname),false));
	
			if (doc != null) {
				return true;
			}
			else  {
				System.out.println("ConvertersConfig.loadConfig");
				return false;
			}
		}
		catch (Exception e)  {
			System.out.println("ConvertersConfig.loadConfig: Exception: " + e.getMessage());
			return false;
		}
	}

	// getCvProperty(cvname, propname) - this returns the requested converter's property (cvname), propname.
	public String getCvProperty(String cvname, String propname){

		// get document root
	
		Element root = doc.getRootElement();
		// If loading failed on the first construction doc is null and this throws
		// NullPointerException.
		List  cvlist = root.getChildren(CONVERTER);
	
		if (cvlist != null)  {

			Iterator it = cvlist.iterator();
	
			while (it.hasNext())   {
				Element cv = (Element)it.next();
				Element cvname1 = cv.getChild(CV_NAME);

				// see if this is the converter the user requested
	
				if (cvname1.getText().equals(cvname))  {
					// if so, get it's props
					Element eprops = cv.getChild(CV_PROPS);
					// Returns null when the converter, its properties block or the named property
					// is absent; the first matching converter that has the property wins.
					if (eprops != null)  {
						Element ep = eprops.getChild(propname);
						if (ep != null)
							return ep.getText();
					}
				}
			}
		}
		return null;
	}

	public static void main(String[] args){

        if (args.length != 1)  { 
			System.out.println("Usage: ConvertersConfig <xmlfilename>");
			System.exit(0);
		}

        String filename = args[0];

        try {
            ConvertersConfig test = new ConvertersConfig(filename);
			String inst = test.getCvProperty("OOPDFConverter", "InstallDir");
			System.out.println("Installdir = " + inst);
		}
        catch (Exception e)  {
            System.out.println("Exception: " + e);
            e.printStackTrace();
		}

		System.exit(0);
	}
}
