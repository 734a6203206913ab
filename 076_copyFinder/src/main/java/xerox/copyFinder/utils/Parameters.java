/*
 * A Properties table that keeps keys in the order they were first added, so listing, printing and
 * saving follow insertion order rather than hash order. put appends a key to the order vector only
 * when the key is new, and remove takes it out. keys, toString, saveResult and propertyNames all
 * walk that vector. The typed getters look a key up, trim its value and parse it, returning -1 or
 * false when it is absent. loadFromFile fills the table through the standard loader, and
 * saveToFile writes it through saveResult.
 */
package xerox.copyFinder.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Parameters extends Properties{
	
	/**
	 * Must stay in step with the hashtable, which the put and remove overrides ensure.
	 */
	protected Vector order = new Vector();

  	public Parameters() {
  		super();
		}


 	/**
 	 * Defaults are seen by getProperty, and so by every typed getter, but keys and saveResult list
 	 * only this table's own entries.
 	 */
 	public Parameters(Properties defaults) {
  		super(defaults);
		}
  

	public synchronized void loadFromFile(String filename) throws IOException {
		File file = new File(filename);
		FileInputStream input = new FileInputStream(file);
		// load calls the overridden put, so file order is kept; the stream is closed afterwards.
		try { load(input); }
		finally { input.close(); }
		}

 public synchronized void saveToFile(String filename, String header) throws IOException {
 		FileOutputStream output = new FileOutputStream(filename);
 		try { this.saveResult(output, header); }
 		finally { output.close(); }
      }


	public String getString(String key) {	return getProperty(key); }


	/**
	 * A non-numeric value throws NumberFormatException. An absent key gives -1, which callers
	 * cannot tell apart from a stored -1.
	 */
	public int getInt(String key){
		String toParse=getProperty(key);
		if(toParse!=null)	return Integer.parseInt(toParse.trim());
		else return -1;
		}


	public long getLong(String key) {
		String toParse=getProperty(key);
		if(toParse!=null) return Long.valueOf(toParse.trim()).longValue();
		else return -1;
		}


	public float getFloat(String key) {
		String toParse=getProperty(key);
		if(toParse!=null) return Float.valueOf(toParse.trim()).floatValue();
		else return -1;
		}
		

	/**
	 * Boolean.valueOf returns true only for "true" in any case, so "yes" or "on" gives false.
	 */
	public boolean getBoolean(String key){
		String toParse=getProperty(key);
		if(toParse!=null) return Boolean.valueOf(toParse.trim()).booleanValue();
		else return false;
		}


  	/**
  	 * Accepts exactly "on" or "true" after trimming, case-sensitive, so "TRUE" gives false.
  	 */
  	public boolean isSelected(String key){
		String toParse=getProperty(key);
		if(toParse!=null){
			if(!toParse.trim().equals("on") && !toParse.trim().equals("true")) return false;
			else return true;
			}
		else return false;
		}


	/**
	 * A value made only of spaces counts as absent.
	 */
	public boolean exists(String key){
		String toParse=getProperty(key);
		if(toParse!=null){
			if(!toParse.trim().equals("")) return true;
			else return false;
			}
		else return false;
		}



  	public synchronized Object remove(Object key) {
		Object removed = super.remove(key);
    		if (removed!=null)  order.removeElement(key);
    		return removed;
		}



	/**
	 * Replacing a value keeps the key at its original position; only new keys go to the end.
	 */
	public synchronized Object put(Object key, Object value) {
		Object removed = super.put(key, value);
		if(removed==null) order.addElement(key);
  		return removed;
  		}



 	public Enumeration keys() {	return order.elements(); }


  	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("{");
		Enumeration e = keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
	      		result.append(
        			new StringBuffer().append(key).append("=").append(get(key)).append(",").toString()
      				);
			}
		// Turns the trailing comma into the closing brace. An empty table gives "{}".
		if (result.length() > 1) result.setCharAt(result.length() - 1, '}');
		else result.append("}");
		return (result.toString());
	}


 	public synchronized void saveResult(OutputStream out, String header)
       {
       	StringBuffer toSave=new StringBuffer();
       	// The header becomes a "#" comment line, and entries follow as raw key=value lines with no
       	// escaping.
       	toSave.append(new StringBuffer("#").append(header).append("\n").toString());
	  	Enumeration e = keys();
    	    	while (e.hasMoreElements())
      	{
	        Object key = e.nextElement();
		toSave.append(new StringBuffer().append(key).append("=").append(get(key)).append("\n").toString());
      	}
	String result=toSave.toString();
      	Writer outWrite;

   	try {
        	outWrite = new BufferedWriter(new OutputStreamWriter(out));
         outWrite.write(result);
         outWrite.flush();
       }
   	catch(IOException ioe) {
         try {
               out.close();
               }
         catch(IOException e1) {}
   	}

       } 

  

 /**
  * Own keys come first in insertion order, followed by default keys not already present, in the
  * order defaults.keys() yields them.
  */
 public synchronized Enumeration propertyNames(){
        Parameters properties = new Parameters();

        Enumeration e = keys();
        Object key = null;
        while (e.hasMoreElements()) {
            key = e.nextElement();
            properties.put(key, get(key));
        }
        if (defaults != null) {
            e = defaults.keys();
            while (e.hasMoreElements()) {
                key = e.nextElement();
                if (!properties.contains(key))  properties.put(key, defaults.get(key));
            }
        }
        return properties.keys();
    }


	}
