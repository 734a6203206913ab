/*
 * Shows a text field holding one task attribute, with a button that opens a document selection
 * dialog to fill it. The constructor reads its label key, button key, attribute name, selectable
 * item types and multi-select flag from child elements of the component XML, falling back to a
 * built-in default for each missing one. It then loads the attribute's current value into the
 * field. saveAll writes the field text back to the task, updating an existing general or property
 * attribute or adding a new general String attribute.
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

public class DSGenDSObjectSubPanel extends DSGenSubPanelCommon implements DSGenSubPanelIF
{
  // Member variables
	private static final String HEADER = "DSGenDSObjectSubPanel ";
	private String mTaskAttribute = null;
	private String labelTextKey = null;
  private String buttonTextKey = null;
  private JTextField mTextField;
  private String selectionItems = null;
  private boolean allowMultiple = false;
  
  
	/**
	 * Constructor
	 */
	public DSGenDSObjectSubPanel(Element componentElement, DSGenPanel parent)
  {
		super(componentElement, parent);
    DSGenPanelFactory.PRINTLN("DSGenDSObjectSubPanel " + " constructor() params=(Element,DSGenPanel)");

    // labelTextKey
    try
    {
      // JDOM's getChild returns null for a missing element, so getTextTrim throws and the catch
      // supplies the default. Each setting has its own try, so one missing element does not reset
      // the others.
      labelTextKey = componentElement.getChild("labelTextKey").getTextTrim();
    }
    catch (Exception e)
    {
      DSGenPanelFactory.PRINTLN("DSGenDSObjectSubPanel labelTextKey not found");
      labelTextKey = "docushare.content_rule.document";
    }

    // buttonTextKey
    try
    {
      buttonTextKey = componentElement.getChild("buttonTextKey").getTextTrim();
    }
    catch (Exception e)
    {
      DSGenPanelFactory.PRINTLN("DSGenDSObjectSubPanel buttonTextKey not found");
      buttonTextKey = "docushare.routingtask.select_document";
    }

    // task attribute
    try
    {
      mTaskAttribute = componentElement.getChild("taskAttribute").getTextTrim();
    }
    catch (Exception e)
    {
      DSGenPanelFactory.PRINTLN("DSGenDSObjectSubPanel TaskAttribute not found");
      mTaskAttribute = "DSObjectHandle";
    }

    // item types
    try
    {
      selectionItems = componentElement.getChild("selectionItems").getTextTrim();
    }
    catch (Exception e)
    {
      DSGenPanelFactory.PRINTLN("DSGenDSObjectSubPanel selectionItems not found");
      selectionItems = "Document";
    }

    // allow-multiple
    try
    {
      // Any text other than true, in any letter case, turns multiple selection off.
      allowMultiple = componentElement.getChild("allowMultiple").getTextTrim().equalsIgnoreCase("true");
    }
    catch (Exception e)
    {
      DSGenPanelFactory.PRINTLN("DSGenDSObjectSubPanel allowMultiple not found");
      allowMultiple = false;
    }
    
    // Build sub-panel
		JLabel aJLabel = new JLabel( Studio.messageHandler.getMessage( labelTextKey ));
		this.add( aJLabel );
		mTextField = new JTextField(20);
		
    // extract the current Task attribute
    String attribute = (String) parent.getTask().
    	retrieveAttribute(mTaskAttribute);
    if (attribute != null ) mTextField.setText( attribute );
		this.add(mTextField);
		
    // Add JButton that opens a DocumentSelectionDialog
		JButton aJButton = new JButton( Studio.messageHandler.getMessage( buttonTextKey ) );
		aJButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
        DSGenPanelFactory.PRINTLN("DSGenDSObjectSubPanel show UserAndGroupDialog from JButton ActionListener");
        
        // The dialog gets the session, the field's current text, and the configured item types and
        // multi-select flag; whatever getSelectedDocuments returns then replaces the field text.
        DocumentSelectionDialog dialog = new DocumentSelectionDialog(
        		StudioUtility.getDSSession(),
        		mTextField.getText(),
        		selectionItems,
        		allowMultiple);
        mTextField.setText(dialog.getSelectedDocuments());
      }
		}
		);
		this.add( aJButton );
  }
  
  public boolean isDirty()
  {
    return true;
  }
  
  public void saveAll()
  {
  	// The field text is saved even when empty, so clearing the field blanks the stored attribute.
  	Task t = mParent.getTask();
    String value = mTextField.getText();
    // A general attribute takes precedence over a property attribute of the same name.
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
