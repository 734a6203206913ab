/*
 * Shows a text field bound to one task attribute, with a button that opens an export target
 * chooser, and writes the field back to the task on save. The label key and attribute name come
 * from the component XML, and the attribute's current value is loaded into the field at
 * construction.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Task;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdom.Element;

public class DSGenExportSubPanel extends DSGenSubPanelCommon implements DSGenSubPanelIF 
{

	// Member variables
	private static final String HEADER = "DSGenTemplateSubPanel";
	private String mTaskAttribute = null;
	private String labelTextKey = null;
	private JTextField mTextField;

	public DSGenExportSubPanel(Element componentElement, DSGenPanel parent)
	{
		super(componentElement, parent);
		DSGenPanelFactory.PRINTLN("DSGenTemplateSubPanel" +
				" constructor() params=(Element,DSGenPanel)");

		// extract labelTextKey & taskAttribute, but ignore sub-class 
		// parameters.
		try
		  {
		    // Both children are read in one try, so if labelTextKey is missing, taskAttribute is
		    // not read either.
		    labelTextKey = componentElement.getChild("labelTextKey").getTextTrim();
		    mTaskAttribute = componentElement.getChild("taskAttribute").getTextTrim();
		  }
		  catch (Exception e)
		  {
		    DSGenPanelFactory.PRINTLN("DSGenTemplateSubPanel" +
		    		"ERROR constructor parsing one of {labelTextKey,taskAttribute,selectionItems,allowMultiple} nodes.");
		    e.printStackTrace();
		  }
		
		// Build sub-panel
		JLabel aJLabel = new JLabel( Studio.messageHandler.getMessage( labelTextKey ));
		this.add(aJLabel);
		mTextField = new JTextField(20);
		
    // extract the current Task attribute
    String attribute = (String) parent.getTask().
    	retrieveAttribute(mTaskAttribute);
    if (attribute != null ) mTextField.setText( attribute );
    
		this.add(mTextField);
		JButton aJButton = new JButton( Studio.messageHandler.getMessage("docushare.routingtask.select_location"));
		aJButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The chooser starts from the field's current text.
				ExportTargetChooser tchooser = new ExportTargetChooser(
						StudioUtility.getDSSession(),
						mTextField.getText()); 

				// For example, if the field holds a path and the chooser returns null or an empty
				// string, the field keeps the path; if the field is empty, the returned value is
				// set whatever it is.
				String newTarget = tchooser.getSelectedTarget();
				
				// If cancelled, do NOT replace a non-empty original value.
				if (mTextField.getText() == null ||
						mTextField.getText().length() <= 0 ||
						newTarget != null && newTarget.length() != 0)
					mTextField.setText(newTarget);

			}
		}
		);
		this.add(aJButton);
	}

	public boolean isDirty()
	{
		return true;
	}

	public void saveAll()
	{
		Task t = mParent.getTask();
		// The value is saved even when empty, so an empty field overwrites a stored target.
		String value = mTextField.getText();
		// An existing general attribute wins over a property attribute of the same name; with
		// neither present, a general String attribute is created.
		if (t.attributeExists( mTaskAttribute, Boolean.FALSE))
		{
			t.setAttribute( mTaskAttribute, value, Boolean.FALSE); // Gen'l attrib
		}
		else if (t.attributeExists( mTaskAttribute, Boolean.TRUE))
		{
			t.setAttribute( mTaskAttribute, value, Boolean.TRUE);  // Property attrib
		}
		else // try to add a new value, by default as a Gen'l type
		{
			t.addAttribute( mTaskAttribute, value, "java.lang.String", Boolean.FALSE);
		}
	}

	public boolean validateAll()
	{
		return true;
	}
}
