/*
 * Loads a CSV metadata file from a watched resource as UTF-8 into a header list and a list of data
 * rows, and also indexes each row by its "META path" cell. The constructor does all the parsing,
 * and the getters then read the stored lists by row and column index or by column name. A missing
 * resource or a directory leaves both lists empty. A header without "META path", or a file with no
 * data rows, is cleared to empty.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.common.watcher.CsvParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DSCsvMetadata
{
	private final Logger logger = Logger.getLogger( "com.cymelia.docushare.common" );
	
    private List<String> m_header;
    private LinkedList<List<String>> m_rows;	// each row is a List of Strings
	
    /**
     * Maps each row's "META path" cell to the row itself; a later row with the same path replaces
     * the earlier entry.
     */
    private Map<String, List<String>> path_map = new HashMap<String, List<String>>();
    
    @SuppressWarnings("unused")
	private DSCsvMetadata()
    {
    }
    
	public DSCsvMetadata( DSWatchedResource file )
	{
		m_header = new LinkedList<String>();
		m_rows   = new LinkedList<List<String>>();
		
		if( !file.exists() )
			return;
		if( !file.isFile() && file.isDirectory() )
			return;
		
		boolean isFirst  = true;
		BufferedReader br = null;
        
		try {
			br = new BufferedReader( new InputStreamReader( file.getInputStream(), "UTF-8" ) );
			
        	boolean requiredColumnMissing = false;
					
        	int metaPath_index = -1;
        	
			// readLine() returning null ends the loop at end of stream.
			while( !requiredColumnMissing ) {
				String aline = br.readLine();
				if( aline == null )
					break;
				aline = aline.trim();
				// Trimmed lines of two characters or fewer are skipped before header handling, so
				// blank lines never become the header or a row.
				if( aline.length() <= 2 )
					continue;
				
				if( isFirst ) {
	                if( logger.isDebugEnabled() )
	                	logger.debug( "parseMetaFile() First header line: " + aline );
					// First line contains the Metadata Field names
					List<String> tmp = CsvParser.parseOneLine( aline );
					m_header = tmp;
					if( m_header.indexOf( "META path" ) < 0 ) {
					    // Parses again without the first character, which drops a byte-order mark
					    // that the UTF-8 reader leaves at the start of the first line.
					    logger.warn( "Parsed the first header line second time, in case it is encoding in UTF-8 format, need to remove first byte" );
	                    tmp = CsvParser.parseOneLine( aline.substring( 1 ) );
	                    m_header = tmp;
					}
					// From here on every accepted line is treated as a data row.
					isFirst = !isFirst;
					// check that the required column is present
			        if( m_header.indexOf( "META path" ) < 0 ) {
			            logger.warn( "Parsed CSV line into a List, List contains " + m_header.size() + " items" );
			            logger.warn( "Problem with incomplete meta file, missing column: \"META path\"" );
			            requiredColumnMissing = true;
			        }
	                // Stays -1 only when the column is missing, and in that case the loop ends
	                // before any row uses it.
	                metaPath_index = m_header.indexOf( "META path" );
				} else {
	                if( logger.isDebugEnabled() )
	                	logger.debug( "parseMetaFile() Subsequent lines: " + aline );
		            // Add all subsequent lines to the array of all meta records.
		            List<String> tmp = CsvParser.parseOneLine( aline );
		            if( tmp.size() == 0 ) {
		            	logger.warn( "Problem with invalid meta row, ignore this row" );
		            	continue;
		            }
	                // Pads short rows with empty strings up to the header width so column lookups
	                // stay in range; longer rows are kept as they are.
	                while( tmp.size() < getColumnCount() )
	                	tmp.add( "" );
		            m_rows.addLast( tmp );
		            // The row just appended is at getDataRowCount()-1. For example, header
		            // "name,META path" and line "a,/x" store the row under "/x".
		            path_map.put( getCell( getDataRowCount()-1, metaPath_index ), tmp );
				}
			}
	        // check that we actually have non-zero data
			if( m_header.size() <= 0 || m_rows.size() <= 0 ) {
				m_header.clear();
				m_rows.clear();
	            logger.warn( "Problem with incomplete meta file, ignore meta file. (header or row size 0)" );;
			}
		} catch( IOException e ) {
			// Rows read before the failure are kept.
			logger.error( "Problem with meta file, ignore meta file: ", e );
		} finally {
			if( br != null ) {
				try {
					br.close();
				} catch( IOException e ) {
					logger.warn( "Problem closing meta file: " + e.getMessage() );
				}
			}
		}
	}
	
	
	public int getColumnCount()
	{
		return m_header.size();
	}
	
	public int getDataRowCount()
	{
		return m_rows.size();
	}
	
	public String getHeader( int index )
	{
		return m_header.get( index );
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this object.
	 */
	public List<String> getHeaders()
	{
		return m_header;
	}
	
	public List<String> getDataRow( int row )
	{
		// LinkedList.get walks the list, so getDataColumn and getDataRowNumber take time that
		// grows with the square of the row count.
		return m_rows.get( row );
	}
	
	public String getCell( int row, int col )
	{
		List<String> aRow = getDataRow( row );
		return aRow.get( col );
	}
    
    public List<String> getDataRowMap(String temp)
    {
        // Returns null when no row has that path.
        return path_map.get(temp);
       
    }


	
	public List<String> getDataColumn( int col )
	{
		LinkedList<String> aCol = new LinkedList<String>();
		for( int i = 0; i < getDataRowCount(); i++ ) {
			aCol.addLast( getCell( i, col ) );
		}	
		return aCol;
	}
	
	public int getHeader( String columnName )
	{
		// Matching is exact and case-sensitive and returns the first match; a null or blank name
		// gives -1.
		if( columnName == null || columnName.trim().length() <= 0 )
			return -1;
		for( int i = 0; i < m_header.size(); i++ ) {
			String aName = m_header.get( i );
			if( columnName.equals( aName ) ) {
				return i;
			}
		}
		return -1;
	}
	
	public int getDataRowNumber( String columnName, String columnValue )
	{
	    // Returns the first row whose cell equals the value, or -1 if the column or the value is
	    // absent.
	    int c = getHeader( columnName );
	    if( c < 0 ) return -1;
	    
	    for( int r = 0; r < getDataRowCount(); r++ ) {
	    	if( columnValue.equals( getCell( r, c ) ) ) {
	    		return r;
	    	}
	    }
	    return -1;
	}

}
