/*
 * Reads rows through CSVReader and hands them out one data row at a time, as a class name plus a
 * map from property name to value. The input is a series of schemas: a row with one non-blank
 * column names the class, the next row gives the property names, and data rows follow until an
 * empty row starts the next schema. One row is always read ahead into nextData, in the constructor
 * and after each nextProperties call, so hasNextProperties only tests it.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.cli.CSVReader;
import com.cymelia.docushare.cli.CommandException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSVParser
{
    private CSVReader reader;
    private String className;
    private String[] propertyNames;
    /**
     * Look-ahead row; it is null once the input or the valid schemas run out.
     */
    private String[] nextData;

    /**
     * @throws NullPointerException if reader is null.
     */
    public CSVParser(Reader reader) throws IOException, CommandException
    {
        super();
   
        if (reader == null) {
            throw new NullPointerException();
        }
        
        this.reader = new CSVReader(reader);
        this.className = null;
        this.propertyNames = null;
        
        this.nextData = readData();
    }

    
    public boolean hasNextProperties() throws IOException, CommandException {
        return (nextData != null);    
    }
    

    /**
     * @throws CommandException if illegal file format.
     */
    public CSVProperties nextProperties() throws IOException, CommandException {

        if (nextData == null) {
            throw new CommandException(3410, "No more data");
        }
        
        if (className == null || propertyNames == null) {
                throw new CommandException(3410, "Illegal format");
        }
        
        // Each data row needs exactly as many columns as the header; for example, 3 names and 2
        // values throw Illegal data.
        if (nextData.length != propertyNames.length) {
            throw new CommandException(3410, "Illegal data");
        }
        
        Map m = new HashMap();
        for (int i = 0; i < propertyNames.length; i++) {
            m.put(propertyNames[i], nextData[i]);
        }

        CSVProperties properties = new CSVProperties(className, m);
        
        // The next row is read before returning, so an exception from that read leaves this call
        // without a result.
        nextData = readData();
        
        return properties;
    }


    private String[] readData() throws IOException, CommandException
    {
    	
    	//class name and propery names (scheme) have to be set first.
    	
    	if (className == null || propertyNames == null) {
    		setSchema();
    		if (className == null || propertyNames == null) {
    			return null;
    		}
    	}

    	//get next data.
    	
    	String[] result = null;
    	
    	// A row with no columns comes back as null and ends all reading. A row with one blank
    	// column is the separator and triggers the next schema, after which the loop keeps looking
    	// for data.
    	while (reader.hasNextRow() && result == null) {
    		result = readRow(false);
    		
    		if (result == null) {
    			//illegal file format.
    			return null;
    		}
    		
    		if ((result.length == 1) && (result[0].trim().equals(""))) {
                //reach empty line, move to next schema.
    			result = null;
    			setSchema();
    			
    			if (className == null || propertyNames == null) {
    				return null;
    			}
    		}
    	}
    	
    	return result;
    }
    
    private void setSchema() throws IOException, CommandException {
    	
    	String[] tmpArray = null;
        className = null;
        propertyNames = null;
        
        // Rows before the class name are skipped unless they have exactly one non-blank column, so
        // blank lines and multi-column rows between blocks are passed over.
        while (reader.hasNextRow() && className == null) {

    		tmpArray = readRow(false);	    //allow empty header
    		
    		if (tmpArray != null && (tmpArray.length == 1) && !(tmpArray[0].trim().equals("")))
			{
			//accept a single non-empty column as class name.
				className = tmpArray[0];
			}
        }
        
        if (className == null) {
        	//reached end of file.
        	return;
        }
        
        
		if (reader.hasNextRow())  {
	        
			// true makes readRow throw CommandException 3410 on any blank property name.
			tmpArray = readRow(true);
			
			if (tmpArray == null || tmpArray.length <= 0) {
				this.className = null;				
				return;				
			}
			
    		propertyNames = tmpArray; 			
		}
		else {
			this.className = null;
			return;			
		}
    }

	private String[] readRow(boolean inPropNames) throws IOException, CommandException
	{
		String str = null;
        reader.nextRow();
        List list = new ArrayList();
		while (reader.hasNextColumn()) 
		{
			str = reader.nextColumn();
			if (inPropNames && str.trim().equals("")) {
			//if property name is empty. throw exception
				throw new CommandException(3410, "null value");
			}
			list.add(str);	
		}
	
		String[] recordArray = null;
		
		// recordArray stays null when the row has no columns.
		if (list.size() > 0) {
			recordArray = (String[])list.toArray(new String[list.size()]);
		}
		
		return recordArray; 
	}
	

    public void close() throws IOException
    {
        reader.close();
    }
    
    /**
     * Closes the reader when the object is collected, in case close was not called.
     */
    protected void finalize() throws Throwable {
        try {
            this.close();
        }
        finally {
            super.finalize();
        }
    }
    
    /**
     * Inner class tied to the parser instance. properties maps each header name to the raw column
     * text, and a repeated name keeps its last column.
     */
    public class CSVProperties {
        public String classname;
        public Map properties;
        
        CSVProperties(String classname, Map properties) {
            this.classname = classname;
            this.properties = properties;
        }
    }

}
