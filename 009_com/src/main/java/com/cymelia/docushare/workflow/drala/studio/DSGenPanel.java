/*
 * Builds a task dialog from a dsGenPanel XML element, where each component element names a
 * sub-panel class that is created by reflection, kept in order, and laid out on a single
 * GridBagLayout. The isDirty, validateAll and saveAll calls are forwarded to the sub-panels in
 * creation order. Sub-panels reach the shared task through getTask.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.common.ext.TaskDialogPanel;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * <code>DSGenPanel</code> is a generic task dialog panel in Studio.
 * <p>
 * The GUI is composed of a set of sub-panels. Each <code>&lt;component&gt;</code> element of the
 * <code>dsGenPanel</code> XML element names, in its <code>&lt;class&gt;</code> child, a sub-panel class
 * implementing <code>DSGenSubPanelIF</code>. The class is instantiated through a constructor with the
 * signature <code>(Element componentElement, DSGenPanel parent)</code>, and the inner components of all
 * sub-panels are laid out in a <code>GridBagLayout</code>.
 * <p>
 * When the user saves, <code>DSGenPanel</code> calls each sub-panel's <code>saveAll()</code> method to pass
 * the user's configuration to the Task.
 */
public class DSGenPanel extends TaskDialogPanel
{
    private static final String HEADER = "DSGenPanel ";
    /**
     * Sub-panels in XML order; this order sets both their rows in the layout and the order in
     * which they are saved.
     */
    private ArrayList guiComponents = new ArrayList();
    private Task t;
    private Frame owner;
    /**
     * Grid cell sizes keyed by exact class name; a subclass or any class not listed gets one cell
     * by one cell.
     */
    private static Hashtable DEFAULT_JCD = new Hashtable();

    static
    {
        DEFAULT_JCD.put (JComboBox.class.getName(), new JComponentDimensions(3, 1));
        DEFAULT_JCD.put (JTextField.class.getName(), new JComponentDimensions(3, 1));
        DEFAULT_JCD.put (JTextArea.class.getName(), new JComponentDimensions(3, 5));
        DEFAULT_JCD.put (JPanel.class.getName(), new JComponentDimensions(5, 1));
    }


    /**
     * Width and height counted in grid cells.
     */
    static class JComponentDimensions
    {
        public int gridwidth;
        public int gridheight;

        public JComponentDimensions (int gridwidth, int gridheight)
        {
            this.gridwidth = gridwidth;
            this.gridheight = gridheight;
        }
    }


    public Task getTask()
    {
        return t;
    }


    Frame getOwner()
    {
        return owner;
    }


    /**
     * Pass in a dsGenPanel element to construct a generic dialog panel
     */
    public DSGenPanel(int taskid, Frame owner, Icon icon
            , String tabName, Element a_dsGenPanel_elem)
                throws Exception
    {
        this.icon = icon;    // protected members of parent
        this.tabName = tabName;
        // The task must be set before the sub-panels are built, because their constructors call
        // getTask.
        t = WorkflowManager.getTask(taskid);
        this.owner = owner;
        Iterator iter_component_nodes =
                a_dsGenPanel_elem.getChild("components").getChildren("component").iterator();
        // construct sub-panels and add them to guiComponents
        while (iter_component_nodes.hasNext())
        {
            Element a_component_node = (Element)iter_component_nodes.next();
            int uid;
            try
            {
                // Only a non-integer uid is logged; the exception is rethrown, so the panel is not
                // built.
                uid = a_component_node.getAttribute("uid").getIntValue();
            }
            catch (DataConversionException e)
            {
                DSGenPanelFactory.PRINTLN(HEADER
                        + "ERROR uid attribute in <dsGenPanel><components><component> must be an integer. e: " + e.getMessage());
                throw e;
            }
            Element the_class_node = a_component_node.getChild("class");
            // The log line also reads the uid of the dsGenPanel element, so that attribute must be
            // present.
            DSGenPanelFactory.PRINTLN("DSGenPanel At <" + a_dsGenPanel_elem.getName()
            	+ " uid=" + a_dsGenPanel_elem.getAttribute("uid").getValue() + ">"
            	+ "<components><component uid=" + uid + ">"
                    + "<class>" + the_class_node.getTextTrim() + "</class> ...");

            // The class needs a public constructor taking exactly (Element, DSGenPanel);
            // getClass() is the runtime class, so a subclass of DSGenPanel would look for a
            // constructor taking that subclass.
            DSGenSubPanelIF aComp = (DSGenSubPanelIF)Class.forName(the_class_node.getTextTrim()).getConstructor(
                    Class.forName("org.jdom.Element")
                    , getClass()
            ).newInstance(a_component_node, this);
            guiComponents.add(aComp);
        }
        DSGenPanelFactory.PRINTLN(HEADER + (guiComponents.size()) + " guiComponents created. Next, layout.");
        layoutSubPanelsCompo();
        // Adds Task_Initialized as "false" only when it is absent under Boolean.FALSE; an existing
        // value is kept.
        if (!t.attributeExists("Task_Initialized", Boolean.FALSE))
        {
            t.addAttribute("Task_Initialized", "false", "java.lang.String", Boolean.FALSE);
        }
    }


