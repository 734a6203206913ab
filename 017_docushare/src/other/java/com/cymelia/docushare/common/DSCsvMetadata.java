/*
 * Loads a CSV metadata resource, read as UTF-8, into memory. The first trimmed line longer than 2
 * characters becomes the header, and later such lines become rows, each also indexed by its "META
 * path" cell. Accessors then read headers, rows, cells or columns by index, or find a row by path
 * key or by a column/value pair. A missing resource, a directory, or a parse with no header or no
 * rows leaves the header and rows empty.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.common.watcher.CsvParser;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DSCsvMetadata {

    private LinkedList m_header; // List of Strings (column name)
    private LinkedList m_rows; // List of List (rows), each of them is List of Strings (cells)

    /**
     * Maps each row's "META path" cell to the same List held in m_rows. A duplicate path replaces
     * the earlier entry here, while both rows stay in m_rows.
     */
    private Map path_map;
    private Logger mDSLogger = null;

    private DSCsvMetadata() {
	path_map = new HashMap();
    }

    public DSCsvMetadata(DSWatchedResource metadata_file, Logger dslog) {
	this();
	m_header = new LinkedList();
	m_rows = new LinkedList();
	mDSLogger = dslog;

	if (!metadata_file.exists()) {
	    return;
	} else if (!metadata_file.isFile() && metadata_file.isDirectory()) {
	    return;
	}

	boolean isFirst = true;
	BufferedReader br = null;
	try {

	    br = new BufferedReader(new InputStreamReader(metadata_file.getInputStream(), "UTF-8"));

	    // Hands CsvParser a DSLogger through its static setter before any line is parsed.
	    CsvParser.setDSLogger((DSLogger) DSLogger.getInstance(DSCsvMetadata.class.getName()));

	    boolean requiredColumnMissing = false;
	    String aline;
	    List tmp;

	    int metaPath_index = -1;

	    // the null check from readLine() ends the loop at end of stream.
	    while (!requiredColumnMissing) {
		aline = br.readLine();

		if (aline == null) {
		    break;
		}

		aline = aline.trim();

		// lines of 2 characters or fewer are skipped
		if (aline.length() > 2) {
		    if (isFirst) {
			logDebug("parseMetaFile() First header line: " + aline);
			// parse first line (i.e. table construction details)
			m_header = CsvParser.parseOneLine(aline);

			// two-bytes character encoded in utf-8, skip first byte
			if (m_header.indexOf("META path") < 0) {
			    logWarn("Parsed the first header line second time, in case it is encoding in UTF-8 format, need to remove first byte");
			    m_header = CsvParser.parseOneLine(aline.substring(1));
			}

			// Flips once, so only the first qualifying line is treated as header, even after the
			// reparse.
			isFirst = !isFirst;

			// validate if required column is available
			if (m_header.indexOf("META path") < 0) {
			    logWarn("Parsed CSV line into a List, List contains " + m_header.size() + " items");
			    logWarn("Problem with incomplete meta file, missing column: \"" + "META path" + "\"");
			    // Ends the loop after this line. With no rows read, the check after the loop then
			    // clears the header as well.
			    requiredColumnMissing = true;
			}
			metaPath_index = m_header.indexOf("META path");
		    } else {
			// parse the remaining lines (i.e. table rows)
			logDebug("parseMetaFile() Subsequent lines: " + aline);
			tmp = CsvParser.parseOneLine(aline);
			if (tmp.size() == 0) {
			    // not going to use zero-column-meta row
			    logWarn("Problem with invalid meta row, ignore this row");
			    continue;
			} else {
			    // Pads short rows to the header width, so getCell at metaPath_index cannot run
			    // past the row. Example: 4 columns and the line "a,b" give ["a","b","",""]. Longer
			    // rows are kept as they are.
			    while (tmp.size() < getColumnCount()) {
				tmp.add("");
			    }
			    m_rows.addLast(tmp);
			    // The key comes from the row just appended, at index getDataRowCount() - 1.
			    path_map.put(getCell(getDataRowCount() - 1, metaPath_index), tmp);
			}
		    }
		}
	    } // while

	    // path_map needs no clearing here, since it only gains entries after rows are added.
	    if (m_header.size() <= 0 || m_rows.size() <= 0) {
		m_header.clear();
		m_rows.clear();
		logWarn("Problem with incomplete meta file, ignore meta file.");
	    }

	} catch (IOException e) {
	    // Whatever was parsed before the failure is kept.
	    logWarn("Problem with meta file, ignore meta file: " + e.getMessage());
	} finally {
	    if (br != null) {
		try {
		    br.close();
		} catch (IOException e) {
		    logWarn("Problem closing meta file: " + e.getMessage());
		}
	    }
	}

    }

    private void logWarn(String str) {
	if (mDSLogger != null) {
	    mDSLogger.warn(str);
	}
    }

    private void logDebug(String str) {
	if (mDSLogger != null) {
	    mDSLogger.debug(str);
	}
    }

    public int getColumnCount() {
	return m_header.size();
    }

    public int getDataRowCount() {
	return m_rows.size();
    }

    public String getHeader(int index) {
	return (String) m_header.get(index);
    }

    public List getHeaders() {
	// Returns the internal list itself, so changes made by a caller alter the header.
	return m_header;
    }

    /**
     * LinkedList.get walks the list, so getDataColumn, which calls getCell per row, costs time
     * quadratic in the row count.
     */
    public List getDataRow(int row) {
	List aRow = (List) m_rows.get(row);
	return aRow;
    }

    public String getCell(int row, int col) {
	List aRow = getDataRow(row);
	return (String) aRow.get(col);
    }

    /**
     * Needs an exact match of the "META path" text, for example "a/b.pdf"; otherwise it returns
     * null.
     */
    public List getDataRowMap(String key) {
	return (List) path_map.get(key);
    }

    public List getDataColumn(int col) {
	LinkedList aCol = new LinkedList();
	for (int i = 0; i < this.getDataRowCount(); i++) {
	    aCol.addLast(this.getCell(i, col));
	}
	return aCol;
    }

    /**
     * Case-sensitive exact match; returns -1 for a null or blank name or when no column matches.
     */
    public int getHeader(String columnName) {
	if (columnName == null || columnName.trim().length() <= 0) {
	    return -1;
	}
	for (int i = 0; i < m_header.size(); i++) {
	    String aName = (String) m_header.get(i);
	    if (columnName.equals(aName)) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Returns the first row whose cell equals columnValue, or -1 when the column is unknown or no
     * row matches.
     */
    public int getDataRowNumber(String columnName, String columnValue) {
	int c = getHeader(columnName);
	if (c < 0) {
	    return -1;
	} else {
	    for (int r = 0; r < getDataRowCount(); r++) {
		if (columnValue.equals(getCell(r, c))) {
		    return r;
		}
	    }
	    return -1;
	}
    }

}
