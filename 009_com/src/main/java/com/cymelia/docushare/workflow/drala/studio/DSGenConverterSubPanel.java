/*
 * Lets a user pick a converter and a rendition MIME type from two combo boxes, and stores both
 * choices as attributes of the parent panel's task. The constructor reads any stored ConverterName
 * and RenditionType, builds the widgets, and makes each converter selection reload that
 * converter's MIME types from the session. It then fills and pre-selects the converter list.
 * saveAll writes the non-empty selections back through setValue.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSSession;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jdom.Element;

public class DSGenConverterSubPanel extends DSGenSubPanelCommon implements DSGenSubPanelIF
{

	private static final String	HEADER				= "DSGenConverterSubPanel ";

	private JComboBox						cmbConverters	= null;

	private JComboBox						cmbMimeTypes	= null;

	DSSession										dsSession			= null;

	/**
	 * Read from the task at construction; these only drive pre-selection and are never updated by
	 * saveAll.
	 */
	private String 							converterName	= null;
	private String	 						renditionType	= null;

	private Task									t;

	/**
	 * Constructor
	 */
	public DSGenConverterSubPanel(Element componentElement, DSGenPanel parent)
	{
		super(componentElement, parent);
		DSGenPanelFactory.PRINTLN("DSGenConverterSubPanel " + " constructor() params=(Element,DSGenPanel)");

		dsSession = StudioUtility.getDSSession();
		t = mParent.getTask();
		// Get previous settings (if any).
		try
		{
			// If a lookup or cast fails, the error is logged and whichever field was not yet read
			// stays null, so its combo box starts with no stored choice.
			converterName = (String) t.retrieveAttribute("ConverterName");
			renditionType = (String) t.retrieveAttribute("RenditionType");
			DSGenPanelFactory.PRINTLN("retrieved Attributes: " + 
					"ConverterName = " + converterName +
					", RenditionType = " + renditionType);
		}
		catch (Exception e)
		{
			DSGenPanelFactory.PRINTLN("retrieveAttribute(ConverterName)" + 
					", retrieveAttribute(RenditionType)"+
					": " + e);
		}

		initComponents();

		// The listener is registered before the converter list is filled, so selections made while
		// filling, including the pre-selection below, already load the matching MIME types.
		cmbConverters.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				String itm = e.getItem().toString().trim();
				// Only a newly selected, non-blank converter reloads the list; deselection events
				// are ignored. On failure the MIME list stays cleared and the error is logged.
				if (e.getStateChange() == ItemEvent.SELECTED && itm.length() != 0)
				{
					cmbMimeTypes.removeAllItems();

					String[] mimeTypes;
					try
					{
						mimeTypes = dsSession.getDestinationMimeTypes(itm);
					  for (int i = 0; i < mimeTypes.length; i++)
					  {
						  cmbMimeTypes.addItem( mimeTypes[i] );
					  }
					  // The stored rendition type is re-applied after every reload, so switching
					  // converters keeps it selected whenever the new list contains it.
					  if (renditionType != null)
					  {
						  cmbMimeTypes.setSelectedItem(renditionType);
					  }
					  else
					  {
					    cmbMimeTypes.setSelectedIndex(-1);
					  }
					}
					catch (Exception ex)
					{
            DSGenPanelFactory.PRINTLN("dsSession.getDestinationMimeTypes("+itm+")"+
                ": " + ex);
					}         
				}
			}
		});
		// populate cmbConverters
		try
		{
		  String[] converterNames = dsSession.getConverterNames(null);
			if (converterNames != null)
			{
				for ( int i = 0; i < converterNames.length; i++)
				{
					cmbConverters.addItem( converterNames[i] );
				}
			}
		  // pre-select previous value, if any.
			if (converterName != null)
			{
				cmbConverters.setSelectedItem(converterName);
			}
			else
			{
			  // With no stored converter the selection is cleared, so saveAll stores nothing for
			  // it unless the user picks one.
			  cmbConverters.setSelectedIndex(-1);
			}
		}
		catch (Exception e)
		{
      DSGenPanelFactory.PRINTLN("dsSession.getConverterNames(null)"+
          ": " + e);
		}
	}

	private void initComponents()
	{
		JLabel lblConvName = new JLabel(Studio.messageHandler.getMessage("docushare.content_rule.converter_name"));
		this.add(lblConvName);
		cmbConverters = new JComboBox();
		this.add(cmbConverters);
		JLabel lblRendType = new JLabel(Studio.messageHandler.getMessage("docushare.content_rule.rendition_type"));
		add(lblRendType);
		cmbMimeTypes = new JComboBox();
		this.add(cmbMimeTypes);
	}

	/**
	 * Always reports dirty, so the selected values are always saved.
	 */
	public boolean isDirty()
	{
		return true;
	}

	/**
	 * Updates a general attribute if one exists, otherwise a property attribute of that name,
	 * otherwise creates a general String attribute; for example, RenditionType on a task that
	 * lacks it is added as a general attribute.
	 */
	private void setValue(String name, String value)
	{
		if (t.attributeExists(name, Boolean.FALSE))
		{
			t.setAttribute(name, value, Boolean.FALSE); // Gen'l attrib
		}
		else if (t.attributeExists(name, Boolean.TRUE))
		{
			t.setAttribute(name, value, Boolean.TRUE); // Property attrib
		}
		else
		// add a new value, by default as a Gen'l type
		{
			t.addAttribute(name, value, "java.lang.String", Boolean.FALSE);
		}
	}

	/**
	 * Save from the GUI to the Task.
	 */
	public void saveAll()
	{
		String selConverterName = (String)cmbConverters.getSelectedItem();
	  // An empty or missing selection leaves any existing task attribute unchanged rather than
	  // blanking it.
	  if (selConverterName != null && selConverterName.length() > 0)
	  {
	  	setValue("ConverterName", selConverterName);
	  }

		String selRenditionType = (String)cmbMimeTypes.getSelectedItem();
	  if (selRenditionType != null && selRenditionType.length() > 0)
	  {
	  	setValue("RenditionType", selRenditionType);
	  }
	}

	/**
	 * Always returns true.
	 */
	public boolean validateAll()
	{

		return true;
	}
}
