/*
 * Builds a Swing sub panel where the user picks a repository object handle, browses that object's
 * property names, and keeps a list of chosen property names stored in the workflow task. The
 * constructor reads its settings from child elements of the component element, using defaults when
 * they are absent. It then builds the widgets through initComponents and loads the task's
 * comma-separated name list and values into two maps: a snapshot (mapProps0) and a working copy
 * (mapProps). Listeners edit the name combo box and the working map. saveAll writes the handle,
 * the name list and the values back to the task, comparing them against the snapshot. For
 * set-properties tasks, chosen by the task's string form, a value field and an update button are
 * also shown.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * <code>DSGenObjectPropertySubPanel</code> is a sub panel that gets <code>DSObject</code> property names and values
 * from the Task, and displays them in a GUI. It allows the user to add/delete properties via the GUI.
 * For tasks that set properties, the values of the listed properties can be edited as well.
 * <p>
 * This class is used by DSGenPanel.
 */
public class DSGenObjectPropertySubPanel extends DSGenSubPanelCommon implements DSGenSubPanelIF
{
    private static final String HEADER = "DSGenObjectPropertiesSubPanel ";

    private JComboBox cmbPropNames = null;
    private JTextField mTextField;

    private JComboBox cmbNewPropName = null;
    private JTextField txtPropValue = null;
    private JButton btnAddProp = null;
    private JButton btnRemoveProp = null;
    private JButton btnUpdateProp = null;
    private String labelTextKey = null;
    private String buttonTextKey = null;
    private String mTaskAttribute = null;
    private String ATTRIBUTE_NAMES = null;
    private String selectionItems = null;
    private boolean allowMultiple = false;
    private String attributeNames0 = null;
    private HashMap mapProps0 = new HashMap();
    private HashMap mapProps = new HashMap();
    private Task t;
    private String attribute = null;
    private DSSession mDSSession = null;
    private String[] propertyList = null;
    private boolean isSetProperties = false;  


