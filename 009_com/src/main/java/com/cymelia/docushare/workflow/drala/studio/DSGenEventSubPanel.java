package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.ExternalEvent;
import com.zalbetra.workflow.Task;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jdom.Element;

/**
 * Sub-panel choosing an event type for an ExternalEvent task from a docushare-to-drala name map in
 * the XML.
 */
public class DSGenEventSubPanel extends DSGenSubPanelCommon implements DSGenSubPanelIF
{
	private static final String HEADER = "DSGenEventSubPanel ";
	private Task mTask;
	/**
	 * Keys are the displayed docushare names, values the drala class short names.
	 */
	private HashMap mEventMap = new HashMap() ;
	private JComboBox mComboBox ;
	
	/**
	 * Constructor
	 * @param componentElement  JDOM <component> element describing this sub-panel
	 * @param parent DSGenPanel hosting this sub-panel
	 */
	public DSGenEventSubPanel(Element componentElement, DSGenPanel parent)
	{
		super( componentElement, parent);
		DSGenPanelFactory.PRINTLN("DSGenEventSubPanel " + " constructor() params=(Element,DSGenPanel)");
		
		// Generate a mapping between the productName (displayed in ComboBox)
		// and the class name (save-able as EventType).
		//
    mTask = parent.getTask();

    // These checks only log; a missing eventMaps element still throws a NullPointerException in
    // the loop below.
    if (componentElement.getChild("eventMaps") == null)
    {
      DSGenPanelFactory.PRINTLN("DSGenEventSubPanel ERROR" +" constructor() missing <component><eventMaps> in XML");    	
    }
    if (componentElement.getChild("eventMaps").getChildren("eventMap") == null)
    {
      DSGenPanelFactory.PRINTLN("DSGenEventSubPanel ERROR"+" constructor() missing <component><eventMaps><eventMap> in XML");    	
    }
		
    //
    // Add JLabel "Event Type"
    //
    JLabel fromLabel = new JLabel( Studio.messageHandler.getMessage("docushare.label.event_type"));
    this.add( fromLabel );

    // Make list of DSEvent product names
    for (Iterator iter_eventMap = componentElement.getChild("eventMaps").
    		getChildren("eventMap").iterator(); iter_eventMap.hasNext();)
    {
      Element aMap = (Element) iter_eventMap.next();
      // A duplicate docushare name keeps only the last drala mapping.
      mEventMap.put( aMap.getAttributeValue("docushare"),
      		aMap.getAttributeValue("drala"));
    }
    
    // HashMap key order is unspecified, so the combo order can differ from the XML.
    String[] dsEvents =
    		(String[])mEventMap.keySet().toArray( new String[0]); 
    
    mComboBox = new JComboBox(dsEvents);
    mComboBox.setEditable(false);
    
    // Set the current value.
    if ( ((ExternalEvent)mTask).getEventType() != null)
    { 
    	// ...get the name passed into the ExternalEvent (Task)
    	String val = ((ExternalEvent)mTask).getEventType().getName();
    	// ...trim package and class to get unique event name
    	val = val.substring( val.lastIndexOf(".")+1, val.length());
        // Matches the short class name, e.g. "a.b.DocAdded" becomes "DocAdded", against the mapped
        // values; no match leaves the combo's default selection.
        for (int i=0 ; i<dsEvents.length; i++)
        {
        	String valCheck = (String)mEventMap.get( dsEvents[i]);
        	// ...check if this unique event name same as curr ExternalEvent val
          if ( val.equals( valCheck))
          {
          	// ... yes, so highlight it on the combo box and exit for()
            mComboBox.setSelectedIndex(i);
            break;
          }
        }
    }
    else
    	{ mComboBox.setSelectedIndex(0); }
    this.add(mComboBox);
	}
    	
	/**
	 * Always reports dirty, so saveAll always runs.
	 */
  public boolean isDirty()
  {
    return true;
  }

	/**
	 * save
	 */
  public void saveAll()
  {
    ((ExternalEvent)mTask).setEventType( "com.cymelia.docushare.workflow.drala.event."+
    	(String)mEventMap.get( mComboBox.getSelectedItem()));
    // The saved type is the event package prefix plus the mapped short name.
    DSGenPanelFactory.PRINTLN("DSGenEventSubPanel " +
        "saveAll() from GUI '" + mComboBox.getSelectedItem() +
        "' map to and saved as ExternalEvent type '"+
        mEventMap.get( mComboBox.getSelectedItem()) + "'");
  }
  
  /** always true */  
  public boolean validateAll()
  {
  	return true;
  }
}
