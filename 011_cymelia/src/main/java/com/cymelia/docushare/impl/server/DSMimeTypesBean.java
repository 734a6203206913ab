package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This Java bean maintains the list of MIME types and for each type
 * stores if DS should attempt to index the content, generate an
 * abstract of the content, and what extensions are associated with
 * each type. This information is stored in a properties file.
 * A MIME type is added with the addMimeType method, then can be
 * updated with the set* methods. To remove a MIME type, the
 * removeMimeType methods takes care of removing all relevant
 * information. To read the list of MIME types into this bean, call
 * the load method.
 *
 */
public class DSMimeTypesBean implements Serializable {
	private Properties valueMap = new Properties();
	private HashMap theMap = new HashMap();

	private static final String doIndex = "wantIndex";
	private static final String doAbstract = "wantAbstract";
	private static final String extensions = "extensions";

	private void checkMap(String mimeType) {
		if(!theMap.containsKey(mimeType)) {
			StringTokenizer tokenizer = new StringTokenizer((String)valueMap.get(mimeType),
					",", false);

			HashMap element = new HashMap(3);
			element.put(this.doIndex, new Boolean(tokenizer.nextToken()));
			element.put(this.doAbstract, new Boolean(tokenizer.nextToken()));
			element.put(this.extensions, tokenizer.nextToken("").substring(1));
			theMap.put(mimeType, element);
		}
	}
	public boolean wantIndex(String mimeType) {
		checkMap(mimeType);
		Boolean value = (Boolean)((HashMap)theMap.get(mimeType)).get(doIndex);
		return(value.booleanValue());
	}
	public void setIndex(String mimeType, boolean setIndexBool) {
		checkMap(mimeType);
		HashMap element = (HashMap)theMap.get(mimeType);
		element.put(doIndex, new Boolean(setIndexBool));
		theMap.put(mimeType, element);
		valueMap.setProperty(mimeType, ((setIndexBool)?"true,":"false,")+((Boolean)element.get(doAbstract)).toString()+","+element.get(this.extensions));
	}
	public boolean wantAbstract(String mimeType) {
		checkMap(mimeType);
		Boolean value = (Boolean)((HashMap)theMap.get(mimeType)).get(doAbstract);
		return(value.booleanValue());
	}
	public void setAbstract(String mimeType, boolean setAbstractBool) {
		checkMap(mimeType);
		HashMap element = (HashMap)theMap.get(mimeType);
		element.put(doAbstract, new Boolean(setAbstractBool));
		theMap.put(mimeType, element);
		valueMap.setProperty(mimeType, ((Boolean)element.get(doIndex)).toString()+","+((setAbstractBool)?"true,":"false,")+
				element.get(this.extensions));
	}
	public String getExtensions(String mimeType) {
		checkMap(mimeType);
		return((String)((HashMap)theMap.get(mimeType)).get(this.extensions));
	}
	public void setExtensions(String mimeType, String extensionsString) {
		checkMap(mimeType);
		HashMap element = (HashMap)theMap.get(mimeType);
		element.put(this.extensions, extensionsString);
		theMap.put(mimeType, element);
		valueMap.setProperty(mimeType, element.get(doIndex).toString()+","+
				element.get(doAbstract).toString()+","+
				extensionsString);
	}
	public void addMimeType(String mimeType, boolean wantIndex, boolean wantAbstract,
			String extensions)
	throws DSException {
		if(valueMap.containsKey(mimeType)) {
			throw(new DSException(DSException.ALREADY_EXISTS, "MIME type already exists."));
		} else {
			valueMap.put(mimeType, ((wantIndex)?"true,":"false,")+
					((wantAbstract)?"true,":"false,")+
					extensions);
			HashMap element = new HashMap(3);
			element.put(this.doIndex, new Boolean(wantIndex));
			element.put(this.doAbstract, new Boolean(wantAbstract));
			element.put(this.extensions, extensions);
			theMap.put(mimeType, element);
		}
	}
	public void removeMimeType(String mimeType) {
		valueMap.remove(mimeType);
		theMap.remove(mimeType);
	}
	public void store(String fileName)
	throws IOException, FileNotFoundException {
		FileOutputStream os = new FileOutputStream(new File(fileName));
		try {
			valueMap.store(os, "DSMimeTypes Properties - DO NOT EDIT");
		} finally {
			os.close();
		}
	}
	public void load(String fileName)
	throws IOException, FileNotFoundException {
		FileInputStream is = new FileInputStream(new File(fileName));
		valueMap.load(is);
	}
	
/*unused method - it's here for testing*/ 	
	public static void main(String args[]) {
		DSMimeTypesBean b = new DSMimeTypesBean();
		try {
			b.load("C:\\temp\\DSMimeTypes.properties");
		} catch (FileNotFoundException e) {
			System.out.println("Couldn't find file");
		} catch (IOException e) {
			System.out.println("Got an IOException");
		}
	}	
}