    /**
     * This method determines the layout manager for this panel
     * and adds the sub-panels and their inner components.
     */
    private void layoutSubPanelsCompo()
    {
        DSGenPanelFactory.PRINTLN(HEADER + "layoutSubPanelsCompo() to layout the inner components of the "
                + guiComponents.size() + " sub-panels");
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gbl);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2,5,2, 5);
        c.anchor = GridBagConstraints.NORTHWEST;
        Iterator iter = guiComponents.iterator();
        int counter = 0;

        while (iter.hasNext())
        {
 
            // layout the subpanel
            c.gridy = counter++;
            // The cast requires every sub-panel to extend DSGenSubPanelCommon, not just implement
            // DSGenSubPanelIF.
            DSGenSubPanelCommon subpanel = (DSGenSubPanelCommon)iter.next();
            
            DSGenPanelFactory.PRINTLN(HEADER
                    + "layoutSubPanelsCompo() processing sub-panel "
                    + getShortClassName(subpanel));
            // get inner componets of the subpanel
            JComponent[] compoArray = subpanel.getSubComponents();
            int gridxtotal = 0;

            // layout the inner components
            for (int i = 0; i < compoArray.length; i++)
            {
                DSGenPanelFactory.PRINTLN(HEADER
                        + "layoutSubPanelsCompo() processing inner components #"
                        + (i + 1) + " " + getShortClassName(compoArray[i]));

                // Looked up by exact runtime class name, so only the four listed classes get wider
                // cells.
                JComponentDimensions dim = (JComponentDimensions)DEFAULT_JCD.get(compoArray[i].getClass().getName());

                // a label starts a new row
                if(getShortClassName(compoArray[i]).equals("JLabel")){
                        gridxtotal = 0;
                        c.gridy = counter++;  
                }

                // gridx, gridy
                c.gridx = gridxtotal;

                // gridwidth, gridheight
                if (dim == null)
                {
                    c.gridwidth = 1;
                    c.gridheight = 1;
                }
                else
                {
                    c.gridwidth = dim.gridwidth;
                    c.gridheight = dim.gridheight;
                }

                gridxtotal += c.gridwidth;
                // GridBagLayout keeps its own copy of the constraints, which is why the single
                // constraints object can be reused for every component.
                gbl.setConstraints(compoArray[i], c);
                add(compoArray[i]);
                            
            }
        }
    }


    /**
     * Returns true at the first dirty sub-panel; the rest are not queried.
     */
    public boolean isDirty()
    {
        Iterator iter = guiComponents.iterator();

        while (iter.hasNext())
        {
            DSGenSubPanelIF subpanel = (DSGenSubPanelIF)iter.next();
            boolean isDirty = subpanel.isDirty();

            if (isDirty)
            {
            	DSGenPanelFactory.PRINTLN(HEADER
                        + "isDirty() found at least on sub-panel '"
                        + getShortClassName(subpanel) 
                        + "' isDirty");
                return true;
            }
        }

        return false;
    }


    /**
     * An exception from one sub-panel stops the remaining sub-panels from being saved.
     */
    public void saveAll() throws Exception
    {
        Iterator iter = guiComponents.iterator();
        DSGenPanelFactory.PRINTLN(HEADER + "saveAll() has " + guiComponents.size() + " sub-panel");

        while (iter.hasNext())
        {
            DSGenSubPanelIF subpanel = (DSGenSubPanelIF)iter.next();
            DSGenPanelFactory.PRINTLN(HEADER + "saveAll() calling saveAll of sub-panel '"
                    + getShortClassName(subpanel) + "'");
            subpanel.saveAll();
        }
    }


    public boolean validateAll()
    {
        // Every sub-panel is validated even after a failure; the result is false when any of them
        // fails.
        int countInvalid = 0;
        Iterator iter = guiComponents.iterator();

        while (iter.hasNext())
        {
            DSGenSubPanelIF subpanel = (DSGenSubPanelIF)iter.next();
            boolean isValid = subpanel.validateAll();

            if (!isValid)
            {
                countInvalid++;
            }
        }

        if (countInvalid > 0)
        {
            return false;
        }

        return true;
    }


    /**
     *  @return the short class name without the package prefix
     */
    public static String getShortClassName(Object obj) 
    {
	String l = obj.getClass().getName();
        // When the name has no dot, lastIndexOf returns -1 and the whole name is kept; nested
        // class names keep their $ part.
        return l.substring(l.lastIndexOf(".") + 1);
    }
}
