/*
 * Collects the pieces of a dotted table name, dots included, plus an optional correlation name,
 * and reads catalog, schema and table back by position.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

public final class BaseSQLTableReference {
  private static String footprint = "$Revision:   1.3.1.0  $";  
  UtilVectorUnsynced parts = new UtilVectorUnsynced();
  private int dots = 0;
  String correlation = "";

  /**
   * Dots are stored as parts too, so "sch.tbl" is three parts and "cat.sch.tbl" is five.
   */
  void addPart(String part) {
	if (part.equalsIgnoreCase(".")) {
      dots++;
	}
	parts.add(part);
  }

  void setCorrelation(String correlation) {
	this.correlation = correlation;
  }

  public String getCorrelation() {
    return correlation;
  }

  /**
   * Four or more parts means a leading catalog; e.g. "cat..tbl" is four parts, giving catalog
   * "cat" and an empty schema.
   */
  public String getCatalog() {
    if (parts.size() >= 4) {
      return (String)parts.elementAt(0);
    } else {
      return "";
    }
  }

  public String getSchema() {
	int partsCount = parts.size();

	if (partsCount == 5) {
      return (String)parts.elementAt(2);
	} else if (partsCount == 3) {
      return (String)parts.elementAt(0);
	} else {
      return "";
	}
  }

  public String getTable() {
    return (String)parts.elementAt(parts.size()-1);
  }

  String getFullReference() {
	int s = parts.size();
	StringBuffer sb = new StringBuffer(parts.size());
	for (int i = 0; i < s; i++) {
      sb.append((String)parts.elementAt(i));
	}
	return sb.toString();
  }
}