    /**
     * Creates the sub panel from its component configuration element.
     */
    public DSGenObjectPropertySubPanel(Element componentElement, DSGenPanel parent)
    {
        super(componentElement, parent);
        DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel  constructor() params=(Element,DSGenPanel)");
        try
        {
        	// JDOM's getChild returns null when the child is missing, so getTextTrim throws and
        	// the catch supplies the default; each setting below follows the same pattern.
        	labelTextKey = componentElement.getChild("labelTextKey").getTextTrim();
        }
        catch (Exception e)
        {
            DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel labelTextKey not found");        	
        	labelTextKey = "docushare.content_rule.document";
        }
        
        try
        {
        	buttonTextKey = componentElement.getChild("buttonTextKey").getTextTrim();
        }
        catch (Exception e)
        {
            DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel buttonTextKey not found");        	
        	buttonTextKey = "docushare.routingtask.select_document";
        }

        try
        {
        	mTaskAttribute = componentElement.getChild("taskAttribute1").getTextTrim();
        }
        catch (Exception e)
        {
            DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel TaskAttribute not found");        	
        	mTaskAttribute = "DSObjectHandle";
        }

        try
        {
        	ATTRIBUTE_NAMES = componentElement.getChild("taskAttribute2").getTextTrim();
        }
        catch (Exception e)
        {
        	ATTRIBUTE_NAMES = "AttributeNames";
        }

        try
        {
        	selectionItems = componentElement.getChild("selectionItems").getTextTrim();
        }
        catch (Exception e)
        {
            DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel selectionItems not found");        	
        	selectionItems = "Document";
        }
        
        try
        {
        	// Any text other than "true", in any letter case, gives false.
        	allowMultiple = componentElement.getChild("allowMultiple").getTextTrim().equalsIgnoreCase("true");
        }
        catch (Exception e)
        {
            DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel allowMultiple not found");        	
        	allowMultiple = false;
        }

        // The task must be non-null here, because toString and retrieveAttribute are called on it
        // next.
        t = mParent.getTask();

        mDSSession = StudioUtility.getDSSession();
        
        // The task kind is taken from the prefix of its toString output; only these three prefixes
        // turn on value editing.
        if (t.toString().startsWith("DSSetPropertiesTask") || t.toString().startsWith("DSGlyphScanGetForm") ||
                t.toString().startsWith("DSGlyphScanMakeForm"))
        {
	        isSetProperties = true;
	    }
	    else
	    {
	        isSetProperties = false;
	    }

        // This is read before initComponents, because initComponents seeds the handle field from
        // it and may query the object's properties at once.
        attribute = (String)parent.getTask().retrieveAttribute(mTaskAttribute);
        // The listeners below refer to the widgets created here, so this call must come first;
        // txtPropValue and btnUpdateProp exist only when isSetProperties is true.
        initComponents();
        
        // Enter in the handle field, or postActionEvent after the selection dialog, loads the
        // property suggestions for the handle now in the field.
        mTextField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if ((mTextField.getText() != null) 
                		&& (mTextField.getText().length() > 0))
                {
                    populatePropertyList();
                }    
            }
        });

        btnAddProp.addActionListener(new ActionListener()
        {                   
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // The new-name combo box is editable, so the selected item may be text the user
                // typed.
                Object selectedItem = cmbNewPropName.getSelectedItem();

                if (selectedItem == null)
                    return;

                String newPropName = selectedItem.toString().trim();

                // Whitespace-only input is ignored, and a name already in cmbPropNames is not
                // added twice; adding a name does not put it in mapProps, so it has no value until
                // Update is pressed.
                if (newPropName.length() > 0)
                {
                    ComboBoxModel list = cmbPropNames.getModel();
                    boolean exist = false;
                    
                    for (int i=0; i<list.getSize(); ++i)
                    {
                        if (newPropName.equals(list.getElementAt(i)))
                        {
                            exist = true;
                            break;
                        }
                    }
                    
                    if (!exist)
                    {
                        cmbPropNames.addItem(newPropName);
                        cmbPropNames.setSelectedItem(newPropName);                    
                    }
                }
            }
        });

        btnRemoveProp.addActionListener(new ActionListener()
        {                   
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                String selAttributeName = (String)cmbPropNames.getSelectedItem();
                // Dropping the name from mapProps as well lets saveAll remove the matching task
                // attribute later.
                mapProps.remove(selAttributeName);
                cmbPropNames.removeItem(selAttributeName);
            }
        });

        if (isSetProperties)
        {
            btnUpdateProp.addActionListener(new ActionListener()
            {                   
                public void actionPerformed(java.awt.event.ActionEvent e)
                { 
                    // This is the only path that gives a newly added name a non-null value, and
                    // saveAll skips names whose value is null in set-properties mode.
                    mapProps.put((String)cmbPropNames.getSelectedItem(), txtPropValue.getText());
                }
            }); 
        }
               
        // The value is a comma-separated list; for example "Title, Author, " yields the tokens
        // "Title", " Author" and " ", and the last one trims to empty and is skipped.
        attributeNames0 = (String)t.retrieveAttribute(ATTRIBUTE_NAMES);
        
        if (attributeNames0!=null) 
        {
            StringTokenizer st = new StringTokenizer(attributeNames0, ","); 
            
            while (st.hasMoreTokens())
            {
                String propName = st.nextToken().trim();        
                
                if (propName.length() == 0)
                    continue;
                
                cmbPropNames.addItem(propName);
                Object propValue = t.retrieveAttribute(propName);
                // Both maps start with the same values; mapProps0 is never changed afterwards and
                // serves as the snapshot that saveAll compares against.
                mapProps0.put(propName, propValue);  
                mapProps.put(propName, propValue);  
            }
        }

        if (isSetProperties)
        {
            // The listener is registered after the list is filled, so the automatic selection of
            // the first added item does not load a value.
            cmbPropNames.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e) 
                {
                    String itm = e.getItem().toString();
        
                    if(e.getStateChange() == ItemEvent.SELECTED)
                    { 
                        // The cast assumes the stored task values are Strings.
                        txtPropValue.setText((String)mapProps.get(itm));
                    }
                }
            });
        }

        // addItem selects the first item automatically; this clears that selection, so no property
        // is selected when the panel opens.
        cmbPropNames.setSelectedIndex(-1);     
    }
    
    
    /**
     * cmbNewPropName must exist before populatePropertyList is called below, while cmbPropNames is
     * created after it.
     */
    private void initComponents() 
    {
        JLabel aJLabel = new JLabel(Studio.messageHandler.getMessage(labelTextKey));
        add(aJLabel);
        mTextField = new JTextField(20);
        if (attribute!=null) 
            mTextField.setText(attribute);
        add(mTextField);

        JButton aJButton = new JButton(Studio.messageHandler.getMessage(buttonTextKey));
        
        aJButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel show UserAndGroupDialog from JButton ActionListener");
                // The dialog gets the current field text, the configured selection items and the
                // multi-selection flag; whatever it returns replaces the field text.
                DocumentSelectionDialog dialog = new DocumentSelectionDialog(StudioUtility.getDSSession(), 
                    mTextField.getText(), selectionItems, allowMultiple);
                
                mTextField.setText(dialog.getSelectedDocuments());
                // Fires the field's action listeners, which reload the property suggestions for
                // the new handle.
                mTextField.postActionEvent();                
            }
        });
        
        add(aJButton);

        JLabel lblNewProp = new JLabel(Studio.messageHandler.getMessage("docushare.content_rule.new_property")); 
        add(lblNewProp);
        cmbNewPropName = new JComboBox();
        
        // At this point the field holds the handle stored in the task, if there is one, so the
        // suggestions are filled at construction.
        if ((mTextField.getText() != null) 
        		&& (mTextField.getText().length() > 0))
        {
            populatePropertyList();
        }  
        
        // Editable so that names not among the suggestions can be typed.
        cmbNewPropName.setEditable(true);
        add(cmbNewPropName);

        btnAddProp = new JButton(Studio.messageHandler.getMessage("button.add"));  
        add(btnAddProp);

        JLabel lblPropName = new JLabel(Studio.messageHandler.getMessage("docushare.content_rule.property_name")); 
        add(lblPropName);
        cmbPropNames = new JComboBox();
        add(cmbPropNames);

        btnRemoveProp = new JButton(Studio.messageHandler.getMessage("button.remove"));  
        add(btnRemoveProp);

        if (isSetProperties)
        {
            JLabel lblPropValue = new JLabel(Studio.messageHandler.getMessage("docushare.content_rule.property_value"));
            add(lblPropValue);
            txtPropValue = new JTextField();
            add(txtPropValue);
            btnUpdateProp = new JButton(Studio.messageHandler.getMessage("button.update")); 
            add(btnUpdateProp);
        } 
    }


    /**
     * Always reports changes, so the panel is always treated as modified.
     */
    public boolean isDirty()
    {
        return true;
    }


    /**
     * Updates an existing attribute under the Boolean.FALSE flag first, then under Boolean.TRUE;
     * otherwise it adds a new String attribute under Boolean.FALSE.
     */
    private void setValue(String name, String value)
    {
        if (t.attributeExists(name, Boolean.FALSE))
        {
            t.setAttribute(name, value, Boolean.FALSE);
        }
        else if (t.attributeExists(name, Boolean.TRUE))
        {
            t.setAttribute(name, value, Boolean.TRUE);
        }
        else
            t.addAttribute(name, value, "java.lang.String", Boolean.FALSE);
    }


    public void saveAll()
    {
        // This local task shadows the field and is the parent's current task.
        Task t = mParent.getTask();
        String attrValue = mTextField.getText();

        // Applies the same three-way choice as setValue to the handle attribute.
        if (t.attributeExists(mTaskAttribute, Boolean.FALSE))
        {
            t.setAttribute(mTaskAttribute, attrValue, Boolean.FALSE);
        }
        else if (t.attributeExists(mTaskAttribute, Boolean.TRUE))
        {
            t.setAttribute(mTaskAttribute, attrValue, Boolean.TRUE);
        }
        else
            t.addAttribute(mTaskAttribute, attrValue, "java.lang.String", Boolean.FALSE);
        
        String attributeNames = "";
        
        ComboBoxModel list = cmbPropNames.getModel();
        
        // A name is saved only when its working value is non-null, and it is written only when it
        // differs from the snapshot; for example, snapshot Title="A" and working Title="B" calls
        // setValue("Title","B"), while a name added but never updated is left out of the list.
        if (isSetProperties)
        {
            for (int i=0; i<list.getSize(); ++i)
            {
                String prop = (String)list.getElementAt(i);
                String value = (String)mapProps.get(prop);
                String savedValue = (String)mapProps0.get(prop);
    
                if (value!=null)
                {
                    attributeNames += prop + ", ";
                    
                    if (!value.equals(savedValue))
                    {
                        setValue(prop, value);
                    }
                }                
            }     
        }
        else
        {
            // Without value editing, every listed name is written with a null value and included
            // in the list.
            for (int i=0; i<list.getSize(); ++i)
            {
                String prop = (String)list.getElementAt(i);
                setValue(prop, null);
                attributeNames += prop+ ", ";
            } 
        }
        
        DSGenPanelFactory.PRINTLN("DSGenObjectPropertiesSubPanel  saveAll(): list.getSize() = "+list.getSize()+", attributeNames = "+attributeNames);
         
        // The built list always ends with ", ", for example "Title, Author, "; a list loaded in
        // that same form and left unchanged compares equal and is not rewritten.
        if (!attributeNames.equals(attributeNames0))
        {
            setValue(ATTRIBUTE_NAMES, attributeNames);
        } 
        
        // Attributes that existed at construction but whose working value is now absent (or null,
        // for set-properties tasks) are removed from the task. Removal covers only the Boolean.FALSE scope.
        Iterator itr = mapProps0.keySet().iterator();

        while (itr.hasNext())
        {
            String prop0 = (String)itr.next();
            
            if (mapProps.get(prop0) == null && (isSetProperties || !mapProps.containsKey(prop0)))
            {
                t.removeAttribute(prop0, Boolean.FALSE);
            }
        }
    }


    /**
     * No checks are made; the panel always reports itself as valid.
     */
    public boolean validateAll()
    {
        return true;
    }



    /**
     * Looks up the object whose handle is in the handle field and offers the names of its property
     * descriptors as suggestions.
     */
    private void populatePropertyList()
    {
        try
        {
            if ((mTextField.getText() != null) 
            		&& (mTextField.getText().length() > 0))
            {
                // Only a DSException from the lookup is caught, which clears the suggestions; any
                // other exception reaches the caller.
                DSObject dsObject = mDSSession.getObject(new DSHandle(mTextField.getText().trim()), DSSelectSet.ALL_PROPERTIES);
                DSPropDesc[] propDescs = dsObject.getPropDescs();
                String[] propertyNames = new String[propDescs.length];
                
                for (int i=0; i<propDescs.length; ++i)
                {
                    propertyNames[i] = propDescs[i].getName();
                }
                
                propertyList = propertyNames;
                
                for (int i=0; i<propertyList.length; ++i)
                {
                    cmbNewPropName.addItem(propertyList[i]);
                }
            }
        }
        catch (DSException e)
        {
            System.out.println("DSGenObjectPropertiesSubPanel  populateCurrentProperties() "+e);
            propertyList = null;
            cmbNewPropName.removeAllItems();
        }
    }    
}
