package com.cymelia.docushare.property;

import java.io.Serializable;

/**
 * A report on the affect made on the DocshProperties in a system by 
 * a DSSession.modifySchema() method call. The report is returned
 * from DSSession.modifySchema()
 *
 *
 *
 */
public final class DSModifySchemaReport implements Serializable 
{
   static final long serialVersionUID = -712477788869532650L;

   private DSModifySchemaDetails[] details;
   private String[] lostIndexNames;
   private boolean dataChanged;
	public DSModifySchemaReport(DSModifySchemaDetails[] details, String[] lostIndexNames, boolean dataChanged)
	{
	   this.details = details;
	   this.lostIndexNames = lostIndexNames;
	   this.dataChanged = dataChanged;
	}
	
	/**
	 * If the size of the DSModifySchemaDetails[] equals 0, no items 
	 * were affected or changed by the schema modification. 
	 * @return DSModifySchemaDetails[] a list of DSModifySchemaDetails objects for each 
	 * change made in the system
	 */
	public DSModifySchemaDetails[] getDetails()
	{
	   return details;
	}
	
	/**
	 * If no data has been lost, the length of this array will be 0. If 
	 * data has been lost due to a property type change, the name of this property 
	 * will be contained here.
	 * @return String[]
	 */
	public String[] getLostIndexNames()
	{
	   return lostIndexNames;
	}
	
	/**
	 * 
	 * @return true if a data type change occured that resulted is lost/modified data
	 */
	public boolean dataChanged()
	{
	   return dataChanged;
	}
}
