/*
 * Translates names, values, types and class names between the API vocabulary and the DS
 * vocabulary, and reads default listing settings and a log level. On its first call, getInstance
 * parses an XML mapping file from the install's config directory into a static document, and the
 * lookup methods query that document with XPath. Each lookup method picks one mapping section,
 * matches one attribute against its argument and returns the other attribute, or "" when nothing
 * matches. The log level comes from a separate properties file, which is read again whenever its
 * modification time changes.
 */
package com.cymelia.docushare.xcmapi;

import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DSXCMAPIPropertyManager{
	
	
	/**
	 * Stays null until initProps first succeeds, and getLogLevel uses that null to decide whether
	 * a first load is still needed.
	 */
	private Properties amberProperties;
	/**
	 * Static, so every instance shares it; getLogLevel updates it and getInstance applies it to
	 * the logger on every call.
	 */
	private static  DSPriority currentPriority = DSPriority.INFO;
	/**
	 * Modification time of the properties file when it was last loaded; getLogLevel compares the
	 * file's current time against it.
	 */
	private long lastModified;
	
	
	private final static DSLogger logger = (DSLogger) DSLogger.getInstance(DSXCMAPIPropertyManager.class);
	private static final String DOCUSHARE_HOME_KEY = "com.cymelia.docushare.install";
	private static final String PREFERENCE_MAPPINGS_FILE = "xcmapiPreferenceMappings.xml";
	private static final String AMBER_PROPERTIES_FILE = "amber.properties";
	private static DSXCMAPIPropertyManager DSXcmApiPropertyMgrInstance = null;
	public static Document preferenceMappingDocument;
	public static HashMap<String,String> propertyMappings = new HashMap<String,String>();
	public static HashMap<String,String> classMappings = new HashMap<String,String>();
	public static HashMap<String,String> classTypeMappings = new HashMap<String,String>();

	/**
	 * The instance is assigned before the mapping file is read, so if reading throws, the
	 * exception is only logged at trace level. Later calls then return the same instance without
	 * trying the load again.
	 */
	public static DSXCMAPIPropertyManager getInstance(){
		logger.setLevel(currentPriority);
			if( DSXcmApiPropertyMgrInstance == null ) {
				try {
					logger.debug("DSXCMAPIPropertyManager: getInstance start") ;
					DSXcmApiPropertyMgrInstance = new DSXCMAPIPropertyManager();
					// Resolves to <install>/config/xcmapiPreferenceMappings.xml, with <install>
					// taken from the system property named by DOCUSHARE_HOME_KEY.
					String preferenceMappingFilePath = System.getProperty(DOCUSHARE_HOME_KEY)+File.separator+"config"+File.separator+PREFERENCE_MAPPINGS_FILE;
					logger.trace("preferenceMappingFilePath " + preferenceMappingFilePath);
					File preferenceMappingFile = new File (preferenceMappingFilePath);
					preferenceMappingDocument = readXML(preferenceMappingFile);
					logger.trace("DSXCMAPIPropertyManager: preferenceMappingDocument --> "+JDOMUtil.jdomToString(preferenceMappingDocument,true));
					logger.trace("propertyMappings " + propertyMappings);
				}
				catch (Exception e) {
					logger.trace("DSXCMAPIPropertyManager.getInstance: Exception " + e);
				}
			}
				 
			 return DSXcmApiPropertyMgrInstance;
	}
	
	/**
	 * If building fails, the exception is printed to standard output and the empty Document
	 * created above is returned instead, so callers never get null from here.
	 */
	public static Document readXML(File xmlFile) {
		Document document = new Document();
		try {
	        SAXBuilder builder = new SAXBuilder();
	        // do not resolve external entities
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        document = builder.build(xmlFile);
		}
		catch (Exception e) {
			System.out.println("DSXCMAPIPropertyManager.readXML: Exception " + e);
		}
        return document;
    }
	
	/**
	 * Matches on the name attribute in propertyMappings and returns the property attribute. For
	 * example, <mapping name="a" property="b"/> maps "a" to "b", and
	 * getAPIPropertyNameFromDSPropertyName maps "b" back to "a".
	 */
	public String getDSPropertyNameFromAPIPropertyName(String apiPropertyName) {
		String dsPropertyName = "";
		 logger.trace("DSXCMAPIPropertyManager:getDSPropertyNameFromAPIPropertyName apiPropertyName --> " + apiPropertyName);
         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/propertyMappings/mapping[@name='"+apiPropertyName+"']");
         if(propertyMappingElement != null) {
            dsPropertyName = propertyMappingElement.getAttributeValue("property");
        }
         logger.trace("DSXCMAPIPropertyManager:getDSPropertyNameFromAPIPropertyName dsPropertyName --> "+dsPropertyName);
		 return dsPropertyName;
 	}
	
	/**
	 * Searches the propertyValueMapping section, which is separate from propertyMappings. It
	 * matches the argument against the property attribute and returns the name attribute.
	 */
	public String getAPIPropertyValueFromDSPropertyValue(String dsPropertyName) {
		String apiPropertyValue= "";
		 logger.trace("DSXCMAPIPropertyManager:getDSPropertyValueFromAPIPropertyValue dsPropertyValue --> " + dsPropertyName);
         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/propertyValueMapping/mapping[@property='"+dsPropertyName+"']");
         if(propertyMappingElement != null) {
        	 apiPropertyValue = propertyMappingElement.getAttributeValue("name");
         }
         logger.trace("DSXCMAPIPropertyManager:getDSPropertyValueFromAPIPropertyValue apiPropertyValue --> "+apiPropertyValue);
		 return apiPropertyValue; 
	}
	
	/**
	 * Reverse of getDSPropertyNameFromAPIPropertyName: it matches the property attribute and
	 * returns name. If several mappings share a property value, the element that selectElement
	 * picks decides the result.
	 */
	public String getAPIPropertyNameFromDSPropertyName(String dsPropertyName) {
		String apiPropertyName = "";
		 logger.trace("DSXCMAPIPropertyManager:getDSPropertyNameFromAPIPropertyName dsPropertyName --> " + dsPropertyName);
         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/propertyMappings/mapping[@property='"+dsPropertyName+"']");
         if(propertyMappingElement != null) {
           apiPropertyName = propertyMappingElement.getAttributeValue("name");
        }
         logger.trace("DSXCMAPIPropertyManager:getDSPropertyNameFromAPIPropertyName apiPropertyName --> "+apiPropertyName);
		 return apiPropertyName;
 	}
	
	/**
	 * Converts the numeric type to its DS string first. A null or empty string skips the query and
	 * returns "". In this section the DS type is matched against name and the API type is read
	 * from property, the opposite of the property-name section.
	 */
	public String getAPIPropertyTypeFromDSPropertyType(int  type) {
		String apiPropertyType = "";
		 String dsPropertyType = DSPropTypes.propTypesToString(type);
		if (dsPropertyType != null && !dsPropertyType.isEmpty()) {
			 logger.trace("DSXCMAPIPropertyManager:getAPIPropertyTypeFromDSPropertyType dsPropertyType --> " + dsPropertyType);
	         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/propertyTypeMappings/mapping[@name='"+dsPropertyType+"']");
	         if(propertyMappingElement != null) {
	            apiPropertyType= propertyMappingElement.getAttributeValue("property");
	        }
	         logger.trace("DSXCMAPIPropertyManager:getAPIPropertyTypeFromDSPropertyType apiPropertytype --> "+apiPropertyType);
		}
		return apiPropertyType;
  	}
	
	/**
	 * Class mappings keep the API name in name and the DS name in class; this method matches name
	 * and returns class.
	 */
	public String getDSClassNameFromAPIClassName(String apiClassName) {
		 String dsClassName = "";
		 logger.trace("DSXCMAPIPropertyManager:getDSClassNameFromAPIClassName apiClassName --> " + apiClassName);
         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/classMappings/mapping[@name='"+apiClassName+"']");
         if(propertyMappingElement != null) {
             dsClassName = propertyMappingElement.getAttributeValue("class");
        }
         logger.trace("DSXCMAPIPropertyManager:getDSClassNameFromAPIClassName dsClassName --> "+dsClassName);
		 return dsClassName;
 	}
	
	/**
	 * Reverse of getDSClassNameFromAPIClassName: it matches the class attribute and returns name.
	 */
	public String getAPIClassNameFromDSClassName(String dsClassName) {
		 String apiClassName = "";
		 logger.trace("DSXCMAPIPropertyManager:getAPIClassNameFromDSClassName dsClassName --> " + dsClassName);
         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/classMappings/mapping[@class='"+dsClassName+"']");
         if(propertyMappingElement != null) {
           apiClassName = propertyMappingElement.getAttributeValue("name");
        }
         logger.trace("DSXCMAPIPropertyManager:getAPIClassNameFromDSClassName apiClassName --> "+apiClassName);
		 return apiClassName;
 	}
	
	/**
	 * Same layout as classMappings, but in the classTypeMappings section: it matches name and
	 * returns class.
	 */
	public String getDSClassTypeFromAPIClassType(String apiClassType) {
		String dsClassType = "";
		 logger.trace("DSXCMAPIPropertyManager:getDSClassTypeFromAPIClassType apiClassType --> " + apiClassType);
         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/classTypeMappings/mapping[@name='"+apiClassType+"']");
         if(propertyMappingElement != null) {
            dsClassType = propertyMappingElement.getAttributeValue("class");
        }
         logger.trace("DSXCMAPIPropertyManager:getDSClassTypeFromAPIClassType dsClassType --> "+dsClassType);
		 return dsClassType;
 	}
	
	/**
	 * Reverse of getDSClassTypeFromAPIClassType: it matches class and returns name.
	 */
	public String getAPIClassTypeFromDSClassType(String dsClassType) {
		String apiClassType = "";
		 logger.trace("DSXCMAPIPropertyManager:getAPIClassTypeFromDSClassType dsClassType --> " + dsClassType);
         Element propertyMappingElement = JDOMUtil.selectElement(preferenceMappingDocument, "/preferences/mappings/classTypeMappings/mapping[@class='"+dsClassType+"']");
         if(propertyMappingElement != null) {
        	 apiClassType = propertyMappingElement.getAttributeValue("name");
        }
         logger.trace("DSXCMAPIPropertyManager:getAPIClassTypeFromDSClassType apiClassType --> "+apiClassType);
		 return apiClassType;
  	}
	  /**
	   * Walks the children of /preferences/config/default in document order and returns the first
	   * size attribute that parses as an int. Unparsable values are logged and skipped. For
	   * example, children with size="x" and then size="20" give a warning and then 20. With no
	   * usable size the result is -1.
	   */
	  public int getDefaultSize() {
	    String baseQuery = "/preferences/config/default";
	    Element preferenceElement = JDOMUtil.selectElement(preferenceMappingDocument, baseQuery);
	    List<Element> configs = preferenceElement.getChildren();

	    for (Element e : configs) {
	      if(e.getAttribute("size") != null) {
	        try {
	          return e.getAttribute("size").getIntValue();
	        } catch (DataConversionException ex) {
	          logger.warn("default config malformed. ignoring");
	        }
	      }
	    }

	    return -1;
	  }

	  /**
	   * Returns the first properties attribute found among the default children, split on commas.
	   * Spaces are not trimmed, so "a, b" gives ["a", " b"]. The result is null when no child has
	   * the attribute, and otherwise a fixed-size list.
	   */
	  public List<String> getDefaultProperties() {
	    String baseQuery = "/preferences/config/default";
	    Element preferenceElement = JDOMUtil.selectElement(preferenceMappingDocument, baseQuery);
	    List<String> properties = null;
	    List<Element> configs = preferenceElement.getChildren();

	    for (Element e : configs) {
	      if(e.getAttribute("properties") != null) {
	        String s = e.getAttribute("properties").getValue();
	        properties = Arrays.asList(s.split(","));
	        break;
	      }
	    }

	    return properties;
	  }
	
	  /**
	   * Same scan as getDefaultProperties, but for the systemProperties attribute, with the same
	   * null result and the same comma splitting.
	   */
	  public List<String> getSystemProperties() {
	    String baseQuery = "/preferences/config/default";
	    Element preferenceElement = JDOMUtil.selectElement(preferenceMappingDocument, baseQuery);
	    List<String> properties = null;
	    List<Element> configs = preferenceElement.getChildren();

	    for (Element e : configs) {
	      if(e.getAttribute("systemProperties") != null) {
	        String s = e.getAttribute("systemProperties").getValue();
	        properties = Arrays.asList(s.split(","));
	        break;
	      }
	    }

	    return properties;
	  }

	  /**
	   * Returns the first sort attribute among the default children as written, and falls back to
	   * "sort1=handle" when none is present.
	   */
	  public String getSort() {
	    String baseQuery = "/preferences/config/default";
	    Element preferenceElement = JDOMUtil.selectElement(preferenceMappingDocument, baseQuery);
	    List<Element> configs = preferenceElement.getChildren();

	    for (Element e : configs) {
	      if(e.getAttribute("sort") != null) {
	        return e.getAttribute("sort").getValue();
	      }
	    }

	    return "sort1=handle";
	  }

	  /**
	   * On the first call, or after earlier failures, the file is loaded because amberProperties
	   * is still null. On later calls it is loaded again only when the file's timestamp differs
	   * from the one stored. For example, a load at time T followed by an edit at T2 triggers a
	   * reload on the next call. Any read failure resets the level to INFO.
	   */
	  public DSPriority getLogLevel() {
	    String preferenceMappingFilePath = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "config" + File.separator + AMBER_PROPERTIES_FILE;
	    File propFile = new File(preferenceMappingFilePath);
	    if(this.amberProperties == null) {
	      try {
	        this.initProps(propFile);
	        this.processLoggerLevel();
	      } catch (FileNotFoundException e) {
	        currentPriority = DSPriority.INFO;
	      } catch (IOException e) {
	        currentPriority = DSPriority.INFO;
	      }
	    }

	    // reload when the properties file has changed
	    if(propFile.lastModified() != this.lastModified) {
	      try {
	        this.initProps(propFile);
	        this.processLoggerLevel();
	      } catch (FileNotFoundException e) {
	        currentPriority = DSPriority.INFO;
	      } catch (IOException e) {
	        currentPriority = DSPriority.INFO;
	      }
	    }

	    return currentPriority;
	  }

	  /**
	   * Reads the logging_level key and stores the converted level in the shared static field.
	   */
	  private void processLoggerLevel() {
	    String level = this.amberProperties.getProperty("logging_level");
	    currentPriority = DSPriority.toDSPriority(level);
	  }

	  /**
	   * Properties are loaded into a fresh object and assigned only after a successful read. A
	   * failed read therefore keeps the previous properties and timestamp, and the stream is
	   * closed either way.
	   */
	  private void initProps(File propertyFile) throws FileNotFoundException, IOException {
	    Properties props = new Properties();
	    try (FileInputStream in = new FileInputStream(propertyFile)) {
	      props.load(in);
	    }
	    this.amberProperties = props;
	    this.lastModified = propertyFile.lastModified();
	  }
}
